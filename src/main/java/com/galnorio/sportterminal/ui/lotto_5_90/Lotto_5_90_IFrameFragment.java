/*
 * Hosts a lotto 5/90 web game in a WebView and checks the terminal's printer before play.
 * onCreateView sets up the WebView, builds the launch address from stored preferences and session
 * data, loads it, exposes a JavaScript bridge named Android, then runs the printer check. Problems
 * the check finds are posted to the main looper as PrinterMessageTask objects, which call back
 * into this fragment to show a dialog or a toast. The battery flag and the product type are read
 * while the view is created, so they only take effect if they are set before that.
 */
package com.galnorio.sportterminal.ui.lotto_5_90;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.work.PreferencesUtils;

import com.galnorio.common.Consts;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.GSportsInstantWinManager;
import com.galnorio.sportterminal.GSportsLotto5_90Manager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.initialization.GSportApplication;
import com.galnorio.sportterminal.services.BatteryStateService;
import com.galnorio.sportterminal.ui.MainActivity;
import com.galnorio.sportterminal.ui.jackpot.JackpotBettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.util.CommonUtils;
import com.galnorio.sportterminal.webapp.WebAppInterface;

import app.data.AppContext;
import app.data.TerminalSession;

import io.realm.Realm;

import java.util.Arrays;
import java.util.Locale;

public class Lotto_5_90_IFrameFragment extends Fragment implements BatteryStateService.BatteryIndicatorChangeListener {
    protected WebView m_webView;
    private View m_thisFragment;
    /**
     * Set by the battery listener and read only in the TPS320 branch of the printer check.
     */
    private boolean isBatteryLow;
    /**
     * Handed to the JavaScript bridge when the view is created, and stays null unless
     * setProductFrom runs first.
     */
    private GSportProductManager.EProductType mProductFrom;

    /**
     * Only one device family is handled per call: a "TPS" model or a listed Dorvovan model always
     * returns inside its switch, and only other models reach the RawBT check. Any exception is
     * reported as a toast instead of being thrown.
     */
    private void checkPrinterExtra() {
        try {
            // With no application context or no stored model type, the check returns quietly and
            // no message appears.
            Context appContext = Realm.getApplicationContext();
            if (appContext == null)
                return;
            String model = PreferencesUtils.getString(appContext, "modelType");
            if (model == null)
                return;
            if (model.startsWith("TPS")) {
                // Only TPS320 models warn about low battery when the USB printer reports status 0;
                // other TPS models take 0 as ready and show nothing.
                boolean is320 = model.startsWith("TPS320");
                // The cast expects the application object to be GSportApplication; if it is not,
                // the ClassCastException reaches the outer catch and a toast is shown instead.
                switch (((GSportApplication) appContext).getUsbPrinterStatus()) {
                    case 4:
                        printerErrorMessage(this.getString(R.string.printer_unknown_error));
                        return;
                    case 2:
                        printerErrorMessage(this.getString(R.string.printer_over_head));
                        return;
                    case 1:
                        printerErrorMessage(this.getString(R.string.telpo_no_paper));
                        return;
                    case 3:
                        printerErrorMessage(this.getString(R.string.printer_over_flow));
                        return;
                    case 0:
                        if (is320) {
                            if (isBatteryLow) {
                                printerErrorMessage(this.getString(R.string.printer_low_battery));
                            }
                        }
                        return;
                    default:
                        printerErrorMessage(this.getString(R.string.general_printer_error));
                        return;
                }
            }
            // for Dorvovan devices
            if (Arrays.asList(Consts.DORVOVAN_MODELS).contains(model)) {
                int model_DORVOVAN = ((GSportApplication)appContext).getDorvovanPrintStatus();
                switch (model_DORVOVAN) {
                    case -1005:
                        printerErrorMessage(this.getString(R.string.telpo_no_paper));
                        return;
                    case -1008:
                        printerErrorMessage(this.getString(R.string.printer_over_head));
                        return;
                    case -4:
                        printerErrorMessage(this.getString(R.string.printer_unknown_error));
                        return;
                    // Zero is the only Dorvovan status that produces no message; any unlisted code
                    // gets the general error.
                    case 0:
                        return;
                    default:
                        printerErrorMessage(this.getString(R.string.general_printer_error));
                        return;
                }
            }
            // the other devices
            CommonUtils.checkRawBTAppInstalled(Realm.getApplicationContext(), new CommonUtils.AppInstallCheckListener() {
                @Override
                public void doWhenAppNotInstalled() {
                    // With no print app, every product's place-bet flag is cleared and pending
                    // reprint data is dropped, so no flow waits on a ticket that cannot be
                    // printed.
                    BettingSlipFragment.s_isInPlaceBetProcess = false;
                    JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess = false;
                    GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = false;
                    GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess = false;
                    GSportsLotto5_90Manager.s_isInLotto5_90PlaceProcess = false;

                    GSportEventsManager.getInstance().clearReprintBet();
                    GSportJackpotManager.getInstance().clearReprintGame();
                    GSportJackpotManager.getInstance().setGameToPrint(null);
                    GSportsLottoTraditionnalManager.getInstance().clearReprintLottoGame();
                    GSportsInstantWinManager.getInstance().clearReprintGame();
                    GSportsInstantWinManager.getInstance().setFastGameToPrint(null);
                    GSportsLotto5_90Manager.getInstance().clearReprintGame();

                    CommonUtils.showInfoAlertDialog(getActivity(),
                            getString(R.string.install_app_title),
                            getString(R.string.install_app_msg),
                            getResources().getString(R.string.btn_install),
                            true, false,
                            true, new CommonUtils.AlertDialogClickListener() {

                                @Override
                                public void onPositiveButtonClick() {
                                    try {
                                        // The market scheme opens the store app; if no activity
                                        // handles it, the https store page is opened instead.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.a402d.rawbtprinter")));
                                    } catch (android.content.ActivityNotFoundException e){
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.a402d.rawbtprinter")));
                                    }
                                }

                                @Override
                                public void onNegativeButtonClick() {

                                }
                            });
                }

                @Override
                public void doWenAppInstalled() {
                }
            });
        } catch (Exception e) {
            // Any failure in the check uses toast mode (1) rather than the dialog.
            printerErrorToast(this.getString(R.string.printer_check_error));
        }
    }

