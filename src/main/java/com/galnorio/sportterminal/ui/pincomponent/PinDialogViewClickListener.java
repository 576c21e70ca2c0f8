package com.galnorio.sportterminal.ui.pincomponent;

import android.view.View;

public final class PinDialogViewClickListener implements View.OnClickListener {

    public final int action;
    public final PinManagementDialogFragment fragment;
    public final View view;

    public PinDialogViewClickListener(PinManagementDialogFragment fragment, View view, int action) {
        this.action = action;
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void onClick(View clickedView) {
        switch (action) {
            case 0 -> PinManagementDialogFragment.onSaveClick(fragment, view, clickedView);
            case 1 -> PinManagementDialogFragment.onConfirmClick(fragment, view, clickedView);
            case 2 -> PinManagementDialogFragment.onChangeClick(fragment, view, clickedView);
            default -> PinManagementDialogFragment.onRemoveClick(fragment, view, clickedView);
        }
    }
}
