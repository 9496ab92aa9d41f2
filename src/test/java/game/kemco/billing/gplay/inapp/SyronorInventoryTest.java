/*
 * Checks how SyronorInventory reads its comma-separated answer string: which skus are known, their
 * quantities, and which count as purchased. An error answer or an empty string gives an empty
 * inventory.
 */
package game.kemco.billing.gplay.inapp;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyronorInventoryTest {

	@Test
	public void parsesOwnedAndNotOwnedSkus() {
		// "a" appears twice and reports quantity 1 from its last entry. "b" has quantity 0, so it
		// is known but not purchased.
		SyronorInventory inv = new SyronorInventory("a=x=2,b=y=0,a=z=1");
		assertTrue(inv.hasSku("a") && inv.hasSku("b") && !inv.hasSku("c"));
		assertEquals(Integer.valueOf(1), inv.getQuantity("a"));
		assertNull(inv.getQuantity("c"));
		assertTrue(inv.isPurchased("a"));
		assertFalse(inv.isPurchased("b"));
		assertEquals("[a]", Arrays.toString(inv.getOwnedSkus()));
	}

	@Test
	public void errorOrEmptyAnswerGivesEmptyInventory() {
		assertTrue(new SyronorInventory("ERR=timeout").isEmpty());
		assertTrue(new SyronorInventory("").isEmpty());
	}
}
