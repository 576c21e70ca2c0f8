/*
 * Static helpers: keyToByte turns key numbers into character bytes, adjustKeyIndex offsets key
 * indexes by usage, and isNewFirmware splits devices into two firmware behaviors. readTimeout and
 * KeyInjector both branch on that firmware check.
 */
package com.dorvovan.oaf.apiv3.device.pinpadimpl;

import android.os.Build;

import com.obmelio.ddiinterface.Ddi;

import java.util.Arrays;

/**
 * 按键转换、密钥索引及固件版本判断
 */

class ProtocolUtils {
    /**
     * Evaluated once when the class loads, which runs the firmware query at that time: 20 on older
     * firmware and 100 on newer.
     */
    public static final int readTimeout = !ProtocolUtils.isNewFirmware() ? 20 : 100;

    /**
     * Keys 1 to 9 give ASCII '1' to '9', 10 gives '*', 11 gives '0' and 12 gives '#'. Keys 13 to
     * 15 give fixed control byte values, and any other number gives 0x00.
     */
    public static byte keyToByte(int key) {
        byte btKey = 0x00;
        switch (key) {
            case 1:
                btKey = '1';
                break;
            case 2:
                btKey = '2';
                break;
            case 3:
                btKey = '3';
                break;
            case 4:
                btKey = '4';
                break;
            case 5:
                btKey = '5';
                break;
            case 6:
                btKey = '6';
                break;
            case 7:
                btKey = '7';
                break;
            case 8:
                btKey = '8';
                break;
            case 9:
                btKey = '9';
                break;
            case 10:
                btKey = '*';
                break;
            case 11:
                btKey = '0';
                break;
            case 12:
                btKey = '#';
                break;
            case 13:
                btKey = 0x18;
                break;
            case 14:
                btKey = ~0x1;
                break;
            case 15:
                btKey = 0xD;
                break;
        }

        return btKey;
    }

    /**
     * Only keyUsage 1 changes the index: it adds 0x66 when masterKeyIndex is 0 and 0x80 otherwise.
     * For example, (1, 1, 2) gives 0x82.
     */
    public static int adjustKeyIndex(int masterKeyIndex, int keyUsage, int keyIndex) {
        if (masterKeyIndex == 0) {
            if (keyUsage == 1) {
                keyIndex += 0x66;
            }
        } else {
            if (keyUsage == 1) {
                keyIndex += 0x80;
            }
        }
        return keyIndex;
    }

    /**
     * Returns true for one device model without querying anything. Otherwise it reads the firmware
     * string and treats characters 8 to 13 as a six-digit number, returning true when that number
     * is at least 170306; for example, 170401 gives true. A non-zero query result gives false, and
     * non-digit characters in that range make parseInt throw.
     */
    public static boolean isNewFirmware() {
        byte[] firmwareVersion = new byte[64];
        if (Build.MODEL.equalsIgnoreCase("N3"))
            return true;

        int ret = Ddi.ddi_sys_get_firmwarever(firmwareVersion, 2);

        if (ret == 0) {
            byte[] buffer = new byte[17];
            System.arraycopy(firmwareVersion, 0, buffer, 0, buffer.length);
            String x = new String(Arrays.copyOfRange(buffer, 8, 14));
            return Integer.parseInt(x) >= 170306;
        }

        return false;
    }
}
