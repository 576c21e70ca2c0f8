/*
 * Routes focus changes of the expense creation fields to static handlers on the dialog fragment,
 * picking one by the index fixed at construction: 0 for type, 1 for description, 2 for units, and
 * any other value for amount. Each handler gets the stored fragment as its first argument,
 * followed by the view and focus flag exactly as Android delivered them.
 */
package com.galnorio.sportterminal.ui.expenses;

import android.view.View;

/**
 * Focus listener that forwards to one of the expense dialog's field handlers, selected by index.
 */
public final class CreateExpenseFocusListener implements View.OnFocusChangeListener {
    public final int index;
    public final CreateExpenseDialogFragment fragment;

    public CreateExpenseFocusListener(CreateExpenseDialogFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.index) {
            case 0:
                CreateExpenseDialogFragment.onTypeFocusChanged(this.fragment, view, hasFocus);
                return;
            case 1:
                CreateExpenseDialogFragment.onDescriptionFocusChanged(this.fragment, view, hasFocus);
                return;
            case 2:
                CreateExpenseDialogFragment.onUnitsFocusChanged(this.fragment, view, hasFocus);
                return;
            default:
                CreateExpenseDialogFragment.onAmountFocusChanged(this.fragment, view, hasFocus);
                return;
        }
    }
}
