/*
 * Array adapter that turns JackpotEventItem objects into ListView rows. getView reuses or inflates
 * a ConstraintLayout holding the row layout, stripes body rows by position, then lets the item
 * bind its own data.
 */
package com.galnorio.sportterminal.ui.jackpot.jackpotEventsList;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galnorio.sportterminal.R;


import java.util.List;

public class JackpotEventsArrayAdapter extends ArrayAdapter<JackpotEventItem> {
    /**
     * The same list passed to the superclass; getView reads each row's item type from it by
     * position.
     */
    private final List<JackpotEventItem> m_jackpotEventItems;
    private final int m_resource;

    public JackpotEventsArrayAdapter(@NonNull Context context, int resource, @NonNull List<JackpotEventItem> objects) {
        super(context, resource, objects);
        m_resource = resource;
        m_jackpotEventItems = objects;
    }

    private void setJackpotEventItem(ConstraintLayout constraintLayout, int position, JackpotEventItem.EJackpotEventItemType jackpotEventItemType) {
        ConstraintLayout bodyConstraintLayout = constraintLayout.findViewById(R.id.jackpot_item_body);

        if (jackpotEventItemType == JackpotEventItem.EJackpotEventItemType.body) {
            // Parity is taken over the whole list position, headers included: with a header at 0
            // and bodies at 1, 2 and 3, the bodies come out dark, light, dark.
            if (position % 2 == 0) {
                bodyConstraintLayout.setBackgroundColor(ResourcesCompat.getColor(constraintLayout.getResources(), R.color.event_item_background_light, null));
            } else {
                bodyConstraintLayout.setBackgroundColor(ResourcesCompat.getColor(constraintLayout.getResources(), R.color.event_item_background_dark, null));
            }
        }
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        JackpotEventItem cell_object = getItem(position);
        ConstraintLayout constraintLayout;


        if (convertView == null) {
            // A fresh ConstraintLayout wraps the inflated row, so the later cast of a recycled
            // convertView to ConstraintLayout holds.
            constraintLayout = new ConstraintLayout(getContext());
            LayoutInflater layoutInflater = (LayoutInflater) (getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));

            if (layoutInflater != null) {
                layoutInflater.inflate(m_resource, constraintLayout, true);
            }

        } else {
            constraintLayout = (ConstraintLayout) convertView;
        }

        if (cell_object == null) {
            return constraintLayout;
        }

        // Striping runs before binding; binding changes only visibility and text, so the
        // background set here stays.
        setJackpotEventItem(constraintLayout, position, m_jackpotEventItems.get(position).getJackpotEventItemType());

        cell_object.configureCellView(constraintLayout);

        return constraintLayout;
    }
}
