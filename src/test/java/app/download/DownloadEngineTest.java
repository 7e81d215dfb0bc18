/*
 * Runs whole HTTP downloads against a local file server and checks the written file, the stored
 * entry and the Range headers the server saw. Each test starts from reset stored data, with Wi-Fi
 * up, the Wi-Fi-only setting, a 10,000-byte body served at /f.bin and a 1000-byte chunk length on
 * HttpDownloadTask. The run helper inserts a download row, performs the task on the test thread
 * and reads the row back, so assertions see what the task saved. The last two tests check per-host
 * connection limits and the network gate that decides whether a download may start.
 */
package app.download;

import static app.download.DownloadTestKit.data;
import static app.download.DownloadTestKit.entry;
import static app.download.DownloadTestKit.network;
import static app.download.DownloadTestKit.newDownload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import app.download.model.RequestEntry;
import app.download2.ConnectionPolicy;
import db.dao.DaoRegistry;
import db.dao.DataTestSupport;
import download.DownloadInterfaces;
import valnonix.apps.libcommon.http.HttpRequest;

@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    public DownloadTestKit.FileServer server;
    /**
     * Built by DownloadTestKit.data, whose pattern makes bytes written at a wrong offset fail the
     * array comparison.
     */
    public final byte[] body = data(10_000);

    @Before
    public void setUp() throws Exception {
        DataTestSupport.reset();
        network(true, false, "ONLY_WIFI");
        // chunkLength is static, so this small value splits the body into ten 1000-byte chunks;
        // tearDown has to put it back or it carries into later tests.
        HttpDownloadTask.chunkLength = 1000;
        server = new DownloadTestKit.FileServer().serve("/f.bin", body);
    }

    @After
    public void tearDown() {
        // Restores the shared chunk length of 1024 * 1024 bytes for other tests.
        HttpDownloadTask.chunkLength = 1024 * 1024;
        server.close();
    }

    private RequestEntry run(File file, String url) {
        long id = newDownload(file, url);
        // The task is built from the request as stored rather than the URL string, and
        // performDownload runs on this thread, so the entry is final when it is read back.
        new HttpDownloadTask(id, entry(id).request, file.getPath()).performDownload();
        return entry(id);
    }

    @Test
    public void rangedPartsWriteTheFileAndSaveTheProgress() throws Exception {
        File file = tmp.newFile("f.bin");
        RequestEntry done = run(file, server.url("/f.bin"));

        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertEquals(2, done.status);
        assertEquals(10_000, done.downloaded);
        assertEquals(10_000, done.size);
        // the probe, then interleaved 1000-byte chunks over four parts
        assertTrue(server.ranges.contains("bytes=0-"));
        // Chunks start at multiples of 1000, so 3000-3999 is the fourth chunk and 9000-9999 the
        // tenth and last, ending at byte 9999 of the 10,000.
        assertTrue(server.ranges.contains("bytes=3000-3999"));
        assertTrue(server.ranges.contains("bytes=9000-9999"));
        // Saved part records are gone once the download has completed.
        assertFalse(DaoRegistry.getDownloadPartDao().partStore.containsKey(done.id));
    }

    @Test
    public void aServerWithoutRangesSendsTheWholeBody() throws Exception {
        // With no 206 left, even the probe gets a 200 with the whole body, so the only Range
        // header recorded is the probe's and no part requests follow.
        server.rangedLeft = 0;
        File file = tmp.newFile("f.bin");
        RequestEntry done = run(file, server.url("/f.bin"));

        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertEquals(2, done.status);
        assertEquals(1, server.ranges.size());
    }

    @Test
    public void failuresEndWithTheirCodes() throws Exception {
        // 206 for the probe, then the whole body for each part: a range it can't trust
        server.rangedLeft = 1;
        RequestEntry noRanges = run(tmp.newFile("a.bin"), server.url("/f.bin"));
        assertEquals(4, noRanges.status);
        assertEquals(1002, noRanges.subStatus);

        // Binding port 0 picks a free port; closing the socket at once leaves a port that refuses
        // connections, which must end as subStatus 2004.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        assertEquals(2004, run(tmp.newFile("b.bin"), "http://127.0.0.1:" + port + "/f").subStatus);

        // An empty text makes serveText send no body, so the 404 carries headers only.
        server.serveText("/missing", 404, "");
        assertEquals(2002, run(tmp.newFile("c.bin"), server.url("/missing")).subStatus);

        // a body cut off by a reset connection
        try (ServerSocket cut = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            // A bare socket peer is used so the body can be cut short: it reads the request,
            // promises 100,000 bytes and sends only 5000.
            Thread peer = new Thread(() -> {
                try (Socket s = cut.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    OutputStream out = s.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
                    out.write(new byte[5000]);
                    out.flush();
                    // SO_LINGER with a zero timeout makes the close at the end of the try send a
                    // reset instead of a normal shutdown, so the client's read fails mid-body.
                    s.setSoLinger(true, 0);
                } catch (Exception e) {
                    // the test sees the result
                }
            });
            peer.start();
            // The peer thread answers the one accepted connection while the download runs here on
            // the test thread.
            assertEquals(2000, run(tmp.newFile("d.bin"), "http://127.0.0.1:" + cut.getLocalPort() + "/f").subStatus);
        }
    }

    @Test
    public void connectionPolicyCapsEachHost() {
        // The constructor argument is the limit an unlisted host gets, as example.org shows with
        // 6; some hosts get a fixed lower limit, and one host is checked under a default of 2.
        ConnectionPolicy policy = new ConnectionPolicy(6);
        assertEquals(1, policy.connectionLimit(new HttpRequest("https://cdn.dood.video/v.mp4")));
        assertEquals(4, policy.connectionLimit(new HttpRequest("https://a.fvs.io/redirector?token=x")));
        assertEquals(6, policy.connectionLimit(new HttpRequest("https://b.fvs.io/file")));
        assertEquals(6, policy.connectionLimit(new HttpRequest("https://x.hentaidoge.org/v")));
        assertEquals(2, new ConnectionPolicy(2).connectionLimit(new HttpRequest("https://x.cfeucdn.com/v")));
        assertEquals(6, policy.connectionLimit(new HttpRequest("https://example.org/v")));
    }

    @Test
    public void wifiOnlyHoldsDownloadsOnMobileData() throws Exception {
        // Wi-Fi down and mobile up under the Wi-Fi-only setting: a network is usable, but
        // downloading is not allowed.
        network(false, true, "ONLY_WIFI");
        assertFalse(DownloadInterfaces.canDownload());
        assertTrue(DownloadInterfaces.isNetworkUsable());
        File file = tmp.newFile("w.bin");
        long id = newDownload(file, server.url("/f.bin"));
        HttpDownloadTask task = new HttpDownloadTask(id, entry(id).request, file.getPath());
        // The task runs through its own worker thread instead of performDownload and is waited
        // for; the entry must then hold subStatus 2004 and the server must have seen no Range
        // request.
        task.workerThread.start();
        task.workerThread.join();
        assertEquals(2004, entry(id).subStatus);
        assertTrue(server.ranges.isEmpty());

        // Allowing any interface lets mobile data download; with both networks down nothing can.
        network(false, true, "ANY");
        assertTrue(DownloadInterfaces.canDownload());
        assertTrue(DownloadInterfaces.isAnyInterfaceAllowed());
        network(false, false, "ANY");
        assertFalse(DownloadInterfaces.canDownload());
    }
}
