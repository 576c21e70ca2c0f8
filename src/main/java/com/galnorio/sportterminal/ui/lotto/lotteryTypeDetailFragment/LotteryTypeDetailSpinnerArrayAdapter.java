/*
 * Supplies spinner rows by reusing the recycled view as given or by inflating one layout resource
 * into a new RelativeLayout. Row content comes only from that layout resource, not from the item
 * at the position. The item list given to the constructor is kept and handed back by
 * getLotteryTypeDetailSpinnerItems.
 */
package com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class LotteryTypeDetailSpinnerArrayAdapter extends ArrayAdapter<LotteryTypeDetailSpinnerItem>
{
    private final int m_resource;
    private final List<LotteryTypeDetailSpinnerItem> m_lotteryTypeDetailSpinnerItems;

    public LotteryTypeDetailSpinnerArrayAdapter(Context p_context, int p_resource, List<LotteryTypeDetailSpinnerItem> p_items)
    {
        super(p_context, p_resource, p_items);
        m_resource = p_resource;
        m_lotteryTypeDetailSpinnerItems = p_items;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        LotteryTypeDetailSpinnerItem lotteryTypeDetailSpinnerItem = getItem(position);

        RelativeLayout rl = (RelativeLayout) convertView;
        // Recycled views are cast to RelativeLayout, which holds because this adapter only creates
        // RelativeLayout rows. If the inflater service is unavailable, the new row stays an empty
        // RelativeLayout.
        if (convertView == null)
        {
            rl = new RelativeLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li = (LayoutInflater)getContext().getSystemService(inflater);
            if (li != null)
                li.inflate(m_resource, rl, true);
        }
        return rl;
    }

    public List<LotteryTypeDetailSpinnerItem> getLotteryTypeDetailSpinnerItems() { return m_lotteryTypeDetailSpinnerItems; }
}
