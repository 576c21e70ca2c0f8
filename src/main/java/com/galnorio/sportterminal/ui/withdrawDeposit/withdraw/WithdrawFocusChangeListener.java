/*
 * Routes focus changes of a view to one of two WithdrawDialogFragment handlers, chosen by
 * callbackId: 0 goes to the customer-id handler and any other value goes to the transfer-code
 * handler.
 */
package com.galnorio.sportterminal.ui.withdrawDeposit.withdraw;

public final class WithdrawFocusChangeListener implements android.view.View.OnFocusChangeListener {
  public final int callbackId;
  public final WithdrawDialogFragment fragment;

  public WithdrawFocusChangeListener(WithdrawDialogFragment fragment, int v) {
    this.callbackId = v;
    this.fragment = fragment;
  }

  @Override
  public final void onFocusChange(android.view.View view, boolean hasFocus) {
    switch (callbackId) {
      case 0:
        fragment.onCustomerIdFocusChanged(view, hasFocus);return;
      default:
        fragment.onTransferCodeFocusChanged(view, hasFocus);return;
    }
  }
}
