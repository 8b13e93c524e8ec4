/*
 * Hosts QuickCredentialFragment under a title chosen by whether the intent carries "quickObject".
 * onCreate adds the fragment only when no fragment with its tag exists. Back and the home button
 * both go through confirmDiscard, which finishes the activity only on the positive answer.
 */
package com.zenrano.guestlist.activites;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.fragments.QuickCredentialFragment;
import com.zenrano.guestlist.items.OptionDialog;

public class ActQuickCred extends ActBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupFragment();
    }

    private void setupFragment() {
        // Only the presence of the extra is checked here, choosing the edit title over the create
        // title; its value is not read.
        if (getIntent().hasExtra("quickObject")) {
            getSupportActionBar().setTitle(getResources().getString(R.string.quick_credential_edit_fragment_title));
        } else {
            getSupportActionBar().setTitle(getResources().getString(R.string.quick_credential_fragment_title));
        }

        FragmentTransaction manager = getSupportFragmentManager().beginTransaction();

        QuickCredentialFragment fragment;

        // After recreation the fragment manager may already hold the tagged fragment, and this
        // check stops a second copy being added. The transaction is committed only when something
        // was added.
        if (getSupportFragmentManager().findFragmentByTag(QuickCredentialFragment.class.getSimpleName()) == null) {
            fragment = new QuickCredentialFragment();
            manager.add(R.id.content_view, fragment, QuickCredentialFragment.class.getSimpleName());

            manager.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Consumes the home button so the superclass handling does not run; leaving always
                // goes through the confirmation.
                confirmDiscard();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        confirmDiscard();
    }

    private void confirmDiscard() {
        // The positive answer finishes the activity. The negative answer and a dismissal leave it
        // open and return false to OptionDialog.
        new OptionDialog(this, getResources().getString(R.string.app_name), getResources().getString(R.string.logout_dialog_quick_cred), new OptionDialog.OptionListener() {
            @Override
            public boolean onPositive(DialogInterface dialog, int which) {
                closeActivity();
                return true;
            }

            @Override
            public boolean onNegative(DialogInterface dialog, int which) {
                return false;
            }

            @Override
            public boolean onDismissRequested(DialogInterface dialog) {
                return false;
            }
        });
    }

    private void closeActivity() {
        finish();
    }
}
