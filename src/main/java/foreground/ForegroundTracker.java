package foreground;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import androidx.core.util.Consumer;

import app.lifecycle2.ActivityLifecycleCallbacks;
import app.lifecycle2.AppLifecycleCallbacks;

/**
 * Counts the started activities to tell when the whole app enters the foreground (0 to 1) and the
 * background (1 to 0), and tells the application. The activity events go to the registry's
 * listeners; the application hands the app-wide events on to them (AppLifecycle).
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

	public static final Registry registry = new Registry();

	private AppLifecycleCallbacks app;
	private int startedCount = 0;

	public static class Registry {
		public final List<AppLifecycleCallbacks> listeners = new ArrayList<>();
	}

	public <T extends Application & AppLifecycleCallbacks> void register(T application) {
		this.app = application;
		application.registerActivityLifecycleCallbacks(this);
	}

	// A copy, since a listener may unregister itself while it is called.
	public static List<AppLifecycleCallbacks> listeners() {
		return new ArrayList<>(registry.listeners);
	}

	private static void eachActivityListener(Consumer<ActivityLifecycleCallbacks> event) {
		for (AppLifecycleCallbacks listener : listeners()) {
			if (listener instanceof ActivityLifecycleCallbacks) {
				event.accept((ActivityLifecycleCallbacks) listener);
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		eachActivityListener(listener -> listener.onActivityCreated(activity));
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// The start goes out first, so listeners know the activity when the foreground event comes.
		eachActivityListener(listener -> listener.onActivityStarted(activity));
		if (startedCount++ == 0) {
			app.onAppForeground();
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		eachActivityListener(listener -> listener.onActivityResumed(activity));
	}

	@Override
	public void onActivityPaused(Activity activity) {
		eachActivityListener(listener -> listener.onActivityPaused(activity));
	}

	@Override
	public void onActivityStopped(Activity activity) {
		eachActivityListener(listener -> listener.onActivityStopped(activity));
		if (startedCount > 0 && --startedCount == 0) {
			app.onAppBackground();
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		eachActivityListener(listener -> listener.onActivityDestroyed(activity));
	}
}
