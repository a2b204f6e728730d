package com.b.a;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Batch offer.
 */
public interface m {
    /** The offer's additional parameters, e.g. "reward_message". */
    Map<String, Object> b();

    /** The offer's features. */
    List<k> c();
}
