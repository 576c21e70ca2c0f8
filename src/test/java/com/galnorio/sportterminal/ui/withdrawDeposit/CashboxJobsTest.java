/*
 * Drives cashbox operations end to end against the local backend that CashierMoneyRequestsTest
 * starts, reusing its logIn and send helpers, so both classes share one server port and the
 * GSportsApiManager singleton. Each test logs in as a role, sends requests and checks the JSON
 * answers. send yields a JSONObject for an answer and a String starting with failed for a refusal,
 * which is how the tests tell a repeated payout from a first one. Two tests also mount real
 * screens in a bare FragmentActivity and idle the main looper until their views fill.
 */
package com.galnorio.sportterminal.ui.withdrawDeposit;

import static com.galnorio.sportterminal.ui.withdrawDeposit.CashierMoneyRequestsTest.logIn;
import static com.galnorio.sportterminal.ui.withdrawDeposit.CashierMoneyRequestsTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galnorio.common.user.Users;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.reports.TransfersFragment;
import com.galnorio.sportterminal.ui.reports.paymentTransfers.PaymentsFragment;
import com.galnorio.sportterminal.ui.voucher.VoucherDialogFragment;
import com.galnorio.sportterminal.ui.withdrawDeposit.deposit.DepositDialogFragment;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.TerminalSession;

/** The cashbox jobs: deposit reprint, prepaid cards, open transfers, payments, voucher amounts. */
@RunWith(RobolectricTestRunner.class)
public class CashboxJobsTest {
    /**
     * Replaces the session's users with one built from JSON: the given id, a phone, EUR currency
     * and credit mode on; the voucher test's 20.00 EUR label relies on this currency.
     */
    private static void session(String userId) {
        TerminalSession.getInstance().users = new Gson().fromJson("{userInfo:{},users:[{permissions:[],data:{id:'" + userId
                + "',phone:'0700000101',currency:{id:'1',name:'EUR'},isCreditMode:true}}]}", Users.class);
    }

    @Test
    public void depositIsFoundAgainAndReprintedAsItself() throws Exception {
        logIn("cashier", "1234");
        GSportsApiManager api = GSportsApiManager.getInstance();
        // Creates a deposit of 25 for customer 501, whose code and transfer id the lookup below
        // must return unchanged.
        JSONObject deposit = (JSONObject) send(a -> api.sendCreateDepositRequest(a, 25, 501L));
        // The deposit dialog's lookup finds this deposit (not the customer's withdraw request) and maps it for the slip.
        JSONObject last = (JSONObject) send(a -> api.sendGetUserPrepaidDepositTransfersRequest(a, "501"));
        assertEquals("PENDING", last.getString("responseCodeAttribute"));
        // The mapped slip must carry the same amount, code and transfer id as the created deposit,
        // so a reprint shows the original deposit.
        JSONObject slip = DepositDialogFragment.mapReprintDepositResponse(last);
        assertEquals(25, slip.getInt("amount"));
        assertEquals(deposit.getString("depositCode"), slip.getString("depositCode"));
        assertEquals(deposit.getString("transferId"), slip.getString("transferId"));
        String transferId = slip.getString("transferId");
        // A reprint by the deposit's own transfer id is answered with JSON.
        assertTrue(send(a -> api.sendReprintDepositRequest(a, transferId)) instanceof JSONObject);
        // The withdraw request is no deposit of the cashier's, nor is the deposit's code a withdraw code.
        assertEquals("failed: 201", send(a -> api.sendReprintDepositRequest(a, "7001")));
        String depositCode = deposit.getString("depositCode");
        // Looking the deposit code up as a withdraw code is refused, so send returns the failure
        // string.
        assertTrue(send(a -> api.sendGetTransferByCodeRequest(a, depositCode, "501")) instanceof String);
    }

