package com.zenrano.guestlist.interfaces;

import android.widget.TextView;

public interface ItemChoiceCallback {
    void bindText(String value, TextView textView, int position);
}
