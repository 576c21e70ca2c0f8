/*
 * Keeps one process-wide location source that tracks the best fix seen so far. getInstance creates
 * the object lazily, initContext must then supply an activity, and initLocationServices starts
 * updates. It uses the fused provider client when Google Play services are available, and
 * otherwise the system LocationManager on the GPS and network providers. Every incoming fix,
 * whether from updates or from last-known lookups, is compared by isBetterLocation with
 * m_lastKnownLocation and stored through setCurrentLocation when it wins. disableGPS stops both
 * sources and drops the manager and listener, so the next initLocationServices rebuilds them
 * through initContext.
 */
package com.galnorio.sportterminal.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import app.session.AppLogger;
import app.sync.ActionCallback;

/**
 * Класс Location Service <br>
 */
public class LocationService
{
    /**
     * 120000 ms. In isBetterLocation, a time gap beyond this decides the comparison before
     * accuracy is looked at.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private static final String TAG = LocationService.class.getSimpleName();

    /**
     * Константа REQUEST_CHECK_SETTINGS
     */
    public static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * Created on the first getInstance call and never reset, so the state below outlives any
     * single activity.
     */
    private static LocationService s_singletonInstance = null;

    /**
     * Source for permission checks and system services. It also owns the lifetime of the
     * last-location listeners. Every public entry point returns early while it is null.
     */
    private FragmentActivity m_mainActivivty;

    private FusedLocationProviderClient m_fusedLocationClient;
    private LocationCallback m_locationCallback;
    private LocationManager m_locationManager;
    private LocationListener m_locationListener;
    /**
     * Best fix so far. It is replaced only through setCurrentLocation and starts as null, so the
     * first fix is always accepted.
     */
    private Location m_lastKnownLocation;
    /**
     * Guards startLocationManagerUpdates against registering the listener twice. Only disableGPS
     * sets it back to false.
     */
    private boolean m_locationManagerUpdatesActive = false;

    /**
     * Инициализация экземпляра Location Service
     */
    private static void initInstance() {
        s_singletonInstance = new LocationService();
    }

