/*
 * Shows a bottom sheet menu that lays out terminal features in four category columns and hides
 * entries that the first session user's permission levels do not allow. The operator picks an
 * entry either by tapping it or by typing a numeric shortcut on a keypad. setupDialog inflates the
 * sheet, sets its peek height to the content's height, builds the grid through
 * displayMenuIconItems and buildMenuIconItems, and installs a key listener that collects typed
 * characters in m_menuKey. A tap goes through onMenuItemClicked to newMenuSelected, and a
 * completed shortcut goes through launchMenu to activeMenuShortcuts; each path dismisses the
 * sheet. setListener has to be called before use, because every reporting path first checks
 * m_listener for null.
 */
package com.galnorio.sportterminal.ui.menu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.PreferencesUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.galnorio.common.user.Permission;
import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.R;

import app.data.TerminalSession;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.session.MenuStyle;
import app.session.MenuType;

import java.util.ArrayList;
import java.util.List;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Extends the Material bottom sheet fragment and replaces the content of the dialog it creates in
 * setupDialog.
 */
public class MenuBottomSheetDialogFragment extends BottomSheetDialogFragment {
    /**
     * Receives selections; set by setListener and reset to null after a tap selection or logout is
     * reported, so one assignment delivers at most one of those.
     */
    private GSportMenuInterface m_listener = null;
    /**
     * Characters typed so far for a shortcut, mirrored in m_menuKeyTextView; created in
     * setupDialog and set to null on the paths that close the sheet by backspace, hiding or a
     * launched shortcut.
     */
    private StringBuilder m_menuKey = null;
    private TextView m_menuKeyTextView;
    /**
     * Kept so the one-shot layout listener can set the peek height; stays null if the sheet
     * container has no BottomSheetBehavior.
     */
    private BottomSheetBehavior m_bottomSheetBehavior;
    private LinearLayout mLogoutView;



    /**
     * newMenuSelected receives the type of a tapped item or logout; activeMenuShortcuts receives
     * the two-character key built from keypad input.
     */
    public interface GSportMenuInterface {
        void newMenuSelected(MenuType type);
        void activeMenuShortcuts(String key);
    }

