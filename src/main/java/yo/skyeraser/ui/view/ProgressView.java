package yo.skyeraser.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The in-place progress panel of the editor; its layout holds a progress_bar and a progress_text.
 */
public class ProgressView extends LinearLayout {
    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
