/*
 * Stateless binder that hands AdPlacements.bindInHouseAd the given view together with app C's
 * icon, headline and body resources.
 */
package morepromos;

import android.view.View;

import adconfig.AdSettings;
import app.ads.AdPlacements;
import valnonix.apps.vd.R;

/**
 * Fills an in-house ad for promoted app C.
 */
public final class ThirdPromoBinder implements AdSettings.ContentBinder {
    /**
     * Shared instance; the class has no fields, so one object serves all binds.
     */
    public static final ThirdPromoBinder INSTANCE = new ThirdPromoBinder();

    @Override
    public void bind(View view) {
        AdPlacements.bindInHouseAd(view, R.drawable.ic_promo_app_c, R.string.promo3Headline, R.string.promo3Body);
    }
}
