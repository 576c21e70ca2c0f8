/*
 * Shows a list of MenuIconItem entries in a RecyclerView, inflating each row from menu_icon_item
 * and filling it according to the item's MenuStyle. The item style shows a title and, in
 * landscape, a two-line shortcut label. The header style shows only a title, which is underlined
 * and bold in portrait. The none style hides all three child views. String and icon names come
 * from the item's MenuType text and are looked up at bind time through the stored Context. A row
 * click goes from its ViewHolder to the single listener set with setOnItemClickListener, along
 * with the row's current adapter position.
 */
package com.galnorio.sportterminal.ui.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnorio.sportterminal.R;

import java.util.List;

public class MenuIconAdapter extends RecyclerView.Adapter<MenuIconAdapter.ViewHolder> {

    /**
     * Kept by reference as passed in. Binding, getItem and getItemCount all read this list, so its
     * order defines the positions that reach the click listener.
     */
    private final List<MenuIconItem> m_menuIcons;
    private final Context m_context;

    //region Constructor
    public MenuIconAdapter(Context context, List<MenuIconItem> menuIcons) {
        m_menuIcons = menuIcons;
        m_context = context;
    }
    //endregion

    //region Manage ViewHolder
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.menu_icon_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MenuIconItem item = m_menuIcons.get(position);
        SpannableString spannableString = null;
        int stringId;
        int drawableIconId;

        switch (item.getMenuStyle()) {
            // getIdentifier returns 0 when no resource has the MenuType's name, and getString(0)
            // then throws Resources.NotFoundException, so every MenuType bound with this style
            // needs a matching string resource.
            case item:
                //region LogoTitle
                stringId = getContext().getResources().getIdentifier(item.getMenuType().toString(),
                        "string", getContext().getPackageName());
                drawableIconId = getContext().getResources().getIdentifier(item.getMenuType().toString(),
                        "mipmap", getContext().getPackageName());
                holder.logoMenu.setVisibility(View.GONE);
                holder.logoMenu.setBackgroundResource(drawableIconId);
                //To change the display of the shortcut with different text size
                int screenOrientation = getContext().getResources().getConfiguration().orientation;
                if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // The shortcut needs at least two characters, because substring(length - 2)
                    // throws otherwise. For a shortcut F12, the text becomes 12, a newline, then
                    // (F12).
                    spannableString = new SpannableString(item.getMenuIconShortcut().substring(item.getMenuIconShortcut().length() - 2) + "\n" + "(" + item.getMenuIconShortcut() + ")");
                    // Index 2 is the end of the two leading characters. Only the newline and the
                    // bracketed full shortcut are drawn at 80 percent size, so in 12\n(F12) the 12
                    // stays full size.
                    spannableString.setSpan(new RelativeSizeSpan(0.8f), 2, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                //Set shortcut visibility and text
                holder.shortCutMenu.setVisibility(View.VISIBLE);
                holder.titleMenu.setVisibility(View.VISIBLE);
                // In portrait spannableString is still null here, so no text is set on the
                // shortcut view.
                if (spannableString != null) {
                    holder.shortCutMenu.setText(spannableString);
                }
                holder.titleMenu.setText(getContext().getResources().getString(stringId));
                //endregion
                break;
            case header:
                //region SimpleTitle
                stringId = getContext().getResources().getIdentifier(item.getMenuType().toString(),
                        "string", getContext().getPackageName());
                holder.logoMenu.setVisibility(View.GONE);
                holder.shortCutMenu.setVisibility(View.GONE);
                holder.titleMenu.setVisibility(View.VISIBLE);
                holder.titleMenu.setText(getContext().getResources().getString(stringId));
                //To change text style
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // OR-ing in UNDERLINE_TEXT_FLAG adds underlining and keeps the paint flags
                    // already set.
                    holder.titleMenu.setPaintFlags(holder.titleMenu.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    holder.titleMenu.setTypeface(null, Typeface.BOLD);
                }
                //endregion
                break;
            // The row view itself stays in place with no visible content and still receives
            // clicks.
            case none:
                //region ShortCutOnly
                holder.logoMenu.setVisibility(View.GONE);
                holder.shortCutMenu.setVisibility(View.GONE);
                holder.titleMenu.setVisibility(View.GONE);
                //endregion
                break;
        }
    }

    private Context getContext() {
        return m_context;
    }

    /**
     * Lets a click listener map the position it receives back to the MenuIconItem behind that row.
     */
    public MenuIconItem getItem(int position) {
        return m_menuIcons.get(position);
    }

    @Override
    public int getItemCount() {
        return m_menuIcons.size();
    }
    //endregion

    //region ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder {

        //region Fields
        private final ImageView logoMenu;
        private final TextView shortCutMenu;
        private final TextView titleMenu;
        //endregion

        //region Constructor
        private ViewHolder(final View itemView) {
            super(itemView);
            logoMenu = itemView.findViewById(R.id.menu_item_icon);
            shortCutMenu = itemView.findViewById(R.id.menu_item_shortcut);
            titleMenu = itemView.findViewById(R.id.menu_cell_item_title);

            // ViewHolder is an inner class, so notifyItemClick can read the adapter's listener
            // field. The listener is read when the click happens, so it may be set after holders
            // are created.
            itemView.setOnClickListener(clickedView -> notifyItemClick(itemView));
        }
        //endregion

        //region Notifying when the item is clicked
        public void notifyItemClick(View itemView) {
            if (listener != null) {
                // getAdapterPosition returns NO_POSITION when the row's data is no longer in the
                // adapter, for example during a removal, and the click is then dropped.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(itemView, position);
                }
            }
        }
        //endregion
    }
    //endregion

    //region Item Click Listener
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Only one listener is kept. A new call replaces the previous one, and passing null stops
     * click notifications.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    //endregion
}
