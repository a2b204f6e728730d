package com.b.a;

/**
 * Stand-in for Batch's redeem-code listener.
 */
public interface c_2 {
    void onRedeemCodeSuccess(String code, m offer);

    void onRedeemCodeFailed(String code, j reason, g error);
}
