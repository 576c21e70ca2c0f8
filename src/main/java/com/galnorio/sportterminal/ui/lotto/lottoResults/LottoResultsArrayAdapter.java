/*
 * Supplies list rows for draw results, wrapping the inflated cell layout in a LinearLayout and
 * reusing old rows the list hands back. Each item fills its own row. The list given to the
 * constructor is the one the ArrayAdapter base adds to, clears and sorts, so getLottoResultsItems
 * returns the live contents.
 */
package com.galnorio.sportterminal.ui.lotto.lottoResults;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import java.util.List;

public class LottoResultsArrayAdapter extends ArrayAdapter<LottoResultsItem> {

    private final int m_resource;
    private final List<LottoResultsItem> m_lottoResultsItems;

    public LottoResultsArrayAdapter(@NonNull Context context, int resource, @NonNull List<LottoResultsItem> lottoResultsItems) {
        super(context, resource, lottoResultsItems);
        this.m_resource = resource;
        m_lottoResultsItems = lottoResultsItems;
    }


    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        LinearLayout rowView;
        LottoResultsItem lottoProductItem = getItem(position);

        // Rows come only from this branch, so a recycled view is always a LinearLayout.
        if (convertView == null) {
            // Create an instance of LinearLayout
            rowView = new LinearLayout(getContext());

            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (vi != null)
                vi.inflate(m_resource, rowView, true);
        } else {
            rowView = (LinearLayout) convertView;
        }

        // A null item returns the row as is: empty when new, and still showing its earlier item
        // when recycled.
        if (lottoProductItem == null) {
            return rowView;
        }

        lottoProductItem.configureCellView(rowView);
        return rowView;
    }

    public List<LottoResultsItem> getLottoResultsItems() {
        return m_lottoResultsItems;
    }
}
