/*
 * Implemented by the host activity so that each editing step can report, by one of these integer
 * codes, which step the user accepted.
 */
package yo.skyeraser.ui.fragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface OnAcceptListener {
    
    static final int CUT_FRAME_FRAGMENT = 1;
    static final int CUT_HORIZON_FRAGMENT = 2;
    static final int SKY_ERASER_FRAGMENT = 3;
    static final int PREVIEW_FRAGMENT = 4;
    static final int PREFERENCE_FRAGMENT = 5;
    static final int SHARE_FRAGMENT = 6;
    static final int GO_TO_START = 7;

    /**
     * Source-only marker for int parameters that carry one of the codes above.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AcceptCallerType {
    }

    void onAccept(@AcceptCallerType int caller);
}
