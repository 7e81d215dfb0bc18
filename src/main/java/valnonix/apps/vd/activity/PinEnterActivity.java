package valnonix.apps.vd.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import app.pinlock.DialogShowListener;
import app.pinlock.PinLockSettings;
import app.ui.pinlock.PinLockActivity;
import filterlistui.FilterListManageClickListener;
import lock.PinLockHelper;
import passlock.LockHolder;
import valnonix.apps.vd.R;

/**
 * The app's PIN screen: creates, changes, turns off and asks for the PIN, as its "type" says.
 */
public class PinEnterActivity extends PinLockActivity {

	// The type of the screen last asked for.
	public static int screenMode;

	/**
	 * type: 0 create, 1 disable, 2 change, 3 confirm, 4 unlock.
	 */
	public static Intent createIntent(Context context, int type) {
		screenMode = type;
		return new Intent(context, PinEnterActivity.class).putExtra("type", type);
	}

	@Override
	public void loadPinSettings(LockHolder manager) {
		PinLockHelper.installPinLock(manager);
	}

	/**
	 * The forgot key: asks the stored recovery question.
	 */
	@Override
	public void onPinEntered() {
		String[] questions = getResources().getStringArray(R.array.pinLockRecoveryQuestions);
		String question = questions[PinLockSettings.settings.getInt("pinLockSelectedRecoveryQuestion", "0")];
		View view = getLayoutInflater().inflate(R.layout.pin_lock_recovery_dialog, null);
		view.findViewById(R.id.recoveryQuestionSpinner).setVisibility(View.GONE);
		AlertDialog dialog = createRecoveryDialog(R.string.pinLockPasswordRecoveryDialogTitle, question, view);
		dialog.setOnShowListener(new DialogShowListener(dialog, this, (EditText) view.findViewById(R.id.recoveryAnswer),
				(TextInputLayout) view.findViewById(R.id.recoveryAnswerLayout), new FilterListManageClickListener(this)));
		dialog.show();
	}

	/**
	 * After a new PIN: the question and answer that recover it. Closing the dialog closes the screen.
	 */
	public void showRecoveryQuestionDialog() {
		View view = getLayoutInflater().inflate(R.layout.pin_lock_recovery_dialog, null);
		AlertDialog dialog = createRecoveryDialog(R.string.pinLockRecoveryQuestionDialogTitle, null, view);
		dialog.setOnShowListener(new DialogShowListener(dialog, this, (EditText) view.findViewById(R.id.recoveryAnswer),
				(TextInputLayout) view.findViewById(R.id.recoveryAnswerLayout), (Spinner) view.findViewById(R.id.recoveryQuestionSpinner)));
		dialog.setOnDismissListener(d -> finish());
		dialog.show();
	}

	// The positive button's listener is set when the dialog shows (DialogShowListener).
	private AlertDialog createRecoveryDialog(int titleRes, String message, View view) {
		return new AlertDialog.Builder(this)
				.setTitle(titleRes)
				.setMessage(message)
				.setView(view)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
