/*
 * Runs a dialog for two cash-out flows, chosen by setWithdrawType before the dialog starts. In the
 * withdraw flow the customer id is validated and its currency matched against the first session
 * user. A transfer is then fetched by its code and, when PENDING, its amount is shown; confirming
 * checks balance and printer, approves the transfer and prints a slip. In the prepaid flow a
 * 4-character security code looks up the card, its balance is shown, and confirming withdraws that
 * balance. Each request uses this fragment as callback, and answerReceived and answerFailed
 * dispatch on the string tag in the request token.
 */
package com.galnorio.sportterminal.ui.withdrawDeposit.withdraw;

import androidx.core.content.res.ResourcesCompat;

import androidx.core.content.ContextCompat;


import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.media.session.PrintSlipInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.work.PreferencesUtils;

import com.galnorio.common.user.User;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.print.PrintConst;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.util.CommonUtils;



import app.data.TerminalSession;

import com.google.android.material.snackbar.Snackbar;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance serves both flows, so the flags below are shared; the flow type decides which
 * ones the handlers read.
 */
public class WithdrawDialogFragment extends DialogFragment implements View.OnClickListener, GSportsApiManager.GSPortsApi_answerJson {
	private TextView m_amountTextView;
	private TextView m_pendingBetsTextView;
	private TextView m_balanceAmountTextView;
	private TextView m_cardAmountTextView;
	private RelativeLayout m_validationLayout;
	private RelativeLayout m_checkAmountLayout;
	private EditText m_customerIdEditText;
	private EditText m_transferCodeEditText;
	private boolean m_isCustomerIdWritten;
	private boolean m_isTransferCodeWritten;
	/**
	 * Set when a request starts and cleared by its answer, its failure or a printer error; while
	 * set, the validate, search, prepaid withdraw and commit calls do nothing, so a repeated Enter
	 * or tap sends no duplicate request.
	 */
	private boolean m_isInWithdrawProcess = false;
	/**
	 * Becomes true once a PENDING transfer was loaded; from then on Enter commits the withdraw,
	 * and editing the transfer code restores the check-amount highlight.
	 */
	private boolean m_isAmountChecked = false;
	private View m_thisView;
	/**
	 * Parsed from m_customerId when the transfer is loaded and placed in the printed slip.
	 */
	private Integer m_toUserId;
	private GSportsActivityInterface m_listener;
	/**
	 * Requested amount of the loaded transfer; compared with the session balance in
	 * onCommitWithdraw and sent with the approval.
	 */
	private double m_amount;
	/**
	 * m_code is the transfer code as typed when the transfer loaded; m_prepaidCode is read from
	 * the prepaid data in onStart and sent with both prepaid requests.
	 */
	private String m_code, m_prepaidCode = null;
	/**
	 * Taken from the input field at search time and reused by the final prepaid withdraw request.
	 */
	private String m_securityCode = null;
	/**
	 * Id of the loaded transfer, sent in the approval request.
	 */
	private Integer m_transferId;
	private EWithdrawType m_withdrawType;
	/**
	 * True once card data is shown; switches the validate button and Enter from searching the card
	 * to withdrawing.
	 */
	private boolean m_isPrepaidWithdrawReady = false;
	// true while Enter still validates the user or checks the amount, false once the amount request was sent
	private boolean m_isCheckAmountFocus = true;
	/**
	 * Balance from the card lookup; this is the amount the prepaid withdraw request sends.
	 */
	private Double m_balanceWithdrawPrepaid;
	/**
	 * Supplied by the host through setPrepaidWithdrawData; onStart reads prePaidCode from it, and
	 * when the ready flag was set beforehand it is also passed to updateViewForValidatePrepaid.
	 */
	private JSONObject m_prepaidWithdrawData;
	/**
	 * User id from the customer validation answer, kept as a string; sent with the transfer lookup
	 * and stored in the session when printing.
	 */
	private String m_customerId = null;
	/**
	 * Kept by the focus listeners; the Back and Del handler uses them to tell which field is
	 * focused while empty.
	 */
	private boolean m_isCustomerIdHasFocus;
	private boolean m_isTransferCodeHasFocus;


	/**
	 * Selects the flow; onStart, the text watchers, onClick and the key handler all branch on it,
	 * and a type left unset matches none of their branches.
	 */
	public enum EWithdrawType {
		WITHDRAW,
		PREPAID_WITHDRAW,
	}

