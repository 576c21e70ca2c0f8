/*
 * Renders one lotto result row through the results adapter and checks how the comma-separated
 * winning numbers are laid out. Each number becomes a ball view in the order it was sent, and each
 * position gets a title taken from the shortcut string resources. The row's id label is built from
 * the rapidos string and the draw id.
 */
package com.galnorio.sportterminal.ui.lotto;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.lotto.lottoResults.LottoResultsArrayAdapter;
import com.galnorio.sportterminal.ui.lotto.lottoResults.LottoResultsItem;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LottoResultsArrayAdapterTest {

    /** Lotto results: a draw's winning numbers, sent as "3,17,42,7", show as balls in their order
     * under position titles looked up by name (shortcut_1, shortcut_2, ...). */
    @Test
    public void winningNumbersShowInOrderUnderTheirPositionTitles() {
        Context context = ApplicationProvider.getApplicationContext();
        // The last argument is the winning numbers as a single string. The test gives four
        // numbers, so four balls are expected.
        LottoResultsItem draw = new LottoResultsItem(new Date(), 812L, "Rapido 5/20", 2500.0, 22L, null, "3,17,42,7");
        View row = new LottoResultsArrayAdapter(context, R.layout.lotto_results_cell_item, Collections.singletonList(draw))
                .getView(0, null, new FrameLayout(context));

        ViewGroup titles = row.findViewById(R.id.lotto_results_main_numbers_title_layout);
        ViewGroup balls = row.findViewById(R.id.lotto_results_main_numbers_layout);
        // One ball per number in "3,17,42,7".
        assertEquals(4, balls.getChildCount());
        assertEquals("17", ((TextView) balls.getChildAt(1)).getText().toString());
        // A one-digit number is padded with a leading space, so 7 shows as " 7" while 17 shows as
        // "17".
        assertEquals(" 7", ((TextView) balls.getChildAt(3)).getText().toString());
        // The fourth title comes from shortcut_4, so the titles line up with ball positions one to
        // four.
        assertEquals(context.getString(R.string.shortcut_4), ((TextView) titles.getChildAt(3)).getText().toString());
        // The label uses the rapidos string resource and "#812", not the item's name "Rapido
        // 5/20".
        assertEquals(context.getString(R.string.rapidos) + " #812", ((TextView) row.findViewById(R.id.lotto_draw_result_id)).getText().toString());
    }
}
