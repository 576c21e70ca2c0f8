/*
 * Carries out M1 card operations by checking the caller's entity, calling the matching Ddi static
 * function and translating its integer result: authenticating a block, reading 16-byte raw blocks,
 * writing raw blocks or integer values, changing or copying value blocks, and reading the UID.
 * Each int-returning method returns -2 for a null entity or a block number above 0xFF before any
 * Ddi call. A Ddi result of 0 stays 0, -7 becomes -4, -6 becomes -2, and any other result becomes
 * -10301 in authority or -1 elsewhere. Read results go back to the caller through setters on the
 * passed BlockEntity.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

import util.HexUtils;

import android.content.Context;
import android.text.TextUtils;

import builder.MessageBuilder;

import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.struct.StrMfAuth;

import java.util.Arrays;

class M1CardHandlerImpl implements M1CardHandler {

    private final String serviceName = "M1CardHandlerService";
    private Context context;
    public M1CardHandlerImpl(Context context) {
        this.context = context;
    }

    /**
     * Authenticates one block with the entity's key. It also returns -2 for a null key type, a
     * null or empty uid, or a null key. The uid is a hex string and is turned into bytes for the
     * auth struct, so blkNo 4 with KEYTYPE_A sends mode 0x60 for block 4.
     */
    @Override
    public int authority(AuthEntity entity) {
        if (null == entity) {
            return -2;
        }

        M1KeyTypeEnum keyType;
        String uid;
        int blkNo;
        byte[] pwd;
        try {
            keyType = entity.keyType;
            uid = entity.uid;
            blkNo = entity.blkNo;
            pwd = entity.pwd;
            if (blkNo > 0xFF || null == keyType || TextUtils.isEmpty(uid) || null == pwd) {
                return -2;
            }
            MessageBuilder.convertKeyType(keyType);
            HexUtils.dumpHex(pwd);

            StrMfAuth strMfAuth = new StrMfAuth();

            // KEYTYPE_A selects auth mode 0x60, and any other key type gets 0x61.
            if (keyType == M1KeyTypeEnum.KEYTYPE_A) {
                strMfAuth.setAuthmode((byte )0x60);
            } else {
                strMfAuth.setAuthmode((byte )0X61);
            }

            // The cast keeps the low 8 bits, so an allowed blkNo of 255 is passed as byte -1 with
            // the same bit pattern.
            strMfAuth.setBlock((byte)blkNo);
            strMfAuth.setKey(pwd);
            strMfAuth.setUid(HexUtils.hexToBytes(uid));

            int iRet = Ddi.ddi_rf_ioctl_Mf_Auth(strMfAuth);
            // A result of -6 maps to -2, the same value the argument checks return. The same table
            // appears in every method below, and only its fallback value differs.
            if (iRet == 0) {
                iRet = 0;
            } else if(iRet == -7) {
                iRet = -4;
            } else if (iRet == -6) {
                iRet = -2;
            } else {
                iRet = -10301;
            }

            return iRet;
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -10301;
        }
    }

    /**
     * INCREMENT and DECREMENT change blkNo by the entity's block value. Any other operation type
     * copies blkNo to desBlkNo. Both block numbers must be at most 0xFF, even when desBlkNo is not
     * used.
     */
    @Override
    public int operateBlock(BlockEntity entity) {
        if (null == entity) {
            return -2;
        }

        int blkNo;
        int desBlkNo;
        M1CardOperTypeEnum operType;
        try {
            blkNo = entity.blkNo;
            desBlkNo = entity.desBlkNo;
            operType = entity.operType;
            if (blkNo > 0xFF || desBlkNo > 0xFF || null == operType) {
                return -2;
            }


            int iRet = 0;
            if(operType == M1CardOperTypeEnum.INCREMENT) {
                iRet = Ddi.ddi_rf_ioctl_incValue((byte) blkNo, entity.getBlkValue());
            } else if(operType == M1CardOperTypeEnum.DECREMENT) {
                iRet = Ddi.ddi_rf_ioctl_decValue((byte) blkNo, entity.getBlkValue());
            } else {
                iRet = Ddi.ddi_rf_ioctl_baclupValue((byte) blkNo, (byte) desBlkNo);
            }
            if (iRet == 0) {
                iRet = 0;
            } else if(iRet == -7) {
                iRet = -4;
            } else if (iRet == -6) {
                iRet = -2;
            } else {
                iRet = -1;
            }
            return iRet;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Reads into a fresh 16-byte buffer and stores it in the entity only on success, so after a
     * failure the entity keeps its earlier block data.
     */
    @Override
    public int readBlock(BlockEntity entity) {
        if (null == entity) {
            return -2;
        }

        int blkNo;
        byte[] data;
        try {
            blkNo = entity.blkNo;
            data = new byte[16];
            if (blkNo > 0xFF) {
                return -2;
            }
            int iRet = Ddi.ddi_rf_ioctl_readRaw((byte) blkNo, data);
            if (iRet == 0) {
                iRet = 0;
                HexUtils.dumpHex(data);
                entity.setBlkData(data);
            } else if(iRet == -7) {
                iRet = -4;
            } else if (iRet == -6) {
                iRet = -2;
            } else {
                iRet = -1;
            }
            return iRet;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * The one-element array is an out parameter filled by Ddi, and its value reaches the entity
     * only when the call returns 0.
     */
    @Override
    public int readBlockValue(BlockEntity entity) {
        if (null == entity) {
            return -2;
        }
        int iRet = 0;
        int blkNo = 0;
        int[] intval = new int[1];
        try {
            blkNo = entity.blkNo;
            if (blkNo > 0xFF) {
                return -2;
            }

            iRet = Ddi.ddi_rf_ioctl_readValue((byte) blkNo, intval);
            if (iRet == 0) {
                iRet = 0;
                entity.setBlkValue(intval[0]);
            } else if(iRet == -7) {
                iRet = -4;
            } else if (iRet == -6) {
                iRet = -2;
            } else {
                iRet = -1;
            }
            return iRet;
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Needs no entity and returns null for any nonzero result or thrown error. With a first byte
     * of 4, the copy spans indexes 1 to 4 and yields eight hex characters.
     */
    @Override
    public String readUid() {
        byte[] uid = new byte[64];
        try {
            int iRet = Ddi.ddi_rf_ioctl_Uid(uid);
            if (iRet == 0) {
                // first byte holds the UID length
                return HexUtils.toHexString(Arrays.copyOfRange(uid, 1, uid[0] + 1));
            } else {
                return null;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rejects null or empty data with -2, but checks no length here, so the array goes to Ddi
     * unchanged.
     */
    @Override
    public int writeBlock(BlockEntity entity) {
        if (null == entity) {
            return -2;
        }

        int blkNo;
        byte[] data;
        try {
            blkNo = entity.blkNo;
            data = entity.getBlkData();

            if (blkNo > 0xFF|| null == data || data.length <= 0) {
                return -2;
            }

            int iRet = Ddi.ddi_rf_ioctl_writeRaw ((byte) blkNo, data);
            if (iRet == 0) {
                iRet = 0;
            } else if(iRet == -7) {
                iRet = -4;
            } else if (iRet == -6) {
                iRet = -2;
            } else {
                iRet = -1;
            }
            return iRet;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Writes the entity's integer block value into the block, and the value itself is not
     * range-checked here.
     */
    @Override
    public int writeBlockValue(BlockEntity entity) {
        if (null == entity) {
            return -2;
        }
        int iRet = 0;
        int blkNo = 0;
        try {
            blkNo = entity.blkNo;
            if (blkNo > 0xFF) {
                return -2;
            }

            iRet = Ddi.ddi_rf_ioctl_writeValue((byte) blkNo, entity.getBlkValue());
            if (iRet == 0) {
                iRet = 0;
            } else if(iRet == -7) {
                iRet = -4;
            } else if (iRet == -6) {
                iRet = -2;
            } else {
                iRet = -1;
            }
            return iRet;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }
}
