/*
 * Lifecycle states of one round: idle, running, then a filled or unfilled end.
 */
package com.zenrimex.android.sdk.ads.publish.enumbean;

public enum RoundStatus {
    // 0：空闲，1：执行中，2：执行完毕（结束状态分为填充和未填充两种状态）
    ROUND_IDLE,
    ROUND_RUNNING,
    ROUND_END_FILLED,
    ROUND_END_NOFILL
}
