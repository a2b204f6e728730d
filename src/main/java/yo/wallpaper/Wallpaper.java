package yo.wallpaper;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * The live wallpaper: the home location's live scene, drawn on the wallpaper's surface and
 * paused while the wallpaper is not seen.
 */
public class Wallpaper extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new HomeEngine();
    }

    private class HomeEngine extends Engine {
        private WallpaperGLSurfaceView myView;
        private HomeScene myScene;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            myView = new WallpaperGLSurfaceView();
            myScene = new HomeScene(myView);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            myView.surfaceCreated(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            myView.surfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            myView.surfaceDestroyed(holder);
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            myScene.setVisible(visible);
        }

        @Override
        public void onDestroy() {
            myScene.dispose();
            myView.detach();
            super.onDestroy();
        }

        /** A GL view on the engine's surface, which no window holds. */
        private class WallpaperGLSurfaceView extends GLSurfaceView {
            WallpaperGLSurfaceView() {
                super(Wallpaper.this);
            }

            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }

            /** Ends the GL thread, as leaving a window does. */
            void detach() {
                onDetachedFromWindow();
            }
        }
    }
}
