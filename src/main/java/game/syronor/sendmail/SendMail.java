/*
 * Shows a support dialog whose text and button labels are string resources looked up by name at
 * runtime. The inquiry button opens a mail app with a body of app and device details, FAQ opens a
 * browser at a URL resource, and cancel does nothing. Each resource key used must exist in the
 * app's strings, because a missing one makes getString throw.
 */
package game.syronor.sendmail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

/**
 * 不具合メールに関するクラス
 */
public class SendMail {

	/**
	 * お問い合わせダイアログ表示
	 * 
	 * @param context
	 *            コンテキスト
	 * @param appID
	 *            アプリごとにユニークのID
	 */
	public static void otoiawase(Context context, String appID, String purchaseID) {
		// Only forwards to dialog; nothing is sent until the user taps the inquiry button.
		dialog(context, appID, purchaseID);
	}

	/**
	 * メール送信
	 * 
	 * @param context
	 * @param appID
	 * @param purchaseID
	 */
	private static final void send(Context context, String appID,
			String purchaseID) {

		// The body is built in order: the resource text, then one "Key:value" line each for
		// Package, AppID, Version, Device and OS, then a blank line.
		StringBuffer message = new StringBuffer();
		// Any exception while building the body appends its text instead, so the mail still opens
		// with whatever was built so far, including when sm_mail_body is missing.
		try {
			// ##############ここから本文######################
			// 本文(strings.xmlから取得)
			message.append(getString(context, "sm_mail_body"));
			// アプリケーションパッケージ
			String key = "Package";
			String value = context.getPackageName();
			message.append(key + ":" + value + "\n");
			// アプリケーションID
			key = "AppID";
			value = appID;
			message.append(key + ":" + value + "\n");
			// アプリケーションバージョン
			key = "Version";
			// Version stays empty if the package lookup fails; a null versionName is appended as
			// the text "null" by string concatenation.
			String version = "";
			PackageManager pm = context.getPackageManager();
			try {
				PackageInfo packageInfo = pm.getPackageInfo(
						context.getPackageName(), PackageManager.GET_ACTIVITIES);
				version = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			value = version;
			message.append(key + ":" + value + "\n");
			// 端末
			key = "Device";
			value = android.os.Build.MODEL;
			message.append(key + ":" + value + "\n");
			// OSバージョン
			key = "OS";
			value = android.os.Build.VERSION.RELEASE;
			message.append(key + ":" + value + "\n");
			message.append("\n");

		} catch (Exception e) {
			message.append(e.toString());
		}
		// ##############本文ここまで######################

		// ##############メール送信処理######################
		Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
		// ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps, and the
		// recipient comes from EXTRA_EMAIL.
		mailIntent.setData(Uri.parse("mailto:"));

		// The model is bracketed and joined to the app label with no space, e.g. model "ABC-1" and
		// label "Game" give "(ABC-1)Game".
		String subject = "(" + android.os.Build.MODEL + ")"
				+ getApplicationName(context);

		mailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "support@mail.example" });
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		mailIntent.putExtra(Intent.EXTRA_TEXT, message.toString());

		// NEW_TASK is needed because the context may not be an Activity, and a non-Activity
		// context cannot start an activity without it.
		mailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mailIntent);
	}

	/**
	 * ダイアログ表示
	 * 
	 * @param context
	 *            コンテキスト
	 * @param appId
	 *            アプリ毎にユニークに設定されたIDです
	 */
	public static void dialog(final Context context, final String appId,
			final String purchaseId) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(getString(context, "sm_dialog_body"));
		// 問い合わせボタン
		builder.setPositiveButton(getString(context, "sm_button_inquiry"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 問い合わせ送信
						send(context, appId, purchaseId);
					}

				});
		// FAQボタン
		builder.setNeutralButton(getString(context, "sm_button_faq"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						launchBrowser(context);
					}
				});
		// キャンセルボタン
		builder.setNegativeButton(getString(context, "sm_button_cancel"),
				new DialogInterface.OnClickListener() {
					// The dialog still closes on cancel, because AlertDialog buttons dismiss it
					// after their listener runs.
					public void onClick(DialogInterface dialog, int which) {
						// 何もしない
					}
				});

		// runOnUiThread runs the block at once if already on the UI thread, otherwise it posts it;
		// the builder is only configured on the calling thread.
		if (context instanceof Activity) {
			// Activityの場合は、メインスレッド上でUIの処理が必要なので、runOnUiThreadにて実行
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog alertDialog = builder.create();
					alertDialog.show();

				}
			});
		} else {
			// Activity以外はそのまま実行
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	/**
	 * ブラウザ起動
	 */
	private static final void launchBrowser(Context context) {

		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(getString(context, "sm_faq_url")));

		// NO_HISTORY keeps the browser screen off the back stack once the user leaves it.
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		context.startActivity(browserIntent);

	}

	/**
	 * アプリケーションの名前を取得します
	 * 
	 * @param context
	 * @return
	 */
	public static final String getApplicationName(Context context) {
		/** アプリケーションの名前を取得 */
		String name = "";
		PackageManager packageManager = context.getPackageManager();
		try {
			// Returns the manifest label, or an empty string if the package lookup fails.
			name = packageManager.getApplicationLabel(
					packageManager.getApplicationInfo(context.getPackageName(), 0))
					.toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return name;
	}

	private static String getPurchaseID(Context context) {
		String ret = "";

		return ret;

	}

	/**
	 * 文字列を取得します
	 * 
	 * @param context
	 * @param key
	 *            キー
	 * @return
	 */
	private static String getString(Context context, String key) {
		// getIdentifier returns 0 for an unknown key, and getString(0) then throws
		// Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(key,
				"string", context.getPackageName()));
	}
}
