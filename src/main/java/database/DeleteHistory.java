/*
 * Clears every row of the history table when run as a DatabaseWriter write operation.
 */
package database;

import android.database.sqlite.SQLiteDatabase;

import persistence.DatabaseWriter;

public class DeleteHistory implements DatabaseWriter.WriteOperation {
	public DeleteHistory(String mediaId) {
	}

	@Override
	public void execute(SQLiteDatabase db) {
		// A null where clause with null arguments makes delete remove all rows.
		db.delete("history", null, null);

	}
}
