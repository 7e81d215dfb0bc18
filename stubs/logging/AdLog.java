package logging;

/**
 * Stand-in for an internal of the Google Mobile Ads SDK, which no served package holds: its own log, which writes nothing here.
 */
public class AdLog {
    public static void log(int level) {
    }
}
