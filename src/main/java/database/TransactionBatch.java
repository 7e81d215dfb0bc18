/*
 * Groups write operations so they run in list order inside one SQLite transaction: either all of
 * them commit or, if one throws, none do.
 */
package database;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import persistence.DatabaseWriter;

public class TransactionBatch implements DatabaseWriter.WriteOperation {

	public List<DatabaseWriter.WriteOperation> operations;

	public TransactionBatch() {
		operations = new ArrayList<DatabaseWriter.WriteOperation>();
	}

	@Override
	public void execute(SQLiteDatabase db) {
		// An empty batch returns before a transaction is ever opened.
		if (!hasOperations()) {
			return;
		}

		try {
			db.beginTransaction();
			for (DatabaseWriter.WriteOperation operation : operations) {
				operation.execute(db);
			}
			// Success is marked only after every operation has finished, so endTransaction
			// commits; an exception skips this line and endTransaction rolls back instead.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Rolled back below, and the failure goes on to the one that ran the batch.
			throw e;
		} finally {
			try {
				// Runs in finally so the transaction is closed on both the normal and the
				// exception path.
				db.endTransaction();
			} catch (IllegalStateException e) {
			}
		}
	}

	public boolean hasOperations() {
		return operations.size() > 0;
	}

}
