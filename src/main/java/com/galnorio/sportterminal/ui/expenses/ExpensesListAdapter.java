/*
 * Renders expense rows for a list view. Each row is a LinearLayout holding the inflated item
 * layout, and filling it is left to the item itself. The cancel click listener set on the adapter
 * is handed to every row as it is drawn.
 */
package com.galnorio.sportterminal.ui.expenses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import java.util.List;

public class ExpensesListAdapter extends ArrayAdapter<ExpensesListItem> {
    private View.OnClickListener m_cancelExpenseListener;
    private final int m_resource;

    public ExpensesListAdapter(@NonNull Context context, int resource, List<ExpensesListItem> objects){
        super(context, resource, objects);
        this.m_resource = resource;
    }

    /**
     * Must be set before rows are drawn, because a row drawn with a null listener gets no click
     * handler on its cancel label.
     */
    public void setButtonsListener(View.OnClickListener listener) {
        this.m_cancelExpenseListener = listener;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        ExpensesListItem item = getItem(position);
        LinearLayout toRet;
        // A new row is the item layout inflated into a fresh LinearLayout. The cast for reused
        // rows holds because this adapter only ever returns LinearLayouts.
        if (convertView == null) {
            toRet = new LinearLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            if(inflater != null) inflater.inflate(m_resource, toRet, true);
        } else {
            toRet = (LinearLayout) convertView;
        }

        if(item != null) {
            item.configureCellView(toRet, this.m_cancelExpenseListener);
        }

        return toRet;
    }
}
