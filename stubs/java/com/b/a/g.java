package com.b.a;

/**
 * Stand-in for Batch's error details of a failed code; it carries nothing here.
 */
public class g {
}
