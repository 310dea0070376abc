/*
 * Shared singleton that drives the welcome screen through three states: intro page, default
 * picture and ad picture. attach binds an activity and builds a fade-in. resume calls showWelcome,
 * which forces STATE_INTRO on first run. Otherwise STATE_DEFAULT_PIC posts MSG_SHOW_DEFAULT; its
 * handler loads an ad or asset picture, switches to STATE_AD_GIF and calls showWelcome again. That
 * call fades the image in and schedules MSG_TIMEOUT, which moves on. WelcomeInfoProtocol replies
 * update adInfo; releaseViews drops UI references, while reset and releaseInstance also drop ad
 * data and the handler.
 */
package cn.soltetro.openscreen;

import InternetRadio.all.IntroduceActivity;
import InternetRadio.all.R;
import InternetRadio.all.Welcome;
import InternetRadio.all.bean.WelcomeAd;
import InternetRadio.all.lib.AnyRadioApplication;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.WelcomeInfoProtocol;
import cn.soltetro.utils.DebugLog;
import cn.soltetro.utils.FirstRunChecker;
import cn.soltetro.utils.IntentLauncher;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 欢迎图的管理，包含GIF动画、默认图片、教程等的添加和管理<br/>
 */
public class WelcomeManager implements View.OnClickListener {
	/**
	 * The state picks both the message showWelcome posts and the views updateViews shows.
	 */
	public static final int STATE_DEFAULT_PIC = 0;
	public static final int STATE_INTRO = 1;
	public static final int STATE_AD_GIF = 2;

	private static final int MSG_OPEN_INTRO = 198761;
	private static final int MSG_SHOW_DEFAULT = 198762;
	private static final int MSG_TIMEOUT = 198763;

	private BaseFragmentActivity activity;
	/**
	 * Neither attach nor reset sets this back, so a reused instance starts from whatever state it
	 * was left in.
	 */
	private int state = STATE_DEFAULT_PIC;

	/**
	 * attach overrides both defaults with 3500 and 1000; a GIF picture later raises splashDuration
	 * to 3000 + fadeDuration.
	 */
	public long splashDuration = 2500;
	public long fadeDuration = 1500;
	private AnimationSet animationSet;

	private WelcomeInfoProtocol protocol = null;
	private WelcomeAd adInfo;
	/**
	 * Set only when an ad picture actually loads; onClick uses it to pick between the ad's own
	 * click and welcome_click.
	 */
	private WelcomeAd lastShownAd;
	private Drawable picture;
	private boolean isFirstRun;
	private static WelcomeManager instance = null;

	public static WelcomeManager getInstance() {
		// Built lazily without locking; releaseInstance clears it, so the next call makes a fresh
		// instance.
		if (instance == null) {
			instance = new WelcomeManager();
		}
		return instance;
	}

	public void attach(BaseFragmentActivity activity) {
		if (activity == null) {
			return;
		}

		// fadeDuration must be set before the AlphaAnimation below reads it.
		this.splashDuration = 3500;
		this.fadeDuration = 1000;
		lastShownAd = null;
		isFirstRun = false;
		this.activity = activity;
		// A protocol made earlier by refreshWelcomeInfo, possibly with a null activity, is kept
		// rather than rebuilt with this activity.
		if (protocol == null) {
			protocol = new WelcomeInfoProtocol(null, handler, this.activity,
					false);
			protocol.setShowWaitDialogState(false);
			protocol.setDownThreadPriority(true);
		}
		animationSet = new AnimationSet(true);

		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(fadeDuration);
		animationSet.addAnimation(fadeIn);
		bindImage();
	}

	private void bindImage() {
		ImageView bgImageView = (ImageView) activity
				.findViewById(R.id.first_pub_image);
		ScreenImageHelper.showFirstPubImage(activity,
				bgImageView);
	}

	public void resume() {
		showWelcome();
	}

	/**
	 * 刷新欢迎图信息
	 */
	public void refreshWelcomeInfo() {
		if (protocol == null) {
			// Takes the application's mContext only when it is a BaseFragmentActivity; otherwise
			// the protocol is built with a null activity.
			if (activity == null && AnyRadioApplication.mContext != null
					&& AnyRadioApplication.mContext instanceof BaseFragmentActivity) {
				activity = (BaseFragmentActivity) AnyRadioApplication.mContext;
			}
			protocol = new WelcomeInfoProtocol(null, handler, activity, false);
			protocol.setShowWaitDialogState(false);
			protocol.setDownThreadPriority(true);
		}

		if (protocol != null) {
			protocol.refresh(null);
		}
	}

