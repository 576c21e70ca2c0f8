/*
 * Progress dialog whose layout is chosen by a back-fragment name that is set before it is shown.
 * "placeBet" shows the bet layout, or the printing layout when that flag is set; "deposit" and
 * "withdraw" show the printing layout with a matching action label. Each time its view is created,
 * it registers itself as the API manager's execute-order listener and the authorization manager's
 * pending-view listener. A pending authorization shows a waiting text and a cancel button, and
 * tapping that button stops the authorization service. A two-minute countdown, started when the
 * connection is lost, asks the host activity to cancel the bet when it runs out.
 */
package com.galnorio.sportterminal.ui.sport.bettingSlip;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;


import app.data.DateFormatter;

import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.authorizations.AuthorizationManager;

public class PrintingFragmentView extends DialogFragment implements GSportsApiManager.GSPortsApi_executeOrderInterface, View.OnClickListener, AuthorizationManager.AuthorizationPendingViewInterface {

    /**
     * Bundle key that keeps the back-fragment name across recreation.
     */
    private static final String BACK_FRAGMENT_NAME = "backFragmentName";

    private View m_thisFragment;
    /**
     * Must be non-null before onCreateView, either from the setter or from saved state, because it
     * is compared there without a null check.
     */
    private String m_backFragmentName;
    private PrintingViewInterface m_printingListener;

    /**
     * Remembers the pending state, so a view created later shows the waiting text and the cancel
     * button again.
     */
    private boolean m_isViewForAuthorizationIsPendingWithCancelButton = false;
    /**
     * Set only through its setter and not saved in the Bundle, so it is false after recreation.
     */
    private boolean m_isStartingWithPrintingView = false;

    /**
     * Kept in a field so a new connection loss or view destruction can cancel it.
     */
    private CountDownTimer m_internetLostTimer;

    public interface PrintingViewInterface {
        void onCancelPlaceBetWithoutInternet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if(savedInstanceState != null) {
            m_backFragmentName = savedInstanceState.getString(BACK_FRAGMENT_NAME);
        }

        m_thisFragment = inflater.inflate(R.layout.printing_fragment_view, container, false);

        GSportsApiManager.getInstance().setGSportApiExecuteOrderListener(this);

        // A name that matches no branch leaves both layouts as they were inflated.
        if(m_backFragmentName.compareTo("placeBet") == 0 && !m_isStartingWithPrintingView) {
            setPlaceBetView();
        } else if(m_backFragmentName.compareTo("placeBet") == 0 && m_isStartingWithPrintingView) {
            setPrintingView();
        } else if(m_backFragmentName.compareTo("deposit") == 0){
            setDepositView();
        } else if(m_backFragmentName.compareTo("withdraw") == 0) {
            setWithdrawView();
        }

        m_thisFragment.findViewById(R.id.printing_view_authorization_button).setOnClickListener(this);

        // Register callback
        AuthorizationManager.getInstance().setAuthorizationPendingViewListener(this);
        // Applies a pending state that arrived before this view existed.
        if (m_isViewForAuthorizationIsPendingWithCancelButton) {
            ((TextView)m_thisFragment.findViewById(R.id.printing_view_action)).setText(getString(R.string.waiting_for_approval));
            m_thisFragment.findViewById(R.id.printing_view_authorization_button).setVisibility(View.VISIBLE);
        }

        return m_thisFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the back-fragment name is saved; both boolean flags fall back to their defaults.
        outState.putString(BACK_FRAGMENT_NAME, m_backFragmentName);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Cancelling here keeps onFinish from reaching the host after the view is gone.
        if (m_internetLostTimer != null) {
            m_internetLostTimer.cancel();
            m_internetLostTimer = null;
        }
        super.onDestroyView();
    }

    private void setPlaceBetView() {
        m_thisFragment.findViewById(R.id.printing_fragment_printing_layout).setVisibility(View.GONE);
        m_thisFragment.findViewById(R.id.printing_fragment_bet_layout).setVisibility(View.VISIBLE);

        ((TextView)m_thisFragment.findViewById(R.id.printing_view_action)).setText(getString(R.string.placing_your_bet));
    }
    private void setDepositView() {
        m_thisFragment.findViewById(R.id.printing_fragment_printing_layout).setVisibility(View.VISIBLE);
        m_thisFragment.findViewById(R.id.printing_fragment_bet_layout).setVisibility(View.GONE);

        ((TextView)m_thisFragment.findViewById(R.id.printing_view_action)).setText(getString(R.string.deposit));
    }
    private void setWithdrawView() {
        m_thisFragment.findViewById(R.id.printing_fragment_printing_layout).setVisibility(View.VISIBLE);
        m_thisFragment.findViewById(R.id.printing_fragment_bet_layout).setVisibility(View.GONE);

        ((TextView)m_thisFragment.findViewById(R.id.printing_view_action)).setText(getString(R.string.withdraw));
    }

