package com.dorvovan.oaf.apiv3.emv;

import java.util.List;

/**
 * 描述emv相关接口
 */
public interface EmvHandler {


    /**
     * 設置終端信息（導入終端信息）
     *
     * @param tlvData tlv數據 (терминальные данные tlv)
     *                每項由 tag + len + value 組成，如"9F33"+"03"+"E0E1C8"
     *                tlvData中包含的tag如下：(Данные TLV, содержащиеся в тегах)
     *                <p>
     *                終端能力，長度為3，如 "9F33" +"03"+"E0E1C8", 表示终端能力值为 0xE0 0xE1 0xC8
     *                9F33 + len + value   (len:03)
     *                <p>
     *                交易貨幣代碼 ，長度為2，如"5F2A"+"02"+"0156"
     *                5F2A + len + value   (len:02)
     *                <p>
     *                終端國家代碼，長度為2，如"9F1A"+"02"+"0156"
     *                9F1A + len + value   (len:02)
     *                <p>
     *                是否强制联机标志，长度为1，如 "DF81"+"01"+"01", 表示强制联机
     *                DF81 + len + value  (len:01  value:00/01, 00:不强制联机, 01:强制联机)
     *                <p>
     *                是否进行C-DCVM处理，长度为1，如 “DF82”+"01"+"00"
     *                DF82 + len + value (len:01  value:00/01)
     * @return (@link EmvResultEnum)
     */
    int initTermConfig(byte[] tlvData);

    /**
     * 选择应用
     *
     * @param isFirstSelect 是否第一次选择应用(первый выбор заявки)
     * @param algType       算法类型（@link EmvAlgorithmTypeEnum）(тип алгоритма)
     * @param respCode      响应码
     * @return (@link EmvResultEnum)
     */
    int selectAidFirst(boolean isFirstSelect, byte algType, byte[] respCode);

    /**
     * emv交易
     *
     * @param entity     emv交易参数设置实体类
     * @param onEmvProcessListener emv交易回调接口
     * @return (@link EmvResultEnum)
     */
    int emvProcess(EmvTransDataEntity entity, OnEmvProcessListener onEmvProcessListener);

    /**
     * 获取电子现金余额
     *
     * @param channelTypeEnum 通道类型（@link EmvChannelTypeEnum）
     * @param onEmvProcessListener 回调接口
     * @return method call result code refer to class EmvResultEnum
     */
    int emvGetEcBalance(EmvChannelTypeEnum channelTypeEnum, OnEmvProcessListener onEmvProcessListener);

    /**
     * emv交易结束，检查是否需要签名
     *
     * @return 是否需要签名
     */
    boolean getSignNeed();

    /**
     * 清除EMV内核信息
     *
     * @return (@link DorvovanEmvRtCode)
     */
    int clearLog();

    /**
     * 获取交易记录
     *
     * @param channelTypeEnum 通道类型（@link EmvChannelTypeEnum）
     * @param onEmvProcessListener 回调接口
     * @return (@link EmvResultEnum)
     */
    int getEmvCardLog(EmvChannelTypeEnum channelTypeEnum, OnEmvProcessListener onEmvProcessListener);

    /**
     * 获取电子现金信息
     *
     * @param channelTypeEnum 通道类型（@link EmvChannelTypeEnum）
     * @param onEmvProcessListener 回调接口
     * @return (@link EmvResultEnum)
     */
    int getEmvCardLoadLog(EmvChannelTypeEnum channelTypeEnum, OnEmvProcessListener onEmvProcessListener);

    /**
     * 删除AID参数
     */
    void delAllAid();

    /**
     * 删除一个AID参数
     *
     * @param aid
     * @return 成功或者失败
     */
    boolean delOneAid(byte[] aid);

    /**
     * 删除一个公钥参数
     *
     * @param Rid
     * @param KeyID 公钥索引
     * @return 成功或者失败
     */
    boolean delOneCapk(byte[] Rid, int KeyID);

    /**
     * 获取AID个数
     */
    int getAidListNum();

    /**
     * 获取AID对象列表(@link AidEntity)
     */
    List<AidEntity> getAidList();

    /**
     * 添加AID参数
     *
     * @param aidParamList
     */
    <T> int setAidParaList(List<T> aidParamList);

    /**
     * 删除全部公钥参数
     */
    void delAllCapk();

