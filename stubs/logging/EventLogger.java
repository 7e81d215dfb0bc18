package logging;

/**
 * Stand-in for an internal of the Google Mobile Ads SDK, which no served package holds: the event log.
 */
public interface EventLogger {
}
