package com.dorvovan.oaf.apiv3.emv;

import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity;

import java.util.List;

/** Stand-in for the device SDK's EMV process callback (the vendor's own API type, not in the tree). */
public interface OnEmvProcessListener {
    void onRequestAmount();

    void onSelApp(List<String> appNameList, List<CandidateAppInfoEntity> appInfoList, boolean isFirstSelect);

    void onConfirmEcSwitch();

    void onConfirmCardNo(CardInfoEntity cardInfo);

    void onCardHolderInputPin(boolean isOnlinePin, int leftTimes);

    void onCertVerify(String certName, String certInfo);

    void onOnlineProc();

    void onReadCardAgain();

    void onAfterFinalSelectedApp();

    /** The end of a process: 0 approved, otherwise the EmvHandler error code. */
    void onFinish(int retCode, EmvProcessResultEntity result);

    void onPrompt(PromptEnum prompt);

    void onRemoveCard();
}
