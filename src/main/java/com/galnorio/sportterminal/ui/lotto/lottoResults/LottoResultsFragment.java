/*
 * Shows the lottery draw results for one lottery id as a sorted list, with a time-range spinner
 * and a draw-id field that narrow the search. The results live in GSportsLottoTraditionnalManager.
 * This fragment only asks GSportsApiManager for new ones and, when a getDrawResults answer
 * arrives, rebuilds the list from the manager's cache. The draw-id field takes no keyboard input:
 * touches and clicks go to the hosting activity, which feeds text back through setDrawIdText,
 * removeDrawIdText and the search methods. Every cache lookup and request uses lottoDataId as set
 * through setLottoDataId.
 */
package com.galnorio.sportterminal.ui.lotto.lottoResults;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;

import androidx.core.content.res.ResourcesCompat;

import com.galnorio.common.model.lotto.DrawResult;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.DelegatingInputFilter;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.DelegatingTouchListener;
import com.galnorio.sportterminal.util.CustomComparator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class LottoResultsFragment extends ListFragment implements GSportsApiManager.GSPortsApi_answerJson {

    private View m_fragment;
    private GSportsActivityInterface m_activityListener;
    private EditText m_drawIdEditText;
    private ImageView mClearSearchIv;
    /**
     * Whether the activity reports the draw-id field as active; a touch only notifies the activity
     * while this is false.
     */
    private boolean m_isEditTextHasFocus;
    private final InputFilter filter = new DelegatingInputFilter(1);
    private LottoResultsArrayAdapter m_lottoResultsArrayAdapter;
    private Spinner m_spinner;
    /**
     * Stays false until the spinner's first onItemSelected call, which the spinner makes on its
     * own after setup; that first call fetches nothing. It also gates the spinner setup in
     * displayLottoResults and is reset when the view is destroyed.
     */
    private boolean m_isSpinnerInit = false;
    private Long lottoDataId;

    public LottoResultsFragment() {
        m_isEditTextHasFocus = false;
    }

    /**
     * Appends one item per cached draw result to the given list and returns that same list, so
     * callers can pass a fresh list and use the result directly.
     */
    private ArrayList<LottoResultsItem> buildLottoResultList(ArrayList<LottoResultsItem> lottoResultsArrayList) {
        GSportsLottoTraditionnalManager manager = GSportsLottoTraditionnalManager.getInstance();
        // The manager's cached results for this lottery id; the loop only reads them by index.
        List<DrawResult> drawResults = manager.getDrawResults(this.lottoDataId);

        for (int i = 0; i < drawResults.size(); i++) {
            DrawResult drawResult = drawResults.get(i);
            // result with null winning numbers couldn't be displayed, because they are unknown
            if (drawResult.getWinningNumbers() == null) {
                // Skips only this result; later results in the list are still added.
                continue;
            }
            lottoResultsArrayList.add(new LottoResultsItem(
                    drawResult.getDrawDate(),
                    drawResult.getDrawId(),
                    drawResult.getDrawName(),
                    drawResult.getJackpot(),
                    drawResult.getLotteryTypeId(),
                    drawResult.geSpecialJackpot(),
                    drawResult.getWinningNumbers()));
        }

        return lottoResultsArrayList;
    }

    /**
     * Builds the adapter on the first call after a view is created and refills it on later calls,
     * then sorts it and sets up the spinner once. It is called from onCreateView when the cache
     * already holds results, and from answerReceived after each getDrawResults answer.
     */
    private void displayLottoResults() {
        // Answers can arrive while the fragment is detached, and without an activity there is no
        // context for the adapter.
        if (getActivity() == null) {
            return;
        }

        if (m_lottoResultsArrayAdapter == null) {
            ArrayList<LottoResultsItem> initialLottoResultList = new ArrayList<>();
            ArrayList<LottoResultsItem> lottoResultsArrayList = buildLottoResultList(initialLottoResultList);

            m_lottoResultsArrayAdapter = new LottoResultsArrayAdapter(getActivity(), R.layout.lotto_results_cell_item, lottoResultsArrayList);
            setListAdapter(m_lottoResultsArrayAdapter);
        } else {
            // If an existing array adapter was created, it's needed to clear it and refill it with new information
            m_lottoResultsArrayAdapter.clear();

            ArrayList<LottoResultsItem> lottoResultsArrayList = new ArrayList<>();
            // The fresh list only carries the items; addAll copies them into the list the adapter
            // already holds.
            m_lottoResultsArrayAdapter.addAll(buildLottoResultList(lottoResultsArrayList));
        }

        // Sorting after every fill makes the shown order come from CustomComparator rather than
        // from the order the manager returns.
        m_lottoResultsArrayAdapter.sort(new CustomComparator());
        m_lottoResultsArrayAdapter.notifyDataSetChanged();

        // The spinner is set up once per view; later refreshes reuse its adapter and listener.
        if (!m_isSpinnerInit) {
            m_spinner = m_fragment.findViewById(R.id.results_lotto_spinner);

            // Create an ArrayAdapter using the string array and a default spinner layout
            ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getContext(),
                    R.array.duration_dropdown, android.R.layout.simple_spinner_item);

            // Specify the layout to use when the list of choices appears
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Apply the adapter to the spinner
            m_spinner.setAdapter(spinnerAdapter);

            // get the background drawable from the spinner
            Drawable spinnerBackground = m_spinner.getBackground();

            // set color filter for the drawable
            spinnerBackground.setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);

            m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Changing the time range discards any draw id typed earlier.
                    m_drawIdEditText.setText("");
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.YELLOW);
                    ((TextView) parent.getChildAt(0)).setTypeface(null, Typeface.BOLD);

                    // ArrayAdapter item ids equal positions, so id is the index in
                    // R.array.duration_dropdown. Ids 0 to 5 step back 1, 2, 4, 6, 12 and 24 hours,
                    // and any other id leaves the time at now. For example, id 2 chosen at 15:00
                    // passes 11:00 as the date.
                    Calendar calendar = Calendar.getInstance();

                    if (id == 0) {
                        calendar.add(Calendar.HOUR, -1);
                    } else if (id == 1) {
                        calendar.add(Calendar.HOUR, -2);
                    } else if (id == 2) {
                        calendar.add(Calendar.HOUR, -4);
                    } else if (id == 3) {
                        calendar.add(Calendar.HOUR, -6);
                    } else if (id == 4) {
                        calendar.add(Calendar.HOUR, -12);
                    } else if (id == 5) {
                        calendar.add(Calendar.HOUR, -24);
                    }
                    // Skips the automatic first selection so that setting up the spinner sends no
                    // request; every later choice fetches results, and answerReceived then redraws
                    // the list.
                    if (m_isSpinnerInit) {
                        GSportsApiManager.getInstance().sendGetDrawResults(LottoResultsFragment.this, lottoDataId, calendar.getTime(), null, true);
                    }
                    m_isSpinnerInit = true;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Another interface callback
                }
            });
        }

    }

    /**
     * TYPE_NULL keeps the soft keyboard from opening, so text reaches the field only through this
     * fragment's methods. Mode 1 on FragmentClickListener sends clicks to handleDrawIdClick.
     */
    private void initDrawIdInput() {
        m_drawIdEditText = m_fragment.findViewById(R.id.rapidos_stake_edit_text);
        m_drawIdEditText.setInputType(InputType.TYPE_NULL);
        m_drawIdEditText.setFilters(new InputFilter[]{filter});
        m_drawIdEditText.clearFocus(); //not focused by defaults!
        m_drawIdEditText.setOnTouchListener(new DelegatingTouchListener(this, 1));
        m_drawIdEditText.setOnClickListener(new FragmentClickListener(this, 1));
    }

    /**
     * Acts only on ACTION_DOWN. It notifies the activity when the field is not active, then
     * performClick runs the click listener, which asks for the input dialog. Returning true
     * consumes the press; other actions return false and are left to the view.
     */
    private boolean handleDrawIdTouch(View v, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (!m_isEditTextHasFocus) {
                if (m_activityListener != null) {
                    m_activityListener.onTouchStake();
                }
            }
            v.performClick();
            return true;
        }
        return false;
    }

    /**
     * Asks the activity to show its input dialog, tagged "rapidosResults"; nothing happens before
     * onAttach has set the listener.
     */
    private void handleDrawIdClick(View v) {
        if (m_activityListener != null) {
            m_activityListener.onShowInputDialogFragment("rapidosResults");
        }
    }

    /**
     * Works on the whole inserted text and ignores the range arguments. If the text ends in # or
     * *, only that last character is dropped: "7#" becomes "7", "#" becomes empty, and "#*"
     * becomes "#". Returning null accepts the insertion unchanged, including empty text.
     */
    private static CharSequence filterDrawIdInput(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String input = source.toString();
        if (input.endsWith("#") || input.endsWith("*")) {
            return source.subSequence(0, source.length() - 1);
        }
        return null;
    }

    /**
     * Clears the draw id and fetches again for the spinner's current range, using the same
     * id-to-hours mapping as the spinner listener. With no spinner the id is INVALID_ROW_ID, which
     * matches no branch, so the time stays at now. No request goes out until the spinner has made
     * its first selection.
     */
    private void handleClearSearchClick(View v) {
        m_drawIdEditText.setText("");
        long id = m_spinner != null ? m_spinner.getSelectedItemId() : AdapterView.INVALID_ROW_ID;

        Calendar calendar = Calendar.getInstance();

        if (id == 0) {
            calendar.add(Calendar.HOUR, -1);
        } else if (id == 1) {
            calendar.add(Calendar.HOUR, -2);
        } else if (id == 2) {
            calendar.add(Calendar.HOUR, -4);
        } else if (id == 3) {
            calendar.add(Calendar.HOUR, -6);
        } else if (id == 4) {
            calendar.add(Calendar.HOUR, -12);
        } else if (id == 5) {
            calendar.add(Calendar.HOUR, -24);
        }
        if (m_isSpinnerInit) {
            GSportsApiManager.getInstance().sendGetDrawResults(LottoResultsFragment.this, lottoDataId, calendar.getTime(), null, true);
        }
    }

    /**
     * Only answers tagged "getDrawResults" redraw the list, and the data is read from the
     * manager's cache, not from json.
     */
    @Override
    public void answerReceived(GSportsApiManager.ApiRequestToken requestToken, JSONObject json) {
        if (requestToken.m_userInfo instanceof String) {
            String userInfo = (String) requestToken.m_userInfo;
            if ("getDrawResults".equals(userInfo)) {
                displayLottoResults();
            }
        }
    }

    /**
     * A failed request leaves the list as it was last shown.
     */
    @Override
    public void answerFailed(GSportsApiManager.ApiRequestToken requestToken, Object errorData) {
    }

    // LIFECYCLE METHODS
    @Override
    public void onAttach(@NonNull Context context) {
        // The host must implement GSportsActivityInterface; any other context fails here with a
        // ClassCastException, before onShowLottoFragment runs.
        super.onAttach(context);
        try {
            m_activityListener = (GSportsActivityInterface) context;
            m_activityListener.onShowLottoFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(context + "must implement GSportActivity Interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching, because the framework attaches the view that onCreateView
        // returns.
        m_fragment = inflater.inflate(R.layout.lotto_results_list_fragment, container, false);

        // Draws at once only when the cache already has results for this id; otherwise the list
        // and the spinner wait for the first getDrawResults answer.
        if (m_lottoResultsArrayAdapter == null && (GSportsLottoTraditionnalManager.getInstance().getDrawResults(lottoDataId) != null &&
                !GSportsLottoTraditionnalManager.getInstance().getDrawResults(lottoDataId).isEmpty())) {
            displayLottoResults();
        }

        initDrawIdInput();

        mClearSearchIv = m_fragment.findViewById(R.id.clear_search);

        // The clear icon may be missing from the layout, so its listener is attached only when the
        // view is found.
        if (mClearSearchIv != null) {
            mClearSearchIv.setOnClickListener(new FragmentClickListener(this, 0));
        }

        return m_fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated view gets its own list adapter and spinner setup.
        m_isSpinnerInit = false;
        m_lottoResultsArrayAdapter = null;
    }

    /**
     * Searches by the typed draw id with no date, and clears the field only after a successful
     * parse. Empty text, or a number beyond the range of long, throws NumberFormatException, which
     * is printed and leaves the text in place.
     */
    public void onSearchResultByDrawId() {
        try {
            GSportsApiManager.getInstance().sendGetDrawResults(this, lottoDataId, null, Long.parseLong(m_drawIdEditText.getText().toString()), true);

            initDrawIdEditText();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works as a backspace for the draw-id field; empty text is left alone.
     */
    public void removeDrawIdText() {
        int textLength = m_drawIdEditText.getText().length();
        if (textLength > 0) { // In case the user typed a number, remove the last character
            m_drawIdEditText.getText().delete(textLength - 1, textLength);
        }
    }

    /**
     * Stores the state the activity reports and shows it: a white background when active, a dark
     * grey rectangle when not. It needs the view, since it uses m_drawIdEditText and m_fragment.
     */
    public void setIsEditTextHasFocus(final boolean isEditTextHasFocus) {
        m_isEditTextHasFocus = isEditTextHasFocus;

        if (isEditTextHasFocus) {
            m_drawIdEditText.setBackground(ResourcesCompat.getDrawable(m_fragment.getResources(), R.drawable.white_background, null));
        } else {
            m_drawIdEditText.setBackground(ResourcesCompat.getDrawable(m_fragment.getResources(), R.drawable.dark_grey_background_rectangle, null));
        }
    }

    public void initDrawIdEditText() {
        m_drawIdEditText.getText().clear();
    }

    /**
     * The text is set before parsing, so a value that fails to parse, such as "12a" or an empty
     * string, stays in the field and no request is sent.
     */
    public void onSearchResultByDrawId(String grossStake) {
        try {
            m_drawIdEditText.setText(grossStake);
            GSportsApiManager.getInstance().sendGetDrawResults(this, lottoDataId, null, Long.parseLong(grossStake), true);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    // GETTERS AND SETTERS
    public boolean getIsEditTextHasFocus() {
        return m_isEditTextHasFocus;
    }

    /**
     * Opens the spinner's dropdown, and does nothing before the spinner is first set up.
     */
    public void openTimeDropdown() {
        if (m_spinner != null) {
            m_spinner.performClick();
        }
    }

    /**
     * Appends rather than replaces, so digits fed one at a time build up the draw id; the inserted
     * text passes through the field's input filter.
     */
    public void setDrawIdText(String inputText) {
        m_drawIdEditText.append(inputText);
    }

    public void setLottoDataId(Long lottoDataId) {
        this.lottoDataId = lottoDataId;
    }

    /**
     * Static entry points that forward their arguments to the private handlers;
     * FragmentClickListener calls the click ones.
     */
    public static CharSequence filterDrawId(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return filterDrawIdInput(source, start, end, dest, dstart, dend);
    }

    public static boolean onDrawIdTouch(LottoResultsFragment f, View v, MotionEvent e) {
        return f.handleDrawIdTouch(v, e);
    }

    public static void onClearSearchClick(LottoResultsFragment f, View v) {
        f.handleClearSearchClick(v);
    }

    public static void onDrawIdClick(LottoResultsFragment f, View v) {
        f.handleDrawIdClick(v);
    }
}
