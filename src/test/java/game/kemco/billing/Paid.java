package game.kemco.billing;

/** Plays the store's side in tests: marks items paid in the billing stand-in. */
public class Paid {
    public static void set(String... items) {
        SyronorBilling.entitledItems.clear();
        java.util.Collections.addAll(SyronorBilling.entitledItems, items);
    }
}
