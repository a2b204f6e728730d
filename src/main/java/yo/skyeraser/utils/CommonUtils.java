package yo.skyeraser.utils;

/**
 * Small helpers for log messages.
 */
public class CommonUtils {
    /**
     * The simple class name of the object, or "null".
     */
    public static String getSimpleClassName(Object object) {
        return object == null ? "null" : object.getClass().getSimpleName();
    }
}
