package com.dorvovan.oaf.apiv3.hsm;

/** Stand-in for the device SDK's security module API (the vendor's own type, not in the tree): what HSMDeviceImpl implements. */
public interface HSMDevice {
    TusnData getTUSN(int version, byte[] data);

    byte[] readPublicKey(int keyType, int keyId, int flag);

    byte[] readSecretInfo(int keyType, int keyId, int flag);

    byte[] cipher(int keyType, int keyId, int transMode, byte[] data, int dataLen);

    boolean isKeyExist(int keyType, int keyId, int flag);

    byte[] sm2Encrypt(int keyIndex, byte[] data);

    byte[] sm2Decrypt(int keyIndex, byte[] cipherData);

    byte[] sm2Sign(int keyIndex, byte[] data, byte[] id);

    int sm2Verify(int keyIndex, byte[] data, byte[] id, byte[] signData);

    byte[] sm3Hash(byte[] data);

    byte[] sm3Hash(Sm3GroupModeEnum sm3GroupModeEnum, byte[] data);

    byte[] sm3IdHash(int keyIndex, byte[] data, byte[] id);

    int sm2UpdatePublicKey(int keyIndex, byte[] publicKey);

    int sm2UpdatePrivateKey(int keyIndex, byte[] privateKey);

    int sm2UpdateKeypair(int keyIndex, byte[] publicKey, byte[] privateKey);

    int sm2GenKeypair(int keyIndex);

    int sm2DeleteKey(int keyIndex);

    String readCustomInfo(int infoType);

    int writeCustomInfo(int infoType, String data);
}
