/*
 * Keeps one process-wide receiver for battery broadcasts and turns each broadcast into a single
 * boolean flag for the listener given at creation. initInstance must run first: it stores the
 * context and listener and registers the receiver, and until then getInstance returns null. The
 * two broadcast kinds are judged by different rules, and unregisterBatteryReceiver undoes the
 * registration.
 */
package com.galnorio.sportterminal.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import androidx.work.PreferencesUtils;

import com.telpo.tps550.api.util.SystemUtil;

/**
 * Battery State Service
 */
public class BatteryStateService
{
    private static final String TAG = BatteryStateService.class.getName();

    /**
     * Set only by the first initInstance call and never cleared in this class.
     */
    private static BatteryStateService s_singletonInstance = null;

    /**
     * Hold the values from the latest broadcast. The capacity event reuses m_status and m_level
     * for its own extras and leaves m_scale as it was.
     */
    private int m_status;
    private int m_level;
    private int m_scale;

    BatteryIndicatorChangeListener changeListener;

    private Context m_context = null;

    /**
     * Инициализация экземпляра BatteryStateService
     * @param context Контекст
     * @return True, если экземпляр класс BatteryStateService создан
     */
    public static Boolean initInstance(Context context, BatteryIndicatorChangeListener changeListener) {
        // Later calls return false and ignore their context and listener, so the first caller's
        // listener stays in place.
        if(s_singletonInstance == null) {
            s_singletonInstance = new BatteryStateService();
            s_singletonInstance.m_context = context;
            s_singletonInstance.setChangeListener(changeListener);
            s_singletonInstance.initBatteryIntent();
            return true;
        }
        return false;
    }

    /**
     * Получение экземпляра BatteryStateService
     * @return Указатель на экземпляр класса BatteryStateService
     */
    public static BatteryStateService getInstance() { return s_singletonInstance; }

    private void setChangeListener(BatteryIndicatorChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    private void initBatteryIntent() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction("android.intent.action.BATTERY_CAPACITY_EVENT");
        s_singletonInstance.m_context.registerReceiver(batteryReceive, intentFilter);
    }

    private final BroadcastReceiver batteryReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if(action != null && action.equals(Intent.ACTION_BATTERY_CHANGED)) {

                // A missing status extra defaults to charging, so it never counts as discharging
                // in the check below.
                m_status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
                m_level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                m_scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

                String modelType = PreferencesUtils.getString(context, "modelType");

                // Only models whose saved type starts with "TPS" notify the listener. Other models
                // only update the stored fields.
                if(modelType.startsWith("TPS"))
                {
                    // level * 5 <= scale means the level is at most a fifth of the scale. For
                    // example, scale 100 and level 20 gives 100 <= 100, which is true, while level
                    // 21 gives 105, which is false. When SystemUtil.a() returns 0xF, the charging
                    // status is not checked.
                    if(SystemUtil.a() == 0xF)
                        changeListener.onBatteryChanged(m_level * 5 <= m_scale);
                    else
                        changeListener.onBatteryChanged(m_status != BatteryManager.BATTERY_STATUS_CHARGING && (m_level * 5 <= m_scale));
                }
            }
            else if (action.equals("android.intent.action.BATTERY_CAPACITY_EVENT"))
            {
                m_status = intent.getIntExtra("action",0);
                m_level = intent.getIntExtra("level",0);

                // The flag is true only when the "action" extra is 0 and the level is below 1.
                // Both default to 0, so an event without extras reports true.
                changeListener.onBatteryChanged(m_status == 0 && (m_level < 1));
            }
        }
    };

    public interface BatteryIndicatorChangeListener {
        void onBatteryChanged(boolean isCharged);
    }

    public void unregisterBatteryReceiver() {
        try {
            // Unregistering a receiver that is not registered throws, and the exception is
            // swallowed, so a second call has no further effect.
            s_singletonInstance.m_context.unregisterReceiver(batteryReceive);
        } catch (Exception e) {
            // already unregistered
        }
    }
}
