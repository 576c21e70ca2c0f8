/*
 * Hosts the sports menu bar: a horizontal row of three filter buttons (live, prematch, clear), a
 * barcode-scan icon and a search bar. Button clicks reach onItemClick, which toggles the live,
 * prematch and all flags. It also updates the check state of the view holders at adapter positions
 * 0, 1 and 2 and reports each change to the host activity, which onAttach casts to
 * GSportsActivityInterface. Typed text is mirrored into m_searchBarText by onTextChanged, and the
 * enter and star key handlers read that copy to validate a selection or erase betting slip rows.
 * The static methods take the fragment instance explicitly and forward to its private
 * implementations.
 */
package com.galnorio.sportterminal.ui.sport;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.PreferencesUtils;

import app.data.TerminalSession;

import androidx.core.content.res.ResourcesCompat;

import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;
import com.galnorio.sportterminal.ui.MenuBarViewAdapter;
import com.galnorio.sportterminal.ui.instantWin.MenuBarInputFilter;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.DelegatingTouchListener;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.util.CommonUtils;

import listeners.MenuBarClickListener;

import java.util.ArrayList;

public class GSportsMenuBarFragment extends Fragment implements TextWatcher, MenuBarViewAdapter.OnItemClickListener
{
    /**
     * Set in onAttach from the host context. Every filter, search, scan and betting slip event is
     * sent through it, so onAttach must run before any of those handlers.
     */
    private GSportsActivityInterface m_menuBarListener;
    private MenuBarViewAdapter m_sportAdapter;
    private RecyclerView m_sportRecyclerView;
    private AppCompatImageView mScanBarcodeIv;

    /**
     * Copy of the search bar text, updated after each edit by onTextChanged and reset to empty by
     * initSearchBar. The key handlers and the input filter read this copy instead of the EditText.
     */
    private String m_searchBarText = "";
    private EditText m_searchBarEditText;

    /**
     * Installed as the search bar's only input filter in onCreateView. Its arguments are this
     * fragment and 3.
     */
    private final InputFilter filter = new MenuBarInputFilter(this, 3);

    private View m_thisFragment;

    /**
     * After either filter click handler runs, live and prematch are never both true. The all flag
     * is true exactly when one of them has just been turned off or the clear path ran.
     */
    private boolean m_isLiveFilter = false;
    private boolean m_isPrematchFilter = false;
    private boolean m_isAllFilter = false;

    /**
     * True only when the last edit turned non-empty text into empty text. It is the only state
     * kept across onSaveInstanceState and onCreateView.
     */
    private boolean m_isSearchBarJustBecameEmpty = false;
    private static final String IS_SEARCH_BAR_JUST_BECAME_EMPTY = "isSearchBarJustBecameEmpty";

    private boolean m_hasFocus = false;
    /**
     * Records that setHasFocus was called before the view existed, so onCreateView can apply the
     * matching background once and then reset this flag.
     */
    private boolean setHasFocusOnCreate = false;

    private void clearSearchBarEditText() {
        if (m_searchBarEditText != null)m_searchBarEditText.getText().clear();
    }


    /**
     * Follows the InputFilter contract: returning null keeps the inserted text and returning a
     * subsequence replaces it. m_searchBarText still holds the text from before this edit, because
     * onTextChanged runs afterwards. If that text is exactly "*", any input passes unchanged.
     * Otherwise input ending in "#" loses that last character, so inserting "5#" stores "5" and
     * inserting "#" stores nothing.
     */
    private CharSequence filterSearchInputImpl(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String input = source.toString();
        if (m_searchBarText != null && m_searchBarText.compareTo("*") == 0 )
        {
            return null;
        }

        if (input.endsWith("#"))
        {
            return source.subSequence(0, source.length() - 1);
        }
        return null;
    }

    static public CharSequence filterSearchInput(GSportsMenuBarFragment instance, CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        return instance.filterSearchInputImpl(source, start, end, dest, dstart, dend);
    }

