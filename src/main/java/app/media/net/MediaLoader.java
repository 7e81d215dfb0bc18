/*
 * Downloads a DASH manifest over HTTP, parses it with ExoPlayer's DashManifestParser and keeps the
 * root element's profiles attribute. openStream turns HTTP status and I/O failures into
 * LoadException. fetchAndParse folds every outcome into a LoadResult that holds either a parsed
 * manifest or a LoadError. deliverResult routes that result to a LoadCallback. LoadTask chains
 * these steps, parsing on an AsyncTask background thread and calling the callback in onPostExecute
 * on the main thread.
 */
package app.media.net;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import adblock.Priority;
import valnonix.apps.libcommon.http.HttpClient;
import valnonix.apps.libcommon.http.HttpRequest;
import valnonix.apps.libcommon.http.HttpResponse;
import network.DefaultHttpClient;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MediaLoader {

    public enum LoadError {
        BAD_FORMAT,
        FILE_NOT_FOUND,
        CANT_CONNECT
    }


    public interface LoadCallback {
        void onSuccess(HttpRequest request, LoadResult result, Object userData);

        void onError(HttpRequest request, LoadError error, Object userData);
    }


    public static InputStream openStream(Priority priority, HttpRequest request) throws LoadException {
        try
        {
            // The priority is only checked for null. A null value throws NullPointerException,
            // which is not an IOException, so fetchAndParse reports it as BAD_FORMAT.
            Objects.requireNonNull(priority);
            final HttpClient client = new DefaultHttpClient();
            client.setRequest(request);

            final HttpResponse response = client.execute();
            // Checked before the generic non-200 test so that 404 keeps its own error. A refused
            // response is closed here, as no caller gets it.
            if (response.getResponseCode() == 404) {
                response.disconnect();
                throw new LoadException(LoadError.FILE_NOT_FOUND);
            }

            if (response.getResponseCode() != 200) {
                response.disconnect();
                throw new LoadException(LoadError.CANT_CONNECT);
            }

            // The caller owns the returned stream and must close it; fetchAndParse does so with
            // try-with-resources.
            return response.getInputStream();

        } catch (IOException e)
        {
            // Any I/O failure, including one thrown by execute before a status is known, is
            // reported as CANT_CONNECT.
            throw new LoadException(LoadError.CANT_CONNECT);
        }
    }

    public static LoadResult fetchAndParse(Priority priority, HttpRequest request) {
        // LoadException extends RuntimeException, so it passes openStream's IOException handler
        // and is caught below with its own error kept.
        try (final InputStream stream = openStream(priority, request)) {
            final String url = request.getUrl();

            final ProfileParser parser = new ProfileParser();
            final DashManifest parsed = parser.parse(Uri.parse(url), stream);

            return new LoadResult(request, parsed, parser.info);

        } catch (LoadException e)
        {
            return new LoadResult(request, e.error);

        } catch (Exception e)
        {
            // Anything else, such as a parser failure on malformed XML, becomes BAD_FORMAT.
            return new LoadResult(request, LoadError.BAD_FORMAT);
        }
    }

    public static void deliverResult(LoadResult result, LoadCallback callback, Object userData) {
        // Relies on each LoadResult setting only one of error and parsed; a success result whose
        // parsed is null is still reported as BAD_FORMAT.
        if (result.error != null)
            callback.onError(result.request, result.error, userData);
        else if (result.parsed != null)
            callback.onSuccess(result.request, result, userData);
        else
            callback.onError(result.request, LoadError.BAD_FORMAT, userData);
    }


    public static class LoadTask extends AsyncTask<Void, Void, Object> {

        public Priority client;
        public HttpRequest request;
        public LoadCallback callback;
        public Object userData;

        public LoadTask(Priority client, HttpRequest request, LoadCallback callback, Object userData) {
            this.client = client;
            this.request = request;
            this.callback = callback;
            this.userData = userData;
        }

        @Override
        public Object doInBackground(Void... ignored) {
            final LoadResult result = fetchAndParse(client, request);
            return result;
        }

        @Override
        public void onPostExecute(Object res) {
            final LoadResult result = (LoadResult) res;
            deliverResult(result, callback, userData);
        }

    }

    public static class ProfileParser extends DashManifestParser {
        public TextHolder info;

        public ProfileParser() {
            info = new TextHolder();
        }

        @Override
        public DashManifest parseMediaPresentationDescription(XmlPullParser parser, String format) throws XmlPullParserException, IOException {
            // Reads the attribute while the pull parser sits on the root element, before the
            // superclass consumes it; the value is null when the attribute is absent.
            info.text = parser.getAttributeValue(null, "profiles");

            return super.parseMediaPresentationDescription(parser, format);
        }
    }

    public static class LoadException extends RuntimeException {
        public final LoadError error;

        public LoadException(LoadError error) {
            this.error = error;
        }
    }

    public static class LoadResult {
        public final HttpRequest request;
        public final DashManifest parsed;
        public final TextHolder info;
        public final LoadError error;

        /**
         * Success form: error stays null, which deliverResult uses to choose onSuccess.
         */
        public LoadResult(HttpRequest request, DashManifest parsed, TextHolder info) {
            this.request = request;
            this.parsed = parsed;
            this.info = info;
            this.error = null;
        }

        /**
         * Failure form: parsed and info stay null.
         */
        public LoadResult(HttpRequest request, LoadError error) {
            this.request = request;
            this.parsed = null;
            this.info = null;
            this.error = error;
        }
    }

}
