/*
 * Pulls fields out of magnetic track text by finding the first separator, where either '=' or a
 * 'D' in any case counts. The four characters after it are returned as the expiry, and the next
 * three as the service code, whose first digit decides isChipCard. Example:
 * "4111111111111111D2512201" gives expiry "2512", service code "201" and chip true. A separator at
 * index 0, or text too short, returns null or false.
 */
package com.dorvovan.oaf.apiv3.device.reader;

import android.text.TextUtils;

public class TrackDataParser {
  public static String getServiceCode(String trackData) {
    if (TextUtils.isEmpty(trackData)) {
      return null;
    }
    
    int equalIndex = trackData.toUpperCase().replaceAll("D", "=").indexOf('=');
    
    if (equalIndex > 0) {
      
      int startIndex = equalIndex + 1 + 4;
      
      if (startIndex + 3 <= trackData.length())
        
        return trackData.substring(startIndex, startIndex + 3); 
    } 
    return null;
  }

  
  public static String getExpiryDate(String trackData) {
    if (TextUtils.isEmpty(trackData)) {
      return null;
    }
    
    int equalIndex = trackData.toUpperCase().replaceAll("D", "=").indexOf('=');
    
    if (equalIndex > 0) {
      
      int startIndex = equalIndex + 1;
      
      if (startIndex + 4 <= trackData.length())
        
        return trackData.substring(startIndex, startIndex + 4); 
    } 
    return null;
  }

  
  public static boolean isChipCard(String trackData) {
    if (TextUtils.isEmpty(trackData)) {
      return false;
    }
    
    int equalIndex = trackData.toUpperCase().replaceAll("D", "=").indexOf('=');
    
    if (equalIndex > 0) {
      
      int index = equalIndex + 1 + 4;
      
      if (index < trackData.length()) {
        
        char i = trackData.charAt(index);
        
        if (i == '2' || i == '6') {
          return true;
        }
      } 
    } 
    return false;
  }
}
