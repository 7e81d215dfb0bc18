/*
 * Abstract base for progress notifications. It holds the context, the texts and the progress
 * values, and loads the pending-download text from resources when constructed.
 */
package notify;

import android.app.Notification;
import android.content.Context;

import valnonix.apps.vd.R;

import notification.ProgressNotificationTemplate;

public abstract class ProgressNotificationBase implements ProgressNotificationTemplate {

    public Context context;
    public String title;
    public String text;
    public String pendingText;
    /**
     * These fields are boxed types, so progress, max and indeterminate start as null rather than 0
     * or false.
     */
    public Integer progress;
    public Integer max;
    public Boolean indeterminate;

    public ProgressNotificationBase(Context context) {
        this.context = context;
        pendingText = context.getString(R.string.downloadPending);
    }

    public abstract void ensureChannel();

    public abstract Notification.Builder createBuilder();
}
