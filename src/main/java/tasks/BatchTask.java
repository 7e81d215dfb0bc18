package tasks;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import valnonix.apps.vd.application.MyApplication;

import media.MediaScanner;

import io.archive.Download;

import files.FileRemover;

import messages.MessageUtils;

/**
 * Deletes a batch of items on a background thread. The result is the
 * exception that occurred, or null.
 */
public abstract class BatchTask extends AsyncTask<Void, Void, Exception> {

    public List<Download> items;

    public BatchTask(List<Download> models) {
        super();
        this.items = models;
    }

    /**
     * Deletes the given items
     * @param children items to delete
     */
    public final void deleteItems(List<Download> children){
        // Each file is removed from disk before it is unregistered here; an exception stops the
        // loop and leaves the remaining items untouched.
        MediaScanner mediaScanner = MyApplication.getInstance().getMediaScanner();
        for (Download item : children) {
            FileRemover remover = new FileRemover(item.file);
            remover.delete();
            mediaScanner.removeFile(item.file);
        }
    }

    public final void processAll() {
        // Sized to the full batch because either list may end up holding every item.
        List<Download> videos = new ArrayList<>(items.size());
        List<Download> audio = new ArrayList<>(items.size());

        for (Download item: items){
            if (item.isVideo()){
                videos.add(item);
            } else {
                audio.add(item);
            }
        }

        // delete the containing files
        deleteItems(videos);
        deleteItems(audio);
    }

    @Override
    public Exception doInBackground(Void... voids) {
        try {
            processAll();
        } catch (Exception e){
            // Returned instead of thrown so it reaches onPostExecute on the main thread.
            return e;
        }

        return null;
    }

    @Override
    public void onPostExecute(Exception error) {
        // Receives the whole batch, including items that failed; the error is shown to the user.
        if (error != null) {
            MessageUtils.showMessage(MyApplication.getInstance(), error.getMessage());
        }
        onFinished(items);
    }

    public abstract void onFinished(List<Download> items);
}
