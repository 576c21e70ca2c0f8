/*
 * Checks that CurrencyValueFilter refuses a third decimal and a minus sign, by typing at the end
 * of an existing amount.
 */
package com.galnorio.sportterminal.util;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrencyValueFilterTest {

    /**
     * Feeds typed in as if appended at the end of current; a null from the filter keeps the input,
     * so it maps back to typed, while an empty result means it was refused.
     */
    private static String type(CurrencyValueFilter filter, String current, String typed) {
        SpannableStringBuilder dest = new SpannableStringBuilder(current);
        CharSequence out = filter.filter(typed, 0, typed.length(), dest, dest.length(), dest.length());
        return out == null ? typed : out.toString();
    }

    @Test
    public void amountKeepsAtMostTwoDecimals() {
        CurrencyValueFilter filter = new CurrencyValueFilter();
        // 12.3 plus 5 gives 12.35, still two decimals, so it passes; 12.34 plus 5 would need
        // three.
        assertEquals("5", type(filter, "12.3", "5"));
        assertEquals("", type(filter, "12.34", "5"));
        assertEquals("", type(filter, "12", "-"));
    }
}
