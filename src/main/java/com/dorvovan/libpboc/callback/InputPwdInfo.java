package com.dorvovan.libpboc.callback;

/**
 * 密码输入信息
 */
public class InputPwdInfo {
    /**
     * 使用 IC 密码且在線密碼加密
     */
    public static final int SDK_PED_IC_ONLINE_PIN = 0;
    /**
     * 使用 IC 卡且离線脱机密碼加密
     */
    public static final int SDK_PED_IC_OFFLINE_PIN = 1;
    /**
     * 只使用磁条密碼加密
     */
    public static final int SDK_PED_MAG_PIN = 2;

    /**
     * The amount is kept as text, and no format is checked here.
     */
    private String amount;
    private int pinTryCount;
    /**
     * Meant to hold one of the SDK_PED_* constants, but the setter accepts any int. If it is never
     * set, the default 0 equals SDK_PED_IC_ONLINE_PIN.
     */
    private int iccEncryptWay;

    /**
     * 获取密码输入金额
     *
     * @return
     */
    public String getAmount() {
        return amount;
    }

    /**
     * IC 加密方式
     *
     * @return {@link InputPwdInfo#SDK_PED_IC_ONLINE_PIN} or {@link InputPwdInfo#SDK_PED_IC_OFFLINE_PIN}
     */
    public int getIccEncryptWay() {
        return iccEncryptWay;
    }

    /**
     * 获取密碼重試次數
     *
     * @return
     */
    public int getPinTryCount() {
        return pinTryCount;
    }

    /**
     * 设置密码输入金额
     *
     * @param amount
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * 设置 IC 密碼加密方式
     *
     * @param iccEncryptWay {@link InputPwdInfo#SDK_PED_IC_ONLINE_PIN} or {@link InputPwdInfo#SDK_PED_IC_OFFLINE_PIN}
     */
    public void setIccEncryptWay(int iccEncryptWay) {
        this.iccEncryptWay = iccEncryptWay;
    }

    /**
     * 设置密碼重試次數
     *
     * @param pinTryCount
     */
    public void setPinTryCount(int pinTryCount) {
        this.pinTryCount = pinTryCount;
    }
}
