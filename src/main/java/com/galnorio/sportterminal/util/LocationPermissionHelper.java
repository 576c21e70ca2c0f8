/*
 * Guides the activity to a usable location setup and reports location state for logging.
 * ensureLocationReady stores the callback, then checks permission before location services, asking
 * for each only when its preference allows and otherwise ending in onLocationDenied. Permission
 * and settings steps are asynchronous. The host must pass the launcher's result to
 * onPermissionResult and any REQUEST_CHECK_SETTINGS activity result to onLocationSettingsResult,
 * which then fire the stored callback. Separately, checkAndReportLocationSettingsChange keeps the
 * last reported permission and provider flags and sends them to the logging API on the first call
 * or on any change.
 */
package com.galnorio.sportterminal.util;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;
import androidx.work.PreferencesUtils;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.Task;
import com.galnorio.common.user.User;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.initialization.GSportApplication;
import com.galnorio.sportterminal.services.LocationService;



import java.util.ArrayList;

import org.json.JSONObject;




import app.data.AppContext;
import util.HeaderHelper;
import app.data.TerminalSession;

/**
 * Helper class to manage location permission checking and requesting.
 * Shows informative dialogs and guides users to enable location when needed.
 * Checks both app preferences and settings before requesting dialogs.
 */
public class LocationPermissionHelper {
    private static final String TAG = "LocationPermissionHelp";
    /**
     * One request code serves both the Play services resolution dialog and the system location
     * settings screen, so the host can route either result to onLocationSettingsResult.
     */
    public static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * May be null; every method that needs it checks first and, where a callback is expected,
     * reports denial instead.
     */
    private final FragmentActivity m_activity;
    /**
     * Launched with a single permission string; the host must forward its boolean result to
     * onPermissionResult to continue the flow.
     */
    private final ActivityResultLauncher m_permissionLauncher;

    public interface LocationPermissionCallback {
        void onLocationReady();
        void onLocationDenied();
    }

    /**
     * Replaced on each ensureLocationReady call and used by every later asynchronous step; while
     * null, all outcomes are dropped silently.
     */
    private LocationPermissionCallback m_callback;

    public LocationPermissionHelper(FragmentActivity activity, ActivityResultLauncher permissionLauncher) {
        this.m_activity = activity;
        this.m_permissionLauncher = permissionLauncher;
    }

