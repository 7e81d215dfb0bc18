/*
 * Loads the adblock whitelist from the first column of adblock_whitelist into allowedDomains. It
 * then builds normalizedDomains by stripping www prefixes from each entry. normalize rebuilds the
 * derived set from scratch, so it must run again after allowedDomains changes; the constructor
 * calls it right after loading.
 */
package app.download.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import db.dao.AppDatabaseHelper;
import persistence.DatabaseWriter;
import web.urlutil.HostNames;

public class WhitelistStore {

    public Set<String> allowedDomains = new HashSet<>();
    public Set<String> normalizedDomains = new HashSet<>();
    public DatabaseWriter writer;

    //------------------------------------------------------------------------------

    public WhitelistStore() {
        writer = DatabaseWriter.getInstance();
        loadWhitelist(allowedDomains);
        normalize();
    }

    private void loadWhitelist(Set<String> whitelist) {
        Cursor cursor = AppDatabaseHelper.getInstance().getReadableDatabase().query(
                "adblock_whitelist", null, null, null, null, null, null);
        List<String> domains = new ArrayList<>(cursor.getCount());
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            domains.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        whitelist.addAll(domains);
    }

    public final void normalize() {
        normalizedDomains.clear();
        for (String domain : allowedDomains) {
            // Two entries that differ only by such a prefix collapse into one set member.
            normalizedDomains.add(HostNames.stripWwwPrefixes(domain));
        }
    }

}
