/*
 * Reads the screen width in pixels and the display density from the context's resources.
 */
package tech.belrovik.tools;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public class CommonUtils {

    /**
     * 屏幕宽度（px）
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕密度，1dp 对应的 px 数
     */
    public static float getDensity(Context context) {
        // For example, 2.0 when 1dp spans 2px.
        return context.getResources().getDisplayMetrics().density;
    }
}
