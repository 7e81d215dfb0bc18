package ads;

/**
 * Stand-in for an internal of the Google Mobile Ads SDK, which no served package holds: its debug flag, off.
 */
public class AdFlags {
    public static final Flags.Flag debugFlag = new Flags.Flag();
}
