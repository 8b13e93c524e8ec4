package com.zenrano.guestlist.activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenrano.guestlist.R;

/**
 * Stand-in for the handheld RFID reader's scan screen (the reader hardware and its SDK are not part
 * of this build). It is a reader that hands the app a tag that a person types: the person types the
 * tag into editTextAtidTag and taps btnAtidRead. The result is what the callers read: RESULT_OK with
 * extra BLUETOOTH_SCAN_RESULT = the tag, or, when nothing was read, RESULT_CANCELED with extra
 * ERROR_MESSAGE. Back cancels without a message. The extras IS_FROM_DASHBOARD and IS_LISTING_SCAN
 * that the callers send change nothing here.
 */
public class ATIDActivity extends ActBase implements View.OnClickListener {

    private EditText tagInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Tag reader");
        View view = View.inflate(this, R.layout.act_atid_reader, null);
        contentFrame.addView(view);
        tagInput = (EditText) view.findViewById(R.id.editTextAtidTag);
        Button readButton = (Button) view.findViewById(R.id.btnAtidRead);
        readButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String tag = tagInput.getText().toString().trim();
        Intent result = new Intent();
        if (tag.isEmpty()) {
            result.putExtra("ERROR_MESSAGE", "No tag was read.");
            setResult(RESULT_CANCELED, result);
        } else {
            result.putExtra("BLUETOOTH_SCAN_RESULT", tag);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
