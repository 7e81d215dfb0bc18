package promo;

/**
 * The store pages of the apps that the in-house ads promote.
 */
public final class PromotedApps {
    public static final String APP_A = "market://details?id=com.example.promoted.a";
    public static final String APP_B = "market://details?id=com.example.promoted.b";
    public static final String APP_C = "market://details?id=com.example.promoted.c";

    private PromotedApps() {
    }
}
