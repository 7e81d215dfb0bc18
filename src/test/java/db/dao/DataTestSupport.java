package db.dao;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import persistence.DatabaseWriter;

/**
 * The saved-data tests' shared steps: wait for the writer, and start from a fresh database file.
 */
public final class DataTestSupport {

    /** Waits until every write queued before this call has run. */
    public static void flush() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        DatabaseWriter.getInstance().enqueue(db -> done.countDown());
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the database writer did not run the queued writes");
        }
    }

    /** Drops every DAO, so the next DaoRegistry call loads its records again from the file. */
    public static void forgetDaos() throws Exception {
        flush();
        for (Field field : DaoRegistry.class.getFields()) {
            field.set(null, null);
        }
    }

    /**
     * Each test gets a new application and so a new database file: forget the old one. It stays
     * open, as the start-up's background tasks may still read it.
     */
    public static void reset() throws Exception {
        forgetDaos();
        AppDatabaseHelper.instance = null;
        AppDatabaseHelper.database = null;
    }

    private DataTestSupport() {
    }
}
