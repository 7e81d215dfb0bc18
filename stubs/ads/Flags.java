package ads;

/**
 * Stand-in for an internal of the Google Mobile Ads SDK, which no served package holds: its feature flags; with no SDK the developer-settings check is off.
 */
public class Flags {
    public static final Flag developerSettingsCheck = new Flag();

    public static class Flag {
        public Boolean get() {
            return Boolean.FALSE;
        }
    }
}
