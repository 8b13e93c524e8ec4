/*
 * Shows a non-cancelable retry-or-logout prompt and forwards the choice to the host activity,
 * which must implement RetryLogoutHandler. Each button stores its choice in result, and the
 * dismiss listener on the shown dialog then calls onRetry or onActionConfirmed.
 */
package com.zenrano.guestlist.items;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.interfaces.RetryLogoutHandler;

public class RetryLogoutDialog extends AlertDialog {
	
	/**
	 * Stays empty unless a button was pressed, so any other dismissal calls neither handler
	 * method.
	 */
	private String result = "";
	
	public RetryLogoutDialog(final Activity activity, String titleStr, String messageStr) {
		super(activity);
		// The cast throws ClassCastException if the activity does not implement
		// RetryLogoutHandler.
		final RetryLogoutHandler handler = (RetryLogoutHandler)activity;
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);
		alertDialog.setTitle(titleStr);
		alertDialog.setMessage(messageStr);
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton(activity.getResources().getString(R.string.dialog_retry), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	result = "retry";
		    	dismiss();
		    }
		});
		alertDialog.setNegativeButton(activity.getResources().getString(R.string.label_nav_drawer_logout), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	result = "logout";
		    	dismiss();
		    }
		});

		// The prompt shown is this built dialog, not the object being constructed; it closes
		// itself after a button click, which fires the dismiss listener below.
		AlertDialog dialog = alertDialog.create();
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if ("retry".equals(RetryLogoutDialog.this.result)) {
					handler.onRetry();
				} else if ("logout".equals(RetryLogoutDialog.this.result)) {
					handler.onActionConfirmed();
				}
			}
		});

		//To change button text color
		Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

		if(nbutton!=null) {
			nbutton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_heading));
		}
	}
	
}
