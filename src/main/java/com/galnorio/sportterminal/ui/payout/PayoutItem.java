/*
 * Holds one row of a payout ticket and draws it into a reused row layout. The row can be a sports
 * bet, a lotto line, an instant win line or a number game line, and each kind has its own
 * constructor that leaves the other kinds' fields null. configureCellView picks a branch from
 * m_orderProd: 5 draws lotto numbers, 11 draws instant win numbers, 12 draws a number game line,
 * and any other value draws a sports event. The number game and sports branches end in
 * setEventWinStatus, which sets the status icon. Call setRowNb and setBetBuilderEventBooked before
 * configureCellView, because it reads both. For a sports row, addOddInfo and addOddInfoWithPrice
 * grow the odd lists between those calls.
 */
package com.galnorio.sportterminal.ui.payout;

import androidx.core.content.res.ResourcesCompat;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnorio.common.Consts;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.betBuilder.BetBuilderEventBooked;
import com.galnorio.sportterminal.ui.betBuilder.Selection;


import app.data.DateFormatter;
import app.data.TerminalSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Any row view passed in must contain every id this class looks up, since every branch hides or
 * shows the layouts that belong to the other branches.
 */
public class PayoutItem
{
   // Events tags
   private final String m_eventCk;
   /**
    * The sports fields are set only by the first constructor; the other constructors set them to
    * null.
    */
   private final String m_gameNumber;
   private final String m_teamHome;
   private final String m_teamAway;
   private final Date m_time;
   private final String m_betName;
   private final String m_betId;
   private final String m_betLine;
   private final Integer m_orderProd;

   /**
    * These three lists are kept in step by index: entry i of each describes the same odd. All
    * three are null outside the sports constructor.
    */
   private final List<String> m_oddPrices;
   private final List<String> m_oddCks;
   private final List<Integer> m_oddStatuses;

   /**
    * Parts of the live match info. Parts 1 and 2 are joined into one label; part 3 fills a second
    * label that is hidden when it is null.
    */
   private final String m_liveInfos1;
   private final String m_liveInfos2;
   private final String m_liveInfos3;
   /**
    * This is shown as "#n". It stays 0 if setRowNb is never called.
    */
   private int m_rowNb;

   /**
    * When this is set, the sports branch draws the bet builder selections in place of the single
    * odd list.
    */
   private BetBuilderEventBooked m_betBuilderEventBooked;

   // Lotto tags
   private final JSONObject m_line;
   private JSONArray m_parsedDraws;
   /**
    * Raw text such as "1,5,9&3": main numbers come before "&", bonus numbers after it.
    */
   private String m_chosenNumbers = null;
   private String[] m_mainNumbers;
   private String[] m_bonusNumbers;
   /**
    * These stay null until a settled draw supplies hit numbers. While they are null, no number is
    * drawn as a hit.
    */
   private String[] m_mainWinningNumbers;
   private String[] m_bonusWinningNumbers;
   /**
    * Switches the bonus circles from the "B" grey style to the "S" yellow style.
    */
   private boolean m_isSpecialJackpot;

   // Instant Win tags
   private ArrayList<Integer> instantWinGameNumbers;
   /**
    * The instant win branch reads only the game numbers and their per-index win flags, not this
    * list.
    */
   private ArrayList<Integer> instantWinWinningNumbers;
   private ArrayList<Boolean> instantWinAreWinningGameNumbers;

   // Number Game tags
   private ArrayList<Integer> numberGameSelectedNumbers;
   /**
    * These fields are set only by the number game constructor.
    */
   private String numberGameBetName;
   private String numberGameStatus;
   /**
    * Together with numberGameStatus, this feeds mapLineStatusForNumberGame.
    */
   private boolean isNumberGameSettled;

   // Constructors
   public PayoutItem(String eventCk, String gameNumber, String teamHome, String teamAway, Date time, String betName, String betId, String betLine, String oddCk, String oddPrice, int betStatus, String liveInfos1, String liveInfos2, String liveInfos3, Integer orderProd)
   {
      // Builds a sports item with one odd. More odds are added later through addOddInfo or
      // addOddInfoWithPrice.
      m_eventCk = eventCk;
      m_gameNumber = gameNumber;
      m_teamHome = teamHome;
      m_teamAway = teamAway;
      m_time = time;
      m_betName = betName;
      m_betId = betId;
      m_betLine = betLine;
      m_oddCks = new ArrayList<String>();
      m_oddCks.add(oddCk);
      m_oddPrices = new ArrayList<String>();
      m_oddPrices.add(oddPrice);
      m_oddStatuses = new ArrayList<Integer>();
      m_oddStatuses.add(betStatus);
      m_liveInfos1 = liveInfos1;
      m_liveInfos2 = liveInfos2;
      m_liveInfos3 = liveInfos3;
      m_orderProd = orderProd;
      m_line = null;
      m_isSpecialJackpot = false;
   }

