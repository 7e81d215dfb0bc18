package ad.display;

import java.util.ArrayList;
import java.util.List;

import adevents.AdFinishListener;

/**
 * Tries to display ads one by one. A new wrapped displayer is chosen, when
 * previously
 * chosen finished showing an ad.<br>
 * If no ad was shown, a displayer is not destroyed and may be reused next time.
 */
public class SequentialDisplayer implements Displayer {
    public List<Displayer> displayers = new ArrayList<>(4);
    public int index = 0;
    public AdFinishListener advanceListener = new AdFinishListener() {
        @Override
        public void onAdFinished() {
            if (index < displayers.size()) {
                current().destroy();
                index++;
            }
            if (index < displayers.size()) {
                current().show();
            }
        }
    };

    @Override
    public void show() {
        Displayer current = current();
        if (null != current)
            current.show();
    }

    @Override
    public boolean canShow() {
        Displayer current = current();
        if (null != current)
            return current.canShow();
        return false;
    }

    public final Displayer current() {
        return index < displayers.size() ? displayers.get(index) : null;
    }

    @Override
    public void destroy() {
        for (Displayer displayer : displayers)
            displayer.destroy();
        index = 0;
        displayers.clear();
    }
}
