/*
 * Shows the check-in/out history: sets the toolbar title and places a CheckInOutFragment into the
 * base layout's content frame, tagged with its class name.
 */
package com.zenrano.guestlist.activites;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.fragments.CheckInOutFragment;

public class ActCheckInOut extends ActBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
    }

    private void setupToolbar() {
        // getSupportActionBar is non-null here only because ActBase.onCreate has already installed
        // the toolbar.
        getSupportActionBar().setTitle(getResources().getString(R.string.check_in_out_history_title));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_view, new CheckInOutFragment(), CheckInOutFragment.class.getSimpleName());
        fragmentTransaction.commit();
    }
}
