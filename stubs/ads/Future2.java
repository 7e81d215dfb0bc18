package ads;

/**
 * Stand-in for an internal of the Google Mobile Ads SDK, which no served package holds: the future its background updates return.
 */
public interface Future2 {
}
