package container;

import java.util.List;

import app.download.db.AdblockSubscriptionStore;
import ratelimit.ExpiringRecord;
import sync.DatabaseLock;

/**
 * Reaches the saved data; the DAOs themselves come from DaoRegistry.
 */
public class AppContainer {

	/**
	 * The subscription rows, read under the database lock. An ArrayList, which the filter-list
	 * screen relies on.
	 */
	public List<ExpiringRecord> getSubscriptions() {
		synchronized (DatabaseLock.lock) {
			return AdblockSubscriptionStore.loadAll();
		}
	}
}
