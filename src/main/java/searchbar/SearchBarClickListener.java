package searchbar;

import android.view.View;

import com.galnorio.sportterminal.ui.jackpot.jackpotResultDetailList.JackpotResultDetailListFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.customrandomdialog.CustomRandDialog;

/**
 * Click listener that forwards to the handler of its target, chosen by kind: 0 is the jackpot
 * results' "less" header, 2 the random-lines dialog's generate button. The target's type must
 * match the kind.
 */
public final class SearchBarClickListener implements View.OnClickListener
{
    public final int kind;
    public final Object target;

    public SearchBarClickListener(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view)
    {
        switch (kind)
        {
            case 0:
                JackpotResultDetailListFragment.onHeaderLessClicked((JackpotResultDetailListFragment) target, view);
                return;
            default:
                CustomRandDialog.onGenerateRandomClick((CustomRandDialog) target, view);
                return;
        }
    }
}
