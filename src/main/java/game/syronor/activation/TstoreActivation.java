/*
 * Reads the "AID" value from the app's manifest metadata when the activity starts, then shows a
 * progress dialog and hands that AID to a new ArmManager. It then waits for the a() callback. a()
 * closes the dialog and maps armManager.r to success or to an error string. It stores the outcome
 * in SyronorContainer.tstoreActivated and calls the shared activationCallback. The metadata read
 * in onStart must come before startAuthentication, because the request uses the aid field.
 */
package game.syronor.activation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.skt.arm.ArmManager;
import com.skt.arm.a_2;
import com.skt.arm.b_2;

/**
 * Activity that runs the ARM check and reports the outcome through
 * SyronorContainer.activationCallback. It passes itself to armManager.a(this), which is how a() gets
 * called back.
 */
public class TstoreActivation extends Activity implements a_2 {

	private ArmManager armManager;
	private String aid;

	private ProgressDialog progressDialog;

	/**
	 * Returns false when there is no connectivity service or no active network; a network that is
	 * still connecting counts as available.
	 */
	private boolean isNetworkAvailable()
	{
		ConnectivityManager cm = (ConnectivityManager)getSystemService( Context.CONNECTIVITY_SERVICE );
		if (cm == null ) return false;
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) return false;
		return ni.isConnectedOrConnecting();
	}

	@Override
	public void a() {

		Log.i("DEBUG", "onARMResult");

		if(this.progressDialog == null) {
			Log.i("DEBUG", "null!");
		}

		this.progressDialog.dismiss() ;

		Log.i("DEBUG", "moving on");

		// Only result 1 sets this to true; every other value leaves it false and picks an error
		// string for ermsg.
		boolean  nauthed = false;

		// エラーメッセージ
		CharSequence ermsg = null;

		Log.i("DEBUG", "moving 1");

		Log.i("DEBUG", "netState"+Integer.toString(armManager.r));

		switch(armManager.r) {
			case 1:
				// 認証OK
				nauthed = true;
				break;

			case 20:
				// 認証エラー
				ermsg = getText(R.string.ka_tstore_auth_error);
				break;

			case 3:
				// TStoreが未インストール
				ermsg = getText(R.string.ka_tstore_no_tstore_error);
				break;

			default:
				// エラー
				ermsg = getText(R.string.ka_tstore_unknown_error);
				break;
		}

		Log.i("DEBUG","moving 2");


		if(nauthed) {
			Log.i("DEBUG","onARMResult - true");
			SyronorContainer.getInstance().tstoreActivated = true;
			SyronorContainer.activationCallback.onActivationSucceeded(this);
			
		} else {
			Log.i("DEBUG","onARMResult - false");

			// When offline, the no-internet text replaces whatever the switch chose, so a result
			// of 20 or 3 without a network shows the network message instead.
			if(!isNetworkAvailable()) {
				ermsg = getText(R.string.ka_tstore_no_internet_error);
			}

			SyronorContainer.getInstance().tstoreActivated = false;
			Toast.makeText(this, ermsg,
						Toast.LENGTH_LONG).show();

			// For result 3 the failure callback waits 2000 ms so the long toast can be read first;
			// every other failure calls it at once.
			if(armManager.r == 3) {
				// 遅延処理
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						backToContainer();
					}
				}, 2000);
			} else {
				backToContainer();
			}
		}

	}

	private void backToContainer() {
		SyronorContainer.activationCallback.onActivationFailed(this);
	}


	protected void startAuthentication() {
		try {
			// プログレスダイアログの表示
			Log.i("DEBUG","run");
			// The dialog must be shown before the request starts, because a() dismisses it when
			// the result arrives.
			progressDialog = ProgressDialog.show(this, "Auth", "Authenticate Application");
			armManager = null;

			b_2.a = false;

			// ARM APIの生成
			armManager = new ArmManager(this);
			// リスナ登録
			armManager.a(this);

			// 認証開始
			armManager.a(aid);

		} catch(Exception e) {
			Log.i("DEBUG","run exception!");
			e.printStackTrace();
			
			// Any exception while building or starting the request finishes the activity without
			// calling either activation callback.
			this.finish(); 
		}
	}
	
    /**
     * On back key down the activity finishes and returns false; the matching key-up returns true
     * so it goes no further; every other key gets default dispatch.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
    		if(event.getAction() == KeyEvent.ACTION_DOWN){
    			this.finish();   			
    			return false;
            } else {
                return true;
            }
    	} else {
            return super.dispatchKeyEvent(event);
    	}
    }
	

	public void onStart() {
		
		Log.i("DEBUG","onStart");
		
		super.onStart();
		
		try {
    	    ApplicationInfo applicationInfo = 
    			getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
    	    	// The AID comes from a meta-data entry named "AID" on this application's own
    	    	// package.
    	    	aid = applicationInfo.metaData.getString("AID");
        } catch (NameNotFoundException e) {
        	e.printStackTrace();
    		this.finish();
        }   
		
		// Runs on every onStart, so each return to this activity starts a fresh check with a new
		// dialog and a new ArmManager.
		startAuthentication();
	}

}
