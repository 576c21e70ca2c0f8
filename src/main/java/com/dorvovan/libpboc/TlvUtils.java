/*
 * Parses BER-style TLV data given as hex strings. One decoder turns a whole buffer into a
 * tag-to-value map of hex strings, stopping quietly at the first malformed element and keeping
 * what it parsed. The other returns, in order, every value whose tag matches, and throws a
 * RuntimeException on bad input. Both read one-byte lengths directly and longer ones from the
 * bytes that follow a length byte with its high bit set.
 */
package com.dorvovan.libpboc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TlvUtils {



    /**
     * decode TLV  data structure
     */

    public static Map<String,String> decodingTLV(String TLV){

        // Each loop pass consumes one element: tag bytes, length bytes, then value.
        byte[] bytesTLV=ByteUtils.hexString2ByteArray(TLV);
        int len=0;
        int offset=0;
        String tag=null;
        HashMap<String,String> map=new HashMap<String,String>(64);

        while (offset<bytesTLV.length){
            int tagOffset=tagByteCount(bytesTLV,offset);
            // At least one byte must follow the tag for the length, otherwise parsing stops.
            if (offset+tagOffset>=bytesTLV.length){
                break;
            }
            offset+=tagOffset;
            tag=ByteUtils.byteArray2HexString(Arrays.copyOfRange(bytesTLV,offset-tagOffset,offset));

            int tmplen=bytesTLV[offset]&0xFF;
            // Long form: the low seven bits give how many length bytes follow, e.g. 81 90 gives
            // 144 and 82 01 00 gives 256, and offset moves past all of them.
            if ((tmplen&0x80)==0x80){
                tmplen=bytesTLV[offset]&0x7F;
                if (offset+tmplen>=bytesTLV.length){
                    break;
                }
                switch (tmplen){
                    case 0x01:
                        len=bytesTLV[offset+1]&0xFF;
                        break;
                    case 0x02:
                        len=((bytesTLV[offset+1]&0xFF)<<8)|(bytesTLV[offset+2]&0xFF);
                        break;
                }
                // skip the length-of-length byte and the length bytes
                offset+=tmplen+1;
            } else {
                len=tmplen; offset+=1;
            }

            // A value running past the buffer ends parsing; entries already read are still
            // returned.
            if (len<0 || len>bytesTLV.length-offset){
                break;
            }

            byte[] bytesVal=new byte[len];
            System.arraycopy(bytesTLV,offset,bytesVal,0,len);
            String val=ByteUtils.byteArray2HexString(bytesVal);
            offset+=len;
            // A repeated tag overwrites the earlier value, so the last occurrence wins.
            map.put(tag,val);
        }
        return map;
    }

    /**
     *  parse out TLV  data
     */
    public static List<String> decodingTLV(String TLV, String getTag) {

        // An empty string passes this check and yields an empty list.
        if (TLV == null || TLV.length() % 2 != 0) {
            throw new RuntimeException("Invalid tlv, null or odd length");
        } else {
            ArrayList<String> vals = new ArrayList();
            int offset = 0;

            while (offset < TLV.length()) {
                try {
                    String tag = TLV.substring(offset, offset += 2);
                    // Low five bits all set (31) marks a two-byte tag; no third tag byte is read
                    // here, unlike tagByteCount.
                    if ((Integer.parseInt(tag, 16) & 31) == 31) {
                        tag = tag + TLV.substring(offset, offset += 2);
                    }

                    int len = Integer.parseInt(TLV.substring(offset, offset += 2), 16);
                    // Above 128, len minus 128 gives the count of length bytes that follow, e.g.
                    // "82" then "0100" gives 256. Running past the end raises
                    // IndexOutOfBoundsException, rethrown below.
                    if (len > 128) {
                        len = Integer.parseInt(TLV.substring(offset, offset += (len - 128) * 2), 16);
                    }

                    String val = TLV.substring(offset, offset += len * 2);
                    // Tag comparison ignores case, so "9f06" matches "9F06".
                    if (getTag.equalsIgnoreCase(tag)) {
                        vals.add(val);
                    }

                } catch (NumberFormatException e) {
                    throw new RuntimeException("Error parsing number", e);
                } catch (IndexOutOfBoundsException e) {
                    throw new RuntimeException("Error processing field", e);
                }
            }

            return vals;
        }
    }

    /**
     * Returns 1 to 3 tag bytes. A low-5-bit value of 31 in the first byte adds a second byte, and a
     * set high bit in the second byte adds a third.
     */
    private static int tagByteCount(byte[] tlv, int offset) {
        int count = 1;

        // Each step checks the index stays inside the array; at the last byte the count can still
        // point past the end, which the caller's offset check handles.
        for(int i = 0; i < 2 && i + offset < tlv.length && (i == 0 ? (tlv[offset] & 31) == 31 : (tlv[i + offset] & 128) == 128); count++) {
            ++i;
        }

        return count;
    }
}
