package appcontext;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app-wide context and default preferences, filled once by AppInitializer from
 * Application.onCreate before any class that reads them is loaded.
 */
public final class AdBlockPrefsHolder {

    public static Application application;
    public static Context context;
    // The default preferences: the ones the settings screens write.
    public static SharedPreferences prefs;

    private AdBlockPrefsHolder() {
    }

    public static void init(Application app) {
        application = app;
        context = app.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getSharedPreferences(String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
