package adblock2;

import android.content.ContentValues;

import adblock.AdBlockPreferences;
import adblock.MinerBlockPreferences;
import adblock.filter.FilterListParser;
import app.prefs2.PrefsReader;
import appcontext.AdBlockPrefsHolder;
import database.UpdateRows;
import db.dao.AppDatabaseHelper;
import db.dao.DataTestSupport;
import filters.AdBlockFilterStore;
import filters.FilterStore;
import filters.MinerFilterStore;
import rules.FilterEngine;
import rules.FilterList;
import rules.ResourceFilter;

/**
 * The ad-block tests' shared steps: a fresh database and empty filter stores, and the preference
 * readers over this test's preferences.
 */
public final class AdBlockTestSupport {

    public static void reset() throws Exception {
        DataTestSupport.reset();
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
