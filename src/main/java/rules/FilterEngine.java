package rules;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import logging.Logger2;
import serialization.StreamCodec;
import store.EntryCodecs;

/**
 * The loaded filter lists and the rule indexes built from them. Callers hold the store's lock.
 */
public class FilterEngine {

	public final List<FilterList> filterLists = new ArrayList<>();
	public final Cache cache = new Cache();
	// the page exceptions ($document, $elemhide, ...) of the last page asked about
	public final DomainState pageState = new DomainState();

	// @formatter:off
	public List<FilterRule> blockingRules = new ArrayList<>();
	public List<FilterRule> exceptionRules = new ArrayList<>();
	public List<ElementHidingRule> hidingRules = new ArrayList<>();
	public List<ElementHidingRule> hidingExceptions = new ArrayList<>();
	// @formatter:on

	/**
	 * Reads the lists of a cached engine, as EntryCodecs lays them out.
	 */
	public static FilterEngine read(DataInputStream in) throws IOException {
		FilterEngine engine = new FilterEngine();
		for (Object list : StreamCodec.readList(in, EntryCodecs.detailedCodec)) {
			engine.filterLists.add((FilterList) list);
		}
		return engine;
	}

	public int indexOf(String url) {
		for (int i = 0; i < filterLists.size(); i++) {
			if (filterLists.get(i).url.equals(url)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A list with the URL of one already loaded (an update) takes its place.
	 */
	public void add(FilterList list) {
		int index = indexOf(list.url);
		if (index != -1) {
			filterLists.set(index, list);
		} else {
			filterLists.add(list);
		}
	}

	/**
	 * Rebuilds the indexes after the lists changed.
	 */
	public void refresh(String tag) {
		List<FilterRule> blocking = new ArrayList<>(), exceptions = new ArrayList<>();
		List<ElementHidingRule> hiding = new ArrayList<>(), hidingExc = new ArrayList<>();
		for (FilterList list : filterLists) {
			for (FilterRule rule : list.filterRules) {
				(rule.exception ? exceptions : blocking).add(rule);
			}
			for (ElementHidingRule rule : list.elementHidingRules) {
				(rule.exception ? hidingExc : hiding).add(rule);
			}
		}
		blockingRules = blocking;
		exceptionRules = exceptions;
		hidingRules = hiding;
		hidingExceptions = hidingExc;
		cache.invalidate();
		pageState.reset();
		Logger2.log(tag, filterLists.size() + " lists, " + blocking.size() + " blocking rules, " + hiding.size() + " hiding rules");
	}

	/**
	 * Recent element-hiding results by host; they go stale whenever the lists change.
	 */
	public static class Cache {
		private final Map<String, Collection<String>> entries = new LinkedHashMap<String, Collection<String>>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Collection<String>> eldest) {
				return size() > 32;
			}
		};

		public synchronized Collection<String> get(String key) {
			return entries.get(key);
		}

		public synchronized void put(String key, Collection<String> value) {
			entries.put(key, value);
		}

		public synchronized void invalidate() {
			entries.clear();
		}
	}
}
