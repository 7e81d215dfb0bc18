/*
 * Download-finished notification built on SimpleNotificationBase, on channel
 * "DOWNLOAD_FINISH_CHANNEL_ID". ensureChannel creates that low-importance channel, with vibration
 * and a badge, only once, guarded by a static flag. createBuilder binds builders to the same id,
 * so ensureChannel must run before a notification from them is posted.
 */
package notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import valnonix.apps.vd.R;

public class FinishNotification extends SimpleNotificationBase {

    /**
     * The flag is static and never reset, so every instance shares one registration per process.
     */
    public static boolean channelCreated;

    public FinishNotification(Context context) {
        super(context);
    }

    @Override
    public void ensureChannel() {
        if (!channelCreated) {
            CharSequence name = context.getString(R.string.notificationDownloadFinishedChannelName);
            // This id has to match the one used in createBuilder.
            NotificationChannel channel = new NotificationChannel("DOWNLOAD_FINISH_CHANNEL_ID", name, NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{500});
            channel.setShowBadge(true);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            channelCreated = true;
        }
    }

    @Override
    public Notification.Builder createBuilder() {
        return new Notification.Builder(context, "DOWNLOAD_FINISH_CHANNEL_ID");
    }
}
