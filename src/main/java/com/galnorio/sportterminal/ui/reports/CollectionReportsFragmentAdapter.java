/*
 * Supplies the pages of a ViewPager for the report screens. The type of the selected-period object
 * picks the fragment family: daily, weekly or monthly reports, transactions, transfers or
 * expenses. The page index then picks the time range. getCount, getItem and getPageTitle must
 * agree on the positions: three pages (0 to 2) for every family except expenses, which has one.
 * instantiateItem and destroyItem keep a map from position to live fragment, so callers can reach
 * the pages that currently exist through getRegisteredFragment.
 */
package com.galnorio.sportterminal.ui.reports;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.expenses.ExpensesFragment;

public class CollectionReportsFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds only fragments the pager currently has instantiated. Entries are dropped in
     * destroyItem.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();
    private final Context m_context;
    /**
     * Only the type of this object is checked. The constant it holds does not change which pages
     * or titles appear.
     */
    private final Object m_selectedPeriod;

    /**
     * Returns null for a position whose fragment is not alive, for example one already destroyed
     * or not yet created.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    public CollectionReportsFragmentAdapter(FragmentManager fm, Context context, Object selectedPeriod) {
        super(fm);
        m_context = context;
        m_selectedPeriod = selectedPeriod;
    }

    @Override
    public Fragment getItem(int i) {

        // Expenses have a single page regardless of position
        if(m_selectedPeriod instanceof ExpensesFragment.EExpenses)
            return ExpensesFragment.newInstance(ExpensesFragment.EExpenses.LAST_SEVEN_DAYS);

        // Example: an EDaily selection at position 1 gives the LAST_SEVEN_DAYS report, matching
        // the title "(2) " + last + " 7 " + days.
        switch(i) {

            case 0:
                if(m_selectedPeriod instanceof ReportsFragment.EDaily)
                    return ReportsFragment.newInstance(ReportsFragment.EDaily.TODAY);
                else if(m_selectedPeriod instanceof ReportsFragment.EWeekly)
                    return ReportsFragment.newInstance(ReportsFragment.EWeekly.CURRENT_MONTH);
                else if(m_selectedPeriod instanceof ReportsFragment.EMonthly)
                    return ReportsFragment.newInstance(ReportsFragment.EMonthly.CURRENT_MONTH);
                else if(m_selectedPeriod instanceof TransactionsFragment.EStatements)
                    return TransactionsFragment.newInstance(TransactionsFragment.EStatements.LAST_ONE_HOURS);
                else if(m_selectedPeriod instanceof TransfersFragment.ETransfers)
                    return TransfersFragment.newInstance(TransfersFragment.ETransfers.OPEN_ONLY);
                // An unrecognised period type falls out of the switch and ends at the null return.
                break;
            case 1:
                if(m_selectedPeriod instanceof ReportsFragment.EDaily)
                    return ReportsFragment.newInstance(ReportsFragment.EDaily.LAST_SEVEN_DAYS);
                else if(m_selectedPeriod instanceof ReportsFragment.EWeekly)
                    return ReportsFragment.newInstance(ReportsFragment.EWeekly.LAST_MONTH);
                else if(m_selectedPeriod instanceof ReportsFragment.EMonthly)
                    return ReportsFragment.newInstance(ReportsFragment.EMonthly.LAST_THREE_MONTHS);
                else if(m_selectedPeriod instanceof TransactionsFragment.EStatements)
                    return TransactionsFragment.newInstance(TransactionsFragment.EStatements.LAST_SIX_HOURS);
                else if(m_selectedPeriod instanceof TransfersFragment.ETransfers)
                    return TransfersFragment.newInstance(TransfersFragment.ETransfers.TODAY);
                break;
            case 2:
                if(m_selectedPeriod instanceof ReportsFragment.EDaily)
                    return ReportsFragment.newInstance(ReportsFragment.EDaily.LAST_THIRTHY_DAYS);
                else if(m_selectedPeriod instanceof ReportsFragment.EWeekly)
                    return ReportsFragment.newInstance(ReportsFragment.EWeekly.LAST_THREE_MONTHS);
                else if(m_selectedPeriod instanceof ReportsFragment.EMonthly)
                    return ReportsFragment.newInstance(ReportsFragment.EMonthly.LAST_SIX_MONTHS);
                else if(m_selectedPeriod instanceof TransactionsFragment.EStatements)
                    return TransactionsFragment.newInstance(TransactionsFragment.EStatements.TODAY);
                else if(m_selectedPeriod instanceof TransfersFragment.ETransfers)
                    return TransfersFragment.newInstance(TransfersFragment.ETransfers.LAST_SEVEN_DAYS);
                break;

        }

        // Reached for positions outside 0 to 2, or when no family matched.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int i) {

        String title = "";

        if(m_selectedPeriod instanceof ReportsFragment.EDaily) {

            switch(i) {

                case 0:
                    title = "(" + String.valueOf(i + 1) + ") " + m_context.getString(R.string.today);
                    break;
                case 1:
                    title = "(" + String.valueOf(i + 1) + ") " + m_context.getString(R.string.last) + " 7 " + m_context.getString(R.string.days);
                    break;
                case 2:
                    title = "(" + String.valueOf(i + 1) + ") " + m_context.getString(R.string.last) + " 30 " + m_context.getString(R.string.days);
                    break;

            }

        } else if(m_selectedPeriod instanceof ReportsFragment.EWeekly) {

            switch(i) {

                case 0:
                    title = "(" + String.valueOf(i + 1) + ") " + m_context.getString(R.string.current_month);
                    break;
                case 1:
                    title = "(" + String.valueOf(i + 1) + ") " + m_context.getString(R.string.last_month);
                    break;
                case 2:
                    title = "(" + String.valueOf(i + 1) + ") " + m_context.getString(R.string.last) + " 3 " + m_context.getString(R.string.months);
                    break;

            }

        } else if(m_selectedPeriod instanceof ReportsFragment.EMonthly) {

            switch(i) {

                case 0:
                    title = "(" + String.valueOf(i + 1) + ") " + m_context.getString(R.string.current_month);
                    break;
                case 1:
                    title = "(" + String.valueOf(i + 1) + ") " + m_context.getString(R.string.last) + " 3 " + m_context.getString(R.string.months);
                    break;
                case 2:
                    title = "(" + String.valueOf(i + 1) + ") " + m_context.getString(R.string.last) + " 6 " + m_context.getString(R.string.months);
                    break;

            }

        } else if(m_selectedPeriod instanceof TransactionsFragment.EStatements) {

            switch(i) {

                case 0:
                    title = "(" + String.valueOf(i + 1) + ") " + m_context.getString(R.string.last) + " 1 " + m_context.getString(R.string.hours);
                    break;
                case 1:
                    title = "(" + String.valueOf(i + 1) + ") " + m_context.getString(R.string.last) + " 6 " + m_context.getString(R.string.hours);
                    break;
                case 2:
                    title = "(" + String.valueOf(i + 1) + ") " + m_context.getString(R.string.today);
                    break;

            }

        } else if(m_selectedPeriod instanceof TransfersFragment.ETransfers) {

            switch (i) {

                case 0:
                    title = "(" + String.valueOf(i + 1) + ") " + m_context.getString(R.string.open_only);
                    break;
                case 1:
                    title = "(" + String.valueOf(i + 1) + ") " + m_context.getString(R.string.today);
                    break;
                case 2:
                    title = "(" + String.valueOf(i + 1) + ") " + m_context.getString(R.string.last) + " 7 " + m_context.getString(R.string.days);
                    break;

            }

        } else if(m_selectedPeriod instanceof ExpensesFragment.EExpenses) {
            title = m_context.getString(R.string.last) + " 7 " + m_context.getString(R.string.days);
        }

        return title;
    }

    @Override
    public int getCount() {
        // This count bounds the positions the pager requests, keeping getItem and getPageTitle
        // within the cases they handle.
        return (m_selectedPeriod instanceof ExpensesFragment.EExpenses) ? 1 : 3;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns either a fragment restored from state or a new one from getItem. Caching
        // the result here tracks the page in both cases.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before super tears the fragment down, so getRegisteredFragment does
        // not hand out a page being destroyed.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }
}
