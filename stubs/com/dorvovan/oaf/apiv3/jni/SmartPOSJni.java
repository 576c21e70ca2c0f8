package com.dorvovan.oaf.apiv3.jni;

import java.io.File;
import java.net.URL;

/**
 * Stand-in for the device SDK's loader of the terminal's native libraries (a device; neither the
 * loader nor the libraries are in the tree). The driver layer here is plain Java; the one native
 * library is the EMV kernel stand-in (stubs/native/emvl2.c), loaded from the library path as on
 * a terminal, else from beside the classes, where the build puts it.
 */
public final class SmartPOSJni {
    private static final SmartPOSJni instance = new SmartPOSJni();

    static {
        try {
            System.loadLibrary("emvl2");
        } catch (UnsatisfiedLinkError notOnPath) {
            URL library = SmartPOSJni.class.getResource("/" + System.mapLibraryName("emvl2"));
            try {
                if (library != null) {
                    System.load(new File(library.getPath()).getAbsolutePath());
                }
            } catch (UnsatisfiedLinkError error) {
                error.printStackTrace();
            }
        }
    }

    private SmartPOSJni() {
    }

    public static SmartPOSJni getInstance() {
        return instance;
    }
}
