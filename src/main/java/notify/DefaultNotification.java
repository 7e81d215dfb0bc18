/*
 * Notification without a channel. ensureChannel does nothing, and createBuilder uses the
 * Notification.Builder constructor that takes only a context.
 */
package notify;

import android.app.Notification;
import android.content.Context;

public class DefaultNotification extends NotificationBase {

    public DefaultNotification(Context context) {
        super(context);
    }

    @Override
    public void ensureChannel() {
        // nothing done
    }

    @Override
    public Notification.Builder createBuilder() {
        return new Notification.Builder(context);
    }
}
