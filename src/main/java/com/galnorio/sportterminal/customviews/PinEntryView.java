package com.galnorio.sportterminal.customviews;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A field for a numeric PIN, shown masked. Its listener hears when the PIN is complete and when a
 * complete PIN loses a digit again.
 */
public class PinEntryView extends AppCompatEditText
{
    public static final int PIN_LENGTH = 4;

    public interface OnPinEnteredListener
    {
        void onPinEntered(String value);

        void onPinNotComplete();
    }

    private OnPinEnteredListener m_listener;

    public PinEntryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                if (m_listener == null)
                {
                    return;
                }
                if (s.length() == PIN_LENGTH)
                {
                    m_listener.onPinEntered(s.toString());
                }
                else
                {
                    m_listener.onPinNotComplete();
                }
            }
        });
    }

    public void setOnPinEnteredListener(OnPinEnteredListener listener)
    {
        m_listener = listener;
    }
}
