/*
 * Tutorial slide whose image starts a scan. Tapping the image creates a pending action, stores it
 * in task, and passes it to a ScanLauncher with the subclass's target and overwrite choice. When
 * the activity reports the storage permission granted, the stored action is resumed; if the image
 * was never tapped, onFallback runs instead.
 */
package intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import media.MediaScanner;

import valnonix.apps.vd.R;

import scan.ScanLauncher;

public abstract class PermissionSlideFragment extends TutorialSlideFragment {
	
	public ScanLauncher.PendingAction task;
	
	public abstract String getAuxDescription();

	@Override
	public void onPermissionGranted() {
		if (task != null)
			task.resume();
		else
			onFallback();
	}
	
	public abstract MediaScanner getTarget();

	public abstract ScanLauncher.PendingAction createTask();
	
	public abstract boolean shouldOverwrite();
	
	public abstract void onFallback();

	public void showAuxText(String text) {
		auxDescriptionView.setText(text);
		auxDescriptionView.setVisibility(View.VISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// super.onCreateView sets auxDescriptionView, so showAuxText must only be called after it.
		view.findViewById(R.id.image).setOnClickListener(new Clicker());
		showAuxText(getAuxDescription());
		return view;
	}
	
	public class Clicker implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			task = createTask();
			new ScanLauncher(getActivity(), getTarget(),
					task, shouldOverwrite()).start();
		}
		
	}

}
