package notification;

/**
 * A notification that shows a download's progress bar.
 */
public interface ProgressNotificationTemplate {
}
