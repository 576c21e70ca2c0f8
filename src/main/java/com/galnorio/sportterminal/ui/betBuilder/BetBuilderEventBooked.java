/*
 * Holds one booked bet-builder event: its fixture id, the event, its list of Selection objects and
 * a combined odds value. Unlike the other fields, the odds can be replaced later through
 * setCalculatedOdds. Equality compares all four fields with null-safe checks, while the hash uses
 * only fixtureId.
 */
package com.galnorio.sportterminal.ui.betBuilder;

import com.galnorio.common.model.event.Event;

import java.util.ArrayList;
import java.util.Arrays;

public class BetBuilderEventBooked
{
   private final Integer fixtureId;
   /**
    * Not final: this is the only field that setCalculatedOdds changes.
    */
   private Double calculatedOdds;
   private final Event bookedEvent;
   private final ArrayList<Selection> selections;

   public BetBuilderEventBooked (
         Integer fixtureId,
         Double calculatedOdds,
         Event bookedEvent,
         ArrayList<Selection> selections)
   {
      this.fixtureId = fixtureId;
      this.calculatedOdds = calculatedOdds;
      this.bookedEvent = bookedEvent;
      this.selections = selections;
   }

   @Override
   public boolean equals( Object o )
   {
      if ( this == o )
      {
         return true;
      }
      if ( o == null || getClass() != o.getClass() )
      {
         return false;
      }
      BetBuilderEventBooked that = (BetBuilderEventBooked) o;
      return (fixtureId != null ? fixtureId.equals( that.fixtureId ) : that.fixtureId == null) &&
            (calculatedOdds != null ? calculatedOdds.equals( that.calculatedOdds ) : that.calculatedOdds == null) &&
            (bookedEvent != null ? bookedEvent.equals( that.bookedEvent ) : that.bookedEvent == null) &&
            (selections != null ? selections.equals( that.selections ) : that.selections == null);
   }

   /**
    * Hashes only fixtureId, so objects that are equal under equals always share a hash. Changing
    * the odds therefore does not move an instance within a HashSet or HashMap.
    */
   @Override
   public int hashCode()
   {
      return Arrays.hashCode(new Object[] { fixtureId });
   }

   public Event getBookedEvent()
   {
      return bookedEvent;
   }

   public Double getCalculatedOdds()
   {
      return calculatedOdds;
   }

   public Integer getFixtureId()
   {
      return fixtureId;
   }

   /**
    * Returns the stored list itself, so changes the caller makes also change this object and its
    * equality result.
    */
   public ArrayList<Selection> getSelections()
   {
      return selections;
   }

   public void setCalculatedOdds( Double calculatedOdds )
   {
      this.calculatedOdds = calculatedOdds;
   }

   @Override
   public String toString()
   {
      return "BetBuilderEventBooked{" +
            "fixtureId=" + fixtureId +
            ", calculatedOdds=" + calculatedOdds +
            ", bookedEvent=" + bookedEvent +
            ", selections=" + selections +
            '}';
   }
}
