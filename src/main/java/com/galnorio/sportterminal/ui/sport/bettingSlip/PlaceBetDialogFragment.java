/*
 * Confirmation dialog shown before a bet is placed. onCreateDialog reads its arguments according
 * to the product type from GSportProductManager, and onStart fills the view and wires the buttons
 * and keys. Confirming cleans up the stake, calls the PlaceBetInterface method that matches the
 * product on the host activity, then drops the listener so later triggers only dismiss. Cancelling
 * dismisses the dialog and clears that product's static in-process flag. The product type is read
 * again at each step, so it has to stay the same from creation to action.
 */
package com.galnorio.sportterminal.ui.sport.bettingSlip;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;


import app.data.RealmProvider;

import com.galnorio.common.model.lotto.Draw;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.GSportsInstantWinManager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.authorizations.AuthorizationManager;
import com.galnorio.sportterminal.ui.jackpot.JackpotBettingSlipFragment;

import java.text.NumberFormat;
import java.util.Locale;

public class PlaceBetDialogFragment extends DialogFragment {

	/**
	 * Inflated in onCreateDialog only when an activity is present; every later lookup goes through
	 * this view.
	 */
	private View m_thisView;
	/**
	 * Set for non-lotto products; it may contain comma group separators, which placeBet strips.
	 */
	private String m_stakeAmount;
	/**
	 * For SPORTS this is the payout string. For LOTTO and RAPIDOS it is totalPrice formatted to
	 * two decimals; it is shown as the stake and parsed back as the payment.
	 */
	private String m_payoutAmount;
	/**
	 * Read only for LOTTO and RAPIDOS; Bundle.getLong gives 0 when the key is absent.
	 */
	private Long m_selectedNextDrawId;

	private String m_jackpotAmount;
	/**
	 * Used only for JACKPOT, where it is shown as the line count; it stays 0 otherwise.
	 */
	private int m_numberOfLine;

