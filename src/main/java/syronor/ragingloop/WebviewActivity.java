/*
 * A full-screen activity that shows help HTML in a WebView. onCreate picks a raw resource by
 * package name, reads it into a string and loads it. The close button and the back key both go
 * through close(), which brings back the activity given to showWebview if there was one, and
 * otherwise finishes.
 */
package syronor.ragingloop;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WebviewActivity extends Activity  {

	private static Activity activity;
	/**
	 * Stores the caller statically so close() can relaunch its class; NO_HISTORY keeps this screen
	 * out of the back stack once the user leaves it.
	 */
	public static final void showWebview(Activity parent) {
		activity = parent;
		Intent intent = new Intent(parent, WebviewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		parent.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    // requestWindowFeature has to come before setContentView, otherwise the platform rejects
	    // it.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

	    setContentView(R.layout.webview_activity);
	    
	    android.widget.Button close = findViewById(R.id.webview_close);
	    close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
	    
	    WebView webview = findViewById(R.id.help_webview);
	    Resources rs = getResources();

		InputStream raws;

		// These three package names get the help_ausp page; every other package gets help.
		if (NovelGameActivity.getContext().getPackageName().equals("syronor.raginglooppremium.ausp")
				|| NovelGameActivity.getContext().getPackageName().equals("syronor.raginglooppremium.sugotoku")
				|| NovelGameActivity.getContext().getPackageName().equals("com.mobiroo.n.syronor.raginglooppremium")) {
			raws = rs.openRawResource(R.raw.help_ausp);
		} else {
			raws = rs.openRawResource(R.raw.help);
		}
	    // Reads the resource line by line, adding a newline back after each line. A read error is
	    // ignored and leaves only the text read so far.
	    BufferedReader br = new BufferedReader(new InputStreamReader(raws));
	    StringBuffer str = new StringBuffer();
	    try {
	    	for (String s = br.readLine(); s != null; s = br.readLine()) {
	    	   str.append(s + "\n");
	    	}
	    	br.close();
	    } catch (IOException e) {
	    }
	    
	    PackageManager pm = getApplicationContext().getPackageManager();
	    try {
	    	pm.getApplicationInfo(this.getPackageName(), 0);
	    }catch (PackageManager.NameNotFoundException e) {
	    }
	    
	    String data = str.toString(); 

	    // From API 26 the HTML goes through loadDataWithBaseURL with no base URL; older versions
	    // use loadData with the same MIME type and encoding.
	    if (Build.VERSION.SDK_INT >= 26) {
			webview.loadDataWithBaseURL(null, data,
					"text/html; charset=utf-8", "utf-8", null);
		} else {
			webview.loadData(data, "text/html; charset=utf-8", "utf-8");
		}
	}
	
	/**
	 * CLEAR_TOP with NEW_TASK brings the stored activity's class back forward and clears anything
	 * above it.
	 */
	void close() {
		if (activity != null) {
			Intent intent = new Intent(this, activity.getClass());
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  	startActivity(intent);
		} else {
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so it always goes through close() instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
