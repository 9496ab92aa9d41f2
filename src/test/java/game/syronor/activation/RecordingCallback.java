/*
 * Constructing a RecordingCallback puts it in place as the static activationCallback and keeps the
 * previous one in real. Each call is logged and then forwarded, so the program still acts. restore
 * must run after every test, as the tests' @After methods do, or later tests would find a recorder
 * in place.
 */
package game.syronor.activation;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Observes the activation callback: records each call, then hands it to the program's own. */
class RecordingCallback implements SyronorContainer.ActivationCallback {
	/**
	 * Field initialisers run before the constructor body, so this captures the callback that was
	 * in place before the swap.
	 */
	final SyronorContainer.ActivationCallback real = SyronorContainer.activationCallback;
	final List<String> calls = new ArrayList<String>();

	RecordingCallback() {
		SyronorContainer.activationCallback = this;
	}

	void restore() {
		SyronorContainer.activationCallback = real;
	}

	public void onActivationSucceeded(Activity a) {
		calls.add("succeeded");
		real.onActivationSucceeded(a);
	}

	public void onActivationFailed(Activity a) {
		calls.add("failed");
		real.onActivationFailed(a);
	}
}
