package core;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import java.nio.charset.StandardCharsets;

import app.download.model.DownloadPartInfo;

public final class DownloadPartSerializer {

    /**
     * The download_parts row, in the table's column order.
     */
    public static ContentValues toValues(DownloadPartInfo part) {
        ContentValues values = new ContentValues(7);
        values.put("id", part.downloadId);
        values.put("partId", part.partNumber);
        values.put("chunkStart", part.chunkStart);
        values.put("chunkPos", part.position);
        values.put("chunkSize", part.chunkLength);
        values.put("nextChunkOff", part.chunkStride);
        values.put("downloaded", part.downloadedBytes);
        return values;
    }

    /**
     * The page URL an ad-block settings screen was opened for ("" when none). The same key serves
     * the intent extra and the fragment arguments, so the arguments can be passed on as extras.
     */
    public static String getUrlFromIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        return url != null ? url : "";
    }

    public static Bundle toArguments(String url) {
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        return arguments;
    }

    /** A colour attribute, given as a colour or as a reference to one. */
    public static int getColor(Context context, TypedArray attributes, int index, TypedValue value) {
        if (attributes.getValue(index, value) && value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return attributes.getColor(index, 0);
    }

    public static int getDimension(TypedArray attributes, int index, TypedValue value) {
        return attributes.getDimensionPixelSize(index, 0);
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private DownloadPartSerializer() {
    }
}
