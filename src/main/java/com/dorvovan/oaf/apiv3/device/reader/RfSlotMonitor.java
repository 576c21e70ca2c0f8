/*
 * Watches the contactless field for one search. Each poll opens and powers the RF reader if
 * needed, then reads the field status for about 100 ms. Multiple cards trigger the listener's
 * onMultipleCards and keep the loop going. A single card is typed and reported once through the
 * callback with result code 0. If nothing is found, poll just returns and the monitor thread calls
 * it again.
 */
package com.dorvovan.oaf.apiv3.device.reader;

import android.os.Build;

import com.dorvovan.oaf.apiv3.card.handler.CardSlotStateRegistry;
import com.obmelio.ddiinterface.Ddi;

class RfSlotMonitor
  implements SlotMonitor
{
  private final CardInfoEntity cardInfo;
  private final SlotMonitorCallback callback;
  private OnCardInfoListener listener;
  private boolean felicaSupport;
  private byte[] felicaSysCode;
  private byte[] felicaReqCode;
  private boolean poweredOn;
  private RfCardTypeEnum cardType;
  
  public RfSlotMonitor(SlotMonitorCallback paramSlotMonitorCallback, OnCardInfoListener paramOnCardInfoListener, boolean paramBoolean, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, RfCardTypeEnum paramRfCardTypeEnum)
  {
    this.poweredOn = false;
    this.listener = paramOnCardInfoListener;
    this.felicaSupport = paramBoolean;
    this.felicaSysCode = paramArrayOfByte1;
    this.felicaReqCode = paramArrayOfByte2;
    this.cardType = paramRfCardTypeEnum;
    this.cardInfo = new CardInfoEntity();
    this.callback = paramSlotMonitorCallback;
    
    // Closes any field left open so the first poll starts from a fresh open.
    Ddi.ddi_rf_close();
    
  }

  
  private int getPollMode()
  {
    int mode = 4;
    
    if (this.cardType != null) {
      switch (this.cardType) {
        case TYPE_A_CPU:  
          return 1;
        case TYPE_B_CPU:  
          return 2;
        case FELICA:
          return 4;
        default:
          break;
      }
      
    }
    
    if (!this.felicaSupport) {
      
      mode = 3;
    }
    return mode;
  }

  
  @Override
  public void poll() {
    long startTime = System.currentTimeMillis();
    while (System.currentTimeMillis() - startTime <= 100L) {
      if (!this.poweredOn) {
        int openRet = Ddi.ddi_rf_open();
        
        // Besides a non-negative result, a return of -3 is also accepted as an opened field.
        if (openRet >= 0 || openRet == -3) {
          
          byte resetMode = 1;
          
          if (Ddi.ddi_rf_ioctl_for_java(16, 1, new byte[] { resetMode }, new int[1], new byte[1]) == 0x0000) {
            // The registry is updated only when this ioctl succeeds; stop later clears the
            // presence flag.
            CardSlotStateRegistry.getInstance().setState(CardSlotTypeEnum.RF, true, true);
          }
          
          if (this.felicaSupport) {
            
            if (this.felicaSysCode != null) { Ddi.ddi_rf_iotrl_felica_set_syscode(this.felicaSysCode); }
            
            if (this.felicaReqCode != null) { Ddi.ddi_rf_iotrl_felica_set_reqcode(this.felicaReqCode[0]); }
          
          }
          
          Ddi.ddi_rf_poweron(getPollMode());
        } 
        // on the G870 the field is reopened for every poll
        if (!Build.MODEL.equals("G870")) {
          // On other models the field stays powered across polls. On G870 poweredOn never becomes
          // true, so the field is reopened on every loop turn inside the window.
          this.poweredOn = true;
        }
      } 
      
      int status = Ddi.ddi_rf_get_status();
      
      if (status > 1) {
        if (status == 2) {
          if (this.listener != null) {
            this.listener.onMultipleCards();
          }
          // Keeps scanning in the same window, so onMultipleCards may fire several times in one
          // poll.
          continue;
        }
        
        RfCardTypeEnum type = null;
        
        switch (status) {
          case 3:
            type = RfCardTypeEnum.TYPE_A_CPU;
            break;
          
          case 4:
            type = RfCardTypeEnum.TYPE_B_CPU;
            break;
          
          case 7:
            type = RfCardTypeEnum.FELICA;
            
            break;
          default:
            byte[] tagType = new byte[1];
            
            if (Ddi.ddi_rf_ioctl_Sak(tagType) == 0) {
              type = CardTypes.toRfCardType(tagType[0]);
            }
            break;
        } 
        
        // The same CardInfoEntity is reused and overwritten on each detection.
        this.cardInfo.rfCardType = type;
        this.cardInfo.cardExistslot = CardSlotTypeEnum.RF;
        this.cardInfo.isICC = true;
        
        // The dispatcher stops every other monitor but not this one, then notifies the listener.
        this.callback.onResult(this, new CardEvent(0, this.cardInfo, this.listener));
        return;
      }
    } 
    // Reached only after a window with no card, so the next loop turn on G870 reopens the field.
    if (Build.MODEL.equals("G870")) {
      
      Ddi.ddi_rf_poweroff();
      
      Ddi.ddi_rf_close();
      this.poweredOn = false;
    } 
  }

  
  @Override
  public void stop() {
    // Clears the RF presence flag before shutting the field down.
    CardSlotStateRegistry.getInstance().setPresent(CardSlotTypeEnum.RF, false);
    Ddi.ddi_rf_remove();
    Ddi.ddi_rf_poweroff();
    Ddi.ddi_rf_close();
  }
}
