/*
 * Downloads a streamed video into the directory at url. When that path's extension marks an HLS
 * playlist, the playlist is loaded, each segment is fetched in order, and then a local M3U8 is
 * written. Otherwise a DASH manifest is loaded and given to LoadCallbackAdapter;
 * applyProfileResult turns a loaded manifest into chosen tracks, fetched segments and a local MPD.
 * Both paths share fetch, which skips finished files, writes through .part files and raises
 * segmentsDone, from which progress is stored. stop() disconnects the response held in current to
 * break off a read.
 */
package app.download;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.iheartradio.m3u8.data.MediaPlaylist;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import adblock.Priority;
import app.download.model.KeyedValue;
import app.media.net.MediaLoader;
import app.media.net.MpdWriter;
import app.media.net.SegmentInfo;
import app.media.net.TrackExtractor;
import app.media.net.TrackFormat;
import app.media.net.TrackGroup;
import db.dao.DaoRegistry;
import download.DownloadInterfaces;
import download.SegmentFiles;
import errors.CodeException;
import hls.PlaylistLoader;
import hls.PlaylistMapper;
import hls.Segment;
import io.files.MediaTypes;
import io.files.PathUtils;
import media.MediaInfo;
import media.ThumbnailSaver;
import network.DefaultHttpClient;
import valnonix.apps.libcommon.http.HttpClient;
import valnonix.apps.libcommon.http.HttpRequest;
import valnonix.apps.libcommon.http.HttpResponse;

/**
 * An HLS playlist or a DASH manifest, downloaded segment by segment into the download's directory
 * (layout of SegmentFiles), then a local playlist over the segments. Progress goes to aux_progress
 * in millionths.
 */
public class StreamDownloadTask extends DownloadTask {
    public final static String TAG = StreamDownloadTask.class.getSimpleName();

    public static final Priority PRIORITY = new Priority(0);

    /**
     * The response being read, guarded by this task's monitor so stop() can disconnect it from
     * another thread.
     */
    public HttpResponse current;
    /**
     * Segments fetched or found on disk, counted against the planned total; both feed the progress
     * computed in fetch.
     */
    public int segmentsDone;
    public int segmentsTotal;

    public StreamDownloadTask(long id, HttpRequest request, String url) {
        super(id, request, url);
    }

