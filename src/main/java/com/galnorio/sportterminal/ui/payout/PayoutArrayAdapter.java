/*
 * Adapter that shows payout items as read-only rows. Every position reports itself as disabled,
 * and each item fills its own row through configureCellView.
 */
package com.galnorio.sportterminal.ui.payout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.List;

public class PayoutArrayAdapter extends ArrayAdapter<PayoutItem> {

    private final int m_resource;

    public PayoutArrayAdapter(Context context, int resource, List<PayoutItem> objects) {
        super(context, resource, objects);
        m_resource = resource;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false here and in isEnabled means no row in the list can be selected or
        // clicked.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayoutItem item = getItem(position);
        LinearLayout cell;
        // A new row is an empty LinearLayout with the resource inflated into it as a child. A
        // recycled view is reused as it is, and it must be a LinearLayout or the cast fails.
        if (convertView == null) {
            cell = new LinearLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                inflater.inflate(m_resource, cell, true);
            }

        }
        else {
            cell = (LinearLayout) convertView;
        }

        // A null item leaves the row's current content as it was.
        if (item != null) {
            item.configureCellView(cell);
        }
        return cell;
    }
}
