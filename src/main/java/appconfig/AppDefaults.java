/*
 * Holds app-wide constants; DATABASE_CONFIG reaches MyApplication.getDatabase only when call()
 * runs.
 */
package appconfig;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Callable;

import valnonix.apps.vd.application.MyApplication;

public final class AppDefaults {
    // Where DatabaseWriter's background thread runs its writes.
    public static final Callable<SQLiteDatabase> DATABASE_CONFIG = MyApplication::getDatabase;

    private AppDefaults() {
    }
}
