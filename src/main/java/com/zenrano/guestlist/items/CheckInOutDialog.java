/*
 * Builds and at once shows a themed alert with an HTML-formatted message above a text field, all
 * inside the constructor, so creating the object is enough to put it on screen. OK reads the field
 * and passes the text, with this outer dialog object, to the listener's onConfirm. Cancel calls
 * onCancel. Both then call dismiss on this outer object, while the window on screen is the
 * separate dialog that the builder creates.
 */
package com.zenrano.guestlist.items;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrano.guestlist.R;

public class CheckInOutDialog extends AlertDialog{

    /**
     * Field initializers run after super(context) returns and before the constructor body, so the
     * inflater is ready when the layout is inflated below.
     */
    LayoutInflater inflater = getLayoutInflater();
    TextView messageView;
    private CheckInOutListener listener;
    private String input;
    private String message;
    private Context context;
    private AlertDialog.Builder builder;
    private Button negativeButton;

    public interface CheckInOutListener {

        void onConfirm(Dialog dialog, String number);
        void onCancel();
    }

    //constructor
    public CheckInOutDialog(Context context, String message, final CheckInOutListener listener){
        //super is initializing super class AlertDialog
        super(context);
        this.listener = listener;
        this.context = context;
        this.message = message;

        //Create alert dialog builder
        builder = new AlertDialog.Builder(this.context, R.style.MyAlertDialogTheme);
        builder.setTitle(this.context.getResources().getString(R.string.app_name));
        //Inflate layout
        final View dialogView = inflater.inflate(R.layout.check_in_out_dialog, null);
        builder.setView(dialogView);

        //Get message textview and set text
        messageView = (TextView) dialogView.findViewById(R.id.checkinout_msg);

        // Html.fromHtml parses the message as HTML, so tags in it render as formatting rather than
        // as literal text.
        messageView.setText(Html.fromHtml(this.message));

        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //get user input from editText
                EditText et = (EditText) dialogView.findViewById(R.id.editTextCheckInOut);
                // The field is read only at the moment OK is pressed; an empty field gives an
                // empty string, not null.
                input = et.getText().toString();

                //listener returns input to the caller
                listener.onConfirm(CheckInOutDialog.this, input);
                dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //fire listener cancel to the caller
                listener.onCancel();
                dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        // The dialog has to be shown before getButton, because the builder's buttons do not exist
        // until then and getButton would return null.
        alertDialog.show();
        negativeButton = alertDialog.getButton(alertDialog.BUTTON_NEGATIVE);
        // Only the Cancel button is recoloured; OK keeps the theme colour.
        if (negativeButton != null)
            negativeButton.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(),R.color.light_heading));
    }

}
