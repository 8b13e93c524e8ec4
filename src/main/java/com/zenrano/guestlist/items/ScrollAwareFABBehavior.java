/*
 * Hides a floating action button while a vertical nested scroll consumes positive distance, and
 * shows it again when the distance turns negative. Only scrolls whose axis mask is exactly
 * vertical are accepted. The button declares a layout dependency on any RecyclerView sibling.
 */
package com.zenrano.guestlist.items;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.zenrano.guestlist.util.Logger;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior{
    /**
     * This signature is needed to create the behavior from a layout_behavior XML attribute; the
     * arguments are received but not used.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs){
        super();
        Logger.info("Guests", "ScrollAwareFABBehavior");
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        return (nestedScrollAxes == View.SCROLL_AXIS_VERTICAL);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target) {
        return target instanceof RecyclerView;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton fab, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, fab, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        if (dyConsumed > 0 && fab.getVisibility() == View.VISIBLE) {
            fab.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton button) {
                    super.onHidden(button);
                    // Once the hide animation ends, the button is set INVISIBLE rather than left
                    // GONE. CoordinatorLayout then keeps routing nested-scroll events to it, so a
                    // later negative dyConsumed can still reach show().
                    button.setVisibility(View.INVISIBLE);
                }
            });
        } else if (dyConsumed < 0 && fab.getVisibility() != View.VISIBLE) {
            fab.show();
        }

        Logger.debug("guest", "view scrolled");
    }
}