    /**
     * Check if Google Play Services is available/working
     */
    private boolean isGooglePlayServicesAvailable() {
        if (m_activity == null) {
            return false;
        }
        try {
            int resultCode = GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(m_activity);
            // Any result other than SUCCESS, such as an update being required, counts as
            // unavailable and sends promptEnableLocation to the plain dialog path.
            return resultCode == com.google.android.gms.common.ConnectionResult.SUCCESS;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks and requests location permissions and enables location services if needed.
     * Only shows dialogs if user hasn't explicitly disabled them in settings.
     * Shows informative dialogs to guide users through the process.
     */
    public void ensureLocationReady(LocationPermissionCallback callback) {
        this.m_callback = callback;

        final boolean askForLocationPermission = PreferencesUtils.getBooleanOrTrue(
                GSportApplication.getAppContext(), "askForLocationPermission");
        final boolean askToEnableLocationServices = PreferencesUtils.getBooleanOrTrue(
                GSportApplication.getAppContext(), "askToEnableLocationServices");

        // Permission is checked before services; when it is missing the call ends here whatever
        // the service state is, and the services check resumes in onPermissionResult.
        if (!hasLocationPermissions()) {
            if (askForLocationPermission) {
                requestLocationPermission();
            } else {
                if (m_callback != null) {
                    m_callback.onLocationDenied();
                }
            }
            return;
        }

        // Example: permission granted, location off, preference true gives the prompt; the same
        // state with the preference false gives onLocationDenied at once.
        if (!isLocationEnabled()) {
            if (askToEnableLocationServices) {
                promptEnableLocation();
            } else {
                if (m_callback != null) {
                    m_callback.onLocationDenied();
                }
            }
        } else {
            if (m_callback != null) {
                m_callback.onLocationReady();
            }
        }
    }

    public boolean hasLocationPermissions() {
        if (m_activity == null) {
            return false;
        }
        boolean hasFineLocation = ContextCompat.checkSelfPermission(
                m_activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean hasCoarseLocation = ContextCompat.checkSelfPermission(
                m_activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Coarse permission alone is enough to pass this check.
        return hasFineLocation || hasCoarseLocation;
    }

    public boolean isLocationEnabled() {
        return LocationService.getInstance().isLocationEnabled();
    }

    /**
     * Requests location permission.
     * Only called when user hasn't disabled permission requests in settings.
     */
    private void requestLocationPermission() {
        // With no activity or launcher nothing can be shown, so denial is reported immediately
        // rather than leaving the caller waiting.
        if (m_activity == null || m_permissionLauncher == null) {
            if (m_callback != null) {
                m_callback.onLocationDenied();
            }
            return;
        }

        // Only ACCESS_FINE_LOCATION is requested on every branch, even though
        // hasLocationPermissions accepts coarse alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (m_activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                m_permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                m_permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        } else {
            m_permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Called when permission result is received.
     * Shows dialog to enable location if permission was granted but location services are disabled.
     */
    public void onPermissionResult(boolean granted) {
        // Mirrors the second half of ensureLocationReady, so a granted permission still needs
        // location services on, or the preference to ask, before onLocationReady fires.
        if (granted) {
            if (!isLocationEnabled()) {
                final boolean askToEnableLocationServices = PreferencesUtils.getBooleanOrTrue(
                        GSportApplication.getAppContext(), "askToEnableLocationServices");
                
                if (askToEnableLocationServices) {
                    promptEnableLocation();
                } else {
                    if (m_callback != null) {
                        m_callback.onLocationDenied();
                    }
                }
            } else {
                if (m_callback != null) {
                    m_callback.onLocationReady();
                }
            }
        } else {
            if (m_callback != null) {
                m_callback.onLocationDenied();
            }
        }
    }

    /**
     * Prompts user to enable location services.
     * Uses Google Play Services API if available, otherwise shows a dialog leading to the device location settings.
     */
    public void promptEnableLocation() {
        if (m_activity == null) {
            if (m_callback != null) {
                m_callback.onLocationDenied();
            }
            return;
        }

        // Without working Play services the settings client cannot be used, so the fallback dialog
        // leads the user to the system settings instead.
        if (!isGooglePlayServicesAvailable()) {
            showEnableLocationDialog();
            return;
        }

        // This request only describes the settings to check (high accuracy, 60 s interval, 30 s
        // fastest); no location updates are started here.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(60000L);
        locationRequest.setFastestInterval(30000L);
        locationRequest.setPriority(Priority.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> requests = new ArrayList<>();
        requests.add(locationRequest);

        // Check the location settings and forward the result to the success and failure handlers.
        // Both listeners are scoped to the activity, so they are dropped when it stops.
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addAllLocationRequests(requests).setAlwaysShow(true).build();
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(m_activity).checkLocationSettings(settingsRequest);
        // Two separate adapter instances are registered, each receiving only its own outcome.
        task.addOnSuccessListener(m_activity, new LocationTaskCallbackAdapter(this));
        task.addOnFailureListener(m_activity, new LocationTaskCallbackAdapter(this));
    }

    /**
     * Success means current settings already meet the request, so the response is not inspected.
     */
    private void onEnableLocationSucceeded(LocationSettingsResponse response) {
        if (m_callback != null) {
            m_callback.onLocationReady();
        }
    }

    /**
     * A resolvable failure shows the system enable dialog; its result returns to the activity
     * under REQUEST_CHECK_SETTINGS, so no callback fires here. Non-resolvable failures or a failed
     * launch fall back to the custom dialog.
     */
    private void onEnableLocationFailed(Exception e) {
        if (e instanceof ResolvableApiException) {
            try {
                ((ResolvableApiException) e).startResolutionForResult(m_activity, REQUEST_CHECK_SETTINGS);
            } catch (IntentSender.SendIntentException sendEx) {
                showEnableLocationDialog();
            }
        } else {
            showEnableLocationDialog();
        }
    }

    private void showEnableLocationDialog() {
        if (m_activity == null) {
            if (m_callback != null) {
                m_callback.onLocationDenied();
            }
            return;
        }

        CommonUtils.showInfoAlertDialog(
            m_activity,
            m_activity.getString(R.string.enable_location),
            m_activity.getString(R.string.turn_on_the_location_and_set_the_location_mode_to_high_accuracy),
            m_activity.getString(R.string.enable),
            true,
            true,
            true,
            new CommonUtils.AlertDialogClickListener() {
                @Override
                public void onPositiveButtonClick() {
                    // No callback fires here; the outcome arrives once the settings screen returns
                    // a REQUEST_CHECK_SETTINGS result.
                    openLocationSettings();
                }

                @Override
                public void onNegativeButtonClick() {
                    // Declining the dialog ends the flow as denied.
                    if (m_callback != null) {
                        m_callback.onLocationDenied();
                    }
                }
            }
        );
    }

    private void openLocationSettings() {
        if (m_activity == null) {
            // Returns without any callback when there is no activity.
            return;
        }

        try {
            android.content.Intent intent = new android.content.Intent(
                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            m_activity.startActivityForResult(intent, REQUEST_CHECK_SETTINGS);
        } catch (Exception e) {
            if (m_callback != null) {
                m_callback.onLocationDenied();
            }
        }
    }

    public void onLocationSettingsResult(int resultCode) {
        // The outcome is read from the current provider state rather than resultCode, so the
        // resolution dialog and the settings screen are handled the same way.
        if (isLocationEnabled()) {
            if (m_callback != null) {
                m_callback.onLocationReady();
            }
        } else {
            if (m_callback != null) {
                m_callback.onLocationDenied();
            }
        }
    }

    /**
     * Snapshot of the last reported state, compared on each check so that only changes are sent.
     */
    private boolean m_previousHasFineLocation = false;
    private boolean m_previousHasCoarseLocation = false;
    private boolean m_previousGpsEnabled = false;
    private boolean m_previousNetEnabled = false;
    /**
     * While false, the next check reports whatever state it finds; it is reset when no user is
     * logged in or a send fails.
     */
    private boolean m_hasReportedInitialState = false;

    /**
     * Checks current location settings state and reports changes to the backend API.
     */
    public void checkAndReportLocationSettingsChange() {
        if (m_activity == null) {
            return;
        }

        // Permissions are read here rather than through hasLocationPermissions because fine and
        // coarse are reported separately.
        boolean hasFineLocation = ContextCompat.checkSelfPermission(m_activity, 
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean hasCoarseLocation = ContextCompat.checkSelfPermission(m_activity, 
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        
        LocationService locationService = LocationService.getInstance();
        // Providers are only queried when the LocationService singleton exists; otherwise both
        // remain false.
        if (locationService != null) {
            LocationManager locationManager = (LocationManager) m_activity.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                try {
                    // A provider query that throws is reported as disabled rather than aborting
                    // the check.
                    gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception e) {
                    gpsEnabled = false;
                }
                
                try {
                    networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception e) {
                    networkEnabled = false;
                }
            }
        }

        // The first call always reports and stores the state it found, with no comparison.
        if (!m_hasReportedInitialState) {
            m_hasReportedInitialState = true;
            m_previousHasFineLocation = hasFineLocation;
            m_previousHasCoarseLocation = hasCoarseLocation;
            m_previousGpsEnabled = gpsEnabled;
            m_previousNetEnabled = networkEnabled;
            
            reportLocationSettingsState(hasFineLocation, hasCoarseLocation, gpsEnabled, networkEnabled);
            return;
        }

        // Example: stored GPS true and network true, now GPS false, gives true here, so the
        // snapshot is updated and the new state sent.
        boolean stateChanged = m_previousHasFineLocation != hasFineLocation ||
                              m_previousHasCoarseLocation != hasCoarseLocation ||
                              m_previousGpsEnabled != gpsEnabled ||
                              m_previousNetEnabled != networkEnabled;

        if (stateChanged) {
            // The snapshot is updated before sending; a failed send is retried through the reset
            // flag, not through this comparison.
            m_previousHasFineLocation = hasFineLocation;
            m_previousHasCoarseLocation = hasCoarseLocation;
            m_previousGpsEnabled = gpsEnabled;
            m_previousNetEnabled = networkEnabled;
            
            reportLocationSettingsState(hasFineLocation, hasCoarseLocation, gpsEnabled, networkEnabled);
        }
    }

    /**
     * Sends the current location settings state to the backend API for logging.
     */
    public void reportLocationSettingsState(boolean hasFineLocation, boolean hasCoarseLocation, 
                                            boolean gpsEnabled, boolean networkEnabled) {
        // The request carries session and terminal identification, device details, the first
        // user's identity and the four location flags.
        java.util.HashMap<String, Object> paramsLocal = new java.util.HashMap<>();
        paramsLocal.put("token", AppContext.instance.userToken);
        paramsLocal.put("ChannelId", "3");
        paramsLocal.put("language", HeaderHelper.putPairsAndGetLanguage(paramsLocal, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY")); 
        paramsLocal.put("terminal", AppContext.instance.terminalSecurityCode);
        paramsLocal.put("Host", "q.service.example");
        paramsLocal.put("appVersion", "15.3.3-17");
        paramsLocal.put("androidApiLevel", Build.VERSION.SDK_INT);
        paramsLocal.put("androidVersion", Build.VERSION.RELEASE);
        paramsLocal.put("TAG", "VERBOSE");
        
        java.util.List<User> users = TerminalSession.getInstance().users.getUsers();
        // Without a logged-in user nothing is sent, and the next check reports again.
        if (users.isEmpty()) {
            m_hasReportedInitialState = false;
            return;
        }
        // Only the first user in the session is reported.
        paramsLocal.put("userName", users.get(0).getData().getUserName());
        paramsLocal.put("userID", users.get(0).getData().getId());
        
        paramsLocal.put("hasFineLocationPermission", hasFineLocation);
        paramsLocal.put("hasCoarseLocationPermission", hasCoarseLocation);
        paramsLocal.put("gpsLocationProviderEnabled", gpsEnabled);
        paramsLocal.put("networkLocationProviderEnabled", networkEnabled);
        
        paramsLocal.toString();
        
        // Asynchronous; this method returns before either answer arrives.
        GSportsApiManager.getInstance().sendLogApi(new GSportsApiManager.GSPortsApi_answerJson() {
            @Override
            public void answerFailed(GSportsApiManager.ApiRequestToken token, Object response) {
                response.toString();
                // Clearing the flag makes the next check resend the full state even if nothing has
                // changed.
                m_hasReportedInitialState = false;
            }
            @Override
            public void answerReceived(GSportsApiManager.ApiRequestToken token, JSONObject response) {
                // A successful send changes no state.
                response.toString();
            }
        }, paramsLocal);
    }

    /**
     * Static bridge that lets the separate adapter class reach the private failure handler.
     */
    public static void notifySettingsCheckFailed(LocationPermissionHelper helper, Exception e) {
        helper.onEnableLocationFailed(e);
    }

    /**
     * Static bridge to the private success handler, used by the same adapter.
     */
    public static void notifySettingsCheckSucceeded(LocationPermissionHelper helper, LocationSettingsResponse response) {
        helper.onEnableLocationSucceeded(response);
    }
}
