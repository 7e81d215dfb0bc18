/*
 * Base for the intro screens: it sets a background in the theme's background color, closes the
 * activity on done or skip, and forwards a granted storage permission to every slide.
 */
package intro;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.color.MaterialColors;

import com.github.paolorotolo.appintro.AppIntro2;

import app.ui.drawable.LayoutParamsHolder;

public abstract class BaseIntroActivity extends AppIntro2 {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View dark = new View(this);
		// The color comes from the theme's colorBackground attribute, resolved against the new
		// view's context.
		dark.setBackgroundColor(MaterialColors.getColor(dark, android.R.attr.colorBackground));
		dark.setLayoutParams(LayoutParamsHolder.fillParams);
		setBackgroundView(dark);

		getIntent().getBooleanExtra(TUTORIAL_SHOWN_KEY, false);
	}

	@Override
	public void onDonePressed(Fragment currentFragment) {
		// Done and skip both end with finish, after the library has handled the press.
		super.onDonePressed(currentFragment);
		getIntent().getBooleanExtra(TUTORIAL_SHOWN_KEY, false);
		finish();
	}

	public static final String TUTORIAL_SHOWN_KEY = "wasTutorialShown";

	@Override
	public void onSkipPressed(Fragment currentFragment) {
		super.onSkipPressed(currentFragment);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		getApplicationContext();
		// 501 is the storage permission request code used by the slides
		boolean permissionGranted = requestCode == 501 && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED;
		if (permissionGranted) {
			for (Fragment slide : fragments) {
				// Every slide must be a TutorialSlideFragment, or this cast throws; null entries
				// are skipped.
				TutorialSlideFragment helper = (TutorialSlideFragment) slide;
				if (helper != null) {
					helper.onPermissionGranted();
				}
			}
		}
	}

};
