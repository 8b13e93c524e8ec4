package com.roughike.bottombar;

/**
 * Stand-in for OnTabClickListener of BottomBar 1.x (com.roughike:bottom-bar, not served by any
 * registry).
 */
public interface OnTabClickListener {

    void onTabSelected(int position);

    void onTabReSelected(int position);
}
