/*
 * Drives a lotto ticket-building screen: it reads the selected game and draw from the Realm store,
 * keeps a list adapter of bet lines in step with GSportsLottoTraditionnalManager, prices the
 * ticket against the game's line-price bands, and passes a valid ticket to PlaceBetDialogFragment.
 * The manager singleton holds the shared state: selected game, draw, draw count, lines and flags.
 * It calls back into this fragment through LottoInterface to add, remove, clear or shuffle lines,
 * and each such change reruns showNewPlaceBetPrice. displayLotteryTypeDetailList runs from
 * onViewCreated and must come first, because it builds the adapter, picker and listeners that the
 * other methods use. For bet type 6 a stake field and a per-second countdown to the draw's close
 * time are also run here, and the pay table is requested through GSportsApiManager, with the reply
 * arriving in answerReceived or answerFailed.
 */
package com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment;

import androidx.core.content.ContextCompat;


import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.galnorio.common.model.lotto.Draw;
import com.galnorio.common.model.lotto.LinePrice;
import com.galnorio.common.model.lotto.LottoData;
import com.galnorio.common.user.Currency;
import com.galnorio.common.user.User;
import com.galnorio.common.user.Users;
import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.customrandomdialog.CustomRandDialog;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PlaceBetDialogFragment;
import com.galnorio.sportterminal.util.CommonUtils;
import com.shawnlin.numberpicker.NumberPicker;

import app.data.DateFormatter;
import app.data.RealmProvider;
import app.data.TerminalSession;

import io.realm.Realm;

import database.DatabaseLoader;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.material.snackbar.Snackbar;

/**
 * Serves as click handler for its own buttons and for the row buttons, as LottoInterface target
 * for the manager's line callbacks, as receiver of the pay-table API answer, and as TextWatcher on
 * the stake field.
 */
public class LotteryTypeDetailFragment extends ListFragment implements View.OnClickListener, GSportsLottoTraditionnalManager.LottoInterface, GSportsApiManager.GSPortsApi_answerJson, TextWatcher
{
  //<editor-fold desc="Private">
  private View                                    m_thisFragment;

  /** ListView */
  private LotteryTypeDetailArrayAdapter           m_lotteryTypeDetailArrayAdapter;
  /**
   * Shows the distinct draw counts of the game's line prices; its value is a 1-based position into
   * those displayed labels, not the draw count itself.
   */
  private NumberPicker                            m_drawsNumberPicker;
  private Spinner                                 m_specialSpinner;
  private BottomAppBar                            portBottomAppBar;
  private RelativeLayout                          m_placeBetButton;
  /**
   * Only assigned by initStakeInput, which runs for bet type 6; the stake methods rely on it
   * having been set.
   */
  private EditText                                m_stakeEditText; // RAPIDOS

  /** Doubles */
  private Double                                  m_maxStake;
  /** Booleans */
  private boolean                                 m_isJackpotSelected = false;
  /**
   * Set while a pay-table request is pending so showPayTable sends at most one at a time;
   * answerReceived and answerFailed clear it.
   */
  private boolean                                 m_isInGetPayTableProcess = false;
  /**
   * Read once by onViewCreated to show the list in booking mode, then reset.
   */
  private boolean                                 m_isDisplayedFromBookingCode = false;
  private boolean                                 m_isInBookingBetProcess = false;
  /**
   * Tracks whether the stake field has its active look; handleStakeTouch only notifies the
   * activity while this is false.
   */
  private boolean                                 m_isStakeHasFocus = false;

  /**
   * Stake as typed with grouping commas removed, e.g. field text "1,234.5" gives "1234.5"; pricing
   * and the stake limit checks parse this string, not the field.
   */
  private String                                  m_stakeText = "";

  /**
   * Ensures the default stake from the first matching price band is written into the field only
   * once per fragment instance.
   */
  private Boolean                                 m_isStakeAmountInitialzed = false;

  /**
   * Ticket total from showNewPlaceBetPrice; null when no price band matches, which makes
   * onPlaceBet refuse the bet.
   */
  private Double                                  m_totalPrice;
  /**
   * Lower stake per line from the last matching band; it starts at 0.0, so the minimum check
   * passes before any band has matched.
   */
  private Double                                  m_minStake = 0.0;
  /**
   * Created on first use and reused afterwards.
   */
  private CustomRandDialog customRandLottoDialog;
  private GSportsActivityInterface                m_activityListener;
  /**
   * The single countdown for bet type 6; updateLottoView replaces it and onDestroyView cancels it.
   */
  private CountDownTimer                          m_countDownTimer;
  private boolean isPossibleShowStepAlert = true;

  /**
   * Uses the random creation type, so addLine appends these lines without selecting them or
   * opening the edit-line screen, which it does only for custom lines.
   */
  private static void addRandomLines(int i) {
        GSportsLottoTraditionnalManager.getInstance().setLineNumberByQuickPick(i, LotteryTypeDetailItem.ELottoCreationType.random);
    }

  /**
   * Static entry point for callers outside this fragment; forwards to addRandomLines.
   */
  public static void addRandomLinesFromDialog(int numberOfLines) {
        addRandomLines(numberOfLines);
    }

    //</editor-fold>

