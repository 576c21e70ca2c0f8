/*
 * Radio button that can tint itself from Material theme colors. The constructor wraps the context
 * in the Material radio button theme overlay and reads the useMaterialThemeColors attribute. When
 * that flag is on, the theme tint is applied on attach unless a button tint is already set. The
 * tint list is built from colorControlActivated, colorOnSurface and colorSurface, then cached.
 */
package ui.radio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.galnorio.sportterminal.R;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public final class MaterialRadioButton extends AppCompatRadioButton {
    /**
     * Rows are matched in order: enabled and checked, enabled and unchecked, disabled and checked,
     * disabled and unchecked. A negative id means the state must be absent, and the colors below
     * follow the same order.
     */
    public static final int[][] ENABLED_STATES = new int[][]{new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    public MaterialRadioButton(Context context, AttributeSet attributeSet) {
        super(MaterialThemeOverlay.wrap(context, attributeSet, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton), attributeSet);
        TypedArray obtainStyledArray = ThemeEnforcement.obtainStyledAttributes(getContext(), attributeSet, R.styleable.MaterialRadioButton, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton);
        // The flag is the only attribute read here; the array is recycled straight after reading.
        this.useMaterialThemeColors = obtainStyledArray.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
        obtainStyledArray.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // The list is built only once, so later theme changes are not picked up; the cached list
        // is returned from then on.
        if (this.tintList == null) {
            int activatedColor = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int onSurfaceColor = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int surfaceColor = MaterialColors.getColor(this, R.attr.colorSurface);
            int[] colors = new int[4];
            // Enabled and checked shows the activated color fully over the surface, enabled and
            // unchecked shows on-surface at 54 percent, and both disabled states use 38 percent.
            colors[0] = MaterialColors.layer(surfaceColor, activatedColor, 1.0f);
            colors[1] = MaterialColors.layer(surfaceColor, onSurfaceColor, 0.54f);
            colors[2] = MaterialColors.layer(surfaceColor, onSurfaceColor, 0.38f);
            colors[3] = MaterialColors.layer(surfaceColor, onSurfaceColor, 0.38f);
            this.tintList = new ColorStateList(ENABLED_STATES, colors);
        }
        return this.tintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        ColorStateList colorStateList;
        if (this.useMaterialThemeColors) {
            // Below API 21 the tint is read through the support getter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                colorStateList = getButtonTintList();
            } else {
                colorStateList = getSupportButtonTintList();
            }
            // A null tint means none was set in XML or code, so only then is the theme tint
            // applied, and an explicit tint stays in place.
            if (colorStateList == null) {
                setUseMaterialThemeColors(true);
            }
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Turning the flag off clears any button tint, including one set elsewhere.
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }
}
