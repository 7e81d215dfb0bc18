package valnonix.apps.vd.activity;

import android.os.Bundle;

import intro.BaseIntroActivity;
import intro.IntroSlideFragment;
import intro.TutorialSlideFragment;
import storage.StorageSettingsFragment;
import valnonix.apps.vd.R;

/**
 * The intro shown on the first start: what the app does, then the download folder, which asks
 * for the storage permission when the user pages on.
 */
public class IntroActivity extends BaseIntroActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSlide(IntroSlideFragment.newInstance(R.string.introBrowseTitle, R.string.introBrowseDescription, R.drawable.intro_browse));
		addSlide(IntroSlideFragment.newInstance(R.string.introDownloadTitle, R.string.introDownloadDescription, R.drawable.intro_download));
		StorageSettingsFragment storage = new StorageSettingsFragment();
		Bundle args = TutorialSlideFragment.createArguments(R.string.introStorageTitle, R.string.introStorageDescription, R.drawable.intro_storage, false);
		args.putBoolean("requestStoragePerm", true);
		storage.setArguments(args);
		addSlide(storage);
	}
}
