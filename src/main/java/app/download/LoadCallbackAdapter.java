/*
 * Bridges MediaLoader results into a StreamDownloadTask. A parsed manifest is applied to the task
 * together with its playlist ids, and a load error becomes a numeric error on the task; both paths
 * then notify the task's observers.
 */
package app.download;

import app.media.net.MediaLoader;

import db.dao.DaoRegistry;

import java.util.Objects;

import valnonix.apps.libcommon.http.HttpRequest;

public class LoadCallbackAdapter implements MediaLoader.LoadCallback {
    public final StreamDownloadTask task;

    public LoadCallbackAdapter(StreamDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(HttpRequest request, MediaLoader.LoadResult result, Object userData) {
        // Any exception while applying the result is handed to the task instead of propagating to
        // the caller of onSuccess.
        try {
            StreamDownloadTask.applyProfileResult(task, result,
                    DaoRegistry.getDownloadManifestDao().getPlaylistIds(task.getId()));
            task.notifyChanged();

        } catch (Exception e) {
            task.handleError(e);
        }
    }

    @Override
    public void onError(HttpRequest request, MediaLoader.LoadError error, Object userData) {
        request.getUrl();
        Objects.toString(error);

        task.setError(translate(error));
        task.notifyChanged();
    }


    protected int translate(MediaLoader.LoadError error) {
        switch (error) {
            case BAD_FORMAT:
                return 2010;
            case FILE_NOT_FOUND:
                return 2002;
            case CANT_CONNECT:
                return 2004;
        }

        // Every current constant returns inside the switch; this return satisfies the compiler and
        // also covers any constant added later.
        return 2010;
    }
}
