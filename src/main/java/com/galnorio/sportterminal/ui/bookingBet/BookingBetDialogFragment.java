/*
 * Runs a dialog where the operator picks a prefix, types a booking code and fetches the booked
 * order, then confirms it into the matching screen. onStart wires the views and the prefix picker,
 * and onGetOrderByBookingCode sends a request tagged for the reply. answerReceived builds list
 * rows for sport, bet builder, pool or lotto replies. Pool and lotto replies finish asynchronously
 * through getPoolByIdSuccess and getLottoDataByIdSuccess. displayConfirmationBookingBetDesign then
 * sets m_isConfirmationStep, so the next ENTER or validate press loads the ticket instead of
 * fetching it. The adapter, the booked lists and the status flags are shared by all of these
 * paths.
 */
package com.galnorio.sportterminal.ui.bookingBet;

import androidx.core.content.ContextCompat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;


import app.data.DateFormatter;
import app.data.RealmProvider;
import app.data.TerminalSession;

import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.event.Odd;
import com.galnorio.common.model.lotto.Draw;
import com.galnorio.common.model.lotto.LottoData;
import com.galnorio.common.model.pool.Game;
import com.galnorio.common.user.Permission;
import com.galnorio.common.user.User;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;
import com.galnorio.sportterminal.ui.betBuilder.BetBuilderEventBooked;
import com.galnorio.sportterminal.ui.betBuilder.Selection;
import com.galnorio.sportterminal.ui.sport.bettingSlip.acceptAllChanges.AcceptAllChangesArrayAdapter;
import com.galnorio.sportterminal.ui.sport.bettingSlip.acceptAllChanges.AcceptAllChangesItem;
import com.shawnlin.numberpicker.NumberPicker;

import io.realm.RealmQuery;

import database.DatabaseLoader;
import lotto.LottoResponseListener;

import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import config.BettingConfig;
import pool.PoolResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.material.snackbar.Snackbar;

/**
 * One instance is the callback target for its own API requests, pool loads and lotto data loads.
 * Each reply writes into the same adapter and flags, so only one lookup at a time is expected to
 * be in progress.
 */
