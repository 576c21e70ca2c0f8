package com.dorvovan.oaf.apiv3.device.pinpad;

/** Stand-in for the device SDK's PIN pad input callback (the vendor's own API type, not in the tree). */
public interface OnPinPadInputListener {
    /** 0 with the PIN block or text; -7004 cancelled, -7003/-7009/-7999 failures. */
    void onInputResult(int retCode, byte[] data);

    void onSendKey(byte keyCode);
}
