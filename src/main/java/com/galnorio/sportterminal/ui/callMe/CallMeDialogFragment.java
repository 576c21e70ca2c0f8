/*
 * Dialog that lets the user send a call-back request with an optional comment and reports the
 * server's answer. onStart wires the close and validate buttons and the key listener to this
 * object. Submitting through the validate button or Enter shows a loader, strips those listeners
 * and passes the comment to GSportsApiManager with this fragment as the callback. answerReceived
 * then closes the dialog and tells the host through sendCallMeSuccess, while answerFailed hides
 * the loader, restores the listeners and shows the error in a Snackbar. onAttach requires the host
 * to implement GSportsActivityInterface.
 */
package com.galnorio.sportterminal.ui.callMe;

import androidx.core.content.ContextCompat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;



import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.material.snackbar.Snackbar;

public class CallMeDialogFragment extends DialogFragment
      implements
      View.OnClickListener,
      DialogInterface.OnKeyListener,
      GSportsApiManager.GSPortsApi_answerJson
{
   private EditText m_commentEditText;
   private View m_thisView;
   /**
    * Host activity, cast in onAttach; answerReceived uses it to report success.
    */
   private GSportsActivityInterface m_listener;

   /**
    * Detaches both buttons and the key listener, so no further click or key press can close the
    * dialog or send another request while one is pending. answerFailed puts them back.
    */
   private void removeListeners()
   {
      m_thisView.findViewById( R.id.call_me_dialog_close_button ).setOnClickListener( null );
      m_thisView.findViewById( R.id.call_me_validate_button ).setOnClickListener( null );
      getDialog().setOnKeyListener( null );
   }


   @Override
   public void answerFailed( GSportsApiManager.ApiRequestToken token, Object answerObject )
   {
      // Only a token whose m_userInfo is the string "callMe" restores the loader and listeners.
      // The error message is still built and shown for any token.
      if ( token.m_userInfo instanceof String )
      {
         switch ( (String) token.m_userInfo )
         {
            case "callMe":
               m_thisView.findViewById( R.id.call_me_button_loader ).setVisibility( View.GONE );
               m_thisView.findViewById( R.id.call_me_dialog_close_button ).setOnClickListener( this );
               m_thisView.findViewById( R.id.call_me_validate_button ).setOnClickListener( this );
               if ( getDialog() != null )
               {
                  getDialog().setOnKeyListener( this );
               }
               break;
         }
      }

      // Error text comes from a plain string answer, or from the server error table looked up by
      // the JSON "errorCode". If that field is missing, the exception is logged and errorMessage
      // stays null.
      String errorMessage = null;
      if ( answerObject instanceof String )
      {
         errorMessage = (String) answerObject;
      }
      else if ( answerObject instanceof JSONObject )
      {
         try
         {
            int errorCode = ( (JSONObject) answerObject ).getInt( "errorCode" );
            GSportsApiManager gSportsApiManager = GSportsApiManager.getInstance();
            errorMessage = gSportsApiManager.getServerError( errorCode );
         }
         catch ( JSONException e )
         {
            e.printStackTrace();
         }
      }

      // The Snackbar is anchored to the dialog's focused view, so nothing is shown when the dialog
      // is gone or no view has focus.
      if ( getDialog() != null && getDialog().getCurrentFocus() != null )
      {
         Snackbar messageBar = Snackbar.make( getDialog().getCurrentFocus(), errorMessage, Snackbar.LENGTH_LONG );
         if ( getContext() != null )
         {
            messageBar.getView().setBackgroundColor( ContextCompat.getColor( getContext(), R.color.divider_list_events_title_layout ) );
         }
         messageBar.show();
      }
   }

   @Override
   public void answerReceived( GSportsApiManager.ApiRequestToken token, JSONObject jsonResponse )
   {
      if ( token.m_userInfo instanceof String )
      {
         switch ( (String) token.m_userInfo )
         {
            case "callMe":
               // The dialog is dismissed before the host callback. dismissAllowingStateLoss does
               // not throw if the answer arrives after the host has saved its state.
               if ( m_listener != null )
               {
                  dismissAllowingStateLoss();
                  m_listener.sendCallMeSuccess();
               }
               break;
         }
      }
   }

   @Override
   public void onAttach( Context context )
   {
      super.onAttach( context );
      // Verify that the host activity implements the callback interface
      try
      {
         // A host that is not a GSportsActivityInterface makes attachment fail with a
         // ClassCastException whose message names the context.
         m_listener = (GSportsActivityInterface) context;
      }
      catch ( ClassCastException e )
      {
         // The activity doesn't implement the interface, throw exception
         throw new ClassCastException( context + "must implement GSportActivityInterface" );
      }
   }

   @Override
   public void onClick( View v )
   {
      switch ( v.getId() )
      {
         // Closing also shows the loader and removes the listeners first, so a second tap during
         // dismissal does nothing.
         case R.id.call_me_dialog_close_button:
            m_thisView.findViewById( R.id.call_me_button_loader ).setVisibility( View.VISIBLE );
            removeListeners();
            dismissAllowingStateLoss();
            break;

         case R.id.call_me_validate_button:
            m_thisView.findViewById( R.id.call_me_button_loader ).setVisibility( View.VISIBLE );
            removeListeners();
            // Sends the comment as typed, empty text included. The reply arrives in answerReceived
            // or answerFailed.
            GSportsApiManager.getInstance().sendCallMeRequest( this, m_commentEditText.getText().toString() );
            break;
      }
   }

   @Override
   public Dialog onCreateDialog( Bundle savedInstanceState )
   {
      super.onCreateDialog( savedInstanceState );
      AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
      if ( getActivity() != null )
      {
         m_thisView = getActivity().getLayoutInflater().inflate( R.layout.call_me_dialog_fragment, null, false );
      }
      builder.setView( m_thisView );

      // Create the AlertDialog object and return it
      return builder.create();
   }

   @Override
   public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
   {
      // Only key-down events act. Back or Delete close the dialog like the close button, and Enter
      // submits like the validate button; each returns true to consume the key. Key-up events and
      // other keys return false.
      if ( event.getAction() == KeyEvent.ACTION_DOWN )
      {
         if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_DEL )
         {
            m_thisView.findViewById( R.id.call_me_button_loader ).setVisibility( View.VISIBLE );
            removeListeners();
            dismissAllowingStateLoss();
            return true;
         }
         else if ( event.getKeyCode() == KeyEvent.KEYCODE_ENTER )
         {
            m_thisView.findViewById( R.id.call_me_button_loader ).setVisibility( View.VISIBLE );
            removeListeners();
            GSportsApiManager.getInstance().sendCallMeRequest( this, m_commentEditText.getText().toString() );
            return true;
         }
      }

      return false;
   }

   @Override
   public void onStart()
   {
      super.onStart();

      AlertDialog d = (AlertDialog) getDialog();
      if ( d != null )
      {
         // The comment field is looked up here rather than in onCreateDialog, and both onClick and
         // onKey read it, so they depend on onStart having run.
         m_commentEditText = m_thisView.findViewById( R.id.call_me_edit_text_comment );

         m_thisView.findViewById( R.id.call_me_dialog_close_button ).setOnClickListener( this );
         m_thisView.findViewById( R.id.call_me_validate_button ).setOnClickListener( this );
         d.setOnKeyListener( this );
      }
   }
}
