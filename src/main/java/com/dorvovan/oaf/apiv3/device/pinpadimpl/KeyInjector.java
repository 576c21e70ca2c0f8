/*
 * Receives a master key from an injection tool over a serial port and writes it through the Ddi
 * inner-key calls. injectKey polls the port, gathers bytes in a buffer and passes it to
 * parseFrame, which fills one reused Frame once a complete frame with a matching checksum has
 * arrived. A handshake frame can switch on DES decryption for the key frame that follows. The key
 * frame is written, recorded through MasterKeyDao and answered with sendFrame. cancel can end the
 * wait from another thread.
 */
package com.dorvovan.oaf.apiv3.device.pinpadimpl;

import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.struct.StrComAttr;

import util.HexUtils;

import com.dorvovan.oaf.apiv3.device.keystore.MasterKeyDao;
import com.dorvovan.oaf.apiv3.device.keystore.entry.KeyEntry;

import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 通过串口接收注入工具下发的主密钥
 */

class KeyInjector {
    /**
     * Set by cancel and cleared at the start of each injectKey, so a cancel issued before
     * injectKey starts has no effect.
     */
    private boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    /**
     * Returns 0 once a key is written, -2 when a positive timeoutSecond has passed, and -3 after
     * cancel. It returns -1 when a read gives anything other than -1 or a positive count, or when
     * the key write fails. Each of these exits closes the port and the DAO. A timeoutSecond of
     * zero or less waits until cancel or a frame decides the result.
     */
    public int injectKey(int portNum, int timeoutSecond) {
        cancelled = false;
        int ret = 0;
        // Key for the DES decryption of key frames, used only when the handshake turns decryption
        // on.
        byte[] desKey = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        // Keeps bytes across reads so that a frame split over several reads is put back together.
        ByteBuffer dataBuffer = ByteBuffer.allocate(128);
        byte[] tmpBuf = new byte[64];
        byte[] data = null;
        Frame frame = new Frame();
        MasterKeyDao masterKeyDao = new MasterKeyDao();
        // Set by a handshake frame whose first data byte is 3, and kept for the rest of this call.
        boolean tripleDesDecrypto = false;

        // Settings for the serial link to the tool. The port is closed and then reopened so these
        // settings apply even if it was already open.
        StrComAttr strcoma = new StrComAttr();
        strcoma.setBaud(38400);//注入工具的波特率
        strcoma.setParity(0);
        strcoma.setDatabits(8);
        strcoma.setStopbits(1);
        //pos串口关闭
        Ddi.ddi_com_close(portNum);
        //pos串口打开 baud波特率/stopbits
        Ddi.ddi_com_open(portNum, strcoma);

        //启动倒计时
        long start = System.currentTimeMillis();

        while (true) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Checked once per pass, after the 50 ms sleep. For example, timeoutSecond 30 gives -2
            // on the first pass that is more than 30000 ms after start.
            if (timeoutSecond > 0 && System.currentTimeMillis() > start + timeoutSecond * 1000) {
                ret = -2;
                break;
            }
            if (cancelled) {
                ret = -3;
                break;
            }
            //读串口, 返回读到的字节数, 为-1时继续轮询
            int rl = Ddi.ddi_com_read(portNum, tmpBuf, tmpBuf.length);
            if (rl == -1) {
                continue;
            } else if (rl > 0) {
                HexUtils.logHex(Arrays.copyOfRange(tmpBuf, 0, rl));
                // A read that would overflow the 128 bytes discards everything already buffered,
                // including a partial frame. For example, 100 buffered bytes plus 40 new ones
                // leave only the 40.
                if (dataBuffer.capacity() < dataBuffer.position() + rl) {
                    dataBuffer.clear();
                }
                dataBuffer.put(Arrays.copyOfRange(tmpBuf, 0, rl));

                // A non-zero result means frame holds a complete frame with a valid checksum, and
                // the buffer has already been cleared.
                if (parseFrame(dataBuffer, frame) != 0) {
                    data = frame.getData();
                    HexUtils.logHex(data);

                    // Handshake frame: command 0x12 with status 0xEE is answered with command
                    // 0x13, status 0x20 and no value.
                    if (frame.getCommand() == (byte) 0x12 && frame.getStatus() == (byte) 0xEE) {
                        if (data[0] == 3) {
                            tripleDesDecrypto = true;
                        }
                        sendFrame(portNum, (byte) 0x13, (byte) 0x20, null);
                        continue;
                    } else if (frame.getCommand() == (byte) 0x12 && frame.getStatus() == (byte) 0xFB) {
                        // The first data byte is the key index. Values from 0x66 up are lowered by
                        // 0x66 and flagged isPin; for example, 0x67 gives index 1 with isPin true.
                        int keyIndex = frame.getData()[0] & 0xff;
                        boolean isPin;
                        if (keyIndex >= 0x66) {
                            keyIndex -= 0x66;
                            isPin = true;
                        } else {
                            isPin = false;
                        }
                        if (tripleDesDecrypto) {
                            data = Arrays.copyOfRange(frame.getData(), 1, frame.getData().length);
                            if (data != null) {
                                // Rounds the length up to whole 8-byte blocks and fills the tail
                                // with zeros, because DES with NoPadding accepts only full blocks.
                                // For example, 17 bytes become 24, so the key handed on is 24
                                // bytes long.
                                byte[] bytes = new byte[(data.length + 7) / 8 * 8];
                                System.arraycopy(data, 0, bytes, 0, data.length);
                                try {
                                    DESKeySpec dks = new DESKeySpec(desKey);
                                    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                                    SecretKey secretKey = keyFactory.generateSecret(dks);
                                    Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
                                    cipher.init(Cipher.DECRYPT_MODE, secretKey);
                                    data = cipher.doFinal(bytes);
                                } catch (Exception e) {
                                    data = null;
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            data = Arrays.copyOfRange(frame.getData(), 1, frame.getData().length);
                        }

                        HexUtils.logHex(data);

                        // For older firmware, isPin adds the 0x66 back, so a received 0x67 is
                        // written to index 0x67 and a plain 5 stays 5.
                        int realKeyIndex = ProtocolUtils.adjustKeyIndex(0, isPin ? 1 : 0, keyIndex);
                        Ddi.ddi_innerkey_open();
                        int result = 0;
                        // Newer firmware writes to keyIndex without the 0x66 offset and takes the
                        // key type from the length: 8 bytes gives 0, 16 gives 1, and any other
                        // length gives 2.
                        if (ProtocolUtils.isNewFirmware()) {
                            realKeyIndex = keyIndex;
                            byte keyType = 2;
                            if (data.length == 8) {
                                keyType = 0;
                            } else if (data.length == 16) {
                                keyType = 1;
                            }
                            result = Ddi.ddi_innerkey_update_mk(keyType, keyIndex, data, data.length);
                        } else {
                            result = Ddi.ddi_innerkey_inject(0, realKeyIndex, data);
                        }
                        Ddi.ddi_innerkey_close();

                        // On success the key is recorded, status 0x20 is sent and the result is 0.
                        // A failed write sends status 0x2F and then falls through to the -1 exit.
                        if (result == 0) {
                            masterKeyDao.save(new KeyEntry(keyIndex, realKeyIndex, 0));
                            sendFrame(portNum, (byte) 0x13, (byte) 0x20, null);
                            ret = 0;
                            break;
                        } else {
                            sendFrame(portNum, (byte) 0x13, (byte) 0x2F, null);
                        }
                    } else {
                        // Other command and status pairs are ignored, and polling goes on.
                        continue;
                    }
                } else {
                    // No complete frame yet, so polling goes on with the buffered bytes kept.
                    continue;
                }
            }
            // Reached when a read returns 0 or a negative value other than -1, or after a failed
            // key write.
            ret = -1;
            break;
        }
        Ddi.ddi_com_close(portNum);
        masterKeyDao.close();
        return ret;
    }

    /**
     * Builds a reply of four 0x01 header bytes, the command, the status, an optional length byte
     * with the value, and one check byte, and writes it in a single call. Returns the Ddi write
     * result. No trailer byte is added, and value must be at most 120 bytes to fit the 128-byte
     * array.
     */
    private int sendFrame(int portNum, byte cmd, byte status, byte[] value) {
        byte[] bytes = new byte[128];
        Arrays.fill(bytes, 0, 4, (byte) 1);

        bytes[4] = cmd;
        bytes[5] = status;
        int finalLen = 6;

        if (value != null) {
            bytes[6] = (byte) (value.length);
            System.arraycopy(value, 0, bytes, 7, value.length);
            finalLen = value.length + 7;
        }

        byte xor = 0;
        // The check byte is a wrapping byte sum that starts at the last header byte. For example,
        // command 0x13, status 0x20 and no value give 01 01 01 01 13 20 34.
        for (int i = 3; i < finalLen; i++) {
            xor += bytes[i];
        }

        bytes[finalLen++] = xor;
        HexUtils.logHex(Arrays.copyOfRange(bytes, 0, finalLen));
        int ret = Ddi.ddi_com_write(portNum, bytes, finalLen);//带有长度 写入
        return ret;
    }

    /**
     * A state machine that reads from the buffer start through header 0x01, command, status,
     * length, data, trailer 0x03 and checksum, filling frame as it goes. Command 0x13 has no
     * length, data or trailer. On a matching checksum it returns 1 and clears the whole buffer,
     * which also drops any bytes after the frame. Otherwise it returns 0 and leaves the partial
     * frame in place to be parsed again from the start after the next append.
     */
    private int parseFrame(ByteBuffer array, Frame frame) {
        if (frame == null) return 0;
        // Turns the buffer from writing to reading: the limit becomes the number of bytes written
        // and the position becomes 0.
        array.flip();

        int dataReceived = 0;
        int dataLength = 0;
        byte parseIndex = 0;
        byte[] data = null;
        while (array.hasRemaining()) {
            byte b = array.get();
            switch (parseIndex) {
                case 0://帧头 0x01
                    if (b == 0x01) {
                        parseIndex++;
                        frame.setType(b);
                    } else {
                        Integer.toHexString(b & 0xFF);
                        // compact followed by flip drops every byte read so far, including this
                        // one, and resumes at the new first byte.
                        array.compact();
                        array.flip();
                    }
                    break;
                case 1://指令 0x12/0x13/0x15
                    // Extra 0x01 bytes after the header are skipped, so a run of header bytes
                    // still lines up.
                    if (b == 0x01) break;
                    if (b != 0x12 && b != 0x13 && b != 0x15) {
                        Integer.toHexString(b & 0xFF);
                        array.compact();
                        array.flip();
                    } else {
                        parseIndex++;
                        frame.setCommand(b);
                    }
                    break;
                case 2:// 指令0x13无数据, 直接跳到校验; 0x15为2字节长度, 其余为1字节长度
                    parseIndex++;
                    frame.setStatus(b);
                    // Command 0x13 jumps from state 3 straight to state 6, the checksum. Other
                    // commands reset the length counters for state 3.
                    if (frame.getCommand() == (byte) 0x013) {
                        parseIndex += 3;
                    } else {
                        dataReceived = 0;
                        dataLength = 0;
                    }
                    break;
                case 3:
                    // Command 0x12 has one length byte. Command 0x15 has two, high byte first; for
                    // example, 0x01 0x02 gives 258.
                    int length = b;
                    if (frame.getCommand() == (byte) 0x15) {
                        dataLength = dataLength << 8 | b;
                        if (++dataReceived < 2)
                            break;
                        length = dataLength;
                    }
                    data = new byte[length];
                    parseIndex++;
                    dataLength = length;
                    dataReceived = 0;
                    break;
                case 4:
                    data[dataReceived++] = b;
                    if (dataReceived >= data.length) {
                        parseIndex++;
                        frame.setData(data);
                        dataReceived = 0;
                    }
                    break;
                case 5:
                    if (b == (byte) 0x03) {
                        parseIndex++;
                        frame.setTrailer(b);
                    } else {
                        // A wrong trailer discards all bytes read so far, and matching restarts at
                        // state 0 from the next byte.
                        array.compact();
                        array.flip();
                        parseIndex = 0;
                    }
                    break;
                case 6:
                    // Example: 01, 12, EE, length 01, data 03 and trailer 03 sum to 0x108, which
                    // is kept as 0x08.
                    byte checksum = frame.computeChecksum();
                    if (checksum == b) {
                        array.clear();
                        return 1;
                    } else {
                        array.compact();
                        array.flip();
                        parseIndex = 0;
                    }
                    break;
            }
        }

        // The position stays at the end of the buffered bytes, so the next put appends after the
        // partial frame.
        array.limit(array.capacity());
        return 0;
    }

    /**
     * Holds the fields of the last parsed frame. One instance is reused for every parse, so fields
     * from an earlier frame stay until they are overwritten.
     */
    public class Frame {
        private byte type = 0;
        private byte command;
        private byte status;
        private byte[] data;
        private byte trailer = 0;

        private Frame() {
        }

        public void setTrailer(byte trailer) {
            this.trailer = trailer;
        }

        public void setType(byte type) {
            this.type = type;
        }

        public void setCommand(byte command) {
            this.command = command;
        }

        public void setStatus(byte status) {
            this.status = status;
        }

        public byte getCommand() {
            return command;
        }

        public byte getStatus() {
            return status;
        }

        public byte[] getData() {
            return data;
        }

        /**
         * Wrapping byte sum of type, command, status, data length, each data byte and trailer. The
         * length and data bytes are left out when data is null.
         */
        public byte computeChecksum() {
            byte checksum = 0;
            checksum += type & 0xFF;
            checksum += command & 0xFF;
            checksum += status & 0xFF;
            if (data != null) {
                checksum += data.length & 0xFF;
                for (byte b : data) {
                    checksum += b & 0xFF;
                }
            }
            checksum += trailer & 0xFF;
            return checksum;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

    }
}
