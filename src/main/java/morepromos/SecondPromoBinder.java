/*
 * Stateless binder that hands AdPlacements.bindInHouseAd the given view together with app B's
 * icon, headline and body resources.
 */
package morepromos;

import android.view.View;

import adconfig.AdSettings;
import app.ads.AdPlacements;
import valnonix.apps.vd.R;

/**
 * Fills an in-house ad for promoted app B.
 */
public final class SecondPromoBinder implements AdSettings.ContentBinder {
    /**
     * Shared instance; the class has no fields, so one object serves all binds.
     */
    public static final SecondPromoBinder INSTANCE = new SecondPromoBinder();

    @Override
    public void bind(View view) {
        AdPlacements.bindInHouseAd(view, R.drawable.ic_promo_app_b, R.string.promo2Headline, R.string.promo2Body);
    }
}
