/*
 * Tests the cashier's money requests against a local backend: customer lookup and deposit,
 * withdraw codes, statements, voucher sales and expenses. logIn starts the backend only while no
 * port is stored yet and logs in a role, and send wraps one GSportsApiManager request and blocks
 * until its answer or failure arrives, turning failures into a prefixed String. CashboxJobsTest
 * reuses both helpers, which is why they are static and package-visible. showRows mounts a
 * fragment and waits for its list, for the tests that check what a page shows.
 */
package com.galnorio.sportterminal.ui.withdrawDeposit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.galnorio.sportterminal.GSportsApiManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.expenses.ExpensesFragment;
import com.galnorio.sportterminal.ui.reports.TransactionsFragment;

import com.galnorio.common.user.Users;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.data.AppContext;
import app.data.TerminalSession;
import server.BackendServer;
import testing.Backend;

/** The requests that the deposit and withdraw dialogs send, through GSportsApiManager. */
@RunWith(RobolectricTestRunner.class)
public class CashierMoneyRequestsTest {
    // One backend for the class: GSportsApiManager and its queue outlive a test.
    private static int port;

    /**
     * Re-inits AppContext on each call, starts the backend the first time and keeps the port that
     * start returns, then points Backend at that port and fetches a token for the given user;
     * every test that sends requests calls it first.
     */
    static void logIn(String userName, String password) throws Exception {
        AppContext.init(ApplicationProvider.<Application>getApplicationContext());
        // GSportsApiManager keeps the context it was first made with, as AppContext does.
        if (port == 0) {
            port = BackendServer.start(0);
        }
        Backend.serve(port);
        new Backend().token(userName, password);
    }

    /** What reached the listener: the answer's JSON, or "failed: " and the failure. */
    static Object send(java.util.function.Consumer<Backend> request) throws Exception {
        // A fresh Backend per request collects one answer; overriding answerFailed prefixes the
        // failure so callers can tell it from a JSON answer by its type.
        Backend answer = new Backend() {
            @Override
            public void answerFailed(GSportsApiManager.ApiRequestToken token, Object failure) {
                super.answerFailed(token, "failed: " + failure);
            }
        };
        // The lambda gets this Backend to pass as the request's listener, and await then blocks
        // until that request answers.
        request.accept(answer);
        return answer.await();
    }

    @Test
    public void depositGoesToTheCustomerFoundByPhone() throws Exception {
        logIn("manager", "9876");
        GSportsApiManager api = GSportsApiManager.getInstance();
        // Validating the phone 0700000001 returns customer id 501, which the deposit then targets.
        JSONObject customer = (JSONObject) send(a -> api.sendValidateCustomerUser(a, "0700000001"));
        assertEquals(501L, customer.getLong("userId"));
        long customerId = customer.getLong("userId");
        JSONObject deposit = (JSONObject) send(a -> api.sendCreateDepositRequest(a, 30, customerId));
        // The answer echoes the 30 requested.
        assertEquals(30, deposit.getInt("amount"));
    }

    @Test
    public void withdrawRequestFoundByCodeIsPaidOnce() throws Exception {
        logIn("cashier", "1234");
        GSportsApiManager api = GSportsApiManager.getInstance();
        // Withdraw code W1234 for customer 501 starts pending with 50 requested.
        JSONObject found = (JSONObject) send(a -> api.sendGetTransferByCodeRequest(a, "W1234", "501"));
        JSONObject transfer = found.getJSONArray("transfers").getJSONObject(0);
        assertEquals("PENDING", transfer.getString("responseCodeAttribute"));
        assertEquals(50.0, transfer.getDouble("requestAmount"), 0.0);

        int transferId = transfer.getInt("id");
        // Approving pays out the 50; the answer is ignored and the new status is read back by
        // code.
        send(a -> api.sendUpdateTransferRequest(a, transferId, "APPROVED", 50.0, null));
        JSONObject again = (JSONObject) send(a -> api.sendGetTransferByCodeRequest(a, "W1234", "501"));
        assertEquals("APPROVED", again.getJSONArray("transfers").getJSONObject(0).getString("responseCodeAttribute"));
        // A wrong code is refused.
        assertEquals(String.class, send(a -> api.sendGetTransferByCodeRequest(a, "W9999", "501")).getClass());
    }

