/*
 * Number picker whose constructor wraps the incoming context in NumberPickerTextColorStyle, so the
 * picker's child views are built under that style.
 */
package com.galnorio.sportterminal.ui.payout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.NumberPicker;

import com.galnorio.sportterminal.R;

public class GalnorioNumberPicker extends NumberPicker {

    public GalnorioNumberPicker(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, R.style.NumberPickerTextColorStyle), attrs);
    }

}
