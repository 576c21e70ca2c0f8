/*
 * Shows a modal form for recording an expense: a type spinner filled from a JSON array,
 * description, units and amount fields, and close and validate buttons. The host must call
 * setExpensesItems before the dialog starts, because onStart builds the spinner adapter from the
 * list it creates, and onAttach requires the host activity to implement GSportsActivityInterface.
 * Text watchers keep completion flags and a comma-free amount string, and focus listeners record
 * which field is active so Enter can walk through the fields. Validation sends a save request
 * through GSportsApiManager, which reports back through answerReceived or answerFailed on this
 * fragment.
 */
package com.galnorio.sportterminal.ui.expenses;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.content.ContextCompat;


import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import app.data.TerminalSession;


import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;

import com.google.android.material.snackbar.Snackbar;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateExpenseDialogFragment extends DialogFragment implements View.OnClickListener, GSportsApiManager.GSPortsApi_answerJson {

	private GSportsActivityInterface m_listener;
	private JSONArray m_expensesItems;
	private View m_thisView;
	/**
	 * Set only by setExpensesItems when it receives at least one type; while false, every
	 * validation attempt shows the required-field error.
	 */
	private boolean m_isTypeSelected = false;
	private boolean m_isDescriptionWritten;
	private boolean m_isAmountWritten;
	private Spinner m_typeSpinner;
	private EditText m_descriptionEditText;
	private EditText m_unitsEditText;
	private EditText m_amountEditText;
	private ArrayList<CreateExpenseItem> m_expensesTypes;
	/**
	 * Focus flags, updated by the focus listeners, tell handleDialogKey which field Enter and
	 * Delete act on.
	 */
	private boolean m_isTypeHasFocus;
	private boolean m_isDescriptionHasFocus;
	private boolean m_isUnitsHasFocus;
	private boolean m_isAmountHasFocus;
	/**
	 * Amount as typed with commas removed and a leading dot dropped, e.g. "1,234" is kept as
	 * "1234"; onCreateExpense parses this string.
	 */
	private String m_amountText;
	/**
	 * Set while a save request is in flight so a second Enter or click sends nothing more;
	 * answerFailed clears it.
	 */
	private boolean m_isInCreateExpenseProcess = false;

	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            m_listener = (GSportsActivityInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + "must implement CreateExpenseDialogFragment");
        }
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.create_expense_dialog_close_button:
			this.dismissAllowingStateLoss();
			break;
		case R.id.create_expense_validate_button:
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				      Service.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_thisView.getWindowToken(), 0);
			
			// Units are optional; type, description and amount must all be present.
			if(m_isTypeSelected && m_isDescriptionWritten && m_isAmountWritten) { // Validate the expense
				onCreateExpense();
			} else {
				showFulfillInformationError();
			}
			break;
		}
		
	}
	
	@SuppressLint("InflateParams")
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if(getActivity() != null) {
			// Inflated with no parent because the dialog window does not exist yet; m_thisView
			// stays null if the fragment has no activity.
			m_thisView = getActivity().getLayoutInflater().inflate(R.layout.create_expense_dialog_fragment, null, false);
		}

        builder.setView(m_thisView);
		return builder.create();
    }
	
	@SuppressWarnings("Convert2Lambda")
	@Override
    public void onStart() {
        super.onStart(); 

        // Wiring waits until the dialog exists and relies on m_thisView having been inflated in
        // onCreateDialog.
        AlertDialog d = (AlertDialog)getDialog();
		if(d != null) {
			m_typeSpinner = (Spinner) m_thisView.findViewById(R.id.create_expense_dialog_type);
			m_descriptionEditText = (EditText) m_thisView.findViewById(R.id.create_expense_dialog_description);
			m_unitsEditText = (EditText) m_thisView.findViewById(R.id.create_expense_dialog_units);
			m_amountEditText = (EditText) m_thisView.findViewById(R.id.create_expense_dialog_amount);
			
			m_typeSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					onTypeFocusChanged(CreateExpenseDialogFragment.this, v, hasFocus);
				}
			});
			
			m_descriptionEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					onDescriptionFocusChanged(CreateExpenseDialogFragment.this, v, hasFocus);
				}
			});
			m_unitsEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					onUnitsFocusChanged(CreateExpenseDialogFragment.this, v, hasFocus);
				}
			});
			m_amountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					onAmountFocusChanged(CreateExpenseDialogFragment.this, v, hasFocus);
				}
			});

			// Key events go to the dialog's own listener, which drives Enter navigation and Back
			// and Delete dismissal in handleDialogKey.
			d.setOnKeyListener(new DialogInterface.OnKeyListener() {
			    @Override
			    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			        return onDialogKey(CreateExpenseDialogFragment.this, dialog, keyCode, event);
			    }
			});
			
			m_descriptionEditText.addTextChangedListener(new TextWatcher() {
				@Override
		        public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Deleting all the text clears the flag again, so an emptied description
					// blocks validation.
					m_isDescriptionWritten = s.length() > 0;
		        }

		        @Override
		        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		        @Override
		        public void afterTextChanged(Editable arg0) {
		        }
		    });
			
			m_amountEditText.addTextChangedListener(new TextWatcher() {
				@Override
		        public void onTextChanged(CharSequence s, int start, int before, int count) {
					m_isAmountWritten = s.length() > 0;
					// Commas are stripped because afterTextChanged reinserts grouping separators,
					// and Double.parseDouble would reject "1,234".
					m_amountText = s.toString().replace(",", "");
					// A leading dot is dropped, so ".5" is kept as "5".
					if(m_amountText.startsWith(".")){
						m_amountText = m_amountText.substring(1);
					}
		        }

		        @Override
		        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		        @Override
		        public void afterTextChanged(Editable arg0) {
		        	// Rewrites the whole field with US grouping, e.g. m_amountText "12345" is
		        	// shown as "12,345"; an empty amount leaves formatStr empty and the field
		        	// empty.
		        	String formatStr = "";
		        	if(!m_amountText.isEmpty()){
		        		NumberFormat formatter = NumberFormat.getInstance(Locale.US);
		        		
		        	
		        		try{
		        		 // The default US instance keeps at most three fraction digits, so
		        		 // "1.23456" is shown as "1.235".
		        		 formatStr = formatter.format( Double.parseDouble(m_amountText));
		        		}catch(NumberFormatException e)
		        		{
		        			e.printStackTrace();
		        			// Text that is not a number gives null, so the field is cleared and
		        			// nothing is appended.
		        			formatStr = null;
		        		}
		        	
		        	}
		        	// The watcher is detached while the text is rewritten; otherwise clear and
		        	// append would re-enter this watcher and loop.
		        	m_amountEditText.removeTextChangedListener(this);
		        	m_amountEditText.getText().clear();
		        	if(formatStr != null){
		        		m_amountEditText.append(formatStr);
		        	}
		        	m_amountEditText.addTextChangedListener(this);
		        }
		    });
			
			// The adapter reads m_expensesTypes, so setExpensesItems must have run before onStart;
			// without it the spinner has no entries.
			ArrayAdapter<CreateExpenseItem> adapter = new CreateExpenseArrayAdapter(this.getActivity(), 
					android.R.layout.simple_spinner_dropdown_item, m_expensesTypes);
			
			m_thisView.findViewById(R.id.create_expense_dialog_close_button).setOnClickListener(this);
			m_thisView.findViewById(R.id.create_expense_validate_button).setOnClickListener(this);
			
			m_typeSpinner.setAdapter(adapter);
			// The hint adds the currency name of the first user in the terminal session, so the
			// session must hold at least one user here.
			m_amountEditText.setHint(getString(R.string.amount)+" "+TerminalSession.getInstance().users.getUsers().get(0).getData().getCurrency().getName());
		}
	}
	
	/**
	 * Each object needs a numeric Id and a string Name; a JSONException ends the loop and keeps
	 * the types read so far. An empty array leaves the type list null and m_isTypeSelected false.
	 */
	public void setExpensesItems(JSONArray p_expensesItems) {
		m_expensesItems = p_expensesItems;
		
		if(m_expensesItems.length() > 0) {
			m_isTypeSelected = true;
			m_expensesTypes = new ArrayList<CreateExpenseItem>();
			try {
				for(int i = 0; i < m_expensesItems.length(); ++i) {
					JSONObject expense = m_expensesItems.getJSONObject(i);
					CreateExpenseItem expenseItem = new CreateExpenseItem(Long.valueOf(expense.getLong("Id")), 
							expense.getString("Name"));
					m_expensesTypes.add(expenseItem);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Static forwarders called by the anonymous listeners in onStart, each passing the fragment
	 * explicitly to the matching instance handler.
	 */
	public static void onTypeFocusChanged(CreateExpenseDialogFragment dialog, View v, boolean hasFocus) {
		dialog.setTypeHasFocus(v, hasFocus);
	}
	
	public static void onDescriptionFocusChanged(CreateExpenseDialogFragment dialog, View v, boolean hasFocus) {
		dialog.handleDescriptionFocus(v, hasFocus);
	}
	
	public static void onUnitsFocusChanged(CreateExpenseDialogFragment dialog, View v, boolean hasFocus) {
		dialog.handleUnitsFocus(v, hasFocus);
	}
	
	public static void onAmountFocusChanged(CreateExpenseDialogFragment dialog, View v, boolean hasFocus) {
		dialog.handleAmountFocus(v, hasFocus);
	}

	public static boolean onDialogKey(CreateExpenseDialogFragment dialog, DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
		return dialog.handleDialogKey(dialogInterface, keyCode, keyEvent);
	}
	
	private void setTypeHasFocus(View v, boolean hasFocus) {
		m_isTypeHasFocus = hasFocus;
	}
	
	/**
	 * The background turns white while the field is focused and dark grey otherwise, and the flag
	 * records the state for handleDialogKey; units and amount follow the same pattern.
	 */
	private void handleDescriptionFocus(View v, boolean hasFocus) {
		if(!hasFocus) {
			m_isDescriptionHasFocus = false;
			m_descriptionEditText.setBackground(ResourcesCompat.getDrawable(m_thisView.getResources(), R.drawable.dark_grey_background_rectangle, null));
		} else {
			// If the field has focus, change background color into white
			m_isDescriptionHasFocus = true;
			m_descriptionEditText.setBackground(ResourcesCompat.getDrawable(m_thisView.getResources(), R.drawable.white_background, null));
		}
	}
	
	private void handleUnitsFocus(View v, boolean hasFocus) {
		if(!hasFocus) {
			m_isUnitsHasFocus = false;
			m_unitsEditText.setBackground(ResourcesCompat.getDrawable(m_thisView.getResources(), R.drawable.dark_grey_background_rectangle, null));
		} else {
			// If the field has focus, change background color into white
			m_isUnitsHasFocus = true;
			m_unitsEditText.setBackground(ResourcesCompat.getDrawable(m_thisView.getResources(), R.drawable.white_background, null));
		}
	}
	
	private void handleAmountFocus(View v, boolean hasFocus) {
		if(!hasFocus) {
			m_isAmountHasFocus = false;
			m_amountEditText.setBackground(ResourcesCompat.getDrawable(m_thisView.getResources(), R.drawable.dark_grey_background_rectangle, null));
		} else {
			// If the field has focus, change background color into white
			m_isAmountHasFocus = true;
			m_amountEditText.setBackground(ResourcesCompat.getDrawable(m_thisView.getResources(), R.drawable.white_background, null));
		}
	}
	
	private boolean handleDialogKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
		// Enter is consumed on both down and up but acts only on down, so each press moves focus
		// once: type to description, to units, to amount, and on amount it validates like the
		// validate button.
		if(keyCode == KeyEvent.KEYCODE_ENTER) {
			if(keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
				if(m_isTypeHasFocus) {
					m_descriptionEditText.requestFocus();
				}else if(m_isDescriptionHasFocus) {
					m_unitsEditText.requestFocus();			
				} else if(m_isUnitsHasFocus) {
					m_amountEditText.requestFocus();		
				}else if(m_isAmountHasFocus) {
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
						      Service.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(m_thisView.getWindowToken(), 0);
					
					if(m_isTypeSelected && m_isDescriptionWritten && m_isAmountWritten) { // Validate the expense
						onCreateExpense();
					} else {
						showFulfillInformationError();
					}
				}
			}

			return true;
		}

		// Back always dismisses; Delete dismisses only when the spinner has focus or the focused
		// text field is already empty, so Delete on a field with text still erases a character.
		if(keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				getDialog().dismiss();
				return true;
			} else if(keyCode == KeyEvent.KEYCODE_DEL) {
				if(m_isTypeHasFocus || (m_isDescriptionHasFocus && m_descriptionEditText.getText().length() == 0) ||
						(m_isUnitsHasFocus && m_unitsEditText.getText().length() == 0) ||
						(m_isAmountHasFocus && m_amountEditText.getText().length() == 0)) {
					getDialog().dismiss();
					return true;
				}
			}
		}

		// Other keys return false so the focused view handles them as usual.
		return false;
	}
	
	private void onCreateExpense() {
		// Units default to 0 when the field is empty.
		long units = 0;
		long amount = 0;
		try {
			// Parses the comma-free amount and keeps only the whole part, e.g. "12.75" gives 12,
			// while "0.5" gives 0, which the check below treats as no amount, so no request is
			// sent.
			amount = NumberFormat.getNumberInstance(Locale.US).parse(m_amountText).longValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// The in-process flag blocks a repeat request until answerFailed clears it.
		if(!m_isInCreateExpenseProcess && amount > 0) {
			m_isInCreateExpenseProcess = true;
			if(m_unitsEditText.getText().length() > 0) {
				units = Long.parseLong(m_unitsEditText.getText().toString());
			}
			// The spinner's selected CreateExpenseItem supplies the expense type id.
			long type = ((CreateExpenseItem)m_typeSpinner.getSelectedItem()).getId().longValue();
			
			// This fragment is passed as the callback, so the reply arrives in answerReceived or
			// answerFailed.
			GSportsApiManager.getInstance().sendSaveExpenseRequest(this, null, type, m_descriptionEditText.getText().toString(), units, 
					amount, null, null);
		}

	}
	
	@Override
	public void answerFailed(GSportsApiManager.ApiRequestToken token, Object data) {
		// Failure allows submission again; the message is the String itself, or the server text
		// looked up from a JSON errorCode.
		m_thisView.findViewById(R.id.create_expense_validate_button_loader).setVisibility(View.GONE);
		m_isInCreateExpenseProcess = false;

		String errorMessage = null;
		if(data instanceof String) {
			errorMessage = (String) data;
		} else if(data instanceof JSONObject) {
			try {
				errorMessage = GSportsApiManager.getInstance().getServerError(((JSONObject) data).getInt("errorCode"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The snackbar is anchored to the focused view in the dialog, so nothing is shown when no
		// view has focus.
		if (getDialog() != null && getDialog().getCurrentFocus() != null) {
			Snackbar bar = Snackbar.make(getDialog().getCurrentFocus(), errorMessage, Snackbar.LENGTH_LONG);
			if(getContext() != null) {
				int color = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
				bar.getView().setBackgroundColor(color);
			}
			bar.show();
		}
	}
	
	@Override
	public void answerReceived(GSportsApiManager.ApiRequestToken token, JSONObject json) {
		// Only responses tagged "saveExpense" are handled; the dialog is dismissed first, then the
		// host activity stored in onAttach is asked to show a success dialog.
		if(token.m_userInfo instanceof String) {
			switch ((String) token.m_userInfo){
			case "saveExpense":
				m_thisView.findViewById(R.id.create_expense_validate_button_loader).setVisibility(View.GONE);
				dismissAllowingStateLoss();
				if(m_listener != null){
					m_listener.onDisplaySuccessDialog(getString(R.string.create_expense), getString(R.string.create_expense_success));
				}
				break;
			}
		}
	}
	
	/**
	 * Uses the same anchoring and background colour as answerFailed, with a fixed required-field
	 * message.
	 */
	private void showFulfillInformationError() {
		if (getDialog() != null && getDialog().getCurrentFocus() != null) {
			Snackbar bar = Snackbar.make(getDialog().getCurrentFocus(), getString(R.string.fulfill_required_field), Snackbar.LENGTH_LONG);
			if(getContext() != null) {
				int color = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
				bar.getView().setBackgroundColor(color);
			}
			bar.show();
		}
	}
}