	/**
	 * The host activity, set in onAttach and set to null after the first placeBet so the bet
	 * cannot be sent twice.
	 */
	private PlaceBetInterface m_listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The host must implement PlaceBetInterface; otherwise attaching fails with a message
			// naming the context.
			m_listener = (PlaceBetInterface)context;
		} catch(ClassCastException cce) {
			throw new ClassCastException(context + " must implement PlaceBetInterface");
		}
	}
	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedBundle) {
		super.onCreateDialog(savedBundle);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (getActivity() != null) {
			LayoutInflater inflater = getActivity().getLayoutInflater();

			m_thisView = inflater.inflate(R.layout.place_bet_dialog, null, false);
		}

		if (getArguments() != null) {
			// Locale.US keeps a '.' decimal point, so 12.5 becomes "12.50" and Double.parseDouble
			// can read it back in placeBet.
			if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.LOTTO ||
					GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.RAPIDOS) {
				m_payoutAmount = String.format(Locale.US, "%.2f", getArguments().getDouble("totalPrice"));
				m_selectedNextDrawId = getArguments().getLong("nextDrawId");
			} else {
				// INSTANT_WIN reads only the stake; SPORTS also reads the payout, and JACKPOT
				// reads the line count and jackpot amount.
				m_stakeAmount = getArguments().getString("stakeAmount");
				if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.SPORTS) {
					m_payoutAmount = getArguments().getString("payoutAmount");
				} else if(GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.JACKPOT){
					m_numberOfLine = getArguments().getInt("numberOfLine");
					m_jackpotAmount = getArguments().getString("jackpotAmount");
				}

			}
		}

		builder.setView(m_thisView);

		return builder.create();
	}
	@Override
	public void onStart() {
		super.onStart();
		// Set cancel and placeBet button listener
		AlertDialog dialog = (AlertDialog)getDialog();
		// The setup order matters: texts first, then the two buttons, then the key handling.
		if (dialog != null) {
			setupDialogView(dialog);
			setupCancelButton(dialog);
			setupPlaceBetButton(dialog);
			setupKeyListeners(dialog);
		}
	}
	private void setupKeyListeners(final AlertDialog dialog) {
		dialog.setOnKeyListener((di, keyCodeArg, event) -> {
			// Only key-up events act, so one press is handled once and not on both down and up.
			if (event.getAction() != KeyEvent.ACTION_UP)
				return false;

			// ENTER places the bet, BACK or DEL cancels it
			int keyCode = event.getKeyCode();

			switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER: {
					// The key listener is removed first, so a repeated ENTER cannot call placeBet
					// again while the dialog closes.
					dialog.setOnKeyListener(null);
					placeBet(dialog);
					return true;
				}
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_DEL:
					// BACK and DEL behave like the cancel button: they dismiss and clear the
					// in-process flag.
					getDialog().dismiss();
					resetProcessFlag();
					return true;
				default:
					return false;
			}
		});
	}
	private void setupPlaceBetButton(AlertDialog dialog) {
		Button placeBetButton = m_thisView.findViewById(R.id.place_bet_validate_button);
		placeBetButton.setOnClickListener(new PlaceBetClickListener(this, dialog, 1));
	}
	/**
	 * Static bridges that let PlaceBetClickListener reach the private click handlers.
	 */
	public static void handlePlaceBetClick(PlaceBetDialogFragment fragment, AlertDialog dialog, View view) {
		fragment.onPlaceBetClick(dialog, view);
	}
	public static void handleCancelClick(PlaceBetDialogFragment fragment, AlertDialog dialog, View view) {
		fragment.onCancelClick(dialog, view);
	}
	private void onPlaceBetClick(AlertDialog dialog, View view) {
		placeBet(dialog);
	}
	/**
	 * The dialog is dismissed even when the listener is already null. Unlike cancel, this path
	 * leaves the in-process flag as it is.
	 */
	private void placeBet(AlertDialog dialog) {
		if (m_listener != null) {
			String stakeSanitize = "";
			if(m_stakeAmount != null) {
				// Strips group separators, for example "1,250.00" becomes "1250.00".
				stakeSanitize = m_stakeAmount.replace(",", "");
			}

			switch (GSportProductManager.getInstance().getProductType()) {
				case SPORTS:
					m_listener.placeBet(stakeSanitize, AuthorizationManager.getInstance().getAuthorizationKey());
					break;
				case LOTTO:
				case RAPIDOS:
					// The payment is stored on the lotto manager before the listener is called,
					// and only when both the amount and the draw id are set.
					if(m_payoutAmount != null && m_selectedNextDrawId != null) {
						GSportsLottoTraditionnalManager.getInstance().setPayment(Double.parseDouble(m_payoutAmount));
						m_listener.traditionnalLottoPlaceBet(m_selectedNextDrawId);
					}
					break;
				// INSTANT_WIN has no case here, so for that product no listener method is called.
				case JACKPOT: m_listener.jackpotPlaceBet(); break;
			}
			m_listener = null;
		}
		dialog.dismiss();
	}
	private void onCancelClick(AlertDialog dialog, View view) {
		dialog.dismiss();
		resetProcessFlag();
	}
	/**
	 * Clears only the static flag that belongs to the current product type.
	 */
	private void resetProcessFlag() {
		switch (GSportProductManager.getInstance().getProductType()) {
			case SPORTS:
				BettingSlipFragment.s_isInPlaceBetProcess = false;
				break;
			case LOTTO:
			case RAPIDOS:
				GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = false;
				break;
			case INSTANT_WIN:
				GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess = false;
				break;
			case JACKPOT:
				JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess = false;
				break;
		}
	}
	private void setupCancelButton(AlertDialog dialog) {
		m_thisView.findViewById(R.id.place_bet_dialog_cancel_button).setOnClickListener(new PlaceBetClickListener(this, dialog, 0));
	}
	private void setupDialogView(AlertDialog dialog) {
		// US grouping format, for example 1234567.5 is shown as "1,234,567.5".
		NumberFormat defaultFormat = java.text.NumberFormat.getInstance(Locale.US);
		Double jackpotAmount;
		switch (GSportProductManager.getInstance().getProductType()) {
			case SPORTS:
				m_thisView.findViewById(R.id.place_bet_dialog_jackpot_row).setVisibility(View.GONE);
				m_thisView.findViewById(R.id.place_bet_dialog_lotto_row).setVisibility(View.GONE);
				setText(R.id.place_bet_dialog_stake_text, getString(R.string.stake));
				setText(R.id.place_bet_dialog_payout_text, getString(R.string.payout));
				setText(R.id.place_bet_dialog_stake_amount, m_stakeAmount);
				setText(R.id.place_bet_dialog_payout_amount, m_payoutAmount);
				break;
			case LOTTO:
			case RAPIDOS:
				// The draws row appears only for LOTTO with more than one selected draw; for
				// example, 3 draws shows "3", while RAPIDOS or a single draw hides the row.
				boolean isMultipleDrawsElement1 = (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.LOTTO);
				boolean isMultipleDrawsElement2 = (GSportsLottoTraditionnalManager.getInstance().getSelectedDrawsNumber().intValue() <= 1);
				if(isMultipleDrawsElement1 && !isMultipleDrawsElement2) {
					m_thisView.findViewById(R.id.place_bet_dialog_lotto_row).setVisibility(View.VISIBLE);

					setText(R.id.place_bet_dialog_lotto_draws, String.valueOf(GSportsLottoTraditionnalManager.getInstance().getSelectedDrawsNumber()));
				}
				else {
					m_thisView.findViewById(R.id.place_bet_dialog_lotto_row).setVisibility(View.GONE);
				}
				m_thisView.findViewById(R.id.place_bet_dialog_jackpot_row).setVisibility(View.VISIBLE);
				// Looks up the selected draw in Realm and shows its special or regular jackpot,
				// depending on the manager flag; if no draw matches, the "pending" text is shown.
				Draw draw = RealmProvider.getInstance().getRealm().where(Draw.class).equalTo("id", m_selectedNextDrawId).findFirst();
				if(draw != null) {
					jackpotAmount = GSportsLottoTraditionnalManager.getInstance().getIsSpecialJackpot()? draw.getSpecialJackpot() : draw.getJackpot();
				} else {
					jackpotAmount = null;
				}

				setText(R.id.place_bet_dialog_jackpot_amount, jackpotAmount != null ? defaultFormat.format(jackpotAmount) : getString(R.string.pending));
				// The labels are reused here: the stake slot shows the line count and the payout
				// slot shows the stake.
				setText(R.id.place_bet_dialog_stake_text, getString(R.string.lines));
				setText(R.id.place_bet_dialog_payout_text, getString(R.string.stake));
				setText(R.id.place_bet_dialog_stake_amount, String.valueOf(GSportsLottoTraditionnalManager.getInstance().getLineCount()));
				setText(R.id.place_bet_dialog_payout_amount, m_payoutAmount);
				break;
			case JACKPOT:
				m_thisView.findViewById(R.id.place_bet_dialog_jackpot_row).setVisibility(View.VISIBLE);
				m_thisView.findViewById(R.id.place_bet_dialog_lotto_row).setVisibility(View.GONE);
				setText(R.id.place_bet_dialog_stake_text, getString(R.string.lines));
				setText(R.id.place_bet_dialog_payout_text, getString(R.string.total_stake));
				setText(R.id.place_bet_dialog_stake_amount, String.valueOf(m_numberOfLine));
				setText(R.id.place_bet_dialog_payout_amount, m_stakeAmount);
				setText(R.id.place_bet_dialog_jackpot_amount, m_jackpotAmount);
				break;
		}

		//Bonus
		if(GSportEventsManager.getInstance().getNextBonusOrder() != null) {
			// The bonus row is shown only while a next bonus order exists, for every product type.
			m_thisView.findViewById(R.id.place_bet_dialog_bonus_row).setVisibility(View.VISIBLE);
			((TextView)m_thisView.findViewById(R.id.place_bet_dialog_bonus_amount)).setText(String.valueOf(GSportEventsManager.getInstance().getNextBonusOrder().getBonus()));
		}
		else {
			m_thisView.findViewById(R.id.place_bet_dialog_bonus_row).setVisibility(View.GONE);
		}
	}

	/**
	 * The id must name a TextView inside m_thisView.
	 */
	private void setText(int id, String text) {
		((TextView)m_thisView.findViewById(id)).setText(text);
	}
	/**
	 * The host activity must implement this interface; each method handles the confirmation for
	 * one product path.
	 */
	public interface PlaceBetInterface {
		void placeBet(String stakeAmount, String key);
		void jackpotPlaceBet();
		void traditionnalLottoPlaceBet(Long nextDrawId);
	}
}
