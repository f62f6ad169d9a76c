/*
 * Estimates list scroll speed in items per second from the time between changes of the first
 * visible item. onScroll measures only when that position changes, and then records the new
 * position and time for the next measurement.
 */
package us.fc2.app.adapter;

import android.widget.AbsListView;

/**
 * スクロールのスピードを観るためのリスナ
 */
public class ScrollSpeedListener implements AbsListView.OnScrollListener {
    /**
     * Starts at 0, so onScroll calls that keep position 0 at the top measure nothing.
     */
    private int firstVisibleItem;
    private long lastScrollTime;
    private double scrollSpeed;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (this.firstVisibleItem != firstVisibleItem) {
            long currentTime = System.currentTimeMillis();
            long timeToScrollOneElement = currentTime - lastScrollTime;
            // A change 250 ms after the previous one gives (1/250) × 1000 = 4 items per second.
            // The first change measures from lastScrollTime 0, giving a speed near zero. Two
            // changes in the same millisecond divide by zero in double and yield Infinity.
            scrollSpeed = ((double) 1 / timeToScrollOneElement) * 1000;

            this.firstVisibleItem = firstVisibleItem;
            lastScrollTime = currentTime;
        }
    }
}