	/**
	 * Formats with US grouping, so an amount of 2500.75 shows as the amount label followed by
	 * "2,500.75", then reveals the validate button so the withdraw can be confirmed.
	 */
	private void displayCheckAmountView() {
		NumberFormat m_numberFormat = NumberFormat.getInstance(Locale.US);
		m_amountTextView.setVisibility(View.VISIBLE);
		m_amountTextView.setText(getString(R.string.amount) + " " + m_numberFormat.format(m_amount));
		m_validationLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void answerFailed(GSportsApiManager.ApiRequestToken apiRequestToken, Object i_JsonResponse) {
		String errorText = null;
		if (apiRequestToken.m_userInfo instanceof String) {

			String m_userInfo = (String) apiRequestToken.m_userInfo;

			switch (m_userInfo) {
				case "validateCustomerUser":
					// Puts the cursor back on the customer id field so the operator can correct it
					// and press Enter again.
					m_customerIdEditText.requestFocus();
					m_isInWithdrawProcess = false;
					break;
				case "updateTransfer":
				case "prepaidWithdraw":
				case "getPrepaidUser":
					m_thisView.findViewById(R.id.withdraw_dialog_validation_loader).setVisibility(View.GONE);
					m_isInWithdrawProcess = false;
					if (i_JsonResponse instanceof JSONObject) {
						int errorCode = 0;
						try {
							// These failures carry their code under result.errorCode, unlike the
							// top-level errorCode read below; a response without it raises a
							// RuntimeException instead of showing a message.
							errorCode = ((JSONObject) i_JsonResponse).getJSONObject("result").getInt("errorCode");
						} catch (JSONException e) {
							throw new RuntimeException(e);
						}
						// For error code 807 the message is the server text for that code plus
						// withdrawalBranchName from the first data entry, shown in the prepaid
						// error view; the return skips the snackbar below.
						if (errorCode == 807) {
							try {
								JSONObject jsonObject = ((JSONObject) i_JsonResponse).getJSONArray("data").getJSONObject(0);
								String errorTextFinalEntry = GSportsApiManager.getInstance().getServerError(errorCode) + " " + jsonObject.getString("withdrawalBranchName");
								View errorPrepaidTextView = m_thisView.findViewById(R.id.withdraw_prepaid_dialog_confirm_layout_error);
								errorPrepaidTextView.setVisibility(View.VISIBLE);
								((TextView) m_thisView.findViewById(R.id.withdraw_prepaid_dialog_confirm_layout_error)).setText(errorTextFinalEntry);
								return;
							} catch (JSONException e) {
								throw new RuntimeException(e);
							}
						}
					}
					break;
				case "getTransfers":
					// The amount lookup failed, so Enter goes back to the check-amount stage.
					reinitOnErrorCheckAmount();
					break;
			}
		}

		if (i_JsonResponse instanceof String) {
			errorText = (String) i_JsonResponse;
		} else if (i_JsonResponse instanceof JSONObject) {
			try {
				errorText = GSportsApiManager.getInstance().getServerError(((JSONObject) i_JsonResponse).getInt("errorCode"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


		// A Snackbar needs a focused view to anchor to; without one, or without text, the top
		// snackbar helper on the dialog view is used instead.
		if (getDialog() != null && getDialog().getCurrentFocus() != null && errorText != null) {
			Snackbar bar = Snackbar.make(getDialog().getCurrentFocus(), errorText, Snackbar.LENGTH_LONG);
			if (this.getContext() != null) {
				int snackbarColor = ContextCompat.getColor(this.getContext(), R.color.divider_list_events_title_layout);
				bar.getView().setBackgroundColor(snackbarColor);
			}
			bar.show();
		} else {
			CommonUtils.showDialogTopSnackBar(m_thisView, errorText);
		}
	}

	@Override
	public void answerReceived(GSportsApiManager.ApiRequestToken apiRequestToken, JSONObject i_JsonResponse) throws JSONException {
		if (apiRequestToken.m_userInfo instanceof String) {
			String userInfo = (String) apiRequestToken.m_userInfo;
			int requestType;
			switch (userInfo) {
				case "updateTransfer":
					requestType = 0;
					break;
				case "validateCustomerUser":
					requestType = 1;
					break;
				case "prepaidWithdraw":
					requestType = 2;
					break;
				case "getTransfers":
					requestType = 3;
					break;
				case "getPrepaidUser":
					requestType = 4;
					break;
				default:
					requestType = -1;
					break;
			}

			switch (requestType) {
				case 0:
					print(i_JsonResponse);
					break;
				case 1:
					// The customer's CurrencyId must equal the first session user's currency id,
					// parsed from a string; e.g. 3 against "3" passes, while 3 against "5" shows
					// currency_not_match and keeps the customer id step.
					int currencyId = i_JsonResponse.getInt("CurrencyId");
					TerminalSession.getInstance();
					String currencyId2 = TerminalSession.instance.users.getUsers().get(0).getData().getCurrency().getId();
					if (currencyId != Integer.parseInt(currencyId2)) {
						m_isInWithdrawProcess = false;
						String errorText2 = getString(R.string.currency_not_match);
						if (getDialog() != null && getDialog().getCurrentFocus() != null) {
							Snackbar bar = Snackbar.make(getDialog().getCurrentFocus(), errorText2, Snackbar.LENGTH_LONG);

							if (this.getContext() != null) {
								int snackbarColor = ContextCompat.getColor(this.getContext(), R.color.divider_list_events_title_layout);
								bar.getView().setBackgroundColor(snackbarColor);
							}

							bar.show();
						}

						return;
					}

					// Clearing m_isCustomerIdWritten makes the next Enter skip user validation and
					// take the transfer lookup branch in onDialogKey.
					m_isInWithdrawProcess = false;
					m_isCustomerIdWritten = false;
					m_customerIdEditText.setVisibility(View.GONE);
					m_transferCodeEditText.setVisibility(View.VISIBLE);
					m_transferCodeEditText.requestFocus();
					m_thisView.findViewById(R.id.withdraw_dialog_transfer_code_user).setVisibility(View.VISIBLE);
					// Stored for the transfer lookup and the printed slip; the label shows it as
					// "username: id - first last".
					m_customerId = String.valueOf(i_JsonResponse.getLong("userId"));
					((TextView) m_thisView.findViewById(R.id.withdraw_dialog_transfer_code_user))
							.setText(String.format("%s: %s - %s %s", i_JsonResponse.getString("username"),
									m_customerId,
									i_JsonResponse.getString("firstName"),
									i_JsonResponse.getString("lastName")));
					((TextView) m_thisView.findViewById(R.id.withdraw_dialog_check_amount_text)).setText(getString(R.string.checking_amount));
					// Stays hidden until the transfer code watcher sees text.
					m_checkAmountLayout.setVisibility(View.INVISIBLE);
					break;
				case 2:
					// The prepaid withdraw succeeded: the dialog closes and the host, if attached,
					// shows the success message.
					getDialog().dismiss();
					if (m_listener != null) {
						m_listener.onDisplaySuccessDialog(getString(R.string.online_withdraw_prepaid), getString(R.string.online_withdraw_prepaid_success));
					}
					break;
				case 3:
					JSONArray transfers = i_JsonResponse.getJSONArray("transfers");
					// Only the first transfer's status decides which branch runs.
					String code = ((JSONObject) transfers.get(0)).getString("responseCodeAttribute");
					if (code.compareTo("PENDING") == 0) {
						View currentFocus = getDialog().getCurrentFocus();
						if (currentFocus != null && this.getContext() != null) {
							InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							if (imm != null) {
								imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
							}
						}

						// Each transfer overwrites the amount and id, so with several transfers
						// the last one is used; the typed code and customer id are captured for
						// the slip.
						for (int i = 0; i < transfers.length(); ++i) {
							JSONObject transfer = transfers.getJSONObject(i);
							m_amount = transfer.getDouble("requestAmount");
							m_transferId = transfer.getInt("id");
							m_isAmountChecked = true;
							displayCheckAmountView();
							m_code = m_transferCodeEditText.getText().toString();
							m_toUserId = Integer.parseInt(m_customerId);
						}

						if (!m_isAmountChecked) {
							showInformationError();
						}
					} else {
						String errorText3 = null;
						// APPROVED, CANCEL and DENIED each reset to the check-amount stage with
						// their own message; any other status leaves errorText3 null and shows
						// nothing.
						if (code.compareTo("APPROVED") == 0) {
							reinitOnErrorCheckAmount();
							errorText3 = getString(R.string.withdraw_already_paid);
						} else if (code.compareTo("CANCEL") == 0) {
							reinitOnErrorCheckAmount();
							errorText3 = getString(R.string.withdraw_is_canceled);
						} else if (code.compareTo("DENIED") == 0) {
							reinitOnErrorCheckAmount();
							errorText3 = getString(R.string.withdraw_is_denied);
						}

						if (errorText3 != null && getDialog() != null && getDialog().getCurrentFocus() != null) {
							Snackbar errorMessage = Snackbar.make(getDialog().getCurrentFocus(), errorText3, Snackbar.LENGTH_LONG);
							if (this.getContext() != null) {
								int snackbarColor = ContextCompat.getColor(this.getContext(), R.color.divider_list_events_title_layout);
								errorMessage.getView().setBackgroundColor(snackbarColor);
							}
							errorMessage.show();
						}
					}
					break;
				case 4:
					updateViewForValidatePrepaid(i_JsonResponse.getJSONArray("data").getJSONObject(0));
					break;
			}
		}
	}

	/**
	 * Restores the state before a transfer lookup: Enter fetches the transfer again, the
	 * check-amount button regains the green highlight and the validate button turns grey. The
	 * keyboard is hidden. Nothing happens before the dialog view exists.
	 */
	private void reinitOnErrorCheckAmount() {
		if (m_thisView != null) {
			m_isCheckAmountFocus = true;
			m_validationLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.grey_background_rectangle, null));
			m_checkAmountLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.green_light_bg, null));
			View currentFocus = getDialog().getCurrentFocus();
			if (currentFocus != null && this.getContext() != null) {
				InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
				}
			}
		}
	}

