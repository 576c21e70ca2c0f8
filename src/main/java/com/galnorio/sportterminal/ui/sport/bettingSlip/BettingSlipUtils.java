/*
 * Static helpers for the betting slip: one opens a read-only file descriptor for a content Uri,
 * the other runs JavaScript in a WebView that clears the page's bet builder.
 */
package com.galnorio.sportterminal.ui.sport.bettingSlip;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileNotFoundException;

public abstract class BettingSlipUtils {

    @Nullable
    public static ParcelFileDescriptor openFileDescriptor(@NonNull ContentResolver resolver, @NonNull Uri uri) throws FileNotFoundException {
        // Mode "r" opens the file read-only, and the null third argument passes no cancellation
        // signal.
        return resolver.openFileDescriptor(uri, "r", null);
    }

    public static void clearBetBuilder(WebView m_webView) {
        m_webView.evaluateJavascript("window.betBuilderInstance.clearAll();", null);
    }

}