    /**
     * Hides only the scan icon. The null recycler check works as a sign that onCreateView has run,
     * since both views are assigned there.
     */
    public void hideMenuBarFilters(){
        if(isAdded()) {
            if (m_sportRecyclerView != null) {

                mScanBarcodeIv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The watcher is detached before clearing so the reset does not pass through onTextChanged. It
     * is then reattached so later edits are mirrored again. m_searchBarText is emptied even when
     * the view does not exist yet.
     */
    public void initSearchBar()
    {
        m_searchBarText = "";
        if (m_searchBarEditText == null)
        {
            return;
        }

        m_searchBarEditText.removeTextChangedListener(this);
        clearSearchBarEditText();

        m_searchBarEditText.addTextChangedListener(this);
    }

    /**
     * Does nothing unless events are displayed. It unchecks the live and prematch holders, clears
     * both flags, sets the all flag and asks the host to remove its filter.
     * findViewHolderForAdapterPosition returns null for a position that is not laid out.
     */
    public void onAllFilterClick() {
        if (GSportEventsManager.getInstance().getAreEventsDisplayed()) {
            MenuBarViewAdapter.ViewHolder holderLive = (MenuBarViewAdapter.ViewHolder) m_sportRecyclerView.findViewHolderForAdapterPosition(0);
            MenuBarViewAdapter.ViewHolder holderPrematch = (MenuBarViewAdapter.ViewHolder) m_sportRecyclerView.findViewHolderForAdapterPosition(1);
            MenuBarViewAdapter.ViewHolder holderAll = (MenuBarViewAdapter.ViewHolder) m_sportRecyclerView.findViewHolderForAdapterPosition(2);
            m_sportAdapter.setProductMenuBarUnchecked(holderLive);
            m_sportAdapter.setProductMenuBarUnchecked(holderPrematch);
            m_isPrematchFilter = false;
            m_isLiveFilter = false;
            m_isAllFilter = true;

            m_menuBarListener.onRemoveFilter();

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Instantiate the menuBarListener so we can send events to the host
            m_menuBarListener = (GSportsActivityInterface) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString() + "should implement GSportsActivityInterface");
        }
    }

    private void onScanBarcodeClickImpl(View view)
    {
        m_menuBarListener.startScanningBarcode();
    }

    static public void onScanBarcodeClick(GSportsMenuBarFragment instance, View view)
    {
        instance.onScanBarcodeClickImpl(view);
    }

    /**
     * Consumes only ACTION_DOWN, and only while a host is attached and the betting slip is not in
     * its place-bet-after-authorization state. performClick then fires the click listener set in
     * onCreateView. Returning true skips the EditText's own touch handling, and every other action
     * returns false.
     */
    private boolean onSearchBarTouchImpl(View view, MotionEvent motionEvent)
    {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (m_menuBarListener != null && !BettingSlipFragment.s_isInPlaceBetAfterAuthorizationApproved) {
                m_menuBarListener.onTouchSearchBar();
                view.performClick();
                return true;
            }
        }
        return false;
    }

    static public boolean onSearchBarTouch(GSportsMenuBarFragment instance, View view, MotionEvent motionEvent)
    {
        return instance.onSearchBarTouchImpl(view, motionEvent);
    }
    private void onSearchBarClickImpl(View view) {
        // The input dialog opens when no physical keyboard is present, or when the
        // teamLeagueSearchEnabled flag read through PreferencesUtils is set.
        if (!CommonUtils.isPhysicalKeyboardAvailable(getContext()) || PreferencesUtils.getBoolean(getContext(), "teamLeagueSearchEnabled")) {
            if (m_menuBarListener != null) {
                m_menuBarListener.onShowInputDialogFragment("menuBar");
            }
        }
    }

    static public void onSearchBarClick(GSportsMenuBarFragment instance, View view)
    {
        instance.onSearchBarClickImpl(view);
    }
    /**
     * Builds the menu bar. The order of the title list sets the adapter positions that the filter
     * handlers rely on: 0 is live, 1 is prematch and 2 is clear.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);

        // Only the just-became-empty flag is restored. Filter flags and search text start fresh on
        // each recreation.
        if (savedInstanceState != null) {
            m_isSearchBarJustBecameEmpty = savedInstanceState.getBoolean(IS_SEARCH_BAR_JUST_BECAME_EMPTY);
        }
        m_thisFragment = inflater.inflate(R.layout.gsport_menu_bar_fragment, container, false);
        ArrayList<String> imgName = new ArrayList<>();
        imgName.add("live");
        imgName.add("prematch");
        imgName.add("clear");

        ArrayList<String> operator = new ArrayList<>();
        // The labels "**1", "**2" and "**0" appear under the three buttons only when a physical
        // keyboard is present. Otherwise each label is an empty string, so the label list always
        // has three entries, one per title.
        if(getContext() != null && CommonUtils.isPhysicalKeyboardAvailable(getContext())){
            operator.add("**1");
            operator.add("**2");
            operator.add("**0");
        }else{
            operator.add("");
            operator.add("");
            operator.add("");
        }
        m_sportRecyclerView = m_thisFragment.findViewById(R.id.sport_menu_bar_recycler_view);
        m_sportAdapter = new MenuBarViewAdapter(getActivity(), imgName, operator, -1);
        m_sportRecyclerView.setAdapter(m_sportAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(m_thisFragment.getContext(), LinearLayoutManager.HORIZONTAL, false);
        m_sportRecyclerView.setLayoutManager(layoutManager);
        m_sportAdapter.setOnItemClickListener(this);

        mScanBarcodeIv = m_thisFragment.findViewById(R.id.iv_scan);
        mScanBarcodeIv.setOnClickListener(new MenuBarClickListener(this, 0));

        m_searchBarEditText = m_thisFragment.findViewById(R.id.menu_bar_search_bar);
        // TYPE_NULL keeps the system soft keyboard from opening for this field. Text arrives
        // through setSearchBarText and the long-press methods, which still pass through the filter
        // and the watcher.
        m_searchBarEditText.setInputType(InputType.TYPE_NULL);
        m_searchBarEditText.setFilters(new InputFilter[]{ filter });
        m_searchBarEditText.clearFocus();
        m_searchBarEditText.setOnTouchListener(new DelegatingTouchListener(this, 2));
        if (null !=  getContext()) {
            m_searchBarEditText.setOnClickListener(new MenuBarClickListener(this, 1));
        }
        m_searchBarEditText.addTextChangedListener(this);
        // Replays a setHasFocus call made before the view existed, then clears the deferral flag
        // so the background is applied only once.
        if (setHasFocusOnCreate) {
            setHasFocus(m_hasFocus);
            setHasFocusOnCreate = false;
        }
        return m_thisFragment;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count)
    {
        // The old mirrored text is compared before it is overwritten. For example, "*9" becoming
        // "" sets the flag to true, and "" becoming "" leaves it false.
        m_isSearchBarJustBecameEmpty = m_searchBarText != null && !m_searchBarText.isEmpty() && charSequence.toString().isEmpty();
        m_searchBarText = charSequence.toString();
    }

    /**
     * Requires onCreateView to have run, since the root view and the scan icon are used without
     * null checks. The root is made focusable in touch mode and takes focus. The scan icon is
     * shown only on KitKat or newer, and only when the session's first user holds
     * POS_BARCODE_SCANNING_ACTION.
     */
    public void setFragmentFocusable(){
        m_thisFragment.setFocusableInTouchMode(true);
        m_thisFragment.requestFocus();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
           // Only the first user in the session's list is checked for the permission. An empty or
           // missing list hides the icon.
           if(TerminalSession.getInstance().getUsers() != null
            && TerminalSession.getInstance().getUsers().getUsers() != null
            && TerminalSession.getInstance().getUsers().getUsers().size() > 0
            && TerminalSession.getInstance().getUsers().getUsers().get(0).hasPermission("POS_BARCODE_SCANNING_ACTION")){

                   mScanBarcodeIv.setVisibility(View.VISIBLE);

           }else{
               mScanBarcodeIv.setVisibility(View.GONE);
           }
        }
        else{
            //Barcode not available below KitKat
            mScanBarcodeIv.setVisibility(View.GONE);
        }

    }

