package com.dorvovan.oaf.apiv3.device.reader;

/** Stand-in for the device SDK's type B card information (the vendor's own type, not in the tree). */
public class TypeBInfoEntity {
    protected byte[] atqb;
    protected byte[] attrResp;

    public byte[] getAtqb() {
        return atqb;
    }
}
