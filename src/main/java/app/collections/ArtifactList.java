/*
 * Keeps artifacts as copies made by a pluggable converter, which also gives each artifact a long
 * key. The list and the hash set hold the same stored copies, and add, removeByKey and replace
 * each update both together. Membership checks use the element's equals and hashCode, while key
 * lookups scan the list. Reads return fresh copies, so callers can change results without touching
 * stored items.
 */
package app.collections;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ArtifactList<DownloadArtifact> {

	public interface ArtifactConverter<DownloadArtifact> {

		long getKey(DownloadArtifact obj);

		DownloadArtifact copy(DownloadArtifact obj);

	}

	public interface ArtifactFilter<DownloadArtifact> {

		boolean accept(DownloadArtifact obj);

	}

	public static class AcceptAllFilter<DownloadArtifact>
			implements ArtifactFilter<DownloadArtifact> {

		@Override
		public boolean accept(DownloadArtifact downloadArtifact) {
			return true;
		}

	}

	/**
	 * Keeps insertion order and can hold several items with the same key, though never two equal
	 * items.
	 */
	public List<DownloadArtifact> items = new ArrayList<>();
	public Set<DownloadArtifact> itemSet = new HashSet<>();
	public ArtifactConverter<DownloadArtifact> converter;
	/**
	 * Used by getFiltered; with this default, getFiltered returns a copy of every item.
	 */
	public ArtifactFilter<DownloadArtifact> filter = new AcceptAllFilter<>();

	public ArtifactList(ArtifactConverter<DownloadArtifact> converter) {
		this.converter = converter;
	}

	public boolean contains(DownloadArtifact artifact) {
		return itemSet.contains(artifact);
	}

	public List<DownloadArtifact> getFiltered() {
		return filterBy(filter);
	}

	public List<DownloadArtifact> findByKey(long key) {
		List<DownloadArtifact> result = new ArrayList<>(items.size());

		for (DownloadArtifact artifact: items) {
			if (key == converter.getKey(artifact))
				result.add(converter.copy(artifact));
		}

		return result;
	}

	public final List<DownloadArtifact> filterBy(ArtifactFilter<DownloadArtifact> filter) {
		List<DownloadArtifact> result = new ArrayList<>(items.size());

		for (DownloadArtifact item: items) {
			if (filter.accept(item))
				result.add(converter.copy(item));
		}

		return result;
	}

	public boolean containsKey(long key) {
		Iterator<DownloadArtifact> iterator = items.iterator();
		while (iterator.hasNext()) {
			if (key == converter.getKey(iterator.next()))
				return true;
		}

		return false;
	}

	/**
	 * Skips an item equal to one already stored, and stores the converter's copy rather than the
	 * caller's object.
	 */
	public void add(DownloadArtifact item) {
		if (!itemSet.contains(item)) {
			item = converter.copy(item);
			items.add(item);
			itemSet.add(item);
		}
	}

	/**
	 * Drops every item with that key, then rebuilds the set from what is left; keys 5, 7, 5 with
	 * key 5 leave only the 7.
	 */
	public void removeByKey(long key) {
		List<DownloadArtifact> result = new ArrayList<>(items.size());

		for (DownloadArtifact item: items) {
			if (key != converter.getKey(item))
				result.add(item);
		}

		items = result;
		itemSet.clear();
		itemSet.addAll(result);
	}

	/**
	 * Puts a copy at the index of the first equal item and swaps it into the set; does nothing
	 * when no item is equal.
	 */
	public void replace(DownloadArtifact item) {
		int n = items.indexOf(item);

		if (n != -1) {
			DownloadArtifact copy = converter.copy(item);
			items.set(n, copy);
			itemSet.remove(item);
			itemSet.add(copy);
		}
	}

}
