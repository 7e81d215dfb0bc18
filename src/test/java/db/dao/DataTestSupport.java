package db.dao;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import core.AppServices;
import persistence.DatabaseWriter;
import startup.BackgroundInit;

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
        // The app's start-up loads the filter lists on a thread of its own: it finishes first, so
        // that it can't open the database or change the stores in the middle of a test. Later
        // tasks run at once on the calling thread.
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
        AppServices.executor = Runnable::run;
        forgetDaos();
        AppDatabaseHelper.instance = null;
        AppDatabaseHelper.database = null;
    }

    private DataTestSupport() {
    }
}
