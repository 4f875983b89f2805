/*
 * Contract for a view that follows a ViewPager's page changes, binds to a pager, moves to an item
 * and forwards page events.
 */
package com.belvator.privacyadvisor.wizard.customui;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);
    void setViewPager(ViewPager view, int initialPosition);
    void notifyDataSetChanged();
    void setCurrentItem(int item);
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
