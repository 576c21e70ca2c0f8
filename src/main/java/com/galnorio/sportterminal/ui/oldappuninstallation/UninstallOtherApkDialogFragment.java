package com.galnorio.sportterminal.ui.oldappuninstallation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;


import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;

/**
 * Full-screen prompt asking whether to uninstall another app. The host activity has to implement
 * GSportsActivityInterface, which is checked on attach.
 */
public class UninstallOtherApkDialogFragment extends DialogFragment {

    private GSportsActivityInterface mActivityListener;
    private AppCompatButton mainButton;

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        try {
            mActivityListener = (GSportsActivityInterface)context;

        } catch (ClassCastException e)
        {
            // The cast failure is thrown again with a message naming the context, so a wrongly
            // hosted dialog fails at once.
            throw new ClassCastException(context + " must implement GSportsActivityInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_uninstall_other_apk_dialog, container, false);

        mainButton = view.findViewById(R.id.uninstall_other_app_btn);
        mainButton.setOnClickListener(this::handleContinueClick);

        view.findViewById(R.id.cancel_iv).setOnClickListener(this::handleCancelClick);

        return view;
    }

    //region HandleClick
    private void handleContinueClick(View view)
    {
        mActivityListener.continueUninstallingOtherApp();
        // Dismissing allowing state loss keeps a tap that lands after onSaveInstanceState from
        // throwing; the dismissal may then not be restored.
        dismissAllowingStateLoss();
    }

    private void handleCancelClick(View view)
    {
        dismissAllowingStateLoss();
    }


    //endregion

}
