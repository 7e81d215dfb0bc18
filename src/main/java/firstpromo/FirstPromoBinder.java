/*
 * A single shared binder fills the given view with an in-house ad, passing a promo icon, headline
 * and body resources to AdPlacements.bindInHouseAd.
 */
package firstpromo;

import android.view.View;

import adconfig.AdSettings;
import app.ads.AdPlacements;
import valnonix.apps.vd.R;

/**
 * Fills an in-house ad for promoted app A.
 */
public final class FirstPromoBinder implements AdSettings.ContentBinder {
    public static final FirstPromoBinder INSTANCE = new FirstPromoBinder();

    @Override
    public void bind(View view) {
        AdPlacements.bindInHouseAd(view, R.drawable.ic_promo_app_a, R.string.promo1Headline, R.string.promo1Body);
    }
}
