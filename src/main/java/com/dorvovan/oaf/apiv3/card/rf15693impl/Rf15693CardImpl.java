/*
 * Drives a contactless card through static native calls from the Ddi class. open opens and powers
 * the RF module, and close removes, powers off and closes it in the reverse order. Each card
 * operation builds a fresh 100-byte input array of parameters, an int array whose slot 0 carries a
 * data length, and a 1024-byte output buffer, then passes them to ddi_rf_ioctl_for_java with a
 * command code and the parameter byte count. Reads copy result bytes out of output, writes copy
 * data into output, and statuses go through mapDdiResult; thrown exceptions and native linkage
 * errors become null or -1.
 */
package com.dorvovan.oaf.apiv3.card.rf15693impl;

import android.content.Context;

import com.dorvovan.oaf.apiv3.card.rf15693.Rf15693CardEntity;
import com.dorvovan.oaf.apiv3.card.rf15693.Rf15693CardHandler;

import static com.obmelio.ddiinterface.Ddi.*;

public class Rf15693CardImpl implements Rf15693CardHandler {
    private Context context;

    public Rf15693CardImpl(Context context) {
        this.context = context;
    }

    /**
     * Runs remove, power off and close in that order and ignores each return code; nothing thrown
     * here is caught.
     */
    @Override
    public void close() {
        ddi_rf_remove();
        ddi_rf_poweroff();
        ddi_rf_close();
    }

