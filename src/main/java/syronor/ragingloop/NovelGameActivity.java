/*
 * Runs the novel game in one fullscreen activity. onCreate installs a logging crash handler, loads
 * resources and the common save data, and places a ViewController inside a FrameLayout. The
 * lifecycle and focus callbacks then suspend, resume, save and release sound, cache and Koukoku
 * state in step with the screen. Static fields hold the current instance, the application context
 * and a main-thread Handler, so the static helpers (toasts, dialogs, package checks) rely on
 * onCreate having run first. Key presses go to the controller; progress, purchase, review and
 * survey dialogs are shown on the UI thread and branch on the running package name.
 */
package syronor.ragingloop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import syronor.ragingloop.model.MainModel;
import syronor.ragingloop.object.SaveData;

import static android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

/**
 * ノベルゲームのメインアクティビティクラス
 */
public class NovelGameActivity extends Activity
{
	/**
	 * Created in onCreate on the UI thread, so runnables posted through it run on the main thread;
	 * while it is null, showToast and the dialog helpers post nothing.
	 */
	public static Handler handler;
	/**
	 * The only view put into layout by onCreate; it receives focus changes, pause on destroy, key
	 * presses and queued tasks.
	 */
	public ViewController controller;
	/**
	 * Root content view; addFrameView inserts at index 0, so added views are drawn beneath the
	 * controller.
	 */
	FrameLayout layout;
	/**
	 * One progress dialog shared by both showProgress overloads and removeProgress; each new show
	 * dismisses the previous one, so at most one is open at a time.
	 */
	private ProgressDialog pd;
	/**
	 * Spinner opened after a purchase is confirmed; onResume dismisses it when the activity comes
	 * back to the front.
	 */
	private ProgressDialog waitDialog;
	boolean reviewFlag = false;

	/**
	 * Set in onCreate and onResume and cleared in onDestroy; getActivity returns it, and it is
	 * null between a destroy and the next create.
	 */
	private static NovelGameActivity myInstance;
	/**
	 * Application context, which outlives any single activity; the package-name checks read it.
	 */
	private static Context context;

	/**
	 * isAusp, isSugotoku, isAppPass and isTeikoku compare the running package name with these
	 * constants for exact equality.
	 */
	public static final String GPLAY_PACKAGE_NAME         = "syronor.ragingloop";
	public static final String GPLAY_PREMIUM_PACKAGE_NAME = "syronor.raginglooppremium";
	public static final String TEIKOKU_PREMIUM_PACKAGE_NAME = "syronor.raginglooppremium.teikoku";
	public static final String MOBIROO_PACKAGE_NAME = "com.mobiroo.n.syronor.raginglooppremium";
	public static final String AUSP_PACKAGE_NAME = "syronor.raginglooppremium.ausp";
	public static final String SUGOTOKU_PACKAGE_NAME = "syronor.raginglooppremium.sugotoku";

