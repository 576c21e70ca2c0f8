/*
 * Adapts a list of InstantWinEventItem objects to ListView rows. getView reuses a recycled row or
 * builds a new ConstraintLayout wrapper and inflates the given layout into it. It then stripes the
 * row background by position and lets the item fill in its own fields.
 */
package com.galnorio.sportterminal.ui.instantWin.instantWinEventsList;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galnorio.sportterminal.R;


import java.util.List;

public class InstantWinEventsArrayAdapter extends ArrayAdapter<InstantWinEventItem> {
    private final int m_resource;
    private final List<InstantWinEventItem> m_instantWinEventItems;

    public InstantWinEventsArrayAdapter(Context context, int resource, List<InstantWinEventItem> instantWinEventItems) {
        super(context, resource, instantWinEventItems);
        m_resource = resource;
        m_instantWinEventItems = instantWinEventItems;
    }

    /**
     * The row must contain an instant_win_item view, otherwise setting its background throws.
     */
    private void setInstantWinEventItem(ConstraintLayout parent, int position) {
        ConstraintLayout instantEventItem = parent.findViewById(R.id.instant_win_item);

        // Alternates backgrounds by adapter position: position 0 is light, 1 is dark, 2 is light
        // again.
        if (position % 2 == 0)
            instantEventItem.setBackgroundColor(ResourcesCompat.getColor(parent.getResources(), R.color.event_item_background_light, null));
        else
            instantEventItem.setBackgroundColor(ResourcesCompat.getColor(parent.getResources(), R.color.event_item_background_dark, null));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InstantWinEventItem item = getItem(position);
        ConstraintLayout instantWinEventItem;
        // With attachToRoot true the layout becomes a child of the new wrapper, so the wrapper is
        // returned; if no inflater is available the wrapper stays empty.
        if (convertView == null) {
            instantWinEventItem = new ConstraintLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null)
                inflater.inflate(m_resource, instantWinEventItem, true);
        } else {
            // Recycled rows are expected to be wrappers built above, since the cast fails for any
            // other view type.
            instantWinEventItem = (ConstraintLayout) convertView;
        }

        // A null item returns the row without striping or filling it, so a recycled row keeps its
        // previous content.
        if (item == null)
            return instantWinEventItem;

        setInstantWinEventItem(instantWinEventItem, position);

        item.configureCellView(instantWinEventItem);
        return instantWinEventItem;
    }
}
