/*
 * Adapts the EmvL2 kernel singleton to the EmvHandler interface for kernel configuration (TLVs,
 * AIDs, CAPKs, reader limits) and card transactions. Transaction starters post a task to one
 * background Handler thread. That task powers up the contact or contactless slot, runs the kernel
 * flow with l2Listener and maps the kernel result through toErrorCode. Kernel callbacks become
 * ProcessEvent objects that dispatchEvent hands to the app's OnEmvProcessListener, and the app
 * answers through the onSetXxx methods. A REQUEST_ONLINE outcome must be followed by
 * onSetOnlineProcResponse, and the cancelled, piccChannel and processListener fields carry state
 * between these steps.
 */
package com.dorvovan.oaf.apiv3.emv;

import util.HexUtils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.dorvovan.libpboc.DynamicReaderLimit;
import com.dorvovan.libpboc.EmvL2;
import com.dorvovan.libpboc.EmvTransData;
import com.dorvovan.libpboc.callback.AppInfo;
import com.dorvovan.libpboc.callback.CandidateAppInfo;
import com.dorvovan.libpboc.callback.CerInfo;
import com.dorvovan.libpboc.callback.ConfirmCardNoInfo;
import com.dorvovan.libpboc.callback.InputPwdInfo;
import com.dorvovan.libpboc.callback.ReadCardAgainInfo;
import com.dorvovan.oaf.apiv3.card.handler.CardSlotStateRegistry;
import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.TrackDataParser;
import com.obmelio.ddiinterface.Ddi;

import common.DataUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * <B>功能描述：</B>EmvHandler实现类<br>
 */
class EmvHandlerImpl implements EmvHandler {
    /**
     * Kernel singleton used by every method; configuration calls reach it on the caller's thread,
     * while transaction flows call it from the handler thread.
     */
    private EmvL2 emvL2 = EmvL2.getInstance();

    /**
     * Looper of a dedicated HandlerThread; tasks posted here run one at a time in posting order,
     * so kernel init, app-id setup and each transaction run never overlap with one another.
     */
    private final Handler handler;
    private final String appId = "";
    /**
     * Kept from the public constructor; the app-id setup task uses the captured parameter rather
     * than this field.
     */
    private Context context;
    /**
     * Listener of the run in progress; each run replaces it before its first event, and
     * dispatchEvent does nothing while it is null.
     */
    private OnEmvProcessListener processListener;
    /**
     * True when the current run uses the contactless (RF) slot and false for the contact ICC slot;
     * prepareCardSlot and closeCardSlot pick the slot from it, and the log readers pass it to the
     * kernel.
     */
    private boolean piccChannel;
    /**
     * Set only by emvProcess from the transaction data and passed to toErrorCode, where it picks
     * between -8006 and -8007 for kernel results 201 and 211.
     */
    private boolean ecSupported;
    /**
     * Raised by emvProcessCancel and cleared at the start of every run; while set, kernel
     * callbacks answer with refusals and dispatchEvent reports -8020 instead of the event.
     */
    private boolean cancelled;

    /**
     * Kinds of event that dispatchEvent turns into OnEmvProcessListener calls; PROCESS_FINISH and
     * READ_CARD_AGAIN also close the card slot.
     */
    public enum LocalEvent {
        REQUEST_AMOUNT, SELECT_APP, CONFIRM_EC_SWITCH, CONFIRM_CARD_NO, REQUEST_INPUT_PIN, CONFIRM_CERT, REQUEST_ONLINE, READ_CARD_AGAIN, AFTER_FINAL_SELECTED_APP, PROCESS_FINISH, PROMPT, REMOVE_CARD
    }

    /**
     * Carrier from a kernel callback or a finished run to dispatchEvent; each producer fills only
     * the fields its LocalEvent needs and leaves the rest at their defaults.
     */
    public class ProcessEvent {
        LocalEvent event;
        List<String> appNames;
        boolean firstSelect;
        List<CandidateAppInfoEntity> candidates;
        CardInfoEntity cardInfo;
        boolean plainPin;
        int pinTryCount;
        String certName;
        String certNo;
        EmvProcessResultEntity processResult;
        int resultCode;
        byte readMode;
        int promptCode;

        private ProcessEvent() {
        }
    }

