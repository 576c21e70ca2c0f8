/*
 * Wraps a native payment kernel in one shared instance and turns each of its blocking prompts into
 * a listener callback. The caller enters through startEmv or emvProcessFlow1, which install the
 * listener before native code runs. Each jni* method clears the shared answer, opens a one-count
 * latch, fires its callback, then blocks until a matching onSet*Response method stores an answer
 * and counts down. Answers return as strings, and "-1" covers both a missing listener and no
 * stored answer. Because the latch, answer and listener are static fields, only one prompt can be
 * pending at a time.
 */
package com.dorvovan.libpboc;

import com.dorvovan.libpboc.callback.AppInfo;
import com.dorvovan.libpboc.callback.CandidateAppInfo;
import com.dorvovan.libpboc.callback.CerInfo;
import com.dorvovan.libpboc.callback.ConfirmCardNoInfo;
import com.dorvovan.libpboc.callback.InputPwdInfo;
import com.dorvovan.libpboc.callback.ReadCardAgainInfo;
import com.dorvovan.libpboc.fetchdata.FetchDataDeal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class EmvL2 {


    /**
     * Each callback expects the app to call the paired onSet*Response method later, because the
     * prompting thread awaits a latch with no timeout and stays blocked until then.
     */
    public interface OnEmvL2Listener {
        void onSelApp(AppInfo appInfo);

        void onRequestAmount();

        void onCardHolderInputPin(InputPwdInfo inputPwdInfo);

        void onRemoveCard();

        void onPrompt(int ecAmount);

        void onConfirmEcSwitch();

        void onConfirmCardNo(ConfirmCardNoInfo confirmCardNoInfo);

        void onCertVerify(CerInfo cerInfo);

        void onReadCardAgain(ReadCardAgainInfo readCardAgainInfo);

        void onAfterFinalSelectedApp();
    }

    /**
     * Sets the listener and registers the handler with the FetchDataDeal singleton before init and
     * the native run, so callbacks made during that run already find both. The native result bytes
     * are returned unchanged.
     */
    public byte[] startEmv(byte[] result, int type, boolean islog, byte[] aid, EmvFetchDataHandler handler, OnEmvL2Listener listener) {
        this.listener = listener;


        FetchDataDeal.getInstance().setEmvFetchDataHandler(handler);
        init();
        return startEmv(result, type, islog, aid);
    }

    /**
     * process flow1
     */
    public int emvProcessFlow1(EmvTransData emvTransData, OnEmvL2Listener listener) {
        // The listener stays set after return, so prompts raised by later native calls still reach
        // it.
        this.listener = listener;
        return emvProcessFlow1(emvTransData);
    }


    /**
     * Handed from an onSet*Response method to the waiting jni* method; null means no answer, which
     * the jni* methods turn into "-1".
     */
    private static String responseValue = "";
    /**
     * Non-null only while a jni* method waits, so onSet*Response calls at any other time return
     * early.
     */
    private static CountDownLatch responseLatch;
    private static OnEmvL2Listener listener;

    private EmvL2() {

    }

    /**
     * Created eagerly at class load; the private constructor leaves getInstance as the only way in
     * from outside.
     */
    private static EmvL2 instance = new EmvL2();

    public static EmvL2 getInstance() {
        return instance;
    }


    /**
     * Stores appNo as a decimal string, e.g. 2 gives "2". Whichever latch is pending gets
     * released, not only one opened by jniSelApp, since every onSet*Response method checks the
     * same field.
     */
    public void onSetSelAppResponse(int appNo) {

        if (responseLatch == null) {
            return;
        }

        // Written before countDown so the waiting thread, which reads it after await returns, sees
        // the new value; the latch orders the two.
        responseValue = String.valueOf(appNo);
        responseLatch.countDown();
    }

    /**
     * Returns "-1" at once when the list or listener is null. A malformed entry makes
     * TlvUtils.decodingTLV throw a RuntimeException, which leaves this method before onSelApp is
     * called.
     */
    public String jniSelApp(boolean firstSel, byte[][] appNameList) {

        String result = "-1";

        if (appNameList == null || listener == null) {
            return result;

        }

        ArrayList<CandidateAppInfo> candidateAppInfo = new ArrayList<>();

        ArrayList<String> appNames = new ArrayList<>();

        AppInfo appInfo = new AppInfo();

        appInfo.setIsFirstSelect(firstSel);

        for (byte[] tlv : appNameList) {
            CandidateAppInfo cai = new CandidateAppInfo();

            // Each field takes the first occurrence of its tag; an absent tag leaves the field at
            // its default.
            List<String> aid = TlvUtils.decodingTLV(ByteUtils.byteArray2HexString(tlv), "9f06");

            if (!aid.isEmpty()) {

                cai.setAid(ByteUtils.hexString2ByteArray(aid.get(0)));
            }

            List<String> appLabel = TlvUtils.decodingTLV(ByteUtils.byteArray2HexString(tlv), "50");

            if (!appLabel.isEmpty()) {
                cai.setAppLabel(ByteUtils.hexString2ByteArray(appLabel.get(0)));
            }


            List<String> preName = TlvUtils.decodingTLV(ByteUtils.byteArray2HexString(tlv), "9f12");

            if (!preName.isEmpty()) {
                cai.setPreferName(ByteUtils.hexString2ByteArray(preName.get(0)));
            }

            List<String> pri = TlvUtils.decodingTLV(ByteUtils.byteArray2HexString(tlv), "87");

            // Only the first value byte is kept; the empty check stops [0] from failing on a
            // zero-length value, e.g. the entry "8700".
            if (!pri.isEmpty() && !pri.get(0).isEmpty()) {
                cai.setPriority(ByteUtils.hexString2ByteArray(pri.get(0))[0]);
            }

            List<String> lp = TlvUtils.decodingTLV(ByteUtils.byteArray2HexString(tlv), "5f2d");

            if (!lp.isEmpty()) {
                cai.setLangPrefer(ByteUtils.hexString2ByteArray(lp.get(0)));
            }

            List<String> icti = TlvUtils.decodingTLV(ByteUtils.byteArray2HexString(tlv), "9f11");

            if (!icti.isEmpty() && !icti.get(0).isEmpty()) {
                cai.setIcti(ByteUtils.hexString2ByteArray(icti.get(0))[0]);
            }

            candidateAppInfo.add(cai);


            String appName;
            // A preferred name wins only when the value from setIcti is 0x01, so an entry with tag
            // 9F12 and icti 0x00 shows its label instead; with neither, the aid bytes are read as
            // ASCII.
            if (cai.getPreferName() != null && cai.getIcti() == 0x01) {
                appName = ByteUtils.asciiByteArray2String(cai.getPreferName());

            } else if (cai.getAppLabel() != null) {
                appName = ByteUtils.asciiByteArray2String(cai.getAppLabel());
            } else {
                appName = ByteUtils.asciiByteArray2String(cai.getAid());
            }
            appNames.add(appName);
        }

        appInfo.setAppNameList(appNames);
        appInfo.setAppInfoList(candidateAppInfo);
        // The latch must exist before the callback, so a listener that answers synchronously
        // inside onSelApp still counts it down, and await then returns at once.
        responseValue = null;
        responseLatch = new CountDownLatch(1);
        listener.onSelApp(appInfo);

        try {
            // On interrupt the stack trace is printed and the method goes on with whatever answer
            // is stored, often null, giving "-1".
            responseLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Cleared so later onSet*Response calls return early and leave responseValue alone.
        responseLatch = null;

        return responseValue != null ? (responseValue + "") : result;
    }

    public void onSetRequestAmountResponse(String amount) {
        if (responseLatch == null) {
            return;
        }

        responseValue = amount;
        responseLatch.countDown();
    }

    public String jniInputAmount() {

        String result = "-1";

        if (listener == null) {
            return result;

        }

        responseValue = null;
        responseLatch = new CountDownLatch(1);
        listener.onRequestAmount();

        try {
            responseLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        responseLatch = null;

        return responseValue != null ? (responseValue + "") : result;
    }


    /**
     * bIsInputPin true with skip stores "0", true without skip stores "1"; bIsInputPin false
     * stores nothing, so jniInputPwd returns "-1". The latch is released in each case.
     */
    public void onSetPinInputResponse(boolean bIsInputPin, boolean bIsSkipInputPin) {

        if (responseLatch == null) {
            return;
        }

        if (bIsInputPin) {
            responseValue = bIsSkipInputPin ? "0" : "1";
        }
        responseLatch.countDown();
    }

    public String jniInputPwd(String cardNum, int amount, int flag) {

        String result = "-1";

        if (listener == null) {
            return result;

        }

        InputPwdInfo inputPwdInfo = new InputPwdInfo();

        inputPwdInfo.setAmount(cardNum);
        inputPwdInfo.setPinTryCount(amount);
        inputPwdInfo.setIccEncryptWay(flag);

        responseValue = null;
        responseLatch = new CountDownLatch(1);
        listener.onCardHolderInputPin(inputPwdInfo);

        try {
            responseLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        responseLatch = null;

        return responseValue != null ? (responseValue + "") : result;
    }

    /**
     * Any call stores "1", so jniRemoveCard yields "-1" only with no listener or an interrupted
     * wait.
     */
    public void onSetRemoveCardResponse() {
        if (responseLatch == null) {
            return;
        }

        responseValue = "1";
        responseLatch.countDown();
    }

    public String jniRemoveCard() {

        String result = "-1";

        if (listener == null) {
            return result;

        }

        responseValue = null;
        responseLatch = new CountDownLatch(1);
        listener.onRemoveCard();

        try {
            responseLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        responseLatch = null;

        return responseValue != null ? (responseValue + "") : result;
    }

    /**
     * false stores "-1", the same string a missing answer gives, so the caller of jniPrompt sees
     * no difference between a refusal and no answer.
     */
    public void onSetPromptResponse(boolean bIsInputValue) {


        if (responseLatch == null) {
            return;
        }

        responseValue = bIsInputValue ? "1" : "-1";
        responseLatch.countDown();
    }

    public String jniPrompt(int currencyId) {

        String result = "-1";

        if (listener == null) {
            return result;

        }

        responseValue = null;
        responseLatch = new CountDownLatch(1);
        listener.onPrompt(currencyId);

        try {
            responseLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        responseLatch = null;

        return responseValue != null ? (responseValue + "") : result;
    }

    public void onSetConfirmEcSwitchResponse(boolean bIsInputValue) {


        if (responseLatch == null) {
            return;
        }

        responseValue = (bIsInputValue ? "1" : "-1");
        responseLatch.countDown();
    }

    public String jniConfirmEcSwitch() {

        String result = "-1";

        if (listener == null) {
            return result;

        }

        responseValue = null;
        responseLatch = new CountDownLatch(1);
        listener.onConfirmEcSwitch();

        try {
            responseLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        responseLatch = null;

        return responseValue != null ? (responseValue + "") : result;
    }

    public void onSetConfirmCardNoResponse(boolean bIsInputValue) {


        if (responseLatch == null) {
            return;
        }

        responseValue = (bIsInputValue ? "1" : "-1");
        responseLatch.countDown();
    }

    public String jniConfirmCardNo(String cardNo) {

        String result = "-1";

        if (listener == null) {
            return result;

        }

        ConfirmCardNoInfo confirmCardNoInfo = new ConfirmCardNoInfo();

        confirmCardNoInfo.setCardNo(cardNo);

        responseValue = null;
        responseLatch = new CountDownLatch(1);
        listener.onConfirmCardNo(confirmCardNoInfo);

        try {
            responseLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        responseLatch = null;

        return responseValue != null ? (responseValue + "") : result;
    }

    public void onSetCertVerifyResponse(boolean bIsInputValue) {


        if (responseLatch == null) {
            return;
        }

        responseValue = (bIsInputValue ? "1" : "-1");
        responseLatch.countDown();
    }

    public String jniCerVerify(int authType, String authCode) {

        String certName[] = new String[]{"身份证", "军官证", "护照", "入境证", "临时身份证", "其它"};

        String result = "-1";

        if (listener == null) {
            return result;

        }

        CerInfo cerInfo = new CerInfo();

        // authType 0 to 5 picks the matching entry; any other value, e.g. -1 or 9, falls back to
        // index 5, the last entry.
        cerInfo.setCerName(certName[(authType >= 0 && authType < certName.length) ? authType : certName.length - 1]);

        cerInfo.setCerNo(authCode);

        responseValue = null;
        responseLatch = new CountDownLatch(1);
        listener.onCertVerify(cerInfo);

        try {
            responseLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        responseLatch = null;

        return responseValue != null ? (responseValue + "") : result;
    }

    /**
     * isRetry true gives "1", false gives "-1".
     */
    public void onSetAfterFinalSelectedAppResponse(boolean isRetry) {

        if (responseLatch == null) {
            return;
        }

        responseValue = (isRetry ? "1" : "-1");
        responseLatch.countDown();
    }


    public String jniAfterFinalSelectedApp() {

        String result = "-1";

        if (listener == null) {
            return result;

        }
        responseValue = null;
        responseLatch = new CountDownLatch(1);
        listener.onAfterFinalSelectedApp();

        try {
            responseLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        responseLatch = null;

        return responseValue != null ? (responseValue + "") : result;
    }

    public void onSetReadCardAgainResponse(boolean bIsInputValue) {


        if (responseLatch == null) {
            return;
        }

        responseValue = (bIsInputValue ? "1" : "-1");
        responseLatch.countDown();
    }

    public String jniReadCardAgain(byte b) {

        String result = "-1";

        if (listener == null) {
            return result;

        }

        ReadCardAgainInfo readCardAgainInfo = new ReadCardAgainInfo();

        readCardAgainInfo.setMode(b);

        responseValue = null;
        responseLatch = new CountDownLatch(1);
        listener.onReadCardAgain(readCardAgainInfo);

        try {
            responseLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        responseLatch = null;

        return responseValue != null ? (responseValue + "") : result;
    }


    /**
     * Kept private so outside callers go through the public overload, which sets the listener and
     * handler and calls init first.
     */
    private native byte[] startEmv(byte[] result, int type, boolean islog, byte[] aid);

    public native void init();

    public native void setAppId(String appId);


    public native void setPureImplOptions(byte option);

    public native int setPureKernelCapab(byte[] capab);

    public native int setContactAAC();

    public native int setTerminalAttribute(byte[] terminalAttribute, int kernelID);

    /**
     * Called directly, this leaves the listener unchanged, so prompts reach whatever listener an
     * earlier call set.
     */
    public native int emvProcessFlow1(EmvTransData emvTransData);

    public native int emvProcessFlow2(byte cvmResult, byte[] udol, byte[] iccUds, byte[] contactlessFlg);

    public native int selectAidFirst(boolean isFinalSelect, byte isConfirmCard,byte[] iccTags);

    public native byte[] getIccReadTLV(byte[] tags, boolean isEmv);

    public native boolean getSignNeed();

    public native int getQPBOCErrCode();

    public native void clearLog();

    public native void emvDebugLog(boolean isEnable);


    public native byte[] secondAuthorize(byte[] extendTags, int issEmvWaveVal);

    public native int setDrl(DynamicReaderLimit[] dynamicReaderLimit, int len);

    public native int getEmvContectLessMode();

    public native List<byte[]> readEcLoadLog(boolean isQuicsPass, byte[] configData);

    public native List<byte[]> readEcLog(boolean isQuicsPass, byte[] configData);

    public native int getCapkNum();

    public native List<byte[]> getCapkList();

    public native int newSetCapk(byte[] capk, int capkLen);

    public native int newDelOneCapk(byte[] RID, int index);

    public native int newGetCapkNum();

    public native List<byte[]> newGetCapkList();

    public native void newDelAllCapk();


    public native int getAidNum();

    public native List<byte[]> getAidList();

    public native int newSetAid(byte[] aid, int aidLen);

    public native int newDelOneAid(byte[] RID, int index);

    public native int newGetAidNum();

    public native List<byte[]> newGetAidList();

    public native void newDelAllAid();


    /**
     * set AID
     */
    public native int setAid(byte[] aid, int aidLen);

    /**
     * delete aid
     */

    public native int delOneAid(byte[] RID, int index);

    /**
     * delete all aid
     */
    public native void delAllAid();

    /**
     * set CAPK
     */
    public native int setCapk(byte[] capk, int capkLen);

    /**
     * delete capk
     */

    public native int delOneCapk(byte[] RID, int index);

    /**
     * delete all capk
     */
    public native void delAllCapk();

    public native int setIccConfigTLV(byte[] IccConfigTLV, byte[] len, int KernelID);

    /**
     * Passed in through startEmv and registered with FetchDataDeal; both methods deal in raw
     * bytes.
     */
    public interface EmvFetchDataHandler {
        byte[] fetchIcTrackInfo();

        byte[] sendApdu(byte[] cmds);
    }
}
