/*
 * A compound view that inflates a SeekBar and a text label showing its value, tints the bar and
 * its thumb, and limits the range to 0 through MAX_THRESHOLD. Every progress change updates the
 * label, but only changes made by the user reach the registered listener. So setValue can move the
 * bar from code without the listener hearing about it.
 */
package yo.skyeraser.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import yo.skyeraser.R;

public class ThresholdSeekBar extends LinearLayout {

    /**
     * The SeekBar starts at 0, so values run from 0 to 100.
     */
    public static final int MAX_THRESHOLD = 100;

    public interface OnThresholdChangeListener {
        void onThresholdChanged(int value);
    }

    private SeekBar myThresholdBar;
    private OnThresholdChangeListener myThresholdChangeListener;
    private boolean myIsSelfChange;

    public ThresholdSeekBar(Context context) {
        super(context);
        init();
    }

    public ThresholdSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThresholdSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each of the three constructors calls this, so every instance inflates its layout once.
     */
    private void init() {
        setOrientation(HORIZONTAL);
        // Attaching to this layout puts the inflated children directly inside this horizontal
        // LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.magic_wand_theshold_seekbar, this, true);
        myThresholdBar = findViewById(R.id.seek_bar);
        int color = ContextCompat.getColor(getContext(), R.color.sky_eraser_bottom_bar_icon_tint);
        myThresholdBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        myThresholdBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // The drawable is wrapped so DrawableCompat.setTint can apply the tint on all supported
        // platform versions.
        Drawable thumbDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.ic_threshold_thumb_circle));
        DrawableCompat.setTint(thumbDrawable, ContextCompat.getColor(getContext(), R.color.sky_eraser_bottom_bar_icon_tint));
        myThresholdBar.setThumb(thumbDrawable);
        myThresholdBar.setMax(MAX_THRESHOLD);
        myThresholdBar.setIndeterminate(false);

        final TextView tvSeekBarValue = findViewById(R.id.seek_bar_value);

        myThresholdBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every change, including ones from setValue, so it always
                // matches the bar.
                tvSeekBarValue.setText(Integer.toString(progress));
                if (fromUser && myThresholdChangeListener != null) {
                    myThresholdChangeListener.onThresholdChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * May be null, in which case user changes only update the label.
     */
    public void setThresholdChangeListener(OnThresholdChangeListener thresholdChangeListener) {
        myThresholdChangeListener = thresholdChangeListener;
    }

    /**
     * Does not notify the listener, because the change is not from the user; ProgressBar clamps
     * the value into 0 to MAX_THRESHOLD, so 150 becomes 100.
     */
    public void setValue(int value) {
        myThresholdBar.setProgress(value);
    }
}
