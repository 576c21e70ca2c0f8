/*
 * Shows the terminal's expense reports and lets the user cancel a pending one with a required
 * comment. Creating the fragment sends the expense list request at once, so the answer may come
 * before any view exists; it is then held as raw JSON and parsed in onCreateView. A cancel
 * confirmation dialog submits a save request with status CANCEL. A flag blocks repeat submits
 * until the server answers, and a successful answer dismisses the dialog and reloads the list.
 */
package com.galnorio.sportterminal.ui.expenses;

import androidx.core.content.ContextCompat;


import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.DialogClickListener;
import com.galnorio.sportterminal.util.CommonUtils;
import com.galnorio.sportterminal.util.CustomComparator;

import app.data.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.material.snackbar.Snackbar;

public class ExpensesFragment extends Fragment implements GSportsApiManager.GSPortsApi_answerJson, View.OnClickListener {
    /**
     * Only one cancel dialog is tracked, and the key, click and save-answer handlers all read this
     * field, so they act on the dialog opened most recently.
     */
    private AlertDialog m_cancelAlertDialog;
    private View m_thisFragment;
    private List<ExpensesListItem> m_expensesListItem;
    /**
     * Set on each key press in the cancel dialog to whether the comment was empty, and read on the
     * matching key release to decide whether Delete or Back closes the dialog.
     */
    private boolean isDismissPossible = false;
    private ExpensesListAdapter m_expenseAdapter;
    /**
     * True from the moment a cancel is submitted until the server answers, whether it succeeds or
     * fails; while true, Enter and the confirm button do nothing.
     */
    private boolean m_isInCancelProcess = false;
    /**
     * Holds a list that arrived while the fragment had no context, so that onCreateView can parse
     * it; it is cleared before parsing so it is handled only once.
     */
    private JSONArray m_pendingExpenses;

    public enum EExpenses {
        LAST_SEVEN_DAYS,
    }

    public static ExpensesFragment newInstance(Object subFragmentToShow) {
        ExpensesFragment fragment = new ExpensesFragment();
        fragment.initFragment(subFragmentToShow);
        return fragment;
    }

    public ExpensesFragment() {
    }

    /**
     * Only sends the list request; the answer comes back through answerReceived under the
     * getExpenses tag.
     */
    private void initFragment(Object subFragmentToShow) {
        GSportsApiManager.getInstance().sendGetExpensesRequest(ExpensesFragment.this);
    }

