/*
 * Feeds CreateExpenseItem entries to a spinner, drawing both the closed view and each drop-down
 * row as black text showing the item's name. Items, counts and ids all come from the adapter's own
 * list reference, which the constructor replaces with an empty list when given null, so a null
 * list gives a spinner with no entries.
 */
package com.galnorio.sportterminal.ui.expenses;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CreateExpenseArrayAdapter extends ArrayAdapter<CreateExpenseItem> {
	
	private Context m_context;
	private ArrayList<CreateExpenseItem> typeItems = null;

	public CreateExpenseArrayAdapter(Context context, int resource, ArrayList<CreateExpenseItem> items) {
		super(context, resource, items);
		this.m_context = context;
		this.typeItems = items;

		if (typeItems == null) {
			typeItems = new ArrayList<CreateExpenseItem>();
		}
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The superclass row must be a TextView; its text is replaced with the item's name rather
		// than whatever the superclass set.
		TextView label = (TextView) super.getDropDownView(position, convertView, parent);
		label.setTextColor(Color.BLACK);
		label.setText(typeItems.get(position).getName());

		return label;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView label = (TextView) super.getView(position, convertView, parent);
		label.setTextColor(Color.BLACK);
		label.setText(typeItems.get(position).getName());

		return label;
	}
	
	@Override
	public CreateExpenseItem getItem(int position) {
		return typeItems.get(position);
	}
	
	@Override
	public int getCount() {
		return typeItems.size();
	}
	
	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids hold only while the list order stays the same.
		return (long) position;
	}
}
