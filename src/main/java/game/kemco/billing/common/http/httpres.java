package game.kemco.billing.common.http;

/**
 * HTTP client that BillingMain holds. Nothing in this build opens a connection through it, so
 * release has nothing to close.
 */
public class httpres {

    public void release() {
    }
}
