package ballselect;

import android.view.View;
import android.widget.RelativeLayout;

import com.galnorio.sportterminal.ui.lotto.lottoBettingDetailFragment.LottoBettingDetailItem;

/**
 * Click listener of the ball arrows of a lotto betting row: mode 0 steps to the previous ball,
 * any other value to the next one.
 */
public final class BallSelectListener implements View.OnClickListener {
    public final LottoBettingDetailItem item;
    public final RelativeLayout cell;
    public final int mode;

    public BallSelectListener(LottoBettingDetailItem item, RelativeLayout cell, int mode) {
        this.item = item;
        this.cell = cell;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 means previous; every other mode, not just 1, steps forward.
        switch (mode) {
            case 0:
                // The clicked arrow view is handed on with the row and its cell.
                LottoBettingDetailItem.selectPreviousBall(item, cell, view);
                return;
            default:
                LottoBettingDetailItem.selectNextBall(item, cell, view);
                return;
        }
    }
}
