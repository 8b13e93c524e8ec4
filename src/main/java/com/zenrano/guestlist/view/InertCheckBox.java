package com.zenrano.guestlist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;

/**
 * Check box in a list row that takes no touch, key or focus of its own, so a tap reaches the row
 * and the list's choice mode does the choosing. It shows the row's chosen state: the list marks
 * a chosen row activated, and this box is checked while its row is.
 */
public class InertCheckBox extends CheckBox {

    public InertCheckBox(Context context) {
        super(context);
        init();
    }

    public InertCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InertCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setFocusable(false);
        setClickable(false);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        setChecked(activated);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