    /**
     * Returns a flat list meant to be read in rows of four: first four headers, then nine rows
     * with one cell per column in the order products, reports, actions, help, so 40 entries in
     * all. Each column packs its permitted items to the top in listed order and fills the
     * remaining rows with MenuStyle.none cells.
     */
    private List<MenuIconItem> buildMenuIconItems() {
        List<MenuIconItem> menuIconItemList = new ArrayList<>();

        // Each flag list is indexed like the matching item list below, so flag i decides whether
        // item i of that column is shown.
        List<Boolean> itemsMenusPermissions = new ArrayList<>();
        List<Boolean> reportsMenusPermissions = new ArrayList<>();
        List<Boolean> actionsMenusPermissions = new ArrayList<>();
        List<Boolean> helpsMenusPermissions = new ArrayList<>();

        // One read cursor per column into its item list; the flag loop adds nine zeros, but the
        // fill loop only advances indexes 0 to 3.
        List<Integer> cursorList = new ArrayList<>();
        List<MenuIconItem> itemsMenusList = new ArrayList<>();
        List<MenuIconItem> reportsMenusList = new ArrayList<>();
        List<MenuIconItem> actionsMenusList = new ArrayList<>();
        List<MenuIconItem> helpsMenusList = new ArrayList<>();


        // Shortcut strings are "*#" plus two digits, and their first digit, 0 to 3 across the four
        // columns, is the range the key listener accepts as a first digit.
        itemsMenusList.add(new MenuIconItem(MenuType.sports, "*#11", MenuStyle.item));
        itemsMenusList.add(new MenuIconItem(MenuType.virtual, "*#12", MenuStyle.item));
        itemsMenusList.add(new MenuIconItem(MenuType.spin_and_win, "*#13", MenuStyle.item));
        itemsMenusList.add(new MenuIconItem(MenuType.casino, "*#14", MenuStyle.item));
        itemsMenusList.add(new MenuIconItem(MenuType.jackpot, "*#15", MenuStyle.item));
        itemsMenusList.add(new MenuIconItem(MenuType.lotto, "*#16", MenuStyle.item));
        itemsMenusList.add(new MenuIconItem(MenuType.rapidos, "*#17", MenuStyle.item));
        itemsMenusList.add(new MenuIconItem(MenuType.instant_win, "*#18", MenuStyle.item));
        itemsMenusList.add(new MenuIconItem(MenuType.lotto_5_90, "*#19", MenuStyle.item));

        reportsMenusList.add(new MenuIconItem(MenuType.statements, "*#21", MenuStyle.item));
        reportsMenusList.add(new MenuIconItem(MenuType.daily, "*#22", MenuStyle.item));
        reportsMenusList.add(new MenuIconItem(MenuType.weekly, "*#23", MenuStyle.item));
        reportsMenusList.add(new MenuIconItem(MenuType.monthly, "*#24", MenuStyle.item));
        reportsMenusList.add(new MenuIconItem(MenuType.transfers, "*#25", MenuStyle.item));
        reportsMenusList.add(new MenuIconItem(MenuType.expenses, "*#26", MenuStyle.item));

        actionsMenusList.add(new MenuIconItem(MenuType.get_last_bet, "*#30", MenuStyle.item));
        actionsMenusList.add(new MenuIconItem(MenuType.load_last_ticket, "*#31", MenuStyle.item));
        actionsMenusList.add(new MenuIconItem(MenuType.get_booking_bet, "*#32", MenuStyle.item));
        actionsMenusList.add(new MenuIconItem(MenuType.withdraw, "*#33", MenuStyle.item));
        actionsMenusList.add(new MenuIconItem(MenuType.deposit, "*#34", MenuStyle.item));
        actionsMenusList.add(new MenuIconItem(MenuType.prepaid, "*#35", MenuStyle.item));
        actionsMenusList.add(new MenuIconItem(MenuType.create_expense, "*#36", MenuStyle.item));
        actionsMenusList.add(new MenuIconItem(MenuType.show_commission, "*#37", MenuStyle.item));
        actionsMenusList.add(new MenuIconItem(MenuType.voucher, "*#38", MenuStyle.item));

        helpsMenusList.add(new MenuIconItem(MenuType.support, "*#00", MenuStyle.item));
        helpsMenusList.add(new MenuIconItem(MenuType.send_log, "*#02", MenuStyle.item));
        helpsMenusList.add(new MenuIconItem(MenuType.chat, "*#03", MenuStyle.item));
        helpsMenusList.add(new MenuIconItem(MenuType.call_me, "*#04", MenuStyle.item));
        helpsMenusList.add(new MenuIconItem(MenuType.refresh, "*#05", MenuStyle.item));
        helpsMenusList.add(new MenuIconItem(MenuType.changepin, "*#08", MenuStyle.item));
        helpsMenusList.add(new MenuIconItem(MenuType.about, "*#09", MenuStyle.item));

        TerminalSession.getInstance();
        // Every level starts at 0, so a code missing from the user's permissions hides each entry
        // gated on it, since the gates need at least 1 or 3.
        int virtuals = 0;
        int spinAndWin = 0;
        int vegasStylesCasino = 0;
        int calypsoCarnival = 0;
        int legalLottery = 0;
        int eWestMidwest = 0;
        int instantWin = 0;
        int specialLotto5_90 = 0;
        int techSupport = 0;
        int todayTrans = 0;
        int weeklyTrans = 0;
        int monthlyTrans = 0;
        int transferToTerminal = 0;
        int transferFromTerminal = 0;
        int showCommission = 0;
        int checkVoucher = 0;
        int lastTicket = 0;
        int withdrawal = 0;
        int deposit = 0;
        int printPrepaid = 0;
        int callMe = 0;
        int pinScreen = 0;
        // Reads only the first user in the session's user list. If a code appears twice, its last
        // occurrence wins, and codes the switch does not list are ignored.
        for (Permission permission : TerminalSession.instance.users.getUsers().get(0).getPermissions()) {
            String s = permission.getCodeAttribute();
            switch (s) {
                case "VIRTUAL":
                    virtuals = permission.getPermissionLevel();
                    break;
                case "SPIN_AND_WIN":
                    spinAndWin = permission.getPermissionLevel();
                    break;
                case "CASINO":
                    vegasStylesCasino = permission.getPermissionLevel();
                    break;
                case "POOL_BETTING":
                    calypsoCarnival = permission.getPermissionLevel();
                    break;
                case "LOTTO":
                    legalLottery = permission.getPermissionLevel();
                    break;
                case "LOTTO_RAPIDOS":
                    eWestMidwest = permission.getPermissionLevel();
                    break;
                case "INSTANT_WIN":
                    instantWin = permission.getPermissionLevel();
                    break;
                case "LOTTO_5_90_SCREEN":
                    specialLotto5_90 = permission.getPermissionLevel();
                    break;
                case "PIN_SECURITY_ACTION":
                    pinScreen = permission.getPermissionLevel();
                    break;
                case "SUPPORT":
                    techSupport = permission.getPermissionLevel();
                    break;
                case "DAILY_TRANSACTIONS":
                    todayTrans = permission.getPermissionLevel();
                    break;
                case "WEEKLY_TRANSACTIONS":
                    weeklyTrans = permission.getPermissionLevel();
                    break;
                case "MONTHLY_TRANSACTIONS":
                    monthlyTrans = permission.getPermissionLevel();
                    break;
                case "MANAGE_TRANSFERS":
                    transferToTerminal = permission.getPermissionLevel();
                    break;
                case "EXPENSES":
                    transferFromTerminal = permission.getPermissionLevel();
                    break;
                case "SHOW_COMMISSION":
                    showCommission = permission.getPermissionLevel();
                    break;
                case "VOUCHER_SUPPORT_POS":
                    checkVoucher = permission.getPermissionLevel();
                    break;
                case "LAST_TICKET":
                    lastTicket = permission.getPermissionLevel();
                    break;
                case "WITHDRAW":
                    withdrawal = permission.getPermissionLevel();
                    break;
                case "DEPOSIT":
                    deposit = permission.getPermissionLevel();
                    break;
                case "PREPAID_CARD":
                    printPrepaid = permission.getPermissionLevel();
                    break;
                case "CALL_ME":
                    callMe = permission.getPermissionLevel();
                    break;

                default:
                    break;
            }

        }

        // Builds the flags index by index. A column stops getting flags once its cases stop adding
        // them, which gives reports six, help seven, and products and actions nine. Most entries
        // need level 3, while last ticket, the transfers report and the expenses report need only
        // 1.
        for (int i = 0; i < 9; ++i) {
            cursorList.add(0);
            switch (i) {
                case 0:
                    itemsMenusPermissions.add(true);
                    reportsMenusPermissions.add(true);
                    // The first action entry depends on the product type rather than a permission
                    // and appears only when the product is SPORTS.
                    actionsMenusPermissions.add(GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.SPORTS);
                    helpsMenusPermissions.add(techSupport >= 3);
                    break;
                case 1:
                    itemsMenusPermissions.add( virtuals >= 3);
                    reportsMenusPermissions.add(todayTrans >= 3);
                    actionsMenusPermissions.add(lastTicket >= 1);
                    helpsMenusPermissions.add(true);
                    break;
                case 2:
                    itemsMenusPermissions.add(spinAndWin >= 3);
                    reportsMenusPermissions.add(weeklyTrans >= 3);
                    actionsMenusPermissions.add(true);
                    // The chat entry's flag is always false, so it is never shown.
                    helpsMenusPermissions.add(false);
                    break;
                case 3:
                    itemsMenusPermissions.add(vegasStylesCasino >= 3);
                    reportsMenusPermissions.add(monthlyTrans >= 3);
                    actionsMenusPermissions.add(withdrawal >= 3);
                    helpsMenusPermissions.add(callMe >= 3);
                    break;
                case 4:
                    itemsMenusPermissions.add(calypsoCarnival >= 3);
                    reportsMenusPermissions.add(transferToTerminal >= 1);
                    actionsMenusPermissions.add(deposit >= 3);
                    // Help index 4, the refresh entry, is likewise shown only for the SPORTS
                    // product.
                    helpsMenusPermissions.add(GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.SPORTS);
                    break;
                case 5:
                    itemsMenusPermissions.add(legalLottery >= 3);
                    reportsMenusPermissions.add(transferFromTerminal >= 1);
                    actionsMenusPermissions.add(printPrepaid >= 3);
                    helpsMenusPermissions.add(pinScreen >= 3);
                    break;
                case 6:
                    itemsMenusPermissions.add(eWestMidwest >= 3);
                    // create_expense reads the same EXPENSES level as the expenses report, but
                    // here it needs 3 where the report needs 1.
                    actionsMenusPermissions.add(transferFromTerminal >= 3);
                    helpsMenusPermissions.add(true);
                    break;
                case 7:
                    itemsMenusPermissions.add(instantWin >= 3);
                    // Needs both the permission level and a true showCommissionBottomMenu
                    // preference; getActivity() is dereferenced, so the fragment must be attached
                    // when this runs.
                    actionsMenusPermissions.add(showCommission >= 3 && PreferencesUtils.getBoolean(getActivity().getApplicationContext(), "showCommissionBottomMenu"));
                    break;
                case 8:
                    itemsMenusPermissions.add(specialLotto5_90 >= 3);
                    actionsMenusPermissions.add(checkVoucher >= 3);
                    break;

            }

        }

        // Headers fill the first grid row, one per column, in the same order the fill loop visits
        // the columns.
        menuIconItemList.add(new MenuIconItem(MenuType.products,  null, MenuStyle.header));
        menuIconItemList.add(new MenuIconItem(MenuType.reports,  null, MenuStyle.header));
        menuIconItemList.add(new MenuIconItem(MenuType.actions, null, MenuStyle.header));
        menuIconItemList.add(new MenuIconItem(MenuType.help, null, MenuStyle.header));

        // Fill the grid row by row: each column takes its next permitted item, or an empty cell.
        for (int i = 0; i < 9; ++i) {


            // cursorList holds nine entries, but only k 0 to 3 match a case; for the others,
            // position is written back unchanged.
            for (int k = 0; k < cursorList.size(); ++k) {

                Integer position = cursorList.get(k);
                switch (k) {
                    case 0:

                        // Skips denied entries. With product flags true, false, true, row 0 takes
                        // sports and leaves the cursor at 1; row 1 skips index 1, takes
                        // spin_and_win and leaves the cursor at 3.
                        while (position.intValue() < itemsMenusPermissions.size() && !itemsMenusPermissions.get(position)) {
                            position += 1;
                        }

                        if (position < itemsMenusPermissions.size()) {
                            menuIconItemList.add(itemsMenusList.get(position));
                            position += 1;

                        } else {
                            // Once the cursor is past the end, each later row gets an empty
                            // placeholder, so every column keeps nine cells below its header.
                            menuIconItemList.add(new MenuIconItem(null, null, MenuStyle.none));
                        }

                        break;
                    case 1:

                        // Reports has only six flags, so rows 6 to 8 of this column are always
                        // empty placeholders.
                        while (position.intValue() < reportsMenusPermissions.size() && !reportsMenusPermissions.get(position)) {
                            position += 1;
                        }

                        if (position < reportsMenusPermissions.size()) {
                            menuIconItemList.add(reportsMenusList.get(position));
                            position += 1;

                        } else {
                            menuIconItemList.add(new MenuIconItem(null, null, MenuStyle.none));
                        }

                        break;
                    case 2:

                        while (position.intValue() < actionsMenusPermissions.size() && !actionsMenusPermissions.get(position)) {
                            position += 1;
                        }

                        if (position < actionsMenusPermissions.size()) {
                            menuIconItemList.add(actionsMenusList.get(position));
                            position += 1;

                        } else {
                            menuIconItemList.add(new MenuIconItem(null, null, MenuStyle.none));
                        }

                        break;
                    case 3:

                        // Help has seven flags and chat is never allowed, so at most six cells of
                        // this column hold items.
                        while (position.intValue() < helpsMenusPermissions.size() && !helpsMenusPermissions.get(position)) {
                            position += 1;
                        }

                        if (position < helpsMenusPermissions.size()) {
                            menuIconItemList.add(helpsMenusList.get(position));
                            position += 1;

                        } else {
                            menuIconItemList.add(new MenuIconItem(null, null, MenuStyle.none));
                        }

                        break;
                }
                // position is a boxed Integer and += creates a new object, so it has to be stored
                // back for the next row to see the advanced cursor.
                cursorList.set(k, position);
            }

        }

        return menuIconItemList;
    }

