/*
 * Checks the dialog shown after a failed instant-win print. It is built with a count of 3 and two
 * callbacks, each of which records a label in a list. A click on the reprint-remaining button must
 * run only the first callback and close the dialog.
 */
package com.galnorio.sportterminal.ui.instantWin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galnorio.sportterminal.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InstantWinPrintErrorDialogTest {

    /** The reprint job after a failed instant-win print: the dialog names the tickets left, and
     * "reprint remaining" closes it and restarts from them, not from the first ticket. */
    @Test
    public void reprintRemainingClosesTheDialogAndRestartsFromTheFailedTicket() {
        // setup() takes the activity through create, start and resume, so the dialog has a live
        // window to attach to.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> chosen = new ArrayList<>();
        new InstantWinPrintErrorDialog(activity, 3, () -> chosen.add("remaining"), () -> chosen.add("all")).show();
        // The dialog is not kept by the test. The shadow hands back the most recently shown one,
        // which is this dialog only if nothing else was shown after it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();

        TextView remaining = dialog.findViewById(R.id.reprint_remaining_button);
        // The label is the formatted string with the count of 3 given to the constructor.
        assertEquals(activity.getString(R.string.reprint_remaining, 3), remaining.getText().toString());
        remaining.performClick();
        // Runs what the click posted to the main looper. Without it, the dismiss may still be
        // queued when isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("remaining"), chosen);
        assertFalse(dialog.isShowing());
    }
}
