/*
 * Builds, once at class load, the client key, the "Common.API" descriptor that CommonCallBase
 * passes to its superclass, and a version object.
 */
package app.gms.common;

public abstract class CommonApi {
    public static final com.google.android.gms.common.api.e_2 clientKey;
    public static final com.google.android.gms.common.api.f_2 api;
    public static final q3.e_2 apiVersion;

    static {
        clientKey = new com.google.android.gms.common.api.e_2();
        a2.c_2 clientBuilder = new a2.c_2(3);
        api = new com.google.android.gms.common.api.f_2("Common.API", clientBuilder, clientKey);
        apiVersion = new q3.e_2(18, 0);
    }
}
