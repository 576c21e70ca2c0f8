package com.galnorio.sportterminal.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import app.session.AppLogger;

/**
 * Класс Network State Service <br>
 */
public class NetworkStateService
{
    private static final String TAG = NetworkStateService.class.getName();

    private static NetworkStateService s_singletonInstance = null;

    private NetworkStateServiceInterface m_listener;
    private NetworkStateServiceMainInterface m_mainListener;

    private Context m_context = null;

    private boolean m_isDeviceConnected;

    /**
     * Инициализация экземпляра NetworkStateService
     * @param context Контекст
     * @return True, если экземпляр класс NetworkStateService создан
     */
    public static Boolean initInstance(Context context) {
        if(s_singletonInstance == null) {
            s_singletonInstance = new NetworkStateService();
            s_singletonInstance.m_context = context;
            s_singletonInstance.initNetworkIntent();
            return true;
        }
        return false;
    }

    /**
     * Получение экземпляра NetworkStateService
     * @return Указатель на экземпляр класса NetworkStateService
     */
    public static NetworkStateService getInstance() { return s_singletonInstance; }

    /**
     * Получение состояния интернет соединения
     * @return True - соединение с интернетом есть, но наоборот
     */
    public boolean getIsInternetAvailable() { return m_isDeviceConnected; }

    /**
     * Установка интерфейса отслеживания состояния соединения с интернетом
     * @param listener Интерфейс отслеживания состояния соединения с интернетом
     */
    public void setListener(NetworkStateServiceInterface listener) { m_listener = listener; }

    /**
     * Установка интерфейса
     * @param mainListener Интерфейс главной активности
     */
    public void setMainListener(NetworkStateServiceMainInterface mainListener) { m_mainListener = mainListener; }

    /**
     * Инициализация интента
     */
    private void initNetworkIntent() {

        AppLogger.log(TAG + ": init network intent");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        s_singletonInstance.m_context.registerReceiver(networkReceive, intentFilter);

        // Records the state at startup, so the first broadcast can tell whether the connection was
        // just restored.
        isInternetAvailable();
    }

    /**
     * Проверка доступности интернет соединения
     */
    private void isInternetAvailable(){
        ConnectivityManager connectivityManager = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if ( connectivityManager != null )
        {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // "Connecting" counts as available.
            m_isDeviceConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
            AppLogger.log(TAG + ": is internet available " + m_isDeviceConnected);
        }
    }

    /**
     * Получение статуса wifi соединения на устройстве
     * @return True, если соединение включено, но наоборот
     */
    public boolean isWifiEnabled() {

        WifiManager wifiManager = (WifiManager) m_context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * Получение статуса соединения с мобильным интернетом на устройстве
     * @return True, если соединение включено, но наоборот
     */
    public boolean isMobileDataEnabled() {
        // A missing setting counts as enabled.
        return Settings.Global.getInt(m_context.getContentResolver(), "mobile_data", 1) == 1;
    }

    /**
     * Запрос на включение мобильного интернета на устройстве <br>
     * вызывает onLaunchUserToMobileDataNetworkSettings
     */
    public void setMobileDataEnabled() {

        if(m_mainListener != null) {

            m_mainListener.onLaunchUserToMobileDataNetworkSettings();
        }
    }

    /**
     * Включить wifi на устройстве
     */
    public void setWifiEnabled() {
        // May have no effect where the platform refuses app-initiated Wi-Fi toggling.
        WifiManager wifiManager = (WifiManager) m_context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if(wifiManager != null) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Интерфейс главной активности <br>
     * NetworkStateServiceMainInterface предоставляет методы изменением интерфейса соединения с мобильным интернетом
     */
    public interface NetworkStateServiceMainInterface {
        void onLaunchUserToMobileDataNetworkSettings();
        void onNetworkServiceStateReturnOn();
    }

    /**
     * Интерфейс отслеживания состояния соединения с интернетом <br>
     * Предоставляет методы для изменения интерфейса соединения с интернетом <br>
     */
    public interface NetworkStateServiceInterface {
        void onInternetAvailable();
        void onInternetNotAvailable();
    }

    private final BroadcastReceiver networkReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The main listener fires only on a change from disconnected to connected. m_listener
            // receives the current state on every broadcast, repeats included.
            boolean oldValue = m_isDeviceConnected;
            isInternetAvailable();

            if(!oldValue && m_isDeviceConnected) {

                if(m_mainListener != null) {

                    m_mainListener.onNetworkServiceStateReturnOn();
                }
            }

            if(m_listener != null) {

                if(m_isDeviceConnected) {
                    m_listener.onInternetAvailable();
                } else {
                    m_listener.onInternetNotAvailable();
                }
            }
        }
    };

    /**
     * Отключить слушателя соединения сети
     */
    public void unregisterNetworkReceiver() {
        try {
            s_singletonInstance.m_context.unregisterReceiver(networkReceive);
        } catch (Exception e) {
            // already unregistered
        }
    }

}
