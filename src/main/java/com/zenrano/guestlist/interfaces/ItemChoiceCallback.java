/*
 * Reports a chosen value together with its text view and list position.
 */
package com.zenrano.guestlist.interfaces;

import android.widget.TextView;

public interface ItemChoiceCallback {
    void onItemSelected(String value, TextView textView, int position);
}
