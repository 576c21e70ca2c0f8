/*
 * Fills a RecyclerView menu with one row per product name, using each name as the key of a string
 * resource for the row's label. An optional shortcut text at the same index is shown next to the
 * label. The row at the position given to the constructor gets the checked backgrounds when bound.
 * A tap on any row passes the product name at the row's current adapter position to the registered
 * OnItemClickListener.
 */
package com.galnorio.sportterminal.ui;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnorio.sportterminal.R;


import java.util.List;

/**
 * The adapter class for the RecyclerView, contains the main logic of our menu bar.
 */
public class MenuBarViewAdapter extends RecyclerView.Adapter<MenuBarViewAdapter.ViewHolder>
{
    private final Context m_context;
    /**
     * Each entry must name a string resource, since onBindViewHolder resolves the label from it.
     */
    private final List<String> m_productNames;
    /**
     * Either empty or at least as long as m_productNames, because it is indexed by the same
     * position.
     */
    private final List<String> m_shortcuts;
    private MenuBarViewAdapter.OnItemClickListener listener;

    /**
     * Final, so showing a different selection requires building a new adapter.
     */
    private final int m_selectedIndex;

    public MenuBarViewAdapter(Context context, List<String> productNames, List<String> shortcuts, int position)
    {
        this.m_productNames = productNames;
        this.m_shortcuts = shortcuts;
        this.m_context = context;
        this.m_selectedIndex = position;
    }

    public void setOnItemClickListener(MenuBarViewAdapter.OnItemClickListener listener)
    {
        this.listener = listener;
    }

    public interface OnItemClickListener
    {
        void onItemClick(View v, String productName);
    }

    /**
     * Sets both the row background and the shortcut cell background to the selected look.
     */
    public void setProductMenuBarChecked(ViewHolder viewHolder)
    {
        viewHolder.productLayout.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.place_bet_blue_background, null));
        viewHolder.shortcutTextView.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.menu_bar_dark_blue_bg_rectangle, null));
    }

    public void setProductMenuBarUnchecked(ViewHolder viewHolder)
    {
        viewHolder.productLayout.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.item_background_dark, null));
        viewHolder.shortcutTextView.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.black_background, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        String productName = m_productNames.get(position);
        // An empty shortcut list gives null here, and the shortcut text is then left as the layout
        // defines it.
        String shortcut = !m_shortcuts.isEmpty() ? m_shortcuts.get(position) : null;

        // For example, a product name "lotto" resolves to the string resource named lotto. If no
        // such resource exists, the id is 0 and getString throws Resources.NotFoundException.
        int appNameRes = getContext().getResources().getIdentifier(productName, "string", getContext().getPackageName());

        holder.productTextView.setText(getContext().getString(appNameRes));

        if (!m_shortcuts.isEmpty())
        {
            holder.shortcutTextView.setText(shortcut);
        }

        // Only the row at m_selectedIndex receives the checked backgrounds in this method.
        if (m_selectedIndex == position)
        {
            setProductMenuBarChecked(holder);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_bar_item, parent, false);
        return new ViewHolder(view);
    }

    private Context getContext()
    {
        return m_context;
    }

    @Override
    public int getItemCount()
    {
        return m_productNames.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView productTextView;
        private final TextView shortcutTextView;
        private final LinearLayout productLayout;

        private ViewHolder(View itemView)
        {
            super(itemView);

            productTextView = itemView.findViewById(R.id.menu_bar_product_name);
            shortcutTextView = itemView.findViewById(R.id.menu_bar_shortcut);
            productLayout = itemView.findViewById(R.id.menu_bar_product_layout);

            itemView.setOnClickListener(view -> handleItemClick(view));
        }

        /**
         * Runs the same click handling as the row's own listener for a given holder and view.
         */
        static void invokeItemClickLambda(ViewHolder holder, View view)
        {
            holder.handleItemClick(view);
        }

        private void handleItemClick(View view)
        {
            if (listener != null)
            {
                // The position is read at click time rather than bind time, so the reported name
                // matches the row's current place in the list. NO_POSITION, returned while the
                // holder is not bound to a position, makes the tap do nothing.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION)
                {
                    listener.onItemClick(view, m_productNames.get(position));
                }
            }
        }
    }
}
