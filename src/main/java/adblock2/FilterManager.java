/*
 * Keeps the in-memory FilterEngine held by AdBlockFilterStore in step with the stored ad-block
 * subscriptions. LoadFiltersTask restores a serialized engine cache when it was built from the
 * same set of list URLs. Otherwise it rebuilds the engine from each list's saved <name>.filter
 * copy and downloads lists that have no copy or need updating. Downloads go through
 * FilterDownloadTask into FilterSaveCallback, which saves and parses the text and then calls
 * addFilterToEngine. Engine changes take the store's write lock and are followed by
 * refresh("AdBlock"), while database and file edits take DatabaseLock.lock.
 */
package adblock2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import adblock.AdBlockPreferences;
import adblock.filter.FilterListParser;
import app.download.db.AdblockSubscriptionStore;
import app.solver.EnumLookups;
import app.storage.file.FileStorage;
import app.storage.file.VersionedFileStorage;
import appcontext.AdBlockPrefsHolder;
import core.AppServices;
import database.InsertRow;
import db.dao.AppDatabaseHelper;
import db.dao.DaoRegistry;
import filters.AdBlockFilterStore;
import io.StreamUtils;
import sync.DatabaseLock;
import messaging.MessageUtils;
import net.dorraro.ConnectivityChecker;
import ratelimit.ExpiringRecord;
import rules.FilterEngine;
import rules.FilterList;
import store.VersionMismatchException;
import util.Utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

//Request which filter lists to load & download & store on disk
public class FilterManager {

    public static final int schemaVersion = 0;

    /**
     * Starts a fresh download with the redirect counter at zero; the call returns at once and the
     * work runs on the shared executor.
     */
    public static void updateFilter(ExpiringRecord filter) {
        downloadFilter(filter, 0);
    }

    // Add this parsed filter result to FilterEngine
    public static void addFilterToEngine(FilterList item) {
        AdBlockFilterStore filterStore = AdBlockFilterStore.getInstance();
        Objects.requireNonNull(filterStore);
        // Invalid parse results are not added, but the change message below is still sent.
        if (item.valid) {
            try {
                filterStore.lock.writeLock().lock();
                filterStore.engine.add(item);
                // Refresh runs while the write lock is still held, so no other holder of this lock
                // sees the engine between the add and the refresh.
                filterStore.engine.refresh("AdBlock");
            } finally {
                filterStore.lock.writeLock().unlock();
            }
        }
        // Post a message so that the change is picked up wherever it is shown
        new MessageUtils(5).send();
    }

    /**
     * retryCount travels into FilterSaveCallback, which follows a list's redirect only while it is
     * below 2; callers outside the callback pass 0.
     */
    public static void downloadFilter(ExpiringRecord filter, int retryCount) {
        FilterSaveCallback callback = new FilterSaveCallback(filter, retryCount);
        FilterDownloadTask downloadTask = new FilterDownloadTask(filter.url, callback);
        downloadTask.executeOnExecutor(AppServices.getExecutor(), new Void[0]);
    }

    /**
     * Adds a user subscription by URL. It does nothing if a row with that URL exists; otherwise it
     * inserts a new row and downloads the list when ad blocking is on.
     */
    public static class AddFilterTask extends AsyncTask<Void, Void, Void> {
        public String name;
        public String url;

        public AddFilterTask(String name, String url){
            super();
            this.name = name;
            this.url = url;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Objects.requireNonNull(AppServices.getAppContainer());
            String url = this.url;
            Objects.requireNonNull(DaoRegistry.getAdblockSubscriptionDao());
            boolean urlExists;
            synchronized (DatabaseLock.lock) {
                SQLiteDatabase readableDatabase = AppDatabaseHelper.getInstance().getReadableDatabase();
                // A limit of 1 is enough because only the existence of a matching url matters.
                Cursor cursor = readableDatabase.query("adblock_subscriptions", new String[]{"url"}, "url =?",
                        new String[]{url}, null, null, null, "1");
                urlExists = cursor.getCount() > 0;
                cursor.close();
            }
            if (urlExists) {
                // Filter list already exists, no-op
                return null;
            }
            // The -1 id is a placeholder, replaced by the next id from the subscription store
            // before the insert.
            ExpiringRecord userFilter = new ExpiringRecord(-1L, this.name, "", this.url);
            Objects.requireNonNull(AppServices.getAppContainer());
            AdblockSubscriptionStore adblockSubscriptionDao = DaoRegistry.getAdblockSubscriptionDao();
            Objects.requireNonNull(adblockSubscriptionDao);
            synchronized (DatabaseLock.lock) {
                // nextId is read and advanced under DatabaseLock.lock, so threads that also hold
                // this lock never take the same id.
                userFilter.id = adblockSubscriptionDao.nextId++;
                new InsertRow("adblock_subscriptions", Utils.toContentValues(userFilter))
                        .execute(AppDatabaseHelper.getInstance().getWritableDatabase());
            }
            // Only download right away while ad blocking is enabled
            if (AdBlockPreferences.isAdBlockEnabled()) {
                FilterManager.downloadFilter(userFilter, 0);
            }
            return null;
        }
    }