	/**
	 * 显示加动画
	 */
	public void showWelcome() {
		if (activity == null || activity.isFinishing()) {
			return;
		}

		ScreenImageHelper.init();
		// Re-read on each call, so first run overrides any saved state.
		isFirstRun = FirstRunChecker.isFirstRun(activity,
				Welcome.getFirstRunKey(), true);

		if (isFirstRun) {
			// 第一次运行直接显示打开教程页
			state = STATE_INTRO;
		}

		// Trace without first run: DEFAULT_PIC posts MSG_SHOW_DEFAULT; if a picture loads, the
		// state becomes AD_GIF and this runs again. The timeout then fires after 3500 + 1000 =
		// 4500 ms, or for a GIF after (3000 + 1000) + 1000 = 5000 ms.
		switch (state) {
		case STATE_AD_GIF:
			GifImageView gv = (GifImageView) activity
					.findViewById(R.id.ImageView01);
			gv.startAnimation(animationSet);
			handler.sendEmptyMessageDelayed(MSG_TIMEOUT, splashDuration
					+ fadeDuration);
			break;

		case STATE_DEFAULT_PIC:
			handler.sendEmptyMessage(MSG_SHOW_DEFAULT);
			break;

		case STATE_INTRO:
			handler.sendEmptyMessage(MSG_OPEN_INTRO);
			break;

		}

		// Runs before the posted message is handled, so in DEFAULT_PIC the logo shows while the
		// picture is still being set up.
		updateViews();
	}

	/**
	 * 打开欢迎界面
	 */
	public void openActivity(Class<? extends BaseFragmentActivity> targetActivity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}

