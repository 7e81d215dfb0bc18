package platform;

/**
 * Stand-in for an internal of the Google Mobile Ads SDK, which no served package holds: the platform-version services.
 */
public interface PlatformInfo {
}
