/*
 * Holds one row of the lotto product list: a game id, the draw it currently shows, its kind and an
 * optional countdown timer owned by the list fragment. configureCellView fills a row layout by
 * looking up the game and draw in Realm by id, so the row shows stored data rather than values
 * kept in the item. The draw id can change over time through setDrawId as the fragment's timers
 * advance it.
 */
package com.galnorio.sportterminal.ui.lotto.lottoProductsList;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnorio.common.model.lotto.Draw;
import com.galnorio.common.model.lotto.LottoData;
import com.galnorio.sportterminal.R;


import app.data.DateFormatter;
import app.data.RealmProvider;

import io.realm.Realm;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class LottoProductItem
{
    /**
     * Set by the list fragment for Rapidos items; the fragment cancels it on refresh and teardown.
     */
    private CountDownTimer m_countdownTimer;
    private Long m_lottoDataId;

    /**
     * Mutable because the fragment's timer moves the item to the next draw when betting closes.
     */
    private Long m_drawId;
    public enum ELottoProductItemType
    {
        traditionnalLotto,
        lottoBetting,
        rapidos
    }

    private ELottoProductItemType m_lottoProductItemType;

    public LottoProductItem(Long lottoDataId, Long drawId, ELottoProductItemType lottoProductItemType)
    {
        m_lottoDataId = lottoDataId;
        m_drawId = drawId;
        m_lottoProductItemType = lottoProductItemType;
    }

    public void configureCellView(LinearLayout listItem, View.OnClickListener onClickDelegate)
    {
        Context context = listItem.getContext();
        Resources resources = listItem.getResources();
        TextView lottoProductItemId = listItem.findViewById(R.id.lotto_item_id );
        TextView lottoProductPlayNow = listItem.findViewById( R.id.lotto_item_play_now );
        TextView lottoProductItemName = listItem.findViewById( R.id.lotto_item_name );
        TextView lottoProductItemEndTime = listItem.findViewById( R.id.lotto_item_end_time );
        TextView lottoProductItemAmount = listItem.findViewById( R.id.lotto_item_amount );
        TextView lottoProductItemResults = listItem.findViewById( R.id.lotto_item_results );

        // Hidden by default and shown only for Rapidos, so a reused row does not keep the label
        // from an earlier item.
        lottoProductItemResults.setVisibility( View.GONE );

        NumberFormat nf = NumberFormat.getInstance(Locale.US);

        switch (m_lottoProductItemType)
        {
            case traditionnalLotto:
                // The format prints the id followed by a literal digit: id 42 becomes "421" here
                // and "422" for lotto betting.
                lottoProductItemId.setText(String.format(Locale.getDefault(), "%d1", m_lottoDataId));
                lottoProductPlayNow.setText(R.string.play_traditionnal_lotto);
                break;
            case lottoBetting:
                lottoProductItemId.setText(String.format(Locale.getDefault(), "%d2", m_lottoDataId));
                lottoProductPlayNow.setText(R.string.play_lotto_betting);
                break;
            case rapidos:
                lottoProductItemId.setText(String.format(Locale.getDefault(), "%d1", m_lottoDataId));
                lottoProductPlayNow.setText(R.string.play_rapidos);

                lottoProductItemResults.setVisibility(View.VISIBLE);
                lottoProductItemResults.setText(String.format("* %s", context.getString(R.string.results)));
                if (onClickDelegate != null) {
                    lottoProductItemResults.setOnClickListener(onClickDelegate);
                    // The tag lets the fragment's click handler get this item back from the
                    // clicked view.
                    lottoProductItemResults.setTag(this);
                }
                break;
        }

        Realm realm = null;
        try {
            realm = RealmProvider.getInstance().getRealm();

            LottoData lottoData = realm.where(LottoData.class).equalTo("id", m_lottoDataId).findFirst();
            // A missing game, a missing draw or a passed close time each show a placeholder, hide
            // the amount and grey the play button, then stop.
            if (lottoData == null) {
                lottoProductItemName.setText(context.getString(R.string.pending));
                lottoProductItemAmount.setVisibility(View.GONE);
                lottoProductItemEndTime.setText(context.getString(R.string.pending));
                lottoProductPlayNow.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.grey_background_rectangle, null));
                return;
            }
            lottoProductItemName.setText(lottoData.getName());

            Draw draw = lottoData.getDraws().where().equalTo("id", m_drawId).findFirst();
            if (draw == null) {
                lottoProductItemAmount.setVisibility(View.GONE);
                lottoProductItemEndTime.setText(context.getString(R.string.pending));
                lottoProductPlayNow.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.grey_background_rectangle, null));
                return;
            }

            Date mCloseBetTime = draw.getCloseBetTime();
            if (mCloseBetTime.before(new Date())) {
                lottoProductItemEndTime.setText(context.getString(R.string.close_bet_time_expired));
                lottoProductItemAmount.setVisibility(View.GONE);
                lottoProductPlayNow.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.grey_background_rectangle, null));
                return;
            }

            String CurrencyCode = lottoData.getCurrencyCode();
            // Without a currency code the method stops and leaves the amount, end time and button
            // as they were.
            if (CurrencyCode == null) return;

            String jackpot = null;

            // Bet type 3 shows the special jackpot when the draw has one; otherwise, and for every
            // other type, the regular jackpot is used.
            if (lottoData.getBetTypeId() == 3L) {
                Double specialJackpot = draw.getSpecialJackpot();

                if (specialJackpot != null) {
                    // US number formatting groups digits, so 1234567.5 with code "EUR" reads "EUR
                    // 1,234,567.5".
                    jackpot = String.format("%s %s", CurrencyCode, nf.format(specialJackpot));
                }
            }

            if (jackpot == null) {
                Double jp = draw.getJackpot();
                if (jp != null) {
                    jackpot = String.format("%s %s", CurrencyCode, nf.format(jp));
                }
            }

            if (jackpot != null) {
                lottoProductItemAmount.setVisibility(View.VISIBLE);
                lottoProductItemAmount.setText(jackpot);
            } else {
                // With no jackpot of either kind, the amount is hidden.
                lottoProductItemAmount.setVisibility(View.GONE);
            }

            // Blue marks a playable row; the three fallback cases above use grey.
            lottoProductPlayNow.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.blue_background_item, null));

            lottoProductItemEndTime.setText(DateFormatter.format(mCloseBetTime));
        }catch(Exception ex){

        }
        finally {
            // The Realm is closed on every path, including the early returns and any swallowed
            // error.
            RealmProvider.close(realm);
        }
    }

    public Long getLottoDataId()
    {
        return m_lottoDataId;
    }
    public Long getDrawId() { return m_drawId; }
    public ELottoProductItemType getLottoProductItemType() { return m_lottoProductItemType; }
    public CountDownTimer getCountDownTimer() { return m_countdownTimer; }

    public void setCountDownTimer(CountDownTimer timer) { m_countdownTimer = timer; }

    public void setDrawId(Long drawId) {m_drawId = drawId; }
}