    /**
     * Headers and empty cells have other styles and are ignored. The listener is cleared before
     * dismiss, so taps that arrive before the sheet closes report nothing.
     */
    public static void onMenuItemClicked(MenuBottomSheetDialogFragment fragment, MenuIconAdapter menuIconAdapter, View view, int position) {
        MenuIconItem menuIconItem = menuIconAdapter.getItem(position);
        if((fragment.m_listener != null) && (menuIconItem.getMenuStyle() == MenuStyle.item)) {
            fragment.m_listener.newMenuSelected(menuIconItem.getMenuType());
            fragment.m_listener = null;
            fragment.dismiss();
        }
    }

    private void displayMenuIconItems(View contentView) {
        List<MenuIconItem> menuIconItemList = buildMenuIconItems();
        RecyclerView menuRecyclerView = (RecyclerView) contentView.findViewById(R.id.menu_recycler_view);

        // The click lambda captures this adapter, so the tapped position is looked up in the same
        // list that is displayed.
        MenuIconAdapter menuIconAdapter = new MenuIconAdapter(getActivity(), menuIconItemList);
        menuIconAdapter.setOnItemClickListener((view, position) -> onMenuItemClicked(this, menuIconAdapter, view, position));
        menuRecyclerView.setAdapter(menuIconAdapter);

        // The column count comes from a resource. The list is ordered in groups of four and the
        // grid fills row by row, so the categories line up as columns only when this value is 4.
        int numberOfColumns = getResources().getInteger(R.integer.menu_bottom_item_size);
        menuRecyclerView.setLayoutManager(new GridLayoutManager(this.getContext(), numberOfColumns));
    }

