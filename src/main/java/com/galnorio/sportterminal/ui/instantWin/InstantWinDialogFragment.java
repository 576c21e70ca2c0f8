/*
 * Shows the instant-win ticket dialog: a number picker for how many tickets to buy, a running
 * total stake, and buttons to close or place the bet. onCreateDialog inflates the layout. onStart
 * needs that view: it loads the game from Realm by the id held in InstantWinSyncManager, stores it
 * on the shared GSportsInstantWinManager, fills the picker with 1 up to a stored maximum and
 * installs a key listener. Picker changes, typed digits and Enter all end by writing the ticket
 * count to the manager and recomputing the total through calculateTotalTicketPrice. Placing the
 * bet goes to the host activity, which must implement InstantWinPlaceBetInterface, and a static
 * flag on the manager gates it.
 */
package com.galnorio.sportterminal.ui.instantWin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.work.PreferencesUtils;

import com.galnorio.common.model.instantWin.FastGame;
import com.galnorio.sportterminal.GSportsInstantWinManager;
import com.galnorio.sportterminal.R;
import com.shawnlin.numberpicker.NumberPicker;

import app.data.RealmProvider;
import app.sync.DataSyncTask;
import app.sync.InstantWinSyncManager;

import io.realm.Realm;


import java.util.ArrayList;