    /**
     *  Инициализация службы получения геолокации <br>
     *  Активностью должен быть вызван перед началом использования <br>
     *
     */
    public void initContext(FragmentActivity activity) {

        // A null activity leaves all state unchanged, including any activity stored earlier.
        if(activity == null) { return; }

        // The activity is replaced on every call, even when the clients below already exist.
        m_mainActivivty = activity;

        // After disableGPS the manager is null, so this block runs again and recreates the
        // manager, the listener and, when available, the fused client. Without Play services the
        // fused client stays null, so the block reruns on each call.
        if(m_fusedLocationClient == null || m_locationManager == null) {

            AppLogger.log(TAG + ": init location service");

            m_locationManager = (LocationManager)m_mainActivivty.getSystemService(Context.LOCATION_SERVICE);
            m_locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {

                    location.toString();

                    if (isBetterLocation(location, m_lastKnownLocation)) {
                        setCurrentLocation(location);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };

            // The fused client and its callback are created only together, so m_locationCallback
            // is null whenever m_fusedLocationClient is.
            if(isGooglePlayServicesAvailable()) {

                m_fusedLocationClient = LocationServices.getFusedLocationProviderClient(m_mainActivivty);
                m_locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        // A null result falls back to a last-known lookup instead of leaving the
                        // fix unchanged.
                        if (locationResult == null) {

                            getLastKnownLocation();
                        } else {

                            // Fixes in a batch are compared one by one against the current best,
                            // so a later fix can replace one accepted earlier in the same batch.
                            for (Location location : locationResult.getLocations()) {

                                location.toString();

                                if (isBetterLocation(location, m_lastKnownLocation)) {
                                    setCurrentLocation(location);
                                }
                            }
                        }
                    };
                };
            }
        }
    }

    /**
     * выполняет запуск получения обновлений геолокации <br>
     */
    public void initLocationServices() {

        // initContext must have been called first, or this does nothing.
        if(m_mainActivivty == null) { return; }

        // Rebuilds the manager and listener that disableGPS cleared.
        if(m_locationManager == null) { initContext(m_mainActivivty); }

        int locationPermissionGranted = ContextCompat.checkSelfPermission(m_mainActivivty, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermissionGranted = ContextCompat.checkSelfPermission(m_mainActivivty, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        isLocationEnabled();

        // Either permission is enough. With neither, no updates are requested and no fallback is
        // tried.
        if(locationPermissionGranted == PackageManager.PERMISSION_GRANTED ||
           coarseLocationPermissionGranted == PackageManager.PERMISSION_GRANTED) {

            // Without Play services only the LocationManager path is used.
            if(!isGooglePlayServicesAvailable()) {
                hasGPSHardware();
                startLocationManagerUpdates();
                return;
            }

            // Update interval 10 s, fastest interval 5 s, max wait 11 s, unlimited updates,
            // priority 100 (high accuracy).
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(10 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            locationRequest.setMaxWaitTime(11 * 1000);
            locationRequest.setNumUpdates(Integer.MAX_VALUE);
            // high accuracy priority
            locationRequest.setPriority(100);
            locationRequest.setSmallestDisplacement(0);

            // The client normally exists here. The else branch tries initContext once more before
            // falling back to the LocationManager.
            if (m_fusedLocationClient != null) {

                // With both the GPS and network providers disabled, no request is made and nothing
                // is retried here.
                if(!isLocationEnabled()) { return; }

                try {
                    // Updates are delivered on the main looper. The success and failure listeners
                    // are attached after the request, and run at once if the task is already done.
                    Task<Void> task = m_fusedLocationClient.requestLocationUpdates(locationRequest, m_locationCallback, Looper.getMainLooper());
                    task.addOnSuccessListener(new ActionCallback(14));
                    task.addOnFailureListener(new ActionCallback(15));
                } catch(SecurityException unlikely) {
                    // A refused permission ends the method before the last-location lookup.
                    return;
                }

                // Asked right after requesting updates, so a cached fix can be stored before the
                // first update arrives.
                getLastKnownLocation();

            } else {

                // Try to reestablish the mFusedLocationClient.
                initContext(m_mainActivivty);

                if(m_fusedLocationClient != null) {
                    if(!isLocationEnabled())
                        return;

                    try {
                        Task<Void> task = m_fusedLocationClient.requestLocationUpdates(locationRequest, m_locationCallback, Looper.getMainLooper());
                        task.addOnSuccessListener(new ActionCallback(16));
                        task.addOnFailureListener(new ActionCallback(17));
                    } catch(SecurityException unlikely) {
                        return;
                    }

                    getLastKnownLocation();
                } else {
                    // Reached when Play services are reported available but no client could be
                    // created.
                    startLocationManagerUpdates();
                }
            }
        }
    }

    /**
     * Останавливает обновление обновлений геолокации <br>
     */
    public void disableGPS() {
        // The field is read once into a local, so the null check and the call use the same client.
        FusedLocationProviderClient fusedLocationClient = m_fusedLocationClient;
        if(fusedLocationClient != null) {

            // Unregister the location callback. Throws if updates were never set up, since the
            // callback is created together with the client.
            fusedLocationClient.removeLocationUpdates(m_locationCallback);
        }

        // Exceptions from removeUpdates are ignored so the fields below are always cleared.
        if (m_locationManager != null && m_locationListener != null) {
            try {
                m_locationManager.removeUpdates(m_locationListener);
            } catch(Exception ignore) {
            }
        }
        // Clearing these makes isLocationEnabled return false and makes the next initContext or
        // initLocationServices rebuild them.
        m_locationManager = null;
        m_locationListener = null;
        // Lets startLocationManagerUpdates register again after a restart.
        m_locationManagerUpdatesActive = false;
    }

    /**
     * Получение последней известной позиции <br>
     */
    @SuppressLint("MissingPermission")
    public void getLastKnownLocation() {

        if(m_mainActivivty == null) { return; }

        int locationPermissionGranted = ContextCompat.checkSelfPermission(m_mainActivivty, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermissionGranted = ContextCompat.checkSelfPermission(m_mainActivivty, android.Manifest.permission.ACCESS_COARSE_LOCATION);

        // Returns silently when neither permission is granted.
        if(locationPermissionGranted != PackageManager.PERMISSION_GRANTED &&
           coarseLocationPermissionGranted != PackageManager.PERMISSION_GRANTED) { return; }

        // The fused path is asynchronous. The fix reaches onLastKnownLocation through
        // onLastLocation, and a null result is ignored there.
        if(isGooglePlayServicesAvailable() && m_fusedLocationClient != null) {

            // The result arrives through onLastLocation. The success listener is dropped when the
            // activity stops.
            Task<Location> task = m_fusedLocationClient.getLastLocation();
            // Binding to the activity removes the listener when the activity stops, so a late
            // result can be dropped.
            task.addOnSuccessListener(m_mainActivivty, location -> onLastLocation(this, location));
            task.addOnFailureListener(m_mainActivivty, new ActionCallback(13));

        } else if (m_locationManager != null) {
            try {
                Location lastKnownLocation = m_locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if (lastKnownLocation != null) {

                    lastKnownLocation.toString();

                    if (isBetterLocation(lastKnownLocation, m_lastKnownLocation)) {
                        setCurrentLocation(lastKnownLocation);
                    }
                }
            } catch (SecurityException e) {
            }
        }
    }

    /**
     * Установить последнюю известную геолокацию, если она лучше текущей<br>
     * @param phoneLocation Текущая геолокация
     */
    private void onLastKnownLocation(Location phoneLocation)
    {

        // The fused client can report no cached fix, which arrives here as null.
        if(phoneLocation != null) {

            phoneLocation.toString();

            if(isBetterLocation(phoneLocation, m_lastKnownLocation)) {
                setCurrentLocation(phoneLocation);
            }
        }
    }

    /**
     * Получение экземпляра Location Service
     * @return Указатель на экземпляр класса Location Service
     */
    public static LocationService getInstance()
    {
        // The instance is created on first use, so this never returns null.
        if(s_singletonInstance == null) {
            initInstance();
        }

        return s_singletonInstance;
    }

    /**
     * Получение текущей геолокации
     * @return Указатель на текущую геолокацию
     */
    public Location getCurrentLocation() { return m_lastKnownLocation; }

    /**
     * Получение FusedLocationProviderClient
     * @return Указатель на экземляр класса FusedLocationProviderClient
     */
    public FusedLocationProviderClient getFusedLocationProviderClient() {
        return m_fusedLocationClient;
    }

    // Entry points used by the task listeners

    public static void onLocationUpdatesSuccess(Void unused) {
        logLocationUpdatesSuccess(unused);
    }

    public static void onLocationServicesSuccess(Void unused) {
        logLocationServicesSuccess(unused);
    }

    public static void onLastLocationFailure(Exception e) {
        logLastLocationFailure(e);
    }

    /**
     * Static so it can be called from a lambda, with the instance passed in explicitly.
     */
    public static void onLastLocation(LocationService service, Location location) {
        service.onLastKnownLocation(location);
    }

    public static void onLocationServicesFailure(Exception e) {
        logLocationServicesFailure(e);
    }

    public static void onLocationUpdatesFailure(Exception e) {
        logLocationUpdatesFailure(e);
    }

    /**
     * Обработчик успешного запуска обновлений геолокации
     */
    private static void logLocationServicesSuccess(Void unused) {
    }

    /**
     * Обработчик неудачного запуска обновлений геолокации
     */
    private static void logLocationServicesFailure(Exception e) {

    }

    /**
     * Обработчик успешного запуска обновления геоданных
     */
    private static void logLocationUpdatesSuccess(Void unused) {
    }

    /**
     * Обработчик неудачного запуска обновления геоданных
     */
    private static void logLocationUpdatesFailure(Exception e) {
    }

    /**
     * Обработчик неудачного получения последней известной геолокации
     */
    private static void logLastLocationFailure(Exception e) {
    }

    /**
     * Проверка наличия на устройстве службы Google Play Services
     * @return True - служба GooglePlayServices найдена, но не True - нет
     */
    private boolean isGooglePlayServicesAvailable() {

        if(m_mainActivivty == null) { return false; }

        try {
            // Any result other than 0, or any exception, counts as unavailable.
            return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(m_mainActivivty) == 0;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Проверка GPS модуля на поддержку
     * @return  True - модуль GPS на устройстве есть, но наоборот
     */
    private boolean hasGPSHardware() {
        // Checks only that a GPS provider exists on the device, not that it is enabled. A null
        // manager gives false.
        return m_locationManager != null && m_locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * Запуск обновлений геоданных с помощью общей для системы службы определения геолокации
     */
    private void startLocationManagerUpdates() {

        // Needs initContext to have created the manager and listener, and skips a second
        // registration.
        if (m_locationManager == null || m_locationListener == null || m_locationManagerUpdatesActive) { return; }

        if(!hasLocationPermissions()) {

            return;
        }

        // Both start false, so a provider whose check throws is treated as disabled.
        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        try {
            gpsEnabled = m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception e) {
        }

        try {
            networkEnabled = m_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception e) {
        }

        // With GPS enabled, both providers report every 5000 ms with no minimum distance. The
        // network provider is added only when it is enabled too.
        if (gpsEnabled) {

            try {
                m_locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        5000,
                        0,
                        m_locationListener,
                        Looper.getMainLooper()
                );

                if (networkEnabled) {

                    m_locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            5000,
                            0,
                            m_locationListener,
                            Looper.getMainLooper()
                    );
                }

                // Set only after registration succeeded. A SecurityException skips it and falls
                // through to the network-only attempt below.
                m_locationManagerUpdatesActive = true;

                // Seeds the fix from the cached GPS reading, which is used only if it beats the
                // current best.
                Location lastKnownLocation = m_locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                //Use best option
                if(lastKnownLocation != null && isBetterLocation(lastKnownLocation, m_lastKnownLocation))
                    setCurrentLocation(lastKnownLocation);

                // Skips the network-only branch once the GPS registration has succeeded.
                return;
            } catch(SecurityException e) {
            }
        }

        // Network-only mode asks for updates every 60000 ms, twelve times less often than in GPS
        // mode. If neither provider is enabled, nothing is registered and the flag stays false, so
        // a later call can try again.
        if (networkEnabled) {

            try {

                m_locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        60000,
                        0,
                        m_locationListener,
                        Looper.getMainLooper()
                );

                m_locationManagerUpdatesActive = true;
                Location lastKnownLocation = m_locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                //Use best option
                if(lastKnownLocation != null && isBetterLocation(lastKnownLocation, m_lastKnownLocation))
                    setCurrentLocation(lastKnownLocation);

            } catch(SecurityException e) {
            }
        }
    }

    /**
     * Установка текущей геолокации
     * @param phoneLocation Указатель на новое значение текущей геолокации
     */
    public void setCurrentLocation(Location phoneLocation) {

        // A null fix is ignored and keeps the previous one.
        if(phoneLocation == null) { return; }

        phoneLocation.toString();

        AppLogger.log(TAG + " : setCurrentLocation(): " + phoneLocation.toString());

        // Stored without comparison. The internal callers run isBetterLocation first, but direct
        // callers can store any fix.
        m_lastKnownLocation = phoneLocation;
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     * @return true or false
     */
    public boolean isBetterLocation(Location location, Location currentBestLocation) {

        // With no current fix, any reading wins. The location argument itself must not be null.
        if (currentBestLocation == null) {
            return true;
        }

        // The difference in fix times, in milliseconds. For example, a new fix 3 minutes later
        // gives 180000, which is more than 120000, so it wins whatever its accuracy.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        if(isSignificantlyNewer) {
            return true;
        }

        // A fix more than two minutes older loses, however accurate it is.
        if(isSignificantlyOlder) {
            return false;
        }

        // A larger accuracy value is a wider radius, so a positive delta means the new fix is
        // worse. The cast truncates toward zero: 15.7 against 15.2 gives 0, which counts as
        // equally accurate.
        int accuracyDelta = (int)(location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Checked in order: a more accurate fix wins even if it is slightly older; a newer fix
        // wins if it is not less accurate; a newer, less accurate fix wins only from the same
        // provider and when it is at most 200 worse. For example, a fix 30 s newer with accuracy
        // 150 against 20 gives a delta of 130 and wins only if the providers match.
        if(isMoreAccurate) {
            return true;
        } else if(isNewer && !isLessAccurate) {
            return true;
        } else if(isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }

        return false;
    }

    private boolean isSameProvider(String phoneLocationProvider, String currentBestLocationProvider) {
        // Two null providers count as the same provider.
        if (phoneLocationProvider == null) {
            return currentBestLocationProvider == null;
        }

        return phoneLocationProvider.equals(currentBestLocationProvider);
    }

    /**
     * Проверка активности служб геолокации на устройстве
     * @return True - службы геолокации включены, но наоборот
     */
    public boolean isLocationEnabled() {

        // Returns false before initContext and after disableGPS, since the manager is null then.
        if(m_locationManager == null) { return false; }

        boolean locationDetectEnabled = false;

        try
        {
            // A provider whose check throws counts as disabled.
            locationDetectEnabled = m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ignored) {
        }

        try
        {
            // The short-circuit skips the network query once GPS is known to be enabled.
            locationDetectEnabled = locationDetectEnabled || m_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ignored) {
        }

        return locationDetectEnabled;
    }

    /**
     * Проверка наличия разрешений на использования служб геолокации
     * @return True - разрешения на использования служб геолокации выданы, но наоборот
     */
    public boolean hasLocationPermissions() {

        // Either fine or coarse permission is enough, matching the checks in initLocationServices
        // and getLastKnownLocation.
        if(m_mainActivivty == null) { return false; }

        int locationPermissionGranted = ContextCompat.checkSelfPermission(m_mainActivivty, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermissionGranted = ContextCompat.checkSelfPermission(m_mainActivivty, Manifest.permission.ACCESS_COARSE_LOCATION);

        return locationPermissionGranted == PackageManager.PERMISSION_GRANTED || coarseLocationPermissionGranted == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Открыть настройки служб геолокации в системных настройках Android
     */
    private void openLocationSettings() {

        if(m_mainActivivty == null) { return; }

        try
        {
            Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // The settings screen reports back to the activity's result handler with
            // REQUEST_CHECK_SETTINGS as the request code. Exceptions from the launch are ignored.
            m_mainActivivty.startActivityForResult(gpsOptionsIntent, REQUEST_CHECK_SETTINGS);

        } catch(Exception ex) {
        }
    }
}
