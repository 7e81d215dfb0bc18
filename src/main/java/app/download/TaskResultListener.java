/*
 * Collects media playlists from a PlaylistLoader into a shared list for a StreamDownloadTask. A
 * master playlist or a load error fails the task instead; load errors are also logged, and both
 * failure paths notify observers.
 */
package app.download;

import java.util.List;

import valnonix.apps.libcommon.http.HttpRequest;

import hls.LoadLogger;
import hls.PlaylistLoader;

import com.iheartradio.m3u8.data.MasterPlaylist;
import com.iheartradio.m3u8.data.MediaPlaylist;

public class TaskResultListener implements PlaylistLoader.LoadCallback {
    public final StreamDownloadTask task;
    public final List results;

    public TaskResultListener(StreamDownloadTask task, List results) {
        this.task = task;
        this.results = results;
    }

    @Override
    public void onMasterPlaylist(HttpRequest request, MasterPlaylist playlist, Object userData) {
        task.setError(2007);
        task.notifyChanged();
    }

    @Override
    public void onMediaPlaylist(HttpRequest request, MediaPlaylist playlist, Object userData) {
        results.add(playlist);
    }

    @Override
    public void onError(HttpRequest request, PlaylistLoader.LoadError error, Object userData) {
        LoadLogger.logError(StreamDownloadTask.TAG, request, error);

        task.setError(translate(error));
        task.notifyChanged();
    }

    protected int translate(PlaylistLoader.LoadError error) {
        final int ordinal = error.ordinal();
        // Maps by declaration position, so reordering PlaylistLoader.LoadError changes the result:
        // ordinal 1 gives 2002, ordinal 2 gives 2004, and any other, such as 0, gives 2007.
        return ordinal != 1 ? ordinal != 2 ? 2007 : 2004 : 2002;
    }
}
