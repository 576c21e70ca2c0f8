/*
 * Keeps a process-wide map from card slot to its presence and power flags, guarded by locking on
 * the map, and hands out one shared instance through a holder class created on first use of
 * getInstance.
 */
package com.dorvovan.oaf.apiv3.card.handler;

import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;

import java.util.HashMap;

public class CardSlotStateRegistry {

    private final HashMap<CardSlotTypeEnum, SlotState> slotStates = new HashMap<>();

    public static CardSlotStateRegistry getInstance() {
        return CardSlotStateRegistry.RegistryHolder.instance;
    }

    public boolean isPoweredOn(CardSlotTypeEnum slot) {
        synchronized(slotStates) {
            if (slotStates.containsKey(slot)) {
                return slotStates.get(slot).poweredOn;
            }

            return false;
        }
    }

    public void setPresent(CardSlotTypeEnum slot, boolean present) {
        this.setState(slot, present, false);
    }

    /**
     * Setting present to false deletes the entry instead of storing false, so a slot is never
     * recorded as powered but absent, and both queries answer false for a slot with no entry.
     */
    public void setState(CardSlotTypeEnum slot, boolean present, boolean poweredOn) {
        synchronized(slotStates) {
            if (present) {
                slotStates.put(slot, new SlotState(true, poweredOn));
            } else {
                slotStates.remove(slot);
            }
        }
    }

    public boolean isPresent(CardSlotTypeEnum slot) {
        synchronized(slotStates) {
            if (slotStates.containsKey(slot)) {
                return slotStates.get(slot).present;
            }
            return false;
        }
    }

    /**
     * The JVM initialises this class once, on first access, which gives lazy, thread-safe creation
     * of the single registry.
     */
    public static class RegistryHolder {
        static final CardSlotStateRegistry instance
                = new CardSlotStateRegistry();

        private RegistryHolder() {
        }
    }

    public class SlotState {
        public SlotState(boolean present, boolean poweredOn) {
            this.present = present;
            this.poweredOn = poweredOn;
        }

        boolean present;
        boolean poweredOn;
    }
}
