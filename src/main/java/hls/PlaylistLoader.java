/*
 * Fetches an HLS playlist over HTTP, parses it as lenient UTF-8 M3U8 and hands the outcome to a
 * callback. load runs openStream and the parser, and turns each Exception it catches into a
 * LoadResult carrying a LoadError instead of throwing. dispatch then picks one callback method
 * from that result. LoadTask chains the two on AsyncTask: load runs on a worker thread and
 * dispatch on the main thread.
 */
package hls;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import valnonix.apps.libcommon.http.HttpClient;
import valnonix.apps.libcommon.http.HttpRequest;
import valnonix.apps.libcommon.http.HttpResponse;

import adblock.Priority;

import com.iheartradio.m3u8.Encoding;
import com.iheartradio.m3u8.Format;
import com.iheartradio.m3u8.ParsingMode;
import com.iheartradio.m3u8.PlaylistParser;
import com.iheartradio.m3u8.data.MasterPlaylist;
import com.iheartradio.m3u8.data.MediaPlaylist;
import com.iheartradio.m3u8.data.Playlist;
import network.DefaultHttpClient;

public class PlaylistLoader {
  public static enum LoadError {
    BAD_M3U8_FORMAT,
    FILE_NOT_FOUND,
    CANT_CONNECT;
  }

  public static interface LoadCallback {
    void onMasterPlaylist(HttpRequest request, MasterPlaylist playlist, Object tag);
    void onMediaPlaylist(HttpRequest request, MediaPlaylist playlist, Object tag);
    void onError(HttpRequest request, LoadError error, Object tag);
  }

  /**
   * Maps the HTTP status to an error. A 404 gives FILE_NOT_FOUND; any other status except 200, and
   * any IOException, give CANT_CONNECT. LoadException is unchecked, so the IOException catch below
   * does not wrap it. client must be non-null; it is not otherwise used here.
   */
  public static InputStream openStream(Priority client, HttpRequest request) throws LoadException {
    LoadError error = LoadError.CANT_CONNECT;
    try {
      Objects.requireNonNull(client);
      HttpClient httpClient = new DefaultHttpClient();
      httpClient.setRequest(request);
      HttpResponse response = httpClient.execute();
      if (response.getResponseCode() == 404) {
        throw new LoadException(LoadError.FILE_NOT_FOUND);
      }
      if (response.getResponseCode() != 200) {
        throw new LoadException(error);
      }
      return response.getInputStream();
    } catch (IOException e) {
      throw new LoadException(error);
    }
  }

  /**
   * Never throws an Exception. A LoadException keeps its error, while parse failures, a null
   * stream or a failing close after a good parse all become BAD_M3U8_FORMAT.
   */
  public static LoadResult load(Priority client, HttpRequest request) {
    try {
      InputStream inputStream = openStream(client, request);
      LoadResult loadResult;
      try {
        if (inputStream == null) {
          throw new IllegalArgumentException("inputStream is null");
        }
        PlaylistParser parser = new PlaylistParser(inputStream, Format.EXT_M3U, Encoding.UTF_8, ParsingMode.LENIENT);
        loadResult = new LoadResult(request, parser.parse());
      } catch (Throwable th) {
        if (inputStream != null) {
          try {
            inputStream.close();
          } catch (Throwable th2) {
            th.addSuppressed(th2);
          }
        }
        throw th;
      }
      inputStream.close();
      return loadResult;
    } catch (LoadException e) {
      return new LoadResult(request, e.error);
    } catch (Exception e2) {
      return new LoadResult(request, LoadError.BAD_M3U8_FORMAT);
    }
  }

  /**
   * The error is checked first. A parsed playlist holding neither a master nor a media playlist is
   * reported as BAD_M3U8_FORMAT, so each result triggers exactly one callback call.
   */
  public static void dispatch(LoadResult result, LoadCallback callback, Object id) {
    LoadError error = result.error;
    if (error != null) {
      callback.onError(result.request, error, id);
    } else if (result.playlist.hasMasterPlaylist()) {
      callback.onMasterPlaylist(result.request, result.playlist.getMasterPlaylist(), id);
    } else if (result.playlist.hasMediaPlaylist()) {
      callback.onMediaPlaylist(result.request, result.playlist.getMediaPlaylist(), id);
    } else {
      callback.onError(result.request, LoadError.BAD_M3U8_FORMAT, id);
    }
  }

  public static class LoadTask extends AsyncTask<Void, Void, LoadResult> {
    public Priority client;
    public HttpRequest request;
    public LoadCallback callback;
    public Object id;

    public LoadTask(Priority client, HttpRequest request, LoadCallback callback, Object id) {
      this.client = client;
      this.request = request;
      this.callback = callback;
      this.id = id;
    }

    @Override
    public LoadResult doInBackground(Void... args) {
      return PlaylistLoader.load(this.client, this.request);
    }

    @Override
    public void onPostExecute(LoadResult result) {
      PlaylistLoader.dispatch(result, this.callback, this.id);
    }
  }

  /**
   * Unchecked, so it passes through openStream's IOException handler unchanged and load turns it
   * into a LoadResult.
   */
  public static class LoadException extends RuntimeException {
    public LoadError error;

    public LoadException(LoadError error) {
      this.error = error;
    }
  }

  /**
   * Each constructor sets either playlist or error and leaves the other null; dispatch relies on
   * error being null whenever playlist is used.
   */
  public static class LoadResult {
    public HttpRequest request;
    public Playlist playlist;
    public LoadError error;

    public LoadResult(HttpRequest request, LoadError error) {
      this.request = request;
      this.playlist = null;
      this.error = error;
    }

    public LoadResult(HttpRequest request, Playlist playlist) {
      this.request = request;
      this.playlist = playlist;
      this.error = null;
    }
  }
}
