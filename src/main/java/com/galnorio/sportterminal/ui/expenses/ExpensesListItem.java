/*
 * Carries one expense record from the server and writes it into a row view. Dates use
 * day/month/year with a 24-hour clock. Numbers use US grouping, and missing values are shown as a
 * dash. A row that is still pending and has no status change time gets a visible cancel label,
 * tagged with the item so the click handler can find which expense to cancel.
 */
package com.galnorio.sportterminal.ui.expenses;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnorio.sportterminal.R;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExpensesListItem implements Serializable {

    /**
     * The fields are package-private so the expenses fragment can read the id and status directly
     * when looking up a shortcut cancel.
     */
    Long m_id;
    Date m_assignTime;
    String m_itemName;
    Integer m_units;
    Date m_createdDateTime;
    Double m_amount;
    String m_description;
    Date m_statusChangeDateTime;
    String m_comment;
    String m_statusName;
    String m_category;
    /**
     * Recorded when the item is parsed. When true, the cancel label also shows the id as a
     * keyboard shortcut hint.
     */
    boolean m_hasHardwareKeyboard;

    public ExpensesListItem(Long id, String category, String item, String description, Integer units, Double amount, String status,
                            Date assignTime, Date createdDate, String comment, Date statusChangeDateTime, boolean keyboardAvailable) {
        this.m_id = id;
        this.m_category = category;
        this.m_itemName = item;
        this.m_description = description;
        this.m_units = units;
        this.m_amount = amount;
        this.m_statusName = status;
        this.m_assignTime = assignTime;
        this.m_createdDateTime = createdDate;
        this.m_comment = comment;
        this.m_statusChangeDateTime = statusChangeDateTime;
        this.m_hasHardwareKeyboard = keyboardAvailable;
    }

    /**
     * Sets every field of the row each time it is called, and hides the cancel block before
     * deciding whether to show it. A reused row view therefore never keeps the previous row's text
     * or cancel button.
     */
    public void configureCellView(LinearLayout itemView, View.OnClickListener clickListener) {

        ((TextView) itemView.findViewById(R.id.expenses_list_item_assign_time)).setText(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(this.m_assignTime));

        ((TextView) itemView.findViewById(R.id.expenses_list_item_created_time)).setText(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(this.m_createdDateTime));

        ((TextView) itemView.findViewById(R.id.expenses_list_item_category)).setText(this.m_category);

        ((TextView) itemView.findViewById(R.id.expenses_list_item_item)).setText(this.m_itemName);

        ((TextView) itemView.findViewById(R.id.expenses_list_item_description)).setText(this.m_description);

        // Units and amount use US number format, so 1234.5 shows as "1,234.5" whatever the device
        // locale is.
        if(this.m_units != null)
            ((TextView) itemView.findViewById(R.id.expenses_list_item_units)).setText(NumberFormat.getNumberInstance(Locale.US).format(this.m_units));
        else
            ((TextView) itemView.findViewById(R.id.expenses_list_item_units)).setText("-");

        ((TextView) itemView.findViewById(R.id.expenses_list_item_amount)).setText(NumberFormat.getNumberInstance(Locale.US).format(this.m_amount));

        ((TextView) itemView.findViewById(R.id.expenses_list_item_status)).setText(this.m_statusName);

        // A null comment and the literal text "null" both show as "-"; any other comment is shown
        // in lower case.
        if(this.m_comment != null && m_comment.compareTo("null") != 0)
            ((TextView) itemView.findViewById(R.id.expenses_list_item_comment)).setText(this.m_comment.toLowerCase());
        else
            ((TextView) itemView.findViewById(R.id.expenses_list_item_comment)).setText("-");

        TextView textViewApprovedTime = (TextView) itemView.findViewById(R.id.expenses_list_item_approve_time);
        // Hidden first and shown only for pending rows, so a reused view that was pending before
        // loses its cancel block.
        itemView.findViewById(R.id.cancel_expense_layout).setVisibility(View.GONE);
        // The status check ignores case here, unlike the exact "Pending" match used for shortcut
        // cancels.
        if(this.m_statusName.equalsIgnoreCase("Pending") && this.m_statusChangeDateTime == null){
            textViewApprovedTime.setText("-");
            itemView.findViewById(R.id.cancel_expense_layout).setVisibility(View.VISIBLE);
            TextView expenseItem = itemView.findViewById(R.id.expense_item_id);

            if (m_hasHardwareKeyboard) {
                // With a keyboard, id 42 gives "#42*", then a tab, then the cancel text; without
                // one, only the cancel text is shown.
                expenseItem.setText(String.format(Locale.getDefault(), "#%d*\t%s", m_id, itemView.getContext().getString(R.string.cancel)));
            }
            else {
                expenseItem.setText(itemView.getContext().getString(R.string.cancel));
            }

            if (clickListener != null) {
                expenseItem.setOnClickListener(clickListener);
                // The tag lets the shared listener recover this item from the clicked view.
                expenseItem.setTag(this);
            }
        } else {
            // A missing status change time shows the not-approved text, and any other status shows
            // the formatted change time.
            if(this.m_statusChangeDateTime != null)
                textViewApprovedTime.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(this.m_statusChangeDateTime));
            else
                textViewApprovedTime.setText(itemView.getContext().getString(R.string.not_approved));
        }
    }
}
