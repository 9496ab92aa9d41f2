package game.syronor.activation;

import android.app.Activity;

import jp.co.yahoo.android.ymarket.secretdeliver.YSecretDeliver;

import syronor.ragingloop.Koukoku;

/**
 * Activation state that TstoreActivation and YActivation set, and the callback they report to.
 */
public class SyronorContainer {

	public interface ActivationCallback {
		void onActivationSucceeded(Activity activity);
		void onActivationFailed(Activity activity);
	}

	private static SyronorContainer instance;

	// Cleared by YActivation once the secret has arrived.
	public static boolean yahooActivationRequired = true;

	/**
	 * Success goes on to the screen after authentication and closes the activation screen.
	 * Failure only closes it.
	 */
	public static ActivationCallback activationCallback = new ActivationCallback() {
		@Override
		public void onActivationSucceeded(Activity activity) {
			activity.startActivity(Koukoku.authNext(activity));
			activity.finish();
		}

		@Override
		public void onActivationFailed(Activity activity) {
			activity.finish();
		}
	};

	public boolean tstoreActivated;
	public YSecretDeliver secretDeliver;

	private SyronorContainer() {
	}

	public static SyronorContainer getInstance() {
		if (instance == null) {
			instance = new SyronorContainer();
		}
		return instance;
	}
}
