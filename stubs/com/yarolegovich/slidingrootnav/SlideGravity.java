// Stand-in for SlidingRootNav's SlideGravity: the side the menu opens from.
package com.yarolegovich.slidingrootnav;

public enum SlideGravity {
    LEFT, RIGHT
}
