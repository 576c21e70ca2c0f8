/*
 * Maps a slot type to its monitor. ICC and PSAM slots share IccSlotMonitor, RF gets RfSlotMonitor,
 * and any other type, SWIPE included, falls through to MscSlotMonitor.
 */
package com.dorvovan.oaf.apiv3.device.reader;

class SlotMonitorFactory {
  public static SlotMonitor create(SlotMonitorCallback callback, CardSlotTypeEnum type, OnCardInfoListener listener, boolean mscRawdata, byte[] felicaSysCode, byte[] felicaReqCode, RfCardTypeEnum cardTypes, boolean mscFlag) {
    switch (type) {
      case ICC1:
      case ICC2:
      case ICC3:
      case PSAM1:
      case PSAM2:
      case PSAM3:
        return new IccSlotMonitor(callback, listener);
      
      case RF:
        // mscRawdata becomes the RF monitor's FeliCa flag.
        return new RfSlotMonitor(callback, listener, mscRawdata, felicaSysCode, felicaReqCode, cardTypes);
    } 
    return new MscSlotMonitor(callback, listener, mscFlag);
  }
}
