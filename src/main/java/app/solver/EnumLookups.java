/*
 * Translates between enum constant names and their 1-based ordinal ints for several settings and
 * download-message types, and maps such ordinals back to names, a drawable resource, error codes
 * or error messages. Each parse method compares the name against every constant in order and
 * returns its position, throwing NullPointerException on null and IllegalArgumentException on an
 * unknown name; the ValueOf methods only delegate to them. The reverse lookups accept just their
 * listed ordinals and throw NullPointerException, via throw null, for anything else, including 0.
 * The orientation values {1, 2} are built once on first use, cached in a static field under the
 * class lock, and handed out as copies by orientationValues.
 */
package app.solver;

import valnonix.apps.vd.R;

public class EnumLookups {
    /**
     * Lazily filled cache that is read through getOrientations; it stays null until the first call
     * there, so code reading the field directly may see null.
     */
    public static int[] orientations;

    /**
     * Public entry point for the update-policy names; like the other ValueOf methods below, it
     * adds nothing beyond the parse method it calls.
     */
    public static int updatePolicyValueOf(String name) {
        return parseAdBlockUpdatePolicy(name);
    }

    public static int[] orientationValues() {
        // Returns a copy, so callers who write into the result cannot change the cached array that
        // getOrientations hands out.
        return getOrientations().clone();
    }

    public static int appThemeValueOf(String name) {
        return parseAppTheme(name);
    }

    public static int downloadInterfaceValueOf(String name) {
        return parseDownloadInterface(name);
    }

    public static int geoLocationRequestHandlingValueOf(String name) {
        return parseGeoLocationRequestHandling(name);
    }

    public static int popupWindowHandlingValueOf(String name) {
        return parsePopupWindowHandling(name);
    }

    public static int searchEngineValueOf(String name) {
        return parseSearchEngine(name);
    }

    public static int downloadMsgTypeValueOf(String name) {
        return parseDownloadMsgType(name);
    }

    public static int responseStatusValueValueOf(String name) {
        return parseResponseStatusValue(name);
    }

    /**
     * Turns a 1-based ordinal into a 0-based array index, e.g. 3 becomes 2, while 0 is rejected
     * because no parse method ever returns it. Negative input is not checked and yields a negative
     * index.
     */
    public static int toIndex(int type) {
        if (type != 0) {
            return type - 1;
        }
        // throw null raises a NullPointerException, the same failure the other lookups use for
        // values outside their range.
        throw null;
    }

    /**
     * Inverse of parseSearchEngine: each case returns the name that the parser maps to the same
     * number, so parseSearchEngine(searchEngineName(i)) equals i for every i from 1 to 7.
     */
    public static String searchEngineName(int i) {
        switch (i) {
            case 1:
                return "GOOGLE";
            case 2:
                return "BING";
            case 3:
                return "YAHOO";
            case 4:
                return "ASK";
            case 5:
                return "DUCK_DUCK_GO";
            case 6:
                return "YANDEX";
            case 7:
                return "BAIDU";
            default:
                throw null;
        }
    }