    ///////////////////////////// AsyncTask Definitions To load items ////////////////////////////
    public static class LoadFiltersTask extends AsyncTask<Void, Void, Void> {

        public LoadFiltersTask() {
        }

        /**
         * Decides whether a list is refreshed now: the network policy must allow it and the list
         * must be expired.
         */
        public final boolean shouldUpdate(ExpiringRecord filter) {
            ConnectivityChecker connChecker = new ConnectivityChecker(AdBlockPrefsHolder.context);

            // 1 needs Wi-Fi, 2 needs any connection, 3 turns updates off
            int updatePolicy = 1;
            try {
                // If the lookup throws, the Wi-Fi-only default of 1 stays.
                updatePolicy = EnumLookups.updatePolicyValueOf(
                        AdBlockPreferences.preferences.getString("adBlockFilterListUpdatePolicy", ""));
            } catch (Exception e) {
            }

            // Values other than 1, 2 and 3 skip every connectivity check and go straight to the
            // expiry test.
            if (updatePolicy == 3) return false;
            else if (updatePolicy == 1 &&(!connChecker.isWifiConnected())) return false;
            else if (updatePolicy == 2 && (!connChecker.isOnline())) return false;

            return filter.isExpired();
        }


        @Override
        protected Void doInBackground(Void... params) {
            List<ExpiringRecord> filters = AppServices.getAppContainer().getSubscriptions();

            //The cached filter tree is only reused if it was built from the same set of filter list URLs
            List<String> filterUrlList = new ArrayList<>(filters.size());
            for (ExpiringRecord filter : filters) {
                filterUrlList.add(filter.url);
            }

            VersionedFileStorage fileStorage = new VersionedFileStorage();

            List<String> existingFilterUrlList;

            // Reads the URL list saved alongside the cache. A missing file or any read or cast
            // failure yields an empty list, which only matches when there are no subscriptions.
            try (FileInputStream inputStream = fileStorage.context.openFileInput(fileStorage.fileName("serialized_filters_urls"))){
                ObjectInputStream objectStream = new ObjectInputStream(inputStream);
                existingFilterUrlList = (List<String>)objectStream.readObject();

            } catch (Exception e) {
                existingFilterUrlList = new ArrayList<>();
            }

            // Comparing sets ignores order and duplicates, so reordered subscriptions still reuse
            // the cache.
            boolean filtersEqual = (new HashSet<>(filterUrlList).equals(new HashSet<>(existingFilterUrlList))); //Returns true if the elements in both the hashsets are equal, otherwise false.

            // The cache is reused only when both files exist and the stored version is 1; any miss
            // takes the rebuild branch below.
            boolean isUpToDate = (filtersEqual)
                    && fileStorage.hasFile("serialized_filters")
                    && fileStorage.hasFile("serialized_version")
                    && fileStorage.readVersion() == 1L;

            if (isUpToDate) {
                //this means that the filterlist shouldn't have changed
                //Just take the serialised object and load into memory

                long version = fileStorage.readVersion();

                // readVersion is called again here; a value other than 1 at this point raises
                // VersionMismatchException.
                if (version == 1L) {
                    byte[] serialisedFilterTree = fileStorage.readBytes("serialized_filters");

                    AdBlockFilterStore filterStore = AdBlockFilterStore.getInstance();
                    Objects.requireNonNull(filterStore);

                    // A cache that fails to read is dropped, and the lists are loaded again as when
                    // their URLs changed.
                    try {
                        ByteArrayInputStream byteStream = new ByteArrayInputStream(serialisedFilterTree);
                        FilterEngine filterEngine = FilterEngine.read(new DataInputStream(byteStream));
                        try {
                            filterStore.lock.writeLock().lock();
                            filterStore.engine = filterEngine;
                            filterEngine.refresh("AdBlock");
                        } finally {
                            filterStore.lock.writeLock().unlock();
                        }
                    } catch (Exception e) {
                        if (fileStorage.context.deleteFile(fileStorage.fileName("serialized_version"))) {
                            // Deleting the version file makes the recursive call fail the hasFile
                            // check and rebuild from the per-list files. If the delete fails, the
                            // old engine stays and the update loop below runs.
                            return doInBackground(params);
                        }
                    }

                    // After a restore, each list is still checked with shouldUpdate and downloaded
                    // if it passes.
                    for (ExpiringRecord filter : filters) {

                        if (shouldUpdate(filter)) {
                            updateFilter(filter);
                        }

                    }

                } else {
                    throw new VersionMismatchException(version, 1L);
                }
            } else {
                // Drop the cached filter tree
                FileStorage rawFileStorage = new VersionedFileStorage();
                // All three cache files are removed before rebuilding, so a stale tree is not
                // loaded if this task stops part way.
                rawFileStorage.context.deleteFile(rawFileStorage.fileName("serialized_version"));
                rawFileStorage.context.deleteFile(rawFileStorage.fileName("serialized_filters"));
                rawFileStorage.context.deleteFile(rawFileStorage.fileName("serialized_filters_urls"));

                //This means the filters have been changed or deleted
                for (ExpiringRecord filter : filters) {
                    //First check if the <filterIdentifier>.filter file is still available - if yes, read from there and then check if need to update this, else if not available, do a download
                    Context context = AdBlockPrefsHolder.context;
                    String filterListName = filter.name;
                    String[] fileList = context.fileList();
                    // A list is read from disk only when context.fileList() contains exactly
                    // <name>.filter, the name FilterSaveCallback writes.
                    boolean shouldLoadFromFiles = (fileList != null && fileList.length > 0) && Arrays.asList(fileList).contains(filterListName+".filter"); //If the file is there, then let's first use it

                    if (shouldLoadFromFiles) {
                        FilterList parserResult;

				        String url = filter.url;
                        String filterList;

                        try (InputStream filterStream = context.openFileInput(filter.name+".filter");) {
                            //Read the saved filterList from here so that we don't need to download it again
                            filterList = (new String(StreamUtils.readBytes(filterStream, 3145728)));

                        } catch (Exception e) {
                            // An unreadable file is parsed as empty text rather than skipping the
                            // list.
                            filterList = "";
                        }

                        FilterListParser filterParser = new FilterListParser();

                        parserResult = filterParser.parseFilterList(url, filterList, 1);

                        // Each list goes into the engine before any update starts, so the saved
                        // copy is in use while the download runs.
                        addFilterToEngine(parserResult);

                        if (shouldUpdate(filter)) {
                            downloadFilter(filter, 0);
                        }
                    } else {
                        // Lists without a local copy are downloaded regardless of network policy
                        // or expiry.
                        downloadFilter(filter, 0);
                    }
                }
            }

            return null;
        }

    }

