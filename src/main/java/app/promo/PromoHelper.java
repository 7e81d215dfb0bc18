/*
 * Decides when to show the go-pro bottom sheet and shows it, keeping its counters in the
 * preferences held by a GoProDialogState. showGoProDialog wires the sheet's three buttons to
 * GoProDialog listeners and stamps the time that the next shouldShowGoProDialog check compares
 * against. The byte readers parse integers, fixed-point numbers and strings from a ByteBuffer, and
 * each one advances the buffer's position. Other helpers prepare a Looper and build the
 * PendingIntent for the download view.
 */
package app.promo;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import core.DownloadPartSerializer;

import device.AppInstallInfo;

import promo.GoProDialog;
import promo.GoProDialogState;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import valnonix.apps.vd.R;
import valnonix.apps.vd.activity.MasterActivity;

public class PromoHelper
{
    // Promo rules

    public static GoProDialogState getPrefs()
    {
        // The same thresholds appear as literals in shouldShowGoProDialog, so changing them here
        // alone does not change when the dialog appears.
        final int MIN_POSITIVE_ACTIONS = 3;
        final int MIN_DAYS_SINCE_FIRST_INSTALL = 30;
        final int MIN_DAYS_SINCE_LAST_SHOWN = 30;

        return new GoProDialogState(MIN_POSITIVE_ACTIONS,
                MIN_DAYS_SINCE_FIRST_INSTALL,
                MIN_DAYS_SINCE_LAST_SHOWN);
    }


    public static boolean shouldShowGoProDialog()
    {
        final GoProDialogState state = getPrefs();

        // Requires no never-show flag and at least 3 positive actions. If the dialog was never
        // shown, 30 days must have passed since first install; otherwise 30 days since it was last
        // shown. Example: last shown 29 days ago with 5 actions gives false.
        return !state.prefs.getBoolean("NEVER_SHOW_KEY", false)
                && state.prefs.getInt("POSITIVE_ACTION_COUNT_KEY", 0) >= 3
                && ((!state.prefs.contains("LAST_SHOWN_TIME_KEY")
                        && System.currentTimeMillis() - AppInstallInfo.getFirstInstallTime() >= TimeUnit.DAYS.toMillis(30))
                    || (state.prefs.contains("LAST_SHOWN_TIME_KEY")
                        && System.currentTimeMillis() - state.prefs.getLong("LAST_SHOWN_TIME_KEY", 0L) >= TimeUnit.DAYS.toMillis(30)));
    }


    public static void showGoProDialog(Activity activity)
    {
        final GoProDialog dialog = new GoProDialog(activity, getPrefs());

        dialog.thirdIndex = R.string.goProDialogTitle;
        dialog.firstIndex = R.drawable.ic_menu_buy_pro_version;
        dialog.secondIndex = ContextCompat.getColor(activity, R.color.popup_sheet_dialog_icon);

        if (dialog.thirdIndex == -1)
            throw new RuntimeException("Title not set");

        final View view = LayoutInflater.from(dialog.activity).inflate(R.layout.go_pro_bottom_sheet, null);

        if (dialog.firstIndex != -1)
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(dialog.firstIndex);

        if (dialog.secondIndex != -1)
            ImageViewCompat.setImageTintList((ImageView) view.findViewById(R.id.icon), ColorStateList.valueOf(dialog.secondIndex));

        ((TextView) view.findViewById(R.id.title)).setText(dialog.thirdIndex);

        view.findViewById(R.id.positiveButton).setOnClickListener(dialog.new BuyListener());
        view.findViewById(R.id.laterButton).setOnClickListener(dialog.new LaterListener());
        view.findViewById(R.id.neverButton).setOnClickListener(dialog.new NeverShowListener());

        dialog.dialog = new BottomSheetDialog(dialog.activity);
        dialog.dialog.setContentView(view);
        dialog.dialog.show();

        // Written after show, so each display restarts the 30-day wait; apply saves
        // asynchronously.
        dialog.state.prefs.edit().putLong("LAST_SHOWN_TIME_KEY", System.currentTimeMillis()).apply();
    }


    // Utility methods

    public static int readUInt16(ByteBuffer buffer)
    {
        int i = 0;
        // Java bytes are signed, and adding 256 to a negative one recovers 0 to 255. Example:
        // bytes 0x01, 0xFF give (1 << 8) + 255 = 511.
        final int first = buffer.get();
        i += (first < 0 ? first + 256 : first) << 8;
        final int second = buffer.get();
        i += (second < 0 ? second + 256 : second);

        return i;
    }


    public static int readUInt16LE(ByteBuffer buffer)
    {
        int i = 0;
        final int first = buffer.get();
        i += (first < 0 ? first + 256 : first);
        final int second = buffer.get();
        // Little-endian: the same bytes 0x01, 0xFF give 1 + (255 << 8) = 65281.
        i += (second < 0 ? second + 256 : second) << 8;

        return i;
    }


    public static int readUInt24(ByteBuffer buffer)
    {
        int i = 0;
        i += readUInt16(buffer) << 8;
        final int last = buffer.get();
        i += last < 0 ? last + 256 : last;

        return i;
    }


