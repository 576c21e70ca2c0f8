package com.dorvovan.oaf.apiv3.device.reader;

import java.util.HashSet;

/**
 * Slot-based card access. searchCard reports results through the listener.
 */
public interface CardReader {
  /**
   * check if card is exist
   *
   * @param slotType 卡槽号
   * @return true if a card is present
   */
  boolean isCardExist(CardSlotTypeEnum slotType);

  /**
   * Open ICCard reader or Psam
   *
   * @param slotType 卡槽号
   */
  void open(CardSlotTypeEnum slotType);

  /**
   * Close cardsensor
   *
   * @param slotType 卡槽号
   */
  void close(CardSlotTypeEnum slotType);

  /**
   * Automatic search card
   *
   * @param slots      卡槽参数
   * @param timeout    检卡超时时间
   * @param   OnCardInfoListener 搜卡结果事件
   */
  int searchCard(HashSet<CardSlotTypeEnum> slots, int timeout,
      OnCardInfoListener OnCardInfoListener);

  /**
   * 停止搜卡
   *
   */
  void stopSearch();

  /**
   * 获取 typeA 卡信息
   * @param typeACardInfoEntity 返回的卡信息
   * @return 0 成功， 其他 错误码
   */
  int getRfCardInfo(TypeAInfoEntity typeACardInfoEntity);

  /**
   * 获取 typeB 卡信息
   * @param typeBCardInfoEntity 返回的卡信息
   * @return 0 成功， 其他 错误码
   */
  int getRfCardInfo(TypeBInfoEntity typeBCardInfoEntity);


  /**
   * Get RF card Type
   *
   * @param slotType 卡槽号
   * @return the RF card type
   */
  RfCardTypeEnum getRfCardType(CardSlotTypeEnum slotType);

  /**
   * 设置读取单一卡的类型<br>
   * 参数类型为 {@link RfCardTypeEnum}
   * @param rfCardType 只读取的卡类型
   *
   */
  void setReadOnlyOneCardType(RfCardTypeEnum rfCardType);

  /**
   * 设置ETU参数
   *
   * @param slot 设置卡槽号
   * @param etu  输入ETU大小
   */
  void setETU(CardSlotTypeEnum slot, int etu);

  /**
   * 设置felica 盘的请求码
   *
   * @param code 请求码
   */
  void setFelicaRequestCode(byte code);

  /**
   * 设置felica 盘的 systemCode
   *
   * @param systemCode systemCode
   */
  void setFelicaSystemCode(byte[] systemCode);


  /**
   * 是否使能felica
   */
  void setSupportFelica(boolean value);

  /**
   * 设置获取磁道的格式模式，true为原始数据，false为明文数据
   * @param cardRawData 获取磁道数据模式
   */
  void setMagReaderRawData(boolean cardRawData);



}
