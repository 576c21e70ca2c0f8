/*
 * Shows a dialog where the user picks a count from 1 up to a maximum and then reports it.
 * newInstance puts the maximum in the arguments bundle and the listener in a field. onCreate reads
 * the maximum back, and onCreateView uses it as the picker's upper bound. handleGenerateClick
 * reads the picked value and passes it to the listener, or to LotteryTypeDetailFragment when there
 * is no listener. It then closes the dialog.
 */
package com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.customrandomdialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailFragment;
import com.galnorio.sportterminal.ui.payout.GalnorioNumberPicker;

import searchbar.SearchBarClickListener;

public class CustomRandDialog extends DialogFragment {

    /**
     * Only newInstance sets this, so it is null for any instance created another way;
     * handleGenerateClick checks for that case.
     */
    private CustomRandLottoListener lottoListener;

    private GalnorioNumberPicker randomNumberPicker;
    private AppCompatButton generateRandomBtn;

    /**
     * Fallback upper bound for when no arguments exist; newInstance always supplies arguments, so
     * the default is then overwritten.
     */
    private int maxLinesToAllow = 20;

    private static final String KEY_MAX_RANDOM_LINES = "maxRandomValue";

    /**
     * The maximum goes into the arguments Bundle so it is restored with the fragment; the listener
     * is only kept in a field.
     */
    public static CustomRandDialog newInstance(int maxValue, CustomRandLottoListener customRandLottoListener) {
        CustomRandDialog CustomRandDialog = new CustomRandDialog();
        CustomRandDialog.setRandLottoListener(customRandLottoListener);
        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt(KEY_MAX_RANDOM_LINES, maxValue);
        CustomRandDialog.setArguments(args);
        return CustomRandDialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A normal dialog style, drawn with the app's floating dialog theme.
        int style = DialogFragment.STYLE_NORMAL, theme = R.style.FloatingDialogTheme;
        setStyle(style, theme);
        if (getArguments() != null) {
            // When created through newInstance the key is always present, so this holds the
            // caller's maximum.
            maxLinesToAllow = getArguments().getInt(KEY_MAX_RANDOM_LINES);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_custom_random_lotto_selector,
                container, false);

        randomNumberPicker = rootView.findViewById(R.id.random_number_picker);

        // For example, newInstance(20, listener) gives a picker from 1 to 20.
        randomNumberPicker.setMinValue(1);
        randomNumberPicker.setMaxValue(maxLinesToAllow);


        generateRandomBtn = rootView.findViewById(R.id.generate_rand_btn);

        generateRandomBtn.setOnClickListener(new SearchBarClickListener(2, this));


        this.setCancelable(true);


        return rootView;
    }


    private void handleGenerateClick(View view) {

        // The value is read at click time, so it is whatever the picker shows when the button is
        // pressed.
        int randNum = randomNumberPicker.getValue();

        if (lottoListener != null) {
            lottoListener.onGenerateRandClicked(randNum);
        } else {
            // A dialog recreated by the system has lost its listener; the lines are added through
            // the fragment's static entry point instead.
            LotteryTypeDetailFragment.addRandomLinesFromDialog(randNum);
        }

        // dismissAllowingStateLoss lets the dismissal go through even after the host's state was
        // saved, where dismiss() would throw.
        this.dismissAllowingStateLoss();

    }

    // Entry point used by the generate button's click listener.
    public static void onGenerateRandomClick(CustomRandDialog dialog, View view) {
        dialog.handleGenerateClick(view);
    }

    /**
     * Private; called only from newInstance.
     */
    private void setRandLottoListener(CustomRandLottoListener clicked) {
        this.lottoListener = clicked;
    }

}
