/*
 * Snapshot of device identity and version strings plus a GM-support flag. The fields are protected
 * and have no setters, so only same-package code such as DeviceEngineImpl.getDeviceInfo fills them
 * in.
 */
package com.dorvovan.oaf.apiv3;

public class DeviceInfo {

    protected String sn;
    protected String ksn;
    protected String osVer;
    protected String model;
    protected String firmWareVer;
    protected String kernelVer;
    protected String sdkVer;
    protected String vendor;
    /**
     * True only when the device engine could read the chip version with status 0.
     */
    protected boolean isSupportGM;

    public String getFirmWareVer(){ return firmWareVer; }

    public String getKernelVer(){ return kernelVer; }

    public String getKsn(){ return ksn; }

    public String getModel(){ return model; }

    public String getOsVer(){ return osVer; }

    public String getSdkVer(){ return sdkVer; }

    public String getSn(){ return sn; }

    public String getVendor(){ return vendor; }

    public boolean isSupportGM() {
        return isSupportGM;
    }
}
