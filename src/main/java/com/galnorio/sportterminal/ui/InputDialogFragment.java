/*
 * Shows a non-cancelable alert dialog with one text field, whose title, keyboard action and input
 * type depend on the fragmentTagOrigin argument. The layout is inflated in onCreateDialog, and
 * onStart then wires both buttons and the keyboard action to the host activity. The host is
 * captured as GSportsActivityInterface in onAttach. Both the validate button and the Done or
 * Search key hide the keyboard, dismiss the dialog and pass the tag and text back to the activity.
 * The cancel button only hides the keyboard and dismisses the dialog.
 */
package com.galnorio.sportterminal.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;


import com.galnorio.sportterminal.R;

/**
 * Alert dialog fragment asking for a search text or a stake.
 * The entered text is sent to the activity through onValidateInputDialogFragment,
 * along with the tag of the fragment that opened the dialog.
 */
public class InputDialogFragment extends DialogFragment implements View.OnClickListener
{
    /**
     * Inflated in onCreateDialog and reused in onStart and onClick for view lookups and for the
     * window token the keyboard is hidden from.
     */
    private View m_thisView;
    private EditText m_inputEditText;
    private String m_fragmentTagOrigin;
    private GSportsActivityInterface m_listener;

    /**
     * Fails at attach time with a ClassCastException when the host does not implement
     * GSportsActivityInterface, so a wrong host is caught before any button is tapped.
     */
    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);

        try
        {
            m_listener = (GSportsActivityInterface) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context + "must implement GSportActivityInterface");
        }
    }

    /**
     * The keyboard is hidden first, whichever button was pressed.
     */
    @Override
    public void onClick(View view)
    {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(m_thisView.getWindowToken(), 0);

        int id = view.getId();

        if (id == R.id.input_dialog_cancel_button)
        {
            dismiss();
        }
        else if (id == R.id.input_validate_button)
        {
            // With no listener, a validate tap hides the keyboard but leaves the dialog open.
            if (m_listener != null)
            {
                dismiss();
                m_listener.onValidateInputDialogFragment(m_fragmentTagOrigin, m_inputEditText.getText().toString());
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        super.onCreateDialog(savedInstanceState);
        // The result of super is discarded, and the dialog is built from the activity and the
        // inflated layout instead.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (getActivity() != null)
        {
            m_thisView = getActivity().getLayoutInflater().inflate(R.layout.input_dialog_fragment, null, false);
        }

        builder.setView(m_thisView);
        return builder.create();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Views are looked up here because the layout only becomes the dialog's content after
        // onCreateDialog has returned.
        AlertDialog dialog = (AlertDialog) getDialog();

        if (dialog != null)
        {
            // Back presses and outside touches do not close the dialog; only the two buttons or
            // the keyboard action do.
            dialog.setCancelable(false);
            m_thisView.findViewById(R.id.input_dialog_cancel_button).setOnClickListener(this);
            m_thisView.findViewById(R.id.input_validate_button).setOnClickListener(this);

            m_inputEditText = m_thisView.findViewById(R.id.input_dialog_edit_text);
            AppCompatTextView titleView = m_thisView.findViewById(R.id.alert_dialog_title);
            // The caller must supply this argument, because switching on a null String throws
            // NullPointerException.
            m_fragmentTagOrigin = getArguments().getString("fragmentTagOrigin");

            // For example, bettingSlip gets the stake title, a Done key and numeric decimal input,
            // while rapidosResults gets a Search key and whole numbers only. An unknown tag hides
            // the title and keeps the layout's own input type.
            switch (m_fragmentTagOrigin)
            {
                case "menuBar":
                case "jackpotMenuBar":
                case "lottoMenuBar":
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.search);
                    m_inputEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                    m_inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case "rapidosStake":
                case "bettingSlip":
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.place_stake);
                    m_inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    // A stake has decimals, as the slip's own stake field allows.
                    m_inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    break;
                case "rapidosResults":
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.search_by_game_id);
                    m_inputEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                    m_inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                default:
                    titleView.setVisibility(View.GONE);
                    break;
            }

            // The Done and Search keys follow the same path as the validate button.
            // dismissAllowingStateLoss is used here so that the dialog can still close if the
            // activity has already saved its state.
            m_inputEditText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    if (getActivity() != null)
                    {
                        ((InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(m_thisView.getWindowToken(), 0);
                    }

                    if (m_listener != null)
                    {
                        dismissAllowingStateLoss();
                        m_listener.onValidateInputDialogFragment(m_fragmentTagOrigin, m_inputEditText.getText().toString());
                    }

                    // True consumes the action. Any other action returns false and is left to the
                    // default handling.
                    return true;
                }

                return false;
            });

            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            // The soft keyboard was forced open just above, so typing goes straight into the
            // field.
            m_inputEditText.requestFocus();
        }
    }
}
