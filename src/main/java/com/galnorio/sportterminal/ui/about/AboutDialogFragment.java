/*
 * Shows a modal about box whose single text view lists the Android release, the printer version, a
 * fixed system version, the environment and the receipt format. onCreateDialog inflates the layout
 * and keeps it in m_thisView. onStart runs later, fills in the text and installs dismissOnKey, so
 * it depends on that view already existing. The printer line depends on the stored "modelType"
 * preference.
 */
package com.galnorio.sportterminal.ui.about;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.work.PreferencesUtils;

import app.data.Position;
import app.data.TerminalSession;

import com.galnorio.common.Consts;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.initialization.GSportApplication;

import java.util.Arrays;

public class AboutDialogFragment extends DialogFragment
{
   /**
    * Root of the inflated layout. It is set in onCreateDialog only when an activity is attached,
    * and onStart reads it again to find the text view.
    */
   private View m_thisView;

   /**
    * Key listener installed in onStart. On key-down of Back or Delete it dismisses the dialog and
    * returns true to consume the event; key-up events and all other keys return false, so the
    * dialog handles them normally.
    */
   private boolean dismissOnKey( DialogInterface dialog, int keyCode, KeyEvent event )
   {
      if ( (event.getAction() == KeyEvent.ACTION_DOWN) &&
           (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL) )
      {
         getDialog().dismiss();
         return true;
      }
      return false;
   }

   @Override
   public Dialog onCreateDialog( Bundle savedInstanceState )
   {
      super.onCreateDialog( savedInstanceState );

      AlertDialog.Builder builder = null;
      // Without an attached activity no builder is made, and the method returns null instead of a
      // dialog.
      if ( getActivity() != null )
      {
         builder = new AlertDialog.Builder( getActivity() );
         m_thisView = getActivity().getLayoutInflater().inflate( R.layout.about_dialog_fragment, null, false );
      }

      // Create the AlertDialog object and return it
      return builder != null ? builder.setView( m_thisView ).create() : null;
   }

   @Override
   public void onStart()
   {
      super.onStart();

      // getDialog is null when onCreateDialog returned null, and in that case nothing is filled
      // in.
      AlertDialog d = (AlertDialog) getDialog();
      if ( d != null )
      {
         TextView tv = m_thisView.findViewById( R.id.about_version_information );

         String modelType = PreferencesUtils.getString( getContext(), "modelType" );
         String printerVersion;
         // Models whose name starts with "TPS" ask the application for the USB printer version.
         // Any exception from that call is logged, and the label falls back to the "unknown"
         // string.
         if ( modelType.startsWith( "TPS" ) )
         {
            try
            {
               printerVersion = ( (GSportApplication) getActivity().getApplication() ).getUsbPrinterVersion();
            }
            catch ( Exception e )
            {
               e.printStackTrace();
               printerVersion = getString( R.string.unknown );
            }
         }
         else
         {
            // Models listed in Consts.DORVOVAN_MODELS get a fixed printer label; every other model
            // shows "unknown".
            if ( Arrays.asList( Consts.DORVOVAN_MODELS ).contains( modelType ) )
            {
               printerVersion = getResources().getString( R.string.dorvovan_printer );
            }
            else
            {
               printerVersion = getString( R.string.unknown );
            }
         }

         // The receipt format row always shows this value, rendered through its toString by %s.
         Position printingModelV2 = Position.BOTTOM;
         // French and Chinese displays use a second format string. It differs only in how many
         // tabs follow the labels on rows one, two and four; the values and their order stay the
         // same.
         if (TerminalSession.getInstance().displayLanguage.compareTo("français") != 0
                 &&
                 TerminalSession.getInstance().displayLanguage.compareTo("中文") != 0)
         {
            // Five label/value rows separated by newlines. System version and environment are
            // fixed strings here and are not read from the device.
            tv.setText(String.format("%s:\t%s\n%s:\t\t%s\n%s:\t\t%s\n%s:\t%s\n%s:\t\t%s"
                    , getString( R.string.android_version ), Build.VERSION.RELEASE
                    , getString( R.string.printer_version ), printerVersion
                    , getString( R.string.system_version ), "15.3.3-17"
                    , getString( R.string.environment_url ), "qa"
                    , getString( R.string.receipt_format ), printingModelV2));
         }
         else
         {
            tv.setText(String.format("%s:\t\t%s\n%s:\t%s\n%s:\t\t%s\n%s:\t\t%s\n%s:\t\t%s"
                    , getString( R.string.android_version ), Build.VERSION.RELEASE
                    , getString( R.string.printer_version ), printerVersion
                    , getString( R.string.system_version ), "15.3.3-17"
                    , getString( R.string.environment_url ), "qa"
                    , getString( R.string.receipt_format ), printingModelV2));
         }

         d.setOnKeyListener( this::dismissOnKey );
      }
   }
}
