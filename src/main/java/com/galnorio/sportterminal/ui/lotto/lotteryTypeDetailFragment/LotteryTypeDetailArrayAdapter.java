/*
 * Builds list rows for lottery ticket lines. Each row is inflated once and reused. On every draw
 * it is styled as selected or unselected by comparing its item id with the item held by the
 * GSportsLottoTraditionnalManager singleton, then filled by the item's own configureCellView. The
 * listener given to setButtonsListener is passed to every row when it is drawn, so rows drawn
 * before it is set get no button handlers. replaceItem reorders the items and asks the list to
 * redraw.
 */
package com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment;

import androidx.core.content.res.ResourcesCompat;


import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.util.CustomComparator;


import java.util.List;

public class LotteryTypeDetailArrayAdapter extends ArrayAdapter<LotteryTypeDetailItem>
{
    /**
     * Layout resource id inflated into each newly created row.
     */
    private final int m_resource;
    private final List<LotteryTypeDetailItem> m_lotteryTypeDetailItems;

    /**
     * Null until setButtonsListener is called; while null, configureCellView attaches no click
     * handlers.
     */
    private View.OnClickListener m_lotteryTypeDetailItemClickListener;

    public LotteryTypeDetailArrayAdapter(Context p_context, int p_resource, List<LotteryTypeDetailItem> p_items)
    {
        super(p_context, p_resource, p_items);
        m_resource = p_resource;
        m_lotteryTypeDetailItems = p_items;
    }

    /**
     * Highlights the row in blue and shows the shuffle, edit and bin shortcuts. For the RAPIDOS
     * product it also shows one white title per main number above the balls.
     */
    private void setLotteryTypeDetailItemSelected(RelativeLayout rl, LotteryTypeDetailItem lottoTypeDetailItem)
    {
        rl.findViewById(R.id.lottery_type_detail_cell_item).setBackgroundColor(ResourcesCompat.getColor(rl.findViewById(R.id.lottery_type_detail_cell_item).getResources(), R.color.menu_bar_blue_bg, null));
        rl.findViewById(R.id.lotto_item_shuffle_shortcut).setVisibility(View.VISIBLE);
        rl.findViewById(R.id.lotto_item_edit_shortcut).setVisibility(View.VISIBLE);
        rl.findViewById(R.id.lotto_item_bin_shortcut).setVisibility(View.VISIBLE);
        if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.RAPIDOS)
        {
            LinearLayout ll = rl.findViewById(R.id.lottery_type_detail_main_numbers_title_layout);
            ll.setVisibility(View.VISIBLE);
            // Rows are recycled, so old titles are cleared first; without this the titles would
            // pile up on every redraw.
            ll.removeAllViews();
            // For an item with 6 main numbers this looks up shortcut_1 through shortcut_6.
            // getIdentifier returns 0 for a missing name, and getString(0) throws
            // Resources.NotFoundException, so the strings must exist up to the largest main-number
            // count.
            for (int i = 0; i < lottoTypeDetailItem.getMainNumbers().size(); ++i)
            {
                TextView tv = new TextView(rl.getContext());
                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(8 + 4, 0, 9 + 6, 0);
                // Shortcut titles are the string resources "shortcut_1", "shortcut_2", ...
                tv.setText(rl.getContext().getString(rl
                        .getContext()
                        .getResources()
                        .getIdentifier("shortcut_" + (i + 1), "string", getContext().getPackageName())));
                tv.setTextColor(Color.WHITE);
                tv.setGravity(Gravity.CENTER);
                tv.setLayoutParams(layoutParams);
                ll.addView(tv);
            }
        }
    }

    /**
     * Undoes every change the selected style makes, because a recycled row may still carry it. The
     * background alternates by position parity: position 0 gets the light colour, 1 the dark, 2
     * light again.
     */
    private void setLotteryTypeDetailItemUnselected(RelativeLayout rl, int position)
    {
        rl.findViewById(R.id.lotto_item_shuffle_shortcut).setVisibility(View.GONE);
        rl.findViewById(R.id.lotto_item_edit_shortcut).setVisibility(View.GONE);
        rl.findViewById(R.id.lotto_item_bin_shortcut).setVisibility(View.GONE);
        if (position % 2 == 0)
            rl.findViewById(R.id.lottery_type_detail_cell_item).setBackgroundColor(ResourcesCompat.getColor(rl.getResources(), R.color.event_item_background_light, null));
        else
            rl.findViewById(R.id.lottery_type_detail_cell_item).setBackgroundColor(ResourcesCompat.getColor(rl.getResources(), R.color.event_item_background_dark, null));
        rl.findViewById(R.id.lottery_type_detail_main_numbers_title_layout).setVisibility(View.GONE);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        LotteryTypeDetailItem lountDetailItem = getItem(position);

        RelativeLayout rl = (RelativeLayout) convertView;
        // A recycled view is cast to RelativeLayout, which holds because this adapter only ever
        // creates RelativeLayout rows. If the inflater service is unavailable, the new row stays
        // empty.
        if (convertView == null)
        {
            rl = new RelativeLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li = (LayoutInflater)getContext().getSystemService(inflater);
            if (li != null)
                li.inflate(m_resource, rl, true);
        }

        // A null item yields the bare row with no styling or content.
        if (lountDetailItem == null)
            return rl;

        // Selection is matched by Integer id through equals; a null selected item means no row is
        // highlighted. Styling runs before configureCellView, which may reassign ids when nothing
        // is selected.
        if (GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() != null && lountDetailItem.getId().equals(GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem().getId()))
        {
            setLotteryTypeDetailItemSelected(rl, lountDetailItem);
        }
        else
        {
            setLotteryTypeDetailItemUnselected(rl, position);
        }
        lountDetailItem.configureCellView(rl, m_lotteryTypeDetailItemClickListener, position);

        return rl;
    }

    /**
     * Sorts the backing items in place by CustomComparator, then notifies the list so every
     * visible row is rebuilt in the new order.
     */
    public void replaceItem()
    {
        sort(new CustomComparator());
        notifyDataSetChanged();
    }

    /**
     * Returns the same list object the adapter was constructed with.
     */
    public List<LotteryTypeDetailItem> getLotteryTypeDetailItems()
    {
        return m_lotteryTypeDetailItems;
    }

    public void setButtonsListener(View.OnClickListener onClickListener)
    {
        m_lotteryTypeDetailItemClickListener = onClickListener;
    }
}