	/**
	 * Called after the approval answer. Stores the customer id in the session, makes sure a
	 * printing fragment tagged "printing" is on the activity container, records slip data, starts
	 * the print work and hands its UUID to the host to observe before the dialog closes.
	 */
	private void print(JSONObject response) {
		m_thisView.findViewById(R.id.withdraw_dialog_validation_loader).setVisibility(View.GONE);
		TerminalSession.getInstance().customerId = m_customerId;
		if (this.getActivity() != null) {
			PrintingFragmentView printingFragment = (PrintingFragmentView) this.getActivity().getSupportFragmentManager().findFragmentByTag("printing");
			// An existing printing fragment is reused; a new one is added on the back stack with
			// "withdraw" as its back target.
			if (printingFragment == null) {
				printingFragment = new PrintingFragmentView();

				FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
				androidx.fragment.app.FragmentTransaction m_fragmentTransaction = fragmentManager.beginTransaction();
				m_fragmentTransaction.add(R.id.main_activity_container, printingFragment, "printing");
				m_fragmentTransaction.addToBackStack(null);
				m_fragmentTransaction.commit();
				printingFragment.setBackFragmentName("withdraw");
			}
		}

		// The slip gets the transfer code, target user id and amount captured when the transfer
		// loaded, and is stored in the session before printing starts.
		PrintSlipInfo withdrawSlipInfo = new PrintSlipInfo(20);
		withdrawSlipInfo.c = m_code;
		withdrawSlipInfo.b = m_toUserId;
		withdrawSlipInfo.d = m_amount;
		TerminalSession.getInstance().withdrawSlipInfo = withdrawSlipInfo;

		UUID workRequest = CommonUtils.executePrinting(this.getActivity(), response, PrintConst.PRINTWITHDRAW);
		m_listener.observePrintWork(workRequest);
		// Allowing state loss lets the dismiss run even if the activity state was saved while the
		// request was pending.
		this.dismissAllowingStateLoss();
	}

