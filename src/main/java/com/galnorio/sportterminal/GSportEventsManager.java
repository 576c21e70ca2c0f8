/*
 * Keeps one shared betting-slip state for a sports terminal: plain selections keyed by String[]
 * arrays and mapped to their Event, bet-builder bookings keyed by booked event id, and a
 * SparseArray of highlighted odds keyed by list row position. updateBettingSlipEvents and the
 * updateBetbuilderBettingSlipEvents overloads toggle or add entries under the branch's selection
 * limit, then tell every registered listener and the single data listener. The row-keyed odds are
 * re-keyed whenever rows are inserted, removed or hidden by the pre-match filter. Before an order,
 * saveTempBetEventsInformations copies the slip into detached objects,
 * saveLastBetEventsInformations promotes that copy to the last bet, and loadLastBet replays it
 * back onto the slip.
 */
package com.galnorio.sportterminal;

import android.util.SparseArray;

import app.data.RealmProvider;
import app.data.TerminalSession;

import util.MessageBuilder;

import com.galnorio.common.data.terminal.Branch;
import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.event.Odd;
import com.galnorio.sportterminal.bet.NextBonusOrder;
import com.galnorio.sportterminal.ui.betBuilder.BetBuilderEventBooked;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipItem;
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventItem;

import io.realm.Case;
import io.realm.Realm;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bet-builder map is a ConcurrentHashMap; the other collections here are plain HashMap,
 * ArrayList and SparseArray instances and carry no locking.
 */
public class GSportEventsManager
{

	/**
	 * Created on the first getInstance call and not replaced afterwards, since initInstance only
	 * runs while it is null.
	 */
	private static GSportEventsManager 	s_singletonInstance;

	/**
	 * Keys are list row positions. Each value, built in updateBettingSlipEvents, is {element id,
	 * event id, clicked odd family value, event status}, and the filter shifts read index 3 to
	 * find status "0" rows.
	 */
	private SparseArray<String[]>  				m_selectedOdds;

	/**
	 * Bet-builder bookings keyed by the booked event's id, so one event holds at most one booking
	 * here. It is public and also returned by getBettingSlipBetbuilderEvents, so outside code can
	 * change it directly.
	 */
	public final ConcurrentHashMap<Long, BetBuilderEventBooked> m_bettingSlipBetbuilderEvents = new ConcurrentHashMap<>();
	/**
	 * Each key is {event id, bet id, odd code, odd line, price, gn, flag}, all as strings; index 6
	 * starts at "0" and becomes "1" once an authorization price is applied. Java arrays use
	 * identity for equals and hashCode, so a lookup needs the very same array instance, which is
	 * why keys are found by iterating and comparing index 0.
	 */
	public final Map<String[], Event>			m_bettingSlipEvents = new HashMap<>();
	/**
	 * Registered views; addSportEventsListener skips duplicates, so each one gets a single call
	 * per change.
	 */
	private final List<GSportEventsManagerInterface> m_listeners = new ArrayList<>();
	/**
	 * Single receiver of slip counts and amounts; every forward checks it for null, so with none
	 * set those updates are dropped.
	 */
	private BettingSlipDataManagerInterface m_betSlipDataListener = null;
	private boolean m_isEventSelectedMovedUp = false;
	private LastBet m_lastBetEventsInformations;
	/**
	 * Staging copy filled by saveTempBetEventsInformations and read by
	 * saveLastBetEventsInformations.
	 */
	private TempBet m_tempBetEventsInformations;
	/**
	 * Same shape as the last bet and cleared in place by clearReprintBet.
	 */
	private LastBet m_reprintBetInformations;
	private SportEventItem m_selectedEvent = null;
	/**
	 * Only the value "prematch" changes how selected odds are keyed; any other value counts as no
	 * filter.
	 */
	private String m_filterType = "all";
	private boolean m_areEventsDisplayed = false;
	/**
	 * Number of live rows ahead of the pre-match rows; both filter shifts move keys by exactly
	 * this amount.
	 */
	private int m_nbLives = 0;
	private boolean m_isSelectedEventToRemove = false;
	private boolean m_isOddMoreOptionsFragmentDisplayed = false;
	private boolean m_isExecuteOrderTimeoutStarted = false;
	private String m_totalOdds = "0";
	private String m_timeoutGuidCanceled = null;
	private String m_bookingCode;
	private NextBonusOrder m_nextBonusOrder = null;
	/**
	 * Scratch slot for the row-shift methods: it carries a value displaced by append on to the
	 * next step, and each of those methods sets it back to null when done.
	 */
	private String[] m_oddSelectionOverwritten;
	private Double m_newRiskTeamAmount;
	/**
	 * Prices keyed by event id as text; it stays null until setNewRiskTeamOddPrices is called, and
	 * updateNewRiskTeamOddPrices does nothing while it is null.
	 */
	private Map<String, String> m_newRiskTeamOddPrices;
	private List<BettingSlipItem> m_suspendedAndClosedEvents;

/**
 * Snapshot of a placed bet: detached events, selections keyed by their row index in
 * m_lastBetOrderRows, bet-builder rows, and the stake, total stake, payout, barcode, order id and
 * time set by saveLastBetEventsInformations.
 */
public static class LastBet
{
	public String				m_barcode;
	public final Map<Integer, String[]> m_lastBetSelections = new HashMap<>();
	public final List<Event>	m_lastBetOrderRows = new ArrayList<>();
	public final List<BetBuilderEventBooked>	m_lastBetBuilderOrderRows = new ArrayList<>();
	/**
	 * Private, yet written by saveLastBetEventsInformations and clearReprintBet, because a nested
	 * class's private members are open to the enclosing class.
	 */
	private String				m_payout;
	public Long					m_orderId;
	public Date					m_time;
	public String				m_stake;
	/**
	 * Stake plus any bonus, as formatted by saveLastBetEventsInformations; it equals m_stake when
	 * no bonus order is set.
	 */
	public String				m_total_stake;
	public Map<String,String> m_liveInfos = new HashMap<>();
}

	/**
	 * The private constructor means only this class builds one. Selections and order rows use the
	 * same index pairing as LastBet, so they can be copied over with putAll and addAll.
	 */
	public static class TempBet {
		private final Map<Integer, String[]> m_lastBetSelections = new HashMap<>();
		private final List<Event>	m_lastBetOrderRows = new ArrayList<>();
		public final List<BetBuilderEventBooked> m_lastBetBuilderOrderRows = new ArrayList<>();

