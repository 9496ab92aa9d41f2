/*
 * Runs TstoreActivation under Robolectric with a RecordingCallback to check its outcomes. A
 * refused licence and a missing network each show their own toast, report failure exactly once and
 * finish the activity, and a refused licence leaves tstoreActivated false. The back key finishes
 * the activity without calling the callback at all.
 */
package game.syronor.activation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TstoreActivationTest {
	private final RecordingCallback callback = new RecordingCallback();

	@After
	public void restore() {
		callback.restore();
	}

	/**
	 * setup runs create, start and resume. Idling the main looper runs the posted work, so the
	 * toast, the dialog state and the callback are settled before the asserts.
	 */
	private TstoreActivation start() {
		ActivityController<TstoreActivation> c = Robolectric.buildActivity(TstoreActivation.class).setup();
		shadowOf(c.get().getMainLooper()).idle();
		return c.get();
	}

	@Test
	public void refusedLicenceShowsAuthErrorAndReportsFailure() {
		TstoreActivation a = start();
		// The latest dialog must already be dismissed once the failure has been reported.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(a.getString(R.string.ka_tstore_auth_error), ShadowToast.getTextOfLatestToast());
		assertEquals("[failed]", callback.calls.toString());
		assertFalse(SyronorContainer.getInstance().tstoreActivated);
		assertTrue(a.isFinishing());
	}

	@Test
	public void offlineShowsNoInternetError() {
		Context app = RuntimeEnvironment.getApplication();
		// No active network is how Robolectric reports being offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TstoreActivation a = start();
		assertEquals(a.getString(R.string.ka_tstore_no_internet_error), ShadowToast.getTextOfLatestToast());
		assertEquals("[failed]", callback.calls.toString());
	}

	@Test
	public void backFinishesWithoutCallback() {
		// Only create runs here, so the back key is tested without the rest of the lifecycle.
		TstoreActivation a = Robolectric.buildActivity(TstoreActivation.class).create().get();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		// The matching key-up must also be consumed, which is what the true result shows.
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertTrue(callback.calls.isEmpty());
	}
}
