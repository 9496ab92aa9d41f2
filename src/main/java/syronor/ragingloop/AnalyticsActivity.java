/*
 * A pass-through screen: each time it resumes, it starts DownloadActivity and finishes itself.
 * Back is swallowed so the user cannot leave during the hop.
 */
package syronor.ragingloop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

public class AnalyticsActivity extends Activity{
	AlertDialog dia;
	@Override
	protected void onResume() {
		super.onResume();
		next();
	}

	void next(){
		if(getApplicationContext().getPackageName().equals("syronor.ragingloop")||
				getApplicationContext().getPackageName().equals("syronor.raginglooppremium")){
		}
		Intent nextAct = new Intent();
		nextAct.setClass(getApplicationContext(), DownloadActivity.class);
		startActivity(nextAct);
		finish();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back key-up events are consumed and key-down returns false without calling
				// super, so no Back press reaches the default handling.
				if (action != KeyEvent.ACTION_DOWN) {
					return true;
				}
				return false;
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * トラッキング
	 */
	public static void partyTrack(String event,int yen){
		// Returns at once while NovelGameActivity has no context yet, so getPackageName is never
		// called on null.
		if(NovelGameActivity.getContext()==null){
			return;
		}
		if(NovelGameActivity.getContext().getPackageName().equals("syronor.ragingloop")||
				NovelGameActivity.getContext().getPackageName().equals("syronor.raginglooppremium")){
		}
	}
	/**
	 * アナリティクス用ダイアログ
	 */
	public void analyticsDialog(){
		
	}
}
