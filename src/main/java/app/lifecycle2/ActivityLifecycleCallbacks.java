/*
 * Adds to the app foreground and background callbacks one callback for each Activity lifecycle
 * stage, each given the Activity concerned.
 */
package app.lifecycle2;

import android.app.Activity;

public interface ActivityLifecycleCallbacks
    extends AppLifecycleCallbacks
{
    void onActivityCreated(Activity activity);
    void onActivityDestroyed(Activity activity);
    void onActivityPaused(Activity activity);
    void onActivityResumed(Activity activity);
    void onActivityStarted(Activity activity);
    void onActivityStopped(Activity activity);
}
