/*
 * Lists the lotto games that still have an upcoming draw and lets the user open one or view its
 * results. buildLottoProductList reads LottoData from Realm for the session user's currency, keeps
 * only games with a future draw, and makes one LottoProductItem per game holding its id and next
 * draw id. For Rapidos, each item gets a chain of CountDownTimers that moves it to the next draw
 * when betting closes. The chain for the query's first game also reloads data when few open draws
 * remain. displayLottoTypes builds or rebuilds the adapter, cancelling old timers, and
 * onDestroyView cancels them again; clicks store the selected ids in
 * GSportsLottoTraditionnalManager and ask the host activity to switch fragments.
 */
package com.galnorio.sportterminal.ui.lotto.lottoProductsList;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;


import com.galnorio.common.model.lotto.Draw;
import com.galnorio.common.model.lotto.LottoData;
import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;

import app.data.TerminalSession;
import app.data.RealmProvider;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import database.DatabaseLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LottoProductFragment extends ListFragment implements View.OnClickListener {

    /**
     * Created on the first displayLottoTypes call and reused after that; timer callbacks read it
     * to redraw the list.
     */
    private LottoProductsArrayAdapter m_lottoProductsArrayAdapter;
    private GSportsActivityInterface m_activityListener;

    /**
     * Fills and returns the given list; any exception stops the loop and returns the items added
     * so far, and the Realm is closed in every case.
     */
    private ArrayList<LottoProductItem> buildLottoProductList(ArrayList<LottoProductItem> lottoProductsItems) {
        Realm realm = null;
        try {
            realm = RealmProvider.getInstance().getRealm();

            //--- LOAD LOTTO TYPES ---//
            GSportProductManager.EProductType productType = GSportProductManager.getInstance().getProductType();
            // The currency comes from the first logged-in user, so games in other currencies are
            // left out.
            int currencyId = Integer.parseInt(TerminalSession.getInstance().users.getUsers().get(0).getData().getCurrency().getId());
            RealmResults<LottoData> lottoDatas;

            // Bet type 6 splits the two products: LOTTO shows every other bet type, any other
            // product shows only bet type 6.
            if (productType == GSportProductManager.EProductType.LOTTO) {
                lottoDatas = realm.where(LottoData.class).notEqualTo("betTypeId", 6).equalTo("currencyId", currencyId).findAll();
            } else {
                lottoDatas = realm.where(LottoData.class).equalTo("betTypeId", 6).equalTo("currencyId", currencyId).findAll();
            }

            for (int lottoIndex = 0; lottoIndex < lottoDatas.size(); lottoIndex++) {
                LottoData lottoData = lottoDatas.get(lottoIndex);
                if (lottoData == null || lottoData.getDraws() == null) continue;

                // Draws dated now or later; the earliest of them is the game's upcoming draw,
                // fetched by narrowing this same query to that date.
                RealmQuery<Draw> publishedDraws = lottoData.getDraws().where().greaterThanOrEqualTo("drawDate", new Date());

                //Hides the game if there is no available draw
                if (publishedDraws.count() == 0) continue;
                Date nextDrawDate = publishedDraws.minimumDate("drawDate");

                if (nextDrawDate == null) continue;

                Draw upcomingDraw = publishedDraws.equalTo("drawDate", nextDrawDate).findFirst();

                if (upcomingDraw == null) continue;

                // LOTTO items get no timer; only RAPIDOS items are advanced from draw to draw.
                if (productType == GSportProductManager.EProductType.LOTTO) {
                    LottoProductItem lottoProductItem = new LottoProductItem(lottoData.getId(), upcomingDraw.getId(), LottoProductItem.ELottoProductItemType.traditionnalLotto);
                    lottoProductsItems.add(lottoProductItem);
                }

                if (productType == GSportProductManager.EProductType.RAPIDOS) {
                    final LottoProductItem lottoProductItem = new LottoProductItem(lottoData.getId(), upcomingDraw.getId(), LottoProductItem.ELottoProductItemType.rapidos);
                    lottoProductsItems.add(lottoProductItem);
                    if (lottoProductItem.getCountDownTimer() == null) {
                        // isUpdating is true only for the query's first entry, so only that game's
                        // chain triggers database refreshes.
                        recursiveCountDown(upcomingDraw, lottoProductItem, lottoData, lottoIndex == 0, lottoProductsItems);
                    }
                }
            }
        }catch(Exception ex){

        }finally {
            RealmProvider.close(realm);
        }


        return (lottoProductsItems);
    }

    /**
     * Starts one timer that ends at the draw's close bet time; when it finishes it moves the item
     * to the next draw and calls itself for that draw, so the chain goes on until no next draw is
     * found. The item keeps only the latest timer, which is the one displayLottoTypes and
     * onDestroyView cancel.
     */
    private void recursiveCountDown(Draw draw, final LottoProductItem lottoProductItem, final LottoData lottoData, final boolean isUpdating, final List<LottoProductItem> lottoProductsItems) {
        Date mCloseBetTime = draw.getCloseBetTime();
        // Milliseconds left until betting closes; a close time already past gives a negative
        // value, so the timer finishes at once.
        long difference = mCloseBetTime.getTime() - new Date().getTime();

        // Ticks once a second, but nothing is done per tick; only onFinish matters.
        CountDownTimer mCountDownTimer = new CountDownTimer(difference, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                Draw nextDraw = GSportsLottoTraditionnalManager.getInstance().getNextDrawForLottoData(lottoData);
                if (nextDraw != null) {
                    // Changing the item's draw id and notifying the adapter makes the row redraw
                    // with the new draw's data.
                    lottoProductItem.setDrawId(nextDraw.getId());

                    if (m_lottoProductsArrayAdapter != null) {
                        m_lottoProductsArrayAdapter.notifyDataSetChanged();
                    }

                    // Counts draws whose betting is still open; fewer than five triggers the
                    // reload below, but only in the chain marked as updating.
                    if (lottoData.getDraws().where().greaterThan("closeBetTime", new Date()).count() < 5) {
                        if (isUpdating) {
                            // Fewer than five open draws remain: reload the lotto data and its next draws
                            DatabaseLoader.instance.refresh(false);

                            if (m_lottoProductsArrayAdapter != null && !m_lottoProductsArrayAdapter.isEmpty()) {
                                for (int i = 0; i < m_lottoProductsArrayAdapter.getCount(); i++) {
                                    DatabaseLoader.instance.refreshDraws(lottoData);
                                }
                            } else {
                                for (int i = 0; i < lottoProductsItems.size(); i++) {
                                    DatabaseLoader.instance.refreshDraws(lottoData);
                                }
                            }
                        }
                    }

                    // Recursion happens only when a next draw exists; otherwise the chain ends and
                    // the item keeps its last draw id.
                    recursiveCountDown(nextDraw, lottoProductItem, lottoData, isUpdating, lottoProductsItems);
                }
            }
        }.start();
        lottoProductItem.setCountDownTimer(mCountDownTimer);
    }

    // Sets the list adapter, or refreshes its data when it already exists
    public void displayLottoTypes()
    {
        // Without an activity there is no context for the adapter, so nothing is built.
        if (getActivity() == null) { return;}

        if (m_lottoProductsArrayAdapter == null)
        {
            ArrayList<LottoProductItem> lottoProductsItems = buildLottoProductList(new ArrayList<LottoProductItem>());

            m_lottoProductsArrayAdapter = new LottoProductsArrayAdapter(getActivity(), R.layout.lotto_cell_item, lottoProductsItems);
            m_lottoProductsArrayAdapter.setButtonsListener(this);
            setListAdapter(m_lottoProductsArrayAdapter);
        }
        else
        {
            // On a refresh, the items are rebuilt and new timers start. Timers on the cleared
            // items are cancelled first.
            for (int i = 0; i < m_lottoProductsArrayAdapter.getCount(); i++) {
                LottoProductItem oldItem = m_lottoProductsArrayAdapter.getItem(i);
                if (oldItem != null && oldItem.getCountDownTimer() != null) {
                    oldItem.getCountDownTimer().cancel();
                }
            }
            m_lottoProductsArrayAdapter.clear();
            // The list is built from scratch, so new items with new timers replace the old ones.
            m_lottoProductsArrayAdapter.addAll(buildLottoProductList(new ArrayList<LottoProductItem>()));
            m_lottoProductsArrayAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            m_activityListener = (GSportsActivityInterface) context;
            // The activity is told the lotto screen is showing as soon as the fragment attaches.
            m_activityListener.onShowLottoFragment();
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context + "must implement GSportActivity Interface");
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the Results label carries a LottoProductItem tag, set in configureCellView for
        // Rapidos rows.
        if (v.getTag() != null && v.getTag() instanceof LottoProductItem)
        {
            LottoProductItem lottoProductItem = (LottoProductItem) v.getTag();
            if (m_activityListener != null)
            {
                m_activityListener.showLottoResults(lottoProductItem.getLottoDataId());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View fragmentView = inflater.inflate(R.layout.lotto_products_list_fragment, container, false);

        // The list is filled during view creation, so a recreated view rebuilds its items.
        displayLottoTypes();

        return (fragmentView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops each timer chain so none fire after the view is gone; items without a timer are
        // skipped.
        for (int i = 0; i < m_lottoProductsArrayAdapter.getCount(); i++) {
            LottoProductItem lottoProductItem = m_lottoProductsArrayAdapter.getItem(i);
            if (lottoProductItem.getCountDownTimer() != null) {
                lottoProductItem.getCountDownTimer().cancel();
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);

        if (m_lottoProductsArrayAdapter == null) { return; }

        LottoProductItem clickedLottoItem = m_lottoProductsArrayAdapter.getItem(position);
        if (clickedLottoItem == null) { return; }

        // The item holds only ids, so the game and draw are read again from Realm to check they
        // still exist and are open.
        Realm realm = null;
        try {
            realm = RealmProvider.getInstance().getRealm();

            Long lottoDataId = clickedLottoItem.getLottoDataId();
            Long drawId = clickedLottoItem.getDrawId();
            if (lottoDataId == null || drawId == null) {
                return;
            }

            LottoData selectedLottoData = realm.where(LottoData.class).equalTo("id", lottoDataId).findFirst();
            if (selectedLottoData == null || selectedLottoData.getDraws() == null) {
                return;
            }

            Draw selectedDraw = selectedLottoData.getDraws().where().equalTo("id", drawId).findFirst();
            if (selectedDraw == null || m_activityListener == null) {
                return;
            }

            Date today = new Date();
            Date mCloseBetTime = selectedDraw.getCloseBetTime();
            // A draw is opened only while its close bet time is after now; a closed or timeless
            // draw is ignored without notice.
            if (mCloseBetTime != null) {
                if (mCloseBetTime.after(today)) {
                    // The ids are stored in the manager before the fragment switch, since the
                    // chosen game and draw are kept there.
                    GSportsLottoTraditionnalManager.getInstance().setSelectedLottoDataId(lottoDataId);
                    GSportsLottoTraditionnalManager.getInstance().setSelectedDrawId(drawId);

                    LottoProductItem.ELottoProductItemType productItemType = clickedLottoItem.getLottoProductItemType();
                    // Traditional lotto and Rapidos share one detail screen; lotto betting has its
                    // own.
                    switch (productItemType) {
                        case traditionnalLotto:
                        case rapidos:
                            m_activityListener.onShowLotteryTypeDetailFragment();
                            break;
                        case lottoBetting:
                            m_activityListener.onShowLottoBettingDetailFragment();
                            break;
                    }
                }
            }
        } catch (Exception e){
            // Failures are only logged, and the click does nothing more.
            e.printStackTrace();
        }finally {
            RealmProvider.close(realm);
        }
    }

    public LottoProductsArrayAdapter getAdapter() {
        return m_lottoProductsArrayAdapter;
    }
}
