// Stand-in for SlidingRootNav's SlidingRootNav: opens and closes the menu by showing and hiding the menu view over the content.
package com.yarolegovich.slidingrootnav;

import android.view.View;
import android.widget.FrameLayout;

public class SlidingRootNav {

    private final FrameLayout layout;
    private final View menu;

    SlidingRootNav(FrameLayout layout, View menu) {
        this.layout = layout;
        this.menu = menu;
    }

    public boolean isMenuOpened() {
        return menu.getVisibility() == View.VISIBLE;
    }

    public void openMenu(boolean animated) {
        menu.setVisibility(View.VISIBLE);
    }

    public void closeMenu(boolean animated) {
        menu.setVisibility(View.GONE);
    }

    /** The layout that holds the content and the menu. */
    public FrameLayout getLayout() {
        return layout;
    }
}
