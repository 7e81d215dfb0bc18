/*
 * Progress notification on channel "DOWNLOAD_PROGRESS_CHANNEL_ID". ensureChannel creates that
 * low-importance channel once, guarded by a static flag, with badges off and no vibration setup.
 * createBuilder returns builders bound to the same id, so ensureChannel should run before a
 * notification from them is posted.
 */
package notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import valnonix.apps.vd.R;

public class ProgressChannelNotification extends ProgressNotificationBase {

    /**
     * The flag is static, so it is shared by all instances, and it is never reset.
     */
    public static boolean channelCreated;

    public ProgressChannelNotification(Context context) {
        super(context);
    }

    @Override
    public void ensureChannel() {
        if (!channelCreated) {
            NotificationChannel channel = new NotificationChannel(
                    "DOWNLOAD_PROGRESS_CHANNEL_ID",
                    context.getString(R.string.notificationDownloadProgressChannelName),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            channelCreated = true;
        }
    }

    @Override
    public Notification.Builder createBuilder() {
        return new Notification.Builder(context, "DOWNLOAD_PROGRESS_CHANNEL_ID");
    }
}
