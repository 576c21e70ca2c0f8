/*
 * Builds the rows of the accept-all-changes list: each new row is a LinearLayout with the item
 * layout inflated into it, a recycled row is reused as is, and the item is then numbered and asked
 * to draw itself in the shape that matches its product type.
 */
package com.galnorio.sportterminal.ui.sport.bettingSlip.acceptAllChanges;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.galnorio.sportterminal.GSportProductManager;

import java.util.List;

public class AcceptAllChangesArrayAdapter extends ArrayAdapter<AcceptAllChangesItem>
{
	/**
	 * Layout resource inflated into every newly created row.
	 */
	private final int m_resource;

	public AcceptAllChangesArrayAdapter(Context context, int resource, List<AcceptAllChangesItem> items)
	{
		super(context, resource, items);
		m_resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		AcceptAllChangesItem acceptAllChangesItem = getItem(position);
		LinearLayout newView;

		// A recycled row is cast back to LinearLayout, which holds as long as every row this
		// adapter hands out is created here.
		if (convertView == null)
		{
			newView = new LinearLayout(getContext());
			final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (inflater != null)
			{
				inflater.inflate(m_resource, newView, true);
			}
		}
		else
		{
			newView = (LinearLayout) convertView;
		}
		if (acceptAllChangesItem == null)
		{
			return newView;
		}

		// Row numbers are 1-based and set again on each bind, so position 0 shows "#1" even when
		// the row view is reused.
		acceptAllChangesItem.setRowNb(position + 1);

		// Types other than SPORTS, JACKPOT and LOTTO leave the row as freshly inflated or as it
		// was last bound.
		if (acceptAllChangesItem.getBookingBetType() == GSportProductManager.EProductType.SPORTS)
		{
			acceptAllChangesItem.configureSportCellView(newView);
		}
		else if (acceptAllChangesItem.getBookingBetType() == GSportProductManager.EProductType.JACKPOT)
		{
			acceptAllChangesItem.configureJackpotCellView(newView);
		}
		else if (acceptAllChangesItem.getBookingBetType() == GSportProductManager.EProductType.LOTTO)
		{
			acceptAllChangesItem.configureLottoCellView(newView);
		}

		return newView;
	}
}
