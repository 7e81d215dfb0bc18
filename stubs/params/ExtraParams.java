package params;

/**
 * Stand-in for an internal of the Google Mobile Ads SDK, which no served package holds: the extra parameters of a signal request.
 */
public class ExtraParams {
}
