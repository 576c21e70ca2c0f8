/*
 * Holds one row of the accept-all-changes list and draws it into a row view in one of three
 * shapes. Sport items show teams, date, the translated bet name with its line, the odd names and a
 * coloured price. Jackpot items show teams, date and a joined odd label. Lotto items show the bet
 * numbers as round ball views. The adapter sets the row number before calling the configure method
 * that matches getBookingBetType. Each configure method sets the visibility of the shared
 * sub-views itself, because a row view may be reused for another type. Translation looks up a
 * string resource by a built name for a few display languages and keeps the stored text when none
 * exists.
 */
package com.galnorio.sportterminal.ui.sport.bettingSlip.acceptAllChanges;

import androidx.core.content.res.ResourcesCompat;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnorio.common.Consts;
import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.R;


import app.data.DateFormatter;
import app.data.TerminalSession;

import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class AcceptAllChangesItem
{
	/**
	 * 1-based position shown as "#n"; the adapter sets it on every bind.
	 */
	private int m_rowNb;
	private String m_gameNumber;
	private String m_teamHome;
	private String m_teamAway;
	private Date m_time;
	/**
	 * Lotto numbers in the form "main" or "main&bonus", with each part comma-separated.
	 */
	private String m_betNumber;
	private String m_betName;
	private String m_betId;
	private String m_betLine;
	private String m_status;
	private GSportProductManager.EProductType m_bookingBetType;
	/**
	 * Sport cells read the keys of this map as odd names; jackpot cells read its values. Only the
	 * first constructor sets it.
	 */
	private Map<String, String> m_oddCks;
	private String m_oddPrice;
	/**
	 * Chooses the star prefix and yellow style for bonus balls instead of the "B" prefix and light
	 * grey.
	 */
	private boolean m_isSpecialJackpot;
	private Long m_eventId;

	/**
	 * Constructor for sport and jackpot rows. The map is stored as given, so later addOddCk calls
	 * also change the caller's map.
	 */
	public AcceptAllChangesItem(String gameNumber, String teamHome, String teamAway, Date time, String betName, String betId, String betLine, Map<String, String> oddCks, String oddPrice, String status, GSportProductManager.EProductType bookingBetType, Long eventId)
	{
		m_gameNumber = gameNumber;
		m_teamHome = teamHome;
		m_teamAway = teamAway;
		m_time = time;
		m_betName = betName;
		m_betId = betId;
		m_betLine = betLine;
		m_oddCks = oddCks;
		m_oddPrice = oddPrice;
		m_status = status;
		m_bookingBetType = bookingBetType;
		m_eventId = eventId;
	}

	/**
	 * Constructor for lotto rows; teams, time and the odd map stay null.
	 */
	public AcceptAllChangesItem(String betNumber, String status, GSportProductManager.EProductType bookingBetType, boolean isSpecialJackpot)
	{
		m_betNumber = betNumber;
		m_status = status;
		m_bookingBetType = bookingBetType;
		m_isSpecialJackpot = isSpecialJackpot;
	}

	public void configureSportCellView(LinearLayout newView)
	{

		// The visibility of every shared block is set on each bind, because the row may last have
		// shown another product type.
		View oddLayout = newView.findViewById(R.id.accept_all_changes_item_layout_odds_sport);
		oddLayout.setVisibility(View.VISIBLE);

		View oddSimpleTextView = newView.findViewById(R.id.accept_all_changes_item_odds_jackpot);
		oddSimpleTextView.setVisibility(View.GONE);

		View lottoLayout = newView.findViewById(R.id.accept_all_changes_item_lotto_balls);
		lottoLayout.setVisibility(View.GONE);

		// The number is formatted with the default locale, so its digits follow the device locale.
		TextView textView = newView.findViewById(R.id.accept_all_changes_item_row);
		textView.setText(String.format(Locale.getDefault(), "#%d", m_rowNb));

		textView = newView.findViewById(R.id.accept_all_changes_item_game_number);
		textView.setText(m_gameNumber);
		textView.setVisibility(View.VISIBLE);

		textView = newView.findViewById(R.id.accept_all_changes_item_team_home);
		textView.setText(m_teamHome);
		textView.setVisibility(View.VISIBLE);

		textView = newView.findViewById(R.id.accept_all_changes_item_team_away);
		textView.setText(m_teamAway);
		textView.setVisibility(View.VISIBLE);

		textView = newView.findViewById(R.id.accept_all_changes_item_date_day);
		textView.setText(DateFormatter.formatDay(m_time));
		textView.setVisibility(View.VISIBLE);

		textView = newView.findViewById(R.id.accept_all_changes_item_date_hour);
		textView.setText(DateFormatter.formatHour(m_time));

		StringBuilder oddCkLabel;

		String betName = m_betName;


		// For these three display languages, the bet name is replaced by the string resource named
		// "bt" plus the bet id. getIdentifier returns 0 when no such resource exists, and the
		// stored name is then kept.
		if (TerminalSession.getInstance().displayLanguage.compareTo("français") == 0 || TerminalSession.getInstance().displayLanguage.compareTo("中文") == 0
		        || TerminalSession.getInstance().displayLanguage.compareTo("português") == 0)
		{
			String bet = "bt" + m_betId;
			int address = newView.getResources().getIdentifier(bet, "string", newView.getContext().getPackageName());
			if (address != 0)
			{
				betName = newView.getContext().getString(address);
			}
		}

		// Example: bet name "Total" with line "2.5" gives "Total (2.5)"; with no line the label is
		// just "Total".
		if (m_betLine != null)
		{
			oddCkLabel = new StringBuilder(betName + " (");
			oddCkLabel.append(m_betLine).append(")");
		}
		else
		{
			oddCkLabel = new StringBuilder(betName);
		}

		textView = newView.findViewById(R.id.accept_all_changes_item_bet_name);
		textView.setText(oddCkLabel);

		/* Join all odd cks into one label, translated when a string resource exists */
		oddCkLabel = new StringBuilder();
		Iterator<String> i = m_oddCks.keySet().iterator();
		while (i.hasNext())
		{
			String oddCkName = i.next();
			if (TerminalSession.getInstance().displayLanguage.compareTo("français") == 0 || TerminalSession.getInstance().displayLanguage.compareTo("中文") == 0
			        || TerminalSession.getInstance().displayLanguage.compareTo("português") == 0)
			{
				// Resource names cannot contain certain characters, so every string in Consts.INVALID_RESOURCE_CHARS is
				// replaced with "_" before the "od<name>" lookup.
				String oddCk = "od" + oddCkName;
				for (String a : Consts.INVALID_RESOURCE_CHARS)
				{
					oddCk = oddCk.replace(a, "_");
				}
				int address = newView.getResources().getIdentifier(oddCk, "string", newView.getContext().getPackageName());
				if (address != 0)
				{
					oddCkName = newView.getContext().getString(address);
				}
			}
			// Items are separated by ", " with nothing after the last one, so keys "Over" and
			// "Under" join as "Over, Under". An empty map gives an empty label.
			if (i.hasNext())
			{
				oddCkLabel.append(oddCkName).append(", ");
			}
			else
			{
				oddCkLabel.append(oddCkName);
			}
		}

		String oddPrice = m_oddPrice != null ? m_oddPrice : "";
		// Label and price are joined by exactly one space, and the span offsets depend on that.
		// Example: for "Over" and "1.85" the text "Over 1.85" is white from 0 to 4 and yellow from
		// 5 to 9. With no price, the yellow span is empty.
		String oddInfo = oddCkLabel + " " + oddPrice;
		Spannable oddSpannable = new SpannableString(oddInfo);

		ForegroundColorSpan fromColor = new ForegroundColorSpan(Color.WHITE);
		oddSpannable.setSpan(fromColor, 0, oddCkLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		fromColor = new ForegroundColorSpan(ResourcesCompat.getColor(newView.getResources(), R.color.yellow, null));
		oddSpannable.setSpan(fromColor, oddCkLabel.length() + 1, oddCkLabel.length() + 1 + oddPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		textView = newView.findViewById(R.id.accept_all_changes_item_odd);
		textView.setText(oddSpannable);

		textView = newView.findViewById(R.id.accept_all_changes_item_status);
		textView.setText(m_status);
	}

	public void configureJackpotCellView(LinearLayout newView)
	{

		View oddLayout = newView.findViewById(R.id.accept_all_changes_item_layout_odds_sport);
		oddLayout.setVisibility(View.GONE);

		View gameNumberTextView = newView.findViewById(R.id.accept_all_changes_item_game_number);
		gameNumberTextView.setVisibility(View.GONE);

		View oddSimpleTextView = newView.findViewById(R.id.accept_all_changes_item_odds_jackpot);
		oddSimpleTextView.setVisibility(View.VISIBLE);

		View lottoLayout = newView.findViewById(R.id.accept_all_changes_item_lotto_balls);
		lottoLayout.setVisibility(View.GONE);

		TextView textView = newView.findViewById(R.id.accept_all_changes_item_row);
		textView.setText(String.format(Locale.getDefault(), "#%d", m_rowNb));

		textView = newView.findViewById(R.id.accept_all_changes_item_team_home);
		textView.setText(m_teamHome);
		textView.setVisibility(View.VISIBLE);

		textView = newView.findViewById(R.id.accept_all_changes_item_team_away);
		textView.setText(m_teamAway);
		textView.setVisibility(View.VISIBLE);

		textView = newView.findViewById(R.id.accept_all_changes_item_date_day);
		textView.setText(DateFormatter.formatDay(m_time));
		textView.setVisibility(View.VISIBLE);

		textView = newView.findViewById(R.id.accept_all_changes_item_date_hour);
		textView.setText(DateFormatter.formatHour(m_time));

		StringBuilder oddCkLabel;

		/* Join all odd cks into one label, translated when a string resource exists */
		oddCkLabel = new StringBuilder();
		// Jackpot rows join the map's values, not its keys, and translate only for français and
		// 中文.
		Iterator<String> i = m_oddCks.values().iterator();
		while (i.hasNext())
		{
			String oddCkName = i.next();
			if (TerminalSession.getInstance().displayLanguage.compareTo("français") == 0 || TerminalSession.getInstance().displayLanguage.compareTo("中文") == 0)
			{
				String oddCk = "od" + oddCkName;
				for (String a : Consts.INVALID_RESOURCE_CHARS)
				{
					oddCk = oddCk.replace(a, "_");
				}
				int address = newView.getResources().getIdentifier(oddCk, "string", newView.getContext().getPackageName());
				if (address != 0)
				{
					oddCkName = newView.getContext().getString(address);
				}
			}
			if (i.hasNext())
			{
				oddCkLabel.append(oddCkName).append(", ");
			}
			else
			{
				oddCkLabel.append(oddCkName);
			}
		}

		// The jackpot label goes into its own text view, with no bet name and no coloured price.
		textView = newView.findViewById(R.id.accept_all_changes_item_odds_jackpot);
		textView.setText(oddCkLabel.toString());

		textView = newView.findViewById(R.id.accept_all_changes_item_status);
		textView.setText(m_status);
	}

	public void configureLottoCellView(LinearLayout newView)
	{
		View simpleTextView = newView.findViewById(R.id.accept_all_changes_item_game_number);
		simpleTextView.setVisibility(View.GONE);

		View layout = newView.findViewById(R.id.accept_all_changes_item_layout_odds_sport);
		layout.setVisibility(View.GONE);

		View oddSimpleLayout = newView.findViewById(R.id.accept_all_changes_item_lotto_balls);
		oddSimpleLayout.setVisibility(View.VISIBLE);

		simpleTextView = newView.findViewById(R.id.accept_all_changes_item_odds_jackpot);
		simpleTextView.setVisibility(View.GONE);

		TextView textView = newView.findViewById(R.id.accept_all_changes_item_row);
		textView.setText(String.format(Locale.getDefault(), "#%d", m_rowNb));

		newView.findViewById(R.id.accept_all_changes_item_team_home).setVisibility(View.GONE);

		newView.findViewById(R.id.accept_all_changes_item_team_away).setVisibility(View.GONE);

		newView.findViewById(R.id.accept_all_changes_item_date_day).setVisibility(View.GONE);

		LinearLayout mainBallsLayout = newView.findViewById(R.id.accept_all_changes_main_numbers_layout);
		LinearLayout bonusBallsLayout = newView.findViewById(R.id.accept_all_changes_bonus_numbers_layout);
		// Balls from the previous bind are removed first; otherwise a reused row would keep adding
		// balls to the old ones.
		mainBallsLayout.removeAllViews();
		bonusBallsLayout.removeAllViews();

		String[] mainBetNumbers;
		String[] bonusBetNumbers = new String[0];

		// Example: "3,7,12&5" gives main balls 3, 7 and 12 and bonus ball 5; "4,9" gives only main
		// balls.
		if (m_betNumber.contains("&"))
		{
			String[] temp = m_betNumber.split("&");
			mainBetNumbers = temp[0].split(",");
			bonusBetNumbers = temp[1].split(",");
		}
		else
		{
			mainBetNumbers = m_betNumber.split(",");
		}

		for (String item : mainBetNumbers)
		{
			TextView ball = new TextView(newView.getContext());

			// Width, height and margins are raw pixels: each ball is 40 by 40, with 10 to its
			// right and 5 above and below.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(40, 40);
			layoutParams.setMargins(0, 5, 10, 5);

			ball.setText(String.valueOf(item));
			ball.setTextColor(Color.WHITE);
			ball.setTextSize(TypedValue.COMPLEX_UNIT_PX, newView.getResources().getDimension(R.dimen.menu_subttitle_size));

			ball.setGravity(Gravity.CENTER);
			ball.setBackground(ResourcesCompat.getDrawable(newView.getResources(), R.drawable.dark_grey_background_circle, null));

			ball.setLayoutParams(layoutParams);

			mainBallsLayout.addView(ball);
		}

		for (String item : bonusBetNumbers)
		{
			TextView ball = new TextView(newView.getContext());

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(40, 40);
			layoutParams.setMargins(0, 5, 10, 5);

			// Special-jackpot bonus numbers show as "*5" in black on yellow; all others show as
			// "B5" in white on light grey.
			if (m_isSpecialJackpot)
			{
				ball.setText(String.format("*%s", item));
				ball.setTextColor(Color.BLACK);
				ball.setBackground(ResourcesCompat.getDrawable(newView.getResources(), R.drawable.yellow_background_circle, null));
			}
			else
			{
				ball.setText(String.format("B%s", item));

				ball.setTextColor(Color.WHITE);
				ball.setBackground(ResourcesCompat.getDrawable(newView.getResources(), R.drawable.light_grey_background_circle, null));
			}

			ball.setTextSize(TypedValue.COMPLEX_UNIT_PX, newView.getResources().getDimension(R.dimen.menu_subttitle_size));
			ball.setGravity(Gravity.CENTER);

			ball.setLayoutParams(layoutParams);

			bonusBallsLayout.addView(ball);
		}
	}

	public GSportProductManager.EProductType getBookingBetType()
	{
		return m_bookingBetType;
	}

	public void setStatus(String status)
	{
		m_status = status;
	}

	/**
	 * Returns the stored map itself, so changes made through it or through addOddCk show up in
	 * later binds.
	 */
	public Map<String, String> getOddCks()
	{
		return m_oddCks;
	}

	/**
	 * An existing name is overwritten with the new status rather than added a second time.
	 */
	public void addOddCk(String name, String status)
	{
		m_oddCks.put(name, status);
	}

	public void setRowNb(int rowNb)
	{
		m_rowNb = rowNb;
	}

	public Long getEventId()
	{
		return m_eventId;
	}
}
