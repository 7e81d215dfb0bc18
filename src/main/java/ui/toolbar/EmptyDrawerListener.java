/*
 * DrawerLayout.DrawerListener whose four callbacks all do nothing. It can be registered as is, or
 * subclassed to override only the events that are needed.
 */
package ui.toolbar;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class EmptyDrawerListener implements DrawerLayout.DrawerListener {
    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }
}
