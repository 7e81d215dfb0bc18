/*
 * Loads the list at nocoinUrl into MinerFilterStore. LoadNocoinTask parses a saved
 * MyMinerList.filter into the store and starts a background download when that file is 48 hours
 * old or more. When no saved file exists, it downloads at once instead. RefreshNocoinTask always
 * downloads. Downloads go through FilterDownloadTask with a NocoinSaveCallback.
 */
package adblock2;

import android.content.Context;
import android.os.AsyncTask;

import adblock.filter.FilterListParser;
import appcontext.AdBlockPrefsHolder;
import callbacks.NocoinSaveCallback;
import core.AppServices;
import filters.MinerFilterStore;
import io.StreamUtils;
import rules.FilterList;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

public class NocoinList {

    public static String nocoinUrl = "https://filters.example/adblock-nocoin-list/nocoin.txt";

    public static void downloadNocoinList(int retryCount) {
        NocoinSaveCallback callback = new NocoinSaveCallback(retryCount, 1);
        FilterDownloadTask downloadTask = new FilterDownloadTask(nocoinUrl, callback);
        downloadTask.executeOnExecutor(AppServices.getExecutor(), new Void[0]);
    }

    public static class RefreshNocoinTask extends AsyncTask<Void, Void, Void> {

        public RefreshNocoinTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Downloads without checking the saved file's age or any network preference.
            downloadNocoinList(0);
            return null;
        }
    }

    public static class LoadNocoinTask extends AsyncTask<Void, Void, Void> {

        public LoadNocoinTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            String url = nocoinUrl;
            String nocoinFilenamePrefix = "MyMinerList";
            String nocoinFileExt = ".filter";

            //Check if filterList is already there
            Context context = AdBlockPrefsHolder.context;
            String[] fileList = context.fileList();
            // The store is filled from disk only when the saved file is listed in the app's
            // private files directory.
            boolean containsFilterFile = fileList != null && fileList.length > 0 && Arrays.asList(fileList).contains(nocoinFilenamePrefix+nocoinFileExt);

            if (containsFilterFile) {
                FilterList parsedFilter;
                FilterListParser parser = new FilterListParser();
                String filterList;
                try (InputStream filterStream = context.openFileInput(nocoinFilenamePrefix+nocoinFileExt);) {
                    //Read the saved filterList from here so that we don't need to download it again
                    filterList = (new String(StreamUtils.readBytes(filterStream, 3145728)));

                } catch (Exception e) {
                    // An unreadable file is parsed as empty text, and that result is still loaded
                    // into the store.
                    filterList = "";
                }

                parsedFilter = parser.parseFilterList(url, filterList, 1);

                MinerFilterStore minerFilterStore = MinerFilterStore.getInstance();
                minerFilterStore.load(parsedFilter);

                File nocoinListFile = new File(AdBlockPrefsHolder.context.getFilesDir(), nocoinFilenamePrefix+nocoinFileExt);

                // check if 48 hrs (in seconds) have elapsed; 172800 = 60*60*24*2
                boolean reloadNocoinList = !((System.currentTimeMillis()-nocoinListFile.lastModified())/1000 < 172800);

                if (reloadNocoinList) { // reload in background if last modified crossed 48 hours
                    downloadNocoinList(0);
                }
                return null;
            } else {
                // Without a saved file, nothing is loaded into the store by this task; only a
                // download is started.
                downloadNocoinList(0);
                return null;
            }
        }
    }
}
