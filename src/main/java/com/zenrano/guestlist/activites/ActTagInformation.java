package com.zenrano.guestlist.activites;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.models.guests.Guest;
import com.zenrano.guestlist.models.guests.IssueHistory;
import com.zenrano.guestlist.util.AppUtils;

/**
 * Tag information of a guest: adds a tag with its label to the guest passed in "guestObject", or
 * edits the tag at "position" of its issue history, and returns the guest under "guestObject".
 * The tag also becomes the guest's own tag, which the new-guest upload sends.
 */
public class ActTagInformation extends ActBase {

    private EditText tagInput, labelInput;
    private Guest guest;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }

    private void setupView() {
        final View view = View.inflate(this, R.layout.act_tag_information, null);
        contentFrame.addView(view);
        getSupportActionBar().setTitle(getResources().getString(R.string.tag_information_title));

        tagInput = (EditText) findViewById(R.id.editTextTagInformationTag);
        labelInput = (EditText) findViewById(R.id.editTextTagInformationLabel);

        guest = (Guest) getIntent().getSerializableExtra("guestObject");
        // Without a position a new tag is added.
        position = getIntent().getIntExtra("position", -1);
        if (position >= 0) {
            IssueHistory history = guest.getIssueHistory().get(position);
            tagInput.append(history.getRFID());
            if (!TextUtils.isEmpty(history.getTagLabel())) {
                labelInput.append(history.getTagLabel());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_menu, menu);
        menu.findItem(R.id.retry).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                saveTag();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The tag is required and may not contain spaces, as on the credential screens.
     */
    private void saveTag() {
        String tag = tagInput.getText().toString();
        String label = labelInput.getText().toString();
        if (!AppUtils.isValidText(tag)) {
            AppUtils.showMessage(this, getString(R.string.app_name), getString(R.string.lbl_tag_hint));
            tagInput.requestFocus();
        } else if (tag.contains(" ")) {
            AppUtils.showMessage(this, getString(R.string.app_name), getString(R.string.tag_spaces_validation));
            tagInput.requestFocus();
        } else {
            IssueHistory history;
            if (position >= 0) {
                history = guest.getIssueHistory().get(position);
            } else {
                history = new IssueHistory();
                history.setGuestId(guest.getGuestId());
                guest.getIssueHistory().add(history);
            }
            history.setRFID(tag);
            history.setTagLabel(label);
            guest.setTag(tag);
            guest.setTagLabel(label);

            Intent result = new Intent();
            result.putExtra("guestObject", guest);
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
