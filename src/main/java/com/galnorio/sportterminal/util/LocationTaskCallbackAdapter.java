package com.galnorio.sportterminal.util;

import location.ActivityResultHandler;

import tasks.OnFailureListener;
import tasks.OnSuccessListener;

/**
 * One adapter type serves as both the success and failure listener for the settings task, passing
 * results back to the helper.
 */
public final class LocationTaskCallbackAdapter implements OnFailureListener, OnSuccessListener {
    public final LocationPermissionHelper helper;

    public LocationTaskCallbackAdapter(LocationPermissionHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onFailure(Exception exception) {
        LocationPermissionHelper.notifySettingsCheckFailed(helper, exception);
    }

    @Override
    public final void onSuccess(Object result) {
        // The cast requires the success result to be an ActivityResultHandler; anything else
        // throws ClassCastException.
        LocationPermissionHelper.notifySettingsCheckSucceeded(helper, (ActivityResultHandler) result);
    }
}
