/*
 * Opens MainActivity's input dialog for "bettingSlip", types "0.5" into its edit text and checks
 * the text keeps its decimal point.
 */
package com.galnorio.sportterminal.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import com.galnorio.sportterminal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputDialogFragmentTest {
    /** The slip's stake is typed in the input dialog: its decimal separator stays (0.5 stays 0.5, not 5). */
    @Test
    public void stakeInputKeepsItsDecimals() {
        // Clears the session so the activity starts without one left by an earlier test.
        app.data.TerminalSession.instance = null;
        Application context = ApplicationProvider.getApplicationContext();
        // Fixed ANDROID_ID read by the app while the activity starts.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1f3c9e7b2d4068");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onShowInputDialogFragment("bettingSlip");
        // Runs the pending fragment transaction so the dialog can be found by its "inputDialog"
        // tag.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("inputDialog");
        EditText stake = dialog.getDialog().findViewById(R.id.input_dialog_edit_text);
        // Editable.replace passes the text through the field's input filters, so the assert sees
        // what they kept.
        stake.getText().replace(0, 0, "0.5");
        assertEquals("0.5", stake.getText().toString());
    }
}
