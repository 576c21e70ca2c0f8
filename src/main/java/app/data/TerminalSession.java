/*
 * Keeps one shared, process-wide terminal session: getInstance lazily creates it and fills the
 * fields the constructor leaves unset, and getCurrencyName reads it straight through the instance
 * field. saveSettings copies a server settings response into the private "terminal"
 * SharedPreferences, renaming some keys and writing defaults for a few. updateUserDetails and
 * applyUserInfo write server user data into the first User of users and into the shared UserInfo,
 * and applyUserInfo then tells every registered UserUpdateListener what changed. Branch and
 * terminal are rebuilt by Gson from JSON, and pendingCount is a plain counter.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnorio.common.data.terminal.Branch;
import com.galnorio.common.data.terminal.Terminal;
import com.galnorio.common.user.User;
import com.galnorio.common.user.UserInfo;
import com.galnorio.common.user.Users;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TerminalSession {
    /**
     * Null until the first getInstance call; getCurrencyName reads it without creating it, so it
     * must already be set there.
     */
    public static TerminalSession instance = null;
    public String customerId;
    public android.support.v4.media.session.PrintSlipInfo depositSlipInfo;
    public android.support.v4.media.session.PrintSlipInfo withdrawSlipInfo;
    public ArrayList withdrawMethods;
    public JSONObject settings;
    public SettingsFlags flags;
    /**
     * User name kept by updateUserDetails while no Users are loaded yet; read back through
     * getPendingUserName.
     */
    public String pendingUserName;
    public boolean loggedIn;
    public String displayLanguage;
    public Users users;
    public ArrayList depositMethods;
    /**
     * Open transfer ids from the latest applyUserInfo; the TreeSet keeps them ascending, so its
     * first element is the lowest id. It is null unless the object came from getInstance.
     */
    public TreeSet openTransferIds;
    /**
     * Starts at 0 only through getInstance; if left null, incrementPendingCount throws
     * NullPointerException on unboxing.
     */
    public Integer pendingCount;
    public String sessionKey;
    public Branch branch;
    public Terminal terminal;
    /**
     * Set once an open transfer has been reported, so applyUserInfo does not report one again.
     */
    public boolean transfersNotified;
    public boolean updating;
    /**
     * Listeners that applyUserInfo calls in list order; the reference is final but the list
     * contents can change.
     */
    public final ArrayList listeners;
    public int state;
    public int retryCount;
    public Double balance;
    public JSONObject userBettingLimitValues;
    public JSONObject userProfile;


    /**
     * Sets only basic defaults; loggedIn, openTransferIds, displayLanguage and pendingCount are
     * filled by getInstance, so an object made directly with new leaves openTransferIds and
     * pendingCount null.
     */
    public TerminalSession() {
        this.pendingUserName = null;
        this.branch = null;
        this.terminal = null;
        this.transfersNotified = false;
        this.updating = false;
        this.listeners = new ArrayList();
        this.state = 2;
        this.retryCount = 0;
    }

    /**
     * Creates the shared session on the first call and returns that same object on every later
     * call.
     */
    public static TerminalSession getInstance() {
        if (instance == null) {
            instance = new TerminalSession();
            instance.loggedIn = false;
            instance.openTransferIds = new TreeSet();
            // Language name of the default locale as shown in the default display locale, for
            // example "English".
            instance.displayLanguage = Locale.getDefault().getDisplayLanguage();
            instance.pendingCount = 0;
        }
        return instance;
    }

    /**
     * Reads the currency of the first user; it needs getInstance to have run, users to be set and
     * the user list to be non-empty, or it throws.
     */
    public static String getCurrencyName() {
        return instance.users.getUsers().get(0).getData().getCurrency().getName();
    }

    /**
     * All writes go through one editor and are applied together at the end. A JSONException
     * outside a nested block stops the remaining keys, yet the writes already made are still
     * applied, because apply runs after the catch.
     */
    public static void saveSettings(Context context, JSONObject data) {
        SharedPreferences.Editor editor = context.getSharedPreferences("terminal", Context.MODE_PRIVATE).edit();
        try {
            // A response without a "settings" object throws here, so only the final apply runs,
            // with nothing to write.
            JSONObject settings = data.getJSONObject("settings");
            // Keys that are absent or JSON null are skipped, which leaves any value already stored
            // under that name.
            if (settings.has("teamLeagueSearchEnabled") && !settings.isNull("teamLeagueSearchEnabled")) {
                editor.putBoolean("teamLeagueSearchEnabled", settings.getBoolean("teamLeagueSearchEnabled"));
            }
            if (settings.has("depositReprintEnabled") && !settings.isNull("depositReprintEnabled")) {
                editor.putBoolean("depositReprintEnabled", settings.getBoolean("depositReprintEnabled"));
            }
            // Unlike most of its neighbours, this key is checked only for presence, not for JSON
            // null.
            if (settings.has("loginWelcomeMsg")) {
                editor.putString("loginWelcomeMsg", settings.getString("loginWelcomeMsg"));
            }
            if (settings.has("showCommission") && !settings.isNull("showCommission")) {
                try {
                    // Each nested object is reparsed from its text. Its own catch means a bad
                    // nested value skips only the rest of that block, not the later top-level
                    // keys.
                    JSONObject nested = new JSONObject(settings.get("showCommission").toString());
                    if (nested.has("topBar")) {
                        // Nested values are stored under flattened names such as
                        // showCommissionTopBar.
                        editor.putBoolean("showCommissionTopBar", nested.getBoolean("topBar"));
                    }
                    if (nested.has("bottomMenu")) {
                        editor.putBoolean("showCommissionBottomMenu", nested.getBoolean("bottomMenu"));
                    }
                }
                catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                }
            }
            if (settings.has("useAlternateUpdateUrl") && !settings.isNull("useAlternateUpdateUrl")) {
                editor.putBoolean("useAlternateUpdateUrl", settings.getBoolean("useAlternateUpdateUrl"));
            }
            if (settings.has("alternateUpdateUrl") && !settings.isNull("alternateUpdateUrl")) {
                editor.putString("alternateUpdateUrl", settings.getString("alternateUpdateUrl"));
            }
            if (settings.has("eventsSpec") && !settings.isNull("eventsSpec")) {
                editor.putString("eventsSpec", settings.getString("eventsSpec"));
            }
            if (settings.has("allowPlaceBetDuringEventInit") && !settings.isNull("allowPlaceBetDuringEventInit")) {
                editor.putBoolean("allowPlaceBetDuringEventInit", settings.getBoolean("allowPlaceBetDuringEventInit"));
            }
            if (settings.has("initTake") && !settings.isNull("initTake")) {
                // Stored under a different preference name than the key in the response.
                editor.putInt("default_Take", settings.getInt("initTake"));
            }
            if (settings.has("initEventRequestTimeoutSec") && !settings.isNull("initEventRequestTimeoutSec")) {
                editor.putInt("initEventRequestTimeoutSec", settings.getInt("initEventRequestTimeoutSec"));
            }
            if (settings.has("teamViewerDownloadUrl") && !settings.isNull("teamViewerDownloadUrl")) {
                editor.putString("team_viewer_download_url", settings.getString("teamViewerDownloadUrl"));
            }
            if (settings.has("jackpot") && !settings.isNull("jackpot")) {
                try {
                    JSONObject nested = new JSONObject(settings.get("jackpot").toString());
                    if (nested.has("take")) {
                        editor.putString("jackpot_take", nested.getString("take"));
                    }
                    if (nested.has("betTypeIds")) {
                        // The id array is kept as JSON text, for example [3,7].
                        editor.putString("jackpot_bet_type_ids", nested.getJSONArray("betTypeIds").toString());
                    }
                }
                catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                }
            }
            if (settings.has("instantWin") && !settings.isNull("instantWin")) {
                try {
                    JSONObject nested = new JSONObject(settings.get("instantWin").toString());
                    if (nested.has("minNumberOfTickets")) {
                        editor.putString("minNumberOfTickets", nested.getString("minNumberOfTickets"));
                    }
                    if (nested.has("maxNumberOfTickets")) {
                        editor.putString("maxNumberOfTickets", nested.getString("maxNumberOfTickets"));
                    }
                    if (nested.has("imageBackgroundURLPath")) {
                        editor.putString("imageBackgroundURLPath", nested.getString("imageBackgroundURLPath"));
                    }
                }
                catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                }
            }
            if (settings.has("printTemplates") && !settings.isNull("printTemplates")) {
                try {
                    JSONObject nested = new JSONObject(settings.get("printTemplates").toString());
                    if (nested.has("invoiceTemplate")) {
                        // The invoice template is read as a JSON object and stored as its text;
                        // the other templates are read as strings.
                        editor.putString("invoice_print_tmpl", nested.getJSONObject("invoiceTemplate").toString());
                    }
                    if (nested.has("poolTemplate")) {
                        editor.putString("pool_print_tmpl", nested.getString("poolTemplate"));
                    }
                    if (nested.has("lottoTemplate")) {
                        editor.putString("lotto_print_tmpl", nested.getString("lottoTemplate"));
                    }
                    if (nested.has("instantWinTemplate")) {
                        editor.putString("instant_win_print_tmpl", nested.getString("instantWinTemplate"));
                    }
                    if (nested.has("lotto_5_90Template")) {
                        editor.putString("lotto_5_90_print_tmpl", nested.getString("lotto_5_90Template"));
                    }
                    if (nested.has("depositTemplate")) {
                        editor.putString("deposit_print_tmpl", nested.getString("depositTemplate"));
                    }
                    if (nested.has("withdrawTemplate")) {
                        editor.putString("withdraw_print_tmpl", nested.getString("withdrawTemplate"));
                    }
                    if (nested.has("prepaidTemplate")) {
                        editor.putString("prepaid_print_tmpl", nested.getString("prepaidTemplate"));
                    }
                    if (nested.has("payoutTemplate")) {
                        editor.putString("payout_print_tmpl", nested.getString("payoutTemplate"));
                    }
                    if (nested.has("voucherTemplate")) {
                        editor.putString("voucher_print_tmpl", nested.getString("voucherTemplate"));
                    }
                    if (nested.has("cashoutTemplate")) {
                        editor.putString("cashout_print_tmpl", nested.getString("cashoutTemplate"));
                    }
                }
                catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                }
            }
            if (settings.has("telpoPrintGrayLevel") && !settings.isNull("telpoPrintGrayLevel")) {
                editor.putInt("telpo_gray_level", settings.getInt("telpoPrintGrayLevel"));
            }
            // Written on every call that gets this far, replacing any stored value. Text that
            // Double.parseDouble accepts is kept as given, so "250.5" and even "NaN" or "1e3"
            // survive.
            if (settings.has("maxOdds")) {
                String maxOdds = settings.getString("maxOdds");
                editor.putString("maxOdds", maxOdds);
                try {
                    Double.parseDouble(maxOdds);
                }
                catch (NumberFormatException numberFormatException) {
                    // Non-numeric values fall back to the fixed maximum
                    editor.putString("maxOdds", "10000000000000");
                }
            } else {
                // An absent key gets the same fixed maximum.
                editor.putString("maxOdds", "10000000000000");
            }
            if (settings.has("betTypesMapping")) {
                editor.putString("bet_types_mapping", settings.getString("betTypesMapping"));
            }
            if (settings.has("taxRefundTiers")) {
                editor.putString("tax_refund_tiers", settings.getString("taxRefundTiers"));
            }
            // Both cashout switches are written on every call; absent keys reset them to true and
            // false respectively.
            if (settings.has("validateCashout")) {
                editor.putBoolean("validateCashout", settings.getBoolean("validateCashout"));
            } else {
                editor.putBoolean("validateCashout", true);
            }
            if (settings.has("cashoutOnLoadLastTicket")) {
                editor.putBoolean("cashoutOnLoadLastTicket", settings.getBoolean("cashoutOnLoadLastTicket"));
            } else {
                editor.putBoolean("cashoutOnLoadLastTicket", false);
            }
            if (settings.has("lotto5_90") && !settings.isNull("lotto5_90")) {
                try {
                    JSONObject nested = new JSONObject(settings.get("lotto5_90").toString());
                    if (nested.has("launchUrl")) {
                        editor.putString("launchUrl", nested.getString("launchUrl"));
                    }
                    if (nested.has("operatorID")) {
                        editor.putString("operatorID", nested.getString("operatorID"));
                    }
                    if (nested.has("gameID")) {
                        editor.putString("gameID", nested.getString("gameID"));
                    }
                    // An empty theme string keeps the previously stored theme.
                    if (nested.has("theme") && !nested.getString("theme").isEmpty()) {
                        editor.putString("theme", nested.getString("theme"));
                    }
                }
                catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                }
            }
            if (settings.has("betbuilder_options") && !settings.isNull("betbuilder_options")) {
                try {
                    JSONObject nested = new JSONObject(settings.get("betbuilder_options").toString());
                    if (nested.has("betbuilder_js_url")) {
                        editor.putString("betbuilder_js_url", nested.getString("betbuilder_js_url"));
                    }
                    if (nested.has("betbuilder_css_url")) {
                        editor.putString("betbuilder_css_url", nested.getString("betbuilder_css_url"));
                    }
                    if (nested.has("betbuilder_calculation_api_url")) {
                        editor.putString("betbuilder_calculation_api_url", nested.getString("betbuilder_calculation_api_url"));
                    }
                }
                catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                }
            }
            if (settings.has("geolocationOptions") && !settings.isNull("geolocationOptions")) {
                try {
                    JSONObject nested = new JSONObject(settings.get("geolocationOptions").toString());
                    if (nested.has("askForLocationPermission")) {
                        editor.putBoolean("askForLocationPermission", nested.getBoolean("askForLocationPermission"));
                    }
                    if (nested.has("askToEnableLocationServices")) {
                        editor.putBoolean("askToEnableLocationServices", nested.getBoolean("askToEnableLocationServices"));
                    }
                }
                catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                }
            }
            // Cashout settings come from the top-level response, not from settings. Only the first
            // array element is read, and an empty array throws, which also skips taxes.
            if (data.has("cashoutConfiguration")) {
                JSONObject cashoutConfig = data.getJSONArray("cashoutConfiguration").getJSONObject(0);
                if (cashoutConfig.has("enableTurboCashOut")) {
                    // Stored as true only when the value reads "1"; "0" or "true" store false.
                    editor.putBoolean("isTurboCashoutEnabled", cashoutConfig.getString("enableTurboCashOut").equalsIgnoreCase("1"));
                }
                if (cashoutConfig.has("oddsThreshold")) {
                    editor.putString("odds_threshold", cashoutConfig.getString("oddsThreshold"));
                }
                if (cashoutConfig.has("marginRatio")) {
                    editor.putString("margin_ratio", cashoutConfig.getString("marginRatio"));
                }
            }
            if (data.has("taxes")) {
                // The taxes array is stored as JSON text.
                editor.putString("taxes_json_object", data.getJSONArray("taxes").toString());
            }
        }
        catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }
        // apply writes asynchronously and reports no failure to the caller.
        editor.apply();
    }

    /**
     * When users exist it needs "firstName", "lastName", "userName", "id" and "name"; otherwise it
     * needs only "userName". A missing key throws JSONException after the earlier setters have
     * already run, so a partial update remains.
     */
    public final void updateUserDetails(JSONObject userDetails) throws JSONException {
        // Ensures the shared object exists. The users read next come from it, while
        // pendingUserName is set on this object.
        TerminalSession.getInstance();
        Users currentUsers = instance.users;
        if (currentUsers == null) {
            this.pendingUserName = userDetails.getString("userName");
        } else {
            // Only the first user in the list is updated.
            User user = currentUsers.getUsers().get(0);
            user.getData().setFirstName(userDetails.getString("firstName"));
            user.getData().setLastName(userDetails.getString("lastName"));
            user.getData().setUserName(userDetails.getString("userName"));
            user.getData().setId(userDetails.getString("id"));
            user.getData().setName(userDetails.getString("name"));
        }
    }

    /**
     * Does nothing, not even notify listeners, until users is set. Otherwise it copies the known
     * keys into the first User and the UserInfo, refreshes openTransferIds, may report one
     * transfer or force a logout, and finally calls updateUserInfo on every listener.
     */
    public final void applyUserInfo(boolean suppressTransfersUpdate, JSONObject userInfoJson) {
        ArrayList<UserUpdateListener> listeners = this.listeners;
        Users users = this.users;
        if (users != null) {
            User user = users.getUsers().get(0);
            UserInfo userInfo = users.getUserInfo();
            try {
                // isNull is true for absent keys as well as for JSON null, so either case leaves
                // the current value.
                if (!userInfoJson.isNull("balance")) {
                    user.getData().setBalance(userInfoJson.getDouble("balance"));
                }
                if (!userInfoJson.isNull("holding")) {
                    user.getData().setHolding(userInfoJson.getDouble("holding"));
                }
                if (!userInfoJson.isNull("creditLimit")) {
                    user.getData().setCreditLimit(userInfoJson.getDouble("creditLimit"));
                }
                if (!userInfoJson.isNull("isValid")) {
                    userInfo.setIsValid(userInfoJson.getInt("isValid"));
                }
                // Holding and balance are copied into UserInfo too, so both objects carry the same
                // figures.
                if (!userInfoJson.isNull("holding")) {
                    userInfo.setHolding(userInfoJson.getDouble("holding"));
                }
                if (!userInfoJson.isNull("balance")) {
                    userInfo.setBalance(userInfoJson.getDouble("balance"));
                }
                if (!userInfoJson.isNull("orderCount")) {
                    userInfo.setOrderCount(userInfoJson.getInt("orderCount"));
                }
                if (!userInfoJson.isNull("isShiftOpen")) {
                    userInfo.setIsShiftOpen(userInfoJson.getInt("isShiftOpen"));
                }
                // Cleared on every call, so a response without openTransfersIds leaves the set
                // empty.
                this.openTransferIds.clear();
                if (!userInfoJson.isNull("openTransfersIds")) {
                    JSONArray transferIds = userInfoJson.getJSONArray("openTransfersIds");
                    for (int index = 0; index < transferIds.length(); ++index) {
                        this.openTransferIds.add(transferIds.getInt(index));
                    }
                    // The first open transfer is reported to the listeners only once
                    if (!this.transfersNotified && !this.openTransferIds.isEmpty() && !suppressTransfersUpdate) {
                        this.transfersNotified = true;
                        for (int index = 0; index < listeners.size(); ++index) {
                            listeners.get(index).updateGetTransfersIds((Integer) this.openTransferIds.iterator().next());
                        }
                    }
                }
                // A commission value, when given, goes to both the user data and UserInfo.
                if (!userInfoJson.isNull("commission")) {
                    Double commission = userInfoJson.getDouble("commission");
                    user.getData().setCommission(commission);
                    userInfo.setCommission(commission);
                }
                // Checks the UserInfo values after this update, so an earlier value still at
                // something other than 1 also triggers the logout. The logout requests go out
                // before the final updateUserInfo.
                if (userInfo.getIsValid() != 1 || userInfo.getIsShiftOpen() != 1) {
                    userInfo.getIsValid();
                    userInfo.getIsShiftOpen();
                    for (int index = 0; index < listeners.size(); ++index) {
                        listeners.get(index).forceUserLogout();
                    }
                }
            }
            catch (JSONException jSONException) {
                jSONException.printStackTrace();
            }
            for (int index = 0; index < listeners.size(); ++index) {
                listeners.get(index).updateUserInfo();
            }
        }
    }

    public Branch getBranch() {
        return this.branch;
    }

    public Terminal getTerminal() {
        return this.terminal;
    }

    public Users getUsers() {
        return this.users;
    }

    public String getPendingUserName() {
        return this.pendingUserName;
    }

    public void setBranchWithData(JSONObject data) {
        // Gson maps the JSON fields onto a new Branch by name and replaces the previous one; a
        // fresh Gson is built on each call.
        this.branch = new Gson().fromJson(data.toString(), Branch.class);
    }

    public void setTerminalWithData(JSONObject data) {
        // Same name-based mapping, producing a new Terminal.
        this.terminal = new Gson().fromJson(data.toString(), Terminal.class);
    }

    public final void incrementPendingCount() {
        // Unboxes and reboxes the count, so it needs the initial 0 from getInstance; for example,
        // 2 becomes 3.
        this.pendingCount = this.pendingCount + 1;
    }

    public final void resetPendingCount() {
        this.pendingCount = 0;
    }
}
