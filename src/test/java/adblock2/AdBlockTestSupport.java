package adblock2;

import android.content.ContentValues;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import adblock.AdBlockPreferences;
import adblock.MinerBlockPreferences;
import adblock.filter.FilterListParser;
import app.prefs2.PrefsReader;
import appcontext.AdBlockPrefsHolder;
import core.AppServices;
import database.UpdateRows;
import db.dao.AppDatabaseHelper;
import db.dao.DataTestSupport;
import filters.AdBlockFilterStore;
import filters.FilterStore;
import filters.MinerFilterStore;
import rules.FilterEngine;
import rules.FilterList;
import rules.ResourceFilter;
import startup.BackgroundInit;

/**
 * The ad-block tests' shared steps: a fresh database and empty filter stores, tasks run at once on
 * the calling thread, and the preference readers over this test's preferences.
 */
public final class AdBlockTestSupport {

    public static void reset() throws Exception {
        // The app's start-up loads the lists on a thread of its own: it finishes first, so that it
        // can't change the stores in the middle of a test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(BackgroundInit.class.getName())) {
                    thread.join();
                    break;
                }
            }
        }
        if (AppServices.executor instanceof ExecutorService) {
            ((ExecutorService) AppServices.executor).shutdown();
            ((ExecutorService) AppServices.executor).awaitTermination(10, TimeUnit.SECONDS);
        }
        DataTestSupport.reset();
        AppServices.executor = Runnable::run;
        AdBlockFilterStore.getInstance().engine = new FilterEngine();
        MinerFilterStore.getInstance().engine = new FilterEngine();
        AdBlockPreferences.preferences.prefs = AdBlockPrefsHolder.prefs;
        MinerBlockPreferences.preferences.prefs = AdBlockPrefsHolder.prefs;
        PrefsReader.INSTANCE.prefs = AdBlockPrefsHolder.prefs;
    }

    /** Whether the store blocks a resource of a third-party page. */
    public static boolean blocks(FilterStore store, String url) {
        return store.shouldBlock(url, new ResourceFilter().withResourceFlag(), "https://page.test/", "page.test");
    }

    public static FilterList parse(String url, String... lines) {
        return new FilterListParser().parseFilterList(url, "[Adblock Plus 2.0]\n" + String.join("\n", lines), 0);
    }

    /** Points the default subscription row (EasyList, id 0) somewhere else. */
    public static void setSubscription(String url, long lastUpdateTime) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("lastUpdateTime", lastUpdateTime);
        new UpdateRows("a", "adblock_subscriptions", "id=?", 0L, values).execute(AppDatabaseHelper.getInstance().getWritableDatabase());
    }

    private AdBlockTestSupport() {
    }
}
