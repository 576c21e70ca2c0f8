/*
 * Constants naming menu entries; they carry no data, so only name() and ordinal() tell them apart.
 */
package app.session;

public enum MenuType {
    products, reports, actions, help, sports, virtual, spin_and_win,
    casino, jackpot, lotto, rapidos, instant_win, lotto_5_90,
    statements, daily, weekly, monthly, transfers, get_last_bet, load_last_ticket, get_booking_bet,
    withdraw, deposit, prepaid, logout, support, chat, call_me,
    shortcut_terminal, send_log, refresh, about,
    create_expense,expenses, changepin, show_commission,voucher
}
