package com.b.a;

/**
 * Stand-in for Batch's code-URL listener.
 */
public interface e {
    void onURLWithCodeFound(String code);

    void onURLCodeSuccess(String code, m offer);

    void onURLCodeFailed(String code, j reason, g error);
}
