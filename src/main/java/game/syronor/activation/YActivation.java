/*
 * Drives activation through a YSecretDeliver that is created in onCreate and checked on every
 * onResume through updateActivationState. That method switches on the value from sd.b(). Cancel
 * and failure states get a dialog with a clickable help link, while states that need activation
 * pass this activity's canonical class name to sd.a. ACTIVATED registers a SecretReceiver, which
 * stores the received bytes in secret and posts a fresh check to the handler. The SECRET_GETTED
 * branch then hands the deliverer to SyronorContainer and reports success through
 * activationCallback.
 */
package game.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.yahoo.android.ymarket.secretdeliver.YSecretDeliver;
import jp.co.yahoo.android.ymarket.secretdeliver.common.a_2;
import jp.co.yahoo.android.ymarket.secretdeliver.common.b_2;

/**
 * Activity that steps through YSecretDeliver states and, on success, hands the deliverer to
 * SyronorContainer.
 */
public class YActivation extends Activity {
	private YSecretDeliver secditr;
	private byte[] secret;
	/**
	 * Opens the help page through an ACTION_VIEW intent when the "ヘルプ・お問い合わせ" text in an error
	 * dialog is tapped.
	 */
	private class LinkClickableSpan extends ClickableSpan {
		public void onClick(View widget) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://srd.yahoo.jp/ymk/android/help/top"));
			startActivity(intent);
		}
	}
	
	/**
	 * LinkMovementMethod is what lets the ClickableSpan receive taps; without it the help text
	 * would be inert. Text and link are both white at 18 sp.
	 */
	private TextView createMessageView(Spannable ss) {
		TextView tv = new TextView(this);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setTextColor(Color.WHITE);
		tv.setLinkTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setPadding(6, 0, 6, 0);
		tv.setText(ss);
		return tv;
	}
	
	final void updateActivationState() {
		YSecretDeliver sd = secditr;
		a_2.a_3 state = sd.b();
		int errCode = sd.a();
		Log.d("YActivation", state.toString());
		AlertDialog.Builder b;
		switch (state) {
		case ACTIVATE_CANCELLED:
			// The message from sd.a(errCode) is followed by the help label, and the regex finds
			// that label so it can be made clickable. In this cancelled case "認証" passes the
			// activity's canonical class name to secditr.a, and "終了" finishes.
			Spannable ss=new SpannableString(sd.a(errCode) + "\n\n" + " ヘルプ・お問い合わせ" + "\n");
			Matcher matcher=Pattern.compile("ヘルプ・お問い合わせ").matcher(ss);
			while (matcher.find()) {
				ss.setSpan(new LinkClickableSpan(), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			b = new AlertDialog.Builder(YActivation.this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(sd.b(errCode))
			.setView(createMessageView(ss))
			.setPositiveButton("認証", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					secditr.a(YActivation.this.getClass().getCanonicalName());
				}
			})
			.setNegativeButton("終了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					YActivation.this.finish();
				}
			});
			break;
			
		case ACTIVATE_FAILED:
			// Unlike the cancelled dialog, the failed and secret-unavailable dialogs also show
			// sd.a() in parentheses after "エラーコード", and they offer only a finish button.
			Spannable ss2=new SpannableString(sd.a(errCode) + "\n" + "(" + "エラーコード" + sd.a() + ")" + "\n\n" + " ヘルプ・お問い合わせ" + "\n");
			Matcher matcher2=Pattern.compile("ヘルプ・お問い合わせ").matcher(ss2);
			while (matcher2.find()) {
				ss2.setSpan(new LinkClickableSpan(), matcher2.start(), matcher2.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			b = new AlertDialog.Builder(YActivation.this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(sd.b(errCode))
			.setView(createMessageView(ss2))
			.setPositiveButton("終了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					YActivation.this.finish();
				}
			});
			break;
			
		case SECRET_CANNOT_GETTED:
			Spannable ss3=new SpannableString(sd.a(errCode) + "\n" + "(" + "エラーコード" + sd.a() + ")" + "\n\n" + " ヘルプ・お問い合わせ" + "\n");
			Matcher matcher3=Pattern.compile("ヘルプ・お問い合わせ").matcher(ss3);
			while (matcher3.find()) {
				ss3.setSpan(new LinkClickableSpan(), matcher3.start(), matcher3.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			b = new AlertDialog.Builder(YActivation.this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(sd.b(errCode))
			.setView(createMessageView(ss3))
			.setPositiveButton("終了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					YActivation.this.finish();
				}
			});
			break;
			
		// Reached once SecretReceiver has stored the bytes and reposted this check; the local copy
		// is not used further here.
		case SECRET_GETTED:
			// ここでシークレットを使う
			byte[] secret = this.secret;
			onActivationSucceeded();
			return;
			
		// Both states pass this activity's canonical class name to sd.a and return without showing
		// a dialog.
		case CHECK_VERSION_UP:
		case NOT_ACTIVATED:
			sd.a(YActivation.class.getCanonicalName());
			return;
			
		case ACTIVATED:
			// シークレットはコールバックで受け取る
			sd.a(new SecretReceiver());
			return;
			
		default:
			return;
		}
		// Only the three dialog states reach this line; every other case returns earlier.
		b.show();
	}
	
	/**
	 * Created in onCreate, so it is bound to the main thread's Looper; Runnables posted from
	 * SecretReceiver therefore run on that thread.
	 */
	private Handler handler;
	class SecretReceiver implements b_2 {
		private SecretReceiver() {}

		@Override
		public void a(byte[] secret) {
			// The bytes are stored before the post so that the rerun of updateActivationState can
			// read them.
			YActivation.this.secret = secret;
			handler.post(new Runnable() {
				@Override
				public void run() {
					updateActivationState();
				}
			});
		}
	}
	
	/**
	 * Clears yahooActivationRequired and hands secditr to the container before the callback, so
	 * the callback already sees both.
	 */
	private void onActivationSucceeded() {
		Log.d("Yahoo認証成功!!!", secditr.b().toString());
   		SyronorContainer.yahooActivationRequired = false;
   		SyronorContainer.getInstance().secretDeliver = secditr;
		SyronorContainer.activationCallback.onActivationSucceeded(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		secditr = new YSecretDeliver(this);
		handler = new Handler();
	}
	
    @Override
    protected void onResume() {
        // The state is refreshed on each resume, including every return to this activity.
        updateActivationState();
        super.onResume();
    }
}