    /**
     * This action allow to notify to the fragment when the fragment
     * has focus
     */
    public void setHasFocus(boolean hasFocus) {
        // Focused shows a white background and unfocused a dark grey rectangle. If the view is not
        // created yet, the value is stored and applied later by onCreateView.
        m_hasFocus = hasFocus;
        if (m_thisFragment != null) {
            if (hasFocus) {
                m_searchBarEditText.setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.white_background, null));
            } else {
                m_searchBarEditText.setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.dark_grey_background_rectangle, null));
            }
        } else {
            this.setHasFocusOnCreate = true;
        }
    }

    public boolean getHasFocus() {
        return m_hasFocus;
    }

    public boolean getIsLiveFilter() {
        return m_isLiveFilter;
    }

    public boolean getIsPrematchFilter() {
        return m_isPrematchFilter;
    }


    public String getSearchBarText(){return m_searchBarText;}

    /**
     * Unchecks all three buttons visually but leaves the filter flags and the host untouched.
     */
    public void onNoFilterChecked() {
        if(GSportEventsManager.getInstance().getAreEventsDisplayed()) {
            MenuBarViewAdapter.ViewHolder holderLive = (MenuBarViewAdapter.ViewHolder) m_sportRecyclerView.findViewHolderForAdapterPosition(0);
            MenuBarViewAdapter.ViewHolder holderPrematch = (MenuBarViewAdapter.ViewHolder) m_sportRecyclerView.findViewHolderForAdapterPosition(1);
            MenuBarViewAdapter.ViewHolder holderAll = (MenuBarViewAdapter.ViewHolder) m_sportRecyclerView.findViewHolderForAdapterPosition(2);
            m_sportAdapter.setProductMenuBarUnchecked(holderLive);
            m_sportAdapter.setProductMenuBarUnchecked(holderPrematch);
            m_sportAdapter.setProductMenuBarUnchecked(holderAll);
        }
    }

    /**
     * Toggles the live filter. Example: with prematch on, a live click sets live true, unchecks
     * prematch and clear, and calls onSetLiveFilter. A second click sets live false, unchecks it,
     * calls onRemoveFilter and sets the all flag. In that second case the clear button's holder is
     * left as it was.
     */
    public void onLiveFilterClick() {
        if(GSportEventsManager.getInstance().getAreEventsDisplayed()){
        MenuBarViewAdapter.ViewHolder holderLive = (MenuBarViewAdapter.ViewHolder) m_sportRecyclerView.findViewHolderForAdapterPosition(0);
        if (!m_isLiveFilter) {
            m_isLiveFilter = true;

            m_sportAdapter.setProductMenuBarChecked(holderLive);
            if (m_isPrematchFilter) {
                m_isPrematchFilter = false;
                MenuBarViewAdapter.ViewHolder holderPrematch = (MenuBarViewAdapter.ViewHolder) m_sportRecyclerView.findViewHolderForAdapterPosition(1);
                m_sportAdapter.setProductMenuBarUnchecked(holderPrematch);
            }
            MenuBarViewAdapter.ViewHolder holderAll = (MenuBarViewAdapter.ViewHolder) m_sportRecyclerView.findViewHolderForAdapterPosition(2);
            m_sportAdapter.setProductMenuBarUnchecked(holderAll);
            m_isAllFilter = false;
            m_menuBarListener.onSetLiveFilter();

        } else {
            m_isLiveFilter = false;

            m_sportAdapter.setProductMenuBarUnchecked(holderLive);
            m_menuBarListener.onRemoveFilter();
            MenuBarViewAdapter.ViewHolder holderAll = (MenuBarViewAdapter.ViewHolder) m_sportRecyclerView.findViewHolderForAdapterPosition(2);
            m_isAllFilter = true;
        }
    }
    }

    /**
     * Mirror of onLiveFilterClick with the roles of positions 0 and 1 swapped. The host receives
     * onSetPrematchFilter or onRemoveFilter.
     */
    public void onPrematchFilterClick() {
        if(GSportEventsManager.getInstance().getAreEventsDisplayed()) {
            MenuBarViewAdapter.ViewHolder holderPrematch = (MenuBarViewAdapter.ViewHolder) m_sportRecyclerView.findViewHolderForAdapterPosition(1);
            if (!m_isPrematchFilter) {
                m_isPrematchFilter = true;

                m_sportAdapter.setProductMenuBarChecked(holderPrematch);
                if (m_isLiveFilter) {
                    MenuBarViewAdapter.ViewHolder holderLive = (MenuBarViewAdapter.ViewHolder) m_sportRecyclerView.findViewHolderForAdapterPosition(0);
                    m_isLiveFilter = false;

                    m_sportAdapter.setProductMenuBarUnchecked(holderLive);
                }
                MenuBarViewAdapter.ViewHolder holderAll = (MenuBarViewAdapter.ViewHolder) m_sportRecyclerView.findViewHolderForAdapterPosition(2);
                m_sportAdapter.setProductMenuBarUnchecked(holderAll);
                m_isAllFilter = false;
                m_menuBarListener.onSetPrematchFilter();

            } else {
                m_isPrematchFilter = false;

                m_sportAdapter.setProductMenuBarUnchecked(holderPrematch);
                m_menuBarListener.onRemoveFilter();
                MenuBarViewAdapter.ViewHolder holderAll = (MenuBarViewAdapter.ViewHolder) m_sportRecyclerView.findViewHolderForAdapterPosition(2);
                m_isAllFilter = true;
            }
        }
    }

    /**
     * Returns true only when the mirrored text is non-empty and a host exists to validate it. The
     * caller can use the result to tell whether the key was handled.
     */
    public boolean onPressEnterKey(){
        if (m_searchBarText == null || m_searchBarText.isEmpty()) return false;

        if (m_menuBarListener != null)
        {
            m_menuBarListener.onValidateNumberSelection(m_searchBarText);
            return true;
        }
        return false;

    }

    /**
     * At least two characters are needed, so a lone "*" returns false. Exactly "*9" erases every
     * slip row. A longer "*9" prefix passes the rest as the row string, so "*912" sends "12".
     * Anything else, such as "*5", returns false.
     */
    public boolean onPressStarKey(){
        if (m_searchBarText == null || m_searchBarText.length() <= 1 || m_menuBarListener == null)
        {
            return false;
        }

        if (m_searchBarText.compareTo("*9") == 0) // Delete all bets
        {
            m_menuBarListener.onEraseAllBettingSlipRows();
            return true;
        }
        else if (m_searchBarText.startsWith("*9")) // Remove a bet
        {
            String betNumberSearchString = m_searchBarText.substring(2);
            m_menuBarListener.onEraseBettingSlipRow(betNumberSearchString);
            return true;
        }

        return false;
    }

    /**
     * Deletes the last character of the EditText, which also updates the mirror through
     * onTextChanged. Empty text is left unchanged.
     */
    public void removeSearchBarText(){
        int lengthSearchBarText = m_searchBarEditText.getText().length();
        if(lengthSearchBarText > 0){
            m_searchBarEditText.getText().delete(lengthSearchBarText - 1, lengthSearchBarText);
        }
    }

    /**
     * The appended key passes through the input filter. For example, appending "#" inserts nothing
     * unless the current text is exactly "*".
     */
    public void setSearchBarText(String key){
        m_searchBarEditText.append(key);
    }

    public boolean getIsSearchBarEmpty(){
        return m_searchBarText == null || m_searchBarText.isEmpty();
    }

    /**
     * Replaces the last character with an operator, but only when the event's key code equals key
     * and is 7, 8 or 9. For example, "12" with KEYCODE_8 becomes "1-". Clearing and re-appending
     * both pass through the watcher. Empty text makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public void setLongPressJellyBean(KeyEvent event, int key){
        String searchBarText =  m_searchBarEditText.getText().toString();
        m_searchBarEditText.getText().clear();
        searchBarText = searchBarText.substring(0, searchBarText.length()-1);
        m_searchBarEditText.append(searchBarText);
        if(event.getKeyCode() == KeyEvent.KEYCODE_7 && key == event.getKeyCode()){
            m_searchBarEditText.append("+");
        }else if(event.getKeyCode() == KeyEvent.KEYCODE_8&& key == event.getKeyCode()){
            m_searchBarEditText.append("-");
        }else if(event.getKeyCode() == KeyEvent.KEYCODE_9&& key == event.getKeyCode()){
            m_searchBarEditText.append("/");
        }
    }

    /**
     * Appends the operator without removing anything: KEYCODE_7 gives "+", KEYCODE_8 "-" and
     * KEYCODE_9 "/". Other key codes are ignored.
     */
    public void setLongPressKey(int key){
        switch(key){
            case KeyEvent.KEYCODE_7:
                m_searchBarEditText.append("+");
                break;
            case KeyEvent.KEYCODE_8:
                m_searchBarEditText.append("-");
                break;
            case KeyEvent.KEYCODE_9:
                m_searchBarEditText.append("/");
                break;
            default:
                break;
        }
    }

    /**
     * Same replacement as setLongPressJellyBean, but key is compared with the plain numbers 7, 8
     * and 9 rather than KeyEvent constants. For example, "35" with key 9 becomes "3/". Empty text
     * throws in substring.
     */
    public void setLongPressPie(int key){
        String searchBarText =  m_searchBarEditText.getText().toString();
        m_searchBarEditText.getText().clear();
        searchBarText = searchBarText.substring(0, searchBarText.length() -1);
        m_searchBarEditText.append(searchBarText);
        if(key == 7){
            m_searchBarEditText.append("+");
        }else if(key == 8){
            m_searchBarEditText.append("-");
        }else if(key == 9){
            m_searchBarEditText.append("/");
        }
    }


    /**
     * Only the just-became-empty flag is written. Filter flags and text are not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putBoolean(IS_SEARCH_BAR_JUST_BECAME_EMPTY, m_isSearchBarJustBecameEmpty);
        super.onSaveInstanceState(outState);
    }

    /**
     * Ignored while a bet is being placed. The titles match the list built in onCreateView. For
     * "clear", the host gets onRemoveFilter here and again from onAllFilterClick when events are
     * displayed. Unknown titles do nothing.
     */
    @Override
    public void onItemClick(View v, String title) {
        if (BettingSlipFragment.s_isInPlaceBetProcess) return;
        switch (title) {
            case "live":
                if(m_menuBarListener != null){
                    m_menuBarListener.onFilterSelection();
                }
                onLiveFilterClick();
                break;
            case "prematch":
                if(m_menuBarListener != null){
                    m_menuBarListener.onFilterSelection();
                }
                onPrematchFilterClick();
                break;
            case "clear":
                if(m_menuBarListener != null){
                    m_menuBarListener.onRemoveFilter();
                }
                onAllFilterClick();
                break;

        }


    }

    /**
     * Applies the same permission rule as setFragmentFocusable, but without changing focus. It
     * runs only while the fragment is added and the icon exists, and hides the icon below KitKat
     * or when there is no user list.
     */
    public void showMenuBarFilters(){
        if(isAdded()) {
            if (mScanBarcodeIv != null) {

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    if (TerminalSession.getInstance().getUsers() != null) {
                            if ( TerminalSession.getInstance().getUsers().getUsers() != null
                            && TerminalSession.getInstance().getUsers().getUsers().size() > 0
                            && TerminalSession.getInstance().getUsers().getUsers().get(0).hasPermission("POS_BARCODE_SCANNING_ACTION")) {

                                mScanBarcodeIv.setVisibility(View.VISIBLE);

                        } else {
                            mScanBarcodeIv.setVisibility(View.GONE);
                        }
                    } else {
                        mScanBarcodeIv.setVisibility(View.GONE);
                    }
                } else {
                    mScanBarcodeIv.setVisibility(View.GONE);
                }
            }
        }
    }
}
