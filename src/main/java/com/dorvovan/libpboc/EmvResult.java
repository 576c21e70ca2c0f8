/*
 * Holds the kernel's integer result codes as constants plus a small holder for response bytes and
 * a qpboc flag. Positive codes run contiguously from 201 to 215 with SDK_OK at 1; negative codes
 * fill -201 to -242, each value used once, with SDK_ERR at -1 and SDK_Plz_See_Phone at -109
 * outside that span. Values of the same magnitude differ in meaning by sign, e.g. 202 is
 * SDK_OnlineApprove while -202 is SDK_OfflineDecline, so codes must be compared with their sign.
 */
package com.dorvovan.libpboc;

public class EmvResult {

  /** 流程成功 */
  public static final int SDK_OK = 1;

  /** 流程错误 */
  public static final int SDK_ERR = -1;

  /**
   * Positive despite its name, so a sign test alone does not sort this code from the approvals;
   * SDK_TransOK_ARPCErr at 214 is likewise positive.
   */
  public static final int SDK_ICCNoCapk = 215;
  /** 离线通过 */
  public static final int SDK_OfflineApprove = 201;

  /** 离线拒绝 */
  public static final int SDK_OfflineDecline = -202;

  /** 需要联机 */
  public static final int SDK_OnlineApprove = 202;

  /** 联机拒绝 */
  public static final int SDK_OnlineDecline = -203;

  public static final int SDK_OnlineWait = 203;

  public static final int SDK_ShowRandNum = 205;

  public static final int SDK_UserSelect = 204;

  public static final int SDK_NeedRefer = 206;

  public static final int SDK_NeedReversal = 207;

  public static final int SDK_IccDataFormatErr = -204;

  public static final int SDK_IccCommandErr = -205;

  public static final int SDK_IccReturnErr = -206;

  public static final int SDK_NoAppSelErr = -207;

  public static final int SDK_IccDataRedundErr = -208;

  public static final int SDK_ReadLogEnd = 209;

  public static final int SDK_TransOnlineApprove = 210;

  public static final int SDK_TransOfflineApprove = 211;

  public static final int SDK_TransOnlineDeclineErr = -219;

  public static final int SDK_TransOfflineDeclineErr = -220;

  public static final int SDK_IccEasyFlow = 212;

  public static final int SDK_ECLoadErr = -227;

  public static final int SDK_ReadECBalance = 213;


  public static final int SDK_TransTerminateErr = -221;

  public static final int SDK_UsePbocErr = -223;

  public static final int SDK_TransOK_ARPCErr = 214;

  /** 电子现金余额不足 */
  public static final int SDK_EcLackBalanceErr = -230;

  /** 交易取消 */
  public static final int SDK_CancelTransErr = -210;

  /** 交易未接受 */
  public static final int SDK_NotAcceptErr = -209;

  public static final int SDK_AppBlockErr = -214;

  public static final int SDK_AppTimeOutErr = -212;

  public static final int SDK_TransNotAcceptErr = -222;

  public static final int SDK_InitAppNotAcceptErr = -215;

  public static final int SDK_QpbocNoCard = -232;
  public static final int SDK_AppSelectTryAgainErr = -216;


  public static final int SDK_QpbocMoreCards =  -233;
  public static final int SDK_DispLog = 208;

  public static final int SDK_CardBlockErr = -211;

  public static final int SDK_PSENotFoundErr = -201;

  public static final int SDK_NoLogErr = -217;


  public static final int SDK_CDAFormatErr = -218;


  public static final int  SDK_NeedMagCardErr = -213;




  public static final int SDK_AppEffectErr = -224;

  public static final int SDK_AppExpiredErr = -225;

  /**
   * Lies outside the -201 to -242 span, unlike SDK_SEEPHONE at -242, so range checks on that span
   * miss it.
   */
  public static final int SDK_Plz_See_Phone = -109;


  public static final int SDK_ECNotSupportErr = -226;

  public static final int SDK_QpbocReadLastLogErr =  -229;

  public static final int SDK_FixedAidAbsentErr =  -228;

  public static final int SDK_QpbocDDAAuthFail =  -231;
  public static final int SDK_QpbocAuthNoPerformed =  -234;

  public static final int SDK_Script72TimeOut =  -235;

  public static final int SDK_BrushOnDealingRF = -236;
  public static final int SDK_ICCQProveFail =  -237;
  public static final int SDK_NotSupportCurCardType = -238;
  public static final int SDK_QreadNotSPpaypassWave = -239;
  public static final int SDK_QreadPayPassWaveCDAFail =  -240;
  public static final int SDK_UseOtherCard =  -241;
  public static final int SDK_SEEPHONE =  -242;


  /**
   * Stores the array reference given to the constructor or setter as is; no copy is made here.
   */
  private byte[] response;
  /**
   * Defaults to false until setQpboc is called.
   */
  private boolean qpboc;

  public EmvResult(byte[] response) {
    this.response = response;
  }

  public byte[] getResponse() {
    return response;
  }

  public boolean isQpboc() {
    return qpboc;
  }

  public void setQpboc(boolean qpboc) {
    this.qpboc = qpboc;
  }

  public void setResponse(byte[] response) {
    this.response = response;
  }
}
