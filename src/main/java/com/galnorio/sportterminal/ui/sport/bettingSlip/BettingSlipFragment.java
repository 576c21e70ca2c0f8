/*
 * Shows the betting slip: one list row per regular selection, plus a single placeholder row that
 * hosts a bet builder widget running in a long-lived WebView. Regular selections come from
 * GSportEventsManager's betting slip map. Booked bet builder events are sent into the widget as
 * JSON. The widget reports back through two JavaScript bridges, one for callbacks and one that
 * performs HTTPS requests on its behalf. Total odds are the product of every row's price and the
 * widget's combined odds, and the payout is stake times odds, capped at the user's maximum win.
 * Placing a bet runs a chain of permission, stake, credit, limit and bonus checks before the
 * place-bet dialog opens. Static flags shared across instances, together with the accept-changes
 * mode, decide whether clicks are ignored and whether the place button re-checks suspended or
 * closed events before it acts again.
 */
package com.galnorio.sportterminal.ui.sport.bettingSlip;

import androidx.core.content.res.ResourcesCompat;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;



import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;
import androidx.work.PreferencesUtils;


import com.google.gson.Gson;
import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.event.Live;
import com.galnorio.common.model.event.Odd;
import com.galnorio.common.sportService.EventDataObject;
import com.galnorio.common.user.Permission;
import com.galnorio.common.user.User;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.authorizations.AuthorizationManager;
import com.galnorio.sportterminal.bet.NextBetBonus;
import com.galnorio.sportterminal.bet.NextBonusOrder;
import com.galnorio.sportterminal.initialization.GSportApplication;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;
import com.galnorio.sportterminal.ui.betBuilder.BetBuilderEventBooked;
import com.galnorio.sportterminal.ui.betBuilder.Selection;
import com.galnorio.sportterminal.ui.sport.bettingSlip.acceptAllChanges.AcceptAllChangesDialogFragment;
import com.galnorio.sportterminal.util.CommonUtils;


import app.data.AppContext;
import app.data.DateFormatter;
import app.data.RealmProvider;
import app.data.TerminalSession;

import app.eventsync.EventSyncManager;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.TlsSocketFactory;

/**
 * Fragment lifecycle, manager callbacks, stake text watching, item button callbacks and the
 * accept-all-changes dialog all meet in this one class, so most methods read or write the same
 * fields.
 */
public class BettingSlipFragment extends ListFragment implements GSportEventsManager.GSportEventsManagerInterface, View.OnClickListener, TextWatcher, BettingSlipItem.BetSlipItemInterface, AcceptAllChangesDialogFragment.AcceptAllChangesInterface {

    private GSportsActivityInterface m_activityListener;

    private TextView m_oddsTextView;
    private TextView m_payoutTextView;
    private EditText m_stakeEditText;

    /**
     * Input filter for the stake field. A trailing '#' or '*' is cut off, so typing "5#" inserts
     * "5". Returning null keeps the input as typed.
     */
    private final InputFilter filter = (source, start, end, dest, dstart, dend) -> {
        String stakeString = source.toString();
        // Both characters are dropped here because they are not digits or a decimal point.
        if (stakeString.endsWith("#") || stakeString.endsWith("*")) {
            return source.subSequence(0, source.length() - 1);
        }
        // A stake holds one decimal point at most.
        if (stakeString.contains(".") && dest.toString().contains(".")) {
            // Returning an empty string rejects the insertion. Typing "." while the field already
            // holds "12.5" leaves the field unchanged.
            return "";
        }
        return null;
    };

    private View m_fragment;
    private BettingSlipArrayAdapter m_bettingSlipAdapter;
    /**
     * The stake as digits and at most one point, with grouping commas removed. Payout and
     * place-bet code parse this value, not the formatted field text.
     */
    private String m_stakeText = "";
    /**
     * True when the last change inserted at most one character. afterTextChanged then keeps a
     * typed decimal part as it is instead of reformatting it.
     */
    private boolean m_isStakeTyped = false;
    /**
     * Tracks whether the stake field is styled as active. The touch handler clears the stake only
     * when this is false.
     */
    private boolean m_isStakeHasFocus = false;
    /**
     * When true, the place-bet button acts as "accept all changes", and onPlaceBetClick takes its
     * second branch.
     */
    private boolean m_isAcceptChanges = false;
    /**
     * Starts true but becomes false in setSellTicketsPermission unless a SELL_TICKETS permission
     * of level 15 or above is found.
     */
    private boolean m_isSellingTicketsAuthorized = true;
    private BettingSlipApiInterface m_listener;
    private CountDownTimer m_authorizationApprovedCountDown;
    /**
     * These static flags are shared by every instance of the fragment. s_isInPlaceBetProcess makes
     * onClick ignore all buttons until a cancel or confirm path clears it.
     */
    public static boolean s_isInPlaceBetAfterAuthorizationApproved = false;
    /**
     * When true, checkSuspendedAndClosedEventsClean skips its Realm scan.
     * checkIfSuspendedOrClosedEvents sets it to false, and confirmRemoveSuspendedAndClosedEvents
     * sets it back to true.
     */
    public static boolean s_isFirstPlaceBet = true;
    public static boolean s_isInPlaceBetProcess = false;

    private String TAG = "BettingSlipFragment";
    private WebView m_persistentWebView;
    private boolean m_isWebViewInitialized = false;
    /**
     * Set by the widget's onWidgetMounted callback and reset whenever the page is reconfigured.
     * doAddBets sends bets only while this is true.
     */
    private boolean m_isBetbuilderWidgetMounted = false;
    /**
     * Product of the widget's per-event odds from its last state report. 0 means there are no
     * widget odds, and updateTotalBettingSlipInfo then ignores it.
     */
    private double totalBetbuilderOdds = 0.00;
    /**
     * True when the WebView exists but could not be configured yet because the settings were
     * missing. onResume and onBetbuilderSettingsReady retry while it is set.
     */
    private boolean m_isWebViewConfigurationPending = false;

    /**
     * All three widget URLs must be stored and non-empty. An empty string counts the same as a
     * missing value.
     */
    private boolean areBetbuilderSettingsAvailable() {
        if (getContext() == null) {
            return false;
        }

        String js = PreferencesUtils.getString(getContext(), "betbuilder_js_url");
        String css = PreferencesUtils.getString(getContext(), "betbuilder_css_url");
        String api = PreferencesUtils.getString(getContext(), "betbuilder_calculation_api_url");

        return js != null
                && !js.isEmpty()
                && css != null
                && !css.isEmpty()
                && api != null
                && !api.isEmpty();
    }

    /**
     * Resets the widget page. The mounted flag is cleared first, so no bets are sent until the new
     * page reports onWidgetMounted again.
     */
    private void configureWebView(WebView webView) {
        m_isBetbuilderWidgetMounted = false;

        webView.destroyDrawingCache();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        // No cache, together with the wiping of storage, cache, history and form data below, makes
        // each configuration load the widget page fresh.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);

        WebStorage.getInstance().deleteAllData();

        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();

        Bundle savedState = new Bundle();
        // Passes an empty Bundle to restoreState, so no saved navigation state is reapplied to the
        // view.
        webView.restoreState(savedState);

        // The template read from assets holds placeholders, which are filled from stored
        // preferences before the page is loaded.
        String html = loadHtmlFromAssets("BetBuilder/bet-builder-with-callbacks-dynamic.html");

        // String.replace substitutes every occurrence of each placeholder. The brand id is a fixed
        // value written into the page as it stands.
        html = html
                .replace("__WIDGET_JS__", PreferencesUtils.getString(getContext(), "betbuilder_js_url"))
                .replace("__WIDGET_CSS__", PreferencesUtils.getString(getContext(), "betbuilder_css_url"))
                .replace("__WIDGET_CALCULATION_API__", PreferencesUtils.getString(getContext(), "betbuilder_calculation_api_url"))
                .replace("__BRAND_ID__", "1001");

        // The asset folder is used as base URL, so relative references inside the template resolve
        // against the bundled BetBuilder assets.
        webView.loadDataWithBaseURL("file:///android_asset/BetBuilder/", html, "text/html", "UTF-8", null);
        // The page script reaches the two bridge objects by these names. onDestroy removes them
        // under the same names.
        webView.addJavascriptInterface(jsInterface, "AndroidBridge");
        webView.addJavascriptInterface(jsFetchInterface, "AndroidFetchBridge");
    }

    /**
     * Allows a URL only when it uses https and matches the stored calculation API URL in protocol,
     * host (ignoring case) and effective port. Any path is accepted.
     */
    private boolean isCalculationApiOrigin(URL target) {
        String api = PreferencesUtils.getString(getActivity().getApplicationContext(), "betbuilder_calculation_api_url");
        if (api == null || api.isEmpty()) {
            return false;
        }
        try {
            URL base = new URL(api);
            int basePort = base.getPort() == -1 ? base.getDefaultPort() : base.getPort();
            int targetPort = target.getPort() == -1 ? target.getDefaultPort() : target.getPort();
            // A URL with any other protocol is refused even when the stored base uses that same
            // protocol.
            return "https".equalsIgnoreCase(target.getProtocol())
                    && base.getProtocol().equalsIgnoreCase(target.getProtocol())
                    && base.getHost().equalsIgnoreCase(target.getHost())
                    && basePort == targetPort;
        } catch (MalformedURLException e) {
            // An unparsable stored base URL refuses every request.
            return false;
        }
    }

