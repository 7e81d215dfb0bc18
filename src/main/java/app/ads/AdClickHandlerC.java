/*
 * Shared stateless click listener, paired with listPlacementC in the list ads and with the browser
 * big banner. Each click reads AdPlacements, then opens PromotedApps.APP_C through LinkOpener
 * using the clicked view's context.
 */
package app.ads;

import android.view.View;

import adconfig.AdSettings;
import links.LinkOpener;
import promo.PromotedApps;

public final class AdClickHandlerC implements View.OnClickListener {
    public static final AdClickHandlerC INSTANCE = new AdClickHandlerC();

    @Override
    public final void onClick(View v) {
        // Reading the field makes sure AdPlacements is initialized
        AdSettings.ContentBinder placement = AdPlacements.listPlacementA;
        LinkOpener.open(v.getContext(), PromotedApps.APP_C);
    }
}
