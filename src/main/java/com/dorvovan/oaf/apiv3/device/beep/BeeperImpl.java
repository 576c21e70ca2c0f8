/*
 * Beeper that sends each request either to BeepPlayer or to the Ddi beep call, depending on
 * DeviceProperties.
 */
package com.dorvovan.oaf.apiv3.device.beep;

import android.content.Context;

import com.dorvovan.oaf.apiv3.DeviceProperties;
import com.dorvovan.oaf.apiv3.device.beeper.Beeper;
import com.obmelio.ddiinterface.Ddi;

/**
 * 蜂鸣器服务
 */

class BeeperImpl implements Beeper {
    private Context context = null;
    private final BeepPlayer player;

    public BeeperImpl(Context context) {
        super();
        this.context = context;
        player = new BeepPlayer();
    }

    @Override
    public void beep(int time) {
        // Negative times are ignored. A time of 0 is passed on, and BeepPlayer treats it as a
        // stop. Exceptions and linkage errors are printed, not thrown to the caller.
        if (time < 0) return;
        try {
            if (DeviceProperties.isBeepSupported()) {
                player.playBeep(time);
            } else {
                Ddi.ddi_sys_set_beep(time);
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

}
