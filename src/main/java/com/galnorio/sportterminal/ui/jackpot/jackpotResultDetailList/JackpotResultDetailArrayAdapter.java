/*
 * Adapts a list of JackpotResultDetailItem objects to ListView rows. Each new row is a
 * LinearLayout holding the inflated item layout, and a recycled row is reused as is. getView first
 * sets the row's stripe colour from its position, then lets the item fill its own text views, so
 * the row layout must contain every id that both steps look up.
 */
package com.galnorio.sportterminal.ui.jackpot.jackpotResultDetailList;

import androidx.core.content.res.ResourcesCompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.galnorio.sportterminal.R;


import java.util.List;

/**
 * A class that acts as a bridge between an JackpotResultDetailItem and
 * the visual elements (ListView) in the JackpotResultDetailListFragment component.
 */
public class JackpotResultDetailArrayAdapter extends ArrayAdapter<JackpotResultDetailItem> {

    /**
     * Layout resource inflated into each newly created row.
     */
    private final int m_resource;

    public JackpotResultDetailArrayAdapter(Context context, int resource, List<JackpotResultDetailItem> items) {
        super(context, resource, items);

        m_resource = resource;
    }

    @SuppressLint({"InflateParams", "ViewHolder"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JackpotResultDetailItem item = getItem(position);

        LinearLayout view;
        // New rows are a LinearLayout wrapper with the layout attached as its child, so a recycled
        // convertView is always such a wrapper and can be cast back.
        if (convertView == null) {
            view = new LinearLayout(getContext());
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                layoutInflater.inflate(m_resource, view, true);
            }
        } else {
            view = (LinearLayout) convertView;
        }

        // A null entry returns the row without restyling it, so a recycled row keeps whatever it
        // showed before.
        if (item == null) {
            return view;
        }

        setJackpotResultDetailItem(view, position);
        item.configureCellView(view);
        return view;
    }

    private void setJackpotResultDetailItem(LinearLayout view, int position) {
        LinearLayout pedColumnLayout = view.findViewById(R.id.jackpot_result_detail_item);

        // The test is true for even positions, so rows 0, 2 and 4 get the light colour and rows 1
        // and 3 get the dark one, giving alternating stripes.
        boolean oddPosition = (position % 2) == 0;
        if (oddPosition) {
            pedColumnLayout.setBackgroundColor(ResourcesCompat.getColor(view.getResources(), R.color.event_item_background_light, null));
        } else {
            pedColumnLayout.setBackgroundColor(ResourcesCompat.getColor(view.getResources(), R.color.event_item_background_dark, null));
        }
    }
}
