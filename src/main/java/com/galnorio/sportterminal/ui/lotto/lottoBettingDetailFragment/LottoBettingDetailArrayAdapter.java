/*
 * Binds betting-detail rows to a list. getView reuses or inflates a RelativeLayout row and colours
 * its background. A row is blue when its item's id matches the selected item held by the
 * GSportsLottoTraditionnalManager singleton; other rows alternate light and dark. The item then
 * fills in the row itself through configureCellView, using the shared click listener. The adapter
 * keeps no selection of its own, so callers change the selection in the manager and then ask for a
 * redraw.
 */
package com.galnorio.sportterminal.ui.lotto.lottoBettingDetailFragment;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.util.CustomComparator;


import java.util.List;

public class LottoBettingDetailArrayAdapter extends ArrayAdapter<LottoBettingDetailItem> {

    /**
     * This is the same list given to super, so ArrayAdapter's sort, remove and insert reorder it,
     * and the getter sees the change.
     */
    private final List<LottoBettingDetailItem> m_lottoBettingDetailItems;
    private final int m_resource;
    /**
     * Null until setButtonsListener is called; configureCellView attaches the ball arrow listeners
     * only when this is non-null.
     */
    private View.OnClickListener m_lottoBettingDetailItemClickListener;

    public LottoBettingDetailArrayAdapter(Context context, int resource, List<LottoBettingDetailItem> lottoBettingDetailItems) {
        super(context, resource, lottoBettingDetailItems);
        m_resource = resource;
        m_lottoBettingDetailItems = lottoBettingDetailItems;
    }

    private void setLottoBettingDetailItemSelected(RelativeLayout lottoBettingDetailCellView) {
        ConstraintLayout lottoBettingDetailCellItem = lottoBettingDetailCellView.findViewById(R.id.lotto_betting_detail_cell_item);
        lottoBettingDetailCellItem.setBackgroundColor(ResourcesCompat.getColor(lottoBettingDetailCellItem.getResources(), R.color.menu_bar_blue_bg, null));
    }

    private void setLottoBettingDetailItemUnselected(RelativeLayout lottoBettingDetailCellView, int position) {
        ConstraintLayout lottoBettingDetailCellItem = lottoBettingDetailCellView.findViewById(R.id.lotto_betting_detail_cell_item);
        // Striping follows list position: row 0 gets the light colour, row 1 the dark one, row 2
        // light again.
        if (position % 2 == 0) {
            lottoBettingDetailCellItem.setBackgroundColor(ResourcesCompat.getColor(lottoBettingDetailCellView.getResources(), R.color.event_item_background_light, null));
        } else {
            lottoBettingDetailCellItem.setBackgroundColor(ResourcesCompat.getColor(lottoBettingDetailCellView.getResources(), R.color.event_item_background_dark, null));
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LottoBettingDetailItem lottoBettingDetailItem = getItem(position);
        // A recycled view is assumed to be a RelativeLayout built by this adapter below.
        RelativeLayout lottoBettingDetailCellView = (RelativeLayout) convertView;
        if (lottoBettingDetailCellView == null) {
            // A new row is a RelativeLayout wrapper with the item layout inflated into it
            // (attachToRoot true). The later findViewById calls search inside this wrapper.
            lottoBettingDetailCellView = new RelativeLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                inflater.inflate(m_resource, lottoBettingDetailCellView, true);
            }
        }

        // With no item at this position, the row is returned without colouring or content.
        if (lottoBettingDetailItem == null) {
            return lottoBettingDetailCellView;
        }

        // Selection is matched by Integer id with equals, not by object identity, so an item with
        // the same id counts as selected.
        if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoBettingDetailItem() != null && lottoBettingDetailItem.getId().equals(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoBettingDetailItem().getId())) {
            setLottoBettingDetailItemSelected(lottoBettingDetailCellView);
        } else {
            setLottoBettingDetailItemUnselected(lottoBettingDetailCellView, position);
        }

        // Colouring is done first, and then the item fills in its id, labels, ball picker and odds
        // boxes.
        lottoBettingDetailItem.configureCellView(lottoBettingDetailCellView, m_lottoBettingDetailItemClickListener, position);

        return lottoBettingDetailCellView;
    }

    public void replaceItem() {

        // Sorts the backing list with CustomComparator, putting back the order that
        // selectListItemByShortcut may have changed, and then redraws.
        sort(new CustomComparator());
        notifyDataSetChanged();
    }

    public List<LottoBettingDetailItem> getLottoBettingDetailItems() {
        return m_lottoBettingDetailItems;
    }

    public void setButtonsListener(View.OnClickListener toBettingDetailItemClickListener) {
        m_lottoBettingDetailItemClickListener = toBettingDetailItemClickListener;
    }
}