    @Test
    public void prepaidCardIsSoldToppedUpAndPaidOutOnce() throws Exception {
        logIn("cashier", "1234");
        session("101");
        GSportsApiManager api = GSportsApiManager.getInstance();
        // Selling 40 to a new phone number issues a prepaid code of sixteen digits with no leading
        // zero.
        JSONObject sold = (JSONObject) send(a -> api.sendRegisterOrDepositPrepaidUserRequest(a, 40, "0700000999"));
        String code = sold.getString("prePaidCode");
        assertTrue(code.matches("[1-9]\\d{15}"));
        // A second sale to the same phone tops up the existing card: the same code, and 40 + 10 =
        // 50.
        JSONObject toppedUp = (JSONObject) send(a -> api.sendRegisterOrDepositPrepaidUserRequest(a, 10, "0700000999"));
        assertEquals(code, toppedUp.getString("prePaidCode"));
        assertEquals(50, toppedUp.getInt("newAmount"));

        JSONObject card = (JSONObject) send(a -> api.sendGetPrepaidUserRequest(a, code, null));
        assertEquals(50.0, card.getDouble("balanceAmount"), 0.0);
        // The full 50 is paid out once; the second identical withdrawal is refused and comes back
        // as a String.
        assertTrue(send(a -> api.sendPrepaidWithdrawRequest(a, code, null, 50.0)) instanceof JSONObject);
        assertTrue(send(a -> api.sendPrepaidWithdrawRequest(a, code, null, 50.0)) instanceof String);

        // A card with a pin asks for it (803), then answers its data as a list.
        Object askPin = send(a -> api.sendGetPrepaidUserRequest(a, "4000123456789012", null));
        assertTrue(String.valueOf(askPin), String.valueOf(askPin).contains("\"errorCode\":803"));
        // With the pin sent, the balance of 25 sits in the first element of the data array.
        JSONObject withPin = (JSONObject) send(a -> api.sendGetPrepaidUserRequest(a, "4000123456789012", "4321"));
        assertEquals(25.0, withPin.getJSONArray("data").getJSONObject(0).getDouble("balanceAmount"), 0.0);
    }

    @Test
    public void openTransferIsListedAndCreditedOnce() throws Exception {
        logIn("teller", "5555");
        GSportsApiManager api = GSportsApiManager.getInstance();
        // The teller has exactly one open transfer, a cash transfer, and its id drives the two
        // approvals below.
        JSONArray open = ((JSONObject) send(a -> api.sendGetTransfersRequest(a, -1, true, null, null))).getJSONArray("transfers");
        assertEquals(1, open.length());
        JSONObject transfer = open.getJSONObject(0);
        assertEquals("CASH_TRANSFER", transfer.getString("requestCodeAttribute"));
        int id = transfer.getInt("id");

        // Approving 100 clears the teller's open transfer ids in the returned user info; approving
        // the same id again fails.
        JSONObject approved = (JSONObject) send(a -> api.sendUpdateTransferRequest(a, id, "APPROVED", 100.0, null));
        JSONObject info = approved.getJSONObject("userInfo");
        assertEquals(0, info.getJSONArray("openTransfersIds").length());
        assertTrue(send(a -> api.sendUpdateTransferRequest(a, id, "APPROVED", 100.0, null)) instanceof String);
    }

    @Test
    public void sendMoneyPaymentShowsOnTheTransfersPage() throws Exception {
        logIn("cashier", "1234");
        session("101");
        GSportsApiManager api = GSportsApiManager.getInstance();
        // Creates a payment of 35 to the session user's phone, which the transfers page for today
        // must then list.
        send(a -> api.sendCreateTransferRequest(a, 35, "0700000101", "float", PaymentsFragment.ERequestCodeAttribute.DEPOSIT_BY_OPERATOR_BEYONIC));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The app theme is set before the fragment is added, so the page inflates with it.
        activity.setTheme(R.style.AppTheme);
        TransfersFragment page = TransfersFragment.newInstance(TransfersFragment.ETransfers.TODAY);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ListView list = page.requireView().findViewById(R.id.reports_list_view);
        // Polls up to 200 times at 25 ms, about five seconds, idling the main looper each time so
        // posted callbacks can fill the list; it stops as soon as the adapter has rows.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().isEmpty()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StringBuilder rows = new StringBuilder();
        // Builds each row view and joins their texts, so the assertions search across all rows at
        // once.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.reports_list_item_text)).getText());
        }
        assertTrue(rows.toString(), rows.toString().contains("requestCodeAttribute: DEPOSIT_BY_OPERATOR_BEYONIC"));
        assertTrue(rows.toString().contains("requestAmount: 35"));
    }

    @Test
    public void voucherAmountRowIsTapped() throws Exception {
        // Only the session is set; no login is done because the voucher amounts are passed to the
        // dialog directly.
        session("101");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        // Three amounts are given, so the RecyclerView should lay out three rows.
        VoucherDialogFragment dialog = VoucherDialogFragment.getInstance(new JSONArray("[{id:1,value:10},{id:2,value:20},{id:3,value:50}]"));
        dialog.showNow(activity.getSupportFragmentManager(), "voucher");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = dialog.getDialog().findViewById(R.id.amounts_rv);
        assertEquals(3, rows.getChildCount());
        // Clicks the second row, value 20; idling lets the selection state apply before it is
        // read.
        rows.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows.getChildAt(1).findViewById(R.id.amount_cl).isSelected());
        // The value 20 is shown with two decimals and the session currency name, EUR.
        assertEquals("20.00 EUR", ((TextView) rows.getChildAt(1).findViewById(R.id.amount_tv)).getText().toString());
    }
}
