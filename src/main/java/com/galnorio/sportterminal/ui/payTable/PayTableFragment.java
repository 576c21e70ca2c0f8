/*
 * Shows the pay table for the lotto currently selected in GSportsLottoTraditionnalManager.
 * onCreateView inflates the layout and reads the selected LottoData from Realm to set the headings
 * and currency. It then takes the manager's prize list, merges bonus rows with equal match numbers
 * into one, and adds one column per prize to the payout layout. The OK button reports back through
 * GSportsActivityInterface, which the host activity must implement. setPayTableLayout reads
 * m_thisFragment, so it works only after the view has been inflated.
 */
package com.galnorio.sportterminal.ui.payTable;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;


import app.data.RealmProvider;

import com.galnorio.common.model.lotto.LottoData;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.lotto.LotteryPrize;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;

import io.realm.Realm;

import java.text.Format;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class PayTableFragment extends Fragment implements View.OnClickListener {

    private GSportsActivityInterface m_activityListener;
    /**
     * Root view inflated in onCreateView. setPayTableLayout also uses it to reach the bonus
     * heading that all columns share.
     */
    private View m_thisFragment;

    /*
     This method will merge all Match bonus prize of the fetched LotteryPrize list
     */
    private void mergeBonusPrizes(List<LotteryPrize> p_lotteryPrizes) {
        // Rewrites the list in place. A row with a bonus absorbs the payouts of the rows directly
        // after it whose match numbers are equal, and stops at the first row that differs. For
        // example, rows (5, bonus 1, 100), (5, no bonus, 50), (4, no bonus, 20) become (5, bonus
        // 1, 150) and (4, no bonus, 20).
        for( int i_Count = 0; i_Count < p_lotteryPrizes.size(); i_Count ++) {
            double currentPrizeAmount = 0D;

            if(p_lotteryPrizes.get(i_Count).getMatchBonus() > 0) {
                // Only rows with a bonus collect amounts. The rows added in are removed from
                // the list, so they are not drawn again.
                currentPrizeAmount = p_lotteryPrizes.get(i_Count).getPayOut();
                // There is no increment here: remove shifts the next row into the same index, so
                // the loop checks that index again until a different row breaks out or the list
                // ends.
                for(int i_BonusMatcCount = i_Count +1; i_BonusMatcCount < p_lotteryPrizes.size(); ) {
                    if(p_lotteryPrizes.get(i_Count).getMatchNumbers().equals(p_lotteryPrizes.get(i_BonusMatcCount).getMatchNumbers())){
                        currentPrizeAmount += p_lotteryPrizes.get(i_BonusMatcCount).getPayOut();
                        p_lotteryPrizes.remove(i_BonusMatcCount);
                    }
                    else {
                        break;
                    }
                }

                p_lotteryPrizes.get(i_Count).setPayOut(currentPrizeAmount);
            }

        }
    }

    /*
        This method set the pay table layout in the Fragment
     */
    private void setPayTableLayout(LinearLayout layout,LotteryPrize p_lotteryPrize) {
        // Each prize becomes one vertical column holding its match numbers, an optional bonus and
        // the payout, appended to the given layout. The margins, padding and minimum width are in
        // pixels.
        LinearLayout payoutLayout =  new LinearLayout(getContext());
        payoutLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        layoutParams.setMargins(7,0,7,0);

        payoutLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        payoutLayout.setLayoutParams(layoutParams);
        payoutLayout.setMinimumWidth(50);
        TextView matchNumberTextView = new TextView(getContext());
        TextView matchBonusTextView = new TextView(getContext());
        TextView payOutTextView = new TextView(getContext());

        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        payOutTextView.setLayoutParams(layoutParams);
        payOutTextView.setTextColor(Color.WHITE);
        payOutTextView.setPadding(5,0,5,0);
        payOutTextView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 14);

        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,0,0,10);
        matchNumberTextView.setLayoutParams(layoutParams);
        matchNumberTextView.setTextColor(Color.BLACK);
        matchNumberTextView.setPadding(5,0,5,0);
        matchNumberTextView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 14);

        // Reuses the params object already given to the match number view, so both views share the
        // 10-pixel bottom margin.
        matchBonusTextView.setLayoutParams(layoutParams);
        matchBonusTextView.setTextColor(Color.BLACK);
        matchBonusTextView.setPadding(5,0,5,0);
        matchBonusTextView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 14);

        /*Setting payOut value*/
        Double payOut = p_lotteryPrize.getPayOut();
        //Format the payout to have thousand separators
        Format formatter = NumberFormat.getInstance(Locale.US);
        // NumberFormat for Locale.US groups thousands with commas and keeps up to three decimals.
        // A multiplication prize of 1500 shows as X1,500, a payout of 2500.25 shows as 2,500.25,
        // and a null payout shows as ?.
        if (payOut != null) {
            StringBuilder payOutText = new StringBuilder();
            if(p_lotteryPrize.getIsPayMultiplication() == true) {
                payOutText.append("X");
            }

            payOutTextView.setText(payOutText.append(formatter.format(payOut)));
        }
        else {
            payOutTextView.setText("?");
        }

        // Set match numbers and bonus text
        matchNumberTextView.setText(String.format("%s", p_lotteryPrize.getMatchNumbers()));
        if(p_lotteryPrize.getMatchBonus() > 0) {
            matchBonusTextView.setText(String.format("%s", p_lotteryPrize.getMatchBonus()));
        }
        else {
            // The bonus heading belongs to the whole fragment, so a single prize without a bonus
            // hides it for every column.
            m_thisFragment.findViewById(R.id.pay_table_bonus_title).setVisibility(View.GONE);
        }


        payoutLayout.addView(matchNumberTextView);

        if(p_lotteryPrize.getMatchBonus() > 0) {
            payoutLayout.addView(matchBonusTextView);
        }

        payoutLayout.addView(payOutTextView);

        layout.addView(payoutLayout);
    }

    /**
     * Attaching to an activity that does not implement GSportsActivityInterface fails here with a
     * ClassCastException.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            m_activityListener = (GSportsActivityInterface) context;
        } catch(ClassCastException e) {
            throw new ClassCastException(context + "must implement GSportActivity " +
                    "Interface");
        }
    }

    @Override
    public void onClick(View p_view) {
        // Only the OK button is registered with this listener, and it asks the activity to dismiss
        // the pay table.
        if(p_view.getId() == R.id.pay_table_ok) {
            if (m_activityListener != null) {
                m_activityListener.onDismissPayTableFragment();
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        m_thisFragment = inflater.inflate(
                R.layout.pay_table_fragment, container, false);

        LinearLayout payoutListLayout = m_thisFragment.findViewById(R.id.pay_table_show_payout_layout);
        // Set the event listener for pay table buuton to this object
        m_thisFragment.findViewById(R.id.pay_table_ok).setOnClickListener(this);
        GSportsLottoTraditionnalManager lottoManager = GSportsLottoTraditionnalManager.getInstance();

        // Without a manager, a selected lotto id or a matching LottoData, the inflated layout is
        // returned with its default headings and no prize columns.
        if (lottoManager == null) {
            return m_thisFragment;
        }

        Long id = lottoManager.getSelectedLottoDataId();
        if (id == null) {
            return m_thisFragment;
        }
        Realm realm = null;
        try {
            realm = RealmProvider.getInstance().getRealm();

            LottoData lottoData = realm.where(LottoData.class).equalTo("id",
                    id).findFirst();

            // The heading defaults to match_numbers, and a bet type id of 6 switches it to
            // matching_positions.
            int matchingTitleResource = R.string.match_numbers;
            if(lottoData == null) {
                return m_thisFragment;
            }
            else if(lottoData.getBetTypeId() == 6) {
                matchingTitleResource = R.string.matching_positions;
            }

            ((TextView)m_thisFragment.findViewById(R.id.pay_table_main_title)).setText(getString(
                    matchingTitleResource));
            ((TextView)m_thisFragment.findViewById(R.id.pay_table_payout_title)).setText(
                    String.format("%s (%s)", getString(R.string.payout),
                    lottoData.getCurrencyCode()));
            // mergeBonusPrizes removes entries from this returned list itself, since no copy is
            // made here.
            List<LotteryPrize> lotteryPrizes = lottoManager.getLotteryPrizes();

            // Merge the prizes with bonus match matching numbers to have only one row
            mergeBonusPrizes(lotteryPrizes);
            for (LotteryPrize prize : lotteryPrizes) {
                // Set and display in the Fragment
                setPayTableLayout(payoutListLayout, prize);
            }
        }
        catch (Exception ex) {

        }
        finally {
            // Closes the Realm on every path out of the try, including the early return when no
            // LottoData is found. Any exception thrown while loading or drawing is caught and
            // ignored, so the view is returned with whatever columns were added before it.
            RealmProvider.close(realm);
        }
        return m_thisFragment;
    }

}
