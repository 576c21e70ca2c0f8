/*
 * Holds one draw result and fills a results row with it. The constructor turns the comma-separated
 * winning numbers into integers. configureCellView writes the name, draw id and date into fixed
 * views, then rebuilds two rows of generated views: a label per winning number, and a circled
 * number below each one. Both rows therefore always have as many entries as there are numbers.
 */
package com.galnorio.sportterminal.ui.lotto.lottoResults;

import androidx.core.content.res.ResourcesCompat;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.customviews.SquaredTextView;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LottoResultsItem {

    private Date drawDate;
    private Long drawId;
    private String drawName;
    private Double jackpot;
    private Long lotteryTypeId;
    private Double specialJackpot;
    /**
     * Never null; it is empty when no numbers were given.
     */
    private List<Integer> winningNumbers;

    public LottoResultsItem(Date drawDate, Long drawId, String drawName, Double jackpot,
                            Long lotteryTypeId, Double specialJackpot, String winningNumbers) {
        this.drawDate = drawDate;
        this.drawId = drawId;
        this.drawName = drawName;
        this.jackpot = jackpot;
        this.lotteryTypeId = lotteryTypeId;
        this.specialJackpot = specialJackpot;
        this.winningNumbers = new ArrayList<>();

        // Null or empty text gives no numbers. Otherwise each comma-separated part must be a bare
        // integer: "3,17,42" gives [3, 17, 42]. "3, 17" or ",3" throws NumberFormatException
        // because of the space or the empty first part, while a trailing comma is dropped by
        // split.
        if (winningNumbers != null && !winningNumbers.isEmpty()) {
            String winningNumbersSplit[] = winningNumbers.split(",");
            for (String winningNumber : winningNumbersSplit) {
                this.winningNumbers.add(Integer.parseInt(winningNumber));
            }
        }
    }

    public void configureCellView(@NonNull LinearLayout rowView) {
        // Uses the default locale and shows day-month-year followed by 24-hour time, so a draw at
        // 14:05 ends in "14:05".
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");

        TextView lottoResultName = rowView.findViewById(R.id.lotto_result_name);
        lottoResultName.setText(drawName);

        TextView lottoDrawResultId = rowView.findViewById(R.id.lotto_draw_result_id);
        // Prefixes the id with the R.string.rapidos text and a #, giving "<rapidos text> #1234"
        // for id 1234.
        lottoDrawResultId.setText(String.format(Locale.getDefault(), "%s #%d", rowView.getContext().getString(R.string.rapidos), drawId));

        TextView drawDateTv = rowView.findViewById(R.id.lotto_draw_result_date);
        drawDateTv.setText(dateFormat.format(drawDate));

        LinearLayout resultsPrizeTitleLayout = rowView.findViewById(R.id.lotto_results_main_numbers_title_layout);
        // Both generated rows are cleared first because recycled rows still carry the previous
        // item's views.
        resultsPrizeTitleLayout.removeAllViews();

        for (int i = 0; i < winningNumbers.size(); i++) {
            TextView newTv = new TextView(rowView.getContext());
            LinearLayout.LayoutParams newTvLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins here and below are in pixels.
            newTvLayoutParams.setMargins(10, 0, 15, 0);

            // Labels come from string resources named shortcut_1, shortcut_2 and so on, looked up
            // by name. A missing name gives id 0, and getString then throws
            // Resources.NotFoundException.
            String variableName = "shortcut_" + (i + 1);
            int resourceId = rowView.getContext().getResources().getIdentifier(variableName, "string", rowView.getContext().getPackageName());
            String resource = rowView.getContext().getString(resourceId);
            newTv.setText(resource);

            newTv.setTextColor(Color.WHITE);
            newTv.setGravity(Gravity.CENTER);
            newTv.setLayoutParams(newTvLayoutParams);

            resultsPrizeTitleLayout.addView(newTv);
        }

        LinearLayout resultsPrizeLayout = rowView.findViewById(R.id.lotto_results_main_numbers_layout);
        resultsPrizeLayout.removeAllViews();


        for (int i = 0; i < winningNumbers.size(); i++) {
            new LinearLayout(rowView.getContext()).setOrientation(LinearLayout.VERTICAL);

            SquaredTextView squaredTextView = new SquaredTextView(rowView.getContext());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(5, 5, 5, 5);

            // Single-digit numbers get a leading space so every number shows as two characters: 7
            // shows as " 7", and 42 as "42".
            squaredTextView.setText((String.valueOf(winningNumbers.get(i)).length() == 1 ? " " + winningNumbers.get(i) : String.valueOf(winningNumbers.get(i))));
            squaredTextView.setPadding(10, 10, 10, 10);
            squaredTextView.setTextColor(Color.WHITE);
            squaredTextView.setGravity(Gravity.CENTER);
            squaredTextView.setBackground(ResourcesCompat.getDrawable(rowView.getResources(), R.drawable.dark_grey_background_circle, null));
            squaredTextView.setLayoutParams(layoutParams);

            resultsPrizeLayout.addView(squaredTextView);
        }
    }

    // GETTERS AND SETTERS

    public Date getDrawDate() {
        return drawDate;
    }
}
