/*
 * Shows a list of Entity values in a spinner, each showing the entity's getValue(). The closed
 * spinner uses the app's adapter_custom_spinner layout and the open dropdown uses the platform's
 * simple_spinner_dropdown_item.
 */
package com.zenrano.guestlist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.entity.Entity;

import java.util.ArrayList;

public class EntitySpinnerAdapter extends ArrayAdapter<Entity> {
	private Context context;

	private int padding;

	public EntitySpinnerAdapter(final Context context,
			final ArrayList<Entity> cctResults) {
		super(context, 0, cctResults);
		this.context = context;
		// Five density-independent pixels rounded to whole pixels: density 2.0 gives 10.5,
		// truncated to 10; density 1.5 gives 8.
		this.padding = (int) (5 * this.context.getResources()
				.getDisplayMetrics().density + 0.5f);
	}


	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		// Views are inflated without a parent and reused when the spinner passes one back.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_custom_spinner,
					null);
		}
		Entity entity = getItem(position);
		final TextView textview = (TextView) convertView.findViewById(R.id.textViewAdapterCustomSpinner);
		textview.setText(entity.getValue());

		return convertView;
	}

	@Override
	public View getDropDownView(final int position, View convertView,
			final ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context,
					android.R.layout.simple_spinner_dropdown_item, null);
		}
		Entity entity = getItem(position);
		final TextView textview = (TextView) convertView.findViewById(android.R.id.text1);
		// Padding is applied only to dropdown rows.
		textview.setPadding(padding, padding, padding, padding);
		textview.setText(entity.getValue());

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
