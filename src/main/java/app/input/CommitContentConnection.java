/*
 * Wraps an input connection so that rich content committed by the keyboard is offered first to a
 * compat listener. The call reaches the wrapped connection only if the listener returns false.
 */
package app.input;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

public final class CommitContentConnection extends InputConnectionWrapper {
    public final InputConnectionCompat.OnCommitContentListener callback;

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int i, Bundle bundle) {
        InputContentInfoCompat content = null;
        // Platform content is wrapped only on API 25 (N_MR1) and above; below that, or when it is
        // null, the listener receives null.
        if (!(inputContentInfo == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)) {
            content = InputContentInfoCompat.wrap(inputContentInfo);
        }
        if (this.callback.onCommitContent(content, i, bundle)) {
            return true;
        }
        return super.commitContent(inputContentInfo, i, bundle);
    }

    public CommitContentConnection(InputConnection inputConnection, InputConnectionCompat.OnCommitContentListener callback) {
        // false fixes the target, so the wrapped connection cannot be replaced later.
        super(inputConnection, false);
        this.callback = callback;
    }
}
