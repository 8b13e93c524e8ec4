/*
 * Contacts screen with a drawer layout. It replaces the base layout with its own, which has its
 * own toolbar and a drawer, and makes the back button close an open right-side drawer before
 * leaving the screen.
 */
package com.zenrano.guestlist.activites;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;

import com.zenrano.guestlist.R;

public class ActContacts extends ActBase {

    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
    }


    /**
     * Setup Toolbar
     */
    private void setupToolbar() {
        // Replaces the content view ActBase set, so the base toolbar and contentFrame are no
        // longer on screen; this screen's own toolbar becomes the action bar.
        setContentView(R.layout.act_contacts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarContacts);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.contacts_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Up presses still reach ActBase.onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setHomeButtonEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutContacts);
    }


    @Override
    public void onBackPressed() {
        // Back first closes any open drawers when the right-side drawer is open; only when it is
        // closed does back leave the screen.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }
}
