/*
 * Tax configuration record that Gson fills from JSON, matching each field to the key in its
 * SerializedName annotation. It has no setters, so the getters only expose what was parsed. Its
 * tiers come as a list of TaxTierDto entries. When a key is absent Gson leaves the Java default in
 * place: false for the flags, 0.0 for the excise rate, and null for the boxed ids, the description
 * and the tier list.
 */
package com.galnorio.common.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TaxDto
{
   @SerializedName("CalculateBaseOnNetPayout")
   private boolean calculateBaseOnNetPayout;

   @SerializedName("DeductFreeBet")
   private boolean deductFreeBet;

   @SerializedName("DeductTaxProfitFloor")
   private boolean deductTaxProfitFloor;

   @SerializedName("ExciseTaxDescription")
   private String exciseTaxDescription;

   @SerializedName("ExciseTaxRate")
   private double exciseTaxRate;

   @SerializedName("Id")
   private Integer id;

   @SerializedName("IncludeBonus")
   private boolean includeBonus;

   @SerializedName("IsOnline")
   private boolean isOnline;

   @SerializedName("ProductTypeId")
   private Integer productTypeId;

   /**
    * This list is null, not empty, when the JSON has no TaxTiers key, so callers iterating it must
    * check for null first.
    */
   @SerializedName("TaxTiers")
   private List<TaxTierDto> taxTiers;

   public String getExciseTaxDescription() {
      return exciseTaxDescription;
   }

   public double getExciseTaxRate() {
      return exciseTaxRate;
   }

   public Integer getId() {
      return id;
   }

   public Integer getProductTypeId() {
      return productTypeId;
   }

   public List<TaxTierDto> getTaxTiers() {
      return taxTiers;
   }

   public boolean isCalculateBaseOnNetPayout() {
      return calculateBaseOnNetPayout;
   }

   public boolean isDeductFreeBet() {
      return deductFreeBet;
   }

   public boolean isDeductTaxProfitFloor() {
      return deductTaxProfitFloor;
   }

   public boolean isIncludeBonus() {
      return includeBonus;
   }

   public boolean isOnline() {
      return isOnline;
   }
}