   /**
    * Builds a lotto item from one JSON line. It splits the chosen numbers and, if the draw is
    * settled, reads the hit numbers from the same line.
    */
   public PayoutItem(JSONObject line, Integer orderProd, boolean isSpecialJackpot, JSONArray draws)
   {
      m_eventCk = null;
      m_gameNumber = null;
      m_teamHome = null;
      m_teamAway = null;
      m_time = null;
      m_betName = null;
      m_betId = null;
      m_betLine = null;
      m_oddCks = null;
      m_oddPrices = null;
      m_oddStatuses = null;
      m_liveInfos1 = null;
      m_liveInfos2 = null;
      m_liveInfos3 = null;
      m_line = line;
      m_orderProd = orderProd;
      m_isSpecialJackpot = isSpecialJackpot;

      try {
         m_chosenNumbers = m_line.getString("chosenNumbers");
      } catch (JSONException e) {
         e.printStackTrace();
      }

      // Example: "1,5,9&3" gives main [1,5,9] and bonus [3]. "4,8,15" gives main [4,8,15], and
      // bonus stays null, so configureCellView skips the bonus circles.
      if(m_chosenNumbers.contains("&"))
      {
         String[] splitNumbers = m_chosenNumbers.split("&");
         m_mainNumbers = splitNumbers[0].split(",");
         m_bonusNumbers = splitNumbers[1].split(",");
      }
      else
         m_mainNumbers = m_chosenNumbers.split(",");

      // The loop overwrites isSettled for each draw, so the last readable draw in the array
      // decides. A null or empty draws array leaves it false.
      boolean isSettled = false;
      if(draws != null)
      {
         for(int i = 0; i < draws.length(); i++)
         {
            try {
               JSONObject obj = draws.getJSONObject(i);
               isSettled = obj.getBoolean("isSettled");
            } catch (JSONException e) {
               e.printStackTrace();
            }
         }

         // Winning numbers are read only for settled draws, so unsettled lines show every number
         // as not hit.
         if(isSettled)
         {
            // Find winning numbers
            String hitNumbers = null;
            String hitBonus = null;
            try {
               hitNumbers = m_line.getString("hitNumbers");
               hitBonus = m_line.getString("hitBonus");
            } catch (JSONException e) {
               e.printStackTrace();
            }

            // If getString fails on "hitNumbers", both values are still null at this point. If
            // only "hitBonus" fails, the main hits are still kept.
            m_mainWinningNumbers = null;
            m_bonusWinningNumbers = null;

            if(hitNumbers != null)
            {
               m_mainWinningNumbers = hitNumbers.split(",");
            }

            if(hitBonus != null)
               m_bonusWinningNumbers = hitBonus.split(",");
         }
      }
   }

   /**
    * Builds an instant win item. gameNumbers and areWinningGameNumbers are read by the same index,
    * so the flag list must be at least as long as the number list.
    */
   public PayoutItem(ArrayList<Integer> chosenNumbers, Integer orderProd, ArrayList<Integer> gameNumbers, ArrayList<Boolean> areWinningGameNumbers)
   {
      m_orderProd = orderProd;

      // The chosen numbers are stored as winning numbers, but drawing uses only gameNumbers and
      // the flags.
      instantWinWinningNumbers = chosenNumbers;
      instantWinGameNumbers = gameNumbers;
      instantWinAreWinningGameNumbers = areWinningGameNumbers;

      m_eventCk = null;
      m_gameNumber = null;
      m_teamHome = null;
      m_teamAway = null;
      m_time = null;
      m_betName = null;
      m_betId = null;
      m_betLine = null;
      m_oddCks = null;
      m_oddPrices = null;
      m_oddStatuses = null;
      m_liveInfos1 = null;
      m_liveInfos2 = null;
      m_liveInfos3 = null;
      m_line = null;
   }

