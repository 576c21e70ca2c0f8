package com.dorvovan.oaf.apiv3;

/** Stand-in for the device SDK's install and uninstall callback (the vendor's own type, not in the tree). */
public interface OnAppOperatListener {
    /** 0 when the operation succeeded, -1 when it failed. */
    void onOperatResult(int result);
}
