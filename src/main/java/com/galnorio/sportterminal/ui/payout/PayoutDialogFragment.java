/*
 * Shows one ticket in a dialog and lets the operator act on it: pay it out, cancel it, reprint it,
 * load its bets back into the betting slip, claim a next-bet bonus or request a cash-out.
 * onCreateDialog parses the ticket JSON from the fragment arguments. onStart unwraps that JSON,
 * decides which actions the user's permissions and the ticket state allow, and wires the buttons
 * and hardware keys. It then builds the list rows and totals for the product code and configures
 * cash-out. Server calls go through the API manager with this fragment as the callback, and
 * answerReceived dispatches on the request name. Fields such as the ticket JSON, the payout
 * amount, the picker selections and the cash-out rules carry state between these steps.
 */
package com.galnorio.sportterminal.ui.payout;

import androidx.core.content.res.ResourcesCompat;

import androidx.core.content.ContextCompat;


import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.PreferencesUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.event.Live;
import com.galnorio.common.model.event.Odd;
import com.galnorio.common.model.instantWin.FastGame;
import com.galnorio.common.model.pool.Game;
import com.galnorio.common.model.pool.PoolEvent;
import com.galnorio.common.model.pool.Prize;
import com.galnorio.common.user.Permission;
import com.galnorio.common.user.User;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.GSportsInstantWinManager;
import com.galnorio.sportterminal.GSportsLotto5_90Manager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.bet.NextBetBonus;
import com.galnorio.sportterminal.bet.NextBonusOrder;
import com.galnorio.sportterminal.lotto.DrawData;
import com.galnorio.sportterminal.lotto.Draws;
import com.galnorio.sportterminal.print.PrintConst;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;
import com.galnorio.sportterminal.ui.betBuilder.BetBuilderEventBooked;
import com.galnorio.sportterminal.ui.betBuilder.Selection;
import com.galnorio.sportterminal.ui.jackpot.JackpotBettingSlipFragment;
import com.galnorio.sportterminal.ui.payout.cashout.CashoutManager;
import com.galnorio.sportterminal.ui.payout.cashout.model.CashoutOffer;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.util.CommonUtils;
import com.galnorio.sportterminal.util.CustomComparator;


import app.data.AppContext;
import app.data.DateFormatter;
import app.data.RealmProvider;
import app.data.TerminalSession;

import com.google.android.material.snackbar.Snackbar;

import io.realm.Realm;
import io.realm.RealmList;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the callback for its own server requests and the value-change listener for both
 * of its number pickers. The host context must implement both PayoutInterface and
 * GSportsActivityInterface, which onAttach enforces by casting.
 */