   /**
    * Builds a number game item. The status strings arrive as text, where the literal "null" stands
    * for no value.
    */
   public PayoutItem(ArrayList<Integer> numbers, Integer orderProd, String betName, String betStatus, String settled)
   {
      m_orderProd = orderProd;

      numberGameSelectedNumbers = numbers;
      numberGameBetName = betName;
      // The literal "null" becomes a real null, so mapLineStatusForNumberGame treats it as not
      // "win".
      numberGameStatus = (betStatus.compareTo("null") != 0) ? betStatus : null;
      // Any settled text other than "null" counts as settled. For example, "null" gives false, and
      // any other value gives true.
      isNumberGameSettled = settled.compareTo("null") != 0;

      m_eventCk = null;
      m_gameNumber = null;
      m_teamHome = null;
      m_teamAway = null;
      m_time = null;
      m_betName = null;
      m_betId = null;
      m_betLine = null;
      m_oddCks = null;
      m_oddPrices = null;
      m_oddStatuses = null;
      m_liveInfos1 = null;
      m_liveInfos2 = null;
      m_liveInfos3 = null;
      m_line = null;
   }

   public String getEventCk()
   {
      return m_eventCk;
   }

   public Date getEventDate()
   {
      return m_time;
   }

   /**
    * Adds an odd only if its key is new. No price is added, so m_oddPrices can end up shorter than
    * m_oddCks; drawing reads only the first price.
    */
   public void addOddInfo(String oddCk, Integer oddStatus)
   {
      if (!m_oddCks.contains(oddCk))
      {
         m_oddCks.add(oddCk);
         m_oddStatuses.add(oddStatus);
      }
   }

   /**
    * Adds an odd with its price and does not check for a duplicate key. It does nothing on items
    * built by a non-sports constructor, whose lists are null.
    */
   public void addOddInfoWithPrice(String oddCk, String oddPrice, Integer oddStatus) {
      if (m_oddCks != null && m_oddPrices != null && m_oddStatuses != null) {
         m_oddCks.add(oddCk);
         m_oddPrices.add(oddPrice);
         m_oddStatuses.add(oddStatus);
      }
   }

   public BetBuilderEventBooked getBetBuilderEventBooked()
   {
      return m_betBuilderEventBooked;
   }

   public void setBetBuilderEventBooked(BetBuilderEventBooked bet)
   {
      m_betBuilderEventBooked = bet;
   }

   public void setRowNb(int rowNb)
   {
      m_rowNb = rowNb;
   }

   /**
    * Works out one status code (0 pending, 1 loser, 2 winner, 3 refund) and shows the matching
    * icon. A code outside 0..3 leaves the icon from the view's earlier use.
    */
   private void setEventWinStatus(LinearLayout rootView)
   {
      int status;
      ImageView imageView = rootView.findViewById(R.id.payout_item_event_status);

      // For product 4, the status is the first status that is not 1, or 1 if every status is 1.
      // For example, [1,1,2,0] gives 2, and [1,1] gives 1.
      if(m_orderProd == 4)
      {
         status = 1;
         for(int i = 0; i < m_oddStatuses.size(); i++)
         {
            if(status == 1)
               status = m_oddStatuses.get(i);
            else
               break;
         }
      }
      else if(m_orderProd == 12)
      {
         // Number game items have no odd lists, so they need this branch before the fallback to
         // the first odd status.
         status = mapLineStatusForNumberGame(numberGameStatus, isNumberGameSettled);
      }
      else
         status = m_oddStatuses.get(0);

      // The numeric codes match the icon names below.
      switch (status)
      {
         case 0:
            // Pending

            imageView.setBackground(ResourcesCompat.getDrawable(rootView.getResources(),
               R.mipmap.pending,
               null));
            break;

         case 1:
            // Loser

            imageView.setBackground(ResourcesCompat.getDrawable(rootView.getResources(),
               R.mipmap.loser,
               null));
            break;

         case 2:
            // Winner

            imageView.setBackground(ResourcesCompat.getDrawable(rootView.getResources(),
               R.mipmap.winner,
               null));
            break;

         case 3:
            // Refund

            imageView.setBackground(ResourcesCompat.getDrawable(rootView.getResources(),
               R.mipmap.refund,
               null));
            break;
      }
   }

   /**
    * An unsettled line is pending (0). A settled line is a winner (2) only when the status text is
    * exactly "win", and a loser (1) otherwise, including a null status.
    */
   private int mapLineStatusForNumberGame(String numberGameStatus, boolean isNumberGameSettled)
   {
      if(!isNumberGameSettled)
         return 0;

      return (numberGameStatus != null && numberGameStatus.compareTo("win") == 0) ? 2 : 1;
   }

