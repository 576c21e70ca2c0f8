package com.galnorio.sportterminal.ui.reports;

import com.galnorio.sportterminal.ui.expenses.ExpensesFragment;
import com.galnorio.sportterminal.ui.reports.paymentTransfers.PaymentsMenuItem;

/**
 * One entry of the reports menu: the report kind, shown by its first period. Its title is the
 * string named like the matching menu entry (statements, daily, weekly, monthly, transfers,
 * expenses).
 */
public class ReportsMenuItem extends PaymentsMenuItem {
    private final Object m_period;

    public ReportsMenuItem(Object period, String shortcut, boolean hasKeyboard) {
        // The payments item gets null; the title comes from getTitleName.
        super(null, shortcut, hasKeyboard);
        m_period = period;
    }

    public Object getPeriod() {
        return m_period;
    }

    @Override
    protected String getTitleName() {
        // Matched by enum type, so every period of one report shares its title.
        if (m_period instanceof TransactionsFragment.EStatements) return "statements";
        if (m_period instanceof ReportsFragment.EDaily) return "daily";
        if (m_period instanceof ReportsFragment.EWeekly) return "weekly";
        if (m_period instanceof ReportsFragment.EMonthly) return "monthly";
        if (m_period instanceof TransfersFragment.ETransfers) return "transfers";
        // An unknown period is titled by its own name; a null period gives "null".
        return m_period instanceof ExpensesFragment.EExpenses ? "expenses" : String.valueOf(m_period);
    }
}
