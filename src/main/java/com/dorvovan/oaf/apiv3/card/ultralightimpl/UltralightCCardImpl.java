/*
 * Authenticates to, reads from and writes blocks of a contactless card through
 * ddi_rf_ioctl_for_java, putting parameters in input and bulk data in output, with inputlen[0] as
 * the data length. Statuses are mapped inline the same way as mapDdiResult in Rf15693CardImpl: 0
 * stays 0, -6 becomes -2, -7 becomes -4 and others become -1.
 */
package com.dorvovan.oaf.apiv3.card.ultralightimpl;

import android.content.Context;

import com.dorvovan.oaf.apiv3.card.ultralight.UltralightCCardHandler;

import static com.obmelio.ddiinterface.Ddi.*;

public class UltralightCCardImpl implements UltralightCCardHandler {
    private Context context;

    public UltralightCCardImpl(Context context) {
        this.context = context;
    }

    /**
     * Needs at least 16 password bytes and sends only the first 16 as parameters with command
     * 0x3E. A shorter array gives -2 before the call, and a null one ends as -1 through the caught
     * exception.
     */
    @Override
    public int authority(byte[] password) {
        try {
            byte[] input = new byte[100];
            int[] inputlen = new int[10];
            byte[] output = new byte[1024];
            int outXy;
            if (password.length < 16) {
                return -2;
            }
            System.arraycopy(password, 0, input, 0, 16);
            outXy = ddi_rf_ioctl_for_java(0x3E, 16, input, inputlen, output);
            if (outXy == 0) {
                return 0;
            }
            if (outXy == -6) {
                return -2;
            }
            if (outXy == -7) {
                return -4;
            }
            return -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Sends blkNo with command 0x3C and, on status 0, returns as many output bytes as the call
     * reports in inputlen[0]; otherwise null.
     */
    @Override
    public byte[] readBlock(byte blkNo) {
        try {
            byte[] input = new byte[100];
            int[] inputlen = new int[10];
            byte[] output = new byte[1024];
            int outXy;
            input[0] = blkNo;
            outXy = ddi_rf_ioctl_for_java(0x3C, 1, input, inputlen, output);
            if (outXy != 0) {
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
     * blkNo is the one parameter byte, while the first 4 bytes of blockData go in output with
     * length 4 for command 0x3D. Shorter data gives -2 before the call.
     */
    @Override
    public int writeBlock(byte blkNo, byte[] blockData) {
        try {
            byte[] input = new byte[100];
            int[] inputlen = new int[10];
            byte[] output = new byte[1024];
            int outXy;
            input[0] = blkNo;
            if (blockData.length < 4) {
                return -2;
            }
            inputlen[0] = 4;
            System.arraycopy(blockData, 0, output, 0, inputlen[0]);
            outXy = ddi_rf_ioctl_for_java(0x3D, 1, input, inputlen, output);
            if (outXy == 0) {
                return 0;
            }
            if (outXy == -6) {
                return -2;
            }
            if (outXy == -7) {
                return -4;
            }
            return -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }
}
