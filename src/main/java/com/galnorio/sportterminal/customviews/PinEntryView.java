package com.galnorio.sportterminal.customviews;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A PIN typed one digit per field. Each digit moves the focus on to the next field; when every
 * field holds a digit the listener gets the whole PIN, and when a digit is taken away again it
 * hears that the PIN is not complete.
 */
public class PinEntryView extends LinearLayout {
    public static final int PIN_LENGTH = 4;

    public interface OnPinEnteredListener {
        void onPinEntered(String value);

        void onPinNotComplete();
    }

    private final EditText[] fields = new EditText[PIN_LENGTH];
    private OnPinEnteredListener listener;
    private boolean complete;

    public PinEntryView(Context context) {
        this(context, null);
    }

    public PinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < PIN_LENGTH; i++) {
            EditText field = new EditText(context);
            field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            // One character per field, so typing or pasting several digits keeps only the first.
            field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            field.setGravity(Gravity.CENTER);
            field.setEms(1);
            // Each field that gains focus passes it on to the first empty one, so digits always go
            // in order.
            field.setOnFocusChangeListener((view, hasFocus) -> onFieldFocusChange(this, view, hasFocus));
            final int index = i;
            // DEL in an empty field takes back the digit before it, and the focus goes there.
            field.setOnKeyListener((view, keyCode, event) -> {
                // Only a DEL press in an empty field past the first is handled here; returning
                // false lets the field delete its own digit.
                if (keyCode != KeyEvent.KEYCODE_DEL || event.getAction() != KeyEvent.ACTION_DOWN || index == 0 || fields[index].length() > 0) {
                    return false;
                }
                // Clearing the previous field runs its text watcher, which reports
                // onPinNotComplete if the PIN was whole.
                fields[index - 1].setText("");
                return fields[index - 1].requestFocus();
            });
            field.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    onDigitChanged(index);
                }
            });
            fields[i] = field;
            addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnPinEnteredListener(OnPinEnteredListener listener) {
        this.listener = listener;
    }

    /** Focus goes to the first empty field, or the last one when the PIN is whole. */
    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        // firstEmpty always gives a valid index, so this never overruns the array.
        return fields[firstEmpty()].requestFocus();
    }

    /** A field that gets the focus hands it on to the first empty one, so digits go in order. */
    public static void onFieldFocusChange(PinEntryView pinEntryView, View view, boolean hasFocus) {
        int target = pinEntryView.firstEmpty();
        // Without this check, the target field gaining focus would ask for focus again on itself.
        if (hasFocus && view != pinEntryView.fields[target]) {
            pinEntryView.fields[target].requestFocus();
        }
    }

    private int firstEmpty() {
        for (int i = 0; i < PIN_LENGTH; i++) {
            if (fields[i].length() == 0) {
                return i;
            }
        }
        // A whole PIN gives the last field, so focus stays there for corrections.
        return PIN_LENGTH - 1;
    }

    private void onDigitChanged(int index) {
        StringBuilder pin = new StringBuilder();
        for (EditText field : fields) {
            pin.append(field.getText());
        }
        // With the length filter, four characters means every field holds exactly one digit.
        if (pin.length() == PIN_LENGTH) {
            complete = true;
            if (listener != null) {
                // Fires on every change that leaves all fields filled, so replacing a digit
                // reports the PIN again.
                listener.onPinEntered(pin.toString());
            }
            return;
        }
        // Focus moves on only after a digit is typed, not when one is cleared.
        if (fields[index].length() > 0 && index + 1 < PIN_LENGTH) {
            fields[index + 1].requestFocus();
        }
        // Reported once per drop from whole to partial, not on every edit of a partial PIN.
        if (complete) {
            complete = false;
            if (listener != null) {
                listener.onPinNotComplete();
            }
        }
    }
}
