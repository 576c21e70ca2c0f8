/*
 * Turns a list of SportEventOddOptionsItem rows into list cells and highlights the odd the user
 * has already picked. getView reuses or inflates a LinearLayout wrapper, then lets the item
 * rebuild its header or body views. It then scans the shared selected-odds SparseArray held by
 * GSportEventsManager, where each String[] entry holds a subcell index, an event id and a flag.
 * When an entry matches the current event, setOddSelected restyles that subcell, found by its
 * "oddViewLayout" tag. removeSelectedOdd edits the same shared array, and setButtonsListener only
 * affects cells bound after it is called.
 */
package com.galnorio.sportterminal.ui.sport.sportEventsList.oddOptions;

import androidx.core.content.res.ResourcesCompat;

import androidx.core.content.ContextCompat;


import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.R;


import java.util.List;

public class SportEventOddOptionsArrayAdapter extends ArrayAdapter<SportEventOddOptionsItem> {

    /**
     * Layout resource inflated into every newly created cell wrapper.
     */
    private final int m_resource;
    /**
     * Passed to each item on every bind; while it is null, no click handlers are attached to odd
     * boxes.
     */
    private View.OnClickListener m_oddOptionItemListener;
    /**
     * When true, each subcell's child 0 is the shortcut label and the odd box is child 1; when
     * false, the odd box is child 0.
     */
    private final boolean canShowShortcuts;


    public SportEventOddOptionsArrayAdapter(Context context, int resource,
                                            List<SportEventOddOptionsItem> items, boolean canShowShortcuts) {
        super(context, resource, items);
        this.m_resource = resource;

        this.canShowShortcuts = canShowShortcuts;
    }


