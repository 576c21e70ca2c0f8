package app.input;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.h_2;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class CommitContentConnection extends InputConnectionWrapper {
    public final h_2 callback;

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int i, Bundle bundle) {
        h_2 content = null;
        // The wrapper is built only for a non-null info on API 25 or later. Otherwise the callback
        // receives null.
        if (!(inputContentInfo == null || Build.VERSION.SDK_INT < 25)) {
            content = new h_2(new InputContentInfoWrapper(inputContentInfo));
        }
        // True means the callback consumed the content. Otherwise the wrapped connection handles
        // it.
        if (this.callback.y(content, i, bundle)) {
            return true;
        }
        return super.commitContent(inputContentInfo, i, bundle);
    }

    public CommitContentConnection(InputConnection inputConnection, h_2 callback) {
        // Not mutable, so the wrapped target cannot be replaced later.
        super(inputConnection, false);
        this.callback = callback;
    }
}