		private TempBet() {}
	}

/**
 * Implemented by views that draw the slip; each method is called once per registered listener.
 */
public interface GSportEventsManagerInterface
{
	void addBettingSlipView(long eventId, long betId, String oddCode, String oddFamily, String oddPrice, String eventGn);
	void addBetbuilderEventToBettingSlip(BetBuilderEventBooked betBuilderEvent);
	void addBetbuilderEventsToBettingSlip(List<BetBuilderEventBooked> betBuilderEvents);
	void removeBettingSlipView(long eventId);
	void showMaxSelectionError();
}

/**
 * Only one can be set at a time, through setBettingSlipDataListener.
 */
public interface BettingSlipDataManagerInterface
{
	void getBasicBettingSlipData(Integer nbSelection);
	void removeEventFromBetbuilderWidget(Long eventId);
	void updateBettingSlipAmount(Double sportTotal, boolean isOuvertureBookmakerAvaillable);
	void updateAllBetbuilderEvents();
}

String TAG = "GSportEventsManager";

/**
 * Builds the instance on first use through initInstance, so the containers it allocates are in
 * place before any caller sees the instance.
 */
public static GSportEventsManager getInstance()
{
	if(s_singletonInstance == null)
	{
		initInstance();
	}
	return s_singletonInstance;
}

/**
 * m_selectedOdds and the three bet snapshots have no initializer and start null, so they are
 * filled here right after construction.
 */
private static void initInstance()
{
	s_singletonInstance = new GSportEventsManager();
	s_singletonInstance.m_selectedOdds = new SparseArray<>();
	s_singletonInstance.m_lastBetEventsInformations = new LastBet();
	s_singletonInstance.m_tempBetEventsInformations = new TempBet();
	s_singletonInstance.m_reprintBetInformations = new LastBet();
}

/**
 * Shifts pre-match selections (event status "0") forward by m_nbLives, undoing
 * updateSelectedOddsWithPreMatchFilter. It walks keys from highest to lowest so a moved entry does
 * not land on one not yet visited. If the target key is taken, the occupant (a live selection
 * that the pre-match filter moved there) takes the freed key, so no selection is dropped.
 */
private void updateSelectedOddsWithLiveOrNoFilter()
{
	// Example: with m_nbLives 2 and pre-match keys 0 and 1, key 1 moves to 3 first, then key 0
	// moves to 2.
	for(int i = m_selectedOdds.size() - 1; i >= 0; i--)
	{
		int 	oddIndex = m_selectedOdds.keyAt(i);
		String[] oddSelection = m_selectedOdds.get(oddIndex);

		// Index 3 holds the event status captured when the odd was selected, so only status "0"
		// rows move and the others keep their key.
		if(oddSelection[3].compareTo("0") == 0)
		{
			int 	newPosition = oddIndex + m_nbLives;
			// The occupant is read before append, because append on a taken key replaces its value
			// the same way put does.
			m_selectedOdds.delete(oddIndex);
			String[] occupant = m_selectedOdds.get(newPosition);
			m_selectedOdds.append(newPosition, oddSelection);
			if(occupant != null)
				m_selectedOdds.append(oddIndex, occupant);
		}
	}
}

/**
 * Shifts pre-match selections back by m_nbLives when the pre-match filter hides the live rows
 * above them. Example: with 3 lives, key 5 becomes key 2. A live selection on the target key takes
 * the freed key, so it is kept and the array keeps its size.
 */
private void updateSelectedOddsWithPreMatchFilter()
{
	for(int i = 0; i < m_selectedOdds.size(); i++)
	{
		int 	oddIndex = m_selectedOdds.keyAt(i);
		String[] oddSelection = m_selectedOdds.get(oddIndex);
		if(oddSelection[3].compareTo("0") == 0)
		{
			// A key smaller than m_nbLives gives a negative position, which SparseArray stores
			// like any other int key.
			int newPosition = oddIndex - m_nbLives;
			m_selectedOdds.delete(oddIndex);
			String[] occupant = m_selectedOdds.get(newPosition);
			m_selectedOdds.append(newPosition, oddSelection);
			if(occupant != null)
				m_selectedOdds.append(oddIndex, occupant);
		}
	}
}

public void addSportEventsListener(GSportEventsManagerInterface listener)
{
	// The contains check keeps a listener from being registered twice and notified twice per
	// change.
	if(!m_listeners.contains(listener))
		m_listeners.add(listener);
}

/**
 * Resets the fields in place instead of replacing the object, so a LastBet already taken from
 * getReprintBet sees the cleared state.
 */
public void clearReprintBet()
{
	m_reprintBetInformations.m_lastBetSelections.clear();
	m_reprintBetInformations.m_lastBetOrderRows.clear();
	m_reprintBetInformations.m_lastBetBuilderOrderRows.clear();
	m_reprintBetInformations.m_stake = null;
	m_reprintBetInformations.m_total_stake = null;
	m_reprintBetInformations.m_time = null;
	m_reprintBetInformations.m_orderId = null;
	m_reprintBetInformations.m_barcode = null;
	m_reprintBetInformations.m_payout = null;
	m_reprintBetInformations.m_liveInfos.clear();
}

public void clearTempBetEventsInformation()
{
	m_tempBetEventsInformations.m_lastBetOrderRows.clear();
	m_tempBetEventsInformations.m_lastBetSelections.clear();
	m_tempBetEventsInformations.m_lastBetBuilderOrderRows.clear();
}

/**
 * Picks, by sport name and event status, the first bet that MessageBuilder.compareBetCode matches
 * against a fixed code for that sport. Only Soccer, Rugby, Basketball and Tennis search at status
 * 1 as well as status 0. The empty branches for other statuses, the IceHokey, F1 and Badminton
 * cases, any unlisted sport name, and a null event or sport name all leave the result null.
 */
public Bt find1X2BestBet(Event event)
{
	Bt bet = null;
	// The name is checked for null first, because a switch on a null String throws
	// NullPointerException.
	if(event != null && event.getSportName() != null)
		switch(event.getSportName())
		{
		case "Cricket":
			if(event.getStatus() == 1);
			else if(event.getStatus() == 0)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "3203210") == 0)
					{
						bet = j;
						break;
					}
			}
			break;
		case "Baseball":
			if(event.getStatus() == 1);
			else if(event.getStatus() == 0)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "320330") == 0)
					{
						bet = j;
						break;
					}
			}
			break;
		case "IceHokey":
			if(event.getStatus() == 1);
			else if(event.getStatus() == 0);
			break;
		case "Winter sports":
			if(event.getStatus() == 1);
			else if(event.getStatus() == 0)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "3203140") == 0)
					{
						bet = j;
						break;
					}
			}
			break;
		case "Motor sport":
			if(event.getStatus() == 1);
			else if(event.getStatus() == 0)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "3203110") == 0)
					{
						bet = j;
						break;
					}
			}
			break;
		case "Football":
			if(event.getStatus() == 1);
			else if(event.getStatus() == 0)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "3203160") == 0)
					{
						bet = j;
						break;
					}
			}
			break;
		case "Soccer":
			if(event.getStatus() == 1)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "32311") == 0)
					{
						bet = j;
						break;
					}
			}
			else if(event.getStatus() == 0)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "310310") == 0)
					{
						bet = j;
						break;
					}
			}
			break;
		case "Bowls":
			if(event.getStatus() == 1);
			else if(event.getStatus() == 0)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "3203320") == 0)
					{
						bet = j;
						break;
					}
			}
			break;
		case "Golf":
			if(event.getStatus() == 1);
			else if(event.getStatus() == 0)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "310390") == 0)
					{
						bet = j;
						break;
					}
			}
			break;
		case "Rugby":
			if(event.getStatus() == 1)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "323121") == 0)
					{
						bet = j;
						break;
					}
			}
			else if(event.getStatus() == 0)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "3103120") == 0)
					{
						bet = j;
						break;
					}
			}
			break;
		case "MMA":
			if(event.getStatus() == 1);
			else if(event.getStatus() == 0)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "32031170") == 0)
					{
						bet = j;
						break;
					}
			}
			break;
		case "Boxing":
			if(event.getStatus() == 1);
			else if(event.getStatus() == 0)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "3203100") == 0)
					{
						bet = j;
						break;
					}
			}
			break;
		case "Volleyball":
			if(event.getStatus() == 1);
			else if(event.getStatus() == 0)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "3203230") == 0)
					{
						bet = j;
						break;
					}
			}
			break;
		case "Handball":
			if(event.getStatus() == 1);
			else if(event.getStatus() == 0)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "310360") == 0)
					{
						bet = j;
						break;
					}
			}
			break;
		case "Waterpolo":
			if(event.getStatus() == 1);
			else if(event.getStatus() == 0)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "3103260") == 0)
					{
						bet = j;
						break;
					}
			}
			break;
		case "Squash":
			if(event.getStatus() == 1);
			else if(event.getStatus() == 0)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "3203370") == 0)
					{
						bet = j;
						break;
					}
			}
			break;
		case "Table tennis":
			if(event.getStatus() == 1);
			else if(event.getStatus() == 0)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "3203200") == 0)
					{
						bet = j;
						break;
					}
			}
			break;
		case "Snooker":
			if(event.getStatus() == 1);
			else if(event.getStatus() == 0)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "3203190") == 0)
					{
						bet = j;
						break;
					}
			}
			break;
		case "Darts":
			if(event.getStatus() == 1);
			else if(event.getStatus() == 0)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "3103220") == 0)
					{
						bet = j;
						break;
					}
			}
			break;
		case "F1":
			if(event.getStatus() == 1);
			else if(event.getStatus() == 0);
			break;
		case "Basketball":
			if(event.getStatus() == 1)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "32321") == 0)
					{
						bet = j;
						break;
					}
			}
			else if(event.getStatus() == 0)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "3225320") == 0)
					{
						bet = j;
						break;
					}
			}
			break;
		case "Tennis":
			if(event.getStatus() == 1)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "3710351") == 0)
					{
						bet = j;
						break;
					}
			}
			else if(event.getStatus() == 0)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "320350") == 0)
					{
						bet = j;
						break;
					}
			}
			break;
		case "Futsal":
			if(event.getStatus() == 1);
			else if(event.getStatus() == 0)
			{
				for(Bt j : event.getBts())
					if(MessageBuilder.compareBetCode(j, "3103290") == 0)
					{
						bet = j;
						break;
					}
			}
			break;
		case "Badminton":
			if(event.getStatus() == 1);
			else if(event.getStatus() == 0);
			break;
		}
	return bet;
}

