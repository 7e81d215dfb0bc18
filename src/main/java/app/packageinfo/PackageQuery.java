/*
 * Answers package lookups through the context's PackageManager and decides whether an app is an
 * instant app. getApplicationInfo and getPackageInfo pass straight through and throw
 * NameNotFoundException for unknown packages. isInstantApp has two paths: when the caller's uid is
 * this process's own uid it asks about this app and caches the answer in the static fields of
 * InstantAppCache, paired with the application context it was computed for; when serving another
 * uid over Binder it resolves that uid to a package name and asks the PackageManager, without
 * caching. Both paths consult the platform API only from Android O on.
 */
package app.packageinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import androidx.annotation.NonNull;

import platform.BuildChecks;

public class PackageQuery {
    @NonNull
    public final Context context;

    public PackageQuery(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public ApplicationInfo getApplicationInfo(@NonNull String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    @NonNull
    public PackageInfo getPackageInfo(@NonNull String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    public boolean isInstantApp() {
        // Outside an incoming Binder call the calling uid is this process's own, so the question
        // is about this app.
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            boolean isInstantApp;
            // The result is cached per application context
            synchronized (InstantAppCache.class) {
                Context applicationContext = context.getApplicationContext();
                Context cachedContext = InstantAppCache.cachedContext;
                if (cachedContext != null) {
                    Boolean cachedResult = InstantAppCache.cachedResult;
                    // A hit needs the very same application context object; any other context
                    // recomputes and replaces the cache.
                    if (cachedResult != null && cachedContext == applicationContext) {
                        return cachedResult;
                    }
                }
                InstantAppCache.cachedResult = null;
                if (BuildChecks.isAtLeastO()) {
                    InstantAppCache.cachedResult = applicationContext.getPackageManager().isInstantApp();
                } else {
                    // Older platforms: look for the instant apps runtime class
                    try {
                        context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                        InstantAppCache.cachedResult = Boolean.TRUE;
                    } catch (ClassNotFoundException e) {
                        InstantAppCache.cachedResult = Boolean.FALSE;
                    }
                }
                InstantAppCache.cachedContext = applicationContext;
                isInstantApp = InstantAppCache.cachedResult;
            }
            return isInstantApp;
        }
        if (BuildChecks.isAtLeastO()) {
            String nameForUid =
                    context.getPackageManager().getNameForUid(Binder.getCallingUid());
            // An unknown uid yields no name and falls through to false, as does any caller below
            // O.
            if (nameForUid != null) {
                return context.getPackageManager().isInstantApp(nameForUid);
            }
        }
        return false;
    }
}
