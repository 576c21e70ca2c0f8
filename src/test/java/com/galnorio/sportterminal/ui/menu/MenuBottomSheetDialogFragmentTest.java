package com.galnorio.sportterminal.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.galnorio.common.user.Users;
import com.galnorio.sportterminal.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.data.TerminalSession;
import app.session.MenuType;

@RunWith(RobolectricTestRunner.class)
public class MenuBottomSheetDialogFragmentTest {

    @Test
    public void twoTypedDigitsLaunchTheirShortcut() {
        TerminalSession.getInstance().users = new Gson().fromJson(
                "{users:[{permissions:[{codeAttribute:'CALL_ME',permissionLevel:3}],data:{}}]}", Users.class);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        List<String> shortcuts = new ArrayList<>();
        MenuBottomSheetDialogFragment menu = new MenuBottomSheetDialogFragment();
        menu.setListener(new MenuBottomSheetDialogFragment.GSportMenuInterface() {
            @Override
            public void newMenuSelected(MenuType type) {
            }

            @Override
            public void activeMenuShortcuts(String key) {
                shortcuts.add(key);
            }
        });
        menu.show(activity.getSupportFragmentManager(), "menu");
        ShadowLooper.idleMainLooper();

        Dialog dialog = menu.getDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5));
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("25"), shortcuts);
        assertFalse(menu.isAdded());
    }
}
