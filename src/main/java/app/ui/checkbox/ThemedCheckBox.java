package app.ui.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.s_2;

import com.galnorio.sportterminal.R;

import t2.n_2;

public final class ThemedCheckBox extends s_2 {
    // enabled/checked combinations: enabled+checked, enabled, disabled+checked, disabled
    public static final int[][] stateSets = new int[][]{{16842910, 16842912}, {16842910, -16842912}, {-16842910, 16842912}, {-16842910, -16842912}};
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    public ThemedCheckBox(Context context, AttributeSet set) {
        // The wrapped context applies the checkbox style before super reads the attributes.
        super(n0.a_2.p(context, set, R.attr.checkboxStyle, R.style.Widget_MaterialComponents_CompoundButton_CheckBox), set, R.attr.checkboxStyle);
        Context context2 = this.getContext();
        TypedArray typedArray = n0.a_2.z(context2, set, z2.a_2.m, R.attr.checkboxStyle, R.style.Widget_MaterialComponents_CompoundButton_CheckBox);
        // Index 0 is an optional button tint; it is applied only when the attribute is present.
        if (typedArray.hasValue(0)) {
            n0.a_2.F(this, n_2.P(context2, typedArray, 0));
        }
        // Index 1 defaults to false, so theme colors are opt-in.
        this.useMaterialThemeColors = typedArray.getBoolean(1, false);
        typedArray.recycle();
    }

    /**
     * Built lazily once and cached. Later changes to theme attributes are not picked up.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.tintList == null) {
            int[] colors = new int[4];
            int controlActivated = n_2.O(this, R.attr.colorControlActivated);
            int surface = n_2.O(this, R.attr.colorSurface);
            int onSurface = n_2.O(this, R.attr.colorOnSurface);
            // Each entry pairs with the state set at the same index in stateSets; both disabled
            // entries use the same colors.
            colors[0] = n_2.k0(surface, 1.0f, controlActivated);
            colors[1] = n_2.k0(surface, 0.54f, onSurface);
            colors[2] = n_2.k0(surface, 0.38f, onSurface);
            colors[3] = n_2.k0(surface, 0.38f, onSurface);
            ColorStateList colorStateList = new ColorStateList(stateSets, colors);
            this.tintList = colorStateList;
        }
        return this.tintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        boolean bl = this.useMaterialThemeColors;
        // Theme colors are applied only if no tint is already set, so an explicit tint takes
        // precedence.
        if (bl && (Build.VERSION.SDK_INT >= 21 ? this.getButtonTintList() : this.getSupportButtonTintList()) == null) {
            this.setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean bl) {
        this.useMaterialThemeColors = bl;
        if (bl) {
            n0.a_2.F(this, this.getMaterialThemeColorsTintList());
        } else {
            n0.a_2.F(this, null);
        }
    }
}
