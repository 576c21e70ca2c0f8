/*
 * Shows the bottom-sheet menu on a bare FragmentActivity and checks both routes to its listener.
 * Keys typed on the sheet's dialog arrive as a shortcut string. A click on a grid item arrives as
 * a MenuType. Both go into one shared list in call order, so the second check reads index 1. The
 * session user is set before the activity starts.
 */
package com.galnorio.sportterminal.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.data.TerminalSession;
import app.session.MenuType;

import com.galnorio.common.user.Users;
import com.galnorio.sportterminal.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuBottomSheetDialogFragmentTest {
    /**
     * Shortcut keys (strings) and menu types go into this one list in the order the listener
     * receives them.
     */
    private final List<Object> chosen = new ArrayList<>();

    /**
     * Builds a new menu fragment each time and wires its listener to the shared list. Idling the
     * looper lets the fragment transaction commit, so getDialog() is ready when this returns.
     */
    private MenuBottomSheetDialogFragment show(FragmentActivity activity) {
        MenuBottomSheetDialogFragment menu = new MenuBottomSheetDialogFragment();
        menu.setListener(new MenuBottomSheetDialogFragment.GSportMenuInterface() {
            @Override public void newMenuSelected(MenuType type) { chosen.add(type); }
            @Override public void activeMenuShortcuts(String key) { chosen.add(key); }
        });
        menu.show(activity.getSupportFragmentManager(), "menu");
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /** The menu job: "*#39" typed on the sheet reaches the activity as shortcut 39; a tap on the
     * grid's first product (sports, row under the four headers) reaches it as a menu choice. */
    @Test
    public void typedShortcutAndTappedProductReachTheListener() {
        // The session gets a single user whose only permission is LOTTO at level 3, read by Gson
        // from JSON.
        TerminalSession.getInstance().users = new Gson().fromJson(
                "{\"users\":[{\"permissions\":[{\"codeAttribute\":\"LOTTO\",\"permissionLevel\":3}]}]}", Users.class);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set on the controller's activity before setup, so it is already in place
        // when the activity's views and the sheet are created.
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity activity = controller.setup().get();

        MenuBottomSheetDialogFragment menu = show(activity);
        // Each key is sent as ACTION_UP on the sheet's dialog: "*", "#", "3", "9".
        for (int keyCode : new int[]{KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_POUND, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_9}) {
            menu.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The two digits after "*#" reach the listener as the key "39".
        assertEquals("39", chosen.get(0));
        // After the shortcut is delivered the sheet is no longer added, so a new one is shown for
        // the tap check.
        assertFalse(menu.isAdded());

        menu = show(activity);
        RecyclerView grid = menu.getDialog().findViewById(R.id.menu_recycler_view);
        // The RecyclerView creates no view holders until it is measured and laid out. It is given
        // an exact width of 1000 and up to 2000 in height, so the rows up to position 4 are bound.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1000, 2000);
        // Positions 0 to 3 are the four headers, so position 4 is the first product.
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 already holds "39" from the shortcut step.
        assertEquals(MenuType.sports, chosen.get(1));
    }
}
