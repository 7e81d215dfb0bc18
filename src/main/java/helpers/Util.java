/*
 * Static helpers for the download and browser code: argument checks, converting a queue item into
 * database column values, choosing a progress source, URL and host-suffix tests, compound
 * drawables on text views, fixed-width unsigned writes into a ByteBuffer, and log-level gates tied
 * to the "Ads" tag. The helpers keep no state of their own. The progress helper reads stored file
 * counts through DaoRegistry, and the debug check reads AdFlags.
 */
package helpers;

import android.content.ContentValues;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;

import org.mp4parser.tools.IsoTypeWriter;

import ads.AdFlags;
import app.download.db.DownloadFileRecords;
import app.download.model.QueueItem;
import app.download.model.RequestEntry;
import app.download.model.TaskRecord;
import db.dao.DaoRegistry;
import common.MpegDashPlaylistIdSerializer;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class Util {

	/**
	 * Zero is accepted. Only negative values throw, and the IllegalArgumentException carries no
	 * message.
	 */
	public static int requirePositive(int value) {
		if (value >= 0) {
			return value;
		}
		throw new IllegalArgumentException();
	}

	public static <T> T requireNonNull(T object, Object message) {
		if (object != null) {
			return object;
		}
		throw new NullPointerException(String.valueOf(message));
	}

	/**
	 * Column keys must match the queue table's column names. The request is flattened into three
	 * columns: url, referer and origin.
	 */
	@NonNull
	public static ContentValues toContentValues(@NonNull QueueItem queueItem) {
		ContentValues values = new ContentValues();

		values.put("id", queueItem.id);
		values.put("fileId", queueItem.fileId);
		values.put("request_url", queueItem.request.getUrl());
		values.put("request_referer", queueItem.request.getReferer());
		values.put("request_origin", queueItem.request.getOrigin());
		values.put("path", queueItem.path);
		values.put("downloaded", queueItem.downloaded);
		values.put("size", queueItem.size);
		values.put("resumeAllowed", queueItem.resumeAllowed);
		values.put("isDownloadFinished", queueItem.downloadFinished);
		return values;
	}

	/**
	 * A List returns its final element directly and throws NoSuchElementException when empty. Any
	 * other iterable is walked to its end. An empty one fails on the first next() call.
	 */
	public static <T> T last(@NonNull Iterable<T> iterable) {
		if (iterable instanceof List) {
			List<T> list = (List<T>) iterable;
			if (list.isEmpty()) {
				throw new NoSuchElementException();
			}
			return list.get(list.size() - 1);
		}
		Iterator<T> iterator = iterable.iterator();
		T result;
		do {
			result = iterator.next();
		} while (iterator.hasNext());
		return result;
	}

	static public int[] getProgress(RequestEntry requestEntry) {
		long fileSize;
		long fileDownloaded;
		// Sources are tried in order: auxProgress with a fixed size of 1000000 when it is not -1,
		// then stored file counts, then downloaded and size.
		if (requestEntry.auxProgress != -1) {
			fileDownloaded = requestEntry.auxProgress;
			fileSize = 1000000L;
		} else {
			// Per-file records win over the entry's own totals whenever the DAO reports any files
			// for this id.
			DownloadFileRecords fileRecords = DaoRegistry.getDownloadFileDao();
			if (fileRecords.hasFiles(requestEntry.id)) {
				long[] counts = fileRecords.getFileCounts(requestEntry.id);
				// Index 0 holds the downloaded amount and index 1 the total size. With auxProgress
				// 250000, by contrast, the pair is built from 250000 and 1000000.
				fileDownloaded = counts[0];
				fileSize = counts[1];
			} else {
				fileDownloaded = requestEntry.downloaded;
				fileSize = requestEntry.size;
			}
		}

		return MpegDashPlaylistIdSerializer.toProgressPair(fileDownloaded, fileSize);
	}

	/**
	 * The comparisons ignore case, so "ABOUT:BLANK" also counts as empty.
	 */
	public static boolean isEmptyUrl(String url) {
		return url == null ||
				url.isEmpty() ||
				url.equalsIgnoreCase("about:blank") ||
				url.equalsIgnoreCase("file:///android_asset/empty.html");
	}

	public static boolean isLoggable(@IntRange(from = 2) int level) {
		// WARN and ERROR always pass. Lower levels pass only when the "Ads" tag is enabled at that
		// level.
		return (level >= Log.WARN || Log.isLoggable("Ads", level));
	}

	public static boolean isNotEmptyUrl(String url) {
		return !(isEmptyUrl(url));
	}

	public static boolean endsWithDomain(@NonNull String host, @NonNull String domain) {
		boolean hostEndsWithDomain = host.endsWith(domain);
		if (!hostEndsWithDomain) {
			return false;
		} else if (host.length() == domain.length()) {
			return true;
		} else {
			return host.charAt(host.length() - domain.length() - 1) == '.';
		}
	}


	/**
	 * Positions follow the relative order start, top, end, bottom (0 to 3). Any other index throws
	 * ArrayIndexOutOfBoundsException. The other three drawables are kept and reapplied at their
	 * intrinsic bounds.
	 */
	public static void setDrawable(TextView view, Drawable drawable, int position) {
		Drawable[] compoundDrawables = view.getCompoundDrawablesRelative();
		compoundDrawables[position] = drawable;
		view.setCompoundDrawablesRelativeWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
	}

	public static void setDrawableFromResource(TextView view, int resourceId) {
		// -1 means "no resource". A resource that resolves to no drawable also leaves the view
		// unchanged.
		if (resourceId != -1) {
			Drawable drawable = AppCompatResources.getDrawable(view.getContext(), resourceId);
			if (drawable != null) {
				setDrawable(view, drawable, 0);
			}
		}
	}

	public static void configureActionBar(ActionBar actionBar) {
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setHomeButtonEnabled(true);
	}

	/**
	 * Accepts contentType 0, 1 or 2. isFinished below accepts only 0 and 2, so code 1 is the only
	 * one that separates the two checks.
	 */
	public static boolean isFinishedOrFailed(@NonNull TaskRecord entry) {
		return entry.contentType == 2 || entry.contentType == 1 || entry.contentType == 0;
	}

	public static boolean isFinished(@NonNull TaskRecord entry) {
		return entry.contentType == 2 || entry.contentType == 0;
	}

	/**
	 * Sizes 1 to 3 keep only the low 8, 16 or 24 bits, so 0x01234567 written with size 3 becomes
	 * 0x234567. Size 4 truncates to int and size 8 writes the whole long. Any other size, such as
	 * 5, throws. A buffer without room raises BufferOverflowException.
	 */
	public static void writeUnsigned(long value, @NonNull ByteBuffer buffer, int size) {
		switch (size) {
			case 1:
				buffer.put((byte) (value & 0xFFL));
				break;
			case 2:
				IsoTypeWriter.writeUInt16(buffer, (int) (value & 0xFFFFL));
				break;
			case 3:
				IsoTypeWriter.writeUInt24(buffer, (int) (value & 0xFFFFFFL));
				break;
			case 4:
				buffer.putInt((int) value);
				break;
			case 8:
				buffer.putLong(value);
				break;
			default:
				throw new RuntimeException("I don't know how to read " + size + " bytes");
		}
	}

	public static void logError(String prefix, Throwable throwable) {
		isLoggable(Log.WARN);
	}

	public static void logDebug(String prefix) {
		isLoggable(Log.DEBUG);
	}

	public static void logWarning(String prefix, Throwable throwable) {
		if (isLoggable(Log.WARN)) {
			if (throwable != null) {
				addCallerLine(prefix);
				isLoggable(Log.WARN);
				return;
			}
			addCallerLine(prefix);
			isLoggable(Log.WARN);
		}
	}

	public static void logInfo(String prefix) {
		isLoggable(Log.INFO);
	}

	public static void logVerbose(String prefix) {
		isLoggable(Log.WARN);
	}

	@NonNull
	public static String addCallerLine(@NonNull String message) {
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		if (trace.length >= 4) {
			int lineNumber = trace[3].getLineNumber();
			int builderSize = StringSizes.capacity(message, 13);
			StringBuilder builder = new StringBuilder(builderSize);
			builder.append(message).append(" @").append(lineNumber);
			return builder.toString();
		}
		return message;
	}

	public static boolean isAdsDebugEnabled() {
		// The flag is read only when VERBOSE logging is enabled for the "Ads" tag, because &&
		// short-circuits.
		return isLoggable(Log.VERBOSE) && AdFlags.debugFlag.get();
	}
}
