/*
 * Supplies the file operations' error formats by looking up a string resource through the stored
 * context on each call, so the text is resolved fresh rather than cached. Nothing here fills in
 * the file name; callers format it themselves.
 */
package strings;

import android.content.Context;

import app.ui.text.TextProvider;
import valnonix.apps.vd.R;

/**
 * The file operations' error messages (each a format with the file name as its one %s).
 */
public class AppTextProvider implements TextProvider {
	/**
	 * Held for the provider's lifetime; every format method resolves its string through it.
	 */
	public Context context;

	public AppTextProvider(Context context, int kind) {
		this.context = context;
	}

	@Override
	public String folderCreateErrorFormat() {
		return context.getString(R.string.fileOpCantCreateFolderMsg);
	}

	@Override
	public String copyErrorFormat() {
		return context.getString(R.string.fileOpCantCopyMsg);
	}

	@Override
	public String moveErrorFormat() {
		return context.getString(R.string.fileOpCantMoveMsg);
	}

	@Override
	public String deleteErrorFormat() {
		return context.getString(R.string.fileOpCantDeleteMsg);
	}

	@Override
	public String alreadyExistsFormat() {
		return context.getString(R.string.fileOpAlreadyExistsMsg);
	}

	@Override
	public String intoItselfFormat() {
		return context.getString(R.string.fileOpIntoItselfMsg);
	}

	@Override
	public String notFoundFormat() {
		return context.getString(R.string.fileOpNotFoundMsg);
	}

	@Override
	public String replaceErrorFormat() {
		return context.getString(R.string.fileOpCantReplaceMsg);
	}

	@Override
	public String fileCreateErrorFormat() {
		return context.getString(R.string.fileOpCantCreateFileMsg);
	}
}
