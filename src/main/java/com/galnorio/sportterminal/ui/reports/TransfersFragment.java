package com.galnorio.sportterminal.ui.reports;

import androidx.fragment.app.Fragment;

/**
 * The transfers report. Only the payment actions are written so far: the payments screen and the
 * activity choose a send-money or collect-money flow with them.
 */
public class TransfersFragment extends Fragment
{
    /**
     * Each value's name is also the name of the string resource that titles its payments page.
     */
    public enum EActionPayment
    {
        SEND_MONEY,
        COLLECT_MONEY
    }
}
