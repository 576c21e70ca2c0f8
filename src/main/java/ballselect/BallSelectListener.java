package ballselect;

import android.view.View;
import android.widget.RelativeLayout;

import com.galnorio.sportterminal.ui.lotto.lottoBettingDetailFragment.LottoBettingDetailItem;

/**
 * Click listener of a bet type row's ball arrows: mode 0 steps to the previous ball, any other
 * mode to the next one.
 */
public final class BallSelectListener implements View.OnClickListener
{
    public final LottoBettingDetailItem item;
    public final RelativeLayout cell;
    public final int mode;

    public BallSelectListener(LottoBettingDetailItem item, RelativeLayout cell, int mode)
    {
        this.item = item;
        this.cell = cell;
        this.mode = mode;
    }

    @Override
    public void onClick(View view)
    {
        switch (mode)
        {
            case 0:
                LottoBettingDetailItem.selectPreviousBall(item, cell, view);
                return;
            default:
                LottoBettingDetailItem.selectNextBall(item, cell, view);
                return;
        }
    }
}
