package storage;

import java.util.ArrayList;
import java.util.List;

import app.download.db.WhitelistStore;
import db.dao.DaoRegistry;
import sync.DatabaseLock;

/**
 * The hosts the user exempted from blocking, without their "www." prefix.
 */
public class ListStorage {

	public ListStorage(int kind) {
	}

	/**
	 * A copy, taken under the lock the whitelist screen writes under.
	 */
	public List<String> getItems() {
		WhitelistStore store = DaoRegistry.getAdblockWhitelistDao();
		synchronized (DatabaseLock.lock) {
			return new ArrayList<>(store.normalizedDomains);
		}
	}
}
