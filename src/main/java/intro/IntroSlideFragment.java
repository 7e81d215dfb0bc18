/*
 * Builds plain tutorial slides from three resource ids: newInstance loads the image through Glide,
 * newVectorInstance sets it directly as a vector resource, and neither asks for the storage
 * permission.
 */
package intro;

import android.os.Bundle;

public class IntroSlideFragment extends TutorialSlideFragment {

	public static IntroSlideFragment newInstance(int titleRes, int descriptionRes, int drawableRes) {
		IntroSlideFragment helper = new IntroSlideFragment();
		Bundle args = TutorialSlideFragment.createArguments(titleRes, descriptionRes, drawableRes, false);
		helper.setArguments(args);
		return helper;
	}

	public static IntroSlideFragment newVectorInstance(int titleRes, int descriptionRes, int drawableRes) {
		IntroSlideFragment helper = new IntroSlideFragment();
		Bundle args = TutorialSlideFragment.createArguments(titleRes, descriptionRes, drawableRes, true);
		helper.setArguments(args);
		return helper;
	}

}
