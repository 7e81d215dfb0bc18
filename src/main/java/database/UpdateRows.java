/*
 * Updates rows of one table that match a where clause with ? placeholders, binding one string, one
 * id or several ids as the clause's arguments.
 */
package database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import persistence.DatabaseWriter;

public class UpdateRows implements DatabaseWriter.WriteOperation {

	public String tag, table, whereClause;
	public String[] whereArgs;
	public ContentValues values;

	public UpdateRows(String tag, String table, String whereClause, String whereArg, ContentValues values) {
		this.tag = tag;
		this.table = table;
		this.whereClause = whereClause;
		this.whereArgs = new String[]{whereArg};
		this.values = values;
	}

	/**
	 * Wraps the single id in a one-element array so the long-array constructor does the
	 * conversion.
	 */
	public UpdateRows(String tag, String table, String whereClause, long whereId, ContentValues values) {
		this(tag, table, whereClause, new long[]{whereId}, values);
	}

	public UpdateRows(String tag, String table, String whereClause, long[] whereArgLongs, ContentValues values) {
		// Each long becomes its decimal string in the same order, so the i-th ? binds
		// whereArgLongs[i]; e.g. {5, 9} becomes {"5", "9"}.
		String[] whereArgs = new String[whereArgLongs.length];
		for (int i = 0; i < whereArgLongs.length; i++) {
			whereArgs[i] = Long.toString(whereArgLongs[i]);
		}
		this.tag = tag;
		this.table = table;
		this.whereClause = whereClause;
		this.whereArgs = whereArgs;
		this.values = values;
	}

	@Override
	public void execute(SQLiteDatabase db) {
		// update returns how many rows it changed, which is 0 when no row matched the clause.
		int count = db.update(table, values, whereClause, whereArgs);
		if (count == 0) {
		}
	}

}
