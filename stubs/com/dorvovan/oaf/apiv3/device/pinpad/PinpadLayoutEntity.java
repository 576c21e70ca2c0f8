package com.dorvovan.oaf.apiv3.device.pinpad;

import android.graphics.Rect;

/** Stand-in for the device SDK's custom PIN keyboard layout (the vendor's own API type, not in the tree): each key's place on the screen. */
public class PinpadLayoutEntity {
    private final Rect[] keys = new Rect[10];
    private Rect keyCancel;
    private Rect keyClear;
    private Rect keyConfirm;

    public Rect getKey1() { return keys[0]; }
    public Rect getKey2() { return keys[1]; }
    public Rect getKey3() { return keys[2]; }
    public Rect getKey4() { return keys[3]; }
    public Rect getKey5() { return keys[4]; }
    public Rect getKey6() { return keys[5]; }
    public Rect getKey7() { return keys[6]; }
    public Rect getKey8() { return keys[7]; }
    public Rect getKey9() { return keys[8]; }
    public Rect getKey10() { return keys[9]; }

    public Rect getKeyCancel() {
        return keyCancel;
    }

    public Rect getKeyClear() {
        return keyClear;
    }

    public Rect getKeyConfirm() {
        return keyConfirm;
    }
}
