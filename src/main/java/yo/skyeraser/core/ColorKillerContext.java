/*
 * Holds three values for a colour-removal pass (an in-progress flag, one colour and an array of
 * colours), each set and read through plain accessors with no checks.
 */
package yo.skyeraser.core;

public class ColorKillerContext {
    private boolean myInProgress;
    private int[] myColorsToKill;
    private int myColorToKill;

    public void setColorsToKill(int[] colorsToKill) {
        // The array reference is stored as given, so changes the caller makes to it afterwards
        // show through getColorsToKill.
        myColorsToKill = colorsToKill;
    }

    public int[] getColorsToKill() {
        return myColorsToKill;
    }

    public void setInProgress(boolean inProgress) {
        myInProgress = inProgress;
    }

    public boolean isInProgress() {
        return myInProgress;
    }

    public void setColorToKill(int color) {
        myColorToKill = color;
    }

    public int getColorToKill() {
        return myColorToKill;
    }
}