    /**
     * Inverse of parseDownloadMsgType over 1 to 24; any other value, including 0, throws
     * NullPointerException.
     */
    public static String downloadMsgTypeName(int i) {
        switch (i) {
            case 1:
                return "DOWNLOAD_START_REQ";
            case 2:
                return "DOWNLOAD_START_RESP";
            case 3:
                return "DOWNLOAD_RESTART_REQ";
            case 4:
                return "DOWNLOAD_RESTART_RESP";
            case 5:
                return "DOWNLOAD_PAUSE_REQ";
            case 6:
                return "DOWNLOAD_PAUSE_RESP";
            case 7:
                return "DOWNLOAD_RESUME_REQ";
            case 8:
                return "DOWNLOAD_RESUME_RESP";
            case 9:
                return "DOWNLOAD_REMOVE_REQ";
            case 10:
                return "DOWNLOAD_REMOVE_RESP";
            case 11:
                return "DOWNLOAD_FINISHED_IND";
            case 12:
                return "DOWNLOAD_INTERNAL_FINISHED_IND";
            case 13:
                return "DOWNLOAD_FILES_REMOVED";
            case 14:
                return "DOWNLOAD_ON_APPLICATION_START";
            case 15:
                return "DOWNLOAD_ON_APPLICATION_ENTER_FOREGROUND";
            case 16:
                return "DOWNLOAD_RESTORE_CONNECTION_LOST_DOWNLOADS_IND";
            case 17:
                return "DOWNLOAD_CONNECTIVITY_CHANGE_IND";
            case 18:
                return "DOWNLOAD_CONNECTIVITY_NEW_SETTINGS_IND";
            case 19:
                return "DOWNLOAD_BATTERY_CHARGER_STATE_CHANGE_IND";
            case 20:
                return "DOWNLOAD_BATTERY_NEW_SETTINGS_IND";
            case 21:
                return "DOWNLOAD_NOTIFICATIONS_NEW_SETTINGS_IND";
            case 22:
                return "DOWNLOAD_SCHEDULED_JOB_START_IND";
            case 23:
                return "DOWNLOAD_SCHEDULED_JOB_SHUTDOWN_IND";
            case 24:
                return "DOWNLOAD_JOB_FINISHED_IND";
            default:
                throw null;
        }
    }

    /**
     * Inverse of parseResponseStatusValue: 1, 2 and 3 give back exactly the three names that the
     * parser accepts.
     */
    public static String responseStatusName(int status) {
        if (status == 1) return "OK";
        if (status == 2) return "NOK";
        if (status == 3) return "PAUSE_NOT_SUPPORTED";
        throw null;
    }

    /**
     * Chooses the rotation-lock drawable for state 1 and the unlock drawable for state 2; the
     * returned int is an Android resource id from R, not an ordinal.
     */
    public static int rotationLockIcon(int i) {
        if (i == 1) return R.drawable.ic_player_rotation_lock;
        if (i == 2) return R.drawable.ic_player_rotation_unlock;
        throw null;
    }

    /**
     * Maps ordinals 1 to 10 onto the codes 0 to 9 (ordinal minus one, e.g. 4 gives 3) and ordinals
     * 11 and 12 onto the negative codes -1 and -2, so the two groups never share a value.
     */
    public static int mapErrorCode(int i) {
        switch (i) {
            case 1:  return 0;
            case 2:  return 1;
            case 3:  return 2;
            case 4:  return 3;
            case 5:  return 4;
            case 6:  return 5;
            case 7:  return 6;
            case 8:  return 7;
            case 9:  return 8;
            case 10: return 9;
            case 11: return -1;
            case 12: return -2;
            default:  throw null;
        }
    }

    /**
     * Gives the message text for each of 38 playlist-parsing error ordinals; out-of-range input
     * throws NullPointerException rather than returning a default text.
     */
    public static String hlsErrorMessage(int i) {
        switch (i) {
            case 1:  return "default media data must be auto selected";
            case 2:  return "bad format found for an EXT tag";
            case 3:  return "CHARACTERISTICS is empty";
            case 4:  return "GROUP-ID is empty";
            case 5:  return "NAME is empty";
            case 6:  return "found illegal whitespace";
            case 7:  return "there was an unrecoverable problem";
            case 8:  return "invalid attribute name";
            case 9:  return "invalid compatibility version";
            case 10: return "invalid encryption method";
            case 11: return "a hexadecimal string was not properly formatted";
            case 12: return "the initialization vector is the wrong size";
            case 13: return "invalid KEYFORMATVERSIONS";
            case 14: return "invalid media INSTREAM-ID";
            case 15: return "invalid media TYPE";
            case 16: return "a resolution was not formatted properly";
            case 17: return "a quoted string was not properly formatted";
            case 18: return "master playlist tags we found in a media playlist";
            case 19: return "media playlist tags we found in a master playlist";
            case 20: return "missing the name of an attribute";
            case 21: return "missing the value of an attribute";
            case 22: return "missing the separator in an attribute";
            case 23: return "missing the URI for encrypted media segments";
            case 24: return "missing the colon after an EXT tag";
            case 25: return "missing EXTINF for a track in an extended media playlist";
            case 26: return "multiple instances of an attribute name found in an attribute list";
            case 27: return "multiple instances of an EXT tag found for which only one is allowed";
            case 28: return "only java integers are supported";
            case 29: return "only java longs are supported";
            case 30: return "only specific values are supported";
            case 31: return "only java floats are supported";
            case 32: return "the only valid values are YES and NO";
            case 33: return "a quoted string was not closed";
            case 34: return "unable to determine playlist type";
            case 35: return "open m3u8 does not support this version";
            case 36: return "unsupported ext tag detected";
            case 37: return "whitespace was found surrounding a track";
            case 38: return "A Media Playlist REQUIRES protocol version 4 or higher";
            default:  throw null;
        }
    }

