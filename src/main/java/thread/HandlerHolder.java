package thread;

import android.os.Handler;
import android.os.Looper;

// A Handler on the main thread, made once.
public class HandlerHolder {
    public static final Handler handler = new Handler(Looper.getMainLooper());
}
