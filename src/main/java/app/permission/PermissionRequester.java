/*
 * Holds the target of a permission request, either an activity or a fragment, together with a
 * PermissionChecker. The constructor used decides which target field stays null.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

public class PermissionRequester {
    public Activity activity;
    public Fragment fragment;
    public PermissionChecker checker;

    public PermissionRequester(Activity activity) {
        this.activity = activity;

        this.checker = new PermissionChecker(activity);
    }

    public PermissionRequester(Context context, Fragment fragment) {
        this.fragment = fragment;

        // The checker uses the separately passed context, because the fragment may not be attached
        // to one yet.
        this.checker = new PermissionChecker(context);
    }
}
