package cn.soltetro.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class CommUtils {
	/** The screen's size in pixels, recorded by init. */
	public static int screenWidth;
	public static int screenHeight;

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
}
