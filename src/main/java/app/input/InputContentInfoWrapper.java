/*
 * Implements the content-info abstraction by forwarding each call to a platform InputContentInfo.
 * That object is built either from a content URI, a description and a link URI, or taken from an
 * existing object.
 */
package app.input;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoWrapper implements InputContentInfoInterface {
    public final InputContentInfo info;

    @Override
    public final ClipDescription getDescription() {
        return this.info.getDescription();
    }

    @Override
    public final Object getInputContentInfo() {
        // Returns the wrapped platform object itself rather than a copy.
        return this.info;
    }

    @Override
    public final Uri getContentUri() {
        return this.info.getContentUri();
    }

    @Override
    public final void requestPermission() {
        this.info.requestPermission();
    }

    @Override
    public final Uri getLinkUri() {
        return this.info.getLinkUri();
    }

    public InputContentInfoWrapper(Uri uri, ClipDescription clipDescription, Uri uri2) {
        this.info = new InputContentInfo(uri, clipDescription, uri2);
    }

    public InputContentInfoWrapper(Object inputContentInfo) {
        // The argument must be an InputContentInfo; any other type throws ClassCastException here.
        this.info = (InputContentInfo) inputContentInfo;
    }
}
