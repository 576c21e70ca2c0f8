/*
 * Kinds of money transfer receipt that TransferDataMapper builds titles and fields for.
 */
package com.galnorio.sportterminal.print.print_data.transfer;

public enum TransferType {
    TYPE_DEPOSIT,
    TYPE_WITHDRAW,
    TYPE_PAYOUT,
    TYPE_PREPAID,
    TYPE_VOUCHER,
    TYPE_CASHOUT
}
