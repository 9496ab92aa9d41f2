/*
 * Checked exception for Base64 decoding errors, with an optional message.
 */
package game.kemco.billing.gplay.util;

public class Base64DecoderException extends Exception{
    public Base64DecoderException() {
        super();
    }

    public Base64DecoderException(String paramString) {
        super(paramString);
    }
}
