/*
 * Abstract base for notifications that carry a title and text. It stores the context used to build
 * them and leaves channel setup and builder creation to subclasses.
 */
package notify;

import android.app.Notification;
import android.content.Context;

import notification.NotificationTemplate;

public abstract class NotificationBase implements NotificationTemplate {

    public Context context;
    public String title;
    public String text;

    public NotificationBase(Context context) {
        this.context = context;
    }

    public abstract void ensureChannel();

    public abstract Notification.Builder createBuilder();
}