    @Override
    public void answerFailed(GSportsApiManager.ApiRequestToken requestToken, Object errorObject) {
        // Stays null unless the error is a String or a JSON object with an errorCode, which is
        // mapped through the server's error table.
        String errMsg = null;

        if (errorObject instanceof String) {
            errMsg = (String) errorObject;
        } else if (errorObject instanceof JSONObject) {
            try {
                JSONObject json = (JSONObject) errorObject;
                int errCode = json.getInt("errorCode");
                errMsg = GSportsApiManager.getInstance().getServerError(errCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Snackbar msg = null;
        // The snackbar is attached to the focused view if there is one, otherwise to the
        // fragment's view; when neither exists, no message is shown.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            msg = Snackbar.make(getActivity().getCurrentFocus(), errMsg, Snackbar.LENGTH_LONG);
            if (getContext() != null) {
                int backgroundColor = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                msg.getView().setBackgroundColor(backgroundColor);
            }
            msg.show();
        }
        else if (getView() != null) {
            msg = Snackbar.make(getView(), errMsg, Snackbar.LENGTH_LONG);
            if (getContext() != null) {
                int backgroundColor = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                msg.getView().setBackgroundColor(backgroundColor);
            }
            msg.show();
        }
        // Cleared on every failure, not only failed cancels, so the user can submit the cancel
        // again.
        m_isInCancelProcess = false;
    }

    @Override
    public void answerReceived(GSportsApiManager.ApiRequestToken requestToken, JSONObject result) throws JSONException {
        // The request tag routes the answer: getExpenses fills the list, and saveExpense finishes
        // a cancel.
        Object infoTag = requestToken.m_userInfo;
        if (infoTag instanceof String) {
            String tags_str = (String) infoTag;
            switch (tags_str) {
                case "getExpenses":
                    // Without a context the list is kept and parsed once the view is created.
                    if (getContext() != null)
                        parseExpenses(result.getJSONArray("Expenses"));
                    else
                        m_pendingExpenses = result.getJSONArray("Expenses");

                    break;
                case "saveExpense":
                    // Order matters here: the flag is reset and the dialog closed before the list
                    // is requested again, so the reloaded list shows the new status.
                    m_isInCancelProcess = false;
                    m_cancelAlertDialog.dismiss();
                    initFragment(EExpenses.LAST_SEVEN_DAYS);
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        m_thisFragment = inflater.inflate(R.layout.expenses_fragment, container, false);
        // Pending data takes priority. Otherwise a list kept from an earlier view is shown again
        // on the new view, for example after the view is recreated while the fragment is still
        // alive.
        if (m_pendingExpenses != null) {
            JSONArray pending = m_pendingExpenses;
            m_pendingExpenses = null;
            parseExpenses(pending);
        } else if (m_expensesListItem != null) {
            displayReportExpenses();
        }

        return m_thisFragment;
    }

    /**
     * Builds a fresh list from the JSON and replaces the old one. Each entry is parsed inside its
     * own try, so an entry missing a required field is logged and dropped while the rest are still
     * shown.
     */
    private void parseExpenses(JSONArray expenses) {
        List<ExpensesListItem> tmpArray = new ArrayList<>();
        for (int i = 0; i < expenses.length(); ++i) {
            JSONObject exp_i;
            try {
                exp_i = expenses.getJSONObject(i);
                Long id = exp_i.getLong("Id");
                String category = exp_i.getString("CategoryName");
                String item = exp_i.getString("ItemName");
                String description = exp_i.getString("Description");
                // Units may be JSON null, which stays a Java null and later appears as a dash in
                // the row.
                Integer units = null;
                if (!exp_i.isNull("Units"))
                    units = exp_i.getInt("Units");
                Double amount = exp_i.getDouble("Amount");
                String status = exp_i.getString("StatusName");
                Date assignTime = DateFormatter.parseDate(exp_i.getString("AssignTime"));
                Date createdDateTime = DateFormatter.parseDate(exp_i.getString("CreatedDateTime"));
                String comment = exp_i.getString("Comment");
                Date statusChangeDateTime = null;
                // The status change time is optional. A pending row without one gets a cancel
                // button.
                if (exp_i.has("StatusChangedDateTime"))
                    statusChangeDateTime = DateFormatter.parseDate(exp_i.getString("StatusChangedDateTime"));
                // Whether a physical keyboard exists is captured into each item at parse time; it
                // controls whether the cancel label shows the id shortcut.
                tmpArray.add(new ExpensesListItem(id, category, item, description, units, amount, status, assignTime, createdDateTime, comment, statusChangeDateTime, CommonUtils.isPhysicalKeyboardAvailable(getContext())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Sorted with the app's comparator before display, so rows appear in its order and not in
        // the server's.
        Collections.sort(tmpArray, new CustomComparator());

        m_expensesListItem = tmpArray;

        // The view is touched only while the fragment is added and its view exists.
        if (isAdded() && m_thisFragment != null)
            displayReportExpenses();
    }

    /**
     * Opens a dialog that cannot be cancelled by touch. Closing it is left to the negative button
     * and to the key rules in handleCancelDialogKey.
     */
    private void showCancelExpenseDialog(ExpensesListItem expItem){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();

        builder.setTitle(getString(R.string.expenses));
        builder.setMessage(getString(R.string.confirm_cancel_expense));
        builder.setCancelable(false);
        View view = inflater.inflate(R.layout.cancel_confirmation_dialog, null);
        builder.setView(view)
                .setPositiveButton(getString(R.string.alert_yes), new DialogClickListener(4));
        builder.setNegativeButton(getString(R.string.alert_no), new DialogClickListener(5));

        m_cancelAlertDialog = builder.create();
        // Index 0 routes keys to onCancelDialogKey with this expense as the argument.
        m_cancelAlertDialog.setOnKeyListener(new DispatchingKeyListener(this, expItem, 0));

        // The positive button only exists once the dialog is shown. Replacing its listener here
        // stops AlertDialog from closing on click, so an empty comment can show an error while the
        // dialog stays open.
        m_cancelAlertDialog.setOnShowListener(dialog ->{
            Button posBtn = m_cancelAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            posBtn.setOnClickListener(new DispatchingClickListener(0, this, expItem));
        });

        m_cancelAlertDialog.show();
    }

    public static void onNegativeButtonClicked(DialogInterface dialog, int which) {
        cancelDialogBody(dialog, which);
    }

    public static void onConfirmCancelClicked(ExpensesFragment fragment, ExpensesListItem expItem, View clickedView) {
        fragment.confirmCancelClick(expItem, clickedView);
    }

    public static void onPositiveButtonClicked(DialogInterface dialog, int which) {
        ignoreDialogClickBody(dialog, which);
    }

    public static boolean onCancelDialogKey(ExpensesFragment fragment, ExpensesListItem expItem, DialogInterface dialog, int keyCode, KeyEvent event) {
        return fragment.handleCancelDialogKey(expItem, dialog, keyCode, event);
    }

    private static void cancelDialogBody(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
    private static void ignoreDialogClickBody(DialogInterface dialog, int which)
    {
        // the default OnClick of positiveButton will be overridden
    }

    /**
     * Example with comment "ab": each Delete press sees a non-empty field and returns false, so
     * the field deletes "b" and then "a". The next press sees an empty field, returns true on
     * press, and the dialog closes on release. Back is always consumed but closes only on an empty
     * comment, and Enter submits on release.
     */
    private boolean handleCancelDialogKey(ExpensesListItem expItem, DialogInterface dialog, int keyCode, KeyEvent event) {
        EditText comment = (EditText) m_cancelAlertDialog.findViewById(R.id.cancel_confirmation_dialog_comment);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // The comment is measured on press, before the field handles the key, so the later
            // release acts on what the field held when the key went down.
            isDismissPossible = comment.getText().length() == 0;
            // Consumes Back and Enter, and Delete only on an empty comment; other keys reach the
            // field.
            if (keyCode == KeyEvent.KEYCODE_DEL)
                return isDismissPossible;
            return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER;
        }

        else if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DEL:
                case KeyEvent.KEYCODE_BACK:
                    if (isDismissPossible) {
                        m_cancelAlertDialog.dismiss();
                        isDismissPossible = false;
                        return true;
                    }
                    break;

                case KeyEvent.KEYCODE_ENTER:
                    // submit on key release
                    if (!m_isInCancelProcess) {
                        if(comment.getText().length() > 0) {
                            submitCancelExpense(comment.getText().toString(), expItem);
                        } else {
                            showFullfillInfoError();
                        }
                    }
                    // Enter is consumed on release even while a submit is in flight, so the dialog
                    // does not act on it.
                    return true;
            }
        }

        return false;
    }

    /**
     * Does the same check as Enter: a non-empty comment is submitted, an empty one shows an error,
     * and nothing happens while a submit is pending.
     */
    private void confirmCancelClick(ExpensesListItem expItem, View clickedView) {
        EditText comment = (EditText) m_cancelAlertDialog.findViewById(R.id.cancel_confirmation_dialog_comment);
        if (!m_isInCancelProcess) {
            if(comment.getText().length() > 0) {
                submitCancelExpense(comment.getText().toString(), expItem);
            } else {
                showFullfillInfoError();
            }
        }
    }

    private void showFullfillInfoError(){
        String errMsg = getString(R.string.fulfill_required_field);
        Snackbar msg = null;
        // The error is shown over the dialog's focused view when it has one, otherwise over the
        // fragment's layout.
        if (m_cancelAlertDialog.getCurrentFocus() != null)
            msg = Snackbar.make(m_cancelAlertDialog.getCurrentFocus(), errMsg, Snackbar.LENGTH_LONG);
        else
            msg = Snackbar.make(m_thisFragment, errMsg, Snackbar.LENGTH_LONG);

        if (getContext() != null) {
            int backgroundColor = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
            msg.getView().setBackgroundColor(backgroundColor);
        }
        msg.show();
    }

    private void submitCancelExpense(String comment, ExpensesListItem expItem){
        // Set before sending so that a second Enter or click cannot send a duplicate request while
        // this one is pending.
        m_isInCancelProcess = true;
        GSportsApiManager.getInstance().sendSaveExpenseRequest(ExpensesFragment.this, expItem.m_id, null, null, 0L, 0L, comment, "CANCEL");
    }

    private void displayReportExpenses()
    {
        // An empty list hides the title and list and shows the no-reports view; otherwise the
        // reverse.
        if (m_expensesListItem.isEmpty()) {
            m_thisFragment.findViewById(R.id.expenses_fragment_title_layout).setVisibility(View.GONE);
            m_thisFragment.findViewById(R.id.expenses_list_view).setVisibility(View.GONE);
            m_thisFragment.findViewById(R.id.expenses_fragment_no_reports).setVisibility(View.VISIBLE);
        }
        else {
            m_thisFragment.findViewById(R.id.expenses_fragment_title_layout).setVisibility(View.VISIBLE);
            m_thisFragment.findViewById(R.id.expenses_list_view).setVisibility(View.VISIBLE);
            m_thisFragment.findViewById(R.id.expenses_fragment_no_reports).setVisibility(View.GONE);

            ListView expensesLV = (ListView) m_thisFragment.findViewById(R.id.expenses_list_view);

            // The adapter is created only once per list view; later loads replace its contents
            // with clear and addAll, which keeps the same adapter and its click listener.
            if (expensesLV.getAdapter() == null) {
                m_expenseAdapter = new ExpensesListAdapter(getContext(), R.layout.expenses_list_item, this.m_expensesListItem);
                m_expenseAdapter.setButtonsListener(this);
                expensesLV.setAdapter(m_expenseAdapter);
            } else {
                ((ExpensesListAdapter) expensesLV.getAdapter()).clear();
                ((ExpensesListAdapter) expensesLV.getAdapter()).addAll(m_expensesListItem);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                // Only views tagged with an expense open the cancel dialog; configureCellView sets
                // that tag only on the cancel label of pending rows.
                if (view.getTag() != null && view.getTag() instanceof ExpensesListItem) {
                    showCancelExpenseDialog((ExpensesListItem) view.getTag());
                }
        }
    }

    /**
     * Needs the adapter to exist, which happens only after a non-empty list has been shown. It
     * searches what the adapter holds, matching the id and the status text "Pending" exactly, case
     * included. If nothing matches, nothing opens.
     */
    public void cancelExpenseByShortcut(Long expenseId) {
        ExpensesListItem expenseItemToDisplay = null;
        for (int i = 0; i < m_expenseAdapter.getCount() && expenseItemToDisplay == null; i++){
            ExpensesListItem item = m_expenseAdapter.getItem(i);
            if (item.m_id.equals(expenseId) && item.m_statusName.compareTo("Pending") == 0 ) {
                expenseItemToDisplay = item;
            }
        }

        if (expenseItemToDisplay != null) {
            showCancelExpenseDialog(expenseItemToDisplay);
        }
    }
}
