/*
 * Serves as both the success and the failure listener of a location settings check. Each outcome
 * is forwarded through a static LocationPermissionHelper bridge to the helper's private handler.
 */
package com.galnorio.sportterminal.util;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public final class LocationTaskCallbackAdapter implements OnFailureListener, OnSuccessListener<LocationSettingsResponse> {
    /**
     * The helper whose pending settings check this adapter finishes.
     */
    public final LocationPermissionHelper helper;

    public LocationTaskCallbackAdapter(LocationPermissionHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onFailure(Exception exception) {
        LocationPermissionHelper.notifySettingsCheckFailed(helper, exception);
    }

    @Override
    public final void onSuccess(LocationSettingsResponse result) {
        LocationPermissionHelper.notifySettingsCheckSucceeded(helper, result);
    }
}
