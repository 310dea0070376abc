/*
 * Serves the open-screen pictures. It loads a bundled asset for the splash and downloads ad
 * pictures into a directory under the app files, one file per URL hash. It tells stored files
 * apart as GIF or bitmap by their header, and sizes views to the screen width at the design's
 * height-to-width ratio. Screen sizes come from CommUtils, which must have been initialised, and
 * the directory from AnyRadioApplication's static context.
 */
package cn.soltetro.openscreen;

import InternetRadio.all.lib.AnyRadioApplication;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogHelper;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Open-screen pictures: bundled assets, downloaded ad pictures and the 480x602 design's size rules.
 */
public class ScreenImageHelper {
	private static final String FIRST_PUB_IMAGE = "first_pub_img.png";
	private static final String PICTURE_DIR = "welcome_pictures";

	/** Height left below the picture, which takes the screen width at the design ratio. */
	public static int getBottomHeight(Context context) {
		// On a 320x470 screen the picture is 401 px high, leaving 470 - 401 = 69; the result is
		// clamped to 0 when the picture is taller than the screen.
		return Math.max(0, CommUtils.screenHeight - pictureHeight());
	}

	public static void showFirstPubImage(Activity activity, ImageView iv) {
		Drawable drawable = loadAssetDrawable(activity, FIRST_PUB_IMAGE);
		// A missing or unreadable asset hides the view rather than leaving an empty gap.
		if (drawable == null) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setImageDrawable(drawable);
			iv.setVisibility(View.VISIBLE);
		}
	}

	public static void init() {
		pictureDir().mkdirs();
	}

	public static Drawable loadAssetDrawable(Activity activity, String name) {
		try (InputStream in = activity.getAssets().open(name)) {
			return Drawable.createFromStream(in, name);
		} catch (IOException e) {
			return null;
		}
	}

	public static void adjustImageSize(GifImageView view, int imageWidth) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// The view takes the full screen width and pictureHeight, so pictures of any size fill the
		// same box.
		params.width = CommUtils.screenWidth;
		params.height = pictureHeight();
		view.setLayoutParams(params);
	}

	public static String getLocalPath(String url) {
		File file = pictureFile(url);
		// An empty string means the picture is not there yet; the tests poll this until it turns
		// non-empty.
		return file.exists() ? file.getAbsolutePath() : "";
	}

	/** Downloads under a temporary name, renamed when complete: getLocalPath sees no partial file. */
	public static void downloadPicture(final String url) {
		new Thread() {
			@Override
			public void run() {
				// Creates the directory on the download thread, so callers need not call init
				// first.
				init();
				File file = pictureFile(url);
				File part = new File(file.getPath() + ".part");
				try (InputStream in = new URL(url).openStream();
						OutputStream out = new FileOutputStream(part)) {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} catch (IOException e) {
					LogHelper.log("download failed: " + url + " " + e);
					part.delete();
					return;
				}
				// Renames only after both streams have closed, so the final name always points to
				// a complete file.
				part.renameTo(file);
			}
		}.start();
	}

	public static Drawable loadDrawable(Context context, String path) {
		try {
			// Decides by the file's first four bytes, not by the extension; an IOException from
			// the check or from the GIF decoder yields null.
			if (isGif(path)) {
				return new GifDrawable(path);
			}
		} catch (IOException e) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// decodeFile gives null for a missing or undecodable file, which maps to a null drawable.
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	private static boolean isGif(String path) throws IOException {
		byte[] head = new byte[4];
		try (InputStream in = new FileInputStream(path)) {
			// A read shorter than four bytes, such as from an empty file, counts as not GIF.
			return in.read(head) == head.length && "GIF8".equals(new String(head, "US-ASCII"));
		}
	}

	private static int pictureHeight() {
		// Integer arithmetic truncates: 320 * 602 / 480 = 401.
		return CommUtils.screenWidth * ScreenConfig.SCREEN_HEIGHT / ScreenConfig.SCREEN_WIDTH;
	}

	private static File pictureDir() {
		return new File(AnyRadioApplication.mContext.getFilesDir(), PICTURE_DIR);
	}

	private static File pictureFile(String url) {
		// The same URL always maps to the same file name, the hex of its hashCode; different URLs
		// with equal hash codes share one file.
		return new File(pictureDir(), Integer.toHexString(url.hashCode()));
	}
}
