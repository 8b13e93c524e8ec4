/*
 * Shows a non-cancelable spinner with a message as soon as it is constructed. It can also disable
 * a menu item until dismissAndEnable re-enables the item and closes the dialog.
 */
package com.zenrano.guestlist.items;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;

import com.zenrano.guestlist.R;

public class LoadingDialog extends ProgressDialog {
    private MenuItem menuItem;

    public LoadingDialog(Context context, String msg) {
        super(context);
        setMessage(msg);
        setCancelable(false);
        setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progressbar_animated));
        // A failed show() is printed and swallowed, leaving the dialog unshown.
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LoadingDialog(Context context, String msg, MenuItem item) {
        super(context);
        menuItem = item;
        menuItem.setEnabled(false);
        setMessage(msg);
        setCancelable(false);
        setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progressbar_animated));
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setProgressStyle(int style) {
        // The requested style is ignored; the value passed on is always this style resource.
        super.setProgressStyle(R.style.Widget_AppCompat_ProgressBar);
    }

    public void dismissAndEnable() {
        try {
            // The item is re-enabled even when the dialog is no longer showing; an
            // IllegalArgumentException from dismiss is printed.
            if (menuItem != null) {
                menuItem.setEnabled(true);
            }
            if (isShowing()) {
                dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
