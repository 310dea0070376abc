/*
 * Shared constants for the opening screen: fixed screen dimensions, two key strings and an ad
 * count.
 */
package cn.soltetro.openscreen;

public class ScreenConfig {
	public static final int SCREEN_WIDTH = 480;
	public static final int SCREEN_HEIGHT = 602;
	public static final String START_GOTO_MAIN_KEY = "start_goto_main";
	public static String SCREEN_AD_KEY = "screen_ader";
	public static int AD_SHOW_COUNT = 5;
}