    private void showPrinterMessage(String message) {
        // Skipped when the fragment is detached, because a posted task can run after the fragment
        // has left its activity.
        if (getContext() != null)
            CommonUtils.showInfoDialog(getContext(), getResources().getString(R.string.operation_result), message);
    }

    private void showPrinterToast(String message) {
        if (getContext() != null)
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        m_thisFragment = inflater.inflate(R.layout.lotto_5_90_fragment, container, false);
        m_webView = m_thisFragment.findViewById(R.id.webview);

        WebSettings webSettings = m_webView.getSettings();
        // JavaScript must be on for the bridge added below to be callable; file access, extra
        // windows and script-opened windows stay off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);

        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

        // This default client keeps navigation inside the WebView and is replaced below when a
        // launch URL is stored. With no launch URL, no page is loaded and no bridge is added.
        m_webView.setWebViewClient(new WebViewClient());

        StringBuilder launchUrl;

        String launchUrlStr = PreferencesUtils.getString(Realm.getApplicationContext(), "launchUrl");
        if (launchUrlStr != null) {
            final Uri launchUri = Uri.parse(launchUrlStr);
            m_webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri target = Uri.parse(url);
                    // Same-origin pages load in the WebView (false). Other http or https links go
                    // to an external activity, and every other scheme is blocked by returning
                    // true.
                    if (isSameOrigin(launchUri, target)) {
                        return false;
                    }
                    String scheme = target.getScheme();
                    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, target));
                        } catch (ActivityNotFoundException e) {
                            // no application can open the page
                        }
                    }
                    return true;
                }
            });

            // The stored value is used as-is as the prefix, and nothing is inserted between it and
            // op=.
            launchUrl = new StringBuilder(launchUrlStr);
            launchUrl.append("op=" + PreferencesUtils.getString(Realm.getApplicationContext(), "operatorID"));
            launchUrl.append("&gid=" + PreferencesUtils.getString(Realm.getApplicationContext(), "gameID"));

            // theme is added only when a value is stored; operatorID and gameID are always
            // appended, and string concatenation turns a missing value into the text null.
            if (PreferencesUtils.getString(Realm.getApplicationContext(), "theme") != null) {
                launchUrl.append("&theme=" + PreferencesUtils.getString(Realm.getApplicationContext(), "theme"));
            }

            launchUrl.append("&token=" + AppContext.instance.userToken);
            // Currency comes from the first user of the terminal session, so an empty user list
            // throws here.
            launchUrl.append("&cur=" + TerminalSession.getInstance().users.getUsers().get(0).getData().getCurrency().getName());
            // Language is the default locale's language code, for example en.
            launchUrl.append("&lang=" + Locale.getDefault().getLanguage());
            launchUrl.append("&channel=3");
            m_webView.loadUrl(launchUrl.toString());

            // Page scripts reach this object under the name Android, and it carries the product
            // type current at this moment.
            m_webView.addJavascriptInterface(new WebAppInterface(m_thisFragment.getContext(), mProductFrom), "Android");
        }

        // Runs whether or not a page was loaded; any message it produces is posted and appears
        // only after this method returns.
        checkPrinterExtra();
        return m_thisFragment;
    }

    private static boolean isSameOrigin(Uri a, Uri b) {
        if (a.getScheme() == null || a.getHost() == null) {
            return false;
        }
        return a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getHost().equalsIgnoreCase(b.getHost())
                && a.getPort() == b.getPort();
    }

    /**
     * Keys go to the WebView, which is focused first so the page receives them; before the view
     * exists this returns false.
     */
    public boolean dispatchKeyEvent(KeyEvent ke) {
        if (m_webView != null) {
            if (!m_webView.hasFocus()) {
                m_webView.requestFocus();
            }
            return m_webView.dispatchKeyEvent(ke);
        }
        return false;
    }

    /**
     * Static entry points let PrinterMessageTask reach the private show methods.
     */
    public static void runPrinterMessage(Lotto_5_90_IFrameFragment instance, String message) {
        instance.showPrinterMessage(message);
    }

    public static void runPrinterToast(Lotto_5_90_IFrameFragment instance, String message) {
        instance.showPrinterToast(message);
    }

    private void printerErrorMessage(String message) {
        // Posting to the main looper puts the dialog on the UI thread and defers it until current
        // work, such as onCreateView, has finished.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new PrinterMessageTask(this, message, 0));
    }

    private void printerErrorToast(String message) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new PrinterMessageTask(this, message, 1));
    }

    @Override
    public void onBatteryChanged(boolean isLow) {
        isBatteryLow = isLow;
    }

    public void setProductFrom(GSportProductManager.EProductType p) {
        mProductFrom = p;
    }

    /**
     * The web game placed a bet: the lotto 5/90 place process starts, and the activity checks the
     * printer, fetches the order by its request GUID and prints it.
     */
    public void executTransaction(String requestGuid) {
        GSportsLotto5_90Manager.s_isInLotto5_90PlaceProcess = true;
        // run() is called directly, so the order lookup and printing start on the calling thread
        // rather than a new one.
        new MainActivity.OrderByGuidRunnable((MainActivity) getActivity(), requestGuid).run();
    }
}
