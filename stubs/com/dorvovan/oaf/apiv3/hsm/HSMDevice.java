package com.dorvovan.oaf.apiv3.hsm;

/**
 * Stand-in for the device SDK's security module API (the vendor's own type, not in the tree).
 * The engine builds it from HSMDeviceImpl, which stays out of the build, so none of its methods
 * is called or implemented here.
 */
public interface HSMDevice {
}
