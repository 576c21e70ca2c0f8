/*
 * Adapts a list of payments menu items to list rows and highlights one of them. Each row is a
 * LinearLayout wrapper around the inflated layout resource, which the item fills in itself. The
 * row is then styled with a white background and black text when its position equals the stored
 * selection, and with a dark grey background and white text otherwise. setSelectedPosition only
 * stores the index, so a row shows the change the next time getView runs for it.
 */
package com.galnorio.sportterminal.ui.reports.paymentTransfers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galnorio.sportterminal.R;

import androidx.core.content.res.ResourcesCompat;

import java.util.List;

public class PaymentsMenuListAdapter extends ArrayAdapter<PaymentsMenuItem> {
    private final int m_resource;
    /**
     * Index of the highlighted row. It starts at 0, so the first item is highlighted until it is
     * changed.
     */
    private int m_selectedPosition;

    public PaymentsMenuListAdapter(Context context, int resource, List<PaymentsMenuItem> objects) {
        super(context, resource, objects);

        m_resource = resource;

        m_selectedPosition = 0;
    }

    private void setSelectedBackground(LinearLayout cellView) {
        View layout = cellView.findViewById(R.id.reports_menu_item);

        Resources res = cellView.getResources();

        layout.setBackground(ResourcesCompat.getDrawable(res, R.drawable.white_background, null));

        TextView tv = cellView.findViewById(R.id.reports_menu_item_title);

        tv.setTextColor(Color.BLACK);
    }

    private void setUnselectedBackground(LinearLayout cellView) {
        View layout = cellView.findViewById(R.id.reports_menu_item);

        Resources res = cellView.getResources();

        layout.setBackground(ResourcesCompat.getDrawable(res, R.drawable.dark_grey_background_rectangle, null));

        TextView tv = cellView.findViewById(R.id.reports_menu_item_title);

        tv.setTextColor(Color.WHITE);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        PaymentsMenuItem item = getItem(position);

        // A recycled view is cast to LinearLayout because every view this adapter creates is one.
        // The styling helpers look up children inside it.
        LinearLayout cellView = convertView == null ? null : (LinearLayout) convertView;

        if (cellView == null) {
            // construct the view for the cell
            cellView = new LinearLayout(getContext());

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (inflater != null) {
                // Inflated with attachToRoot true, so the layout becomes a child of the new
                // wrapper rather than the returned view itself.
                inflater.inflate(m_resource, cellView, true);
            }
        }

        // no item returned by adapter (shouldn't happen)
        if (item == null)
            return cellView;

        item.configureCellView(cellView);

        // Both branches set the background and the text colour, because a recycled row keeps the
        // styling of whatever position it last showed.
        if (position == m_selectedPosition)
            setSelectedBackground(cellView);
        else
            setUnselectedBackground(cellView);

        return cellView;
    }

    public void setSelectedPosition(int selectedPosition) {
        m_selectedPosition = selectedPosition;
    }
}
