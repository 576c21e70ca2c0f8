/*
 * Process-wide singleton that turns byte-level handler calls into string results. jniApduIC
 * converts a hex command to bytes, sends it through the registered EmvFetchDataHandler and returns
 * the reply as hex. jniIcTrack fetches track data and returns the whole buffer as hex. Both return
 * "-1" when no handler is set, when the handler gives no usable data, or when any Exception or
 * Error is thrown, so setEmvFetchDataHandler must be called before either is used.
 */
package com.dorvovan.libpboc.fetchdata;

import android.os.SystemClock;
import android.text.TextUtils;

import com.dorvovan.libpboc.ByteUtils;
import com.dorvovan.libpboc.EmvL2;

//抽象出每笔交易可能调用到的回調函數
public class FetchDataDeal {

    /**
     * Created eagerly, so every caller shares one instance and one handler field.
     */
    private static FetchDataDeal instance = new FetchDataDeal();
    /**
     * Both fetch methods return "-1" while this is null.
     */
    private EmvL2.EmvFetchDataHandler handler;

    public String jniApduIC(String indata) {
        if (TextUtils.isEmpty(indata) || handler == null) {
            return "-1";
        }
        try {
            SystemClock.sleep(50);
            byte[] resdata = handler.sendApdu(ByteUtils.hexString2ByteArray(indata));
            if (resdata != null) {
                String outdata = ByteUtils.byteArray2HexString(resdata);
                return outdata;
            }
            return "-1";
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return "-1";
    }

    public String jniIcTrack() {
        if (handler == null) {
            return "-1";
        }
        try {
            SystemClock.sleep(50);
            byte[] trackbuf = handler.fetchIcTrackInfo();
            if (trackbuf != null && trackbuf.length > 0) {
                try {
                    // The first two bytes hold the track-1 length in BCD, and the track-2 length
                    // sits in the two bytes after the track-1 data. For example, a track-1 length
                    // of 37 means the track-2 length is read from indexes 39 and 40.
                    int track1Len = ByteUtils.bcdByteArray2Int(trackbuf[0], trackbuf[1]);
                    int track2Len = 0;
                    if (trackbuf.length > track1Len) {
                        track2Len = ByteUtils.bcdByteArray2Int(trackbuf[track1Len + 2],
                                trackbuf[track1Len + 3]);
                    }
                    // Only when both lengths are nonzero is the whole buffer returned as hex,
                    // length bytes included.
                    if (track1Len > 0 && track2Len > 0) {
                        String track = "";
                        track += ByteUtils.byteArray2HexString(trackbuf);
                        return track;
                    }
                } catch (NullPointerException e) {

                }
            }
            return "-1";
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return "-1";
    }

    private FetchDataDeal() {
    }

    public static FetchDataDeal getInstance() {
        return instance;
    }

    public void setEmvFetchDataHandler(EmvL2.EmvFetchDataHandler handler) {
        this.handler = handler;
    }

}
