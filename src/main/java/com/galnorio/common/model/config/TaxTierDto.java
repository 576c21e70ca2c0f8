/*
 * One tier of a tax configuration, parsed by Gson and held in the tier list of TaxDto. Because
 * every numeric field and the flag are primitives, a missing key yields 0.0 or false rather than
 * null.
 */
package com.galnorio.common.model.config;

import com.google.gson.annotations.SerializedName;

public class TaxTierDto
{
   @SerializedName("ApplyTaxThreshold")
   private boolean applyTaxThreshold;

   @SerializedName("Rate")
   private double rate;

   @SerializedName("TaxDescription")
   private String taxDescription;

   @SerializedName("TaxProfitCeiling")
   private double taxProfitCeiling;

   @SerializedName("TaxProfitFloor")
   private double taxProfitFloor;

   public double getRate() {
      return rate;
   }

   public String getTaxDescription() {
      return taxDescription;
   }

   public double getTaxProfitCeiling() {
      return taxProfitCeiling;
   }

   public double getTaxProfitFloor() {
      return taxProfitFloor;
   }

   public boolean isApplyTaxThreshold() {
      return applyTaxThreshold;
   }
}
