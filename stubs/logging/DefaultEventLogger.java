package logging;

/**
 * Stand-in for an internal of the Google Mobile Ads SDK, which no served package holds: the default event log.
 */
public class DefaultEventLogger implements EventLogger {
    public static final EventLogger INSTANCE = new DefaultEventLogger();
}
