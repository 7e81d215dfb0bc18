package persistence;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import logging.Logger2;

/**
 * The one background thread that runs every database write, in the order the writes were queued.
 */
public class DatabaseWriter {

	public interface WriteOperation {
		void execute(SQLiteDatabase db);
	}

	public static DatabaseWriter instance;

	public BlockingQueue<WriteOperation> queue = new LinkedBlockingQueue<>();
	public volatile Callable<SQLiteDatabase> database;
	public Thread thread;

	public static synchronized DatabaseWriter getInstance() {
		if (instance == null) {
			instance = new DatabaseWriter();
		}
		return instance;
	}

	/**
	 * Names where the writes go and starts the thread. Operations queued before this wait for it.
	 */
	public static synchronized void configure(Callable<SQLiteDatabase> database) {
		DatabaseWriter writer = getInstance();
		writer.database = database;
		if (writer.thread == null) {
			writer.thread = new Thread(writer::run, "DatabaseWriter");
			writer.thread.setDaemon(true);
			writer.thread.start();
		}
	}

	public void enqueue(WriteOperation op) {
		try {
			queue.put(op);
		} catch (InterruptedException e) {
		}
	}

	public int pendingCount() {
		return queue.size();
	}

	public void run() {
		while (true) {
			WriteOperation op;
			try {
				op = queue.take();
			} catch (InterruptedException e) {
				return;
			}
			// One failed write is logged and must not stop the writes queued after it.
			try {
				op.execute(database.call());
			} catch (Exception e) {
				Logger2.log("DatabaseWriter", String.valueOf(e));
			}
		}
	}
}