  //<editor-fold desc="Implement Android methods">
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);

    // The root is kept in m_thisFragment, and every later findViewById in this class searches it,
    // so view work needs onCreateView to have run; attachToRoot is false because the fragment
    // manager attaches the returned view.
    m_thisFragment = inflater.inflate(R.layout.lotto_type_detail_fragment, container, false);
    return m_thisFragment;
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();

    // Stops the countdown so its ticks do not keep writing to text views after the view is gone.
    if (m_countDownTimer != null)
    {
      m_countDownTimer.cancel();
    }
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);

    try
    {
      // The host activity receives the navigation requests (edit line, pay table, input dialog,
      // product screen); a host that does not implement the interface fails here, at attach time.
      m_activityListener = (GSportsActivityInterface) context;
    }

    catch (ClassCastException e)
    {
      throw new ClassCastException(context + "must implement GSportActivity Interface");
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    // Booking mode rebuilds the booked lines instead of asking for a first custom line; the flag
    // is reset so a later view recreation shows the normal list.
    if (m_isDisplayedFromBookingCode)
    {
      displayLotteryTypeDetailList(true);

      m_isDisplayedFromBookingCode = false;
    }

    else
    {
      displayLotteryTypeDetailList(false);
    }
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id)
  {
    // While a bet is being placed, taps on rows are ignored.
    if (!GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess)
    {
      super.onListItemClick(l, v, position, id);

      LotteryTypeDetailItem item = m_lotteryTypeDetailArrayAdapter.getItem(position);

      LotteryTypeDetailItem selectedItem = null;

      if (GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() != null)
      {
        selectedItem = GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem();
      }

      // Lines are compared by id, so tapping the selected line deselects it, while tapping any
      // other line selects that line instead.
      if ((selectedItem != null) && selectedItem.getId().equals(item.getId()))
      {
        // Deselect
        onDeselectLotteryTypeDetailItem();
      }

      else
      {
        // Select
        GSportsLottoTraditionnalManager.getInstance().setSelectedLotteryTypeDetailItem(item);
      }

      // Redraws the rows so the selection highlight follows the change.
      m_lotteryTypeDetailArrayAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Keeps the bare number for pricing: commas from the grouping are stripped and one leading
    // point is dropped, e.g. ",1,234.5" becomes "1234.5" and ".5" becomes "5".
    m_stakeText = s.toString().replace(",", "");
      if(m_stakeText.startsWith(".")){
          m_stakeText = m_stakeText.substring(1);
      }

      // Each keystroke reprices the ticket, since for bet type 6 the total is draws times stake
      // times lines.
      showNewPlaceBetPrice();
  }

  @Override
  public void afterTextChanged(Editable s) {
    String formatted = "";

    // Reformats the stake with US grouping, e.g. "12345.5" shows as "12,345.5". Only the whole
    // part is formatted; the point and fraction digits are kept as typed, so "12." or "1.0" stay.
    if (m_stakeText.isEmpty())
    {
      formatted = "";
    }
    else
    {
      NumberFormat formatter = NumberFormat.getInstance(Locale.US);
      try
      {
        // Parsing first sends text that is not a number to the catch below.
        double stake = Double.parseDouble(m_stakeText);
        int dotIndex = m_stakeText.indexOf('.');
        if (dotIndex >= 0)
        {
          formatted = formatter.format(Double.parseDouble(m_stakeText.substring(0, dotIndex))) + m_stakeText.substring(dotIndex);
        }
        else
        {
          formatted = formatter.format(stake);
        }
      }
      catch (NumberFormatException e)
      {
        // A null result leaves the field empty after the clear below.
        formatted = null;
        e.printStackTrace();
      }
    }

    // The watcher is detached while the field is rewritten; otherwise the clear and append would
    // fire onTextChanged and afterTextChanged again for this same change.
    m_stakeEditText.removeTextChangedListener(this);
    m_stakeEditText.getText().clear();

    if (formatted != null)
    {
      m_stakeEditText.append(formatted);
    }

    // Reattached so the next keystroke is handled.
    m_stakeEditText.addTextChangedListener(this);
  }

  //</editor-fold>

  //<editor-fold desc="Implement methods">
  public void displayLotteryTypeDetailList(boolean isBooking)
  {
    // Marks the booking flow as running; processBookingData clears the flag when it completes.
    if (isBooking)
    {
      m_isInBookingBetProcess = true;
    }

    Realm realm = null;

    try
    {
      RealmProvider realmProvider = RealmProvider.getInstance();

      if (realmProvider != null)
      {
        realm = realmProvider.getRealm();

        if (realm != null)
        {
          GSportsLottoTraditionnalManager lottoManager = GSportsLottoTraditionnalManager.getInstance();

          if (lottoManager != null)
          {
            Long selectedLottoDataId = lottoManager.getSelectedLottoDataId();

            if (selectedLottoDataId != null)
            {
              // All the setup below runs only when the store holds the selected game; otherwise
              // the method just closes the Realm.
              LottoData selectedLottoData = realm.where(LottoData.class).equalTo("id", selectedLottoDataId).findFirst();

              if (selectedLottoData != null)
              {
                // Bet type 3 starts with the special-jackpot price; any other bet type clears the
                // flag.
                lottoManager.setIsSpecialJackpot(selectedLottoData.getBetTypeId() == 3);

                if(m_thisFragment != null) {
                    View lotto_detail_rapidos_header = m_thisFragment.findViewById(R.id.rapidos_stake_layout);
                    if (lotto_detail_rapidos_header != null) {
                        // The stake row is shown only for bet type 6, and the field is wired only
                        // then, so m_stakeEditText stays unset for other bet types.
                        if (selectedLottoData.getBetTypeId() == 6) {
                            lotto_detail_rapidos_header.setVisibility(View.VISIBLE);
                        }
                        else {
                            lotto_detail_rapidos_header.setVisibility(View.GONE);
                        }
                    }

                    if(selectedLottoData.getBetTypeId() == 6) {
                        TextView game_lotto = m_thisFragment.findViewById(R.id.rapidos_detail_title);
                        if (game_lotto != null)
                            game_lotto.setText(selectedLottoData.getName());
                        initStakeInput(selectedLottoData);
                    }
                }

                // The header and, for bet type 6, the countdown are filled from the selected draw
                // when it is found.
                Long selectedDrawId = lottoManager.getSelectedDrawId();

                if (selectedDrawId != null)
                {
                  Draw selectedDraw = selectedLottoData.getDraws().where().equalTo("id", selectedDrawId).findFirst();

                  if (selectedDraw != null)
                  {
                    updateLottoView(selectedDraw);
                  }
                }

                setupClickListeners();

                // Every display starts with a draw count of 1; displayViewDetailList then fills
                // the picker.
                int selectedDrawsNumber = 1;

                lottoManager.setSelectedDrawsNumber(selectedDrawsNumber);

                setupDrawsNumberPicker();

                // A fresh empty adapter replaces any previous lines; it must exist before
                // setLottoInterface, because the manager's callbacks write into it.
                setupLotteryTypeDetailAdapter();

                lottoManager.setLottoInterface(this);

                // Outside booking, the manager is asked for a custom quick pick with count 1;
                // booking instead rebuilds the booked lines below.
                if (!isBooking)
                {
                  lottoManager.setLineNumberByQuickPick(selectedDrawsNumber, LotteryTypeDetailItem.ELottoCreationType.custom);
                }

                setupTextLabels();

                // Fills the draw-count picker and computes the first price.
                displayViewDetailList();

                if (isBooking)
                {
                  // Runs after the adapter and the interface exist, because it adds lines and then
                  // calls onPlaceBet.
                  processBookingData(lottoManager);
                }

                setupBottomAppBar();
              }
            }
          }
        }
      }
    }

    catch (Exception ex)
    {
    }

    finally
    {
      RealmProvider.closeRealm(realm);
    }
  }

  public void openSpecialDropdown()
  {
  }

  private void initStakeInput(LottoData lottoData)
  {
    // Runs only for bet type 6, from displayLotteryTypeDetailList.
    m_stakeEditText = m_thisFragment.findViewById(R.id.rapidos_stake_edit_text);

      // Accepts digits and a decimal point but no sign.
      this.m_stakeEditText.setKeyListener(DigitsKeyListener.getInstance(false, true));
      // TYPE_NULL keeps the soft keyboard from opening; input comes from a physical keyboard,
      // setStakeText and removeStakeText, or the input dialog.
      m_stakeEditText.setInputType(InputType.TYPE_NULL);
      // The filter strips a trailing # or * from inserted text.
      m_stakeEditText.setFilters(new InputFilter[] {filter});
      m_stakeEditText.clearFocus();
      m_stakeEditText.setOnTouchListener(this::handleStakeTouch);
      m_stakeEditText.addTextChangedListener(this);

      if (getContext() != null)
      {
          if (!CommonUtils.isPhysicalKeyboardAvailable(getContext()))
          {
              // Without a physical keyboard, a click asks the activity for the input dialog keyed
              // "rapidosStake".
              m_stakeEditText.setOnClickListener(v -> handleStakeClick(v));
          }
      }
  }

  /**
   * Delegates to the static filterStakeInput so the rule can be called without a fragment
   * instance.
   */
  private final InputFilter filter = new InputFilter() {

      @Override
      public CharSequence filter(CharSequence src, int sstart, int end, Spanned dest, int dstart, int dslend)
      {
          return filterStakeInput (src, sstart, end, dest, dstart, dslend);
      }
  };

  public void setIsStakeHasFocus(boolean isHasFocus)
  {
    m_isStakeHasFocus = isHasFocus;

    // White marks the field as active and dark grey as inactive; initStakeInput must already have
    // set m_stakeEditText.
    if (m_isStakeHasFocus)
    {
      m_stakeEditText.setBackground(m_thisFragment.getResources().getDrawable(R.drawable.white_background, null));
    }

    else
    {
      m_stakeEditText.setBackground(m_thisFragment.getResources().getDrawable(R.drawable.dark_grey_background_rectangle, null));
    }
  }

  /**
   * Static bridge to the private touch handler, for callers that hold a fragment reference.
   */
  static boolean handleTouch(LotteryTypeDetailFragment fragment, View v, MotionEvent event) {
      return fragment.handleStakeTouch(v, event);
  }

  /**
   * Handle touch on stake input field
   */
  private boolean handleStakeTouch(View v, MotionEvent event) {
      // Only the press is handled: if the field is not yet active and the ticket has at least one
      // line, the activity is told through onTouchStake.
      if (event.getAction() == MotionEvent.ACTION_DOWN)
      {
          if (!m_isStakeHasFocus)
          {
              if (m_lotteryTypeDetailArrayAdapter.getCount() > 0)
              {
                  if (m_activityListener != null)
                  {
                      m_activityListener.onTouchStake();
                  }
              }
          }
          // performClick lets the click listener from initStakeInput run, since returning true
          // consumes the event before the EditText's own touch handling.
          v.performClick();
          return true;
      }
      // Moves, releases and other actions are left to the default handling.
      return false;
  }

  /**
   * Handle stake click to show input dialog
   */
  private void handleStakeClick(View v) {
      if (m_activityListener != null)
      {
          m_activityListener.onShowInputDialogFragment("rapidosStake");
      }
  }

  /**
   * Filter stake input to remove # and * characters
   */
  static CharSequence filterStakeInput(CharSequence src, int sstart, int end, Spanned dest, int dstart, int dslend) {
      // Under the InputFilter contract, returning null keeps the inserted text unchanged, and a
      // returned sequence replaces it.
      String input = src.toString();

      // Only the last character is checked: "12#" becomes "12", while "1#2" is kept as typed.
      if ( input.endsWith("#") || input.endsWith("*") )
      {
          return src.subSequence(0, src.length() - 1);
      }
      else
      {
          return null;
      }
  }


  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
      
  }

  /**
   * Handle bottom app bar menu item clicks
   * @param item Selected menu item
   * @return true if handled
   */
  private boolean handleBottomAppBarItem(MenuItem item) {
      // Reset and info report the click as handled; the random and custom items act but still
      // return false.
      GSportsLottoTraditionnalManager manager = GSportsLottoTraditionnalManager.getInstance();

      if (manager != null)
      {
          int item_id = item.getItemId();

          if (item_id == R.id.reset)
          {
              manager.clearLottoLines();

              return true;
          }

          else if (item_id == R.id.info)
          {
              showPayTable();

              return true;
          }

          else if (item_id == R.id.add_one_rand)
          {
              // Each menu size maps to a fixed number of random lines, and none of them opens the
              // edit screen.
              addRandomLines(1);
          }

          else if (item_id == R.id.add_five_rand)
          {
              addRandomLines(5);
          }

          else if (item_id == R.id.add_twenty_rand)
          {
              addRandomLines(20);
          }

          else if (item_id == R.id.add_custom_rand)
          {
              showCustomShuffleDialog();
          }
      }

      return false;
  }

  /**
   * Handle NumberPicker value changes
   */
  void handleDrawsNumberChanged(NumberPicker picker, int oldVal, int newVal) {
      // Values are read only once the picker has displayed labels, which displayViewDetailList
      // sets.
      if (picker.getDisplayedValues() != null)
      {
          GSportsLottoTraditionnalManager manager = GSportsLottoTraditionnalManager.getInstance();

          if (manager != null)
          {
              final String[] drawCounts = picker.getDisplayedValues();
              // Picker values start at 1, so newVal is shifted to a 0-based index: with labels
              // "1", "5", "10", newVal 2 picks "5" and the manager stores 5 draws.
              final String   selectedDraw = drawCounts[newVal - 1];
              manager.setSelectedDrawsNumber(Integer.parseInt(selectedDraw));

              showNewPlaceBetPrice();
          }
      }
  }

  public void setIsDisplayedFromBookingCode(boolean isDisplayedFromBookingCode)
  {
    m_isDisplayedFromBookingCode = isDisplayedFromBookingCode;
  }

  @Override
  public void addLine(List<Integer> betNumbers, List<Integer> tickets, LotteryTypeDetailItem.ELottoCreationType creationType)
  {
    // The id is one past the current row count, e.g. with 3 rows the new line gets id 4;
    // onListItemClick and onClick compare lines by this id.
    LotteryTypeDetailItem item = new LotteryTypeDetailItem(m_lotteryTypeDetailArrayAdapter.getCount() + 1, betNumbers, tickets, creationType);

    m_lotteryTypeDetailArrayAdapter.add(item);

    // Reprices right after the add so the footer follows the new ticket.
    showNewPlaceBetPrice();

    m_lotteryTypeDetailArrayAdapter.notifyDataSetChanged();

    // Scrolls to the new last row.
    if (this.getListView() != null)
    {
      this.getListView().setSelection(m_lotteryTypeDetailArrayAdapter.getCount() - 1);
    }

    // Only custom lines are selected and opened in the edit screen; random lines are just
    // appended.
    if (creationType == LotteryTypeDetailItem.ELottoCreationType.custom)
    {
      GSportsLottoTraditionnalManager.getInstance().setSelectedLotteryTypeDetailItem(item);

      if (m_activityListener != null)
      {
        m_activityListener.onShowLotteryEditLineFragment(true);
      }
    }
  }

  @Override
  public void removeLines(Integer lineCount)
  {
    // Removes the last lineCount rows, walking from the end so the indexes still to visit do not
    // shift; with 5 rows and lineCount 2 it removes positions 4, then 3.
    final int listAdapterCount = m_lotteryTypeDetailArrayAdapter.getCount();

    for (int i = listAdapterCount - 1; i >= (listAdapterCount - lineCount); i--)
    {
      LotteryTypeDetailItem item = m_lotteryTypeDetailArrayAdapter.getItem(i);

      m_lotteryTypeDetailArrayAdapter.remove(item);
      // The manager drops the same line so its count and the adapter stay matched; the total is
      // repriced after each removal.
      GSportsLottoTraditionnalManager.getInstance().removeLine(item);

      showNewPlaceBetPrice();
    }

    m_lotteryTypeDetailArrayAdapter.notifyDataSetChanged();
  }

  @Override
  public void clearLines()
  {
    // Only the adapter is cleared here; repricing reads the manager's line count.
    m_lotteryTypeDetailArrayAdapter.clear();

    showNewPlaceBetPrice();

    m_lotteryTypeDetailArrayAdapter.notifyDataSetChanged();
  }

  @Override
  public void shuffleLine(LotteryTypeDetailItem item)
  {
    // The manager changes the line's numbers, and the redraw shows them.
    GSportsLottoTraditionnalManager.getInstance().shuffleLine(item);

    m_lotteryTypeDetailArrayAdapter.notifyDataSetChanged();
  }

  public void onPlaceBet()
  {
    // Nothing else is checked unless the button is enabled and the last pricing found a band;
    // otherwise the no-price message is shown.
    if (m_placeBetButton.isEnabled() && m_totalPrice != null)
    {
          if (TerminalSession.getInstance() != null)
          {
              Users users = TerminalSession.getInstance().users;
              if (users != null && users.getUsers() != null && !users.getUsers().isEmpty())
              {
                  // Credit limit, balance, credit mode and currency all come from the first
                  // session user.
                  User user = users.getUsers().get(0);

                  Double creditLimit = user.getData().getCreditLimit();
                  Double balance = user.getData().getBalance();
                  // Room left under the credit limit, e.g. a limit of 100 and a balance of 70 give
                  // 30.
                  Double difference = creditLimit - balance;
                  GSportsLottoTraditionnalManager manager = GSportsLottoTraditionnalManager.getInstance();

                  if (manager != null)
                  {
                      // An empty ticket stops here, before any stake or credit check.
                      if (manager.getLineCount() == 0) {
                          showSnackbar(getString(R.string.no_line_selected), Snackbar.LENGTH_LONG);
                          return;
                      }

                      GSportProductManager game_manager = GSportProductManager.getInstance();
                      if (game_manager != null) {

                          // For the RAPIDOS product the stake must be filled in and non-zero.
                          if (game_manager.getProductType() == GSportProductManager.EProductType.RAPIDOS
                                  && (m_stakeText.isEmpty() || Double.parseDouble(m_stakeText) == 0))
                          {
                              showSnackbar(getString(R.string.insert_stake), Snackbar.LENGTH_LONG);
                              return;
                          }
                      }

                      // Because && binds tighter than ||, this covers two cases: outside credit
                      // mode the total must be strictly below the remaining room (room 30 with
                      // total 30 is refused), and in credit mode the balance must be strictly
                      // above the total.
                      if (!user.getData().getIsCreditMode() && (difference - m_totalPrice) <= 0 || user.getData().getIsCreditMode() && (balance <= m_totalPrice)) {
                          showSnackbar(getString(R.string.over_credit_limit), Snackbar.LENGTH_LONG);
                          return;
                      }
                      else if (!m_stakeText.isEmpty() && Double.parseDouble(m_stakeText) > m_maxStake) {
                          showSnackbar(getString(R.string.max_bet_limit) + " " + m_maxStake + " " + (user.getData().getCurrency() != null ? user.getData().getCurrency().getName() : ""), Snackbar.LENGTH_LONG);
                          return;
                      }
                      else if (!m_stakeText.isEmpty() && Double.parseDouble(m_stakeText) < m_minStake) {
                          showSnackbar(getString(R.string.min_bet_limit) + " " + m_minStake + " " + (user.getData().getCurrency() != null ? user.getData().getCurrency().getName() : ""), Snackbar.LENGTH_LONG);
                          return;
                      }

                      // The draw is checked against the clock again, because its close time may
                      // have passed since the screen was shown.
                      Realm realm = null;

                      try {

                          RealmProvider realmProvider = RealmProvider.getInstance();

                          if (realmProvider != null) {
                              realm = realmProvider.getRealm();

                              if (realm != null) {
                                  Long selectedLottoDataId = manager.getSelectedLottoDataId();

                                  if (selectedLottoDataId != null) {
                                      Long selectedDrawId = manager.getSelectedDrawId();

                                      if (selectedDrawId != null) {
                                          LottoData selectedLottoData = realm.where(LottoData.class).equalTo("id", selectedLottoDataId).findFirst();

                                          if (selectedLottoData != null) {
                                              Draw selectedDraw = selectedLottoData.getDraws().where().equalTo("id", selectedDrawId).findFirst();

                                              if (selectedDraw != null) {
                                                  // A detached copy is read, so its close time does
                                                  // not depend on the Realm closed in finally.
                                                  Draw finalDraw = realm.copyFromRealm(selectedDraw);

                                                  if (finalDraw.getCloseBetTime() != null && finalDraw.getCloseBetTime().after(new Date())) {
                                                      // The manager receives the adapter's lines; a
                                                      // non-empty getBetNumbersDoublonIndexes list
                                                      // afterwards sends the user to the duplicate dialog
                                                      // instead of straight to the bet.
                                                      manager.prepareTraditionnalLottoPlaceBet(m_lotteryTypeDetailArrayAdapter.getLotteryTypeDetailItems());

                                                      List<Integer> betNumbersDoublonIndexes = manager.getBetNumbersDoublonIndexes();

                                                      if (betNumbersDoublonIndexes == null || betNumbersDoublonIndexes.isEmpty()) {
                                                          proceedWithPlacingBet();
                                                      } else {
                                                          showDuplicateNumbersDialog();
                                                      }
                                                  } else {
                                                      showSnackbar(getString(R.string.close_bet_time_expired), Snackbar.LENGTH_LONG);
                                                  }
                                              }
                                          }
                                      }
                                  }
                              }
                          }
                      } catch (Exception ex) {
                          // Any failure while reading the store is shown as a message instead of
                          // propagating.
                          showSnackbar("Error: " + ex.getMessage(), Snackbar.LENGTH_LONG);
                      } finally {
                          RealmProvider.closeRealm(realm);
                      }
                  }
              }
          }
    }
    else
    {
      showSnackbar(getString(R.string.no_price_definition), Snackbar.LENGTH_LONG);
    }
  }

  public void onDeselectLotteryTypeDetailItem()
  {
    m_lotteryTypeDetailArrayAdapter.replaceItem();

    GSportsLottoTraditionnalManager.getInstance().setSelectedLotteryTypeDetailItem(null);
  }

  public void setDrawsNumberByShortcut(int index)
  {
    // The index is 0-based while picker values start at 1, so index 0 shows the first displayed
    // draw count.
    m_drawsNumberPicker.setValue(index + 1);

    showNewPlaceBetPrice();
  }

  public void selectListItemByShortcut(LotteryTypeDetailItem item)
  {
    GSportsLottoTraditionnalManager.getInstance().setSelectedLotteryTypeDetailItem(item);

    // Moving the line to position 0 and selecting it puts the chosen line first, and the list then
    // takes focus on it.
    m_lotteryTypeDetailArrayAdapter.remove(item);
    m_lotteryTypeDetailArrayAdapter.insert(item, 0);
    m_lotteryTypeDetailArrayAdapter.notifyDataSetChanged();

    getListView().requestFocus();
    getListView().setSelection(0);
  }

  public void setStakeText(String stakeText)
  {
    // Appending fires the stake watcher, which reformats the field and reprices the ticket.
    m_stakeEditText.append(stakeText);
  }

  public void removeStakeText()
  {
    // Deletes one character from the end, and an empty field is left alone; the deletion also
    // fires the watcher.
    int size = m_stakeEditText.getText().length();

    if (size > 0)
    {
      m_stakeEditText.getText().delete(size - 1, size);
    }
  }

  //</editor-fold>

  //<editor-fold desc="Private methods">
  private void setupTextLabels()
  {
    // Labels are set only where the layout has the view; setTextIfViewExists skips missing ones.
    if (m_thisFragment == null) return;

    setTextIfViewExists(R.id.lotto_detail_total_draws, String.format("%s*", getString(R.string.total_draws)));
    setTextIfViewExists(R.id.lotto_detail_total_picks, String.format("%s.", getString(R.string.total)));
    setTextIfViewExists(R.id.lotto_detail_pick_1, String.format("1 %s", getString(R.string.random)));
    setTextIfViewExists(R.id.lotto_detail_pick_5, String.format("5 %s", getString(R.string.random)));
    setTextIfViewExists(R.id.lotto_detail_pick_20, String.format("20 %s", getString(R.string.random)));
    setTextIfViewExists(R.id.lotto_detail_pick_custom, getString(R.string.custom));
    setTextIfViewExists(R.id.lotto_detail_add_pick, ".1");
    setTextIfViewExists(R.id.lotto_detail_pick_add_1, "+1");
  }

  private void setTextIfViewExists(int viewId, String text) {
      TextView textView = m_thisFragment.findViewById(viewId);
      if (textView != null) {
          textView.setText(text);
      }
  }

  /**
   * Setup BottomAppBar with menu listener
   */
  private void setupBottomAppBar() {
      portBottomAppBar = m_thisFragment.findViewById(R.id.bottomAppBar);
      if (portBottomAppBar == null) return;

      // Attached only when the layout has a bottom bar.
      portBottomAppBar.setOnMenuItemClickListener(this::handleBottomAppBarItem);
  }

  private void processBookingData(GSportsLottoTraditionnalManager lottoManager)
  {
    try
    {
      // Without a booking there are no lines to rebuild and no bet is attempted.
      if (lottoManager.getLottoBooked() == null)
      {
        return;
      }

      long betTypeId = lottoManager.getLottoBooked().getBookedLottoBetTypeId();
      // A booked bet of type 3 that was not booked as special jackpot switches the flag off
      // through position 1 before any line is added.
      final boolean isFromJackpot = (betTypeId == 3) && !lottoManager.getLottoBooked().getBookedIsSpecialJackpot();

      if (isFromJackpot)
      {
        onValidateJackpotTypeSelection(1);
      }

      final JSONArray betNumbers = lottoManager.getLottoBooked().getBookedBetNumbers();

      if (betNumbers != null)
      {
        for (int i = 0; i < betNumbers.length(); i++)
        {
          String line;

          // A JSONException skips only this entry; other errors, such as a non-numeric value in
          // parseInt, leave the method through the outer catch before onPlaceBet.
          try
          {
            // Each entry's "n" holds numbers, optionally followed by tickets after "&":
            // "1,5,9&2,3" gives numbers [1, 5, 9] and tickets [2, 3], while "4,8,15" gives numbers
            // [4, 8, 15] and no tickets.
            line = betNumbers.getJSONObject(i).getString("n");

            List<Integer> betNumber = new ArrayList<>();
            List<Integer> betTickets = new ArrayList<>();

            String[] s;

            if (line.contains("&"))
            {
              String[] tab = line.split("&");

              String[] firstNumbers = tab[0].split(",");
              String[] secondNumbers = tab[1].split(",");

              for (String nb : firstNumbers)
              {
                betNumber.add(Integer.parseInt(nb));
              }

              for (String nb : secondNumbers)
              {
                betTickets.add(Integer.parseInt(nb));
              }
            }

            else
            {
              s = line.split(",");

              for (String nb : s)
              {
                betNumber.add(Integer.parseInt(nb));
              }
            }

            // Rebuilt lines use the random type, so addLine does not open the edit screen for each
            // one.
            addLine(betNumber, betTickets, LotteryTypeDetailItem.ELottoCreationType.random);
          }

          catch (JSONException ignore)
          {
          }
        }
      }

      // The rebuilt ticket goes straight to onPlaceBet, which applies the usual checks.
      onPlaceBet();

      // Reached only when the whole booking was processed without an exception.
      m_isInBookingBetProcess = false;
    }

    catch (Exception ignore)
    {
    }
  }

  /**
   * Sets the spinner to the other of the two positions, 0 to 1 and 1 to 0; any other value changes
   * nothing.
   */
  private void onCancelJackpotTypeSelection(int position)
  {
    m_isJackpotSelected = false;

    if (position == 0)
    {
      m_specialSpinner.setSelection(1);
    }

    else if (position == 1)
    {
      m_specialSpinner.setSelection(0);
    }
  }

  private void onValidateJackpotTypeSelection(int position)
  {
    // Position 0 chooses the special jackpot and position 1 the regular one.
    if (position == 0)
    {
      GSportsLottoTraditionnalManager.getInstance().setIsSpecialJackpot(true);
    }

    else if (position == 1)
    {
      GSportsLottoTraditionnalManager.getInstance().setIsSpecialJackpot(false);
    }

    // Repriced at once, since the price depends only on the flag, the draw count and the line
    // count.
    showNewPlaceBetPrice();

    if (GSportsLottoTraditionnalManager.getInstance().getLineCount() > 0)
    {
      // Existing lines are adjusted for the chosen jackpot type only when there are any.
      GSportsLottoTraditionnalManager.getInstance().updateLinesForJackpot(position, m_lotteryTypeDetailArrayAdapter.getLotteryTypeDetailItems());
      m_lotteryTypeDetailArrayAdapter.notifyDataSetChanged();
    }
  }

  public void initStakeAmount()
  {
    // Detaching the watcher keeps the clear from triggering the formatting; m_stakeText is reset
    // directly, because onTextChanged does not see this clear.
    m_stakeEditText.removeTextChangedListener(this);
    m_stakeEditText.getText().clear();
    m_stakeText = "";
    m_stakeEditText.addTextChangedListener(this);

    // With an empty stake, bet type 6 prices the ticket at 0.
    showNewPlaceBetPrice();
  }

  public void showNewPlaceBetPrice()
  {
    Realm realm = null;

    long betTypeId = 0;

    // Pricing uses the manager's draw count and line count, not the adapter's row count.
    int selectedDrawsNumber = GSportsLottoTraditionnalManager.getInstance().getSelectedDrawsNumber();
    int betLinesCount = GSportsLottoTraditionnalManager.getInstance().getLineCount();

    LinePrice selectedLinePrice = null;

    // An empty ticket drops any booking data held by the manager.
    if (betLinesCount == 0)
    {
      GSportsLottoTraditionnalManager.getInstance().setLottoBooked(null);
    }

    realm = RealmProvider.getInstance().getRealm();

    LottoData selectedLottoData = realm.where(LottoData.class).equalTo("id", GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId()).findFirst();

    List<LinePrice> linePrices = selectedLottoData.getLinePrices().subList(0, selectedLottoData.getLinePrices().size());

    try
    {
      realm = RealmProvider.getInstance().getRealm();

      LottoData selectedLottoData2 = realm.where(LottoData.class).equalTo("id", GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId()).findFirst();

      if (selectedLottoData2 != null)
      {
        linePrices = selectedLottoData2.getLinePrices().subList(0, selectedLottoData2.getLinePrices().size());
        betTypeId = selectedLottoData2.getBetTypeId();

        for (int i = 0; (i < linePrices.size()) && (selectedLinePrice == null); i++)
        {
          LinePrice linePrice = linePrices.get(i);

          if ((selectedDrawsNumber == linePrice.getEndDrawCount()) && (betLinesCount >= linePrice.getStartLineCount()) && (betLinesCount <= linePrice.getEndLineCount()))
          {
            selectedLinePrice = linePrice;
          }
        }

        // The first session user's currency labels the total.
        User user = TerminalSession.getInstance().users.getUsers().get(0);

        final Currency currency = user.getData().getCurrency();

        // When no band matches, m_totalPrice is cleared so onPlaceBet refuses the bet, while the
        // min/max stakes keep their values from the last match.
        if (selectedLinePrice == null)
        {
          m_totalPrice = null;
          String priceText = getString(R.string.total_price) + " = 0.00 " + currency.getName();
          ((TextView) m_thisFragment.findViewById(R.id.lotto_detail_footer_total_payout)).setText(priceText);
        }
        else
        {
          // The matched band sets the stake limits: the per-line price is the minimum and the max
          // per-line price is the maximum.
          m_maxStake = selectedLinePrice.getMaxPricePerLine();
          m_minStake = selectedLinePrice.getPricePerLine();

          StringBuilder sb = new StringBuilder();
          sb.append(getString(R.string.total_price) + " (" + GSportsLottoTraditionnalManager.getInstance().getLineCount() + " " + getString(R.string.lines) + " * ");

          if (GSportsLottoTraditionnalManager.getInstance().getIsSpecialJackpot())
          {
            // Special jackpot: draws times special-line price times lines, e.g. 2 draws at 1.5
            // with 4 lines give 12.0.
            m_totalPrice = ((double) selectedDrawsNumber * selectedLinePrice.getPricePerSpecialLine()) * betLinesCount;

            if (selectedDrawsNumber > 1)
            {
              sb.append(selectedLinePrice.getPricePerSpecialLine() + " " + currency.getName() + " * " + selectedDrawsNumber + " " + getString(R.string.draws) + ") = ");
            }

            else
            {
              sb.append(selectedLinePrice.getPricePerSpecialLine() + " " + currency.getName() + ") = ");
            }
          }

          else if (betTypeId == 6) {
            // The default stake is written only once; the flag is set first because setText fires
            // onTextChanged, which calls this method again and must skip this block.
            if (!m_isStakeAmountInitialzed) {
              m_isStakeAmountInitialzed = true;
              m_stakeEditText.setText(selectedLinePrice.getDefaultPricePerLine().toString());
            }

            // An empty stake prices at 0; otherwise the total is draws times stake times lines,
            // e.g. stake "2.5" with 3 draws and 4 lines gives 30.0.
            if (m_stakeText.isEmpty()) {
              m_totalPrice = (double) 0;
            } else {
                double amount_add = (double) selectedDrawsNumber * Double.parseDouble(m_stakeText);
                m_totalPrice = amount_add * (double) betLinesCount;
            }

            if (selectedDrawsNumber > 1) {
                // The stake appears as held in m_stakeText, without grouping commas.
                sb.append(m_stakeText + " " + currency.getName() + " * " + selectedDrawsNumber + " " + getString(R.string.draws) + ") = ");
            } else {
                sb.append(m_stakeText + " " + currency.getName() + ") = ");
            }
          }

          else
          {
              // Regular pricing: draws times per-line price times lines, e.g. 3 draws at 2.0 with
              // 4 lines give 24.0.
              double amount_add = (double) selectedDrawsNumber * selectedLinePrice.getPricePerLine();
              m_totalPrice = amount_add * (double) betLinesCount;

            if (selectedDrawsNumber > 1)
            {
              sb.append(selectedLinePrice.getPricePerLine() + " " + currency.getName() + " * " + selectedDrawsNumber + " " + getString(R.string.draws) + ") = ");
            }

            else
            {
              sb.append(selectedLinePrice.getPricePerLine() + " " + currency.getName() + ") = ");
            }
          }

          // A non-zero discount is appended as a label after the total; the total itself is the
          // product computed above.
          if (selectedLinePrice.getDiscountPercentage() != 0)
          {
            sb.append(m_totalPrice + " " + currency.getName() + " \t(" + selectedLinePrice.getDiscountPercentage() + "% " + getString(R.string.discount) + ")");
          }

          else
          {
            sb.append(m_totalPrice + " " + currency.getName());
          }

          ((TextView) m_thisFragment.findViewById(R.id.lotto_detail_footer_total_payout)).setText(sb);
        }
      }
    }

    finally
    {
      RealmProvider.closeRealm(realm);
    }
  }

  private void setClickListenerIfExists(int viewId) {
      // Views missing from the layout are skipped, so a layout may leave out any of these buttons.
      View view = m_thisFragment.findViewById(viewId);
      if (view != null) {
          view.setOnClickListener(this);
      }
  }

  private void setupClickListeners() {
      if (m_thisFragment == null) return;

      setClickListenerIfExists(R.id.lotto_detail_header_pay_table);
      setClickListenerIfExists(R.id.lotto_detail_footer_pick_1);
      setClickListenerIfExists(R.id.lotto_detail_footer_pick_5);
      setClickListenerIfExists(R.id.lotto_detail_footer_pick_20);
      setClickListenerIfExists(R.id.lotto_detail_footer_pick_custom);
      setClickListenerIfExists(R.id.lotto_detail_footer_clear);
      setClickListenerIfExists(R.id.lotto_detail_footer_pick_add_1);

      // The place-bet view is kept because onPlaceBet checks whether it is enabled.
      m_placeBetButton = m_thisFragment.findViewById(R.id.lotto_detail_footer_place_bet);
      if (m_placeBetButton != null) {
          m_placeBetButton.setOnClickListener(this);
      }
  }

  @Override
  public void onClick(View view)
  {
    // All clicks are ignored while a bet is being placed; proceedWithPlacingBet sets this static
    // flag.
    if (!GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess)
    {
      switch (view.getId())
      {
        case R.id.lotto_detail_footer_place_bet:
        {
          onPlaceBet();
          break;
        }

        case R.id.lotto_detail_header_pay_table:
        {
          showPayTable();
          break;
        }

        case R.id.lotto_detail_footer_pick_1:
        {
          // Footer quick picks use the random type, so addLine does not open the edit screen.
          GSportsLottoTraditionnalManager.getInstance().setLineNumberByQuickPick(1, LotteryTypeDetailItem.ELottoCreationType.random);
          break;
        }

        case R.id.lotto_detail_footer_pick_5:
        {
          GSportsLottoTraditionnalManager.getInstance().setLineNumberByQuickPick(5, LotteryTypeDetailItem.ELottoCreationType.random);
          break;
        }

        case R.id.lotto_detail_footer_pick_20:
        {
          GSportsLottoTraditionnalManager.getInstance().setLineNumberByQuickPick(20, LotteryTypeDetailItem.ELottoCreationType.random);
          break;
        }

        case R.id.lotto_detail_footer_pick_custom:
        {
          showCustomShuffleDialog();
          break;
        }

        case R.id.lotto_item_bin:
        {
          // Row buttons carry their line in the view tag.
          LotteryTypeDetailItem item = (LotteryTypeDetailItem) view.getTag();
          // The line leaves both the adapter and the manager, the total is repriced, and any
          // selection is cleared.
          m_lotteryTypeDetailArrayAdapter.remove(item);
          GSportsLottoTraditionnalManager.getInstance().removeLine(item);

          showNewPlaceBetPrice();

          onDeselectLotteryTypeDetailItem();

          m_lotteryTypeDetailArrayAdapter.notifyDataSetChanged();

          break;
        }

        case R.id.lotto_item_edit:
        {
          LotteryTypeDetailItem item = (LotteryTypeDetailItem) view.getTag();

          GSportsLottoTraditionnalManager.getInstance().setSelectedLotteryTypeDetailItem(item);

          if (m_activityListener != null)
          {
            // false is passed here, while addLine passes true for a newly created custom line.
            m_activityListener.onShowLotteryEditLineFragment(false);
          }

          break;
        }

        case R.id.lotto_item_shuffle:
        {
          LotteryTypeDetailItem item = (LotteryTypeDetailItem) view.getTag();
          shuffleLine(item);
          break;
        }

        case R.id.lotto_detail_footer_clear:
        {
          GSportsLottoTraditionnalManager.getInstance().clearLottoLines();
          break;
        }

        case R.id.lotto_detail_footer_pick_add_1:
        {
          // For RAPIDOS the stake field loses its active look before the line request.
          if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.RAPIDOS) {
            setIsStakeHasFocus(false);
          }

          // The quick pick asks for one more than the current line count, with the custom type;
          // e.g. 3 lines give a request for 4.
          GSportsLottoTraditionnalManager.getInstance().setLineNumberByQuickPick(GSportsLottoTraditionnalManager.getInstance().getLineCount() + 1, LotteryTypeDetailItem.ELottoCreationType.custom);
          break;
        }

        default:
        {
          // A tap on any other view tagged with a line clears the selection when a different line
          // is selected; the selected line's own view keeps it.
          if ((view.getTag() != null) && (view.getTag() instanceof LotteryTypeDetailItem))
          {
            LotteryTypeDetailItem item = (LotteryTypeDetailItem) view.getTag();
            LotteryTypeDetailItem selectedManagerItem = GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem();

            if ((selectedManagerItem != null) && (!GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem().getId().equals(item.getId())))
            {
              GSportsLottoTraditionnalManager.getInstance().setSelectedLotteryTypeDetailItem(null);
            }
          }

          break;
        }
      }
    }
  }

  private void showCustomShuffleDialog()
  {
    // The dialog and its maximum line count are fixed at first use; later calls reuse the same
    // instance.
    if (customRandLottoDialog == null)
    {
      int maxRandomLines = GSportsLottoTraditionnalManager.getInstance().getMaxRandomLines();

      customRandLottoDialog = CustomRandDialog.newInstance(maxRandomLines, lines -> addRandomLines(lines));
    }

    // The isAdded check keeps the same dialog instance from being shown twice.
    if (!customRandLottoDialog.isAdded())
    {
      if (getActivity() != null)
      {
        customRandLottoDialog.show(getActivity().getSupportFragmentManager(), "CustomRandDialog");
      }
    }
  }

  private void setupLotteryTypeDetailAdapter()
  {
    ArrayList<LotteryTypeDetailItem> items = new ArrayList<>();
    // The adapter starts empty and lines arrive through addLine; its row buttons report to this
    // fragment's onClick.
    m_lotteryTypeDetailArrayAdapter = new LotteryTypeDetailArrayAdapter(getActivity(), R.layout.lottery_type_detail_item, items);
    m_lotteryTypeDetailArrayAdapter.setButtonsListener(this);

    setListAdapter(m_lotteryTypeDetailArrayAdapter);
  }

  private void setupDrawsNumberPicker()
  {
    m_drawsNumberPicker = m_thisFragment.findViewById(R.id.lotto_detail_header_draws);

    if (m_drawsNumberPicker != null)
    {
      // Set listener for NumberPicker value changes
      m_drawsNumberPicker.setOnValueChangedListener( (picker, oldVal, newVal) -> handleDrawsNumberChanged(picker, oldVal, newVal));
    }
  }

  public NumberPicker getDrawsNumberPicker()
  {
    return m_drawsNumberPicker;
  }

  public void displayViewDetailList()
  {
    Realm realm = null;

    try
    {
      realm = RealmProvider.getInstance().getRealm();

      final Long selectedLottoDataId = GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId();

      if (selectedLottoDataId == null)
      {
        return;
      }

      final LottoData selectedLottoData = realm.where(LottoData.class).equalTo("id", selectedLottoDataId).findFirst();

      if (selectedLottoData != null)
      {
        if (selectedLottoData.getLinePrices() != null)
        {
          final List<LinePrice> finalLinePrices = new ArrayList<>(selectedLottoData.getLinePrices());

          if (finalLinePrices.isEmpty())
          {
            return;
          }

          final List<String> drawCountValuesArray = new ArrayList<>();

          // Collects distinct end draw counts in band order, e.g. bands with 1, 1, 5 and 10 give
          // the labels "1", "5", "10".
          for (LinePrice lp : finalLinePrices)
          {
            if (lp != null)
            {
              String drawCountLabel = String.valueOf(lp.getEndDrawCount());
              if (!drawCountValuesArray.contains(drawCountLabel))
              {
                drawCountValuesArray.add(drawCountLabel);
              }
            }
          }

          if (!drawCountValuesArray.isEmpty() && m_drawsNumberPicker != null)
          {
            final String[] drawCounts = drawCountValuesArray.toArray(new String[drawCountValuesArray.size()]);

            // Configure NumberPicker with available draw counts
            m_drawsNumberPicker.setMinValue(1);
            // Values run from 1 to n, so they index the labels one-based, as
            // handleDrawsNumberChanged expects.
            m_drawsNumberPicker.setMaxValue(drawCounts.length);
            m_drawsNumberPicker.setDisplayedValues(drawCounts);
            m_drawsNumberPicker.setValue(1);

            // Priced after the picker is set, while the manager's draw count is still the one set
            // by displayLotteryTypeDetailList.
            showNewPlaceBetPrice();

            // With a single draw count there is nothing to choose, so both the shortcut row and
            // the picker are hidden.
            if (drawCounts.length == 1 && m_thisFragment != null)
            {
              // Hide draws selection completely
              View draws_shortcut = m_thisFragment.findViewById(R.id.lotto_detail_draws_shortcut);
              View draw_shortcut = m_thisFragment.findViewById(R.id.lotto_detail_header_draws);

              if (draws_shortcut != null)
              {
                draws_shortcut.setVisibility(View.GONE);
              }

              if (draw_shortcut != null)
              {
                draw_shortcut.setVisibility(View.GONE);
              }
            }
          }
        }
      }
    }

    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    finally
    {
      RealmProvider.closeRealm(realm);
    }
  }

  public void showPayTable()
  {
    // A request is sent only when the pay table is not already shown and none is pending; the
    // answer comes back to this fragment in answerReceived or answerFailed.
    if (!GSportsLottoTraditionnalManager.getInstance().getIsPayTableShown())
    {
      if (!m_isInGetPayTableProcess)
      {
        m_isInGetPayTableProcess = true;

        GSportsApiManager.getInstance().sendGetLotteryPrizes(this, GSportsLottoTraditionnalManager.getInstance().getSelectedDrawId(), GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId());
      }
    }
  }

  public void updateLottoView(Draw selectedDraw)
  {
    // US grouping for prize amounts, e.g. 1234567 shows as "1,234,567".
    NumberFormat formatter = NumberFormat.getInstance(Locale.US);

    Realm realm = null;

    final LottoData finalSelectedLottoData;

    try
    {
      RealmProvider realmProvider = RealmProvider.getInstance();

      if (realmProvider == null)
      {
        return;
      }

      realm = realmProvider.getRealm();

      if (realm == null)
      {
        return;
      }

      Long selectedLottoDataId = GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId();

      if (selectedLottoDataId == null)
      {
        return;
      }

      LottoData selectedLottoData = realm.where(LottoData.class).equalTo("id", selectedLottoDataId).findFirst();

      if (selectedLottoData == null)
      {
        return;
      }

      // A detached copy is kept because the Realm is closed in finally, and the countdown
      // callbacks read this object long after that.
      finalSelectedLottoData = realm.copyFromRealm(selectedLottoData);
    }
    catch (Exception ex)
    {
      // Any failure while reading leaves the view unchanged.
      return;
    }

    finally
    {
      RealmProvider.closeRealm(realm);
    }

    // Bet type 1 shows the simple header, with the game name and the draw's jackpot prefixed by
    // the currency code.
    if (finalSelectedLottoData.getBetTypeId() == 1)
    {
      m_thisFragment.findViewById(R.id.lotto_detail_header_simple).setVisibility(View.VISIBLE);
      m_thisFragment.findViewById(R.id.lotto_detail_header_extra).setVisibility(View.GONE);
      m_thisFragment.findViewById(R.id.lotto_detail_header_rapidos).setVisibility(View.GONE);

      ((TextView) m_thisFragment.findViewById(R.id.lotto_detail_header_title)).setText(finalSelectedLottoData.getName());

      if ((selectedDraw != null) && (selectedDraw.getJackpot() != null))
      {
        if (finalSelectedLottoData.getCurrencyCode() != null)
        {
          ((TextView) m_thisFragment.findViewById(R.id.lotto_detail_header_prize)).setText(String.format("%s %s", finalSelectedLottoData.getCurrencyCode(), formatter.format(selectedDraw.getJackpot())));
        }
      }
    }

    else if (finalSelectedLottoData.getBetTypeId() == 3)
    {
      // Bet type 3 turns the special-jackpot flag on and puts the special jackpot amount, followed
      // by the currency code, in the title.
      GSportsLottoTraditionnalManager manager = GSportsLottoTraditionnalManager.getInstance();

      if(manager != null) {
            manager.setIsSpecialJackpot(true);
      }

      m_thisFragment.findViewById(R.id.lotto_detail_header_rapidos).setVisibility(View.GONE);
      m_thisFragment.findViewById(R.id.lotto_detail_header_simple).setVisibility(View.VISIBLE);
      m_thisFragment.findViewById(R.id.lotto_detail_header_extra).setVisibility(View.GONE);

      if ((selectedDraw != null) && (selectedDraw.getSpecialJackpot() != null))
      {
        if (finalSelectedLottoData.getCurrencyCode() != null)
        {
          String priceStr = String.format("%s %s %s", getString(R.string.special_jackpot), formatter.format(selectedDraw.getSpecialJackpot()), finalSelectedLottoData.getCurrencyCode());
          ((TextView) m_thisFragment.findViewById(R.id.lotto_detail_header_title)).setText(priceStr);
        }
      }
    }

    else if (finalSelectedLottoData.getBetTypeId() == 6)
    {
      // Bet type 6 shows its own header, with the current and next game and a countdown.
      m_thisFragment.findViewById(R.id.lotto_detail_header_simple).setVisibility(View.GONE);
      m_thisFragment.findViewById(R.id.lotto_detail_header_extra).setVisibility(View.GONE);
      m_thisFragment.findViewById(R.id.lotto_detail_header_rapidos).setVisibility(View.VISIBLE);

      TextView currentDrawTitle = (TextView) m_thisFragment.findViewById(R.id.rapidos_detail_current_draw);
      TextView nextDrawTitle = (TextView) m_thisFragment.findViewById(R.id.rapidos_detail_next_draw);

      if (selectedDraw != null && selectedDraw.getCloseBetTime() != null)
      {
        long nowTime = new Date().getTime();
        long endGameTime = selectedDraw.getCloseBetTime().getTime();

        // A close time that has already passed starts no countdown.
        if (endGameTime <= nowTime)
        {
          return;
        }

        // Milliseconds until the draw closes, e.g. 90000 for a close 90 seconds away, ticking once
        // per second.
        long webClientGameLeftMillis = endGameTime - nowTime;

        // Any earlier countdown is cancelled so only one timer drives the header.
        if (m_countDownTimer != null)
        {
          m_countDownTimer.cancel();
        }

        m_countDownTimer = new CountDownTimer(webClientGameLeftMillis, 1000)
        {
          @Override
          public void onTick(long millisUntilFinished)
          {
            // The timer stops itself once the fragment's view or its context is gone.
            if (m_thisFragment == null || m_thisFragment.getContext() == null) {
              this.cancel();
              return;
            }

            final String nextRafleText = DateFormatter.formatCountdown(millisUntilFinished);

            GSportsLottoTraditionnalManager manager = GSportsLottoTraditionnalManager.getInstance();
            if (manager != null) {
              // The title shows the id of the draw returned by getNextDrawForLottoData for the
              // copied game, which need not be the draw passed in.
              final Draw nextDraw = manager.getNextDrawForLottoData(finalSelectedLottoData);

              if(nextDraw != null) {
                currentDrawTitle.setText(String.format(Locale.getDefault(), "%s (%d)", getString(R.string.current_game), nextDraw.getId()));

                nextDrawTitle.setText(String.format("%s : %s", getString(R.string.next_game), nextRafleText));

                // The same countdown text is also sent to the edit-line screen while that screen
                // is shown.
                if (manager.getIsEditLineFragmentShown() && (m_activityListener != null)) {
                  m_activityListener.onShowCountDownOnEditFragment(nextRafleText);
                }
              }
            }
          }

          @Override
          public void onFinish()
          {
              GSportsLottoTraditionnalManager manager = GSportsLottoTraditionnalManager.getInstance();

              if(manager != null) {
                  final Draw nextDraw = manager.getNextDrawForLottoData(finalSelectedLottoData);

                  if (nextDraw != null)
                  {
                      // When the countdown ends, the manager moves to the next draw, and
                      // updateLottoView starts a new countdown for it.
                      manager.setSelectedDrawId(nextDraw.getId());
                      updateLottoView(nextDraw);

                      Realm realm = null;

                      try {
                          realm = RealmProvider.getInstance().getRealm();
                          LottoData lottoData = realm.where(LottoData.class).equalTo("id", finalSelectedLottoData.getId()).findFirst();

                          if (lottoData != null) {
                              // Counts draws whose close time is still ahead; with fewer than 5, a
                              // non-forced draw refresh is requested.
                              long upcomingDraws = lottoData.getDraws().where().greaterThan("closeBetTime", new Date()).count();

                              // Fetch more draws when few remain open
                              if (upcomingDraws < 5) {
                                  DatabaseLoader.instance.setForced(false);
                                  DatabaseLoader.instance.refreshDraws(lottoData);
                              }
                          }
                      } finally {
                          RealmProvider.closeRealm(realm);
                      }
                  }
              }
          }

        }.start();
      }
    }
  }

  private void showSnackbar(String message, int duration)
  {
    // The fragment root is used first, then the activity's focused view, then getView(); if none
    // exists, no message is shown.
    View rootView = m_thisFragment;

    if (rootView == null && getActivity() != null && getActivity().getCurrentFocus() != null)
    {
      rootView = getActivity().getCurrentFocus();
    }

    else if (rootView == null && getView() != null)
    {
      rootView = getView();
    }

    if (rootView != null)
    {
      Snackbar snackbar = Snackbar.make(rootView, message, duration);
      if (getContext() != null)
      {
        int textResColor = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
        snackbar.getView().setBackgroundColor(textResColor);
      }

      snackbar.show();
    }
  }

  private void showDuplicateNumbersDialog()
  {
    // The dialog is built on the view's context, so it is skipped without one.
    if (m_thisFragment == null || m_thisFragment.getContext() == null) return;

    GSportsLottoTraditionnalManager manager = GSportsLottoTraditionnalManager.getInstance();

    if (manager == null)
    {
      return;
    }

    AlertDialog.Builder alertDialog = new AlertDialog.Builder(m_thisFragment.getContext());
    alertDialog.setTitle(getString(R.string.app_name));

    // Not cancelable, so the user has to answer with one of the two buttons or keys.
    alertDialog.setMessage(getString(R.string.lotto_doublon_message))
        .setCancelable(false);

    // Accepting keeps the duplicate lines: the indexes are cleared and the bet proceeds.
    alertDialog.setPositiveButton(getString(R.string.go_to_place_bet), (dialog, id) -> {
      /// On a des doublons ; popup qui demande si on veux continuer avec lignes en DOUBLONS
      /// 2eme reponse est d'effacer les doublons
      dialog.cancel();

      /// Clear list of relatedRow because we have approved
      // to placeBet with doubleLines
      manager.setBetNumbersDoublonIndexes(null);
      proceedWithPlacingBet();
    });

    // Declining removes the duplicate lines and does not place the bet.
    alertDialog.setNegativeButton(getString(R.string.remove_duplicates), (dialog, id) -> removeDuplicatesFromDialog(dialog, id));

    // Hardware keys mirror the two buttons through handleDuplicateDialogKey.
    alertDialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> handleDuplicateDialogKey(manager, dialogInterface, keyCode, keyEvent));

    AlertDialog dialog = alertDialog.create();

    // The buttons exist only once the dialog is shown, so their colours are set in the show
    // listener.
    dialog.setOnShowListener(dialog1 -> {
      Button posButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
      posButton.setBackgroundColor(Color.GREEN);

      Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
      neutralButton.setBackgroundColor(Color.RED);
    });

    // Begin managing the dialog display
    dialog.show();
  }

  private void removeDuplicatesFromDialog(DialogInterface dialogInterface, int which)
  {
    dialogInterface.cancel();
    removeDuplicateLines();
  }

  public boolean handleDuplicateDialogKey(GSportsLottoTraditionnalManager manager, DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
      final int action = keyEvent.getAction();

      // Only key releases act: Enter accepts the duplicates and places the bet, while Back or
      // Delete removes them; other keys return false and are left to the dialog.
      if (action == KeyEvent.ACTION_UP)
      {
          if (keyCode == KeyEvent.KEYCODE_ENTER) // enter 66
          {
              dialogInterface.cancel();

              manager.setBetNumbersDoublonIndexes(null);
              proceedWithPlacingBet();
              return true;
          }

          else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL) // back 4 or delete 67
          {
              dialogInterface.cancel();
              removeDuplicateLines();
              return true;
          }
      }
      return false;
  }
  
  private void removeDuplicateLines() {
    GSportsLottoTraditionnalManager manager = GSportsLottoTraditionnalManager.getInstance();

    if (manager == null)
    {
      return;
    }

    List<Integer> betNumbersDoublonIndexes = manager.getBetNumbersDoublonIndexes();

    // Nothing is removed when the manager recorded no indexes.
    if (betNumbersDoublonIndexes == null)
      return;

    // Walks the indexes from last to first, so with ascending indexes, removing a later line does
    // not move the earlier lines still pending.
    for (int i = betNumbersDoublonIndexes.size() - 1; i >= 0; i--)
    {
      final int item_index = betNumbersDoublonIndexes.get(i);
      LotteryTypeDetailArrayAdapter adapter = getLotteryTypeDetailArrayAdapter();
      LotteryTypeDetailItem item = adapter.getLotteryTypeDetailItems().get(item_index);

      m_lotteryTypeDetailArrayAdapter.remove(item);
      manager.removeLine(item);
    }

    // The indexes are cleared after use, then the total is repriced for the shorter ticket.
    manager.setBetNumbersDoublonIndexes(null);
    showNewPlaceBetPrice();

    m_lotteryTypeDetailArrayAdapter.notifyDataSetChanged();
  }

  private void proceedWithPlacingBet()
  {
    GSportsLottoTraditionnalManager manager = GSportsLottoTraditionnalManager.getInstance();

    if (manager == null)
    {
      return;
    }

    // Sets the static flag that makes onClick and onListItemClick ignore input while the bet
    // dialog runs.
    GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = true;

    PlaceBetDialogFragment placeBetDialog = new PlaceBetDialogFragment();

    Bundle bundle = new Bundle();
    // m_totalPrice is non-null here, because onPlaceBet only gets this far after checking it.
    bundle.putDouble("totalPrice", m_totalPrice);
    bundle.putLong("nextDrawId", manager.getSelectedDrawId());
    placeBetDialog.setArguments(bundle);

    if (getActivity() != null)
    {
      // Made non-cancelable so the dialog closes only through its own actions.
      placeBetDialog.show(getActivity().getSupportFragmentManager(), "placeBet");
      placeBetDialog.setCancelable(false);
    }
  }

  public LotteryTypeDetailArrayAdapter getLotteryTypeDetailArrayAdapter()
  {
    return m_lotteryTypeDetailArrayAdapter;
  }

  public boolean getIsStakeHasFocus() { return m_isStakeHasFocus; }

  //</editor-fold>

  @Override
  public void answerReceived(GSportsApiManager.ApiRequestToken requestToken, JSONObject response)
  {
    // The request's user info names the call; only the getLotteryPrizes answer is handled here.
    Object userInfo = requestToken.m_userInfo;

    if (userInfo instanceof String)
    {
      String requestName = (String) userInfo;

      if ("getLotteryPrizes".equals(requestName))
      {
        // Clearing the pending flag lets showPayTable send again.
        m_isInGetPayTableProcess = false;

        // Prizes are read from the manager, not from response; a non-empty list marks the table as
        // shown and opens it.
        if (!GSportsLottoTraditionnalManager.getInstance().getLotteryPrizes().isEmpty())
        {
          GSportsLottoTraditionnalManager.getInstance().setIsPayTableShown(true);

          if (m_activityListener != null)
          {
            m_activityListener.onShowPayTableFragment();
          }
        }

        else
        {
          // Otherwise the no-table message is anchored to the focused view, or else to the
          // fragment view.
          if (this.getActivity() != null && this.getActivity().getCurrentFocus() != null)
          {
            Snackbar snackbar = Snackbar.make(this.getActivity().getCurrentFocus(), getString(R.string.no_pay_table_available), Snackbar.LENGTH_LONG);
            if (getContext() != null)
            {
              int textResColor = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
              snackbar.getView().setBackgroundColor(textResColor);
            }

            snackbar.show();
          }

          else
          {
            if (this.getView() != null)
            {
              Snackbar snackbar = Snackbar.make(this.getView(), getString(R.string.no_pay_table_available), Snackbar.LENGTH_LONG);
              if (getContext() != null)
              {
                int textResColor = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                snackbar.getView().setBackgroundColor(textResColor);
              }

              snackbar.show();
            }
          }
        }
      }
    }
  }

  @Override
  public void answerFailed(GSportsApiManager.ApiRequestToken requestToken, Object response)
  {
    // Any failure ends the pending request, so showPayTable can try again.
    m_isInGetPayTableProcess = false;
    String errorString = null;

    // A String response is the message itself, and a JSONObject is mapped through its errorCode to
    // the server's error text; anything else leaves errorString null.
    if (response instanceof String)
    {
      errorString = (String) response;
    }

    else
    {
      if (response instanceof JSONObject)
      {
        try
        {
          JSONObject errorObject = (JSONObject) response;
          int errorCode = errorObject.getInt("errorCode");
          errorString = GSportsApiManager.getInstance().getServerError(errorCode);
        }

        catch (JSONException jsonException)
        {
          jsonException.printStackTrace();
        }
      }
    }

    if (this.getActivity() != null && this.getActivity().getCurrentFocus() != null)
    {
      Snackbar snackbar = Snackbar.make(this.getActivity().getCurrentFocus(), errorString, Snackbar.LENGTH_LONG);
      if (getContext() != null)
      {
        int textResColor = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
        snackbar.getView().setBackgroundColor(textResColor);
      }

      snackbar.show();
    }

    else
    {
      if (this.getView() != null)
      {
        Snackbar snackbar = Snackbar.make(this.getView(), errorString, Snackbar.LENGTH_LONG);
        if (getContext() != null)
        {
          int textResColor = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
          snackbar.getView().setBackgroundColor(textResColor);
        }

        snackbar.show();
      }
    }
  }

  /**
   * Checks the selected draw against the clock: once its close time has passed, the edit-line
   * screen is closed if it is open and the activity returns to the product screen; while the draw
   * is still open, updateLottoView refreshes the header.
   */
  public void checkLottoBetTime()
  {
    Realm realm = null;

    try
    {
      RealmProvider realmProvider = RealmProvider.getInstance();

      if (realmProvider != null)
      {
        realm = realmProvider.getRealm();

        if (realm != null)
        {
          GSportsLottoTraditionnalManager lottoManager = GSportsLottoTraditionnalManager.getInstance();

          if (lottoManager != null)
          {
            final Long selectedLottoDataId = lottoManager.getSelectedLottoDataId();

            if (selectedLottoDataId != null)
            {
              final Long nextDrawId = lottoManager.getSelectedDrawId();

              if (nextDrawId != null)
              {
                final LottoData selectedLottoData = realm.where(LottoData.class).equalTo("id", selectedLottoDataId).findFirst();

                if (selectedLottoData != null)
                {
                  final Draw nextDraw = selectedLottoData.getDraws().where().equalTo("id", nextDrawId).findFirst();

                  if (nextDraw != null)
                  {
                    // A detached copy goes to updateLottoView, whose timer outlives the Realm
                    // closed in finally.
                    final Draw finalDraw = realm.copyFromRealm(nextDraw);

                    final Date closeLottoBetTime = finalDraw.getCloseBetTime();

                    if (closeLottoBetTime != null)
                    {
                      if (closeLottoBetTime.before(new Date()))
                      {
                        if (m_activityListener != null)
                        {
                          // Close EditLineFragment if Shown
                          if (lottoManager.getIsEditLineFragmentShown())
                          {
                            m_activityListener.onCloseLotteryEditLineFragment(false, false);
                          }

                          m_activityListener.onShowLottoProductFragment();
                        }
                      }

                      else
                      {
                        updateLottoView(finalDraw);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    catch (Exception e)
    {
    }

    finally
    {
      RealmProvider.closeRealm(realm);
    }
  }
}
