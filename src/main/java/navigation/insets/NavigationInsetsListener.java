/*
 * Recomputes a navigation view's inset decoration after every layout pass. The top inset is drawn
 * when the view sits at the very top of the screen, and the menu presenter's top padding is
 * refreshed only when that state changes. The bottom inset is drawn when the view is as tall as
 * the activity's content area and the navigation bar colour is not fully transparent. That check
 * runs only on Lollipop and later, and only when an activity is found.
 */
package navigation.insets;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.view.ViewTreeObserver;

import com.google.android.material.internal.NavigationMenuPresenter;
import com.google.android.material.navigation.NavigationView;

public class NavigationInsetsListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final NavigationView navigationView;

    public NavigationInsetsListener(NavigationView navigationView)
    {
        this.navigationView = navigationView;
    }

    @Override
    public void onGlobalLayout()
    {
        this.navigationView.getLocationOnScreen(this.navigationView.tmpLocation);
        boolean drawInset;
        // A screen y of 0 means the view starts at the top edge of the screen.
        if (this.navigationView.tmpLocation[1] == 0)
        {
            drawInset = true;
        }
        else
        {
            drawInset = false;
        }

        NavigationMenuPresenter presenter = this.navigationView.presenter;
        // Comparing first means updateTopPadding is called only when the state flips, not on every
        // layout pass.
        if (presenter.isBehindStatusBar != drawInset)
        {
            presenter.isBehindStatusBar = drawInset;
            presenter.updateTopPadding();
        }

        this.navigationView.setDrawTopInsetForeground(drawInset);

        // Walk the context wrappers up to the hosting activity, if any.
        Context context = this.navigationView.getContext();
        Activity activity;
        for (; ; )
        {
            // A context that is not a ContextWrapper ends the walk, and no activity is found.
            if (!(context instanceof ContextWrapper))
            {
                activity = null;
                break;
            }

            if (context instanceof Activity)
            {
                activity = (Activity) context;
                break;
            }

            context = ((ContextWrapper) context).getBaseContext();
        }

        // getNavigationBarColor exists only from API 21 on, hence the version check.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Equal heights, for example 1920 and 1920, mean the view spans the whole content
            // area; any difference turns the bottom inset off.
            boolean isBehindSystemNav = activity.findViewById(android.R.id.content).getHeight() == this.navigationView.getHeight();
            if (Color.alpha(activity.getWindow().getNavigationBarColor()) != 0 &&
                    isBehindSystemNav)
            {
                drawInset = true;
            }
            else
            {
                drawInset = false;
            }

            this.navigationView.setDrawBottomInsetForeground(drawInset);
        }
    }
}
