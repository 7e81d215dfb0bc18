package callbacks;

import android.content.Context;

import java.io.FileOutputStream;

import adblock.filter.FilterListParser;
import adblock2.FilterDownloadTask;
import adblock2.NocoinList;
import appcontext.AdBlockPrefsHolder;
import filters.MinerFilterStore;
import rules.FilterList;

/**
 * Saves the downloaded miner list where LoadNocoinTask looks for it, follows a "! Redirect:" or
 * loads the list into the miner store.
 */
public final class NocoinSaveCallback implements FilterDownloadTask.Callback {
	public final int retryCount;

	public NocoinSaveCallback(int retryCount, int kind) {
		this.retryCount = retryCount;
	}

	@Override
	public void onDownloaded(String filterText) {
		Context context = AdBlockPrefsHolder.context;
		// the file's age tells LoadNocoinTask when to download again; a failed write is ignored
		try (FileOutputStream stream = context.openFileOutput("MyMinerList.filter", Context.MODE_PRIVATE)) {
			stream.write(filterText.getBytes());
		} catch (Exception e) {
		}
		FilterList list = new FilterListParser().parseFilterList(NocoinList.nocoinUrl, filterText, 0);
		if (list.valid && list.hasRedirect() && retryCount < 2) {
			NocoinList.nocoinUrl = list.redirect;
			NocoinList.downloadNocoinList(retryCount + 1);
		} else {
			MinerFilterStore.getInstance().load(list);
		}
	}
}
