package services;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK's start-up (MobileAds.initialize), which no served
 * package holds. It has no ad network to set up, so it reports the SDK ready at once.
 */
public final class ServiceInitializer {

    public interface InitListener {
        void onInitialized();
    }

    private ServiceInitializer() {
    }

    public static void start(Context context, InitListener listener) {
        listener.onInitialized();
    }
}
