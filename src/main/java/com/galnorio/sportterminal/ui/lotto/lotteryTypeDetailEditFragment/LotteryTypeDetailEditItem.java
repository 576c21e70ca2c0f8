/*
 * Holds the display state of one lottery number cell and draws it. The number shown is the cell's
 * position plus one, prefixed "B" for a bonus number. The background circle is chosen from the
 * special, bonus and selected flags. configureCellView reads the flags on each call, so a setter's
 * change shows up the next time the cell is configured.
 */
package com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailEditFragment;

import androidx.core.content.res.ResourcesCompat;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galnorio.sportterminal.R;


@SuppressLint("ResourceAsColor")
public class LotteryTypeDetailEditItem {

    /**
     * Set only by the constructor, since no setter exists for it.
     */
    private boolean m_isBonusNumber;
    private boolean m_isSelected;
    /**
     * When true, this flag decides the styling and the bonus flag is ignored.
     */
    private boolean m_isSpecial;

    public LotteryTypeDetailEditItem(boolean isBonusNumber, boolean isSelected, boolean isSpecial) {
        m_isBonusNumber = isBonusNumber;
        m_isSelected = isSelected;
        m_isSpecial = isSpecial;
    }

    public void configureCellView(ConstraintLayout layout, int index) {
        TextView number = layout.findViewById(R.id.lottery_type_edit_text_view);
        // Reset to white on every call, because a recycled cell may still carry black text from a
        // selected special cell.
        number.setTextColor(Color.WHITE);

        // A special cell shows its plain number on dark grey when unselected, and on yellow with
        // black text when selected.
        if (m_isSpecial) {
            number.setText(String.valueOf(index + 1));

            if (!m_isSelected) {
                layout.findViewById(R.id.lottery_type_edit_text_view).setBackground(ResourcesCompat.getDrawable
                        (layout.getResources(), R.drawable.dark_grey_background_circle, null));
            } else {
                layout.findViewById(R.id.lottery_type_edit_text_view).setBackground(ResourcesCompat.getDrawable
                        (layout.getResources(), R.drawable.yellow_background_circle, null));

                number.setTextColor(Color.BLACK);
            }
        } else {
            // A regular number shows dark grey when unselected and blue when selected.
            if (!m_isBonusNumber) {
                number.setText(String.valueOf(index + 1));

                if (!m_isSelected) {
                    layout.findViewById(R.id.lottery_type_edit_text_view).setBackground(ResourcesCompat.getDrawable
                            (layout.getResources(), R.drawable.dark_grey_background_circle, null));
                } else {
                    layout.findViewById(R.id.lottery_type_edit_text_view).setBackground(ResourcesCompat.getDrawable
                            (layout.getResources(), R.drawable.blue_background_circle, null));
                }
            } else {
                // A bonus cell at index 2 reads "B3". It uses a lighter grey when unselected and
                // the same blue as regular numbers when selected.
                number.setText(String.format("B%s", (index + 1)));

                if (!m_isSelected) {
                    layout.findViewById(R.id.lottery_type_edit_text_view).setBackground(ResourcesCompat.getDrawable
                            (layout.getResources(), R.drawable.lite_selected_grey_background_circle, null));
                } else {
                    layout.findViewById(R.id.lottery_type_edit_text_view).setBackground(ResourcesCompat.getDrawable
                            (layout.getResources(), R.drawable.blue_background_circle, null));
                }
            }
        }
    }

    public boolean getIsSelected() {
        return m_isSelected;
    }

    public boolean getIsSpecial() {
        return m_isSpecial;
    }

    /**
     * Takes effect only when configureCellView next runs on a cell.
     */
    public void setIsSelected(boolean isSelected) {
        m_isSelected = isSelected;
    }

    public void setIsSpecial(boolean isSpecial) {
        m_isSpecial = isSpecial;
    }
}
