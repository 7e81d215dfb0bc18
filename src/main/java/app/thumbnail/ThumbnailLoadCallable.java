/*
 * Builds a circular thumbnail for a file and records the outcome in the manager's cache. A
 * FileWalker with an ImageSelector finds the video or image to use. When storage permission is
 * granted, MediaStore's stored thumbnail is tried first, and then the file itself is decoded. The
 * thumbnail that was made, or else the placeholder, is stored under the original file, and that
 * file's entry in the manager's futures map is removed. ThumbnailManager.load runs it while
 * holding the manager's lock.
 */
package app.thumbnail;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import filewalk.FileWalker;

import io.files.MediaTypes;
import io.files.PathUtils;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.Callable;

public final class ThumbnailLoadCallable implements Callable {
    public final ThumbnailManager loader;
    public final File file;
    public final Drawable placeholder;

    public ThumbnailLoadCallable(ThumbnailManager thumbnailManager, File file, Drawable drawable) {
        this.loader = thumbnailManager;
        this.file = file;
        this.placeholder = drawable;
    }

    @Override
    public final Object call() {
        ThumbnailManager thumbnailManager = this.loader;
        File file = this.file;
        Drawable drawable = this.placeholder;
        Bitmap bitmap = null;
        // The selector must be a non-null MediaFilter, or the call fails before any work.
        Objects.requireNonNull((MediaFilter) thumbnailManager.selector);
        RoundedBitmapDrawable thumbnail = null;
        MediaFilter.ImageSelector ref = new MediaFilter.ImageSelector();
        // The walk leaves the last video or image it met in ref.file; if there is none, no bitmap
        // is made and the placeholder is cached.
        new FileWalker(file, ref).walk();
        File source;
        if (ref.file != null) {
            source = ref.file;
            MediaTypes.MediaType type = MediaTypes.getTypeForExtension(PathUtils.getExtension(source.getName()));
            // Without storage permission the MediaStore lookups are skipped and only the direct
            // decoding below runs.
            if (thumbnailManager.cache.hasStoragePermission()) {
                if (type == MediaTypes.MediaType.IMAGE) {
                    MediaThumbnails mediaThumbs = thumbnailManager.mediaThumbs;
                    ContentResolver resolver = thumbnailManager.resolver;
                    Uri uri = MediaThumbnails.IMAGE_URI;

                    int id = mediaThumbs.queryId(resolver, source, uri, "_id", MediaStore.Images.Media.DATA);
                    if (id == -1) {
                        bitmap = null;
                    } else {
                        // Before API 29 the legacy micro thumbnail is read; from 29 a 384 by 384
                        // thumbnail is loaded and then cropped to 96 by 96.
                        bitmap = Build.VERSION.SDK_INT < 29 ? MediaStore.Images.Thumbnails.
                                getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MICRO_KIND, null) : mediaThumbs.loadThumbnail(resolver, uri, id, source);
                    }
                }
                if (type == MediaTypes.MediaType.VIDEO) {
                    MediaThumbnails mediaThumbs = thumbnailManager.mediaThumbs;
                    ContentResolver resolver = thumbnailManager.resolver;
                    Uri uri = MediaThumbnails.VIDEO_URI;

                    int id = mediaThumbs.queryId(resolver, source, uri, "_id", MediaStore.Video.Media.DATA);
                    if (id == -1) {
                        bitmap = null;
                    } else {
                        bitmap = Build.VERSION.SDK_INT < 29 ? MediaStore.Video.Thumbnails
                                .getThumbnail(resolver, id, MediaStore.Video.Thumbnails.MICRO_KIND, null) : mediaThumbs.loadThumbnail(resolver, uri, id, source);
                    }
                }
            }

            if (bitmap == null && type == MediaTypes.MediaType.IMAGE) {
                MediaThumbnails mediaThumbs = thumbnailManager.mediaThumbs;
                Objects.requireNonNull(mediaThumbs);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(source.getAbsolutePath(), options);
                options.inJustDecodeBounds = false;
                // Scales the decode toward 96 pixels on the shorter side: a 4000 by 3000 image
                // gives min(41, 31) = 31, which the decoder rounds down to 16. Under 96 pixels the
                // value is 0 and the full size is decoded.
                options.inSampleSize = Math.min(options.outWidth / 96, options.outHeight / 96);
                bitmap = mediaThumbs.extractThumb(BitmapFactory.decodeFile(source.getAbsolutePath(), options));
            }

            // A video falls back to a frame taken from the file itself when MediaStore gave
            // nothing.
            if (type == MediaTypes.MediaType.VIDEO && bitmap == null) {
                bitmap = thumbnailManager.mediaThumbs.videoThumbnail(source);
            }
            if (bitmap != null) {
                Resources resources = thumbnailManager.resources;
                thumbnail = RoundedBitmapDrawableFactory.create(resources, bitmap);
                thumbnail.setCircular(true);
            }
        }

        ThumbnailCache storage = thumbnailManager.storage;
        if (thumbnail != null) {
            drawable = thumbnail;
        }

        // The cache keeps the placeholder when no thumbnail was made
        synchronized(storage) {
            // Written under the cache's lock, the same one ThumbnailManager.load takes to check
            // for an entry.
            storage.entries.put(file, drawable);
        }
        thumbnailManager.futures.remove(file);
        // Null when no thumbnail was made, though the cache now holds the placeholder, so a later
        // load for this file returns the placeholder.
        return thumbnail;
    }
}
