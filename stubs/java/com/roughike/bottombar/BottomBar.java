package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the BottomBar 1.x view of com.roughike:bottom-bar, which no registry serves. It holds
 * only the members the app calls: a plain row of tabs (label, and icon when one is given), tab
 * selection with a listener, and getBar(). It draws no badges or animations.
 */
public class BottomBar extends LinearLayout {

    private BottomBarTab[] items;
    private OnTabClickListener listener;
    private int currentTabPosition = 0;

    public BottomBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Shows one label per tab; a tap selects the tab. */
    public void setItems(BottomBarTab... tabs) {
        items = tabs;
        removeAllViews();
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            TextView tabView = new TextView(getContext());
            tabView.setText(tabs[i].title);
            tabView.setGravity(Gravity.CENTER);
            if (tabs[i].iconResource != 0) {
                tabView.setCompoundDrawablesWithIntrinsicBounds(0, tabs[i].iconResource, 0, 0);
            }
            tabView.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTabAtPosition(position, true);
                }
            });
            addView(tabView);
        }
        updateSelectedTab(currentTabPosition);
    }

    /** As in 1.x, a listener set after the items is told about the current tab at once. */
    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
        if (listener != null && items != null && items.length > 0) {
            listener.onTabSelected(currentTabPosition);
        }
    }

    /** Selects the tab and tells the listener (onTabReSelected when it is already selected). */
    public void selectTabAtPosition(int position, boolean animate) {
        if (items == null || position < 0 || position >= items.length) {
            return;
        }
        boolean reselected = position == currentTabPosition;
        updateSelectedTab(position);
        if (listener != null) {
            if (reselected) {
                listener.onTabReSelected(position);
            } else {
                listener.onTabSelected(position);
            }
        }
    }

    public int getCurrentTabPosition() {
        return currentTabPosition;
    }

    /** The view that holds the tabs; its height is the bar's height. */
    public View getBar() {
        return this;
    }

    private void updateSelectedTab(int position) {
        currentTabPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