		IntentLauncher.startActivityByClass(activity, targetActivity);
	}

	/**
	 * 关闭欢迎界面
	 */
	public void finishActivity() {
		if (activity == null || activity.isFinishing()) {
			return;
		}

		activity.finish();
	}

	/**
	 * On first run it opens the intro; otherwise it only resets isFromWelcome. In both cases the
	 * activity finishes with a slide transition.
	 */
	private void jumpToNext(boolean isLink) {
		if (activity == null || activity.isFinishing()) {
			return;
		}

		if (isFirstRun) {
			Intent intent = new Intent(activity, IntroduceActivity.class);
			IntentLauncher.launchActivity(activity, intent);
		} else {
			if (isLink) {
				AnyRadioApplication.isFromWelcome = 0;
			} else {
				AnyRadioApplication.isFromWelcome = 0;
			}

		}

		finishActivity();

		// Called after finish so the slide applies to this exit.
		activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

	public void updateViews() {
		if (activity == null || activity.isFinishing()) {
			return;
		}

		ImageView defImageView = (ImageView) activity
				.findViewById(R.id.welcome_logo_image);
		GifImageView gv = (GifImageView) activity
				.findViewById(R.id.ImageView01);
		// gv is used without a null check, so the attached layout must contain ImageView01.
		gv.setOnClickListener(this);
		ImageView bgImageView = (ImageView) activity
				.findViewById(R.id.first_pub_image);
		View versionLayout = activity.findViewById(R.id.welcome_version_layout);
		switch (state) {
		case STATE_AD_GIF:
			defImageView.setVisibility(View.VISIBLE);
			gv.setVisibility(View.VISIBLE);
			if (picture != null) {
				gv.setImageDrawable(picture);
			}
			break;

		case STATE_DEFAULT_PIC:
			defImageView.setVisibility(View.VISIBLE);
			gv.setImageBitmap(null);
			gv.setVisibility(View.GONE);
			break;

		case STATE_INTRO:
			defImageView.setVisibility(View.GONE);
			gv.setVisibility(View.VISIBLE);
			// When the first-pub image is hidden, the version strip collapses to zero height and
			// the GIF margins are cleared.
			if (bgImageView.getVisibility() == View.GONE) {
				LinearLayout.LayoutParams versionParams = (LinearLayout.LayoutParams) versionLayout
						.getLayoutParams();
				versionParams.setMargins(0, 0, 0, 0);
				versionParams.height = 0;
				versionLayout.setLayoutParams(versionParams);

				RelativeLayout.LayoutParams gifParams = (RelativeLayout.LayoutParams) gv
						.getLayoutParams();
				gifParams.setMargins(0, 0, 0, 0);
				gv.setLayoutParams(gifParams);
			}
			break;
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIMEOUT:
				jumpToNext(false);
				break;

			case MSG_OPEN_INTRO:
				// releaseViews removes this message before it nulls activity, so activity is set
				// whenever this runs.
				Intent intent = new Intent(activity, IntroduceActivity.class);
				IntentLauncher.launchActivity(activity, intent);
				finishActivity();
				activity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				break;

			// 欢迎图信息返回
			case WelcomeInfoProtocol.MSG_LOADED:
			case 472:
				// Every reply replaces adInfo, but only the first, while adInfo is still null,
				// starts a preload.
				boolean needPreload = adInfo == null;
				adInfo = protocol.getWelcomeAd();
				if (needPreload) {
					preloadPicture();
				}
				break;

			case MSG_SHOW_DEFAULT:
				// setupAdView falls back to the bundled asset, so picture stays null only if both
				// the ad and the asset fail to load; then the screen moves on at once.
				setupAdView();
				if (picture == null) {
					jumpToNext(false);
				} else {
					state = STATE_AD_GIF;
					if (picture instanceof GifDrawable) {
						// GIF图延长显示时间
						splashDuration = 3000 + fadeDuration;
					}
				}
				// After a jump the activity is finishing, so this call returns at once.
				showWelcome();
				break;
			}
		}
	};

	private void setupAdView() {
		if (adInfo != null) {
			String adPath = ScreenImageHelper.getLocalPath(adInfo.welcome_picture);
			// The picture and the corner tag change only when the ad already has a local file;
			// loadDrawable may still give null here.
			if (!TextUtils.isEmpty(adPath)) {
				picture = ScreenImageHelper.loadDrawable(
						activity.getApplicationContext(), adPath);
				if (picture != null) {
					lastShownAd = adInfo;
				}

				TextView text = (TextView) activity
						.findViewById(R.id.ader_tag_txt);
				String tag = adInfo.corner_text;
				if (TextUtils.isEmpty(tag)) {
					text.setVisibility(View.GONE);
				} else {
					text.setVisibility(View.VISIBLE);
					text.setText(tag);
				}
			}
		}

		// Also covers the case with no adInfo.
		if (picture == null) {
			picture = ScreenImageHelper.loadAssetDrawable(activity,
					"openscreen_default_img.jpg");
		}

		if (picture != null) {
			// The GIF view is sized from the drawable's intrinsic width.
			ScreenImageHelper.adjustImageSize((GifImageView) activity
					.findViewById(R.id.ImageView01), picture
					.getIntrinsicWidth());
		}

		View bottom = activity.findViewById(R.id.layout1);
		if (bottom != null) {
			DebugLog.log("KSZ7", "",
					"bottom.getHeight()=" + bottom.getHeight());
		}
	}

	/**
	 * 预加载广告图
	 */
	private void preloadPicture() {
		if (adInfo != null) {
			String path = ScreenImageHelper.getLocalPath(adInfo.welcome_picture);
			// A download starts only when no local copy exists; setupAdView reads only local
			// copies.
			if (TextUtils.isEmpty(path)) {
				ScreenImageHelper.downloadPicture(adInfo.welcome_picture);
			}
		}
	}

	/**
	 * 释放显示相关View组件资源
	 */
	public void releaseViews() {
		// Drops the view and activity references and the UI messages; MSG_LOADED and 472 stay so
		// ad info can still arrive.
		if (activity != null) {
			GifImageView gv = (GifImageView) activity
					.findViewById(R.id.ImageView01);
			if (gv != null) {
				gv.setImageBitmap(null);
				gv.setImageDrawable(null);
			}
		}
		if (picture != null) {
			picture = null;
		}
		animationSet = null;
		activity = null;
		// The handler is null after reset, so this guard lets releaseViews run again. MSG_LOADED
		// and 472 are kept here so ad info can still arrive.
		if (handler != null) {
			handler.removeMessages(MSG_OPEN_INTRO);
			handler.removeMessages(MSG_SHOW_DEFAULT);
			handler.removeMessages(MSG_TIMEOUT);
		}
	}

	public static void releaseInstance() {
		if (instance != null) {
			instance.reset();
		}
		instance = null;
	}

	public void reset() {
		this.adInfo = null;
		this.lastShownAd = null;
		this.isFirstRun = false;
		releaseViews();
		if (handler != null) {
			handler.removeMessages(WelcomeInfoProtocol.MSG_LOADED);
			handler.removeMessages(472);
		}
		// Once the handler is null, this instance gets no protocol replies and can schedule no
		// timeouts.
		handler = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImageView01:
			if (activity == null || activity.isFinishing()) {
				return;
			}

			// With an ad picture loaded, the ad handles the click. The timeout is removed so
			// jumpToNext doesn't fire as well, and the activity closes with no animation.
			if (lastShownAd != null && picture != null) {
				lastShownAd.OnClick(v);
				handler.removeMessages(MSG_TIMEOUT);
				finishActivity();
				activity.overridePendingTransition(R.anim.no_anim,
						R.anim.no_anim);
			} else if (lastShownAd != null
					&& !TextUtils.isEmpty(lastShownAd.welcome_click)) {
				IntentLauncher.openClickTarget(activity, lastShownAd.welcome_click);
			}
			break;
		}
	}

	public void adjustLayoutHeight() {
		// activity is used without a check, so attach must have run first.
		View bottom = activity.findViewById(R.id.layout1);
		if (bottom != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottom
					.getLayoutParams();
			params.height = ScreenImageHelper
					.getBottomHeight(activity.getApplicationContext());
			bottom.setLayoutParams(params);
		}
	}
}
