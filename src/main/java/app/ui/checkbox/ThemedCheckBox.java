/*
 * Check box that can tint its button from Material theme colors. The constructor wraps the context
 * in a theme overlay, applies an XML buttonTint when one is present, and reads
 * useMaterialThemeColors. On attach, theme colors are applied only if that flag is set and no tint
 * exists yet, so an explicit tint wins. The theme tint list is built once and then cached.
 */
package app.ui.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.galnorio.sportterminal.R;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public final class ThemedCheckBox extends AppCompatCheckBox {
    // enabled/checked combinations: enabled+checked, enabled, disabled+checked, disabled
    public static final int[][] stateSets = new int[][]{{16842910, 16842912}, {16842910, -16842912}, {-16842910, 16842912}, {-16842910, -16842912}};
    /**
     * Cached theme tint, built on first use and not rebuilt if the theme changes later.
     */
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    public ThemedCheckBox(Context context, AttributeSet set) {
        // The overlay-wrapped context must go to super, so that getContext below returns it and
        // styled attributes resolve against the overlay.
        super(MaterialThemeOverlay.wrap(context, set, R.attr.checkboxStyle, R.style.Widget_MaterialComponents_CompoundButton_CheckBox), set, R.attr.checkboxStyle);
        Context context2 = this.getContext();
        TypedArray typedArray = ThemeEnforcement.obtainStyledAttributes(context2, set, R.styleable.MaterialCheckBox, R.attr.checkboxStyle, R.style.Widget_MaterialComponents_CompoundButton_CheckBox);
        // The button tint is optional; it is applied only when the attribute is present.
        if (typedArray.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context2, typedArray, R.styleable.MaterialCheckBox_buttonTint));
        }
        // Defaults to false, so theme colors are opt-in.
        this.useMaterialThemeColors = typedArray.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
        typedArray.recycle();
    }

    /**
     * Colors line up with stateSets by index, and a ColorStateList uses the first set that
     * matches, so order matters. Enabled and checked gets colorControlActivated fully opaque over
     * surface, enabled and unchecked gets onSurface at 54%, and both disabled states get onSurface
     * at 38%.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.tintList == null) {
            int[] colors = new int[4];
            int controlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int surface = MaterialColors.getColor(this, R.attr.colorSurface);
            int onSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            colors[0] = MaterialColors.layer(surface, controlActivated, 1.0f);
            colors[1] = MaterialColors.layer(surface, onSurface, 0.54f);
            colors[2] = MaterialColors.layer(surface, onSurface, 0.38f);
            colors[3] = MaterialColors.layer(surface, onSurface, 0.38f);
            ColorStateList colorStateList = new ColorStateList(stateSets, colors);
            this.tintList = colorStateList;
        }
        return this.tintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        boolean bl = this.useMaterialThemeColors;
        // Lollipop and later read the platform tint, older releases the support one; if either is
        // non-null, theme colors are skipped.
        if (bl && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? this.getButtonTintList() : this.getSupportButtonTintList()) == null) {
            this.setUseMaterialThemeColors(true);
        }
    }

    /**
     * Turning the flag off clears the button tint entirely, including one set from XML.
     */
    public void setUseMaterialThemeColors(boolean bl) {
        this.useMaterialThemeColors = bl;
        if (bl) {
            CompoundButtonCompat.setButtonTintList(this, this.getMaterialThemeColorsTintList());
        } else {
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }
}
