package com.b.a;

/**
 * Stand-in for Batch's failure reason of a code.
 */
public enum j {
    /** No Batch service exists to check the code. */
    UNAVAILABLE
}
