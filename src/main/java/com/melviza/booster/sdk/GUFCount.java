/*
 * Shared callback passed with each GUBooster analytics event. It does nothing by default.
 */
package com.melviza.booster.sdk;

import booster.core.Analysis;

class GUFCount {
    public static Analysis.LogEventCallback sLogEventCallback = (context, name, data) -> {
        // no-op by default
    };
}
