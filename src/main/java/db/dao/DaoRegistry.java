/*
 * Hands out one lazily created instance of each data-access class, built by reflection and cached
 * in a static field. Each getter checks and fills its field inside a synchronized block on a
 * DatabaseLock object, so concurrent first calls create only one instance. All six download
 * getters share the DOWNLOADS lock, while the other getters each use their own lock. newDao also
 * times every creation and reports slow ones.
 */
package db.dao;

import java.lang.reflect.Constructor;

import app.download.db.AdblockSubscriptionStore;
import app.download.db.BookmarkStore;
import app.download.db.DownloadFileRecords;
import app.download.db.DownloadPartRecords;
import app.download.db.DownloadRecords;
import app.download.db.HistoryStore;
import app.download.db.M3u8PlaylistRecords;
import app.download.db.MpegDashManifestRecords;
import app.download.db.MpegDashPlaylistIdRecords;
import app.download.db.ShortcutList;
import app.download.db.TabStore;
import app.download.db.WhitelistStore;

import app.promo.SlowCallReporter;

import sync.DatabaseLock;

public class DaoRegistry {
    public static BookmarkStore bookmarkDao;
    /**
     * Despite its name, this field holds the HistoryStore guarded by the HISTORY lock.
     */
    public static HistoryStore tabDao;
    /**
     * Despite its name, this field holds the ShortcutList guarded by the SHORTCUTS lock.
     */
    public static ShortcutList historyDao;

    public static DownloadRecords downloadDao;
    public static DownloadPartRecords downloadPartDao;
    public static DownloadFileRecords downloadFileDao;
    public static M3u8PlaylistRecords downloadPlaylistDao;
    public static MpegDashPlaylistIdRecords downloadManifestDao;
    public static MpegDashManifestRecords downloadMediaDao;

    /**
     * Despite its name, this field holds the TabStore guarded by the TABS lock.
     */
    public static TabStore downloadMpegDashDao;

    public static AdblockSubscriptionStore adblockSubscriptionDao;
    public static WhitelistStore adblockWhitelistDao;

    /**
     * Builds an instance through the class's no-argument declared constructor. Any failure, such
     * as a missing constructor or a throwing constructor, is wrapped in an unchecked
     * RuntimeException.
     */
    public static <DaoType> DaoType newDao(Class<DaoType> clazz) {
        long start = System.currentTimeMillis();
        try {
            Constructor<DaoType> constructor = clazz.getDeclaredConstructor();
            // setAccessible lets private or package-private constructors be used.
            constructor.setAccessible(true);
            DaoType dao = constructor.newInstance();
            return dao;
        } catch (Exception e) {
            throw new RuntimeException("Unable to create DAO, because of exception", e);
        } finally {
            long end = System.currentTimeMillis();
            long elapsedTime = end - start;
            // The finally block runs on success and failure alike. So a creation that takes 150 ms
            // is reported even if it threw, while one taking 99 ms is not.
            if (elapsedTime >= 100) {
                SlowCallReporter.report();
            }
        }
    }

    public static AdblockSubscriptionStore getAdblockSubscriptionDao() {
        // The null check and assignment sit inside the lock, so two first calls cannot both create
        // a store.
        synchronized (DatabaseLock.ADBLOCK_SUBSCRIPTIONS) {
            if (null == adblockSubscriptionDao) {
                adblockSubscriptionDao = newDao(AdblockSubscriptionStore.class);
            }
            return adblockSubscriptionDao;
        }
    }

    public static WhitelistStore getAdblockWhitelistDao() {
        synchronized (DatabaseLock.ADBLOCK_WHITELIST) {
            if (null == adblockWhitelistDao) {
                adblockWhitelistDao = newDao(WhitelistStore.class);
            }
            return adblockWhitelistDao;

        }
    }

    public static BookmarkStore getBookmarkDao() {
        synchronized (DatabaseLock.BOOKMARKS) {
            if (null == bookmarkDao) {
                bookmarkDao = newDao(BookmarkStore.class);
            }
            return bookmarkDao;
        }
    }

    public static HistoryStore getTabDao() {
        synchronized (DatabaseLock.HISTORY) {
            if (null == tabDao) {
                tabDao = newDao(HistoryStore.class);
            }
            return tabDao;
        }
    }

    public static ShortcutList getHistoryDao() {
        synchronized (DatabaseLock.SHORTCUTS) {
            if (null == historyDao) {
                historyDao = newDao(ShortcutList.class);
            }
            return historyDao;
        }
    }

    public static TabStore getDownloadMpegDashDao() {
        synchronized (DatabaseLock.TABS) {
            if (null == downloadMpegDashDao) {
                downloadMpegDashDao = newDao(TabStore.class);
            }
            return downloadMpegDashDao;
        }
    }

    public static DownloadRecords getDownloadDao() {
        // This lock is shared with the other download getters, so their first creations run one
        // after another.
        synchronized (DatabaseLock.DOWNLOADS) {
            if (null == downloadDao) {
                downloadDao = newDao(DownloadRecords.class);
            }
            return downloadDao;
        }
    }

    public static DownloadFileRecords getDownloadFileDao() {
        synchronized (DatabaseLock.DOWNLOADS) {
            if (null == downloadFileDao) {
                downloadFileDao = newDao(DownloadFileRecords.class);
            }
            return downloadFileDao;
        }
    }

    public static M3u8PlaylistRecords getDownloadPlaylistDao() {
        synchronized (DatabaseLock.DOWNLOADS) {
            if (null == downloadPlaylistDao) {
                downloadPlaylistDao = newDao(M3u8PlaylistRecords.class);
            }
            return downloadPlaylistDao;
        }
    }

    public static MpegDashPlaylistIdRecords getDownloadManifestDao() {
        synchronized (DatabaseLock.DOWNLOADS) {
            if (null == downloadManifestDao) {
                downloadManifestDao = newDao(MpegDashPlaylistIdRecords.class);
            }
            return downloadManifestDao;
        }
    }

    public static MpegDashManifestRecords getDownloadMediaDao() {
        synchronized (DatabaseLock.DOWNLOADS) {
            if (null == downloadMediaDao) {
                downloadMediaDao = newDao(MpegDashManifestRecords.class);
            }
            return downloadMediaDao;
        }
    }

    public static DownloadPartRecords getDownloadPartDao() {
        synchronized (DatabaseLock.DOWNLOADS) {
            if (null == downloadPartDao) {
                downloadPartDao = newDao(DownloadPartRecords.class);
            }
            return downloadPartDao;
        }
    }}
