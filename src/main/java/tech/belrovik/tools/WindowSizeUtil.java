package tech.belrovik.tools;

import android.app.Activity;
import android.util.DisplayMetrics;

public class WindowSizeUtil {

	public static float getWindowScale(Activity act, float srcWidth) {
		// The activity passed in is used for this call only and is not kept.
		DisplayMetrics dm = new DisplayMetrics();

		act.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// For example, a 1080 px wide screen with srcWidth 720 gives 1.5.
		return dm.widthPixels / srcWidth;
	}

	public static int getWindowWidth(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return dm.widthPixels;
	}

}
