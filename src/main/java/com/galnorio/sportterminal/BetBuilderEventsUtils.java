/*
 * Holds two static hooks that take an events manager interface plus a booked selection or an event
 * list; both bodies are empty, so calling either one does nothing.
 */
package com.galnorio.sportterminal;

import com.galnorio.sportterminal.ui.betBuilder.BetBuilderEventBooked;

import java.util.List;

public abstract class BetBuilderEventsUtils {

    public static void notifyEventBooked(final GSportEventsManager.GSportEventsManagerInterface eventsManager, final BetBuilderEventBooked lottoSelection) {
    }

    public static void notifyEventsList(final GSportEventsManager.GSportEventsManagerInterface eventsManager, final List newEvents) {
    }

}
