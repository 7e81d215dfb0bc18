/*
 * Reads, once at construction, the theme values needed to tint surfaces by elevation: whether the
 * overlay is enabled, the overlay color, the surface color and the display density. Missing
 * attributes fall back to false and 0. All fields are final, so a theme or density change needs a
 * new instance.
 */
package app.theme;

import android.content.Context;

import com.google.android.material.color.MaterialColors;

import com.google.android.material.resources.MaterialAttributes;

import valnonix.apps.vd.R;

public class ElevationOverlayConfig {
    public final int colorSurface;
    public final float density;
    public final int elevationOverlayColor;
    public final boolean elevationOverlayEnabled;

    public ElevationOverlayConfig(Context context) {
        elevationOverlayEnabled = MaterialAttributes.resolveBoolean(
                context,
                R.attr.elevationOverlayEnabled,
                false
        );

        elevationOverlayColor = MaterialColors.getColor(
                context,
                R.attr.elevationOverlayColor,
                0
        );

        colorSurface = MaterialColors.getColor(
                context,
                R.attr.colorSurface,
                0
        );

        density = context.getResources().getDisplayMetrics().density;
    }
}
