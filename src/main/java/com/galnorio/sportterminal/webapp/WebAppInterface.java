package com.galnorio.sportterminal.webapp;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;

/**
 * The "Android" object of the lotto 5/90 web game: the page hands a placed bet's transaction
 * reference to the activity, which fetches the order and prints it, and closes the game, which
 * takes the terminal back to the product it came from. The page's own call names are not in the
 * source; these two are the ones the activity's handlers name.
 */
public class WebAppInterface {
    private final Context context;
    private final GSportProductManager.EProductType productFrom;

    public WebAppInterface(Context context, GSportProductManager.EProductType productFrom) {
        this.context = context;
        this.productFrom = productFrom;
    }

    /**
     * Calls from the page's JavaScript run on a background thread of the web view, not the UI
     * thread. The context must implement GSportsActivityInterface, or the cast throws.
     */
    @JavascriptInterface
    public void getOrderForPlaceBet(String transactionRef) {
        ((GSportsActivityInterface) context).onGetOrderLotto5_90ForPlaceBet(transactionRef);
    }

    /**
     * productFrom is the product given at construction.
     */
    @JavascriptInterface
    public void dismissWebview() {
        ((GSportsActivityInterface) context).onDismissLotto_5_90_Webview(productFrom);
    }
}