   /**
    * Fills a row view, which may be reused from another item. Each branch sets the visibility of
    * every sub-layout and clears the containers it fills, so nothing left from the earlier item
    * shows through.
    */
   public void configureCellView(LinearLayout rootView)
   {
      TextView rowLabel = rootView.findViewById(R.id.payout_item_row);
      // Example: row 3 shows "#3".
      rowLabel.setText(String.format(Locale.getDefault(), "#%d", m_rowNb));

      // Lotto
      if(m_orderProd == 5)
      {
         // Lotto branch: shows the lotto layout and hides the sports and number game layouts.
         LinearLayout lottoLayout2 = rootView.findViewById(R.id.payout_item_sport_layout);
         lottoLayout2.setVisibility(View.GONE);

         LinearLayout instantWinLayout = rootView.findViewById(R.id.payout_item_number_game_layout);
         instantWinLayout.setVisibility(View.GONE);

         LinearLayout lottoLayout = rootView.findViewById(R.id.payout_item_lotto_layout);
         lottoLayout.setVisibility(View.VISIBLE);

         LinearLayout mainNumbersLayout = rootView.findViewById(R.id.payout_item_main_numbers_layout);
         LinearLayout bonusNumbersLayout = rootView.findViewById(R.id.payout_item_bonus_numbers_layout);

         // The number containers are cleared first. Otherwise circles from the view's earlier use
         // would pile up in front of this item's numbers.
         mainNumbersLayout.removeAllViews();
         bonusNumbersLayout.removeAllViews();

         boolean isWinningNumber;

         // Each main number becomes a 40x40 pixel circle: dark green if it is among the main hits,
         // dark grey if not.
         for(String _number : m_mainNumbers)
         {
            TextView textView = new TextView(rootView.getContext());

            // LinearLayout.LayoutParams sizes and setMargins take plain pixels, not dp.
            LinearLayout.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(40, 40);
            layoutParams.setMargins(0, 5, 10, 5);

            textView.setText(String.valueOf(_number));
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rootView.getResources().getDimension(R.dimen.menu_subttitle_size));
            textView.setGravity(Gravity.CENTER);

            isWinningNumber = false;
            if(m_mainWinningNumbers != null)
            {
               // Hits are found by exact string equality, so "05" and "5" do not match. The search
               // stops at the first match.
               for (int i = 0; i < m_mainWinningNumbers.length && !isWinningNumber; i++)
               {
                  isWinningNumber = m_mainWinningNumbers[i].compareTo(_number) == 0;
               }
            }

            if(!isWinningNumber)
            {
               textView.setBackground(ResourcesCompat.getDrawable(rootView.getResources(),
                               R.drawable.dark_grey_background_circle,
                               null));
            }
            else
            {
               textView.setBackground(ResourcesCompat.getDrawable(rootView.getResources(),
                               R.drawable.dark_green_background_circle,
                               null));
            }

            textView.setLayoutParams(layoutParams);

            mainNumbersLayout.addView(textView);
         }

         // Bonus numbers are matched only against the bonus hits, never against the main hits.
         if(m_bonusNumbers != null)
         {
            for(String _number : m_bonusNumbers)
            {
               TextView textView = new TextView(rootView.getContext());

               LinearLayout.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(40, 40);
               layoutParams.setMargins(0, 5, 10, 5);

               isWinningNumber = false;
               if(m_bonusWinningNumbers != null)
               {
                  for (int i = 0; i < m_bonusWinningNumbers.length && !isWinningNumber; i++)
                  {
                     isWinningNumber = m_bonusWinningNumbers[i].compareTo(_number) == 0;
                  }
               }

               // Normal bonus numbers show "B" plus the number, on light grey with white text.
               // Special jackpot numbers show "S" plus the number, on yellow with black text. A
               // hit turns either kind dark green with white text.
               if(!m_isSpecialJackpot)
               {
                  textView.setText(String.format("B%s", _number));
                  textView.setTextColor(Color.WHITE);

                  if(!isWinningNumber)
                  {
                     textView.setBackground(ResourcesCompat.getDrawable(rootView.getResources(),
                      R.drawable.light_grey_background_circle,
                      null));
                  }
                  else
                  {
                     textView.setBackground(ResourcesCompat.getDrawable(rootView.getResources(),
                         R.drawable.dark_green_background_circle,
                         null));
                  }
               }
               else
               {
                  textView.setText(String.format("S%s", _number));

                  if(!isWinningNumber)
                  {
                     textView.setTextColor(Color.BLACK);
                     textView.setBackground(ResourcesCompat.getDrawable(rootView.getResources(),
                             R.drawable.yellow_background_circle,
                             null));
                  }
                  else
                  {
                     textView.setTextColor(Color.WHITE);
                     textView.setBackground(ResourcesCompat.getDrawable(rootView.getResources(),
                             R.drawable.dark_green_background_circle,
                             null));
                  }
               }

               textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rootView.getResources().getDimension(R.dimen.menu_subttitle_size));
               textView.setGravity(Gravity.CENTER);
               textView.setLayoutParams(layoutParams);

               bonusNumbersLayout.addView(textView);
            }
         }
      }
      else if(m_orderProd == 11)
      {
         // Instant win branch: uses the lotto layout's main number row, which is cleared here. The
         // bonus row is not cleared in this branch.
         LinearLayout instantWinLayout2 = rootView.findViewById(R.id.payout_item_sport_layout);
         instantWinLayout2.setVisibility(View.GONE);

         LinearLayout lottoLayout = rootView.findViewById(R.id.payout_item_lotto_layout);
         lottoLayout.setVisibility(View.VISIBLE);

         LinearLayout instantWinLayout = rootView.findViewById(R.id.payout_item_number_game_layout);
         instantWinLayout.setVisibility(View.GONE);

         LinearLayout mainNumbersLayout = rootView.findViewById(R.id.payout_item_main_numbers_layout);
         mainNumbersLayout.removeAllViews();

         // Each game number is drawn green or grey from the win flag at the same index; no string
         // matching is done.
         for(int i = 0; i < instantWinGameNumbers.size(); i++)
         {
            Integer _number = instantWinGameNumbers.get(i);

            TextView textView = new TextView(rootView.getContext());

            LinearLayout.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(40, 40);
            layoutParams.setMargins(0, 5, 10, 5);

            textView.setText(String.valueOf(_number));
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rootView.getResources().getDimension(R.dimen.menu_subttitle_size));
            textView.setGravity(Gravity.CENTER);

            // A null entry in the flag list would fail when it is unboxed to boolean.
            boolean isWinningNumber = instantWinAreWinningGameNumbers.get(i);

            if(!isWinningNumber)
            {
               textView.setBackground(ResourcesCompat.getDrawable(rootView.getResources(),
                       R.drawable.dark_grey_background_circle,
                       null));
            }
            else
            {
               textView.setBackground(ResourcesCompat.getDrawable(rootView.getResources(),
                       R.drawable.dark_green_background_circle,
                       null));
            }

            textView.setLayoutParams(layoutParams);

            mainNumbersLayout.addView(textView);
         }
      }
      else if(m_orderProd == 12)
      {
         // Number game branch: hides the sports and lotto layouts and shows the number game
         // layout.
         LinearLayout lottoLayout2 = rootView.findViewById(R.id.payout_item_sport_layout);
         lottoLayout2.setVisibility(View.GONE);

         LinearLayout lottoLayout = rootView.findViewById(R.id.payout_item_lotto_layout);
         lottoLayout.setVisibility(View.GONE);

         // The shared row label is hidden here because the row number moves into the bet name
         // label below.
         rootView.findViewById(R.id.payout_item_row).setVisibility(View.GONE);
         LinearLayout numberGameLayout = rootView.findViewById(R.id.payout_item_number_game_layout);
         numberGameLayout.setVisibility(View.VISIBLE);

         TextView numberGameBetLabel = rootView.findViewById(R.id.payout_item_game_number_bet_name);
         // Example: row 3 with bet name "Odd" gives "#3 Odd".
         numberGameBetLabel.setText(String.format(Locale.getDefault(), "#%d", m_rowNb) + " " + numberGameBetName);

         LinearLayout selectedNumbersLayout = rootView.findViewById(R.id.payout_item_game_selected_numbers_layout);
         selectedNumbersLayout.removeAllViews();

         // Selected numbers are always drawn grey. Win or loss shows only through the status icon
         // set at the end.
         for(int i = 0; i < numberGameSelectedNumbers.size(); i++)
         {
            Integer _number = numberGameSelectedNumbers.get(i);

            TextView textView = new TextView(rootView.getContext());

            LinearLayout.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(40, 40);
            layoutParams.setMargins(0, 5, 10, 5);

            textView.setText(String.valueOf(_number));
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rootView.getResources().getDimension(R.dimen.menu_subttitle_size));
            textView.setGravity(Gravity.CENTER);

            textView.setBackground(ResourcesCompat.getDrawable(rootView.getResources(),
                      R.drawable.dark_grey_background_circle,
                      null));

            textView.setLayoutParams(layoutParams);

            selectedNumbersLayout.addView(textView);
         }

         // Goes through the product 12 branch of setEventWinStatus.
         setEventWinStatus(rootView);
      }
      else
      {
         // Sports branch, for every other product value. It shows the sports layout and hides the
         // lotto and number game layouts.
         LinearLayout lottoLayout = rootView.findViewById(R.id.payout_item_sport_layout);
         lottoLayout.setVisibility(View.VISIBLE);

         LinearLayout lottoLayout2 = rootView.findViewById(R.id.payout_item_lotto_layout);
         lottoLayout2.setVisibility(View.GONE);

         LinearLayout instantWinLayout = rootView.findViewById(R.id.payout_item_number_game_layout);
         instantWinLayout.setVisibility(View.GONE);

         // A booked bet builder takes over the odd and selections labels. Without one, the odd
         // keys and price are shown.
         if (m_betBuilderEventBooked != null)
         {
            // Product 4 hides the game number and bet name. For other products they are shown,
            // with the fixed title "Bet Builder".
            if(m_orderProd != 4)
            {
               TextView gameNumber = rootView.findViewById(R.id.payout_item_game_number);
               gameNumber.setText(m_gameNumber);
               rootView.findViewById(R.id.payout_item_game_number).setVisibility(View.VISIBLE);

               TextView betInfo = rootView.findViewById(R.id.payout_item_bet_name);
               betInfo.setText("Bet Builder");
               rootView.findViewById(R.id.payout_item_bet_name).setVisibility(View.VISIBLE);
            }
            else
            {
               rootView.findViewById(R.id.payout_item_game_number).setVisibility(View.GONE);
               rootView.findViewById(R.id.payout_item_bet_name).setVisibility(View.GONE);
            }

            TextView teamHome = rootView.findViewById(R.id.payout_item_team_home);
            teamHome.setText(m_teamHome);

            TextView teamAway = rootView.findViewById(R.id.payout_item_team_away);
            teamAway.setText(m_teamAway);

            TextView dateDay = rootView.findViewById(R.id.payout_item_date_day);
            dateDay.setText(DateFormatter.formatDay(m_time));

            TextView dateHour = rootView.findViewById(R.id.payout_item_date_hour);
            dateHour.setText(DateFormatter.formatHour(m_time));

            // Live info 1 is only written when both parts exist; otherwise the recycled view's
            // text is cleared.
            TextView liveInfo1 = rootView.findViewById(R.id.payout_item_live_info1);
            if (m_liveInfos1 != null && m_liveInfos2 != null)
            {
               liveInfo1.setText(String.format("%s %s", m_liveInfos1.trim(), m_liveInfos2.trim()));
            }
            else
            {
               liveInfo1.setText("");
            }

            if (m_liveInfos3 != null) {
               rootView.findViewById(R.id.payout_item_live_info2).setVisibility(View.VISIBLE);
               TextView liveInfo2 = rootView.findViewById(R.id.payout_item_live_info2);
               liveInfo2.setText(m_liveInfos3.trim());
            } else
               rootView.findViewById(R.id.payout_item_live_info2).setVisibility(View.GONE);

            // Display selections

            ArrayList<Selection> selections = m_betBuilderEventBooked.getSelections();
            // The total odd label reads "Bet Builder " followed by the calculated odds.
            String totalOddEvent = "Bet Builder " + m_betBuilderEventBooked.getCalculatedOdds();
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder();

            // For each selection, the bet type, with its line in parentheses when the line is not
            // empty, goes on one line in text_light color, and the odd key goes on the next line
            // in white. A newline separates selections, and none follows the last one.
            for (int i = 0; i < selections.size(); i++) {
               Selection selection = selections.get(i);
               String betType = selection.getBetTypeName();
               String oddDesc = selection.getOddKey();
               String betLine = selection.getOddLine();

               if (betLine != null && !betLine.isEmpty())
                  betType += " (" + betLine + ")";

               int start = spanBuilder.length();
               spanBuilder.append(betType);
               ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(ResourcesCompat.getColor(rootView.getResources(),
                       R.color.text_light, null));
               spanBuilder.setSpan(colorSpan1, start, spanBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

               spanBuilder.append("\n");

               start = spanBuilder.length();
               spanBuilder.append(oddDesc);
               ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.WHITE);
               spanBuilder.setSpan(colorSpan, start, spanBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

               // Only a newline is added between selections, so the text does not end with an
               // empty line.
               if (i < selections.size() - 1) {
                  spanBuilder.append("\n");
               }
            }

            // Other products show the total in yellow, right-aligned, and the colored selections
            // in their own label. Product 4 puts everything into the odd label as plain text.
            if (m_orderProd != 4)
            {
               SpannableString spanString = new SpannableString(totalOddEvent);
               ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(ResourcesCompat.getColor(rootView.getResources(),
                       R.color.yellow, null));
               ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.WHITE);

               spanString.setSpan(colorSpan1, 0, totalOddEvent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

               TextView eventOdd = rootView.findViewById(R.id.payout_item_odd);
               eventOdd.setText(spanString);
               eventOdd.setGravity(Gravity.END);

               TextView eventSelections = rootView.findViewById(R.id.payout_item_bet_builder_selections);
               eventSelections.setText(spanBuilder);
               eventSelections.setVisibility(View.VISIBLE);
            }
            else
            {
               TextView eventOdd = rootView.findViewById(R.id.payout_item_odd);
               // toString drops the color spans, so this text is all in the one white color set
               // below.
               eventOdd.setText(totalOddEvent + "\n" + spanBuilder.toString());
               eventOdd.setTextColor(Color.WHITE);

               TextView eventSelections = rootView.findViewById(R.id.payout_item_bet_builder_selections);
               eventSelections.setVisibility(View.GONE);
            }
         }
         else
         {
            // Non-builder bets show the game number and a bet name, with the bet line in
            // parentheses when there is one. Product 4 hides both.
            if(m_orderProd != 4)
            {
               TextView gameNumber = rootView.findViewById(R.id.payout_item_game_number);
               gameNumber.setText(m_gameNumber);
               rootView.findViewById(R.id.payout_item_game_number).setVisibility(View.VISIBLE);

               StringBuilder betName = new StringBuilder();
               betName.append(m_betName);
               if (m_betLine != null)
                  betName.append(" (").append(m_betLine).append(")");

               // Only French and Chinese displays look for a translated bet name. Every other
               // language keeps m_betName.
               if (TerminalSession.getInstance().displayLanguage.compareTo("français") == 0 || TerminalSession.getInstance().displayLanguage.compareTo("中文") == 0)
               {
                  // Translate bet name
                  String betCode = "bt" + m_betId;
                  // The lookup key is "bt" plus the bet id. getIdentifier returns 0 when no such
                  // string resource exists, and then the untranslated name built above is kept.
                  int resId = rootView.getResources().getIdentifier(betCode, "string", rootView.getContext().getPackageName());

                  // The translated name takes the bet line in parentheses the same way the
                  // untranslated name does.
                  if (resId != 0 && m_betLine == null)
                     betName = new StringBuilder(rootView.getContext().getString(resId));
                  else if (resId != 0)
                     betName = new StringBuilder(rootView.getContext().getString(resId)).append(" (").append(m_betLine).append(")");
               }

               TextView betInfo = rootView.findViewById(R.id.payout_item_bet_name);
               betInfo.setText(betName.toString());
               rootView.findViewById(R.id.payout_item_bet_name).setVisibility(View.VISIBLE);
            }
            else
            {
               rootView.findViewById(R.id.payout_item_game_number).setVisibility(View.GONE);
               rootView.findViewById(R.id.payout_item_bet_name).setVisibility(View.GONE);
            }

            TextView teamHome = rootView.findViewById(R.id.payout_item_team_home);
            teamHome.setText(m_teamHome);

            TextView teamAway = rootView.findViewById(R.id.payout_item_team_away);
            teamAway.setText(m_teamAway);

            TextView dateDay = rootView.findViewById(R.id.payout_item_date_day);
            dateDay.setText(DateFormatter.formatDay(m_time));

            TextView dateHour = rootView.findViewById(R.id.payout_item_date_hour);
            dateHour.setText(DateFormatter.formatHour(m_time));

            TextView liveInfo1 = rootView.findViewById(R.id.payout_item_live_info1);
            if (m_liveInfos1 != null && m_liveInfos2 != null)
            {
               liveInfo1.setText(String.format("%s %s", m_liveInfos1.trim(), m_liveInfos2.trim()));
            }
            else
            {
               liveInfo1.setText("");
            }

            if (m_liveInfos3 != null) {
               rootView.findViewById(R.id.payout_item_live_info2).setVisibility(View.VISIBLE);
               TextView liveInfo2 = rootView.findViewById(R.id.payout_item_live_info2);
               liveInfo2.setText(m_liveInfos3.trim());
            } else
               rootView.findViewById(R.id.payout_item_live_info2).setVisibility(View.GONE);

            // Builds the odd label text from every odd key, in list order.
            StringBuilder oddNames = new StringBuilder();
            for (int i = 0; i < m_oddCks.size(); i++)
            {
               String oddName;

               // Outside French and Chinese, the raw keys are joined with ", ", for example "1,
               // X".
               if (TerminalSession.getInstance().displayLanguage.compareTo("français") != 0 && TerminalSession.getInstance().displayLanguage.compareTo("中文") != 0)
               {
                  if (i < m_oddCks.size() - 1)
                  {
                     oddNames.append(m_oddCks.get(i));
                     oddNames.append(", ");
                  }
                  else
                     oddNames.append(m_oddCks.get(i));
               }
               else
               {
                  // Odd keys can hold characters that are not allowed in resource names, so they
                  // are replaced with "_" before the lookup. Consts.INVALID_RESOURCE_CHARS must hold at least six
                  // entries.
                  oddName = "od" + m_oddCks.get(i);
                  // Only the first six characters of Consts.INVALID_RESOURCE_CHARS are replaced
                  String[] forbiddenChars = Consts.INVALID_RESOURCE_CHARS;
                  for (int j = 0; j < 6; j++)
                     oddName = oddName.replace(forbiddenChars[j], "_");

                  // The cleaned "od"-prefixed key is looked up as a string resource. A result of 0
                  // means no translation, so the raw key is used.
                  int resId = rootView.getResources().getIdentifier(oddName, "string", rootView.getContext().getPackageName());
                  // Translated names are joined with a space and raw keys with ", ". A mixed list
                  // can therefore look like "Home X, Away" when only the first and last keys have
                  // translations.
                  if (resId != 0 && i < m_oddCks.size() - 1)
                  {
                     oddNames.append(rootView.getContext().getString(resId));
                     oddNames.append(" ");
                  }
                  else if (resId != 0 && i < m_oddCks.size())
                  {
                     oddNames.append(rootView.getContext().getString(resId));
                  }
                  else if (i < m_oddCks.size() - 1)
                  {
                     oddNames.append(m_oddCks.get(i));
                     oddNames.append(", ");
                  }
                  else
                     oddNames.append(m_oddCks.get(i));
               }
            }

            // Other products add the first odd's price after the names. Product 4 shows only the
            // names, in white.
            if (m_orderProd != 4)
            {
               // The price is always read from index 0, whatever number of odds the item holds.
               SpannableString spanString = new SpannableString(oddNames + " " + m_oddPrices.get(0));

               ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.WHITE);

               // White covers the names. For example, names "1, X" (4 characters) and price "2.50"
               // give white over 0..4 and yellow over 5..9, skipping the space at 4.
               spanString.setSpan(colorSpan1, 0, oddNames.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

               ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(ResourcesCompat.getColor(rootView.getResources(), R.color.yellow, null));

               // The yellow span starts one character past the names to skip the joining space.
               spanString.setSpan(colorSpan2, oddNames.length() + 1, oddNames.length() + 1 + m_oddPrices.get(0).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

               TextView eventOdd = rootView.findViewById(R.id.payout_item_odd);
               eventOdd.setText(spanString);

               TextView eventSelections = rootView.findViewById(R.id.payout_item_bet_builder_selections);
               eventSelections.setVisibility(View.GONE);

               rootView.findViewById(R.id.payout_item_bet_name).setVisibility(View.VISIBLE);
            }
            else
            {
               // The selections label is hidden because plain odds have no bet builder selections.
               TextView eventOdd = rootView.findViewById(R.id.payout_item_odd);
               eventOdd.setText(oddNames.toString());
               eventOdd.setTextColor(Color.WHITE);

               TextView eventSelections = rootView.findViewById(R.id.payout_item_bet_builder_selections);
               eventSelections.setVisibility(View.GONE);
            }
         }

         // Sets the status icon after the texts, using the product 4 rule or the first odd status.
         setEventWinStatus(rootView);
      }
   }
}
