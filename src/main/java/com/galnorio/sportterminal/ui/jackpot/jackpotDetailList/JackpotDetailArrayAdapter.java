/*
 * Backs the jackpot detail list. Each row is a LinearLayout wrapping the inflated row resource,
 * reused when the list recycles it; getView colours it and then hands it to the item's
 * configureCellView to fill. Selection is held in the GSportJackpotManager singleton, and a row
 * counts as selected when its pool event id equals the selected item's. The listener given through
 * setButtonsListener is passed to every row bound afterwards.
 */
package com.galnorio.sportterminal.ui.jackpot.jackpotDetailList;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.util.CustomComparator;


import java.util.List;

public class JackpotDetailArrayAdapter extends ArrayAdapter<JackpotDetailItem> {
    /**
     * Layout resource inflated into each new row wrapper, kept because the adapter builds the
     * wrapper itself.
     */
    private final int m_resource;
    private View.OnClickListener m_oddJackpotItemListener;

    public JackpotDetailArrayAdapter(Context context, int resource, List<JackpotDetailItem> items) {
        super(context, resource, items);
        m_resource = resource;
    }

    private void setJackpotDetailItemSelected(LinearLayout convertView) {
        ConstraintLayout layout = convertView.findViewById(R.id.jackpot_detail_item);
        layout.setBackgroundColor(ResourcesCompat.getColor(layout.getResources(), R.color.menu_bar_blue_bg, null));
    }

    private void setJackpotDetailItemUnselected(LinearLayout convertView, int position) {
        ConstraintLayout layout = convertView.findViewById(R.id.jackpot_detail_item);
        // Unselected rows alternate by position: even positions get the light background and odd
        // ones the dark, e.g. position 4 is light and 5 is dark.
        if (position % 2 == 0) {
            layout.setBackgroundColor(ResourcesCompat.getColor(convertView.getResources(), R.color.event_item_background_light, null));
        } else {
            layout.setBackgroundColor(ResourcesCompat.getColor(convertView.getResources(), R.color.event_item_background_dark, null));
        }
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        JackpotDetailItem m_jackpotDetailItem = getItem(position);
        LinearLayout view;
        if (convertView == null) {
            view = new LinearLayout(getContext());
            LayoutInflater viewInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (viewInflater != null) {
                viewInflater.inflate(m_resource, view, true);
            }
        } else {
            // Recycled views are cast to the wrapper type built in the branch above.
            view = (LinearLayout) convertView;
        }

        if (m_jackpotDetailItem == null) {
            return view;
        }

        // Header rows keep their background; event rows are recoloured on every bind because a
        // recycled row still carries its previous colour.
        if (m_jackpotDetailItem.getItemType() == JackpotDetailItem.EType.item) {
            if (GSportJackpotManager.getInstance().getSelectedJackpotDetailItem() != null
                    && GSportJackpotManager.getInstance().getSelectedJackpotDetailItem().getPoolEventId().equals(m_jackpotDetailItem.getPoolEventId())) {
                setJackpotDetailItemSelected(view);
            } else {
                setJackpotDetailItemUnselected(view, position);
            }
        }
        m_jackpotDetailItem.configureCellView(view, m_oddJackpotItemListener);
        return view;
    }

    public void setButtonsListener(View.OnClickListener listener){
        m_oddJackpotItemListener = listener;
    }

    /**
     * Make a sort of all array items using the comparator
     */
    public void replaceItem() {
        // Reorders the backing list in place with CustomComparator, then notifies so visible rows
        // rebind; no item is replaced.
        sort(new CustomComparator());
        notifyDataSetChanged();
    }
}
