/*
 * Abstract base for notifications that carry only a title. It stores the context used to build
 * them and leaves channel setup and builder creation to subclasses.
 */
package notify;

import android.app.Notification;
import android.content.Context;

import notification.SimpleNotificationTemplate;

public abstract class SimpleNotificationBase implements SimpleNotificationTemplate {

    public Context context;
    public String title;

    public SimpleNotificationBase(Context context) {
        this.context = context;
    }

    public abstract void ensureChannel();

    public abstract Notification.Builder createBuilder();
}
