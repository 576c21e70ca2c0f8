/*
 * Read-only result of an EMV run: logs, balances, currency codes and script result. It is filled
 * through protected fields from this package or a subclass.
 */
package com.dorvovan.oaf.apiv3.emv;

import java.util.List;

/**
 * emv交易结果信息
 */
public class EmvProcessResultEntity {

    /**
     * Lists and arrays are returned as stored, and an unset field reads as null, so callers check
     * before use.
     */
    protected List<EmvCardLogEntity> emvLog;//交易记录详情
    protected byte[] currencyCode;//币种代码(交易金额的币种信息)
    protected byte[] secondCurrencyCode;//结算辅助币种代码(如果有，参见emv中aid中支持多币种)
    protected byte[] ecBalance;//电子现金余额(9F79)
    protected byte[] secondEcBalance;//结算币种余额
    protected List<EmvCardLoadLogEntity> emvLoadLog;//电子现金交易记录
    protected byte[] scriptResult;//脚本返回值DF51

    public byte[] getCurrencyCode() {
        return currencyCode;
    }

    public byte[] getEcBalance() {
        return ecBalance;
    }

    public List<EmvCardLoadLogEntity> getEmvLoadLog() {
        return emvLoadLog;
    }

    public List<EmvCardLogEntity> getEmvLog() {
        return emvLog;
    }

    public byte[] getScriptResult() {
        return scriptResult;
    }

    public byte[] getSecondCurrencyCode() {
        return secondCurrencyCode;
    }

    public byte[] getSecondEcBalance() {
        return secondEcBalance;
    }
}
