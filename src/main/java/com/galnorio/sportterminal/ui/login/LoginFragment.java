package com.galnorio.sportterminal.ui.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.galnorio.common.user.User;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;
import com.galnorio.sportterminal.ui.pincomponent.PinManagerImpl;
import com.galnorio.sportterminal.util.CommonUtils;

import app.data.AppContext;
import app.data.TerminalSession;

import app.session.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

import network.CrashReportingSetup;
import network.TlsSocketFactory;

/**
 * The host activity must implement GSportsActivityInterface, which onAttach checks. The fragment
 * passes itself as the callback object to each terminal-status, registration, login and
 * password-change request it sends, so those answers come back through the interface methods below
 * and are told apart by their request token.
 */
public class LoginFragment extends Fragment implements GSportsApiManager.GSPortsApi_answerJson, GSportsApiManager.GSPortsApi_loginInterface, GSportsApiManager.GSPortsApi_changePasswordInterface  {
    /**
     * Registered as a field initializer because a fragment must register for activity results
     * before it is created; registering later, for example from a click handler, throws
     * IllegalStateException. The single boolean result goes to onStoragePermissionResult.
     */
    ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> onStoragePermissionResult(isGranted));
    private static final String TAG = "LoginFragment";

    /**
     * Request code for ActivityCompat.requestPermissions in startDownload. The result of that
     * request is delivered to the host activity, not to requestPermissionLauncher, so after a
     * grant the download starts only when startDownload runs again.
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 1001;

    /**
     * Timeouts are in milliseconds. Connect waits up to 30 s for the socket; read waits up to 60 s
     * for each blocking read, not for the whole transfer.
     */
    private static final int DOWNLOAD_CONNECT_TIMEOUT = 30000; // 30 seconds
    private static final int DOWNLOAD_READ_TIMEOUT = 60000; // 60 seconds
    /**
     * Bytes copied per read in downloadStream; each loop pass writes at most this many.
     */
    private static final int DOWNLOAD_BUFFER_SIZE = 4096;
    /**
     * 1 MiB, that is 1,048,576 bytes. downloadStream forces a progress update and a log line when
     * the running total is an exact multiple of this, for example after 256 full 4096-byte reads.
     */
    private static final long PROGRESS_LOG_INTERVAL = 1024 * 1024L; // 1MB

    /**
     * The download diagnostics below are written by startDownload, downloadFile and
     * downloadStream, and read back by handleDownloadError to build its failure report. A value of
     * -1 marks something not yet known, such as the HTTP code before a response arrives.
     * startDownload resets them all so a report covers a single attempt.
     */
    private int m_downloadResponseCode = -1;
    private String m_downloadResponseMessage;
    private String m_downloadContentType;
    private long m_downloadContentLength = -1;
    private long m_downloadBytesWritten = 0;
    private long m_downloadStartTimeMs = 0;
    private long m_downloadFreeSpaceAtStart = -1;
    private long m_downloadManagerId = -1;
    /**
     * Transfer method recorded in failure reports; startDownload sets it just before streaming
     * begins.
     */
    private String m_downloadMethod;
    /**
     * Set once prepareDownloadInfo succeeds. While it is null, handleDownloadError leaves version,
     * url and destination out of the report.
     */
    private DownloadInfo m_activeDownloadInfo;

    /**
     * Root view inflated in onCreateView. Nearly every method looks up child views through it, so
     * those methods assume onCreateView has already run.
     */
    private View m_thisFragment;
    /**
     * Assigned in onInitActivationCode when the activation input is first revealed. The
     * send-button handlers read it only while m_isActivationCodeWritten is true, and only that
     * field's own text watcher can set that flag.
     */
    private EditText m_activationCodeEditText;
    /**
     * Panels switched by showLoginView, showChangePasswordView, showLoginViewAfterChangePassword
     * and the answer callbacks; onCreateView hides login and registration until the status answer
     * arrives.
     */
    private LinearLayout m_dialogLogin;
    private LinearLayout m_dialogChangePassword;
    private LinearLayout m_terminalRegistration;
    /**
     * Shown after terminal registration succeeds and after login succeeds; hidden again by
     * showLoginView and showChangePasswordView.
     */
    private TextView m_successRegisterTerminalTextView;
    /**
     * Host activity cast in onAttach; used to report login success and to ask for the uninstall
     * dialog.
     */
    private GSportsActivityInterface m_loginListener;

    /**
     * The Written flags mirror whether each field holds text. Text watchers update them on every
     * edit, and onLoginEnter and onChangePasswordEnter check them before submitting.
     */
    private boolean m_isPasswordWritten = false;
    private boolean m_isUsernameWritten = false;
    private boolean m_isActivationCodeWritten = false;
    /**
     * The KeyboardShown flags are set when the user touches a field and cleared when onLoginEnter
     * or onChangePasswordEnter hides the soft keyboard for that field; password (or the second
     * field) takes precedence when both are set.
     */
    private boolean m_isUsernameKeyboardShown = false;
    private boolean m_isPasswordKeyboardShown = false;
    private boolean m_is_change_password_1_Written = false;
    private boolean m_is_change_password_2_Written = false;
    private boolean m_is_change_password_1_KeyboardShown = false;
    private boolean m_is_change_password_2_KeyboardShown = false;
    /**
     * Starts true and turns false once a terminal-not-found answer reveals the activation-code
     * input. While it is false, the send button acts only when an activation code has been typed.
     */
    private boolean m_isTerminalFound = true;
    /**
     * Chooses which panel the keypad handlers onHashPressed, onStarPressed and onEnterPressed
     * drive. It is true from loginFailedChangePassword until changePasswordSuccessful.
     */
    private boolean changePasswordFlow = false;

    /**
     * In-flight guards, set when a request is sent so repeated taps cannot send duplicates. The
     * failure callbacks clear them, and changePasswordSuccessful clears the password-change guard;
     * a successful login leaves m_isLoginRequestSent true.
     */
    private boolean m_isLoginRequestSent = false;
    private boolean m_isChangePasswordRequestSent = false;

    /**
     * Description of one update download. prepareDownloadInfo produces it, and it is passed
     * unchanged through streaming, verification, installation and failure reporting.
     */
    public static class DownloadInfo {
        final String downloadUrl;
        final File destinationFile;
        /**
         * A FileProvider content URI on Android 7.0 and later, a plain file URI before that; this
         * is what the installer intent receives.
         */
        final Uri uri;
        final String version;

        public DownloadInfo(String downloadUrl, File destinationFile, Uri uri, String version) {
            this.downloadUrl = downloadUrl;
            this.destinationFile = destinationFile;
            this.uri = uri;
            this.version = version;
        }
    }

    /**
     * Collects device, session, network, cellular, Wi-Fi and storage facts into one JSON object
     * for download logs and failure reports. Each group sits in its own try block, so a missing
     * permission or a null system service drops only that group's keys while the rest are still
     * returned. The returned object is never null.
     */
    private JSONObject buildDownloadDiagnostics() {
        JSONObject diagnostics = new JSONObject();

        // Device / OS info
        try {
            diagnostics.put("appVersion", "15.3.3-17");
            diagnostics.put("androidSdk", android.os.Build.VERSION.SDK_INT);
            diagnostics.put("androidRelease", android.os.Build.VERSION.RELEASE);
            diagnostics.put("manufacturer", android.os.Build.MANUFACTURER);
            diagnostics.put("model", android.os.Build.MODEL);
            diagnostics.put("product", android.os.Build.PRODUCT);
            diagnostics.put("device", android.os.Build.DEVICE);
            diagnostics.put("hardware", android.os.Build.HARDWARE);
        } catch (Exception ignore) {}

        // Context info
        try {
            // Security code and terminal id of the current session; terminalId stays null until a
            // terminal-status answer has stored a terminal.
            diagnostics.put("securityCode", AppContext.instance.terminalSecurityCode);
            diagnostics.put("terminalId", TerminalSession.getInstance().getTerminal() != null ? String.valueOf(TerminalSession.getInstance().getTerminal().getId()) : null);
        } catch (Exception ignore) {}

        // Active network info
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // With no active network, this group writes only the single key activeNetwork=none.
            if (activeNetwork != null) {
                diagnostics.put("netType", activeNetwork.getTypeName());
                diagnostics.put("netSubtype", activeNetwork.getSubtypeName());
                diagnostics.put("connected", activeNetwork.isConnected());
                diagnostics.put("roaming", activeNetwork.isRoaming());
                diagnostics.put("extraInfo", activeNetwork.getExtraInfo());
            } else {
                diagnostics.put("activeNetwork", "none");
            }
        } catch (Exception ignore) {}

        // Cellular info
        try {
            // TelephonyManager calls can throw or return empty strings, for instance on devices
            // without a SIM; the surrounding try confines that to this group.
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            diagnostics.put("networkOperator", tm.getNetworkOperatorName());
            diagnostics.put("networkMccMnc", tm.getNetworkOperator());
            diagnostics.put("simOperator", tm.getSimOperatorName());
            diagnostics.put("simMccMnc", tm.getSimOperator());
            diagnostics.put("simCountry", tm.getSimCountryIso());
            diagnostics.put("dataState", telephonyDataStateName(tm.getDataState()));
            // The code treats network type as needing READ_PHONE_STATE from Android 10 on. It
            // checks the permission first and writes a placeholder, rather than letting a
            // SecurityException drop the whole cellular group.
            boolean readPhoneStateGranted = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q
                    || androidx.core.content.ContextCompat.checkSelfPermission(getContext(),
                            android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            diagnostics.put("networkType", readPhoneStateGranted
                    ? telephonyNetworkTypeName(tm.getNetworkType())
                    : "<permission_not_granted>");
            diagnostics.put("isRoaming", tm.isNetworkRoaming());
        } catch (Exception ignore) {}

        // Wifi info
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Wi-Fi details are added only when the active network is Wi-Fi; on mobile data this
            // group contributes nothing.
            if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wm = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wi = wm.getConnectionInfo();
                diagnostics.put("wifiSSID", wi.getSSID());
                diagnostics.put("wifiRSSI", wi.getRssi());
                diagnostics.put("wifiLinkSpeed", wi.getLinkSpeed());
                // WifiInfo.getFrequency exists only from API 21, hence the guard.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    diagnostics.put("wifiFreq", wi.getFrequency());
                }
            }
        } catch (Exception ignore) {}

        // External storage info
        try {
            // Usable bytes in the public Downloads directory, the same directory
            // prepareDownloadInfo writes the package into.
            File extDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            diagnostics.put("downloadDirFreeBytes", extDir.getUsableSpace());
        } catch (Exception ignore) {}

        return diagnostics;
    }

    /**
     * Gate before the terminal-status check. initDirectoriesAndCheckStatus runs at once when
     * READ_EXTERNAL_STORAGE is already granted or the device is below API 19; otherwise the
     * permission is requested and onStoragePermissionResult continues. Because onCreateView calls
     * this, the status request that decides which panel appears waits on this permission.
     */
    private void checkStoragePermissionAndContinue() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            int permissionCheck = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                    android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // Show rationale and request permission if needed
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    CommonUtils.showInfoAlertDialog(getContext(), getString(R.string.grant_permissions_title), getString(R.string.give_storage_permissions_msg), getString(R.string.check_permission), true, true, true, new CommonUtils.AlertDialogClickListener() {
                        @Override
                        public void onPositiveButtonClick() {
                            requestPermissionLauncher.launch(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                        }

                        @Override
                        public void onNegativeButtonClick() {
                            CommonUtils.showInfoDialog(getActivity(), getResources().getString(R.string.info), getString(R.string.manual_camera_perm));
                        }
                    });
                } else {
                    // First request, or no rationale needed: the system dialog appears directly.
                    // If the user chose "don't ask again", the launcher reports false at once.
                    requestPermissionLauncher.launch(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            } else {
                initDirectoriesAndCheckStatus();
            }
        } else {
            initDirectoriesAndCheckStatus();
        }
    }

    /**
     * Callback of requestPermissionLauncher. A grant continues to initDirectoriesAndCheckStatus. A
     * denial shows a dialog whose positive button opens this app's system settings page and whose
     * negative button does nothing, so no status request is sent from here.
     */
    private void onStoragePermissionResult(Boolean isGranted) {
        if (isGranted) {
            initDirectoriesAndCheckStatus();
        } else {
                CommonUtils.showInfoAlertDialog(getContext(), getString(R.string.grant_permissions_title), getString(R.string.give_storage_permissions_msg), getString(R.string.check_permission), true, true, true, new CommonUtils.AlertDialogClickListener() {
                    @Override
                    public void onPositiveButtonClick() {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        getActivity().startActivity(intent);
                    }

                    @Override
                    public void onNegativeButtonClick() {

                    }
                });
        }
    }

    /**
     * Wires the login panel for each inflated view. Touch listeners note which field opened the
     * keyboard, the enter button goes through onLoginEnterClickImpl, and text watchers keep the
     * written flags current.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initLoginLayout() {
        EditText usernameEditText = m_thisFragment.findViewById(R.id.username);
        EditText passwordEditText = m_thisFragment.findViewById(R.id.password);

        usernameEditText.setOnTouchListener(this::onUsernameTouchImpl);

        passwordEditText.setOnTouchListener(this::onPasswordTouchImpl);

        Button enterButton = m_thisFragment.findViewById(R.id.login_enter);
        enterButton.setOnClickListener(this::onLoginEnterClickImpl);

        usernameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Updated on every edit, so clearing the field turns the flag back to false.
                m_isUsernameWritten = s.length() > 0;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                m_isPasswordWritten = s.length() > 0;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Same wiring as initLoginLayout for the two new-password fields, with the enter button going
     * through onChangePasswordEnterClickImpl.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initChangePasswordLayout() {
        EditText change_password_1_EditText = m_thisFragment.findViewById(R.id.change_password_1);
        EditText change_password_2_EditText = m_thisFragment.findViewById(R.id.change_password_2);

        change_password_1_EditText.setOnTouchListener(this::onChangePassword1TouchImpl);

        change_password_2_EditText.setOnTouchListener(this::onChangePassword2TouchImpl);

        Button enterButton = m_thisFragment.findViewById(R.id.change_password_enter);
        enterButton.setOnClickListener(this::onChangePasswordEnterClickImpl);

        change_password_1_EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                m_is_change_password_1_Written = s.length() > 0;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        change_password_2_EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                m_is_change_password_2_Written = s.length() > 0;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Each getter returns its flag as it stands, with no side effects.
     */
    public boolean getIsLoginRequestSent() {
        return m_isLoginRequestSent;
    }

    public boolean getIsChangePasswordRequestSent() {
        return m_isChangePasswordRequestSent;
    }

    public boolean getIsTerminalFound() {
        return m_isTerminalFound;
    }

    /**
     * Keypad mapping. # moves focus to the second field of whichever panel changePasswordFlow
     * selects, * moves it to the first, and enter submits that panel.
     */
    public void onHashPressed() {
        if (changePasswordFlow) {
            setChangePassword2Focus();
        } else {
            setPasswordFocus();
        }
    }

    public void onStarPressed() {
        if (changePasswordFlow) {
            setChangePassword1Focus();
        } else {
            setUserNameFocus();
        }
    }

    public void onEnterPressed() {
        if (changePasswordFlow) {
            onChangePasswordEnter();
        } else {
            onLoginEnter();
        }
    }

    /**
     * Same decision as the send button's click handler, minus the installed-app check. With
     * internet and an enabled button, a typed activation code is stored as the terminal security
     * code and registered; otherwise a found terminal just re-queries its status. Disabling the
     * button blocks repeats until a registerTerminal answer or a failure callback enables it
     * again.
     */
    public void onActivationCodeEnter() {
        Button send = m_thisFragment.findViewById(R.id.terminal_status_send_request);
        if (NetworkStateService.getInstance().getIsInternetAvailable()) {
            if (send.isEnabled()) {
                // When m_isTerminalFound is false (after a not-found answer) and the code field is
                // empty, nothing is sent and the button stays enabled.
                if (m_isActivationCodeWritten || m_isTerminalFound) {
                    if (m_isActivationCodeWritten) {
                        AppContext.instance.terminalSecurityCode = m_activationCodeEditText.getText().toString();
                        GSportsApiManager.getInstance().registerTerminalRequest(this);
                    } else {
                        GSportsApiManager.getInstance().sendTerminalStatusRequest(this);
                    }
                    send.setEnabled(false);
                    m_thisFragment.findViewById(R.id.terminal_status_send_request_loader).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Hides the soft keyboard for the field that opened it, password first, then submits only when
     * both text-watcher flags say the fields hold text; onEnterLogin re-checks the actual text
     * itself.
     */
    public void onLoginEnter() {
        // imm stays null when the fragment has no activity; the keyboard is then left alone, but
        // submission still proceeds.
        InputMethodManager imm = null;
        if (getActivity() != null) {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        EditText usernameEditText = m_thisFragment.findViewById(R.id.username);
        EditText passwordEditText = m_thisFragment.findViewById(R.id.password);

        if(m_isPasswordKeyboardShown) {
            m_isPasswordKeyboardShown = false;
            if (imm != null)
                imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
        } else if (m_isUsernameKeyboardShown) {
            m_isUsernameKeyboardShown = false;
            if (imm != null)
                imm.hideSoftInputFromWindow(usernameEditText.getWindowToken(), 0);
        }

        if(m_isPasswordWritten && m_isUsernameWritten) {
            onEnterLogin(usernameEditText, passwordEditText);
        }
    }

    /**
     * Change-password counterpart of onLoginEnter. It hides the keyboard for the field that opened
     * it and submits only when both new-password fields hold text.
     */
    public void onChangePasswordEnter() {
        InputMethodManager imm = null;
        if (getActivity() != null) {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        EditText change_password_1_EditText = m_thisFragment.findViewById(R.id.change_password_1);
        EditText change_password_2_EditText = m_thisFragment.findViewById(R.id.change_password_2);

        if(m_is_change_password_1_KeyboardShown) {
            m_is_change_password_1_KeyboardShown = false;
            if (imm != null)
                imm.hideSoftInputFromWindow(change_password_1_EditText.getWindowToken(), 0);
        } else if (m_is_change_password_2_KeyboardShown) {
            m_is_change_password_2_KeyboardShown = false;
            if (imm != null)
                imm.hideSoftInputFromWindow(change_password_2_EditText.getWindowToken(), 0);
        }

        if(m_is_change_password_1_Written && m_is_change_password_2_Written) {
            onEnterChangePassword(change_password_1_EditText.getText().toString(), change_password_2_EditText.getText().toString());
        }
    }

    /**
     * Runs its body only on the first not-found answer. Flipping m_isTerminalFound to false
     * reveals the activation input once and stops a repeated not-found answer from adding another
     * text watcher to the same field.
     */
    private void onInitActivationCode() {
        if (m_isTerminalFound) {
            m_isTerminalFound = false;

            m_activationCodeEditText = m_thisFragment.findViewById(R.id.login_register_terminal_imei_input);
            m_activationCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    return false; // pass the event to other handlers
                }
            });
            m_activationCodeEditText.setVisibility(View.VISIBLE);
            m_activationCodeEditText.requestFocus();
            m_activationCodeEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    m_isActivationCodeWritten = s.length() > 0;
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    /**
     * Returns from the change-password panel to login once the server has answered. The password
     * field is emptied so the user types the new password, while the username field keeps its
     * value.
     */
    private void showLoginViewAfterChangePassword() {
        //here we should hide the hourglass loader and set up the login view
        View changePasswordLoader = m_thisFragment.findViewById(R.id.change_password_enter_loader);
        changePasswordLoader.setVisibility(View.GONE);

        // here we show the login view again
        m_dialogChangePassword.setVisibility(View.GONE);
        m_dialogLogin.setVisibility(View.VISIBLE);

        // here we will request focus to the password, since this will be empty
        EditText changePasswordEditText = m_thisFragment.findViewById(R.id.password);
        if (changePasswordEditText != null) {
            changePasswordEditText.setText("");
            changePasswordEditText.requestFocus();
        }
    }

    /**
     * Switches to the login panel, fills branch and terminal names from TerminalSession, and
     * offers an update when the data names another version. getBranch and getTerminal are
     * dereferenced directly, so both must already be stored, as answerReceived does just before
     * calling this.
     */
    private void showLoginView(JSONObject data) throws JSONException {
        m_terminalRegistration.setVisibility(View.GONE);
        m_successRegisterTerminalTextView.setVisibility(View.GONE);
        m_dialogChangePassword.setVisibility(View.GONE);
        m_dialogLogin.setVisibility(View.VISIBLE);

        TextView branchNameTextView = m_thisFragment.findViewById(R.id.login_branch_name);
        branchNameTextView.setText(TerminalSession.getInstance().getBranch().getName());
        TextView loginTerminalNameTextView   = m_thisFragment.findViewById(R.id.login_terminal_name);
        loginTerminalNameTextView.setText(TerminalSession.getInstance().getTerminal().getName());

        EditText usernameEditText = m_thisFragment.findViewById(R.id.username);
        EditText passwordEditText = m_thisFragment.findViewById(R.id.password);

        // When TerminalSession holds a pending user name, it is filled in and the field disabled
        // so only the password can be typed; otherwise focus starts at the username field.
        if(TerminalSession.getInstance().getPendingUserName() != null){
            usernameEditText.setText(TerminalSession.getInstance().getPendingUserName());
            usernameEditText.setEnabled(false);
            passwordEditText.requestFocus();
        }else{
            usernameEditText.requestFocus();
        }

        String newVersion = null;
        boolean mustUpdate = false;
        // JSONObject.isNull is true both for a missing key and for an explicit JSON null, so
        // either case leaves newVersion null and mustUpdate false.
        if (!data.isNull("newVersion"))
            newVersion = data.getString("newVersion");
        if (!data.isNull("mustUpdate"))
            mustUpdate = data.getBoolean("mustUpdate");
        // compareTo is used only as an equality test here, so an older version string triggers the
        // prompt just as a newer one does.
        if (newVersion != null && newVersion.compareTo("15.3.3-17") != 0) {
            showUpdateGsportTerminal(newVersion, mustUpdate);
        }
    }

    /**
     * Shows the change-password panel with both fields emptied. The login panel's password field
     * is hidden but not cleared, because onEnterChangePassword reads it as the old password.
     */
    private void showChangePasswordView() {
        m_terminalRegistration.setVisibility(View.GONE);
        m_successRegisterTerminalTextView.setVisibility(View.GONE);
        m_dialogLogin.setVisibility(View.GONE);
        m_dialogChangePassword.setVisibility(View.VISIBLE);

        EditText change_password_1_EditText = m_thisFragment.findViewById(R.id.change_password_1);
        EditText change_password_2_EditText = m_thisFragment.findViewById(R.id.change_password_2);

        change_password_1_EditText.setText("");
        change_password_2_EditText.setText("");
        change_password_1_EditText.requestFocus();
    }

    /**
     * Focus helpers used by the keypad handlers; each looks up its field in m_thisFragment, so the
     * view must exist.
     */
    public void setUserNameFocus() {
        EditText changePasswordEditText = m_thisFragment.findViewById(R.id.username);
        changePasswordEditText.requestFocus();
    }

    public void setPasswordFocus() {
        EditText changePasswordEditText = m_thisFragment.findViewById(R.id.password);
        changePasswordEditText.requestFocus();
    }

    public void setChangePassword1Focus() {
        EditText changePasswordEditText = m_thisFragment.findViewById(R.id.change_password_1);
        changePasswordEditText.requestFocus();
    }

    public void setChangePassword2Focus() {
        EditText changePasswordEditText = m_thisFragment.findViewById(R.id.change_password_2);
        changePasswordEditText.requestFocus();
    }

    /**
     * Sends the login request only when both texts are non-empty, no request is in flight and
     * NetworkStateService reports internet. Without internet the tap has no visible effect. The
     * loader stays visible until a login callback hides it.
     */
    private void onEnterLogin(EditText usernameEditText, EditText passwordEditText) {
        if (!usernameEditText.getText().toString().isEmpty() && !passwordEditText.getText().toString().isEmpty()) {
            if (!m_isLoginRequestSent && NetworkStateService.getInstance().getIsInternetAvailable()) {
                m_isLoginRequestSent = true;
                GSportsApiManager.getInstance().sendLoginRequest(usernameEditText.getText().toString(), passwordEditText.getText().toString(), this);
                m_thisFragment.findViewById(R.id.login_enter_loader).setVisibility(View.VISIBLE);
            }
        } else {
            String text = null;
            Context c = m_thisFragment.getContext();
            // This branch is reached only when at least one field is empty, so exactly one of the
            // three cases applies; for example, an empty username with a typed password gives
            // login_miss_username.
            if (usernameEditText.getText().toString().isEmpty() && passwordEditText.getText().toString().isEmpty()) {
                text = c.getString(R.string.login_miss_username_and_password);
            } else if (usernameEditText.getText().toString().isEmpty() && !passwordEditText.getText().toString().isEmpty()) {
                text = c.getString(R.string.login_miss_username);
            } else if (!usernameEditText.getText().toString().isEmpty() && passwordEditText.getText().toString().isEmpty()) {
                text = c.getString(R.string.login_miss_password);
            }

            // Without an attached view the message is dropped; the background colour is applied
            // only when a context is available.
            if (getView() != null && text != null) {
                Snackbar mb = Snackbar.make(getView(), text, Snackbar.LENGTH_LONG);
                if (getContext() != null) {
                    int backgroundMsgColor = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                    mb.getView().setBackgroundColor(backgroundMsgColor);
                }
                mb.show();
            }
        }
    }

    /**
     * Casts the host once. A host that does not implement GSportsActivityInterface fails here with
     * a ClassCastException naming the context, instead of at the first callback.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            m_loginListener = (GSportsActivityInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement GSportsActivityInterface");
        }
    }

    /**
     * Builds the view, hides the login and registration panels until the status answer decides,
     * and wires all three panels. It then starts the permission check that leads to the
     * terminal-status request; the wiring comes first because the answers that chain leads to act
     * on these views.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        m_thisFragment = inflater.inflate(R.layout.activity_login, container, false);

        TextView loginWelcome = m_thisFragment.findViewById(R.id.login_welcome_version);
        TextView terminalWelcome = m_thisFragment.findViewById(R.id.terminal_register_welcome);
        loginWelcome.setText(getContext().getResources().getString(R.string.welcome_msg));
        terminalWelcome.setText(getContext().getResources().getString(R.string.welcome_msg));
        ImageView brandImage = m_thisFragment.findViewById(R.id.terminal_logo_galnorio);
        // Looks up a brand_image mipmap by name at run time, so a build without one keeps the
        // layout's default image.
        int imageResource = getResources().getIdentifier("brand_image", "mipmap", getContext().getPackageName());
        if (imageResource != 0) { // 0 means the resource was not found
            brandImage.setImageResource(imageResource);
        }

        m_successRegisterTerminalTextView = m_thisFragment.findViewById(R.id.login_register_terminal_success);
        m_successRegisterTerminalTextView.setVisibility(View.GONE);

        m_dialogLogin = m_thisFragment.findViewById(R.id.dialog_login);
        m_dialogChangePassword = m_thisFragment.findViewById(R.id.dialog_change_password);
        m_dialogLogin.setVisibility(View.GONE);

        m_terminalRegistration = m_thisFragment.findViewById(R.id.terminal_registration);
        m_terminalRegistration.setVisibility(View.GONE);

        initRegisterTerminalLayout();
        initLoginLayout();
        initChangePasswordLayout();

        checkStoragePermissionAndContinue();

        // When the named package is installed, a non-cancelable dialog appears whose only button
        // opens the system uninstall screen for it. Once that button is pressed the dialog is gone
        // whatever the user does on that screen.
        if (isPackageExisted("coil.galnorio.pos")){
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            String message = getContext().getResources().getString(R.string.pos_update_remove_info_title);
            builder.setTitle(message);
            builder.setMessage(R.string.pos_update_remove_info);
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    intent.setData(Uri.parse("package:"+ "coil.galnorio.pos"));
                    startActivity(intent);
                }
            });
            builder.create().show();
        }
        return m_thisFragment;
    }

    /**
     * Asks PackageManager for the package's info. NameNotFoundException means the package is
     * absent and yields false; any returned info yields true. An attached activity is required.
     */
    public boolean isPackageExisted(String targetPackage){
        PackageManager pm=getActivity().getPackageManager();
        try {
            pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    private boolean getIsAppDownloaded(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        return file.exists();
    }

    private void reloadData() {
        if (m_thisFragment != null && getContext() != null) {
            m_isPasswordWritten = false;
            m_isUsernameWritten = false;
            m_isActivationCodeWritten = false;
            m_isUsernameKeyboardShown = false;
            m_isPasswordKeyboardShown = false;
            m_is_change_password_1_Written = false;
            m_is_change_password_2_Written = false;
            m_is_change_password_1_KeyboardShown = false;
            m_is_change_password_2_KeyboardShown = false;
            m_isTerminalFound = true;
            m_isLoginRequestSent = false;
            m_isChangePasswordRequestSent = false;
            changePasswordFlow = false;

            m_successRegisterTerminalTextView.setVisibility(View.GONE);
            m_dialogLogin.setVisibility(View.GONE);
            m_dialogChangePassword.setVisibility(View.GONE);
            m_terminalRegistration.setVisibility(View.GONE);

            View loginLoader = m_thisFragment.findViewById(R.id.login_enter_loader);
            View changePasswordLoader = m_thisFragment.findViewById(R.id.change_password_enter_loader);
            View launchLoader = m_thisFragment.findViewById(R.id.terminal_status_launch_loader);
            View sendRequestLoader = m_thisFragment.findViewById(R.id.terminal_status_send_request_loader);
            View newVersionLoader = m_thisFragment.findViewById(R.id.login_register_terminal_loading_new_version);
            if (loginLoader != null)
                loginLoader.setVisibility(View.GONE);
            if (changePasswordLoader != null)
                changePasswordLoader.setVisibility(View.GONE);
            if (launchLoader != null)
                launchLoader.setVisibility(View.GONE);
            if (sendRequestLoader != null)
                sendRequestLoader.setVisibility(View.GONE);
            if (newVersionLoader != null)
                newVersionLoader.setVisibility(View.GONE);

            EditText usernameEditText = m_thisFragment.findViewById(R.id.username);
            EditText passwordEditText = m_thisFragment.findViewById(R.id.password);
            EditText change_password_1_EditText = m_thisFragment.findViewById(R.id.change_password_1);
            EditText change_password_2_EditText = m_thisFragment.findViewById(R.id.change_password_2);
            EditText activationCodeEditText = m_thisFragment.findViewById(R.id.login_register_terminal_imei_input);
            if (usernameEditText != null) {
                usernameEditText.setText("");
                usernameEditText.setEnabled(true);
                usernameEditText.clearFocus();
            }
            if (passwordEditText != null) {
                passwordEditText.setText("");
                passwordEditText.clearFocus();
            }
            if (change_password_1_EditText != null) {
                change_password_1_EditText.setText("");
                change_password_1_EditText.clearFocus();
            }
            if (change_password_2_EditText != null) {
                change_password_2_EditText.setText("");
                change_password_2_EditText.clearFocus();
            }
            if (activationCodeEditText != null) {
                activationCodeEditText.setText("");
                activationCodeEditText.setVisibility(View.GONE);
                activationCodeEditText.clearFocus();
            }
            m_activationCodeEditText = activationCodeEditText;

            Button sendRequest = m_thisFragment.findViewById(R.id.terminal_status_send_request);
            if (sendRequest != null)
                sendRequest.setEnabled(true);

            ProgressBar progressBar = m_thisFragment.findViewById(R.id.download_progress_bar);
            TextView progressText = m_thisFragment.findViewById(R.id.download_progress_text);
            TextView rulesTextView = m_thisFragment.findViewById(R.id.password_rules);
            if (progressBar != null)
                progressBar.setProgress(0);
            if (progressText != null)
                progressText.setText("0%");
            if (rulesTextView != null) {
                rulesTextView.setAlpha(1f);
                rulesTextView.setTypeface(rulesTextView.getTypeface(), Typeface.NORMAL);
            }

            checkStoragePermissionAndContinue();
        }
    }

    /**
     * Returning false leaves the touch to the EditText, so it still takes focus and opens the
     * keyboard; the flag only records that this happened.
     */
    private boolean onUsernameTouchImpl(View v, MotionEvent event) {
        m_isUsernameKeyboardShown = true;
        return false;
    }

    private boolean onPasswordTouchImpl(View v, MotionEvent event) {
        m_isPasswordKeyboardShown = true;
        return false;
    }

    private boolean onChangePassword1TouchImpl(View v, MotionEvent event) {
        m_is_change_password_1_KeyboardShown = true;
        return false;
    }

    private boolean onChangePassword2TouchImpl(View v, MotionEvent event) {
        m_is_change_password_2_KeyboardShown = true;
        return false;
    }

    /**
     * On-screen enter button. It proceeds to onLoginEnter only when
     * CommonUtils.appWithUriNotInstalled returns true for the package name given; otherwise the
     * host shows its uninstall dialog and no login is attempted.
     */
    private void onLoginEnterClickImpl(View v) {
        if (CommonUtils.appWithUriNotInstalled(m_thisFragment.getContext(), "com.galnorio.sportterminal")) {
            onLoginEnter();
        } else {
            m_loginListener.showUninstallAppDialog();
        }
    }

    /**
     * Same check as onLoginEnterClickImpl, in front of onChangePasswordEnter.
     */
    private void onChangePasswordEnterClickImpl(View v) {
        if (CommonUtils.appWithUriNotInstalled(m_thisFragment.getContext(), "com.galnorio.sportterminal")) {
            onChangePasswordEnter();
        } else {
            m_loginListener.showUninstallAppDialog();
        }
    }

    /**
     * Wires the send button for both a click and a hardware enter key, then shows the launch
     * loader, which stays up until the first terminal-status answer hides it.
     */
    private void initRegisterTerminalLayout() {
        Button sendRequest = m_thisFragment.findViewById(R.id.terminal_status_send_request);
        // Click path: the installed-app check first, then the same internet, enabled-button and
        // code-or-found decision as onActivationCodeEnter.
        sendRequest.setOnClickListener(view -> {
            if (CommonUtils.appWithUriNotInstalled(m_thisFragment.getContext(), "com.galnorio.sportterminal")) {
                if (NetworkStateService.getInstance().getIsInternetAvailable()) {
                    if (sendRequest.isEnabled()) {
                        if (m_isActivationCodeWritten || m_isTerminalFound) {
                            if (m_isActivationCodeWritten) {
                                AppContext.instance.terminalSecurityCode = m_activationCodeEditText.getText().toString();
                                GSportsApiManager.getInstance().registerTerminalRequest(this);
                            } else {
                                GSportsApiManager.getInstance().sendTerminalStatusRequest(this);
                            }
                            sendRequest.setEnabled(false);
                            m_thisFragment.findViewById(R.id.terminal_status_send_request_loader).setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                m_loginListener.showUninstallAppDialog();
            }
        });

        // The field starts true, so on a first view the key listener is attached. It reacts only
        // to the enter key's ACTION_UP, so one press sends once instead of on both down and up.
        if (m_isTerminalFound) {
            sendRequest.setOnKeyListener((v, keyCode, event) -> {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    if (CommonUtils.appWithUriNotInstalled(m_thisFragment.getContext(), "com.galnorio.sportterminal")) {
                        if (NetworkStateService.getInstance().getIsInternetAvailable()) {
                            if (sendRequest.isEnabled()) {
                                if (m_isActivationCodeWritten || m_isTerminalFound) {
                                    if (m_isActivationCodeWritten) {
                                        AppContext.instance.terminalSecurityCode = m_activationCodeEditText.getText().toString();
                                        GSportsApiManager.getInstance().registerTerminalRequest(this);
                                    } else {
                                        GSportsApiManager.getInstance().sendTerminalStatusRequest(this);
                                    }
                                    sendRequest.setEnabled(false);
                                    m_thisFragment.findViewById(R.id.terminal_status_send_request_loader).setVisibility(View.VISIBLE);
                                    // The key is consumed only when a request actually went out;
                                    // every other path returns false so the button's default key
                                    // handling still runs.
                                    return true;
                                }
                            }
                        }
                    } else {
                        m_loginListener.showUninstallAppDialog();
                    }
                }
                return false;
            });
        }
        m_thisFragment.findViewById(R.id.terminal_status_launch_loader).setVisibility(View.VISIBLE);
    }

    /**
     * Validates in a fixed order and stops at the first failure with a message: password rules,
     * then new differs from old, then both entries match. Only after that, with internet and no
     * request in flight, is the change sent. For example, old abc123 with new abc123 fails the
     * second check even though it satisfies the rules.
     */
    private void onEnterChangePassword(String passwordOne, String passwordTwo) {
        Context c = m_thisFragment.getContext();
        if (!passwordOne.isEmpty() && !passwordTwo.isEmpty()) {
            // On a rule failure the rules text turns bold and fades out and back in over 200 ms;
            // the next attempt that passes the rules resets it to normal weight.
            if (!isValidPassword(passwordOne)){
                // Password is not valid, show a message or prompt user to enter a valid password
                String snackBarText = c.getString(R.string.password_rules_error);
                TextView rulesTextView = m_thisFragment.findViewById(R.id.password_rules);
                rulesTextView.setTypeface(rulesTextView.getTypeface(), Typeface.BOLD);

                rulesTextView.animate()
                        .alpha(0f)
                        .setDuration(100) // Duration for fade out animation, in milliseconds
                        .withEndAction(() -> rulesTextView.animate()
                                .alpha(1f)
                                .setDuration(100)) // Duration for fade in animation, in milliseconds
                        .start();
                showSnackBar(snackBarText);
                return;
            }

            TextView rulesTextView = m_thisFragment.findViewById(R.id.password_rules);
            rulesTextView.setTypeface(rulesTextView.getTypeface(), Typeface.NORMAL);

            // The old password is taken from the login panel's password field, which
            // showChangePasswordView leaves filled in.
            EditText passwordEditText = m_thisFragment.findViewById(R.id.password);
            String old_password = passwordEditText.getText().toString();

            if (passwordOne.compareTo(old_password) == 0){
                String snackBarText = c.getString(R.string.the_new_password_must_be_different_from_the_old_one);
                showSnackBar(snackBarText);
                return;
            }

            if (passwordOne.compareTo(passwordTwo) != 0){
                String snackBarText = c.getString(R.string.the_two_passwords_do_not_match);
                showSnackBar(snackBarText);
                return;
            }

            // Without internet nothing is sent and no message appears; the guard stays false, so a
            // later attempt can still send.
            if (NetworkStateService.getInstance().getIsInternetAvailable()) {

                EditText usernameEditText = m_thisFragment.findViewById(R.id.username);

                if (!m_isChangePasswordRequestSent) {
                    m_isChangePasswordRequestSent = true;

                    GSportsApiManager.getInstance().sendChangePasswordRequest(usernameEditText.getText().toString(), old_password, passwordOne, this);
                    m_thisFragment.findViewById(R.id.change_password_enter_loader).setVisibility(View.VISIBLE);
                }
            }
        } else {
            String text = null;
            // An empty first field gives missing_new_password whether or not the confirmation is
            // filled; only a filled first field with an empty confirmation asks for the
            // confirmation.
            if (passwordOne.isEmpty() && passwordTwo.isEmpty()) {
                text = c.getString(R.string.missing_new_password);
            } else if (passwordOne.isEmpty() && !passwordTwo.isEmpty()) {
                text = c.getString(R.string.missing_new_password);
            } else if (!passwordOne.isEmpty() && passwordTwo.isEmpty()) {
                text = c.getString(R.string.missing_confirm_new_password);
            }
            showSnackBar(text);
        }
    }

    /**
     * Shows the text for 5000 ms over the fragment's view. Null text or a detached view shows
     * nothing, and any exception while building the snackbar is caught here.
     */
    private void showSnackBar(String text){
        Context content;
        try {
            content = m_thisFragment.getContext();
            if (getView() != null && text != null) {
                Snackbar mb = Snackbar.make(getView(), text, 5000);
                if (getContext() != null) {
                    int backgroundMsgColor = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                    mb.getView().setBackgroundColor(backgroundMsgColor);
                }
                mb.show();
            }
        } catch (Exception e){
            String debug = e.getMessage();
        }
    }

    /**
     * Accepts six or more characters containing at least one letter and one digit as Character
     * defines them, so non-ASCII letters and digits count too. Other characters are allowed but
     * count toward neither. It returns as soon as both have been seen: abc123 passes at the 1,
     * while abcdef and 12345! fail.
     */
    private boolean isValidPassword(String password) {
        // Check if the password has at least 6 characters
        if (password == null || password.length() < 6) {
            return false;
        }

        boolean containsLetter = false;
        boolean containsNumber = false;

        // Check if the password contains at least one letter and one number
        for (int i = 0; i < password.length(); i++) {
            char ch = password.charAt(i);
            if (Character.isLetter(ch)) {
                containsLetter = true;
            } else if (Character.isDigit(ch)) {
                containsNumber = true;
            }

            // If both conditions are met, password is valid
            if (containsLetter && containsNumber) {
                return true;
            }
        }

        return false;
    }

    /** The "no" button of the update offer closes the dialog. */
    public static void onCancelUpdateClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * A required update gets a dialog that cannot be cancelled and has only the update button; an
     * optional one adds a no button that closes it. In both cases the update button calls
     * startDownload with the offered version.
     */
    private void showUpdateGsportTerminal(String newVersion, boolean mustUpdate) {
        AppLogger.log(TAG + ": UPDATE PROMPT - currentVersion=15.3.3-17 newVersion=" + newVersion + " mustInstall=" + mustUpdate);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getResources().getString(R.string.app_name));
        builder.setMessage(getContext().getResources().getString(R.string.the_current_version_of_gsport_terminal) + " 15.3.3-17.\n" + getContext().getResources().getString(R.string.please_update_to_the_newest_version) + " " + newVersion);

        if (mustUpdate) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton(getContext().getResources().getString(R.string.alert_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }

        builder.setPositiveButton(getContext().getResources().getString(R.string.update), (dialog, which) -> startDownload(newVersion));

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Resets the diagnostics fields and logs permission state and diagnostics. It returns without
     * downloading if WRITE_EXTERNAL_STORAGE is missing on API 23 and later, or if the target
     * cannot be prepared; otherwise it starts the HttpURLConnection transfer. It runs on the UI
     * thread from the dialog button, and the transfer itself moves to a worker thread.
     */
    private void startDownload(String newVersion) {
        m_activeDownloadInfo = null;
        m_downloadMethod = null;
        m_downloadResponseCode = -1;
        m_downloadResponseMessage = null;
        m_downloadContentType = null;
        m_downloadContentLength = -1;
        m_downloadBytesWritten = 0;
        m_downloadStartTimeMs = System.currentTimeMillis();
        m_downloadFreeSpaceAtStart = -1;
        m_downloadManagerId = -1;

        int sdkInt = android.os.Build.VERSION.SDK_INT;
        // Below API 23 permissions are granted at install time, so writePerm counts as true there.
        boolean writePerm = (sdkInt < android.os.Build.VERSION_CODES.M) || (androidx.core.content.ContextCompat.checkSelfPermission(
                getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

        AppLogger.log(TAG + ": START DOWNLOAD - version=" + newVersion + " sdkInt=" + sdkInt + " writeStorageGranted=" + writePerm);
        AppLogger.log(TAG + ": DIAGNOSTICS - " + buildDownloadDiagnostics().toString());

        // Without write permission the download is aborted until it is granted
        if (sdkInt >= android.os.Build.VERSION_CODES.M && !writePerm) {
            AppLogger.log(TAG + ": START DOWNLOAD - requesting WRITE_EXTERNAL_STORAGE, aborting until granted");
            androidx.core.app.ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_REQUEST_CODE);
            return;
        }

        // prepareDownloadInfo has already logged and shown a toast when it returns null, so
        // nothing more is reported here.
        DownloadInfo downloadInfo = prepareDownloadInfo(newVersion);
        if (downloadInfo == null)
            return;

        m_activeDownloadInfo = downloadInfo;
        // Free space is read before streaming so a failure report can show whether the disk was
        // already short; if reading fails, the -1 from the reset remains.
        try {
            m_downloadFreeSpaceAtStart = downloadInfo.destinationFile.getParentFile().getUsableSpace();
        } catch (Exception ignore) {}

        m_downloadMethod = "HttpURLConnection";
        AppLogger.log(TAG + ": START DOWNLOAD - using HttpURLConnection");
        downloadWithHttpURLConnection(downloadInfo);
    }

    /**
     * Builds the file name and download URL from the version, places the file in the public
     * Downloads directory and picks the URI form the installer needs. Any exception is logged with
     * its stack trace, shown as a toast and turned into a null result; this includes the path
     * check below and a FileProvider authority not configured for this package.
     */
    private DownloadInfo prepareDownloadInfo(String newVersion) {
        try {
            String fileName = "app-gsport-terminal-qa-v" + newVersion + ".apk";
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File destinationFile = new File(downloadsDir, fileName);
            // Canonicalising resolves .. and symbolic links. Take a version of 1/../../x: the file
            // resolves outside Downloads with name x.apk. Its name then differs from fileName, so
            // the version is rejected.
            File canonicalDestination = destinationFile.getCanonicalFile();
            if (!canonicalDestination.getName().equals(fileName)
                    || !downloadsDir.getCanonicalFile().equals(canonicalDestination.getParentFile())) {
                throw new IOException("Invalid version: " + newVersion);
            }
            Uri destinationUri = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", destinationFile)
                    : Uri.fromFile(destinationFile);

            // The URL path embeds the same version, so the server file must be named after the
            // exact version string the server announced.
            String downloadUrl = "https://q.vendor.example/downloads/app/app-gsport-terminal-qa-v" + newVersion + ".apk";
            AppLogger.log(TAG + ": PREPARE DOWNLOAD - fileName=" + fileName + " destination=" + destinationFile.getAbsolutePath() + " url=" + downloadUrl + " freeSpaceBytes=" + destinationFile.getParentFile().getUsableSpace());

            return new DownloadInfo(downloadUrl, destinationFile, destinationUri, newVersion);
        } catch (Exception e) {
            AppLogger.log(TAG + ": PREPARE DOWNLOAD ERROR - " + e.getClass().getName() + " : " + e.getMessage() + "\n" + Log.getStackTraceString(e));
            Toast.makeText(getContext(), "Failed to prepare download: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return null;
        }
    }

    private void downloadWithDownloadManager(DownloadInfo downloadInfo) {
        DownloadManager.Request request = createDownloadRequest(downloadInfo);
        DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = downloadManager.enqueue(request);
        m_downloadManagerId = downloadId;
        AppLogger.log(TAG + ": DOWNLOAD MANAGER - enqueued downloadId=" + downloadId + " url=" + downloadInfo.downloadUrl + " destination=" + downloadInfo.destinationFile.getAbsolutePath());

        registerDownloadReceiver(downloadManager, downloadId, downloadInfo);
        showDownloadProgress();
    }

    /**
     * Shows the progress panel on the calling UI thread, then runs the transfer on a new thread,
     * because network I/O on the main thread throws NetworkOnMainThreadException.
     */
    private void downloadWithHttpURLConnection(DownloadInfo downloadInfo) {
        showDownloadProgress();
        new Thread(() -> runDownloadInBackgroundImpl(downloadInfo)).start();
    }

    /**
     * Worker-thread body: download, then verify. Any exception from either step, including the
     * HTTP error thrown by downloadFile, goes to handleDownloadError instead of ending the thread
     * uncaught.
     */
    private void runDownloadInBackgroundImpl(DownloadInfo downloadInfo) {
        try {
            downloadFile(downloadInfo);
            verifyAndInstall(downloadInfo);
        } catch (Exception e) {
            handleDownloadError(e);
        }
    }

    /**
     * Opens a GET connection to the rewritten URL and records status, message, content type and
     * length in the diagnostics fields before acting on them. The body is streamed to the
     * destination only on HTTP 200, and the connection is disconnected in finally whether this
     * succeeds or throws.
     */
    private void downloadFile(DownloadInfo downloadInfo) throws Exception {
        // Read outside Volley, so the server_url setting is applied here; TLS where the URL is https.
        URL url = new URL(CrashReportingSetup.getInstance(getContext()).rewriteUrl(downloadInfo.downloadUrl));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        try {
            // https connections get a TlsSocketFactory instance for their sockets; a plain http
            // URL keeps the default factory.
            if (connection instanceof HttpsURLConnection) ((HttpsURLConnection) connection).setSSLSocketFactory(new TlsSocketFactory());

            connection.setConnectTimeout(DOWNLOAD_CONNECT_TIMEOUT);
            connection.setReadTimeout(DOWNLOAD_READ_TIMEOUT);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);

            AppLogger.log(TAG + ": DOWNLOAD FILE - using TLS 1.2 via Tls12SocketFactory");

            // getResponseCode performs the request; connect and read timeouts surface here as
            // SocketTimeoutException and reach handleDownloadError.
            int responseCode = connection.getResponseCode();
            String responseMessage = connection.getResponseMessage();
            String contentType = connection.getContentType();
            // -1 when the server sends no Content-Length, as with chunked transfer; progress then
            // shows megabytes instead of a percentage.
            long contentLength = connection.getContentLength();

            m_downloadResponseCode = responseCode;
            m_downloadResponseMessage = responseMessage;
            m_downloadContentType = contentType;
            m_downloadContentLength = contentLength;

            AppLogger.log(TAG + ": DOWNLOAD FILE - responseCode=" + responseCode + " responseMessage=" + responseMessage + " contentType=" + contentType + " contentLength=" + contentLength);

            // Any other code, including a 3xx the connection does not follow by itself, logs all
            // response headers and throws before prepareDestinationFile, so an earlier file of the
            // same name is left untouched.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                StringBuilder headers = new StringBuilder(TAG + ": DOWNLOAD FILE NON-200 HEADERS - ");
                try {
                    java.util.Map<String, java.util.List<String>> fields = connection.getHeaderFields();
                    if (fields != null) {
                        for (java.util.Map.Entry<String, java.util.List<String>> e : fields.entrySet()) {
                            headers.append(e.getKey()).append("=").append(e.getValue()).append(" | ");
                        }
                    }
                } catch (Exception ignore) {}
                AppLogger.log(headers.toString());
                throw new Exception("HTTP " + responseCode + " " + responseMessage);
            }

            prepareDestinationFile(downloadInfo.destinationFile);
            downloadStream(connection, downloadInfo.destinationFile);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Creates the Downloads directory if needed and removes a leftover file of the same name. The
     * results of mkdirs and delete are not checked, so a problem here only surfaces when
     * FileOutputStream opens the file.
     */
    private void prepareDestinationFile(File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Copies the body in 4 KiB reads and refreshes m_downloadBytesWritten and the progress view at
     * most every 100 ms, and also whenever the total lands on an exact MiB boundary, where it logs
     * too. Both streams are closed in finally, output first.
     */
    private void downloadStream(HttpURLConnection connection, File destinationFile) throws IOException {
        long contentLength = connection.getContentLength();
        AppLogger.log(TAG + ": DOWNLOAD STREAM START - expectedBytes=" + contentLength + " destination=" + destinationFile.getAbsolutePath());
        long streamStartMs = System.currentTimeMillis();
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            inputStream = connection.getInputStream();
            outputStream = new FileOutputStream(destinationFile);

            byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
            long totalBytesRead = 0;
            int bytesRead;
            long lastUpdateTime = 0;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                totalBytesRead += bytesRead;
                outputStream.write(buffer, 0, bytesRead);

                long currentTime = System.currentTimeMillis();
                // With lastUpdateTime starting at 0, the first read always updates. After that,
                // reads at 0, 50 and 120 ms update at 0 and 120 only. The modulo test is exact, so
                // a boundary is seen only when reads line up on it.
                if (currentTime - lastUpdateTime > 100 || totalBytesRead % PROGRESS_LOG_INTERVAL == 0) {
                    // Updated only at these throttled points, so a failure report's bytesWritten
                    // can trail the real count by the data of up to about 100 ms.
                    m_downloadBytesWritten = totalBytesRead;
                    updateDownloadProgress(totalBytesRead, contentLength);
                    if (totalBytesRead % PROGRESS_LOG_INTERVAL == 0) {
                        // Integer division: 3,145,728 of 10,485,760 bytes logs 3MB / 10MB, and an
                        // unknown length prints ?.
                        AppLogger.log(TAG + ": DOWNLOAD STREAM PROGRESS - " + (totalBytesRead / (1024 * 1024)) + "MB / " + (contentLength > 0 ? (contentLength / (1024 * 1024)) + "MB" : "?"));
                    }
                    lastUpdateTime = currentTime;
                }
            }

            // Final update after the loop. With an unknown length the total itself is passed as
            // the size, so the bar ends at 100%.
            updateDownloadProgress(totalBytesRead, contentLength > 0 ? contentLength : totalBytesRead);
            outputStream.flush();

            long streamElapsed = System.currentTimeMillis() - streamStartMs;
            AppLogger.log(TAG + ": DOWNLOAD STREAM COMPLETE - bytesWritten=" + totalBytesRead + " fileOnDisk=" + destinationFile.length() + " expectedBytes=" + contentLength + " elapsedMs=" + streamElapsed);

            // A stream shorter than Content-Length is only logged; verifyAndInstall afterwards
            // checks existence and readability, not size.
            if (contentLength > 0 && totalBytesRead < contentLength) {
                AppLogger.log(TAG + ": DOWNLOAD STREAM WARNING - stream ended before expected size got=" + totalBytesRead + " expected=" + contentLength);
            }
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Called from the worker thread; it posts to the UI thread and does nothing once the fragment
     * has no activity. The percentage uses long arithmetic, bytes*100/total, so 524,288 of
     * 2,097,152 gives 25. With a total of 0 or less, such as -1 for an unknown length, the text
     * shows whole megabytes: 3,145,728 bytes gives 3 MB downloaded.
     */
    private void updateDownloadProgress(long bytesRead, long totalBytes) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                ProgressBar progressBar = m_thisFragment.findViewById(R.id.download_progress_bar);
                TextView progressText = m_thisFragment.findViewById(R.id.download_progress_text);

                if (progressBar != null && progressText != null && totalBytes > 0) {
                    int progress = (int) ((bytesRead * 100) / totalBytes);
                    progressBar.setProgress(progress);
                    progressText.setText(progress + "%");
                } else if (progressText != null) {
                    long mb = bytesRead / (1024 * 1024);
                    progressText.setText(mb + " MB downloaded");
                }
            });
        }
    }

    /**
     * Runs on the worker thread after the streams are closed. Only existence and readability are
     * checked; the install or the error toast is posted to the UI thread, and with no activity
     * attached neither happens.
     */
    private void verifyAndInstall(DownloadInfo downloadInfo) {
        boolean exists = downloadInfo.destinationFile.exists();
        boolean canRead = downloadInfo.destinationFile.canRead();
        AppLogger.log(TAG + ": VERIFY INSTALL - exists=" + exists + " canRead=" + canRead + " fileSize=" + downloadInfo.destinationFile.length() + " path=" + downloadInfo.destinationFile.getAbsolutePath());

        android.app.Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (exists && canRead) {
            activity.runOnUiThread(() -> installDownloadedApkImpl(downloadInfo));
        } else {
            AppLogger.log(TAG + ": VERIFY INSTALL FAILED - file missing or unreadable");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    showDownloadNotFoundToastImpl();
                }
            });
        }
    }

    private void installDownloadedApkImpl(DownloadInfo downloadInfo) {
        installApk(downloadInfo.uri, downloadInfo.destinationFile);
    }

    private void showDownloadNotFoundToastImpl() {
        Toast.makeText(getContext(), "Downloaded file not found or not readable", Toast.LENGTH_LONG).show();
    }

    /**
     * Runs on the worker thread. It builds a failure report from the m_download fields, the
     * exception with its stack trace and fresh diagnostics, then logs it and passes it to
     * reportDownloadFailureToEndpoint. Finally it shows the message as a toast on the UI thread.
     * elapsedMs is -1 when no start time was recorded.
     */
    private void handleDownloadError(Exception e) {
        long elapsed = m_downloadStartTimeMs > 0 ? (System.currentTimeMillis() - m_downloadStartTimeMs) : -1;
        try {
            JSONObject report = new JSONObject();
            report.put("event", "download_failure");
            report.put("method", m_downloadMethod);
            if (m_activeDownloadInfo != null) {
                report.put("version", m_activeDownloadInfo.version);
                report.put("url", m_activeDownloadInfo.downloadUrl);
                report.put("destination", m_activeDownloadInfo.destinationFile.getAbsolutePath());
            }
            report.put("responseCode", m_downloadResponseCode);
            report.put("responseMessage", m_downloadResponseMessage);
            report.put("contentType", m_downloadContentType);
            report.put("contentLength", m_downloadContentLength);
            report.put("bytesWritten", m_downloadBytesWritten);
            report.put("elapsedMs", elapsed);
            report.put("freeSpaceAtStart", m_downloadFreeSpaceAtStart);
            report.put("error", e.getClass().getName());
            report.put("errorMessage", e.getMessage());
            report.put("stackTrace", Log.getStackTraceString(e));
            report.put("diagnostics", buildDownloadDiagnostics());
            AppLogger.log(TAG + ": DOWNLOAD FAILURE REPORT " + report.toString());
            reportDownloadFailureToEndpoint(report);
        } catch (JSONException jse) {
            AppLogger.log(TAG + ": DOWNLOAD FAILURE (json build failed) - " + e.getClass().getName() + " : " + e.getMessage());
        }
        android.app.Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> Toast.makeText(activity, "Download failed: " + e.getMessage(), Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Sends the report through GSportsApiManager.sendLogApi, along with the session token,
     * terminal security code, locale language, app and OS version, and the first session user's
     * name and id. The answer callbacks take no action, and any exception while building or
     * sending is caught here, so it does not reach the caller's error handling.
     */
    private void reportDownloadFailureToEndpoint(JSONObject report) {
        try {
            HashMap<String, Object> requestParameters = new HashMap<>();
            AppContext appContext = AppContext.instance;
            requestParameters.put("token", appContext.userToken);
            requestParameters.put("ChannelId", "3");
            requestParameters.put("brandId", "1001");
            requestParameters.put("channelKey", "YOUR_CHANNEL_KEY");
            requestParameters.put("language", Locale.getDefault().getLanguage());
            requestParameters.put("terminal", appContext.terminalSecurityCode);
            requestParameters.put("Host", "q.vendor.example");
            requestParameters.put("appVersion", "15.3.3-17");
            requestParameters.put("androidApiLevel", android.os.Build.VERSION.SDK_INT);
            requestParameters.put("androidVersion", android.os.Build.VERSION.RELEASE);
            requestParameters.put("TAG", "VERBOSE");
            // If the user list cannot be read, the string null is sent for both user fields; an
            // empty list adds no user fields at all.
            try {
                List<User> users = TerminalSession.getInstance().getUsers().getUsers();
                if (users != null && !users.isEmpty()) {
                    requestParameters.put("userName", users.get(0).getData().getUserName());
                    requestParameters.put("userID", users.get(0).getData().getId());
                }
            } catch (Exception e) {
                requestParameters.put("userName", "null");
                requestParameters.put("userID", "null");
            }

            requestParameters.put("downloadFailureReport", report);

            GSportsApiManager.getInstance().sendLogApi(new GSportsApiManager.GSPortsApi_answerJson() {
                @Override
                public void answerFailed(@NonNull GSportsApiManager.ApiRequestToken apiRequestToken, Object errorReason) {
                    String error = errorReason.toString();
                }

                @Override
                public void answerReceived(@NonNull GSportsApiManager.ApiRequestToken apiRequestToken, JSONObject jsonReceived) {
                    String json = jsonReceived.toString();
                }
            }, requestParameters);
        } catch (Exception e) {
            String text = e.getMessage();
        }
    }

    /**
     * Hides the login panel and shows the download loader; the bar and text are reset to 0 only
     * when that loader view exists in the layout.
     */
    private void showDownloadProgress() {
        m_dialogLogin.setVisibility(View.GONE);

        View loader = m_thisFragment.findViewById(R.id.login_register_terminal_loading_new_version);
        if (loader != null) {
            loader.setVisibility(View.VISIBLE);

            ProgressBar progressBar = m_thisFragment.findViewById(R.id.download_progress_bar);
            TextView progressText = m_thisFragment.findViewById(R.id.download_progress_text);
            if (progressBar != null)
                progressBar.setProgress(0);
            if (progressText != null)
                progressText.setText("0%");
        }
    }

    /**
     * After registration the status is queried again. Its answer comes back through
     * answerReceived, which shows the login view once the terminal has a registration time.
     */
    private void registerTerminalIdSuccess() {
        GSportsApiManager.getInstance().sendTerminalStatusRequest(this);
        m_successRegisterTerminalTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Answer handler for the terminal-status and registration requests, told apart by the string
     * in the token's m_userInfo; any other token is ignored. A JSONException from a malformed
     * answer propagates to the caller.
     */
    @Override
    public void answerReceived(@NonNull GSportsApiManager.ApiRequestToken apiRequestToken, JSONObject jsonReceived) throws JSONException {
        String json = jsonReceived.toString();

        Object userInfo = apiRequestToken.m_userInfo;
        if (!(userInfo instanceof String)) {
            return;
        }
        String initServletDataToken = (String) userInfo;
        switch (initServletDataToken) {
            // Status answer: the launch loader is hidden and the registration panel shown first,
            // so an answer without both terminal and branch leaves the user on registration. With
            // both present they are stored. A registered terminal then goes to login, and an
            // unregistered one is registered with the current security code.
            case "terminalStatus":
                m_thisFragment.findViewById(R.id.terminal_status_launch_loader).setVisibility(View.GONE);
                m_terminalRegistration.setVisibility(View.VISIBLE);
                if (!jsonReceived.isNull("terminal") && !jsonReceived.isNull("branch")) {
                    JSONObject terminalData = jsonReceived.getJSONObject("terminal");
                    TerminalSession.getInstance().setBranchWithData(jsonReceived.getJSONObject("branch"));
                    TerminalSession.getInstance().setTerminalWithData(terminalData);

                    // Adds the branch id as custom data to later ACRA crash reports.
                    ACRA.getErrorReporter().putCustomData("branchId", TerminalSession.getInstance().getBranch().getId());

                    if (TerminalSession.getInstance().getTerminal() != null) {
                        m_isTerminalFound = true;

                        if (TerminalSession.getInstance().getTerminal().getRegistrationTime() != null) {
                            // The terminal object itself is passed, so showLoginView reads
                            // newVersion and mustUpdate from inside terminal, not from the
                            // top-level answer.
                            showLoginView(terminalData);
                        } else {
                            GSportsApiManager.getInstance().registerTerminalRequest(this);
                        }
                    }
                }
                break;
            // Registration answer: the encrypted security code is written Base64-encoded after a
            // uuid: prefix, overwriting the auth file. Stored PIN data is then cleared, the send
            // button re-enabled and the status re-queried through registerTerminalIdSuccess. An
            // IOException while writing is only printed, and the remaining steps still run.
            case "registerTerminal":
                AppLogger appLogger = AppLogger.instance;
                byte[] encrypted = appLogger.encrypt(AppContext.instance.terminalSecurityCode);
                File file = appLogger.getAuthFile();
                try
                {
                    Writer output = null;
                    output = new FileWriter(file, false);
                    output.write("uuid:"+ Base64.encodeToString(encrypted, Base64.DEFAULT));
                    output.flush();
                    output.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                AppLogger appLoggerInstance = AppLogger.instance;
                // Uses the key that initDirectoriesAndCheckStatus set on the AppLogger instance.
                PinManagerImpl pinManager = PinManagerImpl.getInstance(getContext(), appLoggerInstance.key);
                // Clear PIN data
                pinManager.clearPinData();
                m_thisFragment.findViewById(R.id.terminal_status_send_request_loader).setVisibility(View.GONE);
                m_thisFragment.findViewById(R.id.terminal_status_send_request).setEnabled(true);
                m_terminalRegistration.setVisibility(View.GONE);
                registerTerminalIdSuccess();
                break;
            default:
                break;
        }
    }

    /**
     * Failure handler for the same two requests. For a failed status request it shows the
     * registration panel if hidden, re-enables the send button and, when the reason is a String,
     * hides the send loader and shows the reason. A reason equal to the terminal_not_found string
     * reveals the activation-code input.
     */
    @Override
    public void answerFailed(@NonNull GSportsApiManager.ApiRequestToken apiRequestToken, Object errorReason) {
        String error = errorReason.toString();
        Object userInfo = apiRequestToken.m_userInfo;
        if (!(userInfo instanceof String)) {
            return;
        }
        String initServletDataToken = (String) userInfo;
        switch (initServletDataToken) {
            case "terminalStatus":
                m_thisFragment.findViewById(R.id.terminal_status_launch_loader).setVisibility(View.GONE);
                m_successRegisterTerminalTextView.setVisibility(View.GONE);
                if (m_terminalRegistration.getVisibility() == View.GONE) {
                    m_terminalRegistration.setVisibility(View.VISIBLE);
                    Button b = (Button) m_thisFragment.findViewById(R.id.terminal_status_send_request);
                    // Focus goes to the send button only for string errors other than
                    // terminal-not-found; for not-found, onInitActivationCode below moves focus to
                    // the code input.
                    if (errorReason instanceof String && ((String) errorReason).compareTo(getContext().getResources().getString(R.string.terminal_not_found)) != 0) {
                        b.setFocusableInTouchMode(true);
                        b.requestFocus();
                    }
                }
                m_thisFragment.findViewById(R.id.terminal_status_send_request).setEnabled(true);
                if (errorReason instanceof String) {
                    m_thisFragment.findViewById(R.id.terminal_status_send_request_loader).setVisibility(View.GONE);
                    if (getView() != null) {
                        Snackbar mb = Snackbar.make(getView(), (String)errorReason, Snackbar.LENGTH_LONG);
                        if (getContext() != null) {
                            int backgroundMsgColor = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                            mb.getView().setBackgroundColor(backgroundMsgColor);
                        }
                        mb.show();
                    }
                }
                if (errorReason instanceof String && ((String) errorReason).compareTo(getString(R.string.terminal_not_found)) == 0) {
                    onInitActivationCode();
                } else if (m_isTerminalFound) {
                    m_thisFragment.findViewById(R.id.login_register_terminal_imei_input).setVisibility(View.GONE);
                }
                break;
            // Registration failure: the button becomes usable again, and the loader is hidden and
            // the reason shown only when the reason is a String.
            case "registerTerminal":
                m_thisFragment.findViewById(R.id.terminal_status_send_request).setEnabled(true);
                if (errorReason instanceof String) {
                    m_thisFragment.findViewById(R.id.terminal_status_send_request_loader).setVisibility(View.GONE);

                    if (getView() != null) {
                        Snackbar mb = Snackbar.make(getView(), (String)errorReason, Snackbar.LENGTH_LONG);
                        if (getContext() != null) {
                            int backgroundMsgColor = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                            mb.getView().setBackgroundColor(backgroundMsgColor);
                        }
                        mb.show();
                    }
                }
                break;
            default:
        }
    }

    /**
     * Hides the login loader and panel and shows the success text. It closes the soft keyboard
     * through the focused view's window token, then tells the host. m_isLoginRequestSent stays
     * true.
     */
    @Override
    public void loginSuccessful(@NonNull GSportsApiManager.ApiRequestToken apiRequestToken) {
        m_thisFragment.findViewById(R.id.login_enter_loader).setVisibility(View.GONE);
        m_dialogLogin.setVisibility(View.GONE);
        m_successRegisterTerminalTextView.setVisibility(View.VISIBLE);

        View focusedView = null;
        if (getActivity() != null) {
            focusedView = getActivity().getCurrentFocus();
        }
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) m_thisFragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        }

        if (m_loginListener != null) {
            m_loginListener.loginSucceeded();
        }
    }

    /**
     * Shows the reason and clears the in-flight flag so the user can try again; the typed texts
     * stay in place.
     */
    @Override
    public void loginFailed(@NonNull GSportsApiManager.ApiRequestToken apiRequestToken, String errorReason) {
        m_thisFragment.findViewById(R.id.login_enter_loader).setVisibility(View.GONE);

        if (getView() != null) {
            Snackbar mb = Snackbar.make(getView(), errorReason, Snackbar.LENGTH_LONG);
            if (getContext() != null) {
                int backgroundMsgColor = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                mb.getView().setBackgroundColor(backgroundMsgColor);
            }
            mb.show();
        }
        m_isLoginRequestSent = false;
    }

    /**
     * The server asks for a new password: the reason is shown, the change-password panel opens,
     * and changePasswordFlow makes the keypad keys drive that panel from now on.
     */
    @Override
    public void loginFailedChangePassword(@NonNull GSportsApiManager.ApiRequestToken apiRequestToken, String errorReason) {
        m_thisFragment.findViewById(R.id.login_enter_loader).setVisibility(View.GONE);

        if (getView() != null) {
            Snackbar mb = Snackbar.make(getView(), errorReason, Snackbar.LENGTH_LONG);
            if (getContext() != null) {
                int backgroundMsgColor = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                mb.getView().setBackgroundColor(backgroundMsgColor);
            }
            mb.show();
        }

        showChangePasswordView();

        m_isLoginRequestSent = false;
        changePasswordFlow = true;
    }

    /**
     * Leaves change-password mode and returns to login with an empty password field for the new
     * password, then confirms with a snackbar.
     */
    @Override
    public void changePasswordSuccessful(@NonNull GSportsApiManager.ApiRequestToken apiRequestToken) {
        changePasswordFlow = false;
        m_isChangePasswordRequestSent = false;

        showLoginViewAfterChangePassword();
        showSnackBar(getString(R.string.password_changed_please_login));
    }

    /**
     * Clears the in-flight flag and hides the loader for another attempt. When loginAnswerError is
     * true the login panel is shown again; the reason is shown in either case.
     */
    @Override
    public void changePasswordFailed(@NonNull GSportsApiManager.ApiRequestToken apiRequestToken, String errorReason, Boolean loginAnswerError) {
        changePasswordFlow = true;
        m_isChangePasswordRequestSent = false;
        View changePasswordLoader = m_thisFragment.findViewById(R.id.change_password_enter_loader);
        changePasswordLoader.setVisibility(View.GONE);

        if (loginAnswerError){
            showLoginViewAfterChangePassword();
        }
        showSnackBar(errorReason);
    }

    /**
     * Prepares AppLogger's directories and key, and takes the token from AppLogger.getDeviceId as
     * the terminal security code. It then sends the terminal-status request whose answer drives
     * the panels. It needs an attached activity and is reached through the storage-permission
     * check.
     */
    public void initDirectoriesAndCheckStatus() {
        AppLogger appLogger = AppLogger.instance;
        appLogger.initFileDirectories(getActivity());

        //generate encryption key from device id
        String deviceId = Settings.Secure.getString(appLogger.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        appLogger.key = new SecretKeySpec(deviceId.getBytes(Charset.forName("UTF-8")), "AES");

        String uniqueDeviceToken = appLogger.getDeviceId(getActivity());
        // A null token gets one more attempt; if that also returns null, null is stored as the
        // security code.
        if (uniqueDeviceToken == null) {
            uniqueDeviceToken = appLogger.getDeviceId(getActivity());
        }
        AppLogger.log("Unique IMEI for this device : " + uniqueDeviceToken);
        AppContext.instance.terminalSecurityCode = uniqueDeviceToken;

        GSportsApiManager.getInstance().sendTerminalStatusRequest(this);
    }

    /**
     * Maps TelephonyManager network-type codes to readable names for diagnostics; an unlisted code
     * keeps its number, so 99 becomes NETWORK_TYPE(99). The constants are compile-time ints, which
     * is why using newer ones only needs the lint suppression.
     */
    @SuppressLint("InlinedApi")
    private static String telephonyNetworkTypeName(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT: return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EDGE: return "EDGE";
            case TelephonyManager.NETWORK_TYPE_EHRPD: return "EHRPD";
            case TelephonyManager.NETWORK_TYPE_EVDO_0: return "EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A: return "EVDO_A";
            case TelephonyManager.NETWORK_TYPE_GPRS: return "GPRS";
            case TelephonyManager.NETWORK_TYPE_GSM: return "GSM";
            case TelephonyManager.NETWORK_TYPE_HSDPA: return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPA: return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSPAP: return "HSPAP";
            case TelephonyManager.NETWORK_TYPE_HSUPA: return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_IWLAN: return "IWLAN";
            case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA: return "TD_SCDMA";
            case TelephonyManager.NETWORK_TYPE_UMTS: return "UMTS";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN: return "UNKNOWN";
            default: return "NETWORK_TYPE(" + networkType + ")";
        }
    }

    /**
     * Maps data-connection states the same way; an unlisted value such as -5 becomes UNKNOWN(-5).
     */
    private static String telephonyDataStateName(int state) {
        switch (state) {
            case TelephonyManager.DATA_CONNECTED: return "DATA_CONNECTED";
            case TelephonyManager.DATA_CONNECTING: return "DATA_CONNECTING";
            case TelephonyManager.DATA_DISCONNECTED: return "DATA_DISCONNECTED";
            case TelephonyManager.DATA_SUSPENDED: return "DATA_SUSPENDED";
            default: return "UNKNOWN(" + state + ")";
        }
    }

    private static String downloadManagerStatusName(int status) {
        switch (status) {
            case DownloadManager.STATUS_PENDING: return "STATUS_PENDING";
            case DownloadManager.STATUS_RUNNING: return "STATUS_RUNNING";
            case DownloadManager.STATUS_PAUSED: return "STATUS_PAUSED";
            case DownloadManager.STATUS_SUCCESSFUL: return "STATUS_SUCCESSFUL";
            case DownloadManager.STATUS_FAILED: return "STATUS_FAILED";
            default: return "STATUS_UNKNOWN(" + status + ")";
        }
    }

    private static String downloadManagerErrorName(int reason) {
        switch (reason) {
            case DownloadManager.ERROR_HTTP_DATA_ERROR: return "ERROR_HTTP_DATA_ERROR";
            case DownloadManager.ERROR_TOO_MANY_REDIRECTS: return "ERROR_TOO_MANY_REDIRECTS";
            case DownloadManager.ERROR_INSUFFICIENT_SPACE: return "ERROR_INSUFFICIENT_SPACE";
            case DownloadManager.ERROR_DEVICE_NOT_FOUND: return "ERROR_DEVICE_NOT_FOUND";
            case DownloadManager.ERROR_CANNOT_RESUME: return "ERROR_CANNOT_RESUME";
            case DownloadManager.ERROR_FILE_ALREADY_EXISTS: return "ERROR_FILE_ALREADY_EXISTS";
            case DownloadManager.ERROR_FILE_ERROR: return "ERROR_FILE_ERROR";
            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE: return "ERROR_UNHANDLED_HTTP_CODE";
            case DownloadManager.ERROR_UNKNOWN: return "ERROR_UNKNOWN";
            case DownloadManager.PAUSED_QUEUED_FOR_WIFI: return "PAUSED_QUEUED_FOR_WIFI";
            case DownloadManager.PAUSED_WAITING_FOR_NETWORK: return "PAUSED_WAITING_FOR_NETWORK";
            case DownloadManager.PAUSED_WAITING_TO_RETRY: return "PAUSED_WAITING_TO_RETRY";
            case DownloadManager.PAUSED_UNKNOWN: return "PAUSED_UNKNOWN";
            default: return "ERROR(" + reason + ")";
        }
    }

    private void registerDownloadReceiver(DownloadManager downloadManager, long downloadId, DownloadInfo downloadInfo) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (id == downloadId) {
                        handleDownloadManagerResult(downloadManager, downloadId, downloadInfo);
                        getContext().unregisterReceiver(this);
                    }
                }
            }
        };

        if (getContext() != null) {
            getContext().registerReceiver(receiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    private void handleDownloadManagerResult(DownloadManager downloadManager, long downloadId, DownloadInfo downloadInfo) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        try {
        if (cursor.moveToFirst()) {
            int statusIdx = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int reasonIdx = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
            int status = cursor.getInt(statusIdx);

            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                boolean fileExists = downloadInfo.destinationFile.exists();
                boolean canRead = downloadInfo.destinationFile.canRead();
                long fileSize = downloadInfo.destinationFile.length();
                AppLogger.log(TAG + ": DOWNLOAD MANAGER - STATUS_SUCCESSFUL fileExists=" + fileExists + " fileSize=" + fileSize + " canRead=" + canRead);

                if (fileExists && canRead) {
                    installApk(downloadInfo.uri, downloadInfo.destinationFile);
                } else {
                    AppLogger.log(TAG + ": DOWNLOAD MANAGER ERROR - file missing or unreadable after STATUS_SUCCESSFUL");
                    Toast.makeText(getContext(), "Downloaded file not found or not readable", Toast.LENGTH_LONG).show();
                }
            } else {
                int reason = cursor.getInt(reasonIdx);
                String statusName = downloadManagerStatusName(status);
                String reasonName = downloadManagerErrorName(reason);
                long elapsed = m_downloadStartTimeMs > 0 ? (System.currentTimeMillis() - m_downloadStartTimeMs) : -1;

                try {
                    JSONObject report = new JSONObject();
                    report.put("event", "download_failure");
                    report.put("method", "DownloadManager");
                    report.put("downloadManagerId", m_downloadManagerId);
                    if (m_activeDownloadInfo != null) {
                        report.put("version", m_activeDownloadInfo.version);
                        report.put("url", m_activeDownloadInfo.downloadUrl);
                        report.put("destination", m_activeDownloadInfo.destinationFile.getAbsolutePath());
                    }
                    report.put("dmStatus", statusName);
                    report.put("dmStatusCode", status);
                    report.put("dmReason", reasonName);
                    report.put("dmReasonCode", reason);
                    report.put("elapsedMs", elapsed);
                    report.put("freeSpaceAtStart", m_downloadFreeSpaceAtStart);
                    report.put("diagnostics", buildDownloadDiagnostics());
                    AppLogger.log(TAG + ": DOWNLOAD FAILURE REPORT " + report.toString());
                    reportDownloadFailureToEndpoint(report);
                } catch (JSONException jse) {
                    AppLogger.log(TAG + ": DOWNLOAD FAILURE (json build failed) - status=" + statusName + " reason=" + reasonName);
                }
                Toast.makeText(getContext(), "Download failed", Toast.LENGTH_LONG).show();
            }
        }
        } finally {
            cursor.close();
        }
    }

    private DownloadManager.Request createDownloadRequest(DownloadInfo downloadInfo) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadInfo.downloadUrl));
        request.setDestinationUri(Uri.fromFile(downloadInfo.destinationFile));
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle("Downloading Update for Sport Terminal " + downloadInfo.version);
        request.setDescription("Downloading new version of the app");
        request.setAllowedOverMetered(true);
        request.setAllowedOverRoaming(true);
        return request;
    }

    /**
     * Hands the package to the system installer: ACTION_INSTALL_PACKAGE from Android 7.0,
     * ACTION_VIEW with the package MIME type before that. finishAffinity then closes this app's
     * activities in the task, and an uninstall request for a second, named package follows.
     */
    private void installApk(Uri apkUri, File apkFile) {
        AppLogger.log(TAG + ": INSTALL APK - uri=" + apkUri + " apkSize=" + apkFile.length() + " sdkInt=" + Build.VERSION.SDK_INT);
        try {
            Intent intent;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(apkUri);
                // FLAG_GRANT_READ_URI_PERMISSION lets the installer open the FileProvider content
                // URI, which it could not read otherwise.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);

            if (getActivity() != null) {
                getActivity().finishAffinity();
            }

            String oldPosApp = "com.impaladigital.sportterminal";
            String uriPath = "package:" + oldPosApp;
            intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse(uriPath));
            startActivity(intent);
        } catch (Exception e) {
            AppLogger.log(TAG + ": INSTALL APK ERROR - " + e.getClass().getName() + " : " + e.getMessage() + "\n" + Log.getStackTraceString(e));
            Toast.makeText(getContext(), "Error installing package: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
