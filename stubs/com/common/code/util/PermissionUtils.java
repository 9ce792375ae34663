// Stand-in: relocated utilcode facade, hands on to com.blankj.utilcode.util.
package com.common.code.util;

import android.app.Activity;
import java.util.List;

public final class PermissionUtils {
    private final com.blankj.utilcode.util.PermissionUtils p;

    private PermissionUtils(com.blankj.utilcode.util.PermissionUtils p) { this.p = p; }

    public static PermissionUtils B(String... permissions) { return new PermissionUtils(com.blankj.utilcode.util.PermissionUtils.permission(permissions)); }
    public static void G(SimpleCallback c) {
        com.blankj.utilcode.util.PermissionUtils.requestDrawOverlays(new com.blankj.utilcode.util.PermissionUtils.SimpleCallback() {
            @Override public void onGranted() { c.a(); }
            @Override public void onDenied() { c.b(); }
        });
    }
    public static boolean isGranted(String... permissions) { return com.blankj.utilcode.util.PermissionUtils.isGranted(permissions); }
    public static boolean w(String... permissions) { return isGranted(permissions); }
    public static boolean x() { return com.blankj.utilcode.util.PermissionUtils.isGrantedDrawOverlays(); }

    public PermissionUtils D(OnRationaleListener l) { p.rationale((a, r) -> l.a(new UtilsTransActivity(a), r::again)); return this; }
    public PermissionUtils L(ThemeCallback c) { p.theme(c::a); return this; }
    public PermissionUtils q(FullCallback c) {
        p.callback(new com.blankj.utilcode.util.PermissionUtils.FullCallback() {
            @Override public void onGranted(List<String> granted) { c.a(granted); }
            @Override public void onDenied(List<String> deniedForever, List<String> denied) { c.b(deniedForever, denied); }
        });
        return this;
    }
    public void E() { p.request(); }

    public interface OnRationaleListener {
        void a(UtilsTransActivity activity, ShouldRequest shouldRequest);

        interface ShouldRequest { void a(boolean again); }
    }
    public interface FullCallback { void a(List<String> granted); void b(List<String> deniedForever, List<String> denied); }
    public interface SimpleCallback { void a(); void b(); }
    public interface ThemeCallback { void a(Activity activity); }
}
