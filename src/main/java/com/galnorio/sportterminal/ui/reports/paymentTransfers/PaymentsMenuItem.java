/*
 * Holds one entry of the transfer menu: a payment direction, and a shortcut label shown before the
 * title when a hardware keyboard is present. configureCellView resolves the title from the string
 * resource named by getTitleName and writes it into the row's title view.
 */
package com.galnorio.sportterminal.ui.reports.paymentTransfers;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.reports.TransfersFragment.EActionPayment;

public class PaymentsMenuItem {

    private final EActionPayment m_payment;
    private final String m_shortcut;
    private String m_title;
    private final boolean hasHardwareKeyboard;

    public PaymentsMenuItem(EActionPayment payment, String shortcut, boolean hasKeyboard) {
        m_payment = payment;
        m_shortcut = shortcut;
        hasHardwareKeyboard = hasKeyboard;
    }

    public void configureCellView(LinearLayout layout) {
        final TextView titleTextView = (TextView)layout.findViewById(R.id.reports_menu_item_title);
        // The resource is looked up by name at display time. With a keyboard and shortcut "F1", a
        // resolved title "Send" shows as "F1 Send".
        int actionStringId = layout.getContext().getResources().getIdentifier(getTitleName(), "string", layout.getContext().getPackageName());
        m_title = layout.getContext().getString(actionStringId);

        if (hasHardwareKeyboard) {
            titleTextView.setText(String.format("%s %s", m_shortcut, m_title));
        }
        else {
            titleTextView.setText(m_title);
        }
    }

    /** The name of the title's string resource. */
    protected String getTitleName() {
        return m_payment.toString();
    }

    public EActionPayment getPayment() {
        return m_payment;
    }
}
