/*
 * Implements the card reader on top of the native Ddi library. It turns each slot type into open,
 * power and close calls, and reads RF card details. Card searching is handed to the shared
 * CardSearchManager. searchCard copies this reader's FeliCa and magnetic-stripe settings into it
 * and returns at once, and results arrive later through the listener. Every native call is wrapped
 * so that exceptions, missing methods and link errors are printed and become a quiet return or an
 * error code. This keeps the app running when the native library is absent.
 */
package com.dorvovan.oaf.apiv3.device.reader;

import android.content.Context;

import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.struct.StrPiccAInfo;
import com.obmelio.ddiinterface.struct.StrPiccBInfo;

import java.util.Arrays;
import java.util.HashSet;

import utils.HexUtils;

class DdiCardReader
  implements CardReader
{
  private boolean felicaSupport;
  private byte[] felicaSysCode;
  private byte[] felicaReqCode;
  private boolean magRawData;
  private Context context;
  private RfCardTypeEnum readOnlyCardType;
  
  public DdiCardReader(Context context) { this.context = context; }





  
  /**
   * Chooses the RF power-on mode. A read-only type of TYPE_A_CPU gives 1, TYPE_B_CPU gives 2 and
   * FELICA gives 4. Any other type, or none, falls back to 4 with FeliCa support or 3 without.
   * Example: read-only S50 with FeliCa off gives 3.
   */
  private int getPollMode() {
    int mode = 4;
    
    if (this.readOnlyCardType != null) {
      switch (this.readOnlyCardType) {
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
  public void close(CardSlotTypeEnum cardSlot) {
    if (cardSlot == null) {
      return;
    }
    
    try {
      // RF is removed and powered off before closing; ICC and PSAM slots are addressed by their
      // index from CardTypes.
      switch (cardSlot) {
        case RF:
          Ddi.ddi_rf_remove();
          Ddi.ddi_rf_poweroff();
          Ddi.ddi_rf_close();
          return;
        
        case ICC1:
        case ICC2:
        case ICC3:
        case PSAM1:
        case PSAM2:
        case PSAM3:
          int index = CardTypes.getSlotIndex(cardSlot);
          
          Ddi.ddi_iccpsam_poweroff(index);
          Ddi.ddi_iccpsam_close(index);
          return;
        case SWIPE:
          Ddi.ddi_mag_close();
          return;
      } 
      return;
    } catch (Exception|NoSuchMethodError|UnsatisfiedLinkError e) {
      
      e.printStackTrace();
      
      return;
    } 
  }

  
  @Override
  public int getRfCardInfo(TypeAInfoEntity entity) {
    try {
      StrPiccAInfo info = new StrPiccAInfo();
      
      // A zero return means the card data was filled; the lengths trim the fixed buffers to the
      // bytes actually reported.
      if (Ddi.ddi_rf_ioctl_picc_info(info) == 0x0000) {
        
        // When a length is zero the entity field is left as it was, which is null on a fresh
        // entity.
        if (info.getUid_len() > 0) {
          entity.uid = Arrays.copyOfRange(info.getUid(), 0, info.getUid_len());
        }
        
        entity.sak = info.getSak();
        
        entity.atqa = info.getAtqa();
        
        if (info.getAts_len() > 0) {
          entity.ats = Arrays.copyOfRange(info.getAts(), 0, info.getAts_len());
        }
        
        return 0;
      } 
    } catch (Exception|NoSuchMethodError|UnsatisfiedLinkError e) {
      e.printStackTrace();
    } 
    return -1;
  }


  
  @Override
  public RfCardTypeEnum getRfCardType(CardSlotTypeEnum cardSlot) {
    RfCardTypeEnum type = null;
    
    if (cardSlot != null)
    {
      if (cardSlot == CardSlotTypeEnum.RF) {
        
        try {
          // Reads the status up to five times back to back; a status of 0 or 1 means no card yet
          // and only causes another try.
          for (int i = 0; i < 5; i++) {
            int status = Ddi.ddi_rf_get_status();
            
            if (status > 1) {
              switch (status) {
                case 2:
                  // Status 2 yields null; RfSlotMonitor reports that same status as multiple
                  // cards.
                  return null;
                
                case 3:
                  type = RfCardTypeEnum.TYPE_A_CPU;
                  
                  return type;
                case 4:
                  type = RfCardTypeEnum.TYPE_B_CPU;
                  
                  return type;
                case 7:
                  type = RfCardTypeEnum.FELICA;
                  
                  return type;
              } 
              
              // Other statuses above 1 are typed from the card's SAK byte; if that read fails, the
              // result stays null.
              byte[] sak = new byte[1];
              
              int sakRet = Ddi.ddi_rf_ioctl_Sak(sak);
              
              HexUtils.toHexString(sak);
              
              if (sakRet == 0) {
                type = CardTypes.toRfCardType(sak[0]);
              }
              
              return type;
            } 
          } 
        } catch (Exception|NoSuchMethodError|UnsatisfiedLinkError e) {
          
          e.printStackTrace();
        } 
      }
    }
    return null;
  }

  
  @Override
  public boolean isCardExist(CardSlotTypeEnum cardSlot) {
    if (cardSlot == null) {
      return false;
    }
    
    try {
      switch (cardSlot) {
        
        case RF:
          
          // The slot is opened before polling. When a card is found it is left open, otherwise it
          // is closed again.
          open(cardSlot);
          
          for (int i = 0; i < 5; i++) {
            int status = Ddi.ddi_rf_get_status();
            
            if (status > 1)
            {
              return true;
            }
          } 
          
          close(cardSlot);
          break;
        
        case ICC1:
        case ICC2:
        case ICC3:
        case PSAM1:
        case PSAM2:
        case PSAM3:
          
          open(cardSlot);
          
          for (int i = 0; i < 5; i++) {
            int status = Ddi.ddi_iccpsam_get_status(CardTypes.getSlotIndex(cardSlot));
            
            if (status > 1)
            {
              return true;
            }
          } 
          
          close(cardSlot);
          break;
        
        // Magnetic stripe presence is not checked, so SWIPE always reports false.
        case SWIPE:
            break;
      } 
    }  catch (Exception|NoSuchMethodError|UnsatisfiedLinkError e) {
      
      e.printStackTrace();
    } 
    
    return false;
  }


  
  @Override
  public void open(CardSlotTypeEnum cardSlot) {
    if (cardSlot == null) {
      return;
    }
    
    try {
      switch (cardSlot) {
        case ICC1:
        case ICC2:
        case ICC3:
        case PSAM1:
        case PSAM2:
        case PSAM3:
          Ddi.ddi_iccpsam_open(CardTypes.getSlotIndex(cardSlot));
          return;
        case RF:
          Ddi.ddi_rf_open();
          
          // FeliCa codes are applied only with support enabled, and only the first byte of the
          // request code is used.
          if (this.felicaSupport) {
            if (this.felicaSysCode != null) {
              Ddi.ddi_rf_iotrl_felica_set_syscode(this.felicaSysCode);
            }
            if (this.felicaReqCode != null) {
              Ddi.ddi_rf_iotrl_felica_set_reqcode(this.felicaReqCode[0]);
            }
          } 
          Ddi.ddi_rf_poweron(getPollMode());
          return;
      } 
      
    }
    catch (Exception|NoSuchMethodError|UnsatisfiedLinkError e) {
      
      e.printStackTrace();
    } 
  }

  
  @Override
  public int searchCard(HashSet<CardSlotTypeEnum> cardSlotTypes, int timeoutSecond, OnCardInfoListener listener) {
    try {
      // Returns -2 for bad arguments; a zero timeout passes and means the search never times out.
      if (cardSlotTypes == null || cardSlotTypes.size() == 0 || timeoutSecond < 0 || listener == null)
      {
        return -2;
      }
      
      
      // PSAM slots are rejected for searching, even though open and close accept them.
      if (cardSlotTypes.contains(CardSlotTypeEnum.PSAM1) || cardSlotTypes.contains(CardSlotTypeEnum.PSAM2) || cardSlotTypes.contains(CardSlotTypeEnum.PSAM3))
      {
        
        return -2;
      }
      // The FeliCa-support flag goes in through setMagRawData, and SlotMonitorFactory hands that
      // value to RfSlotMonitor as its FeliCa flag. The magnetic raw-data flag travels through
      // setMscFlag to MscSlotMonitor.
      CardSearchManager.getInstance().setMagRawData(this.felicaSupport);
      CardSearchManager.getInstance().setFelicaSysCode(this.felicaSysCode);
      CardSearchManager.getInstance().setFelicaReqCode(this.felicaReqCode);
      CardSearchManager.getInstance().setReadOnlyCardType(this.readOnlyCardType);
      CardSearchManager.getInstance().setMscFlag(this.magRawData);
      
      // Returns 0 as soon as the search starts; the card or the timeout is reported later through
      // the listener.
      CardSearchManager.getInstance().startSearch(cardSlotTypes, timeoutSecond, listener);
      
      return 0;
    }
    catch (Exception|NoSuchMethodError|UnsatisfiedLinkError e) {
      
      e.printStackTrace();
      
      return -1;
    } 
  }

  
  @Override
  public void setETU(CardSlotTypeEnum cardSlot, int etu) {
    if (cardSlot != null && etu >= 0) {
      
      try {
        open(cardSlot);
        
        // Both the slot index and the ETU are cast to byte, so an ETU above 255 wraps; for
        // example, 300 becomes 44.
        Ddi.ddi_iccpsam_ioctl_etud((byte)CardTypes.getSlotIndex(cardSlot), (byte)etu);
      } catch (Exception|NoSuchMethodError|UnsatisfiedLinkError e) {
        
        e.printStackTrace();
      } 
    }
  }

  
  @Override
  public void setFelicaRequestCode(byte reqCode) { this.felicaReqCode = new byte[1];
    this.felicaReqCode[0] = reqCode;
  }

  
  @Override
  public void setMagReaderRawData(boolean isRawData) {
    try {
      // The stripe reader is opened only for this setting and closed in finally, even when the
      // ioctl throws.
      Ddi.ddi_mag_open();
      
      byte[] outData = new byte[20];
      
      if (isRawData) {
        // The flag is stored before the native call, so it records the request even if that call
        // fails.
        this.magRawData = true;
        
        Ddi.ddi_mag_ioctl_for_java(21, 1, new byte[] { 1 }, new int[1], outData);
      } else {
        this.magRawData = false;
        
        Ddi.ddi_mag_ioctl_for_java(21, 1, new byte[] { 0 }, new int[1], outData);
      
      }
    }
    catch (Exception|NoSuchMethodError|UnsatisfiedLinkError e) {
      
      e.printStackTrace();
    } finally {
      
      Ddi.ddi_mag_close();
    } 
  }







  
  @Override
  public void stopSearch() {
    try {
      CardSearchManager.getInstance().stopSearch();
    }
    catch (Exception|NoSuchMethodError|UnsatisfiedLinkError e) {
      
      e.printStackTrace();
    } 
  }


  
  @Override
  public int getRfCardInfo(TypeBInfoEntity typeBInfo) {
    try {
      StrPiccBInfo info = new StrPiccBInfo();
      
      // Same pattern as the Type A overload but fills atqb and attrResp; a field whose length is
      // zero stays untouched.
      if (Ddi.ddi_rf_ioctl_picc_info(info) == 0x0000) {
        
        if (info.getAtqb_len() > 0) {
          typeBInfo.atqb = Arrays.copyOfRange(info.getAtqb(), 0, info.getAtqb_len());
        }
        
        if (info.getAttr_rsp_len() > 0) {
          typeBInfo.attrResp = Arrays.copyOfRange(info.getAttr_rsp(), 0, info.getAttr_rsp_len());
        }
        
        return 0;
      } 
    } catch (Exception|NoSuchMethodError|UnsatisfiedLinkError e) {
      e.printStackTrace();
    } 
    return -1;
  }

  
  @Override
  public void setFelicaSystemCode(byte[] sysCode) { this.felicaSysCode = sysCode; }

  
  @Override
  public void setReadOnlyOneCardType(RfCardTypeEnum readOnlyCardType) { this.readOnlyCardType = readOnlyCardType; }

  
  /**
   * Read by getPollMode and open here, and passed on to the RF monitor by searchCard.
   */
  @Override
  public void setSupportFelica(boolean isSupport) { this.felicaSupport = isSupport; }
}
