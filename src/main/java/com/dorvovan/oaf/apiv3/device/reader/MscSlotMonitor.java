/*
 * Polls the magnetic stripe reader and, when a swipe is read, turns each track into text and
 * reports it through the callback as a CardEvent. In parsed mode it also derives card number,
 * expiry, service code, chip flag and per-track errors; in raw mode only the tracks are stored.
 * The constructor resets the reader with close, open and clear, and a successful poll stops the
 * reader before calling back.
 */
package com.dorvovan.oaf.apiv3.device.reader;

import android.text.TextUtils;

import com.obmelio.ddiinterface.Ddi;

import java.util.Arrays;

import util.ByteUtils;

/**
 * Implementation code for swipe card polling
 *
 */
class MscSlotMonitor implements SlotMonitor {
    private final CardInfoEntity cardInfo;
    private final SlotMonitorCallback callback;
    private final OnCardInfoListener listener;
    /**
     * Static, so the mode passed to the most recently built monitor applies to every instance.
     */
    private static Boolean rawReadMode;
    /**
     * 构造刷卡轮询
     *
     */
    public MscSlotMonitor(SlotMonitorCallback callback, OnCardInfoListener listener, boolean rawMode) {
        this.listener = listener;
        cardInfo = new CardInfoEntity();
        Ddi.ddi_mag_close();
        Ddi.ddi_mag_open();
        Ddi.ddi_mag_clear();
        rawReadMode = rawMode;
        this.callback = callback;
    }


