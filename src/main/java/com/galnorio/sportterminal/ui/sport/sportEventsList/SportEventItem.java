/*
 * Keeps a snapshot of one sport event's id, status, names and chosen bet, and binds it into a row
 * of the sport events list. The constructor copies these values. Later, configureCellView re-reads
 * the event from Realm by id and fills the row: time or live clock and score, status icon and
 * opacity, translated sport name, league and team names, red-card marks and the three 1X2 odds.
 * Binding a live event may replace the stored best bet and status through GSportEventsManager, so
 * the getters can return different values after a bind. The item sets itself as the tag of the odd
 * buttons so that one shared click listener can find it.
 */
package com.galnorio.sportterminal.ui.sport.sportEventsList;

import androidx.core.content.res.ResourcesCompat;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnorio.common.Consts;
import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.event.Odd;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.util.CommonUtils;


import app.data.DateFormatter;
import app.data.RealmProvider;
import app.data.TerminalSession;

import io.realm.Realm;

import java.util.Locale;

/**
 * Information about a sport event shown as one item of the sport events list.
 */
public class SportEventItem
{
    /**
     * Only plain values and the bet are kept; the Event itself is queried again on each bind.
     */
    public SportEventItem(Event event, Bt bestBet)
    {
        m_eventId = event.getId();
        m_eventStatus = event.getStatus();
        m_bestBet = bestBet;

        m_homeTeam = event.getHome();
        m_awayTeam = event.getAway();
        m_leagueName = event.getLeagueName();
        m_gameNumber = event.getGn();
    }

    /**
     * A missing odd shows "-" on a dark grey background, and a present odd shows its formatted
     * price. Text colour -1 is 0xFFFFFFFF, opaque white, in both cases.
     */
    private void setOddStatusView(Odd odd, TextView onClickView)
    {
        if (odd != null)
        {
            onClickView.setTextColor(-1);

            if (odd.getOldPrice() != null && onClickView.getText().toString().length() > 3) {
                double newOdd = Double.parseDouble(odd.getPrice());
                double oldOdd = Double.parseDouble(odd.getOldPrice());
            }

            String odds = CommonUtils.getDecimalFormattedOddNumber(odd.getPrice());
            onClickView.setText(odds);
        }
        else
        {
            onClickView.setText("-");
            onClickView.setTextColor(-1);
            onClickView.setBackground(ResourcesCompat.getDrawable(onClickView.getResources(), R.drawable.dark_grey_background_rectangle, null));
        }
    }

