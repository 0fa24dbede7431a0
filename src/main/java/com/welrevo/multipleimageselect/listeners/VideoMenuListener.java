/*
 * Tap callback; PanZoomTouchListener passes index 0.
 */
package com.welrevo.multipleimageselect.listeners;

/**
 * Hears a tap on a pager page, with the page's position.
 */
public interface VideoMenuListener {
    void onItemClick(int index);
}
