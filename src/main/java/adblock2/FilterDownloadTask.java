/*
 * Fetches the text at one URL on a background thread and hands it to a Callback. A 404, any other
 * non-200 status, or any exception while requesting or reading ends the task quietly without
 * calling the callback, so callers get the full text or nothing.
 */
package adblock2;

import android.os.AsyncTask;

import io.StreamUtils;
import valnonix.apps.libcommon.http.HttpClient;
import valnonix.apps.libcommon.http.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class FilterDownloadTask extends AsyncTask<Void, Void, Void> {
    public static final String logTag = FilterDownloadTask.class.getSimpleName();

    public String url;
    public Callback callback;

    public interface Callback {
        void onDownloaded(String line);
    }

    public FilterDownloadTask(String url, Callback callback){
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void ...params) {
        String filter = null;
        try{
            HttpClient httpClient = new HttpClient();
            httpClient.setUrl(this.url);
            HttpResponse response = httpClient.execute();
            // Both status checks throw into the catch below, which leaves filter null and skips
            // the callback.
            if(response.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
                throw new IOException();
            if(response.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException();
            try(InputStream inputStream = response.getInputStream()){
                // reads at most 3 MiB
                filter = StreamUtils.readString(inputStream, 3145728);
            }
        }catch(Exception e){
            filter = null;
        }

        if(filter != null){
            // Runs on the executor thread that ran doInBackground, not the UI thread, so callbacks
            // must do their own locking.
            callback.onDownloaded(filter);
        }

        return null;
    }
}
