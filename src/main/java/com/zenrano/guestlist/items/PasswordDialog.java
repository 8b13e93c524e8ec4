/*
 * Prompts for a password in a themed alert and, once the host accepts it, calls the host's
 * onPasswordAccepted with the request code. The constructing activity must implement
 * LifecycleCallbacks, which both checks the password and receives the result. showPrompt builds
 * and shows the dialog and rebinds OK so a wrong entry keeps it open. PasswordSubmitListener
 * serves both the OK button and the keyboard Done action, and a shared flag tells the dismiss
 * listener whether the close came from an accepted password.
 */
package com.zenrano.guestlist.items;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.interfaces.LifecycleCallbacks;
import com.zenrano.guestlist.util.AppUtils;

public class PasswordDialog extends AlertDialog {
    private Activity activity;
    private final LifecycleCallbacks passwordHost;
    private AlertDialog.Builder builder;
    private int requestCode;
    /**
     * Set by a successful submit just before dismissal and cleared by the dismiss listener, so
     * only an accepted password triggers the callback, and only once.
     */
    private boolean passwordAccepted;
    private String message;

    public PasswordDialog(Activity context, int reqCode, String msg) {
        super(context);
        this.activity = context;
        passwordHost = (LifecycleCallbacks) context;
        builder = new AlertDialog.Builder(context, R.style.MyAlertDialogTheme);
        requestCode = reqCode;
        passwordAccepted = false;
        message = msg;
    }

    /**
     * Each call sets the view and buttons on the same builder and creates a new dialog.
     */
    public void showPrompt() {
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams")
        View authView = inflater.inflate(R.layout.manage_mode_dialog, null);
        builder.setView(authView);
        builder.setTitle(activity.getResources().getString(R.string.app_name));
        builder.setCancelable(true);
        // Placeholder so the button exists; the real handler is installed after show().
        builder.setPositiveButton(activity.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton(activity.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        TextView msgText = (TextView) authView.findViewById(R.id.manage_mode_msg);
        EditText password = (EditText) authView.findViewById(R.id.pwd);
        msgText.setText(message);
        AlertDialog alertDialog = builder.create();
        password.setOnEditorActionListener(new PasswordSubmitListener(alertDialog));
        password.requestFocus();
        // Asks for the soft keyboard to open with the dialog, with focus already on the password
        // field.
        alertDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        alertDialog.show();

        // Cancel, Back or any other close that does not set the flag leaves the host uninformed.
        alertDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (passwordAccepted) {
                    passwordHost.onPasswordAccepted(requestCode);
                    passwordAccepted = false;
                }
            }
        });

        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_heading));
        }

        // The positive button is rebound so a wrong password keeps the dialog open
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setOnClickListener(new PasswordSubmitListener(alertDialog));
        }
    }

    /**
     * Both paths read the password and reject text that AppUtils.isValidText refuses. They then
     * ask the host to validate it, and either set the flag and dismiss, or clear the field and
     * show an error.
     */
    class PasswordSubmitListener implements View.OnClickListener, TextView.OnEditorActionListener {
        private final Dialog dialog;
        private EditText password;

        PasswordSubmitListener(Dialog dialog) {
            this.dialog = dialog;
        }


        @Override
        public void onClick(View v) {
            try {
                // Any exception here is printed and swallowed, leaving the dialog open.
                password = (EditText) ((AlertDialog) dialog).findViewById(R.id.pwd);
                String pwd = password.getText().toString();
                if (!AppUtils.isValidText(pwd)) {
                    password.setError(activity.getResources().getString(R.string.password_required));
                } else {
                    if (passwordHost.isPasswordValid(pwd)) {
                        passwordAccepted = true;
                        dialog.dismiss();
                    } else {
                        password.setText("");
                        password.setError(activity.getResources().getString(R.string.invalid_password));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Other editor actions also return true, so they are consumed without checking the
            // password.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // v is the password field itself, and findViewById on a view returns that view
                // when its own id matches.
                password = (EditText) v.findViewById(R.id.pwd);
                String pwd = password.getText().toString();
                if (!AppUtils.isValidText(pwd)) {
                    password.setError(activity.getResources().getString(R.string.password_required));
                } else {
                    if (passwordHost.isPasswordValid(pwd)) {
                        passwordAccepted = true;
                        dialog.dismiss();
                    } else {
                        password.setText("");
                        password.setError(activity.getResources().getString(R.string.invalid_password));
                        // Only a rejected password returns false, letting the editor apply its
                        // default Done handling.
                        return false;
                    }
                }
            }
            return true;
        }
    }
}
