/*
 * Drives a serial port through the native Ddi library and reports outcomes as int codes: 0 for
 * success, -2 for bad arguments and -4xxx for port errors. connect validates the settings, copies
 * them into a StrComAttr and reopens the port. The opened flag it sets gates send, recv and
 * disconnect. Each method also catches NoSuchMethodError and UnsatisfiedLinkError, so a missing
 * native library yields an error code.
 */
package com.dorvovan.oaf.apiv3.device.serial;

import util.HexUtils;

import android.content.Context;

import com.dorvovan.oaf.apiv3.device.serialport.SerialCfgEntity;
import com.dorvovan.oaf.apiv3.device.serialport.SerialPortDriver;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.struct.StrComAttr;

class SerialPortDriverImpl implements SerialPortDriver {
    private final String tag = "SerialPortService";
    /**
     * Set only after a successful open, and cleared only after a successful close.
     */
    private boolean opened = false;
    int portHandle;
    private Context context;
    /**
     * Upper limit for the length passed to send and for the maxLen passed to recv.
     */
    private final int bufferSize = 1024;

    public  SerialPortDriverImpl(Context context, int devPort) {
        this.context = context;
        // The port argument is not used; port 0 is always used
        portHandle = 0;        
    }

    /**
     * Works whether or not the port is open; failures are only printed, never reported.
     */
    public void clrBuffer() {
        try {
            Ddi.ddi_com_clear(portHandle);
        } catch (Exception e) {            
            e.printStackTrace();
        }
        catch (NoSuchMethodError e) {                
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {            
            e.printStackTrace();
        }

    }

    public int connect(SerialCfgEntity serialCfgEntity) {
        if (serialCfgEntity == null) {
            return -2;
        }

        try {
            StrComAttr attr = new StrComAttr();
            int baud = serialCfgEntity.getBaudRate();
            // Settings are checked in the order baud, parity, data bits, stop bits, and the first
            // invalid one returns -4007 before the port is touched; for example, a baud of 250000
            // is rejected.
            switch (baud) {
                case 110:
                case 300:
                case 600:
                case 1200:
                case 2400:
                case 4800:
                case 9600:
                case 14400:
                case 56000:
                case 19200:
                case 38400:
                case 57600:
                case 115200:
                case 230400:
                    attr.setBaud(baud);
                    break;
                default:
                    return -4007;
            }

            char parityRet = serialCfgEntity.getParity();
            // Only lowercase letters are accepted, so 'N' returns -4007; n, o and e map to 0, 1
            // and 2.
            switch (parityRet) {
                case 'n':
                    attr.setParity(0);
                    break;
                case 'o':
                    attr.setParity(1);
                    break;
                case 'e':
                    attr.setParity(2);
                    break;
                default:
                    return -4007;
            }

            int databits = serialCfgEntity.getDataBits();
            switch (databits) {
                case 5:
                case 6:
                case 7:
                case 8:
                    attr.setDatabits(databits);
                    break;
                default:
                    return -4007;
            }

            int stopbits = serialCfgEntity.getStopBits();
            switch (stopbits) {
                case 1:
                case 2:
                    attr.setStopbits(stopbits);
                    break;
                default:
                    return -4007;
            }

            attr.getBaud();
            attr.getParity();
            attr.getDatabits();
            attr.getStopbits();

            // Closing first lets connect be called again on an open port to apply new settings;
            // the close result is ignored.
            Ddi.ddi_com_close(portHandle);
            int openRes = Ddi.ddi_com_open(portHandle, attr);
            if (openRes != 0) {
                return -4001;
            }
            opened = true;
        } catch (Exception e) {
            e.printStackTrace();
            return -4001;
        }
        catch (NoSuchMethodError e) {               
            e.printStackTrace();
            return -4001;
        } catch (UnsatisfiedLinkError e) {               
            e.printStackTrace();
            return -4001;
        }


        return 0;
    }

    public int disconnect() {
        try {
            if (!opened) {
                return -4004;
            }

            // If the close fails, -4005 is returned and opened stays true, so disconnect can be
            // retried.
            int closeRet = Ddi.ddi_com_close(portHandle);
            if (closeRet != 0) {
                return -4005;
            }

            opened = false;
            return 0;

        } catch (Exception e) {
            e.printStackTrace();
            return -4005;
        }
        catch (NoSuchMethodError e) {                
            e.printStackTrace();
            return -4005;
        } catch (UnsatisfiedLinkError e) {                
            e.printStackTrace();
            return -4005;
        }

    }

    public int send(byte[] byteArray, int i) {
        try {
            // Null, empty or shorter-than-i arrays skip this block and reach the final return -2.
            if ((byteArray != null && byteArray.length > 0) && byteArray.length >= i) {
                // i must lie in 1..1024, and this is checked before the opened flag, so bad
                // lengths report -2 even on a closed port.
                if(i <= 0 || i > bufferSize)
                {
                    return -2;
                }
                if (!opened) {
                    return -4004;
                }

                // Only the first i bytes are sent; for example, a 10-byte array with i = 4 is cut
                // to its first 4 bytes.
                if (byteArray.length > i) {
                    byte[] loc_sendData = new byte[i];
                    System.arraycopy(byteArray, 0, loc_sendData, 0, i);
                    byteArray = loc_sendData;
                }

                HexUtils.toHexString(byteArray);
                int writeRet = Ddi.ddi_com_write(portHandle, byteArray, i);
                // Any positive write count is treated as success, even if fewer than i bytes were
                // written.
                if (writeRet <= 0) {
                    return -4002;
                }

                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -4002;
        }
        catch (NoSuchMethodError e) {               
            e.printStackTrace();
            return -4002;
        } catch (UnsatisfiedLinkError e) {              
            e.printStackTrace();
            return -4002;
        }

        return -2;
    }

    public int recv(byte[] rBuf, int maxLen, long maxTimeout) {
        try {
            // maxLen must be 1..1024 and fit in rBuf, and a negative timeout is rejected; all of
            // these return -2.
            if((rBuf == null || rBuf.length <= 0) || maxLen <= 0 ||  maxTimeout < 0 || rBuf.length < maxLen ||  maxLen > bufferSize )
            {
                return -2;
            }
            if (!opened) {
                return -4004;
            }


            long startTime = System.currentTimeMillis();
            byte[] tmpBuf = new byte[maxLen];
            // A timeout of 0 waits without limit
            while (maxTimeout == 0 || System.currentTimeMillis() <= startTime + maxTimeout) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // The interrupt flag is restored so callers up the stack still see the
                    // interruption.
                    Thread.currentThread().interrupt();
                    return -4999;
                }

                int readRet = Ddi.ddi_com_read(portHandle, tmpBuf, maxLen);
                // -1 means no data yet, so polling continues; a positive count copies that many
                // bytes into the start of rBuf and returns the count.
                if (readRet == -1) {
                    continue;
                } else if (readRet > 0) {
                    System.arraycopy(tmpBuf, 0, rBuf, 0, readRet);
                    return readRet;
                } else if (readRet == 0)
                {
                    // A zero read closes the native port and returns -4008; any other negative
                    // result returns -4999.
                    Ddi.ddi_com_close(portHandle);
                    return -4008;
                }
                else
                {
                    return -4999;
                }
            }
            return -4006;
        } catch (Exception e) {           
            e.printStackTrace();
            return -4999;
        }
        catch (NoSuchMethodError e) {                
            e.printStackTrace();
            return -4999;
        } catch (UnsatisfiedLinkError e) {              
            e.printStackTrace();
            return -4999;
        }
    }
}
