/*
 * Shows a dialog that lists the betting-slip selections reported as suspended or closed and lets
 * the user either drop them or cancel the ticket. onCreateDialog inflates the view and creates the
 * event-id list. onStart then sizes the window, wires the two buttons and the key listener, and
 * fills the list. To fill it, each selection is looked up in Realm and turned into an item with a
 * status text. The ids of the listed events are collected while the items are built and passed to
 * the listener on confirmation. The listener is supplied through setListener and cleared after a
 * confirmation, so later confirmations do nothing.
 */
package com.galnorio.sportterminal.ui.sport.bettingSlip.acceptAllChanges;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.event.Odd;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipItem;

import app.data.RealmProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class AcceptAllChangesDialogFragment extends DialogFragment
{
	private View m_thisView;
	private ListView m_acceptAllChangesListView;
	private AcceptAllChangesInterface m_listener;
	/**
	 * Ids of the events shown in the list, one entry per listed item, so an event with several
	 * affected selections appears more than once.
	 */
	private List<Long> m_eventIds;

	/**
	 * Closed takes priority over suspended: a status of 2 on the event, bet type or odd gives the
	 * closed text. Otherwise a bet type or odd at 1, with the event at 0 or 1, gives suspended.
	 * Example: event 1, bet 0, odd 1 gives suspended; event 1, bet 0, odd null gives null, which
	 * means no status text.
	 */
	@Nullable
	private String determineStatus(Event event, Bt bt, @Nullable Odd odd)
	{
		if (event.getStatus() == 2 || bt.getStatus() == 2 || (odd != null && odd.getStatus() == 2))
		{
			return getString(R.string.closed);
		}
		if ((event.getStatus() == 0 || event.getStatus() == 1) && (bt.getStatus() == 1 || (odd != null && odd.getStatus() == 1)))
		{
			return getString(R.string.suspended);
		}

		return null;
	}

	private void displaySuspendedAndClosedEvents()
	{
		ArrayList<AcceptAllChangesItem> acceptAllChangesItems = getAcceptAllChangesItemList();

		AcceptAllChangesArrayAdapter acceptAllChangesArrayAdapter = new AcceptAllChangesArrayAdapter(getActivity(), R.layout.accept_all_changes_item, acceptAllChangesItems);

		m_acceptAllChangesListView.setAdapter(acceptAllChangesArrayAdapter);
	}

	private ArrayList<AcceptAllChangesItem> getAcceptAllChangesItemList()
	{
		ArrayList<AcceptAllChangesItem> acceptAllChangesItems = new ArrayList<>();

		// Selections whose event or bet type is not found in Realm are skipped, so they are
		// neither shown nor included in the ids passed on confirmation.
		for (BettingSlipItem suspendedAndClosedEventItem : GSportEventsManager.getInstance().getSuspendedAndClosedEvents())
		{
			Event event = RealmProvider.getInstance().getRealm().where(Event.class).equalTo("id", suspendedAndClosedEventItem.getEventId()).findFirst();
			if (event == null)
			{
				continue;
			}

			Bt bt = event.getBts().where().equalTo("id", suspendedAndClosedEventItem.getBetId()).findFirst();
			if (bt == null)
			{
				continue;
			}

			Odd odd;

			// With a line, the odd must match both name and line; without one, the first odd with
			// that name is taken. When nothing matches, odd stays null and the item gets no line,
			// price or odd name.
			if (!TextUtils.isEmpty(suspendedAndClosedEventItem.getOddLine()))
			{
				odd = bt.getOdds().where().equalTo("n", suspendedAndClosedEventItem.getOddName()).and().equalTo("l", suspendedAndClosedEventItem.getOddLine()).findFirst();
			}
			else
			{
				odd = bt.getOdds().where().equalTo("n", suspendedAndClosedEventItem.getOddName()).findFirst();
			}

			String status = determineStatus(event, bt, odd);

			// Odd names are stored as the keys with empty values; the sport cell displays the
			// keys.
			TreeMap<String, String> oddCks = new TreeMap<>();

			if (odd != null && odd.getName() != null)
			{
				oddCks.put(odd.getName(), "");
			}

			AcceptAllChangesItem acceptAllChangesItem;

			acceptAllChangesItem = new AcceptAllChangesItem(event.getGn(), event.getHome(), event.getAway(), event.getTime(), bt.getName(), String.valueOf(bt.getId()),
			        odd != null ? odd.getLine() : null, oddCks, odd != null ? odd.getPrice() : null, status, GSportProductManager.EProductType.SPORTS, event.getId());

			acceptAllChangesItems.add(acceptAllChangesItem);

			m_eventIds.add(event.getId());
		}

		return acceptAllChangesItems;
	}

	/**
	 * Does nothing when no listener is set, and the dialog then stays open.
	 */
	private void closeTicket(AlertDialog dialog, View view)
	{
		if (m_listener != null)
		{
			m_listener.cancelTicket();
			dialog.dismiss();
		}
	}

	/**
	 * The listener is cleared after confirming, so a second click or an Enter press cannot send
	 * the ids twice.
	 */
	private void validateRemoval(AlertDialog dialog, View view)
	{
		if (m_listener != null)
		{
			m_listener.confirmRemoveSuspendedAndClosedEvents(m_eventIds);
			m_listener = null;
			dialog.dismiss();
		}
	}

	/**
	 * Only the up action is handled, so one press triggers one response. Enter confirms like the
	 * validate button and consumes the key even when no listener is set. Back and Del cancel the
	 * ticket like the close button. Any other key returns false and falls through to the dialog's
	 * default handling.
	 */
	public boolean handleKey(AlertDialog dialog, DialogInterface iDialog, int keyCode, KeyEvent keyEvent)
	{
		if (keyEvent.getAction() == MotionEvent.ACTION_UP)
		{
			if (keyCode == KeyEvent.KEYCODE_ENTER)
			{
				if (m_listener != null)
				{
					m_listener.confirmRemoveSuspendedAndClosedEvents(m_eventIds);
					m_listener = null;
					dialog.dismiss();
				}
				return true;
			}

			if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL) && m_listener != null && getDialog() != null)
			{
				m_listener.cancelTicket();
				getDialog().dismiss();
				return true;
			}
		}

		return false;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		super.onCreateDialog(savedInstanceState);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if (getActivity() != null)
		{
			LayoutInflater inflater = getActivity().getLayoutInflater();
			m_thisView = inflater.inflate(R.layout.accept_all_changes_dialog_fragment, null);
		}

		// Created here, before onStart fills it, so each newly created dialog starts with an empty
		// list.
		m_eventIds = new ArrayList<>();

		builder.setView(m_thisView);

		return builder.create();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		AlertDialog thisDialog = (AlertDialog) getDialog();

		if (thisDialog != null)
		{
			// The window gets a fixed width from resources and a height that wraps its content.
			int dialogWidth = getResources().getDimensionPixelSize(R.dimen.accept_all_changes_dialog_fragment_width);
			if (getDialog().getWindow() != null)
			{
				getDialog().getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
			}

			m_acceptAllChangesListView = m_thisView.findViewById(R.id.accept_all_changes_dialog_list);

			View closeTicketButton = m_thisView.findViewById(R.id.accept_all_changes_dialog_close_button);
			closeTicketButton.setOnClickListener(view -> closeTicket(thisDialog, view));

			View validateButton = m_thisView.findViewById(R.id.accept_all_changes_validate_button);
			validateButton.setOnClickListener(view -> validateRemoval(thisDialog, view));

			thisDialog.setOnKeyListener((iDialog, keyCode, keyEvent) -> handleKey(thisDialog, iDialog, keyCode, keyEvent));

			// Runs after the list view has been found. It also appends to m_eventIds, so each run
			// adds the listed ids again.
			displaySuspendedAndClosedEvents();
		}
	}

	public void setListener(AcceptAllChangesInterface listener)
	{
		m_listener = listener;
	}

	public interface AcceptAllChangesInterface
	{
		void confirmRemoveSuspendedAndClosedEvents(List<Long> eventToRemoveIds);

		void cancelTicket();
	}
}