    /**
     * Runs command 0x28 with no parameters and, on status 0, parses a fixed layout from output: an
     * info flag at offset 0, an 8-byte UID at 1 to 8, DSFID at 9, AFI at 10, total block count at
     * 11 to 12, block size at 13 to 14 and IC reference at 15. Any nonzero status or caught error
     * gives null.
     */
    @Override
    public Rf15693CardEntity getCardInfo() {
        try {
            Rf15693CardEntity rf15693CardEntity = new Rf15693CardEntity();
            byte[] input = new byte[100];
            int[] inputlen = new int[10];
            byte[] output = new byte[1024];
            int outputLen;
            inputlen[0] = 0;
            outputLen = ddi_rf_ioctl_for_java(0x28, 0, input, inputlen, output);
            if (outputLen != 0) {
                return null;
            }
            int len = 1;
            rf15693CardEntity.setInfoFlag(output[0]);
            byte[] snTmp = new byte[8];
            System.arraycopy(output, len, snTmp, 0, snTmp.length);
            len += snTmp.length;
            rf15693CardEntity.setCardUid(snTmp);
            rf15693CardEntity.setDsfid(output[len]); //DSFID
            ++len;
            rf15693CardEntity.setAfi(output[len]); //AFI
            ++len;

            int tmpCount = 0;
            // Two bytes are joined big-endian, and masking after the shift drops sign extension,
            // so bytes 0x01 and 0xF0 give 0x100 + 0xF0 = 496.
            tmpCount += (0xff00 & (output[len] << 8));
            ++len;
            tmpCount += (0xff & (output[len] << 0));
            ++len;
            rf15693CardEntity.setTotalBlockNum(tmpCount);

            tmpCount = 0;
            tmpCount += (0xff00 & (output[len] << 8));
            ++len;
            tmpCount += (0xff & (output[len] << 0));
            ++len;
            rf15693CardEntity.setSingleBlockSize(tmpCount);

            rf15693CardEntity.setIcReference(output[len]);//ic reference
            ++len;
            return rf15693CardEntity;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Sends startBlkNo and size as two parameter bytes with command 0x29. On status 0 it returns a
     * new array of as many output bytes as the call put in inputlen[0]; any other status gives
     * null.
     */
    @Override
    public byte[] getCardSecInfo(byte startBlkNo, byte size) {
        try {
            byte[] input = new byte[100];
            int[] inputlen = new int[10];
            byte[] output = new byte[1024];
            int outputLen;
            inputlen[0] = 0;
            input[0] = startBlkNo;
            input[1] = size;
            outputLen = ddi_rf_ioctl_for_java(0x29, 2, input, inputlen, output);
            if (outputLen != 0) {
                return null;
            }
            byte[] secInfo = new byte[inputlen[0]];
            System.arraycopy(output, 0, secInfo, 0, inputlen[0]);
            return secInfo;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends command 0x2f with no parameters; the result is the status from mapDdiResult, or -1 if
     * the call throws.
     */
    @Override
    public int keepCalm() {
        try {
            byte[] input = new byte[100];
            int[] inputlen = new int[10];
            byte[] output = new byte[1024];
            int outputLen;
            inputlen[0] = 0;
            outputLen = ddi_rf_ioctl_for_java(0x2f, 0, input, inputlen, output);
            return mapDdiResult(outputLen);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Same pattern as keepCalm, with command 0x33.
     */
    @Override
    public int lockAfi() {
        try {
            byte[] input = new byte[100];
            int[] inputlen = new int[10];
            byte[] output = new byte[1024];
            int outputLen;
            inputlen[0] = 0;
            outputLen = ddi_rf_ioctl_for_java(0x33, 0, input, inputlen, output);
            return mapDdiResult(outputLen);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Sends blkNo as the single parameter byte with command 0x31 and maps the status.
     */
    @Override
    public int lockBlock(byte blkNo) {
        try {
            byte[] input = new byte[100];
            int[] inputlen = new int[10];
            byte[] output = new byte[1024];
            int outputLen;
            inputlen[0] = 0;
            input[0] = blkNo;
            outputLen = ddi_rf_ioctl_for_java(0x31, 1, input, inputlen, output);
            return mapDdiResult(outputLen);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Same pattern as keepCalm, with command 0x35.
     */
    @Override
    public int lockDsfid() {
        try {
            byte[] input = new byte[100];
            int[] inputlen = new int[10];
            byte[] output = new byte[1024];
            int outputLen;
            inputlen[0] = 0;
            outputLen = ddi_rf_ioctl_for_java(0x35, 0, input, inputlen, output);
            return mapDdiResult(outputLen);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Opens the RF module without checking that result, then reports true only when power-on with
     * argument 15 returns 0. Errors thrown by either native call are not caught here.
     */
    @Override
    public boolean open() {
        ddi_rf_open();
        int power = ddi_rf_poweron(15);
        if (power == 0) {
            return true;
        }
        return false;
    }

    /**
     * Sends blkNo, count and blkSize as three parameter bytes with command 0x2d. inputlen[0] is
     * set to 0 before the call and read afterwards as the number of bytes to copy, so a reported
     * 12 gives a 12-byte array.
     */
    @Override
    public byte[] readMultiBlock(byte blkNo, byte count, byte blkSize) {
        try {

            byte[] input = new byte[100];
            int[] inputlen = new int[10];
            byte[] output = new byte[1024];
            int outputLen;
            inputlen[0] = 0;
            input[0] = blkNo;
            input[1] = count;
            input[2] = blkSize;
            outputLen = ddi_rf_ioctl_for_java(0x2d, 3, input, inputlen, output);
            if (outputLen != 0) {
                return null;
            }
            byte[] blockData = new byte[inputlen[0]];
            System.arraycopy(output, 0, blockData, 0, inputlen[0]);
            return blockData;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends blkNo and blkSize with command 0x2C and, on status 0, returns the first 4 bytes of
     * output whatever blkSize is and whatever length the call reports.
     */
    @Override
    public byte[] readSingleBlock(byte blkNo, byte blkSize) {
        try {
            byte blockDatalen = 4;
            byte[] blockData = new byte[blockDatalen];
            byte[] input = new byte[100];
            int[] inputlen = new int[10];
            byte[] output = new byte[1024];
            int outputLen;
            input[0] = blkNo;
            input[1] = blkSize;
            outputLen = ddi_rf_ioctl_for_java(0X2C, 2, input, inputlen, output);
            if (outputLen != 0) {
                return null;
            }
            System.arraycopy(output, 0, blockData, 0, blockDatalen);
            return blockData;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same pattern as keepCalm, with command 0x30.
     */
    @Override
    public int resetReady() {
        try {
            byte[] input = new byte[100];
            int[] inputlen = new int[10];
            byte[] output = new byte[1024];
            int outputLen;
            inputlen[0] = 0;
            outputLen = ddi_rf_ioctl_for_java(0x30, 0, input, inputlen, output);
            return mapDdiResult(outputLen);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Same pattern as keepCalm, with command 0x2E.
     */
    @Override
    public int selectTag() {
        try {
            byte[] input = new byte[100];
            int[] inputlen = new int[10];
            byte[] output = new byte[1024];
            int outputLen;
            inputlen[0] = 0;
            outputLen = ddi_rf_ioctl_for_java(0x2E, 0, input, inputlen, output);
            return mapDdiResult(outputLen);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Sends afi as one parameter byte with command 0x32 and maps the status.
     */
    @Override
    public int writeAfi(byte afi) {
        try {
            byte[] input = new byte[100];
            int[] inputlen = new int[10];
            byte[] output = new byte[1024];
            int outputLen;
            inputlen[0] = 0;
            input[0] = afi;
            outputLen = ddi_rf_ioctl_for_java(0x32, 1, input, inputlen, output);
            return mapDdiResult(outputLen);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Sends dsfid as one parameter byte with command 0x34 and maps the status.
     */
    @Override
    public int writeDsfid(byte dsfid) {
        try {
            byte[] input = new byte[100];
            int[] inputlen = new int[10];
            byte[] output = new byte[1024];
            int outputLen;
            inputlen[0] = 0;
            input[0] = dsfid;
            outputLen = ddi_rf_ioctl_for_java(0x34, 1, input, inputlen, output);
            return mapDdiResult(outputLen);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Block data travels in output, not input: all of data is copied into output with its length
     * in inputlen[0], while input holds start block, count and block length for command 0x2B. Data
     * longer than 1024 bytes or a null array makes the call throw, which is caught and gives -1.
     */
    @Override
    public int writeMultiBlock(byte startBlk, byte blkCount, byte blkLen, byte[] data) {
        try {
            byte[] input = new byte[100];
            int[] inputlen = new int[10];
            byte[] output = new byte[1024];
            int i = 0;
            int outputLen;
            inputlen[0] = 0;
            input[i] = startBlk;
            ++i;
            input[i] = blkCount;
            ++i;
            input[i] = blkLen;
            ++i;
            inputlen[0] = data.length;
            System.arraycopy(data, 0, output, 0, data.length);
            outputLen = ddi_rf_ioctl_for_java(0x2B, 3, input, inputlen, output);
            return mapDdiResult(outputLen);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Rejects null data or data under 4 bytes with -2 before any native call, then sends only the
     * first 4 bytes through output with command 0x2A, whatever blkLen is.
     */
    @Override
    public int writeSingleBlock(byte blkNo, byte blkLen, byte[] data) {
        try {
            if (null == data || data.length < 4) {
                return -2;
            }
            byte blkdatalen = 4;
            byte[] input = new byte[100];
            int[] inputlen = new int[10];
            byte[] output = new byte[1024];
            int outputLen;
            input[0] = blkNo;
            input[1] = blkLen;
            inputlen[0] = blkdatalen;
            System.arraycopy(data, 0, output, 0, blkdatalen);
            outputLen = ddi_rf_ioctl_for_java(0x2A, 2, input, inputlen, output);
            return mapDdiResult(outputLen);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Status 0 stays 0, -6 becomes -2 and -7 becomes -4; any other value, such as -3 or 5, becomes
     * -1. The same -2 is also returned by writeSingleBlock for bad data.
     */
    private int mapDdiResult(int ddiResult) {
        int returnValue = -1;
        if (ddiResult == 0) {
            returnValue = 0;
        } else if (ddiResult == -6) {
            returnValue = -2;
        } else if (ddiResult == -7) {
            returnValue = -4;
        }
        return returnValue;
    }

    /**
     * Any status of 1 or less, including negative values, reads as no card; the native call is not
     * wrapped in a try.
     */
    @Override
    public boolean isCardExist() {
        // a status above 1 means a card is present
        if (ddi_rf_get_status() > 1) {
            return true;
        }
        return false;
    }

}
