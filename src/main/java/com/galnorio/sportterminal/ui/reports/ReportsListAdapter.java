/*
 * Renders ReportsListItem rows for a list. Each row is a LinearLayout wrapper into which the given
 * layout resource is inflated. The item then fills that wrapper through configureCellView, and
 * recycled wrappers are reused and reconfigured.
 */
package com.galnorio.sportterminal.ui.reports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.List;

public class ReportsListAdapter extends ArrayAdapter<ReportsListItem> {

    private final int m_resource;

    public ReportsListAdapter(Context context, int resource, List<ReportsListItem> items) {
        super(context, resource, items);
        m_resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ReportsListItem item = getItem(position);
        LinearLayout cellViewGroup;

        if (convertView == null) {
            // A new wrapper is built only when there is no recycled view. The resource is inflated
            // and attached inside it.
            cellViewGroup = new LinearLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(inflater != null) inflater.inflate(m_resource, cellViewGroup, true);
        }
        else {
            // Assumes the recycled view is a wrapper this method created earlier. The item
            // overwrites its contents below.
            cellViewGroup = (LinearLayout) convertView;
        }

        // A null item leaves the wrapper as it is, so a recycled row keeps whatever its previous
        // item set.
        if(item == null) return cellViewGroup;
        item.configureCellView(cellViewGroup);

        return cellViewGroup;
    }
}
