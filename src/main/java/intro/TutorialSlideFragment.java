/*
 * Base tutorial slide that reads a title, description and image from its arguments, shows them,
 * and can ask once for write access to storage. createArguments builds the bundle, onCreate reads
 * it back, and onCreateView fills the layout and keeps the auxiliary text view for subclasses.
 * BaseIntroActivity calls onPermissionGranted on each slide when request code 501 succeeds.
 */
package intro;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import com.github.paolorotolo.appintro.ISlidePolicy;

import valnonix.apps.vd.R;

import app.permission.PermissionRequester;

public abstract class TutorialSlideFragment extends Fragment implements ISlidePolicy {

	private static final String titleStr = "title";
	private static final String descriptionStr = "description";
	private static final String drawableStr = "drawable";
	private static final String isVectorDrawableString = "isVectorDrawable";
	private static final String requestStoragePermString = "requestStoragePerm";

	public int titleRes;
	public int descriptionRes;
	public int drawableRes;
	public boolean isVectorDrawable;
	public boolean requestStoragePerm;
	public TextView auxDescriptionView;
	public PermissionRequester permissionHelper;

	/**
	 * requestStoragePerm is not written here, so slides built from this bundle read false for it.
	 */
	public static Bundle createArguments(int title, int description, int drawable, boolean isVectorDrawable) {
		Bundle args = new Bundle();
		args.putInt(titleStr, title);
		args.putInt(descriptionStr, description);
		args.putInt(drawableStr, drawable);
		args.putBoolean(isVectorDrawableString, isVectorDrawable);
		return args;
	}

	/**
	 * Always returns true, so the user is never held on the slide. When the flag is set and write
	 * access is missing, it asks once through the activity or, if that is null, through the
	 * fragment. It then clears the flag so later calls do not ask again.
	 */
	public boolean isPolicyRespected() {
		// A result other than 0, PackageManager.PERMISSION_GRANTED, means write access is missing.
		if (requestStoragePerm && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
				"android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
			if (permissionHelper == null)
				permissionHelper = new PermissionRequester(getActivity());
			if (!permissionHelper.checker.hasStoragePermission()) {
				String[] permissions = { "android.permission.WRITE_EXTERNAL_STORAGE" };
				Activity activity = permissionHelper.activity;
				if (activity != null)
					ActivityCompat.requestPermissions(activity, permissions, 501);
				else
					permissionHelper.fragment.requestPermissions(permissions, 501);
			}
			requestStoragePerm = false;
		}
		return true;
	}

	public void onUserIllegallyRequestedNextPage() {

	}

	public void onPermissionGranted() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A slide built without createArguments fails here instead of showing zero resource ids.
		if (getArguments() == null || getArguments().size() == 0) {
			throw new RuntimeException("TutorialSlideFragment parameters not set");
		}

		titleRes = getArguments().getInt(titleStr);
		descriptionRes = getArguments().getInt(descriptionStr);
		drawableRes = getArguments().getInt(drawableStr);
		isVectorDrawable = getArguments().getBoolean(isVectorDrawableString);
		requestStoragePerm = getArguments().getBoolean(requestStoragePermString, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tutorial_slide_fragment, container, false);
		((TextView) view.findViewById(R.id.title)).setText(titleRes);
		((TextView) view.findViewById(R.id.description)).setText(descriptionRes);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		// Vector resources are set directly on the view; other drawables go through Glide.
		if (isVectorDrawable) {
			image.setImageResource(drawableRes);
		} else {
			// load the drawable resource through Glide, which signs resource loads with the app version
			Glide.with(this).load(drawableRes).into(image);
		}
		// Kept so subclasses can fill and show the auxiliary text after this method returns.
		auxDescriptionView = view.findViewById(R.id.auxDescription);
		return view;
	}

}
