/*
 * Static lookups that turn slot types into native slot indexes and SAK bytes into RF card types.
 */
package com.dorvovan.oaf.apiv3.device.reader;

public class CardTypes {
  /**
   * PSAM1 to PSAM3 map to 1 to 3; any other slot, every ICC slot included, yields 0.
   */
  public static int getSlotIndex(CardSlotTypeEnum type) {
    int index = 0;
    switch (type) {
      case PSAM1:
        index = 1;
        break;
      
      case PSAM2:
        index = 2;
        
        return index;
      case PSAM3:
        index = 3;
        break;
    } 
    return index;
  }



  
  /**
   * Unlisted SAK values fall back to MEMORY_OTHER; for example, 8 gives S50 and 16 gives
   * MEMORY_OTHER.
   */
  public static RfCardTypeEnum toRfCardType(byte sak) {
    switch (sak) {
      case 0:        
        return RfCardTypeEnum.ULTRALIGHT;
      
      case 8:
        return RfCardTypeEnum.S50;
      
      case 24:
        return RfCardTypeEnum.S70;
      
      case 32:
        return RfCardTypeEnum.TYPE_A_CPU;
      
      case 40:
        return RfCardTypeEnum.S50_PRO;
      
      case 56:
        return RfCardTypeEnum.S70_PRO;
    } 
    return RfCardTypeEnum.MEMORY_OTHER;
  }
}
