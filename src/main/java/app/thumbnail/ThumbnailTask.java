/*
 * Loads a file's thumbnail through a ThumbnailManager in the background and sets it on an
 * ImageView, held weakly, if the task is not cancelled and the view still exists.
 */
package app.thumbnail;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Objects;

public class ThumbnailTask extends AsyncTask<Void, Void, Drawable> {
    public static final String TAG = ThumbnailTask.class.getSimpleName();

    public File file;
    public boolean done;
    public WeakReference<ImageView> imageView;
    public ThumbnailManager loader;
    public Drawable placeholder;

    public ThumbnailTask(File file, ImageView imageView, ThumbnailManager manager, Drawable placeholder) {
        this.file = file;
        this.imageView = new WeakReference<>(imageView);
        this.loader = manager;
        this.placeholder = placeholder;
        done = false;
    }

    public final boolean isViewAlive() {
        return !isCancelled() && imageView.get() != null;
    }

    @Override
    public Drawable doInBackground(Void... args) {
        try {
            // The future from load is already complete, so get returns without waiting;
            // interruption or any other exception yields null.
            return isViewAlive() ? loader.load(file, placeholder).get() : null;
        }
        catch(InterruptedException e) {}
        catch (Exception e) {
            Objects.toString(file);
        }
        return null;
    }

    @Override
    public void onPostExecute(Drawable d) {
        // A null result, as when no thumbnail was made, leaves the view unchanged; done is set
        // either way.
        if (d != null && isViewAlive()) {
            imageView.get().setImageDrawable(d);
        }
        done = true;
    }
}
