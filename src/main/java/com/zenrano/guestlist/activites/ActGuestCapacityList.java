package com.zenrano.guestlist.activites;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.fragments.CapacityGuestFragment;

/**
 * Lists who is in one capacity limit: CapacityGuestFragment in its check-in/out mode for the limit
 * tapped in the capacity list (extras mCapacityId and mCapacityName).
 */
public class ActGuestCapacityList extends ActBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
    }

    private void setupToolbar() {
        String capacityId = getIntent().getStringExtra("mCapacityId");
        getSupportActionBar().setTitle(getIntent().getStringExtra("mCapacityName"));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_view, CapacityGuestFragment.newInstance(true, capacityId), CapacityGuestFragment.class.getSimpleName());
        fragmentTransaction.commit();
    }
}
