/*
 * Immutable value object for one selection of a bet-builder event: bet type id and name, display
 * order, and odd key, line and price, all set once in the constructor. Two selections are equal
 * only when all six fields match, nulls included. BetBuilderEventBooked depends on this when it
 * compares selection lists, because ArrayList.equals compares element by element.
 */
package com.galnorio.sportterminal.ui.betBuilder;

import java.util.Arrays;

public class Selection
{
   private final Long BetTypeId;
   private final String BetTypeName;
   private final Integer DisplayOrder;
   private final String OddKey;
   private final String OddLine;
   /**
    * Double.equals compares bit patterns, so in equals 0.0 and -0.0 count as different while NaN
    * equals NaN.
    */
   private final Double OddPrice;

   public Selection ( Long BetTypeId, String BetTypeName, Integer DisplayOrder, String OddKey, String OddLine, Double OddPrice )
   {
      this.BetTypeId = BetTypeId;
      this.BetTypeName = BetTypeName;
      this.DisplayOrder = DisplayOrder;
      this.OddKey = OddKey;
      this.OddLine = OddLine;
      this.OddPrice = OddPrice;
   }

   @Override
   public boolean equals( Object o )
   {
      if ( this == o ) return true;
      if ( o == null || getClass() != o.getClass() ) return false;
      Selection selection = (Selection) o;
      // Each field is compared null-safely: two nulls count as equal, but a null and a non-null
      // value do not.
      return (BetTypeId != null ? BetTypeId.equals( selection.BetTypeId ) : selection.BetTypeId == null) &&
            (BetTypeName != null ? BetTypeName.equals( selection.BetTypeName ) : selection.BetTypeName == null) &&
            (DisplayOrder != null ? DisplayOrder.equals( selection.DisplayOrder ) : selection.DisplayOrder == null) &&
            (OddKey != null ? OddKey.equals( selection.OddKey ) : selection.OddKey == null) &&
            (OddLine != null ? OddLine.equals( selection.OddLine ) : selection.OddLine == null) &&
            (OddPrice != null ? OddPrice.equals( selection.OddPrice ) : selection.OddPrice == null);
   }

   @Override
   public int hashCode()
   {
      // Hashes only BetTypeId and OddKey, a subset of the fields that equals checks, so equal
      // selections get equal hashes. Selections that differ only in price, line, name or order
      // share a hash.
      return Arrays.hashCode(new Object[] { BetTypeId, OddKey });
   }

   public Long getBetTypeId()
   {
      return BetTypeId;
   }

   public String getBetTypeName()
   {
      return BetTypeName;
   }

   public Integer getDisplayOrder()
   {
      return DisplayOrder;
   }

   public String getOddKey()
   {
      return OddKey;
   }

   public String getOddLine()
   {
      return OddLine;
   }

   public Double getOddPrice()
   {
      return OddPrice;
   }

   @Override
   public String toString()
   {
      return "Selection{" +
            "BetTypeId=" + BetTypeId +
            ", BetTypeName='" + BetTypeName + '\'' +
            ", DisplayOrder=" + DisplayOrder +
            ", OddKey='" + OddKey + '\'' +
            ", OddLine='" + OddLine + '\'' +
            ", OddPrice=" + OddPrice +
            '}';
   }
}