    /**
     * Receives kernel requests during emvProcessFlow1. Every callback first checks cancelled and,
     * if it is set, answers the kernel at once with a refusal (null, -1 or false) instead of
     * asking the app; otherwise it wraps the request in a ProcessEvent for dispatchEvent.
     */
    private EmvL2.OnEmvL2Listener l2Listener = new EmvL2.OnEmvL2Listener() {
        @Override
        public void onSelApp(AppInfo appInfo) {
            if (cancelled) {
                emvL2.onSetSelAppResponse(-1);
                return;
            }

            // Copies each kernel candidate into the module's own entity type so listeners receive
            // no libpboc types; the order follows the kernel's list.
            List<CandidateAppInfoEntity> candidates = new ArrayList<>();
            List<CandidateAppInfo> sdkList = appInfo.getAppInfoList();
            for (CandidateAppInfo sdkInfo : sdkList) {
                CandidateAppInfoEntity info = new CandidateAppInfoEntity();
                info.aid = sdkInfo.getAid();
                info.icti = sdkInfo.getIcti();
                info.langPrefer = sdkInfo.getLangPrefer();
                info.priority = sdkInfo.getPriority();
                info.preferName = sdkInfo.getPreferName();
                candidates.add(info);
            }

            ProcessEvent event = new ProcessEvent();
            event.event = LocalEvent.SELECT_APP;
            // Names are passed on exactly as the kernel supplied them, alongside the candidate
            // entities built above.
            event.appNames = appInfo.getAppNameList();
            event.candidates = candidates;
            event.firstSelect = appInfo.isFirstSelect();
            dispatchEvent(event, processListener);
        }

        @Override
        public void onCardHolderInputPin(InputPwdInfo inputPwdInfo) {
            if (cancelled) {
                emvL2.onSetPinInputResponse(false, false);
                return;
            }

            ProcessEvent event = new ProcessEvent();
            event.event = LocalEvent.REQUEST_INPUT_PIN;
            // An ICC encryption way of 0 is reported to the listener as plain PIN entry, and any
            // other value as not plain.
            event.plainPin = inputPwdInfo.getIccEncryptWay() == 0;
            event.pinTryCount = inputPwdInfo.getPinTryCount();
            dispatchEvent(event, processListener);
        }

        @Override
        public void onConfirmCardNo(ConfirmCardNoInfo confirmCardNoInfo) {
            if (cancelled) {
                emvL2.onSetConfirmCardNoResponse(false);
                return;
            }

            // Fills a CardInfoEntity through reflection, making each private field accessible only
            // while it is written. The values are the kernel's card number, track 2 from tag 57,
            // readDefaultTlvValue's result, the service code and expiry date parsed from that
            // track 2, and finally true. If any lookup or write throws, the stack trace is printed
            // and no CONFIRM_CARD_NO event reaches the listener.
            try {
                CardInfoEntity cardInfo = new CardInfoEntity();
                Field field = CardInfoEntity.class.getDeclaredField("");
                field.setAccessible(true);
                field.set(cardInfo, confirmCardNoInfo.getCardNo());
                field.setAccessible(false);

                // Track 2 is read once and reused for the service code and expiry date below, so
                // all three values come from the same read.
                String track2 = EmvHandlerImpl.this.readTrack2();
                field = CardInfoEntity.class.getDeclaredField("");
                field.setAccessible(true);
                field.set(cardInfo, track2);
                field.setAccessible(false);

                field = CardInfoEntity.class.getDeclaredField("");
                field.setAccessible(true);
                field.set(cardInfo, EmvHandlerImpl.this.readDefaultTlvValue());
                field.setAccessible(false);

                field = CardInfoEntity.class.getDeclaredField("");
                field.setAccessible(true);
                field.set(cardInfo, TrackDataParser.getServiceCode(track2));
                field.setAccessible(false);

                field = CardInfoEntity.class.getDeclaredField("");
                field.setAccessible(true);
                field.set(cardInfo, TrackDataParser.getExpiryDate(track2));
                field.setAccessible(false);

                field = CardInfoEntity.class.getDeclaredField("");
                field.setAccessible(true);
                field.set(cardInfo, true);
                field.setAccessible(false);

                ProcessEvent event = new ProcessEvent();
                event.event = LocalEvent.CONFIRM_CARD_NO;
                event.cardInfo = cardInfo;
                dispatchEvent(event, processListener);
            } catch (IllegalAccessException | NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRequestAmount() {
            if (cancelled) {
                // A null amount is the refusal for this request, the same value emvProcessCancel
                // sends.
                emvL2.onSetRequestAmountResponse(null);
                return;
            }

            ProcessEvent event = new ProcessEvent();
            event.event = LocalEvent.REQUEST_AMOUNT;
            dispatchEvent(event, processListener);
        }

        @Override
        public void onConfirmEcSwitch() {
            if (cancelled) {
                emvL2.onSetConfirmEcSwitchResponse(false);
                return;
            }

            ProcessEvent event = new ProcessEvent();
            event.event = LocalEvent.CONFIRM_EC_SWITCH;
            dispatchEvent(event, processListener);
        }

        @Override
        public void onCertVerify(CerInfo cerInfo) {
            if (cancelled) {
                emvL2.onSetCertVerifyResponse(false);
                return;
            }

            ProcessEvent event = new ProcessEvent();
            event.event = LocalEvent.CONFIRM_CERT;
            event.certName = cerInfo.getCerName();
            event.certNo = cerInfo.getCerNo();
            dispatchEvent(event, processListener);
        }

        @Override
        public void onReadCardAgain(ReadCardAgainInfo readCardAgainInfo) {
            if (cancelled) {
                emvL2.onSetReadCardAgainResponse(false);
                return;
            }

            ProcessEvent event = new ProcessEvent();
            // dispatchEvent closes the slot before telling the listener about this request, and
            // onSetReadCardAgainResponse powers it up again.
            event.event = LocalEvent.READ_CARD_AGAIN;
            event.readMode = readCardAgainInfo.getMode();
            dispatchEvent(event, processListener);
        }

        @Override
        public void onAfterFinalSelectedApp() {
            if (cancelled) {
                emvL2.onSetAfterFinalSelectedAppResponse(false);
                return;
            }

            ProcessEvent event = new ProcessEvent();
            event.event = LocalEvent.AFTER_FINAL_SELECTED_APP;
            dispatchEvent(event, processListener);
        }

        @Override
        public void onPrompt(int i) {
            if (cancelled) {
                emvL2.onSetPromptResponse(false);
                return;
            }

            ProcessEvent event = new ProcessEvent();
            event.event = LocalEvent.PROMPT;
            // Raw prompt code; dispatchEvent maps 0 to 3 onto PromptEnum values and passes null
            // for any other code.
            event.promptCode = i;
            dispatchEvent(event, processListener);
        }

        @Override
        public void onRemoveCard() {
            if (cancelled) {
                // Unlike the other callbacks, the remove-card answer carries no value, so a
                // cancelled run simply acknowledges it.
                emvL2.onSetRemoveCardResponse();
                return;
            }

            ProcessEvent event = new ProcessEvent();
            event.event = LocalEvent.REMOVE_CARD;
            dispatchEvent(event, processListener);
        }
    };

    /**
     * EmvHandlerImpl的构造函数
     *
     * @param context 上下文
     * @param appId   application id
     */
    public EmvHandlerImpl(final Context context, final String appId) {
        // Runs the private constructor first, so the kernel init task is queued before the app-id
        // task posted below and always runs ahead of it.
        this();
        // An empty or null appId is rejected on the caller's thread, before any app-id task is
        // queued.
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("");
        } else {
            this.context = context;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(appId)) {
                        EmvHandlerImpl.this.emvL2.setAppId(context.getFilesDir()
                                .getAbsolutePath() + File.separator + "" + File.separator
                                + "" + File.separator);
                        return;
                    } else if (appId.contains(File.separator)) {
                        EmvHandlerImpl.this.emvL2.setAppId(appId);
                        return;
                    }
                    // Otherwise the kernel directory lives under the app's internal files folder,
                    // with appId as its last path segment and a trailing separator.
                    String fileName = context.getFilesDir()
                            .getAbsolutePath() + File.separator + "" + File.separator
                            + appId + File.separator;
                    // Matching folder on external storage; when it exists, its contents are copied
                    // into the internal folder before the kernel is pointed there, so data placed
                    // in it earlier carries over.
                    String oldFileName = Environment.getExternalStorageDirectory()
                            .getPath() + File.separator + ""
                            + File.separator + appId + File.separator;
                    File oldFile = TextUtils.isEmpty(oldFileName) ? null : new File(oldFileName);
                    boolean isLegacy = oldFile != null && oldFile.exists();
                    if (isLegacy) {
                        // move data from the old external storage folder into the app's files folder
                        File legacyDir = TextUtils.isEmpty(oldFileName) ? null : new File(oldFileName);
                        File emvDir = TextUtils.isEmpty(fileName) ? null : new File(fileName);
                        DataUtils.copyDirectory(legacyDir, emvDir);
                    }
                    // The kernel is given the internal path whether or not a copy took place.
                    EmvHandlerImpl.this.emvL2.setAppId(fileName);
                }
            });
        }
    }

    private EmvHandlerImpl() {
        // The HandlerThread gets priority -20. It must be started before getLooper is called,
        // because getLooper waits until the running thread has created its looper.
        HandlerThread handlerThread = new HandlerThread("", -20);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Kernel initialization runs on the handler thread as the first task in its queue.
                EmvHandlerImpl.this.emvL2.init();
            }
        });
    }

    @Override
    public void setPureImplOptions(byte option) {
        emvL2.setPureImplOptions(option);
    }

    @Override
    public int setTlv(final byte[] tag, final byte[] value) {
        // Returns -2 for a null or empty tag or a null value, 0 when the kernel reports 1, and -1
        // for any other kernel result; an empty value array is passed through with length 0.
        if (tag == null || tag.length == 0 || value == null) {
            return -2;
        }
        int ret = emvL2.setIccConfigTLV(tag, value, value.length);
        if (ret == 1) {
            return 0;
        }
        return -1;
    }

    @Override
    public int setPureKernelCapab(byte[] capab) {
        // Capabilities shorter than five bytes are rejected with -2; otherwise the kernel's own
        // return value is passed back without mapping.
        if (capab == null || capab.length < 5) {
            return -2;
        } else {
            return emvL2.setPureKernelCapab(capab);
        }
    }

    @Override
    public int setContactAAC() {
        // The kernel result goes through toErrorCode with both flags off, so 1 becomes 0 and
        // unlisted codes become -1.
        int ret = emvL2.setContactAAC();
        return toErrorCode(ret, false, false);
    }


    @Override
    public synchronized <T> int setCAPKList(final List<T> capkList) {
        if (capkList == null || capkList.size() == 0) {
            return -2;
        }

        for (T capk : capkList) {
            byte[] bytes = null;
            if (capk instanceof byte[]) {
                bytes = (byte[]) capk;
            } else if (capk instanceof CapkEntity) {
                bytes = HexUtils.hexToBytes(capkToString((CapkEntity) capk));
            } else if (capk instanceof String) {
                bytes = HexUtils.hexToBytes((String) capk);
            } else {
                return -2;
            }

            int ret = emvL2.setCapk(bytes, bytes.length);
            if (ret != 1) {
                return -1;
            }
        }
        return 0;
    }

    @Override
    public synchronized <T> int newSetCAPKList(final List<T> capkList) {
        if (capkList == null || capkList.size() == 0) {
            return -2;
        }

        for (T capk : capkList) {
            byte[] bytes = null;
            if (capk instanceof byte[]) {
                bytes = (byte[]) capk;
            } else if (capk instanceof CapkEntity) {
                bytes = HexUtils.hexToBytes(capkToString((CapkEntity) capk));
            } else if (capk instanceof String) {
                bytes = HexUtils.hexToBytes((String) capk);
            } else {
                return -2;
            }

            int ret = emvL2.newSetCapk(bytes, bytes.length);
            if (ret != 1) {
                return -1;
            }
        }
        return 0;
    }

    @Override
    public synchronized <T> int setAidParaList(final List<T> aidList) {
        if (aidList == null || aidList.size() == 0) {
            return -2;
        }
        for (T aid : aidList) {
            byte[] bytes = null;
            if (aid instanceof byte[]) {
                bytes = (byte[]) aid;
            } else if (aid instanceof AidEntity) {
                bytes = HexUtils.hexToBytes(aidToString((AidEntity) aid));
            } else if (aid instanceof String) {
                bytes = HexUtils.hexToBytes((String) aid);
            } else {
                return -2;
            }

            int ret = emvL2.setAid(bytes, bytes.length);
            if (ret != 1) {
                return -1;
            }
        }
        return 0;
    }

    @Override
    public synchronized <T> int newSetAidParaList(final List<T> aidList) {
        if (aidList == null || aidList.size() == 0) {
            return -2;
        }
        for (T aid : aidList) {
            byte[] bytes = null;
            if (aid instanceof byte[]) {
                bytes = (byte[]) aid;
            } else if (aid instanceof AidEntity) {
                bytes = HexUtils.hexToBytes(aidToString((AidEntity) aid));
            } else if (aid instanceof String) {
                bytes = HexUtils.hexToBytes((String) aid);
            } else {
                return -2;
            }
            int ret = emvL2.newSetAid(bytes, bytes.length);
            if (ret != 1) {
                return -1;
            }
        }
        return 0;
    }

    @Override
    public synchronized boolean delOneAid(byte[] aidData) {
        if (aidData != null) {
            int res = emvL2.delOneAid(aidData, aidData.length);
            if (res == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized boolean newDelOneAid(byte[] aidData) {
        if (aidData != null) {
            int res = emvL2.newDelOneAid(aidData, aidData.length);
            if (res == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void delAllAid() {
        emvL2.delAllAid();
    }

    @Override
    public synchronized void newDelAllAid() {
        emvL2.newDelAllAid();
    }

    @Override
    public synchronized boolean delOneCapk(byte[] rid, int capkIndex) {
        if (rid != null) {
            int res = emvL2.delOneCapk(rid, capkIndex);
            if (res == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized boolean newDelOneCapk(byte[] rid, int capkIndex) {
        if (rid != null) {
            int res = emvL2.newDelOneCapk(rid, capkIndex);
            if (res == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void delAllCapk() {
        emvL2.delAllCapk();
    }

    @Override
    public synchronized void newDelAllCapk() {
        emvL2.newDelAllCapk();
    }

    @Override
    public synchronized int getAidListNum() {
        int num = 0;
        num = emvL2.getAidNum();

        return num;
    }

    @Override
    public synchronized int newGetAidListNum() {
        int num = 0;
        num = emvL2.newGetAidNum();

        return num;
    }

    @Override
    public int selectAidFirst(boolean isFilterECApp, byte ldOn, byte[] aid) {
        // Returns -2 when ldOn is below 5 or aid is null or shorter than five bytes; otherwise the
        // kernel's result is returned without mapping.
        if (ldOn < 5 || aid == null || aid.length < 5) {
            return -2;
        }
        return emvL2.selectAidFirst(isFilterECApp, ldOn, aid);
    }

    @Override
    public synchronized int getCapkListNum() {
        int num = 0;
        num = emvL2.getCapkNum();

        return num;
    }

    @Override
    public synchronized int newGetCapkListNum() {
        int num = 0;
        num = emvL2.newGetCapkNum();

        return num;
    }

    @Override
    public synchronized List<AidEntity> getAidList() {
        List<AidEntity> returnList = new ArrayList<>();
        List<byte[]> aidList = emvL2.getAidList();
        if (aidList == null) {
            return null;
        }

        for (byte[] aid : aidList) {
            returnList.add(parseAid(HexUtils.bytesToHex(aid)));
        }

        return returnList;
    }

    @Override
    public synchronized List<AidEntity> newGetAidList() {
        List<AidEntity> returnList = new ArrayList<>();
        List<byte[]> aidList = emvL2.newGetAidList();
        if (aidList == null) {
            return null;
        }

        for (byte[] aid : aidList) {
            returnList.add(parseAid(HexUtils.bytesToHex(aid)));
        }

        return returnList;
    }

    @Override
    public synchronized List<CapkEntity> getCapkList() {
        List<CapkEntity> returnList = new ArrayList<>();
        List<byte[]> capkList = emvL2.getCapkList();
        if (capkList == null || capkList.size() == 0) {
            return null;
        }

        for (byte[] capk : capkList) {
            returnList.add(parseCapk(HexUtils.bytesToHex(capk)));
        }

        return returnList;
    }

    @Override
    public synchronized List<CapkEntity> newGetCapkList() {
        List<CapkEntity> returnList = new ArrayList<>();
        List<byte[]> capkList = emvL2.newGetCapkList();
        if (capkList == null || capkList.size() == 0) {
            return null;
        }

        for (byte[] capk : capkList) {
            returnList.add(parseCapk(HexUtils.bytesToHex(capk)));
        }

        return returnList;
    }

    @Override
    public byte[] getTlv(byte[] tagList, EmvDataSourceEnum source) {
        // Returns null for a null or empty tag list or when the kernel has no value. Only
        // FROM_CARD passes true to getIccReadTLV; every other source, including null, passes
        // false.
        if (tagList == null || tagList.length == 0) {
            return null;
        }

        HexUtils.bytesToHex(tagList);
        byte[] value = emvL2.getIccReadTLV(tagList, source == EmvDataSourceEnum.FROM_CARD);
        if (value != null) {
            HexUtils.bytesToHex(tagList);
            HexUtils.bytesToHex(value);
            return value;
        }

        return null;
    }

    @Override
    public String getTlvByTags(String[] tagNames) {
        // All records together must fit in 512 bytes; a larger total makes ByteBuffer.put throw
        // BufferOverflowException.
        ByteBuffer byteBuffer = ByteBuffer.allocate(512);
        for (String currentTag : tagNames) {
            byte[] tagData = getTlv(HexUtils.hexToBytes(currentTag), EmvDataSourceEnum.FROM_KERNEL);
            if (tagData != null && tagData.length > 0) {
                byte[] encodedTlv = DataUtils.buildTlv(currentTag, tagData);
                byteBuffer.put(encodedTlv);
            }
        }

        // Keeps only the bytes written so far, up to the buffer's position.
        byte[] allData = Arrays.copyOfRange(byteBuffer.array(), 0, byteBuffer.position());
        return HexUtils.bytesToHex(allData);
    }

    /**
     * Powers up the slot chosen by piccChannel unless the shared registry already marks it
     * present, and marks it present on success. Returns true when the slot was already present or
     * the power-up call returned 0.
     */
    private boolean prepareCardSlot() {
        int ret = 0;
        if (piccChannel) {
            if (!CardSlotStateRegistry.getInstance().isPresent(CardSlotTypeEnum.RF)) {
                ret = Ddi.ddi_rf_activate();
                if (ret == 0) {
                    CardSlotStateRegistry.getInstance().setPresent(CardSlotTypeEnum.RF, true);
                }
            }
        } else {
            if (!CardSlotStateRegistry.getInstance().isPresent(CardSlotTypeEnum.ICC1)) {
                // Contact slot 0 is powered on with a 64-byte buffer for the device's reply.
                ret = Ddi.ddi_iccpsam_poweron(0, new byte[64]);
                if (ret == 0) {
                    CardSlotStateRegistry.getInstance().setPresent(CardSlotTypeEnum.ICC1, true);
                }
            }
        }

        return ret == 0;
    }

    /**
     * Removes, powers off and closes the slot chosen by piccChannel, then marks it absent in the
     * registry whatever the device calls returned.
     */
    private void closeCardSlot() {
        if (piccChannel) {
            Ddi.ddi_rf_remove();
            Ddi.ddi_rf_poweroff();
            Ddi.ddi_rf_close();
            CardSlotStateRegistry.getInstance().setPresent(CardSlotTypeEnum.RF, false);
        } else {
            Ddi.ddi_iccpsam_poweroff(0);
            Ddi.ddi_iccpsam_close(0);
            CardSlotStateRegistry.getInstance().setPresent(CardSlotTypeEnum.ICC1, false);
        }
    }

    @Override
    public void emvProcessCancel() {
        // Called on the app's thread. Sets cancelled and answers seven request kinds with the same
        // refusals l2Listener uses. Later events of the running task are then replaced by
        // onFinish(-8020) in dispatchEvent.
        cancelled = true;
        emvL2.onSetRequestAmountResponse(null);
        emvL2.onSetConfirmEcSwitchResponse(false);
        emvL2.onSetSelAppResponse(-1);
        emvL2.onSetConfirmCardNoResponse(false);
        emvL2.onSetPinInputResponse(false, false);
        emvL2.onSetCertVerifyResponse(false);
        emvL2.onSetReadCardAgainResponse(false);
    }

    @Override
    public int emvGetEcBalance(final EmvChannelTypeEnum emvChannelTypeEnum,
                                final OnEmvProcessListener emvProcessListener) {
        // Returns -2 at once for a null listener; otherwise it returns 0 after queuing the task,
        // and the outcome arrives later through the listener's onFinish.
        if (emvProcessListener == null) {
            return -2;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Per-run state is reset first, so a previous cancel or channel choice does not
                // carry into this run.
                cancelled = false;
                piccChannel = emvChannelTypeEnum == EmvChannelTypeEnum.FROM_PICC;
                processListener = emvProcessListener;

                // If the slot cannot be powered, the run ends with -8014, the same code
                // toErrorCode gives kernel result -213.
                if (!prepareCardSlot()) {
                    ProcessEvent processEvent = new ProcessEvent();
                    processEvent.event = LocalEvent.PROCESS_FINISH;
                    processEvent.resultCode = -8014;
                    processEvent.processResult = null;
                    dispatchEvent(processEvent, processListener);
                    return;
                }

                EmvTransData emvTransData = new EmvTransData();
                // Process type 3 goes to the kernel, with channel 0 for contact and 1 for anything
                // else.
                emvTransData.procType = 3;
                emvTransData.channelType = (byte) (EmvChannelTypeEnum.FROM_ICC.equals(emvChannelTypeEnum) ? 0 : 1);

                int emvL2Result = emvL2.emvProcessFlow1(emvTransData, l2Listener);
                int resultCode = toErrorCode(emvL2Result, false, false);
                if (resultCode == 0) {
                    EmvProcessResultEntity result = new EmvProcessResultEntity();

                    // After a successful flow, tags 9F51 and 9F79 fill the currency code and
                    // balance, and DF71 and DF79 fill the second currency code and balance; a
                    // missing tag leaves its field at the entity's default.
                    byte[] tag9F51 = emvL2.getIccReadTLV(new byte[]{(byte) 0x9F, (byte) 0x51}, false);
                    byte[] tag9F79 = emvL2.getIccReadTLV(new byte[]{(byte) 0x9F, (byte) 0x79}, false);

                    HexUtils.bytesToHex(tag9F79);

                    if (tag9F51 != null) {
                        result.currencyCode = tag9F51;
                    }
                    if (tag9F79 != null) {
                        result.ecBalance = tag9F79;
                    }

                    byte[] df71 = emvL2.getIccReadTLV(new byte[]{(byte) 0xDF, (byte) 0x71}, false);
                    byte[] df79 = emvL2.getIccReadTLV(new byte[]{(byte) 0xDF, (byte) 0x79}, false);

                    if (df71 != null) {
                        result.secondCurrencyCode = df71;
                    }
                    if (df79 != null) {
                        result.secondEcBalance = df79;
                    }

                    ProcessEvent processEvent = new ProcessEvent();
                    processEvent.event = LocalEvent.PROCESS_FINISH;
                    processEvent.resultCode = 0;
                    processEvent.processResult = result;
                    dispatchEvent(processEvent, processListener);
                } else {
                    ProcessEvent processEvent = new ProcessEvent();
                    processEvent.event = LocalEvent.PROCESS_FINISH;
                    processEvent.resultCode = resultCode;
                    processEvent.processResult = null;
                    dispatchEvent(processEvent, processListener);
                }
            }
        });
        return 0;
    }

    @Override
    public int getEmvCardLoadLog(final EmvChannelTypeEnum emvChannelTypeEnum,
                                 final OnEmvProcessListener emvProcessListener) {
        // Runs a flow with process type 4 and then reads load-log records. The kernel fills a
        // 100-byte template of tag/length pairs and returns one byte array per record, each parsed
        // with parseCardLoadLog. A null record list ends the run with -1, and a failed flow ends
        // with its mapped code.
        if (emvProcessListener == null || emvChannelTypeEnum == null) {
            return -2;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                cancelled = false;
                piccChannel = emvChannelTypeEnum == EmvChannelTypeEnum.FROM_PICC;
                processListener = emvProcessListener;
                if (!prepareCardSlot()) {
                    ProcessEvent processEvent = new ProcessEvent();
                    processEvent.event = LocalEvent.PROCESS_FINISH;
                    processEvent.resultCode = -8014;
                    processEvent.processResult = null;
                    dispatchEvent(processEvent, processListener);
                    return;
                }

                EmvTransData emvTransData = new EmvTransData();
                emvTransData.procType = 4;
                emvTransData.channelType = (byte) (EmvChannelTypeEnum.FROM_ICC.equals(emvChannelTypeEnum) ? 0 : 1);
                int emvL2Result = emvL2.emvProcessFlow1(emvTransData, l2Listener);
                int resultCode = toErrorCode(emvL2Result, false, false);

                if (resultCode == 0) {
                    byte[] template = new byte[100];
                    // The kernel fills template during this call, and every record parsed below
                    // shares it.
                    List<byte[]> logList = emvL2.readEcLoadLog(piccChannel, template);
                    if (logList != null) {
                        HexUtils.bytesToHex(template);

                        ArrayList<EmvCardLoadLogEntity> returnList = new ArrayList<>();
                        for (byte[] log : logList) {
                            HexUtils.bytesToHex(log);
                            EmvCardLoadLogEntity cardLoadLogEntity = parseCardLoadLog(template, log);
                            returnList.add(cardLoadLogEntity);
                            cardLoadLogEntity.getTransDate();
                            cardLoadLogEntity.getTransTime();
                            cardLoadLogEntity.getCntCode();
                            cardLoadLogEntity.getMerName();
                            cardLoadLogEntity.getP1();
                            cardLoadLogEntity.getP2();
                            cardLoadLogEntity.getBefore();
                            cardLoadLogEntity.getAfter();
                        }

                        EmvProcessResultEntity result = new EmvProcessResultEntity();
                        result.emvLoadLog = returnList;

                        ProcessEvent processEvent = new ProcessEvent();
                        processEvent.event = LocalEvent.PROCESS_FINISH;
                        processEvent.resultCode = 0;
                        processEvent.processResult = result;
                        dispatchEvent(processEvent, processListener);
                    } else {
                        ProcessEvent processEvent = new ProcessEvent();
                        processEvent.event = LocalEvent.PROCESS_FINISH;
                        processEvent.resultCode = -1;
                        processEvent.processResult = null;
                        dispatchEvent(processEvent, processListener);
                    }
                } else {
                    ProcessEvent processEvent = new ProcessEvent();
                    processEvent.event = LocalEvent.PROCESS_FINISH;
                    processEvent.resultCode = resultCode;
                    processEvent.processResult = null;
                    dispatchEvent(processEvent, processListener);
                }
            }
        });
        return 0;
    }

    @Override
    public int getEmvCardLog(final EmvChannelTypeEnum emvChannelTypeEnum,
                             final OnEmvProcessListener emvProcessListener) {
        // Same flow as getEmvCardLoadLog, but reads the transaction log through readEcLog and
        // parses each record with parseCardLog into result.emvLog.
        if (emvProcessListener == null || emvChannelTypeEnum == null) {
            return -2;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                cancelled = false;
                piccChannel = emvChannelTypeEnum == EmvChannelTypeEnum.FROM_PICC;
                processListener = emvProcessListener;

                if (!prepareCardSlot()) {
                    ProcessEvent processEvent = new ProcessEvent();
                    processEvent.event = LocalEvent.PROCESS_FINISH;
                    processEvent.resultCode = -8014;
                    processEvent.processResult = null;
                    dispatchEvent(processEvent, processListener);
                    return;
                }

                EmvTransData emvTransData = new EmvTransData();
                emvTransData.procType = 4;
                emvTransData.channelType = (byte) (EmvChannelTypeEnum.FROM_ICC.equals(emvChannelTypeEnum) ? 0 : 1);

                int emvL2Result = emvL2.emvProcessFlow1(emvTransData, l2Listener);
                int resultCode = toErrorCode(emvL2Result, false, false);

                if (resultCode == 0) {
                    byte[] template = new byte[100];
                    List<byte[]> logList = emvL2.readEcLog(piccChannel, template);
                    if (logList != null) {
                        HexUtils.bytesToHex(template);
                        ArrayList<EmvCardLogEntity> returnList = new ArrayList<>();
                        for (byte[] log : logList) {
                            HexUtils.bytesToHex(log);
                            EmvCardLogEntity emvLog = parseCardLog(template, log);
                            returnList.add(emvLog);
                        }

                        EmvProcessResultEntity result = new EmvProcessResultEntity();
                        result.emvLog = returnList;

                        ProcessEvent processEvent = new ProcessEvent();
                        processEvent.event = LocalEvent.PROCESS_FINISH;
                        processEvent.resultCode = 0;
                        processEvent.processResult = result;
                        dispatchEvent(processEvent, processListener);
                    } else {
                        ProcessEvent processEvent = new ProcessEvent();
                        processEvent.event = LocalEvent.PROCESS_FINISH;
                        processEvent.resultCode = -1;
                        processEvent.processResult = null;
                        dispatchEvent(processEvent, processListener);
                    }
                } else {
                    ProcessEvent processEvent = new ProcessEvent();
                    processEvent.event = LocalEvent.PROCESS_FINISH;
                    processEvent.resultCode = resultCode;
                    processEvent.processResult = null;
                    dispatchEvent(processEvent, processListener);
                }
            }
        });
        return 0;
    }

    @Override
    public int emvProcess(final EmvTransDataEntity emvTransDataEntity, final OnEmvProcessListener emvProcessListener) {
        // Main transaction entry: returns -2 at once for a null listener or null data, otherwise
        // queues a run and returns 0. The run prepares the slot, runs emvProcessFlow1 on the
        // converted data and then either asks the app to go online (mapped code -8019) or finishes
        // with the mapped code. Going online leaves the slot open, and the app must then call
        // onSetOnlineProcResponse.
        if (emvProcessListener == null || emvTransDataEntity == null) {
            return -2;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                processListener = emvProcessListener;
                cancelled = false;
                piccChannel = emvTransDataEntity.getChannelType() == EmvChannelTypeEnum.FROM_PICC;
                ecSupported = emvTransDataEntity.isSupportEC();
                // QPASS runs turn on toErrorCode's AID-check branch, which changes the codes for
                // kernel results 201, 211 and 203.
                boolean isQPass = emvTransDataEntity.getProcType() == EmvTransFlowEnum.QPASS;

                if (!prepareCardSlot()) {
                    ProcessEvent processEvent = new ProcessEvent();
                    processEvent.event = LocalEvent.PROCESS_FINISH;
                    processEvent.resultCode = -8014;
                    processEvent.processResult = null;
                    dispatchEvent(processEvent, processListener);
                    return;
                }

                // Only contact runs get the longer device timeout, and it is set to 30000 right
                // after the flow returns, whatever the result.
                if (EmvChannelTypeEnum.FROM_ICC.equals(emvTransDataEntity.getChannelType())) {
                    Ddi.ddi_sys_set_timeout(120000);
                }
                int emvL2Result = emvL2.emvProcessFlow1(convertTransData(emvTransDataEntity), l2Listener);
                if (EmvChannelTypeEnum.FROM_ICC.equals(emvTransDataEntity.getChannelType())) {
                    Ddi.ddi_sys_set_timeout(30000);
                }
                int resultCode = toErrorCode(emvL2Result, ecSupported, isQPass);

                // -8019 is the only mapped code not reported through onFinish; REQUEST_ONLINE does
                // not close the slot, so the second flow can still talk to the card.
                if (resultCode == -8019) {
                    ProcessEvent processEvent = new ProcessEvent();
                    processEvent.event = LocalEvent.REQUEST_ONLINE;
                    dispatchEvent(processEvent, processListener);
                } else {
                    ProcessEvent processEvent = new ProcessEvent();
                    processEvent.event = LocalEvent.PROCESS_FINISH;
                    processEvent.resultCode = resultCode;
                    processEvent.processResult = null;
                    dispatchEvent(processEvent, processListener);
                }
            }
        });

        return 0;
    }

    @Override
    public void onSetOnlineProcResponse(final int onlineResult, final EmvOnlineResultEntity onlineResultEntity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                byte[] rejCode;
                byte[] authCode;
                byte[] recvField55;
                if (onlineResultEntity != null) {
                    onlineResultEntity.getRejCode();
                    onlineResultEntity.getAuthCode();
                    HexUtils.bytesToHex(onlineResultEntity.getRecvField55());
                    // Reject and auth codes are sent as the bytes of their strings in the
                    // platform's default charset.
                    rejCode = !TextUtils.isEmpty(onlineResultEntity.getRejCode()) ? onlineResultEntity.getRejCode().getBytes() : null;
                    authCode = !TextUtils.isEmpty(onlineResultEntity.getAuthCode()) ? onlineResultEntity.getAuthCode().getBytes() : null;
                    recvField55 = onlineResultEntity.getRecvField55();
                } else {
                    rejCode = null;
                    authCode = null;
                    recvField55 = null;
                }

                int emvL2Result = emvL2.emvProcessFlow2((byte) (onlineResult == 0 ? 1 : 0), rejCode, authCode, recvField55);
                int resultCode = toErrorCode(emvL2Result, false, false);
                byte[] scriptResult = emvL2.getIccReadTLV(new byte[]{(byte) 0xDF, (byte) 0x31}, false);
                HexUtils.bytesToHex(scriptResult);

                EmvProcessResultEntity result = new EmvProcessResultEntity();
                if (scriptResult != null && scriptResult.length > 0) {
                    result.scriptResult = scriptResult;
                }

                // On success, hasCdcvmFlag turns the code into -8026 while still returning the
                // script result. On failure it gives -8022 with no result, and otherwise the
                // mapped failure code is reported.
                if (resultCode == 0) {
                    ProcessEvent processEvent = new ProcessEvent();
                    processEvent.event = LocalEvent.PROCESS_FINISH;
                    processEvent.resultCode = hasCdcvmFlag() ? -8026 : 0;
                    processEvent.processResult = result;
                    dispatchEvent(processEvent, processListener);
                } else if (hasCdcvmFlag()) {
                    ProcessEvent processEvent = new ProcessEvent();
                    processEvent.event = LocalEvent.PROCESS_FINISH;
                    processEvent.resultCode = -8022;
                    processEvent.processResult = null;
                    dispatchEvent(processEvent, processListener);
                } else {
                    ProcessEvent processEvent = new ProcessEvent();
                    processEvent.event = LocalEvent.PROCESS_FINISH;
                    processEvent.resultCode = resultCode;
                    processEvent.processResult = null;
                    dispatchEvent(processEvent, processListener);
                }
            }
        });
    }

    @Override
    public void onSetSelAppResponse(int result) {
        emvL2.onSetSelAppResponse(result);
    }

    @Override
    public void onSetAfterFinalSelectedAppResponse(boolean result) {
        emvL2.onSetAfterFinalSelectedAppResponse(result);
    }

    @Override
    public void onSetConfirmEcSwitchResponse(boolean result) {
        emvL2.onSetConfirmEcSwitchResponse(result);
    }

    @Override
    public void onSetPinInputResponse(boolean isOnlinePin, boolean isBypass) {
        emvL2.onSetPinInputResponse(isOnlinePin, isBypass);
    }

    @Override
    public void onSetRequestAmountResponse(String amount) {
        emvL2.onSetRequestAmountResponse(amount);
    }

    @Override
    public void onSetCertVerifyResponse(boolean result) {
        emvL2.onSetCertVerifyResponse(result);
    }

    @Override
    public void onSetReadCardAgainResponse(boolean result) {
        // READ_CARD_AGAIN closed the slot before the listener was told, so the slot is powered up
        // again here before the kernel gets the answer; the power-up result is not checked.
        prepareCardSlot();
        emvL2.onSetReadCardAgainResponse(result);
    }

    @Override
    public void onSetConfirmCardNoResponse(boolean result) {
        emvL2.onSetConfirmCardNoResponse(result);
    }

    @Override
    public void onSetPromptResponse(boolean result) {
        emvL2.onSetPromptResponse(result);
    }

    @Override
    public void onSetRemoveCardResponse() {
        emvL2.onSetRemoveCardResponse();
    }

    @Override
    public int clearLog() {
        // Always returns 0; the kernel call gives no result here.
        emvL2.clearLog();
        return 0;
    }

    @Override
    public void emvDebugLog(boolean isDebug) {
        emvL2.emvDebugLog(isDebug);
    }

    @Override
    public int setDynamicReaderLimitList(List<DynamicReaderLimitEntity> reLimitList) {
        if ((reLimitList == null) || (reLimitList.size() == 0)) {
            return -2;
        }

        int arrayLength = reLimitList.size();
        DynamicReaderLimit[] reLimits = new DynamicReaderLimit[arrayLength];

        for (int i = 0; i < arrayLength; i++) {
            DynamicReaderLimitEntity reLimitEntity = reLimitList.get(i);
            reLimits[i] = new DynamicReaderLimit();
            reLimits[i].appProgIDlen = (byte) reLimitEntity.getAppProgID().length;
            // Each byte array is copied only up to the destination's size, so longer inputs are
            // cut and shorter ones leave the remaining bytes at their defaults.
            System.arraycopy(reLimitEntity.getAppProgID(), 0, reLimits[i].appProgID, 0, Math.min(reLimitEntity.getAppProgID().length, reLimits[i].appProgID.length));
            // The first option byte gets bits 7 to 2, one per check flag, and bits 1 and 0 are
            // always set. For example, status check, transaction limit check and floor limit check
            // on with the rest off gives 0x80 | 0x10 | 0x04 | 0x03 = 0x97.
            reLimits[i].paywaveRCP[0] |= reLimitEntity.isStatusCheck() ? 1 << 7 : 0;
            reLimits[i].paywaveRCP[0] |= reLimitEntity.isAuthOfZeroCheck() ? 1 << 6 : 0;
            reLimits[i].paywaveRCP[0] |= reLimitEntity.getAuthOfZeroCheckOption() > 0 ? 1 << 5 : 0;
            reLimits[i].paywaveRCP[0] |= reLimitEntity.isReaderContactlessTransLimitCheck() ? 1 << 4 : 0;
            reLimits[i].paywaveRCP[0] |= reLimitEntity.isReaderCVMReqLimitCheck() ? 1 << 3 : 0;
            reLimits[i].paywaveRCP[0] |= reLimitEntity.isReaderContactlessFloorLimitCheck() ? 1 << 2 : 0;
            // the two low bits are always set
            reLimits[i].paywaveRCP[0] |= (1 << 1 | 1 << 0);

            System.arraycopy(reLimitEntity.getReaderContactlessTransLimit(), 0, reLimits[i].paywaveTransLimit, 0, Math.min(reLimitEntity.getReaderContactlessTransLimit().length, reLimits[i].paywaveTransLimit.length));
            System.arraycopy(reLimitEntity.getReaderCVMReqLimit(), 0, reLimits[i].paywaveCVMLimit, 0, Math.min(reLimitEntity.getReaderCVMReqLimit().length, reLimits[i].paywaveCVMLimit.length));
            System.arraycopy(reLimitEntity.getReaderContactlessFloorLimit(), 0, reLimits[i].paywaveFloorLimit, 0, Math.min(reLimitEntity.getReaderContactlessFloorLimit().length, reLimits[i].paywaveFloorLimit.length));
        }

        int ret = emvL2.setDrl(reLimits, 1);
        if (ret != 1) {
            return -1;
        }
        return 0;
    }

    @Override
    public int setDynamicReaderLimitListForExpressPay(List<DynamicReaderLimitEntity> reLimitList) {
        if ((reLimitList == null) || (reLimitList.size() == 0)) {
            return -2;
        }

        int arrayLength = reLimitList.size();
        DynamicReaderLimit[] reLimits = new DynamicReaderLimit[arrayLength];

        for (int i = 0; i < arrayLength; i++) {
            DynamicReaderLimitEntity reLimitEntity = reLimitList.get(i);
            reLimits[i] = new DynamicReaderLimit();
            reLimits[i].appProgIDlen = (byte) reLimitEntity.getAppProgID().length;
            System.arraycopy(reLimitEntity.getAppProgID(), 0, reLimits[i].appProgID, 0, Math.min(reLimitEntity.getAppProgID().length, reLimits[i].appProgID.length));
            reLimits[i].paywaveRCP[0] |= reLimitEntity.isStatusCheck() ? 1 << 7 : 0;
            reLimits[i].paywaveRCP[0] |= reLimitEntity.isAuthOfZeroCheck() ? 1 << 6 : 0;
            reLimits[i].paywaveRCP[0] |= reLimitEntity.getAuthOfZeroCheckOption() > 0 ? 1 << 5 : 0;
            reLimits[i].paywaveRCP[0] |= reLimitEntity.isReaderContactlessTransLimitCheck() ? 1 << 4 : 0;
            reLimits[i].paywaveRCP[0] |= reLimitEntity.isReaderCVMReqLimitCheck() ? 1 << 3 : 0;
            reLimits[i].paywaveRCP[0] |= reLimitEntity.isReaderContactlessFloorLimitCheck() ? 1 << 2 : 0;
            // the two low bits are always set
            reLimits[i].paywaveRCP[0] |= (1 << 1 | 1 << 0);

            System.arraycopy(reLimitEntity.getReaderContactlessTransLimit(), 0, reLimits[i].paywaveTransLimit, 0, Math.min(reLimitEntity.getReaderContactlessTransLimit().length, reLimits[i].paywaveTransLimit.length));
            System.arraycopy(reLimitEntity.getReaderCVMReqLimit(), 0, reLimits[i].paywaveCVMLimit, 0, Math.min(reLimitEntity.getReaderCVMReqLimit().length, reLimits[i].paywaveCVMLimit.length));
            System.arraycopy(reLimitEntity.getReaderContactlessFloorLimit(), 0, reLimits[i].paywaveFloorLimit, 0, Math.min(reLimitEntity.getReaderContactlessFloorLimit().length, reLimits[i].paywaveFloorLimit.length));
        }

        int ret = emvL2.setDrl(reLimits, 2);
        if (ret != 1) {
            return -1;
        }
        return 0;
    }

    @Override
    public EmvModeEnum getEmvContactlessMode() {
        // Kernel mode 0 means EMV, and any other value is reported as MSD.
        return emvL2.getEmvContectLessMode() == 0 ? EmvModeEnum.EMV : EmvModeEnum.MSD;
    }

    @Override
    public boolean getSignNeed() {
        return emvL2.getSignNeed();
    }

    @Override
    public int initTermConfig(byte[] termConfig) {
        // Returns -2 for null and otherwise 0, without checking what the kernel did with the
        // configuration.
        if (termConfig == null) {
            return -2;
        }
        emvL2.setTerminalAttribute(termConfig, termConfig.length);
        return 0;
    }

    /**
     * Reads the AID from tag 84, falls back to 9F06 when 84 is absent, and tests its hex form;
     * toErrorCode consults it only for kernel result 203 on QPASS runs.
     */
    private boolean hasAidTag() {
        byte[] tag84 = {(byte) 0x84};
        byte[] tag9F06 = {(byte) 0x9F, (byte) 0x06};

        byte[] result = getTlv(tag84, EmvDataSourceEnum.FROM_KERNEL);
        if (result == null) {
            result = getTlv(tag9F06, EmvDataSourceEnum.FROM_KERNEL);
        }
        String value = HexUtils.bytesToHex(result);
        return value.toUpperCase().contains("");
    }

    @Override
    public QpbocErrCodeEnum getQPBOCErrCode() {
        // The kernel code is used directly as an index into the enum's declaration order, so a
        // code outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException.
        int errCode = emvL2.getQPBOCErrCode();
        return QpbocErrCodeEnum.values()[errCode];
    }

    /**
     * True only when bit 0x40 of the fifth byte of tag 95 and bit 0x10 of the first byte of tag 9B
     * are both set in the kernel store; tag 9B is read only when the first test passes.
     */
    private boolean hasCdcvmFlag() {
        byte[] tag95 = {(byte) 0x95};
        byte[] tag9B = {(byte) 0x9B};
        byte[] result95 = emvL2.getIccReadTLV(tag95, false);
        boolean hasCdcvm = result95 != null && (0x40 == (result95[4] & 0x40));
        if (hasCdcvm) {
            byte[] result9B = emvL2.getIccReadTLV(tag9B, false);
            hasCdcvm = (result9B != null && (0x10 == (result9B[0] & 0x10)));
        }
        return hasCdcvm;
    }

    /**
     * Uppercase hex of getTlv's answer for an empty tag list, or null when getTlv returns null.
     */
    private String readDefaultTlvValue() {
        byte[] value = getTlv(new byte[0], EmvDataSourceEnum.FROM_KERNEL);
        return value == null ? null : (HexUtils.bytesToHex(value)).toUpperCase();
    }

    /**
     * Reads tag 57 from the kernel store as uppercase hex and removes one trailing character when
     * it ends with the given suffix; returns null when the tag is absent.
     */
    private String readTrack2() {
        String track2 = null;
        byte[] value = getTlv(new byte[]{0x57}, EmvDataSourceEnum.FROM_KERNEL);
        if (value != null) {
            track2 = HexUtils.bytesToHex(value).toUpperCase();
            if (track2.endsWith("")) {
                track2 = track2.substring(0, track2.length() - 1);
            }
        }
        return track2;
    }

    /**
     * Maps a kernel result to the module's error codes. 1 and the results 202, 208 to 210 and 212
     * to 214 mean success (0), the listed negative results map to fixed -80xx codes, and anything
     * unlisted becomes -1. For example, kernel -205 gives -8009 and kernel 205 gives -1.
     */
    private int toErrorCode(int code, boolean isEcSupported, boolean isAidCheck) {
        int errorCode = 0;

        switch (code) {
            case 1:
                errorCode = 0;
                break;
            case 201:
            case 211:
                // isAidCheck overrides the EC choice, so a QPASS run always gets -8002 here, while
                // another run gets -8006 with EC support and -8007 without.
                errorCode = isEcSupported ? -8006 : -8007;
                if (isAidCheck) {
                    errorCode = -8002;
                }
                break;
            case 202:
            case 208:
            case 209:
            case 210:
            case 212:
            case 213:
            case 214:
                errorCode = 0;
                break;
            case 203:
                errorCode = -8019;
                // hasAidTag is consulted only when isAidCheck is set, so non-QPASS runs never read
                // the AID tags for this case.
                if (isAidCheck && hasAidTag()) {
                    errorCode = -8003;
                }
                break;
            case -109:
            case -242:
                errorCode = -8027;
                break;
            case -231:
                errorCode = -8015;
                break;
            case -202:
            case -220:
            case -229:
                errorCode = -8025;
                break;
            case -225:
                errorCode = -8017;
                break;
            case -224:
                errorCode = -8016;
                break;
            case -223:
                errorCode = -8001;
                break;
            case -209:
            case -219:
            case -222:
                errorCode = -8021;
                break;
            case -221:
                errorCode = -8028;
                break;
            case -215:
                errorCode = -8024;
                break;
            case -214:
                errorCode = -8013;
                break;
            case -213:
                errorCode = -8014;
                break;
            case -211:
                errorCode = -8010;
                break;
            case -210:
                errorCode = -8020;
                break;
            case -207:
                errorCode = -8012;
                break;
            case -204:
            case -205:
            case -206:
                errorCode = -8009;
                break;
            default:
                errorCode = -1;
        }

        return errorCode;
    }

    /**
     * Hands one event to the listener and does nothing without a listener. While cancelled, the
     * event is dropped, the listener gets onFinish(-8020, null) and the slot is closed, so a
     * cancelled run ends with that code however far it got.
     */
    private void dispatchEvent(final ProcessEvent event, final OnEmvProcessListener listener) {
        if (listener == null) {
            return;
        }

        if (cancelled) {
            listener.onFinish(-8020, null);
            closeCardSlot();
            return;
        }

        switch (event.event) {
            case REQUEST_AMOUNT:
                listener.onRequestAmount();
                break;
            case SELECT_APP:
                listener.onSelApp(event.appNames, event.candidates, event.firstSelect);
                break;
            case CONFIRM_EC_SWITCH:
                listener.onConfirmEcSwitch();
                break;
            case CONFIRM_CARD_NO:
                listener.onConfirmCardNo(event.cardInfo);
                break;
            case REQUEST_INPUT_PIN:
                listener.onCardHolderInputPin(event.plainPin, event.pinTryCount);
                break;
            case CONFIRM_CERT:
                listener.onCertVerify(event.certName, event.certNo);
                break;
            case REQUEST_ONLINE:
                listener.onOnlineProc();
                break;
            case READ_CARD_AGAIN:
                closeCardSlot();
                listener.onReadCardAgain();
                break;
            case AFTER_FINAL_SELECTED_APP:
                listener.onAfterFinalSelectedApp();
                break;
            case PROCESS_FINISH:
                listener.onFinish(event.resultCode, event.processResult);
                // onFinish is called before the slot is closed, so during that call the registry
                // still marks the slot present.
                closeCardSlot();
                break;
            case PROMPT:
                PromptEnum promptEnum = null;
                // Codes other than 0 to 3 leave promptEnum null, and the listener receives null.
                switch (event.promptCode) {
                    case 0:
                        promptEnum = PromptEnum.APP_SELECTION_IS_NOT_ACCEPTED;
                        break;
                    case 3:
                        promptEnum = PromptEnum.OFFLINE_PIN_INCORRECT_TRY_AGAIN;
                        break;
                    case 2:
                        promptEnum = PromptEnum.OFFLINE_PIN_CORRECT;
                        break;
                    case 1:
                        promptEnum = PromptEnum.OFFLINE_PIN_INCORRECT;
                        break;
                }
                listener.onPrompt(promptEnum);
                break;
            case REMOVE_CARD:
                listener.onRemoveCard();
                break;
        }
    }

    /**
     * Translates the public transaction entity into the kernel's EmvTransData; optional fields
     * stay at EmvTransData's defaults when the entity leaves them null or empty.
     */
    private EmvTransData convertTransData(EmvTransDataEntity emvTransDataEntity) {
        EmvTransData emvTransData = new EmvTransData();

        // RSA becomes 0 and any other algorithm 1.
        if (emvTransDataEntity.getAlgType() != null)
            emvTransData.algType = (byte) (EmvAlgorithmTypeEnum.RSA.equals(emvTransDataEntity.getAlgType()) ? 0 : 1);

        if (emvTransDataEntity.getProcType() != null) {
            // FULL maps to 0, SIMPLE to 1 and QPASS to 2; any other flow type falls back to 0,
            // like FULL.
            switch (emvTransDataEntity.getProcType()) {
                case FULL:
                    emvTransData.procType = 0;
                    break;
                case SIMPLE:
                    emvTransData.procType = 1;
                    break;
                case QPASS:
                    emvTransData.procType = 2;
                    break;
                default:
                    emvTransData.procType = 0;
                    break;
            }
        }

        if (!TextUtils.isEmpty(emvTransDataEntity.getTraceNo())) {
            // The trace number is padded to 8 hex digits and packed as 4 bytes, so "1234" becomes
            // 00 00 12 34; a longer string is not cut.
            emvTransData.traceNo = HexUtils.hexToBytes(padLeft(emvTransDataEntity.getTraceNo(), 8, '0'));
        }

        if (!TextUtils.isEmpty(emvTransDataEntity.getTransAmt())) {
            // Amounts stay as 12 ASCII digits instead of being packed, so "100" becomes the bytes
            // of "000000000100".
            emvTransData.transAmt = padLeft(emvTransDataEntity.getTransAmt(), 12, '0').getBytes();
        }

        if (!TextUtils.isEmpty(emvTransDataEntity.getCashbackAmt())) {
            emvTransData.cashbackAmt = padLeft(emvTransDataEntity.getCashbackAmt(), 12, '0').getBytes();
        }

        if (!TextUtils.isEmpty(emvTransDataEntity.getTransDate())) {
            // Date and time are padded to 6 digits and packed two digits per byte into 3 bytes.
            emvTransData.transDate = HexUtils.hexToBytes(padLeft(emvTransDataEntity.getTransDate(), 6, '0'));
        }

        if (!TextUtils.isEmpty(emvTransDataEntity.getTransTime())) {
            emvTransData.transTime = HexUtils.hexToBytes(padLeft(emvTransDataEntity.getTransTime(), 6, '0'));
        }

        if (emvTransDataEntity.getMerName() != null) {
            int originalLength = emvTransDataEntity.getMerName().length;
            int newLength = 40;
            // The merchant name is cut to at most 40 bytes, and shorter names are copied whole.
            byte[] merName = Arrays.copyOfRange(emvTransDataEntity.getMerName(), 0, originalLength < newLength ? originalLength : newLength);
            emvTransData.merName = merName;
        }

        if (!TextUtils.isEmpty(emvTransDataEntity.getMerId())) {
            emvTransData.merId = padLeft(emvTransDataEntity.getMerId(), 15, '0').getBytes();
        }

        if (!TextUtils.isEmpty(emvTransDataEntity.getTermId())) {
            emvTransData.termId = padLeft(emvTransDataEntity.getTermId(), 8, '0').getBytes();
        }

        emvTransData.b9C = emvTransDataEntity.getB9C();
        emvTransData.isSupportEC = (byte) (emvTransDataEntity.isSupportEC() ? 1 : 0);
        // Here channelType is the enum's ordinal, so this encoding depends on the declaration
        // order of EmvChannelTypeEnum.
        emvTransData.channelType = (byte) emvTransDataEntity.getChannelType().ordinal();
        emvTransData.isForceOnline = (byte) (emvTransDataEntity.isForceOnline() ? 1 : 0);
        emvTransData.isDefaultEC = (byte) (emvTransDataEntity.isDefaultEC() ? 1 : 0);
        emvTransData.isSupportCDCVM = (byte) (emvTransDataEntity.isSupportCDCVM() ? 1 : 0);
        emvTransData.isSupportQpassFreePwd = (byte) (emvTransDataEntity.isSupportQpassFreePwd() ? 1 : 0);
        // With no QPASS list every type bit is set (0xFF). With a list, the byte starts at 0 and
        // gets one bit per listed scheme, so QPBOC and PAYPASS give 0x01 | 0x04 = 0x05, and an
        // empty array gives 0x00.
        emvTransData.supportQpassTypes = (byte) 0xFF;
        emvTransData.isQpbocForGlobal = (byte) (emvTransDataEntity.isQpbocForGlobal ? 1 : 0);
        QpassEnum[] qpassEnums = emvTransDataEntity.getQpassSupport();
        if (qpassEnums != null) {
            emvTransData.supportQpassTypes = 0x00;
            for (QpassEnum i : qpassEnums) {
                switch (i) {
                    case QPBOC:
                        emvTransData.supportQpassTypes |= 1;
                        break;

                    case PAYWAVE:
                        emvTransData.supportQpassTypes |= 1 << 1;
                        break;

                    case PAYPASS:
                        emvTransData.supportQpassTypes |= 1 << 2;
                        break;

                    case AMEX:
                        emvTransData.supportQpassTypes |= 1 << 3;
                        break;

                    case DISCOVER:
                        emvTransData.supportQpassTypes |= 1 << 4;
                        break;

                    case JCB:
                        emvTransData.supportQpassTypes |= 1 << 5;
                        break;
                }
            }
        }

        return emvTransData;
    }

    /**
     * Pads on the left with ch up to length; strings of that length or longer come back unchanged,
     * and null yields only pad characters, so ("42", 6, '0') gives "000042".
     */
    private String padLeft(String original, int length, char ch) {
        if ((original != null) && original.length() >= length) {
            return original;
        }

        StringBuilder builder = new StringBuilder(original == null ? "" : original);
        while (builder.length() < length) {
            builder.insert(0, ch);
        }
        return builder.toString();
    }

    /**
     * Serializes an AidEntity as one uppercase hex string of TLV records in fixed order, which
     * setAidParaList then decodes to bytes for the kernel.
     */
    private String aidToString(AidEntity aid) {
        // Floor limit and threshold are cast to int, written in hex and padded to 8 digits for 4
        // bytes, so 5000 becomes 00001388; ASI, both percentages and the online PIN capability are
        // cut to one byte by their casts.
        String str =
                (HexUtils.bytesToHex(DataUtils.buildTlv("", HexUtils.hexToBytes(aid.getAid()))) +                              // aid
                        HexUtils.bytesToHex(DataUtils.buildTlv("", new byte[]{(byte) aid.getAsi()})) +                         // asi
                        HexUtils.bytesToHex(DataUtils.buildTlv("", HexUtils.hexToBytes(aid.getAppVerNum()))) +                 // app version number
                        HexUtils.bytesToHex(DataUtils.buildTlv("", HexUtils.hexToBytes(aid.getTacDefault()))) +                // tac default
                        HexUtils.bytesToHex(DataUtils.buildTlv("", HexUtils.hexToBytes(aid.getTacOnline()))) +                 // tac online
                        HexUtils.bytesToHex(DataUtils.buildTlv("", HexUtils.hexToBytes(aid.getTacDenial()))) +                 // tac denial
                        HexUtils.bytesToHex(DataUtils.buildTlv("",
                                HexUtils.hexToBytes(padLeft(Integer.toHexString((int) aid.getFloorLimit()), 8, '0')))) +     // floor limit
                        HexUtils.bytesToHex(DataUtils.buildTlv("",
                                HexUtils.hexToBytes(padLeft(Integer.toHexString((int) aid.getThreshold()), 8, '0')))) +      // threshold
                        HexUtils.bytesToHex(DataUtils.buildTlv("", new byte[]{(byte) aid.getMaxTargetPercent()})) +            // max target percent
                        HexUtils.bytesToHex(DataUtils.buildTlv("", new byte[]{(byte) aid.getTargetPercent()})) +               // target percent
                        HexUtils.bytesToHex(DataUtils.buildTlv("", HexUtils.hexToBytes(aid.getDDOL()))) +                      // DDOL
                        HexUtils.bytesToHex(DataUtils.buildTlv("", new byte[]{(byte) aid.getOnlinePinCap()})) +                // online pin capability
                        HexUtils.bytesToHex(DataUtils.buildTlv("", HexUtils.hexToBytes(String.format(Locale.ENGLISH, "", aid.getTransLimit())))) +             // trans limit
                        HexUtils.bytesToHex(DataUtils.buildTlv("", HexUtils.hexToBytes(String.format(Locale.ENGLISH, "", aid.getContactlessCvmLimit())))) +    // contactless cvm limit
                        HexUtils.bytesToHex(DataUtils.buildTlv("", HexUtils.hexToBytes(String.format(Locale.ENGLISH, "", aid.getContactlessTransLimit())))) +  // contactless trans limit
                        HexUtils.bytesToHex(DataUtils.buildTlv("", HexUtils.hexToBytes(String.format(Locale.ENGLISH, "", aid.getContactlessFloorLimit()))))    // contactless floor limit
                ).toUpperCase();
        return str;
    }

    /**
     * Rebuilds an AidEntity from a kernel record in hex, taking the first value found for each
     * tag; a missing tag leaves that field at the entity's default. Floor limit, threshold,
     * percentages and PIN capability are parsed in base 16, while ASI and the four limits go
     * through Integer.valueOf or Long.valueOf, which read base 10.
     */
    private AidEntity parseAid(String aidData) {
        AidEntity entity = new AidEntity();
        List<String> tempList = null;

        tempList = DataUtils.findTagValues(aidData, "");
        if (!tempList.isEmpty()) {
            entity.setAid(tempList.get(0));
        }

        tempList = DataUtils.findTagValues(aidData, "");
        if (!tempList.isEmpty()) {
            entity.setAsi(Integer.valueOf(tempList.get(0)));
        }

        tempList = DataUtils.findTagValues(aidData, "");
        if (!tempList.isEmpty()) {
            entity.setAppVerNum(tempList.get(0));
        }

        tempList = DataUtils.findTagValues(aidData, "");
        if (!tempList.isEmpty()) {
            entity.setTacDefault(tempList.get(0));
        }

        tempList = DataUtils.findTagValues(aidData, "");
        if (!tempList.isEmpty()) {
            entity.setTacOnline(tempList.get(0));
        }

        tempList = DataUtils.findTagValues(aidData, "");
        if (!tempList.isEmpty()) {
            entity.setTacDenial(tempList.get(0));
        }

        tempList = DataUtils.findTagValues(aidData, "");
        if (!tempList.isEmpty()) {
            entity.setFloorLimit(Integer.parseInt(tempList.get(0), 16));
        }

        tempList = DataUtils.findTagValues(aidData, "");
        if (!tempList.isEmpty()) {
            entity.setThreshold(Integer.parseInt(tempList.get(0), 16));
        }

        tempList = DataUtils.findTagValues(aidData, "");
        if (!tempList.isEmpty()) {
            entity.setMaxTargetPercent(Integer.parseInt(tempList.get(0), 16));
        }

        tempList = DataUtils.findTagValues(aidData, "");
        if (!tempList.isEmpty()) {
            entity.setTargetPercent(Integer.parseInt(tempList.get(0), 16));
        }

        tempList = DataUtils.findTagValues(aidData, "");
        if (!tempList.isEmpty()) {
            entity.setDDOL(tempList.get(0));
        }

        tempList = DataUtils.findTagValues(aidData, "");
        if (!tempList.isEmpty()) {
            entity.setOnlinePinCap(Integer.parseInt(tempList.get(0), 16));
        }

        tempList = DataUtils.findTagValues(aidData, "");
        if (!tempList.isEmpty()) {
            entity.setTransLimit(Long.valueOf(tempList.get(0)));
        }

        tempList = DataUtils.findTagValues(aidData, "");
        if (!tempList.isEmpty()) {
            entity.setContactlessCvmLimit(Long.valueOf(tempList.get(0)));
        }

        tempList = DataUtils.findTagValues(aidData, "");
        if (!tempList.isEmpty()) {
            entity.setContactlessTransLimit(Long.valueOf(tempList.get(0)));
        }

        tempList = DataUtils.findTagValues(aidData, "");
        if (!tempList.isEmpty()) {
            entity.setContactlessFloorLimit(Long.valueOf(tempList.get(0)));
        }
        return entity;
    }

    /**
     * Rebuilds a CapkEntity from a kernel record in hex the same way: first match per tag, with
     * index, hash indicator and algorithm indicator parsed in base 16 and the rest kept as hex
     * strings.
     */
    private CapkEntity parseCapk(String capkData) {
        CapkEntity entity = new CapkEntity();
        List<String> tempList = null;

        tempList = DataUtils.findTagValues(capkData, "");
        if (!tempList.isEmpty()) {
            entity.setRid(tempList.get(0));
        }

        tempList = DataUtils.findTagValues(capkData, "");
        if (!tempList.isEmpty()) {
            entity.setCapkIdx(Integer.parseInt(tempList.get(0), 16));
        }

        tempList = DataUtils.findTagValues(capkData, "");
        if (!tempList.isEmpty()) {
            entity.setExpireDate(tempList.get(0));
        }

        tempList = DataUtils.findTagValues(capkData, "");
        if (!tempList.isEmpty()) {
            entity.setHashInd(Integer.parseInt(tempList.get(0), 16));
        }

        tempList = DataUtils.findTagValues(capkData, "");
        if (!tempList.isEmpty()) {
            entity.setArithInd(Integer.parseInt(tempList.get(0), 16));
        }

        tempList = DataUtils.findTagValues(capkData, "");
        if (!tempList.isEmpty()) {
            entity.setModulus(tempList.get(0));
        }

        tempList = DataUtils.findTagValues(capkData, "");
        if (!tempList.isEmpty()) {
            entity.setExponent(tempList.get(0));
        }

        tempList = DataUtils.findTagValues(capkData, "");
        if (!tempList.isEmpty()) {
            entity.setCheckSum(tempList.get(0));
        }
        return entity;
    }

    /**
     * Serializes a CapkEntity as uppercase hex TLV records in fixed order: RID, index, expiry,
     * hash indicator, algorithm indicator, modulus, exponent and checksum; the index and both
     * indicators are cut to one byte each.
     */
    private String capkToString(CapkEntity capk) {
        String str =
                HexUtils.bytesToHex(DataUtils.buildTlv("", HexUtils.hexToBytes(capk.getRid()))) +               // rid
                        HexUtils.bytesToHex(DataUtils.buildTlv("", new byte[]{(byte) capk.getCapkIdx()})) +     // capk index
                        HexUtils.bytesToHex(DataUtils.buildTlv("", HexUtils.hexToBytes(capk.getExpireDate()))) + // exp date
                        HexUtils.bytesToHex(DataUtils.buildTlv("", new byte[]{(byte) capk.getHashInd()})) +     // hash ind
                        HexUtils.bytesToHex(DataUtils.buildTlv("", new byte[]{(byte) capk.getArithInd()})) +    // arith ind
                        HexUtils.bytesToHex(DataUtils.buildTlv("", HexUtils.hexToBytes(capk.getModulus()))) +   // modulus
                        HexUtils.bytesToHex(DataUtils.buildTlv("", HexUtils.hexToBytes(capk.getExponent()))) +  // exponent
                        HexUtils.bytesToHex(DataUtils.buildTlv("", HexUtils.hexToBytes(capk.getCheckSum())));   // check sum

        return str.toUpperCase();

    }

    // template holds tag/length pairs, log holds the matching values one after another
    private EmvCardLogEntity parseCardLog(byte[] template, byte[] log) {
        if (template == null || log == null) {
            return null;
        }

        // Walks template and record side by side. Each template entry is a tag of one byte, or two
        // when the low five bits of the first byte are all set, followed by a one-byte length
        // giving how many record bytes belong to that tag. For example, template 9A 03 9F 21 03 00
        // with a 6-byte record gives transDate from bytes 0 to 2 and transTime from bytes 3 to 5.
        EmvCardLogEntity call = new EmvCardLogEntity();
        int Templatelen = 0;
        int loglen = 0;
        while (loglen < log.length) {
            // A zero byte ends the walk; the template array starts zero-filled, so a shorter
            // kernel template is terminated this way.
            if (template[Templatelen] == 0) {
                break;
            }
            int templen = Templatelen;
            Templatelen++;
            if ((template[templen] & 0x1F) == 0x1F) {
                Templatelen++;
            }
            byte[] tag = Arrays.copyOfRange(template, templen, Templatelen);
            int Length = template[Templatelen];
            Templatelen++;
            // If the record ends before the declared length, Arrays.copyOfRange pads the value
            // with zeros and loglen passes log.length, which ends the loop.
            byte[] value = Arrays.copyOfRange(log, loglen, loglen + Length);
            loglen += Length;

            // Tags not listed below are skipped but still use up their bytes, which keeps later
            // values aligned.
            if (Arrays.equals(tag, new byte[]{(byte) 0x9A}))
                call.transDate = "".concat(HexUtils.bytesToHex(value));
            else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x21}))
                call.transTime = HexUtils.bytesToHex(value);
            else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x02}))
                call.amt = HexUtils.bytesToHex(value);
            else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x03}))
                call.otherAmt = HexUtils.bytesToHex(value);
            else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x1A}))
                call.cntCode = HexUtils.bytesToHex(value);
            else if (Arrays.equals(tag, new byte[]{}))
                call.curCode = HexUtils.bytesToHex(value);
            else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x4E}))
                call.merName = value;
            else if (Arrays.equals(tag, new byte[]{(byte) 0x9C}))
                call.serveType = HexUtils.bytesToHex(value);
            else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x36}))
                call.atc = HexUtils.bytesToHex(value);
        }

        return call;
    }

    // the first 14 log bytes hold P1, P2 and the balances before and after loading
    private EmvCardLoadLogEntity parseCardLoadLog(byte[] template, byte[] log) {
        if (template == null || log == null) {
            return null;
        }

        // The record starts with a fixed 14-byte prefix and then continues like a parseCardLog
        // record.
        EmvCardLoadLogEntity call = new EmvCardLoadLogEntity();

        int log9F79len = 14;
        byte[] log9F79 = Arrays.copyOfRange(log, 0, log9F79len);
        // P1 and P2 become hex without zero padding, so byte 0x05 gives "5" and 0xA1 gives "a1";
        // bytes 2 to 7 and 8 to 13 become the before and after balances as 12 hex digits each.
        call.p1 = Integer.toHexString(log9F79[0] & 0xff);
        call.p2 = Integer.toHexString(log9F79[1] & 0xff);
        call.before = HexUtils.bytesToHex(Arrays.copyOfRange(log9F79, 2, 8));
        call.after = HexUtils.bytesToHex(Arrays.copyOfRange(log9F79, 8, 14));

        int Templatelen = 0;
        // The tag walk starts after the 14-byte prefix and follows the same template rules as
        // parseCardLog, keeping fewer tags.
        int loglen = log9F79len;
        while (loglen < log.length) {
            if (template[Templatelen] == 0) {
                break;
            }
            int templen = Templatelen;
            Templatelen++;
            if ((template[templen] & 0x1F) == 0x1F) {
                Templatelen++;
            }
            byte[] tag = Arrays.copyOfRange(template, templen, Templatelen);
            int Length = template[Templatelen];
            Templatelen++;
            byte[] value = Arrays.copyOfRange(log, loglen, loglen + Length);
            loglen += Length;

            if (Arrays.equals(tag, new byte[]{(byte) 0x9A}))
                call.transDate = "".concat(HexUtils.bytesToHex(value));
            else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x21}))
                call.transTime = HexUtils.bytesToHex(value);
            else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x1A}))
                call.cntCode = HexUtils.bytesToHex(value);
            else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x4E}))
                call.merName = value;
            else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x36}))
                call.atc = HexUtils.bytesToHex(value);
        }

        return call;
    }
}