/**
 * Looks up the selected event in Realm by id, then the bet with odd.getBetId() inside it. It
 * returns a detached copy, so the result stays usable after finally closes the Realm. It returns
 * null when odd or the selected event is null, or when the event or bet is missing.
 */
public Bt findBtByOdd(Odd odd)
{
	Bt result = null;
	Realm r=null;

	try
	{
		// Opened before the null checks, so the early returns still pass through finally and close
		// it.
		r = RealmProvider.getInstance().getRealm();
		if(odd == null || m_selectedEvent == null)
			return null;

		Event eventQuery = r.where(Event.class).equalTo("id", m_selectedEvent.getEventId()).findFirst();
		if(eventQuery == null)
			return null;

		Bt queryResult = eventQuery.getBts().where().equalTo("id", odd.getBetId()).findFirst();
		if(queryResult != null)
			result = r.copyFromRealm(queryResult);
	}
	finally
	{
		RealmProvider.close(r);
	}

	return result;
}

/**
 * Matches the odd name, and also the line when hdp is non-empty, both ignoring case; it returns
 * the first match, or null when bt is null or nothing matches. Without hdp the list is first
 * checked with isValid, so an invalidated list gives null instead of running a query.
 */
public Odd findOddBetType(Bt bt, String code, String hdp)
{
	Odd odd = null;
	if(bt != null)
	{
		if(hdp != null && !hdp.isEmpty())
		{
			odd = bt.getOdds().where().equalTo("n", code, Case.INSENSITIVE).and().equalTo("l", hdp, Case.INSENSITIVE).findFirst();
		}
		else
		{
			if(bt.getOdds().isValid())
			{
				odd = bt.getOdds().where().equalTo("n", code, Case.INSENSITIVE).findFirst();
			}
		}
	}
	return odd;
}

/**
 * Replays the saved last bet into the live slip. Each saved selection is looked up again in Realm
 * by event id, bet id, odd code and line and re-added through updateBettingSlipEvents. The
 * bet-builder rows are then re-added in one batch, and the saved stake is pushed to the data
 * listener.
 */
