/*
 * Shows an OK/Cancel confirmation, titled with the app name, as soon as it is constructed, and
 * reports the choice to a ConfirmListener. The visible window is an AlertDialog built from a
 * themed Builder. onConfirm receives this ConfirmDialog instance rather than that window.
 */
package com.zenrano.guestlist.items;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.zenrano.guestlist.R;

public class ConfirmDialog extends AlertDialog {

    private AlertDialog.Builder builder;
    private Context context;
    private Button negativeButton;
    private ConfirmListener listener;
    private String message;

    public interface ConfirmListener {
        void onConfirm(Dialog dialog);

        void onCancel();
    }

    public ConfirmDialog(Context activity, String message, ConfirmListener listener) {
        super(activity);
        this.listener = listener;
        this.context = activity;
        this.message = message;
        builder = new AlertDialog.Builder(context, R.style.MyAlertDialogTheme);
        builder.setTitle(context.getResources().getString(R.string.app_name));
        builder.setMessage(this.message);
        // Back cancels without calling either listener method, so onCancel reports only the Cancel
        // button.
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConfirmDialog.this.listener.onConfirm(ConfirmDialog.this);
                        dismiss();
                    }
                }
        );

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConfirmDialog.this.listener.onCancel();
                        dismiss();
                    }
                }
        );

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // getButton returns the button only once the dialog is shown, which is why the lookup
        // comes after show(); the null check skips recolouring when no button is found.
        negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_heading));
        }

    }
}
