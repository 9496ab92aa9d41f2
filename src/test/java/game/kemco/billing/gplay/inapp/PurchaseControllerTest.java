/*
 * Checks that PurchaseController passes each notify call and sendIntent to the PurchaseCallback it
 * holds, and only while it holds one. The callback logs every call into calls. Calls made before
 * setCallback and after clearCallback must add nothing, so the log holds exactly one round.
 */
package game.kemco.billing.gplay.inapp;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseControllerTest {
	private final List<String> calls = new ArrayList<String>();

	/**
	 * Each override logs its argument instead of acting. sendPendingIntent logs the intent's
	 * action, which names the round that reached it.
	 */
	private final PurchaseCallback callback = new PurchaseCallback(new Activity()) {
		public void onSetupFinished(Consts.Syronor_ResponseCode r) { calls.add("setup " + r); }
		public void onSupportChecked(boolean r) { calls.add("support " + r); }
		public void onPurchaseChecked(boolean r) { calls.add("checked " + r); }
		public void onConsumeFinished(boolean r) { calls.add("consumed " + r); }
		public void onPurchaseFinished(Consts.Syronor_ResponseCode r) { calls.add("finished " + r); }
		void sendPendingIntent(PendingIntent pi, Intent intent) { calls.add("send " + intent.getAction()); }
	};

	/**
	 * One round of all six notifications with fixed arguments. The action string tells which round
	 * produced an entry.
	 */
	private void notifyEach(String action) {
		PurchaseController.notifyResponse(Consts.Syronor_ResponseCode.RESULT_OK);
		PurchaseController.notifySupportChecked(true);
		PurchaseController.notifyPurchaseChecked(false);
		PurchaseController.notifyConsumeFinished(true);
		PurchaseController.notifyPurchaseFinished(Consts.Syronor_ResponseCode.RESULT_ERROR);
		PurchaseController.sendIntent(null, new Intent(action));
	}

	@Test
	public void handsEachNotificationToTheCallbackItHolds() {
		notifyEach("none");
		assertFalse(PurchaseController.hasCallback());
		PurchaseController.setCallback(callback);
		notifyEach("buy");
		// Passing null still removes the held callback, because the "cleared" round adds nothing
		// to the log.
		PurchaseController.clearCallback(null);
		notifyEach("cleared");
		assertEquals("[setup RESULT_OK, support true, checked false, consumed true, finished RESULT_ERROR, send buy]",
				calls.toString());
	}
}
