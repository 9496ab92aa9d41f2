/*
 * Runs the startup sequence frame by frame: a centered logo, a fade to black, a caution screen,
 * and then the title scene. onInitialize prepares the logo, the fade overlay and save-related
 * state; internalFrame advances one counter per frame and fires each step at fixed counts. next()
 * checks the package signature hash, loads common save data and starts either the opening video or
 * the title. A flag stops next() from running twice.
 */
package syronor.ragingloop.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import syronor.ragingloop.Button;
import syronor.ragingloop.Koukoku;
import syronor.ragingloop.ModelBase;
import syronor.ragingloop.NLog;
import syronor.ragingloop.NovelGameActivity;
import syronor.ragingloop.Resource;
import syronor.ragingloop.SoundResource;
import syronor.ragingloop.Sprite;
import syronor.ragingloop.Texture;
import syronor.ragingloop.ViewController;
import syronor.ragingloop.object.SaveData;
import syronor.ragingloop.tween.Easing;
import syronor.ragingloop.tween.FadeTo;
import syronor.ragingloop.tween.Tween;

/**スプラッシュを表示するクラス */
public class SplashModel extends ModelBase {

	private Sprite logo;
	private Sprite black;
	private Sprite toast;
	private Button adSprite;
	private Tween tween;

	private boolean ad;
	private int count;
	private boolean nextFlag;
	private boolean checkFlag;

	/** 正規の署名の SHA-256 ハッシュ */
	public static final byte[] syronorSignature = new byte[]{
		0x17, 0x52, (byte)0xe0, 0x36, (byte)0x8b, (byte)0xb8, (byte)0xd8, 0x0f,
		0x27, 0x09, 0x01, 0x10, (byte)0xab, 0x66, (byte)0xd7, 0x7b,
		(byte)0x85, 0x6f, (byte)0xb1, (byte)0x83, (byte)0xd1, (byte)0xa7, (byte)0xfc, (byte)0xaa,
		(byte)0x9c, 0x7e, 0x25, (byte)0xb7, (byte)0xb0, 0x08, (byte)0xe6, 0x2d
	};

	public SplashModel(Context context, ViewController controller) {
		super(context, controller);
		nextFlag = false;
		checkFlag = false;
	}

