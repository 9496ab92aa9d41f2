package game.kemco.billing.gplay.inapp;

/**
 * Billing constants.
 */
public class Consts {

    /**
     * Outcome handed to PurchaseCallback.onSetupFinished and onPurchaseFinished.
     */
    public enum Syronor_ResponseCode {
        RESULT_OK,
        RESULT_ERROR
    }
}
