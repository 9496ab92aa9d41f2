package syronor.ragingloop;

import android.app.Activity;
import android.view.KeyEvent;

public class SyronorAuthActivity extends Activity {

	private static String GPLAY_PACKAGE_NAME = "syronor.ragingloop";
	private static String GPLAY_PREMIUM_PACKAGE_NAME = "syronor.raginglooppremium";
	private static String AUSP_PACKAGE_NAME = "syronor.raginglooppremium.ausp";
	private static String SUGOTOKU_PACKAGE_NAME = "syronor.raginglooppremium.sugotoku";
	private static String TEIKOKU_PREMIUM_PACKAGE_NAME = "syronor.raginglooppremium.teikoku";

	@Override
	public void onResume() {
		super.onResume();

		// Installed on every resume: logs the message of an uncaught exception, then passes it on
		// to the handler it replaced, so the process still ends as it would without it.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				NLog.e("Uncaught Exception", ex.getMessage());
				if(defaultHandler != null)defaultHandler.uncaughtException(thread, ex);
			}

		});
		startActivity(Koukoku.authNext(this));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back key-down finishes the activity; other Back actions are consumed.
			if (action == KeyEvent.ACTION_DOWN) {
				finish();
				return false;
			} else {
				// ACTION_DOWNじゃないかぎり取得しない
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onPause() {
		// Finishes whenever paused, so this activity never stays in the back stack.
		finish();
		super.onPause();
	}
}
