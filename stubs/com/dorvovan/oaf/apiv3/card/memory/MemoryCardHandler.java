package com.dorvovan.oaf.apiv3.card.memory;

/**
 * Stand-in for the device SDK's memory card API (the vendor's own type, not in the tree). Nothing
 * in the tree calls a method of it, so it names none.
 */
public interface MemoryCardHandler {
}
