/*
 * STAND-IN for the T store ARM licence library's state (com.skt.arm.b_2), which is not part of
 * this project. a is true while a licence check is running; a check is not started while it is
 * set. Callers clear it before each attempt.
 */
package com.skt.arm;

public class b_2 {
    public static boolean a;
}
