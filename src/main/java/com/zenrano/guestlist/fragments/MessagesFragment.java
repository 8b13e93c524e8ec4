/*
 * Shows the messages screen: it sets the action bar title on attach and wires a floating button
 * that opens the contacts activity. The button must sit above a bottom bar that lives in the
 * activity's coordinator, so bindViews posts a Runnable to that bar, which reads the bar height
 * after layout and calls updateFabMargin to push the button up by that height plus 16dp. Both
 * methods catch and print any exception, so a missing bar or mismatched layout params leave the
 * button at its layout margin instead of crashing.
 */
package com.zenrano.guestlist.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.activites.ActContacts;
import com.zenrano.guestlist.util.AppUtils;

public class MessagesFragment extends BaseFragment implements View.OnClickListener {


    private int bottomBarHeight;
    private FloatingActionButton addContactButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an AppCompatActivity; getSupportActionBar returns null
        // when the theme has no action bar, hence the check.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.message_fragment_title));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_messages, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        try {
            addContactButton = (FloatingActionButton)view.findViewById(R.id.fabAddContactFromMessage);
            // The bar is found in the activity's view tree by its tag, not in this fragment's
            // view; if either lookup fails the exception skips the rest of the block, including
            // setting the click listener.
            View myCoordinator = getActivity().findViewById(R.id.myCoordinator);
            final com.roughike.bottombar.BottomBar bottomBar = (com.roughike.bottombar.BottomBar) myCoordinator.findViewWithTag("BOTTOMBAR");
            // the bar's height is only known after layout
            bottomBar.post(new Runnable() {
                @Override
                public void run() {
                    bottomBarHeight = bottomBar.getBar().getHeight();
                    updateFabMargin();
                }
            });
            addContactButton.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateFabMargin(){
        try {
            // The posted Runnable may run after the fragment has been detached, when getActivity()
            // returns null, so resizing is skipped then.
            if (getActivity() != null) {
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) addContactButton.getLayoutParams();
                addContactButton.setLayoutParams(layoutParams);
                // The margin is the dpToPx result for 16dp, cast to int, plus the bar height in
                // pixels; for example 32 plus a 112-pixel bar gives 144.
                layoutParams.bottomMargin = (int) AppUtils.dpToPx(getActivity().getResources(), 16) + bottomBarHeight;
                addContactButton.setLayoutParams(layoutParams);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the add-contact button is handled; other ids fall through without action.
        switch (v.getId()) {
            case R.id.fabAddContactFromMessage:
                startActivity(new Intent(getActivity(), ActContacts.class));
                break;
        }
    }

}