    /**
     * Restyles one subcell as selected: light grey background, black name text and dark red price
     * text. Only "0", "1" and "2" are handled; any other value leaves the cell unchanged. For "2",
     * if no non-empty "oddViewLayout2" subcell exists, the "oddViewLayout1" subcell is highlighted
     * instead.
     */
    private void setOddSelected(String selectedType, LinearLayout linearLayout) {
        switch (selectedType) {
            case "0": {
                LinearLayout titleLayout = linearLayout.findViewWithTag("oddViewLayout0");
                if (titleLayout != null && titleLayout.getChildCount() > 0) {
                    // Picks the odd box past the optional shortcut label, matching the child order
                    // the item builds.
                    LinearLayout subLinearLayout = (LinearLayout) (canShowShortcuts ? titleLayout.getChildAt(1) : titleLayout.getChildAt(0));
                    subLinearLayout.setBackground(ResourcesCompat.getDrawable(linearLayout.getResources(), R.drawable.light_grey_bg_rectangle, null));
                    ((TextView) subLinearLayout.getChildAt(0)).setTextColor(Color.BLACK);
                    // Cells showing "N/A" hold a single TextView, so the price colour step is
                    // skipped for them.
                    if (subLinearLayout.getChildCount() > 1) {
                        ((TextView) subLinearLayout.getChildAt(1)).setTextColor(ContextCompat.getColor(getContext(), R.color.dark_red_background_cancel_color));
                    }
                }
                break;
            }
            case "1": {
                LinearLayout titleLayout = linearLayout.findViewWithTag("oddViewLayout1");
                if (titleLayout != null && titleLayout.getChildCount() > 0) {
                    LinearLayout subLinearLayout = (LinearLayout) (canShowShortcuts ? titleLayout.getChildAt(1) : titleLayout.getChildAt(0));
                    subLinearLayout.setBackground(ResourcesCompat.getDrawable(linearLayout.getResources(), R.drawable.light_grey_bg_rectangle, null));
                    ((TextView) subLinearLayout.getChildAt(0)).setTextColor(Color.BLACK);
                    if (subLinearLayout.getChildCount() > 1) {
                        ((TextView) subLinearLayout.getChildAt(1)).setTextColor(ContextCompat.getColor(getContext(), R.color.dark_red_background_cancel_color));
                    }
                }
                break;
            }
            case "2": {
                LinearLayout titleLayout = linearLayout.findViewWithTag("oddViewLayout2");
                if (titleLayout != null && titleLayout.getChildCount() > 0) {
                    LinearLayout subLinearLayout = (LinearLayout) (canShowShortcuts ? titleLayout.getChildAt(1) : titleLayout.getChildAt(0));
                    subLinearLayout.setBackground(ResourcesCompat.getDrawable(linearLayout.getResources(), R.drawable.light_grey_bg_rectangle, null));
                    ((TextView) subLinearLayout.getChildAt(0)).setTextColor(Color.BLACK);
                    if (subLinearLayout.getChildCount() > 1) {
                        ((TextView) subLinearLayout.getChildAt(1)).setTextColor(ContextCompat.getColor(getContext(), R.color.dark_red_background_cancel_color));
                    }
                } else {
                    LinearLayout titleLayout1 = linearLayout.findViewWithTag("oddViewLayout1");
                    if (titleLayout1 != null && titleLayout1.getChildCount() > 0) {
                        LinearLayout subLinearLayout = (LinearLayout) (canShowShortcuts ? titleLayout1.getChildAt(1) : titleLayout1.getChildAt(0));
                        subLinearLayout.setBackground(ResourcesCompat.getDrawable(linearLayout.getResources(), R.drawable.light_grey_bg_rectangle, null));
                        ((TextView) subLinearLayout.getChildAt(0)).setTextColor(Color.BLACK);
                        if (subLinearLayout.getChildCount() > 1) {
                            ((TextView) subLinearLayout.getChildAt(1)).setTextColor(ContextCompat.getColor(getContext(), R.color.dark_red_background_cancel_color));
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * A highlight can only come from the entries scanned here, because each bind first rebuilds
     * the body, and that discards styling left on a recycled view.
     */
    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        LinearLayout linearLayout;
        SportEventOddOptionsItem option = getItem(position);

        // A new cell is a fresh LinearLayout with the resource inflated into it (attachToRoot
        // true); a recycled convertView is assumed to be such a wrapper.
        if (convertView == null) {
            linearLayout = new LinearLayout(getContext());
            LayoutInflater layoutInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                layoutInflater.inflate(m_resource, linearLayout, true);
            }
        } else {
            linearLayout = (LinearLayout) convertView;
        }
        // A null item returns the cell unconfigured, and no selection is applied.
        if (option == null) {
            return linearLayout;
        }

        option.configureCellView(canShowShortcuts, linearLayout, m_oddOptionItemListener);

        SparseArray<String[]> selectedodds = GSportEventsManager.getInstance().getSelectedodds();
        for (int i = 0; i < selectedodds.size(); ++i) {

            int key = selectedodds.keyAt(i);

            // Row 1 matches any entry flagged "1" for the selected event, whatever its key. Every
            // other row needs an entry whose key equals the position and whose flag is "0".
            if (position == 1) {
                // get the object by the key.
                String[] obj = selectedodds.get(key);
                if( GSportEventsManager.getInstance().getSelectedEvent() != null ){
                    // Event ids are compared as decimal strings, e.g. event 42 matches "42".
                    if (obj[1] != null && obj[1].compareTo(GSportEventsManager.getInstance().getSelectedEvent().getEventId() + "") == 0 && obj[2].compareTo("1") == 0) {
                        setOddSelected(obj[0], linearLayout);
                        // Only the first matching entry is applied.
                        break;
                    }
                }
            } else {
                if (position == key) {
                    // get the object by the key.
                    String[] obj = selectedodds.get(key);
                    // An incomplete entry or a missing selected event ends the scan at once and
                    // returns the cell without a highlight.
                    if( obj == null || obj[1] == null || obj[2] == null || GSportEventsManager.getInstance().getSelectedEvent() == null ){
                        return linearLayout;
                    }
                    if (obj[1].compareTo(GSportEventsManager.getInstance().getSelectedEvent().getEventId() + "") == 0 && obj[2].compareTo("0") == 0) {
                        setOddSelected(obj[0], linearLayout);
                        break;
                    }
                }
            }

        }

        return linearLayout;
    }

    /**
     * Deletes every shared selected-odd entry whose event id string equals eventId; it does not
     * refresh the list.
     */
    public void removeSelectedOdd(long eventId) {

        SparseArray<String[]> selectedodds = GSportEventsManager.getInstance().getSelectedodds();
        // iterate backwards so deletions do not shift entries that are still to be checked
        for (int i = selectedodds.size() - 1; i >= 0; --i) {

            int key = selectedodds.keyAt(i);

            // get the object by the key.
            String[] obj = selectedodds.get(key);
            // Matches on the decimal form, so eventId 42 removes entries holding "42".
            if (obj[1].compareTo(eventId + "") == 0) {

                selectedodds.delete(key);

            }


        }
    }


    /**
     * Cells already on screen keep their old listener until they are bound again.
     */
    public void setButtonsListener(View.OnClickListener listener) {
        m_oddOptionItemListener = listener;
    }

}
