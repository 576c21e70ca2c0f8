/*
 * Polls the first IC card slot through Ddi and reports a card through the callback as a CardEvent
 * with code 0. The constructor closes and then opens the slot, and stop closes it again.
 */
package com.dorvovan.oaf.apiv3.device.reader;

import com.obmelio.ddiinterface.Ddi;

/**
 * IC card polling scheme
 *
 */
class IccSlotMonitor implements SlotMonitor {
    private final int slot;
    private OnCardInfoListener listener;
    private final SlotMonitorCallback callback;
    private final CardInfoEntity cardInfo;

    /**
     * IC card slot polling open polling task
     *
     * @param callback polling callback
     */
    public IccSlotMonitor(SlotMonitorCallback callback, OnCardInfoListener listener) {
        this.listener = listener;
        this.slot = CardTypes.getSlotIndex(CardSlotTypeEnum.ICC1);
        cardInfo = new CardInfoEntity();
        Ddi.ddi_iccpsam_close(slot);
        Ddi.ddi_iccpsam_open(slot);

        this.callback = callback;
    }

    @Override
    public void poll() {
        // Status above 1 counts as card present; poll does not stop the slot, so each later poll
        // with the card still inserted reports again with the same reused entity.
        if (Ddi.ddi_iccpsam_get_status(slot) > (byte) 1) {
            cardInfo.setCardExistslot(CardSlotTypeEnum.ICC1);
            cardInfo.setICC(true);
            callback.onResult(this, new CardEvent(0, cardInfo, listener));
        }
    }

    @Override
    public void stop() {
        Ddi.ddi_iccpsam_close(slot);
    }
}