public class BookingBetDialogFragment extends DialogFragment implements
        View.OnClickListener,
        PoolResponseListener,
        GSportsApiManager.GSPortsApi_answerJson,
        LottoResponseListener
{
    /**
     * Host activity captured in onAttach. On confirmation it is asked to show the sport, pool
     * detail or lotto detail screen.
     */
    private GSportsActivityInterface m_listener;
    private final String TAG = "BookingBetDialogFragment";
    /**
     * Root of the inflated dialog layout, set in onCreateDialog. Every view lookup in this class
     * goes through it.
     */
    private View m_thisView;
    /**
     * Created once by prepareBookingBetList and cleared on each new lookup. The product type of
     * its first item decides what confirmation does.
     */
    private AcceptAllChangesArrayAdapter m_acceptAllChangesAdapter;
    /**
     * Holds only the sport selections that resolved fully in the local database. Unresolved rows
     * appear in the adapter but not here, so they are never loaded into the betting slip.
     */
    private ArrayList<EventBooked> m_eventListBooked;
    /**
     * Holds the bet builder events whose every selection passed validation. They are passed to the
     * betting slip together with the sport selections.
     */
    private ArrayList<BetBuilderEventBooked> m_betBuilderEventListBooked;
    private EditText m_bookingCodeEditText;
    /**
     * Picker values run from 1, while its displayed strings are the prefixes offered to this user.
     */
    private NumberPicker m_bookTypePicker;
    /**
     * Prefix that starts the code sent to the server. "B" requests an order and "L" requests a
     * lotto booking. onStart resets it to "B".
     */
    private String m_selectedBookType;
    /**
     * Booking code returned by the server with the order. It is handed to the betting slip and to
     * BettingConfig for pool bets.
     */
    private String m_bookingCode;
    /**
     * Null until an order reply sets it. The confirmation view shows the amount only when it is
     * non-null.
     */
    private Double m_amount;
    /**
     * Blocks a second request while one is pending. It is set when a request is sent and cleared
     * in answerFailed, in the order reply and in getLottoDataByIdFailed.
     */
    private boolean m_isInGetOrderByBookingCodeProcess = false;
    /**
     * False while a code is being entered. It becomes true only in
     * displayConfirmationBookingBetDesign, when rows exist and the ticket is supported. Nothing in
     * this class sets it back to false.
     */
    private boolean m_isConfirmationStep = false;
    /**
     * Set when a selection cannot be resolved or validated locally. It makes the confirmation view
     * show the "not loaded" notice.
     */
    private boolean m_isUnsupportedEvent = false;
    /**
     * Starts true and is reset to true on each lookup. It is false for sport orders with several
     * rows, and false while pool or lotto data loads until the load callback decides.
     */
    private boolean m_isTicketSupported = true;
    private ListView m_bookingBetDialogListView;
    /**
     * Snapshot of BettingConfig.instance.currentGame taken before a pool load. It is opened on
     * confirmation, or restored as the selected game when the pool is closed.
     */
    private Game m_lastGame;
    /**
     * Built only when an upcoming draw exists for the booked lotto. It is passed to the lotto
     * detail screen on confirmation.
     */
    private LottoBooked m_lottoBooked;

    /**
     * Immutable triple of objects found by the database queries in updateBookingBetListItems.
     * onLoadTicketToBettingSlip replays each one into the betting slip.
     */
    public class EventBooked {
        private final Event bookedEvent;
        private final Bt bookedBet;
        private final Odd bookedOdd;

        /**
         * Private, so only the enclosing fragment creates entries, and only after all three
         * lookups succeeded.
         */
        private EventBooked(Event event, Bt bet, Odd odd) {
            bookedEvent = event;
            bookedBet = bet;
            bookedOdd = odd;
        }

        private Event getBookedEvent() {
            return bookedEvent;
        }

        private Bt getBookedBet() {
            return bookedBet;
        }

        private Odd getBookedOdd() {
            return bookedOdd;
        }
    }

    /**
     * Immutable record of a lotto booking: lotto id, chosen draw, bet numbers, jackpot flag, bet
     * type and full code. Its public getters serve the lotto detail screen that receives it.
     */
    public class LottoBooked
    {
        private final Long bookedLottoDataId;
        private final Long bookedDrawId;
        private final JSONArray bookedBetNumbers;
        private final boolean bookedIsSpecialJackpot;
        private final Long bookedLottoBetTypeId;
        private final String bookingCode;

        /**
         * Called only from getLottoDataByIdSuccess, after the nearest upcoming draw has been
         * chosen.
         */
        private LottoBooked(Long id, Long drawId, JSONArray betNumbers, boolean specialJackpot, Long lottoBetTypeId, String bookingCode)
        {
            bookedLottoDataId = id;
            bookedDrawId = drawId;
            bookedBetNumbers = betNumbers;
            bookedIsSpecialJackpot = specialJackpot;
            bookedLottoBetTypeId = lottoBetTypeId;
            this.bookingCode = bookingCode;
        }

        public JSONArray getBookedBetNumbers() {
            return bookedBetNumbers;
        }

        public Long getBookedDrawId() {
            return bookedDrawId;
        }

        public boolean getBookedIsSpecialJackpot() {
            return bookedIsSpecialJackpot;
        }

        public Long getBookedLottoBetTypeId() {
            return bookedLottoBetTypeId;
        }

        public Long getBookedLottoDataId() {
            return bookedLottoDataId;
        }

        public String getBookingCode() {
            return bookingCode;
        }
    }

    /**
     * The picker counts from 1 while the displayed array counts from 0, hence the minus one. For
     * example, newVal 2 with ["B","L"] selects "L". If no displayed values are set, the previous
     * choice stays.
     */
    private void handleBookTypePicked(NumberPicker picker, int oldVal, int newVal) {
        if (picker.getDisplayedValues() != null)
            m_selectedBookType = picker.getDisplayedValues()[newVal - 1];
    }

    /**
     * Acts only on ACTION_DOWN, so one press triggers one action rather than one on press and one
     * on release. Returning true consumes the key. Returning false lets the dialog and the
     * EditText handle it.
     */
    private boolean handleBookingDialogKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_DEL:
                    // BACK or DEL closes the dialog only when the field is empty or a result is
                    // already shown. Otherwise the switch breaks and returns false, so DEL still
                    // deletes a character in the field.
                    if (m_bookingCodeEditText.getText().toString().isEmpty() || m_isConfirmationStep) {
                        // Detaching from BettingConfig keeps a pending pool load from calling back
                        // into a dismissed dialog. The lotto booking held by the manager is
                        // cleared too.
                        BettingConfig.instance.listener = null;
                        getDialog().dismiss();
                        GSportsLottoTraditionnalManager.getInstance().setLottoBooked(null);
                        return true;
                    }
                    break;
                // ENTER has two roles: in the entry step it sends the lookup, and in the
                // confirmation step it loads the shown ticket.
                case KeyEvent.KEYCODE_ENTER:
                    if (!m_isConfirmationStep) {
                        onGetOrderByBookingCode();
                        // Hide the keyboard once ENTER is pressed
                        View currentFocusView = getDialog().getCurrentFocus();
                        if (currentFocusView != null && getContext() != null) {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
                            }
                        }
                    } else {
                        // Each reply fills the adapter with one product type only, because the
                        // adapter is cleared before every lookup. So the first row stands for the
                        // whole list.
                        AcceptAllChangesItem firstEventInList = m_acceptAllChangesAdapter.getItem(0);
                        if (firstEventInList != null) {
                            if (firstEventInList.getBookingBetType() == GSportProductManager.EProductType.SPORTS)
                                onLoadTicketToBettingSlip();
                            else if (firstEventInList.getBookingBetType() == GSportProductManager.EProductType.JACKPOT) {
                                if (m_listener != null)
                                    m_listener.onShowPoolDetailFragmentFromBookingCode(m_lastGame);
                            } else if (firstEventInList.getBookingBetType() == GSportProductManager.EProductType.LOTTO) {
                                if (m_listener != null)
                                    m_listener.onShowLottoDetailFragmentFromBookingCode(m_lottoBooked);
                            }
                        }

                        // The dialog closes after confirmation whichever product was loaded, and
                        // also when the list has no first item.
                        BettingConfig.instance.listener = null;
                        getDialog().dismiss();
                    }
                    return true;
            }
        }

        return false;
    }

    /**
     * Resets the list, the booked selections, the flags and the confirmation widgets, then sends
     * at most one request. The request is chosen by the selected prefix and built as prefix plus
     * typed text.
     */
    private void onGetOrderByBookingCode()
    {
        String inputBookingCode = m_bookingCodeEditText.getText().toString();
        // The reset runs before the busy check, so a press while a request is pending still clears
        // the current rows but sends nothing.
        m_acceptAllChangesAdapter.clear();
        m_eventListBooked.clear();
        m_betBuilderEventListBooked.clear();
        m_isUnsupportedEvent = false;
        m_isTicketSupported = true;
        ((TextView)m_thisView.findViewById(R.id.booking_bet_dialog_not_supported)).setText("");
        m_thisView.findViewById(R.id.booking_bet_list_card).setVisibility(View.GONE);
        ((TextView)m_thisView.findViewById(R.id.booking_bet_dialog_place_bet_text)).setText(getString(R.string.get_bet));
        m_thisView.findViewById(R.id.booking_bet_amount_alert).setVisibility(View.GONE);
        // INVISIBLE rather than GONE, so the button keeps its layout space. It is shown again by
        // the confirmation view or by any failure handler.
        m_thisView.findViewById(R.id.booking_bet_validate_button).setVisibility(View.INVISIBLE);

        // An empty field or a pending request sends nothing.
        if (!m_isInGetOrderByBookingCodeProcess && !inputBookingCode.isEmpty()) {
            m_isInGetOrderByBookingCodeProcess = true;
            // The prefix is sent as part of the code. For example, prefix "B" with typed "12345"
            // requests "B12345", and the reply arrives tagged "getOrderByBookingCode". With "L"
            // the reply is tagged "getBookBetLotto".
            if (m_selectedBookType.compareTo("B") == 0) {
                GSportsApiManager.getInstance().sendGetOrderByBookingCodeRequest(this, m_selectedBookType + inputBookingCode);
            }
            else if (m_selectedBookType.compareTo("L") == 0) {
                GSportsApiManager.getInstance().sendGetBookBetLottoRequest(this, m_selectedBookType + inputBookingCode);
            }
        }
    }

    /**
     * Creates the adapter and both booked lists only once per fragment instance, so a restarted
     * dialog keeps its rows. The adapter is attached again because onStart looks up the list view
     * anew each time.
     */
    private void prepareBookingBetList() {
        if (m_acceptAllChangesAdapter == null) {
            // Create the accept all changes list
            ArrayList<AcceptAllChangesItem> acceptAllChangesItems = new ArrayList<>();
            m_acceptAllChangesAdapter = new AcceptAllChangesArrayAdapter(getActivity(), R.layout.accept_all_changes_item, acceptAllChangesItems);
            m_eventListBooked = new ArrayList<>();
            m_betBuilderEventListBooked = new ArrayList<>();
        }

        // Display the accept all changes list
        m_bookingBetDialogListView.setAdapter(m_acceptAllChangesAdapter);
    }

    /**
     * Builds one sport row. It looks up the event by id, then the bet by id within that event,
     * then the odd by key, adding the line only when one is given. When all three exist, the row
     * uses local data and the triple is kept for the betting slip. Otherwise the row is built from
     * the reply JSON, marked not supported, and sets m_isUnsupportedEvent.
     */
    private void updateBookingBetListItems(JSONObject jsonBettingSlipEvent, Long eventId, Long betId, String oddCk, String line) throws JSONException
    {
        Event event = RealmProvider.getInstance().getRealm()
                .where(Event.class).equalTo("id", eventId).findFirst();

        Bt bet = null;
        Odd odd = null;
        if (event != null) {
            bet = event.getBts().where().equalTo("id", betId).findFirst();
            if (bet != null) {
                // The literal string "null" is treated as no line, because org.json getString
                // turns a JSON null into that text.
                if (line != null && !line.isEmpty() && !line.equals("null"))
                    odd = bet.getOdds().where().equalTo("n", oddCk).and().equalTo("l", line).findFirst();
                else
                    odd = bet.getOdds().where().equalTo("n", oddCk).findFirst();
            }
        }

        if (event != null && bet != null && odd != null) {
            String eventStatus = null;
            // Status codes 0, 1 and 2 map to prematch, live and closed text. Any other code leaves
            // the status text null.
            switch (event.getStatus()) {
                case 0:
                    eventStatus = getString(R.string.prematch);
                    break;
                case 1:
                    eventStatus = getString(R.string.live);
                    break;
                case 2:
                    eventStatus = getString(R.string.closed);
                    break;
            }

            // The row carries its single odd key with an empty value. Pool rows store the odd name
            // there instead.
            TreeMap<String, String> oddCks = new TreeMap<>();
            oddCks.put(oddCk, "");

            AcceptAllChangesItem item = new AcceptAllChangesItem(
                    event.getGn(), event.getHome(), event.getAway(),
                    event.getTime(), bet.getName(), String.valueOf(bet.getId()), odd.getLine(),
                    oddCks, odd.getPrice(), eventStatus, GSportProductManager.EProductType.SPORTS, event.getId());

            m_acceptAllChangesAdapter.add(item);

            // Keep the event booked to load it into the betting slip
            m_eventListBooked.add(new EventBooked(event, bet, odd));
        } else {
            // Fallback built only from the reply. It reads the first bet and the first odd alone.
            // A missing key throws JSONException to answerReceived, which stops processing the
            // remaining bets.
            String eventStatus = getString(R.string.not_supported);
            String gameName = jsonBettingSlipEvent.getString("gn");
            // Temporary data for the event
            JSONObject jsonEventData = jsonBettingSlipEvent.getJSONObject("data");
            Long eventIdTemp = jsonEventData.getLong("id");
            String homeTmp = jsonEventData.getString("home");
            String awayTmp = jsonEventData.getString("away");
            Date dateTmp = DateFormatter.parseDate(jsonEventData.getString("time"));
            JSONArray jsonBets = jsonBettingSlipEvent.getJSONArray("bts");
            JSONObject jsonBetFirst = jsonBets.getJSONObject(0);
            JSONObject jsonBettingSlipEventBetData = jsonBetFirst.getJSONObject("data");
            String betNameTmp = jsonBettingSlipEventBetData.getString("name");
            // -1 marks a bet whose id is JSON null. The row still shows the bet name.
            Long betIdTmp = -1L;
            if (!jsonBettingSlipEventBetData.isNull("id"))
                betIdTmp = jsonBettingSlipEventBetData.getLong("id");
            JSONArray jsonOdds = jsonBetFirst.getJSONArray("odds");
            JSONObject jsonOddsFirst = jsonOdds.getJSONObject(0);
            String price = jsonOddsFirst.getString("price");

            TreeMap<String, String> oddCks = new TreeMap<>();
            oddCks.put(oddCk, "");

            AcceptAllChangesItem item = new AcceptAllChangesItem(
                    gameName,
                    homeTmp, awayTmp, dateTmp, betNameTmp, String.valueOf(betIdTmp), line,
                    oddCks, price, eventStatus, GSportProductManager.EProductType.SPORTS, eventIdTemp);
            m_acceptAllChangesAdapter.add(item);

            m_isUnsupportedEvent = true;
        }
    }

    /**
     * Builds a bet builder row without any local lookup, so it is always shown as not supported
     * and always sets m_isUnsupportedEvent. The price is calculatedOdds as text, for example 3.2
     * becomes "3.2".
     */
    private void updateBookingBetListItemsForBetBuilder(Date betDate, String homeName, String awayName, Long eventId, Integer fixtureId, Double calculatedOdds) {

        String eventStatus = getString(R.string.not_supported);
        Long betIdTmp = -1L;
        String price = calculatedOdds.toString();
        TreeMap<String, String> oddCks = new TreeMap<>();


        AcceptAllChangesItem item = new AcceptAllChangesItem(
                fixtureId.toString(),
                awayName,
                homeName,
                betDate,
                "Bet Builder",
                String.valueOf(betIdTmp),
                null,
                oddCks,
                price,
                eventStatus,
                GSportProductManager.EProductType.SPORTS,
                eventId
        );
        m_acceptAllChangesAdapter.add(item);

        m_isUnsupportedEvent = true;
    }

    /**
     * Validates one bet builder event in stages. First the server status must be 0, then the local
     * event status must be 0. Then every selection must have bet type status 0 and odd status 0, a
     * local bet with status 0, and a local odd with status 0 and a price above 0. Only if every
     * flag stays true is the event kept for the betting slip. Otherwise the row shows the last
     * failure status and is marked unsupported.
     */
    private void updateBookingBetListItemsForBetBuilderNew(JSONObject jsonEvent, Date betDate, int eventStatus, String homeName, String awayName, Long eventId, Integer fixtureId, Double calculatedOdds) throws JSONException {
        String status;
        boolean okStatus = true;
        boolean okEventStatus = true;
        boolean okEventBettingStatus = true;
        boolean okBdBettingStatus = true;
        boolean okOddBettingStatus = true;

        JSONArray selections = jsonEvent.getJSONArray("selections");
        ArrayList<Selection> selectionList = new ArrayList<>();
        Event event = RealmProvider.getInstance().getRealm().where(Event.class).equalTo("id", eventId).findFirst();

        TreeMap<String, String> oddCks = new TreeMap<>();

        // Server-side status of the event. Only 0 lets the local checks run. A value of 1 is
        // treated like any unknown value and shown as not supported.
        switch (eventStatus) {
            case 0:
                status = getString(R.string.prematch);
                okEventStatus = true;
                break;
            case 1:
                status = getString(R.string.not_supported);
                okEventStatus = false;
                break;
            case 2:
                status = getString(R.string.closed);
                okEventStatus = false;
                break;
            default:
                status = getString(R.string.not_supported);
                okEventStatus = false;
                break;
        }

        // A non-prematch local status sets okEventBettingStatus to false. It is then copied into
        // both per-selection flags, so the whole event fails before any selection is read.
        if (okEventStatus) {
            if (event != null) {
                switch (event.getStatus()) {
                    case 0:
                        status = getString(R.string.prematch);
                        okEventBettingStatus = true;
                        break;
                    case 1:
                        status = getString(R.string.not_supported);
                        okEventBettingStatus = false;
                        break;
                    case 2:
                        status = getString(R.string.closed);
                        okEventBettingStatus = false;
                        break;
                    default:
                        okEventBettingStatus = false;
                        break;
                }

                okOddBettingStatus = okBdBettingStatus = okEventBettingStatus;


                // Each failed selection overwrites status, so the row shows the failure text from
                // the last selection checked. The loop keeps going after a failure but adds only
                // selections that pass.
                for (int x = 0; x < selections.length(); x++) {
                    JSONObject selection = selections.getJSONObject(x);
                    Long betTypeId = selection.getLong("betTypeId");
                    String betTypeName = selection.getString("betTypeName");
                    int oddStatus = selection.getInt("oddStatus");
                    int betStatus = selection.getInt("betTypeStatus");
                    String oddKey = selection.getString("oddKey");
                    double oddPrice = selection.getDouble("oddPrice");
                    String line = selection.getString("oddLine");
                    int displayOrder = selection.getInt("displayOrder");

                    if (betStatus != 0) {
                        status = getString(R.string.not_supported);
                        okBdBettingStatus = false;
                    }

                    if (oddStatus != 0) {
                        status = getString(R.string.not_supported);
                        okBdBettingStatus = false;
                    }

                    // An empty or literal "null" line means the odd is looked up by key alone.
                    if (line.isEmpty() || line.equals("null")) {
                        line = null;
                    }

                    Bt bet = event.getBts().where().equalTo("id", betTypeId).findFirst();
                    if (bet != null) {
                        if (bet.getStatus() != 0) {
                            status = getString(R.string.not_supported);
                            okOddBettingStatus = false;
                        } else {
                            Odd odd;
                            if (line != null) {
                                // Bet builder odds are matched on their id field, while plain
                                // sport odds in updateBookingBetListItems are matched on a
                                // different field.
                                odd = bet.getOdds().where().equalTo("id", oddKey).and().equalTo("l", line).findFirst();
                            } else {
                                odd = bet.getOdds().where().equalTo("id", oddKey).findFirst();
                            }

                            if (odd != null) {
                                if (odd.getStatus() != 0) {
                                    status = getString(R.string.not_supported);
                                    okBdBettingStatus = false;
                                } else {
                                    // Example: a stored price "1.85" parses to 1.85, passes the
                                    // check and becomes a Selection. A price "0" fails it and
                                    // makes the whole event unsupported.
                                    double odd_numeric = Double.parseDouble(odd.getPrice());
                                    if (odd_numeric <= 0) {
                                        status = getString(R.string.not_supported);
                                        okOddBettingStatus = false;
                                    } else {
                                        selectionList.add(new Selection(betTypeId, betTypeName, displayOrder, oddKey, line, odd_numeric));
                                        oddCks.put(oddKey, "");
                                    }
                                }
                            } else {
                                status = getString(R.string.not_supported);
                                okOddBettingStatus = false;
                            }
                        }
                    } else {
                        status = getString(R.string.not_supported);
                        okBdBettingStatus = false;
                    }
                }
            } else {
                // The event is not in the local database, so the event cannot be validated and is
                // shown as not supported.
                status = getString(R.string.not_supported);
                okEventBettingStatus = false;
                okStatus = false;
            }
        } else {
            // Server status was not 0, so okStatus alone fails the final check. The status text
            // set by the first switch is kept.
            okStatus = false;
            okEventStatus = true;
        }

        // All five flags must hold. Example: one selection with a nonzero bet type status clears
        // okBdBettingStatus, so the event goes to the unsupported branch.
        if (okStatus && okEventStatus && okOddBettingStatus && okEventBettingStatus && okBdBettingStatus) {
            Long betIdTmp = -1L;
            String price = calculatedOdds.toString();
            TreeMap<String, String> itemOddCks = new TreeMap<>();

            AcceptAllChangesItem item = new AcceptAllChangesItem(
                    fixtureId.toString(),
                    awayName,
                    homeName,
                    betDate,
                    "Bet Builder",
                    String.valueOf(betIdTmp),
                    null,
                    itemOddCks,
                    price,
                    status,
                    GSportProductManager.EProductType.SPORTS,
                    eventId
            );
            m_acceptAllChangesAdapter.add(item);


            // copyFromRealm gives an unmanaged copy of the event. The booked entry therefore holds
            // plain objects instead of live database objects.
            Event realObjEvent = RealmProvider.getInstance().getRealm().copyFromRealm(event);
            m_betBuilderEventListBooked.add(new BetBuilderEventBooked(fixtureId, calculatedOdds, realObjEvent, selectionList));
            m_isUnsupportedEvent = false;

        } else {
            Long betIdTmp = -1L;
            String price = calculatedOdds.toString();
            TreeMap<String, String> itemOddCks = new TreeMap<>();

            AcceptAllChangesItem item = new AcceptAllChangesItem(
                    fixtureId.toString(),
                    awayName,
                    homeName,
                    betDate,
                    "Bet Builder",
                    String.valueOf(betIdTmp),
                    null,
                    itemOddCks,
                    price,
                    status,
                    GSportProductManager.EProductType.SPORTS,
                    eventId
            );
            m_acceptAllChangesAdapter.add(item);

            m_isUnsupportedEvent = true;
        }

    }

    /**
     * Asks the host to show the sport screen, then posts the filling of the betting slip with a
     * 500 ms delay. The delayed task adds each resolved selection and each bet builder event, then
     * sets the stake and the booking code, in that order.
     */
    private void onLoadTicketToBettingSlip() {
        // The product type is read when confirming, before the host switches screens, and passed
        // with the stake.
        boolean isFromLotto = GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.LOTTO;

        if (m_listener != null)
            m_listener.onShowSportFragmentFromBookingCode();

        // Delay updating the betting slip with the booked events
        double amount = m_amount;
        // Amount and code are copied into locals so the delayed task uses the values present at
        // confirmation time. m_amount is unboxed at this point.
        String bookingCode = m_bookingCode;
        boolean finalIsFromLotto = isFromLotto;
        // A no-argument Handler posts to the looper of the calling thread, here the UI thread that
        // handles the click or key.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The task reads the booked lists when it runs, after the dialog has been
                // dismissed. They stay reachable through this fragment instance.
                for (int x = 0; x < m_eventListBooked.size(); ++x) {
                    EventBooked book = m_eventListBooked.get(x);
                    if (book != null) {
                        GSportEventsManager.getInstance().updateBettingSlipEvents(
                                book.getBookedEvent(),
                                book.getBookedBet(),
                                book.getBookedOdd(),
                                -100 /* From booking bet */, -100 /* From booking bet */,
                                null);
                    }
                }

                // Only non-null entries are forwarded, and the manager is called only when at
                // least one bet builder event exists.
                ArrayList<BetBuilderEventBooked> listBooked = new ArrayList<>();
                for (int y = 0; y < m_betBuilderEventListBooked.size(); ++y) {
                    BetBuilderEventBooked book = m_betBuilderEventListBooked.get(y);
                    if (book != null) {
                        listBooked.add(book);
                    }
                }

                if (listBooked.size() > 0) {
                    GSportEventsManager.getInstance().updateBetbuilderBettingSlipEvents(
                            listBooked
                    );
                }

                GSportEventsManager.getInstance().updateStakeAmount(amount, finalIsFromLotto);

                GSportEventsManager.getInstance().setBookingCode(bookingCode);
            }
        }, 500);
    }

    /**
     * Switches the dialog to its confirmation state when any row exists and the ticket is
     * supported. It shows the amount, reveals the validate button and sets m_isConfirmationStep.
     * With rows but an unsupported ticket, only the notice is shown and the step does not change.
     * With no rows the dialog is dismissed.
     */
    private void displayConfirmationBookingBetDesign() {
        if (m_isUnsupportedEvent) {
            ((TextView)m_thisView.findViewById(R.id.booking_bet_dialog_not_supported)).setText(getString(R.string.not_supported_not_loaded));
        }

        if (!m_acceptAllChangesAdapter.isEmpty()) {
            // Display betting slip events
            m_thisView.findViewById(R.id.booking_bet_list_card).setVisibility(View.VISIBLE);
            ((TextView) m_thisView.findViewById(R.id.booking_bet_dialog_place_bet_text)).setText(getString(R.string.confirm));
            if (m_isTicketSupported) {
                if (m_amount != null) {
                    m_thisView.findViewById(R.id.booking_bet_amount_alert).setVisibility(View.VISIBLE);
                    // Display the amount in US number format
                    Format amountFormat = NumberFormat.getInstance(Locale.US);
                    ((TextView) m_thisView.findViewById(R.id.booking_bet_amount_detail_alert)).setText(getString(R.string.amount) + amountFormat.format(m_amount));
                }
                m_thisView.findViewById(R.id.booking_bet_validate_button).setVisibility(View.VISIBLE);
                m_isConfirmationStep = true;
            } else {
                ((TextView)m_thisView.findViewById(R.id.booking_bet_dialog_not_supported)).setText(getString(R.string.ticket_not_supported));
            }
        } else {
            // An order reply that produced no rows closes the dialog without any message.
            getDialog().dismiss();
        }
    }

    /**
     * The host activity must implement GSportsActivityInterface. Otherwise attaching fails at once
     * with a ClassCastException that names the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host context implements the callback interface
        try {
            // Keep the host as listener so we can send events to it
            m_listener = (GSportsActivityInterface) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context + "must implement GSportsActivityInterface");
        }
    }

    /**
     * The listener is cleared only if it still points to this dialog, so a registration made by
     * another instance stays in place.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (DatabaseLoader.instance.listener == this)
            DatabaseLoader.instance.listener = null;
    }

    /**
     * Builds an AlertDialog around the inflated layout. Views are looked up and wired later in
     * onStart. Without an activity, null is returned.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Inflate the layout and create the dialog with an alert dialog builder
        FragmentActivity activity = getActivity();
        AlertDialog.Builder dialogBuilder = null;
        if (activity != null) {
            dialogBuilder = new AlertDialog.Builder(getActivity());
            m_thisView = getActivity().getLayoutInflater().inflate(R.layout.booking_bet_dialog_fragment, null, false);
        }

        // Set the inflater layout into the dialog builder
        if (dialogBuilder != null)
            dialogBuilder.setView(m_thisView);

        // Return a dialog object by invoking create() on the builder
        return dialogBuilder == null ? null : dialogBuilder.create();
    }

    /**
     * Wires the views, the key listener and the picker on every start, then makes sure the list
     * has its adapter. The picker always offers "B". It also offers "L" when the first session
     * user has a LOTTO permission level of 3 or more.
     */
    @Override
    public void onStart() {
        super.onStart();

        AlertDialog dlg = (AlertDialog) getDialog();
        if (dlg != null) {
            m_bookingCodeEditText = m_thisView.findViewById(R.id.booking_bet_dialog_edit_text);
            m_bookingBetDialogListView = m_thisView.findViewById(R.id.booking_bet_dialog_list);
            m_thisView.findViewById(R.id.booking_bet_dialog_close_button).setOnClickListener(this);
            m_thisView.findViewById(R.id.booking_bet_validate_button).setOnClickListener(this);

            // Keyboard key listener
            dlg.setOnKeyListener(this::handleBookingDialogKey);

            // Book type picker
            m_bookTypePicker = m_thisView.findViewById(R.id.booking_bet_dialog_picker);
            m_bookTypePicker.setOnValueChangedListener(this::handleBookTypePicked);

            // Check the permission of the user for the possibility to confirm lotto ticket
            List<User> users = TerminalSession.getInstance().users.getUsers();
            int lottoPermissionLevel = 0;
            for (Permission permission : users.get(0).getPermissions()) {
                if (permission.getCodeAttribute().compareTo("LOTTO") == 0) {
                    lottoPermissionLevel = permission.getPermissionLevel();
                }
            }

            // Setup the picker
            final String[] bookTypes;
            int pickerMaxValue = 1;
            // Example: level 3 gives ["B","L"] with max 2, and level 2 gives ["B"] with max 1. The
            // array length always equals the picker range 1..max.
            if (lottoPermissionLevel >= 3) {
                bookTypes = new String[2];
                pickerMaxValue = 2;
                bookTypes[1] = "L";
            }
            else
                bookTypes = new String[1];
            bookTypes[0] = "B";

            m_bookTypePicker.setMinValue(1);
            m_bookTypePicker.setMaxValue(pickerMaxValue);
            m_bookTypePicker.setDisplayedValues(bookTypes);
            // Every start resets the picker to the first value and the prefix to "B".
            m_bookTypePicker.setValue(1);
            m_selectedBookType = bookTypes[0];
        }

        prepareBookingBetList();
    }

    /**
     * The close button behaves like BACK on an empty field. The validate button behaves like
     * ENTER, except that in the confirmation step it also checks that the adapter exists and has
     * rows.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.booking_bet_dialog_close_button:
                BettingConfig.instance.listener = null;
                GSportsLottoTraditionnalManager.getInstance().setLottoBooked(null);
                getDialog().dismiss();
                break;
            case R.id.booking_bet_validate_button:
                if (!m_isConfirmationStep) {
                    onGetOrderByBookingCode();
                    // Hide the keyboard
                    View currentFocusView = getDialog().getCurrentFocus();
                    if (currentFocusView != null && getContext() != null) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
                        }
                    }
                } else {
                    if (m_acceptAllChangesAdapter != null && m_acceptAllChangesAdapter.getCount() > 0) {
                        AcceptAllChangesItem processingNullGame = m_acceptAllChangesAdapter.getItem(0);
                        if (processingNullGame != null) {
                            if (processingNullGame.getBookingBetType() == GSportProductManager.EProductType.SPORTS)
                                onLoadTicketToBettingSlip();
                            else if (processingNullGame.getBookingBetType() == GSportProductManager.EProductType.JACKPOT) {
                                if (m_listener != null)
                                    m_listener.onShowPoolDetailFragmentFromBookingCode(m_lastGame);
                            } else if (processingNullGame.getBookingBetType() == GSportProductManager.EProductType.LOTTO)
                                m_listener.onShowLottoDetailFragmentFromBookingCode(m_lottoBooked);
                        }
                    }

                    // Close booking slip
                    BettingConfig.instance.listener = null;
                    getDialog().dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the busy flag and builds a message, either taken directly from a string or from the
     * server error text for errorCode. A JSON object without errorCode leaves the message null.
     * The snackbar, the refocus and the validate button appear only while a view in the dialog has
     * focus.
     */
    @Override
    public void answerFailed(GSportsApiManager.ApiRequestToken requestToken, Object failData) {
        String message = null;
        m_isInGetOrderByBookingCodeProcess = false;
        if (failData instanceof String) {
            message = (String) failData;
        } else if (failData instanceof JSONObject) {
            try {
                int serverCode = ((JSONObject) failData).getInt("errorCode");
                message = GSportsApiManager.getInstance().getServerError(serverCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (getDialog() != null && getDialog().getCurrentFocus() != null) {
            Snackbar messageBar = Snackbar.make(getDialog().getCurrentFocus(), message, Snackbar.LENGTH_LONG);
            if (getContext() != null)
                messageBar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout));
            messageBar.show();

            m_thisView.findViewById(R.id.booking_bet_dialog_edit_text).requestFocus(); // retrieve the input cursor in the code edit field
            // onGetOrderByBookingCode hid the validate button, so it is shown again here to allow
            // a retry.
            m_thisView.findViewById(R.id.booking_bet_validate_button).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Routes each reply by the string tag stored in the request token. Replies that arrive after
     * the fragment is detached are ignored.
     */
    @Override
    public void answerReceived(GSportsApiManager.ApiRequestToken requestToken, JSONObject successData) {
        if ((requestToken.m_userInfo instanceof String) && isAdded()) {
            // Checking the command to dispatch the answer
            switch ((String) requestToken.m_userInfo) {
                // Lotto booking reply. The dialog registers for the database load result and marks
                // the ticket unsupported until getLottoDataByIdSuccess decides. It adds one
                // "loading" row per bet number and starts loading the lotto data together with the
                // booking details.
                case "getBookBetLotto":
                    try {
                        DatabaseLoader.instance.listener = this;
                        m_isTicketSupported = false;
                        String gameName = getString(R.string.loading);
                        Long lottoDataId = successData.getLong("lotteryTypeId");

                        // betNumbers is delivered as text holding a JSON array, so it is parsed
                        // again. Each element must be an object with an "n" field.
                        JSONArray betNumbers = new JSONArray(successData.getString("betNumbers"));
                        Boolean isSpecialJackpot = successData.getBoolean("isSpecialJackpot");
                        Long betTypeId = successData.getLong("betTypeId");
                        // The code is rebuilt from the current prefix and field text, not read
                        // from the reply.
                        String bookingCode = m_selectedBookType + m_bookingCodeEditText.getText().toString();
                        DatabaseLoader.instance.load(lottoDataId, betNumbers, isSpecialJackpot, betTypeId, bookingCode);

                        m_thisView.findViewById(R.id.booking_bet_list_title).setVisibility(View.VISIBLE);
                        if (isSpecialJackpot)
                            ((TextView)m_thisView.findViewById(R.id.booking_bet_list_title)).setText(getString(R.string.special_jackpot));
                        else
                            ((TextView)m_thisView.findViewById(R.id.booking_bet_list_title)).setText(getString(R.string.jackpot));

                        for (int x = 0; x < betNumbers.length(); ++x) {
                            JSONObject betNumber = betNumbers.getJSONObject(x);

                            AcceptAllChangesItem item = new AcceptAllChangesItem(betNumber.getString("n"), gameName,
                                    GSportProductManager.EProductType.LOTTO, isSpecialJackpot);
                            m_acceptAllChangesAdapter.add(item);
                        }
                        m_acceptAllChangesAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "getOrderByBookingCode":
                    // The busy flag is cleared before parsing, so a malformed reply still allows a
                    // new lookup.
                    m_isInGetOrderByBookingCodeProcess = false;
                    try {
                        // A null order adds no rows and does not reach the confirmation view, so
                        // the dialog stays in the entry step.
                        if (!successData.isNull("order")) {
                            JSONObject order = successData.getJSONObject("order");
                            int orderProd = order.getInt("orderProd");

                            // Get the order amount
                            m_amount = order.getDouble("amount");

                            // Keep the order booking code
                            m_bookingCode = successData.getString("bookingCode");

                            // orderProd below 4 takes the sport path and 4 takes the pool path.
                            // Any other value only records the amount and the code.
                            if (orderProd < 4) {
                                // SPORT BET
                                m_thisView.findViewById(R.id.booking_bet_list_title).setVisibility(View.GONE);
                                JSONArray orderRows = order.getJSONArray("orderRows");
                                // An order with more than one row is listed, but cannot be
                                // confirmed.
                                if (orderRows.length() > 1)
                                    m_isTicketSupported = false;
                                // Browse all the chosen bets
                                for (int rowNum = 0; rowNum < orderRows.length(); ++rowNum) {
                                    JSONObject actualRow = orderRows.getJSONObject(rowNum);
                                    JSONArray orderRowBets = actualRow.getJSONArray("bets");

                                    for (int betNum = 0; betNum < orderRowBets.length(); ++betNum) {
                                        JSONObject actualBet = orderRowBets.getJSONObject(betNum);

                                        JSONObject jsonBettingSlipEvent = actualBet.getJSONObject("event");
                                        JSONObject jsonEventData = jsonBettingSlipEvent.getJSONObject("data");
                                        Long eventId = jsonEventData.getLong("id");
                                        JSONArray jsonBets = jsonBettingSlipEvent.getJSONArray("bts");
                                        // Only the first bet and the first odd of each event are
                                        // read here. The odd's name and the bet line are passed on
                                        // as the lookup keys.
                                        JSONObject jsonBettingSlipEventBet = jsonBets.getJSONObject(0);
                                        JSONObject jsonBettingSlipEventBetData = jsonBettingSlipEventBet.getJSONObject("data");
                                        Long betId = jsonBettingSlipEventBetData.getLong("id");
                                        String betLine = jsonBettingSlipEventBetData.getString("line");
                                        JSONArray jsonOdds = jsonBettingSlipEventBet.getJSONArray("odds");
                                        JSONObject jsonOddsFirst = jsonOdds.getJSONObject(0);
                                        String odd = jsonOddsFirst.getString("name");

                                        updateBookingBetListItems(jsonBettingSlipEvent, eventId, betId, odd, betLine);
                                    }
                                }

                                // Bet builder events are optional in the order and are validated
                                // one by one after the plain bets.
                                if(  order.has("betBuilderEvents")  ) {
                                    JSONArray orderRowsBB = order.getJSONArray("betBuilderEvents");

                                    // Browse all the chosen bets
                                    for (int rowNum = 0; rowNum < orderRowsBB.length(); ++rowNum) {
                                        JSONObject item = orderRowsBB.getJSONObject(rowNum);

                                        Date betDate = DateFormatter.parseDate(item.getString("eventDate"));
                                        String awayName = item.getString("awayTeam");
                                        Long eventId = item.getLong("eventId");
                                        Integer fixtureId = item.getInt("fixtureId");
                                        String homeName = item.getString("homeTeam");
                                        Double calculatedOdds = item.getDouble("calculatedOdds");

                                        updateBookingBetListItemsForBetBuilderNew(item, betDate, item.getInt("status"), awayName, homeName, eventId, fixtureId, calculatedOdds);

                                    }
                                }

                                // Shown right away, because sport rows need no further loading.
                                displayConfirmationBookingBetDesign();
                            } else if (orderProd == 4) {
                                // POOL BET
                                BettingConfig.instance.listener = this;
                                BettingConfig.instance.bookingCode = m_bookingCode;
                                m_isTicketSupported = false;
                                String gameName = getString(R.string.loading);
                                // Jackpot id
                                Long jackpotId = order.getLong("poolGameId");
                                m_lastGame = BettingConfig.instance.currentGame;
                                BettingConfig.instance.loadPool(jackpotId);

                                m_thisView.findViewById(R.id.booking_bet_list_title).setVisibility(View.VISIBLE);
                                ((TextView)m_thisView.findViewById(R.id.booking_bet_list_title)).setText(getString(R.string.jackpot) + ": "
                                        + order.getString("poolGameName"));
                                JSONArray orderRows = order.getJSONArray("orderRows");

                                // Browse all the chosen bets
                                for (int rowNum = 0; rowNum < orderRows.length(); ++rowNum) {
                                    JSONObject actualRow = orderRows.getJSONObject(rowNum);
                                    JSONArray orderRowBets = actualRow.getJSONArray("bets");

                                    for (int betNum = 0; betNum < orderRowBets.length(); ++betNum) {
                                        JSONObject actualBet = orderRowBets.getJSONObject(betNum);

                                        JSONObject jsonBettingSlipEvent = actualBet.getJSONObject("event");
                                        JSONObject jsonEventData = jsonBettingSlipEvent.getJSONObject("data");
                                        Long eventId = jsonEventData.getLong("id");

                                        AcceptAllChangesItem item = null;
                                        // Rows are merged per event id: the first bet on an event
                                        // creates a row, and later bets on the same event add
                                        // their odd key to it. For example, two bets on event 7
                                        // give one row with two keys.
                                        for (int x = 0; x < m_acceptAllChangesAdapter.getCount() && item == null; ++x) {
                                            AcceptAllChangesItem searchItem = m_acceptAllChangesAdapter.getItem(x);
                                            if (searchItem != null && searchItem.getEventId().compareTo(eventId) == 0) {
                                                item = searchItem;
                                            }
                                        }

                                        JSONArray jsonBets = jsonBettingSlipEvent.getJSONArray("bts");
                                        String eventCk = null;
                                        String jackpotGameName = null;
                                        String eventBetId = null;
                                        String eventBetLine = null;
                                        String eventPrice = null;
                                        String eventOddName = null;
                                        // Only the values from the last bet and its last odd
                                        // survive these loops and are used for the row.
                                        for (int x = 0; x < jsonBets.length(); ++x) {
                                            JSONObject jsonBetsElem = jsonBets.getJSONObject(x);
                                            JSONObject jsonBettingSlipEventBetData = jsonBetsElem.getJSONObject("data");
                                            jackpotGameName = jsonBettingSlipEventBetData.getString("name");
                                            eventBetId = jsonBettingSlipEventBetData.getString("id");
                                            if (!jsonBettingSlipEventBetData.isNull("line"))
                                                eventBetLine = jsonBettingSlipEventBetData.getString("line");
                                            JSONArray jsonOdds = jsonBetsElem.getJSONArray("odds");
                                            for (int y = 0; y < jsonOdds.length(); ++y) {
                                                JSONObject jsonOddsFirst = jsonOdds.getJSONObject(y);
                                                eventCk = jsonOddsFirst.getString("ck");
                                                eventPrice = jsonOddsFirst.getString("price");
                                                eventOddName = jsonOddsFirst.getString("name");
                                            }
                                        }

                                        if (item == null) {
                                            String eventGameName = jsonBettingSlipEvent.getString("gn");
                                            String eventHome = jsonEventData.getString("home");
                                            String eventAway = jsonEventData.getString("away");
                                            Date eventTime = DateFormatter.parseDate(jsonEventData.getString("time"));
                                            TreeMap<String, String> oddsCk = new TreeMap<>();
                                            oddsCk.put(eventCk, eventOddName);
                                            item = new AcceptAllChangesItem(
                                                    eventGameName, eventHome, eventAway, eventTime, jackpotGameName,
                                                    eventBetId, eventBetLine, oddsCk, eventPrice, gameName,
                                                    GSportProductManager.EProductType.JACKPOT, eventId);
                                            m_acceptAllChangesAdapter.add(item);
                                        } else {
                                            item.addOddCk(eventCk, eventOddName);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs after the pool has loaded. If its close date is still in the future, the jackpot
     * selections are replaced with the booked event ids and odd keys, and the rows become "open".
     * Otherwise the rows show closed, the ticket is unsupported and the snapshotted game is
     * selected again. Either way the confirmation view then decides what is shown.
     */
    @Override
    public void getPoolByIdSuccess() {
        if (BettingConfig.instance.currentGame.getCloseDate().after(new Date())) {
            m_isTicketSupported = true;
            GSportJackpotManager.getInstance().clearSelectedJackpotOdds();
            // Fill the jackpot betting slip and open the items
            for (int x = 0; x < m_acceptAllChangesAdapter.getCount(); ++x) {
                AcceptAllChangesItem actualItem = m_acceptAllChangesAdapter.getItem(x);
                if (actualItem != null) {
                    GSportJackpotManager.getInstance().addToJackpotBettingSlip(actualItem.getEventId(), actualItem.getOddCks());
                    actualItem.setStatus(getString(R.string.open));
                }
            }
        }
        else {
            m_isTicketSupported = false;
            for (int x = 0; x < m_acceptAllChangesAdapter.getCount(); ++x) {
                AcceptAllChangesItem actualItem = m_acceptAllChangesAdapter.getItem(x);
                if (actualItem != null)
                    actualItem.setStatus(getString(R.string.closed));
                GSportJackpotManager.getInstance().setSelectedGame(m_lastGame);
            }
        }

        displayConfirmationBookingBetDesign();
    }

    /**
     * Shows the server error for the pool load and re-enables validate. The confirmation view is
     * not reached, so the dialog stays in the entry step.
     */
    @Override
    public void getPoolByIdFailed(JSONObject errorObject) {
        try {
            int errorCode = errorObject.getInt("errorCode");
            String errorMsg = GSportsApiManager.getInstance().getServerError(errorCode);

            if (getDialog() != null && getDialog().getCurrentFocus() != null) {
                Snackbar messageBar = Snackbar.make(getDialog().getCurrentFocus(), errorMsg, Snackbar.LENGTH_LONG);
                if (getContext() != null)
                    messageBar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout));
                messageBar.show();
                m_thisView.findViewById(R.id.booking_bet_dialog_edit_text).requestFocus(); // retrieve the input cursor in the code edit field
                m_thisView.findViewById(R.id.booking_bet_validate_button).setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the earliest draw whose date is now or later for the booked lotto and records the
     * booking. Example: with draws at 18:00 today and tomorrow and the time now 12:00, today's
     * draw is used. With no upcoming draw the ticket is unsupported and only the notice is shown.
     */
    @Override
    public void getLottoDataByIdSuccess(Long lottoDataId, JSONArray betNumbers, boolean isSpecialJackpot, Long betTypeId, String bookingCode) {
        LottoData lotto = RealmProvider.getInstance().getLottoRealm().where(LottoData.class).equalTo("id", lottoDataId).findFirst();
        RealmQuery<Draw> drawQuery = lotto.getDraws().where().greaterThanOrEqualTo("drawDate", new Date());
        if (drawQuery.count() > 0) {
            m_isTicketSupported = true;
            Date firstDrawDate = drawQuery.minimumDate("drawDate");
            // Narrowing the same query to the minimum date returns the earliest upcoming draw.
            Draw firstDraw = drawQuery.equalTo("drawDate", firstDrawDate).findFirst();
            m_lottoBooked = new LottoBooked(lottoDataId, firstDraw.getId(), betNumbers, isSpecialJackpot, betTypeId, bookingCode);
        }
        else {
            m_isTicketSupported = false;
        }

        displayConfirmationBookingBetDesign();
    }

    /**
     * Handles a failed lotto load. Error code 412 also marks the ticket unsupported and shows the
     * confirmation view. Every failure shows the server error text, using -1 when the code cannot
     * be read, and finally clears the busy flag.
     */
    @Override
    public void getLottoDataByIdFailed(JSONObject errorObject) {
        int errorCode = -1;
        try {
            errorCode = errorObject.getInt("errorCode");

            if (errorCode == 412) {
                m_isTicketSupported = false;
                displayConfirmationBookingBetDesign();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String errorMsg = GSportsApiManager.getInstance().getServerError(errorCode);

        if (getDialog() != null && getDialog().getCurrentFocus() != null) {
            Snackbar messageBar = Snackbar.make(getDialog().getCurrentFocus(), errorMsg, Snackbar.LENGTH_LONG);
            if (getContext() != null)
                messageBar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout));
            messageBar.show();
            m_thisView.findViewById(R.id.booking_bet_dialog_edit_text).requestFocus(); // retrieve the input cursor in the code edit field
            m_thisView.findViewById(R.id.booking_bet_validate_button).setVisibility(View.VISIBLE);
        }

        m_isInGetOrderByBookingCodeProcess = false;
    }
}