    /**
     * Method used for initializing sport event list cell GUI by receiving needed informations.
     */
	public void configureCellView(LinearLayout view, View.OnClickListener onClickListener) {
		// Returns before any Realm is opened when there is no row to fill.
		if (view == null) {
			return;
		}
        // get event object
		Event event;
		// The Realm closes when this block ends, so the queried event and its bets are used only
		// inside it.
		try (Realm backgroundRealm = RealmProvider.getInstance().getRealm())
		{
			event = backgroundRealm.where(Event.class).equalTo("id", m_eventId).findFirst();
			// If the event is no longer in the database, the row keeps whatever it showed before.
			if (event == null) {
				return;
			}

			// Event
			TextView eventId = view.findViewById(R.id.event_item_id);
			// LIVE
			TextView eventTimeMinutes = view.findViewById(R.id.event_item_time_minutes);
			TextView eventTimeScore = view.findViewById(R.id.event_item_time_score);
			ImageView eventInfo = view.findViewById(R.id.event_item_info);
			TextView period_time = view.findViewById(R.id.event_item_info_period_time);
			//PREEMATCH
			TextView sport_type = view.findViewById(R.id.event_item_league_sport_type);
			TextView league_name = view.findViewById(R.id.event_item_league_name);
			TextView home_team_name = view.findViewById(R.id.event_item_game_home_team);
            TextView away_team_name = view.findViewById(R.id.event_item_game_away_team);
            TextView ft1ButtonView =  view.findViewById(R.id.event_item_odd_ft1_price_button);
            TextView ftXButtonView =  view.findViewById(R.id.event_item_odd_ftX_price_button);
            TextView ft2ButtonView =  view.findViewById(R.id.event_item_odd_ft2_price_button);
            TextView moreButtonView = view.findViewById(R.id.event_item_odd_more_type_button);
			TextView status = view.findViewById(R.id.event_item_status);
			FrameLayout event_item = view.findViewById(R.id.event_item);

			// This is hidden first so a period value set by an earlier bind of the same view does
			// not remain; only the live branch shows it again.
			period_time.setVisibility(View.GONE);

			if (eventId != null)
			{
				if (event.getGn() != null) {
					eventId.setText(event.getGn());
				}
			}

			// Scheduled time is shown only for status 0, with the hour in the minutes field and
			// the date in the score field. Live events fill both fields below instead.
			if (event.getTime() != null && event.getStatus() == 0)
			{
				if (eventTimeMinutes != null) {
					eventTimeMinutes.setText(DateFormatter.formatHour(event.getTime()));
				}

				if (eventTimeScore != null) {
					eventTimeScore.setText(DateFormatter.formatDate(event.getTime()));
				}
			}

			int totalBts = 0;
			if (event.getBts() != null) {
				try {
					// Counts the event's bets whose s field is 0 or 1. A failing query falls back
					// to 0, which the more button shows as "+0"; 12 bets would show "+12".
					totalBts = event.getBts().where().equalTo("s", 0).or().equalTo("s", 1).findAll().size();
				}
				catch (Exception e) {
					totalBts = 0;
					e.printStackTrace();
				}
			}

			// Status 0 with book TRUE is prematch and status 1 is live. Everything else, including
			// status 0 when book is false or null, falls to the last branch.
			if (event.getStatus() == 0 && Boolean.TRUE.equals(event.getBook()))
			{
				// PREMATCH
                if (status != null) {
					status.setVisibility(View.INVISIBLE);
                }
                if (event_item != null) {
                    event_item.setAlpha(1f);
				}

                //set images
				if (eventInfo != null) {
					eventInfo.setBackground(ResourcesCompat.getDrawable(view.getResources(), R.mipmap.live_prematch, null));
				}

				if (moreButtonView != null) {
					moreButtonView.setText(String.format(Locale.getDefault(),"+%d", totalBts));
				}
			}
			else if (event.getStatus() == 1)
			{
				// LIVE

				// Look up the 1X2 bet once the event has gone live
				if (!m_isTurnedLive)
				{
					GSportEventsManager gSportEventsManager = GSportEventsManager.getInstance();
					if (gSportEventsManager != null)
					{
						// The lookup repeats on every bind until a 1X2 bet is found. m_eventStatus
						// becomes 1 even when none is found, but m_isTurnedLive stays false, so
						// the next bind tries again.
						m_bestBet = gSportEventsManager.find1X2BestBet(event);
						m_eventStatus = 1; //Live

                        if (m_bestBet != null)
                        { //set flag only if 1x2 exists
                            m_isTurnedLive = true;
                        }
					}
				}

				if (status != null) {
					status.setVisibility(View.INVISIBLE);
                }
                if (event_item != null) {
                    event_item.setAlpha(1f);
                }

                //set images
				if (eventInfo != null) {
					eventInfo.setBackground(ResourcesCompat.getDrawable(view.getResources(), R.mipmap.live_inplay, null));
				}

				// The period value is shown only when it is present and below 45. For example, 30
				// shows "30", while 45 leaves the field hidden.
				if (event.getPl() != null && event.getPl().intValue() < 45)
                {
					//show period time
					period_time.setVisibility(View.VISIBLE);
					period_time.setText(String.valueOf(event.getPl()));
				}

				if (event.getSportName() != null && event.getLive() != null) {
					if ("Tennis".equals(event.getSportName())) {
						String eventTime = String.valueOf(event.getLive().getTime());
						if (eventTime.length() > 4) {
							// For tennis, a clock string longer than four characters is
							// rearranged: the characters from index 5 onward come first, followed
							// by the character at index 4. For example, "abcdef" becomes "fe".
							// Strings of four characters or fewer are shown unchanged.
							eventTime = eventTime.substring(5) + eventTime.charAt(4);


							if (eventTimeMinutes != null) {
								eventTimeMinutes.setText(eventTime);
							}
						}
						else {
							if (eventTimeMinutes != null) {
								eventTimeMinutes.setText(eventTime);
							}
						}
					}
					else {
						if (eventTimeMinutes != null) {
							// Other sports show the live time followed by an apostrophe, so 67
							// becomes "67'".
							eventTimeMinutes.setText(String.format("%s'", event.getLive().getTime()));
						}
					}
				}

				if (event.getLive() != null) {
					if (eventTimeScore != null) {
						// The score is written as (home:away); home 2 and away 1 give "(2:1)".
						eventTimeScore.setText(String.format(Locale.getDefault(), "(%d:%d)", event.getLive().getHomeScore(), event.getLive().getAwayScore()));
					}
				}

				if (moreButtonView != null) {
					moreButtonView.setText(String.format(Locale.getDefault(),"+%d", totalBts));
				}
			}
			else {
				// This branch draws no status icon, only a transparent background.
				eventInfo.setBackgroundColor(Color.TRANSPARENT);

				if (moreButtonView != null) {
					moreButtonView.setText(String.format(Locale.getDefault(),"+%d", totalBts));
				}

				// Status 0 here keeps the row at full opacity with the label hidden. Status 2
				// shows the label and fades the row to 40%. Any other value changes only the icon
				// background and the count.
				if(event.getStatus() == 0) {
					status.setVisibility(View.INVISIBLE);
					event_item.setAlpha(1f);
				}
				else if (event.getStatus() == 2)
				{
					status.setVisibility(View.VISIBLE);
					event_item.setAlpha(0.4f);
				}
            }

			String lang = TerminalSession.getInstance().displayLanguage;
			String sportTypeName = event.getSportName();

			// translate event sport type to lang if needed
			if ("fran\u00e7ais".equals(lang) || "\u4e2d\u6587".equals(lang))
			{
				// For the two listed display languages, the sport name comes from a string
				// resource named "sp" plus the sport id, so id 1 looks up "sp1". getIdentifier
				// returns 0 when no such resource exists, and the database name is then kept.
				String sTypeId = "sp" + event.getSportId();
				Resources res = view.getResources();
				int resId = res.getIdentifier(sTypeId, "string", view.getContext().getPackageName());

				if (resId != 0) {
					sportTypeName = view.getContext().getString(resId);
				}
				else {
					sportTypeName = event.getSportName();
				}
			}

			// A translated name is written only when the event also has a sport name in the
			// database.
			if (sport_type != null && event.getSportName() != null) {
				sport_type.setText(sportTypeName);
			}

			if (league_name != null && event.getLeagueName() != null) {
				league_name.setText(event.getLeagueName());
			}

			//set red cards if needed
            Drawable redCard = ResourcesCompat.getDrawable(view.getResources(), R.drawable.red_background_rectangle, null);

			if (home_team_name != null && event.getHome() != null) {
				home_team_name.setText(event.getHome());
			}

			if (away_team_name != null && event.getAway() != null) {
				away_team_name.setText(event.getAway());
			}

			// The end drawables are cleared first so red-card marks from an earlier bind are
			// removed. They are added back only for a live event whose home or away red-card count
			// is above 0.
			if (home_team_name != null) {
				home_team_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			if (away_team_name != null) {
				away_team_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}

			if (event.getStatus() == 1 && event.getLive() != null)
            {
				if (event.getLive().getHomeRedCards() > 0)
                {
                    if (home_team_name != null) {
                        home_team_name.setCompoundDrawablesWithIntrinsicBounds(null, null, redCard, null);
					}
				}
				if (event.getLive().getAwayRedCards() > 0)
                {
                    if (away_team_name != null) {
                        away_team_name.setCompoundDrawablesWithIntrinsicBounds(null, null, redCard, null);
					}
				}
			}

			//set odds if bet available
            if (m_bestBet != null)
            {
                GSportEventsManager gSportEventsManager = GSportEventsManager.getInstance();

				// The three odds are picked by index 0, 1 and 2 of ODD_TYPES_1X2, and each one
				// fills its own button.
				Odd oddFT1 = gSportEventsManager.findOddBetType(m_bestBet, Consts.ODD_TYPES_1X2[0], null);
				setOddStatusView(oddFT1, ft1ButtonView);

				Odd oddFTX = GSportEventsManager.getInstance().findOddBetType(m_bestBet, Consts.ODD_TYPES_1X2[1], null);
				setOddStatusView(oddFTX, ftXButtonView);

				Odd oddFT2 = GSportEventsManager.getInstance().findOddBetType(m_bestBet, Consts.ODD_TYPES_1X2[2], null);
				setOddStatusView(oddFT2, ft2ButtonView);
            }
            else
            {
                // Without a best bet, all three buttons show "-" in white, and their background is
                // not changed here.
                ft1ButtonView.setText("-");
                ft1ButtonView.setTextColor(-1);
				ftXButtonView.setText("-");
                ftXButtonView.setTextColor(-1);
                ft2ButtonView.setText("-");
                ft2ButtonView.setTextColor(-1);
            }

            // All four buttons share one listener and carry this item as their tag, so the
            // listener can tell from the clicked view alone which event was pressed.
            if (onClickListener != null) {
                ft1ButtonView.setOnClickListener(onClickListener);
                ft1ButtonView.setTag(this);

                ftXButtonView.setOnClickListener(onClickListener);
                ftXButtonView.setTag(this);

                ft2ButtonView.setOnClickListener(onClickListener);
                ft2ButtonView.setTag(this);

                moreButtonView.setOnClickListener(onClickListener);
                moreButtonView.setTag(this);
            }
        }
	}

	/**
	 * Lists every cached field, including the best bet, status and live flag, which can change
	 * during binding.
	 */
	@Override
    public String toString() {
        return "SportEventItem{" +
                "m_eventId=" + m_eventId +
                ", m_eventStatus=" + m_eventStatus +
                ", m_bestBet=" + m_bestBet +
                ", m_isTurnedLive=" + m_isTurnedLive +
                ", m_homeTeam='" + m_homeTeam + '\'' +
                ", m_awayTeam='" + m_awayTeam + '\'' +
                ", m_leagueName='" + m_leagueName + '\'' +
                ", m_gameNumber='" + m_gameNumber + '\'' +
                '}';
    }

    public String getAwayTeam() {
        return m_awayTeam;
    }

    public Bt getBestBet() {
        return m_bestBet;
    }

    public long getEventId() {
        return m_eventId;
    }

    /**
     * Starts as the status given to the constructor and becomes 1 once configureCellView binds the
     * event as live while the manager instance is available.
     */
    public int getEventStatus() {
        return m_eventStatus;
    }

    public String getGameNumber() {
        return m_gameNumber;
    }

	public String getHomeTeam() {
		return m_homeTeam;
	}

	public String getLeagueName() {
		return m_leagueName;
	}

	/**
	 * Holds event id.
	 * Needed for making a reference to a sport event object.
	 */
	private final long m_eventId;

	/**
	 * Holds the status of the event.
	 */
	private int m_eventStatus;

    /**
     * Holds 1X2 bet object containing the odds.
     */
    private Bt m_bestBet;

    /**
	 * Holds flag indicating if status of event was switched from prematch to live.
	 */
	private boolean m_isTurnedLive = false;

	/**
	 * Holds home team name from {@link Event} object.
	 */
	private final String m_homeTeam;

	/**
	 * Holds away team name from {@link Event} object.
	 */
	private final String m_awayTeam;

	/**
	 * Holds league name from {@link Event} object.
	 */
	private final String m_leagueName;

    /**
     * Holds gameNumber from {@link Event} object.
     */
	private final String m_gameNumber;
}
