/*
 * Shows the capacity list by placing a CapacityGuestFragment, created with false and an empty
 * string, into the base layout's content frame. The fragment is tagged with its class name.
 */
package com.zenrano.guestlist.activites;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.fragments.CapacityGuestFragment;

public class ActCapacityList extends ActBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
    }

    private void setupToolbar() {
        String title = getResources().getString(R.string.capacities_fragment_title);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Runs after ActBase.onCreate, so R.id.content_view already exists; using replace instead
        // of add keeps a single fragment in the frame.
        fragmentTransaction.replace(R.id.content_view, CapacityGuestFragment.newInstance(false, ""), CapacityGuestFragment.class.getSimpleName());
        fragmentTransaction.commit();
    }
}
