/*
 * Holds one betting-detail row: an id, a bet type and a chosen ball position that can be cycled.
 * configureCellView fills a row view with the id and a type label, looked up as a string resource
 * named after the enum constant. For every type except hits it builds six position labels once and
 * shows arrow buttons wired to BallSelectListener. For hits it hides the arrows and shows the
 * "any" string. It then rebuilds the odds boxes. selectNextBall and selectPreviousBall step the
 * chosen position around the label array and update the row's text.
 */
package com.galnorio.sportterminal.ui.lotto.lottoBettingDetailFragment;

import androidx.core.content.res.ResourcesCompat;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnorio.sportterminal.R;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ballselect.BallSelectListener;

public class LottoBettingDetailItem {

    /**
     * The constant names are also used as string resource names in configureCellView, so renaming
     * a constant changes which label is found.
     */
    public enum ELottoBettingDetailType {
        odd_even,
        under_over,
        range,
        bullseye,
        hits
    }

    /**
     * Rows are matched by this id with equals in the adapter and fragment.
     */
    private Integer m_id;
    private ELottoBettingDetailType m_lottoBettingDetailType;

    /**
     * Text shown in the ball label. It is set by configureNumberPicker, by the stepping methods,
     * or to the "any" string for hits.
     */
    private String m_selectedBall;
    /**
     * Stays null until the first configureCellView call for a type other than hits; it is never
     * filled for hits.
     */
    private String[] m_balls;
    /**
     * Index into m_balls; the stepping methods keep it between 0 and m_balls.length - 1.
     */
    private int m_selectedBallIndex;

    public LottoBettingDetailItem(Integer id, ELottoBettingDetailType lottoBettingDetailType) {
        this.m_id = id;
        this.m_lottoBettingDetailType = lottoBettingDetailType;

    }

