package storage;

import common.CancelToken;

/**
 * Holds a job's CancelToken; the job goes on while it is ready.
 */
public class TokenStore {
	public CancelToken token;

	public TokenStore(CancelToken token) {
		this.token = token;
	}

	public boolean isReady() {
		return token == null || !token.cancelled;
	}
}
