package app.theme;

import android.content.Context;

import colors.ColorAttributeResolver;

import attrs.AttributeResolver;

import valnonix.apps.vd.R;

public class ElevationOverlayConfig {
    public final int colorSurface;
    public final float density;
    public final int elevationOverlayColor;
    public final boolean elevationOverlayEnabled;

    /**
     * Each attribute falls back to the given default (false or 0) when the theme does not resolve
     * it.
     */
    public ElevationOverlayConfig(Context context) {
        elevationOverlayEnabled = AttributeResolver.resolveBoolean(
                context,
                R.attr.elevationOverlayEnabled,
                false
        );

        elevationOverlayColor = ColorAttributeResolver.resolveColor(
                context,
                R.attr.elevationOverlayColor,
                0
        );

        colorSurface = ColorAttributeResolver.resolveColor(
                context,
                R.attr.colorSurface,
                0
        );

        // Screen density, for turning dp-based elevation into pixels.
        density = context.getResources().getDisplayMetrics().density;
    }
}
