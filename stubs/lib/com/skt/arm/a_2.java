/*
 * STAND-IN for the T store ARM licence library's listener (com.skt.arm.a_2), which is not part
 * of this project. a() is called once the licence check has its result in ArmManager.r.
 */
package com.skt.arm;

public interface a_2 {
    void a();
}
