package notification;

/**
 * A notification that shows only a title.
 */
public interface SimpleNotificationTemplate {
}
