package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the analytics service, which can't be had here: it only logs each hit.
 */
public class Analytics {
    public static void send(Context context, String type, String... fields) {
        Log.i("Analytics", context.getPackageName() + " " + type + ": " + TextUtils.join(" | ", fields));
    }
}
