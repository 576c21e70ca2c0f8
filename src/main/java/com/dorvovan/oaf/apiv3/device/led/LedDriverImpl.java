/*
 * Switches one indicator LED on or off through Ddi calls, turning the mode into an LED number.
 */
package com.dorvovan.oaf.apiv3.device.led;

import android.content.Context;

import com.obmelio.ddiinterface.Ddi;

/**
 *
 * 灯服务
 */

class LedDriverImpl implements LEDDriver {
    /**
     * Static, so it is shared by every instance: only the first setLed in the process closes the
     * LED driver before opening it, and later calls only open.
     */
    private static boolean ledOn = true;
    private Context context = null;
    private final String tag = "LEDService";

    public LedDriverImpl(Context context) {
        super();
        this.context = context;

    }

    @Override
    public void setLed(LightModeEnum mode, boolean isOn) {
        if (mode == null) return;
        // Any exception or linkage error from the Ddi calls is printed and swallowed, so setLed
        // never reports failure.
        try {
            if (ledOn) { // 关闭led服务
                Ddi.ddi_led_close();
                ledOn = false;
            }
            Ddi.ddi_led_open();
            // Index 1 is kept for any mode other than YELLOW, GREEN and RED. Status is 1 for on
            // and 0 for off.
            int index = 1, status = 0;
            status = isOn ? 1 : 0;
            switch (mode) {
                case YELLOW:            //黄色
                    index = 2;
                    break;
                case GREEN:            //绿色
                    index = 3;
                    break;
                case RED:            //红色
                    index = 4;
                    break;
            }
            Ddi.ddi_led_sta_set(index, status);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
}
