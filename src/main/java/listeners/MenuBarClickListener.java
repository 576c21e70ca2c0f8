package listeners;

import android.view.View;

import com.galnorio.sportterminal.ui.sport.GSportsMenuBarFragment;

/**
 * Routes a click on the sports menu bar: kind 0 is the scan button, any other kind the search
 * bar. Same shape as the jackpot and instant win menu bars' click listeners.
 */
public final class MenuBarClickListener implements View.OnClickListener
{
    public final GSportsMenuBarFragment fragment;
    public final int kind;

    public MenuBarClickListener(GSportsMenuBarFragment fragment, int kind)
    {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view)
    {
        // Any kind other than 0, not only 1, opens the search bar.
        switch (kind)
        {
            case 0:
                GSportsMenuBarFragment.onScanBarcodeClick(fragment, view);
                return;
            default:
                GSportsMenuBarFragment.onSearchBarClick(fragment, view);
                return;
        }
    }
}
