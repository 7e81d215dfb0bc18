package helpers;

import valnonix.apps.vd.activity.MasterActivity;

/**
 * The positive button of a main-screen confirm dialog.
 */
public class ActivityHelper {

    /** Runs the action the activity holds for confirmation, once. */
    public static void handle(MasterActivity activity, Runnable action) {
        if (action != null && activity.pendingAction.compareAndSet(action, null)) {
            action.run();
        }
    }
}
