package com.galnorio.sportterminal.ui.sport.bettingSlip;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.sportterminal.R;

import app.data.RealmProvider;

import io.realm.Realm;

/**
 * One selection of the sport betting slip (layout bet_slip_item): the event, the bet type and the
 * odd picked, with its price. The placeholder row made by makeHtmlPlaceholder holds no selection:
 * the adapter shows the bet builder widget there.
 */
public class BettingSlipItem
{
	/**
	 * Implemented by the betting slip: an item asks it to load an event missing from the database,
	 * and a tap on a changed price accepts all changes.
	 */
	public interface BetSlipItemInterface
	{
		void doAcceptAllChanges(boolean updateServer);

		void loadNewEvent(String eventId);
	}

	private final long m_eventId;
	private final long m_betId;
	private final String m_oddName;
	private final String m_oddLine;
	private final String m_oddPrice;
	private final String m_eventGameNumber;
	/**
	 * Only makeHtmlPlaceholder sets this.
	 */
	private boolean m_isHtmlRow;
	// The price a risk team gave the selection while the bet waits for authorization.
	private String m_riskTeamOddPrice;
	private boolean m_isOldPriceVisible;
	private String m_oldScore;
	private BetSlipItemInterface m_listener;
	/**
	 * Set once the slip has been asked to load the event, so each redraw of the row doesn't ask
	 * again.
	 */
	private boolean m_isEventRequested;
	// The row this item was last drawn on; the adapter recycles rows, so it may show another item.
	private View m_cellView;

	public BettingSlipItem(long eventId, long betId, String oddName, String oddLine, String oddPrice, String eventGameNumber)
	{
		m_eventId = eventId;
		m_betId = betId;
		m_oddName = oddName;
		m_oddLine = oddLine;
		m_oddPrice = oddPrice;
		m_eventGameNumber = eventGameNumber;
	}

	public static BettingSlipItem makeHtmlPlaceholder()
	{
		// The ids are zero and the texts null; only m_isHtmlRow marks this item, so getters on it
		// return no selection.
		BettingSlipItem item = new BettingSlipItem(0, 0, null, null, null, null);
		item.m_isHtmlRow = true;
		return item;
	}

	public boolean isHtmlRow() { return m_isHtmlRow; }

	public long getEventId() { return m_eventId; }

	public long getBetId() { return m_betId; }

	public String getOddName() { return m_oddName; }

	public String getOddLine() { return m_oddLine; }

	/**
	 * The price the bet is placed at: the risk team's price while one is set.
	 */
	public String getOddPrice() { return m_riskTeamOddPrice != null ? m_riskTeamOddPrice : m_oddPrice; }

	public String getEventGameNumber() { return m_eventGameNumber; }

	public void setBetSlipItemListener(BetSlipItemInterface listener) { m_listener = listener; }

	public void setRiskTeamOddPrice(String riskTeamOddPrice) { m_riskTeamOddPrice = riskTeamOddPrice; }

	public void setIsOldPriceVisible(boolean isOldPriceVisible)
	{
		m_isOldPriceVisible = isOldPriceVisible;
		refreshCellView();
	}

	/**
	 * Shows the risk team's price, with the selection's own price struck through beside it.
	 */
	public void configureCellViewForRiskTeamPrice()
	{
		// The struck-through price shows only while a risk team price is set.
		m_isOldPriceVisible = m_riskTeamOddPrice != null;
		refreshCellView();
	}

	/**
	 * Drops the risk team's price when the authorization ends, so the selection's own price shows.
	 */
	public void clearItemFromAuthorization()
	{
		m_riskTeamOddPrice = null;
		m_isOldPriceVisible = false;
		refreshCellView();
	}

	public void displayOldScore(String oldScore)
	{
		m_oldScore = oldScore;
		refreshCellView();
	}

	public void hideOldScore()
	{
		m_oldScore = null;
		refreshCellView();
	}

	private void refreshCellView()
	{
		// The keyed tag names the item last drawn on that row. A row recycled for another item is
		// left alone.
		if (m_cellView != null && m_cellView.getTag(R.id.betting_slip_item_bin) == this)
		{
			configureCellView(m_cellView);
		}
	}

	/**
	 * Fills the row from the event in the database. An event not there yet shows its game number
	 * only, and the betting slip is asked once to load it.
	 */
	public void configureCellView(View view)
	{
		m_cellView = view;
		// The row's keyed tag is what refreshCellView checks. The bin's plain tag, set at the end,
		// is what the click listener reads.
		view.setTag(R.id.betting_slip_item_bin, this);

		String teams = null;
		String betName = null;
		// The try block closes the Realm. The texts are copied out as strings before that, because
		// objects read from a closed Realm can't be used.
		try (Realm realm = RealmProvider.getInstance().getRealm())
		{
			Event event = realm.where(Event.class).equalTo("id", m_eventId).findFirst();
			if (event != null)
			{
				teams = event.getHome() + " - " + event.getAway();
				Bt bet = event.getBts().where().equalTo("id", m_betId).findFirst();
				betName = bet != null ? bet.getName() : null;
			}
		}
		// With no listener, nothing is asked and the flag stays unset, so a listener set later
		// still gets asked.
		if (teams == null && m_listener != null && !m_isEventRequested)
		{
			m_isEventRequested = true;
			m_listener.loadNewEvent(String.valueOf(m_eventId));
		}

		((TextView) view.findViewById(R.id.betting_slip_item_game_number)).setText(m_eventGameNumber);
		((TextView) view.findViewById(R.id.betting_slip_item_teams)).setText(teams != null ? teams : "");
		// For example, name "Home" with line "1.5" gives "Home (1.5)", and with bet name
		// "Handicap" it gives "Handicap: Home (1.5)". A null or empty line gives the name alone.
		String oddLabel = m_oddLine != null && !m_oddLine.isEmpty() ? m_oddName + " (" + m_oddLine + ")" : m_oddName;
		((TextView) view.findViewById(R.id.betting_slip_item_odd_name)).setText(betName != null ? betName + ": " + oddLabel : oddLabel);
		((TextView) view.findViewById(R.id.betting_slip_item_odd_price)).setText(getOddPrice());

		TextView oldPrice = view.findViewById(R.id.betting_slip_item_old_odd_price);
		oldPrice.setText(m_oddPrice);
		// The flag is OR-ed in, so other paint flags are kept and every row's old price is struck
		// through.
		oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		oldPrice.setVisibility(m_isOldPriceVisible ? View.VISIBLE : View.GONE);
		// A tap on the struck-through price accepts every change on the slip, not just this one,
		// and passes true so the server is updated too.
		oldPrice.setOnClickListener(v -> {
			if (m_listener != null)
			{
				m_listener.doAcceptAllChanges(true);
			}
		});

		TextView oldScore = view.findViewById(R.id.betting_slip_item_old_score);
		oldScore.setText(m_oldScore);
		oldScore.setVisibility(m_oldScore != null ? View.VISIBLE : View.GONE);

		View bin = view.findViewById(R.id.betting_slip_item_bin);
		bin.setTag(this);
	}
}
