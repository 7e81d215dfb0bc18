package banner;

import java.util.ArrayList;
import java.util.List;

import adapi.AdPresenter;
import adevents.AdFinishListener;

/**
 * A banner with layers tried one by one: when a layer's ad ends or fails, the next layer shows.
 * The last layer (the in-house ads) never fails.
 */
public class SequentialBannerDisplayer {
    public List<AdPresenter> displayers = new ArrayList<>(4);
    public int index = 0;
    public AdFinishListener advanceListener = new AdFinishListener() {
        @Override
        public void onAdFinished() {
            if (index < displayers.size()) {
                displayers.get(index).destroy();
                index++;
            }
            load();
        }
    };

    public void load() {
        if (index < displayers.size()) {
            displayers.get(index).showNextAd();
        }
    }

    public void destroy() {
        for (AdPresenter displayer : displayers) {
            displayer.destroy();
        }
        index = 0;
        displayers.clear();
    }
}
