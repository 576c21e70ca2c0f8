/*
 * Runs the instant-win menu bar: a search field that takes no soft-keyboard input, a list view
 * that can be shown or hidden, and a barcode-scan icon. Text reaches the field through public
 * methods such as setSearchBarText and setLongPressKey. It passes the MenuBarInputFilter created
 * with classId 0, which routes to filterSearchBarInput, and the TextWatcher callback mirrors it
 * into m_searchBarText. Taps go to the host activity, which must implement
 * GSportsActivityInterface. The scan icon shows only on KitKat or later when the session's first
 * user has the POS_BARCODE_SCANNING_ACTION permission, and that check is repeated on view
 * creation, refocus and showing the filters.
 */
package com.galnorio.sportterminal.ui.instantWin;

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
import androidx.recyclerview.widget.RecyclerView;

import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;
import com.galnorio.sportterminal.util.CommonUtils;

import app.data.TerminalSession;

import androidx.core.content.res.ResourcesCompat;

public class InstantWinMenuBarFragment extends Fragment implements TextWatcher {

    /**
     * Copy of the field's text, updated in onTextChanged; inside the input filter it still holds
     * the text from before the pending change.
     */
    private String m_searchBarText = "";
    private GSportsActivityInterface m_activityListener;
    private RecyclerView m_instantWinRecyclerView;
    private EditText m_searchBarEditText;
    private View m_thisFragment;
    /**
     * Only stored and reported here; setHasFocus also swaps the field background.
     */
    private boolean m_hasFocus = false;
    private AppCompatImageView mScanBarcodeIv;
    private final InputFilter filter = new MenuBarInputFilter(this, 0);

    public InstantWinMenuBarFragment() {

    }
    /**
     * Returning null keeps the inserted text unchanged, per the InputFilter contract; otherwise
     * the returned text replaces it. Example: with the field holding "12", typing "#" gives an
     * empty replacement and the field stays "12"; with the field holding "*", the "#" is kept and
     * the field becomes "*#".
     */
    private CharSequence filterSearchBarInput(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String is = source.toString();

        // A trailing '#' is stripped unless the search bar holds "*"
        if ((this.m_searchBarText == null || this.m_searchBarText.compareTo("*") != 0) && is.endsWith("#")) {
            return source.subSequence(0, source.length() - 1);
        }
        else {
            return null;
        }
    }

    /**
     * The host is asked to show its input dialog for the tag "instantWinMenuBar"; nothing happens
     * before onAttach has set the listener.
     */
    private void onSearchBarClick(View v) {
        if (m_activityListener != null)
            m_activityListener.onShowInputDialogFragment("instantWinMenuBar");
    }

    private void clearSearchBarEditText() {
        m_searchBarEditText.getText().clear();
    }

    /**
     * Needs onAttach to have run, since m_activityListener is used here without a null check.
     */
    private void onScanBarcodeClick(View v) {
        m_activityListener.startScanningBarcode();
    }

    /**
     * These static forwarders give helper classes such as MenuBarInputFilter access to the private
     * handlers.
     */
    public static void dispatchSearchBarClick(InstantWinMenuBarFragment fragment, View v) {
        fragment.onSearchBarClick(v);
    }

    public static void dispatchScanBarcodeClick(InstantWinMenuBarFragment fragment, View v) {
        fragment.onScanBarcodeClick(v);
    }

    public static CharSequence dispatchSearchBarFilter(InstantWinMenuBarFragment fragment, CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        return fragment.filterSearchBarInput(source, start, end, dest, dstart, dend);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Intentionally left blank for default behavior
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Intentionally left blank for default behavior
    }

    public boolean getHasFocus() {
        return m_hasFocus;
    }

    /**
     * A null text counts as empty, as does "".
     */
    public boolean getIsSearchBarEmpty() {
        return (m_searchBarText == null || m_searchBarText.isEmpty());
    }

    public String getSearchBarText() {
        return m_searchBarText;
    }

    public void hideMenuBarFilters() {

        // Before the fragment is added its views may not exist, so nothing is changed.
        if (!isAdded()) {
            return;
        }

        // The scan icon is hidden together with the list, and only when the list view was found.
        if (m_instantWinRecyclerView != null) {
            m_instantWinRecyclerView.setVisibility(View.GONE);
            mScanBarcodeIv.setVisibility(View.GONE);
        }
    }

