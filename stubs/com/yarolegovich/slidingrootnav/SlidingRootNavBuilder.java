// Stand-in for SlidingRootNav's SlidingRootNavBuilder: puts the menu view beside the activity's content, shown or hidden.
package com.yarolegovich.slidingrootnav;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingRootNavBuilder {

    private final Activity activity;
    private boolean menuOpened;
    private SlideGravity gravity = SlideGravity.LEFT;
    private boolean contentClickableWhenMenuOpened = true;
    private Bundle savedState; // the open state is not saved across recreation, so there is nothing to restore
    private View menuView;

    public SlidingRootNavBuilder(Activity activity) {
        this.activity = activity;
    }

    public SlidingRootNavBuilder withMenuOpened(boolean opened) {
        menuOpened = opened;
        return this;
    }

    public SlidingRootNavBuilder withGravity(SlideGravity gravity) {
        this.gravity = gravity;
        return this;
    }

    public SlidingRootNavBuilder withContentClickableWhenMenuOpened(boolean clickable) {
        contentClickableWhenMenuOpened = clickable;
        return this;
    }

    public SlidingRootNavBuilder withSavedState(Bundle state) {
        savedState = state;
        return this;
    }

    public SlidingRootNavBuilder withMenuView(View view) {
        menuView = view;
        return this;
    }

    /** Wraps the activity's content view and the menu in one layout that takes the content's place. */
    public SlidingRootNav inject() {
        ViewGroup contentParent = activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        contentParent.removeView(content);
        FrameLayout layout = new FrameLayout(activity);
        layout.addView(content);
        int side = gravity == SlideGravity.LEFT ? Gravity.START : Gravity.END;
        layout.addView(menuView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, side));
        contentParent.addView(layout);
        // A clickable menu takes every touch that its own views leave, so none reaches the content below.
        menuView.setClickable(!contentClickableWhenMenuOpened);
        SlidingRootNav nav = new SlidingRootNav(layout, menuView);
        if (menuOpened) nav.openMenu(false); else nav.closeMenu(false);
        return nav;
    }
}
