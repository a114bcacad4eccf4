/*
 * Stand-in for common.extension.analytics.AnalyticsHelper, the analytics hook of the maker's own
 * library (not available). A no-op: no analytics service is rebuilt, and init records nothing.
 */
package common.extension.analytics;

import android.content.Context;

public class AnalyticsHelper {

    public static void init(Context context) {
    }
}