    @Override
    public void performDownload() {
        setState(1);
        notifyChanged();
        new File(url).mkdirs();
        try {
            if (MediaTypes.isHlsPlaylist(PathUtils.getExtension(url))) {
                List<Object> playlists = new ArrayList<>(1);
                PlaylistLoader.dispatch(PlaylistLoader.load(PRIORITY, request),
                        new TaskResultListener(this, playlists), null);
                // The first entry is used as the media playlist only when the load leaves a result
                // in the list; an empty list downloads nothing here.
                if (!playlists.isEmpty()) {
                    downloadHls((MediaPlaylist) playlists.get(0));
                    notifyChanged();
                }
            } else {
                // the adapter applies the manifest or sets the error, and tells the observers
                MediaLoader.deliverResult(MediaLoader.fetchAndParse(PRIORITY, request),
                        new LoadCallbackAdapter(this), null);
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    public void handleError(Exception e) {
        // Errors after a stop are not reported; a CodeException keeps its code and anything else
        // becomes 1000.
        if (!stopped) {
            setError(e instanceof CodeException ? ((CodeException) e).code : 1000);
        }
        notifyChanged();
    }

    public final void downloadHls(MediaPlaylist playlist) throws Exception {
        List<Segment> segments = new PlaylistMapper().buildSegments(request.getUrl(), playlist);
        // segmentsTotal must be set before the first fetch, since each fetch divides by it.
        segmentsTotal = segments.size();
        List<MediaInfo> files = new ArrayList<>(segments.size());
        for (int i = 0; i < segments.size() && !stopped; i++) {
            Segment segment = segments.get(i);
            // HLS segments all go under the video paths with offset 0, named by their index and by
            // their URL's extension, or ts.
            String path = SegmentFiles.videoSegmentPath(segment.isInit, 0, segment.durationUs, i,
                    extensionOf(segment.url, "ts"));
            File file = new File(url, path);
            fetch(segment.url, file);
            files.add(new MediaInfo(segment.isInit, file.getAbsolutePath(), 0, segment.durationUs));
        }
        // A stopped download keeps its segments and writes no playlist; fetch skips existing
        // files, so a later run fetches only the missing ones.
        if (stopped) {
            return;
        }

        setStateWithSubState(1, 1);
        try {
            writeM3u8(files, new File(url, SegmentFiles.M3U8_PLAYLIST_NAME));
        } catch (IOException e) {
            throw new CodeException("Playlist not written: " + url, 2009);
        }
        saveThumbnail(files);
        setState(2);
    }

    /**
     * Applies a loaded DASH manifest: the tracks stored for the download, else the best video and
     * audio (stored then), each into its segments, and a local MPD over them.
     */
    public static void applyProfileResult(StreamDownloadTask task, MediaLoader.LoadResult result,
            List<KeyedValue> stored) throws Exception {
        DashManifest manifest = result.parsed;
        TrackExtractor extractor = new TrackExtractor();
        List<TrackFormat> formats = new ArrayList<>(2);
        // Tracks already stored for this download are used as they are, so a resumed download
        // keeps the tracks it started with.
        for (KeyedValue value : stored) {
            formats.add(value.value);
        }
        if (formats.isEmpty()) {
            TrackFormat video = null;
            TrackFormat audio = null;
            for (TrackFormat format : extractor.getFormats(manifest, null)) {
                // The else keeps a video format from also being tried as audio, and ties keep the
                // first format seen: video at 800k and 2M picks 2M.
                if (format.isVideo() && (video == null || format.bitrate > video.bitrate)) {
                    video = format;
                } else if (format.isAudio() && (audio == null || format.bitrate > audio.bitrate)) {
                    audio = format;
                }
            }
            for (TrackFormat format : new TrackFormat[]{video, audio}) {
                if (format != null) {
                    formats.add(format);
                    // Chosen tracks are stored only if absent, so later runs read them back
                    // through the stored list.
                    DaoRegistry.getDownloadManifestDao().addIfAbsent(new KeyedValue(task.getId(), format));
                }
            }
        }

        List<TrackGroup> groups;
        try {
            groups = extractor.buildTrackGroups(manifest, formats);
        } catch (TrackExtractor.ParserException e) {
            // Formats the extractor cannot turn into groups end the download with 2010.
            throw new CodeException("Unsupported manifest", 2010);
        }
        // Every sample of every group counts toward segmentsTotal, added to whatever the field
        // already holds.
        for (TrackGroup group : groups) {
            task.segmentsTotal += group.samples.size();
        }

        MpdWriter writer = new MpdWriter();
        // The manifest gives milliseconds and the writer takes microseconds: 1500 ms becomes
        // 1500000.
        writer.minBufferTimeUs = manifest.minBufferTimeMs * 1000;
        writer.baseUrl = result.info != null ? result.info.text : null;
        for (TrackGroup group : groups) {
            boolean video = group.format.isVideo();
            for (int i = 0; i < group.samples.size() && !task.stopped; i++) {
                SegmentInfo sample = group.samples.get(i);
                // Samples with no extension in their URL path get mp4 for video and m4a for audio.
                String ext = extensionOf(sample.url, video ? "mp4" : "m4a");
                String path = video
                        ? SegmentFiles.videoSegmentPath(sample.isInit, sample.offset, sample.durationUs, i, ext)
                        : SegmentFiles.audioSegmentPath(sample.isInit, sample.offset, sample.durationUs, i, ext);
                task.fetch(sample.url, new File(task.url, path));
            }
            // Without a matching representation the group's segments are still fetched, but the
            // writer gets no codec or size for that group.
            Format format = findFormat(extractor, manifest, group.format);
            if (format == null) {
                continue;
            }
            if (video) {
                writer.videoCodecs = format.codecs;
                writer.videoMimeType = format.containerMimeType;
                writer.videoBandwidth = format.bitrate;
                writer.videoWidth = format.width;
                writer.videoHeight = format.height;
                // Frame rates round up to whole frames: 29.97 gives 30.
                writer.videoFrameRate = (int) Math.ceil(format.frameRate);
            } else {
                writer.audioCodecs = format.codecs;
                writer.audioMimeType = format.containerMimeType;
                writer.audioBandwidth = format.bitrate;
                writer.audioSamplingRate = format.sampleRate;
            }
        }
        if (task.stopped) {
            return;
        }

        task.setStateWithSubState(1, 1);
        try {
            // The MPD lists the segment files actually on disk, found by their prefix in each
            // directory, not the planned sample list.
            writer.videoAdaptations = SegmentFiles.loadSegments(
                    SegmentFiles.getVideoSegmentDir(task.url).listFiles(), "video_seg_");
            writer.audioAdaptations = SegmentFiles.loadSegments(
                    SegmentFiles.getAudioSegmentDir(task.url).listFiles(), "audio_seg_");
            writer.writeManifest(new File(task.url, SegmentFiles.MPD_PLAYLIST_NAME).getAbsolutePath());
        } catch (Exception e) {
            throw new CodeException("Manifest not written: " + task.url, 2012);
        }
        task.saveThumbnail(writer.videoAdaptations);
        task.setState(2);
    }

    /**
     * The picture of the first media segment, which the file lists show for the folder.
     */
    public final void saveThumbnail(List<MediaInfo> segments) {
        for (MediaInfo segment : segments) {
            // Init segments are skipped and the first media segment is used; only one attempt is
            // made, whatever its result.
            if (!segment.isInit) {
                try {
                    new ThumbnailSaver().saveAsPng(segment.path, SegmentFiles.getThumbnailPath(url));
                } catch (IOException e) {
                    // no picture: the lists show their placeholder
                }
                return;
            }
        }
    }

    public static Format findFormat(TrackExtractor extractor, DashManifest manifest, TrackFormat target) {
        for (int p = 0; p < manifest.getPeriodCount(); p++) {
            for (AdaptationSet set : manifest.getPeriod(p).adaptationSets) {
                for (Representation representation : set.representations) {
                    // Each representation is converted the way the extractor built the tracks, so
                    // equality finds the one the group came from; the first match across periods
                    // wins and null means none.
                    if (target.equals(extractor.toFormat(set, representation))) {
                        return representation.format;
                    }
                }
            }
        }
        return null;
    }

    public static String extensionOf(String url, String fallback) {
        // Uri.getPath drops the query and fragment, so a "?token=..." suffix never becomes part of
        // the extension.
        String path = android.net.Uri.parse(url).getPath();
        String ext = path != null ? PathUtils.getExtension(path) : "";
        return ext.isEmpty() ? fallback : ext;
    }

    /**
     * One segment into its file; a file already there was finished before a pause. The body goes
     * to a ".part" file that is renamed when complete.
     */
    public final void fetch(String segmentUrl, File file) throws Exception {
        // A file that already exists is not fetched again but still counts toward progress.
        if (!file.exists()) {
            // This check runs before each missing segment, so losing an allowed connection ends
            // the download with 2004 at the next one.
            if (!DownloadInterfaces.canDownload()) {
                throw new CodeException("No allowed connection", 2004);
            }
            file.getParentFile().mkdirs();
            File part = new File(file.getPath() + ".part");
            HttpClient client = new DefaultHttpClient();
            client.setRequest(new HttpRequest(segmentUrl, request));
            HttpResponse response;
            int code;
            try {
                response = client.execute();
                // Published under the lock before reading, so stop() can disconnect the very
                // response the copy loop is blocked on.
                synchronized (this) {
                    current = response;
                }
                code = response.getResponseCode();
            } catch (IOException e) {
                throw new CodeException("Unable to connect to: " + segmentUrl, 2004);
            }
            if (code != 200) {
                response.disconnect();
                throw new CodeException("Invalid code received: " + code, code == 404 ? 2002 : 2004);
            }
            try (InputStream in = response.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // A stop disconnects the response, which makes the read throw; the half-written
                // .part file is then left and no error is raised.
                if (stopped) {
                    return;
                }
                throw new CodeException("Connection lost: " + segmentUrl, 2004);
            } finally {
                response.disconnect();
            }
            // Writing to .part and renaming means a file under the final name is only ever a
            // finished copy, which lets the existence check at the top skip it.
            if (stopped || !part.renameTo(file)) {
                return;
            }
        }
        synchronized (this) {
            segmentsDone++;
            // Progress in millionths, using long arithmetic to avoid int overflow: 3 of 8 segments
            // gives 375000, and with no total it stays 0.
            savedOffset = segmentsTotal > 0 ? segmentsDone * 1000000L / segmentsTotal : 0;
            store.setAuxProgress(id, savedOffset);
        }
    }

    /**
     * A media playlist over the downloaded segments, paths relative to the directory.
     */
    public final void writeM3u8(List<MediaInfo> files, File out) throws IOException {
        long target = 1;
        for (MediaInfo info : files) {
            // Target duration is the longest segment in whole seconds rounded up, at least 1: 4.2
            // s gives (4200000 + 999999) / 1000000 = 5.
            target = Math.max(target, (info.durationUs + 999999) / 1000000);
        }
        try (PrintWriter writer = new PrintWriter(out, "UTF-8")) {
            // Version 7 is written when the first file is an init segment, which the playlist
            // references with EXT-X-MAP; otherwise version 3.
            writer.print("#EXTM3U\n#EXT-X-VERSION:" + (files.size() > 0 && files.get(0).isInit ? 7 : 3) + "\n");
            writer.print("#EXT-X-TARGETDURATION:" + target + "\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (MediaInfo info : files) {
                String path = PathUtils.getRelativePath(new File(info.path), new File(url));
                if (info.isInit) {
                    writer.print("#EXT-X-MAP:URI=\"" + path + "\"\n");
                } else {
                    // Locale.US keeps the decimal point a dot on any device, and negative
                    // durations are written as 0.000.
                    writer.print(String.format(Locale.US, "#EXTINF:%.3f,\n%s\n",
                            Math.max(0, info.durationUs) / 1000000.0, path));
                }
            }
            writer.print("#EXT-X-ENDLIST\n");
            // PrintWriter hides write errors, so they are checked here and turned into an
            // IOException.
            if (writer.checkError()) {
                throw new IOException("write failed");
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        HttpResponse response;
        synchronized (this) {
            response = current;
        }
        // Disconnecting outside the lock breaks the blocked read in fetch; before the first
        // request current is null and nothing is disconnected.
        if (response != null) {
            response.disconnect();
        }
    }
}
