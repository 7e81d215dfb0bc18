/*
 * Holds an activity's window, which must be non-null or construction throws NullPointerException,
 * with a toolbar controller; saved flags and mode start at -1 and fullscreen starts as null.
 */
package app.window;

import android.app.Activity;
import android.view.Window;

import ui.toolbar.ToolbarController;

import java.util.Objects;

public class WindowState {
    public Window window;
    public ToolbarController callback;

    public int savedFlags = -1;
    public int savedMode = -1;

    public Boolean fullscreen = null;

    public WindowState(Activity activity, ToolbarController callback) {
        this.window = Objects.requireNonNull(activity.getWindow());
        this.callback = callback;
    }
}