	/**
	 * Shown when a PENDING lookup loaded no transfer.
	 */
	private void showInformationError() {
		if (getDialog() != null && getDialog().getCurrentFocus() != null) {
			Snackbar errorMessage = Snackbar.make(getDialog().getCurrentFocus(), getString(R.string.wrong_information), Snackbar.LENGTH_LONG);
			if (this.getContext() != null) {
				int snackbarColor = ContextCompat.getColor(this.getContext(), R.color.divider_list_events_title_layout);
				errorMessage.getView().setBackgroundColor(snackbarColor);
			}
			errorMessage.show();
		}
	}

	/**
	 * Shown when validate is pressed in the withdraw flow before any transfer code was typed.
	 */
	private void showFulfillInformationError() {
		if (getDialog() != null && getDialog().getCurrentFocus() != null) {
			Snackbar errorMessage = Snackbar.make(getDialog().getCurrentFocus(), getString(R.string.fulfill_required_field), Snackbar.LENGTH_LONG);
			if (this.getContext() != null) {
				int snackbarColor = ContextCompat.getColor(this.getContext(), R.color.divider_list_events_title_layout);
				errorMessage.getView().setBackgroundColor(snackbarColor);
			}
			errorMessage.show();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			m_listener = (GSportsActivityInterface) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context + "must implement WithdrawDialogFragment");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.withdraw_dialog_check_amount:
				if (m_isTransferCodeWritten) {
					GSportsApiManager.getInstance().sendGetTransferByCodeRequest(this, m_transferCodeEditText.getText().toString(), m_customerId);
				} else {
					onValidateWithdrawUser();
				}
				break;
			case R.id.withdraw_validate_button:
				if (m_withdrawType == EWithdrawType.WITHDRAW) {
					if (m_isTransferCodeWritten) {
						onCommitWithdraw();
					} else {
						showFulfillInformationError();
					}
				} else if (m_withdrawType == EWithdrawType.PREPAID_WITHDRAW) {
					if (!m_isPrepaidWithdrawReady) {
						onSearchPrepaidCard();
					} else {
						onPrepaidWithdrawCompletion();
					}
				}
				break;
			case R.id.withdraw_dialog_close_button:
				// Hides the keyboard before closing so it does not stay on screen over the
				// activity.
				InputMethodManager imm = (InputMethodManager) m_thisView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(m_thisView.getWindowToken(), 0);
				}
				dismissAllowingStateLoss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		if (this.getActivity() != null) {
			m_thisView = this.getActivity().getLayoutInflater().inflate(R.layout.withdraw_dialog_fragment, null, false);
		}

