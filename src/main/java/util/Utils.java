package util;

import android.content.ContentValues;
import android.content.Context;
import android.provider.Settings;
import android.text.Spannable;

import futures.Tasks;

import ads.Flags;
import ads.Future2;

import com.google.android.gms.internal.ads.DebugLogState;

import adlog.DebugUpdater;

import rules.SearchPattern;

import io.files.PathUtils;

import lock.PinLockHelper;

import logging.AdLog;

import ratelimit.ExpiringRecord;

import settings.AppPreferences;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class Utils {
    /**
     * Sets the span on the text after removing any span of the same class
     * that has the same start, end and flags.
     *
     * @param span     The span to replace the old span with.
     * @param finStart The start of the span that will be set
     * @param finEnd   The end of the span that will be set
     * @param spanFlags The flags of the span that will be set
     */
    public static void replaceSpan(
            Spannable text,
            Object span,
            int finStart, int finEnd, int spanFlags) {
        // Only spans of the same class whose start, end and flags all match are removed; spans
        // that merely overlap the range stay.
        final Object[] leadingMarginSpans = text.getSpans(finStart, finEnd, span.getClass());
        for (Object leadingMarginSpan : leadingMarginSpans) {
            int start = text.getSpanStart(leadingMarginSpan);
            int end = text.getSpanEnd(leadingMarginSpan);
            int flags = text.getSpanFlags(leadingMarginSpan);
            if (start == finStart && end == finEnd && flags == spanFlags) {
                text.removeSpan(leadingMarginSpan);
            }
        }
        text.setSpan(span, finStart, finEnd, spanFlags);
    }

    public static <T> List<T> emptyIfNull(List<T> list){
        if (list == null){
            return Collections.emptyList();
        }
        // A read-only view: callers cannot modify it, but later changes to the original list still
        // show through it.
        return Collections.unmodifiableList(list);
    }

    public static int indexOfMatch(String heystack, SearchPattern pattern, int start){
        // Default to naive string matching
        if (!pattern.wildcard){
            return heystack.indexOf(pattern.text, start);
        }

        // Match character by character, '^' in the pattern matches a separator character
        String pat = pattern.text;

        int pLen = pat.length();
        int hLen = heystack.length();

        // Mirrors String.indexOf: an empty pattern at or past the end matches at hLen.
        if (start >= hLen) return pLen == 0 ? hLen : -1;
        if (start < 0) start = 0;

        if (pLen == 0) return start;

        char firstChar = pat.charAt(0);
        // Last index where a match can begin; if the pattern is longer than heystack it is
        // negative and the result is -1.
        int max = hLen - pLen;

        for (int i = start; i <= max; i++) {
            /* Look for first character. */
            while (i <= max && !charMatches(heystack.charAt(i), firstChar)) {
                i++;
            }

            /* Found first character, now look at the rest of the pattern */
            if (i <= max) {
                int j = i + 1;
                int end = j + pLen - 1;
                // Compares the remaining pLen - 1 characters; j reaches end only if all match.
                // Example: "a/b" with wildcard pattern "a^b" returns 0.
                for (int k = 1; j < end && charMatches(heystack.charAt(j), pat.charAt(k)); j++, k++) ;

                if (j == end) {
                    /* Found whole string. */
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Returns true if the string character matches the pattern character.
     * A '^' in the pattern matches any ASCII character that is not a letter,
     * a digit, '_', '-', '.' or '%'.
     * @param str the str
     * @param pattern the pattern
     * @return whether the pattern matches
     */
    public static boolean charMatches(char str, char pattern){
        // A literal '^' in the string also matches, through the equality test.
        return pattern == str
                || (pattern == '^'
                    && str != '_'
                    && str != '-'
                    && str != '.'
                    && str != '%'
                    && !(str >= 'a' && str <= 'z')
                    && !(str >= 'A' && str <= 'Z')
                    && !(str >= '0' && str <= '9')
                    && str < 128);
    }

    /**
     * Returns true if the pin lock is on and the path has a relative path
     * to the folder from the preferences.
     * @param path the path to determine
     * @return true if the path matches
     */
    public static boolean isStaleFile(String path){
        // Returns false without reading the folder preference when the pin lock is off.
        if (!PinLockHelper.isPinLocked()) return false;
        File key = new File(AppPreferences.getDownloadDir());
        File file = new File(path);
        String rel = PathUtils.getRelativePath(file, key);
        return rel != null;
    }

    /**
     * Casts the input parameter to an int or throws an Runtime exception
     *
     * @param l long value that is asserted to be in the
     *          <code>Integer.MIN_VALUE <= l <= Integer.MAX_VALUE</code> range.
     * @return the input value casted to an int
     */
    public static int toIntChecked(long l) {
        // Checked first because a narrowing cast keeps only the low 32 bits: 2147483648L would
        // become Integer.MIN_VALUE.
        if (l > Integer.MAX_VALUE || l < Integer.MIN_VALUE) {
            throw new RuntimeException("A cast to int has gone wrong. Please contact the mp4parser discussion group ("+l+")");
        }
        return (int) l;
    }

    public static ContentValues toContentValues(ExpiringRecord record) {
        ContentValues values = new ContentValues();

        values.put("id", record.id);
        values.put("name", record.name);
        // expiryPeriod is stored as expireTime.
        values.put("attribution", record.attribution);
        values.put("url", record.url);
        values.put("lastUpdateTime", record.lastUpdateTime);
        values.put("expireTime", record.expiryPeriod);

        return values;
    }

    public static void updateDebugLogging(Context context) {
        Object lock = DebugLogState.lock;
        boolean devSettings = false;
        if (Flags.developerSettingsCheck.get().booleanValue()) {
            try {
                // devSettings stays false if the flag is off or this read throws, so the method
                // then returns early.
                devSettings = Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
            } catch (Exception e) {
                AdLog.log(5);
            }
        }

        if (!devSettings) {
            return;
        }

        boolean debugEnabled;
        // Read while holding the same lock object taken from DebugLogState.
        synchronized (lock) {
            debugEnabled = DebugLogState.enabled;
        }

        if (!debugEnabled) {
            // An update starts only when the value read under the lock is false.
            Future2 future = new DebugUpdater(context).updateEnablement();
            AdLog.log(4);
            Tasks.monitor(future, "AdDebugLogUpdater.updateEnablement");
        }
    }

    public static boolean isAndroidAvailable() {
        boolean isAvailable =  true;
        try {
            // initialize=false avoids running static initializers; a null loader means the
            // bootstrap loader, so the class must be on the boot path.
            Class.forName("android.app.Application", false,  null);
        } catch (Exception ex) {
            isAvailable = false;
        }

        return isAvailable;
    }

    public static byte [] doubleBlock(byte[] n) {
        if (n.length != 16)
            throw new IllegalArgumentException("value must be a block.");
        byte [] vn = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Shifts the 16-byte block left by one bit, carrying each next byte's top bit into the
            // low bit.
            vn[i] = (byte)(((n[i] << 1) & 0xFE));
            if (i < 15)
                vn[i] |= ((n[i + 1] >> 7) & 0x01);
        }
        // n[0] >> 7 sign-extends to -1 when the top bit is set, so this XORs 0x87 into the last
        // byte exactly when a bit was shifted out.
        vn[15] ^= ((n[0] >> 7) & 0x87);
        return vn;
    }
}
