package playerutils;

import android.view.Window;
import android.view.WindowManager;

/**
 * Brightness of the player window only; the system setting is left alone.
 */
public class BrightnessController {
	// -1 = automatic (the system value), 0..30 = manual steps
	public int level = -1;
	public Window window;

	public BrightnessController(Window window) {
		this.window = window;
	}

	public void setBrightness(float value) {
		WindowManager.LayoutParams params = window.getAttributes();
		params.screenBrightness = value < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : value;
		window.setAttributes(params);
	}
}
