/*
 * Reads a media file's bytes when run as a task, passing 1024 * 1024 to StreamUtils.readBytes as
 * its size argument. A failure to open or read surfaces as an IOException from call.
 */
package media.transcode;

import io.StreamUtils;
import media.MediaInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

public final class StreamOpeningCallable implements Callable {
    public final MediaInfo info;

    public StreamOpeningCallable(MediaInfo info){
        this.info = info;
    }

    @Override
    public Object call() throws IOException {
        return StreamUtils.readBytes(new FileInputStream(info.getFile()), 1024 * 1024);
    }
}
