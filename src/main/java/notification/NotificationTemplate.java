package notification;

/**
 * A plain message notification: title and text on the channel its implementor creates.
 */
public interface NotificationTemplate {
}
