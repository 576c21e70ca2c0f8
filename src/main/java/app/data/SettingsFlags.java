/*
 * Immutable set of switches fixed once in the constructor: top bar, bottom menu, commission and
 * ticket visibility, betting, plus a MenuType.
 */
package app.data;

import app.session.MenuType;

public final class SettingsFlags {
    public final boolean ticketsVisible;
    public final boolean bettingEnabled;
    public final boolean commissionVisible;
    public final MenuType extraSettings;
    public final boolean bottomMenuVisible;
    public final boolean topBarVisible;

    /**
     * Argument order differs from field order: the top bar flag comes first and the MenuType last.
     */
    public SettingsFlags(boolean topBar, boolean bottomMenu, boolean commission, boolean tickets, boolean betting, MenuType extra) {
        this.topBarVisible = topBar;
        this.bottomMenuVisible = bottomMenu;
        this.commissionVisible = commission;
        this.ticketsVisible = tickets;
        this.bettingEnabled = betting;
        this.extraSettings = extra;
    }
}
