/*
 * Adapts a list of LotteryTypeDetailEditItem objects to number cells. Each new cell is a
 * ConstraintLayout holding the inflated resource, and a recycled cell is reused. The item then
 * styles the cell using its position, which also supplies the number shown.
 */
package com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailEditFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

/**
 * A class that acts as a bridge between an LotteryTypeDetailEditItem and
 * the visual elements (ListView) in the LotteryTypeDetailEditFragment component.
 */

public class LotteryTypeDetailEditArrayAdapter extends ArrayAdapter<LotteryTypeDetailEditItem> {

    private final Context m_context;
    private final int m_resource;
    /**
     * The same list object handed to the superclass, so items read through it and through getItem
     * are the same entries.
     */
    private final List<LotteryTypeDetailEditItem> m_numbers;

    public LotteryTypeDetailEditArrayAdapter(Context context, int resource, List<LotteryTypeDetailEditItem> items) {
        super(context, resource, items);

        m_context = context;
        m_resource = resource;
        m_numbers = items;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads the list directly. A position outside its range throws IndexOutOfBoundsException,
        // as List.get specifies.
        LotteryTypeDetailEditItem item = m_numbers.get(position);

        ConstraintLayout view;
        if (convertView == null) {
            view = new ConstraintLayout(getContext());
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                layoutInflater.inflate(m_resource, view, true);
            }
        } else {
            view = (ConstraintLayout) convertView;
        }

        // A null entry leaves a recycled cell showing its previous number and colours.
        if (item == null) {
            return view;
        }

        // The position is passed because the item shows index + 1 as its number.
        item.configureCellView(view, position);

        return view;
    }
}
