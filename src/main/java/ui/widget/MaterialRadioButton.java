package ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.s_2;

import common.ColorAttributeResolver;

import app.ui.widget.StyledAttributes;

import compat.ButtonTintHelper;

import resources.ColorStateLists;

import styleable.Styleables;

import theme.ThemeOverlayWrapper;

import valnonix.apps.vd.R;

public class MaterialRadioButton extends s_2 {
    /**
     * Row order must match the colors indices in getMaterialThemeColorsTintList. A negative
     * attribute means that state must be absent. ColorStateList uses the first row that matches.
     */
    public static final int[][] stateList = new int[][] {
            {android.R.attr.state_enabled, android.R.attr.state_checked},
            {android.R.attr.state_enabled, -android.R.attr.state_checked},
            {-android.R.attr.state_enabled, android.R.attr.state_checked},
            {-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };

    public boolean useMaterialThemeColors;

    public ColorStateList materialTintList;

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        // super receives the theme-overlay-wrapped context. For that reason, attributes are read
        // through getContext() below and not through the context parameter.
        super(ThemeOverlayWrapper.wrap(context, attrs, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton), attrs, R.attr.radioButtonStyle);
        Context context2 = getContext();
        TypedArray a = StyledAttributes.obtainStyledAttributes(context2, attrs, Styleables.MATERIAL_RADIO_BUTTON, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton);
        // Index 0 is an explicit button tint. It is applied only when present, so the style's tint
        // stays otherwise.
        if (a.hasValue(0)) {
            ButtonTintHelper.setButtonTintList(this, ColorStateLists.getColorStateList(context2, a, 0));
        }
        // Index 1 turns on Material theme colors. It defaults to false.
        useMaterialThemeColors = a.getBoolean(1, false);
        a.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and then cached. Theme attribute changes after the first call are not picked
        // up.
        if (materialTintList == null) {
            final int colorControlActivated =
                    ColorAttributeResolver.resolveColor(this, R.attr.colorControlActivated);
            final int colorOnSurface = ColorAttributeResolver.resolveColor(this, R.attr.colorOnSurface);
            final int colorSurface = ColorAttributeResolver.resolveColor(this, R.attr.colorSurface);

            int[] colors = new int[stateList.length];

            // Enabled and checked uses colorControlActivated at 1f. Enabled and unchecked uses
            // colorOnSurface at 0.54f. Both disabled rows share colorOnSurface at 0.38f.
            colors[0] = ColorAttributeResolver.blendColors(colorSurface, colorControlActivated, 1f);
            colors[1] = ColorAttributeResolver.blendColors(colorSurface, colorOnSurface, 0.54f);
            colors[2] = ColorAttributeResolver.blendColors(colorSurface, colorOnSurface, 0.38f);
            colors[3] = ColorAttributeResolver.blendColors(colorSurface, colorOnSurface, 0.38f);

            materialTintList = new ColorStateList(stateList, colors);
        }

        return materialTintList;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Theme colors are applied on attach only when no button tint is set, so a tint from XML
        // or code takes precedence.
        if (useMaterialThemeColors && ButtonTintHelper.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            ButtonTintHelper.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Turning the flag off clears the tint to null. It does not restore a tint that was
            // set earlier.
            ButtonTintHelper.setButtonTintList(this, null);
        }
    }
}