		builder.setView(m_thisView);
		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null) {
			m_customerIdEditText = (EditText) m_thisView.findViewById(R.id.withdraw_dialog_customer_id);
			m_transferCodeEditText = (EditText) m_thisView.findViewById(R.id.withdraw_dialog_transfer_code);
			m_validationLayout = (RelativeLayout) m_thisView.findViewById(R.id.withdraw_validate_button);
			m_thisView.findViewById(R.id.withdraw_prepaid_dialog_confirm_layout).setVisibility(View.GONE);
			m_validationLayout.setOnClickListener(this);
			m_thisView.findViewById(R.id.withdraw_dialog_transfer_code_user).setVisibility(View.GONE);
			m_validationLayout = m_thisView.findViewById(R.id.withdraw_validate_button);
			m_thisView.findViewById(R.id.withdraw_dialog_close_button).setOnClickListener(this);
			m_checkAmountLayout = m_thisView.findViewById(R.id.withdraw_dialog_check_amount);
			m_pendingBetsTextView = m_thisView.findViewById(R.id.withdraw_prepaid_dialog_pending_bets);
			m_balanceAmountTextView = m_thisView.findViewById(R.id.withdraw_prepaid_dialog_balance_amount);
			m_cardAmountTextView = m_thisView.findViewById(R.id.withdraw_prepaid_dialog_card_amount);
			dialog.setOnKeyListener(this::onDialogKey);
			m_customerIdEditText.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence charSequence, int count, int i, int i1) {
				}

				public void onTextChanged(CharSequence charSequence, int count, int i, int i1) {
					if (m_withdrawType == EWithdrawType.WITHDRAW) {
						// In the withdraw flow any text counts as written; in the prepaid flow
						// exactly 4 characters are needed, e.g. "123" keeps the button hidden and
						// "1234" shows it. Once card data has loaded the flag is no longer
						// updated.
						m_isCustomerIdWritten = charSequence.length() > 0;
					} else if (m_withdrawType == EWithdrawType.PREPAID_WITHDRAW) {
						if (!m_isPrepaidWithdrawReady) {
							m_isCustomerIdWritten = charSequence.length() == 4;
						}
					}
				}

				public void afterTextChanged(Editable editable) {
					if (m_withdrawType == EWithdrawType.WITHDRAW) {

						if (m_isCustomerIdWritten) {
							m_checkAmountLayout.setVisibility(View.VISIBLE);
						} else {
							m_checkAmountLayout.setVisibility(View.INVISIBLE);
						}

					} else if (m_withdrawType == EWithdrawType.PREPAID_WITHDRAW) {

						if (m_isCustomerIdWritten) {
							m_validationLayout.setVisibility(View.VISIBLE);
						} else {
							m_validationLayout.setVisibility(View.INVISIBLE);
						}
					}
				}
			});
			if (m_withdrawType == EWithdrawType.WITHDRAW) {
				m_thisView.findViewById(R.id.withdraw_prepaid_dialog_confirm_layout).setVisibility(View.GONE);
				((TextView) m_thisView.findViewById(R.id.withdraw_dialog_place_bet_text)).setText(getString(R.string.withdraw));
				((TextView) m_thisView.findViewById(R.id.withdraw_dialog_title)).setText(getString(R.string.online_withdraw));
				m_customerIdEditText.setHint(getString(R.string.withdraw_id_hint));
				m_checkAmountLayout = m_thisView.findViewById(R.id.withdraw_dialog_check_amount);
				m_checkAmountLayout.setOnClickListener(this);
				m_amountTextView = m_thisView.findViewById(R.id.withdraw_dialog_amount);
				m_customerIdEditText.setOnFocusChangeListener(this::onCustomerIdFocusChanged);
				m_transferCodeEditText.setOnFocusChangeListener(this::onTransferCodeFocusChanged);
				m_transferCodeEditText.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence charSequence, int count, int i, int i1) {
					}

					public void onTextChanged(CharSequence charSequence, int count, int i, int i1) {
						m_isTransferCodeWritten = charSequence.length() > 0;
					}

					public void afterTextChanged(Editable editable) {
						if (m_isTransferCodeWritten) {
							m_checkAmountLayout.setVisibility(View.VISIBLE);
						} else {
							m_checkAmountLayout.setVisibility(View.INVISIBLE);
						}

						// Editing the code after an amount was loaded returns Enter to the
						// check-amount stage, so a changed code is looked up again before
						// committing.
						if (m_isAmountChecked) {
							m_isCheckAmountFocus = true;
							m_validationLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.grey_background_rectangle, null));
							m_checkAmountLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.green_light_bg, null));
						}
					}
				});
			} else if (m_withdrawType == EWithdrawType.PREPAID_WITHDRAW) {

				((TextView) m_thisView.findViewById(R.id.withdraw_dialog_title)).setText(getString(R.string.online_withdraw_prepaid));
				m_checkAmountLayout.setVisibility(View.GONE);
				m_validationLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.green_light_bg, null));
				((TextView) m_thisView.findViewById(R.id.withdraw_dialog_place_bet_text)).setText(getString(R.string.search));
				try {
					// A missing prePaidCode is only logged, leaving m_prepaidCode null for the
					// later requests.
					m_prepaidCode = m_prepaidWithdrawData.getString("prePaidCode");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (!m_isPrepaidWithdrawReady) {
					showSecuredCodeForPrepaid();
				} else {
					m_validationLayout.setVisibility(View.VISIBLE);
					updateViewForValidatePrepaid(m_prepaidWithdrawData);
				}

			}
		}

	}

	/**
	 * The customer id field is reused as the security code input, emptied and focused for typing.
	 */
	private void showSecuredCodeForPrepaid() {
		m_customerIdEditText.requestFocus();
		m_customerIdEditText.setHint(getString(R.string.security_code));
		m_customerIdEditText.getText().clear();
	}

	/**
	 * Ends the card search: clears the busy flag and loader and marks the flow ready so the next
	 * press withdraws. A missing key is logged and leaves that value and the ones after it null.
	 */
	private void updateViewForValidatePrepaid(JSONObject response) {
		m_isInWithdrawProcess = false;
		m_thisView.findViewById(R.id.withdraw_dialog_validation_loader).setVisibility(View.GONE);
		m_isPrepaidWithdrawReady = true;
		Double balance = null, cardAmount = null;
		Integer pendingBets = null;
		try {
			pendingBets = response.getInt("pendingBets");
			balance = response.getDouble("balanceAmount");
			cardAmount = response.getDouble("cardAmount");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		updateWithdrawView(pendingBets, balance, cardAmount);
	}

	/**
	 * Sends the prepaid code, the security code from the search and the balance shown on screen;
	 * the answer comes back tagged prepaidWithdraw.
	 */
	private void onPrepaidWithdrawCompletion() {
		if (!m_isInWithdrawProcess) {
			m_isInWithdrawProcess = true;
			GSportsApiManager.getInstance().sendPrepaidWithdrawRequest(this, m_prepaidCode, m_securityCode, m_balanceWithdrawPrepaid);
			m_thisView.findViewById(R.id.withdraw_dialog_validation_loader).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the security code now, since the field is hidden once card data is shown.
	 */
	private void onSearchPrepaidCard() {
		if (!m_isInWithdrawProcess) {
			m_isInWithdrawProcess = true;
			m_securityCode = m_customerIdEditText.getText().toString();
			GSportsApiManager.getInstance().sendGetPrepaidUserRequest(this, m_prepaidCode, m_securityCode);
			m_thisView.findViewById(R.id.withdraw_dialog_validation_loader).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Replaces the input with the card summary and renames the button to withdraw; amounts use US
	 * grouping, e.g. 1234.5 shows as "1,234.5". The balance shown is the amount later withdrawn.
	 */
	private void updateWithdrawView(Integer pendingBets, Double balance, Double cardAmount) {
		NumberFormat m_numberFormat = NumberFormat.getInstance(Locale.US);
		((TextView) m_thisView.findViewById(R.id.withdraw_dialog_place_bet_text)).setText(getString(R.string.withdraw));
		m_customerIdEditText.setVisibility(View.GONE);

		m_thisView.findViewById(R.id.withdraw_prepaid_dialog_confirm_layout).setVisibility(View.VISIBLE);
		m_pendingBetsTextView.setText(String.valueOf(pendingBets));
		m_balanceAmountTextView.setText(m_numberFormat.format(balance));
		m_cardAmountTextView.setText(m_numberFormat.format(cardAmount));
		m_balanceWithdrawPrepaid = balance;
	}

	/**
	 * Uses the first session user's balance; outside credit mode an amount above it is refused,
	 * e.g. 150 against 100 shows not_enough_money and sends nothing. Credit mode skips the check.
	 */
	private void onCommitWithdraw() {
		TerminalSession.getInstance();
		User user = TerminalSession.instance.users.getUsers().get(0);
		Double balance = user.getData().getBalance();
		if (!user.getData().getIsCreditMode() && m_amount > balance) {
			String errorText4 = getString(R.string.not_enough_money);
			if (getDialog() != null && getDialog().getCurrentFocus() != null) {
				Snackbar msgBar = Snackbar.make(getDialog().getCurrentFocus(), errorText4, Snackbar.LENGTH_LONG);
				if (this.getContext() != null) {
					int snackbarColor = ContextCompat.getColor(this.getContext(), R.color.divider_list_events_title_layout);
					msgBar.getView().setBackgroundColor(snackbarColor);
				}
				msgBar.show();
			}

		} else {
			if (!m_isInWithdrawProcess) {
				m_isInWithdrawProcess = true;
				m_thisView.findViewById(R.id.withdraw_dialog_validation_loader).setVisibility(View.VISIBLE);
				String modelType = PreferencesUtils.getString(getContext(), "modelType");

				// The approval is sent only after the printer reports ready, so a transfer is not
				// approved while its slip cannot be printed; a printer error clears the busy flag
				// and loader so the operator can retry.
				CommonUtils.handlePrinterStatusCheck(getContext(), modelType, new CommonUtils.PrinterStatusListener() {
					@Override
					public void doWhenPrinterReady() {
						GSportsApiManager.getInstance().sendUpdateTransferRequest(WithdrawDialogFragment.this, m_transferId, "APPROVED", m_amount, null);
					}

					@Override
					public void handlePrintError(String errorMessage) {
						m_isInWithdrawProcess = false;
						m_thisView.findViewById(R.id.withdraw_dialog_validation_loader).setVisibility(View.GONE);
						CommonUtils.showDialogTopSnackBar(m_thisView, errorMessage);
					}
				});
			}
		}
	}

	/**
	 * Tracks focus for the Back and Del rule and swaps the background to white when focused and
	 * dark grey otherwise.
	 */
	public void onCustomerIdFocusChanged(View v, boolean hasFocus) {
		if (!hasFocus) {
			m_isCustomerIdHasFocus = false;
			m_customerIdEditText.setBackground(ResourcesCompat.getDrawable(m_thisView.getResources(), R.drawable.dark_grey_background_rectangle, null));
		} else {
			m_isCustomerIdHasFocus = true;
			m_customerIdEditText.setBackground(ResourcesCompat.getDrawable(m_thisView.getResources(), R.drawable.white_background, null));
		}
	}

	public void onTransferCodeFocusChanged(View v, boolean hasFocus) {
		if (!hasFocus) {
			m_isTransferCodeHasFocus = false;
			m_transferCodeEditText.setBackground(ResourcesCompat.getDrawable(m_thisView.getResources(), R.drawable.dark_grey_background_rectangle, null));
		} else {
			m_isTransferCodeHasFocus = true;
			m_transferCodeEditText.setBackground(ResourcesCompat.getDrawable(m_thisView.getResources(), R.drawable.white_background, null));
			// Forces the keyboard open when the transfer code field gains focus.
			if (this.getContext() != null) {
				InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
			}
		}
	}

	/**
	 * Acts only on key-down. Enter steps the withdraw flow through validate user, fetch transfer
	 * and commit, and the prepaid flow through search and withdraw. Back and Del close the dialog
	 * when the focused field is already empty or a later stage was reached; true consumes the key,
	 * false leaves it to the dialog.
	 */
	private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					if (m_withdrawType == EWithdrawType.WITHDRAW) {
						if (m_isCheckAmountFocus && m_isCustomerIdWritten) {
							onValidateWithdrawUser();
						} else if (m_isCheckAmountFocus && m_isTransferCodeWritten) {
							GSportsApiManager.getInstance().sendGetTransferByCodeRequest(this, m_transferCodeEditText.getText().toString(), m_customerId);
							// Moves the Enter stage forward and shifts the green highlight from
							// the check-amount button to the validate button.
							m_isCheckAmountFocus = false;
							m_validationLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.green_light_bg, null));
							m_checkAmountLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.grey_background_rectangle, null));
							return true;
						} else if (m_isAmountChecked) {
							onCommitWithdraw();
							return true;
						}
					} else if (m_withdrawType == EWithdrawType.PREPAID_WITHDRAW) {
						if (m_isCustomerIdWritten && !m_isPrepaidWithdrawReady) {
							onSearchPrepaidCard();
							return true;
						} else if (m_isPrepaidWithdrawReady) {
							onPrepaidWithdrawCompletion();
							return true;
						}
					}
					break;
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_DEL:
					if (m_withdrawType == EWithdrawType.WITHDRAW) {
						// dismiss when the focused field is empty or the amount request was already sent
						if ((!m_isCustomerIdWritten && m_isCustomerIdHasFocus) || (!m_isTransferCodeWritten && m_isTransferCodeHasFocus) || (!m_isCheckAmountFocus)) {
							InputMethodManager imm = (InputMethodManager) m_thisView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							if (imm != null) {
								imm.hideSoftInputFromWindow(m_thisView.getWindowToken(), 0);
							}
							getDialog().dismiss();
							return true;
						}
					} else if (m_withdrawType == EWithdrawType.PREPAID_WITHDRAW) {
						// Prepaid: closes on an empty code field, or once card data is shown and
						// the field is hidden.
						if (m_customerIdEditText.getText().length() == 0 || m_isPrepaidWithdrawReady) {
							getDialog().dismiss();
							return true;
						}
					}
					break;
			}
		}

		return false;
	}

	/**
	 * Sends the typed customer id for validation; the busy flag stays set until answerReceived or
	 * answerFailed clears it.
	 */
	private void onValidateWithdrawUser() {
		if (!m_isInWithdrawProcess) {
			m_isInWithdrawProcess = true;
			GSportsApiManager.getInstance().sendValidateCustomerUser(this, m_customerIdEditText.getText().toString());
		}
	}

	/**
	 * Must be called before the dialog starts, since onStart sets up the layout from it.
	 */
	public void setWithdrawType(EWithdrawType m_withdrawType) {
		this.m_withdrawType = m_withdrawType;
	}

	/**
	 * Set true by the host when the card data is already known, so onStart shows it without asking
	 * for the security code.
	 */
	public void setIsPrepaidWithdrawReady(boolean m_isPrepaidWithdrawReady) {
		this.m_isPrepaidWithdrawReady = m_isPrepaidWithdrawReady;
	}

	/**
	 * Required for the prepaid flow before onStart, which reads prePaidCode from it.
	 */
	public void setPrepaidWithdrawData(JSONObject data) {
		m_prepaidWithdrawData = data;
	}
}
