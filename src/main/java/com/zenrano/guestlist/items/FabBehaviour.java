/*
 * Ties a floating action button to a bottom bar or text view inside a CoordinatorLayout, and hides
 * or shows it during vertical scrolls. CoordinatorLayout calls the four overrides, and each casts
 * the child to FloatingActionButton before forwarding to a typed public method, so attaching this
 * behavior to another view type fails with ClassCastException. layoutDependsOn picks the views
 * whose changes trigger translateWithBar, which lifts the button above them. onStartNestedScroll
 * decides whether handleScroll receives scroll deltas at all.
 */
package com.zenrano.guestlist.items;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zenrano.guestlist.util.Logger;

public class FabBehaviour extends CoordinatorLayout.Behavior{
    private final Context context;

    // Behavior callbacks forwarded to the typed handlers below
    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        handleScroll(coordinatorLayout, (FloatingActionButton) child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        return acceptScroll(coordinatorLayout, (FloatingActionButton) child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependsOnBar(parent, (FloatingActionButton) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return translateWithBar(parent, (FloatingActionButton) child, dependency);
    }

    /**
     * This two-argument signature lets CoordinatorLayout create the behavior from a
     * layout_behavior XML attribute; the attributes are not read.
     */
    public FabBehaviour(Context context, AttributeSet attrs) {
        this.context = context;
    }

    /**
     * Views counted as dependencies are instances of com.roughike.bottombar.BottomBar and any TextView.
     */
    public boolean dependsOnBar(CoordinatorLayout parent, FloatingActionButton child, View dependency)
    {
        return dependency instanceof com.roughike.bottombar.BottomBar || dependency instanceof TextView;
    }

    public boolean translateWithBar(CoordinatorLayout parent, FloatingActionButton child, View bottombar)
    {
        if (bottombar instanceof RecyclerView)
        {
            Logger.debug("test", "Bottombar changed");
            // Example: a 56-pixel bar at rest (translation 0) gives min(0, 0 - 56) = -56, lifting
            // the button 56 pixels. Once the bar slides down by its full height, 56 - 56 = 0
            // returns the button to its laid-out place, and the min keeps it from ever going
            // lower.
            float translationY = Math.min(0, ViewCompat.getTranslationY(bottombar) - bottombar.getHeight());
            ViewCompat.setTranslationY(child, translationY);
        }
        if (bottombar instanceof TextView)
        {
            Logger.debug("test", "Bottombar changed");
            float translationY = Math.min(0, ViewCompat.getTranslationY(bottombar) - bottombar.getHeight());
            ViewCompat.setTranslationY(child, translationY);
        }
        // Returning true tells CoordinatorLayout that the child's position changed, even when
        // neither branch ran.
        return true;
    }

    public boolean acceptScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // A purely vertical scroll is accepted outright; any other axis mask, such as vertical
        // combined with horizontal, falls back to the base behavior's answer.
        return nestedScrollAxes == View.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    public void handleScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Positive dyConsumed hides the button and negative dyConsumed shows it again. The
        // visibility checks skip hide when the button is already hidden and show when it is
        // already visible.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            Logger.debug("scroll", "List scrolled up");
            child.hide();
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            Logger.debug("scroll", "List scrolled down");
            child.show();
        }
    }
}
