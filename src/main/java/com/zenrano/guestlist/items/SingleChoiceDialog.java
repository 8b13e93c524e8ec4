/*
 * Shows a dialog with a styled title and, when singlechoice is true, a radio list, then on OK
 * passes the chosen label, the given TextView and its index to the fragment, which must implement
 * ItemChoiceCallback. The dialog actually shown comes from the builder created in the constructor,
 * not from this object.
 */
package com.zenrano.guestlist.items;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.interfaces.ItemChoiceCallback;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.Logger;

public class SingleChoiceDialog extends AlertDialog {
	AlertDialog.Builder builder;
	private String selectedValue;
	/**
	 * Starts at checkedItem and follows each radio tap, so an OK without a tap reports
	 * items[checkedItem].
	 */
	private int selectedIndex;
	private String[] items;
	private boolean singleChoice;
	private ItemChoiceCallback callback;

	public SingleChoiceDialog(final Activity activity) {
		super(activity);
		builder = new AlertDialog.Builder(activity);
	}

	public void show(Fragment fragment, String title, final String[] items, boolean singlechoice, int checkedItem, final TextView emailTextView) {

		this.items = items;
		this.singleChoice = singlechoice;
		this.selectedIndex = checkedItem;

		TextView titleTextView = new TextView(getContext());
		titleTextView.setText(title);
		titleTextView.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
		titleTextView.setTextSize(20f);

		//Apply the font to the title text
		Typeface roboto = Typeface.createFromAsset(
				getContext().getAssets(), "roboto_regular.ttf");
		if (AppUtils.isBoldTextEnabled()) {
			titleTextView.setTypeface(roboto, Typeface.BOLD);
		} else {
			titleTextView.setTypeface(roboto);
		}

		int padding = (int) (AppUtils.dpToPx(getContext().getResources(), 26));
		titleTextView.setPadding(padding, 24, padding, 24);

		builder.setCustomTitle(titleTextView);

		// Without a radio list, selectedIndex never changes and OK reports the label at
		// checkedItem.
		if(singlechoice == true) {
			builder.setSingleChoiceItems(items,  checkedItem, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					Logger.log("selected id--",""+which);
					selectedIndex = which;
				}
			});
			callback = (ItemChoiceCallback) fragment;
		}

		callback = (ItemChoiceCallback) fragment;

		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Logger.log("selected id",""+which);

				// For example, items {"a", "b"} with checkedItem 0 and a tap on the second row
				// give "b" and index 1.
				selectedValue = items[selectedIndex];

				callback.onItemSelected(selectedValue, emailTextView, selectedIndex);
			}
		})
				.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
					// Cancel does nothing here; the dialog closes on its own and the callback is
					// not called.
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		AlertDialog alert1 = builder.create();
		alert1.show();


		//To change button text color
		Button nbutton = alert1.getButton(DialogInterface.BUTTON_NEGATIVE);

		if(nbutton!=null) {
			nbutton.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
		}

	}

}
