/*
 * Deletes the rows of one table whose given column equals a value, as a write operation the writer
 * runs later.
 */
package database;

import android.database.sqlite.SQLiteDatabase;

import persistence.DatabaseWriter;
import util.StringUtils;

public class DeleteWhere implements DatabaseWriter.WriteOperation {

	public String table;
	public String column;
	public String value;

	public DeleteWhere(String table, String column, String value) {
		this.table = table;
		this.column = column;
		this.value = value;
	}

	public DeleteWhere(String table, String column, long value) {
		this(table, column, Long.toString(value));
	}

	@Override
	public void execute(SQLiteDatabase db) {
		// The value is bound to the ? placeholder, not spliced into the SQL; the long constructor
		// passes it as a decimal string, e.g. 42 becomes "42".
		db.delete(table, StringUtils.concat(column, "=?"), new String[]{value});

	}

}
