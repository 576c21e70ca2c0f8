package com.dorvovan.oaf.apiv3.card.memory;

import android.content.Context;

import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;

/**
 * Stand-in for the device SDK's memory card driver (a device; the vendor's class is not in the
 * tree): the engine builds one per slot from the context and the slot.
 */
public class MemoryCardHandlerImpl implements MemoryCardHandler {
    public MemoryCardHandlerImpl(Context context, CardSlotTypeEnum slot) {
    }
}
