/*
 * Inflates one row per item and hands each row, still hidden, to the listener's container. It then
 * posts one delayed task per row that shows the row and plays a slide-in, so rows appear one after
 * another 100 ms apart. The home button is disabled while the menu is built. A row tap passes the
 * item and its position to onSwitch, and then the home button is enabled again.
 */
package com.belvator.privacyadvisor.utils.sidemenu.util;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.utils.sidemenu.interfaces.Resourceble;
import com.belvator.privacyadvisor.utils.sidemenu.interfaces.ScreenShotable;

import java.util.List;

/**
 * Builds the side menu rows and brings them in one after another; a tap on a row hands the item
 * to the listener.
 */
public class ViewAnimator<T extends Resourceble> {
    // Delay between the rows coming in
    private static final int ANIMATION_DELAY = 100;

    private Activity activity;
    private List<T> list;
    private DrawerLayout drawerLayout;
    /**
     * Supplies the container that the rows go into and the action taken on a tap.
     */
    private ViewAnimatorListener animatorListener;

    public ViewAnimator(Activity activity, List<T> items, DrawerLayout drawerLayout, ViewAnimatorListener animatorListener) {
        this.activity = activity;
        this.list = items;
        this.drawerLayout = drawerLayout;
        this.animatorListener = animatorListener;
    }

    /**
     * Every call inflates and adds a fresh set of rows. new Handler() needs a Looper on the
     * calling thread, such as the main thread.
     */
    public void showMenuContent() {
        animatorListener.disableHomeButton();
        for (int i = 0; i < list.size(); i++) {
            // Final copies, so the click listener and the delayed task each capture this row's
            // item and position.
            final T item = list.get(i);
            final int position = i;
            // Inflated with the drawer as parent for its layout parameters but not attached;
            // addViewToContainer attaches it.
            final View viewMenu = activity.getLayoutInflater().inflate(R.layout.menu_list_item, drawerLayout, false);
            ((ImageView) viewMenu.findViewById(R.id.menuItemIcon)).setImageResource(item.getImageRes());
            ((TextView) viewMenu.findViewById(R.id.menuItemName)).setText(item.getName());
            viewMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes null as the screenshot and ignores the returned value.
                    animatorListener.onSwitch(item, null, position);
                    animatorListener.enableHomeButton();
                }
            });
            // Kept hidden until its delayed task runs, so the row does not show before it slides
            // in.
            viewMenu.setVisibility(View.INVISIBLE);
            animatorListener.addViewToContainer(viewMenu);
            // The delay grows with the index: row 0 appears at 100 ms and row 2 at 300 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewMenu.setVisibility(View.VISIBLE);
                    viewMenu.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_right));
                }
            }, ANIMATION_DELAY * (i + 1));
        }
    }

    public interface ViewAnimatorListener {

        public ScreenShotable onSwitch(Resourceble slideMenuItem, ScreenShotable screenShotable, int position);

        public void disableHomeButton();

        public void enableHomeButton();

        public void addViewToContainer(View view);
    }
}
