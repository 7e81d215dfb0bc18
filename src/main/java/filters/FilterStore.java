package filters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import rules.DomainState;
import rules.ElementHidingRule;
import rules.FilterEngine;
import rules.FilterRule;
import rules.FingerPrint;
import rules.ResourceFilter;

/**
 * Answers the blocker's questions from a FilterEngine. Readers hold lock's read lock; whoever
 * replaces or changes the engine holds its write lock.
 */
public class FilterStore {

	public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	public FilterEngine engine = new FilterEngine();

	/**
	 * The page is excepted from blocking ("@@...$document").
	 */
	public boolean isAllowed(String url, String host) {
		lock.readLock().lock();
		try {
			DomainState state = engine.pageState;
			synchronized (state) {
				state.update(url, host, engine.filterLists);
				return state.hasDocument;
			}
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * The page is excepted from element hiding ("$document" or "$elemhide").
	 */
	public boolean isBlocked(String url, String host) {
		lock.readLock().lock();
		try {
			DomainState state = engine.pageState;
			synchronized (state) {
				state.update(url, host, engine.filterLists);
				return state.hasDocument || state.hasElemHide;
			}
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * A blocking rule matches the request made from the page and no "@@" rule does.
	 */
	public boolean shouldBlock(String reqUrl, ResourceFilter filter, String pageUrl, String pageHost) {
		lock.readLock().lock();
		try {
			DomainState state = engine.pageState;
			synchronized (state) {
				state.update(pageUrl, pageHost, engine.filterLists);
				// $genericblock on the page
				filter.disableGenericFilters = state.hasGenericBlock;
			}
			long urlBits = FingerPrint.bitsOf(reqUrl);
			boolean blocked = false;
			for (FilterRule rule : engine.blockingRules) {
				if ((!filter.disableGenericFilters || !rule.isGeneric()) && rule.matches(reqUrl, urlBits, filter, pageHost)) {
					blocked = true;
					break;
				}
			}
			if (!blocked) {
				return false;
			}
			for (FilterRule rule : engine.exceptionRules) {
				if (rule.matches(reqUrl, urlBits, filter, pageHost)) {
					return false;
				}
			}
			return true;
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * The "##" selectors for the page's host, without generic ones under "$generichide" and
	 * without those a "#@#" rule cancels.
	 */
	public Collection<String> getSelectors(String url, String host) {
		lock.readLock().lock();
		try {
			boolean genericHide;
			DomainState state = engine.pageState;
			synchronized (state) {
				state.update(url, host, engine.filterLists);
				genericHide = state.hasGenericHide;
			}
			String key = (genericHide ? "-" : "+") + host;
			Collection<String> cached = engine.cache.get(key);
			if (cached != null) {
				return cached;
			}
			Set<String> excepted = new HashSet<>(getExceptionSelectors(url, host));
			List<String> selectors = new ArrayList<>();
			for (ElementHidingRule rule : engine.hidingRules) {
				if ((!genericHide || !rule.isGeneric()) && rule.appliesTo(host) && !excepted.contains(rule.selector)) {
					selectors.add(rule.selector);
				}
			}
			engine.cache.put(key, selectors);
			return selectors;
		} finally {
			lock.readLock().unlock();
		}
	}

	public Collection<String> getExceptionSelectors(String url, String host) {
		lock.readLock().lock();
		try {
			List<String> selectors = new ArrayList<>();
			for (ElementHidingRule rule : engine.hidingExceptions) {
				if (rule.appliesTo(host)) {
					selectors.add(rule.selector);
				}
			}
			return selectors;
		} finally {
			lock.readLock().unlock();
		}
	}
}
