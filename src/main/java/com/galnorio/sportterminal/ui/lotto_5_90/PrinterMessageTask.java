/*
 * Carries one printer message to the fragment's UI: mode 0 shows it as a dialog, and any other
 * mode as a long toast.
 */
package com.galnorio.sportterminal.ui.lotto_5_90;

public final class PrinterMessageTask implements Runnable {
    public final int mode;
    public final Lotto_5_90_IFrameFragment fragment;
    public final String message;

    public PrinterMessageTask(Lotto_5_90_IFrameFragment fragment, String message, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        String message = this.message;
        Lotto_5_90_IFrameFragment fragment = this.fragment;
        // Only 0 is special, so the 1 used for toasts, or any other value, falls to default.
        switch (mode) {
            case 0:
                Lotto_5_90_IFrameFragment.runPrinterMessage(fragment, message);
                break;
            default:
                Lotto_5_90_IFrameFragment.runPrinterToast(fragment, message);
                break;
        }
    }
}
