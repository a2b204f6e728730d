package yo.app;

/**
 * Receives the answer to a runtime permission request.
 */
public interface PermissionCallback {
    void onResult(boolean isEnabled);
}
