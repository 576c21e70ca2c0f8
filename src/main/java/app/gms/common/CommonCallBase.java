/*
 * Base for common API calls, tied to CommonApi.api and a client; F returns the given status as the
 * call's result.
 */
package app.gms.common;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.l_2;
import com.google.android.gms.common.api.n_2;

public abstract class CommonCallBase extends e2.b_2 {

    public CommonCallBase(l_2 apiClient) {
        super(CommonApi.api, apiClient);
    }
    @Override
    public final n_2 F(Status status) {
        return status;
    }
}
