/*
 * Base activity for these screens: sets a shared layout with a toolbar, turns on the up arrow and
 * title, and exposes contentFrame for subclasses to fill with their own views or fragments.
 * Tapping up finishes the activity. Subclasses declare their own private setupToolbar, which does
 * not override this one, so both run: this one inside super.onCreate, and the subclass's one
 * afterwards.
 */
package com.zenrano.guestlist.activites;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.zenrano.guestlist.R;

public class ActBase extends ActToolbarBase {


    public Toolbar toolbar;
    public FrameLayout contentFrame;
    public CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar looks up views, or findViewById would return
        // null.
        setContentView(R.layout.activity_act_base);
        setupToolbar();
    }


    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Subclasses add views to this frame or replace fragments into R.id.content_view after
        // super.onCreate returns.
        contentFrame = (FrameLayout) findViewById(R.id.content_view);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home/up arrow closes the screen instead of navigating to a parent; all other
            // items go to the superclass.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
