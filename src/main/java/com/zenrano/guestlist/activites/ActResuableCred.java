/*
 * Hosts ReusableCredentialFragment under a fixed title and asks for confirmation before the user
 * leaves. The fragment is added only when no fragment with its tag exists yet. Back and the home
 * button both open the same discard dialog, whose positive answer calls closeActivity.
 */
package com.zenrano.guestlist.activites;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.fragments.ReusableCredentialFragment;
import com.zenrano.guestlist.items.OptionDialog;

public class ActResuableCred extends ActBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupFragment();
    }

    private void setupFragment() {
        getSupportActionBar().setTitle(getResources().getString(R.string.title_resuable_credentials));

        FragmentTransaction manager = getSupportFragmentManager().beginTransaction();

        ReusableCredentialFragment fragment;

        // Skips adding after recreation when the tagged fragment already exists.
        if (getSupportFragmentManager().findFragmentByTag(ReusableCredentialFragment.class.getSimpleName()) == null) {
            fragment = new ReusableCredentialFragment();
            manager.add(R.id.content_view, fragment, ReusableCredentialFragment.class.getSimpleName());
        }

        // The commit is unconditional; when the fragment already exists, the transaction is empty.
        manager.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Consumes the home button so leaving always needs the dialog's positive answer.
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
        // Only onPositive finishes the activity; the negative answer and a dismissal return false
        // and keep it open.
        new OptionDialog(this, getResources().getString(R.string.app_name), getResources().getString(R.string.logout_dialog_reusable_cred), new OptionDialog.OptionListener() {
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

    public void closeActivity() {
        finish();
    }
}
