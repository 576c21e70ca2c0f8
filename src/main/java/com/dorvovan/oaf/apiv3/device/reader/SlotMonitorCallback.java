/*
 * Receives the result a monitor found, along with that monitor.
 */
package com.dorvovan.oaf.apiv3.device.reader;

public interface SlotMonitorCallback {
  void onResult(SlotMonitor paramSlotMonitor, CardEvent paramCardEvent);
}
