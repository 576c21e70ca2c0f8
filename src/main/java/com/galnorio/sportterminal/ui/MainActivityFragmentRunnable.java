/*
 * Packages MainActivity with two fragments so a deferred run() can hand them to a fragment
 * handler. The constructor overload fixes which handler runs, so callers pick the path by argument
 * types rather than an explicit code.
 */
package com.galnorio.sportterminal.ui;

import androidx.fragment.app.Fragment;

import com.galnorio.sportterminal.ui.sport.GSportsMenuBarFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventsListFragment;

// Runnable that passes the betting slip and a second fragment to one of two MainActivity handlers.
public final class MainActivityFragmentRunnable implements Runnable {
    public MainActivityFragmentRunnable(MainActivity mainActivity,
                                        BettingSlipFragment bettingSlipFragment,
                                        SportEventsListFragment sportEventsListFragment) {

        // The first overload always means the printer-success path; kind tells run() how to cast
        // the shared fragment field back.
        kind = 0;
        activity = mainActivity;
        bettingSlip = bettingSlipFragment;
        fragment = sportEventsListFragment;
    }

    public MainActivityFragmentRunnable(MainActivity mainActivity,
                                        GSportsMenuBarFragment gSportsMenuBarFragment,
                                        BettingSlipFragment bettingSlipFragment) {

        // The argument order differs from the first overload: menu bar first, then betting slip,
        // matching the handler's own order.
        kind = 1;
        activity = mainActivity;
        fragment = gSportsMenuBarFragment;
        bettingSlip = bettingSlipFragment;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // This cast cannot fail, because only the first constructor sets kind 0, and it
                // stores a SportEventsListFragment here.
                activity.handlePrinterSuccessFragments(bettingSlip, (SportEventsListFragment)fragment);
                return;
            default:
                activity.handleAnswerFailedFragments((GSportsMenuBarFragment)fragment, bettingSlip);
                return;
        }
    }

    public final int kind;

    public final MainActivity activity;

    public final BettingSlipFragment bettingSlip;

    /**
     * Typed as Fragment so one field can hold either the events list or the menu bar fragment.
     */
    public final Fragment fragment;
}
