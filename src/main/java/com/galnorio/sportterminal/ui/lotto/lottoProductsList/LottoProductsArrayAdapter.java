/*
 * Supplies list rows for lotto product items. Each row is a LinearLayout holding the inflated cell
 * layout, and the list reuses old rows when it hands them back. Rows get alternating light and
 * dark backgrounds by position. Each item then fills its own cell and receives the click listener
 * set through setButtonsListener. The list passed to the constructor is the one the ArrayAdapter
 * base works on, so getLottoProductsItems exposes the adapter's live contents.
 */
package com.galnorio.sportterminal.ui.lotto.lottoProductsList;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galnorio.sportterminal.R;


import java.util.List;

public class LottoProductsArrayAdapter extends ArrayAdapter<LottoProductItem> {

    private final int m_resource;
    private final List<LottoProductItem> m_lottoProductsItems;
    /**
     * Passed to every row in getView; it is null until setButtonsListener is called.
     */
    private View.OnClickListener m_lottoProductItemClickListener;

    public LottoProductsArrayAdapter(@NonNull Context context, int resource, @NonNull List<LottoProductItem> lottoProductItems) {
        super(context, resource, lottoProductItems);
        this.m_resource = resource;
        m_lottoProductsItems = lottoProductItems;

    }

    /**
     * Stripes rows by position parity: position 0 gets the light colour, 1 the dark, and 2 the
     * light again.
     */
    private void setLottoProductItem(@NonNull LinearLayout rowView, int position) {

        ConstraintLayout constraintLayout = rowView.findViewById(R.id.lotto_cell_item);
        if (position % 2 == 0) {
            constraintLayout.setBackgroundColor(ResourcesCompat.getColor(rowView.getResources(), R.color.event_item_background_light, null));
        } else {
            constraintLayout.setBackgroundColor(ResourcesCompat.getColor(rowView.getResources(), R.color.event_item_background_dark, null));
        }
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        LinearLayout rowView;
        LottoProductItem lottoProductItem = getItem(position);

        // Only rows built in this branch are ever returned, so a recycled convertView is always a
        // LinearLayout and the cast below holds.
        if (convertView == null) {
            // Create an instance of LinearLayout
            rowView = new LinearLayout(getContext());

            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (vi != null)
                vi.inflate(m_resource, rowView, true);
        } else
            rowView = (LinearLayout) convertView;

        // A null item returns the row without striping or content, so a recycled row keeps what it
        // showed before.
        if (lottoProductItem == null) {
            return rowView;
        }
        setLottoProductItem(rowView, position);

        lottoProductItem.configureCellView(rowView, m_lottoProductItemClickListener);
        return rowView;
    }

    public List<LottoProductItem> getLottoProductsItems() {
        return m_lottoProductsItems;
    }

    public void setButtonsListener(View.OnClickListener listener) {
        m_lottoProductItemClickListener = listener;
    }
}