	/**
	 * パッケージの署名が正規のものか確認する
	 */
	public static boolean checkSignature(Context context) {
		byte[] packageSignature = getSignature(context);
		// A null hash, returned when the lookup fails, never equals the stored array, so the check
		// fails.
		if(Arrays.equals(packageSignature, syronorSignature)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * パッケージの最初の署名の SHA-256 ハッシュを取得する
	 */
	public static byte[] getSignature(Context context) {
		try {
			Signature[] signatures = context.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							PackageManager.GET_SIGNATURES).signatures;
			// Only the first signer is hashed; a package with no signatures hashes the bytes of an
			// empty string. getBytes uses the platform default charset.
			String sigString = signatures.length > 0 ? signatures[0].toCharsString() : "";
			MessageDigest m = MessageDigest.getInstance("SHA-256");
			return m.digest(sigString.getBytes());
		} catch (PackageManager.NameNotFoundException e) {
			NLog.printStackTrace(e);
		} catch (NoSuchAlgorithmException e) {
			NLog.printStackTrace(e);
		}
		return null;
	}

	@Override
	public void onInitialize() {
		tween = new Tween();

		Texture logoTexture = Resource.texture("logo_large");
		// Centers the logo on a 1280x720 layout, e.g. a 600-wide texture gets x = (1280 - 600) / 2
		// = 340.
		logo = new Sprite((1280 - logoTexture.getWidth()) / 2,
				(720 - logoTexture.getHeight()) / 2,
				logoTexture, 50);
		add(logo);

		black = new Sprite(0, 0, Resource.texture("black"), 100);
		black.setAlpha(0);
		black.scaleValueX = 80;
		black.scaleValueY = 80;
		add(black);

		// White controller color for the logo phase; it switches to black when the caution screen
		// appears at count 75.
		controller.setColor(1f, 1f, 1f);

		if(NovelGameActivity.isPremium()) {
			SaveData.activatePremiumExtra();
		}

		ChartSelectModel.loadCurrentpoint(context);
		ad = true;

		super.onInitialize();
	}

	@Override
	public void onActivate() {
		// 35 MiB is 36,700,160 bytes; a heap limit below that shows the low-memory dialog.
		if(Runtime.getRuntime().maxMemory() < 35L * 1024 * 1024) {
			NovelGameActivity.showLowmemoryDialog();
		}

		super.onActivate();
	}

	@Override
	public void internalFrame() {

		// At 75, after the fade-in started at 60, the caution screen and animated indicator are
		// shown, the overlay fades out again and the logo is removed.
		if(count == 75) {
			adSprite = new Button(0, 0, Resource.texture("caution", "jpg"),
					50) {
				@Override
				public void onClicked() {
					// Clicks count only from 90, fifteen frames after the caution appears, until
					// 3000. A click at count 200 sets count to 3000 and fades the caution out;
					// fifteen frames later count reaches 3015 and next() runs. With no click,
					// next() runs once the counter itself reaches 3015.
					if(count >= 90 && count < 3000) {
						if(nextFlag) return;
						count = 3000;
						FadeTo fadeOut = new FadeTo(adSprite, 1, 0, 15, new Easing.Linear());
						tween.add(fadeOut);
						super.onClicked();
					}
				}
			};
			add(adSprite);

			controller.setColor(0, 0, 0);

			toast = new Sprite(controller.screenRight() - 107,
					controller.screenBottom() - 109,
					Resource.texture("a01_1"),
					550);
			toast.setAnimation(new Texture[]{
					Resource.texture("a01_1"), Resource.texture("a01_2"),
					Resource.texture("a01_3"), Resource.texture("a01_4")}, 6);
			add(toast);

			FadeTo fadeOut = new FadeTo(black, 1, 0, 15, new Easing.Linear());
			tween.add(fadeOut);

			logo.remove();
		}

		if(count == 60) {
			FadeTo fadeTo = new FadeTo(black, 0, 1, 15, new Easing.Linear());
			tween.add(fadeTo);
		}
		// Both the click path and the timeout path end here, so next() is reached at a single
		// count.
		if(count == 3015) {
			next();
		}

		tween.internalFrame();
		++count;

		super.internalFrame();
	}

	/**
	 * スプラッシュから次に進むときに呼ぶ
	 */
	void next() {
		// Unless the build is a debug build or isSugotoku() is true, a signature hash that does
		// not match ends the process before any scene change.
		if(!checkSignature(NovelGameActivity.getContext())
				&& !NovelGameActivity.isDebug(NovelGameActivity.getContext())
				&& !NovelGameActivity.isSugotoku()) {

			System.exit(0);
		}
		// Guards against a second call, which would stop the BGM and change scene again.
		if(nextFlag) return;
		nextFlag = true;

		SoundResource.stopBGM();
		SaveData.loadCommon();
		logo.remove();
		if(adSprite != null) adSprite.remove();
		if(black != null) black.remove();
		if(logo != null) logo.remove();
		// The opening-video setting picks whether TitleModel comes after OP.mp4 or directly.
		if(SaveData.opening) {
			controller.showVideoView("OP.mp4", new TitleModel(context, controller));
		} else {
			controller.changeScene(new TitleModel(context, controller));
		}
		Koukoku.sendAnalytics("RL_version", "send_versionName",
				NovelGameActivity.getVersionString(), 1L);
	}

	@Override
	public void onCenterKey() {
		// The center key acts as a click on the caution screen, with the same count window.
		if(adSprite != null) {
			adSprite.onClicked();
		}

		super.onCenterKey();
	}
}
