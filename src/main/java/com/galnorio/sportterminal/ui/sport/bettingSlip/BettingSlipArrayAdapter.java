package com.galnorio.sportterminal.ui.sport.bettingSlip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.galnorio.sportterminal.R;

import java.util.List;

/**
 * Adapter of the sport betting slip list. Selections are drawn by their item; the placeholder row
 * holds the bet builder web view, and is kept as the last row.
 */
public class BettingSlipArrayAdapter extends ArrayAdapter<BettingSlipItem>
{
	private final int m_resource;
	private final WebView m_webView;
	private View.OnClickListener m_buttonsListener;

	public BettingSlipArrayAdapter(Context context, int resource, List<BettingSlipItem> items, WebView webView)
	{
		super(context, resource, items);
		m_resource = resource;
		m_webView = webView;
	}

	/**
	 * The listener gets the clicks on each row's bin button, whose tag is the row's item.
	 */
	public void setButtonsListener(View.OnClickListener listener)
	{
		m_buttonsListener = listener;
	}

	public boolean containsHtmlRow()
	{
		return indexOfHtmlRow() >= 0;
	}

	public void removeHtmlRowIfExists()
	{
		int index = indexOfHtmlRow();
		if (index >= 0)
		{
			remove(getItem(index));
		}
	}

	/**
	 * Moves the placeholder row, when there is one, to the end of the list.
	 */
	public void ensureHtmlRowAtBottom()
	{
		int index = indexOfHtmlRow();
		if (index >= 0 && index != getCount() - 1)
		{
			BettingSlipItem htmlRow = getItem(index);
			// With notifications off, neither the remove nor the add below tells the list to
			// redraw, so it never sees a state with the row missing. Turning the flag back on does
			// not notify by itself.
			setNotifyOnChange(false);
			remove(htmlRow);
			add(htmlRow);
			setNotifyOnChange(true);
		}
	}

	private int indexOfHtmlRow()
	{
		for (int i = 0; i < getCount(); i++)
		{
			BettingSlipItem item = getItem(i);
			if (item != null && item.isHtmlRow())
			{
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getViewTypeCount()
	{
		// There are two kinds of row: 0 for a selection and 1 for the placeholder. A recycled
		// selection row is therefore never handed to the web view row, and the other way round.
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		BettingSlipItem item = getItem(position);
		return item != null && item.isHtmlRow() ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		BettingSlipItem item = getItem(position);
		if (item != null && item.isHtmlRow())
		{
			FrameLayout container = convertView instanceof FrameLayout ? (FrameLayout) convertView : new FrameLayout(getContext());
			// The widget's row keeps its room in the list while its page loads (an empty page has no height).
			container.setMinimumHeight((int) (120 * getContext().getResources().getDisplayMetrics().density));
			// A view has at most one parent, so the web view leaves the row it was in before it
			// joins this one. Nothing moves when it is already here.
			if (m_webView != null && m_webView.getParent() != container)
			{
				if (m_webView.getParent() instanceof ViewGroup)
				{
					((ViewGroup) m_webView.getParent()).removeView(m_webView);
				}
				container.addView(m_webView);
			}
			return container;
		}

		// Row type 0 guarantees that a recycled view is a selection row from m_resource.
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(m_resource, parent, false);
		if (item != null)
		{
			item.configureCellView(row);
			// configureCellView sets the bin's tag to the item, so the listener can tell which
			// selection's bin was tapped.
			row.findViewById(R.id.betting_slip_item_bin).setOnClickListener(m_buttonsListener);
		}
		return row;
	}
}
