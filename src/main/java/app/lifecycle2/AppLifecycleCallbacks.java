/*
 * Callback pair for the whole app moving to the foreground and to the background.
 */
package app.lifecycle2;

public interface AppLifecycleCallbacks
{
    void onAppForeground();
    void onAppBackground();
}
