package com.galnorio.sportterminal.ui.lotto.lottoBettingDetailFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;


import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;
import com.galnorio.sportterminal.util.CustomComparator;

import java.util.ArrayList;
import java.util.List;

/**
 * List of bet types for a lotto draw; selection state lives in GSportsLottoTraditionnalManager,
 * not in the list view.
 */
public class LottoBettingDetailFragment extends ListFragment implements View.OnClickListener {

    private LottoBettingDetailArrayAdapter m_lottoBettingDetailArrayAdapter;
    private GSportsActivityInterface m_activityListener;
    private View m_thisFragment;

    /**
     * The list is rebuilt each time the view is created, and sorted after the adapter is set so
     * the first draw already shows the sorted order.
     */
    private void displayLottoBettingDetailList() {
        List<LottoBettingDetailItem> lottoBettingDetailItems = new ArrayList<>();
        lottoBettingDetailItems.add(new LottoBettingDetailItem(10, LottoBettingDetailItem.ELottoBettingDetailType.odd_even));
        lottoBettingDetailItems.add(new LottoBettingDetailItem(15, LottoBettingDetailItem.ELottoBettingDetailType.under_over));
        lottoBettingDetailItems.add(new LottoBettingDetailItem(7, LottoBettingDetailItem.ELottoBettingDetailType.range));
        lottoBettingDetailItems.add(new LottoBettingDetailItem(5, LottoBettingDetailItem.ELottoBettingDetailType.bullseye));
        lottoBettingDetailItems.add(new LottoBettingDetailItem(190, LottoBettingDetailItem.ELottoBettingDetailType.hits));
        m_lottoBettingDetailArrayAdapter = new LottoBettingDetailArrayAdapter(getActivity(), R.layout.lotto_bet_detail_item, lottoBettingDetailItems);
        m_lottoBettingDetailArrayAdapter.setButtonsListener(this);
        setListAdapter(m_lottoBettingDetailArrayAdapter);
        m_lottoBettingDetailArrayAdapter.sort(new CustomComparator());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement GSportsActivityInterface; otherwise attaching fails
        // with a ClassCastException carrying a built message.
        try {
            m_activityListener = (GSportsActivityInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement GSportActivity Interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        m_thisFragment = inflater.inflate(R.layout.lotto_bet_detail_fragment, container, false);
        return m_thisFragment;
    }

    /**
     * Re-sorts before clearing the selection, which puts back the order changed by
     * selectListItemByShortcut.
     */
    public void onDeselectLottoBettingDetailItem() {
        m_lottoBettingDetailArrayAdapter.replaceItem();
        GSportsLottoTraditionnalManager.getInstance().setSelectedLottoBettingDetailItem(null);
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // Clicks are ignored while a lotto placement is in progress, so the selection cannot
        // change mid-placement.
        if (!GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess) {
            super.onListItemClick(list, view, position, id);
            LottoBettingDetailItem lottoBettingDetailItem = m_lottoBettingDetailArrayAdapter.getItem(position);
            // Clicking the already selected item clears the selection; clicking any other item
            // selects it.
            if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoBettingDetailItem() != null && GSportsLottoTraditionnalManager.getInstance().getSelectedLottoBettingDetailItem().getId().equals(lottoBettingDetailItem.getId())) {
                onDeselectLottoBettingDetailItem();
            } else {
                GSportsLottoTraditionnalManager.getInstance().setSelectedLottoBettingDetailItem(lottoBettingDetailItem);
            }
            // Redraw needed because row colours depend on the manager's selection, not on the
            // adapter's data.
            m_lottoBettingDetailArrayAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        displayLottoBettingDetailList();
    }

    /**
     * Selects the item, moves it to the top and scrolls there; the item must be one of the
     * adapter's entries, because remove matches it with equals.
     */
    public void selectListItemByShortcut(LottoBettingDetailItem lottoBettingDetailItem) {
        GSportsLottoTraditionnalManager.getInstance().setSelectedLottoBettingDetailItem(lottoBettingDetailItem);
        m_lottoBettingDetailArrayAdapter.remove(lottoBettingDetailItem);
        m_lottoBettingDetailArrayAdapter.insert(lottoBettingDetailItem, 0);
        m_lottoBettingDetailArrayAdapter.notifyDataSetChanged();
        getListView().requestFocus();
        getListView().setSelection(0);
    }

    @Override
    public void onClick(View view) {
    }
}
