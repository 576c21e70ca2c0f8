/*
 * Abstraction over platform input content info: its description, URIs, permission request and
 * underlying object.
 */
package app.input;

import android.content.ClipDescription;
import android.net.Uri;

public interface InputContentInfoInterface {
    ClipDescription getDescription();

    Uri getContentUri();

    void requestPermission();

    Uri getLinkUri();

    Object getInputContentInfo();
}
