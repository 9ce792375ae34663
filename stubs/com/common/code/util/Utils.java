// Stand-in: relocated utilcode facade, hands on to com.blankj.utilcode.util.
package com.common.code.util;

import android.app.Application;

public final class Utils {
    public static void b(Application app) { com.blankj.utilcode.util.Utils.init(app); }
}
