/*
 * Shows an OK/Cancel choice with a caller title as soon as it is constructed, in one of two modes.
 * The activity constructor casts the activity to ActionHost and reports OK to onActionConfirmed.
 * The listener constructor routes OK, Cancel, Back and cancellation to an OptionListener. The
 * visible window is an AlertDialog built from a themed Builder, not this instance, and the
 * listener methods' boolean results are never read.
 */
package com.zenrano.guestlist.items;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.Button;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.interfaces.ActionHost;

public class OptionDialog extends AlertDialog {
    private AlertDialog.Builder builder;
    private Button negativeButton;
    private OptionListener listener;
    private String message;
    /**
     * Set only by the first constructor; listener is set only by the second.
     */
    ActionHost host;

    public interface OptionListener {
        boolean onPositive(DialogInterface dialog, int which);

        boolean onNegative(DialogInterface dialog, int which);

        boolean onDismissRequested(DialogInterface dialog);
    }

    public OptionDialog(Activity activity, String msg_title, String msg) {
        super(activity);
        // Throws ClassCastException if the activity does not implement ActionHost.
        host = (ActionHost) activity;
        this.message = msg;
        builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);
        builder.setTitle(msg_title);
        builder.setMessage(this.message);
        // In this mode Back closes the dialog without telling the host.
        builder.setCancelable(true);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        host.onActionConfirmed();
                    }
                }
        );

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                }
        );

        AlertDialog alert = builder.create();
        alert.show();

        // The button lookup works only after show(); the null check skips recolouring when no
        // button is found.
        negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_heading));
        }
    }

    public OptionDialog(Activity activity, String msg_title, String msg, OptionListener listener) {
        super(activity);
        this.listener = listener;
        this.message = msg;
        builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);
        builder.setTitle(msg_title);
        builder.setMessage(this.message);
        builder.setCancelable(true);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Alert buttons close the dialog after their click listener returns, so
                        // the listener cannot keep it open from here.
                        OptionDialog.this.listener.onPositive(dialog, which);
                    }
                }
        );

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OptionDialog.this.listener.onNegative(dialog, which);
                    }
                }
        );

        // Returning true for Back stops the framework from cancelling, so the listener decides
        // whether to close. onKey runs for both the down and up event, so only the up event calls
        // onDismissRequested.
        builder.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        OptionDialog.this.listener.onDismissRequested(dialog);
                    }
                    return true;
                }
                // Other keys keep their default handling.
                return false;
            }
        });

        // Reached when the dialog is cancelled by something other than Back, since the key
        // listener consumes Back.
        builder.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                OptionDialog.this.listener.onDismissRequested(dialog);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

        negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_heading));
        }
    }
}
