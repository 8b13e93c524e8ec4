/*
 * Builds its whole layout in code: a vertical layout holding the message text and a borderless OK
 * button at the end, and tapping OK finishes the activity. The cancelable extra is read once in
 * onCreate and drives two things: whether a touch outside finishes the screen, and whether Back is
 * ignored.
 */
package com.zenrano.guestlist.util;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrano.guestlist.R;

/**
 * Shows a message over whatever screen is open, as a dialog, and closes on OK. Extras: the
 * message in "alert_activity_message"; "is_dialog_cancelable" (default true) decides whether Back
 * and a touch outside close it too.
 */
public class AlertActivity extends AppCompatActivity {

    /**
     * Set from the extra in onCreate and read later by onBackPressed.
     */
    private boolean cancelable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String message = getIntent().getStringExtra("alert_activity_message");
        cancelable = getIntent().getBooleanExtra("is_dialog_cancelable", true);
        setFinishOnTouchOutside(cancelable);

        // 24 dp of padding goes on the top and sides; the bottom gets 12 dp, and the button's top
        // margin adds another 12 dp above it.
        int padding = (int) AppUtils.dpToPx(getResources(), 24);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding / 2);

        TextView messageView = new TextView(this);
        messageView.setText(message);
        messageView.setTextSize(16f);
        content.addView(messageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Passing the style attribute as the third argument gives the button the theme's
        // borderless look without an XML layout.
        Button okButton = new Button(this, null, android.R.attr.borderlessButtonStyle);
        okButton.setText(R.string.dialog_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        buttonParams.topMargin = padding / 2;
        content.addView(okButton, buttonParams);

        setContentView(content);
    }

    @Override
    public void onBackPressed() {
        // When not cancelable, Back is swallowed and the screen stays until OK is tapped.
        if (cancelable) {
            super.onBackPressed();
        }
    }
}