    /**
     * Hands a two-character key to the listener and closes the sheet; the buffer is cleared only
     * when a listener exists, but the sheet is dismissed either way.
     */
    private void launchMenu(String key) {
        if(m_listener != null) {
            m_listener.activeMenuShortcuts(key);
            m_menuKey = null;
        }
        this.dismiss();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Everything here has to happen before the key listener fires, because that listener reads
        // m_menuKey and m_menuKeyTextView, which are set below.
        View contentView = View.inflate(getContext(), R.layout.menu_bottom_sheet_dialog_fragment, null);
        dialog.setContentView(contentView);
        // After setContentView, the inflated view sits inside the bottom sheet container, and the
        // cast depends on that container using CoordinatorLayout params.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if( (behavior != null) && (behavior instanceof BottomSheetBehavior) ) {
            m_bottomSheetBehavior = ((BottomSheetBehavior) behavior);
            m_bottomSheetBehavior.setBottomSheetCallback(m_bottomSheetBehaviorCallback);

            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing itself first makes this run only on the first layout pass, once the
                    // height is measured. Setting the peek height to the full content height shows
                    // the whole menu instead of a partly collapsed sheet.
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int height = contentView.getMeasuredHeight();
                    contentView.setMinimumHeight(height);
                    m_bottomSheetBehavior.setPeekHeight(height);
                }
            });
        }

        // A fresh buffer each time the dialog is set up; the key listener appends to it and trims
        // it.
        m_menuKey = new StringBuilder();
        m_menuKeyTextView = contentView.<TextView>findViewById(R.id.bottom_sheet_dialog_shortcut);
        displayMenuIconItems(contentView);

        // The logout view is optional in the layout. When present, it reports MenuType.logout
        // once, clears the listener like a tap does, and always dismisses.
        mLogoutView = contentView.findViewById(R.id.logout_view);
        if(mLogoutView != null) {
            mLogoutView.setOnClickListener(v -> {
                if(m_listener != null) {
                    m_listener.newMenuSelected(MenuType.logout);
                    m_listener = null;
                }
                this.dismiss();
            });
        }

        // Keypad shortcut entry, acting only on key release. Typing *, #, 1, 2 builds "*#12" and
        // sends its last two characters, "12"; typing 1, 2 builds "12" and sends it as is. Branch
        // order decides which test claims a key first.
        dialog.setOnKeyListener((DialogInterface dialogInterface, int keyCode, KeyEvent event) -> {
            boolean handled = false;
            if(event.getAction() == KeyEvent.ACTION_UP) {
                // getDisplayLabel gives the key's printed character, so digits are matched as
                // one-character strings against the patterns below.
                String value = String.valueOf(event.getDisplayLabel());

                // '#' is taken only after a leading '*'; a '#' typed into an empty buffer matches
                // no branch and stays unhandled.
                if((m_menuKey.toString().startsWith("*")) && (keyCode == KeyEvent.KEYCODE_POUND) ) {
                    m_menuKey.append(value);
                    m_menuKeyTextView.setText(m_menuKey.toString());
                    handled = true;
                }
                else if(event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    // Backspace on an empty buffer closes the sheet; otherwise it removes the last
                    // character. Either way the key counts as consumed.
                    if (m_menuKey.length() == 0) {
                        m_menuKey = null;
                        this.dismiss();
                    }
                    else {
                        m_menuKey.deleteCharAt(m_menuKey.length() - 1);
                        m_menuKeyTextView.setText(m_menuKey.toString());
                    }
                    handled = true;
                }
                else if (event.getKeyCode() == KeyEvent.KEYCODE_STAR) {
                    // '*' is accepted only as the first character; a later star is left unhandled.
                    if (m_menuKey.length() == 0) {
                        m_menuKey.append(value);
                        m_menuKeyTextView.setText(m_menuKey.toString());
                        handled = true;
                    }
                }
                else if((m_menuKey.toString().compareTo("*#") == 0) && (value.matches("[0-3]"))) {
                    m_menuKey.append(value);
                    m_menuKeyTextView.setText(m_menuKey.toString());
                    handled = true;
                }
                else if((m_menuKey.length() == 0) && (value.matches("[0-3]"))) {
                    m_menuKey.append(value);
                    m_menuKeyTextView.setText(m_menuKey.toString());
                    handled = true;
                }
                else if((m_menuKey.toString().startsWith("*#")) && (value.matches("[0-9]"))) {
                    m_menuKey.append(value);
                    launchMenu(m_menuKey.substring(m_menuKey.length() - 2));

                }
                else if(( m_menuKey.length() == 1) && ( m_menuKey.substring(0, 1).matches("[0-3]")) && (value.matches("[0-9]")) ) {
                    m_menuKey.append(value);
                    launchMenu(m_menuKey.toString());

                }


            }

            // Returning false for unmatched keys leaves them to the dialog's default key handling.
            return handled;
        });



    }

    /**
     * Once the sheet reaches STATE_HIDDEN, drops the typed buffer and dismisses the fragment, so
     * hiding the sheet also closes the dialog.
     */
    private final BottomSheetBehavior.BottomSheetCallback m_bottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if(newState == BottomSheetBehavior.STATE_HIDDEN) {
                m_menuKey = null;
                dismiss();
            }

        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    };

    /**
     * Must be called again after a tap or logout selection, since both clear the listener; until
     * then, taps, logout and shortcuts reach no one.
     */
    public void setListener(GSportMenuInterface listener) {
        m_listener = listener;
    }
}
