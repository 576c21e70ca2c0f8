package com.galnorio.sportterminal.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.services.NetworkStateService;

/**
 * <p>A DialogFragment that displays to the user the various states of the WiFi and data connections.</p>
 * <p>This view is meant to be used in combination with {@link NetworkStateService}, which notifies it
 * through the {@link NetworkStateService.NetworkStateServiceInterface} it implements.</p>
 *
 * <p>This view has 4 different states depending on the conditions of the network connections as follows.</p>
 * <ul>
 *     <li><b>Mobile data and WiFi are ON</b> : Hides the enabling buttons and shows the cancel button.</li>
 *     <li><b>Mobile data and WiFi are OFF</b> : Shows buttons to enable mobile data and WiFi.</li>
 *     <li><b>Only mobile link ON and no WiFi</b> : Shows a button to enable WiFi.</li>
 *     <li><b>No mobile link but WiFi is ON</b> : Shows a button to enable mobile data.</li>
 * </ul>
 * <p>Instances of this view also support keyboard controls. (Eg.
 * If WiFi button can be used, the user expect it to be used by pressing a corresponding key).</p>
 */
public class NetworkStatusDialogFragment extends DialogFragment implements
        NetworkStateService.NetworkStateServiceInterface {

    /**
     * Whether the dialog can be cancelled by the user, and the current state of the connections as
     * last shown by this view.
     */
    private boolean m_isCancelable, m_isMobileDataDisabled,  m_isWifiDisabled;

    /**
     * This variable is used to disable the clicks to the enable WiFi button such that each user
     * click does not generate more than one call to the {@link NetworkStateService#setWifiEnabled()} method.
     */
    private boolean m_isEnablingWifiButtonClicked = false;

    /**
     * The default view associated to this DialogFragment.
     * See {@link NetworkStatusDialogFragment#onCreateDialog(Bundle)} for more info on how this view
     * is instantiated.
     */
    private View m_thisView;

    /**
     * <p>Creates the view of this {@link DialogFragment},</p>
     * <p>This method instantiates the view to the new DialogFragment object.</p>
     *
     * @param savedInstanceState The saved state of the fragment, if any.
     * @return The resulting dialog.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The returned dialog from the superclass call is discarded; only the AlertDialog built
        // below is shown.
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (getActivity() != null) {

            // Inflated with no parent so the AlertDialog owns the layout; if there is no activity,
            // m_thisView stays null and later findViewById calls fail.
            m_thisView = getActivity().getLayoutInflater().inflate(R.layout.network_status_dialog_fragment, null, false);

        }

        if (getArguments() != null) {

            // A missing "isCancelable" argument leaves m_isCancelable false, which hides the
            // cancel button and ignores Back and Delete.
            m_isCancelable = getArguments().getBoolean("isCancelable");

        }

        builder.setView(m_thisView);

        return builder.create();

    }

    /**
     * Dismisses the dialog once the internet is available.
     */
    @Override
    public void onInternetAvailable() {

        // Resetting the flag lets the next WiFi click send a new request once the state is
        // reported again.
        m_isEnablingWifiButtonClicked = false;
        getDialog().dismiss();

    }

    /**
     * Updates the view to match the current state of the connections.
     */
    @Override
    public void onInternetNotAvailable() {

        // Any state report ends the pending WiFi request, so the button accepts clicks again.
        m_isEnablingWifiButtonClicked = false;

        // The four branches cover every on/off combination, so exactly one view state is applied
        // each time.
        if (!NetworkStateService.getInstance().isMobileDataEnabled() && !NetworkStateService.getInstance().isWifiEnabled()) {

            // Mobile data and WiFi are off
            onMobileDataAndWifiDisabled();

        } else if (!NetworkStateService.getInstance().isMobileDataEnabled() && NetworkStateService.getInstance().isWifiEnabled()) {

            // Mobile data is off
            onMobileDataDisabled();

        } else if (NetworkStateService.getInstance().isMobileDataEnabled() && !NetworkStateService.getInstance().isWifiEnabled()) {

            // Mobile data is on
            onWifiDisabled();

        } else {

            // Both are enabled
            onMobileDataAndWifiEnabled();

        }

    }

    /**
     * <p>Called when the fragment is starting.</p>
     * <p>In this method, this class shows the state of the connections and sets the click, touch
     * and key listeners of the dialog.</p>
     *
     * @see #onCreateDialog(Bundle)
     */
    @Override
    public void onStart() {
        super.onStart();

        // getDialog() is null before onCreateDialog has run, so all wiring below is skipped in
        // that case.
        final AlertDialog dialog = (AlertDialog) getDialog();

        if (dialog != null) {
            // prevents user to cancel the dialog
            dialog.setCancelable(false);

            final RelativeLayout enablingWifiLayout = m_thisView.findViewById(R.id.network_status_dialog_enabling_wifi_layout);
            final RelativeLayout enablingMobileDataLayout = m_thisView.findViewById(R.id.network_status_dialog_enabling_mobile_data_layout);
            final RelativeLayout cancelLayout = m_thisView.findViewById(R.id.network_status_dialog_cancel_layout);

            /*
               Instantiation of the view to one of the states.
               Please refer to the class documentation of this DialogFragment for detailed explanations
               of the possible states.
            */
            if (NetworkStateService.getInstance().getIsInternetAvailable()) {

                // Dismissing here still runs the listener setup below on the dismissed dialog.
                dialog.dismiss();
            } else if (!NetworkStateService.getInstance().isMobileDataEnabled() && !NetworkStateService.getInstance().isWifiEnabled()) {

                // Mobile data and WiFi are off
                onMobileDataAndWifiDisabled();
            } else if (!NetworkStateService.getInstance().isMobileDataEnabled() && NetworkStateService.getInstance().isWifiEnabled()) {

                // Mobile data is off
                onMobileDataDisabled();
            } else if (NetworkStateService.getInstance().isMobileDataEnabled() && !NetworkStateService.getInstance().isWifiEnabled()) {

                // Mobile data is on
                onWifiDisabled();
            } else {

                // Both are enabled
                onMobileDataAndWifiEnabled();
            }

            // Kind 1 routes clicks to onWifiEnableClick; kind 0 would cast this fragment to a menu
            // bar view holder.
            enablingWifiLayout.setOnClickListener(new ClickDispatchListener(1, this));

            // Executes code when the button to enable mobile data is pressed.
            enablingMobileDataLayout.setOnTouchListener(new TouchDispatchListener(this, 0));

            // Dismisses the dialog when the cancel button is pressed.
            cancelLayout.setOnTouchListener(new TouchDispatchListener(dialog, 1));

            // Instantiates listeners for the keyboard based controllers.
            dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {

                // Only key presses count, so one key stroke triggers one action instead of two on
                // release.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                        case KeyEvent.KEYCODE_DEL:
                            // When not cancelable the event falls through and returns false,
                            // leaving the key to default handling, which setCancelable(false)
                            // keeps from closing the dialog.
                            if (m_isCancelable) {
                                getDialog().dismiss();

                                return true;
                            }
                            break;

                        case KeyEvent.KEYCODE_1:
                            // Keys 1 and 2 match the "1" and "2" signs drawn only in the
                            // both-disabled state.
                            if (m_isMobileDataDisabled && m_isWifiDisabled) {
                                NetworkStateService.getInstance().setWifiEnabled();
                                showProgressBar();

                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_2:
                            if (m_isMobileDataDisabled && m_isWifiDisabled) {
                                NetworkStateService.getInstance().setMobileDataEnabled();
                                showProgressBar();

                                return true;
                            }
                            break;

                        case KeyEvent.KEYCODE_ENTER:
                            // Enter acts only when exactly one connection is off, the state where
                            // the single button shows an icon instead of a number.
                            if (m_isWifiDisabled && !m_isMobileDataDisabled) {
                                NetworkStateService.getInstance().setWifiEnabled();
                                showProgressBar();

                                return true;
                            } else if (!m_isWifiDisabled && m_isMobileDataDisabled) {
                                NetworkStateService.getInstance().setMobileDataEnabled();
                                showProgressBar();

                                return true;
                            }
                            break;
                    }
                }

                return false;
            });
        }
    }

    // Enables WiFi once per click until the network state is reported again.
    private void onEnablingWifiClick(View view) {
        // Guards against repeated requests from quick repeated clicks; the flag clears only when
        // the service reports back.
        if (!m_isEnablingWifiButtonClicked) {
            NetworkStateService.getInstance().setWifiEnabled();
            showProgressBar();
            m_isEnablingWifiButtonClicked = true;
        }
    }

    private boolean onEnablingMobileDataTouch(View view, MotionEvent event) {
        // Reacts to ACTION_DOWN, so a finger tap or a mouse press triggers it once per touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            NetworkStateService.getInstance().setMobileDataEnabled();
            showProgressBar();

            // performClick keeps accessibility click events consistent with the handled touch.
            view.performClick();

            return true;
        }

        return false;
    }

    /**
     * Static so TouchDispatchListener can call it with the dialog alone, without a fragment
     * instance.
     */
    private static boolean onCancelTouch(AlertDialog dialog, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            dialog.dismiss();
            view.performClick();

            return true;
        }

        return false;
    }

    public static boolean onDialogTouchDismiss(AlertDialog dialog, View view, MotionEvent event) {
        return onCancelTouch(dialog, view, event);
    }

    public static boolean onMobileDataTouch(NetworkStatusDialogFragment fragment, View view, MotionEvent event) {
        return fragment.onEnablingMobileDataTouch(view, event);
    }

    public static void onWifiEnableClick(NetworkStatusDialogFragment fragment, View view) {
        fragment.onEnablingWifiClick(view);
    }

    /**
     * This method display the network status view to one of its possible states.
     * See {@link NetworkStatusDialogFragment NetworkStatusDialogFragment's class description} for
     * more details about what are the possible states.
     */
    private void onMobileDataAndWifiDisabled() {

        // These flags drive the key handler in onStart; each state method must set both.
        m_isMobileDataDisabled = true;
        m_isWifiDisabled = true;

        TextView networkDisabled = m_thisView.findViewById(R.id.network_status_dialog_network_disabled);

        networkDisabled.setText(m_thisView.getResources().getString(R.string.your_mobile_data_and_wifi_are_disabled));

        RelativeLayout enablingWifiLayout = m_thisView.findViewById(R.id.network_status_dialog_enabling_wifi_layout);
        RelativeLayout enablingMobileDataLayout = m_thisView.findViewById(R.id.network_status_dialog_enabling_mobile_data_layout);
        RelativeLayout cancelLayout = m_thisView.findViewById(R.id.network_status_dialog_cancel_layout);

        TextView wifiSign = m_thisView.findViewById(R.id.network_status_dialog_enabling_wifi_sign);
        ImageView wifiMipmap = m_thisView.findViewById(R.id.network_status_dialog_enabling_wifi_mipmap);

        TextView mobileDataSign = m_thisView.findViewById(R.id.network_status_dialog_enabling_mobile_data_sign);
        ImageView mobileDataMipmap = m_thisView.findViewById(R.id.network_status_dialog_enabling_mobile_data_mipmap);

        // The "1" and "2" labels are the keys the key handler accepts in this state.
        wifiSign.setText("1");
        wifiSign.setTextColor(Color.WHITE);
        // INVISIBLE keeps the icon's space so the number sits in the same place.
        wifiMipmap.setVisibility(View.INVISIBLE);

        mobileDataSign.setText("2");
        mobileDataSign.setTextColor(Color.WHITE);
        mobileDataMipmap.setVisibility(View.INVISIBLE);

        enablingWifiLayout.setVisibility(View.VISIBLE);
        enablingMobileDataLayout.setVisibility(View.VISIBLE);

        if (m_isCancelable) {
            cancelLayout.setVisibility(View.VISIBLE);
        } else {
            cancelLayout.setVisibility(View.GONE);
        }

        m_thisView.findViewById(R.id.network_status_dialog_loader).setVisibility(View.GONE);

    }

    /**
     * This method display the network status view to one of its possible states.
     * See {@link NetworkStatusDialogFragment NetworkStatusDialogFragment's class description} for
     * more details about what are the possible states.
     */
    private void onMobileDataAndWifiEnabled() {

        // The message view is set to GONE here and no state method makes it VISIBLE again, so it
        // stays hidden afterwards.
        m_isWifiDisabled = false;
        m_isMobileDataDisabled = false;

        m_thisView.findViewById(R.id.network_status_dialog_network_disabled).setVisibility(View.GONE);

        m_thisView.findViewById(R.id.network_status_dialog_enabling_wifi_layout).setVisibility(View.GONE);
        m_thisView.findViewById(R.id.network_status_dialog_enabling_mobile_data_layout).setVisibility(View.GONE);
        m_thisView.findViewById(R.id.network_status_dialog_cancel_layout).setVisibility(View.VISIBLE);

        m_thisView.findViewById(R.id.network_status_dialog_loader).setVisibility(View.GONE);

    }

    /**
     * This method display the network status view to one of its possible states.
     * See {@link NetworkStatusDialogFragment NetworkStatusDialogFragment's class description} for
     * more details about what are the possible states.
     */
    private void onMobileDataDisabled() {

        m_isWifiDisabled = false;
        m_isMobileDataDisabled = true;

        TextView networkDisabled = m_thisView.findViewById(R.id.network_status_dialog_network_disabled);

        networkDisabled.setText(m_thisView.getResources().getString(R.string.your_mobile_data_are_disabled));

        RelativeLayout enablingWifiLayout = m_thisView.findViewById(R.id.network_status_dialog_enabling_wifi_layout);
        RelativeLayout enablingMobileDataLayout = m_thisView.findViewById(R.id.network_status_dialog_enabling_mobile_data_layout);
        RelativeLayout cancelLayout = m_thisView.findViewById(R.id.network_status_dialog_cancel_layout);

        TextView mobileDataSign = m_thisView.findViewById(R.id.network_status_dialog_enabling_mobile_data_sign);
        ImageView mobileDataMipmap = m_thisView.findViewById(R.id.network_status_dialog_enabling_mobile_data_mipmap);

        // Transparent text keeps the sign's layout space while the icon is shown in its place.
        mobileDataSign.setTextColor(Color.TRANSPARENT);
        mobileDataMipmap.setVisibility(View.VISIBLE);

        enablingWifiLayout.setVisibility(View.GONE);
        enablingMobileDataLayout.setVisibility(View.VISIBLE);

        if (m_isCancelable) {
            cancelLayout.setVisibility(View.VISIBLE);
        } else {
            cancelLayout.setVisibility(View.GONE);
        }

        m_thisView.findViewById(R.id.network_status_dialog_loader).setVisibility(View.GONE);

    }

    /**
     * This method display the network status view to one of its possible states.
     * See {@link NetworkStatusDialogFragment NetworkStatusDialogFragment's class description} for
     * more details about what are the possible states.
     */
    private void onWifiDisabled() {

        m_isMobileDataDisabled = false;
        m_isWifiDisabled = true;

        TextView networkDisabled = m_thisView.findViewById(R.id.network_status_dialog_network_disabled);

        networkDisabled.setText(m_thisView.getResources().getString(R.string.your_wifi_is_disabled));

        RelativeLayout enablingWifiLayout = m_thisView.findViewById(R.id.network_status_dialog_enabling_wifi_layout);
        RelativeLayout enablingMobileDataLayout = m_thisView.findViewById(R.id.network_status_dialog_enabling_mobile_data_layout);
        RelativeLayout cancelLayout = m_thisView.findViewById(R.id.network_status_dialog_cancel_layout);

        TextView wifiSign = m_thisView.findViewById(R.id.network_status_dialog_enabling_wifi_sign);
        ImageView wifiMipmap = m_thisView.findViewById(R.id.network_status_dialog_enabling_wifi_mipmap);

        // Transparent text keeps the sign's layout space while the icon is shown in its place.
        wifiSign.setTextColor(Color.TRANSPARENT);
        wifiMipmap.setVisibility(View.VISIBLE);

        enablingWifiLayout.setVisibility(View.VISIBLE);
        enablingMobileDataLayout.setVisibility(View.GONE);

        if (m_isCancelable) {
            cancelLayout.setVisibility(View.VISIBLE);
        } else {
            cancelLayout.setVisibility(View.GONE);
        }

        m_thisView.findViewById(R.id.network_status_dialog_loader).setVisibility(View.GONE);

    }

    /**
     * This method hides the buttons and displays the loader.
     */
    private void showProgressBar() {

        // The buttons stay hidden until the next onInternetNotAvailable call redraws a state.
        RelativeLayout enablingWifiLayout = m_thisView.findViewById(R.id.network_status_dialog_enabling_wifi_layout);
        RelativeLayout enablingMobileDataLayout = m_thisView.findViewById(R.id.network_status_dialog_enabling_mobile_data_layout);
        RelativeLayout cancelLayout = m_thisView.findViewById(R.id.network_status_dialog_cancel_layout);

        enablingWifiLayout.setVisibility(View.GONE);
        enablingMobileDataLayout.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.GONE);

        m_thisView.findViewById(R.id.network_status_dialog_loader).setVisibility(View.VISIBLE);

    }
}
