/*
 * Copies a Record's four fields into ContentValues keyed by column name. The private constructor
 * stops instances being made.
 */
package mapping;

import android.content.ContentValues;

import model.Record;

public final class BookmarkMapper {

    /**
     * The bookmark row: id, name, url, icon.
     */
    public static ContentValues toValues(Record record) {
        // The capacity matches the four columns put below.
        ContentValues values = new ContentValues(4);
        values.put("id", record.id);
        values.put("name", record.name);
        values.put("url", record.url);
        values.put("icon", record.icon);
        return values;
    }

    private BookmarkMapper() {
    }
}
