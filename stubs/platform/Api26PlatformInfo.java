package platform;

/**
 * Stand-in for an internal of the Google Mobile Ads SDK, which no served package holds: the platform services for one range of API levels.
 */
public class Api26PlatformInfo implements PlatformInfo {
}
