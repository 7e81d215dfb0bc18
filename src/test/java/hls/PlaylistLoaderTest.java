/*
 * Robolectric tests of PlaylistLoader against a LocalHttpServer. A LoadTask fetches a URL, parses
 * it as a master or media playlist, and reports to its LoadCallback together with the caller's
 * tag. PlaylistLoader.load returns a result whose error classifies the failure. The run helper
 * executes a task, blocks on get, then idles the main looper so callbacks delivered there are in
 * results before asserting.
 */
package hls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iheartradio.m3u8.data.MasterPlaylist;
import com.iheartradio.m3u8.data.MediaPlaylist;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import adblock.Priority;
import valnonix.apps.libcommon.http.HttpRequest;
import valnonix.apps.libcommon.http.LocalHttpServer;

@RunWith(RobolectricTestRunner.class)
public class PlaylistLoaderTest {
  /**
   * A media playlist with two segments, so the callback records 2 tracks.
   */
  static final String MEDIA = "#EXTM3U\n#EXT-X-TARGETDURATION:5\n#EXTINF:4.5,\nseg1.ts\n#EXTINF:4.0,\nseg2.ts\n#EXT-X-ENDLIST\n";
  /**
   * A master playlist with two variant streams, so the callback records 2 playlists.
   */
  static final String MASTER = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\nv/360.m3u8\n"
      + "#EXT-X-STREAM-INF:BANDWIDTH=1400000,RESOLUTION=1280x720\nv/720.m3u8\n";

  private final LocalHttpServer server;
  private final List<String> results = new ArrayList<>();

  /**
   * JUnit builds a new instance for each test, so every test gets its own server and an empty
   * results list. tearDown closes the server.
   */
  public PlaylistLoaderTest() throws IOException {
    server = new LocalHttpServer();
  }

  @After
  public void tearDown() {
    server.close();
  }

  // Records each callback as "kind url detail tag".
  private final PlaylistLoader.LoadCallback callback = new PlaylistLoader.LoadCallback() {
    @Override
    public void onMasterPlaylist(HttpRequest request, MasterPlaylist playlist, Object tag) {
      results.add("master " + request.getUrl() + " " + playlist.getPlaylists().size() + " " + tag);
    }

    @Override
    public void onMediaPlaylist(HttpRequest request, MediaPlaylist playlist, Object tag) {
      results.add("media " + request.getUrl() + " " + playlist.getTracks().size() + " " + tag);
    }

    @Override
    public void onError(HttpRequest request, PlaylistLoader.LoadError error, Object tag) {
      results.add("error " + request.getUrl() + " " + error + " " + tag);
    }
  };

  private void run(String path, Object tag) throws Exception {
    PlaylistLoader.LoadTask task = new PlaylistLoader.LoadTask(new Priority(1), new HttpRequest(server.url(path)), callback, tag);
    task.execute();
    // get blocks until the background load has finished. The idle that follows delivers callbacks
    // posted to the main looper.
    task.get();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void loadTaskDeliversMediaAndMasterPlaylists() throws Exception {
    server.serve("/media.m3u8", 200, MEDIA).serve("/master.m3u8", 200, MASTER);
    run("/media.m3u8", 1);
    run("/master.m3u8", 2);
    // Entries read "kind url count tag": the media playlist's two tracks, tagged 1.
    assertEquals("media " + server.url("/media.m3u8") + " 2 1", results.get(0));
    assertEquals("master " + server.url("/master.m3u8") + " 2 2", results.get(1));
  }

  @Test
  public void loadErrors() throws Exception {
    server.serve("/missing.m3u8", 404, "").serve("/broken.m3u8", 500, MEDIA).serve("/text.m3u8", 200, "<html>not a playlist</html>");
    // This server is closed before use, so requests to its URL cannot connect.
    LocalHttpServer closed = new LocalHttpServer();
    closed.close();
    // 404 gives FILE_NOT_FOUND. A 500 gives CANT_CONNECT even with a valid body, as does a closed
    // server. A 200 with HTML gives BAD_M3U8_FORMAT.
    assertEquals(PlaylistLoader.LoadError.FILE_NOT_FOUND, PlaylistLoader.load(new Priority(1), new HttpRequest(server.url("/missing.m3u8"))).error);
    assertEquals(PlaylistLoader.LoadError.CANT_CONNECT, PlaylistLoader.load(new Priority(1), new HttpRequest(server.url("/broken.m3u8"))).error);
    assertEquals(PlaylistLoader.LoadError.CANT_CONNECT, PlaylistLoader.load(new Priority(1), new HttpRequest(closed.url("/a.m3u8"))).error);
    assertEquals(PlaylistLoader.LoadError.BAD_M3U8_FORMAT, PlaylistLoader.load(new Priority(1), new HttpRequest(server.url("/text.m3u8"))).error);
    // Errors reach the callback's onError.
    run("/missing.m3u8", 3);
    // The load calls above use no callback, so the task's error is the first entry in results.
    assertEquals("error " + server.url("/missing.m3u8") + " FILE_NOT_FOUND 3", results.get(0));
  }
}
