/*
 * Shows a list of voucher amounts, each formatted to two decimals with the currency, and an
 * optional "#n#" shortcut label. It tracks at most one selected row in m_selectedIndex. A tap on a
 * row or a call to selectAmountFromShortcut toggles that selection, redraws the old and new rows,
 * and reports either the new amount or the cleared selection to the OnAmountSelectListener. Until
 * setOnItemClickListener has set a listener, taps and shortcuts change nothing.
 */
package com.galnorio.sportterminal.ui.voucher;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.voucher.model.VoucherSelection;
import com.galnorio.sportterminal.util.CommonUtils;

import java.util.List;

public class VoucherRecyclerAdapter extends RecyclerView.Adapter<VoucherRecyclerAdapter.VoucherAmountViewHolder> {

    private final List<VoucherSelection> mAmounts;
    private OnAmountSelectListener listener;
    private final boolean m_hasShortcuts;
    private final String m_currency;
    /**
     * -1 means no row is selected; onBindViewHolder compares this with each position to decide
     * which row is drawn as selected.
     */
    private int m_selectedIndex = -1;


    public VoucherRecyclerAdapter(List<VoucherSelection> amounts, String currency, Boolean hasShortcuts) {
        mAmounts = amounts;
        m_hasShortcuts = hasShortcuts;
        m_currency = currency;
    }

    /**
     * index is zero-based like the adapter position, so the label "#1#" matches index 0. Asking
     * for the index that is already selected clears the selection: with 2 selected, index 2 sets
     * -1, redraws row 2 and calls removedSelectedAmount.
     */
    public void selectAmountFromShortcut(int index) {
        if (listener != null) {
            if (m_selectedIndex == index) {
                m_selectedIndex = -1;
            } else {
                // Redraws the previously selected row before the index moves, so that row loses
                // its highlight.
                notifyItemChanged(m_selectedIndex);
                m_selectedIndex = index;
            }
            notifyItemChanged(index);
            if (m_selectedIndex != -1) {
                listener.onAmountSelect(mAmounts.get(index).getValue());
            } else {
                listener.removedSelectedAmount();
            }
        }
    }

    @Override
    public void onBindViewHolder(VoucherAmountViewHolder holder, int position) {
        // Example: value 1500.0, currency "EUR", position 0 with shortcuts on gives "1,500.00 EUR"
        // and the label "#1#"; with shortcuts off the label is null and gets hidden.
        holder.setUpView(CommonUtils.getDecimalFormattedOddNumber(mAmounts.get(position).getValue().toString()) + " " + m_currency, m_hasShortcuts ? "#" + (position + 1) + "#" : null, m_selectedIndex == position);
    }

    @Override
    public VoucherAmountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.voucher_amount_item, parent, false);
        return new VoucherAmountViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return mAmounts.size();
    }

    public void setOnItemClickListener(OnAmountSelectListener listener) {
        this.listener = listener;
    }

    public interface OnAmountSelectListener {
        void onAmountSelect(Double amount);
        void removedSelectedAmount();
    }

    public class VoucherAmountViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView voucherAmountTv;
        private final AppCompatTextView shortcutTv;

        private VoucherAmountViewHolder(View itemView) {
            super(itemView);
            voucherAmountTv = itemView.findViewById(R.id.amount_tv);
            shortcutTv = itemView.findViewById(R.id.shortcut_tv);
            itemView.setOnClickListener(v -> handleClick(v));
        }

        /**
         * Same toggle as selectAmountFromShortcut, but keyed by the holder's current adapter
         * position, so a second tap on the selected row clears it.
         */
        private void handleClick(View v) {
            if (listener != null) {
                final int position = getAdapterPosition();
                if (m_selectedIndex == position) {
                    m_selectedIndex = -1;
                } else {
                    notifyItemChanged(m_selectedIndex);
                    m_selectedIndex = position;
                }
                notifyItemChanged(position);
                if (m_selectedIndex != -1) {
                    listener.onAmountSelect(mAmounts.get(position).getValue());
                } else {
                    listener.removedSelectedAmount();
                }
            }
        }

        private void setUpView(String amount, String shortcut, boolean selected) {
            voucherAmountTv.setText(amount);
            if (shortcut != null) {
                shortcutTv.setVisibility(View.VISIBLE);
                shortcutTv.setText(shortcut);
            } else {
                shortcutTv.setVisibility(View.GONE);
            }
            // The row's highlight follows the selected state of the amount_cl container.
            itemView.findViewById(R.id.amount_cl).setSelected(selected);
        }
    }
}
