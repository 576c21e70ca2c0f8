/*
 * Shows the jackpot bet slip: a title with the line count, the stake per line, the total stake,
 * and buttons that fill, clear or place the selection. The fragment registers itself with the
 * jackpot manager when its view is created, and the manager then pushes line and stake updates
 * through updateJackpotBettingSlip. Updates only reach the screen while the root view is attached
 * to a window. Placing a bet runs three checks in order (no lines, too many lines, not enough
 * funds). If all pass, a static flag is raised and the place-bet dialog opens. While that flag is
 * set, every button click is ignored.
 */
package com.galnorio.sportterminal.ui.jackpot;

import androidx.core.content.ContextCompat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galnorio.common.user.User;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PlaceBetDialogFragment;


import app.data.TerminalSession;

import java.text.Format;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import config.BettingConfig;

import com.google.android.material.snackbar.Snackbar;

public class JackpotBettingSlipFragment extends Fragment
        implements GSportJackpotManager.JackpotBettingSlipInterface, View.OnClickListener {

    /**
     * Static, so it is shared by every instance of this fragment. It is set to true only in
     * showPlaceBetJackpot, just before the place-bet dialog is created.
     */
    public static boolean s_isInJackpotPlaceBetProcess = false;

    /**
     * Root view inflated in onCreateView; it stays null until then, so displayJackpotBettingSlip
     * and showPlaceBetJackpot must not run before the view exists.
     */
    private View m_fragment = null;
    /**
     * Follows window attachment of the root view; manager updates that arrive while this is false
     * are dropped rather than queued.
     */
    private boolean m_isFragmentAttached = false;
    /**
     * Set through setIsDisplayFromBookingCode and used once, on the next window attachment, to
     * redraw the slip.
     */
    private boolean m_isDisplayedFromBookingCode = false;

    /**
     * Binds the static parts of the slip: it writes the title with the current line count and the
     * stake per line, then wires click listeners to the buttons.
     */
    public void displayJackpotBettingSlip() {
        final TextView titleTextView = m_fragment.findViewById(R.id.jackpot_betting_slip_title);
        titleTextView.setText(String.format(Locale.getDefault(), "%s (%d)", getString(R.string.bet_slip),
                GSportJackpotManager.getInstance().getNumberOfLine(false)));

        final Format formatter = NumberFormat.getInstance(Locale.US);

        // With no current game the stake-per-line text is left as it is.
        if (BettingConfig.instance.currentGame != null) {
            final TextView stakePerLineTextView = m_fragment.findViewById(R.id.jackpot_betting_slip_stake_per_line);
            stakePerLineTextView.setText(formatter.format(BettingConfig.instance.currentGame.getBetAmountPerLine()));
        }

        // The sort and clear buttons may be absent from the layout, so each is looked up and
        // null-checked before wiring; the place-bet button has no such check and must exist.
        if (m_fragment.findViewById(R.id.jackpot_betting_slip_sort_random) != null)
            m_fragment.findViewById(R.id.jackpot_betting_slip_sort_random).setOnClickListener(this);
        if (m_fragment.findViewById(R.id.jackpot_betting_slip_sort_favorites) != null)
            m_fragment.findViewById(R.id.jackpot_betting_slip_sort_favorites).setOnClickListener(this);
        if (m_fragment.findViewById(R.id.jackpot_betting_slip_clear) != null)
            m_fragment.findViewById(R.id.jackpot_betting_slip_clear).setOnClickListener(this);
        m_fragment.findViewById(R.id.jackpot_betting_slip_place_bet).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // ignore clicks while a bet is being placed
        if (s_isInJackpotPlaceBetProcess)
            return;

        switch (v.getId()) {
            case R.id.jackpot_betting_slip_sort_random:
                // The manager's own update is called with nulls before the new selection is made;
                // it is a different method from this fragment's int-based override.
                GSportJackpotManager.getInstance().updateJackpotBettingSlip(null, null);
                GSportJackpotManager.getInstance().selectOddsRandomally();
                break;
            case R.id.jackpot_betting_slip_sort_favorites:
                GSportJackpotManager.getInstance().updateJackpotBettingSlip(null, null);
                GSportJackpotManager.getInstance().selectOddsByFavorite();
                break;
            case R.id.jackpot_betting_slip_clear:
                // The selection is cleared first, so the update that follows shows the emptied
                // slip.
                GSportJackpotManager.getInstance().clearSelectedJackpotOdds();
                GSportJackpotManager.getInstance().updateJackpotBettingSlip(null, null);
                break;
            case R.id.jackpot_betting_slip_place_bet:
                showPlaceBetJackpot();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Registered before inflation, so the manager holds this fragment as its listener even
        // while m_isFragmentAttached is still false.
        GSportJackpotManager.getInstance().setJackpotBettingSlipListener(this);

        m_fragment = inflater.inflate(R.layout.jackpot_betting_slip_fragment, container, false);
        m_fragment.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                m_isFragmentAttached = true;

                // The flag is reset before redrawing, so a single
                // setIsDisplayFromBookingCode(true) causes exactly one refresh, on the first
                // attachment that follows.
                if (m_isDisplayedFromBookingCode) {
                    m_isDisplayedFromBookingCode = false;

                    displayJackpotBettingSlip();

                    // refresh the bet slip that was filled from a booking code
                    if (BettingConfig.instance.currentGame != null) {
                        updateJackpotBettingSlip(GSportJackpotManager.getInstance().getNumberOfLine(false),
                                BettingConfig.instance.currentGame.getBetAmountPerLine());
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                m_isFragmentAttached = false;
            }
        });

        return m_fragment;
    }

    /**
     * Validates the slip and either shows a long Snackbar explaining the refusal or opens the
     * place-bet dialog. A disabled place-bet button makes the call do nothing.
     */
    public void showPlaceBetJackpot() {
        final LinearLayout placeBetLayout = m_fragment.findViewById(R.id.jackpot_betting_slip_place_bet);
        if (!placeBetLayout.isEnabled())
            return;

        final List<User> users = TerminalSession.getInstance().users.getUsers();
        // Requires at least one session user; the first one in the list is the account whose
        // balance and credit limit are checked.
        final User user = users.get(0);
        double creditLimit = user.getData().getCreditLimit();
        double balance = user.getData().getBalance();
        // Example: creditLimit 1000 and balance 400 give 600 available.
        double availableBalance = creditLimit - balance;

        if (GSportJackpotManager.getInstance().getNumberOfLine(false) == 0)
        {
            final String message = getString(R.string.pool_betting_no_line);

            // Each message is anchored to the activity's focused view when there is one, otherwise
            // to this fragment's root view; when neither exists, no message appears.
            if ((getActivity() != null) && (getActivity().getCurrentFocus() != null))
            {
                final Snackbar messageBar = Snackbar.make(getActivity().getCurrentFocus(), message, Snackbar.LENGTH_LONG);

                if (getContext() != null) {
                    int color = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                    messageBar.getView().setBackgroundColor(color);
                }

                messageBar.show();
            }
            else if (getView() != null)
            {
                final Snackbar messageBar = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);

                if (getContext() != null) {
                    int color = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                    messageBar.getView().setBackgroundColor(color);
                }

                messageBar.show();
            }
        }
        else if ((BettingConfig.instance.currentGame.getMaxLines() != null) &&
                (GSportJackpotManager.getInstance().getNumberOfLine(false) > BettingConfig.instance.currentGame.getMaxLines()))
        {
            final String message = getString(R.string.pool_betting_over_limit_line) + ": " + BettingConfig.instance.currentGame.getMaxLines();

            if ((getActivity() != null) && (getActivity().getCurrentFocus() != null))
            {
                final Snackbar messageBar = Snackbar.make(getActivity().getCurrentFocus(), message, Snackbar.LENGTH_LONG);

                if (getContext() != null) {
                    int color = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                    messageBar.getView().setBackgroundColor(color);
                }

                messageBar.show();
            }
            else if (getView() != null)
            {
                final Snackbar messageBar = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);

                if (getContext() != null) {
                    int color = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                    messageBar.getView().setBackgroundColor(color);

                }

                messageBar.show();
            }
        }
        else if ((user.getData().getIsCreditMode() == false && (int) availableBalance
                - BettingConfig.instance.currentGame.getBetAmountPerLine() * GSportJackpotManager.getInstance().getNumberOfLine(false) <= 0)
            || (user.getData().getIsCreditMode() == true && balance
                       <= (double) (BettingConfig.instance.currentGame.getBetAmountPerLine()
                * GSportJackpotManager.getInstance().getNumberOfLine(false)))
        )
        {
            final String message = getString(R.string.over_credit_limit);

            if ((getActivity() != null) && (getActivity().getCurrentFocus() != null))
            {
                final Snackbar messageBar = Snackbar.make(getActivity().getCurrentFocus(), message, Snackbar.LENGTH_LONG);

                if (getContext() != null) {
                    int color = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                    messageBar.getView().setBackgroundColor(color);
                }

                messageBar.show();
            }
            else if (getView() != null)
            {
                final Snackbar messageBar = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);

                if (getContext() != null) {
                    int color = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                    messageBar.getView().setBackgroundColor(color);
                }

                messageBar.show();
            }
        }
        else
        {
            final Format formatter = NumberFormat.getInstance(Locale.US);

            // Set before the dialog is built, so any further clicks on the slip are ignored from
            // this point on.
            s_isInJackpotPlaceBetProcess = true;

            PlaceBetDialogFragment fragment = new PlaceBetDialogFragment();

            Bundle bundle = new Bundle();
            int perLineStake = BettingConfig.instance.currentGame.getBetAmountPerLine();
            // Integer product. Example: 25 per line over 4 lines gives 100; NumberFormat with
            // Locale.US then formats 1500 as "1,500".
            int totalStake = perLineStake * GSportJackpotManager.getInstance().getNumberOfLine(false);
            bundle.putString("stakeAmount", formatter.format(totalStake));
            bundle.putInt("numberOfLine", GSportJackpotManager.getInstance().getNumberOfLine(false));
            // Shows the current prize of the game's first prize entry; the prize list must contain
            // at least one entry.
            bundle.putString("jackpotAmount", formatter.format(BettingConfig.instance.currentGame.getPrizes().get(0).getCurrentPrize()));

            fragment.setArguments(bundle);

            if (getActivity() != null) {
                fragment.show(getActivity().getSupportFragmentManager(), "placeBet");
            }
            // Keeps the dialog from being dismissed by the back button or a touch outside it.
            fragment.setCancelable(false);
        }
    }

    @Override
    public void updateJackpotBettingSlip(int numberOfLine, int stakePerLine) {
        if (m_isFragmentAttached) {
            final Format formatter = NumberFormat.getInstance(Locale.US);
            // A line count of -1 is displayed as 0, so the title and total never show a negative
            // value.
            if (numberOfLine == -1)
                numberOfLine = 0;

            final TextView titleTextView = m_fragment.findViewById(R.id.jackpot_betting_slip_title);
            titleTextView.setText(String.format(Locale.getDefault(), "%s (%d)", getString(R.string.bet_slip), numberOfLine));

            final TextView totalNumberOfLineTextView = m_fragment.findViewById(R.id.jackpot_betting_slip_number_of_line);
            totalNumberOfLineTextView.setText(formatter.format(numberOfLine));

            final TextView stakePerLineTextView = m_fragment.findViewById(R.id.jackpot_betting_slip_stake_per_line);
            stakePerLineTextView.setText(formatter.format(stakePerLine));

            final TextView totalStakeTextView = m_fragment.findViewById(R.id.jackpot_betting_slip_total_stake);
            totalStakeTextView.setText(formatter.format(numberOfLine * stakePerLine));
        }
    }

    /**
     * Call this before the view is attached to request the one-time booking-code refresh in
     * onViewAttachedToWindow.
     */
    public void setIsDisplayFromBookingCode(final boolean p_isDisplayedFromBookingCode) {
        m_isDisplayedFromBookingCode = p_isDisplayedFromBookingCode;
    }

}
