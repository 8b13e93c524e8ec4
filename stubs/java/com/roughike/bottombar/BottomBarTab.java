package com.roughike.bottombar;

/**
 * Stand-in for BottomBarTab of BottomBar 1.x (com.roughike:bottom-bar, not served by any
 * registry): one tab, given by its icon resource and title. The stand-in shows the title only.
 */
public class BottomBarTab {

    final int iconResource;
    final String title;

    public BottomBarTab(int iconResource, String title) {
        this.iconResource = iconResource;
        this.title = title;
    }
}
