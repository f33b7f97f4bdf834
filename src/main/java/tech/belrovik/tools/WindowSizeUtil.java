package tech.belrovik.tools;

import android.app.Activity;
import android.util.DisplayMetrics;

public class WindowSizeUtil {
	public static Activity act;

	public static float getWindowScale(Activity act, float srcWidth) {
		// The first activity passed is cached and reused for every later call; later act arguments
		// are ignored.
		if (WindowSizeUtil.act == null) {
			WindowSizeUtil.act = act;
		}
		DisplayMetrics dm = new DisplayMetrics();

		WindowSizeUtil.act.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// For example, a 1080 px wide screen with srcWidth 720 gives 1.5.
		return dm.widthPixels / srcWidth;
	}

	public static int getWindowWidth(Activity act) {
		if (WindowSizeUtil.act == null) {
			WindowSizeUtil.act = act;
		}
		DisplayMetrics dm = new DisplayMetrics();
		WindowSizeUtil.act.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return dm.widthPixels;
	}

}
