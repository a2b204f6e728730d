package com.b.a;

/**
 * Stand-in for Batch's automatic-offer listener.
 */
public interface f {
    void onRedeemAutomaticOffer(m offer);
}
