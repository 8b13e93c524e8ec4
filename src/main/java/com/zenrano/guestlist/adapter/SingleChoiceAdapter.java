/*
 * Shows a list of Entity values as rows of a label and an InertCheckBox, inflated from
 * single_choice_items and reused when a view is passed back. The label turns colorPrimary when its
 * box becomes checked and colorPrimaryDark when it becomes unchecked.
 */
package com.zenrano.guestlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.entity.Entity;
import com.zenrano.guestlist.view.InertCheckBox;

import java.util.List;

public class SingleChoiceAdapter extends BaseAdapter {

	Context context;
	List<? extends Entity> entities;

	LayoutInflater inflater;

	public SingleChoiceAdapter(Context context, List<? extends Entity> objects) {
		this.context = context;
		this.entities = objects;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int i) {
		return entities.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Positions serve as ids.
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View out = convertView;
		final TextView label;
		try {
			if (convertView == null) {
				// A recycled view skips inflation and only has its label text and listener
				// replaced.
				out = inflater.inflate(R.layout.single_choice_items, parent,
						false);
			}

			InertCheckBox checkBox = (InertCheckBox) out
					.findViewById(R.id.singleitemCheckBox);

			label = (TextView)out
					.findViewById(R.id.singleitemId);
			label.setText(entities.get(position).getValue());

			// A new listener replaces the one from the view's previous row, so the color change
			// applies to this row's label. The color changes only when the checked state changes,
			// not on bind.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
					if(isCheck) {
						label.setTextColor(context.getResources().getColor(R.color.colorPrimary));
					}else{
						label.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}

}