    public void initSearchBar() {
        // The watcher is detached while clearing so the clear does not pass through onTextChanged;
        // the copy is then reset directly before the watcher is reattached.
        m_searchBarEditText.removeTextChangedListener(this);
        clearSearchBarEditText();
        m_searchBarText = "";
        m_searchBarEditText.addTextChangedListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            m_activityListener = (GSportsActivityInterface)context;
        }
        catch (ClassCastException ex) {
            throw new ClassCastException(context + "must implement GSportActivity Interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        m_thisFragment = inflater.inflate(R.layout.instant_win_menu_bar_fragment, container, false);

        m_instantWinRecyclerView = m_thisFragment.findViewById(R.id.instant_win_menu_bar_recycler_view);
        m_searchBarEditText = m_thisFragment.findViewById(R.id.instant_win_menu_bar_search_bar);
        // TYPE_NULL keeps the soft keyboard from editing the field; text arrives through the
        // public append and delete methods, and the filter still applies to it.
        m_searchBarEditText.setInputType(InputType.TYPE_NULL);
        m_searchBarEditText.setFilters(new InputFilter[]{filter});
        m_searchBarEditText.clearFocus();
        m_searchBarEditText.addTextChangedListener(this);

        // With a physical keyboard no click listener is set and taps do nothing; without one, taps
        // are routed to the click listener.
        if (getContext() != null && !CommonUtils.isPhysicalKeyboardAvailable(getContext())) {
            m_searchBarEditText.setOnClickListener(new InstantWinMenuBarClickListener(this, 0));
        }

        mScanBarcodeIv = m_thisFragment.findViewById(R.id.iv_scan);

        mScanBarcodeIv.setOnClickListener(new InstantWinMenuBarClickListener(this, 1));

        // The scan icon needs KitKat or later and the scanning permission on the session's first
        // user; a missing or empty users list hides it.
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
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keeps m_searchBarText in step with every change while the watcher is attached.
        m_searchBarText = s.toString();
    }

    public void removeSearchBarText() {
        int dataLength = m_searchBarEditText.getText().length();
        // Deletes only the last character; an empty field is left untouched. The deletion also
        // passes the input filter, which keeps it since the empty replacement does not end in '#'.
        if (dataLength > 0) {
            m_searchBarEditText.getText().delete(dataLength - 1, dataLength);
        }
    }

    public void setFragmentFocusable() {
        if (m_thisFragment != null) {
            // Lets the root view take focus even in touch mode, then repeats the scan-icon
            // permission check so the icon follows the current session user.
            m_thisFragment.setFocusableInTouchMode(true);
            m_thisFragment.requestFocus();
        }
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
    }

    public void setHasFocus(boolean value) {
        m_hasFocus = value;
        // White while focused, dark grey otherwise; needs onCreateView to have run.
        if (value) {
            m_searchBarEditText.setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.white_background, null));
        } else {
            m_searchBarEditText.setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.dark_grey_background_rectangle, null));
        }
    }

    // A long press on 7, 8 or 9 replaces the typed digit with '+', '-' or '/'
    public void setLongPressJellyBean(KeyEvent event, int keyCode) {
        // Needs at least one character in the field, since the last one is dropped before the
        // symbol is added. The symbol is added only when keyCode equals the event's key code.
        // Example: "127" followed by a long press on 7 gives "12+".
        String str = m_searchBarEditText.getText().toString();
        m_searchBarEditText.getText().clear();
        m_searchBarEditText.append(str.substring(0, str.length() - 1));
        if (event.getKeyCode() == KeyEvent.KEYCODE_7 && keyCode == event.getKeyCode()) {
            m_searchBarEditText.append("+");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_8 && keyCode == event.getKeyCode()) {
            m_searchBarEditText.append("-");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_9 && keyCode == event.getKeyCode()) {
            m_searchBarEditText.append("/");
        }
    }

    public void setLongPressKey(int keyCode) {
        // Appends the symbol without removing the typed digit; other key codes add nothing.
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
            default:
                break;
        }
    }

    public void setSearchBarText(String text) {
        // Appends rather than replaces, so the text passes the input filter like typed input.
        m_searchBarEditText.append(text);
    }

    public void showMenuBarFilters() {

        if (!isAdded()) {
            return;
        }

        if (m_instantWinRecyclerView != null) {
            m_instantWinRecyclerView.setVisibility(View.VISIBLE);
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
        }
    }
}
