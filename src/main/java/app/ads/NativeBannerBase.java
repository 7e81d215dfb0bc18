/*
 * Common abstract parent of the three native banner layouts. It adds nothing to
 * SequentialBannerDisplayer.
 */
package app.ads;

import banner.SequentialBannerDisplayer;

public abstract class NativeBannerBase extends SequentialBannerDisplayer {
}
