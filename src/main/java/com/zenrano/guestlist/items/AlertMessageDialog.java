/*
 * Shows a one-button message alert as soon as it is constructed. Each constructor builds and shows
 * a separate support AlertDialog through a Builder, so the window on screen is that built dialog
 * and not this instance. The first form takes a caller title and closes on OK. The second uses the
 * app name as its title and passes OK to an OkListener.
 */
package com.zenrano.guestlist.items;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.zenrano.guestlist.R;

public class AlertMessageDialog extends AlertDialog {

	private Context context;
	private String message;

	/**
	 * Set only by the listener constructor, so the OK callback can pass on the dialog that is
	 * shown; after the titled constructor it stays null.
	 */
	public AlertDialog dialog;

	public interface OkListener {
		void onOk(AlertDialog dialog);
	}

	public AlertMessageDialog(Context context, String msg, String msgTitle) {
		super(context);
		this.context = context;
		this.message = msg;
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this.context);
		builder.setPositiveButton(this.context.getResources().getString(

		R.string.dialog_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(true);
		builder.setMessage(this.message);
		builder.setTitle(msgTitle);
		builder.create().show();

	}

	public AlertMessageDialog(final Context context, final String msg, final OkListener listener) {
		super(context);
		this.context = context;
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this.context);
		builder.setPositiveButton(this.context.getResources().getString(

		R.string.dialog_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onOk(AlertMessageDialog.this.dialog);
			}
		});
		builder.setCancelable(true);
		builder.setMessage(msg);
		builder.setTitle(context.getResources().getString(R.string.app_name));
		this.dialog = builder.create();
		this.dialog.show();

	}
}
