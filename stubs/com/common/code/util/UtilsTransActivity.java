// Stand-in: relocated utilcode facade, hands on to com.blankj.utilcode.util.
package com.common.code.util;

import android.app.Activity;

/** Carries blankj's transparent permission activity to the callers' rationale listeners. */
public final class UtilsTransActivity {
    final Activity activity;

    UtilsTransActivity(Activity activity) { this.activity = activity; }
}
