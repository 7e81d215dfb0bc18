package app.browser2;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import ui.toolbar.ViewSlider;
import valnonix.apps.vd.activity.MasterActivity;

/**
 * Slides the toolbar away while the page is scrolled down and back when it is scrolled up. The
 * touches still go to the page.
 */
public class ToolbarHidingTouchListener implements View.OnTouchListener {
    /**
     * The screen that holds the toolbar.
     */
    public interface ToolbarHost {
        ViewGroup getToolbarContainer();
    }

    public ToolbarHost host;
    // Off while the page is paused.
    public boolean active = true;
    public boolean hidden;
    public float lastY;
    public int touchSlop;

    public ToolbarHidingTouchListener(MasterActivity activity, ToolbarHost host) {
        this.host = host;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (active && Math.abs(dy) > touchSlop) {
                    // A finger moving up scrolls the page down.
                    setHidden(dy < 0);
                    lastY = event.getY();
                }
                break;
        }
        return false;
    }

    /**
     * The page shows again: the toolbar comes back with it.
     */
    public void resume(String url) {
        active = true;
        setHidden(false);
    }

    public void setHidden(boolean hide) {
        if (hide == hidden) {
            return;
        }
        hidden = hide;
        ViewSlider slider = new ViewSlider(host.getToolbarContainer());
        slider.animateTopMargin(hide ? -slider.getMeasuredHeightOrMeasure() : 0, new DecelerateInterpolator());
    }
}