    /**
     * Bridge that lets the widget's script make HTTP requests through the app. It accepts only
     * URLs on the calculation API origin and always returns a string to the caller.
     */
    public class JSFetchInterface {
        /**
         * The options argument is a JSON object with optional "method", "headers" and "body"
         * fields. It is parsed first, so malformed JSON ends in the error reply below.
         */
        @JavascriptInterface
        public String fetchRequest(String url, String jsonOptions) {
            try {
                JSONObject options = new JSONObject(jsonOptions);
                String method = options.optString("method", "GET");
                JSONObject headersJson = options.optJSONObject("headers");
                // With a null fallback, a missing "body" stays null, and then nothing is written
                // to the request.
                String body = options.optString("body", null);

                URL target = new URL(url);
                // The origin check runs before any connection is opened. A refused URL leaves
                // through the catch block as an error JSON.
                if (!isCalculationApiOrigin(target)) {
                    throw new IllegalArgumentException("Request URL is not allowed");
                }

                HttpsURLConnection conn = (HttpsURLConnection) target.openConnection();
                // The connection uses the app's TlsSocketFactory. Connect and read timeouts are 30
                // seconds each.
                conn.setSSLSocketFactory(new TlsSocketFactory(getActivity().getApplicationContext(), 3));
                conn.setRequestMethod(method);
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setDoInput(true);

                // Each header value is read with getString, so a header holding a non-string JSON
                // value is converted to text before it is set.
                if (headersJson != null) {
                    Iterator<String> keys = headersJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        conn.setRequestProperty(key, headersJson.getString(key));
                    }
                }

                // A body is written only for POST or PUT. For example, a GET that carries a body
                // sends no payload.
                if (body != null && (method.equalsIgnoreCase("POST") || method.equalsIgnoreCase("PUT"))) {
                    conn.setDoOutput(true);
                    OutputStream os = conn.getOutputStream();
                    byte[] input = body.getBytes("UTF-8");
                    os.write(input);
                    os.close();
                }

                // Status codes from 200 to 399 read the normal stream. Any other status reads the
                // error stream, so the widget receives the server's error body as if it were a
                // normal reply.
                int status = conn.getResponseCode();
                InputStream is = status >= 200 && status < 400 ? conn.getInputStream() : conn.getErrorStream();

                // Lines are joined without separators, so a multi-line JSON reply comes back as
                // one line.
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                return sb.toString();

            } catch (Exception e) {
                // Any failure is reported as {"error": message}. JSONObject.quote escapes the
                // message, and a null message becomes the text "null".
                return "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
            }
        }
    }

    public class JSInterface {

        /**
         * When the page signals it is mounted, the handling is moved to the UI thread, where the
         * mounted flag is set.
         */
        @JavascriptInterface
        public void onWidgetMounted() {
            getActivity().runOnUiThread(() -> doOnWidgetMounted());
        }

        @JavascriptInterface
        public void onBetAdded(String bet) {
        }

        @JavascriptInterface
        public void onBetRemove(String bet) {
        }

        @JavascriptInterface
        public void onClearAll(String string) {
        }

        @JavascriptInterface
        public void onRecalculate(String string) {
        }

        @JavascriptInterface
        public void onError(String string) {
        }

        @JavascriptInterface
        public void onError(String string, String stringfy) {
        }

        /**
         * Called with the removed event id as text. A non-numeric id throws NumberFormatException
         * back to the bridge. The map removal itself runs on the bridge thread.
         */
        @JavascriptInterface
        public void onEventRemove(String event) {
            Long eventId = Long.valueOf(event);
            GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().remove(eventId);
            // The placeholder row is removed only when no booked bet builder events remain.
            if (GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().isEmpty()) {
                if (m_bettingSlipAdapter != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_bettingSlipAdapter.removeHtmlRowIfExists();
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void onEventSelected(String string) {
        }

        @JavascriptInterface
        public void onCultureChanged(String string) {
        }

        @JavascriptInterface
        public void onCultureDisable(String string) {
        }

        /**
         * Handles the widget's full state report. The "bets" array decides whether the placeholder
         * row should exist, and "totalOdds" supplies the per-event odds that feed the slip totals.
         */
        @JavascriptInterface
        public void onStateChanged(String string) {
            try {
                JSONObject json = new JSONObject(string);
                JSONArray betsArray = json.getJSONArray("bets");

                // The final copy lets the Runnable below capture the array.
                final JSONArray bets = betsArray;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // No bets means the placeholder row is removed. Otherwise the row is
                        // added, or moved to the bottom if it is already present.
                        if (bets.length() == 0) {
                            if (m_bettingSlipAdapter != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        m_bettingSlipAdapter.removeHtmlRowIfExists();
                                    }
                                });
                            }
                        } else if (bets.length() > 0) {
                            if (!m_bettingSlipAdapter.containsHtmlRow()) {
                                m_bettingSlipAdapter.add(BettingSlipItem.makeHtmlPlaceholder());
                            } else {
                                m_bettingSlipAdapter.ensureHtmlRowAtBottom();
                            }
                        }
                    }
                });

                // 0.0 serves as "nothing multiplied yet". The first positive odd replaces it
                // instead of being multiplied into zero.
                Double liveOdd = 0.0;

                JSONArray totalOdds = json.getJSONArray("totalOdds");

                // Bets without total odds means the widget has not finished calculating. The
                // method returns here and keeps the previous totalBetbuilderOdds.
                if (betsArray.length() > 0 && totalOdds.length() == 0) {
                    return;
                }

                for (int i = 0; i < totalOdds.length(); i++) {
                    JSONObject item = totalOdds.getJSONObject(i);
                    String eventId = item.getString("eventId");
                    double odd = item.getDouble("odd");

                    // Non-positive odds are skipped. For example, odds 1.5, 2.0 and 0 give 1.5 ×
                    // 2.0 = 3.0.
                    if(odd > 0) {
                        if (liveOdd == 0.0) {
                            liveOdd = odd;
                        } else {
                            liveOdd = liveOdd * odd;
                        }

                        // The event id arrives as text and is parsed to the Long key of the booked
                        // events map. Ids with no booked entry are counted in the product but not
                        // stored.
                        BetBuilderEventBooked bookedEvent = GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().get(Long.parseLong(eventId));
                        if (bookedEvent != null) {
                            bookedEvent.setCalculatedOdds(odd);
                            GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().put(Long.parseLong(eventId), bookedEvent);
                        }
                    }
                }

                // Written on the bridge thread and read on the UI thread by
                // updateTotalBettingSlipInfo, which the next step schedules.
                totalBetbuilderOdds = liveOdd;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTotalBettingSlipInfo();
                    }
                });
            } catch (Exception e) {
                // Malformed widget state is ignored.
            }
        }

        /**
         * These four public entry points are called from Java code, not from the page. Each hands
         * its work to the UI thread, because the WebView may be touched only there.
         */
        public void clearAll() {
            getActivity().runOnUiThread(() -> doClearAll());
        }

        public void addBets(String betsJson) {
            getActivity().runOnUiThread(() -> doAddBets(betsJson));
        }

        public void recalculate(String betsJson) {
            getActivity().runOnUiThread(() -> doRecalculate(betsJson));
        }

        /**
         * A null id fails here, on the caller's thread, before anything is posted.
         */
        public void removeEvent(Long eventId) {
            Objects.requireNonNull(eventId);
            getActivity().runOnUiThread(() -> doRemoveEvent(eventId));
        }

        /**
         * Adds the given bets to the bet builder widget, or reconfigures the widget when it is not mounted.
         * This method should be called on the UI thread.
         *
         * @param betsJson the JSON string of bets to add
         */
        private void doAddBets(String betsJson) {
            // The bets are sent only when the page has mounted. Otherwise they are dropped, the
            // user is asked to try again, the booked events map is emptied, and the page is
            // reloaded.
            if (m_isBetbuilderWidgetMounted && m_persistentWebView != null) {
                executeAddBets(betsJson);
            } else {
                Toast.makeText(getActivity(), R.string.failed_to_add_bet_builder_events_try_again, Toast.LENGTH_LONG).show();
                // Clearing the map keeps the stored events in line with the widget, which received
                // none of these bets.
                GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().clear();
                if (m_persistentWebView == null) {
                    m_persistentWebView = new WebView(requireContext());
                }

                // In this branch the widget is never mounted at this point, so the WebView is
                // always reconfigured.
                if(!m_isBetbuilderWidgetMounted) {
                    configureWebView(m_persistentWebView);
                }
            }

        }

        /**
         * Calls the removeEvent function on the BetBuilder instance.
         * This method should be called from the UI thread.
         *
         * @param eventId the identifier of the event to be removed
         */
        private void doRemoveEvent(Long eventId) {
            // The id is written into the script as a bare number literal.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                m_persistentWebView.evaluateJavascript("window.betBuilderInstance.removeEvent(" + eventId + ");", null);
            } else {
                m_persistentWebView.loadUrl("javascript:window.betBuilderInstance.removeEvent(" + eventId + ");");
            }
        }

        /**
         * Handles the widget mounted event.
         * Sets the isBetbuilderWidgetMounted flag to true and clears all events from the bet builder instance.
         */
        private void doOnWidgetMounted() {
            // Clearing right after mounting makes the widget start empty. The events present are
            // then sent again by later add or recalculate calls.
            m_isBetbuilderWidgetMounted = true;
            jsInterface.clearAll();
        }

        /**
         * Calls the recalculate function on the BetBuilder instance.
         *
         * @param betsJson the JSON string of bets to recalculate
         */
        private void doRecalculate(String betsJson) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                m_persistentWebView.evaluateJavascript("window.betBuilderInstance.recalculate(" + betsJson + ");", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
            } else {
                m_persistentWebView.loadUrl("javascript:window.betBuilderInstance.recalculate(" + betsJson + ");");
            }
        }

        /**
         * Clears all the bets from the bet builder widget.
         * This method should be called on the UI thread.
         */
        private void doClearAll() {
            // From KitKat on, clearing goes through BettingSlipUtils. Older versions run the same
            // page function through a javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                BettingSlipUtils.clearBetBuilder(m_persistentWebView);
            } else {
                m_persistentWebView.loadUrl("javascript:window.betBuilderInstance.clearAll();");
            }
        }
    }

    /**
     * These two instances are the objects registered with the WebView in configureWebView.
     */
    JSInterface jsInterface = new JSInterface();
    JSFetchInterface jsFetchInterface = new JSFetchInterface();

    /**
     * Ensures the placeholder row is present and last. It then sends every selection of the booked
     * event to the widget in one batch.
     */
    @Override
    public void addBetbuilderEventToBettingSlip(BetBuilderEventBooked dtoResponse) {
        if (!m_bettingSlipAdapter.containsHtmlRow()) {
            m_bettingSlipAdapter.add(BettingSlipItem.makeHtmlPlaceholder());
        } else {
            m_bettingSlipAdapter.ensureHtmlRowAtBottom();
        }

        JSONArray bets = new JSONArray();
        try {
            for (Selection selection : dtoResponse.getSelections()) {
                bets.put(getBetJsonFromSelection(dtoResponse, selection));
            }
        } catch (JSONException e) {
            // A JSON error here is rethrown unchecked and ends this call.
            throw new RuntimeException(e);
        }
        // The send is queued for the UI thread and takes effect only if the widget is mounted by
        // then.
        jsInterface.addBets(bets.toString());

        m_bettingSlipAdapter.notifyDataSetChanged();


    }

    /**
     * Builds one widget bet from a selection. Ids are written as strings through "" concatenation,
     * and the flags mark the bet as open, not suspended and dirty.
     */
    private static JSONObject getBetJsonFromSelection(BetBuilderEventBooked dtoResponse, Selection selection) throws JSONException {
        JSONObject bet = new JSONObject();

        bet.put("id", "" + selection.getBetTypeId());
        bet.put("fixtureId", "" + dtoResponse.getFixtureId());
        bet.put("eventId", "" + dtoResponse.getBookedEvent().getId());
        bet.put("eventName", "");
        bet.put("eventSeperator", "-");
        bet.put("home", dtoResponse.getBookedEvent().getHome());
        bet.put("away", dtoResponse.getBookedEvent().getAway());
        bet.put("marketName", selection.getBetTypeName());
        // The selection's odd key is sent as the bet's selection name.
        bet.put("selectionName", selection.getOddKey());
        bet.put("odds", selection.getOddPrice());
        bet.put("line", selection.getOddLine());
        bet.put("closed", false);
        bet.put("suspended", false);
        bet.put("isDirty", true);

        // Both formatters use the device default time zone. "eventDate" carries the full date and
        // time, and "date" carries only hours and minutes.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        df.setTimeZone(TimeZone.getDefault());
        String eventDate = df.format(dtoResponse.getBookedEvent().getTime());

        DateFormat df2 = new SimpleDateFormat("HH:mm");
        df2.setTimeZone(TimeZone.getDefault());

        bet.put("date", df2.format(dtoResponse.getBookedEvent().getTime()));
        bet.put("eventDate", eventDate);
        return bet;
    }


    /*
    Calculates the total odds of the given bet builder events and updates the UI accordingly.
    It also loads the bets in the bet builder widget.
*/
    @Override
    public void addBetbuilderEventsToBettingSlip(List<BetBuilderEventBooked> dtoResponses) {
        // add a html row
        if (!m_bettingSlipAdapter.containsHtmlRow()) {
            // The placeholder row must exist before the widget's bets arrive, because the adapter
            // shows the WebView in that row.
            m_bettingSlipAdapter.add(BettingSlipItem.makeHtmlPlaceholder());
        } else {
            m_bettingSlipAdapter.ensureHtmlRowAtBottom();
        }

        JSONArray bets = new JSONArray();
        try {
            // Seeded with 0.0, so the first positive event odd replaces it. Events with odds 2.0
            // and 1.5 give 3.0.
            Double liveOdd = 0.0;
            for (BetBuilderEventBooked dtoResponse : dtoResponses) {
                // Null entries or entries without selections are skipped and add no odds.
                if (dtoResponse == null || dtoResponse.getSelections() == null) {
                    continue;
                }

                double eventOdds = dtoResponse.getCalculatedOdds();
                if(eventOdds > 0) {
                    if (liveOdd == 0.0) {
                        liveOdd = eventOdds;
                    } else {
                        liveOdd = liveOdd * eventOdds;
                    }
                }

                for (Selection selection : dtoResponse.getSelections()) {
                    bets.put(getBetJsonFromSelection(dtoResponse, selection));
                }
            }

            // The totals are refreshed from the precomputed odds at once, without waiting for the
            // widget's own state report.
            totalBetbuilderOdds = liveOdd;
            updateTotalBettingSlipInfo();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // Nothing is sent when no selection was collected.
        if (bets.length() > 0) {
            jsInterface.addBets(bets.toString());
        }




        m_bettingSlipAdapter.notifyDataSetChanged();


    }

    /**
     * Exposes the adapter so other code can read or change the slip rows directly.
     */
    public BettingSlipArrayAdapter getBettingSlipArrayAdapter() {
        return m_bettingSlipAdapter;
    }

    /**
     * Implemented by GSportsApiManager, which onCreateView assigns to m_listener.
     */
    public interface BettingSlipApiInterface
    {
        public void stopExecuteOrderTimeout();
    }

    /**
     * Rewrites the field with grouping separators after every change. Typed "1234.5" (one key at a
     * time) becomes "1,234" + ".5" = "1,234.5". A pasted "1234.56" is formatted whole as
     * "1,234.56".
     */
    @Override
    public void afterTextChanged(Editable s) {
        String stakeFormatted = "";
        if (!m_stakeText.isEmpty()) {
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
            try {
                // The decimal part is kept as typed only for single-key input. This keeps a
                // trailing "5." or "5.0" from being reformatted to "5" while the user types.
                int dotIndex = m_isStakeTyped ? m_stakeText.indexOf('.') : -1;
                if (dotIndex >= 0) {
                    stakeFormatted = numberFormat.format(Double.parseDouble(m_stakeText.substring(0, dotIndex))) + m_stakeText.substring(dotIndex);
                } else {
                    stakeFormatted = numberFormat.format(Double.parseDouble(m_stakeText));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // A null result makes the field end up empty, because nothing is appended after
                // the clear.
                stakeFormatted = null;
            }
        }

        // The watcher is detached while the text is rewritten. Otherwise clear and append would
        // call back into this method without end.
        m_stakeEditText.removeTextChangedListener(this);

        m_stakeEditText.getText().clear();
        if (stakeFormatted != null) {
            m_stakeEditText.append(stakeFormatted);
        }

        m_stakeEditText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Runs before afterTextChanged and stores the comma-free stake, so payout math never sees
     * grouping separators.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        m_stakeText = s.toString().replace(",","");
        // A key typed one at a time keeps its point and decimals as typed; a whole value set at
        // once is formatted as a number.
        m_isStakeTyped = count <= 1;
        // A leading point is dropped from the stored value only, so ".5" is kept as "5" while the
        // field still shows the point.
        if(m_stakeText.startsWith(".")){
            m_stakeText=m_stakeText.substring(1);
        }
        // The payout is refreshed on every keystroke, using the stake stored just above.
        updatePayout();
    }

    /**
     * Deletes the last character of the field. This goes through the watcher, so the value is
     * reformatted and the payout recomputed.
     */
    public void removeStakeText() {

        int TxtLength = m_stakeEditText.getText().length();
        if (TxtLength > 0) {
            m_stakeEditText.getText().delete(TxtLength - 1, TxtLength);
        }
    }

    /**
     * Appends to the existing text, so callers that want a fresh value must call initStakeAmount
     * first, as updateBetSlipForApprovedAuthorization does.
     */
    public void setStakeText(String stakeText) {
        m_stakeEditText.append(stakeText);
    }

    /**
     * Returns the comma-free stake, for example "1234.5".
     */
    public String getStakeAmount() {
        return m_stakeText;
    }

    /**
     * Returns the field text as shown, with US grouping commas, for example "1,234.5".
     */
    public String getStakeUSAmount() {
        return m_stakeEditText.getText().toString();
    }

    public String getPayoutAmount() {
        return m_payoutTextView.getText().toString();
    }

    public WebView getPersistentWebView() {
        return m_persistentWebView;
    }

    /**
     * While a bet is being placed, every button handled here is ignored.
     */
    @Override
    public void onClick(final View v) {
        if (!s_isInPlaceBetProcess) {
            switch (v.getId()) {
                case R.id.betting_slip_item_bin:
                    if (v.getTag() != null && v.getTag() instanceof BettingSlipItem) {

                        // Rows cannot be removed while a bet is being placed after an
                        // authorization was approved.
                        if (s_isInPlaceBetAfterAuthorizationApproved == false) {
                            final BettingSlipItem bettingSlipItem = (BettingSlipItem) v.getTag();
                            // The removal is handed to GSportEventsManager by event id, not
                            // applied to the adapter here.
                            GSportEventsManager.getInstance().removeBettingSlipItem(bettingSlipItem.getEventId());
                        }
                    }

                    break;

                case R.id.bet_slip_list_less:

                    if (m_activityListener != null) {
                        m_activityListener.onShowEventFragmentFromBetSlip();
                    }

                    break;

                // Empties the slip completely: booking code, regular and bet builder events,
                // widget content and selected odds. Then the list, totals and stake are reset.
                case R.id.bet_slip_list_reset:

                    GSportEventsManager.getInstance().setBookingCode(null);
                    GSportEventsManager.getInstance().getBettingSlipEvents().clear();
                    GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().clear();
                    clearBetbuilderWidgetEvents();
                    GSportEventsManager.getInstance().getSelectedodds().clear();

                    // A pending order authorization is cancelled without keeping the stake, which
                    // matches the stake reset that follows.
                    if (AuthorizationManager.getInstance().getAuthorizationKey() != null) {

                        cancelAuthorizationApproved(false);
                    }

                    getBettingSlipArrayAdapter().clear();
                    updateTotalBettingSlipInfo();
                    getBettingSlipArrayAdapter().notifyDataSetChanged();
                    initStakeAmount();
                    break;
                case R.id.betting_slip_layout_cancel_authorization_approved:
                    // check authorization approved flow.
                    if (AuthorizationManager.getInstance().getAuthorizationKey() != null) {
                        // user click on cancel authorization button.
                        removeAuthorizationApprovedDesign();
                        // This button serves two purposes. With an authorization pending it
                        // cancels the authorization and keeps the stake. Otherwise, when a bonus
                        // order is active, it removes the bonus.
                        cancelAuthorizationApproved(true);
                    } else { // cancel the bet bonus
                        if (GSportEventsManager.getInstance().getNextBonusOrder() != null) {
                            cleanNextBetBonus();
                        }
                    }

                    break;

                // The place-bet button gets its listener only when selling is permitted, as set in
                // setSellTicketsPermission.
                case R.id.betting_slip_place_bet_button:
                    onPlaceBetClick();
                    break;
            }
        }
    }

    /**
     * Recomputes only the payout, from the manager's total odds string and the stored stake. Stake
     * 10 and odds 2.5 give 25. With a bonus of 5, (10 + 5) × 2.5 gives 37.5.
     */
    private void updatePayout() {
        double payout;
        double odds = 0;
        // Show payout only when there are odds and a stake.
        if (!m_oddsTextView.getText().toString().isEmpty() && !m_stakeText.isEmpty()) {
            try {
                NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
                // The total odds string is US-formatted with grouping, so it is parsed with the
                // same locale. On a parse failure odds stay 0 and the payout becomes 0.
                odds = nf.parse(GSportEventsManager.getInstance().getTotalOdds()).doubleValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (GSportEventsManager.getInstance().getNextBonusOrder() == null) {
                payout = Double.parseDouble(m_stakeText) * odds;
            } else {
                // A bonus order adds its bonus to the stake before multiplying by the odds.
                payout = (Double.parseDouble(m_stakeText) + GSportEventsManager.getInstance().getNextBonusOrder().getBonus()) * odds;
            }
            NumberFormat formatter = NumberFormat.getInstance(Locale.US);

            // The payout never shows more than the first user's maximum amount to win.
            if (payout > TerminalSession.getInstance().users.getUsers().get(0).getData().getMaxAmountToWin()) {
                payout = TerminalSession.getInstance().users.getUsers().get(0).getData().getMaxAmountToWin();
            }
            m_payoutTextView.setText(CommonUtils.getDecimalFormattedOddNumber(Double.toString(payout)));
        } else {
            m_payoutTextView.setText(CommonUtils.getDecimalFormattedOddNumber("0"));
        }
    }

    /**
     * The host activity must implement GSportsActivityInterface. Otherwise attaching fails with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            m_activityListener = (GSportsActivityInterface) context;
        } catch(ClassCastException e) {
            throw new ClassCastException(context + "must implement GSportActivity Interface");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The WebView is created only once per fragment instance. On later view creations the
        // existing one is kept, and only its events are cleared.
        if (m_persistentWebView == null) {
            m_persistentWebView = new WebView(requireContext());

            // Without widget URLs the WebView stays blank and configuration is marked pending.
            boolean settingsReady = areBetbuilderSettingsAvailable();

            if (settingsReady) {
                configureWebView(m_persistentWebView);
                m_isWebViewInitialized = true;
                m_isWebViewConfigurationPending = false;
            } else {
                m_isWebViewConfigurationPending = true;
            }
        } else {
            // Clear events if already exists
            clearBetbuilderWidgetEvents();
        }

        m_fragment = inflater.inflate(R.layout.bet_slip_fragment, container,false);
        // The fragment registers as a listener, so add and remove callbacks from the manager reach
        // this instance.
        GSportEventsManager.getInstance().addSportEventsListener(this);
        if (getContext() != null) {
            String selectionTitle = getContext().getString(R.string.selection);
            ((TextView) m_fragment.findViewById(R.id.betting_slip_title)).setText(String.format(Locale.getDefault(), "%s(%d)", selectionTitle, GSportEventsManager.getInstance().getBettingSlipEvents().size()));
        }

        m_oddsTextView = (TextView) m_fragment.findViewById(R.id.betting_slip_odds_total);
        m_payoutTextView = (TextView) m_fragment.findViewById(R.id.betting_slip_payout_total);
        m_stakeEditText = (EditText) m_fragment.findViewById(R.id.betting_slip_stake_edit_text);

        // only digits and dec seperator can be inputted
        boolean sign = false; //disables ±
        boolean dec = true; //enables the decimal point
        // Digits and one decimal point, with no sign. The filter set below additionally limits the
        // number of points.
        m_stakeEditText.setKeyListener(DigitsKeyListener.getInstance(sign,dec));

        // TYPE_NULL keeps the soft keyboard closed. The stake is typed through the touch flow, an
        // input dialog or a physical keyboard instead.
        m_stakeEditText.setInputType(InputType.TYPE_NULL);
        m_stakeEditText.setFilters(new InputFilter[] { filter });
        m_stakeEditText.clearFocus();

        // A touch on an inactive stake field with rows present tells the activity and clears the
        // old stake. Returning true consumes the press, so the field does not handle it further
        // itself.
        m_stakeEditText.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!m_isStakeHasFocus) {
                    if (m_bettingSlipAdapter.getCount() > 0) {
                        if (m_activityListener != null) {
                            m_activityListener.onTouchStake();
                        }
                        initStakeAmount();
                    }
                }
                // fix accessibility issue
                view.performClick();
                // performClick is called because the touch is consumed here, so click handlers and
                // accessibility still get the click.
                return true;
            }
            return false;
        });
        m_stakeEditText.addTextChangedListener(this);

        m_fragment.findViewById(R.id.betting_slip_layout_cancel_authorization_approved).setOnClickListener(this);

        // These buttons may be missing from the layout.
        if(m_fragment.findViewById(R.id.bet_slip_list_less)!=null){
            m_fragment.findViewById(R.id.bet_slip_list_less).setOnClickListener(this);
        }
        if(m_fragment.findViewById(R.id.bet_slip_list_reset)!=null){
            m_fragment.findViewById(R.id.bet_slip_list_reset).setOnClickListener(this);
        }
        m_listener = GSportsApiManager.getInstance();

        // Without a physical keyboard, a click on the stake opens the activity's input dialog,
        // tagged "bettingSlip".
        if (getContext() != null && !CommonUtils.isPhysicalKeyboardAvailable(getContext())) {
            m_stakeEditText.setOnClickListener(v -> {
                if (m_activityListener != null) {
                    m_activityListener.onShowInputDialogFragment("bettingSlip");
                }
            });
        }

        // A dialog that was already shown under the "acceptAllChanges" tag is reconnected to this
        // new instance.
        AcceptAllChangesDialogFragment acceptAllChangesDialogFragment = null;
        if (getActivity() != null) {
            acceptAllChangesDialogFragment = (AcceptAllChangesDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("acceptAllChanges");
        }

        if (acceptAllChangesDialogFragment != null) {
            acceptAllChangesDialogFragment.setListener(this);
        }

        updateBettingSlipView();
        // Without a logged-in user the button keeps its layout state, and
        // m_isSellingTicketsAuthorized keeps its default of true.
        if (TerminalSession.getInstance().loggedIn) {
            setSellTicketsPermission();
        }
        return m_fragment;
    }

    /**
     * Reads a text file from the assets and returns its content.
     */
    private String loadHtmlFromAssets(String filename) {
        // Reads the asset line by line and adds a newline after each line. Any failure is logged,
        // and the text read so far (possibly empty) is returned.
        StringBuilder html = new StringBuilder();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(GSportApplication.getAppContext().getAssets().open(filename)));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    html.append(line).append("\n");
                }
            } catch (Throwable th) {
                // When reading fails, the reader is closed. A failure while closing is attached to
                // the first error as suppressed through reflection, and the first error is then
                // rethrown.
                try {
                    in.close();
                } catch (Throwable th2) {
                    try {
                        Throwable.class.getDeclaredMethod("addSuppressed", new Class[]{Throwable.class}).invoke(th, new Object[]{th2});
                    } catch (Exception e) {
                    }
                }
                throw th;
            }
            in.close();
        } catch (Exception e2) {
            // The catch block also receives the rethrown error above, so no failure reaches the
            // caller.
            e2.printStackTrace();
        }
        return html.toString();
    }

    /**
     * The list adapter is built here, after onCreateView has created the views and the WebView it
     * needs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        displayBettingSlipEvents();
    }

    /**
     * Builds a list of BettingSlipItem objects from the GSportEventsManager's bettingSlipEvents map.
     * @return A list of BettingSlipItem objects.
     */
    private ArrayList<BettingSlipItem> buildBettingSlipItems() {
        // Each key of the bettingSlipEvents map is a String array in the constructor's order:
        // event id, bet id, odd name, odd line, odd price and fixture name. The first two are
        // parsed as longs.
        ArrayList<BettingSlipItem> items = new ArrayList<>();
        for(String[] data : GSportEventsManager.getInstance().getBettingSlipEvents().keySet()) {
            items.add(new BettingSlipItem(Long.parseLong(data[0]),
                    Long.parseLong(data[1]),
                    data[2],
                    data[3],
                    data[4],
                    data[5]));
        }
        return items;
    }

    /**
     * Copies the booked events map, so the loop in displayBettingSlipEvents does not iterate the
     * manager's map directly.
     */
    private HashMap<Long, BetBuilderEventBooked> buildBettingSlipBetbuilderItems() {
        HashMap<Long, BetBuilderEventBooked> items = new HashMap<>();
        for(Map.Entry<Long, BetBuilderEventBooked> entry : GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().entrySet()) {
            items .put(entry.getKey(), entry.getValue());
        }
        return items;
    }

    /**
     * Bet builder events are pushed after the adapter is created, because
     * addBetbuilderEventToBettingSlip touches m_bettingSlipAdapter.
     */
    private void displayBettingSlipEvents() {
        ArrayList<BettingSlipItem> items = buildBettingSlipItems();

        // The adapter receives the persistent WebView, so the placeholder row can show it.
        m_bettingSlipAdapter = new BettingSlipArrayAdapter(getActivity(), R.layout.bet_slip_item, items, m_persistentWebView);
        m_bettingSlipAdapter.setButtonsListener(this);
        setListAdapter(m_bettingSlipAdapter);

        HashMap<Long, BetBuilderEventBooked> betBuilderEventBookedItems = buildBettingSlipBetbuilderItems();
        for (BetBuilderEventBooked bebb : betBuilderEventBookedItems.values()) {
            // Each stored booked event is sent to the widget again. Until the page has mounted,
            // doAddBets drops them and clears the stored map.
            addBetbuilderEventToBettingSlip(bebb);
        }
        // Keeps the placeholder row after the regular rows that were just built.
        m_bettingSlipAdapter.ensureHtmlRowAtBottom();
        m_bettingSlipAdapter.notifyDataSetChanged();
        updateTotalBettingSlipInfo();
    }

    /**
     * Manager callback for a newly added selection. It does nothing once the fragment is detached,
     * because the views below may not exist then.
     */
    @Override
    public void addBettingSlipView(final long eventId, final long betId, final String oddName, final String oddLine, final String oddPrice, final String fixtureName)
    {
        if (!isAdded() ) {
            return;
        }
        if (getContext() != null) {
            String selectionTitle = getContext().getString(R.string.selection);
            ((TextView) m_fragment.findViewById(R.id.betting_slip_title)).setText(String.format(Locale.getDefault(), "%s(%d)", selectionTitle, GSportEventsManager.getInstance().getBettingSlipEvents().size()));
        }
        // Only rows created here get this fragment as their item listener.
        BettingSlipItem item = new BettingSlipItem(eventId, betId, oddName, oddLine, oddPrice, fixtureName);
        item.setBetSlipItemListener(this);
        // A new row goes to the top, while the placeholder row is pushed back to the bottom. The
        // list then scrolls to the new row.
        m_bettingSlipAdapter.insert(item, 0);
        m_bettingSlipAdapter.ensureHtmlRowAtBottom();
        m_bettingSlipAdapter.notifyDataSetChanged();
        setSelection(0);
        updateTotalBettingSlipInfo();
    }

    /**
     * Manager callback for a removal. When several rows share the event id, the last one found is
     * removed.
     */
    @Override
    public void removeBettingSlipView(final long eventId) {
        BettingSlipItem item = null;
        for (int i = 0; i < m_bettingSlipAdapter.getCount(); i++) {
            BettingSlipItem bettingSlipItem = m_bettingSlipAdapter.getItem(i);
            if (bettingSlipItem != null && bettingSlipItem.getEventId() == eventId) {
                item = bettingSlipItem;
            }
        }
        m_bettingSlipAdapter.remove(item);
        m_bettingSlipAdapter.notifyDataSetChanged();
        updateTotalBettingSlipInfo();
    }

    /**
     * Resets the stored stake and the field without triggering the text watcher. With an empty
     * list the total odds are reset too. The payout shows the bonus amount when a bonus order
     * exists, otherwise 0.
     */
    public void initStakeAmount()
    {
        m_stakeEditText.removeTextChangedListener(this);
        m_stakeEditText.getText().clear();
        m_stakeText = "";
        m_stakeEditText.addTextChangedListener(this);

        // An empty adapter here also means the placeholder row is gone.
        if (m_bettingSlipAdapter.getCount() == 0) {
            GSportEventsManager.getInstance().setTotalOdds("0");
            m_oddsTextView.setText(CommonUtils.getDecimalFormattedOddNumber(GSportEventsManager.getInstance().getTotalOdds()));
        }

        if (GSportEventsManager.getInstance().getNextBonusOrder() == null) {
            m_payoutTextView.setText(CommonUtils.getDecimalFormattedOddNumber("0"));
        } else {
            m_payoutTextView.setText(CommonUtils.getDecimalFormattedOddNumber(String.valueOf(GSportEventsManager.getInstance().getNextBonusOrder().getBonus())));
        }
    }

    /**
     * First press: checks permission, initial event loading, the open coupon, stake, credit, bet
     * limits and maximum odds, then hands off to the bonus flow or the place-bet dialog. In
     * accept-changes mode the press re-checks events instead.
     */
    public void onPlaceBetClick() {
        if (m_isSellingTicketsAuthorized == false) {
            showSnackbar(getString(R.string.no_make_ticket_permission));
            return;
        } else if (PreferencesUtils.getBoolean(getContext(), "allowPlaceBetDuringEventInit") == false && (AppContext.instance.loadingEvents == true)) {
            // If app is initialising.
            showSnackbar(getString(R.string.loading_events));
            return;
        }

        final Button placeBetButton = (Button) m_fragment.findViewById(R.id.betting_slip_place_bet_button);

        // user touch button for the first time
        if (m_isAcceptChanges == false) {
            // Every Realm opened here is closed in the finally block, including on the early
            // returns.
            Realm realm = null;
            try {
                realm = RealmProvider.getInstance().getRealm();
                // When no event has a "gn" other than "0", the coupon counts as closed and nothing
                // is placed.
                if ( realm.where(Event.class).notEqualTo("gn","0").findAll().isEmpty() ) {
                    showSnackbar(getString(R.string.coupon_closed));
                    return;
                }

                // get stake amount
                int stakeAmount = 0;
                NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);

                try {
                    // intValue drops the fraction, so "1,234.9" is checked as 1234. An unparsable
                    // field leaves the stake at 0, and the stake check below then rejects it.
                    stakeAmount = nf.parse(m_stakeEditText.getText().toString()).intValue();
                } catch (ParseException pe) {
                }

                if (TerminalSession.getInstance().users == null) {
                    return;
                }
                // Every check reads the first user of the terminal session.
                User user = TerminalSession.getInstance().users.getUsers().get(0);
                Double userCreditLimit = user.getData().getCreditLimit();
                Double userCurrentBalance = user.getData().getBalance();
                // Available credit is the credit limit minus the balance. With limit 1000 and
                // balance 900, 100 is available, and a stake of 100 is still rejected because 100
                // − 100 ≤ 0.
                double userCreditAvailable = userCreditLimit - userCurrentBalance;


                // get user total odds
                double odds = 0;
                try {
                    NumberFormat n = NumberFormat.getNumberInstance(Locale.US);
                    odds = n.parse(GSportEventsManager.getInstance().getTotalOdds()).doubleValue();
                } catch (ParseException pe) {
                }

                // A slip with only bet builder events counts as not empty.
                if (GSportEventsManager.getInstance().getBettingSlipEvents().isEmpty() && GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().isEmpty()) {
                    showSnackbar(getString(R.string.place_bet_miss_row));
                } else if (m_stakeEditText.getText().toString().isEmpty() || stakeAmount <= 0) {
                    showSnackbar(getString(R.string.place_bet_miss_stake_amount));
                } else if ((user.getData().getIsCreditMode() == false && (int) userCreditAvailable - stakeAmount <= 0) ||
                        (user.getData().getIsCreditMode() == true && userCurrentBalance <= stakeAmount)) {
                    // In credit mode the stake must be below the current balance. Otherwise it
                    // must be below the available credit, truncated to an int.
                    showSnackbar(getString(R.string.over_credit_limit));
                } else if (user.getData().getMinBet() != null && stakeAmount < user.getData().getMinBet().intValue()) {
                    showSnackbar(getString(R.string.min_bet_limit) + ": " + user.getData().getMinBet());
                } else if (user.getData().getMaxBet() != null && stakeAmount > user.getData().getMaxBet().intValue()) {
                    Context context = getContext();
                    String errorMessage = null;
                    if (context != null) {
                        errorMessage = context.getString(R.string.max_bet_limit) + ": " + user.getData().getMaxBet();
                    }
                    if (getView() != null && errorMessage != null) {
                        Snackbar messageBar = Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG);
                        messageBar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.divider_list_events_title_layout));
                        messageBar.show();
                    }
                } else if (PreferencesUtils.getString(getContext(), "maxOdds") != null && odds > Double.parseDouble(PreferencesUtils.getString(getContext(), "maxOdds"))) {
                    Context context = getContext();
                    String errorMessage = null;
                    if (context != null) {
                        errorMessage = context.getString(R.string.max_odds_error);
                    }
                    if (getView() != null && errorMessage != null) {
                        Snackbar messageBar = Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG);
                        messageBar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.divider_list_events_title_layout));
                        messageBar.show();
                    }
                } else if (GSportEventsManager.getInstance().getNextBonusOrder() != null) {
                    // With a bonus order, the bonus requirements decide whether the dialog opens.
                    processBonusOrderBet(stakeAmount, placeBetButton, realm);
                } else if (placeBetButton.isEnabled()) {
                    // The dialog opens only while the place-bet button is enabled.
                    sendPlaceBet();
                }
            } catch (Exception e) {
                // Any exception in these checks shows a general error instead of placing a bet.
                showSnackbar(getString(R.string.general_error));
            } finally {
                RealmProvider.close(realm);
            }
        } else {
            // The changes are accepted only when no suspended or closed row remains. Otherwise
            // checkSuspendedAndClosedEventsClean has already opened the dialog, and the button
            // stays in accept mode.
            if (checkSuspendedAndClosedEventsClean()) {
                updateChanges();
                if (getContext() != null) {
                    placeBetButton.setText(getContext().getString(R.string.place_bet));
                    placeBetButton.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.green_light_bg, null));
                }
                // Leaving accept mode makes the next press run the full checks again.
                m_isAcceptChanges = false;
                m_bettingSlipAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Applies the bonus rules. All of minimum selections, stake and total odds must hold while the
     * bonus is unexpired, and enough rows must meet the per-bet minimum odd. Failing rules show
     * the requirements, and an expired bonus is removed.
     */
    private void processBonusOrderBet(int stakeAmount, Button placeBetButton, Realm realm) {
        NextBonusOrder nextBonusOrder = GSportEventsManager.getInstance().getNextBonusOrder();
        NextBetBonus nextBetBonus = nextBonusOrder.getNextBetBonus();

        // Counts regular selections in the manager's map, not bet builder events.
        boolean hasMinSelections = GSportEventsManager.getInstance().getBettingSlipEvents().size() >= nextBetBonus.getMinSelection();
        boolean hasMinStake = stakeAmount >= nextBetBonus.getMinStake().doubleValue();
        // Commas are stripped from the formatted total before parsing, so "1,250" is read as 1250.
        boolean hasMinTotalOdd = Double.parseDouble(GSportEventsManager.getInstance().getTotalOdds().replace(",", "")) >= nextBetBonus.getMinTotalOdd().doubleValue();
        boolean isBonusActive = nextBonusOrder.getExpirationTime().after(new Date());

        if (hasMinSelections && hasMinStake && hasMinTotalOdd && isBonusActive) {
            boolean hasEnoughQualifyingOdds = false;
            int qualifyingOdds = 0;
            for (int i = 0; i < m_bettingSlipAdapter.getCount(); i++) {
                BettingSlipItem bettingSlipItem = m_bettingSlipAdapter.getItem(i);
                if (bettingSlipItem == null) {
                    continue;
                }
                if (bettingSlipItem.isHtmlRow()) {
                    continue;
                }
                // Without a per-bet minimum every row qualifies. With a minimum of 1.5, prices
                // 1.4, 1.6 and 2.0 give two qualifying rows.
                if (nextBetBonus.getMinOddPerBet() == null || Double.parseDouble(bettingSlipItem.getOddPrice()) >= nextBetBonus.getMinOddPerBet()) {
                    qualifyingOdds++;
                }
                // The flag turns true as soon as the count reaches the minimum selection and never
                // turns back.
                if (qualifyingOdds >= nextBetBonus.getMinSelection().intValue()) {
                    hasEnoughQualifyingOdds = true;
                }
            }

            if (hasEnoughQualifyingOdds) {
                if (placeBetButton.isEnabled()) {
                    sendPlaceBet();
                }
            } else {
                showBetBonusError();
            }
        } else if (isBonusActive) {
            // The bonus is still valid but a requirement failed, so the requirements are shown
            // instead of placing the bet.
            showBetBonusError();
        } else {
            // The bonus has expired: it is removed from the manager and the UI before the user is
            // told.
            cleanNextBetBonus();
            showSnackbar(getString(R.string.bonus_expired));
        }
    }

    /**
     * Lists the bonus requirements in a dialog that only its OK button closes.
     */
    private void showBetBonusError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        NextBonusOrder nextBonusOrder = GSportEventsManager.getInstance().getNextBonusOrder();
        builder.setTitle(getString(R.string.bonus_requirements));

        StringBuilder message = new StringBuilder();
        message.append(getString(R.string.min_total_odd) + ": " + nextBonusOrder.getNextBetBonus().getMinTotalOdd());
        message.append("\n");
        message.append(getString(R.string.min_selections) + ": " + nextBonusOrder.getNextBetBonus().getMinSelection());
        message.append("\n");
        message.append(getString(R.string.min_stake) + ": " + nextBonusOrder.getNextBetBonus().getMinStake());
        message.append("\n");

        // Each known product code adds one label line. Any other code adds no products line.
        int product = nextBonusOrder.getNextBetBonus().getProduct();
        switch (product) {
            case -2:
                message.append(getString(R.string.products) + ": " + getString(R.string.live) + " & " + getString(R.string.prematch));
                break;
            case 0:
                message.append(getString(R.string.products) + ": " + getString(R.string.all));
                break;
            case 1:
                message.append(getString(R.string.products) + ": " + getString(R.string.prematch));
                break;
            case 2:
                message.append(getString(R.string.products) + ": " + getString(R.string.live));
                break;
            case 3:
                message.append(getString(R.string.products) + ": " + getString(R.string.virtual));
                break;
        }

        // The per-bet minimum odd is listed only when the bonus defines one.
        if (nextBonusOrder.getNextBetBonus().getMinOddPerBet() != null) {
            message.append("\n");
            message.append(getString(R.string.min_odd_per_bet) + ": " + nextBonusOrder.getNextBetBonus().getMinOddPerBet());
        }

        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.cancel());
        builder.create().show();
    }

    /**
     * Marks the place-bet process as started, which blocks onClick, and opens the non-cancellable
     * dialog with the shown stake and payout texts.
     */
    private void sendPlaceBet() {
        s_isInPlaceBetProcess = true;
        PlaceBetDialogFragment placeBetDialogFragment = new PlaceBetDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("stakeAmount", m_stakeEditText.getText().toString());
        bundle.putString("payoutAmount", m_payoutTextView.getText().toString());
        placeBetDialogFragment.setArguments(bundle);
        // Without an activity the dialog is not shown, but the in-process flag is still set.
        if (getActivity() != null) {
            placeBetDialogFragment.show(getActivity().getSupportFragmentManager(), "placeBet");
        }
        placeBetDialogFragment.setCancelable(false);
    }

    /**
     * Removes one event from three collections: the slip map (id at key index 0), the selected
     * odds (id at index 1) and the last-bet data (id at index 0). At most one entry is removed
     * from each.
     */
    private void cleanItemFromCollections(BettingSlipItem bettingSlipItem, Map<String[], Event> bettingSlipEvents, SparseArray<String[]> selectedodds, GSportEventsManager.LastBet lastBetData) {

        String eventId = String.valueOf(bettingSlipItem.getEventId());

        for (String[] key : bettingSlipEvents.keySet()) {
            String[] arr = key;
            // The loop stops right after the removal, so iteration never continues over the
            // changed map.
            if (arr[0].equals(eventId)) {
                bettingSlipEvents.remove(arr);
                break;
            }
        }

        // removeAt takes the position in the SparseArray, not the key, which matches the index
        // loop.
        for (int index = 0; index < selectedodds.size(); index++) {
            String[] arr = selectedodds.get(selectedodds.keyAt(index));
            if (arr != null && arr[1] != null) {
                if (arr[1].equals(eventId)) {
                    selectedodds.removeAt(index);
                    break;
                }
            }
        }

        // The same key is removed from both last-bet maps, keeping the order rows and the
        // selections matched.
        for (HashMap.Entry<Integer, String[]> entry : lastBetData.m_lastBetSelections.entrySet()) {
            String[] arr = entry.getValue();
            if (arr[0].equals(eventId)) {
                Integer key = entry.getKey();
                lastBetData.m_lastBetOrderRows.remove(key);
                lastBetData.m_lastBetSelections.remove(key);
                break;
            }
        }
    }

    /**
     * Hides the cancel control and the countdown, and stops the timer so its onFinish cannot fire
     * later.
     */
    public void removeAuthorizationApprovedDesign() {
        m_fragment.findViewById(R.id.betting_slip_layout_cancel_authorization_approved).setVisibility(View.GONE);
        if (m_authorizationApprovedCountDown != null) {
            m_authorizationApprovedCountDown.cancel();
            m_authorizationApprovedCountDown = null;
        }

        m_fragment.findViewById(R.id.betting_slip_timeout_authorization_approved).setVisibility(View.GONE);
        m_bettingSlipAdapter.notifyDataSetChanged();
    }

    /**
     * Clears per-row authorization state and the widget, drops the pending authorization, hides
     * the old-stake display and lets the manager reset its events for authorization.
     */
    public void cancelAuthorizationApproved(boolean keepStakeAmount) {
        clearBettingSlip(keepStakeAmount);

        AuthorizationManager.getInstance().removeOrderAuthorization();
        m_bettingSlipAdapter.notifyDataSetChanged();
        s_isInPlaceBetAfterAuthorizationApproved = false;
        m_fragment.findViewById(R.id.betting_slip_place_bet_old_data_layout).setVisibility(View.GONE);
        GSportEventsManager.getInstance().resetBettingSlipEventsForAuthorization();
    }

    /**
     * Dialog callback for a cancelled ticket. It empties the slip like the reset button, ends the
     * place-bet process and tells the activity.
     */
    @Override
    public void cancelTicket() {
        GSportEventsManager.getInstance().setBookingCode(null);
        GSportEventsManager.getInstance().getBettingSlipEvents().clear();
        GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().clear();
        clearBetbuilderWidgetEvents();
        GSportEventsManager.getInstance().getSelectedodds().clear();
        // Clearing this flag makes the slip buttons respond again.
        s_isInPlaceBetProcess = false;
        getBettingSlipArrayAdapter().clear();
        updateTotalBettingSlipInfo();
        getBettingSlipArrayAdapter().notifyDataSetChanged();
        initStakeAmount();
        // The activity listener is called without a null check.
        m_activityListener.onCancelBet();
    }

    /*
    Start cleaning betting slip
     */
    private void clearBettingSlip(boolean keepStakeAmount) {
        // Clear BetBuilder widget events
        if (m_persistentWebView != null && jsInterface != null) {
            jsInterface.clearAll();
        }


        // The placeholder row is skipped because it has no authorization state to clear.
        if (m_bettingSlipAdapter != null) {
            for (int i = 0; i < m_bettingSlipAdapter.getCount(); i++) {
                final BettingSlipItem bettingSlipItem = m_bettingSlipAdapter.getItem(i);
                if (bettingSlipItem == null) {
                    continue;
                }
                if (bettingSlipItem.isHtmlRow()) {
                    continue;
                }
                bettingSlipItem.clearItemFromAuthorization();
            }
            // The flag passed in decides the stake field's active styling.
            resetStakeFromAuthorization(keepStakeAmount);
        }
    }

    /**
     * Only the stake field's active state and background change. The stake text is left as it is.
     */
    private void resetStakeFromAuthorization(boolean keepStakeInputFocus) {
        setIsStakeHasFocus(keepStakeInputFocus);
    }

    /**
     * Retries a configuration that was deferred for missing URLs. It does nothing when the WebView
     * is already configured or the URLs are still missing.
     */
    public void onBetbuilderSettingsReady() {
        if (m_isWebViewConfigurationPending && m_persistentWebView != null && areBetbuilderSettingsAvailable()) {
            configureWebView(m_persistentWebView);
            m_isWebViewInitialized = true;
            m_isWebViewConfigurationPending = false;
        }
    }

    /**
     * Resumes the WebView, retries a deferred configuration and removes rows whose events are gone
     * from Realm.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (m_persistentWebView != null) {
            m_persistentWebView.onResume();
        }

        if (m_isWebViewConfigurationPending && m_persistentWebView != null) {
            boolean settingsReady = areBetbuilderSettingsAvailable();
            if (settingsReady) {
                configureWebView(m_persistentWebView);
                m_isWebViewInitialized = true;
                m_isWebViewConfigurationPending = false;
            }
        }

        // Drop items whose events are no longer available.
        if (!m_bettingSlipAdapter.isEmpty()) {
            // The NullPointerException case of a missing adapter does not arise here, because
            // onActivityCreated creates it before the first resume.
            checkAndCleanTheBettingSlip();
        }
    }

    /**
     * Pauses the WebView's page activity while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (m_persistentWebView != null) {
            m_persistentWebView.onPause();
        }
    }

    /**
     * The WebView lives until the fragment itself is destroyed. Here the bridges are removed, the
     * page is blanked, the view is detached and destroyed, and the field is set to null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (m_persistentWebView != null) {
            m_persistentWebView.removeJavascriptInterface("AndroidBridge");
            m_persistentWebView.removeJavascriptInterface("AndroidFetchBridge");
            m_persistentWebView.onPause();
            // A blank page is loaded before destroy, so the widget page is no longer the one
            // showing when the WebView is torn down.
            m_persistentWebView.loadUrl("about:blank");
            if (m_persistentWebView.getParent() != null) {
                ((ViewGroup) m_persistentWebView.getParent()).removeView(m_persistentWebView);
            }
            m_persistentWebView.destroy();
            m_persistentWebView = null;
        }
        // This runs after the WebView has been set to null, so only the row authorization state is
        // cleared and no widget command is sent.
        this.clearBettingSlip(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the WebView's parent link is removed here. The WebView is kept so the next
        // onCreateView can reuse it.
        if (m_persistentWebView != null && m_persistentWebView.getParent() != null) {
            ((ViewGroup) m_persistentWebView.getParent()).removeView(m_persistentWebView);
        }
    }

    /**
     * Recomputes the total odds and payout, publishes the odds to the manager, refreshes the title
     * count and may re-run place bet in accept mode. It does nothing when the fragment is detached
     * or no user is logged in.
     */
    public void updateTotalBettingSlipInfo() {
        if (!isAdded()) {
            return;
        }

        double payout = 0;
        double odds = 0;

        // Totals are left unchanged until a user has logged in.
        if (!TerminalSession.getInstance().loggedIn) {
            return;
        }

        // The placeholder row has no price and is skipped.
        for (int i = 0 ; i < m_bettingSlipAdapter.getCount(); i++) {
            BettingSlipItem bettingSlipItem = m_bettingSlipAdapter.getItem(i);

            if (bettingSlipItem == null) {
                continue;
            }
            if (bettingSlipItem.isHtmlRow()) {
                continue;
            }

            // 0 serves as "nothing multiplied yet". Rows priced 1.5 and 2.0 give 3.0, and a row
            // priced "0" lets the next price replace the product.
            if (odds == 0)
                odds = Double.parseDouble(bettingSlipItem.getOddPrice());
            else
                odds *= Double.parseDouble(bettingSlipItem.getOddPrice());
        }

        // Update total odds with widget odds if set
        if (totalBetbuilderOdds > 0) {
            // Widget odds are multiplied in. Rows at 3.0 with widget odds of 2.0 give 6.0. With no
            // rows, the widget odds alone are used.
            if (odds == 0)
                odds = totalBetbuilderOdds;
            else
                odds *= totalBetbuilderOdds;
        }

        // US grouping is used, so 1234.5678 is stored as "1,234.568". updatePayout and
        // onPlaceBetClick parse the value with the same locale.
        NumberFormat n = NumberFormat.getInstance(Locale.US);
        GSportEventsManager.getInstance().setTotalOdds(n.format(odds));
        m_oddsTextView.setText(CommonUtils.getDecimalFormattedOddNumber(GSportEventsManager.getInstance().getTotalOdds()));

        // A stake is used only when both the field and the stored stake are non-empty.
        if (!m_stakeEditText.getText().toString().isEmpty() && !m_stakeText.isEmpty()) {
            if (GSportEventsManager.getInstance().getNextBonusOrder() == null)  {
                payout = Double.parseDouble(m_stakeText) * odds;
            } else {
                payout = (Double.parseDouble(m_stakeText) + GSportEventsManager.getInstance().getNextBonusOrder().getBonus()) * odds;
            }
        }

        // The cap uses the first user's maximum amount to win, just as updatePayout does.
        if (payout > TerminalSession.getInstance().users.getUsers().get(0).getData().getMaxAmountToWin()) {
            payout = TerminalSession.getInstance().users.getUsers().get(0).getData().getMaxAmountToWin();
        }
        m_payoutTextView.setText(CommonUtils.getDecimalFormattedOddNumber(Double.toString(payout)));
        if (getContext() != null) {
            ((TextView) m_fragment.findViewById(R.id.betting_slip_title)).setText(String.format(Locale.getDefault(), "%s(%d)", getContext().getString(R.string.selection), GSportEventsManager.getInstance().getBettingSlipEvents().size()));
        }

        // An emptied slip while accepting changes runs the place bet flow again.
        if (m_bettingSlipAdapter.isEmpty() && m_isAcceptChanges) {
            // When a slip in accept mode becomes empty, onPlaceBetClick runs the accept branch
            // again, so the mode is left without a press.
            onPlaceBetClick();
        }

    }

    /**
     * The active look uses a white background and the inactive look a dark grey one. The touch
     * handler checks the flag to decide whether to clear the stake.
     */
    public void setIsStakeHasFocus(boolean isStakeHasFocus) {
        m_isStakeHasFocus = isStakeHasFocus;
        if (isStakeHasFocus) {
            m_stakeEditText.setBackground(ResourcesCompat.getDrawable(m_fragment.getResources(), R.drawable.white_background, null));
        } else {
            m_stakeEditText.setBackground(ResourcesCompat.getDrawable(m_fragment.getResources(), R.drawable.dark_grey_background_rectangle, null));
        }
    }

    public boolean getIsStakeHasFocus() {
        return m_isStakeHasFocus;
    }

    /**
     * Starts from disabled: the button has no listener and a grey background. Only a SELL_TICKETS
     * permission with level 15 or above enables it again.
     */
    public void setSellTicketsPermission() {
        m_isSellingTicketsAuthorized = false;
        m_fragment.findViewById(R.id.betting_slip_place_bet_button).setOnClickListener(null);
        if (getContext() != null) {
            m_fragment.findViewById(R.id.betting_slip_place_bet_button).setBackgroundColor(ResourcesCompat.getColor(getContext().getResources(), R.color.dark_grey_card, null));
        }

        // Permissions are read from the first session user.
        for (Permission permission : TerminalSession.getInstance().users.getUsers().get(0).getPermissions()) {
            if (permission.getCodeAttribute().compareTo("SELL_TICKETS") != 0) {
                continue;
            }
            if (permission.getPermissionLevel() >= 15) {
                m_isSellingTicketsAuthorized = true;
                m_fragment.findViewById(R.id.betting_slip_place_bet_button).setOnClickListener(this);
                m_fragment.findViewById(R.id.betting_slip_place_bet_button).setBackgroundColor(ResourcesCompat.getColor(getContext().getResources(), R.color.green_light_bg, null));
            }
            // The loop stops at the first SELL_TICKETS entry whatever its level, so any later
            // entry with the same code is ignored.
            break;
        }
    }

    /**
     * The snackbar is anchored to the focused view when one exists, otherwise to the fragment
     * view. It is skipped without a context or an anchor.
     */
    private void showSnackbar(String message) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        View view = null;
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            view = getActivity().getCurrentFocus();
        } else if (getView() != null) {
            view = getView();
        }
        if (view != null) {
            Snackbar messageBar = Snackbar.make(view, message, Toast.LENGTH_SHORT);
            int color = ContextCompat.getColor(context, R.color.divider_list_events_title_layout);
            messageBar.getView().setBackgroundColor(color);
            messageBar.show();
        }
    }

    /**
     * Shows the approved-authorization state: a countdown for timeToWait milliseconds, the risk
     * team's new stake and odd prices, and, when the new stake is not allowed, accept mode with
     * the old stake struck through. When the countdown ends, the authorization is cancelled.
     */
    public void updateBetSlipForApprovedAuthorization(Integer timeToWait, boolean allowStakeAmount) {
        m_fragment.findViewById(R.id.betting_slip_layout_cancel_authorization_approved).setVisibility(View.VISIBLE);
        final TextView timeoutTextView = (TextView) m_fragment.findViewById(R.id.betting_slip_timeout_authorization_approved);
        timeoutTextView.setVisibility(View.VISIBLE);
        timeoutTextView.setText(DateFormatter.formatCountdown(timeToWait));

        // Parses the formatted field, so "1,000" is read as 1000.0.
        Double previousStake = null;
        try {
            previousStake = NumberFormat.getNumberInstance(Locale.US).parse(m_stakeEditText.getText().toString()).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The stake set by the risk team is compared with the shown stake using Double.equals, so
        // 1000.0 and 1000.0 count as equal.
        Double newStake = GSportEventsManager.getInstance().getNewRiskTeamAmount();
        if (previousStake.equals(newStake) == false) {
            // The old stake is shown as a whole number, so 1000.75 is displayed as 1000.
            final int old = previousStake.intValue();
            // The stake is reset before the new one is appended, because setStakeText adds to the
            // existing text.
            initStakeAmount(); // init stake also the payout
            setStakeText(String.valueOf(newStake));

            // Accept mode is entered without pushed data, so only the button is switched.
            if (allowStakeAmount == false) {
                setAcceptChanges(null, -1);
                m_stakeEditText.setBackgroundColor(Color.GREEN);
                m_fragment.findViewById(R.id.betting_slip_place_bet_old_data_layout).setVisibility(View.VISIBLE);
                if (GSportEventsManager.getInstance().getNextBonusOrder() != null) {
                    TextView bonus = (TextView) m_fragment.findViewById(R.id.betting_slip_old_bonus_amount);
                    (bonus).setVisibility(View.VISIBLE);
                    bonus.setText((NumberFormat.getNumberInstance(Locale.US)).format(GSportEventsManager.getInstance().getNextBonusOrder().getBonus()));
                } else {
                    m_fragment.findViewById(R.id.betting_slip_old_bonus_amount).setVisibility(View.GONE);
                }
                TextView staketv = (TextView) m_fragment.findViewById(R.id.betting_slip_stake_old_text);
                staketv.setText(Integer.toString(old));
                staketv.setPaintFlags(staketv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        Map<String, String> riskTeamOddPrices = GSportEventsManager.getInstance().getNewRiskTeamOddPrices();
        if (riskTeamOddPrices != null) {
            for (String key : riskTeamOddPrices.keySet()) {
                String oddPrice = riskTeamOddPrices.get(key);
                boolean isOddSet = false;
                // Each risk team price is applied to the first regular row whose event id matches
                // the key.
                for (int i = 0; i < m_bettingSlipAdapter.getCount()  && isOddSet == false; i++) {
                    BettingSlipItem bettingSlipItem = m_bettingSlipAdapter.getItem(i);
                    if (bettingSlipItem == null) {
                        continue;
                    }
                    if (bettingSlipItem.isHtmlRow()) {
                        continue;
                    }
                    if (key.compareTo(String.valueOf(bettingSlipItem.getEventId())) == 0) {
                        bettingSlipItem.setRiskTeamOddPrice(oddPrice);
                        bettingSlipItem.configureCellViewForRiskTeamPrice();
                        isOddSet = true;
                    }
                }
            }
            // The totals are recomputed with the new prices before the rows are redrawn.
            updateTotalBettingSlipInfo();
            m_bettingSlipAdapter.notifyDataSetChanged();
        }

        // The timer ticks every second. Each tick shows the remaining time with DateFormatter.
        m_authorizationApprovedCountDown = new CountDownTimer(timeToWait, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                timeoutTextView.setText(DateFormatter.formatCountdown(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                removeAuthorizationApprovedDesign();
                cancelAuthorizationApproved(true);
                if (m_activityListener != null) {
                    m_activityListener.showExpiredOrCanceledAuthorization();
                }
            }
        }.start();
    }

    /**
     * Returns true when the slip has no suspended or closed row. When it finds some, it marks the
     * place-bet process as started, stores the rows in the manager and opens the non-cancellable
     * accept-all-changes dialog.
     */
    private boolean checkSuspendedAndClosedEventsClean() {
        // While this flag is set the Realm scan is skipped and the slip counts as clean.
        if (s_isFirstPlaceBet) {
            return true;
        }
        ArrayList<BettingSlipItem> suspendedOrClosed = new ArrayList<BettingSlipItem>();
        Realm realm = null;
        try {
            realm = RealmProvider.getInstance().getRealm();
            // Each row is looked up from Realm through its event, then its bet type by bet id,
            // then the odd by name, and by line when one is set. A missing level skips the row.
            for (int index = m_bettingSlipAdapter.getCount() - 1 ; index >=0 ; index--) {
                BettingSlipItem bettingSlipItem = m_bettingSlipAdapter.getItem(index);
                if (bettingSlipItem == null) {
                    continue;
                }
                if (bettingSlipItem.isHtmlRow()) {
                    continue;
                }

                Event event = realm.where(Event.class).equalTo("id", bettingSlipItem.getEventId()).findFirst();
                if (event == null) {
                    continue;
                }
                RealmList<Bt> realmBets = event.getBts();
                if (realmBets == null) {
                    continue;
                }
                Bt bet = realmBets.where().equalTo("id", bettingSlipItem.getBetId()).findFirst();
                if (bet == null) {
                    continue;
                }
                RealmList<Odd> realmOdds = bet.getOdds();
                if (realmOdds == null) {
                    continue;
                }

                Odd odd;
                // An empty line is treated as no line, so the odd is matched by name only.
                if (bettingSlipItem.getOddLine() != null && bettingSlipItem.getOddLine().isEmpty() == false) {
                    odd = realmOdds.where().equalTo("n", bettingSlipItem.getOddName()).and().equalTo("l", bettingSlipItem.getOddLine()).findFirst();
                } else {
                    odd = realmOdds.where().equalTo("n", bettingSlipItem.getOddName()).findFirst();
                }

                // A row counts as closed when the event, the bet type or the odd has status 2.
                boolean isItemClosed = event.getStatus() == 2 || bet.getStatus() == 2 || (odd != null && odd.getStatus() == 2);
                // A row counts as suspended when the event status is 0 or 1 and either the bet
                // type or the odd has status 1. A missing odd adds nothing to this test.
                boolean isItemSuspended = (event.getStatus() == 0 || event.getStatus() == 1) && (bet.getStatus() == 1 || (odd != null && odd.getStatus() == 1));
                if (isItemClosed || isItemSuspended) {
                    suspendedOrClosed.add(bettingSlipItem);
                }
            }
        } catch (Exception e) {
            // At the moment, do nothing, It means system error, we can move on.
        } finally {
            RealmProvider.close(realm);
        }

        if (suspendedOrClosed.isEmpty() == false) {
            s_isInPlaceBetProcess = true;
            AcceptAllChangesDialogFragment acceptAllChangesDialogFragment = new AcceptAllChangesDialogFragment();
            GSportEventsManager.getInstance().setSuspendedAndClosedEvents(suspendedOrClosed);
            if (getActivity() != null) {
                acceptAllChangesDialogFragment.show(getActivity().getSupportFragmentManager(), "acceptAllChanges");
            }
            acceptAllChangesDialogFragment.setCancelable(false);
            acceptAllChangesDialogFragment.setListener(this);
        }
        // If the scan failed partway, the result covers only the rows checked before the failure.
        return suspendedOrClosed.isEmpty();
    }

    /**
     * Uses the same Realm tests as checkSuspendedAndClosedEventsClean but only clears
     * s_isFirstPlaceBet when a row fails. That makes the next accept press scan the slip, and no
     * dialog is opened here.
     */
    public void checkIfSuspendedOrClosedEvents() {
        Realm realm = null;
        try {
            realm = RealmProvider.getInstance().getRealm();
            for (int index = m_bettingSlipAdapter.getCount() - 1 ; index >=0 ; index--) {
                BettingSlipItem bettingSlipItem = m_bettingSlipAdapter.getItem(index);
                if (bettingSlipItem == null) {
                    continue;
                }
                if (bettingSlipItem.isHtmlRow()) {
                    continue;
                }

                Event event = realm.where(Event.class).equalTo("id", bettingSlipItem.getEventId()).findFirst();
                if (event == null) {
                    continue;
                }
                RealmList<Bt> realmBets = event.getBts();
                if (realmBets == null) {
                    continue;
                }
                Bt bet = realmBets.where().equalTo("id", bettingSlipItem.getBetId()).findFirst();
                if (bet == null) {
                    continue;
                }
                RealmList<Odd> realmOdds = bet.getOdds();
                if (realmOdds == null) {
                    continue;
                }

                Odd odd;
                if (bettingSlipItem.getOddLine() != null && bettingSlipItem.getOddLine().isEmpty() == false) {
                    odd = realmOdds.where().equalTo("n", bettingSlipItem.getOddName()).and().equalTo("l", bettingSlipItem.getOddLine()).findFirst();
                } else {
                    odd = realmOdds.where().equalTo("n", bettingSlipItem.getOddName()).findFirst();
                }

                int eventStatus = event.getStatus();
                int betStatus = bet.getStatus();
                // A missing odd gets -1, which matches neither the closed nor the suspended
                // status.
                int oddStatus = odd != null ? odd.getStatus() : -1;

                boolean isItemClosed = eventStatus == 2 || betStatus == 2 || oddStatus == 2;
                boolean isItemSuspended = (eventStatus == 0 || eventStatus == 1) && (betStatus == 1 || oddStatus == 1);
                if (isItemClosed || isItemSuspended) {
                    // The flag is never set back to true here.
                    // confirmRemoveSuspendedAndClosedEvents does that.
                    s_isFirstPlaceBet = false;
                }
            }
        } catch (Exception e) {
            // At the moment, do nothing, It means system error, we can move on.
        } finally {
            RealmProvider.close(realm);
        }
    }

    /**
     * Dialog callback after the user confirms. The listed events are removed through the manager,
     * price and score markers are cleared, the button returns to place-bet mode, and both static
     * flags are reset.
     */
    @Override
    public void confirmRemoveSuspendedAndClosedEvents(List<Long> suspendedOrClosedEvents) {

        GSportEventsManager.getInstance().setSuspendedAndClosedEvents(null);
        final Button placeBetButton = (Button) m_fragment.findViewById(R.id.betting_slip_place_bet_button);

        for (Long suspendedOrClosedEvent : suspendedOrClosedEvents) {
            GSportEventsManager.getInstance().removeBettingSlipItem(suspendedOrClosedEvent);
        }

        updateChanges();
        if (getContext() != null) {
            placeBetButton.setText(getContext().getString(R.string.place_bet));
            placeBetButton.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.green_light_bg, null));
        }
        m_isAcceptChanges = false;
        m_bettingSlipAdapter.notifyDataSetChanged();
        // Resetting this flag makes the next accept press pass without a Realm scan.
        s_isFirstPlaceBet = true;
        s_isInPlaceBetProcess = false;
    }

    /**
     * Hides the old-price and old-score markers on every regular row.
     */
    private void updateChanges() {
        for (int i = m_bettingSlipAdapter.getCount() - 1 ; i >= 0; i--) {
            BettingSlipItem bettingSlipItem = m_bettingSlipAdapter.getItem(i);
            if (bettingSlipItem == null) {
                continue;
            }
            if (bettingSlipItem.isHtmlRow()) {
                continue;
            }
            bettingSlipItem.setIsOldPriceVisible(false);
            bettingSlipItem.hideOldScore();
        }
    }

    /**
     * Dialog callback. It enters accept mode only once, and stops the manager's execute-order
     * timeout only when that timeout is running and the caller asks for a server update.
     */
    @Override
    public void doAcceptAllChanges(boolean updateServer) {

        if (m_isAcceptChanges == false) {
            setAcceptChanges(null, -1);
            if (GSportEventsManager.getInstance().getIsExecuteOrderTimeoutStarted()) {
                if (m_listener != null && updateServer) {
                    m_listener.stopExecuteOrderTimeout();
                }
            }
        }
        // The totals are always refreshed, even when accept mode was already on.
        updateTotalBettingSlipInfo();
    }

    /**
     * Applies a batch of pushed updates (when topic > 0) to Realm, then switches the place-bet
     * button to "accept all changes". The whole method does nothing while selling is not
     * permitted.
     */
    public void setAcceptChanges(JSONArray data, int topic) {
        if (!m_isSellingTicketsAuthorized) {
            return ;
        }

        // topic -1 (used by local callers, with null data) skips the Realm update and only
        // switches the button.
        if (topic > 0) {
            Realm realm = null;
            try {
                realm = RealmProvider.getInstance().getRealm();
                // The whole batch runs in one transaction. Any failure cancels it in the finally
                // block, so none of the batch's changes are kept.
                realm.beginTransaction();
                for (int index = 0; index < data.length(); index++) {
                    JSONObject jsonObject = data.getJSONObject(index);
                    long eventId = jsonObject.getLong("eventId");
                    Event event = realm.where(Event.class).equalTo("id", eventId).findFirst();
                    if (event == null) {
                        continue;
                    }

                    // Only the live score topic leaves showScore set, so only that topic marks
                    // rows with the previous score.
                    boolean showScore = true;
                    String scoreData = null;
                    switch (topic) {
                        case 253: // event status
                            event.setStatus(jsonObject.getInt("eventStatus"));
                            showScore = false;
                            break;

                        case 254: // bet type status
                            long betTypeId = jsonObject.getLong("betTypeId");
                            Bt bet = event.getBts().where().equalTo("id", betTypeId).findFirst();
                            if (bet != null) {
                                bet.setStatus(jsonObject.getInt("betTypeStatus"));
                            }
                            showScore = false;
                            break;

                        case 255: // odd status
                            handleOddUpdate(event, jsonObject, "oddStatus", (odd, value) -> odd.setStatus(Integer.parseInt(value)));
                            showScore = false;
                            break;

                        case 256: // live score
                            // A score such as "2-1" is split on the dash and stored as home 2,
                            // away 1.
                            String[] scoreDetails = jsonObject.getString("score").split("-");
                            Live liveEvent = event.getLive();

                            if (liveEvent != null) {
                                scoreData = liveEvent.getHomeScore() + ":" + liveEvent.getAwayScore(); // keep previous score
                                liveEvent.setHomeScore(Integer.parseInt(scoreDetails[0]));
                                liveEvent.setAwayScore(Integer.parseInt(scoreDetails[1]));
                                liveEvent.setTime(jsonObject.getString("eventTime"));
                            }
                            break;

                        case 241: // odd price
                            // Extract betTypeId from the jsonObject
                            long _betTypeId = jsonObject.optLong("betTypeId", -1); // Use optLong to avoid exception if key not found
                            // An odd price push without a bet type id refreshes every bet builder
                            // event in the widget instead of a single odd.
                            if (_betTypeId == -1) {
                                // No bet type: refresh all bet builder events.
                                updateAllBetbuilderEvents();
                            }else{
                                handleOddUpdate(event, jsonObject, "oddPrice", (odd, value) -> odd.setPrice(value));
                            }
                            showScore = false;
                            break;

                        default:
                            showScore = false;
                            break;
                    }
                    // The rows are marked with the previous score while the transaction is still
                    // open. When the event has no live data, null is passed.
                    if(showScore){
                        updateBettingSlipScores(eventId, scoreData);
                    }
                }
                // After the commit isInTransaction is false, so the cleanup below cancels only
                // when the commit was not reached.
                realm.commitTransaction();
            } catch (JSONException e) {
            } catch (Exception e) {
            } finally {
                if (realm != null && realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                RealmProvider.close(realm);
            }
        }

        // The button is switched even when the pushed batch failed.
        if (getContext() != null) {
            final Button placeBetButton = (Button) m_fragment.findViewById(R.id.betting_slip_place_bet_button);
            placeBetButton.setText(getContext().getString(R.string.accept_all_changes));
            placeBetButton.setBackgroundColor(ResourcesCompat.getColor(getContext().getResources(), R.color.dark_grey_card, null));
        }
        // From here on, a press on the button runs the accept branch of onPlaceBetClick.
        m_isAcceptChanges = true;
    }

    /**
     * Finds the odd that a push addresses by bet type id, odd name and optional line, and hands
     * the named field's text value to the updater. A missing bet type, odd list or odd leaves
     * Realm untouched.
     */
    private void handleOddUpdate(Event event, JSONObject jsonObject, String valueKey, OddUpdater updater) throws JSONException {
        long betTypeId = jsonObject.getLong("betTypeId");
        Bt bet = event.getBts().where().equalTo("id", betTypeId).findFirst();
        if (bet == null) {
            return;
        }
        RealmList<Odd> realmOdds = bet.getOdds();
        if (realmOdds == null) {
            return;
        }

        Odd odd;
        // A line is used only when it is present, is not the text "null" and is not empty.
        if (!jsonObject.isNull("betTypeLine") && !jsonObject.getString("betTypeLine").equals("null") && !jsonObject.getString("betTypeLine").isEmpty()) {
            odd = realmOdds.where().equalTo("n", jsonObject.getString("oddName")).and().equalTo("l", jsonObject.getString("betTypeLine")).findFirst();
        } else {
            odd = realmOdds.where().equalTo("n", jsonObject.getString("oddName")).findFirst();
        }
        if (odd != null) {
            // The value is passed as text. The status updater parses it as an int, and the price
            // updater stores it unchanged.
            updater.update(odd, jsonObject.getString(valueKey));
        }
    }

    /**
     * Shows the previous score on every betting slip item of the given event.
     *
     * @param eventId  The ID of the event to be updated.
     * @param scoreData The previous score of the event.
     */
    private void updateBettingSlipScores(long eventId, String scoreData) {

        // Every row of the event is marked, so an event with several selections shows the old
        // score on each row.
        for (int i = m_bettingSlipAdapter.getCount() - 1; i >= 0; i--) {
            BettingSlipItem bettingSlipItem = m_bettingSlipAdapter.getItem(i);

            if (bettingSlipItem != null && bettingSlipItem.getEventId() == eventId) {

                bettingSlipItem.displayOldScore(scoreData);
            }
        }
    }

    /**
     * Shows the bonus title and amount, and the cancel control. onClick then uses that control to
     * remove the bonus while no authorization is pending.
     */
    public void showBetBonus() {

        m_fragment.findViewById(R.id.betting_skip_bet_bonus_title).setVisibility(View.VISIBLE);
        TextView bonusTextView = (TextView) m_fragment.findViewById(R.id.betting_slip_bonus_amount);

        bonusTextView.setVisibility(View.VISIBLE);
        bonusTextView.setText((NumberFormat.getNumberInstance(Locale.US)).
                format(GSportEventsManager.getInstance().getNextBonusOrder().getBonus()));
        m_fragment.findViewById(R.id.betting_slip_layout_cancel_authorization_approved).setVisibility(View.VISIBLE);
    }

    /**
     * Removes the bonus order from the manager and hides the bonus views and the cancel control,
     * reversing showBetBonus.
     */
    public void cleanNextBetBonus() {

        GSportEventsManager.getInstance().setNextBonusOrder(null);
        m_fragment.findViewById(R.id.betting_skip_bet_bonus_title).setVisibility(View.GONE);
        m_fragment.findViewById(R.id.betting_slip_bonus_amount).setVisibility(View.GONE);
        m_fragment.findViewById(R.id.betting_slip_layout_cancel_authorization_approved).setVisibility(View.GONE);
    }

    /**
     * Removes every regular row whose event no longer exists in Realm, from the adapter and from
     * the manager's collections.
     */
    private void checkAndCleanTheBettingSlip() {

        Map<String[], Event> bettingSlipEvents = GSportEventsManager.getInstance().getBettingSlipEvents();
        SparseArray<String[]> selectedodds = GSportEventsManager.getInstance().getSelectedodds();
        GSportEventsManager.LastBet lastBetData = GSportEventsManager.getInstance().getLastBet();

        Realm realm = null;
        try {
            realm = RealmProvider.getInstance().getRealm();
            // The loop walks backwards, so removing a row does not shift the rows still to be
            // visited.
            for (int index = m_bettingSlipAdapter.getCount() - 1 ; index >=0 ; index--) {
                BettingSlipItem bettingSlipItem = m_bettingSlipAdapter.getItem(index);
                if (bettingSlipItem == null) {
                    continue;
                }
                if (bettingSlipItem.isHtmlRow()) {
                    continue;
                }

                Event event = realm.where(Event.class).equalTo("id", bettingSlipItem.getEventId()).findFirst();
                // Only a missing event removes a row. Closed or suspended events are handled by
                // the accept-changes flow.
                if ( event == null )
                {
                    // Update collections
                    cleanItemFromCollections(bettingSlipItem, bettingSlipEvents, selectedodds, lastBetData);
                    // Update UI.
                    m_bettingSlipAdapter.remove(bettingSlipItem);
                }
            }
        } catch (Exception e) {
            // At the moment, do nothing, It means system error, we can move on.
        } finally {
            RealmProvider.close(realm);
        }
    }

    /**
     * Sets the column headers for the active product: game and time for sports, type and ball for
     * lotto. Other product types keep the current headers.
     */
    public void updateBettingSlipView()    {
        if (m_fragment == null) {
            return;
        }
        if(GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.SPORTS) {
            ((TextView)m_fragment.findViewById(R.id.betting_slip_title_game)).setText(getString(R.string.game));
            ((TextView)m_fragment.findViewById(R.id.betting_slip_title_date)).setText(getString(R.string.time));
        }
        else if(GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.LOTTO) {
            ((TextView)m_fragment.findViewById(R.id.betting_slip_title_game)).setText(getString(R.string.type));
            ((TextView)m_fragment.findViewById(R.id.betting_slip_title_date)).setText(getString(R.string.ball));
        }
    }

    /**
     * A null id throws only while the WebView exists. Without a WebView the call does nothing.
     */
    public void removeEventFromBetbuilderWidget(Long id) {
        // Remove the BetBuilder event from the widget
        if (m_persistentWebView != null) {
            Objects.requireNonNull(id);
            if (jsInterface != null) {
                jsInterface.removeEvent(id);
            }
        }
    }

    /**
     * Revalidates every booked bet builder event against Realm. Events that can no longer be
     * booked are removed with a message and accept mode is entered. Changed events are replaced
     * and the widget recalculates.
     */
    public void updateBetbuilderEvents(){
        // Iterates over a copy of the keys, because entries are removed or replaced inside the
        // loop.
        for (Long eventId : new ArrayList<>(GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().keySet())) {

            BetBuilderEventBooked bookedEvent = GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().get(eventId);

            // A null result means at least one selection, or the event itself, failed validation.
            BetBuilderEventBooked updatedEvent = updateBookedBetbuilderEvent(bookedEvent);

            if (updatedEvent == null) {
                // The event can no longer be booked, we should remove the event from the betting slip.
                String errorMessage = String.format(getString(R.string.the_bet_builder_event_with_id_is_not_supported_the_selection_is_removed), bookedEvent.getFixtureId());
                if (getContext() != null && getView() != null && errorMessage != null) {
                    Snackbar messageBar = Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG);
                    int color = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                    messageBar.getView().setBackgroundColor(color);
                    messageBar.show();
                }
                // Remove event from collection
                GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().remove(eventId);
                // Remove from the widget
                removeEventFromBetbuilderWidget(eventId);
                // Reload all events in widget
                updateAllBetbuilderEvents();

                // Accept mode is entered without pushed data, so the user must confirm the changed
                // slip before placing.
                setAcceptChanges( null , -1);
                continue;
            }

            // Update happened
            if (!bookedEvent.equals(updatedEvent)) {
                // The comparison depends on BetBuilderEventBooked.equals. Each change triggers a
                // full widget recalculation.
                GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().put(eventId, updatedEvent);
                updateAllBetbuilderEvents();
            }
        }

    }

    /**
     * Sends every selection of every stored booked event to the widget's recalculate function in
     * one array. An empty map sends "[]".
     */
    public void updateAllBetbuilderEvents() {
        HashMap<Long, BetBuilderEventBooked> betBuilderEvents = buildBettingSlipBetbuilderItems();

        JSONArray bets = new JSONArray();
        try {
            for (BetBuilderEventBooked bet : betBuilderEvents.values()) {


                for (Selection selection : bet.getSelections()) {
                    bets.put(getBetJsonFromSelection(bet, selection));
                }
            }
        }catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // Runs on the UI thread through the bridge helper. Unlike doAddBets, it does not check
        // that the widget is mounted.
        jsInterface.recalculate(bets.toString());

    }

    /**
     * Returns a copy rebuilt from current Realm data, or null when the event is missing or not
     * status 0, or when any selection's bet type or odd is missing, not status 0, or priced at or
     * below 0.
     */
    private BetBuilderEventBooked updateBookedBetbuilderEvent(BetBuilderEventBooked betBuilderEventBooked) {
        // A booked event without event data or selections cannot be checked and is treated as no
        // longer bookable.
        if (betBuilderEventBooked.getBookedEvent() == null || betBuilderEventBooked.getSelections() == null) {
            return null;
        }
        Event event = null;
        Realm realm = RealmProvider.getInstance().getRealm();
        Long eventId = 0L;
        try {
            eventId = betBuilderEventBooked.getBookedEvent().getId();

        } catch (Exception e) {
            return null;
        }
        // The event id is read inside a try block. Any failure reading it returns null.
        event = realm.where(Event.class).equalTo("id", eventId ).findFirst();

        // check if the event is matching.
        if (event == null ) {
            // Event not found, remove from betting slip
            return null;
        }


        // check if the event active.
        if (event.getStatus() != 0) {
            /// Not active:
            // remove from betting slip
            return null;
        }

        // Check if the selections are still active and update the odds
        ArrayList<Selection> updatedSelections = new ArrayList<>(betBuilderEventBooked.getSelections().size());
        // A single failing selection invalidates the whole event, not just that selection.
        for (Selection selection : betBuilderEventBooked.getSelections()) {
            // check betType
            if (selection == null) {
                return null;
            }
            Long betTypeId = selection.getBetTypeId();
            String oddKey = selection.getOddKey();
            String oddLine = selection.getOddLine();
            // An empty line or the text "null" in any case is treated as no line. For example,
            // "NULL" matches by odd id only.
            if (oddLine != null && (oddLine.isEmpty() ||
                    "null".equalsIgnoreCase(oddLine))) { ///Treat an empty or "null" line as no line
                oddLine = null;
            }

            // The bet type is matched by the selection's bet type id on the current event.
            Bt bet = event.getBts().where().equalTo("id", betTypeId).findFirst();
            if (bet == null) {
                return null;
            }

            // check betType status
            if (bet.getStatus() != 0) {
                /// Not active:
                // remove from betting slip
                return null;
            }

            // check odds.
            Odd odd;
            if (oddLine != null) {
                // Here the odd is matched on its "id" field with the selection's odd key, while
                // slip rows match on the odd name "n".
                odd = bet.getOdds().where().equalTo("id", oddKey).and().equalTo("l", oddLine).findFirst();
            } else {
                odd = bet.getOdds().where().equalTo("id", oddKey).findFirst();
            }


            if (odd == null) {
                return null;
            }

            if (odd.getStatus() != 0) {
                return null;
            }

            // The odd price is stored as text. Text that is not a number throws here, leaving
            // through this method.
            double oddPrice = Double.parseDouble(odd.getPrice());
            if (oddPrice <= 0 ) {
                return null;
            }


            // The rebuilt selection keeps the original names and order and takes the current price
            // and the normalized line.
            updatedSelections.add(new Selection(selection.getBetTypeId(), selection.getBetTypeName(), selection.getDisplayOrder(), selection.getOddKey(), oddLine, oddPrice));
        }

        // The calculated odds are carried over unchanged. The booked event is replaced with the
        // Realm event object.
        return new BetBuilderEventBooked(betBuilderEventBooked.getFixtureId(), betBuilderEventBooked.getCalculatedOdds(), event, new ArrayList<>(updatedSelections));

    }

    /**
     * Sends a clear command to the widget only when the WebView exists. The booked events map is
     * not touched here.
     */
    public void clearBetbuilderWidgetEvents() {
        // Remove events from widget
        if (m_persistentWebView != null) {
            if (jsInterface != null) {
                jsInterface.clearAll();
            }
        }
    }

    /**
     * Schedules a sync request for one event id. The event spec comes from the "eventsSpec"
     * preference, or from the bundled event_data.json asset when that preference is missing or
     * empty.
     */
    @Override
    public void loadNewEvent(String eventId) {
        if (getActivity() == null) {
            return;
        }
        HashSet<String> eventIds = new HashSet<>();
        eventIds.add(eventId);

        String eventSpecsString = PreferencesUtils.getString(getActivity().getApplicationContext(), "eventsSpec");
        eventSpecsString = eventSpecsString == null || eventSpecsString.isEmpty() ? CommonUtils.loadJSONFromAsset(getActivity().getApplicationContext(), "event_data.json") : eventSpecsString;
        EventDataObject eventDataObject = new Gson().fromJson(eventSpecsString, EventDataObject.class);


        List<String> eventSpecs = eventDataObject.getBetTypeIds();
        List<String> sportSpecs = eventDataObject.getSportIds();
        // Only the sport ids from the spec are used to build the event URLs.
        EventSyncManager.getInstance().scheduleRequests(EventSyncManager.buildEventUrls(eventIds, sportSpecs));
    }

    /**
     * The manager's max-selection callback leaves the view unchanged in this fragment.
     */
    @Override
    public void showMaxSelectionError() {

    }

    /**
     * Lets handleOddUpdate apply one field to the matched odd: status for topic 255 and price for
     * topic 241.
     */
    public interface OddUpdater {
        void update(Odd odd, String value);
    }

    /**
     * Calls the page's addBets function with the JSON array written directly into the script.
     * Without a WebView the call does nothing.
     */
    private void executeAddBets(final String bets) {
        if (m_persistentWebView == null) {
            return;
        }

        // evaluateJavascript exists from KitKat on. Earlier versions run the same call through a
        // javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            m_persistentWebView.evaluateJavascript("window.betBuilderInstance.addBets(" + bets + ");", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        } else {
            m_persistentWebView.loadUrl("javascript:window.betBuilderInstance.addBets(" + bets + ");");
        }
    }

}