public class PayoutDialogFragment extends DialogFragment implements GSportsApiManager.GSPortsApi_answerJson,
        NumberPicker.OnValueChangeListener {

    /**
     * These two arrays run in parallel and are filled from the cancel reason answer. Picker
     * position i gives the display name in m_cancelReasons and the server id in m_cancelReasonsId.
     */
    private String[] m_cancelReasons;
    private String[] m_cancelReasonsId;
    /**
     * These two arrays run in parallel and back the bonus picker. Each slot holds display text
     * such as "50 EUR" (bonus plus the first user's currency name) and the matching bonus order id
     * as a string, in the iteration order of m_nextBonusOrders.
     */
    private String[] m_claimBonusAmounts;
    private String[] m_claimBonusIds;
    /**
     * This is the current cancel reason. It is set to the first reason when the list arrives and
     * updated by onValueChange. Both fields stay null until the reason request answers, and the
     * Enter key handler checks for that before cancelling.
     */
    private String m_selectedCancelReason;
    private String m_selectedCancelReasonId;
    /**
     * Starts as the server flag isPayoutPossibile. onStart forces it to false when the user's
     * permission levels do not allow a payout. It gates both the validate button and the Enter
     * key.
     */
    private boolean m_isPayoutPossible;
    /**
     * Parsed cancellation deadline. It is null when the ticket gives none, which keeps the cancel
     * controls hidden.
     */
    private Date m_cancelTimePossible;
    /**
     * Payout read by getPayoutItemList. It is reset to null before each read and stays null if the
     * field is missing; the summary then shows "-" instead of a number.
     */
    private Double m_payoutAmount;
    /**
     * Claimable bonus orders keyed by order id. The map is created on the first active, unexpired
     * order. It is never cleared, so a repeated id overwrites its entry instead of adding a second
     * one.
     */
    private Map<Long, NextBonusOrder> m_nextBonusOrders;
    /**
     * Picker selection for bonus claiming, defaulting to the first entry configured. claimBonus
     * does nothing while it is null.
     */
    private NextBonusOrder m_selectedNextBonusOrder;
    private Long m_selectedBonusId;
    /**
     * Cash-out rules: either the "data" object of the getCashoutRules answer or the copy cached in
     * CashoutManager. Non-null, non-empty rules are needed before the cash-out button can be
     * enabled.
     */
    private JSONObject m_cashoutRules;

    private static final String TAG = "PayoutDialogFragment";
    /**
     * Set to false in onStart only for winning tickets whose currency id differs from the first
     * user's. Payout is then refused with a currency message.
     */
    private Boolean m_isCurrencyMatch = true;
    /**
     * Each picker carries a tag string, "cancel" or "claimBonus", which onValueChange uses to tell
     * them apart.
     */
    private NumberPicker m_cancelReasonsNumberPicker;
    private NumberPicker m_claimBonusNumberPicker;
    private ListView m_payoutListView;
    /**
     * The same host context fills both this and m_activityInterface in onAttach.
     */
    PayoutInterface m_listener;
    /**
     * Ticket JSON. onStart replaces it with its nested "order" object when one is present, so
     * every later reader sees the inner order.
     */
    JSONObject m_payoutDatas;
    /**
     * Root view inflated in onCreateDialog; every view lookup in this class goes through it.
     */
    View m_thisView;
    private GSportsActivityInterface m_activityInterface;
    /**
     * True only for products 1 and 2 with winStatus 0. It also gates the 0 and # keys, not only
     * the visible load button.
     */
    private boolean m_isShowLoadButton = false;
    /**
     * Set by validateCheckoutConfiguration. Together with the button's enabled state it gates the
     * period key.
     */
    private boolean m_isCashoutPossible = false;
    /**
     * Stops a second turbo cash-out request from being sent while one is pending. It is cleared by
     * any failed answer and by the getTurboCashout answer.
     */
    private boolean m_isInProcess = false;
    /**
     * Assigned in validateCheckoutConfiguration; evaluatePayoutEnableConditions enables or
     * disables it.
     */
    private Button cashoutButton;

    /**
     * getPayoutStatus maps numeric server statuses to these constants. setPayoutStatus also looks
     * each constant's name up as a string resource, so renaming a constant needs a string resource
     * with the new name.
     */
    public enum EPayoutStatus {
        unknown,
        draft,
        sold,
        paid,
        blocked,
        cancelled,
        expired
    }

    /**
     * Indexes the ticket's betBuilderEntities by eventId, so event rows can be matched through
     * their ck. A missing or null field gives an empty map. When an eventId repeats, the last
     * entity wins.
     */
    private Map<Long, JSONObject> buildBetBuilderEntitiesMap(JSONObject ticket) throws JSONException {
        Map<Long, JSONObject> map = new HashMap<>();
        if (!ticket.isNull("betBuilderEntities")) {
            JSONArray entities = ticket.getJSONArray("betBuilderEntities");
            for (int i = 0; i < entities.length(); i++) {
                JSONObject entity = entities.getJSONObject(i);
                map.put(entity.getLong("eventId"), entity);
            }
        }
        return map;
    }

    /**
     * Stores the selected order in GSportEventsManager before notifying the listener, so the
     * listener can read it. dismissAllowingStateLoss avoids the exception a plain dismiss throws
     * once the activity state is saved.
     */
    private void claimBonus() {
        if(m_selectedNextBonusOrder != null) {
            GSportEventsManager.getInstance().setNextBonusOrder(m_selectedNextBonusOrder);
            if (m_listener != null) {
                m_listener.claimBonus();
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * The first call finds the picker, tags it, and wires the help and claim buttons; later calls
     * only refill it. The caller must guarantee a non-empty map, because the maximum value is size
     * minus one and entry 0 is preselected.
     */
    private void configureBetBonusPicker() {
        if (m_claimBonusNumberPicker == null) {
            m_claimBonusNumberPicker = (NumberPicker) m_thisView.findViewById(R.id.payout_item_claim_bonus_picker);
            m_thisView.findViewById(R.id.payout_item_claim_bonus_help).setOnClickListener(this::showBonusRequirementsDialog);
            m_claimBonusNumberPicker.setTag("claimBonus");
            m_claimBonusNumberPicker.setOnValueChangedListener(this);
            m_thisView.findViewById(R.id.payout_dialog_claim_button).setOnClickListener(this::claimBonusFromButton);
            m_payoutListView.requestLayout();
            m_thisView.findViewById(R.id.payout_dialog_claim_layout).setVisibility(View.VISIBLE);
        }

        // The arrays are rebuilt on every call so their length always matches the map size given
        // to the picker range.
        m_claimBonusAmounts = new String[m_nextBonusOrders.size()];
        m_claimBonusIds = new String[m_nextBonusOrders.size()];
        m_claimBonusNumberPicker.setMinValue(0);
        m_claimBonusNumberPicker.setMaxValue(m_nextBonusOrders.size() - 1);
        int n = 0;
        // HashMap iteration order decides picker order. The counter n keeps the amount and id
        // arrays aligned at the same index.
        for (Map.Entry<Long, NextBonusOrder> order : m_nextBonusOrders.entrySet()) {
            NextBonusOrder nextBonusOrder = order.getValue();
            m_claimBonusAmounts[n] = String.valueOf(nextBonusOrder.getBonus()) + " " + TerminalSession.getInstance().users.getUsers().get(0).getData().getCurrency().getName();
            m_claimBonusIds[n] = String.valueOf(nextBonusOrder.getId());
            n++;
        }
        m_claimBonusNumberPicker.setDisplayedValues(m_claimBonusAmounts);
        // Preselecting the first order lets the operator claim without touching the picker.
        // onValueChange replaces this selection when the picker moves.
        m_selectedBonusId = Long.parseLong(m_claimBonusIds[0]);
        m_selectedNextBonusOrder = m_nextBonusOrders.get(m_selectedBonusId);
    }

    /**
     * Sizes both arrays and the picker range from the reason list. If one reason fails to parse,
     * its slot is left null and the others are still filled. The list must hold at least one
     * reason, since entry 0 is preselected.
     */
    private void configureNumberPicker(@NonNull JSONArray reasonTypes) {
        m_cancelReasons = new String[reasonTypes.length()];
        m_cancelReasonsId = new String[reasonTypes.length()];
        m_cancelReasonsNumberPicker.setMinValue(0);
        m_cancelReasonsNumberPicker.setMaxValue(reasonTypes.length() - 1);

        for (int i = 0; i < reasonTypes.length(); i++) {
            JSONObject reason;
            try {
                reason = reasonTypes.getJSONObject(i);
                m_cancelReasons[i] = reason.getString("name");
                m_cancelReasonsId[i] = reason.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        m_cancelReasonsNumberPicker.setDisplayedValues(m_cancelReasons);
        // The picker starts at position 0, so the stored selection is set to match. A cancel then
        // works even if the picker is never moved.
        m_selectedCancelReason = m_cancelReasons[0];
        m_selectedCancelReasonId = m_cancelReasonsId[0];
    }

    /**
     * Builds a bet builder booking from an entity, its event JSON and the price of the booked odd.
     * For example, price "3.25" becomes originalOdds 3.25. Each betBuilderOdds entry becomes a
     * Selection whose display order is its array index (0, 1, 2...) and whose price is actualOdds.
     * A malformed price string throws NumberFormatException rather than JSONException.
     */
    private BetBuilderEventBooked createBetBuilderEventBooked(JSONObject entity,
                                                              JSONObject eventJson,
                                                              String expectedOddPrice) throws JSONException {
        Integer fixtureId = entity.getInt("fixtureId");
        Double originalOdds = Double.parseDouble(expectedOddPrice);
        Event realmEvent = parseEventFromObject(eventJson);

        ArrayList<Selection> selections = new ArrayList<>();
        if (!entity.isNull("betBuilderOdds")) {
            JSONArray oddsArray = entity.getJSONArray("betBuilderOdds");
            for (int i = 0; i < oddsArray.length(); i++) {
                JSONObject odd = oddsArray.getJSONObject(i);
                Long betTypeId = odd.getLong("betTypeId");
                String betTypeName = odd.getString("betTypeName");
                String oddKey = odd.getString("oddName");
                // A JSON null line becomes a Java null, which later code treats as "no line".
                String oddLine = odd.isNull("oddLine") ? null : odd.getString("oddLine");
                Double price = odd.getDouble("actualOdds");
                int displayOrder = i;
                selections.add(new Selection(
                    betTypeId,
                    betTypeName,
                    displayOrder,
                    oddKey,
                    oddLine,
                    price
                ));
            }
        }

        return new BetBuilderEventBooked(
            fixtureId,
            originalOdds,
            realmEvent,
            selections
        );
    }

    /**
     * Copies the known, non-null fields onto the odd. Line, order and bet id are applied inside
     * the key loop, once after each key, with the same final result. An odd object with no keys
     * therefore gets none of them. The line is skipped when it is empty or is the literal text
     * "null".
     */
    private void createRealmOdd(JSONObject data, Odd odd, long btId, String line) throws JSONException {
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!data.isNull(key)) {
                switch (key) {
                    case "status":
                        odd.setStatus(data.getInt(key));
                        break;
                    case "shortcut":
                        odd.setShortcut(data.getString(key));
                        break;
                    case "name":
                        odd.setName(data.getString(key));
                        break;
                    case "price":
                        odd.setPrice(data.getString(key));
                        break;
                    case "orderCol":
                        if (!data.isNull(key))
                            odd.setOrderCol(data.getInt(key));
                        break;
                    case "orderRow":
                        if (!data.isNull(key))
                            odd.setOrderRow(data.getInt(key));
                        break;
                }
            }
            if (line != null && !line.isEmpty() && !line.equals("null"))
                odd.setLine(line);
            odd.setOrder();
            odd.setBetId(btId);
        }
    }

    /**
     * The list is sorted only when the first item has an event date; rows without dates keep their
     * parse order. Row numbers are assigned after sorting, starting at 1, so the numbering follows
     * the displayed order: three items get 1, 2 and 3.
     */
    private void displayPayoutBets(int winStatus) {
        int rowNb = 0;
        ArrayList<PayoutItem> items = getPayoutItemList(winStatus);

        if (!items.isEmpty()) {
            PayoutItem header = items.get(0);
            if (header.getEventDate() != null) {
                Collections.sort(items, new CustomComparator());
            }
        }

        for (PayoutItem item : items) {
            rowNb++;
            item.setRowNb(rowNb);
        }

        PayoutArrayAdapter pao = new PayoutArrayAdapter(getActivity(), R.layout.payout_item, items);
        m_payoutListView.setAdapter(pao);
    }

    /**
     * Runs when rules arrive, which may be after the fragment is detached, hence the context and
     * isAdded guard. A missing odds_threshold preference keeps the default of 1.0. Currency, rules
     * and the stored mappings go to CashoutManager before the button state is recomputed.
     */
    private void evaluateCashoutWithRules() {
        Context ctx = getContext();
        if (ctx != null && isAdded()) {
            String threshold = PreferencesUtils.getString(ctx, "odds_threshold");
            double oddsThreshold = 1.0;

            if (threshold != null) {
                oddsThreshold = Double.parseDouble(threshold);
            }

            CashoutManager.getInstance().updateCashoutConfigurations(
                Integer.parseInt(TerminalSession.getInstance().users.getUsers().get(0).getData().getCurrency().getId()),
                oddsThreshold,
                m_cashoutRules,
                PreferencesUtils.getString(ctx, "bet_types_mapping"),
                PreferencesUtils.getString(ctx, "taxes_json_object")
            );

            evaluatePayoutEnableConditions(false);
        }
    }

    /**
     * Builds the list rows and fills the header views for the product code in orderProd. Product 5
     * gives lotto lines plus draw numbers, 11 gives instant-win rows, 12 gives number-game rows,
     * and any other code gives sport rows from orderRows. The stake, odds, payout and winner
     * tax/bonus summary follow. A JSON error in the product part is logged, and the rows parsed so
     * far are still shown.
     */
    private ArrayList<PayoutItem> getPayoutItemList(int winStatus) {
        JSONObject lottoObj = null, fastGameTicketObj = null, numberGameTicketObj = null;
        ArrayList<PayoutItem> items = new ArrayList<>();
        double totalOdds = 0;
        TextView oddsAmountTextView = (TextView) m_thisView.findViewById(R.id.payout_dialog_fragment_odds_amount);
        String currencyName = null;
        Integer amount = null;
        int orderProd = -1;
        int lottoGameType = -1;
        ArrayList<Integer> multipliers = new ArrayList<>();

        try {
            // If orderProd is missing, the exception skips all product parsing and orderProd stays
            // -1, so the summary later takes the sport branch.
            orderProd = m_payoutDatas.getInt("orderProd");
            if (!m_payoutDatas.isNull("lotto")) {
                lottoObj = m_payoutDatas.getJSONObject("lotto");
            }
            if (!m_payoutDatas.isNull("fastGameTicket")) {
                fastGameTicketObj = m_payoutDatas.getJSONObject("fastGameTicket");
            }
            if (!m_payoutDatas.isNull("numberGameTicket")) {
                numberGameTicketObj = m_payoutDatas.getJSONObject("numberGameTicket");
            }

            // Product 5: one item per line of every order row. Each item gets the special-jackpot
            // flag and the whole parsedDraws array.
            if (orderProd == 5) {
                JSONObject lotto = lottoObj;
                boolean specialJackpot = lotto.getBoolean("isSpecialJackpot");
                JSONArray winningLines = lotto.getJSONArray("orderRows");
                JSONArray parsedDraws = lotto.getJSONArray("parsedDraws");
                for (int l = 0; l < winningLines.length(); l++) {
                    JSONObject winningLine = winningLines.getJSONObject(l);
                    JSONArray sli = winningLine.getJSONArray("lines");
                    for (int x = 0; x < sli.length(); x++) {
                        JSONObject line = sli.getJSONObject(x);
                        items.add(new PayoutItem(line, orderProd, specialJackpot, parsedDraws));
                    }
                }

                TextView drawNumber;

                // Each settled draw clears and refills the same two layouts, so only the last
                // settled draw in parsedDraws stays visible.
                for (int i = 0; i < parsedDraws.length(); i++) {
                    JSONObject draw = parsedDraws.getJSONObject(i);
                    if ((draw.getBoolean("isSettled"))) {
                        LinearLayout lottoLayout = (LinearLayout) m_thisView.findViewById(R.id.payout_dialog_fragment_lotto_winner_layout);
                        lottoLayout.setVisibility(View.VISIBLE);

                        String[] mainWinningNumbersValue;
                        String[] bonusWinningNumbersValue;
                        // Example: "1,2,3&4,5" gives main numbers 1, 2, 3 and bonus numbers 4, 5.
                        // "1,2,3" with no '&' gives no bonus numbers.
                        if (!draw.getString("winningNumbers").contains("&")) {
                            mainWinningNumbersValue = draw.getString("winningNumbers").split(",");
                            bonusWinningNumbersValue = null;
                        } else {
                            String[] drawNumbers = draw.getString("winningNumbers").split("&");
                            mainWinningNumbersValue = drawNumbers[0].split(",");
                            if (drawNumbers.length > 1) {
                                bonusWinningNumbersValue = drawNumbers[1].split(",");
                            } else {
                                bonusWinningNumbersValue = null;
                            }
                        }

                        LinearLayout mainWinningNumbers = (LinearLayout) m_thisView.findViewById(R.id.payout_item_main_numbers_layout);
                        LinearLayout bonusWinningNumbers = (LinearLayout) m_thisView.findViewById(R.id.payout_item_bonus_numbers_layout);
                        mainWinningNumbers.removeAllViews();
                        bonusWinningNumbers.removeAllViews();

                        for (String s : mainWinningNumbersValue) {
                            drawNumber = new TextView(m_thisView.getContext());
                            // Circles are 30 by 30 raw pixels with a 5 px top and 10 px right
                            // margin, the same sizes used for every number strip in this method.
                            LinearLayout.LayoutParams numbersParams = new LinearLayout.LayoutParams(30, 30);
                            numbersParams.setMargins(0, 5, 10, 0);
                            drawNumber.setText(String.valueOf(s));
                            drawNumber.setTextColor(Color.WHITE);
                            drawNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_thisView.getResources().
                                    getDimension(R.dimen.medium_text_size)
                            );
                            drawNumber.setGravity(Gravity.CENTER);
                            drawNumber.setBackground(ResourcesCompat.getDrawable(m_thisView.getResources(),
                                R.drawable.dark_grey_background_circle, null));
                            drawNumber.setLayoutParams(numbersParams);
                            mainWinningNumbers.addView(drawNumber);
                        }

                        if (bonusWinningNumbersValue != null) {
                            for (String j : bonusWinningNumbersValue) {

                                drawNumber = new TextView(m_thisView.getContext());
                                LinearLayout.LayoutParams witheningNumbersParams = new LinearLayout.LayoutParams(30, 30);
                                witheningNumbersParams.setMargins(0, 5, 10, 0);

                                // Bonus numbers are labelled "B" plus the number on a light grey
                                // circle. When the draw carries a specialJackpot they are labelled
                                // "S" plus the number in black on yellow.
                                if (draw.isNull("specialJackpot")) {
                                    drawNumber.setText(String.format("B%s", j));
                                    drawNumber.setTextColor(Color.WHITE);

                                    drawNumber.setBackground(ResourcesCompat.getDrawable(m_thisView.getResources(),
                                        R.drawable.light_grey_background_circle, null));
                                } else {
                                    drawNumber.setText(String.format("S%s", j));
                                    drawNumber.setTextColor(Color.BLACK);

                                    drawNumber.setBackground(ResourcesCompat.getDrawable(m_thisView.getResources(),
                                        R.drawable.yellow_background_circle, null));
                                }
                                drawNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_thisView.getResources().getDimension(R.dimen.medium_text_size));
                                drawNumber.setGravity(Gravity.CENTER);
                                drawNumber.setLayoutParams(witheningNumbersParams);
                                bonusWinningNumbers.addView(drawNumber);
                            }

                        }
                    }
                }

            } else if (orderProd == 11) {
                JSONObject fastGameObj = fastGameTicketObj;
                // Product 11: gameType 1 is a number game read from "lines"; any other type uses
                // image events.
                lottoGameType = fastGameObj.getInt("gameType");
                ArrayList<Integer> winningLines = new ArrayList<>();

                // Builds one item per number position. For each position i, the i-th game number
                // of every line is collected. On the first pass (i == 0) each line's winning
                // number and multiplier are also recorded.
                if (lottoGameType == 1) {
                    JSONArray winningLotto = fastGameObj.getJSONArray("lines");
                    if (winningLotto.length() > 0) {
                        JSONArray winningNumbers = winningLotto.getJSONObject(0).getJSONArray("gameNumbers");
                        for (int i = 0; i < winningNumbers.length(); i++) {
                            ArrayList<Integer> gameNumbersList = new ArrayList<>();
                            ArrayList<Boolean> isWons = new ArrayList<>();
                            for (int j = 0; j < winningLotto.length(); j++) {
                                JSONObject lottoLine = winningLotto.getJSONObject(j);
                                if (i == 0) {
                                    winningLines.add(lottoLine.getInt("winningNumber"));
                                    multipliers.add(lottoLine.getInt("multiplier"));
                                }
                                int number = lottoLine.getJSONArray("gameNumbers").getJSONObject(i).getInt("number");
                                gameNumbersList.add(number);
                                isWons.add(winningLines.indexOf(number) == j);
                            }
                            items.add(new PayoutItem(winningLines, orderProd, gameNumbersList, isWons));
                        }
                    }
                } else {
                    // Other game types collect the winning event codes first. Then each gameEvents
                    // row becomes one item holding its image codes and the server's isWon flags.
                    JSONObject events = fastGameObj.getJSONObject("events");
                    JSONArray winningNumbers = events.getJSONArray("winningEvents");

                    for (int i = 0; i < winningNumbers.length(); i++) {
                        winningLines.add(winningNumbers.getJSONObject(i).getInt("code"));
                    }

                    JSONArray lines = events.getJSONArray("gameEvents");
                    for (int i = 0; i < lines.length(); i++) {

                        ArrayList<Integer> images = new ArrayList<>();
                        ArrayList<Boolean> isWins = new ArrayList<>();
                        JSONArray gameEvents = lines.getJSONArray(i);
                        for (int g = 0; g < gameEvents.length(); g++) {
                            JSONObject gameEvent = gameEvents.getJSONObject(g);
                            images.add(gameEvent.getJSONObject("image").getInt("code"));
                            isWins.add(gameEvent.getBoolean("isWon"));
                        }
                        items.add(new PayoutItem(winningLines, orderProd, images, isWins));
                    }
                }

                // The strip shows winningLines, which holds winning numbers for gameType 1 and
                // winning event codes otherwise.
                LinearLayout lottoLayout = (LinearLayout) m_thisView.findViewById(R.id.payout_dialog_fragment_lotto_winner_layout);
                lottoLayout.setVisibility(View.VISIBLE);
                LinearLayout mainWinningNumbers = (LinearLayout) m_thisView.findViewById(R.id.payout_item_main_numbers_layout);
                mainWinningNumbers.removeAllViews();
                for (int winningNumber : winningLines) {
                    TextView drawNumber = new TextView(m_thisView.getContext());
                    LinearLayout.LayoutParams numbersParams = new LinearLayout.LayoutParams(30, 30);
                    numbersParams.setMargins(0, 5, 10, 0);
                    drawNumber.setText(String.valueOf(winningNumber));
                    drawNumber.setTextColor(Color.WHITE);
                    drawNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_thisView.getResources().getDimension(R.dimen.medium_text_size));
                    drawNumber.setGravity(Gravity.CENTER);
                    drawNumber.setBackground(ResourcesCompat.getDrawable(m_thisView.getResources(),
                        R.drawable.dark_grey_background_circle, null));
                    drawNumber.setLayoutParams(numbersParams);
                    mainWinningNumbers.addView(drawNumber);
                }
            } else if (orderProd == 12) {
                // Product 12: each line becomes an item holding its selected numbers (sli), bn,
                // sts and the ticket's settledTime.
                JSONObject numberGameTicket = numberGameTicketObj;

                JSONArray lines = numberGameTicket.getJSONArray("lines");

                for (int i = 0; i < lines.length(); i++) {
                    JSONObject line = lines.getJSONObject(i);
                    JSONArray sli = line.getJSONArray("sli");
                    ArrayList<Integer> sliList = new ArrayList<>();
                    for (int s = 0; s < sli.length(); s++) {
                        sliList.add(sli.getInt(s));
                    }

                    String bn = line.getString("bn");
                    String sts = line.getString("sts");
                    String settledTime = m_payoutDatas.getString("settledTime");
                    items.add(new PayoutItem(sliList, orderProd, bn, sts, settledTime));
                }

                // Result numbers (rno) and bonus numbers (mno) are shown only once the ticket has
                // a settledTime.
                if (!m_payoutDatas.isNull("settledTime")) {
                    JSONArray rnos = numberGameTicket.getJSONArray("rno");
                    JSONArray mnos = numberGameTicket.getJSONArray("mno");
                    LinearLayout numberGameLayout = (LinearLayout) m_thisView.findViewById(R.id.payout_dialog_fragment_number_game_winner_layout);
                    numberGameLayout.setVisibility(View.VISIBLE);
                    LinearLayout mainResultWinningNumbers = (LinearLayout) m_thisView.findViewById(R.id.payout_item_number_game_draw_result_layout);
                    mainResultWinningNumbers.removeAllViews();
                    for (int i = 0; i < rnos.length(); i++) {
                        int winningNumber = rnos.getInt(i);
                        TextView drawNumber = new TextView(m_thisView.getContext());
                        LinearLayout.LayoutParams numbersParams = new LinearLayout.LayoutParams(30, 30);
                        numbersParams.setMargins(0, 5, 10, 0);
                        drawNumber.setText(String.valueOf(winningNumber));
                        drawNumber.setTextColor(Color.WHITE);
                        drawNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_thisView.getResources().getDimension(R.dimen.medium_text_size));
                        drawNumber.setGravity(Gravity.CENTER);
                        drawNumber.setBackground(ResourcesCompat.getDrawable(m_thisView.getResources(),
                            R.drawable.dark_grey_background_circle, null));
                        drawNumber.setLayoutParams(numbersParams);
                        mainResultWinningNumbers.addView(drawNumber);
                    }

                    LinearLayout bonusResultWinningNumbers = (LinearLayout) m_thisView.findViewById(R.id.payout_item_number_game_bonus_result_layout);
                    bonusResultWinningNumbers.removeAllViews();
                    for (int i = 0; i < mnos.length(); i++) {
                        int winningNumber = mnos.getInt(i);
                        TextView drawNumber = new TextView(m_thisView.getContext());
                        LinearLayout.LayoutParams numbersParams = new LinearLayout.LayoutParams(30, 30);
                        numbersParams.setMargins(0, 5, 10, 0);
                        drawNumber.setText(String.valueOf(winningNumber));
                        drawNumber.setTextColor(Color.WHITE);
                        drawNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_thisView.getResources().getDimension(R.dimen.medium_text_size));
                        drawNumber.setGravity(Gravity.CENTER);
                        drawNumber.setBackground(ResourcesCompat.getDrawable(m_thisView.getResources(),
                            R.drawable.dark_grey_background_circle, null));
                        drawNumber.setLayoutParams(numbersParams);
                        bonusResultWinningNumbers.addView(drawNumber);
                    }
                }
            } else {
                // Sport branch: every order row is scanned for a claimable next-bet bonus and for
                // its bets. Bet builder events are recognised through the entity map built from
                // the same ticket.
                JSONArray winningLines = m_payoutDatas.getJSONArray("orderRows");
                Map<Long, JSONObject> betBuilderEntities = buildBetBuilderEntitiesMap(m_payoutDatas);
                for (int l = 0; l < winningLines.length(); l++) {
                    JSONObject winningLine = winningLines.getJSONObject(l);

                    // A row's bonus order is kept only when its status is 1 and it expires after
                    // now. Expired or inactive orders are ignored silently.
                    if (!winningLine.isNull("nextBetBonusOrder")) {
                        JSONObject bonusOrder = winningLine.getJSONObject("nextBetBonusOrder");
                        int bonusStatus = bonusOrder.getInt("status");
                        Date expirationTime = DateFormatter.parseDate(bonusOrder.getString("expirationTime"));
                        // Only active bonus orders that have not expired can be claimed
                        if (bonusStatus == 1 && expirationTime.after(new Date())) {
                            Long bonusOrderId = bonusOrder.getLong("id");
                            JSONObject nextBetBonusObj = bonusOrder.getJSONObject("nextBetBonus");
                            Integer bonus = bonusOrder.getInt("bonus");
                            NextBetBonus nextBetBonus = new NextBetBonus(
                                nextBetBonusObj.getInt("minSelection"),
                                nextBetBonusObj.getDouble("minStake"),
                                nextBetBonusObj.getDouble("minTotalOdd"),
                                nextBetBonusObj.getInt("product"),
                                nextBetBonusObj.getDouble("minOddPerBet"));
                            NextBonusOrder nextBonusOrder = new NextBonusOrder(bonus, expirationTime,
                                bonusOrderId, nextBetBonus, bonusStatus);
                            if (m_nextBonusOrders == null) {
                                m_nextBonusOrders = new HashMap<>();
                            }
                            m_nextBonusOrders.put(bonusOrderId, nextBonusOrder);
                        }
                    }

                    JSONArray sli = winningLine.getJSONArray("bets");

                    for (int x = 0; x < sli.length(); x++) {
                        JSONObject lineAll = sli.getJSONObject(x);
                        int status = lineAll.getInt("winStatus");
                        JSONObject line = lineAll.getJSONObject("event");
                        JSONArray betTypes = line.getJSONArray("bts");
                        JSONObject eventData = line.getJSONObject("data");
                        String gn = line.getString("gn");
                        String homeTeam = eventData.getString("home");
                        String awayTeam = eventData.getString("away");
                        String ck = line.getString("ck");
                        // The ck text is parsed to a Long so it can be compared with the Long
                        // eventId keys of the entity map.
                        Long eventCk = Long.parseLong(ck);
                        Date date = DateFormatter.parseDate(eventData.getString("time"));
                        boolean isBetBuilder = betBuilderEntities.containsKey(eventCk);
                        boolean isScore = true;
                        String score = null;
                        String time = null;
                        String odd = null;

                        // Without liveInfo, the score and time come from betInfo split at the
                        // first 'F'. Example: "2:1 FT" gives indexOf 4, score "2:1" and time "FT".
                        // Bet builder events skip this, and betInfo with no 'F' after position 0
                        // leaves both null.
                        if(lineAll.isNull("liveInfo")) {
                            if(!lineAll.isNull("betInfo")  && !isBetBuilder) {
                                String betInfo = lineAll.getString("betInfo");
                                int indexGoals = betInfo.indexOf("F");
                                if(indexGoals > 0 && indexGoals < betInfo.length()) {
                                    score = betInfo.substring(0, indexGoals - 1);
                                    time = betInfo.substring(indexGoals);
                                }
                            }
                        } else {
                            // The live text is read by position. Characters 0 to 3 are the score.
                            // The time runs from index 5 up to two characters before the first
                            // '-', and the odd starts two characters after it.
                            String liveInfo = lineAll.getString("liveInfo");
                            score = liveInfo.substring(0, 4);
                            int end = liveInfo.indexOf("-");
                            isScore = !liveInfo.contains("ITEM");
                            time = liveInfo.substring(5, end - 1);
                            odd = liveInfo.substring(end + 2);

                            if(!isScore) {
                                // Texts containing "ITEM" are not scores. Their time drops its
                                // first five characters and gets the character at index 4 appended
                                // after a space.
                                time = time.substring(5) + " " + liveInfo.charAt(4);
                            }
                        }
                        
                        for (int y = 0; y < betTypes.length(); y++) {
                            JSONObject betType = betTypes.getJSONObject(y);
                            JSONArray oddsArray = betType.getJSONArray("odds");
                            JSONObject btData = betType.getJSONObject("data");
                            String betName = btData.getString("name");
                            String line1 = btData.getString("id");
                            String lineVal = null;
                            if (btData.isNull("line") == false) {
                                lineVal = btData.getString("line");
                            }
                            for (int z = 0; z < oddsArray.length(); z++) {
                                JSONObject oddData = oddsArray.getJSONObject(z);
                                String ck1 = oddData.getString("ck");

                                String price = oddData.getString("price");
                                // The first bet of each row restarts the odds product
                                if (x != 0) {
                                    // Example: a row whose bets price 1.50 and 2.00 ends at 3.00.
                                    // Each row restarts at its first bet, so the odds shown are
                                    // the product of the last row processed.
                                    totalOdds *= Double.parseDouble(price);
                                } else {
                                    totalOdds = Double.parseDouble(price);
                                }

                                // A bet type with id "-1" on an event in the entity map is a bet
                                // builder. It yields a single item named after the first
                                // selection, such as "Total Goals Over (2.5)", and the break stops
                                // reading that type's other odds.
                                if (isBetBuilder && "-1".equals(line1)) {
                                    JSONObject entity = betBuilderEntities.get(eventCk);

                                    String homeTeamFixture = entity.getString("homeTeam");
                                    String awayTeamFixture = entity.getString("awayTeam");
                                    entity.getInt("winStatus");

                                    BetBuilderEventBooked bettingSlipEventBuilder =
                                        createBetBuilderEventBooked(entity, line, price);

                                    String selectionName = "Bet Builder";
                                    ArrayList<Selection> selectionArrayList = bettingSlipEventBuilder.getSelections();
                                    if(!selectionArrayList.isEmpty()) {
                                        Selection firstSelection = selectionArrayList.get(0);
                                        selectionName = firstSelection.getBetTypeName() + " " + firstSelection.getOddKey();
                                        if (firstSelection.getOddLine() != null && !firstSelection.getOddLine().isEmpty()) {
                                            selectionName += " (" + firstSelection.getOddLine() + ")";
                                        }
                                    }

                                    PayoutItem payoutItem = new PayoutItem(ck, gn, homeTeamFixture,
                                        awayTeamFixture, date, "Bet Builder", "-1", null, selectionName, price,
                                        status, score, time, odd, orderProd);
                                    payoutItem.setBetBuilderEventBooked(bettingSlipEventBuilder);
                                    items.add(payoutItem);
                                    break;
                                } else if (l != 0) {
                                    // Later rows only add their odd to the event already listed
                                    PayoutItem existingItem = null;
                                    // Rows after the first only add their odd to an item with the
                                    // same event ck. An event that appears in no earlier row adds
                                    // nothing.
                                    for (int z1 = 0; z1 < items.size() && existingItem == null; z1++) {
                                        String ck2 = items.get(z1).getEventCk();
                                        if (ck2.compareTo(ck) == 0) {
                                            existingItem = items.get(z1);
                                            existingItem.addOddInfo(ck1, status);
                                        }
                                    }
                                } else {
                                    // The first row creates one item per odd, carrying the scores
                                    // parsed above.
                                    items.add(new PayoutItem(ck, gn, homeTeam,
                                        awayTeam, date, betName, line1, lineVal, ck1, price, status,
                                        score, time, odd, orderProd));
                                }
                            }
                        }
                    }
                }

                // The bonus picker is configured only when at least one claimable order was
                // gathered.
                if(m_nextBonusOrders != null && !m_nextBonusOrders.isEmpty()) {
                    configureBetBonusPicker();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Cleared before reading so that a missing payout field shows "-" rather than a value left
        // from an earlier call.
        m_payoutAmount = null;
        try {
            currencyName = m_payoutDatas.getString("currencyName");
            amount = m_payoutDatas.getInt("amount");
            m_payoutAmount = m_payoutDatas.getDouble("payout");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // US formatting gives a comma grouping separator and a dot decimal point: 1250.5 is shown
        // as "1,250.5".
        NumberFormat f = NumberFormat.getInstance(Locale.US);

        // Products 4, 5, 11 and 12 reuse the stake and odds rows as lines and draws, show the
        // total stake row, and show the jackpot only for product 4.
        if (orderProd == 4 || orderProd == 5 || orderProd == 11 || orderProd == 12) {
            int draws = 0;

            try {
                // Only the lotto object carries numOfDraws, so products 4, 11 and 12 keep a draw
                // count of 0 and their draws row stays hidden.
                if (lottoObj != null) {
                    draws = lottoObj.getInt("numOfDraws");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (orderProd == 11) {
                LinearLayout numbersLayout = (LinearLayout) m_thisView.findViewById(R.id.payout_item_instant_win_numbers_layout);
                if(lottoGameType == 1) {
                    numbersLayout.setVisibility(View.VISIBLE);
                } else {
                    numbersLayout.setVisibility(View.GONE);
                }
                // Every child after the first is removed so that reopening does not pile up
                // multiplier labels from an earlier call.
                int numberOfViews = numbersLayout.getChildCount();
                if(numberOfViews > 1) {
                    numbersLayout.removeViews(1, numberOfViews - 1);
                }

                m_thisView.findViewById(R.id.payout_dialog_fragment_stake_title).setVisibility(View.GONE);
                m_thisView.findViewById(R.id.payout_dialog_fragment_stake_amount).setVisibility(View.GONE);
                // Each line's multiplier is shown as text such as "X5", in the order the lines
                // were read.
                for (Integer multiplier : multipliers) {
                    TextView multiplierTextView = new TextView(m_thisView.getContext());
                    LinearLayout.LayoutParams multiplierLayout = new LinearLayout.LayoutParams(30, ViewGroup.LayoutParams.WRAP_CONTENT);
                    multiplierLayout.setMargins(0, 0, 21, 0);
                    multiplierTextView.setText("X" + multiplier);
                    multiplierTextView.setTextColor(Color.WHITE);
                    multiplierTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_thisView.getResources()
                        .getDimension(R.dimen.medium_small_text_size));
                    multiplierTextView.setGravity(Gravity.CENTER);
                    multiplierTextView.setLayoutParams(multiplierLayout);
                    numbersLayout.addView(multiplierTextView);
                }
            } else {
                ((TextView) m_thisView.findViewById(R.id.payout_dialog_fragment_stake_title)).setText(getString(R.string.lines));
            }
            if (orderProd == 4) {
                ((TextView) m_thisView.findViewById(R.id.payout_dialog_fragment_odds_title)).setText(getString(R.string.stake_per_line));
            } else {
                if (draws > 1) {
                    ((TextView) m_thisView.findViewById(R.id.payout_dialog_fragment_odds_title)).setText(getString(R.string.draws));
                } else {
                    m_thisView.findViewById(R.id.payout_dialog_fragment_odds_title).setVisibility(View.GONE);
                }
            }
            m_thisView.findViewById(R.id.payout_dialog_fragment_total_stake).setVisibility(View.VISIBLE);


            TextView linesAmountLabel = ((TextView) m_thisView.findViewById(R.id.payout_dialog_fragment_stake_amount));

            if (orderProd == 11) {
                linesAmountLabel.setVisibility(View.GONE);
            }

            try {
                int totalLines = m_payoutDatas.getInt("totalLines");
                int totalStake = m_payoutDatas.getInt("amount");
                int potentialWinning = m_payoutDatas.getInt("maxPayout");

                linesAmountLabel.setText(f.format(totalLines));
                if (orderProd == 4) {
                    // Stake per line uses integer division: a stake of 1000 over 3 lines shows
                    // 333.
                    oddsAmountTextView.setText(String.format("%s %s", currencyName, f.format(totalStake / totalLines)));
                } else {
                    if (draws > 1) {
                        oddsAmountTextView.setText(String.valueOf(lottoObj.getInt("numOfDraws")));
                    } else {
                        oddsAmountTextView.setVisibility(View.GONE);
                    }
                }
                ((TextView) m_thisView.findViewById(R.id.payout_dialog_fragment_total_stake_amount)).setText(String.format("%s %s", currencyName,
                    f.format(totalStake)));

                if (orderProd == 4) {
                    m_thisView.findViewById(R.id.payout_dialog_fragment_jackpot).setVisibility(View.VISIBLE);
                    ((TextView) m_thisView.findViewById(R.id.payout_dialog_fragment_jackpot_amount)).setText(String.format("%s %s", currencyName,
                        f.format(potentialWinning)));
                } else {
                    m_thisView.findViewById(R.id.payout_dialog_fragment_jackpot).setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            ((TextView) m_thisView.findViewById(R.id.payout_dialog_fragment_stake_amount)).setText(String.format("%s %s", currencyName,
                f.format(amount)));
            // Sport tickets show the odds product with two decimals in the default locale; 3.0
            // shows as "3.00 ".
            oddsAmountTextView.setText(String.format(Locale.getDefault(), "%.2f ", totalOdds));
            m_thisView.findViewById(R.id.payout_dialog_fragment_total_stake).setVisibility(View.GONE);
            m_thisView.findViewById(R.id.payout_dialog_fragment_jackpot).setVisibility(View.GONE);

            ((TextView) m_thisView.findViewById(R.id.payout_dialog_fragment_stake_title)).setText(getString(R.string.stake));
            ((TextView) m_thisView.findViewById(R.id.payout_dialog_fragment_odds_title)).setText(getString(R.string.odds));

        }

        // The currency name is white and the amount yellow. For "EUR 1,250.5", characters 0 to 3
        // are white and characters 4 to 11 are yellow; the space at index 3 lies in neither span.
        String formattedPayoutAmount = m_payoutAmount != null ? f.format(m_payoutAmount) : "-";
        TextView payoutAmountTextView = ((TextView) m_thisView.findViewById(R.id.payout_dialog_fragment_payout_amount));
        String amountString = String.format("%s %s", currencyName, formattedPayoutAmount);
        SpannableString ss = new SpannableString(amountString);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.WHITE);
        ss.setSpan(foregroundColorSpan, 0, currencyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        foregroundColorSpan = new ForegroundColorSpan(ResourcesCompat.getColor(
            m_thisView.getResources(),
            R.color.yellow, null
        ));
        ss.setSpan(foregroundColorSpan, currencyName.length() + 1, currencyName.length() +
            String.valueOf(formattedPayoutAmount).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        payoutAmountTextView.setText(ss);

        // The breakdown is shown only for winners (winStatus 2) that carry a positive totalTax or
        // totalBonus. It is hidden otherwise.
        if(winStatus == 2) {
            try {
                if ((!m_payoutDatas.isNull("totalTax") && m_payoutDatas.getInt("totalTax") > 0) ||
                    (!m_payoutDatas.isNull("totalBonus") && m_payoutDatas.getInt("totalBonus") > 0)) {
                    m_thisView.findViewById(R.id.payout_dialog_fragment_winnings).setVisibility(View.VISIBLE);
                    int totalTax = 0;
                    int totalBonus = 0;
                    if (!m_payoutDatas.isNull("totalTax") && m_payoutDatas.getInt("totalTax") > 0) {
                        m_thisView.findViewById(R.id.payout_dialog_fragment_winning_tax).setVisibility(View.VISIBLE);
                        TextView taxTextView = (TextView) m_thisView.findViewById(R.id.payout_dialog_fragment_winning_tax_title);
                        taxTextView.setText(getText(R.string.winning_tax_title) + " (" + m_payoutDatas.getString("totalTaxDescription") + "):");

                        totalTax = m_payoutDatas.getInt("totalTax");

                        TextView taxAmountTextView = (TextView) m_thisView.findViewById(R.id.payout_dialog_fragment_winning_tax_amount);
                        if (m_payoutDatas.has("refundTax") && !m_payoutDatas.isNull("refundTax")) {
                            m_thisView.findViewById(R.id.payout_dialog_fragment_refund_tax).setVisibility(View.VISIBLE);
                            // When a refund tax exists, the tax is shown as a red negative amount,
                            // and the refund row shows the refunded amount in green.
                            taxAmountTextView.setText("-" + currencyName + " " + totalTax);
                            taxAmountTextView.setTextColor(getResources().getColor(R.color.dark_red_color));
                            taxTextView.setTextColor(getResources().getColor(R.color.dark_red_color));

                            TextView refundTaxTextView = (TextView) m_thisView.findViewById(R.id.payout_dialog_fragment_refund_tax_title);
                            refundTaxTextView.setText(getText(R.string.refund_tax) + " (" + m_payoutDatas.getString("refundTaxDesc") + "):");
                            taxAmountTextView = (TextView) m_thisView.findViewById(R.id.payout_dialog_fragment_refund_tax_amount);
                            int refundTax = m_payoutDatas.getInt("refundTax");
                            taxAmountTextView.setTextColor(getResources().getColor(R.color.green_live));
                            refundTaxTextView.setTextColor(getResources().getColor(R.color.green_live));
                            taxAmountTextView.setText(currencyName + " " + refundTax);
                        } else {
                            taxAmountTextView.setText(currencyName + " " + totalTax);
                        }
                    }

                    if (!m_payoutDatas.isNull("totalBonus") && m_payoutDatas.getInt("totalBonus") > 0) {
                        m_thisView.findViewById(R.id.payout_dialog_fragment_total_bonus).setVisibility(View.VISIBLE);
                        TextView bonusTitle = (TextView) m_thisView.findViewById(R.id.payout_dialog_fragment_total_bonus_title);
                        bonusTitle.setText(getText(R.string.total_bonus_title) + " (" + m_payoutDatas.getString("totalBonusDescription") + "):");
                        totalBonus = m_payoutDatas.getInt("totalBonus");
                        TextView bonusAmount = (TextView) m_thisView.findViewById(R.id.payout_dialog_fragment_total_bonus_amount);
                        bonusAmount.setText(currencyName + " " + totalBonus);
                    }

                    TextView payoutAmountTotal = (TextView) m_thisView.findViewById(R.id.payout_dialog_fragment_winnings_amount);
                    double amountTotal = 0;
                    // Gross winnings are the payout plus tax minus bonus. Example: a payout of
                    // 1000 with tax 100 and bonus 50 shows 1050.
                    amountTotal = m_payoutAmount + totalTax;
                    amountTotal = amountTotal - totalBonus;
                    payoutAmountTotal.setText(currencyName + " " + f.format(amountTotal));
                }
            } catch (JSONException e) {
                // Unlike the other JSON errors here, a bad tax or bonus field stops the dialog
                // with an unchecked exception.
                throw new RuntimeException(e);
            }
        }

        return items;
    }

    /**
     * Maps server statuses as 1 draft, 3 sold, 4 paid, 5 blocked, 6 cancelled, 7 expired; every
     * other id, including 2, is unknown. The lock row is hidden first and shown again only for
     * blocked tickets, with their lockedReason.
     */
    private EPayoutStatus getPayoutStatus(int statusId) throws JSONException {
        EPayoutStatus ret;
        m_thisView.findViewById(R.id.payout_dialog_fragment_lock).setVisibility(View.GONE);
        switch (statusId) {
            case 1:
                ret = EPayoutStatus.draft;
                break;
            case 3:
                ret = EPayoutStatus.sold;
                break;
            case 4:
                ret = EPayoutStatus.paid;
                break;

            case 5:
                ret = EPayoutStatus.blocked;
                m_thisView.findViewById(R.id.payout_dialog_fragment_lock).setVisibility(View.VISIBLE);
                ((TextView) m_thisView.findViewById(R.id.payout_dialog_fragment_payout_lock))
                    .setText(m_payoutDatas.getString("lockedReason"));
                break;

            case 6:
                ret = EPayoutStatus.cancelled;
                break;
            case 7:
                ret = EPayoutStatus.expired;
                break;

            default:
                ret = EPayoutStatus.unknown;
                break;
        }
        return ret;
    }

    /**
     * Copies non-null bet type fields. Setting the order is always followed by adjustOrder, so the
     * two stay consistent.
     */
    private void handleBtData(JSONObject btData, Bt obj) throws JSONException {
        for (Iterator<String> it = btData.keys(); it.hasNext(); ) {
            String key = it.next();
            if (btData.isNull(key))
                continue;
            switch (key) {
                case "status":
                    obj.setStatus(btData.getInt(key));
                    break;
                case "id":
                    obj.setId(btData.getLong(key));
                    break;
                case "name":
                    obj.setName(btData.getString(key));
                    break;
                case "order":
                    if (!btData.isNull(key)) {
                        obj.setOrder(btData.getInt(key));
                        obj.adjustOrder();
                    }
                    break;
            }
        }
    }

    /**
     * Reads the bet type id and line before walking the keys. This lets odds get them even when
     * "odds" is visited before "data", because JSONObject key order is not fixed.
     */
    private void handleBts(JSONArray bts, Event obj) throws JSONException {
        RealmList<Bt> objs = new RealmList<>();
        for (int i = 0; i < bts.length(); ++i) {
            JSONObject cell = bts.getJSONObject(i);
            long id = Long.parseLong(cell.getJSONObject("data").getString("id"));
            // With org.json a JSON null line is read here as the text "null", which createRealmOdd
            // ignores.
            String line = cell.getJSONObject("data").getString("line");
            Bt row = new Bt();
            for (Iterator<String> it = cell.keys(); it.hasNext(); ) {
                String key = it.next();
                switch (key) {
                    case "data":
                        handleBtData(cell.getJSONObject(key), row);
                        break;
                    case "odds":
                        JSONArray odds = cell.getJSONArray(key);
                        RealmList<Odd> odd_objs = new RealmList<>();
                        for (int j = 0; j < odds.length(); ++j) {
                            Odd odd = new Odd();
                            createRealmOdd(odds.getJSONObject(j), odd, id, line);
                            odd_objs.add(odd);
                        }
                        row.setOdds(odd_objs);
                        break;
                }
            }
            // adjustOrder runs after the odds are attached, once per bet type.
            row.adjustOrder();
            objs.add(row);
        }
        obj.setBts(objs);
    }

    /**
     * Copies known, non-null event fields to their setters and ignores unknown keys. mtd and live
     * are delegated to their own handlers.
     */
    private void handleData(JSONObject data, Event obj) throws JSONException {
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String key = it.next();
            if (data.isNull(key))
                continue;
            switch (key) {
                case "sportId":
                    if (!data.isNull(key))
                        obj.setSportId(data.getLong(key));
                    break;
                case "countryName":
                    obj.setCountryName(data.getString(key));
                    break;
                case "topEvent":
                    if (!data.isNull(key))
                        obj.setTopevent(data.getInt(key));
                    break;
                case "sportName":
                    obj.setSportName(data.getString(key));
                    break;
                case "status":
                    obj.setStatus(data.getInt(key));
                    break;
                case "id":
                    obj.setId(data.getLong(key));
                    break;
                case "mtd":
                    if (!data.isNull(key))
                        handleMtd(data.getJSONObject(key), obj);
                    break;
                case "away":
                    obj.setAway(data.getString(key));
                    break;
                case "book":
                    obj.setBook(data.getBoolean(key));
                    break;
                case "home":
                    obj.setHome(data.getString(key));
                    break;
                case "live":
                    if (!data.isNull(key))
                        handleLive(data.getJSONObject(key), obj);
                    break;
                case "time":
                    obj.setTime(DateFormatter.parseDate(data.getString(key)));
                    break;
                case "leagueName":
                    obj.setLeagueName(data.getString(key));
                    break;
                case "btCount":
                    obj.setBtCount(data.getInt(key));
                    break;
                case "countryId":
                    obj.setCountryId(data.getLong(key));
                    break;
                case "leagueId":
                    obj.setLeagueId(data.getLong(key));
                    break;
            }
        }
    }

    /**
     * A Live object is attached even when every key is null or unknown, so the event always gets
     * one.
     */
    private void handleLive(JSONObject live, Event event) throws JSONException {
        Live obj = new Live();
        for (Iterator<String> it = live.keys(); it.hasNext(); ) {
            String key = it.next();
            if (live.isNull(key))
                continue;
            switch (key) {
                case "awayRedCards":
                    if (!live.isNull(key))
                        obj.setAwayRedCards(live.getInt(key));
                    break;
                case "time":
                    obj.setTime(live.getString(key));
                    break;
                case "homeRedCards":
                    if (!live.isNull(key))
                        obj.setHomeRedCards(live.getInt(key));
                    break;
                case "score":
                    handleLiveScore(live.getJSONObject(key), obj);
                    break;
            }
        }
        event.setLive(obj);
    }

    /**
     * Only the home and away integers are read; other score keys are ignored.
     */
    private void handleLiveScore(JSONObject score, Live obj) throws JSONException {
        for (Iterator<String> it = score.keys(); it.hasNext(); ) {
            String key = it.next();
            if (score.isNull(key))
                continue;
            switch (key) {
                case "away":
                    obj.setAwayScore(score.getInt(key));
                    break;
                case "home":
                    obj.setHomeScore(score.getInt(key));
                    break;
            }
        }
    }

    /**
     * Only key "pt" is read, and it is stored through setPl.
     */
    private void handleMtd(JSONObject mtd, Event obj) throws JSONException {
        for (Iterator<String> it = mtd.keys(); it.hasNext(); ) {
            String key = it.next();
            if (mtd.isNull(key))
                continue;
            switch (key) {
                case "pt":
                    obj.setPl(mtd.getInt(key));
                    break;
            }
        }
    }

    /**
     * Lists the selected bonus order's requirements one per line. Product codes map as -2 live and
     * prematch, 0 all, 1 prematch, 2 live, 3 virtual; any other code adds no product line. A bonus
     * must be selected before this is called.
     */
    public void showBonusRequirementsDialog(@NonNull View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.bonus_requirements));
        StringBuilder bonusRequirementsMessage = new StringBuilder();
        bonusRequirementsMessage.append(getString(R.string.min_total_odd) + ": " + m_selectedNextBonusOrder.getNextBetBonus().getMinTotalOdd());
        bonusRequirementsMessage.append("\n");
        bonusRequirementsMessage.append(getString(R.string.min_selections) + ": " + m_selectedNextBonusOrder.getNextBetBonus().getMinSelection());
        bonusRequirementsMessage.append("\n");
        bonusRequirementsMessage.append(getString(R.string.min_stake) + ": " + m_selectedNextBonusOrder.getNextBetBonus().getMinStake());
        bonusRequirementsMessage.append("\n");
        int products = m_selectedNextBonusOrder.getNextBetBonus().getProduct();
        switch (products) {
            case -2:
                bonusRequirementsMessage.append(getString(R.string.products) + ": " + getString(R.string.live) + " & " + getString(R.string.prematch));
                break;
            case 1:
                bonusRequirementsMessage.append(getString(R.string.products) + ": " + getString(R.string.prematch));
                break;
            case 2:
                bonusRequirementsMessage.append(getString(R.string.products) + ": " + getString(R.string.live));
                break;
            case 3:
                bonusRequirementsMessage.append(getString(R.string.products) + ": " + getString(R.string.virtual));
                break;
            case 0:
                bonusRequirementsMessage.append(getString(R.string.products) + ": " + getString(R.string.all));
                break;
        }
        // The minimum odd per bet line appears only when the bonus defines one.
        if(m_selectedNextBonusOrder.getNextBetBonus().getMinOddPerBet() != null) {
            bonusRequirementsMessage.append("\n");
            bonusRequirementsMessage.append(getString(R.string.min_odd_per_bet) + ": " + m_selectedNextBonusOrder.getNextBetBonus().getMinOddPerBet());
        }
        builder.setMessage(bonusRequirementsMessage);
        builder.setCancelable(false);
        // The OK button cancels the requirements dialog, leaving the payout dialog open.
        builder.setPositiveButton(getString(R.string.ok), PayoutDialogFragment::cancelDialogAction);
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Loads the bets into the slip first, then closes the payout dialog.
     */
    public void loadTicketAndDismiss(@Nullable View v) {
        onLoadTicketToBettingSlip();
        getDialog().dismiss();
    }

    /**
     * Checks run in order: currency match, then balance (only outside credit mode), then the
     * user's max payout. Max payout is truncated by intValue, so with a max of 500.9 a payout of
     * 500.5 is still refused.
     */
    private void validatePayoutClicked(
        @NonNull User user,
        @NonNull AlertDialog dialog,
        @Nullable View view
    ) {
        if (m_isPayoutPossible && m_listener != null) {

            if(m_isCurrencyMatch == false) {
                payoutFailed(getString(R.string.currency_not_match));
            } else {
                if (!user.getData().getIsCreditMode() &&
                    m_payoutAmount > TerminalSession.getInstance().
                        users.getUserInfo().getBalance())
                {
                    payoutFailed(getString(R.string.not_enough_money));
                } else {
                    if (m_payoutAmount > user.getData().getMaxPayout().intValue()) {
                        payoutFailed(
                            getString(R.string.order_can_not_payout) + " " +
                                getString(R.string.max_payout) + ": " +
                                user.getData().getCurrency().getName() + " " +
                                user.getData().getMaxPayout()
                        );
                    } else {
                        // The loader stays visible until the payout answer arrives, the request
                        // fails, or the printer reports an error.
                        m_thisView.findViewById(R.id.payout_validate_button_loader).setVisibility(View.VISIBLE);

                        String modelType = PreferencesUtils.getString(getContext(), "modelType");
                        // The payout request is sent only after the printer reports ready, so the
                        // receipt can be printed when the answer arrives.
                        CommonUtils.handlePrinterStatusCheck(getContext(), modelType, new CommonUtils.PrinterStatusListener() {
                            @Override
                            public void doWhenPrinterReady() {
                                try {
                                    GSportsApiManager.getInstance()
                                        .sendDoPayoutRequest(PayoutDialogFragment.this, m_payoutDatas.getString("barcode"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void handlePrintError(String error) {
                                m_thisView.findViewById(R.id.payout_validate_button_loader).setVisibility(View.GONE);
                                CommonUtils.showDialogTopSnackBar(m_thisView, error);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * The listener receives the selected reason, its id and the ticket id, and this dialog is then
     * dismissed. Nothing happens without a listener.
     */
    public void cancelPayoutFromDialog(
        @NonNull AlertDialog dialog,
        @Nullable View view
    ) {
        if (m_listener != null) {
            try {
                m_listener.cancelPayout(m_selectedCancelReason, m_selectedCancelReasonId, m_payoutDatas.getInt("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }

    /**
     * Hardware keys mirror the buttons: Enter pays or cancels, Back or Delete closes, Star
     * reprints, Pound claims a bonus, 0 loads the ticket and Period requests a cash-out. Returning
     * true consumes the key.
     */
    private boolean handleKeyEvent(
        @NonNull User user,
        @NonNull AlertDialog dialog,
        boolean isReprintable,
        @Nullable Long orderId,
        @Nullable DialogInterface dialogInterface,
        int keyCode, @NonNull KeyEvent event
    ) {
        // Only key releases are handled, so each press acts once; key-down events fall through to
        // the default handling.
        if (event.getAction() == KeyEvent.ACTION_UP) {

            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (m_isPayoutPossible && m_listener != null) {

                    if (m_isCurrencyMatch == false) {
                        payoutFailed(getString(R.string.currency_not_match));
                    } else {

                        if (!user.getData().getIsCreditMode() &&
                            m_payoutAmount > TerminalSession.getInstance().
                                users.getUserInfo().getBalance()) {
                            payoutFailed(getString(R.string.not_enough_money));
                            return true;
                        } else {
                            if (m_payoutAmount > user.getData().getMaxPayout().intValue()) {
                                payoutFailed(
                                    getString(R.string.order_can_not_payout) + " " +
                                        getString(R.string.max_payout) + ": " +
                                        user.getData().getCurrency().getName() + " " +
                                        user.getData().getMaxPayout()
                                );

                            } else {
                                m_thisView.findViewById(R.id.payout_validate_button_loader).setVisibility(View.VISIBLE);

                                String modelType = PreferencesUtils.getString(getContext(), "modelType");
                                CommonUtils.handlePrinterStatusCheck(getContext(), modelType, new CommonUtils.PrinterStatusListener() {
                                    @Override
                                    public void doWhenPrinterReady() {
                                        try {
                                            GSportsApiManager.getInstance()
                                                .sendDoPayoutRequest(PayoutDialogFragment.this, m_payoutDatas.getString("barcode"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void handlePrintError(String error) {
                                        m_thisView.findViewById(R.id.payout_validate_button_loader).setVisibility(View.GONE);
                                        CommonUtils.showDialogTopSnackBar(m_thisView, error);
                                    }
                                });
                            }
                        }
                    }
                } else if (m_selectedCancelReason != null &&
                    m_selectedCancelReasonId != null) {
                    // When payout is not possible, Enter cancels instead, but only once a cancel
                    // reason has arrived from the server.
                    try {
                        m_listener.cancelPayout(m_selectedCancelReason, m_selectedCancelReasonId, m_payoutDatas.getInt("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK ||
                keyCode == KeyEvent.KEYCODE_DEL) {
                // Back and Delete both close the payout dialog.
                getDialog().dismiss();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_STAR) {
                // Star reprints only when the ticket is reprintable; otherwise the key falls
                // through unconsumed.
                if (isReprintable) {
                    reprintTicket(orderId);
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_POUND) {
                // Pound claims the selected bonus, gated by the load button flag rather than by
                // the claim layout.
                if (m_isShowLoadButton) {
                    claimBonus();
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_0) {
                if (m_isShowLoadButton) {
                    onLoadTicketToBettingSlip();
                    getDialog().dismiss();
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_PERIOD) {
                // Period is honoured only while cash-out is possible and the button is enabled,
                // that is after the rules produced an offer.
                if (m_isCashoutPossible && cashoutButton.isEnabled()) {
                    onTriggerCashout();
                    return true;
                }
            }
        }
        // Unhandled keys return false so the dialog's default key handling still runs.
        return false;
    }

    /**
     * Switches the host to the sport screen and clears the slip. Then every bet of every row whose
     * event is stored in Realm is added back, using current stored odds rather than the ticket's
     * prices.
     */
    private void onLoadTicketToBettingSlip() {
        if (m_activityInterface != null) {
            m_activityInterface.onShowSportFragmentFromBookingCode();
            m_activityInterface.onEraseAllBettingSlipRows();
        }
        try {
            JSONArray winningLines = m_payoutDatas.getJSONArray("orderRows");
            Map<Long, JSONObject> betBuilderEntities = buildBetBuilderEntitiesMap(m_payoutDatas);

            for (int l = 0; l < winningLines.length(); l++) {
                JSONObject winningLine = winningLines.getJSONObject(l);
                JSONArray lines = winningLine.getJSONArray("bets");

                for (int x = 0; x < lines.length(); x++) {
                    JSONObject lineAll = lines.getJSONObject(x);
                    JSONObject line = lineAll.getJSONObject("event");
                    JSONArray betTypes = line.getJSONArray("bts");
                    Long ck = Long.parseLong(line.getString("ck"));

                    // Only events already stored in Realm can be added; a bet whose event is
                    // missing is skipped.
                    Event event = RealmProvider.getInstance().getRealm().where(Event.class).equalTo("id", ck)
                        .findFirst();

                    boolean isBetBuilder = betBuilderEntities.containsKey(ck);
                    Bt bt = null;
                    Odd obj = null;

                    for (int y = 0; y < betTypes.length(); y++) {
                        JSONObject betType = betTypes.getJSONObject(y);
                        String btIdValue = betType.getJSONObject("data").getString("id");
                        Long btId = Long.parseLong(btIdValue);
                        String btLine = betType.getJSONObject("data").getString("line");
                        JSONArray oddsArray = betType.getJSONArray("odds");

                        if (isBetBuilder && "-1".equals(btIdValue)) {
                            JSONObject entity = betBuilderEntities.get(ck);

                            if (entity != null && event != null) {
                                if(oddsArray.length() > 0) {
                                    JSONObject firstOdd = oddsArray.getJSONObject(0);
                                    String expectedPrice = firstOdd.getString("price");
                                    BetBuilderEventBooked eventBooked = createBetBuilderEventBooked(entity, line, expectedPrice);

                                    // The booking is refreshed against stored data. A null result
                                    // means some selection is no longer open, and the event is not
                                    // added.
                                    eventBooked = updateBookedBetbuilderEvent(eventBooked);
                                    if (eventBooked != null) {
                                        GSportEventsManager.getInstance().
                                            updateBetbuilderBettingSlipEvents(eventBooked);
                                    }
                                }
                                break;
                            }
                        } else if (event != null) {
                            // A regular odd is matched by name, and also by line when the bet type
                            // has a non-empty line other than "null".
                            bt = event.getBts().where().equalTo("id", btId).findFirst();
                            for (int z = 0; z < oddsArray.length(); z++) {
                                JSONObject odd = oddsArray.getJSONObject(z);
                                String name = odd.getString("name");

                                if (bt != null && !btLine.isEmpty() && ! btLine.equals("null")) {
                                    obj = bt.getOdds().where()
                                        .equalTo("n", name).and()
                                        .equalTo("l", btLine).findFirst();
                                } else if (bt != null) {
                                    obj = bt.getOdds().where()
                                        .equalTo("n", name).findFirst();
                                }
                            }
                        }
                    }

                    // The add happens after all bet types are scanned, using the last matched bet
                    // type and odd; a bet with no match adds nothing.
                    if (!isBetBuilder && event != null && bt != null && obj != null) {
                        GSportEventsManager.getInstance().
                            updateBettingSlipEvents(event, bt, obj, -100, -100, null);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends at most one turbo cash-out request at a time. Rules must be loaded unless the
     * validateCashout preference is off, and the ticket and listener must be present.
     */
    private void onTriggerCashout() {
        try {
            if (!m_isInProcess && m_payoutDatas != null
                && (m_cashoutRules != null ||
                !PreferencesUtils.getBoolean(Realm.getApplicationContext(), "validateCashout"))
                && m_listener != null) {
                m_isInProcess = true;
                GSportsApiManager.getInstance().sendGetTurboCashout(this, m_payoutDatas.getLong("id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an Event object from ticket JSON without storing it. A JSON error is logged, and the
     * partly filled event is still returned.
     */
    private Event parseEventFromObject(JSONObject event) {
        Event realEvent = new Event();

        try {
            // data is read only when it is a JSON object, so any other value type leaves the event
            // fields unset.
            if (!event.isNull("data") && (event.get("data") instanceof JSONObject)) {
                handleData(event.getJSONObject("data"), realEvent);
            }

            if (!event.isNull("bts")) {
                handleBts(event.getJSONArray("bts"), realEvent);
            }

            if (!event.isNull("gn")) {
                String gn = event.getString("gn");
                realEvent.setGn(gn);
                // setGnInteger is called after setGn so it can derive its value from the text just
                // stored.
                realEvent.setGnInteger();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return realEvent;
    }

    /**
     * The message is anchored to the focused view when the dialog has one. Otherwise the top
     * snackbar helper shows it on the dialog root.
     */
    private void payoutFailed(String message) {
        if(getDialog() != null && getDialog().getCurrentFocus() != null) {
            Snackbar messageBar = Snackbar.make(getDialog().getCurrentFocus(), message, Snackbar.LENGTH_LONG);
            if(getContext() != null) {
                int backgroundColor = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                messageBar.getView().setBackgroundColor(backgroundColor);
            }

            messageBar.show();
        } else {
            CommonUtils.showDialogTopSnackBar(m_thisView, message);
        }
    }

    /**
     * The reprint request is sent only after the printer reports ready. A printer error is shown
     * instead and no request is made.
     */
    private void reprintTicket(Long orderID) {

        String modelType = PreferencesUtils.getString(getContext(), "modelType");
        CommonUtils.handlePrinterStatusCheck(getContext(), modelType, new CommonUtils.PrinterStatusListener() {
            @Override
            public void doWhenPrinterReady() {
                GSportsApiManager.getInstance().sendReprintOrderRequest(PayoutDialogFragment.this, orderID);
            }

            @Override
            public void handlePrintError(String error) {
                CommonUtils.showDialogTopSnackBar(m_thisView, error);
            }
        });
    }

    /**
     * The status text is the status resource looked up by its constant name, a dash, then the win
     * result. Example: sold with winStatus 2 shows the sold text, then the winner text, in green
     * with the winner icon. winStatus values outside 0, 1, 2, 3 and 6, such as -1 after a parse
     * failure, leave the view unchanged.
     */
    private void setPayoutStatus(int winStatus, EPayoutStatus status) {
        int identifier;
        TextView statusTextView = ((TextView) m_thisView.findViewById(R.id.payout_dialog_fragment_win_status_text));
        identifier = m_thisView.getResources().getIdentifier(
            status.toString(),"string",
            m_thisView.getContext().getPackageName()
        );

        switch (winStatus) {
            case 0:
                statusTextView.setText(String.format("%s - %s", getString(identifier),
                    m_thisView.getResources().getString(R.string.pending)));
                statusTextView.setTextColor(ResourcesCompat.getColor(
                        m_thisView.getResources(), R.color.grey_ligther, null));
                statusTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ResourcesCompat.getDrawable(m_thisView.getResources(),
                                R.mipmap.pending, null), null);
                break;
            case 1:
                statusTextView.setText(String.format("%s - %s", getString(identifier),
                    m_thisView.getResources().getString(R.string.loser)));
                statusTextView.setTextColor(ResourcesCompat.getColor(m_thisView.getResources(),
                        R.color.red_loser, null));
                statusTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ResourcesCompat.getDrawable(m_thisView.getResources(), R.mipmap.loser,
                                null), null);
                break;
            case 2:
                statusTextView.setText(String.format("%s - %s", getString(identifier),
                    m_thisView.getResources().getString(R.string.winner)));
                statusTextView.setTextColor(ResourcesCompat.getColor(m_thisView.getResources(),
                    R.color.green_winner, null));
                statusTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ResourcesCompat.getDrawable(m_thisView.getResources(), R.mipmap.winner,
                        null), null);
                break;
            case 3:
                statusTextView.setText(String.format("%s - %s", getString(identifier),
                    m_thisView.getResources().getString(R.string.refund)));
                statusTextView.setTextColor(ResourcesCompat.getColor(m_thisView.getResources(),
                    R.color.brown_refund, null));
                statusTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ResourcesCompat.getDrawable(m_thisView.getResources(), R.mipmap.refund,
                        null), null);
                break;
            case 6:
                statusTextView.setText(String.format("%s - %s ", getString(identifier),
                    m_thisView.getResources().getString(R.string.cashed_out)));
                statusTextView.setTextColor(ResourcesCompat.getColor(m_thisView.getResources(),
                    R.color.green_winner, null));
                statusTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ResourcesCompat.getDrawable(m_thisView.getResources(), R.mipmap.winner,
                        null), null);
                break;
        }
    }

    /**
     * Rechecks a booked bet builder against stored data, all or nothing. It returns null if the
     * event, any bet type or any odd is missing or has a status other than 0, or if a price is not
     * positive. Otherwise it returns a copy with current prices.
     */
    private BetBuilderEventBooked updateBookedBetbuilderEvent(BetBuilderEventBooked bookedToCheck) {
        if (bookedToCheck.getBookedEvent() == null
            || bookedToCheck.getSelections() == null) {
            return null;
        }

        Realm realm = RealmProvider.getInstance().getRealm();

        // Any exception while reading the booked event id is treated as an unusable booking.
        final Long eventId;
        try {
            eventId = bookedToCheck.getBookedEvent().getId();
        } catch (Exception e) {
            return null;
        }

        Event realEvent = realm.where(Event.class).equalTo("id", eventId).findFirst();

        if (realEvent == null) {
            return null;
        }

        if (realEvent.getStatus() != 0) {
            return null;
        }

        List<Selection> updatedSelections = new ArrayList<>(bookedToCheck.getSelections().size());

        for (Selection selection : bookedToCheck.getSelections()) {
            if (selection == null) {
                return null;
            }

            Long betTypeId = selection.getBetTypeId();
            String oddKey = selection.getOddKey();

            String oddLine = selection.getOddLine();
            // An empty or "null" line, in any letter case, is normalised to null so that the
            // lookup below matches on odd id alone.
            if (oddLine != null && (oddLine.isEmpty() || "null".equalsIgnoreCase(oddLine))) {
                oddLine = null;
            }

            Bt bt = realEvent.getBts().where().equalTo("id", betTypeId).findFirst();
            if (bt == null) {
                return null;
            }

            if (bt.getStatus() != 0) {
                return null;
            }

            Odd obj;
            if (oddLine != null) {
                obj = bt.getOdds().where().equalTo("id", oddKey).and().equalTo("l", oddLine).findFirst();
            } else {
                obj = bt.getOdds().where().equalTo("id", oddKey).findFirst();
            }

            if (obj == null) {
                return null;
            }

            if (obj.getStatus() != 0) {
                return null;
            }

            // The stored price text is parsed afresh, so "2.10" gives 2.10. A zero or negative
            // price rejects the whole booking.
            double currentOdds = Double.parseDouble(obj.getPrice());

            if (currentOdds <= 0.0) {
                return null;
            }

            updatedSelections.add(new Selection(
                selection.getBetTypeId(),
                selection.getBetTypeName(),
                selection.getDisplayOrder(),
                selection.getOddKey(),
                oddLine,
                currentOdds
            ));
        }

        // The original calculated odds are kept, while the event and selections are replaced by
        // the stored event and the current prices.
        return new BetBuilderEventBooked(
            bookedToCheck.getFixtureId(),
            bookedToCheck.getCalculatedOdds(),
            realEvent,
            new ArrayList<>(updatedSelections)
        );
    }

    /**
     * Cash-out is offered only when the branch allows payout, the user has CASHBOX_CASHOUT, turbo
     * cash-out is enabled, the ticket is pending and sold, and it is a single-row product 1 or 2
     * ticket. A last order also needs cashoutOnLoadLastTicket. When shown, the button waits for
     * rules if validation is on.
     */
    private void validateCheckoutConfiguration(int prodId, int winStatus,
                                               EPayoutStatus payoutStatus, boolean isBranchAllowed) {
        RelativeLayout cashoutLayout = m_thisView.findViewById(R.id.payout_dialog_cashout_layout);
        cashoutButton = m_thisView.findViewById(R.id.payout_dialog_cashout_button);

        Context context = getContext();

        if (context != null && isAdded()) {
            boolean isTurboCashoutEnabled = PreferencesUtils.getBoolean(context, "isTurboCashoutEnabled");

            int numberOfLines = 0;
            try {
                // A missing orderRows array leaves the line count at 0, which rules cash-out out.
                numberOfLines = m_payoutDatas.getJSONArray("orderRows").length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            boolean isCashoutAuthorized = TerminalSession.getInstance()
                .users.getUsers().get(0).hasPermission("CASHBOX_CASHOUT");
            boolean isLastOrder = false;

            try {
                if (m_payoutDatas.has("isLastOrder") && !m_payoutDatas.isNull("isLastOrder")) {
                    isLastOrder = m_payoutDatas.getBoolean("isLastOrder");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Example: a product 1 ticket with one order row, winStatus 0, sold, with every flag
            // and permission set, is eligible. The same ticket with two order rows is not.
            m_isCashoutPossible =
                (isBranchAllowed &&
                isCashoutAuthorized &&
                isTurboCashoutEnabled &&
                winStatus == 0 &&
                payoutStatus == EPayoutStatus.sold) &&
                (
                    ((prodId == 1 || prodId == 2) && numberOfLines == 1) &&
                    (!isLastOrder ||
                    PreferencesUtils.getBoolean(Realm.getApplicationContext(), "cashoutOnLoadLastTicket"))
                );

            // The last-order rule is applied once more on its own: a last order without
            // cashoutOnLoadLastTicket is never eligible.
            if (isLastOrder &&
                !PreferencesUtils.getBoolean(Realm.getApplicationContext(), "cashoutOnLoadLastTicket")) {
                m_isCashoutPossible = false;
            }

            if (m_isCashoutPossible) {
                cashoutLayout.setVisibility(View.VISIBLE);

                // With validation on, the button starts disabled. It is enabled by
                // evaluatePayoutEnableConditions once rules produce an offer.
                if (PreferencesUtils.getBoolean(Realm.getApplicationContext(), "validateCashout")) {
                    cashoutButton.setEnabled(false);
                    // Rules are fetched again when no token is cached or the cached token differs
                    // from the current user token; otherwise the cached rules are reused.
                    if (CashoutManager.getInstance().getCashoutToken() == null ||
                        CashoutManager.getInstance().getCashoutToken().compareTo(AppContext.instance.userToken) != 0) {
                        GSportsApiManager.getInstance().sendGetCashoutRules(this);
                    } else {
                        m_cashoutRules = CashoutManager.getInstance().getJSONCashoutRules();
                        evaluateCashoutWithRules();
                    }
                }

                cashoutButton.setOnClickListener(this::triggerCashoutFromButton);
            } else {
                cashoutLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the in-process flag and the loader, then builds a message from the response code. An
     * integer is mapped through the server error table, a string is used as is, and a JSON object
     * is mapped through its errorCode.
     */
    @Override
    public void answerFailed(GSportsApiManager.ApiRequestToken token, Object responseCode) {
        m_isInProcess = false;
        @Nullable String errorMessage = null;
        m_thisView.findViewById(R.id.payout_validate_button_loader).setVisibility(View.GONE);

        if(responseCode instanceof Integer) {
            // Only integer codes hide the reprint section.
            m_thisView.findViewById(R.id.payout_dialog_reprint_layout).setVisibility(View.GONE);
            errorMessage = GSportsApiManager.getInstance().getServerError((Integer) responseCode);
        }

        if(responseCode instanceof String) {
            errorMessage = (String) responseCode;
        } else if(responseCode instanceof JSONObject) {
            try {
                errorMessage = GSportsApiManager.getInstance().
                    getServerError(((JSONObject) responseCode).getInt("errorCode"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The error is shown only when the dialog has a focused view to anchor it to.
        if(getDialog() != null && getDialog().getCurrentFocus() != null) {
            Snackbar messageBar = Snackbar.make(getDialog().getCurrentFocus(), errorMessage, Snackbar.LENGTH_LONG);
            if(getContext() != null) {
                int backgroundColor = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                messageBar.getView().setBackgroundColor(backgroundColor);
            }

            messageBar.show();
        }
    }

    /**
     * Routes each answer by the request name carried in the token's user info; an answer without a
     * string name matches no case.
     */
    @Override
    public void answerReceived(GSportsApiManager.ApiRequestToken token, JSONObject response) throws JSONException {
        String urlRequestType = "";
        if (token.m_userInfo instanceof String) {
            urlRequestType = (String) token.m_userInfo;
        }
        switch (urlRequestType) {
            case "getCancelReasonType":
                configureNumberPicker(response.getJSONArray("cancelReasonTypes"));
                break;
            case "getCashoutRules":
                m_cashoutRules = response.getJSONObject("data");
                evaluateCashoutWithRules();
                break;
            case "getTurboCashout":
                // The dialog is closed before the first offer and the order JSON text are handed
                // to the listener, which continues the cash-out.
                dismissAllowingStateLoss();
                m_isInProcess = false;
                JSONArray cashoutOffers = response.getJSONArray("cashoutOffers");
                JSONObject cashoutOffer = cashoutOffers.getJSONObject(0);
                m_listener.triggerCashout(m_payoutDatas.toString(), cashoutOffer);
                break;
            case "doPayout":
                // Payout answer: a printing screen is opened if none is shown, the receipt is
                // printed from the answer enriched with order data, and the dialog is closed.
                m_thisView.findViewById(R.id.payout_validate_button_loader).setVisibility(View.GONE);

                PrintingFragmentView printingFragmentView;
                FragmentTransaction ft;

                // The printing fragment is added only when no fragment tagged "printing" exists,
                // so repeated answers do not stack screens.
                if (getActivity() != null &&
                    (PrintingFragmentView)
                        getActivity().getSupportFragmentManager().findFragmentByTag("printing") == null) {
                    printingFragmentView = new PrintingFragmentView();
                    ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.main_activity_container, printingFragmentView, "printing");
                    ft.addToBackStack(null);
                    ft.commit();
                    printingFragmentView.setBackFragmentName("payout");
                }

                UUID resp;
                // The receipt needs the order id, plus the payout and stake formatted with US
                // grouping, added to the server answer before printing.
                response.put("orderId", m_payoutDatas.getInt("id"));
                NumberFormat f = NumberFormat.getInstance(Locale.US);
                response.put("payout", f.format(m_payoutAmount));
                response.put("amount", f.format(m_payoutDatas.getInt("amount")));
                resp = CommonUtils.executePrinting(getActivity(), response, PrintConst.PRINTPAYOUT);
                m_activityInterface.observePrintWork(resp);
                dismissAllowingStateLoss();
                break;
            case "reprintOrder":
                // Reprint answer: a printing screen is opened, the product's reprint holder is
                // filled from the ticket and the answer's barcode, and the matching invoice print
                // is started.
                printingFragmentView = new PrintingFragmentView();
                ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.add(R.id.main_activity_container, printingFragmentView, "printing");
                ft.addToBackStack(null);
                ft.commit();
                printingFragmentView.setBackFragmentName("placeBet");
                printingFragmentView.setIsStartingWithPrintingView(true);

                int orderProd = m_payoutDatas.getInt("orderProd");
                JSONArray orderRows = m_payoutDatas.getJSONArray("orderRows");
                // A ticket without isBetBuilder is treated as a regular bet.
                boolean isBetBuilder = m_payoutDatas.optBoolean("isBetBuilder", false);

                // Sport tickets read only the first order row. Bet builder events go to the
                // builder list when an entity and a first odd price exist; all others go to the
                // regular list along with their live info.
                if (orderProd == 0x01 || orderProd == 0x02) {
                    BettingSlipFragment.s_isInPlaceBetProcess = true;

                    GSportEventsManager.LastBet reprintBet = GSportEventsManager.getInstance().getReprintBet();
                    JSONArray eventsArray = orderRows.getJSONObject(0).getJSONArray("bets");

                    Map<Long, JSONObject> betBuilderEntities = buildBetBuilderEntitiesMap(m_payoutDatas);

                    for (int i = 0; i < eventsArray.length(); i++) {
                        JSONObject bet = eventsArray.getJSONObject(i);
                        JSONObject event = bet.getJSONObject("event");
                        Event realEvent = parseEventFromObject(event);
                        Long eventCk = realEvent.getId();
                        boolean isBuilderBet = betBuilderEntities.containsKey(eventCk);
                        JSONObject entity;

                        // The ticket flag, membership in the entity map and a non-null entity must
                        // all hold; otherwise the event is reprinted as a regular bet.
                        if (isBetBuilder && isBuilderBet && (entity = betBuilderEntities.get(eventCk)) != null) {
                            String actualPrice = null;
                            try {
                                JSONArray betsArray = event.getJSONArray("bts");
                                if(betsArray.length() > 0) {
                                    JSONObject firstBet = betsArray.getJSONObject(0);
                                    JSONArray oddsArray = firstBet.getJSONArray("odds");
                                    if(oddsArray.length() > 0) {
                                        JSONObject firstOdd = oddsArray.getJSONObject(0);
                                        actualPrice = firstOdd.getString("price");
                                    }
                                }
                            } catch (JSONException e) {
                            }

                            if(actualPrice != null) {
                                try {
                                    BetBuilderEventBooked bookedBuilderBetToReprint =
                                        createBetBuilderEventBooked(entity, event, actualPrice);
                                    bookedBuilderBetToReprint.getBookedEvent().getId();
                                    reprintBet.m_lastBetBuilderOrderRows.add(bookedBuilderBetToReprint);
                                } catch (JSONException e) {
                                }
                            }
                        } else {
                            if (!bet.isNull("liveInfo"))
                                GSportEventsManager.getInstance()
                                    .getReprintBet().m_liveInfos
                                    .put(String.valueOf(realEvent.getId()),
                                        bet.getString("liveInfo"));
                            reprintBet.m_lastBetOrderRows.add(realEvent);
                        }
                    }

                    reprintBet.m_barcode = response.getString("barCode");
                    reprintBet.m_time = DateFormatter.parseDate(m_payoutDatas.getString("creationTime"));
                    // Both stake and total stake are set from the same amount field.
                    reprintBet.m_stake = m_payoutDatas.getString("amount");
                    reprintBet.m_total_stake = m_payoutDatas.getString("amount");
                    resp = CommonUtils.executePrinting(getActivity(), m_payoutDatas, PrintConst.PRINTINVOCE);
                    m_activityInterface.observePrintWork(resp);
                } else if (orderProd == 4) {
                    // Pool ticket: the game name, stake per line, a single prize taken from
                    // maxPayout, the line count and the barcode are set on the reprint game.
                    JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess = true;

                    GSportJackpotManager jackpotManager = GSportJackpotManager.getInstance();
                    GSportJackpotManager.PoolGameData reprintGameData = jackpotManager.getReprintGame();

                    Game reprintGame = reprintGameData.m_reprintGame;

                    reprintGame.setName(m_payoutDatas.getString("poolGameName"));
                    reprintGame.setBetAmountPerLine(m_payoutDatas.getInt("amount"));

                    RealmList<Prize> prizes = new RealmList<>();
                    Prize prize = new Prize();
                    prize.setCurrentPrize(Float.valueOf(String.valueOf(m_payoutDatas.getDouble("maxPayout"))));
                    prizes.add(prize);
                    reprintGame.setPrizes(prizes);

                    reprintGameData.m_barcode = response.getString("barCode");
                    reprintGameData.m_numberOfLines = m_payoutDatas.getInt("totalLines");

                    // Events are taken from the first row, each with a sorted set of odd cks.
                    // Every later row adds its own first odd ck to the set of the matching event,
                    // and each event in a later row must already appear in the first row.
                    Map<Long, Set<String>> odds = reprintGameData.m_oddCks;
                    for (int i = 0; i < orderRows.length(); i++) {
                        JSONArray eventsArray = orderRows.getJSONObject(i).getJSONArray("bets");
                        if(i == 0) {
                            for (int j = 0; j < eventsArray.length(); j++) {
                                JSONObject event = eventsArray.getJSONObject(j).getJSONObject("event");

                                JSONObject eventData = event.getJSONObject("data");

                                PoolEvent poolEvent = new PoolEvent();
                                poolEvent.setEventId(Long.parseLong(event.getString("ck")));
                                poolEvent.setShowOrder(event.getInt("gn"));
                                poolEvent.setEventDate(DateFormatter.parseDate(eventData.getString("time")));
                                poolEvent.setHomeTeamName(eventData.getString("home"));
                                poolEvent.setAwayTeamName(eventData.getString("away"));

                                reprintGame.getEvents().add(poolEvent);

                                Set<String> eventOdds = new TreeSet<>();
                                eventOdds.add(event.getJSONArray("bts").getJSONObject(0)
                                    .getJSONArray("odds").getJSONObject(0).getString("ck"));
                                odds.put(poolEvent.getEventId(), eventOdds);
                            }
                        } else {
                            for (int j = 0; j < eventsArray.length(); j++) {
                                JSONObject event = eventsArray.getJSONObject(j).getJSONObject("event");
                                Set<String> eventOdds = odds.get(Long.parseLong(event.getString("ck")));
                                eventOdds.add(event.getJSONArray("bts").getJSONObject(0)
                                        .getJSONArray("odds").getJSONObject(0).getString("ck"));
                            }

                        }
                    }
                    resp = CommonUtils.executePrinting(getActivity(), m_payoutDatas, PrintConst.PRINTPOOLINVOICE);
                    m_activityInterface.observePrintWork(resp);
                } else if (orderProd == 5) {
                    // Lotto ticket: order fields come from the ticket and its lotto object, and
                    // every parsed draw becomes a DrawData.
                    GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = true;
                    GSportsLottoTraditionnalManager lottoManager = GSportsLottoTraditionnalManager.getInstance();
                    GSportsLottoTraditionnalManager.LottoOrderData lottoOrderData =
                        lottoManager.getReprintLottoGame();

                    JSONObject lotto = m_payoutDatas.getJSONObject("lotto");
                    lottoOrderData.m_lotteryUserOrder.setLotto
                        (lotto.getString("lottoName"));
                    lottoOrderData.m_lotteryUserOrder.setUserOrderBarcode
                        (response.getString("barCode"));
                    lottoOrderData.m_lotteryUserOrder.setUserOrderId
                        (m_payoutDatas.getString("id"));
                    lottoOrderData.m_lotteryUserOrder.setNumOfLines
                        (m_payoutDatas.getInt("totalLines"));
                    lottoOrderData.m_lotteryUserOrder.setNumOfDraws
                        (lotto.getInt("numOfDraws"));
                    lottoOrderData.m_lotteryUserOrder.setPayment
                        (Float.valueOf(m_payoutDatas.getString("amount")));

                    lottoOrderData.m_betNumbers = lotto.getJSONArray("parsedBetNumbers");
                    lottoOrderData.m_isSpecialJackpot = lotto.getBoolean("isSpecialJackpot");
                    lottoOrderData.m_lotteryUserOrder.setPurchaseDate(DateFormatter.parseDate
                        (m_payoutDatas.getString("creationTime")));

                    Draws drawsList = new Draws();
                    ArrayList<DrawData> drawDataArray = new ArrayList<>();
                    // Gson reads draw dates in the pattern given here. jackpot and specialJackpot
                    // are then set explicitly from the JSON doubles.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

                    JSONArray drawArray = lotto.getJSONArray("parsedDraws");
                    for (int i = 0; i < drawArray.length(); i++) {
                        JSONObject drawObj = drawArray.getJSONObject(i);
                        drawDataArray.add(gson.fromJson(drawObj.toString(), DrawData.class));
                        drawDataArray.get(i).setJackpot(drawObj.getDouble("jackpot"));

                        if (!drawObj.isNull("specialJackpot")) {
                            drawDataArray.get(i).setSpecialJackpot(drawObj.getDouble("specialJackpot"));
                        }
                    }

                    drawsList.setData(drawDataArray);
                    lottoOrderData.m_lotteryUserOrder.setDraws(drawsList);

                    resp = CommonUtils.executePrinting(getActivity(), m_payoutDatas, PrintConst.PRINTLOTTOINVOICE);
                    m_activityInterface.observePrintWork(resp);
                } else if (orderProd == 11) {
                    // Instant-win ticket: gameType 1 keeps the raw lines; other types keep the
                    // game events, the theme URL and the winning events.
                    GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess = true;
                    GSportsInstantWinManager instantWinManager = GSportsInstantWinManager.getInstance();
                    GSportsInstantWinManager.FastGameData fastGameData = instantWinManager.getReprintGame();
                    FastGame fastGame = fastGameData.m_reprintGame;
                    JSONObject orderFastGameObj = m_payoutDatas.getJSONObject("fastGameTicket");
                    fastGame.setName(orderFastGameObj.getString("gameName"));
                    fastGame.setTicketPrice(m_payoutDatas.getInt("amount"));
                    fastGame.setCurrencyCode(m_payoutDatas.getString("currencyName"));
                    fastGameData.m_barcode = response.getString("barCode");
                    fastGameData.maxAmountToWin = orderFastGameObj.getLong("maxAmountToWin");
                    fastGameData.m_orderId = m_payoutDatas.getInt("id");
                    int gameType = orderFastGameObj.getInt("gameType");
                    if (gameType == 1) {
                        fastGameData.m_lines = orderFastGameObj.getJSONArray("lines");
                    } else {
                        JSONObject events = orderFastGameObj.getJSONObject("events");
                        fastGameData.m_gameEvents = events.getJSONArray("gameEvents");
                        fastGameData.m_themeUrl = events.getString("themeUrl");
                        fastGameData.m_winningEvents = events.getJSONArray("winningEvents");
                    }

                    resp = CommonUtils.executePrinting(getActivity(), m_payoutDatas, PrintConst.PRINTINSTANTWININVOICE);
                    m_activityInterface.observePrintWork(resp);
                } else if (orderProd == 12) {
                    // Number game ticket: the draw date comes from the first line's cdt, read as
                    // milliseconds since the epoch.
                    GSportsLotto5_90Manager.s_isInLotto5_90PlaceProcess = true;
                    GSportsLotto5_90Manager lotto5_90Manager = GSportsLotto5_90Manager.getInstance();
                    GSportsLotto5_90Manager.Lotto5_90GameData numberGameData = lotto5_90Manager.getReprintGame();
                    JSONObject numberGame = m_payoutDatas.getJSONObject("numberGameTicket");
                    numberGameData.gameName = numberGame.getJSONObject("game").getString("name");
                    numberGameData.m_numberOfLines = numberGame.getInt("lineNumber");
                    numberGameData.drawId = numberGame.getInt("drawId");
                    Date drawDate = new Date(numberGame.getJSONArray("lines").getJSONObject(0).getLong("cdt"));
                    numberGameData.drawDate = DateFormatter.formatDate(drawDate);
                    numberGameData.totalStake = m_payoutDatas.getInt("amount");
                    numberGameData.m_barcode = response.getString("barCode");
                    numberGameData.maxPayout = m_payoutDatas.getInt("maxPayout");

                    resp = CommonUtils.executePrinting(getActivity(), m_payoutDatas, PrintConst.PRINTLOTTO590INVOICE);
                    m_activityInterface.observePrintWork(resp);
                }
                // The dialog closes after any reprint answer, even when orderProd matches none of
                // the handled products.
                getDialog().dismiss();
                break;
        }
    }

    /**
     * The button is enabled only when rules exist, are non-empty, and produce an offer for this
     * ticket. Passing true disables it unconditionally.
     */
    public void evaluatePayoutEnableConditions(boolean turboCashoutOfferRequest) {
        boolean isCashoutAvailable = !turboCashoutOfferRequest &&
            m_cashoutRules != null && m_cashoutRules.length() != 0;
        if (isCashoutAvailable) {
            CashoutOffer cashoutOffer =
                CashoutManager.getInstance().getCashoutOfferFromRules(m_payoutDatas);
            cashoutButton.setEnabled(cashoutOffer != null);
        } else {
            cashoutButton.setEnabled(false);
        }
    }

    /**
     * A host that does not implement both interfaces fails here with a ClassCastException naming
     * the context.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            m_listener = (PayoutInterface) context;
            m_activityInterface = (GSportsActivityInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement PlaceBetInterface");
        }
    }

    /**
     * Inflates the layout and parses the "payoutResponse" argument. A missing argument or bad JSON
     * leaves m_payoutDatas null.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (getActivity() != null) {
            m_thisView = getActivity().getLayoutInflater().inflate(R.layout.payout_dialog_fragment,
                null, false);
        }

        try {
            if (getArguments() != null)
                m_payoutDatas = new JSONObject(getArguments().getString("payoutResponse"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        builder.setView(m_thisView);
        return builder.create();
    }

    /**
     * Sizes the window, applies the ticket state, permissions and button wiring, then builds the
     * list and cash-out state. A dialog that is null skips everything.
     */
    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        String idUserName = null;
        if (dialog != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // Landscape uses a fixed dialog width; portrait fills the screen width.
                if (this.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) {
                    window.setLayout(getResources().
                        getDimensionPixelSize(R.dimen.payout_dialog_fragment_width),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }

            EPayoutStatus payoutStatus = EPayoutStatus.unknown;
            // Optional sections start hidden, and each is shown below only when its condition
            // holds.
            m_thisView.findViewById(R.id.payout_dialog_claim_layout).setVisibility(View.GONE);
            m_thisView.findViewById(R.id.payout_dialog_cancel_layout).setVisibility(View.GONE);
            m_thisView.findViewById(R.id.payout_dialog_fragment_lotto_winner_layout).setVisibility(View.GONE);
            m_thisView.findViewById(R.id.payout_dialog_fragment_number_game_winner_layout).setVisibility(View.GONE);

            Long orderId = null;
            int winStatus = -1;
            int orderProd = -1;
            try {
                JSONObject order;
                // Answers that wrap the ticket in "order" are unwrapped here, so all later reads
                // use the inner object.
                if (!m_payoutDatas.isNull("order")) {
                    order = m_payoutDatas.getJSONObject("order");
                    m_payoutDatas = order;
                }

                orderId = m_payoutDatas.getLong("id");
                winStatus = m_payoutDatas.getInt("winStatus");
                payoutStatus = getPayoutStatus(m_payoutDatas.getInt("status"));

                int idStatus = m_payoutDatas.getInt("status");

                // Currency is compared only for winners. A mismatch greys the validate button and
                // later blocks payout.
                if(winStatus == 2) {
                    Long payoutCurrencyId = m_payoutDatas.getLong("currencyId");

                    if (Long.parseLong(TerminalSession.getInstance().users.getUsers().get(0).getData().getCurrency().getId()) !=
                            payoutCurrencyId) {
                        m_isCurrencyMatch = false;
                        m_thisView.findViewById(R.id.payout_validate_button)
                                .setBackground(ResourcesCompat.getDrawable(getResources(),
                                        R.drawable.dark_grey_background_rectangle, null));
                    }
                }

                m_isPayoutPossible = m_payoutDatas.getBoolean("isPayoutPossibile");

                if (!m_payoutDatas.isNull("cancelTimePossibile")) {
                    m_cancelTimePossible = DateFormatter.parseDate(m_payoutDatas.getString("cancelTimePossibile"));
                }

                m_thisView.findViewById(R.id.payout_dialog_load_layout).setVisibility(View.GONE);
                orderProd = m_payoutDatas.getInt("orderProd");
                // Products 4, 5, 11 and 12 show a game name under the ticket id: the pool, lotto,
                // instant-win or number game name.
                if (orderProd == 4) {
                    idUserName = m_payoutDatas.getString("poolGameName");
                } else if (orderProd == 5) {
                    idUserName = m_payoutDatas.getJSONObject("lotto").getString("lottoName");
                } else if (orderProd == 11) {
                    JSONObject fastGameTicket = m_payoutDatas.getJSONObject("fastGameTicket");
                    idUserName = fastGameTicket.getString("gameName");
                } else if (orderProd == 12) {
                    JSONObject numberGameTicket = m_payoutDatas.getJSONObject("numberGameTicket");
                    idUserName = numberGameTicket.getJSONObject("game").getString("name");
                }

                m_isShowLoadButton = (orderProd == 1 || orderProd == 2) && winStatus == 0;

                if(m_isShowLoadButton) {
                    m_thisView.findViewById(R.id.payout_dialog_load_layout).setVisibility(View.VISIBLE);
                    m_thisView.findViewById(R.id.payout_dialog_load_button).setOnClickListener(this::loadTicketAndDismiss);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ((TextView) m_thisView.findViewById(R.id.payout_dialog_fragment_order_id)).setText(String.format(Locale.getDefault(), "%s: %d",
                getString(R.string.bet_slip), orderId));

            if (orderProd == 4 || orderProd == 5 ||
                orderProd == 11 || orderProd == 12)
            {
                ((TextView) m_thisView.findViewById(R.id.payout_dialog_fragment_order_name)).setText(idUserName);
                m_thisView.findViewById(R.id.payout_dialog_fragment_order_name).setVisibility(View.VISIBLE);
            } else {
                m_thisView.findViewById(R.id.payout_dialog_fragment_order_name).setVisibility(View.GONE);
            }

            setPayoutStatus(winStatus, payoutStatus);

            m_payoutListView = (ListView) m_thisView.findViewById(R.id.payout_dialog_fragment_list_view);

            // Permissions come from the first session user. A code that does not appear stays at
            // level 0, and a repeated code keeps the last level seen.
            User user = TerminalSession.getInstance().users.getUsers().get(0);
            int userPayoutTicketPermission = 0, userCancelPermission = 0, userPayoutCashoutPermission = 0;
            for (Permission permission : user.getPermissions()) {
                if (permission.getCodeAttribute().compareTo("PAYOUT_TICKET") == 0) {
                    userPayoutTicketPermission = permission.getPermissionLevel();
                } else if (permission.getCodeAttribute().compareTo("CANCEL_TICKET") == 0) {
                    userCancelPermission = permission.getPermissionLevel();
                } else if (permission.getCodeAttribute().compareTo("PAYOUT_CASHOUT") == 0) {
                    userPayoutCashoutPermission = permission.getPermissionLevel();
                }
            }

            // Validate is shown for a payable ticket when the user has payout level 3 or more and
            // the ticket is not cashed out (winStatus 6). For a sold, cashed-out ticket it is
            // shown when the user has cash-out payout level 3 or more. Otherwise payout is also
            // switched off.
            if(m_isPayoutPossible && userPayoutTicketPermission >= 3 && winStatus != 6) {
                m_thisView.findViewById(R.id.payout_item_layout_validate_button).setVisibility(View.VISIBLE);
            } else if (m_isPayoutPossible && userPayoutCashoutPermission >= 3
                && payoutStatus == EPayoutStatus.sold && winStatus == 6) {
                m_thisView.findViewById(R.id.payout_item_layout_validate_button).setVisibility(View.VISIBLE);
            } else {
                m_isPayoutPossible = false;
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                m_thisView.findViewById(R.id.payout_item_layout_validate_button).setVisibility(View.INVISIBLE);
            }

            // Cancelling needs cancel level 3 or more and a deadline still in the future. The
            // reasons are then requested, and the cancel button replaces the validate button.
            if (userCancelPermission >= 3 && m_cancelTimePossible != null &&
                m_cancelTimePossible.after(new Date())) {
                m_cancelReasonsNumberPicker = m_thisView.findViewById(R.id.payout_item_cancel_ticket_reason_picker);
                m_cancelReasonsNumberPicker.setTag("cancel");
                m_cancelReasonsNumberPicker.setOnValueChangedListener(this);
                GSportsApiManager.getInstance().sendGetCancelReasonTypeRequest(this, Locale.getDefault().getLanguage());
                m_payoutListView.requestLayout();
                m_thisView.findViewById(R.id.payout_dialog_cancel_layout).setVisibility(View.VISIBLE);
                m_thisView.findViewById(R.id.payout_item_layout_validate_button).setVisibility(View.GONE);
                m_thisView.findViewById(R.id.payout_item_layout_cancel_button).setVisibility(View.VISIBLE);
            }

            boolean isReprintable = false;
            try {
                isReprintable = m_payoutDatas.getBoolean("isReprintable");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Final copies let the listeners below capture the id and the reprint flag.
            final Long ticketId = orderId;
            final boolean canReprint = isReprintable;

            if (isReprintable) {
                m_thisView.findViewById(R.id.payout_dialog_reprint_layout).setVisibility(View.VISIBLE);
                m_thisView.findViewById(R.id.payout_dialog_reprint_button).
                    setOnClickListener(view -> reprintTicketFromButton(ticketId, view));
            } else {
                m_thisView.findViewById(R.id.payout_dialog_reprint_layout).setVisibility(View.GONE);
            }

            m_thisView.findViewById(R.id.payout_dialog_close_button).setOnClickListener(view -> dismissDialogAction(dialog, view));

            m_thisView.findViewById(R.id.payout_validate_button).setOnClickListener(view ->
                validatePayoutClicked(user, dialog, view)
            );
            m_thisView.findViewById(R.id.payout_cancel_button).setOnClickListener(view -> cancelPayoutFromDialog(dialog, view));

            dialog.setOnKeyListener((dialogInterface, keyCode, event) ->
                handleKeyEvent(user, dialog, canReprint, ticketId, dialogInterface, keyCode, event)
            );

            // A missing branchAllowToPayout keeps the default of true.
            boolean isBranchAllowed = true;
            try {
                isBranchAllowed = m_payoutDatas.getBoolean("branchAllowToPayout");
            } catch(JSONException e) {
                e.printStackTrace();
            }

            // The list is built first because it reads the payout amount and sets up the bonus
            // picker. Cash-out configuration then assigns the button that later key and answer
            // handlers use.
            displayPayoutBets(winStatus);
            validateCheckoutConfiguration(orderProd, winStatus, payoutStatus, isBranchAllowed);

            // A branch that may not pay out gets a warning, shown only if a view has focus.
            if(!isBranchAllowed &&
                getDialog() != null &&  getDialog().getCurrentFocus() != null) {
                Snackbar messageBar = Snackbar.make(getDialog().getCurrentFocus(),
                    getString(R.string.cannot_pay_from_this_branch),
                    Snackbar.LENGTH_LONG);
                if (getContext() != null) {
                    int colorDivider = ContextCompat.getColor(getContext(),
                        R.color.divider_list_events_title_layout);
                    messageBar.getView().setBackgroundColor(colorDivider);
                }
                messageBar.show();
            }
        }
    }

    /**
     * The picker tag selects which pair of parallel arrays the new position indexes; pickers with
     * any other tag are ignored.
     */
    @Override
    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        switch ((String) numberPicker.getTag()) {
            case "cancel":
                m_selectedCancelReason = m_cancelReasons[newVal];
                m_selectedCancelReasonId = m_cancelReasonsId[newVal];
                break;
            case "claimBonus":
                m_selectedBonusId = Long.parseLong(m_claimBonusIds[newVal]);
                m_selectedNextBonusOrder = m_nextBonusOrders.get(m_selectedBonusId);
                break;
            default:
        }
    }

    /**
     * Listener adapters with the signatures that method references need: cancel for the
     * requirements dialog, dismiss for the close button, and View-taking wrappers for the claim,
     * reprint and cash-out buttons.
     */
    public static void cancelDialogAction(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public void claimBonusFromButton(View view) {
        claimBonus();
    }

    public void reprintTicketFromButton(Long orderId, View view) {
        reprintTicket(orderId);
    }

    public static void dismissDialogAction(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    public void triggerCashoutFromButton(View view) {
        onTriggerCashout();
    }

}