    public static long readUInt32(ByteBuffer buffer)
    {
        // getInt follows the buffer's byte order. A negative result gains 2^32, so 0xFFFFFFFF,
        // read as -1, returns 4294967295.
        long i = buffer.getInt();
        if (i < 0L) i += 0x100000000L;

        return i;
    }


    public static long readUInt64Shifted(ByteBuffer buffer)
    {
        long l = 0;
        l += readUInt32(buffer) << 32;
        // A high word of 0x80000000 or more shifts into the sign bit, so such a value throws
        // before the low word is read.
        if (l < 0L) {
            throw new RuntimeException(
                    "I don't know how to deal with UInt64! long is not sufficient and I don't want to use BigInt");
        }

        l += readUInt32(buffer);

        return l;
    }


    public static long readUInt64(ByteBuffer buffer)
    {
        long l = 0;
        // Same steps as readUInt64Shifted, with the same limit on the high word.
        l += readUInt32(buffer) << 32;

        if (l < 0L) {
            throw new RuntimeException(
                    "I don't know how to deal with UInt64! long is not sufficient and I don't want to use BigInt");
        }

        l += readUInt32(buffer);

        return l;
    }


    public static String readString(ByteBuffer buffer, int length)
    {
        final byte[] bucket = new byte[length];
        // Reads exactly length bytes and throws BufferUnderflowException if fewer remain.
        buffer.get(bucket);

        return DownloadPartSerializer.bytesToString(bucket);
    }


    public static String readNullTerminatedString(ByteBuffer buffer)
    {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();

        byte mark = 0;
        // The zero byte is consumed but not kept. If no zero comes before the end, get throws
        // BufferUnderflowException.
        while ((mark = buffer.get()) != 0)
            stream.write(mark);

        return DownloadPartSerializer.bytesToString(stream.toByteArray());
    }


    public static String readFourCC(ByteBuffer buffer)
    {
        final byte[] bucket = new byte[4];
        buffer.get(bucket);

        try
        {
            // ISO-8859-1 maps each byte to one char, giving exactly four characters.
            return new String(bucket, "ISO-8859-1");

        } catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }
    }


    public static String readLanguage(ByteBuffer buffer)
    {
        final int bits = readUInt16(buffer);

        final StringBuilder res = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            // Three 5-bit fields, highest first, each offset by 0x60, with the top bit masked off.
            // Example: 21956 holds 21, 14 and 4, giving u, n, d.
            final int charcode = ((bits >> (2 - i) * 5) & 0x1f) + 0x60;
            res.append((char) charcode);
        }

        return res.toString();
    }


    public static float readFixed8_8(ByteBuffer buffer)
    {
        final byte[] bucket = new byte[2];
        buffer.get(bucket);

        int i = 0;
        // Masks undo the sign extension from the shift, then the short cast restores the sign.
        // Example: 0x01, 0x80 gives 384 / 256 = 1.5, and 0xFF, 0x00 gives -256 / 256 = -1.0.
        i += (bucket[0] << 8) & 0xff00;
        i += bucket[1] & 0x00ff;

        final short signed = (short) i;
        return (float) signed / 0x100;
    }


    public static double readFixed16_16(ByteBuffer buffer)
    {
        final byte[] bucket = new byte[4];
        buffer.get(bucket);

        int i = 0;
        i += (bucket[0] << 24) & 0xff000000;
        i += (bucket[1] << 16) & 0x00ff0000;
        i += (bucket[2] << 8) & 0x0000ff00;
        i += bucket[3] & 0x000000ff;

        // Signed 32-bit value over 2^16: 0x00010000 gives 1.0.
        return ((double) i) / 65536.0;
    }


    public static double readFixed2_30(ByteBuffer buffer)
    {
        final byte[] bucket = new byte[4];
        buffer.get(bucket);

        int i = 0;
        i += (bucket[0] << 24) & 0xff000000;
        i += (bucket[1] << 16) & 0x00ff0000;
        i += (bucket[2] << 8) & 0x0000ff00;
        i += bucket[3] & 0x000000ff;

        // Same assembly with 30 fraction bits: 0x40000000 gives 1.0 and 0xC0000000 gives -1.0.
        return ((double) i) / (double) 0x40000000;
    }


    public static synchronized Looper ensureLooper()
    {
        // Looper.prepare throws when the thread already has a Looper, so it is called only when
        // none exists.
        if (Looper.myLooper() == null)
            Looper.prepare();

        final Looper res = Looper.myLooper();
        if (res == null)
            throw new RuntimeException("Can't create looper for thread " + Thread.currentThread());

        return res;
    }


    public static PendingIntent createDownloadPendingIntent(Context context)
    {
        final Intent startActivityIntent = new Intent(context, MasterActivity.class);
        startActivityIntent.putExtra("APP_START_VIEW", "SHOW_DOWNLOAD_VIEW_PARAM");

        // Request code 0 with FLAG_UPDATE_CURRENT makes every call return the same PendingIntent,
        // with its extras replaced by the latest intent's.
        return PendingIntent.getActivity(context,
                0,
                startActivityIntent,
                // from Android 12 on, the intent must say whether it can be changed
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