public void loadLastBet()
{
	Realm r=null;
	try
	{
		r = RealmProvider.getInstance().getRealm();

		for(Entry<Integer, String[]> s : m_lastBetEventsInformations.m_lastBetSelections.entrySet())
		{
			String[] selection = s.getValue();
			// Selections written by saveTempBetEventsInformations have seven entries, with "-100"
			// at indexes 4 and 5 and null at 6; shorter arrays are skipped.
			if(selection != null && selection.length >= 6)
			{
				try
				{
					Long eventId = Long.parseLong(selection[0]);
					Event e = r.where(Event.class).equalTo("id", eventId).findFirst();
					if(e != null)
					{
						Long betId = Long.parseLong(selection[1]);
						Bt b = e.getBts().where().equalTo("id", betId).findFirst();
						if(b != null)
						{
							String oddFamily = selection[3];
							Odd o;
							if(oddFamily != null && !oddFamily.isEmpty())
							{
								o = b.getOdds().where().equalTo("n", selection[2]).and().equalTo("l", selection[3]).findFirst();
							}
							else
							{
								o = b.getOdds().where().equalTo("n", selection[2]).findFirst();
							}

							if(o != null)
							{
								// With saved data this passes -100 as both type and elementId, so
								// the odd, bet and event status check no longer decides in
								// updateBettingSlipEvents, and no row-keyed selected odd is added;
								// the family argument is null.
								int rowStatus = Integer.parseInt(selection[4]);
								int oddStatus = Integer.parseInt(selection[5]);
								String oddSelection = (selection.length > 6) ? selection[6] : null;
								updateBettingSlipEvents(e, b, o, rowStatus, oddStatus, oddSelection);
							}
						}
					}
				}
				catch(NumberFormatException nfe)
				{
					// A malformed number drops only that selection, and the loop carries on with
					// the rest.
					nfe.printStackTrace();
				}
			}
		}
	}
	finally
	{
		RealmProvider.close(r);
	}

	// Built after the Realm block; null rows are dropped, and the batch call is skipped when none
	// remain.
	List<BetBuilderEventBooked>lastBetbuilderEvent = new ArrayList<>();
	for(BetBuilderEventBooked betBuilderEventToAdd : m_lastBetEventsInformations.m_lastBetBuilderOrderRows)
	{
		if(betBuilderEventToAdd != null)
		{
			lastBetbuilderEvent.add(betBuilderEventToAdd);
		}
	}
	if(!lastBetbuilderEvent.isEmpty())
	{
		updateBetbuilderBettingSlipEvents(lastBetbuilderEvent);
	}

	// Init stake
	Double stake;
	try
	{
		// A null or unparsable stake falls back to 0, since Double.parseDouble throws for both and
		// the catch takes any Exception.
		stake = Double.parseDouble(m_lastBetEventsInformations.m_stake);
	}
	catch(Exception e)
	{
		stake = 0D;
	}
	updateStakeAmount(stake, false);
}

/**
 * Moves each key at or below position down by one, going from the highest key down. When append
 * lands on a taken key, the value it replaced waits in m_oddSelectionOverwritten and is the one
 * moved on the next step, without deleting that key first. Example with position 5: keys 2:A and
 * 3:B become 1:A and 2:B.
 */
public void pullSelectedOddsUpInFunctionOfTheUnselectedItem(int position)
{
	for(int i = m_selectedOdds.size() - 1; i >= 0; i--)
	{
		int 	oddIndex = m_selectedOdds.keyAt(i);
		String[] oddSelection = m_oddSelectionOverwritten == null ? m_selectedOdds.get(oddIndex) : m_oddSelectionOverwritten;
		if(oddIndex <= position)
		{
			int newPosition = oddIndex - 1;
			if(m_oddSelectionOverwritten == null)
				m_selectedOdds.delete(oddIndex);
			m_oddSelectionOverwritten = (m_selectedOdds.get(newPosition) != null) ? m_selectedOdds.get(newPosition) : null;
			m_selectedOdds.append(newPosition, oddSelection);
		}
	}
	m_oddSelectionOverwritten = null;
}

/**
 * Same walk as the pull, but each key at or below position moves up by one and is always deleted
 * first. Example with position 5: 3:B goes to 4, then 2:A goes to 3.
 */
public void pushSelectedOddsDownInFunctionOfTheSelectedItem(int position)
{
	for(int i = m_selectedOdds.size() - 1; i >= 0; i--)
	{
		int 	oddIndex = m_selectedOdds.keyAt(i);
		String[] oddSelection = m_oddSelectionOverwritten == null ? m_selectedOdds.get(oddIndex) : m_oddSelectionOverwritten;
		if(oddIndex <= position)
		{
			int newPosition = oddIndex + 1;
			m_selectedOdds.delete(oddIndex);

			m_oddSelectionOverwritten = (m_selectedOdds.get(newPosition) != null) ? m_selectedOdds.get(newPosition) : null;
			m_selectedOdds.append(newPosition, oddSelection);
		}
	}
	m_oddSelectionOverwritten = null;
}

/**
 * Compares event ids as text against index 0 of each key and removes every matching plain entry
 * through the iterator, which keeps the HashMap iteration valid. Listeners and the data listener
 * hear of each removal along with the new count. Bet-builder entries are not touched.
 */
public void removeBettingSlipItem(long eventId) {
	Set<String[]> hashMapKeys = m_bettingSlipEvents.keySet();
	for (Iterator<String[]> iter = hashMapKeys.iterator(); iter.hasNext(); ) {
		String[] hashmapKey = iter.next();
		if (String.valueOf(eventId).compareTo(hashmapKey[0]) == 0) {
			iter.remove();
			for (int k = 0; k < m_listeners.size(); ++k) {
				m_listeners.get(k).removeBettingSlipView(eventId);
			}
			if (m_betSlipDataListener != null) {
				m_betSlipDataListener.getBasicBettingSlipData(m_bettingSlipEvents.size());
			}
		}
	}
}

/**
 * Only forwards to the data listener; m_bettingSlipBetbuilderEvents itself is left as it is.
 */
public void removeEventFromBetbuilderWidget(Long eventId) {
	if (m_betSlipDataListener != null) {
		m_betSlipDataListener.removeEventFromBetbuilderWidget(eventId);
	}
}

/**
 * Sets flag index 6 back to "0" on every key. The keys are changed in place, and the put with the
 * same array instance only rewrites its value, because array keys hash by identity rather than
 * content.
 */
public void  resetBettingSlipEventsForAuthorization()
{
	Set<String[]> hashMapKeys = m_bettingSlipEvents.keySet();
	for (String[] hashmapKey : hashMapKeys) {
		Event value = m_bettingSlipEvents.get(hashmapKey);
		hashmapKey[6] = "0";
		m_bettingSlipEvents.put(hashmapKey, value);
	}
}

/**
 * Copies the temp snapshot into the last bet, so saveTempBetEventsInformations must run first or
 * whatever temp last held is used. With a bonus order, the stake is read as a US-format number,
 * cut to an int and formatted back, and the total adds the bonus. For example, stake "20.9" with
 * bonus 5 stores stake "20" and total stake "25". Without a bonus order, or if parsing fails, both
 * keep the raw stake text.
 */
