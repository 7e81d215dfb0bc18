/*
 * Recognizes strings that start with "data:" and have a later comma.
 */
package web.urlutil;

public class DataUri {

    public static final int NONE = 0;

    public static boolean isDataUri(String u) {
        return u.startsWith("data:") && u.indexOf(',', 5) != -1;
    }

}
