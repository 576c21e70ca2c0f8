/*
 * Immutable value holding a menu entry's MenuType, shortcut text and MenuStyle, all fixed in the
 * constructor. MenuIconAdapter uses the style to choose how a row is drawn, the type's name to
 * look up resources, and the shortcut for the landscape label.
 */
package com.galnorio.sportterminal.ui.menu;

import app.session.MenuStyle;
import app.session.MenuType;

public class MenuIconItem {

    //region Fields
    private final MenuType m_menuType;
    private final String m_menuIconShortcut;
    private final MenuStyle m_menuStyle;
    //endregion

    //region Constructors
    public MenuIconItem(MenuType menuType, String menuIconShortcut, MenuStyle menuStyle) {
        m_menuType = menuType;
        m_menuIconShortcut = menuIconShortcut;
        m_menuStyle = menuStyle;
    }
    //endregion

    //region Getters

    public String getMenuIconShortcut() {
        return m_menuIconShortcut;
    }

    public MenuStyle getMenuStyle() {
        return m_menuStyle;
    }

    public MenuType getMenuType() {
        return m_menuType;
    }
//endregion
}
