/*
 * Drives one lotto betting row through its ball selector without any adapter. A cell is inflated
 * from the row layout and bound to an item with id 7 of the range type. The test then clicks the
 * before and after arrows and reads the label each time, checking the start value and the
 * wrap-around at both ends.
 */
package com.galnorio.sportterminal.ui.lotto;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.lotto.lottoBettingDetailFragment.LottoBettingDetailItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LottoBettingDetailItemTest {

    /** Choosing the ball of a lotto betting row: the arrows step through 1st..5th and Extra and
     * wrap around at both ends; a range row is labelled by its type and shows four odds boxes. */
    @Test
    public void ballArrowsWrapAroundTheBallChoices() {
        Context context = ApplicationProvider.getApplicationContext();
        RelativeLayout cell = new RelativeLayout(context);
        // Inflated with attach set to true, so the row's views become children of the cell and the
        // lookups below search the cell itself.
        LayoutInflater.from(context).inflate(R.layout.lotto_bet_detail_item, cell, true);
        // The listener does nothing, because only the text the row sets on itself is checked. The
        // row is bound as position 0.
        new LottoBettingDetailItem(7, LottoBettingDetailItem.ELottoBettingDetailType.range).configureCellView(cell, v -> { }, 0);
        TextView ball = cell.findViewById(R.id.lotto_betting_detail_item_ball_text);
        // A freshly bound row starts on the first ball.
        assertEquals("1st", ball.getText().toString());
        assertEquals(context.getString(R.string.range), ((TextView) cell.findViewById(R.id.lotto_betting_detail_item_bet_type)).getText().toString());
        // A range row builds four odds boxes in its bet layout.
        assertEquals(4, ((ViewGroup) cell.findViewById(R.id.lotto_betting_detail_item_place_bet_layout)).getChildCount());

        cell.findViewById(R.id.lotto_betting_detail_item_ball_before).performClick();
        // Going back from the first choice wraps to the last one.
        assertEquals("Extra", ball.getText().toString());
        cell.findViewById(R.id.lotto_betting_detail_item_ball_after).performClick();
        cell.findViewById(R.id.lotto_betting_detail_item_ball_after).performClick();
        // From Extra, one step forward wraps to 1st and a second step reaches 2nd.
        assertEquals("2nd", ball.getText().toString());
    }
}
