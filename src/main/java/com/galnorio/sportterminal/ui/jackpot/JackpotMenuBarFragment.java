package com.galnorio.sportterminal.ui.jackpot;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;
import com.galnorio.sportterminal.ui.MenuBarViewAdapter;
import com.galnorio.sportterminal.ui.instantWin.MenuBarInputFilter;
import com.galnorio.sportterminal.util.CommonUtils;

import app.data.TerminalSession;


import java.util.ArrayList;

import config.BettingConfig;

/**
 * Handles the functionality of the jackpot menu bar.
 */
public class JackpotMenuBarFragment extends Fragment implements TextWatcher, MenuBarViewAdapter.OnItemClickListener {
    private GSportsActivityInterface m_activityListener;
    private View m_thisFragment;
    private RecyclerView m_jackpotRecyclerView;
    private MenuBarViewAdapter m_jackpotAdapter;
    private EditText m_searchBarEditText;
    private String m_searchBarText = "";
    private AppCompatImageView mScanBarcodeIv;

    /**
     * Indicates if the search bar currently has focus.
     */
    private boolean m_hasFocus = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            m_activityListener = (GSportsActivityInterface) context;
        } catch (ClassCastException e) {
            // The host activity must implement GSportsActivityInterface, because callbacks for
            // fragment switching, dialogs and scanning go through it.
            throw new ClassCastException(context + " must implement GSportActivity Interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        super.onCreateView(inflater, container, saveInstanceState);
        m_thisFragment = inflater.inflate(R.layout.jackpot_menu_bar_fragment, container, false);

        ArrayList<String> jackpotMenuBarList = new ArrayList<>();
        jackpotMenuBarList.add("jackpots");
        jackpotMenuBarList.add("results");
        ArrayList<String> indexList = new ArrayList<>();

        // The "**1" and "**2" shortcut labels are shown only when a physical keyboard is present;
        // otherwise the index list stays empty.
        if (getContext() != null && CommonUtils.isPhysicalKeyboardAvailable(getContext())) {
            indexList.add("**1");
            indexList.add("**2");
        }

        m_jackpotRecyclerView = m_thisFragment.findViewById(R.id.jackpot_menu_bar_recycler_view);
        // A null view type falls through to the pools branch, so pools is the default; the results
        // type maps to adapter position 1 and pools to position 0.
        if (GSportJackpotManager.getInstance().getJackpotViewType() != null && GSportJackpotManager.getInstance().getJackpotViewType() != GSportJackpotManager.EJackpotViewType.pools) {
            if (GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.results)
                m_jackpotAdapter = new MenuBarViewAdapter(getActivity(), jackpotMenuBarList, indexList, 1);
        } else //pools
        {
            m_jackpotAdapter = new MenuBarViewAdapter(getActivity(), jackpotMenuBarList, indexList, 0);
        }

        m_jackpotRecyclerView.setAdapter(m_jackpotAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(m_thisFragment.getContext(), LinearLayoutManager.HORIZONTAL, false);
        m_jackpotRecyclerView.setLayoutManager(layoutManager);
        m_jackpotAdapter.setOnItemClickListener(this);

        // Repeats the view-type check after the adapter is attached so the matching button is
        // highlighted and the manager's view type is stored explicitly.
        if (GSportJackpotManager.getInstance().getJackpotViewType() != null && GSportJackpotManager.getInstance().getJackpotViewType() != GSportJackpotManager.EJackpotViewType.pools) {
            if (GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.results) {
                GSportJackpotManager.getInstance().setJackpotViewType(GSportJackpotManager.EJackpotViewType.results);
                onResultsButtonSelection();
            }
        } else //pools is default
        {
            GSportJackpotManager.getInstance().setJackpotViewType(GSportJackpotManager.EJackpotViewType.pools);
            onPoolsButtonSelection();
        }

        m_searchBarEditText = m_thisFragment.findViewById(R.id.jackpot_menu_bar_search_bar);
        // TYPE_NULL keeps the soft keyboard from opening, so text arrives only through key
        // handling, appends and the input dialog.
        m_searchBarEditText.setInputType(InputType.TYPE_NULL);
        m_searchBarEditText.setFilters(new InputFilter[]{filter});
        m_searchBarEditText.clearFocus();
        m_searchBarEditText.addTextChangedListener(this);

        // Without a physical keyboard, tapping the search bar opens the input dialog instead of
        // typing directly.
        if (getContext() != null && !CommonUtils.isPhysicalKeyboardAvailable(getContext())) {
            m_searchBarEditText.setOnClickListener(new JackpotClickListener(this, 0));
        }

        mScanBarcodeIv = m_thisFragment.findViewById(R.id.iv_scan);
        mScanBarcodeIv.setOnClickListener(new JackpotClickListener(this, 1));

        // The scan button is visible only on KitKat or newer, and only when the first session user
        // has the barcode scanning permission; it is hidden in every other case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (TerminalSession.getInstance().users != null &&
                    TerminalSession.getInstance().users.getUsers() != null &&
                    TerminalSession.getInstance().users.getUsers().size() > 0 &&
                    TerminalSession.getInstance().users.getUsers().get(0).hasPermission("POS_BARCODE_SCANNING_ACTION")) {
                mScanBarcodeIv.setVisibility(View.VISIBLE);
            } else {
                mScanBarcodeIv.setVisibility(View.GONE);
            }
        } else {
            mScanBarcodeIv.setVisibility(View.GONE);
        }

        return m_thisFragment;
    }

    @Override
    public void onItemClick(View clickedView, String buttonText) {
        //If in the process of placing a bet, the user should not be able to switch between pools & results
        if (!JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess && !GSportJackpotManager.getInstance().getIsInRequestProcess()) {
            switch (buttonText) {
                case "jackpots":
                    // With no betting session, only the stored view type changes. With a session,
                    // the activity swaps the fragment instead.
                    if (BettingConfig.instance.currentGame == null) {
                        GSportJackpotManager.getInstance().setJackpotViewType(GSportJackpotManager.EJackpotViewType.pools);
                    } else {
                        if (m_activityListener != null) {
                            m_activityListener.onShowPoolsFragment(GSportJackpotManager.EJackpotViewType.pools);
                        }
                    }

                    onPoolsButtonSelection();
                    break;
                case "results":
                    if (BettingConfig.instance.currentGame == null) {
                        GSportJackpotManager.getInstance().setJackpotViewType(GSportJackpotManager.EJackpotViewType.results);
                    } else {
                        if (m_activityListener != null) {
                            m_activityListener.onShowPoolsFragment(GSportJackpotManager.EJackpotViewType.results);
                        }

                        // Selected odds are cleared only when moving to results with an active
                        // session.
                        GSportJackpotManager.getInstance().clearSelectedJackpotOdds();
                    }

                    onResultsButtonSelection();
                    break;
                default:
                    break;
            }
        }
    }

    public void onPoolsButtonSelection() {
        // Position 0 is the "jackpots" item and position 1 is "results". The holders are null if
        // not laid out yet, and then no highlight change is made.
        MenuBarViewAdapter.ViewHolder instantWinViewHolder = (MenuBarViewAdapter.ViewHolder) m_jackpotRecyclerView.findViewHolderForAdapterPosition(0);
        MenuBarViewAdapter.ViewHolder instantWinIndexBarViewHolder = (MenuBarViewAdapter.ViewHolder) m_jackpotRecyclerView.findViewHolderForAdapterPosition(1);

        if (instantWinViewHolder != null && instantWinIndexBarViewHolder != null) {
            m_jackpotAdapter.setProductMenuBarChecked(instantWinViewHolder);
            m_jackpotAdapter.setProductMenuBarUnchecked(instantWinIndexBarViewHolder);
        }
    }

    public void onResultsButtonSelection() {
        MenuBarViewAdapter.ViewHolder instantWinViewHolder = (MenuBarViewAdapter.ViewHolder) m_jackpotRecyclerView.findViewHolderForAdapterPosition(0);
        MenuBarViewAdapter.ViewHolder instantWinIndexBarViewHolder = (MenuBarViewAdapter.ViewHolder) m_jackpotRecyclerView.findViewHolderForAdapterPosition(1);

        if (instantWinViewHolder != null && instantWinIndexBarViewHolder != null) {
            m_jackpotAdapter.setProductMenuBarChecked(instantWinIndexBarViewHolder);
            m_jackpotAdapter.setProductMenuBarUnchecked(instantWinViewHolder);
        }
    }

    /**
     * Drops a trailing '#' from inserted text unless the search bar currently holds exactly "*";
     * returning null keeps the insertion unchanged, as InputFilter defines.
     */
    private CharSequence filterInput(CharSequence text, int start, int end, Spanned dest, int dstart, int dend) {
        String currentText = text.toString();
        if ((m_searchBarText == null || m_searchBarText.compareTo("*") != 0) && currentText.endsWith("#")) {
            // filter out the trailing '#'
            return text.subSequence(0, text.length() - 1);
        }
        return null;
    }

    /**
     * Shows input dialog fragment if touch event detected
     */
    private void showJackpotInputDialog(View clickedView) {
        if (m_activityListener != null) {
            m_activityListener.onShowInputDialogFragment("jackpotMenuBar");
        }
    }

    public void hideMenuBarFilters() {
        if (isAdded() && m_jackpotRecyclerView != null) {
            m_jackpotRecyclerView.setVisibility(View.GONE);
            mScanBarcodeIv.setVisibility(View.GONE);
        }
    }

    /**
     * The watcher is detached while clearing so the clear does not pass through onTextChanged, and
     * the cached text is reset by hand instead.
     */
    public void initSearchBar() {
        m_searchBarEditText.removeTextChangedListener(this);
        clearSearchBarEditText();
        m_searchBarText = "";
        m_searchBarEditText.addTextChangedListener(this);
    }

    private void clearSearchBarEditText() {
        m_searchBarEditText.getText().clear();
    }

    public void removeSearchBarText() {
        // Deletes one trailing character and does nothing on an empty bar.
        int lastIndex = m_searchBarEditText.getText().length();
        if (lastIndex > 0)
            m_searchBarEditText.getText().delete(lastIndex - 1, lastIndex);
    }

    public boolean getHasFocus() {
        return m_hasFocus;
    }

    public void setFragmentFocusable() {
        if (m_thisFragment != null) {
            m_thisFragment.setFocusableInTouchMode(true);
            m_thisFragment.requestFocus();
        }

        // Scan button visibility is rechecked on focus so it follows the current user's
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (TerminalSession.getInstance().users != null
                    && TerminalSession.getInstance().users.getUsers() != null
                    && TerminalSession.getInstance().users.getUsers().size() > 0
                    && TerminalSession.getInstance().users.getUsers().get(0).hasPermission("POS_BARCODE_SCANNING_ACTION")) {
                mScanBarcodeIv.setVisibility(View.VISIBLE);
                return;
            }
        }

        mScanBarcodeIv.setVisibility(View.GONE);
    }

    /**
     * The background shows focus: white when focused, dark grey when not.
     */
    public void setHasFocus(boolean hasFocus) {
        m_hasFocus = hasFocus;
        if (hasFocus) {
            m_searchBarEditText.setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.white_background, null));
        } else {
            m_searchBarEditText.setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.dark_grey_background_rectangle, null));
        }
    }

    public void setLongPressJellyBean(KeyEvent eventKey, int previousKey) {
        String searchBarString = m_searchBarEditText.getText().toString();
        m_searchBarEditText.getText().clear();

        // Removes the last character already in the bar, then appends the symbol only if the same
        // key (7, 8 or 9) was also the previous key. For example, "12" with key 7 repeated becomes
        // "1+".
        m_searchBarEditText.append(searchBarString.substring(0, searchBarString.length() - 1));
        if (eventKey.getKeyCode() == KeyEvent.KEYCODE_7 && previousKey == eventKey.getKeyCode()) {
            m_searchBarEditText.append("+");
        } else if (eventKey.getKeyCode() == KeyEvent.KEYCODE_8 && previousKey == eventKey.getKeyCode()) {
            m_searchBarEditText.append("-");
        } else if (eventKey.getKeyCode() == KeyEvent.KEYCODE_9 && previousKey == eventKey.getKeyCode()) {
            m_searchBarEditText.append("/");
        }
    }

    /**
     * Long-pressing 7, 8 or 9 appends +, - or /. Other key codes do nothing.
     */
    public void setLongPressKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_7:
                m_searchBarEditText.append("+");
                break;
            case KeyEvent.KEYCODE_8:
                m_searchBarEditText.append("-");
                break;
            case KeyEvent.KEYCODE_9:
                m_searchBarEditText.append("/");
                break;
        }
    }

    public void showMenuBarFilters() {
        // Does nothing until the fragment is added and its view is created; the scan button again
        // follows the user permission.
        if (isAdded() && m_jackpotRecyclerView != null) {
            m_jackpotRecyclerView.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (TerminalSession.getInstance().users != null
                        && TerminalSession.getInstance().users.getUsers() != null
                        && TerminalSession.getInstance().users.getUsers().size() > 0
                        && TerminalSession.getInstance().users.getUsers().get(0).hasPermission("POS_BARCODE_SCANNING_ACTION")) {
                    mScanBarcodeIv.setVisibility(View.VISIBLE);
                    return;
                }
            }

            mScanBarcodeIv.setVisibility(View.GONE);
        }
    }

    /**
     * Static entry points let JackpotClickListener and MenuBarInputFilter reach the private
     * handlers.
     */
    public static void onSearchBarClick(JackpotMenuBarFragment fragment, View view) {
        fragment.showJackpotInputDialog(view);
    }

    public static CharSequence filterSearchBarInput(JackpotMenuBarFragment fragment, CharSequence text, int start, int end, Spanned dest,
            int dstart, int dend) {
        return fragment.filterInput(text, start, end, dest, dstart, dend);
    }

    public static void onScanBarcodeClick(JackpotMenuBarFragment fragment, View view) {
        fragment.startBarcodeScan(view);
    }

    private void startBarcodeScan(View v) {
        m_activityListener.startScanningBarcode();
    }

    //Overriding Methods
    @Override
    public void afterTextChanged(Editable s) {
        //unused
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //unused
    }

    @Override
    public void onTextChanged(CharSequence s, int i, int i1, int i2) {
        // Keeps a copy of the text so filterInput and getters can read it without touching the
        // EditText.
        m_searchBarText = s.toString();
    }

    /**
     * The filter calls back into filterInput; it is installed on the search bar in onCreateView.
     */
    private final InputFilter filter = new MenuBarInputFilter(this, 1);

    public String getSearchBarText() {
        return m_searchBarText;
    }

    /**
     * Null and empty text both count as empty.
     */
    public boolean getIsSearchBarEmpty() {
        return m_searchBarText == null || m_searchBarText.isEmpty();
    }

    /**
     * Appends rather than replaces, so it adds to any text already in the bar.
     */
    public void setSearchBarText(String text) {
        m_searchBarEditText.append(text);
    }
}