    /**
     * synchronized makes the null check and the assignment atomic, so concurrent first callers all
     * receive the same array instance. Callers get that shared array itself, and writing into it
     * changes what every later caller sees, which is why orientationValues clones it.
     */
    public static synchronized int[] getOrientations() {
        if (orientations == null) orientations = createValues(2);
        return orientations;
    }

    // Returns {1, 2, ..., i}
    public static int[] createValues(int i) {
        // With i = 0 the result is an empty array, and a negative i makes the allocation throw
        // NegativeArraySizeException before the loop runs. For i = 2, as getOrientations uses it,
        // the loop fills index 0 with 1 and index 1 with 2.
        int[] values = new int[i];

        int index = 0;
        while (index < i) {
            values[index] = index + 1;
            index++;
        }

        return values;
    }

    /**
     * Numbers returned here match the ordinals the reverse lookups expect: the first constant is
     * 1, never 0, which keeps 0 out of every range, as toIndex requires.
     */
    public static int parseAdBlockUpdatePolicy(String name) {
        // The null check comes first so that a null name fails with an explicit message instead of
        // the bare NullPointerException that name.equals would raise.
        if (name == null) throw new NullPointerException("Name is null");
        if (name.equals("AUTOMATIC_ONLY_WIFI")) return 1;
        if (name.equals("AUTOMATIC_ANY")) return 2;
        if (name.equals("MANUAL")) return 3;
        // The message names the enum type and the rejected constant, in the same form Enum.valueOf
        // uses for an unknown name.
        throw new IllegalArgumentException("No enum constant valnonix.apps.libcommon.adblock.AdBlockSettings.UpdatePolicy." + name);
    }

    public static int parseAppTheme(String name) {
        if (name == null) throw new NullPointerException("Name is null");
        if (name.equals("SYSTEM_DEFAULT")) return 1;
        if (name.equals("LIGHT")) return 2;
        if (name.equals("DARK")) return 3;
        throw new IllegalArgumentException("No enum constant valnonix.apps.vd.common.Settings.AppTheme." + name);
    }

    public static int parseDownloadInterface(String name) {
        if (name == null) throw new NullPointerException("Name is null");
        if (name.equals("ONLY_WIFI")) return 1;
        if (name.equals("ANY")) return 2;
        throw new IllegalArgumentException("No enum constant valnonix.apps.vd.common.Settings.DownloadInterface." + name);
    }

    public static int parseGeoLocationRequestHandling(String name) {
        if (name == null) throw new NullPointerException("Name is null");
        if (name.equals("ALLOW")) return 1;
        if (name.equals("ASK")) return 2;
        if (name.equals("DENY")) return 3;
        throw new IllegalArgumentException("No enum constant valnonix.apps.vd.common.Settings.GeoLocationRequestHandling." + name);
    }

    public static int parsePopupWindowHandling(String name) {
        if (name == null) throw new NullPointerException("Name is null");
        if (name.equals("OPEN_IN_NEW_TAB")) return 1;
        if (name.equals("OPEN_IN_NEW_BACKGROUND_TAB")) return 2;
        // ASK is also accepted by other parsers with other numbers (2 for geolocation handling, 4
        // for search engine), so a result only means something together with the parser that
        // produced it.
        if (name.equals("ASK")) return 3;
        if (name.equals("BLOCK_AND_SHOW_MSG")) return 4;
        if (name.equals("BLOCK")) return 5;
        throw new IllegalArgumentException("No enum constant valnonix.apps.vd.common.Settings.PopupWindowHandling." + name);
    }

