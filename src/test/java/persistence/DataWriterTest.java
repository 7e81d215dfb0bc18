/*
 * Checks the DatabaseWriter queue and TransactionBatch. Queued writes run in the order given, a
 * throwing write does not stop the ones after it, and a batch whose operation throws leaves none
 * of its rows. DataTestSupport.reset starts each test fresh, and DataTestSupport.flush is called
 * before each assertion so the queued work has run first.
 */
package persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import database.InsertRow;
import database.TransactionBatch;
import db.dao.AppDatabaseHelper;
import db.dao.DataTestSupport;

@RunWith(RobolectricTestRunner.class)
public class DataWriterTest {

    @Before
    public void setUp() throws Exception {
        // Resets the shared writer and database so rows and queued work do not carry over between
        // tests.
        DataTestSupport.reset();
    }

    @Test
    public void writesRunInQueueOrderAndAFailedOneDoesNotStopTheRest() throws Exception {
        // Synchronized so adds made while the writer runs its queue and the reads here do not
        // conflict.
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        List<Integer> expected = new ArrayList<>();
        DatabaseWriter writer = DatabaseWriter.getInstance();
        for (int i = 0; i < 50; i++) {
            int n = i;
            // Write 5 throws, so expected holds 49 values (0 to 49 without 5). Every value after
            // it must still be recorded in order.
            if (i == 5) {
                writer.enqueue(db -> {
                    throw new IllegalStateException("failed write");
                });
            } else {
                writer.enqueue(db -> order.add(n));
                expected.add(n);
            }
        }
        DataTestSupport.flush();
        assertEquals(expected, order);
        // The failed write is not left queued.
        assertEquals(0, writer.pendingCount());
    }

    @Test
    public void aBatchWithAFailedWriteLeavesNoRow() throws Exception {
        ContentValues row = new ContentValues();
        row.put("hostname", "a.com");
        TransactionBatch failed = new TransactionBatch();
        // The batch inserts a row and then throws, so the insert must not survive.
        failed.operations.add(new InsertRow("adblock_whitelist", row));
        failed.operations.add(db -> {
            throw new IllegalStateException("failed write");
        });
        TransactionBatch good = new TransactionBatch();
        good.operations.add(new InsertRow("adblock_whitelist", row));
        DatabaseWriter.getInstance().enqueue(failed);
        DataTestSupport.flush();
        // Zero rows: the insert made before the throw is gone.
        assertEquals(0, DatabaseUtils.queryNumEntries(AppDatabaseHelper.getInstance().getReadableDatabase(), "adblock_whitelist"));
        // the one that runs the batch learns of the failure
        try {
            // Running the batch directly rethrows the operation's exception to the caller.
            failed.execute(AppDatabaseHelper.getInstance().getWritableDatabase());
            fail();
        } catch (IllegalStateException expected) {
        }
        DatabaseWriter.getInstance().enqueue(good);
        DataTestSupport.flush();
        // Exactly one row: the good batch's insert. None remains from the failed batch.
        assertEquals(1, DatabaseUtils.queryNumEntries(AppDatabaseHelper.getInstance().getReadableDatabase(), "adblock_whitelist"));
    }
}