    /**
     * Downloads every expired subscription; unlike LoadFiltersTask it does not consult the
     * update-policy preference or connectivity.
     */
    public static class RefreshAllTask extends  AsyncTask<Void, Void, Void> {

        public RefreshAllTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<ExpiringRecord> filters = AppServices.getAppContainer().getSubscriptions();

            for (ExpiringRecord filter : filters) {
                if (filter.isExpired()) {
                    FilterManager.downloadFilter(filter, 0);
                }
            }
            return null;
        }
    }

    /**
     * Removes the given subscriptions from the database, disk and engine, then clears the engine
     * cache files once no subscriptions remain.
     */
    public static class RemoveFiltersTask extends AsyncTask<Void, Void, Void> {
        public List<ExpiringRecord> filters;

        public RemoveFiltersTask(List<ExpiringRecord> filters){
            this.filters = filters;
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (ExpiringRecord filter : this.filters) {
                Objects.requireNonNull(AppServices.getAppContainer());
                Objects.requireNonNull(DaoRegistry.getAdblockSubscriptionDao());
                //Delete the local copy and the database row
                synchronized (DatabaseLock.lock) {
                    // The saved copy and the row are removed in the same locked block, so holders
                    // of DatabaseLock.lock never see one without the other.
                    AdBlockPrefsHolder.context.deleteFile(filter.name+".filter");
                    SQLiteDatabase writableDatabase = AppDatabaseHelper.getInstance().getWritableDatabase();
                    writableDatabase.delete("adblock_subscriptions", "id=?", new String[]{Long.toString(filter.id)});
                }

                AdBlockFilterStore filterStore = AdBlockFilterStore.getInstance();
                String url = filter.url;
                Objects.requireNonNull(filterStore);
                try {
                    filterStore.lock.writeLock().lock();
                    // The list is matched by URL; a list not loaded in the engine leaves the
                    // engine untouched and skips the refresh.
                    boolean loaded = filterStore.engine.indexOf(url) != -1;
                    if (loaded) {
                        FilterEngine filterEngine = filterStore.engine;
                        int index = filterEngine.indexOf(url);
                        if (index != -1) {
                            filterEngine.filterLists.remove(index);
                            filterEngine.cache.invalidate();
                        }
                        filterStore.engine.refresh("AdBlock");
                    }
                } finally {
                    filterStore.lock.writeLock().unlock();
                }
            }

            // If filter list is now empty, delete cached filters
            Objects.requireNonNull(AppServices.getAppContainer());
            Objects.requireNonNull(DaoRegistry.getAdblockSubscriptionDao());
            int filterCount;
            synchronized (DatabaseLock.lock) {
                // Counts the rows still stored after all deletions above, read under
                // DatabaseLock.lock.
                List<ExpiringRecord> allFilters = AdblockSubscriptionStore.loadAll();
                filterCount = allFilters.size();
            }
            // With lists remaining, the serialized cache is left in place; LoadFiltersTask
            // compares its saved URL set with the current subscriptions before reusing it.
            if (filterCount > 0) {
                // Trigger update of preference wherever it is used
                new MessageUtils(5).send();
            } else {
                FileStorage fileStorage = new VersionedFileStorage();
                fileStorage.context.deleteFile(fileStorage.fileName("serialized_version"));
                fileStorage.context.deleteFile(fileStorage.fileName("serialized_filters"));
                fileStorage.context.deleteFile(fileStorage.fileName("serialized_filters_urls"));
            }

            return null;
        }

    }
}
