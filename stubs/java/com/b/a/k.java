package com.b.a;

/**
 * Stand-in for a Batch feature of an offer.
 */
public interface k {
    /** The value. */
    String a();

    /** The reference, e.g. "UNLIMITED". */
    String b();
}