    public void setPrintingView() {
        m_thisFragment.findViewById(R.id.printing_fragment_bet_layout).setVisibility(View.GONE);
        m_thisFragment.findViewById(R.id.printing_fragment_printing_layout).setVisibility(View.VISIBLE);
    }

    public void setUIOnInternetConnectionLost(String totalStake) {
        // View refresh.
        m_thisFragment.findViewById(R.id.printing_view_try_to_reconnect).setVisibility(View.VISIBLE);
        TextView timeoutTextView = ((TextView) m_thisFragment.findViewById(R.id.printing_fragment_place_bet_timer));

        timeoutTextView.setVisibility(View.VISIBLE);
        // Any earlier countdown is cancelled, so only one runs at a time.
        if (m_internetLostTimer != null) {
            m_internetLostTimer.cancel();
        }
        // 120000 ms is two minutes, with one tick per second showing the remaining time.
        m_internetLostTimer = new CountDownTimer(120000, 1000) {
            public void onTick(long millisUntilFinished) {
                timeoutTextView.setText(DateFormatter.formatCountdown(millisUntilFinished));
            }
            public void onFinish() {
                if (m_printingListener != null) {
                    m_printingListener.onCancelPlaceBetWithoutInternet();
                }
            }
        }.start();
    }

    public void onUpdateViewForAuthorizationPending() {
        // The view is updated only while the fragment is added; the flag is set anyway, so
        // onCreateView can apply it later.
        if (isAdded()) {
            // Here we add a cancel button
            ((TextView) m_thisFragment.findViewById(R.id.printing_view_action)).setText(getString(R.string.waiting_for_approval));

            m_thisFragment.findViewById(R.id.printing_view_authorization_button).setVisibility(View.VISIBLE);
        }
        m_isViewForAuthorizationIsPendingWithCancelButton = true;
    }

    @Override
    public void onClick(View v) {
        // Only the authorization button has a case here; other ids are ignored.
        switch (v.getId()) {
            case R.id.printing_view_authorization_button:
                cancelAuthorizationPending();

                break;
        }
    }

    public void cancelAuthorizationPending() {
        // Clears the flag and removes the click listener, so a second tap cannot cancel again; the
        // button itself stays visible.
        m_isViewForAuthorizationIsPendingWithCancelButton = false;

        // Stop waiting for an approval
        // Remove the listener
        (m_thisFragment.findViewById(R.id.printing_view_authorization_button)).setOnClickListener(null);

        // Stops the service, cancels the expiration timeout, and resets the expired flag to false.
        AuthorizationManager.getInstance().stopService();
        AuthorizationManager.getInstance().cancelExpirationTimeout();
        AuthorizationManager.getInstance().setAuthorizationExpired(false);
    }

    /**
     * Display a countdown timer in the bet view for the execute order.
     * @param durationTimer, duration in milliseconds.
     */
    public void displayTimerOfExecuteOrder(int durationTimer) {
        TextView timeoutTextView = ((TextView) m_thisFragment.findViewById(R.id.printing_fragment_place_bet_timer));

        // View refresh.
        new CountDownTimer(durationTimer, 1000) {
            public void onTick(long millisUntilFinished) {
                timeoutTextView.setText(millisUntilFinished / 1000 + " sec");
            }
            public void onFinish() {
                timeoutTextView.setText("");
            }
        }.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement PrintingViewInterface to receive the timeout cancel;
            // otherwise attaching fails.
            m_printingListener = (PrintingViewInterface)context;
        } catch(ClassCastException cce) {
            throw new ClassCastException(context + " must implement PrintingViewInterface");
        }
    }

    public boolean getIsViewForAuthorizationIsPendingWithCancelButton() {
        return m_isViewForAuthorizationIsPendingWithCancelButton;
    }

    /**
     * Call before the dialog is shown, since onCreateView picks the layout from this name.
     */
    public void setBackFragmentName(String backFragmentName) {
        this.m_backFragmentName = backFragmentName;
    }

    /**
     * Read in onCreateView, so it must be set before the view is created.
     */
    public void setIsStartingWithPrintingView(boolean isStartingWithPrintingView) {
        this.m_isStartingWithPrintingView = isStartingWithPrintingView;
    }
}
