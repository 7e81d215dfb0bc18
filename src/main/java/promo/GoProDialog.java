/*
 * Holds the state and button handlers of a bottom-sheet upgrade prompt. Each listener ends by
 * cancelling the dialog field, so dialog must be assigned before any button is clicked. The
 * never-show button also stores NEVER_SHOW_KEY in the prompt's preferences. The buy button first
 * opens a store link through LinkOpener.
 */
package promo;

import android.app.Activity;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import links.LinkOpener;

public class GoProDialog {
    public int firstIndex = -1;
    public int secondIndex = -1;
    public int thirdIndex = -1;
    public Activity activity;
    public GoProDialogState state;
    public BottomSheetDialog dialog;

    public class NeverShowListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            state.prefs.edit().putBoolean("NEVER_SHOW_KEY", true).apply();
            dialog.cancel();
        }
    }

    public class LaterListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            dialog.cancel();
        }
    }

    public class BuyListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String uri = "market://details?id=com.example.downloader.plus";
            LinkOpener.open(activity, uri);
            dialog.cancel();
        }
    }

    public GoProDialog(Activity activity, GoProDialogState state) {
        this.activity = activity;
        this.state = state;
    }
}
