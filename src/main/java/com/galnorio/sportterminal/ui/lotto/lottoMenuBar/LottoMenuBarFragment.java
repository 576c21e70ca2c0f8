package com.galnorio.sportterminal.ui.lotto.lottoMenuBar;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;


import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;
import com.galnorio.sportterminal.util.CommonUtils;

public class LottoMenuBarFragment extends Fragment implements View.OnClickListener, TextWatcher {

    /**
     * Every edit to the search bar passes through filterSearchBar, whether it comes from the input
     * dialog, setSearchBarText or a long-press key.
     */
    private final InputFilter filter = (source, start, end, dest, dstart, dend) -> filterSearchBar(source, start, end, dest, dstart, dend);
    private boolean m_hasFocus = false;
    private EditText m_searchBarEditText;
    private String m_searchBarText = "";
    private View m_thisFragment;
    private GSportsActivityInterface m_lottoMenuBarListener;


 /* SEARCHBAR FUNCTIONS */

    private CharSequence filterSearchBar(CharSequence charSequence, int start,
                                          int end, Spanned dest, int dstart, int dend)
    {
        String actualString = charSequence.toString();

        // Returning null keeps the change as typed. Only when m_searchBarText is null is the last
        // character of the incoming source dropped, e.g. "12" is kept as "1".
        if(m_searchBarText == null) {
            return charSequence.subSequence(0, charSequence.length() - 1);
        }
        return null;
    }

    public static CharSequence forwardSearchBarFilter(LottoMenuBarFragment fragment, CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        return fragment.filterSearchBar(source, start, end, dest, dstart, dend);
    }

    private void showInputDialog(View v)
    {
        if (m_lottoMenuBarListener != null)
        {
            m_lottoMenuBarListener.onShowInputDialogFragment("lottoMenuBar");
        }
    }

    public void initSearchBar()
    {
        // The watcher is detached while the field is cleared, so onTextChanged does not fire for
        // the clear. m_searchBarText is then reset by hand instead.
        m_searchBarEditText.removeTextChangedListener(this);
        clearSearchBarEditText();
        m_searchBarText = "";
        m_searchBarEditText.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after){}

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            m_lottoMenuBarListener = (GSportsActivityInterface) context;
        }
        catch (ClassCastException e)
        {
            // The host activity has to implement GSportsActivityInterface. Any other context fails
            // at attach time with a descriptive message.
            throw new ClassCastException(context + " should implement GSportsActivityInterface");
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.lotto_detail_header_less)
        {
            if (m_lottoMenuBarListener != null)
            {
                m_lottoMenuBarListener.onShowLottoProductFragment();
            }
        }

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        m_thisFragment = inflater.inflate(R.layout.lotto_menubar_fragment, container, false);

        m_searchBarEditText = m_thisFragment.findViewById(R.id.lotto_menu_bar_search_bar);

        // TYPE_NULL stops the soft keyboard from opening. Text arrives only through the setters
        // below or through a physical keyboard.
        m_searchBarEditText.setInputType(InputType.TYPE_NULL);
        m_searchBarEditText.setFilters(new InputFilter[]{filter});
        m_searchBarEditText.clearFocus();

        m_searchBarEditText.addTextChangedListener(this);

        View less = m_thisFragment.findViewById(R.id.lotto_detail_header_less);
        less.setOnClickListener(this);

        // The "less" header is visible only while a lotto is selected in the traditional-lotto
        // manager. The two setLottoSearchBarWhen... methods toggle the same view later.
        if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null) {
            m_thisFragment.findViewById(R.id.lotto_detail_header_less).setVisibility(View.VISIBLE);
        } else {
            m_thisFragment.findViewById(R.id.lotto_detail_header_less).setVisibility(View.GONE);
        }

        setLottoTitleByProductName();

        // Without a physical keyboard, tapping the field asks the activity for the input dialog,
        // because TYPE_NULL keeps the soft keyboard closed.
        if (getContext()!= null && !CommonUtils.isPhysicalKeyboardAvailable(getContext())) {
            m_searchBarEditText.setOnClickListener(v -> showInputDialog(v));
        }
        return m_thisFragment;
    }

    public void removeSearchBarText()
    {
        int textLength = m_searchBarEditText.getText().length();
        if (textLength > 0)
        {
            // Deletes exactly one trailing character. An empty field is left unchanged.
            m_searchBarEditText.getText().delete(textLength - 1, textLength);
        }
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int count, int bef){
        // This keeps the cached text in step with the field, and getSearchBarText and
        // getIsSearchBarEmpty read it.
        m_searchBarText = sequence.toString();
    }

    public void setFragmentFocusable() {
        if (m_thisFragment != null)
        {
            m_thisFragment.setFocusableInTouchMode(true);
            m_thisFragment.requestFocus();
        }
    }

    public void setFocus() {m_searchBarEditText.requestFocus();}

    public void setHasFocus(boolean hasFocus)
    {
        m_hasFocus = hasFocus;
        if (hasFocus)
        {
            m_searchBarEditText.setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.white_background, null));
        }
        else
        {
            m_searchBarEditText.setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.dark_grey_background_rectangle, null));
        }
    }

    /**
     * Replaces the last character with the long-press symbol: 7 gives "+", 8 gives "-", 9 gives
     * "/". The last character is dropped even when keyCode does not match the event. An empty
     * field throws, because substring gets an end of -1.
     */
    public void setLongPressJellyBean(KeyEvent event, int keyCode)
    {
        String searchBarContent = m_searchBarEditText.getText().toString();
        m_searchBarEditText.getText().clear();
        m_searchBarEditText.append(searchBarContent.substring(0, searchBarContent.length() - 1));
        if (event.getKeyCode() == KeyEvent.KEYCODE_7 && keyCode == event.getKeyCode())
        {
            m_searchBarEditText.append("+");
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_8 && keyCode == event.getKeyCode())
        {
            m_searchBarEditText.append("-");
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_9 && keyCode == event.getKeyCode())
        {
            m_searchBarEditText.append("/");
        }
    }

    /**
     * Appends the long-press symbol for keys 7, 8 and 9. Any other key leaves the field untouched.
     */
    public void setLongPressKey(int keyCode)
    {
        switch (keyCode)
        {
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

    public void setLottoTitleByProductName() {
        // This can be called before onCreateView, so a missing view is skipped. Product types
        // other than LOTTO and RAPIDOS leave the title as it is.
        if (m_thisFragment == null) {
            return;
        }

        TextView menuButton = m_thisFragment.findViewById(R.id.lotto_menu_bar_menu_button);
        if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.LOTTO) {
            menuButton.setText(getString(R.string.lotto));
        } else if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.RAPIDOS){
            menuButton.setText(getString(R.string.rapidos));
        }
    }

    public void setLottoSearchBarWhenLottoNotSelected() {m_thisFragment.findViewById(R.id.lotto_detail_header_less).setVisibility(View.GONE); }

    public void setLottoSearchBarWhenLottoSelected() { m_thisFragment.findViewById(R.id.lotto_detail_header_less).setVisibility(View.VISIBLE); }

    public void setSearchBarText(String s) {m_searchBarEditText.append(s);}

    /*__PRIVATE__FUNCTIONS__*/

    private void clearSearchBarEditText()
    {
        m_searchBarEditText.getText().clear();
    }

  /*PROPERTIES*/

    public boolean getHasFocus()
    {
        return m_hasFocus;
    }

    public boolean getIsSearchBarEmpty()
    {
        return (m_searchBarText == null || m_searchBarText.isEmpty());
    }

    public String getSearchBarText()
    {
        return m_searchBarText;
    }
}
