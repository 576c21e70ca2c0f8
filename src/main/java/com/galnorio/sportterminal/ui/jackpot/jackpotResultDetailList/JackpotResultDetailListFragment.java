package com.galnorio.sportterminal.ui.jackpot.jackpotResultDetailList;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;


import com.galnorio.common.model.pool.PoolEvent;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;

import io.realm.RealmResults;
import io.realm.Sort;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import config.BettingConfig;

import searchbar.SearchBarClickListener;

/**
 * A fragment representing a list of Jackpot ticket result detail items.
 */

public class JackpotResultDetailListFragment extends ListFragment {
    private View m_fragment;
    private GSportsActivityInterface m_activityListener;

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement GSportsActivityInterface; the cast fails early here
        // rather than on first navigation.
        try {
            m_activityListener = (GSportsActivityInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + "must implement GSportActivity Interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the superclass is discarded and replaced by the custom layout.
        super.onCreateView(inflater, container, savedInstanceState);

        m_fragment = inflater.inflate(R.layout.jackpot_result_detail_list_fragment, container, false);

        // Kind 0 of SearchBarClickListener is wired to the "less" header control, which leads back
        // to the results pools list.
        m_fragment.findViewById(R.id.jackpot_result_detail_header_less).setOnClickListener(new SearchBarClickListener(0, this));

        return m_fragment;
    }

    /**
     * Does nothing if the fragment was never attached to a listener.
     */
    private void openResultsPools(View view) {
        if (m_activityListener != null) {
            m_activityListener.onShowPoolsFragment(GSportJackpotManager.EJackpotViewType.results);
        }
    }

    /**
     * The header icon is chosen by exact, case-sensitive sport name; unknown names leave the icon
     * unchanged.
     */
    private void setHeaderIcon() {
        ImageView headerIcon = m_fragment.findViewById(R.id.jackpot_result_detail_header_icon);

        switch (BettingConfig.instance.currentGame.getSportTypeName()) {
            case "Soccer":
                headerIcon.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.soccer, null));
                break;

            case "Tennis":
                headerIcon.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.tennis, null));
                break;

            case "Baseball":
                headerIcon.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.baseball, null));
                break;

            case "Basketball":
                headerIcon.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.basket_ball, null));
                break;

            case "Motor sport":
                headerIcon.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.motor_sport, null));
                break;

            // The key is spelled "IceHokey" and must match the configured sport name exactly.
            case "IceHokey":
                headerIcon.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.ice_hockey, null));
                break;

            case "Snooker":
                headerIcon.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.snooker, null));
                break;

            case "Badminton":
                headerIcon.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.badminton, null));
                break;

            case "F1":
                headerIcon.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.f_one, null));
                break;

            case "Golf":
                headerIcon.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.golf, null));
                break;

            case "Bowls":
                headerIcon.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.bowls, null));
                break;

            case "Rugby":
                headerIcon.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.rugby, null));
                break;

            case "Football":
                headerIcon.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.football, null));
                break;

            case "Volleyball":
                headerIcon.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.volleyball, null));
                break;

            case "Boxing":
                headerIcon.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.boxing, null));
                break;

            default:
                break;
        }
    }

    /**
     * Initializes the list of JackpotResultDetailItem.
     */
    public void displayJackpotResultDetailList() {
        // Must run after onCreateView, because it reads m_fragment.
        setHeaderIcon();

        // US locale groups thousands with commas regardless of device language, e.g. 1250000 shows
        // as "1,250,000".
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        ((TextView)m_fragment.findViewById(R.id.jackpot_result_detail_header_title)).setText(
                String.format("%s - %s %s",
                BettingConfig.instance.currentGame.getName(),
                BettingConfig.instance.currentGame.getCurrencyCode(),
                format.format(BettingConfig.instance.currentGame.getPrizes().get(0).getCurrentPrize())));

        // Only the first prize is shown in the title, so getPrizes must not be empty.
        List<JackpotResultDetailItem> items = new ArrayList<>();

        // Events are listed in ascending showOrder, which is also the "#" number shown in each
        // row.
        RealmResults<PoolEvent> results = BettingConfig.instance.currentGame.getEvents().where().sort("showOrder", Sort.ASCENDING).findAll();
        for (int i = 0; i < results.size(); i++) {
            items.add(new JackpotResultDetailItem(results.get(i)));
        }

        // The adapter is set only while the fragment is attached; otherwise the list is left as it
        // was.
        if (getActivity() != null) {
            //Bind the created items to the list view.
            setListAdapter(new JackpotResultDetailArrayAdapter(getActivity(), R.layout.jackpot_result_detail_item, items));
        }
    }

    /**
     * Static entry point that lets the header click listener reach the private openResultsPools
     * method.
     */
    public static void onHeaderLessClicked(JackpotResultDetailListFragment jackpotResultDetailList, View v) {
        jackpotResultDetailList.openResultsPools(v);
    }
}
