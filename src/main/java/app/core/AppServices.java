/*
 * Holds one shared set of service objects for the process, created when the class is first loaded.
 * Fields are built in declaration order, and the platform helper is chosen by the running SDK
 * level partway through. Every field is final, so each service is created once per AppServices
 * object. The static getters read through the current instance, so callers reach the same session
 * state, event logger and config store without passing them around.
 */
package app.core;

import android.os.Build;

import adid.AdIdProvider;

import cache.FileCache;

import com.google.android.gms.internal.ads.MemoryCache;
import com.google.android.gms.internal.ads.SessionState;
import com.google.android.gms.internal.ads.ConfigStore;
import com.google.android.gms.internal.ads.NativeBridge;
import com.google.android.gms.internal.ads.RequestCounter;
import com.google.android.gms.internal.ads.NetworkMonitor;
import com.google.android.gms.internal.ads.PayloadBuilder;
import com.google.android.gms.internal.ads.ClockSource;
import com.google.android.gms.internal.ads.TimerPool;
import com.google.android.gms.internal.ads.ClickRecorder;
import com.google.android.gms.internal.ads.AdJsBridge;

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

public final class AppServices {

    /**
     * Public and non-final: the static getters read this field on every call, so replacing it
     * sends all of them to the new object's services.
     */
    public static AppServices instance = new AppServices();

    public final AdIdProvider adIdProvider = new AdIdProvider(1);

    public final TaskExecutor executor = new TaskExecutor(1);

    public final com.google.android.gms.ads.internal.util.AdUtils utils = new com.google.android.gms.ads.internal.util.AdUtils();

    public final MemoryCache memoryCache = new MemoryCache();

    public final PlatformInfo platformInfo;
    {
        // Checks run from the highest SDK down, so the first matching threshold wins. For example,
        // SDK 27 fails the 28 test and gets Api26PlatformInfo, and anything below 21 falls to
        // BasePlatformInfo. Every branch assigns exactly once, which the final field requires.
        if (Build.VERSION.SDK_INT >= 28)
            platformInfo = new com.google.android.gms.ads.internal.util.Api28PlatformInfo();
        else if (Build.VERSION.SDK_INT >= 26)
            platformInfo = new Api26PlatformInfo();
        else if (Build.VERSION.SDK_INT >= 24)
            platformInfo = new Api24PlatformInfo();
        else if (Build.VERSION.SDK_INT >= 21)
            platformInfo = new Api21PlatformInfo();
        else
            platformInfo = new BasePlatformInfo();
    }

    public final ClickRecorder clickRecorder = new ClickRecorder();

    public final SessionState sessionState = new SessionState();

    public final BatchProcessor batchProcessor = new BatchProcessor();

    public final NativeBridge nativeBridge = new NativeBridge();

    /**
     * Shares the DefaultEventLogger singleton rather than creating a logger, so every AppServices
     * object logs through the same one.
     */
    public final EventLogger eventLogger = DefaultEventLogger.INSTANCE;

    public final com.google.android.gms.ads.internal.AppContextHolder appContextHolder = new com.google.android.gms.ads.internal.AppContextHolder();

    public final com.google.android.gms.internal.ads.AdSignalsBuilder adSignalsBuilder = new com.google.android.gms.internal.ads.AdSignalsBuilder();

    public final com.google.android.gms.ads.internal.util.AdStringUtils stringUtils = new com.google.android.gms.ads.internal.util.AdStringUtils();

    public final RequestCounter requestCounter = new RequestCounter();

    public final ConfigStore configStore = new ConfigStore();

    public final NetworkMonitor networkMonitor = new NetworkMonitor();

    public final FileCache fileCache = new FileCache();

    public final TaskRunner taskRunner = new TaskRunner(1);

    public final FlagProvider flagProvider = new FlagProvider(1);

    public final ClockSource clockSource = new ClockSource();

    public final ResourceLoader resourceLoader = new ResourceLoader();

    public final TimerPool timerPool = new TimerPool();

    public final PayloadBuilder payloadBuilder = new PayloadBuilder(6);

    public final AdJsBridge jsBridge = new AdJsBridge();

    public final com.google.android.gms.ads.internal.util.MessageDispatcher messageDispatcher = new com.google.android.gms.ads.internal.util.MessageDispatcher();

    public final AssetLoader assetLoader = new AssetLoader();

    public final CrashReporter crashReporter = new CrashReporter();

    /**
     * The constructor body is empty; all setup happens in the field initializers and the instance
     * block, which Java runs before this body.
     */
    public AppServices() {
    }

    /**
     * Reads instance at call time, so a caller that keeps the result keeps the old state if
     * instance is later replaced.
     */
    public static SessionState getSessionState() {
        return instance.sessionState;
    }

    public static EventLogger getEventLogger() {
        return instance.eventLogger;
    }

    public static ConfigStore getConfigStore() {
        return instance.configStore;
    }
}