public void saveLastBetEventsInformations(String stake, String payout, String barcode, Long orderId)
{
	String stakeFinal = stake,
	stakeOrigin = stake;
	if (GSportEventsManager.getInstance().getNextBonusOrder() != null)
	{
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		Integer bonusOffer = GSportEventsManager.getInstance().getNextBonusOrder().getBonus();
		try {
			Integer stakeInput = NumberFormat.getNumberInstance(Locale.US).parse(stake).intValue();
			Integer stakeTotal = NumberFormat.getNumberInstance(Locale.US).parse(stake).intValue() + bonusOffer;
			stakeOrigin = nf.format(stakeInput);
			stakeFinal = nf.format(stakeTotal);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	// Clearing before copying means the last bet holds only what temp held, with no rows left over
	// from the earlier bet.
	m_lastBetEventsInformations.m_lastBetSelections.clear();
	m_lastBetEventsInformations.m_lastBetOrderRows.clear();
	m_lastBetEventsInformations.m_lastBetOrderRows.addAll(m_tempBetEventsInformations.m_lastBetOrderRows);
	m_lastBetEventsInformations.m_lastBetSelections.putAll(m_tempBetEventsInformations.m_lastBetSelections);
	m_lastBetEventsInformations.m_lastBetBuilderOrderRows.clear();
	m_lastBetEventsInformations.m_lastBetBuilderOrderRows.addAll(m_tempBetEventsInformations.m_lastBetBuilderOrderRows);
	m_lastBetEventsInformations.m_time = new Date();
	m_lastBetEventsInformations.m_stake = stakeOrigin;
	m_lastBetEventsInformations.m_total_stake = stakeFinal;
	m_lastBetEventsInformations.m_payout = payout;
	m_lastBetEventsInformations.m_barcode = barcode;
	m_lastBetEventsInformations.m_orderId = orderId;
}

/**
 * Rebuilds the temp snapshot from the current slip. For each plain entry it finds the chosen bet
 * and odd again, copies the event, bet and odd out of Realm, and trims the copies so the event
 * holds only that bet and the bet only that odd. Entries whose event, bet or odd can no longer be
 * found are skipped.
 */
public void saveTempBetEventsInformations()
{
	clearTempBetEventsInformation();
	Realm r=null;
	try
	{
		r = RealmProvider.getInstance().getRealm();
		r.beginTransaction();
		Set<Entry<String[], Event>> hashMapEntrySet = m_bettingSlipEvents.entrySet();
		for (Entry<String[], Event> hashMapEntry : hashMapEntrySet) {
			String[] hashMapEntryKey = hashMapEntry.getKey();
			String  eventId = hashMapEntryKey[0];
			String  betId = hashMapEntryKey[1];
			String  oddCode = hashMapEntryKey[2];
			String  oddFamily = hashMapEntryKey[3];

			Event e = hashMapEntry.getValue();
			if(e == null || e.getBts() == null || !e.getBts().isValid())
				continue;
			Bt b = e.getBts().where().equalTo("id", Long.parseLong(betId)).findFirst();
			if(b == null)
				continue;
			Odd oj;
			if(oddFamily != null && !oddFamily.isEmpty())
			{
				oj = b.getOdds().where().equalTo("n", oddCode).and().equalTo("l", oddFamily).findFirst();
			}
			else
			{
				oj = b.getOdds().where().equalTo("n", oddCode).findFirst();
			}
			if(oj == null)
				continue;

			Odd backupOdd = r.copyFromRealm(oj);
			Bt backupBet = r.copyFromRealm(b);
			Event backupEvent = r.copyFromRealm(e);
			// event --> bet --> odd

			backupBet.getOdds().clear();
			backupBet.getOdds().add(backupOdd);
			backupEvent.getBts().clear();
			backupEvent.getBts().add(backupBet);
			// Indexes 4 and 5 are set to "-100" so loadLastBet later passes -100 as type and
			// elementId, and index 6 stays null, which loadLastBet passes on as the clicked odd
			// family value.
			String[] selection = new String[]{eventId, betId,
					oddCode, oddFamily, "-100",
					"-100", null};

			// The key is the row's index in m_lastBetOrderRows before the add, so keys run 0, 1, 2
			// in step with the list.
			m_tempBetEventsInformations.m_lastBetSelections.put(m_tempBetEventsInformations.m_lastBetOrderRows.size(), selection);
			m_tempBetEventsInformations.m_lastBetOrderRows.add(backupEvent);
		}
		r.commitTransaction();
	}
	catch(Exception ex)
	{
		// Any failure, including a bad bet id in Long.parseLong, stops the loop and cancels the
		// transaction; entries copied before it stay in the temp snapshot.
		if(r != null && r.isInTransaction())
			r.cancelTransaction();

		ex.printStackTrace();
	}
	finally
	{
		RealmProvider.close(r);
	}
	// Each bet-builder booking is rebuilt around a detached booked event, copied out of Realm only
	// while it is still managed, so the staged row does not depend on an open Realm.
	List<BetBuilderEventBooked>betBuilderEventsCopy = new ArrayList<>(GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().values());
	for(BetBuilderEventBooked bbeb:betBuilderEventsCopy){
		Event bookedEvent;

		if(bbeb.getBookedEvent().isManaged())
		{
			Realm br = null;
			try
			{
				br = RealmProvider.getInstance().getRealm();
				br.beginTransaction();
				bookedEvent = br.copyFromRealm(bbeb.getBookedEvent());
				br.commitTransaction();
			}
			finally
			{
				RealmProvider.close(br);
			}
		}
		else
		{
			bookedEvent = bbeb.getBookedEvent();
		}

		BetBuilderEventBooked newBetBuilderEventBooked = new BetBuilderEventBooked (bbeb.getFixtureId(),bbeb.getCalculatedOdds(),bookedEvent,bbeb.getSelections());
		m_tempBetEventsInformations.m_lastBetBuilderOrderRows.add(newBetBuilderEventBooked);
	}
}

/**
 * Leaving "prematch" first shifts keys back with the current m_nbLives, then entering "prematch"
 * shifts them again, so a switch from "prematch" to "prematch" ends with the same keys. type must
 * be non-null, because compareTo is called on it.
 */
public void setFilterType(String type)
{
	if(m_filterType.compareTo("prematch") == 0)
		updateSelectedOddsWithLiveOrNoFilter();

	m_filterType = type;

	if(type.compareTo("prematch") == 0)
		updateSelectedOddsWithPreMatchFilter();
}

/**
 * Updates only the first plain entry whose event id matches: the price at index 4 is replaced and
 * flag index 6 is set to "1". The loop condition checks elementFound before next is called again,
 * so the iterator is not advanced after the map has been changed.
 */
public void setValidOddPriceForApprovedAuthorization(String price, long eventId)
{
	Set<String[]> hashMapKeys = m_bettingSlipEvents.keySet();
	boolean elementFound = false;
	for (Iterator<String[]> iter = hashMapKeys.iterator(); iter.hasNext() && !elementFound; ) {
		String[] hashmapKey = iter.next();
		Event value = m_bettingSlipEvents.get(hashmapKey);
		if(hashmapKey[0].compareTo(String.valueOf(eventId)) == 0){
			m_bettingSlipEvents.remove(hashmapKey);
			hashmapKey[4] = price;
			hashmapKey[6] = "1";
			m_bettingSlipEvents.put(hashmapKey, value);
			elementFound = true;
		}

	}
}
public void updateAllBetbuilderEvents()
{
	if(m_betSlipDataListener != null)
		m_betSlipDataListener.updateAllBetbuilderEvents();
}

/**
 * Adds one bet-builder booking unless the slip is full. The limit is the branch's max selection,
 * 9999 when the branch gives none, and 0 with no branch, which always counts as reached. A count
 * equal to the limit already blocks: with a limit of 5, 3 plain and 2 bet-builder entries give 5
 * >= 5, so every listener shows the error. Returns true in that case and for any valid booking,
 * new or already present; false when the booked event or selections are missing or the event is
 * invalid.
 */
public boolean updateBetbuilderBettingSlipEvents(BetBuilderEventBooked betBuilderEvent)
{
	Branch branch = TerminalSession.getInstance().branch;
	int maxSelection = 0;
	if (branch != null) {
		maxSelection = TerminalSession.getInstance().branch.getMaxSelection() != null ? TerminalSession.getInstance().branch.getMaxSelection() : 9999;
	}
	int nbCurrentSelections = m_bettingSlipEvents.size();
	boolean maxSelectionReached = nbCurrentSelections + m_bettingSlipBetbuilderEvents.size() >= maxSelection;
	if (maxSelectionReached) {
		for (int z = 0; z < m_listeners.size(); ++z)
		{
			m_listeners.get(z).showMaxSelectionError();
		}
		return true;
	}
	if(betBuilderEvent.getBookedEvent() != null &&
		   betBuilderEvent.getSelections() != null  &&
		   betBuilderEvent.getBookedEvent().isValid() )
	{
		// A booking is skipped when its event is already in the plain slip or already booked, so
		// neither map gets a second entry for that event.
		boolean isAlreadyBooked = m_bettingSlipEvents.containsValue(betBuilderEvent.getBookedEvent()) || m_bettingSlipBetbuilderEvents.containsKey(betBuilderEvent.getBookedEvent().getId());
		if(!isAlreadyBooked)
		{
			m_bettingSlipBetbuilderEvents.put(betBuilderEvent.getBookedEvent().getId(), betBuilderEvent);
			for (int i = 0; i < m_listeners.size(); ++i)
			{
				m_listeners.get(i).addBetbuilderEventToBettingSlip(betBuilderEvent);
			}
		}

		return true;

	}
	else
	{
		return false;
	}
}

/**
 * Toggles a plain selection, and this method keeps at most one entry per event: a click on an
 * event already in the slip first removes its entry, and a new entry goes in unless it was the
 * same bet, odd code and line. Returns true whenever the inputs pass the validity and status
 * check, even when the limit stops the add. Returns false when the event or bet is null or
 * invalid, or the odd is null or odd, bet or event has status 2, unless elementId is -100.
 */
public boolean updateBettingSlipEvents(final Event e, final Bt b, final Odd oj, final int type, final int elementId, final String clickedOddFamilyValue)
{
	final int maxSelection;
	Branch branch = TerminalSession.getInstance().branch;
	if (branch != null) {
		// Same limit rule as the bet-builder add: 9999 when the branch gives no value, 0 when
		// there is no branch.
		maxSelection = TerminalSession.getInstance().branch.getMaxSelection() != null ? TerminalSession.getInstance().branch.getMaxSelection() : 9999;
	}
	else{maxSelection=0;}

	if(e != null && b != null && e.isValid() && b.isValid())
	{
		long betId = b.getId();
		int statusOdd = 0;
		if(oj != null)
		{
			statusOdd = oj.getStatus();
		}
		int statusBet = b.getStatus();
		int statusEvent = e.getStatus();

		if((oj != null && statusOdd != 2 && statusBet != 2 && statusEvent != 2) || elementId == -100)
		{
			boolean removed = false;
			boolean showMessageMaxSelection=false;
			String oddCode = null;
			String oddFamily = null;
			String oddPrice = null;
			if(oj != null)
			{
				oddCode = oj.getName();
				oddPrice = oj.getPrice();
				oddFamily = oj.getLine();
			}
			// Odd code, line and price stay null when elementId is -100 and no odd is given.
			String[] selection = new String[]{String.valueOf(e.getId()), String.valueOf(betId),
					oddCode,
					oddFamily,
					oddPrice,
					e.getGn(),
					"0", };

			// Example: the slip holds event 7 with bet 10 and odd "1". Clicking odd "X" of bet 10
			// removes that entry, leaves removed false and, if there is room, puts the new
			// selection. Clicking "1" again sets removed, so the event leaves the slip and nothing
			// is added.
			if(m_bettingSlipEvents.containsValue(e))
			{
				Set<Entry<String[], Event>> hashMapEntrySet = m_bettingSlipEvents.entrySet();
				for (Iterator<Entry<String[], Event>> iter = hashMapEntrySet.iterator(); iter.hasNext(); )
				{
					Entry<String[], Event> hashMapEntry = iter.next();
					if(!e.equals(hashMapEntry.getValue()))
						continue;
					String[] hashMapEntryKey = hashMapEntry.getKey();
					// With an empty line only bet id and odd code must match; with a line, the
					// line must match too.
					if(selection[3] != null && !selection[3].isEmpty())
					{
						if(selection[1].compareTo(hashMapEntryKey[1]) == 0 &&
						   selection[2].compareTo(hashMapEntryKey[2]) == 0 &&
						   selection[3].compareTo(hashMapEntryKey[3]) == 0)
							removed = true;
					}
					else
					{
						if(selection[1].compareTo(hashMapEntryKey[1]) == 0 &&
						   selection[2].compareTo(hashMapEntryKey[2]) == 0) removed = true;
					}

					// The entry is dropped even when the odd differs, and the break stops after
					// the first entry for this event.
					iter.remove();

					for (int i = 0; i < m_listeners.size(); ++i)
					{
						m_listeners.get(i).removeBettingSlipView(e.getId());
					}
					if(m_betSlipDataListener != null)
						m_betSlipDataListener.getBasicBettingSlipData(m_bettingSlipEvents.size());
					break;
				}
				if(!removed){
					// Counted after the removal, so swapping odds within one event does not need a
					// free slot.
					int nbCurrentSelections = m_bettingSlipEvents.size();
					boolean maxSelectionReached = nbCurrentSelections + m_bettingSlipBetbuilderEvents.size() >= maxSelection;
					if (!maxSelectionReached) {
						m_bettingSlipEvents.put(selection, e);
					}
					else{
						showMessageMaxSelection=true;
					}
				}
			}
			else{
				int nbCurrentSelections = m_bettingSlipEvents.size();
				boolean maxSelectionReached = nbCurrentSelections + m_bettingSlipBetbuilderEvents.size() >= maxSelection;
				if (maxSelectionReached) {
					showMessageMaxSelection=true;
				}
				else
				{
					m_bettingSlipEvents.put(selection, e);
				}

			}
			if (showMessageMaxSelection)
			{
				for (int i = 0; i < m_listeners.size(); ++i)
				{
					m_listeners.get(i).showMaxSelectionError();
				}
			}
			else if(!removed)
			{
				// The row-keyed odd is recorded only for a real click, keyed by type as the row
				// position. Restored selections pass -100 and no family value, so they leave
				// m_selectedOdds alone.
				if(type != -100 && elementId != -100 && clickedOddFamilyValue != null)
				{
					appendSelectedOdd(type, new String[]{String.valueOf(elementId), String.valueOf(e.getId()),
							clickedOddFamilyValue, String.valueOf(e.getStatus())});
				}

				for(int i = 0; i < m_listeners.size(); ++i)
				{
					m_listeners.get(i).addBettingSlipView(e.getId(), betId, oddCode, oddFamily, oddPrice, e.getGn());
				}
				if(m_betSlipDataListener != null)
					m_betSlipDataListener.getBasicBettingSlipData(m_bettingSlipEvents.size());
			}
			return true;
		}
		else
		{
			// le pari a disparu ou n'est plus valide
			return false;
		}
	}
	else
	{
		// un des éléments n'est plus valide
		return false;
	}
}

/**
 * Stores or replaces the price for the event; while no map is set the call is ignored.
 */
public void updateNewRiskTeamOddPrices(long eventId, String price)
{
	if(m_newRiskTeamOddPrices != null)
		m_newRiskTeamOddPrices.put(String.valueOf(eventId), price);
}

/**
 * Opens a gap at position: every key at or above it moves up by one, visited from the highest so
 * no move lands on a key still to be moved. Example: keys 1, 4 and 5 with position 4 become 1, 5
 * and 6.
 */
public void updateSelectedOddWhenEventAdded(int position)
{
	for(int i = m_selectedOdds.size() - 1; i >= 0; i--)
	{
		int 	oddIndex = m_selectedOdds.keyAt(i);
		String[] oddSelection = m_oddSelectionOverwritten == null ? m_selectedOdds.get(oddIndex) : m_oddSelectionOverwritten;

		if(oddIndex >= position)
		{
			int newPosition = oddIndex + 1;
			m_selectedOdds.delete(oddIndex);
			m_oddSelectionOverwritten = (m_selectedOdds.get(newPosition) != null) ? m_selectedOdds.get(newPosition) : null;
			m_selectedOdds.append(newPosition, oddSelection);
		}
	}
	m_oddSelectionOverwritten = null;
}

/**
 * Closes the gap after a removed row: keys above position move down by one, and the entry at
 * position itself stays. Example with position 2 and keys 1:A, 4:B, 5:C: C moves to 4 and
 * displaces B, which waits in m_oddSelectionOverwritten and then moves to 3, giving 1:A, 3:B, 4:C.
 */
public void updateSelectedOddWhenEventRemoved(int position)
{
	for(int i = m_selectedOdds.size() - 1; i >= 0; i--)
	{
		int 	oddIndex = m_selectedOdds.keyAt(i);
		String[] oddSelection = m_oddSelectionOverwritten == null ? m_selectedOdds.get(oddIndex) : m_oddSelectionOverwritten;
		if(oddIndex > position)
		{
			int newPosition = oddIndex - 1;

			if(m_oddSelectionOverwritten == null)
				m_selectedOdds.delete(oddIndex);

			m_oddSelectionOverwritten = (m_selectedOdds.get(newPosition) != null) ? m_selectedOdds.get(newPosition) : null;
			m_selectedOdds.append(newPosition, oddSelection);
		}
	}
	m_oddSelectionOverwritten = null;
}

/**
 * Only forwards to the data listener; nothing here keeps the amount.
 */
public void updateStakeAmount(Double sportTotal, boolean isOuvertureBookmakerAvailable)
{
	if(m_betSlipDataListener != null)
		m_betSlipDataListener.updateBettingSlipAmount(sportTotal, isOuvertureBookmakerAvailable);
}

/**
 * The limit counts new ids from the list, plus the current plain and bet-builder entries. Example:
 * 3 plain, 2 bet-builder and 2 new entries with a limit of 6 gives 3+2+2 = 7, above the limit, so
 * none are added and the error is shown. Listeners receive one batch call. It returns true when the
 * limit is exceeded.
 */
public boolean updateBetbuilderBettingSlipEvents(List<BetBuilderEventBooked> betBuilderEvents)
{
	// A null or empty list adds nothing and returns false without checking the limit.
	if (betBuilderEvents == null || betBuilderEvents.isEmpty()) {
		return false;
	}
	int maxSelection = 0;
	if (TerminalSession.getInstance().branch != null) {
		maxSelection = TerminalSession.getInstance().branch.getMaxSelection() != null ? TerminalSession.getInstance().branch.getMaxSelection() : 9999;
	}
	int afterAddTotalSelections = 0;
	for (BetBuilderEventBooked betBuilderEvent:betBuilderEvents){
		if(betBuilderEvent != null && betBuilderEvent.getBookedEvent() != null)
		{
			if(!m_bettingSlipBetbuilderEvents.containsKey(betBuilderEvent.getBookedEvent().getId())){
				// Counts only ids not yet booked; an entry later skipped for missing selections or
				// an invalid event is still counted here.
				++afterAddTotalSelections;
			}
		}
	}
	int nbCurrentSelections = m_bettingSlipEvents.size() + afterAddTotalSelections;
	// Strict greater-than, unlike the single-booking add, so filling the slip exactly to the limit
	// is allowed: a limit of 6 with 3 plain, 1 bet-builder and 2 new entries gives 6 and goes
	// through.
	boolean maxSelectionReached = nbCurrentSelections + m_bettingSlipBetbuilderEvents.size() > maxSelection;
	if(maxSelectionReached)
	{
		for (int z = 0; z < m_listeners.size(); ++z)
		{
			m_listeners.get(z).showMaxSelectionError();
		}
		return true;
	}

	List<BetBuilderEventBooked> newInsertedBetbuilders = new ArrayList<>();
	for(BetBuilderEventBooked betBuilderEvent:betBuilderEvents){
		if(betBuilderEvent != null &&
				betBuilderEvent.getBookedEvent() != null &&
				betBuilderEvent.getSelections() != null  &&
				betBuilderEvent.getBookedEvent().isValid() )
		{
			boolean isAlreadyBooked = m_bettingSlipEvents.containsValue(betBuilderEvent.getBookedEvent()) || m_bettingSlipBetbuilderEvents.containsKey(betBuilderEvent.getBookedEvent().getId());
			if(!isAlreadyBooked)
			{
				m_bettingSlipBetbuilderEvents.put(betBuilderEvent.getBookedEvent().getId(), betBuilderEvent);
				newInsertedBetbuilders.add(betBuilderEvent);
			}
		}
	}

	if(!newInsertedBetbuilders.isEmpty()){
		for (int i = 0; i < m_listeners.size(); ++i)
		{
			m_listeners.get(i).addBetbuilderEventsToBettingSlip(newInsertedBetbuilders);
		}
	}

	// true when at least one bet-builder event was added
	return !newInsertedBetbuilders.isEmpty();
}

/**
 * Uses the shared instance's array, the same one this refers to when obtained through getInstance;
 * append on a taken key replaces the stored selection.
 */
private void appendSelectedOdd(int eventPos, String[] selectedOdd)
{
	s_singletonInstance.m_selectedOdds.append(eventPos, selectedOdd);
}

public boolean getAreEventsDisplayed()
{
	return m_areEventsDisplayed;
}

/**
 * Returns the live map, not a copy; saveTempBetEventsInformations copies its values into a list
 * before iterating.
 */
public ConcurrentHashMap<Long, BetBuilderEventBooked> getBettingSlipBetbuilderEvents() {
	return m_bettingSlipBetbuilderEvents;
}

/**
 * Returns the live map; changes made through it bypass the listener notifications and the limit
 * checks.
 */
public Map<String[], Event> getBettingSlipEvents()
{
	return m_bettingSlipEvents;
}

public String getBookingCode() {
	return m_bookingCode;
}

public String getFilterType()
{
	return m_filterType;
}

public boolean getIsEventSelectedMovedUp()
{
	return m_isEventSelectedMovedUp;
}

public boolean getIsExecuteOrderTimeoutStarted()
{
	return m_isExecuteOrderTimeoutStarted;
}

public boolean getIsOddMoreOptionsFragmentDisplayed()
{
	return m_isOddMoreOptionsFragmentDisplayed;
}

public boolean getIsSelectedEventToRemove()
{
	return m_isSelectedEventToRemove;
}

public LastBet getLastBet()
{
	return m_lastBetEventsInformations;
}

public int getNbLives()
{
	return m_nbLives;
}

public Double getNewRiskTeamAmount()
{
	return m_newRiskTeamAmount;
}

public Map<String, String> getNewRiskTeamOddPrices()
{
	return m_newRiskTeamOddPrices;
}

public NextBonusOrder getNextBonusOrder() { return m_nextBonusOrder; }

public LastBet getReprintBet()
{
	return m_reprintBetInformations;
}

public SportEventItem getSelectedEvent()
{
	return m_selectedEvent;
}

/**
 * Returns the shared array itself, and the shift methods re-key it in place, so any held reference
 * sees the new keys.
 */
public SparseArray<String[]> getSelectedodds()
{
	return s_singletonInstance.m_selectedOdds;
}

/**
 * Stays null until setSuspendedAndClosedEvents is called.
 */
public List<BettingSlipItem> getSuspendedAndClosedEvents() {
	return m_suspendedAndClosedEvents;
}

public String getTimeoutGuidCanceled()
{
	return m_timeoutGuidCanceled;
}

public String getTotalOdds() { return m_totalOdds; }

public void removeSportEventsListener(GSportEventsManagerInterface listener)
{
	m_listeners.remove(listener);
}
public void setAreEventsDisplayed(boolean value)
{
	m_areEventsDisplayed = value;
}

public void setBettingSlipDataListener(BettingSlipDataManagerInterface listener)
{
	m_betSlipDataListener = listener;
}

public void setBookingCode(String bookingCode) { m_bookingCode = bookingCode; }

/**
 * Takes a boxed Boolean, so passing null throws NullPointerException when it is unboxed into the
 * field.
 */
public void setIsEventSelectedMovedUp(Boolean isSelectdEventMovedUp)
{
	m_isEventSelectedMovedUp = isSelectdEventMovedUp;
}

public void setIsExecuteOrderTimeoutStarted(boolean isExecuteOrderTimeoutStarted)
{
	m_isExecuteOrderTimeoutStarted = isExecuteOrderTimeoutStarted;
}

public void setIsOddMoreOptionsFragmentDisplayed(boolean isOddMoreOptionsFragmentDisplayed)
{
	m_isOddMoreOptionsFragmentDisplayed = isOddMoreOptionsFragmentDisplayed;
}

public void setIsSelectedEventToRemove(boolean isSelectedEventToRemove)
{
	m_isSelectedEventToRemove = isSelectedEventToRemove;
}

/**
 * Keep this unchanged while the "prematch" filter is on: each filter switch shifts keys by the
 * value current at that moment, so a change in between sends keys back to different rows.
 */
public void setNbLives(int nbLives)
{
	m_nbLives = nbLives;
}

public void setNewRiskTeamAmount(Double totalAmout)
{
	this.m_newRiskTeamAmount = totalAmout;
}

public void setNewRiskTeamOddPrices(Map<String, String> prices)
{
	this.m_newRiskTeamOddPrices = prices;
}

/**
 * Read by saveLastBetEventsInformations, which adds its bonus to the saved stake.
 */
public void setNextBonusOrder(NextBonusOrder nextBonusOrder) { m_nextBonusOrder = nextBonusOrder; }

public void setSelectedEvent(SportEventItem selectedEvent)
{
	this.m_selectedEvent = selectedEvent;
}

public void setSuspendedAndClosedEvents(List<BettingSlipItem> suspendedAndClosedEvents) {
	this.m_suspendedAndClosedEvents = suspendedAndClosedEvents;
}

public void setTimeoutGuidCanceled(String timeoutGuidCanceled)
{
	m_timeoutGuidCanceled = timeoutGuidCanceled;
}

public void setTotalOdds(String totalOdds) { m_totalOdds = totalOdds; }

}
