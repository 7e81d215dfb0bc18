/*
 * Callable that performs one of two blocking HTTP steps, chosen by which constructor was used. It
 * either executes a client request or reads a response body in bounded form through StreamUtils.
 */
package netio;

import java.io.IOException;
import java.util.concurrent.Callable;

import io.StreamUtils;
import valnonix.apps.libcommon.http.HttpClient;
import valnonix.apps.libcommon.http.HttpResponse;

public final class BodyReadTask implements Callable {

    public final Object source;
    public final int kind;

    public BodyReadTask(HttpClient client) {
        kind = 0;
        source = client;
    }

    public BodyReadTask(HttpResponse response) {
        kind = 1;
        source = response;
    }

    @Override
    public final Object call() throws IOException {
        // Kind 0 is set only by the HttpClient constructor, and any other value is treated as a
        // response.
        switch (kind) {
            case 0:
                return ((HttpClient) source).execute();
            default:
                return StreamUtils.readBytesLimited(((HttpResponse) source).getInputStream(),
                        1024,
                        1024
                );
        }
    }

}
