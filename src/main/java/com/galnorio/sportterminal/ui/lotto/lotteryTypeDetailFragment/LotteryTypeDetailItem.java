/*
 * Holds one lottery ticket line: an Integer id, lists of main and bonus numbers, how the line was
 * created, and optional pending special numbers. It can draw itself into a row view.
 * configureCellView rebuilds the number balls from scratch on each call. It also tags the row's
 * bin, edit and shuffle buttons with this item, so a single shared click listener can tell which
 * line was pressed. It reads the GSportsLottoTraditionnalManager singleton to learn whether any
 * item is selected and whether special-jackpot mode is on.
 */
package com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment;

import androidx.core.content.res.ResourcesCompat;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.customviews.SquaredTextView;


import java.io.Serializable;
import java.util.List;

public class LotteryTypeDetailItem implements Serializable {

    /**
     * Can be overwritten by configureCellView, so getId may change after the item is drawn.
     */
    private Integer m_id;
    private ELottoCreationType m_lottoSelectionState;
    private List<Integer> m_mainNumbers;
    private List<Integer> m_bonusNumbers;
    /**
     * Stays null until setPendingSpecialNumbers is called.
     */
    private List<Integer> m_pendingSpecialNumbers = null;

    public enum ELottoCreationType {
        custom,
        random
    }

    /**
     * The lists are stored as given, so later changes the caller makes to them show up in this
     * item.
     */
    public LotteryTypeDetailItem(Integer id, List<Integer> mainNumbers, List<Integer> bonusNumbers, ELottoCreationType lottoSelectionState)
    {
        this.m_id = id;
        this.m_mainNumbers = mainNumbers;
        this.m_bonusNumbers = bonusNumbers;
        this.m_lottoSelectionState = lottoSelectionState;
    }

    public void configureCellView(RelativeLayout rl, View.OnClickListener itemClickListener, int position) {

        // Without a selected item, ids follow the list position
        if (GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() == null)
        {
            // For example, the item at position 0 gets id 1. This changes the item's own state,
            // not just the label.
            m_id = position + 1;
        }
        ((TextView)rl.findViewById(R.id.lottery_type_detail_item_id)).setText(String.valueOf(m_id));

        LinearLayout mainNumbersLayout = rl.findViewById(R.id.lottery_type_detail_main_numbers_layout);
        LinearLayout bonusNumbersLayout = rl.findViewById(R.id.lottery_type_detail_bonus_numbers_layout);
        // Rows are recycled, so the old balls are removed before new ones are added for this item.
        mainNumbersLayout.removeAllViews();
        bonusNumbersLayout.removeAllViews();
        for (int i = 0; i < m_mainNumbers.size(); ++i)
        {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(5, 5, 5, 5);
            SquaredTextView textView = new SquaredTextView(rl.getContext());

            // One-character values get a leading space so balls keep a similar width: 7 becomes "
            // 7", while 12 and -5 stay as they are.
            textView.setText(String.valueOf(m_mainNumbers.get(i)).length() == 1?" " + String.valueOf(m_mainNumbers.get(i)):String.valueOf(m_mainNumbers.get(i)));

            textView.setPadding(10, 10, 10, 10);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setBackground(ResourcesCompat.getDrawable(rl.getResources(), R.drawable.dark_grey_background_circle, null));
            textView.setLayoutParams(layoutParams);
            mainNumbersLayout.addView(textView);
        }
        for (int i = 0; i < m_bonusNumbers.size(); ++i)
        {
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(5, 5,5,5);
            SquaredTextView textView = new SquaredTextView(rl.getContext());
            // Normal mode shows a bonus of 3 as "B3" in white on light grey. Special-jackpot mode
            // shows "S3" in black on yellow. The flag is read again for each bonus number.
            if (!GSportsLottoTraditionnalManager.getInstance().getIsSpecialJackpot())
            {
                textView.setText(String.format("B%s", m_bonusNumbers.get(i)));
                textView.setPadding(10, 10, 10, 10);
                textView.setTextColor(Color.WHITE);
                Drawable background = ResourcesCompat.getDrawable(rl.getResources(), R.drawable.light_grey_background_circle, null);
                textView.setBackground(background);
            }
            else
            {
                textView.setText(String.format("S%s", m_bonusNumbers.get(i)));
                textView.setPadding(10, 10, 10, 10);
                textView.setTextColor(Color.BLACK);
                Drawable background = ResourcesCompat.getDrawable(rl.getResources(), R.drawable.yellow_background_circle, null);
                textView.setBackground(background);
            }
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(layoutParams);
            bonusNumbersLayout.addView(textView);
        }
        // With a null listener nothing is set here, so a recycled row keeps any listeners and tags
        // it already had.
        if (itemClickListener != null)
        {
            rl.findViewById(R.id.lotto_item_bin).setOnClickListener(itemClickListener);
            // The tag lets the shared listener get back this item from the clicked view through
            // getTag.
            rl.findViewById(R.id.lotto_item_bin).setTag(this);
            rl.findViewById(R.id.lotto_item_edit).setOnClickListener(itemClickListener);
            rl.findViewById(R.id.lotto_item_edit).setTag(this);
            rl.findViewById(R.id.lotto_item_shuffle).setOnClickListener(itemClickListener);
            rl.findViewById(R.id.lotto_item_shuffle).setTag(this);
        }
    }

    public List<Integer> getBonusNumbers()
    {
        return m_bonusNumbers;
    }

    public Integer getId() {
        return m_id;
    }

    public List<Integer> getMainNumbers() {
        return m_mainNumbers;
    }

    /**
     * Null unless setPendingSpecialNumbers has stored a list.
     */
    public List<Integer> getPendingSpecialNumbers()
    {
        return m_pendingSpecialNumbers;
    }

    public void setPendingSpecialNumbers(List<Integer> mPendingSpecialNumbers)
    {
        this.m_pendingSpecialNumbers = mPendingSpecialNumbers;
    }
}