    /**
     * Clearing the container first keeps a recycled row from collecting duplicate boxes when it is
     * bound again.
     */
    private void buildLottoBettingOdds(RelativeLayout cell) {
        LinearLayout layoutToAdd = cell.findViewById(R.id.lotto_betting_detail_item_place_bet_layout);
        layoutToAdd.setVisibility(View.VISIBLE);
        layoutToAdd.removeAllViews();
        int numberOfOddsForType = 0;
        boolean showNumber = false;
        LinearLayout.LayoutParams layoutParams = null;
        // Boxes per type: odd_even 2, under_over 2, range 4, bullseye 1 and hits 3. Bullseye and
        // hits also get a leading number box.
        switch (m_lottoBettingDetailType) {
            case odd_even:
                numberOfOddsForType = 2;
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                break;
            case under_over:
                numberOfOddsForType = 2;
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                break;
            case range:
                numberOfOddsForType = 4;
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                break;
            case bullseye:
                numberOfOddsForType = 1;
                showNumber = true;
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                break;
            case hits:
                numberOfOddsForType = 3;
                showNumber = true;
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                break;
        }

        // The number box is added before the loop, so it sits first in the row.
        if (showNumber) {
            LinearLayout.LayoutParams layoutParamsNumberText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsNumberText.gravity = Gravity.CENTER;
            TextView textView = new TextView(cell.getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cell.getResources().getDimension(R.dimen.medium_text_size));
            textView.setText("#number");
            textView.setTextColor(Color.WHITE);
            textView.setBackground(ResourcesCompat.getDrawable(cell.getResources(), R.drawable.menu_bar_dark_blue_bg_rectangle, null));
            textView.setLayoutParams(layoutParamsNumberText);
            textView.setGravity(Gravity.CENTER);
            layoutToAdd.addView(textView);
        }
        // Each pass adds one vertical box with an "Odd" label above a yellow value. For range this
        // gives 4 boxes.
        for (int i = 0; i < numberOfOddsForType; i++) {
            LinearLayout.LayoutParams layoutParamsOddText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsOddText.setMargins(0, 1, 0, 0);
            layoutParamsOddText.gravity = Gravity.CENTER_HORIZONTAL;
            LinearLayout.LayoutParams layoutParamsOddNumber = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsOddNumber.setMargins(0, 0, 0, 1);
            layoutParamsOddNumber.gravity = Gravity.CENTER_HORIZONTAL;

            LinearLayout linearLayout = new LinearLayout(cell.getContext());
            linearLayout.setTag("lottoBetting1");
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            // All boxes share this one layoutParams object (weight 0.2), so every box ends up with
            // the same 2-pixel start and end margins.
            layoutParams.setMarginStart(2);
            layoutParams.setMarginEnd(2);
            linearLayout.setLayoutParams(layoutParams);

            TextView textOdd = new TextView(cell.getContext());
            textOdd.setTextSize(TypedValue.COMPLEX_UNIT_PX, cell.getResources().getDimension(R.dimen.medium_text_size));
            textOdd.setText("Odd");
            textOdd.setTextColor(Color.WHITE);
            textOdd.setLayoutParams(layoutParamsOddText);
            textOdd.setGravity(Gravity.CENTER_HORIZONTAL);
            textOdd.setMaxLines(1);
            textOdd.setEllipsize(TextUtils.TruncateAt.END);

            TextView textNumber = new TextView(cell.getContext());
            textNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, cell.getResources().getDimension(R.dimen.medium_text_size));
            textNumber.setText("2.11");
            textNumber.setTextColor(ResourcesCompat.getColor(cell.getResources(), R.color.yellow, null));
            textNumber.setLayoutParams(layoutParamsOddNumber);
            textNumber.setGravity(Gravity.CENTER_HORIZONTAL);

            linearLayout.addView(textOdd);
            linearLayout.addView(textNumber);
            linearLayout.setBackground(ResourcesCompat.getDrawable(cell.getResources(), R.drawable.dark_grey_background_rectangle, null));
            layoutToAdd.addView(linearLayout);
        }
    }


    public void configureCellView(RelativeLayout cell, View.OnClickListener clickListener, int tag) {

        TextView lottoBettingDetailId = cell.findViewById(R.id.lotto_betting_detail_item_id);
        lottoBettingDetailId.setText(String.valueOf(m_id));

        // Looks up a string resource with the same name as the constant, for example odd_even.
        // getIdentifier returns 0 when there is none, and then the label keeps whatever text it
        // had.
        int resourceId = cell.getResources().getIdentifier(m_lottoBettingDetailType.toString(), "string", cell.getContext().getPackageName());

        if (resourceId > 0) {
            TextView lottoBettingDetailBetType = cell.findViewById(R.id.lotto_betting_detail_item_bet_type);
            lottoBettingDetailBetType.setText(resourceId);
        }
        // Applies to every type except hits: those rows get a steppable ball position.
        if (!(m_lottoBettingDetailType == ELottoBettingDetailType.hits)) {
            // Six entries, named "1st" to "5th" and "Extra", with ids "1" to "6".
            // configureNumberPicker reads only the names.
            JSONArray selectNumberResults = new JSONArray();
            try {
                JSONObject selectOne = new JSONObject();
                selectOne.put("name", "1st");
                selectOne.put("id", "1");
                selectNumberResults.put(selectOne);
                JSONObject selectTwo = new JSONObject();
                selectTwo.put("name", "2nd");
                selectTwo.put("id", "2");
                selectNumberResults.put(selectTwo);
                JSONObject selectThree = new JSONObject();
                selectThree.put("name", "3rd");
                selectThree.put("id", "3");
                selectNumberResults.put(selectThree);
                JSONObject selectFouthJsonObject = new JSONObject();
                selectFouthJsonObject.put("name", "4th");
                selectFouthJsonObject.put("id", "4");
                selectNumberResults.put(selectFouthJsonObject);
                JSONObject selectFifthJsonObject = new JSONObject();
                selectFifthJsonObject.put("name", "5th");
                selectFifthJsonObject.put("id", "5");
                selectNumberResults.put(selectFifthJsonObject);
                JSONObject selectExtra = new JSONObject();
                selectExtra.put("name", "Extra");
                selectExtra.put("id", "6");
                selectNumberResults.put(selectExtra);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The labels are built once, on the first configuration, so the choice survives
            // redraws of the row.
            if (m_balls == null) {
                configureNumberPicker(selectNumberResults);
            }
            cell.findViewById(R.id.lotto_betting_detail_item_ball_before).setVisibility(View.VISIBLE);
            cell.findViewById(R.id.lotto_betting_detail_item_ball_after).setVisibility(View.VISIBLE);
            // BallSelectListener is given this item, the row, and 0 for the before arrow or 1 for
            // the after arrow. It is attached only when the adapter has a click listener.
            if (clickListener != null) {
                cell.findViewById(R.id.lotto_betting_detail_item_ball_before).setOnClickListener(new BallSelectListener(this, cell, 0));
                cell.findViewById(R.id.lotto_betting_detail_item_ball_after).setOnClickListener(new BallSelectListener(this, cell, 1));
            }
            TextView valueBall = cell.findViewById(R.id.lotto_betting_detail_item_ball_text);
            // Shows the remembered choice, so a redrawn row keeps the position the user stepped
            // to.
            valueBall.setText(m_selectedBall);

        } else {
            cell.findViewById(R.id.lotto_betting_detail_item_ball_before).setVisibility(View.GONE);
            cell.findViewById(R.id.lotto_betting_detail_item_ball_after).setVisibility(View.GONE);
            TextView valueBall = cell.findViewById(R.id.lotto_betting_detail_item_ball_text);
            valueBall.setText(cell.getResources().getString(R.string.any));
            // For hits, the choice is fixed to the "any" string and the arrows stay hidden.
            m_selectedBall = cell.getResources().getString(R.string.any);
        }
        // The odds boxes are rebuilt on every configuration, for every type.
        buildLottoBettingOdds(cell);
    }


    /**
     * Copies each entry's name into m_balls and resets the choice to the first label. Called only
     * while m_balls is null.
     */
    private void configureNumberPicker(JSONArray jsonArray) {
        m_balls = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject;
            try {
                jsonObject = jsonArray.getJSONObject(i);
                m_balls[i] = jsonObject.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // For the six entries built above, m_balls is ["1st", …, "Extra"] and the choice starts at
        // "1st" with index 0.
        m_selectedBall = m_balls[0];
        m_selectedBallIndex = 0;
    }

    /**
     * Requires m_balls to be set, so it applies only to items whose type is not hits. The ball
     * text is looked up inside the given row.
     */
    public static void selectNextBall(LottoBettingDetailItem item, RelativeLayout textView, View view) {
        // The index is pre-incremented and then reduced modulo the length. From index 5 ("Extra")
        // it becomes 6 % 6 = 0 ("1st").
        item.m_selectedBall = item.m_balls[item.m_selectedBallIndex = ++item.m_selectedBallIndex % item.m_balls.length];
        TextView valueBall = textView.findViewById(R.id.lotto_betting_detail_item_ball_text);
        valueBall.setText(item.m_selectedBall);
    }

    public static void selectPreviousBall(LottoBettingDetailItem item, RelativeLayout textView, View view) {
        // Wraps backwards from index 0 to the last entry: "1st" steps to "Extra" (index 5). Like
        // selectNextBall, it needs m_balls set.
        if (item.m_selectedBallIndex == 0) {
            item.m_selectedBallIndex = item.m_balls.length - 1;
        } else {
            item.m_selectedBallIndex -= 1;
        }
        item.m_selectedBall = item.m_balls[item.m_selectedBallIndex];
        TextView valueBall = textView.findViewById(R.id.lotto_betting_detail_item_ball_text);
        valueBall.setText(item.m_selectedBall);
    }

    public Integer getId() {
        return m_id;
    }

}
