package whitelistui;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.google.android.material.textfield.TextInputLayout;

import ratingbar.StarRatingBar;
import rateus.RatingDialog;

import valnonix.apps.libcommon.adblock.activity.AdBlockSettingsActivity;
import valnonix.apps.libcommon.adblock.activity.AdBlockSettingsForWhiteListActivity;

import valnonix.apps.vd.R;

/**
 * One class for several small jobs; the constructor fixes the job and what host holds.
 */
public final class WhiteListClickListener implements Preference.OnPreferenceClickListener,
        RatingDialog.RatingListener, StarRatingBar.OnRatingChangeListener {
    // 0: opens the ad-block white list (host is the settings fragment)
    // 1: error sink of a text field (host is its TextInputLayout)
    // 2: the rating dialog's listener (host is the Context that opens the feedback screen)
    // 3: the rating bar's change listener (host is the RatingDialog)
    public final Object host;

    public WhiteListClickListener(AdBlockSettingsActivity.AdBlockSettingsFragment fragment) {
        this.host = fragment;
    }

    public WhiteListClickListener(TextInputLayout layout) {
        this.host = layout;
    }

    public WhiteListClickListener(Context context) {
        this.host = context;
    }

    public WhiteListClickListener(RatingDialog dialog) {
        this.host = dialog;
    }

    /**
     * Mode 3: a rating the user picks stops the dialog's star animation.
     */
    @Override
    public void onRatingChange(StarRatingBar ratingBar, float rating) {
        RatingDialog.RatingAnimator animator = ((RatingDialog) host).animator;
        animator.animating = false;
        animator.handler.removeCallbacks(animator);
    }

    /**
     * Mode 0: the page URL the settings were opened for goes on, to prefill the host.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        Fragment fragment = (Fragment) host;
        Intent intent = new Intent(fragment.requireContext(), AdBlockSettingsForWhiteListActivity.class);
        if (fragment.getArguments() != null) {
            intent.putExtras(fragment.getArguments());
        }
        fragment.startActivity(intent);
        return true;
    }

    /**
     * Mode 1: shows the empty-input error under the field.
     */
    public void onError() {
        TextInputLayout layout = (TextInputLayout) host;
        layout.setError(layout.getContext().getString(R.string.inputDialogEmptyErrorMsg));
    }
}
