/*
 * Collects the inputs for one EMV transaction, which is handed to EmvHandler.emvProcess together
 * with an OnEmvProcessListener. Fields are plain values with no checks. All start null, false or 0
 * except isSupportQpassFreePwd, which starts true. Getters return what was set, with arrays
 * returned by reference.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * 此类定义emv交易参数
 */
public class EmvTransDataEntity {
    private EmvAlgorithmTypeEnum algType;
    private EmvTransFlowEnum procType;
    private EmvChannelTypeEnum channelType;
    private boolean isDefaultEC;
    /**
     * Public, so callers can write it directly or through setIsQpbocForGlobal; both reach the same
     * field.
     */
    public boolean isQpbocForGlobal;
    /**
     * Amount strings are stored unparsed; this class does not check their format or that they are
     * non-negative.
     */
    private String cashbackAmt;

    private byte b9C;
    private String merId;//商户代码
    private String termId;//终端代码
    private String transAmt;//授权或交易金额
    private String traceNo;
    private String transDate;//交易日期
    private String transTime;//交易时间
    private boolean isForceOnline;//是否强制联机
    private boolean isSupportCDCVM;//是否支持CDCVM
    private boolean isSupportEC;

    private byte[] merName;
    /**
     * Null until setQpassSupport is called; calling it with no arguments stores an empty array
     * instead, so a reader must handle both cases.
     */
    private QpassEnum[] qpassEnums;
    /**
     * Defaults to true, unlike the other flags, so it stays on unless
     * setIsQpassSupportFreePwd(false) is called.
     */
    private boolean isSupportQpassFreePwd = true;//是否支持qpass免密

    public EmvAlgorithmTypeEnum getAlgType() {
        return algType;
    }

    public byte getB9C() {
        return b9C;
    }

    public String getCashbackAmt() {
        return cashbackAmt;
    }

    public EmvChannelTypeEnum getChannelType() {
        return channelType;
    }

    public String getMerId() {
        return merId;
    }

    public byte[] getMerName() {
        return merName;
    }

    public EmvTransFlowEnum getProcType() {
        return procType;
    }

    public QpassEnum[] getQpassSupport() {
        return qpassEnums;
    }

    public String getTermId() {
        return termId;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public String getTransAmt() {
        return transAmt;
    }

    public String getTransDate() {
        return transDate;
    }

    public String getTransTime() {
        return transTime;
    }

    public boolean isDefaultEC() {
        return isDefaultEC;
    }

    public boolean isForceOnline() {
        return isForceOnline;
    }

    public boolean isQpbocForGlobal() {
        return isQpbocForGlobal;
    }

    public boolean isSupportCDCVM() {
        return isSupportCDCVM;
    }

    public boolean isSupportEC() {
        return isSupportEC;
    }

    public boolean isSupportQpassFreePwd() {
        return isSupportQpassFreePwd;
    }

    public void setAlgType(EmvAlgorithmTypeEnum algType) {
        this.algType = algType;
    }

    public void setB9C(byte b9C) {
        this.b9C = b9C;
    }

    public void setCashbackAmt(String cashbackAmt) {
        this.cashbackAmt = cashbackAmt;
    }

    public void setChannelType(EmvChannelTypeEnum channel_type) {
        this.channelType = channel_type;
    }

    /**
     * The boolean setters use a setIs prefix while the getters use is; for example,
     * setIsForceOnline pairs with isForceOnline.
     */
    public void setIsDefaultEC(boolean isDefaultEC) {
        this.isDefaultEC = isDefaultEC;
    }

    public void setIsForceOnline(boolean isForceOnline) {
        this.isForceOnline = isForceOnline;
    }

    /**
     * Pairs with isSupportQpassFreePwd despite the different word order in the name.
     */
    public void setIsQpassSupportFreePwd(boolean supportQpassFreePwd) {
        isSupportQpassFreePwd = supportQpassFreePwd;
    }

    public void setIsQpbocForGlobal(boolean isQpbocForGlobal) {
        this.isQpbocForGlobal = isQpbocForGlobal;
    }

    public void setIsSupportCDCVM(boolean isSupportCDCVM) {
        this.isSupportCDCVM = isSupportCDCVM;
    }

    public void setIsSupportEC(boolean isSupportEC) {
        this.isSupportEC = isSupportEC;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public void setMerName(byte[] merName) {
        this.merName = merName;
    }

    public void setProcType(EmvTransFlowEnum procType) {
        this.procType = procType;
    }

    /**
     * Varargs: passing an existing array stores that same array, so later edits to it change this
     * entity, while passing separate values builds a new array.
     */
    public void setQpassSupport(QpassEnum... qpassEnums) {
        this.qpassEnums = qpassEnums;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    /**
     * The trace number is a free-form string; no length or digit check is made.
     */
    public void setTraceNo(String trace_no) {
        this.traceNo = trace_no;
    }

    public void setTransAmt(String transAmt) {
        this.transAmt = transAmt;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }


}
