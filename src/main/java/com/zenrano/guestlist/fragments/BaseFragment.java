/*
 * Gives every subclass a preference store and a local broadcast manager, both created in onAttach
 * from the attaching context, so they are null before attachment. The three preference fields all
 * point at one shared instance.
 */
package com.zenrano.guestlist.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.zenrano.guestlist.preferences.AppPreferences;

/**
 * Base fragment which initiates AppPreferences and the LocalBroadcastManager.
 */
public class BaseFragment extends Fragment {

    public AppPreferences preferenceStore;
    public AppPreferences prefs;
    public AppPreferences appSettings;
    protected LocalBroadcastManager broadcastManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        preferenceStore = new AppPreferences(context);
        prefs = preferenceStore;
        appSettings = preferenceStore;
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

}