@SuppressWarnings("Convert2Lambda")
public class InstantWinDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Implemented by the host activity, which onAttach casts the context to; it receives the total
     * stake and the ticket count when the user confirms.
     */
    public interface InstantWinPlaceBetInterface {
        public void instantWinPlaceBet(Integer totalPrice, Integer nbTickets);
    }

    /**
     * Last computed stake, ticket price times selected count; null while no game is selected,
     * which also blocks onInstantWinPlaceBet.
     */
    private Integer m_totalPrice;
    /**
     * Bounds set in onStart: the minimum is 1, and the maximum comes from preferences or falls
     * back to 9. They limit typed counts and map picker values to displayed entries.
     */
    private Integer m_minNbTickets;
    private Integer m_maxNbTickets;

    private View m_thisView;
    private InstantWinPlaceBetInterface m_listener;
    private StringBuilder m_numberOfTicketKey = null; // Used to capture number inputs to validate ticket numbers
    /**
     * Shows the digits typed so far; it is only looked up at the end of onStart, so the key
     * listener checks it for null.
     */
    private TextView m_numberOfTicketShortcut;
    private boolean isInProcess = false;
    public NumberPicker numberPicker;

    public InstantWinDialogFragment(){

    }

    /**
     * Needs m_thisView; if onStart left the game null, the total is cleared and nothing is shown.
     * Example: price 2 with 3 tickets shows 6.
     */
    private void calculateTotalTicketPrice() {
        FastGame selectedGame = GSportsInstantWinManager.getInstance().getSelectedFastGame();
        if (selectedGame == null) {
            m_totalPrice = null;
            return;
        }
        int ticketPrice = selectedGame.getTicketPrice();
        // The product is kept in m_totalPrice so that onInstantWinPlaceBet sends the same figure
        // the dialog shows.
        m_totalPrice = ticketPrice * GSportsInstantWinManager.getInstance().getNumberOfSelectedTickets();

        ((TextView) m_thisView.findViewById(R.id.instant_win_total_stake)).setText(m_totalPrice.toString());
    }

    private void onNumberPickerValueChanged(GSportsInstantWinManager instantWinManager, NumberPicker instantWinNbTicketPicker, int i, int i1) {
        // Without displayed values there is no text to read a count from, so the change is
        // ignored.
        if (instantWinNbTicketPicker.getDisplayedValues() == null || instantWinManager == null) {
            return;
        }

        // Picker values start at m_minNbTickets while the displayed array starts at 0; with min 1,
        // picker value 3 gives index 2, whose entry is "3".
        int index = i1 - m_minNbTickets;
        if (index >= 0 && index < instantWinNbTicketPicker.getDisplayedValues().length) {
            try {
                // The count is read from the displayed text rather than the raw value, so it
                // matches what the user saw.
                int numberOfTickets = Integer.parseInt(instantWinNbTicketPicker.getDisplayedValues()[index]);
                instantWinManager.setNumberOfSelectedTIckets(numberOfTickets);
                calculateTotalTicketPrice();
            } catch (NumberFormatException ex) {
                // If this exception is caught it means something did not work as expected
                return;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the interface fails here at attach time rather than on
        // the first bet.
        try {
            m_listener = (InstantWinPlaceBetInterface) context;
        }
        catch (ClassCastException ex) {
            throw new ClassCastException(context + "must implement PlaceBetInterface");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.instant_win_validate_button:
                onInstantWinPlaceBet();
                break;

            // Closing clears both the synced game id and the selected game, so the next onStart
            // finds no leftover game.
            case R.id.instant_win_dialog_close_button:
                InstantWinSyncManager.instance.gameId = null;
                GSportsInstantWinManager.getInstance().setSelectedFastGame(null);
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // Without an activity the view stays null, and onStart then returns before wiring
        // anything.
        if (getActivity() != null) {
            m_thisView = getActivity().getLayoutInflater().inflate(R.layout.instant_win_dialog_fragment, null, false);
        }
        dialogBuilder.setView(m_thisView);

        return dialogBuilder.create();
    }

    public void onInstantWinPlaceBet() {
        // The static flag is set before calling the listener, so further presses or Enter do
        // nothing while it is true; this class only sets it and never clears it.
        if (m_listener != null && m_totalPrice != null && !GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess) {
            GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess = true;
            m_listener.instantWinPlaceBet(m_totalPrice, GSportsInstantWinManager.getInstance().getNumberOfSelectedTickets());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        final AlertDialog dialog = (AlertDialog) getDialog();

        // Every step below needs both the dialog and the view inflated in onCreateDialog.
        if (dialog == null || m_thisView == null) {
            return;
        }

        // Any exception thrown during setup ends onStart silently and leaves the remaining steps
        // undone.
        try {
            // Outside touches do not dismiss, so closing goes through the close button or
            // Back/Delete, which also clear the game selection.
            dialog.setCanceledOnTouchOutside(false);

            View closeButton = m_thisView.findViewById(R.id.instant_win_dialog_close_button);
            View validateButton = m_thisView.findViewById(R.id.instant_win_validate_button);
            if (closeButton != null) {
                closeButton.setOnClickListener(this);
            }
            if (validateButton != null) {
                validateButton.setOnClickListener(this);
            }
            numberPicker = m_thisView.findViewById(R.id.instant_win_nb_ticket_picker);

            if (numberPicker == null) {
                return;
            }

            Context context = getContext();
            if (context == null) {
                return;
            }

            String minNumberOfTickets = PreferencesUtils.getString(context, "minNumberOfTickets");
            String maxNumberOfTickets = PreferencesUtils.getString(context, "maxNumberOfTickets");

            FastGame fastGame = null;
            Realm realm = null;
            try {
                realm = RealmProvider.getInstance().getRealm();
                Long gameId = InstantWinSyncManager.instance.gameId;

                // Without a game id no game is loaded: the manager gets null, the total stays null
                // and the bet cannot be placed.
                if (gameId != null) {
                    fastGame = realm.where(FastGame.class)
                            .equalTo("id", gameId)
                            .findFirst();
                    if (fastGame != null) {
                        // The managed object is copied out before the Realm is closed in finally,
                        // because a managed Realm object cannot be read once its Realm is closed.
                        fastGame = realm.copyFromRealm(fastGame);
                    }
                }
            } finally {
                if (realm != null && !realm.isClosed()) {
                    realm.close();
                }
            }
            // Prepare properties
            final GSportsInstantWinManager instantWinManager = GSportsInstantWinManager.getInstance();
            if (instantWinManager == null) {
                return;
            }

            instantWinManager.setSelectedFastGame(fastGame);

            if (fastGame != null) {
                final TextView numberOfTicketsDescription = m_thisView.findViewById(R.id.instant_win_number_of_tickets_description);
                if (numberOfTicketsDescription != null) {
                    numberOfTicketsDescription.append(" " + fastGame.getName() + ".");
                }
            }

            m_minNbTickets = 1;
            numberPicker.setMinValue(m_minNbTickets);
            // Example: a stored maximum of "5" gives a picker from 1 to 5; a missing or
            // non-numeric value such as "abc" gives 1 to 9.
            if (maxNumberOfTickets != null) {
                try {
                    m_maxNbTickets = Integer.parseInt(maxNumberOfTickets);
                    numberPicker.setMaxValue(m_maxNbTickets);
                } catch (NumberFormatException ex) {
                    numberPicker.setMaxValue(9);
                    m_maxNbTickets = 9;
                }
            } else {
                numberPicker.setMaxValue(9);
                m_maxNbTickets = 9;
            }

            // Use an Array List as a container
            ArrayList<String> displayedTicketNumbers = new ArrayList<>();
            // One string per count, in the same order as the picker values, which the index
            // mapping in onNumberPickerValueChanged relies on.
            for (int i = m_minNbTickets; i <= m_maxNbTickets; i++) {
                displayedTicketNumbers.add(String.valueOf(i));
            }

            // Initialize Picker values
            // Display the numbers from the array list to the number picker
            if (!displayedTicketNumbers.isEmpty()) {
                final String[] ticketArray = displayedTicketNumbers.toArray(new String[0]);
                numberPicker.setDisplayedValues(ticketArray);
                numberPicker.setValue(1);
            }

            // Updates the selected number of tickets and the total price when the picker changes
            numberPicker.setOnValueChangedListener(new DataSyncTask(7, this, instantWinManager));

            // Adds a typed-number mode on top of the picker: digits build up a count, Enter
            // applies it or places the bet, and Back/Delete edits it or closes the dialog.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only key-down events are handled; key-up and other actions fall through to
                    // return false, so the dialog processes them normally.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                        String keyValue = String.valueOf(event.getDisplayLabel());

                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            if (m_numberOfTicketKey == null || m_numberOfTicketKey.length() <= 0 || m_numberOfTicketShortcut == null) {
                                // Enter without a typed number of tickets confirms the bet
                                onInstantWinPlaceBet();

                                return true;
                            }

                            try {
                                // The value is read from the shortcut view, which mirrors
                                // m_numberOfTicketKey. Example with max 9: typed "4" sets the
                                // picker and the manager to 4, while typed "12" is out of range
                                // and is discarded when the buffer is reset. A string too long for
                                // an int throws, which skips the reset and leaves the digits in
                                // place.
                                int value = Integer.parseInt(m_numberOfTicketShortcut.getText().toString());
                                if (value >= m_minNbTickets && value <= m_maxNbTickets) {
                                    numberPicker.setValue(value);
                                    if (instantWinManager != null) {
                                        instantWinManager.setNumberOfSelectedTIckets(value);
                                    }
                                    calculateTotalTicketPrice();
                                }
                                m_numberOfTicketKey = new StringBuilder(); // Reset the StringBuilder
                                if (m_numberOfTicketShortcut != null) {
                                    m_numberOfTicketShortcut.setText("");
                                }
                            } catch (NumberFormatException ex) {
                            }
                            return true;
                        }

                        else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL) {
                            // Only an empty buffer closes the dialog, so Back first erases typed
                            // digits one at a time; closing clears the game the same way as the
                            // close button.
                            if (m_numberOfTicketKey == null || m_numberOfTicketKey.length() == 0) {
                                m_numberOfTicketKey = null; // Means back or delete button was pressed when ticket number is empty
                                InstantWinSyncManager instance = InstantWinSyncManager.instance;
                                if (instance != null) {
                                    instance.gameId = null;
                                }
                                if (instantWinManager != null) {
                                    instantWinManager.setSelectedFastGame(null);
                                }
                                final Dialog currentDialog = getDialog();
                                if (currentDialog != null) {
                                    currentDialog.dismiss();
                                }
                            } else {
                                m_numberOfTicketKey.deleteCharAt(m_numberOfTicketKey.length() - 1);

                                if (m_numberOfTicketShortcut != null) {
                                    m_numberOfTicketShortcut.setText(m_numberOfTicketKey.toString());
                                }
                            }

                            return true;
                        }

                        else if (keyValue.matches("[0-9]")) {
                            // A digit key extends the typed number of tickets
                            if (m_numberOfTicketKey == null) {
                                m_numberOfTicketKey = new StringBuilder();
                            }
                            m_numberOfTicketKey.append(keyValue);

                            if (m_numberOfTicketShortcut != null) {
                                m_numberOfTicketShortcut.setText(m_numberOfTicketKey.toString());
                            }
                            return true;
                        }
                    }

                    return false;
                }
            });

            // The manager is seeded with the picker's current value, so the total shown on opening
            // matches the initial selection before any change.
            instantWinManager.setNumberOfSelectedTIckets(numberPicker.getValue());
            calculateTotalTicketPrice();

            // Typing starts from an empty buffer.
            m_numberOfTicketKey = new StringBuilder();
            m_numberOfTicketShortcut = m_thisView.findViewById(R.id.number_of_ticket_shortcut);

        } catch (Exception ex) {
        }
    }

    /**
     * Static entry point that forwards a picker change to the private handler; i1 is treated as
     * the new picker value.
     */
    public static void dispatchNumberPickerValueChanged(InstantWinDialogFragment fragment, GSportsInstantWinManager instantWinManager,
            NumberPicker instantWinNbTicketPicker, int i, int i1) {
        fragment.onNumberPickerValueChanged(instantWinManager, instantWinNbTicketPicker, i, i1);
    }
}
