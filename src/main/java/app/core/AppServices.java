package app.core;

import android.os.Build;

import adid.AdIdProvider;

import cache.FileCache;

import com.google.android.gms.internal.ads.d8_2;
import com.google.android.gms.internal.ads.h7_2;
import com.google.android.gms.internal.ads.m7_2;
import com.google.android.gms.internal.ads.nv;
import com.google.android.gms.internal.ads.o2_2;
import com.google.android.gms.internal.ads.q2_2;
import com.google.android.gms.internal.ads.t2_2;
import com.google.android.gms.internal.ads.y2_2;
import com.google.android.gms.internal.ads.y4_2;
import com.google.android.gms.internal.ads.yu;
import com.google.android.gms.internal.ads.z6_2;

import executors.TaskExecutor;

import flags.FlagProvider;

import loader.ResourceLoader;

import logging.DefaultEventLogger;
import logging.EventLogger;

import platform.Api21PlatformInfo;
import platform.Api24PlatformInfo;
import platform.Api26PlatformInfo;
import platform.BasePlatformInfo;
import platform.BatchProcessor;
import platform.PlatformInfo;

import support.AssetLoader;
import support.CrashReporter;

import tasks.TaskRunner;

/**
 * Holds one shared instance of each app-wide service. Everything is built when the class loads, in
 * field order, by creating the static instance.
 */
public final class AppServices {

    /**
     * The field is public and not final. The static getters below read it on every call, so they
     * follow any replacement.
     */
    public static AppServices instance = new AppServices();

    public final AdIdProvider adIdProvider = new AdIdProvider(1);

    public final TaskExecutor executor = new TaskExecutor(1);

    public final com.google.android.gms.ads.internal.util.p_2 utils = new com.google.android.gms.ads.internal.util.p_2();

    public final d8_2 memoryCache = new d8_2();

    /**
     * Assigned once in the instance initializer below. That initializer runs in declaration order,
     * after memoryCache and before clickRecorder.
     */
    public final PlatformInfo platformInfo;
    {
        // The checks must stay in descending SDK order, because the first match wins. For example,
        // SDK 27 skips the 28 branch and gets Api26PlatformInfo. Anything below 21 falls through
        // to BasePlatformInfo.
        if (Build.VERSION.SDK_INT >= 28)
            platformInfo = new com.google.android.gms.ads.internal.util.a_2();
        else if (Build.VERSION.SDK_INT >= 26)
            platformInfo = new Api26PlatformInfo();
        else if (Build.VERSION.SDK_INT >= 24)
            platformInfo = new Api24PlatformInfo();
        else if (Build.VERSION.SDK_INT >= 21)
            platformInfo = new Api21PlatformInfo();
        else
            platformInfo = new BasePlatformInfo();
    }

    public final yu clickRecorder = new yu();

    public final h7_2 sessionState = new h7_2();

    public final BatchProcessor batchProcessor = new BatchProcessor();

    public final nv nativeBridge = new nv();

    public final EventLogger eventLogger = DefaultEventLogger.INSTANCE;

    public final com.google.android.gms.ads.internal.b_2 appContextHolder = new com.google.android.gms.ads.internal.b_2();

    public final com.google.android.gms.internal.ads.j_2 adSignalsBuilder = new com.google.android.gms.internal.ads.j_2();

    public final com.google.android.gms.ads.internal.util.b_2 stringUtils = new com.google.android.gms.ads.internal.util.b_2();

    public final o2_2 requestCounter = new o2_2();

    public final m7_2 configStore = new m7_2();

    public final q2_2 networkMonitor = new q2_2();

    public final FileCache fileCache = new FileCache();

    public final TaskRunner taskRunner = new TaskRunner(1);

    public final FlagProvider flagProvider = new FlagProvider(1);

    public final y2_2 clockSource = new y2_2();

    public final ResourceLoader resourceLoader = new ResourceLoader();

    public final y4_2 timerPool = new y4_2();

    public final t2_2 payloadBuilder = new t2_2(6);

    public final z6_2 jsBridge = new z6_2();

    public final com.google.android.gms.ads.internal.util.m_2 messageDispatcher = new com.google.android.gms.ads.internal.util.m_2();

    public final AssetLoader assetLoader = new AssetLoader();

    public final CrashReporter crashReporter = new CrashReporter();

    public AppServices() {
    }

    /**
     * These getters are static shortcuts for fields of the current instance.
     */
    public static h7_2 getSessionState() {
        return instance.sessionState;
    }

    public static EventLogger getEventLogger() {
        return instance.eventLogger;
    }

    public static m7_2 getConfigStore() {
        return instance.configStore;
    }
}