    /**
     * 获取CAPK个数
     */
    int getCapkListNum();

    /**
     * 获取CAPK对象列表(@link CapkEntity)
     */
    List<CapkEntity> getCapkList();

    /**
     * 添加CAPK参数
     *
     * @param capkList
     * @return (@link EmvResultEnum)
     */
    <T> int setCAPKList(List<T> capkList);

    /**
     * These have the same signatures as delAllCapk, delOneCapk, getCapkListNum, getCapkList and
     * setCAPKList above. Nothing in this interface links the two sets, so a caller should not
     * assume that writes through one set are visible through the other.
     */
    void newDelAllCapk();

    boolean newDelOneCapk(byte[] Rid, int KeyID);

    int newGetCapkListNum();

    List<CapkEntity> newGetCapkList();

    <T> int newSetCAPKList(List<T> capkList);

    /**
     * This is the AID counterpart of the "new" CAPK set, with signatures matching delAllAid
     * through setAidParaList.
     */
    void newDelAllAid();

    boolean newDelOneAid(byte[] aid);

    int newGetAidListNum();

    List<AidEntity> newGetAidList();

    <T> int newSetAidParaList(List<T> aidParamList);

    /**
     * This returns void, so the caller gets no result code to confirm the cancel.
     */
    void emvProcessCancel();

    /**
     * Tags are given as Strings and the result comes back as one String, whereas getTlv takes a
     * byte tag plus a data source and returns bytes.
     */
    String getTlvByTags(String[] tags);

    void emvDebugLog(boolean show);

    /**
     * This returns an int result code, unlike getTlv, which returns the value itself.
     */
    int setTlv(byte[] tag, byte[] value);

    int setContactAAC();

    /**
     * The EmvDataSourceEnum argument chooses where the tag is read from, so the same tag can give
     * different results for different sources.
     */
    byte[] getTlv(byte[] tag, EmvDataSourceEnum dataEnum);

    EmvModeEnum getEmvContactlessMode();

    /**
     * Both methods take the same entity type. The second one is a separate list for ExpressPay, so
     * setting one does not fill the other.
     */
    int setDynamicReaderLimitList(List<DynamicReaderLimitEntity> entities);

    int setDynamicReaderLimitListForExpressPay(List<DynamicReaderLimitEntity> entities);

    /**
     * All options are packed into a single byte.
     */
    void setPureImplOptions(byte pures);

    int setPureKernelCapab(byte[] cap);

    QpbocErrCodeEnum getQPBOCErrCode();

    /**
     * 选择完成后设置选择结果
     *
     * @param selected 选择的应用
     */
    void onSetSelAppResponse(int selected);

    /**
     * 设置金额请求结果
     *
     * @param amount 金额
     */
    void onSetRequestAmountResponse(String amount);

    /**
     * 输入pin结果
     *
     * @param bypass true/false
     * @param cancel true/false
     */
    void onSetPinInputResponse(boolean bypass, boolean cancel);

    /**
     * 设置脱机PIN输入结果
     * (Установите результат автономного ввода PIN)
     *
     * @param bypass
     */
    void onSetPromptResponse(boolean bypass);

    /**
     * 设置是否确认ec转接
     *
     * @param confirm
     */
    void onSetConfirmEcSwitchResponse(boolean confirm);

    /**
     * 设置应用最终选择结果
     * (Установить результат окончательного выбора приложения)
     *
     * @param confirm
     */
    void onSetAfterFinalSelectedAppResponse(boolean confirm);

    /**
     * 重新读卡后输入的结果
     * (Результат после повторного считывания карты)
     *
     * @param confirm true/false
     */
    void onSetReadCardAgainResponse(boolean confirm);

    /**
     * 拔卡结果
     * (Результат снятия карты)
     */
    void onSetRemoveCardResponse();

    /**
     * 脱机数据验证
     * (Автономная Проверка Данных)
     *
     * @param confirm
     */
    void onSetCertVerifyResponse(boolean confirm);

    /**
     * 确认卡号
     *
     * @param confirm
     */
    void onSetConfirmCardNoResponse(boolean confirm);

    /**
     * 确认在线授权结果
     *
     * @param ready        授权是否准备完成
     * @param reqDataField 要求的数据
     */
    void onSetOnlineProcResponse(int ready, EmvOnlineResultEntity reqDataField);
}
