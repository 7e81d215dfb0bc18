/*
 * Binds one in-house ad layout through AdPlacements, from a fixed icon, headline and body
 * resource, using the shared INSTANCE.
 */
package bigpromo;

import android.view.View;

import adconfig.AdSettings;
import app.ads.AdPlacements;
import valnonix.apps.vd.R;

/**
 * Fills an in-house ad for promoted app C.
 */
public final class BigPromoBinder implements AdSettings.ContentBinder {
    public static final BigPromoBinder INSTANCE = new BigPromoBinder();

    @Override
    public void bind(View view) {
        AdPlacements.bindInHouseAd(view, R.drawable.ic_promo_app_c, R.string.promo4Headline, R.string.promo4Body);
    }
}
