/*
 * Drives one card slot through the native Ddi interface, choosing the contactless (RF) calls or
 * the contact/SAM calls indexed by CardTypes.getSlotIndex, and records presence and power in the
 * shared CardSlotStateRegistry. powerOn on a contact slot marks it powered, active consumes that
 * mark, and powerOff or remove clears the entry. Each native call is wrapped so exceptions and
 * missing native methods or libraries become a failure return.
 */
package com.dorvovan.oaf.apiv3.card.handler;

import android.content.Context;

import utils.HexUtils;
import com.dorvovan.oaf.apiv3.card.cpu.APDUEntity;
import com.dorvovan.oaf.apiv3.card.cpu.CPUCardHandler;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.CardTypes;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.struct.StrRfIdcApdu;

import java.util.Arrays;

class CardHandlerImpl implements CPUCardHandler {

    private Context context;
    private CardSlotTypeEnum slot;

    public CardHandlerImpl(Context context, CardSlotTypeEnum slot) {
        this.context = context;
        this.slot = slot;
    }

    @Override
    public boolean active() {
        try {
            if (CardSlotStateRegistry.getInstance().isPoweredOn(slot)) {
                CardSlotStateRegistry.getInstance().setState(slot, true, false);
                return true;
            } else if (slot == CardSlotTypeEnum.RF && Ddi.ddi_rf_activate() == 0) {
                CardSlotStateRegistry.getInstance().setPresent(slot, true);
                return true;
            }
            return false;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int exchangeAPDUCmd(APDUEntity apduEntity) {

        if(null == apduEntity)
            return -2;
        int iRet=-1;
        try {
            int [] cardResponseLen = {0};
            HexUtils.logHex(new byte[]{apduEntity.getCla()});
            HexUtils.logHex(new byte[]{apduEntity.getIns()});
            apduEntity.getLc();
            apduEntity.getLe();
            HexUtils.logHex(new byte[]{apduEntity.getP1()});
            HexUtils.logHex(new byte[]{apduEntity.getP2()});
            HexUtils.logHex(apduEntity.getDataIn());
            // Four header bytes, one Lc byte, the Lc data bytes and one Le byte need at most Lc +
            // 6; for example Lc = 5 gives an 11-byte buffer, and pos, not the array length, tells
            // the native call how many bytes were filled.
            int apduCmdLen = apduEntity.getLc() + 6;
            byte[] apduCmd = new byte[apduCmdLen];
            byte[] apduResp = new byte[1024];
            apduCmd[0] = apduEntity.getCla();
            apduCmd[1] = apduEntity.getIns();
            apduCmd[2] = apduEntity.getP1();
            apduCmd[3] = apduEntity.getP2();
            int pos = 4;
            // With Lc = 0 the length byte and data are left out, so a command with only Le sends
            // the header plus one byte, pos = 5.
            if ((apduEntity.getLc() & 0xff) > 0) {
                apduCmd[pos++] = (byte) (apduEntity.getLc() & 0xff);
                System.arraycopy(apduEntity.getDataIn(), 0, apduCmd, pos, apduEntity.getLc());
                pos += apduEntity.getLc();
            }
            if (apduEntity.getLe() != -1 && (apduEntity.getLe() & 0xff) >= 0) {
                apduCmd[pos++] = (byte) (apduEntity.getLe() & 0xff);
            }
            HexUtils.logHex(apduCmd);

            if (slot == CardSlotTypeEnum.RF) {
                iRet = Ddi.ddi_rf_exchange_apdu(apduCmd, pos, apduResp, cardResponseLen, 1023);
            } else {
                iRet = Ddi.ddi_iccpsam_exchange_apdu(CardTypes.getSlotIndex(slot), apduCmd, pos,
                        apduResp, cardResponseLen, 1023);
            }
            if (iRet == 0)
            {
                HexUtils.logHex(Arrays.copyOfRange(apduResp, 0, cardResponseLen[0]));
                // The card appends SW1 and SW2 to its data, so for a 10-byte response swa is byte
                // 8, swb byte 9, and the first 8 bytes become dataOut.
                if(cardResponseLen[0] >=2) {
                    apduEntity.setSwa(apduResp[cardResponseLen[0] - 2]);
                    apduEntity.setSwb(apduResp[cardResponseLen[0] - 1]);
                    apduEntity.setDataOut(Arrays.copyOfRange(apduResp, 0, cardResponseLen[0] - 2));
                    apduEntity.setDataOutLen(cardResponseLen[0]-2);
                    return 0;
                }
                else
                    return -1;
            } else return -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public byte[] exchangeAPDUCmdForIdentityCard(byte[] apdu) {
        // Goes through the RF identity-card ioctl whatever the slot, returning the received bytes
        // on success and null on null input, a non-zero result or an error.
        if (apdu == null) {
            return null;
        }

        try {
            HexUtils.toHexString(apdu);
            StrRfIdcApdu sendApdu = new StrRfIdcApdu();
            StrRfIdcApdu recvApdu = new StrRfIdcApdu();
            sendApdu.setLen(apdu.length);
            sendApdu.setApdu(apdu);
            int res = Ddi.ddi_rf_ioctl_idc_apdu(sendApdu, recvApdu);
            if (res == 0) {
                recvApdu.getLen();
                HexUtils.toHexString(recvApdu.getApdu());
                return recvApdu.getApdu();
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void powerOff() {
        try {
            if (slot == CardSlotTypeEnum.RF) {
                Ddi.ddi_rf_poweroff();
                Ddi.ddi_rf_close();
            } else {
                Ddi.ddi_iccpsam_poweroff(CardTypes.getSlotIndex(slot));
                Ddi.ddi_iccpsam_close(CardTypes.getSlotIndex(slot));
            }
            // Removing the registry entry resets both present and poweredOn; if a native call
            // throws first, the entry stays as it was.
            CardSlotStateRegistry.getInstance().setPresent(slot, false);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean powerOn(byte[] reset) {
        if (reset == null) {
            return false;
        }

        try {
            // The RF slot reports success here without a native call, without touching the
            // registry and without writing to reset; RF activation happens in active.
            if (slot == CardSlotTypeEnum.RF) {
                return true;
            } else {
                byte[] atr = new byte[64];
                if (Ddi.ddi_iccpsam_poweron(CardTypes.getSlotIndex(slot), atr) == 0) {
                    CardSlotStateRegistry.getInstance().setState(slot, true, true);
                    HexUtils.logHex(atr);
                    // The first ATR byte holds its length, so length + 1 bytes are copied, length
                    // byte included; an 11-byte ATR copies 12, and reset must be at least that
                    // long.
                    System.arraycopy(atr, 0, reset, 0, atr[0] + 1);
                    return true;
                }
            }
            return false;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String readUid() {
        try {
            byte[] uid = new byte[64];
            // The UID buffer is length-prefixed: with uid[0] = 4, bytes 1 to 4 are returned as
            // eight hex characters.
            if (0 == Ddi.ddi_rf_ioctl_Uid(uid)) {
                return HexUtils.toHexString(Arrays.copyOfRange(uid, 1, uid[0] + 1));
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean remove() {
        try {
            // Uses the RF removal call whatever the slot and clears the registry entry only when
            // it reports 0.
            if (Ddi.ddi_rf_remove() == 0) {
                CardSlotStateRegistry.getInstance().setPresent(slot, false);
                return true;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public byte[] exchangeAPDUCmd(byte[] apdu) {

        try {
            if (apdu != null && apdu.length >= 4) {
                int [] cardResponseLen = {0};
                byte[] apduResp = new byte[1024];
                int ret = -1;
                if (slot == CardSlotTypeEnum.RF) {
                    ret = Ddi.ddi_rf_exchange_apdu(apdu, apdu.length, apduResp, cardResponseLen, 1023);
                } else {
                    ret = Ddi.ddi_iccpsam_exchange_apdu(CardTypes.getSlotIndex(slot), apdu, apdu.length,
                        apduResp, cardResponseLen, 1023);
                }
                if (ret == 0) {
                    HexUtils.logHex(Arrays.copyOfRange(apduResp, 0, cardResponseLen[0]));
                    return Arrays.copyOfRange(apduResp, 0, cardResponseLen[0]);
                }
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }
}
