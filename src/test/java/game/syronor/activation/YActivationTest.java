/*
 * Replays a refused Yahoo activation. The activity sends the user to the market, the market comes
 * back with a new intent, and an error dialog then appears. The dialog's link opens the help page
 * and its OK button closes the activity. The callback is never called and yahooActivationRequired
 * stays true.
 */
package game.syronor.activation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class YActivationTest {
	private final RecordingCallback callback = new RecordingCallback();

	@After
	public void restore() {
		callback.restore();
	}

	@Test
	public void refusedActivationShowsErrorDialogThatCloses() {
		ActivityController<YActivation> c = Robolectric.buildActivity(YActivation.class).setup();
		YActivation a = c.get();
		// The market returns to the screen it was asked to activate (single top: a new intent).
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals(YActivation.class.getName(), back.getComponent().getClassName());
		// Pausing, delivering the returned intent and resuming reproduces the market handing
		// control back.
		c.pause().newIntent(back).resume();

		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("認証エラー", shadowOf(d).getTitle().toString());
		Spanned text = (Spanned) ((TextView) shadowOf(d).getView()).getText();
		// The message must carry error code 101, and its first clickable span must start a view of
		// the help page.
		assertTrue(text.toString().contains("(エラーコード101)"));
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(null);
		assertEquals("http://srd.yahoo.jp/ymk/android/help/top", shadowOf(a).getNextStartedActivity().getDataString());

		// Clicking OK and idling lets the dismissal's posted work finish the activity.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(a.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertTrue(callback.calls.isEmpty());
		// No secret arrived, so the flag is never cleared.
		assertTrue(SyronorContainer.yahooActivationRequired);
	}
}
