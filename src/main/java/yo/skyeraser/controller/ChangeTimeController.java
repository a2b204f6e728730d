package yo.skyeraser.controller;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Observable;

/**
 * Turns horizontal drags into an hour of the day, starting from the current local time, and
 * notifies observers of each new hour as a Float.
 */
public class ChangeTimeController extends Observable implements View.OnTouchListener {
    private float myHour;
    private float myHourInterval = 100;
    private float myLastX;

    public ChangeTimeController(Context context) {
        Calendar now = Calendar.getInstance();
        myHour = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60f;
    }

    /**
     * Pixels of drag per hour.
     */
    public void setHourInterval(float hourInterval) {
        myHourInterval = hourInterval;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            myHour = ((myHour + (event.getX() - myLastX) / myHourInterval) % 24 + 24) % 24;
            setChanged();
            notifyObservers(myHour);
        }
        myLastX = event.getX();
        return true;
    }
}
