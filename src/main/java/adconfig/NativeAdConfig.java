/*
 * Describes one native ad unit for the ad code: subclasses say whether it is on and give its
 * layout, its unit id and how media, icon and the ad-choices badge are placed.
 */
package adconfig;

import android.content.Context;
import android.widget.ImageView;

import app.ads.NativeAdBinder;

/**
 * The settings of one native ad unit.
 */
public abstract class NativeAdConfig {

    public final Context context;

    public NativeAdConfig(Context context) {
        this.context = context;
    }

    public abstract boolean isEnabled();

    public abstract int getLayoutId();

    public abstract boolean isMediaShown();

    public abstract int getAdChoicesPlacement();

    public abstract boolean isIconShown();

    public abstract int getMediaAspectRatio();

    public abstract String getAdUnitId();

    /**
     * Subclasses override this to supply their own binder; the default is a plain NativeAdBinder.
     */
    public NativeAdBinder createBinder() {
        return new NativeAdBinder();
    }

    public ImageView.ScaleType getImageScaleType() {
        return ImageView.ScaleType.FIT_CENTER;
    }
}
