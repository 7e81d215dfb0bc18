package filters;

import rules.FilterList;

/**
 * The one miner-blocking list.
 */
public class MinerFilterStore extends FilterStore {

	private static final MinerFilterStore instance = new MinerFilterStore();

	public static MinerFilterStore getInstance() {
		return instance;
	}

	/**
	 * Replaces the list with a newer copy; an invalid one leaves the old in use.
	 */
	public void load(FilterList list) {
		if (!list.valid) {
			return;
		}
		lock.writeLock().lock();
		try {
			engine.filterLists.clear();
			engine.filterLists.add(list);
			engine.refresh("Miner");
		} finally {
			lock.writeLock().unlock();
		}
	}
}
