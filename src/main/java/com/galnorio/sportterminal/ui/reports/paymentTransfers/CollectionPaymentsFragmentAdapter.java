/*
 * Builds the transfer pager for one payment direction, which is fixed when the adapter is built.
 * The page count and titles come from the session's deposit list or withdraw list, and each page
 * is a PaymentsFragment created for that index and direction. instantiateItem and destroyItem keep
 * registeredFragments in step with the pages that are alive, so callers can reach a page through
 * getRegisteredFragment.
 */
package com.galnorio.sportterminal.ui.reports.paymentTransfers;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.data.DepositMethod;
import app.data.TerminalInfo;
import app.data.TerminalSession;

import com.galnorio.sportterminal.ui.reports.TransfersFragment.EActionPayment;

/**
 * Pager adapter with one page per deposit method (send) or per withdraw method (collect), taken
 * from the shared session lists, and a live map of the fragments it has created.
 */
public class CollectionPaymentsFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Keyed by page position. An entry exists only between instantiateItem and destroyItem, so a
     * lookup for a page that is not alive returns null.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    private final Context m_context;
    private final EActionPayment m_selectedPayment;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before the superclass saves and detaches the fragment, so
        // getRegisteredFragment stops returning the page once it is gone.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public CollectionPaymentsFragmentAdapter(FragmentManager fm, Context context, EActionPayment selectedPayment) {
        super(fm);
        m_context = context;
        m_selectedPayment = selectedPayment;
    }

    @Override
    public int getCount() {
        // A direction other than the two handled here gives an empty pager.
        if (m_selectedPayment == EActionPayment.SEND_MONEY) {
            return TerminalSession.getInstance().depositMethods.size();
        }
        else if (m_selectedPayment == EActionPayment.COLLECT_MONEY) {
            return TerminalSession.getInstance().withdrawMethods.size();
        }
        return 0;
    }

    @Override
    public Fragment getItem(int position) {
        if (m_selectedPayment == EActionPayment.SEND_MONEY) {
            return PaymentsFragment.newInstance(position, m_selectedPayment);

        }
        else if (m_selectedPayment == EActionPayment.COLLECT_MONEY) {
            return PaymentsFragment.newInstance(position, m_selectedPayment);
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (m_selectedPayment == EActionPayment.SEND_MONEY) {
            // Titles are one-based: position 0 with a method titled X reads "(1) X". Withdraw
            // pages show the key field instead of a title.
            return "(" + (position + 1) + ") " + ((DepositMethod) TerminalSession.getInstance().depositMethods.get(position)).title;
        }
        else if (m_selectedPayment == EActionPayment.COLLECT_MONEY) {
            return "(" + (position + 1) + ") " + ((TerminalInfo) TerminalSession.getInstance().withdrawMethods.get(position)).key;
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment restored from saved state instead of calling
        // getItem, so registering here covers both new pages and restored ones.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

}