    public static int parseSearchEngine(String name) {
        if (name == null) throw new NullPointerException("Name is null");
        if (name.equals("GOOGLE")) return 1;
        if (name.equals("BING")) return 2;
        if (name.equals("YAHOO")) return 3;
        if (name.equals("ASK")) return 4;
        if (name.equals("DUCK_DUCK_GO")) return 5;
        if (name.equals("YANDEX")) return 6;
        if (name.equals("BAIDU")) return 7;
        throw new IllegalArgumentException("No enum constant valnonix.apps.vd.common.Settings.SearchEngine." + name);
    }

    /**
     * Checks run in order against up to 24 strings, so later constants such as
     * DOWNLOAD_JOB_FINISHED_IND cost the most comparisons; the number returned is the constant's
     * position in this list.
     */
    public static int parseDownloadMsgType(String name) {
        if (name == null) throw new NullPointerException("Name is null");
        if (name.equals("DOWNLOAD_START_REQ")) return 1;
        if (name.equals("DOWNLOAD_START_RESP")) return 2;
        if (name.equals("DOWNLOAD_RESTART_REQ")) return 3;
        if (name.equals("DOWNLOAD_RESTART_RESP")) return 4;
        if (name.equals("DOWNLOAD_PAUSE_REQ")) return 5;
        if (name.equals("DOWNLOAD_PAUSE_RESP")) return 6;
        if (name.equals("DOWNLOAD_RESUME_REQ")) return 7;
        if (name.equals("DOWNLOAD_RESUME_RESP")) return 8;
        if (name.equals("DOWNLOAD_REMOVE_REQ")) return 9;
        if (name.equals("DOWNLOAD_REMOVE_RESP")) return 10;
        if (name.equals("DOWNLOAD_FINISHED_IND")) return 11;
        if (name.equals("DOWNLOAD_INTERNAL_FINISHED_IND")) return 12;
        if (name.equals("DOWNLOAD_FILES_REMOVED")) return 13;
        if (name.equals("DOWNLOAD_ON_APPLICATION_START")) return 14;
        if (name.equals("DOWNLOAD_ON_APPLICATION_ENTER_FOREGROUND")) return 15;
        if (name.equals("DOWNLOAD_RESTORE_CONNECTION_LOST_DOWNLOADS_IND")) return 16;
        if (name.equals("DOWNLOAD_CONNECTIVITY_CHANGE_IND")) return 17;
        if (name.equals("DOWNLOAD_CONNECTIVITY_NEW_SETTINGS_IND")) return 18;
        if (name.equals("DOWNLOAD_BATTERY_CHARGER_STATE_CHANGE_IND")) return 19;
        if (name.equals("DOWNLOAD_BATTERY_NEW_SETTINGS_IND")) return 20;
        if (name.equals("DOWNLOAD_NOTIFICATIONS_NEW_SETTINGS_IND")) return 21;
        if (name.equals("DOWNLOAD_SCHEDULED_JOB_START_IND")) return 22;
        if (name.equals("DOWNLOAD_SCHEDULED_JOB_SHUTDOWN_IND")) return 23;
        if (name.equals("DOWNLOAD_JOB_FINISHED_IND")) return 24;
        throw new IllegalArgumentException("No enum constant valnonix.apps.vd.downloadmanager.DownloadMsg.DownloadMsgType." + name);
    }

    public static int parseResponseStatusValue(String name) {
        if (name == null) throw new NullPointerException("Name is null");
        if (name.equals("OK")) return 1;
        if (name.equals("NOK")) return 2;
        if (name.equals("PAUSE_NOT_SUPPORTED")) return 3;
        throw new IllegalArgumentException("No enum constant valnonix.apps.vd.downloadmanager.DownloadMsg.ResponseStatusValue." + name);
    }
}
