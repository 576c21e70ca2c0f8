/*
 * Contract for one slot: poll checks briefly for a card, and stop releases the slot.
 */
package com.dorvovan.oaf.apiv3.device.reader;

public interface SlotMonitor {
  void poll();
  
  void stop();
}
