package util;

public final class StringUtils {

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String join(String a, String b) {
        return a + b;
    }

    private StringUtils() {
    }
}
