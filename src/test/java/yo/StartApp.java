/*
 * Launches an activity named by system properties, steps it through create, start and resume, and
 * advances real and looper time together. Optional properties then replay taps or swipes on the GL
 * view, key presses, a popup menu item and Back presses, with the step variable naming the current
 * stage. Any failure is printed with that stage and ends the run quietly. Otherwise the window is
 * drawn into a PNG under target and the view tree, the GL stage's display trace, any newly started
 * activity and any open popup are printed; printView also finds the GLSurfaceView that the taps
 * and stageTree depend on.
 */
package yo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import yo.stubs.GLSurfaceViewShadow;

/**
 * Starts an activity under Robolectric, as the README's start command does: runs it for some
 * seconds, then saves its window as target/start-Name.png and prints its view tree and the GL
 * stage's display tree. Not a test; it never fails the build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    /**
     * Set by the first printView to meet a GLSurfaceView; null until then.
     */
    private GLSurfaceView myGlView;

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "yo.app.activity.MainActivity");
        int seconds = Integer.parseInt(System.getProperty("seconds", "10"));
        Class<? extends Activity> type;
        // A missing class prints a note and ends without failing.
        try {
            type = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println(name + " is not in the build");
            return;
        }
        // A TV run or another device: -Dqualifiers=television. Robolectric makes the Application
        // before it applies them, so the app reads its device profile again.
        String qualifiers = System.getProperty("qualifiers", "");
        if (!qualifiers.isEmpty()) {
            // Qualifiers change after the Application exists, so the context is set again for the
            // new configuration.
            RuntimeEnvironment.setQualifiers(qualifiers);
            rs.lib.RsSystemContext.geti().setContext(RuntimeEnvironment.getApplication());
        }
        // Updated before each stage so the failure message tells how far the run got.
        String step = "the Application";
        ActivityController<? extends Activity> controller;
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), name);
            // Debug flags of rs.lib.D for this run, as a debug build has them: -Dflags="debug,VIDEO_CAPTURE".
            for (String flag : System.getProperty("flags", "").split(",")) {
                // Each name sets a public static boolean of that name on rs.lib.D; an unknown name
                // throws and is reported by the catch below.
                if (!flag.trim().isEmpty()) Class.forName("rs.lib.D").getField(flag.trim()).setBoolean(null, true);
            }
            // The app talks to the stand-in server in stubs/ instead of the real one.
            yo.lib.model.server.YoServer.geti().setServerUrl(yo.stubs.server.StandInServer.start());
            controller = Robolectric.buildActivity(type, intent);
            step = "onCreate";
            controller.create();
            step = "onStart";
            controller.start().postCreate(null);
            step = "onResume";
            controller.resume().visible();
            step = "running";
            run(seconds);
            // Taps on the GL view, as a user's finger: -Dtaps="x,y;x,y" in pixels, a second apart;
            // "x,y>x,y" swipes from the one point to the other.
            for (String tap : System.getProperty("taps", "").split(";")) {
                if (tap.isEmpty()) continue;
                step = "tap " + tap;
                // Besides printing, this call fills myGlView, which the dispatch below needs.
                printView(controller.get().getWindow().getDecorView(), "", new StringBuilder());
                // For "10,20>100,20" the moves go to x 20, 30 … 100 at y 20; a plain tap has one
                // end, so it sends no moves and lifts where it went down.
                String[] ends = tap.split(">");
                String[] xy = ends[0].split(",");
                String[] to = ends[ends.length - 1].split(",");
                float x = Float.parseFloat(xy[0].trim());
                float y = Float.parseFloat(xy[1].trim());
                float x2 = Float.parseFloat(to[0].trim());
                float y2 = Float.parseFloat(to[1].trim());
                myGlView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                for (int i = 1; i < 10 && ends.length > 1; i++) {
                    myGlView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + (x2 - x) * i / 9, y + (y2 - y) * i / 9, 0));
                }
                myGlView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x2, y2, 0));
                run(1);
            }
            // Keys of a remote, as the activity gets them: -Dkeys="DPAD_DOWN;DPAD_CENTER", a second apart.
            for (String key : System.getProperty("keys", "").split(";")) {
                if (key.isEmpty()) continue;
                step = "key " + key;
                // Maps a name such as DPAD_DOWN to its key code, then sends down and up.
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim());
                controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                run(1);
            }
            // -Dmenu="Title" taps that item of the open popup menu, as a finger on its row would.
            String item = System.getProperty("menu", "");
            PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (!item.isEmpty() && menu != null && menu.isShowing()) {
                step = "menu " + item;
                ListView list = findList(menu.getContentView());
                for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                    // Every row whose view holds exactly the text is clicked.
                    if (holdsText(list.getAdapter().getView(i, null, list), item)) list.performItemClick(null, i, 0);
                }
                run(seconds);
            }
            // -Dback=N presses Back N times, some seconds apart.
            for (int i = Integer.parseInt(System.getProperty("back", "0")); i > 0; i--) {
                step = "back";
                controller.get().onBackPressed();
                run(seconds);
            }
        } catch (Throwable e) {
            System.out.println(name + " got as far as " + step + " and failed there: " + e);
            e.printStackTrace(System.out);
            return;
        }
        System.out.println(name + " ran for " + seconds + " s");
        View decor = controller.get().getWindow().getDecorView();
        // The window is drawn at its laid-out size into a bitmap and written as a PNG.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", "start-" + type.getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved as " + file.getAbsolutePath());
        StringBuilder tree = new StringBuilder("View tree:\n");
        printView(decor, "  ", tree);
        System.out.print(tree);
        System.out.println("GL stage:\n" + stageTree());
        // Shows any activity the app asked to start during the run.
        Intent next = Shadows.shadowOf(controller.get()).peekNextStartedActivity();
        if (next != null) System.out.println("Started: " + next);
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            StringBuilder popupTree = new StringBuilder("Popup:\n");
            printView(popup.getContentView(), "  ", popupTree);
            System.out.print(popupTree);
        }
    }

    private static void run(int seconds) throws InterruptedException {
        // Each step sleeps 100 ms of real time for other threads and then advances the paused main
        // looper by the same 100 ms.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Searches depth first and returns the first ListView, or null.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) v).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    private static boolean holdsText(View v, String text) {
        // contentEquals compares the text as characters, whatever CharSequence type the view
        // holds.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (holdsText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** One line per view: class, id name, size, visibility and text; children indented. */
    private void printView(View v, String indent, StringBuilder out) {
        out.append(indent).append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                // Ids without an entry name are printed as numbers instead.
                out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                out.append(" #").append(v.getId());
            }
        }
        out.append(' ').append(v.getWidth()).append('x').append(v.getHeight());
        int visibility = v.getVisibility();
        out.append(visibility == View.VISIBLE ? " visible" : visibility == View.INVISIBLE ? " invisible" : " gone");
        if (v instanceof TextView) out.append(" \"").append(((TextView) v).getText()).append('"');
        out.append('\n');
        // Only the first GL view met is kept.
        if (v instanceof GLSurfaceView && myGlView == null) myGlView = (GLSurfaceView) v;
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) printView(group.getChildAt(i), indent + "  ", out);
        }
    }

    /** The stage's DisplayTrace, made on the GL thread. */
    private String stageTree() throws Exception {
        // Reflection lets this run when the renderer class lacks a public stage field; a null
        // renderer or missing class also reads as no stage.
        if (myGlView == null) return "no GL stage";
        GLSurfaceViewShadow shadow = Shadow.extract(myGlView);
        Object renderer = shadow.getRenderer();
        Field field;
        Method format;
        try {
            field = renderer.getClass().getField("stage");
            format = Class.forName("rs.lib.display.DisplayTrace").getMethod("format", Class.forName("rs.lib.pixi.DisplayObject"));
        } catch (ReflectiveOperationException | NullPointerException e) {
            return "no GL stage";
        }
        String[] result = {"no GL stage"};
        CountDownLatch done = new CountDownLatch(1);
        // The trace is made on the GL thread, and the caller waits up to five seconds for it.
        myGlView.queueEvent(() -> {
            try {
                Object stage = field.get(renderer);
                if (stage != null) result[0] = (String) format.invoke(null, stage);
            } catch (ReflectiveOperationException e) {
                // For a throwing format call the cause holds the real exception.
                result[0] = "DisplayTrace failed: " + e.getCause();
            }
            done.countDown();
        });
        if (!done.await(5, TimeUnit.SECONDS)) return "the GL thread did not answer";
        return result[0];
    }
}
