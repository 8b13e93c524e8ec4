/*
 * Shows the incoming text for editing and returns the edited text only when save is chosen.
 */
package com.zenrano.guestlist.activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.zenrano.guestlist.R;

/**
 * Full-screen editor for a long text: the protocol of an access entry ("fullscreenType" "0") or
 * the notes of a guest or quick credential ("1"). The text comes in and goes back under
 * "protocolText"; only save returns RESULT_OK.
 */
public class ActFullScreen extends ActBase {

    private EditText textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }

    private void setupView() {
        final View view = View.inflate(this, R.layout.act_full_screen, null);
        contentFrame.addView(view);
        // Any value other than "0", or no value at all, gets the notes title.
        if ("0".equals(getIntent().getStringExtra("fullscreenType"))) {
            getSupportActionBar().setTitle(getResources().getString(R.string.protocol_to_handle_title));
        } else {
            getSupportActionBar().setTitle(getResources().getString(R.string.scan_view_notes));
        }

        textInput = (EditText) findViewById(R.id.editTextFullScreen);
        if (getIntent().hasExtra("protocolText")) {
            // append leaves the cursor after the text; without the extra the field starts empty.
            textInput.append(getIntent().getStringExtra("protocolText"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_menu, menu);
        // Only save is offered; the retry item of the shared menu is hidden.
        menu.findItem(R.id.retry).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                Intent result = new Intent();
                // The whole text is returned, even when unchanged or empty. Leaving by Back
                // returns RESULT_CANCELED and no data.
                result.putExtra("protocolText", textInput.getText().toString());
                setResult(RESULT_OK, result);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
