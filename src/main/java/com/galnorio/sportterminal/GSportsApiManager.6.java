package com.galnorio.sportterminal;

import android.content.Context;
import android.os.Handler;
import android.util.LongSparseArray;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.event.Odd;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.betBuilder.BetBuilderEventBooked;
import com.galnorio.sportterminal.ui.betBuilder.Selection;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import app.data.AppContext;
import app.data.UserInfoManager;
import app.helpers.HeaderHelper;
import app.network.CrashReportingSetup;
import app.pool.PoolSession;
import app.util.AppLogger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSportsApiManager implements BettingSlipFragment.BettingSlipApiInterface {

    private Context m_context;
    private DefaultRetryPolicy m_defaultRetryPolicy;
    private GSPortsApi_executeOrderInterface m_listener;
    private Handler m_waitForInternetRecovered;
    private Runnable m_waitForInternetRecoveredRunnable;
    /**
     * A copy-on-write list, so tokens can be removed from callbacks while other code iterates the
     * list.
     */
    private final List<ApiRequestToken> m_requestInProgress = new CopyOnWriteArrayList<>();

    /**
     * Identifies one in-flight request. m_userInfo carries caller data back with the answer.
     * m_listener receives the result and may be null.
     */
    public class ApiRequestToken {
        private long m_tokenId = 0L;
        public Object m_userInfo = null;
        private GSportsApi_interface m_listener = null;
    }

    public interface GSPortsApi_answerJson extends GSportsApi_interface {
        public void answerFailed(ApiRequestToken requestToken, Object reason);
        public void answerReceived(ApiRequestToken requestToken, JSONObject jsonObject) throws JSONException;
    }

    /**
     * Reports a network failure to the listener using the localized connection error. It then
     * always removes the token so the request no longer counts as in progress. The listener must
     * implement GSPortsApi_answerJson, because it is cast without a check.
     */
    private void onValidateCustomerUserNetworkError(ApiRequestToken requestToken, VolleyError error) {
        AppLogger.log("ERROR : validate withdraw user request failed for network reason (no internet connection or connection lost");
        if (requestToken.m_listener != null) {
            ((GSPortsApi_answerJson) requestToken.m_listener)
                    .answerFailed(requestToken, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(requestToken);
    }

    /**
     * Builds a pool (jackpot) bet request. There is one bet per selected event, and each bet lists
     * the chosen odd keys of that event. An empty selection yields an empty "bets" array.
     */
    private JSONObject prepareJackpotPlaceBetRequest() {
        JSONObject request = new JSONObject();
        JSONArray bets = new JSONArray();
        LongSparseArray<Map<String, String>> selectedJackpotOdds = GSportJackpotManager.getInstance()
                .getSelectedJackpotOdds();
        try {
            request.put("terminalSecurityCode", AppContext.current.terminalSecurityCode);
            request.put("language", Locale.getDefault().getLanguage());
            request.put("userToken", AppContext.current.userToken);
            request.put("poolGameId", PoolSession.current.poolGame.getId());
            String bookingCode = PoolSession.current.bookingCode;
            // bookingCode is sent only when the pool session has one. The key is omitted rather
            // than sent as null.
            if (bookingCode != null) {
                request.put("bookingCode", bookingCode);
            }
            for (int i = 0; i < selectedJackpotOdds.size(); i++) {
                JSONObject bet = new JSONObject();
                JSONArray odds = new JSONArray();
                bet.put("eventId", selectedJackpotOdds.keyAt(i));
                for (String oddKey : selectedJackpotOdds.valueAt(i).keySet()) {
                    odds.put(oddKey);
                }
                bet.put("odds", odds);
                bets.put(bet);
            }
            request.put("bets", bets);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Builds the place-bet payload from the betting slip and the bet-builder events. A null
     * authorizationKey marks a first attempt, where prices are taken from current odds. A non-null
     * key marks an authorized resend, which may reuse the stored prices.
     */
    private JSONObject preparePlaceBetRequest(String amount, String authorizationKey) {
        JSONObject request = new JSONObject();
        JSONArray rows = new JSONArray();
        JSONArray selections = new JSONArray();
        Map bettingSlipEvents = GSportEventsManager.getInstance().getBettingSlipEvents();
        Iterator iterator = bettingSlipEvents.keySet().iterator();
        JSONArray selectionKeys = new JSONArray();
        try {
            request.put("terminalSecurityCode", AppContext.current.terminalSecurityCode);
            request.put("language", Locale.getDefault().getLanguage());
            request.put("userToken", AppContext.current.userToken);
            if (GSportEventsManager.getInstance().getBookingCode() != null) {
                request.put("bookingCode", GSportEventsManager.getInstance().getBookingCode());
            }
            while (iterator.hasNext()) {
                // [1] bet type id, [2] odd name, [3] odd line, [4] stored price, [6] "1" to use the stored price
                String[] slipKey = (String[]) iterator.next();
                Event event = (Event) bettingSlipEvents.get(slipKey);
                JSONObject selection = new JSONObject();

                Bt bt = null;
                Odd odd = null;
                // Finds the bet type whose id, as a string, equals slipKey[1]. Inside it, finds
                // the first odd matching by name, and also by line when slipKey[3] is non-empty.
                // The outer break stops at the first matching bet type even when no odd in it
                // matches. In that case bt is set and odd stays null.
                for (Bt candidateBt : event.getBts()) {
                    if (String.valueOf(candidateBt.getId()).compareTo(slipKey[1]) == 0) {
                        bt = candidateBt;
                        for (Odd candidateOdd : candidateBt.getOdds()) {
                            String line = slipKey[3];
                            // A null or empty stored line means the market has no line. Matching
                            // then uses the odd name alone, and any line on the candidate is
                            // ignored.
                            if (line != null && !line.isEmpty()) {
                                if (candidateOdd.getName().compareTo(slipKey[2]) != 0
                                        || candidateOdd.getLine().compareTo(slipKey[3]) != 0) {
                                    continue;
                                }
                            } else if (candidateOdd.getName().compareTo(slipKey[2]) != 0) {
                                continue;
                            }
                            odd = candidateOdd;
                            break;
                        }
                        break;
                    }
                }

                // selectionKeys and the selection "key" field must hold the same string, the event
                // id. The row refers to its selections through these keys.
                selectionKeys.put(String.valueOf(event.getId()));
                selection.put("eventId", event.getId());
                // betTypeId and oddLine are sent only when the bet type was found. oddLine falls
                // back to "" so the field is never JSON null.
                if (bt != null) {
                    selection.put("betTypeId", bt.getId());
                    String line;
                    if (odd != null && odd.getLine() != null) {
                        line = odd.getLine();
                    } else {
                        line = "";
                    }
                    selection.put("oddLine", line);
                }
                if (odd != null) {
                    String oddName;
                    // A non-empty odd id takes precedence over the display name in "oddName".
                    if (odd.getId() != null && !odd.getId().isEmpty()) {
                        oddName = odd.getId();
                    } else {
                        oddName = odd.getName();
                    }
                    selection.put("oddName", oddName);
                }
                // The current score is attached for live events, for example "2-1". This lets the
                // server detect a score change since the selection was made.
                if (event.getLive() != null) {
                    selection.put("score", event.getLive().getHomeScore() + "-" + event.getLive().getAwayScore());
                }
                String key = String.valueOf(event.getId());
                // Price precedence. With no authorization key, the current odd price is used. With
                // a key, the stored price slipKey[4] is used when slipKey[6] is "1"; otherwise the
                // current price is used. If the odd was not found and there is no usable stored
                // price, "oddPrice" is omitted. Double.parseDouble throws NumberFormatException on
                // a non-numeric price, and that exception is not caught by the JSONException
                // handler.
                if (authorizationKey == null && odd != null) {
                    selection.put("oddPrice", Double.parseDouble(odd.getPrice()));
                } else if (slipKey[6].compareTo("1") == 0) {
                    selection.put("oddPrice", Double.parseDouble(slipKey[4]));
                } else if (odd != null) {
                    selection.put("oddPrice", Double.parseDouble(odd.getPrice()));
                }
                selection.put("key", key);
                selections.put(selection);
            }

            JSONArray betBuilderEvents = new JSONArray();
            for (Map.Entry<Long, BetBuilderEventBooked> entry : GSportEventsManager.getInstance()
                    .getBettingSlipBetbuilderEvents().entrySet()) {
                BetBuilderEventBooked booked = entry.getValue();
                // Bet-builder keys are prefixed with "BetBuilder", for example "BetBuilder123".
                // This keeps them distinct from plain event-id keys in selectionKeys.
                String key = "BetBuilder" + booked.getBookedEvent().getId();
                selectionKeys.put(key);

                JSONObject selection = new JSONObject();
                selection.put("eventId", booked.getBookedEvent().getId());
                // A bet-builder entry appears as one normal selection with betTypeId -1 and the
                // combined calculated price. Its legs travel separately under betBuilderModel,
                // linked by selectionKey.
                selection.put("betTypeId", -1);
                selection.put("oddName", "Bet Builder");
                selection.put("oddPrice", booked.getCalculatedOdds());
                selection.put("key", key);
                selections.put(selection);

                JSONObject betBuilderEvent = new JSONObject();
                betBuilderEvent.put("eventId", booked.getBookedEvent().getId());
                betBuilderEvent.put("selectionKey", key);
                betBuilderEvent.put("calculationType", 2);
                betBuilderEvent.put("calculatedOdds", booked.getCalculatedOdds());
                betBuilderEvent.put("home", booked.getBookedEvent().getHome());
                betBuilderEvent.put("away", booked.getBookedEvent().getAway());
                betBuilderEvent.put("gameTime", booked.getBookedEvent().getTime());
                JSONArray betBuilderSelections = new JSONArray();
                for (Selection builderSelection : booked.getSelections()) {
                    JSONObject builderSelectionJson = new JSONObject();
                    builderSelectionJson.put("betTypeId", builderSelection.getBetTypeId());
                    builderSelectionJson.put("betTypeName", builderSelection.getBetTypeName());
                    builderSelectionJson.put("oddKey", builderSelection.getOddKey());
                    builderSelectionJson.put("oddPrice", builderSelection.getOddPrice());
                    builderSelectionJson.put("oddLine", builderSelection.getOddLine());
                    betBuilderSelections.put(builderSelectionJson);
                }
                betBuilderEvent.put("selections", betBuilderSelections);
                betBuilderEvents.put(betBuilderEvent);
            }

            // betBuilderModel is always sent. When the slip has no bet-builder events, it carries
            // an empty list.
            JSONObject betBuilderModel = new JSONObject();
            betBuilderModel.put("betBuilderEvents", betBuilderEvents);
            // Exactly one row is built, containing every selection key. The stake applies to the
            // whole combination.
            JSONObject row = new JSONObject();
            row.put("amount", amount);
            row.put("selectionKeys", selectionKeys);
            // The next-bet bonus is added to the row only when one is pending. Both the bonus
            // amount and its order id come from the same getNextBonusOrder result.
            if (GSportEventsManager.getInstance().getNextBonusOrder() != null) {
                row.put("rowBonusAmount", GSportEventsManager.getInstance().getNextBonusOrder().getBonus());
                row.put("nextBetBonusOrderId", GSportEventsManager.getInstance().getNextBonusOrder().getId());
            }
            rows.put(row);
            request.put("rows", rows);
            request.put("selections", selections);
            request.put("userToken", AppContext.current.userToken);
            request.put("betBuilderModel", betBuilderModel);
            if (authorizationKey != null) {
                request.put("authorizationKey", authorizationKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Runs in two phases. While the connection is down it reschedules itself every 5000 ms through
     * a dispatcher runnable. Once the connection is back, it asks the server for the last order
     * instead of resending, so an order that may already have gone through is not placed twice.
     */
    private void waitForInternetRecoveryAndGetLastOrder(JSONObject jsonParams, ApiRequestToken requestToken, boolean internetRecovered) {
        GSportsApiRunnableDispatcher retryRunnable = new GSportsApiRunnableDispatcher(this, jsonParams, requestToken, 0);
        m_waitForInternetRecoveredRunnable = retryRunnable;
        // Not recovered yet: post a fresh retry in 5000 ms. The runnable is kept in
        // m_waitForInternetRecoveredRunnable so cancelTryPrintTicketAfterNetworkLost can remove
        // it.
        if (!internetRecovered) {
            m_waitForInternetRecovered.postDelayed(retryRunnable, 5000L);
        } else {
            // Recovered: drop any pending retry and null the handler. After this, a later cancel
            // call or another recovery pass has no handler to post to.
            m_waitForInternetRecovered.removeCallbacks(retryRunnable);
            m_waitForInternetRecovered = null;
            // Check whether the last order on the server is the one sent before the connection dropped
            sendGetLastOrderRequest(new GSPortsApi_answerJson() {
                @Override
                public void answerReceived(ApiRequestToken token, JSONObject jsonObject) throws JSONException {
                    JSONObject order = jsonObject.getJSONObject("order");
                    String requestGuid = order.getString("requestGuid");
                    // The order counts as placed only when the server's last requestGuid equals
                    // the timeoutGuid sent with the original request. Any other order means this
                    // request never reached the server. jsonParams must therefore contain
                    // "timeoutGuid", or getString throws JSONException.
                    if (jsonParams.getString("timeoutGuid").compareTo(requestGuid) == 0) {
                        // userInfo is optional in the answer. It is applied only when it is
                        // present and not JSON null, so the balance shown matches the order that
                        // was found.
                        if (!jsonObject.isNull("userInfo")) {
                            UserInfoManager userInfoManager = UserInfoManager.getInstance();
                            JSONObject userInfo = jsonObject.getJSONObject("userInfo");
                            userInfoManager.updateUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, userInfo);
                        }
                        AppLogger.log("GSportAPI : execute order request success by checking last order requestGuid");
                        if (requestToken.m_listener != null) {
                            ((GSPortsApi_answerJson) requestToken.m_listener).answerReceived(requestToken, order);
                        }
                    } else {
                        AppLogger.log("GSport : execute order answer received but I am unable to decode it...");
                        if (requestToken.m_listener != null) {
                            ((GSPortsApi_answerJson) requestToken.m_listener)
                                    .answerFailed(requestToken, "Unable to place bet. Connexion issues");
                        }
                    }
                    // Both outcomes remove the token, so a request is never left in progress after
                    // the last-order check answers.
                    GSportsApiManager.this.m_requestInProgress.remove(requestToken);
                }

                @Override
                public void answerFailed(ApiRequestToken token, Object reason) {
                    AppLogger.log("GSportAPI = : execute order failed && getLastOrder failed");
                    if (requestToken.m_listener != null) {
                        ((GSPortsApi_answerJson) requestToken.m_listener)
                                .answerFailed(requestToken,
                                        GSportsApiManager.this.m_context.getString(R.string.internet_connection_error));
                    }
                    // If the last-order lookup also fails, the caller gets a plain connection
                    // error. No order state can be confirmed.
                    GSportsApiManager.this.m_requestInProgress.remove(requestToken);
                }
            });
        }
    }

    /**
     * Stops the periodic wait for recovery. It is safe to call when no wait is pending, because
     * the handler is null-checked first.
     */
    public void cancelTryPrintTicketAfterNetworkLost() {
        Handler waitForInternetRecovered = this.m_waitForInternetRecovered;
        if (waitForInternetRecovered != null) {
            waitForInternetRecovered.removeCallbacks(m_waitForInternetRecoveredRunnable);
        }
        this.m_waitForInternetRecovered = null;
    }

    /**
     * Returns null, and sends nothing, when there is no internet or no terminal security code.
     * Callers must treat null as "not sent".
     */
    public ApiRequestToken getGetVoucherAmounts(GSPortsApi_answerJson listener) {
        if (!NetworkStateService.getInstance().getIsInternetAvailable()) {
            return null;
        }
        if (AppContext.current.terminalSecurityCode == null) {
            return null;
        }


        ApiRequestToken requestToken = generateNewRequestToken(listener, "getVoucherAmounts");

        final String url = "https://api.terminal.example/mservices/payment/voucher/api/voucher/amount/values";

        AppLogger.log("SEND REQUEST : GetVoucherAmounts");
        JsonObjectRequest l_request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new GSportsApiDispatchListener(this, requestToken, 2),
                new GSportsApiDispatchListener(this, requestToken, 3)
        ) {
            /**
             * Passing some request headers
             *
             */
            @Override
            public Map<String, String> getHeaders() {
                // Headers are built on every send, so they pick up the current user token and
                // terminal code at that moment.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", AppContext.current.userToken);
                headers.put("BrandId", "1001");
                headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
                        "Terminal", AppContext.current.terminalSecurityCode, "ChannelId", "3"));
                return headers;
            }
        };
        l_request.setRetryPolicy(m_defaultRetryPolicy);
        CrashReportingSetup.getInstance(m_context).addToRequestQueue(l_request);
        return requestToken;
    }

    /**
     * Same preconditions as getGetVoucherAmounts: null means the request was not sent. The barcode
     * is concatenated into the query string unencoded.
     */
    public ApiRequestToken getOrderRequest(GSPortsApi_answerJson listener, final String barcode) {
        if (!NetworkStateService.getInstance().getIsInternetAvailable()) {
            return null;
        }
        if (AppContext.current.terminalSecurityCode == null) {
            return null;
        }


        ApiRequestToken requestToken = generateNewRequestToken(listener, "order");

        final String url = "https://api.terminal.example/services/epapi/bet/GetBetOrderData?UserToken="
                + AppContext.current.userToken + "&barcode=" + barcode
                + "&language=en&terminalSecurityCode=" + AppContext.current.terminalSecurityCode;


        AppLogger.log("SEND REQUEST : GetOrder barcode: "+barcode);
        JsonObjectRequest l_request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new GSportsApiResponseDispatcher(this, requestToken, 4),
                new GSportsApiResponseDispatcher(this, requestToken, 5)
        ) {
            /**
             * Passing some request headers
             *
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", AppContext.current.userToken);
                headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
                        "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                headers.put("ChannelId", "3");
                headers.put("terminal", AppContext.current.terminalSecurityCode);
                return headers;
            }
        };
        l_request.setRetryPolicy(m_defaultRetryPolicy);
        CrashReportingSetup.getInstance(m_context).addToRequestQueue(l_request);
        return requestToken;
    }

    /**
     * Maps a server error code to a localized message. Several codes share one message, for
     * example 2 and 230. Any unlisted code, including 0 and negative values, yields unknown_error.
     */
    public String getServerError(int errorCode) {
        switch (errorCode) {
            case 1:
                return m_context.getString(R.string.database_error);

            case 2:
            case 230:
                return m_context.getString(R.string.general_error);

            case 3:
                return m_context.getString(R.string.bad_server_request);

            case 100:
                return m_context.getString(R.string.user_token_invalid);

            case 101:
                return m_context.getString(R.string.terminal_token_invalid);

            case 102:
                return m_context.getString(R.string.terminal_token_already_in_use);

            case 103:
                return m_context.getString(R.string.wrong_credentials);

            case 104:
                return m_context.getString(R.string.no_open_shift_for_terminal_user);

            case 105:
                return m_context.getString(R.string.logout_failed);

            case 110:
                return m_context.getString(R.string.cant_find_shift);

            case 111:
                return m_context.getString(R.string.shift_already_closed);

            case 112:
                return m_context.getString(R.string.cant_find_user_in_current_shift);

            case 113:
                return m_context.getString(R.string.not_all_employees_finished_their_shift);

            case 114:
                return m_context.getString(R.string.cant_stop_manager_shift);

            case 120:
                return m_context.getString(R.string.username_already_exists);

            case 121:
                return m_context.getString(R.string.email_already_exists);

            case 122:
                return m_context.getString(R.string.failed_to_change_password);

            case 200:
                return m_context.getString(R.string.order_validation_error);

            case 201:
                return m_context.getString(R.string.order_not_found);

            case 202:
                return m_context.getString(R.string.order_can_not_payout);

            case 203:
                return m_context.getString(R.string.order_has_been_reprint);

            case 10:
            case 1001:
                return m_context.getString(R.string.data_validation_error);

            case 231:
                return m_context.getString(R.string.server_error);

            case 232:
                return m_context.getString(R.string.price_cap_hit);

            case 240:
                return m_context.getString(R.string.event_not_found);

            case 241:
                return m_context.getString(R.string.odd_price_has_changed);

            case 242:
                return m_context.getString(R.string.limitation_failed);

            case 7:
                return m_context.getString(R.string.event_doesnt_exist);

            case 410:
                return m_context.getString(R.string.insert_withdraw_failed);

            case 411:
                return m_context.getString(R.string.commit_withdraw_failed);

            case 8:
                return m_context.getString(R.string.no_permission);

            case 9:
                return m_context.getString(R.string.duplicate_data);

            case 11:
                return m_context.getString(R.string.convertor_error);

            case 16:
                return m_context.getString(R.string.changement_appeared_in_your_bet);

            case 300:
                return m_context.getString(R.string.terminal_not_found);

            case 301:
                return m_context.getString(R.string.terminal_already_register);

            case 302:
                return m_context.getString(R.string.terminal_is_not_active);

            case 250:
                return m_context.getString(R.string.min_bet_limit);

            case 251:
                return m_context.getString(R.string.max_bet_limit);

            case 252:
                return m_context.getString(R.string.over_credit_limit);

            case 253:
                return m_context.getString(R.string.event_status_disabled);

            case 254:
                return m_context.getString(R.string.bet_type_status_disabled);

            case 255:
                return m_context.getString(R.string.odd_status_disabled);

            case 256:
                return m_context.getString(R.string.event_score_changed);

            case 260:
                return m_context.getString(R.string.place_bet_failed);

            case 500:
                return m_context.getString(R.string.already_activated);

            case 501:
                return m_context.getString(R.string.user_not_found);

            case 126:
                return m_context.getString(R.string.please_change_password);

            case 419:
                return m_context.getString(R.string.under_minimum_deposit_amount);

            case 420:
                return m_context.getString(R.string.over_maximum_deposit_amount);

            case 400:
                return m_context.getString(R.string.not_enough_money);

            case 422:
                return m_context.getString(R.string.customer_has_reached_the_daily_limit);

            case 1000:
                return m_context.getString(R.string.api_error);

            case 1003:
                return m_context.getString(R.string.withdraw_code_error);

            case 412:
                return m_context.getString(R.string.currency_not_match);

            case 905:
                return m_context.getString(R.string.AMOUNT_EXCEED_THE_MAX_AMOUNT);

            case 906:
                return m_context.getString(R.string.MONTH_NOT_OPENED_FOR_EXPENSE_REQUEST);

            case 907:
                return m_context.getString(R.string.NUM_OF_REQUESTS_EXCEEDED_PERIOD_LIMIT);

            case 910:
                return m_context.getString(R.string.REGION_NOT_PERMITTED_FOR_EXPENSE_REQUEST);

            case 800:
                return m_context.getString(R.string.PREPAID_CODE_NOT_EXISTS);

            case 801:
                return m_context.getString(R.string.PREPAID_IS_CONVERTED);

            case 802:
                return m_context.getString(R.string.NO_PERMISSION_FOR_PREPAID_USER);

            case 806:
                return m_context.getString(R.string.REQUESTED_AMOUNT_IS_LESS_THAN_THE_MINIMUM_ONLINE_BET);

            case 807:
                return m_context.getString(R.string.PREPAID_WITHDRAW_BRANCH_RESTRICTION);

            case 3006:
                return m_context.getString(R.string.invalid_stake_per_ticket);

            case 3007:
                return m_context.getString(R.string.over_ticket_number_limit);

            case 3008:
                return m_context.getString(R.string.not_enough_tickets_available);

            case 3010:
                return m_context.getString(R.string.game_is_not_available_at_the_moment);

            case 3001:
                return m_context.getString(R.string.invalid_fast_game_id);

            case 280:
                return m_context.getString(R.string.pool_not_open);

            case 281:
                return m_context.getString(R.string.pool_line_limit_hit);

            case 602:
                return m_context.getString(R.string.PLACE_BET_FAILED_CONDITION_NOT_MATCH);

            case 1501:
                return m_context.getString(R.string.some_of_the_markets_are_closed_for_betting_at_the_moment_please_try_again_later);

            case 1502:
                return m_context.getString(R.string.turbo_cash_out_is_not_available_for_tickets_containing_bonus_money);

            case 1504:
            case 1508:
                return m_context.getString(R.string.order_is_not_eligible_for_cash_out);

            case 1503:
                return m_context.getString(R.string.turbo_cash_out_is_not_available_at_the_moment_please_try_again_later);

            case 1505:
                return m_context.getString(R.string.cash_out_amount_changed_show_alert_for_the_user);

            default:
                break;
        }

        return m_context.getString(R.string.unknown_error);
    }
}
