/*
 * Inserts one row into a table, replacing any existing row that clashes on a unique constraint,
 * and keeps the new row id for the caller to read after execution.
 */
package database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import persistence.DatabaseWriter;

public class InsertRow implements DatabaseWriter.WriteOperation {

	public String table;
	public ContentValues values;

	public long rowId;

	public InsertRow(String table, ContentValues values) {
		this.table = table;
		this.values = values;
		// rowId stays -1 until execute runs, and insertWithOnConflict also returns -1 on failure,
		// so -1 means either not run or not inserted.
		rowId = -1;
	}

	@Override
	public void execute(SQLiteDatabase db) {
		rowId = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		if (rowId == -1) {
		}
	}

}
