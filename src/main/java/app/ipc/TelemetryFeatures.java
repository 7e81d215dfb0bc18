/*
 * Declares one FeatureInfo named CLIENT_TELEMETRY and an array containing only that feature.
 */
package app.ipc;

import playservices.FeatureInfo;

public final class TelemetryFeatures {

    public static final FeatureInfo clientTelemetry = new FeatureInfo("CLIENT_TELEMETRY", 1L);

    public static final FeatureInfo[] allFeatures = new FeatureInfo[] {
            clientTelemetry
    };
}