    @Override
    public void poll() {
        byte[] trackbuf1 = new byte[512];
        byte[] trackbuf2 = new byte[512];
        byte[] trackbuf3 = new byte[512];
        // The result packs four status bytes: top byte card status, then tracks 1, 2 and 3. For
        // example 0x00000500 gives card status 0, track 1 status 0, track 2 status 5 and track 3
        // status 0.
        int len = Ddi.ddi_mag_read(trackbuf1, trackbuf2, trackbuf3);
        byte trackInfo3 = (byte) (len & 0xFF);
        byte trackInfo2 = (byte) ((len >> 8) & 0xFF);
        byte trackInfo1 = (byte) ((len >> 16) & 0xFF);
        byte cardStatus = (byte) ((len >> 24) & 0xFF);
        // -8 is tested as a whole value; it only calls onSwipeIncorrect and leaves the reader
        // open. Any other result with top byte 0xFF counts as no swipe and does nothing.
        if (len == -8) {
            if (listener != null) {
                listener.onSwipeIncorrect();
            }
        } else if (cardStatus != (byte) 0xFF) {

            cardInfo.setCardExistslot(CardSlotTypeEnum.SWIPE);
            int i = 0;
            // Finds the first zero byte; the track text is cut there, or at 512 when no zero byte
            // exists.
            while ((i < 512) && (trackbuf1[i] != 0)) {
                i++;
            }
            if (i > 0) {
                byte[] tmp = Arrays.copyOfRange(trackbuf1, 0, i);
                cardInfo.setTk1(ByteUtils.toHexString(tmp));
            }
            i = 0;
            while ((i < 512) && (trackbuf2[i] != 0)) {
                i++;
            }
            if (i > 0) {
                byte[] tmp = Arrays.copyOfRange(trackbuf2, 0, i);
                cardInfo.setTk2(ByteUtils.toHexString(tmp));
            }
            i = 0;
            while ((i < 512) && (trackbuf3[i] != 0)) {
                i++;
            }
            if (i > 0) {
                byte[] tmp = Arrays.copyOfRange(trackbuf3, 0, i);
                cardInfo.setTk3(ByteUtils.toHexString(tmp));
            }
            if (!rawReadMode) {
                // Card number is the part of track 2 text before the first '=' or, failing that,
                // the first 'D' in any case; for "1234567890123D45" it is "1234567890123". A
                // separator at position 0, or text of 13 characters or fewer, leaves the number
                // unset.
                if (cardInfo.getTk2() != null && cardInfo.getTk2().length() > 13) {
                    int index = cardInfo.getTk2().indexOf("=");
                    if (index > 0)
                        cardInfo.setCardNo(cardInfo.getTk2().substring(0, index));
                    else {
                        index = cardInfo.getTk2().toUpperCase().indexOf("D");
                        if (index > 0)
                            cardInfo.setCardNo(cardInfo.getTk2().substring(0, index));
                    }
                }

                // Expiry and service code need track 2; with only track 3 present just the chip
                // flag is set.
                if (!TextUtils.isEmpty(cardInfo.getTk2())) {
                    cardInfo.setExpiredDate(TrackDataParser.getExpiryDate(cardInfo.getTk2()));
                    cardInfo.setServiceCode(TrackDataParser.getServiceCode(cardInfo.getTk2()));
                    cardInfo.setICC(TrackDataParser.isChipCard(cardInfo.getTk2()));
                } else if (!TextUtils.isEmpty(cardInfo.getTk3())) {
                    cardInfo.setICC(TrackDataParser.isChipCard(cardInfo.getTk3()));
                }

                // 0 means the track was read without error
                switch (trackInfo1) {
                    case 0:
                        break;
                    case 1:
                        cardInfo.setTk1ErrInfo(TrackErrorEnum.READ_ERROR);
                        break;
                    case 5:
                        cardInfo.setTk1ErrInfo(TrackErrorEnum.NO_STRIPE);
                        break;
                    case 4:
                        cardInfo.setTk1ErrInfo(TrackErrorEnum.LRC_ERROR);
                        break;
                    case 3:
                        cardInfo.setTk1ErrInfo(TrackErrorEnum.PARITY_ERROR);
                        break;
                    // Catches 2, values above 5 and negative bytes, all as OTHER_ERROR; the same
                    // code mapping is used for all three tracks.
                    default:
                        cardInfo.setTk1ErrInfo(TrackErrorEnum.OTHER_ERROR);
                        break;
                }

                switch (trackInfo2) {
                    case 0:
                        break;
                    case 1:
                        cardInfo.setTk2ErrInfo(TrackErrorEnum.READ_ERROR);
                        break;
                    case 5:
                        cardInfo.setTk2ErrInfo(TrackErrorEnum.NO_STRIPE);
                        break;
                    case 4:
                        cardInfo.setTk2ErrInfo(TrackErrorEnum.LRC_ERROR);
                        break;
                    case 3:
                        cardInfo.setTk2ErrInfo(TrackErrorEnum.PARITY_ERROR);
                        break;
                    default:
                        cardInfo.setTk2ErrInfo(TrackErrorEnum.OTHER_ERROR);
                        break;
                }

                switch (trackInfo3) {
                    case 0:
                        break;
                    case 1:
                        cardInfo.setTk3ErrInfo(TrackErrorEnum.READ_ERROR);
                        break;
                    case 5:
                        cardInfo.setTk3ErrInfo(TrackErrorEnum.NO_STRIPE);
                        break;
                    case 4:
                        cardInfo.setTk3ErrInfo(TrackErrorEnum.LRC_ERROR);
                        break;
                    case 3:
                        cardInfo.setTk3ErrInfo(TrackErrorEnum.PARITY_ERROR);
                        break;
                    default:
                        cardInfo.setTk3ErrInfo(TrackErrorEnum.OTHER_ERROR);
                        break;
                }
            }
            // -5999 when any track has an error; in raw mode no errors are set, so the code is
            // always 0.
            int errCode = 0;
            if (cardInfo.getTk1ErrInfo() != null || cardInfo.getTk2ErrInfo() != null
                    || cardInfo.getTk3ErrInfo() != null) errCode = -5999;
            // The reader is cleared and closed before the callback runs, so later polls read from
            // a closed reader.
            stop();

            callback.onResult(this, new CardEvent(errCode, cardInfo, listener));
        }

    }

    @Override
    public void stop() {
        Ddi.ddi_mag_clear();
        Ddi.ddi_mag_close();
    }


}