	public enum Market
	{
		Google, Teikoku, Ausp
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // Logs the message, if there is one, then passes the exception on to the process-wide
        // default handler that this one replaced.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if(e.getMessage()!=null) {
                    NLog.e("Uncaught Exception", e.getMessage());
                }
                if(defaultHandler != null)defaultHandler.uncaughtException(t, e);
            }
        });
		// Assigned before the rest of setup so getActivity and getContext already return values
		// for everything onCreate calls afterwards.
		myInstance = this;
		context = this.getApplicationContext();
		// The no-title feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Resource.getInstance(getApplicationContext());
		SoundResource.getInstance(getApplicationContext());
		// Makes the volume keys adjust the music stream instead of the ringer while this activity
		// is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		handler = new Handler();
		layout = new FrameLayout(this);
		controller = new ViewController(this);
		layout.addView(controller);
		setContentView(layout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Immersive flags need API 19; UiChangeListener also checks the level, so direct calls on
		// older devices do nothing.
		if (android.os.Build.VERSION.SDK_INT >= 19){
			UiChangeListener();
		}
		// SaveData gets its context before loadCommon reads the shared settings; Koukoku is
		// initialized last because it takes the controller created above.
		SaveData.init(this);
		SaveData.loadCommon();
		SoundResource.setVolume(-1);
		Koukoku.Initialize(this, controller);
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		// Runs on every start, so analytics restart each time the activity becomes visible again.
		Koukoku.startAnalytics(getActivity());
	}

	public void UiChangeListener() {
		if (android.os.Build.VERSION.SDK_INT < 19)
			return;
		final View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(
				SYSTEM_UI_FLAG_LAYOUT_STABLE
						| SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| SYSTEM_UI_FLAG_FULLSCREEN
						| SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		// Re-applies the same flag set as the initial call, including the sticky immersive bit,
		// whenever the fullscreen bit is cleared, for example after the user swipes the system
		// bars in.
		decorView
				.setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int i) {
						// 全画面表示が解除されたら元に戻す
						if (( i & SYSTEM_UI_FLAG_FULLSCREEN ) == 0 ) {
							decorView.setSystemUiVisibility (
									SYSTEM_UI_FLAG_LAYOUT_STABLE
											| SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
											| SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
											| SYSTEM_UI_FLAG_HIDE_NAVIGATION
											| SYSTEM_UI_FLAG_FULLSCREEN
											| SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
						}
					}
				});
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// デバッグ用intent
		debugScript(intent);
		super.onNewIntent(intent);
	}

	/**
	 * Works only when isDebug reports a debug build. An intent carrying a data URI queues a
	 * controller task that builds a fresh MainModel, jumps it to that URI and switches the scene
	 * to it; intents without data are ignored.
	 */
	private void debugScript(Intent intent)
	{
		if (!isDebug(getApplicationContext()))
		{
			return;
		}
		final Uri uri = intent.getData();
		if (uri != null)
		{
			NLog.d("TAG", uri.toString());
			controller.addTask(controller.new SimpleTask(0)
			{
				@Override
				public void run(Object arg)
				{
					showToast("デバッグ用スクリプトを読み込みます");
					MainModel model = new MainModel(getApplicationContext(), controller);
					model.jump(uri, "");
					controller.changeScene(model, true);
					controller.setColor(0, 0, 0);
				}
			});
		}
	}

	@Override
	protected void onPause()
	{
		// Suspends sound and writes the common save data before clearing the cache, so settings
		// are saved each time the activity leaves the foreground.
		SoundResource.onSuspend();
		SaveData.saveCommon();
		Resource.clearChache();
		Koukoku.onPause(this);
		super.onPause();
	}

	/**
	 * Focus drives sound as well: a dialog or overlay that takes focus suspends audio even while
	 * the activity stays resumed, and regaining focus resumes it.
	 */
	public void onWindowFocusChanged(boolean hasFocus)
	{
		controller.onWindowFocusChanged(hasFocus);
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
			SoundResource.onResume();
		else{
			SoundResource.onSuspend();
		}

	}

	@Override
	protected void onResume()
	{
		// Reassigned here as well, so getActivity points at whichever instance most recently came
		// to the front.
		myInstance = this;
		super.onResume();
		if(waitDialog!=null){
			waitDialog.dismiss();
		}
		// Resumes sound only if the window already has focus; otherwise onWindowFocusChanged
		// resumes it once focus arrives.
		if (hasWindowFocus())
		{
			SoundResource.onResume();
		}
		// reviewFlag is set only by the review dialog's positive button just before goReview
		// leaves the app, so this runs on the first resume after returning; clearing it first
		// keeps the thanks dialog to a single showing.
		if(reviewFlag){
			reviewFlag = false;
			SaveData.episodeAppendix = true;
			SaveData.saveCommon();
			showDialog("ありがとうございました！ \nレビューはタイトル画面の「レビュー」ボタンから、いつでも書き直しに行けます。");
		}
		Koukoku.onResume(this);
		Koukoku.querySyronorCount(this);

	}

	@Override
	protected void onDestroy()
	{
		// Pauses the controller and clears the static instance before releasing the cache and
		// sounds.
		NLog.d("novel", "end");
		controller.onPause();
		myInstance = null;
		Resource.clearChache();
		SoundResource.clear();
		Koukoku.onDestroy(this);
		super.onDestroy();
	}

	/**
	 * Queues r on the main thread through the shared handler, which onCreate creates.
	 */
	public static void post(Runnable r)
	{
		handler.post(r);
	}


	public void addFrameView(View view)
	{
		layout.addView(view, 0);
	}
	public void removeFrameView(View view)
	{
		layout.removeView(view);
	}

	/**
	 * Can be called from any thread; myInstance is read when the runnable runs, not when the toast
	 * is queued.
	 */
	public static void showToast(final String message)
	{
		if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(myInstance, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * The builder is made on the calling thread with the current myInstance; only create and show
	 * are posted to the main thread.
	 */
	public static void showDialog(String message)
	{
		final AlertDialog.Builder ab = new AlertDialog.Builder(myInstance);
		ab.setMessage(message);
		ab.setTitle("");
		ab.setPositiveButton("OK", null);
		if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					ab.create().show();
				}
			});
		}
	}
	/**
	 * The choice is stored in SaveData.lowTexture and saved at once; the dialog stays cancelable,
	 * so dismissing it with back leaves the setting as it was.
	 */
	public static void showLowmemoryDialog(){
		AlertDialog.Builder ab = new AlertDialog.Builder(myInstance);
		ab.setMessage("お使いの端末はメモリ容量が少ないため、 低画質モードでの起動をおすすめします。（高画質を選ぶと、動作が固まるなど挙動が不安定になる場合があります） ");
		ab.setTitle("");
		ab.setPositiveButton("低画質(推奨)", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				SaveData.lowTexture = true;
				SaveData.saveCommon();
			}
		});
		ab.setNegativeButton("高画質", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				SaveData.lowTexture = false;
				SaveData.saveCommon();
			}
		});
		if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					ab.create().show();
				}
			});
		}
	}


	/**
	 * 処理中のプログレスダイアログを表示する関数<br>
	 * AsyncTask#doInBackgroundのやり直しタイプ
	 * @param post 実行したい処理
	 */
	public void showProgress(final String message, final Runnable post)
	{
		// onPreExecute opens the dialog on the UI thread, doInBackground runs post on a worker
		// thread, and onPostExecute dismisses the dialog. post therefore must not touch views. A
		// new AsyncTask is built on each call because a task can execute only once.
		final AsyncTask aTask = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected void onPreExecute()
			{
				if(pd!=null){
					pd.dismiss();
				}
				pd = new ProgressDialog(NovelGameActivity.this);
				pd.setMessage(message);
				pd.setCancelable(false);
				pd.show();
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params)
			{
				post.run();
				return null;
			}
			@Override
			protected void onPostExecute(Void v)
			{
				if(pd!=null){
					pd.dismiss();
				}
				pd = null;
				super.onPostExecute(v);
			}
		};
		// AsyncTask has to be started from the main thread, so execute is posted through
		// runOnUiThread and this method can be called from any thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				aTask.execute(new Void[]{null});
			}
		});
	}
	/**
	 * 非同期処理用プログレスダイアログを表示する関数<br>
	 * 開始のみ
	 */
	public void showProgress(final String message)
	{
		// Opens the dialog only; the caller must later call removeProgress to close it.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (pd != null) {
					pd.dismiss();
				}
				pd = new ProgressDialog(NovelGameActivity.this);
				pd.setMessage(message);
				pd.setCancelable(false);
				pd.show();
			}
		});
	}
	/**
	 * 非同期処理用プログレスダイアログを非表示にする関数<br>
	 * 終了のみ
	 */
	public void removeProgress()
	{
		// Posted to the UI thread; when no dialog is showing, the call only sets the field to
		// null.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(pd!=null){
					pd.dismiss();
				}
				pd = null;
			}
		});
	}

	@Override
	public void onLowMemory()
	{
		// The toast appears only in debug builds, but the cache is cleared in every case.
		if(isDebug(getApplicationContext())) {
			showToast("メモリ不足です！");
		}
		Resource.clearChache();
		super.onLowMemory();
	}

	public static boolean isDebug(Context context) {
		return Koukoku.isDebug(context);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back, menu, camera, D-pad centre, Enter and the four arrows go to the controller and
		// return false without calling super.onKeyDown; centre and Enter both map to onCenterKey.
		// Other keys go to super, and any exception is logged and reported as false.
		try
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				if (controller != null){
					controller.onBackKey();
				}
				return false;
			}
			if (keyCode == KeyEvent.KEYCODE_MENU)
				{
					if (controller != null){
						controller.onMenuKey();
					}
					return false;
				}
			else if (keyCode == KeyEvent.KEYCODE_CAMERA)
				{
					if (controller != null){
						controller.onCameraKey();
					}
					return false;
				}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
					{
						if (controller != null){
							controller.onCenterKey();
						}
						return false;
					}
			else if (keyCode == KeyEvent.KEYCODE_ENTER)
					{
						if (controller != null){
							controller.onCenterKey();
						}
							return false;
						}
				else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
							{
								if (controller != null){
									controller.onArrowKey(IArrowKeyListener.Direction.UPKEY);
								}
								return false;
							}
					else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
					{
						if (controller != null){
							controller.onArrowKey(IArrowKeyListener.Direction.DOWNKEY);
						}
						return false;
					}
					else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
					{
						if (controller != null){
							controller.onArrowKey(IArrowKeyListener.Direction.LEFTKEY);
						}
						return false;
					}
				else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				{
					if (controller != null){
						controller.onArrowKey(IArrowKeyListener.Direction.RIGHTKEY);
					}
					return false;
				}
			return super.onKeyDown(keyCode, event);
		}
		catch (Exception e)
		{
			NLog.printStackTrace(e);
			return false;
		}
	}
	/**
	 * モーダルでの課金ダイアログを表示
	 * @param id 課金アイテムID
	 */
	public void purchase(final String id)
	{
		// An empty id does nothing. "check" shows check_dialog with an empty id. A package name
		// containing "teikoku" gets teikoku_dialog, and every other package gets gplay_dialog.
		if(id.equals("")){
			return;
		}else{
			if (id.equals("check")){
				buyDialog(getString(R.string.check_dialog), "");
			}
			else if(getPackageName().contains("teikoku")) buyDialog(getString(R.string.teikoku_dialog), id);
			else{
				buyDialog(getString(R.string.gplay_dialog), id);
			}
		}
	}
	/**
	 * Confirming only logs the id and opens the network wait spinner, which onResume dismisses;
	 * the builder is shown through runOnUiThread so callers on other threads can use it.
	 */
	public void buyDialog(String message, final String id){
		final AlertDialog.Builder ad = new AlertDialog.Builder(this);

		ad.setTitle("確認").setCancelable(false).setMessage(message)
				.setPositiveButton("進む", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						NLog.d("", "購入開始"+id);
						waitDialog = new ProgressDialog(NovelGameActivity.this);
						waitDialog.setMessage("ネットワーク接続中...");
						waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						waitDialog.show();
						if(id!=null) NLog.d("NovelGameActivity:buyDialog", id);
					}
				}).setNegativeButton("閉じる", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).create();

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ad.show();
			}
		});
	}
	/**
	 * Not shown for the AppPass, Sugotoku, Ausp or Teikoku packages. The positive button saves the
	 * review flags, sends an analytics event whose label depends on fromtitle, and then leaves for
	 * the store.
	 */
	public void reviewDialog(final boolean fromtitle){
		if(isAppPass()
				||isSugotoku()
				||isAusp()
				||isTeikoku()) return;
		final AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("レビューを書く").setMessage("マーケットでレビューを書いてみませんか？\nお寄せいただいたご意見やご感想は、\nより良い作品を作るのにとても役立ちます！")
				.setPositiveButton("レビューを書く", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						reviewFlag = true; // このフラグは返ってきたときのダイアログ表示用
						SaveData.episodeAppendix = true;
						SaveData.reviewCheck = true;
						SaveData.saveCommon();
						if(fromtitle){
							Koukoku.sendAnalytics("RL_review", "RL_go_review", "review_title", 1);
						}else{
							Koukoku.sendAnalytics("RL_review", "RL_go_review", "review_dialog", 1);
						}
						goReview();
					}
				}).setNegativeButton("今は書かない", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// 自動でついているので対応無し
					}
				});
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ad.show();
			}
		});
	}
	/**
	 * アプリのレビューにジャンプ
	 *
	 */
	public void goReview(){
		Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	/**
	 * アンケートダイアログ出力
	 */
	public void enquateDialog(){
		// Skipped for the AppPass package; the Ausp package gets an extra notice line, and the
		// dialog cannot be cancelled, so the user must pick one of the buttons.
		if(isAppPass()) return;
		final AlertDialog.Builder ad = new AlertDialog.Builder(this);
		final String message;
        if(getContext().getPackageName().equals(AUSP_PACKAGE_NAME))
			message = "読了おめでとうございます！アンケートでは本作の感想などを詳しくうかがっております。よりよい制作のため、ぜひお力をお貸し下さい！「ＯＫ」を選ぶとアンケートページにジャンプします（ブラウザが開きます)\n"
					+"※この先はauスマートパス外のサイトです※";
		else
			message = "読了おめでとうございます！アンケートでは本作の感想などを詳しくうかがっております。よりよい制作のため、ぜひお力をお貸し下さい！「ＯＫ」を選ぶとアンケートページにジャンプします（ブラウザが開きます）  ";
		ad.setTitle("アンケートにご協力を！").setCancelable(false).setMessage(message)
				.setPositiveButton("ＯＫ", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						goEnquete();
					}
				}).setNegativeButton("もどる", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// 自動でついているので対応無し
					}
				});
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ad.show();
			}
		});
	}
	/**
	 * 自社アンケートの転送処理
	 *
	 */
	public void goEnquete(){
		// Opens a fixed survey page through an ACTION_VIEW intent in a new task.
		Uri uri = Uri.parse("https://www.publisher.example/sp/games/rl/ja/ingame/sp_pc/enqu.html?enqu_id=eq0005");


		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	public static NovelGameActivity getActivity()
	{
		return myInstance;
	}

	public static Context getContext()
	{
		return context;
	}

	/**
	 * Reads versionName from the PackageManager entry for the current activity's package.
	 */
	public static String getVersionString()
	{
		PackageInfo info = null;
		try
		{
			info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
		}
		catch (Exception e)
		{
			NLog.printStackTrace(e);
		}
		return info.versionName;
	}

	public static boolean isPremium()
	{
		// A substring match. Every premium variant matches, including the Teikoku, AUSP, Sugotoku
		// and com.mobiroo... packages; "syronor.ragingloop" does not.
		return context.getPackageName().contains("premium");
	}
	/**
	 * These checks use exact matches, unlike isPremium: for example, "syronor.raginglooppremium"
	 * matches none of these four but does satisfy isPremium.
	 */
	public static boolean isAusp()
	{
		return context.getPackageName().equals(AUSP_PACKAGE_NAME);
	}
	public static boolean isSugotoku()
	{
		return context.getPackageName().equals(SUGOTOKU_PACKAGE_NAME);
	}
	public static boolean isAppPass()  {
		return context.getPackageName().equals(MOBIROO_PACKAGE_NAME);
	}
	public static boolean isTeikoku()
	{
		return context.getPackageName().equals(TEIKOKU_PREMIUM_PACKAGE_NAME);
	}

	/**
	 * GET_META_DATA is passed so metaData is filled in; the result is the "appID" string entry of
	 * the application's manifest meta-data.
	 */
	public String getAppIdString()
	{
		ApplicationInfo info = null;
		try
		{
			info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			NLog.printStackTrace(e);
		}
		return info.metaData.getString("appID");
	}


}