    @Test
    public void statementsPageListsWhatTheTillTookIn() throws Exception {
        logIn("manager", "9876");
        GSportsApiManager api = GSportsApiManager.getInstance();
        // The deposit of 20 is the till movement the statements page must show.
        send(a -> api.sendCreateDepositRequest(a, 20, 501L));

        ListView list = showRows(TransactionsFragment.newInstance(TransactionsFragment.EStatements.LAST_ONE_HOURS), R.id.reports_list_view);
        // Exactly one row is expected for the last hour, reading type DEPOSIT and then amount 20
        // on the next line.
        assertEquals(1, list.getAdapter().getCount());
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.reports_list_item_text);
        assertTrue(row.getText().toString().contains("type: DEPOSIT\namount: 20"));
    }

    @Test
    public void voucherSaleTakesItsValueIntoTheTill() throws Exception {
        logIn("manager", "9876");
        // Sets EUR as the session currency, which the assertion below expects back as
        // voucherCurrency.
        TerminalSession.getInstance().users = new Gson().fromJson(
                "{userInfo:{},users:[{permissions:[],data:{currency:{id:'1',name:'EUR'},isCreditMode:true}}]}", Users.class);
        GSportsApiManager api = GSportsApiManager.getInstance();
        JSONObject amounts = (JSONObject) send(api::getGetVoucherAmounts);
        // Takes the second offered amount, which the backend's list makes 20, as the assertion
        // below expects.
        double value = amounts.getJSONArray("data").getJSONObject(1).getDouble("value");
        JSONObject sale = (JSONObject) send(a -> api.sendCreateVoucherRequest(a, value));
        JSONObject voucher = sale.getJSONObject("data").getJSONArray("vouchers").getJSONObject(0);
        assertEquals(20.0, voucher.getDouble("voucherValue"), 0.0);
        assertEquals("EUR", voucher.getString("voucherCurrency"));
    }

    @Test
    public void expenseIsListedPendingThenCancelled() throws Exception {
        logIn("cashier", "1234");
        GSportsApiManager api = GSportsApiManager.getInstance();
        // A null id creates a new expense for item 2; ItemName comes back as Paper rolls although
        // Two rolls was sent, so the name is taken from item 2.
        send(a -> api.sendSaveExpenseRequest(a, null, 2L, "Two rolls", 2, 8, null, null));
        JSONObject expense = ((JSONObject) send(api::sendGetExpensesRequest)).getJSONArray("Expenses").getJSONObject(0);
        assertEquals("Paper rolls", expense.getString("ItemName"));
        assertEquals("Pending", expense.getString("StatusName"));
        long id = expense.getLong("Id");
        // Passing the existing id with CANCEL and a comment cancels the expense, and the status is
        // then read again.
        send(a -> api.sendSaveExpenseRequest(a, id, null, null, 0L, 0L, "wrong item", "CANCEL"));
        JSONObject after = ((JSONObject) send(api::sendGetExpensesRequest)).getJSONArray("Expenses").getJSONObject(0);
        assertEquals("Cancelled", after.getString("StatusName"));
    }

    @Test
    public void expenseCancelCommentIsTypedOnTheKeypad() throws Exception {
        logIn("manager", "9876");
        GSportsApiManager api = GSportsApiManager.getInstance();
        send(a -> api.sendSaveExpenseRequest(a, null, 2L, "One roll", 1, 4, null, null));
        long id = ((JSONObject) send(api::sendGetExpensesRequest)).getJSONArray("Expenses").getJSONObject(0).getLong("Id");

        ExpensesFragment page = ExpensesFragment.newInstance(ExpensesFragment.EExpenses.LAST_SEVEN_DAYS);
        // The page is shown and its list filled first, so the expense is on screen when
        // cancelExpenseByShortcut opens the dialog.
        showRows(page, R.id.expenses_list_view);
        page.cancelExpenseByShortcut(id);
        // Idling runs the queued work that shows the cancel dialog, which getLatestDialog then
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText comment = dialog.findViewById(R.id.cancel_confirmation_dialog_comment);
        // Key events go to the focused view, so the comment field takes focus before typing.
        comment.requestFocus();
        for (int key : new int[] {KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_K}) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // Plain O and K key codes without shift give lowercase ok.
        assertEquals("ok", comment.getText().toString());
    }

    /** Shows a report page and waits until its list has rows. */
    private static ListView showRows(Fragment page, int listId) throws InterruptedException {
        // Uses the same polling as the transfers page: a bare activity with the app theme, the
        // fragment committed at once, then up to 200 looper idles 25 ms apart until the adapter
        // has rows; the list is returned even if it is still empty.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ListView list = page.requireView().findViewById(listId);
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().isEmpty()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }
}
