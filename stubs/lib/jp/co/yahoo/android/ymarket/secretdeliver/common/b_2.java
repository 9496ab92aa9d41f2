/*
 * STAND-IN for the Yahoo market secret delivery library's receiver
 * (jp.co.yahoo.android.ymarket.secretdeliver.common.b_2), which is not part of this project.
 * a(secret) is called when the secret arrives; the stand-in never has one to give.
 */
package jp.co.yahoo.android.ymarket.secretdeliver.common;

public interface b_2 {
    void a(byte[] secret);
}
