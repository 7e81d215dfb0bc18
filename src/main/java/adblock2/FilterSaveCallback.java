/*
 * Handles a downloaded filter list: it records the update time, saves the text as <name>.filter,
 * then parses it and takes one of three paths. An invalid list is reported by a broadcast and not
 * loaded. A list carrying a redirect, while retryCount is below 2, has its stored URL replaced and
 * is downloaded again. Any other list updates homepage attribution and expiry in the database
 * before going into the engine through FilterManager.addFilterToEngine. Each database write here
 * changes both the in-memory ExpiringRecord and its row under DatabaseLock.lock.
 */
package adblock2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import adblock.filter.FilterListParser;
import app.download.db.AdblockSubscriptionStore;
import appcontext.AdBlockPrefsHolder;
import container.AppContainer;
import core.AppServices;
import db.dao.DaoRegistry;
import sync.DatabaseLock;
import ratelimit.ExpiringRecord;
import rules.FilterList;

import java.io.FileOutputStream;
import java.util.Objects;

public final class FilterSaveCallback implements FilterDownloadTask.Callback {
    public final ExpiringRecord filter;
    public final int retryCount;

    @Override
    public final void onDownloaded(String filterText) {
        Objects.requireNonNull(AppServices.getAppContainer());
        AdblockSubscriptionStore adblockSubscriptionDao = DaoRegistry.getAdblockSubscriptionDao();
        Objects.requireNonNull(adblockSubscriptionDao);
        synchronized (DatabaseLock.lock) {
            filter.lastUpdateTime = filter.currentTimeSeconds();
            long key = filter.id;
            long lastUpdateTime = filter.currentTimeSeconds();
            ContentValues values = new ContentValues(1);
            values.put("lastUpdateTime", Long.valueOf(lastUpdateTime));
            adblockSubscriptionDao.update(key, values);

            // keep a local copy so the list can be parsed again without downloading it
            Context context = AdBlockPrefsHolder.context;
            String name = filter.name;
            byte[] bytes = filterText.getBytes();
            // MODE_PRIVATE overwrites any earlier copy; a failed write is ignored, leaving the
            // previous file or none.
            try (FileOutputStream stream = context.openFileOutput(name + ".filter", Context.MODE_PRIVATE)) {
                stream.write(bytes);
                stream.flush();
            } catch (Exception e) {
            }
        }

        // Passes 0 as the last argument, where reloads from disk in FilterManager pass 1.
        FilterList result = new FilterListParser().parseFilterList(filter.url, filterText, 0);
        if (!result.valid) {
            String name = filter.name;
            String url = filter.url;
            Intent messageIntent = new Intent("ADBLOCK_PARSING_ERROR_MSG");
            messageIntent.putExtra("ADBLOCK_PARSING_ERROR_MSG_FILTER_NAME_PARAM", name);
            messageIntent.putExtra("ADBLOCK_PARSING_ERROR_MSG_FILTER_URL_PARAM", url);
            AdBlockPrefsHolder.context.sendBroadcast(messageIntent);
        } else if (result.hasRedirect() && retryCount < 2) {
            AppContainer appContainer = AppServices.getAppContainer();
            String redirectUrl = result.redirect;
            Objects.requireNonNull(appContainer);
            AdblockSubscriptionStore redirectDao = DaoRegistry.getAdblockSubscriptionDao();
            Objects.requireNonNull(redirectDao);
            synchronized (DatabaseLock.lock) {
                filter.url = redirectUrl;
                long key = filter.id;
                ContentValues values = new ContentValues(1);
                values.put("url", redirectUrl);
                redirectDao.update(key, values);
            }
            FilterManager.downloadFilter(filter, retryCount + 1);
        } else {
            String homepage = result.homepage;
            boolean hasHomepage = homepage != null && !homepage.isEmpty();
            if (hasHomepage) {
                AppContainer appContainer = AppServices.getAppContainer();
                String attribution = result.homepage;
                Objects.requireNonNull(appContainer);
                AdblockSubscriptionStore attributionDao = DaoRegistry.getAdblockSubscriptionDao();
                Objects.requireNonNull(attributionDao);
                synchronized (DatabaseLock.lock) {
                    filter.attribution = attribution;
                    long key = filter.id;
                    ContentValues values = new ContentValues(1);
                    values.put("attribution", attribution);
                    attributionDao.update(key, values);
                }
            }
            long expireTime = result.expires;
            if (expireTime > 0L) {
                // Stores at least 345600, in the unit of result.expires: an expires of 86400
                // becomes 345600, and 604800 stays 604800. Zero or less keeps the stored period.
                long expiryPeriod = Math.max(expireTime, 345600L);
                Objects.requireNonNull(AppServices.getAppContainer());
                AdblockSubscriptionStore expiryDao = DaoRegistry.getAdblockSubscriptionDao();
                Objects.requireNonNull(expiryDao);
                synchronized (DatabaseLock.lock) {
                    filter.expiryPeriod = expiryPeriod;
                    long key = filter.id;
                    ContentValues values = new ContentValues(1);
                    values.put("expireTime", Long.valueOf(expiryPeriod));
                    expiryDao.update(key, values);
                }
            }
            // Only this branch loads the list into the engine; invalid and redirecting texts are
            // not added.
            FilterManager.addFilterToEngine(result);
        }
    }

    public FilterSaveCallback(ExpiringRecord filter, int retryCount) {
        this.filter = filter;
        this.retryCount = retryCount;
    }
}
