package intro;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.github.paolorotolo.appintro.ISlidePolicy;

import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import valnonix.apps.vd.R;

import o2.n_2;

import app.permission.PermissionRequester;

import v1.h_2;
import v1.i_2;

import v2.j_2;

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
	 * Never puts requestStoragePerm, so onCreate falls back to false for it.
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
	 * Always returns true, so paging is never blocked. The storage request is attempted only while
	 * requestStoragePerm is set and the permission check returns nonzero.
	 */
	public boolean isPolicyRespected() {
		if (requestStoragePerm && a0.a_2.a(getActivity().getApplicationContext(),
				"android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
			if (permissionHelper == null)
				permissionHelper = new PermissionRequester(getActivity());
			if (!permissionHelper.permissionState.isSatisfied()) {
				String[] permissions = { "android.permission.WRITE_EXTERNAL_STORAGE" };
				Activity activity = permissionHelper.activity;
				// Requests through the activity when the helper has one, otherwise through its
				// fragment. Code 501 is what BaseIntroActivity matches on.
				if (activity != null)
					z.a_2.d(activity, permissions, 501);
				else
					permissionHelper.fragment.requestPermissions(permissions, 501);
			}
			// Cleared even if no request was sent, so later page changes never ask again.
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

		// Slides must be built with createArguments. A missing or empty bundle fails here.
		if (getArguments() == null || getArguments().size() == 0) {
			throw new RuntimeException("TutorialSlideFragment parameters not set");
		}

		titleRes = getArguments().getInt(titleStr);
		descriptionRes = getArguments().getInt(descriptionStr);
		drawableRes = getArguments().getInt(drawableStr);
		isVectorDrawable = getArguments().getBoolean(isVectorDrawableString);
		// The default false covers bundles from createArguments, which never set this key.
		requestStoragePerm = getArguments().getBoolean(requestStoragePermString, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tutorial_slide_fragment, container, false);
		((TextView) view.findViewById(R.id.title)).setText(titleRes);
		((TextView) view.findViewById(R.id.description)).setText(descriptionRes);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		// Vector drawables skip Glide and are set on the view directly.
		if (isVectorDrawable) {
			image.setImageResource(drawableRes);
		} else {
			// load the drawable resource through Glide, signed with the app version
			FragmentActivity activity = getActivity();
			Objects.requireNonNull(activity,
					"You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
			n_2 retriever = v1.c_2.b(activity).h;
			Objects.requireNonNull(retriever);
			Objects.requireNonNull(getActivity(),
					"You cannot start a load on a fragment before it is attached or after it is destroyed");
			i_2 requestManager;
			if (j_2.g()) {
				requestManager = retriever.a(getActivity().getApplicationContext());
			} else {
				FragmentManager childFragmentManager = getChildFragmentManager();
				requestManager = retriever.d(getActivity(), childFragmentManager, this, isVisible());
			}
			Integer model = drawableRes;
			h_2 request = requestManager.i();
			request.H = model;
			request.J = true;
			Context context = request.C;
			String packageName = context.getPackageName();
			// signature keys are cached per package name
			y1.c_2 signature = (y1.c_2) ((ConcurrentHashMap) u2.a_2.a).get(packageName);
			if (signature == null) {
				PackageInfo packageInfo;
				try {
					packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					context.getPackageName();
					packageInfo = null;
				}
				// Without package info the key becomes a random UUID, a new value each time the
				// cache entry is created.
				String version = packageInfo != null ? String.valueOf(packageInfo.versionCode)
						: UUID.randomUUID().toString();
				signature = new u2.c_2(version);
				// putIfAbsent keeps the first key if two threads race, so every load for a package
				// uses one signature.
				y1.c_2 previous = (y1.c_2) ((ConcurrentHashMap) u2.a_2.a).putIfAbsent(packageName, signature);
				if (previous != null) {
					signature = previous;
				}
			}
			request.a((r2.e_2) new r2.e_2().l(signature)).u(image);
		}
		// Assigned for every slide. PermissionSlideFragment.showAuxText depends on it being set.
		auxDescriptionView = view.findViewById(R.id.auxDescription);
		return view;
	}

}
