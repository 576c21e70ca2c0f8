package com.dorvovan.oaf.apiv3.device.pinpad;

/** Stand-in for the device SDK's PIN pad API (the vendor's own type, not in the tree): what PinPadImpl implements. */
public interface PinPad {
    int initPinPad(PinPadTypeEnum type);

    int inputOnlinePin(int[] pinLengthArray, int pinPadIndex, byte[] cardNo, int masterKeyIndex, PinAlgorithmModeEnum pinAlgorithm, OnPinPadInputListener pinPadInputListener);

    int inputOfflinePin(int[] pinLengthArray, int pinPadIndex, OnPinPadInputListener pinPadInputListener);

    int inputText(int maxInputLength, OnPinPadInputListener pinPadInputListener, InputModeEnum mode);

    int writeMKey(int targetKeyIndex, byte[] keyValue, int valueLength, int tempKeyIndex);

    int writeMKey(int keyIndex, byte[] keyValue, int valueLength);

    int writeMkeyBySecretData(int targetKeyIndex, AlgorithmModeEnum algorithm, int gakIndex, int entropyDerive, int encryptKeyIndex, byte[] dataValue, int dataLength);

    int writeWKey(int masterKeyIndex, WorkKeyTypeEnum workKeyType, byte[] encryptedData, int dataLength);

    int writeWKeyByKek(int kekIndex, byte[] encryptedData, int dataLength, int masterKeyIndex, WorkKeyTypeEnum workKeyType, DecryptKeyAlgorithmEnum decryptKeyType);

    int writeKek(int kekIndex, byte[] kekValue, int valueLength, int decryptKeyIndex, DecryptKeyAlgorithmEnum decryptKeyType);

    int getRandomNum(byte[] random);

    void setPinKeyboardClearMode(PinKeyboardClearModeEnum pinKeyboardClearModeEnum);

    void setPinKeyboardMode(PinKeyboardModeEnum pinKeyboardModeEnum);

    void setPinKeyboardPinMaskMode(PinKeyboardPinMaskModeEnum mode);

    void setPinKeyboardViewMode(PinKeyboardViewModeEnum mode);

    void cancelLoadKey();

    byte[] setPinpadLayout(PinpadLayoutEntity layoutEntity);

    boolean isInputting();

    void setAlgorithmMode(AlgorithmModeEnum algorithmModeEnum);

    void setCipherMode(CipherModeEnum cipherModeEnum);

    void setCipherInitializationVector(byte[] iv);

    byte[] encryptByMKey(int masterKeyIndex, byte[] data, int dataLength);

    byte[] encryptTrackData(int targetKeyIndex, byte[] trackData, int trackDataLength);

    byte[] accountEncrypt(int pinPadIndex, DukptKeyModeEnum accountMode, byte[] data, int length, DesAlgorithmModeEnum desAlgorithmMode, byte[] iv);

    boolean cancelInput();

    int writeMkeyByTek(int targetKeyIndex, byte[] keyValue, int valueLength, int tempKeyIndex);

    boolean deleteMKey(int masterKeyIndex);

    int loadKeyByCom(int masterKeyFlag, int masterKeyIndex);

    boolean format();

    byte[] calcByAuk(int auIndex, byte[] inputData, int dataLength, DesKeyModeEnum desKeyMode, CalcModeEnum calcMode);

    byte[] desByWKey(int index, WorkKeyTypeEnum wkType, byte[] inputData, int datalen, DesKeyModeEnum desKeyMode, CalcModeEnum calcMode);

    byte[] calcWKeyKCV(int index, WorkKeyTypeEnum workKeyTypeEnum);

    byte[] calcMac(int index, MacAlgorithmModeEnum macMode, byte[] messageData);

    byte[] calcMac(int index, MacAlgorithmModeEnum macMode, DesKeyModeEnum desKeyMode, byte[] messageData);

    byte[] calcByWKey(int tmkIndex, WorkKeyTypeEnum workKeyType, byte[] sourceData, int dataLen, CalcModeEnum calcMode);

    byte[] dukptEncrypt(int deviceId, DukptKeyModeEnum dukptKeyMode, byte[] commData, int commDataLen);

    byte[] dukptEncrypt(int deviceId, DukptKeyModeEnum dukptKeyMode, byte[] commData, int commDataLen, DesAlgorithmModeEnum desAlgorithmMode, byte[] iv);

    void dukptKsnIncrease(int deviceId);

    byte[] dukptCurrentKsn(int deviceId);

    int dukptKeyInject(int deviceId, DukptKeyTypeEnum dkte, byte[] key, int keyLength, byte[] ksn);

    boolean isKeyExist(int index);

    boolean isKeyExist(int index, WorkKeyTypeEnum workKeyTypeEnum);

    byte[] calcMac(int index, MacAlgorithmModeEnum macMode, DukptKeyModeEnum keyMode, byte[] inputData);
}
