/*
 * Checks the success path of the default activation callback. It starts AnalyticsActivity and
 * finishes the activity it was given.
 */
package game.syronor.activation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import syronor.ragingloop.AnalyticsActivity;

@RunWith(RobolectricTestRunner.class)
public class SyronorContainerTest {

	@Test
	public void successStartsNextActivityAndFinishes() {
		// get() without setup only constructs the activity, so none of YActivation's lifecycle
		// code runs before the callback is called.
		Activity a = Robolectric.buildActivity(YActivation.class).get();
		SyronorContainer.activationCallback.onActivationSucceeded(a);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AnalyticsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
