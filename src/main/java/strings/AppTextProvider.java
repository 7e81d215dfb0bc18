package strings;

import android.content.Context;

import app.ui.text.TextProvider;
import valnonix.apps.vd.R;

/**
 * The file operations' error messages (each a format with the file name as its one %s).
 */
public class AppTextProvider implements TextProvider {
	public Context context;

	public AppTextProvider(Context context, int kind) {
		this.context = context;
	}

	@Override
	public String getLabel1() {
		return context.getString(R.string.fileOpCantCreateFolderMsg);
	}

	@Override
	public String getLabel2() {
		return context.getString(R.string.fileOpCantCopyMsg);
	}

	@Override
	public String getLabel3() {
		return context.getString(R.string.fileOpCantMoveMsg);
	}

	@Override
	public String getLabel4() {
		return context.getString(R.string.fileOpCantDeleteMsg);
	}

	@Override
	public String getLabel5() {
		return context.getString(R.string.fileOpAlreadyExistsMsg);
	}

	@Override
	public String getLabel6() {
		return context.getString(R.string.fileOpIntoItselfMsg);
	}

	@Override
	public String getLabel7() {
		return context.getString(R.string.fileOpNotFoundMsg);
	}

	@Override
	public String getLabel8() {
		return context.getString(R.string.fileOpCantReplaceMsg);
	}

	@Override
	public String fileCreateErrorFormat() {
		return context.getString(R.string.fileOpCantCreateFileMsg);
	}
}
