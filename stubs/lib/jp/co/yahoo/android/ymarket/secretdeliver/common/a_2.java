/*
 * STAND-IN for the Yahoo market secret delivery library's state holder
 * (jp.co.yahoo.android.ymarket.secretdeliver.common.a_2), which is not part of this project.
 * a_3 holds the activation states that YSecretDeliver.b() reports.
 */
package jp.co.yahoo.android.ymarket.secretdeliver.common;

public class a_2 {

    public enum a_3 {
        NOT_ACTIVATED,
        CHECK_VERSION_UP,
        ACTIVATED,
        ACTIVATE_CANCELLED,
        ACTIVATE_FAILED,
        SECRET_GETTED,
        SECRET_CANNOT_GETTED
    }
}
