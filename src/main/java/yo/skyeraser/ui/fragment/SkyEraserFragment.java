/*
 * Runs the sky-erasing editor screen around a DrawingView, a ColorKiller and a
 * ColorKillerCallback, which are all wired up when the view is created. The bottom bar switches
 * between two scenes. The eraser scene offers pen and eraser brushes. The yellow-marker scene runs
 * a two-step colour kill: first pick a sky pixel, then paint or erase the area. Each scene
 * installs its own DrawingModeController, which turns button clicks into brush or colour-kill
 * changes and then moves the highlight through a fresh BottomBarViewHolder. Events from
 * DrawingView's UI callback open the extra bottom bar, show progress and update the title. Menu
 * actions first write the edited mask and photo back into the shared PhotoData, then navigate or
 * save.
 */
package yo.skyeraser.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.NumberPicker;
import android.widget.Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rs.lib.D;
import rs.lib.locale.RsLocale;

import yo.skyeraser.R;
import yo.skyeraser.activity.PreviewActivity;
import yo.skyeraser.activity.SkyEraserActivity;
import yo.skyeraser.core.ColorsView;
import yo.skyeraser.core.DrawingView;
import yo.skyeraser.core.PhotoData;
import yo.skyeraser.cv.ColorKiller;
import yo.skyeraser.model.PhotoManager;
import yo.skyeraser.ui.callback.ColorKillerCallback;
import yo.skyeraser.ui.helper.FragmentTransactionHelper;
import yo.skyeraser.ui.view.ThresholdSeekBar;
import yo.skyeraser.utils.ActionModeWrapper;
import yo.skyeraser.utils.ImmersiveModeHelper;
import yo.skyeraser.utils.Logger;
import yo.skyeraser.utils.SkyEraserUtils;

/**
 * The fragment is registered as the decor view's visibility listener, as the threshold seek bar's
 * listener, and as the drawing view's one-shot edit listener.
 */
public class SkyEraserFragment extends SkyEraserBaseFragment
        implements
            View.OnClickListener,
            View.OnSystemUiVisibilityChangeListener,
            NumberPicker.OnValueChangeListener,
            DrawingView.OnEditEventListener,
            ThresholdSeekBar.OnThresholdChangeListener {
    private static final String LOG_TAG = "SkyEraserFragment";
    private static final int MODE_DRAWING = 1;
    public static final int MODE_YELLOW_MARKER = 2;

    private static final String TAG = SkyEraserFragment.class.getCanonicalName();
    private View myRootView;
    private DrawingModeController myDrawingModeController;
    private View.OnClickListener myOnDrawButtonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }

    };
    /**
     * Handles the undo and preview buttons, which both scenes wire to this same listener.
     */
    private View.OnClickListener myOnControlButtonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.undoButton) {
                myDrawingView.undo();

            } else if (id == R.id.previewButton) {
                // If the photo can't be handed to the preview, the user only sees a short toast
                // and stays in the editor.
                try {
                    toPreviewActivity();
                } catch (NavigationException | IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), RsLocale.get("Превью не доступно"), Toast.LENGTH_SHORT).show();
                }
            }
        }


    };
    private ViewGroup myBottomBarView;
    private ViewGroup myAdditionalBottomBar;
    private int myMode;
    private ColorKillerCallback myColorKillerCallback;
    private WeakReference<Bitmap> myPreviewBitmap = new WeakReference<>(null);
    /**
     * This is installed by setCallbacks and removed by exitColorKillMode. Its events therefore
     * arrive only between startColorKillerMode and the next exit from colour-kill mode.
     */
    private DrawingView.Callback myColorKillUICallback = new DrawingView.Callback() {
        @Override
        public void onSelectAreaModeEnabled() {
            Logger.v(LOG_TAG, "onSelectAreaModeEnabled");
            // Showing the extra bar also arms the fragment as the drawing view's one-shot edit
            // listener.
            showAdditionalBottomBar();
            setActionBarTitle();
        }

        @Override
        public void onSelectAreaModeDisabled() {
            Logger.v(LOG_TAG, "onSelectAreaModeDisabled");
            // Selects the yellow marker scene. The call is not forced, so nothing happens if that scene is already
            // showing.
            showScene(SCENE_YELLOW_MARKER);
        }

        @Override
        public void onColorKillStarted() {
            Logger.v(LOG_TAG, "onColorKillStarted");
            // While this progress view is visible, isAllowedToExit returns false;
            // onColorKillFinished hides it again.
            showProgressView();
        }

        @Override
        public void onColorKillFinished() {
            Logger.v(LOG_TAG, "onColorKillFinished");
            hideProgressView();
        }
    };
    private ColorKiller myColorKiller;
    private BottomBarViewHolder myBottomBarViewHolder;
    /**
     * A value of -1 means no menu is inflated. onCreateOptionsMenu only uses a positive resource,
     * and one is set once photo data has loaded.
     */
    private int myOptionsMenuRes = -1;
    private int oldBitmapGenId;
    public static final String PREVIEW_TAG = "preview";
    private ActionModeWrapper myActionMode;
    /**
     * A value of -1 means no scene is shown yet. It is reset in onDestroyView, so the non-forced
     * showScene(SCENE_ERASER) in onViewCreated rebuilds the bar for a new view.
     */
    private int myCurrentSceneId = -1;
    /**
     * showScene's switch handles only this id and SCENE_YELLOW_MARKER.
     */
    private static final int SCENE_ERASER = 1;

    @Deprecated
    private static final int SCENE_MAGIC_WAND_RESULTS = 3;
    @Deprecated
    private static final int SCENE_MAGIC_ERASE_MODE = 4;
    private static final int SCENE_YELLOW_MARKER = 2;
    /**
     * The step hints and titles go through RsLocale.get before they are shown.
     */
    public static final String STRING_STEP_1_HINT = "Шаг 1. Выделите часть неба, нажав на него.";
    public static final String STRING_STEP_1_TITLE = "Выделите часть неба";

    private DrawingView myDrawingView;
    private ViewGroup myToastSection;

    /**
     * The options menu is set up first so that it can be rebuilt. Then photo, default mask and
     * horizon level go into the drawing view before the base class handles the data.
     */
    @Override
    public void onPhotoDataLoaded(PhotoData newPhotoData) {
        setupOptionsMenu(newPhotoData);
        myDrawingView.setPhoto(newPhotoData.photo);
        myDrawingView.setDefaultMask(newPhotoData.mask);
        myDrawingView.setHorizonLevel(newPhotoData.landscapeInfo.getHorizonLevel());
        super.onPhotoDataLoaded(newPhotoData);
    }

    /**
     * New photos get the R.menu.forward resource and other photos get the main menu.
     * invalidateOptionsMenu makes onCreateOptionsMenu run again with the chosen resource.
     */
    private void setupOptionsMenu(PhotoData newPhotoData) {
        if (newPhotoData.isNewPhoto())
            myOptionsMenuRes = R.menu.forward;
        else
            myOptionsMenuRes = R.menu.sky_eraser_main_menu;
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        myRootView = view;
        final Window window = getActivity().getWindow();
        window.getDecorView().setOnSystemUiVisibilityChangeListener(this);
        DrawingView drawingView = view.findViewById(R.id.drawing);
        // The ColorKiller takes the drawing view's mask colour, and the callback ties that killer
        // to this same drawing view.
        myColorKiller = new ColorKiller(drawingView.getMaskColor());
        myColorKillerCallback = new ColorKillerCallback(myColorKiller, drawingView);
        drawingView.setContext(getActivity());
        // The default display's height and width are passed on as the screen size the drawing view
        // works with.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        drawingView.setScreenHeight(display.getHeight());
        drawingView.setScreenWidth(display.getWidth());
        ColorsView colorsView = view.findViewById(R.id.colorsView);
        drawingView.setColorsView(colorsView);
        drawingView.setBrushType(DrawingView.BrushType.PEN);

        myDrawingView = drawingView;
        myBottomBarView = view.findViewById(R.id.sky_eraser_bottom_bar);
        // setCallbacks reads myDrawingView and myColorKillerCallback, so it has to come after both
        // are assigned above.
        setCallbacks();
        myAdditionalBottomBar = view.findViewById(R.id.additional_bottom_bar_section);
        // The scene inflates the bar's items, so it must come before the bar is measured below;
        // otherwise the measured height would miss them.
        showScene(SCENE_ERASER);
        // measure the bottom bar so the drawing view knows its height
        myBottomBarView.measure(0, 0);
        myDrawingView.setBottomBarHeight(myBottomBarView.getMeasuredHeight());
        ThresholdSeekBar seekBar = view.findViewById(R.id.magic_threshold_seek_bar);
        // The seek bar starts at the killer's current composite threshold, and only then is the
        // fragment attached as its listener.
        seekBar.setValue(myColorKiller.getCompositeThreshold());
        seekBar.setThresholdChangeListener(this);
        // Immersive mode is switched on here, switched off in onStop, and switched on again in
        // onWindowFocusChanged.
        ImmersiveModeHelper.setImmersiveMode(getActivity(), (ViewGroup) getActivity().getWindow().getDecorView(), true);
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        Logger.v(LOG_TAG, "onSystemUiVisibilityChange");
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Returns early when the scene is already current and not forced, when the fragment is
     * detached, or when it has no view. The id is recorded only after the switch. For example,
     * with the current id at 2, showScene(2) does nothing, while showScene(2, true) rebuilds the
     * yellow-marker bar.
     */
    private void showScene(int sceneId, boolean forceChange) {
        Logger.v(LOG_TAG, "showScene: force=%b, sceneId=%d, currentSceneId=%d", forceChange, sceneId, myCurrentSceneId);
        if (!forceChange && myCurrentSceneId == sceneId)
            return;
        if (getActivity() == null)
            return;
        View view = getView();
        if (view == null)
            return;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        switch (sceneId) {
            case SCENE_ERASER:
                showEraserScene(inflater);
                break;
            case SCENE_YELLOW_MARKER:
                showYellowMarkerScene(inflater);
                break;
        }
        myCurrentSceneId = sceneId;
    }

    private void showScene(int sceneId) {
        showScene(sceneId, false);
    }

    /**
     * Exit is refused while a colour kill is running and its progress view is showing.
     */
    @Override
    public boolean isAllowedToExit() {
        return !isProgressViewVisible();
    }

    @Override
    public void onStop() {
        ImmersiveModeHelper.setImmersiveMode(getActivity(), (ViewGroup) getActivity().getWindow().getDecorView(), false);
        super.onStop();
    }

    /**
     * Rebuilds the bar from the eraser layout and marks the pen as selected. The controller is
     * kept both as myDrawingModeController and as the draw-button listener.
     */
    private void showEraserScene(LayoutInflater inflater) {
        hideAdditionalBottomBar();
        myBottomBarView.removeAllViews();
        inflater.inflate(R.layout.eraser_main_bottom_bar_items, myBottomBarView, true);
        // A new holder is needed because removeAllViews discarded the views the previous holder
        // pointed to.
        myBottomBarViewHolder = new BottomBarViewHolder(myBottomBarView);
        myBottomBarViewHolder.setSelected(R.id.penButton);
        myDrawingModeController = new DefaultDrawingModeController();
        myOnDrawButtonsClickListener = myDrawingModeController;
        myBottomBarView.findViewById(R.id.penButton).setOnClickListener(myOnDrawButtonsClickListener);
        myBottomBarView.findViewById(R.id.eraserButton).setOnClickListener(myOnDrawButtonsClickListener);
        myBottomBarView.findViewById(R.id.smartEraserButton).setOnClickListener(myOnDrawButtonsClickListener);
        // The smart eraser button's container is visible only when D.debug is set.
        myBottomBarView.findViewById(R.id.smartEraserButtonContainer).setVisibility(D.debug ? View.VISIBLE : View.GONE);
        myBottomBarView.findViewById(R.id.yellowPenButton).setOnClickListener(myOnDrawButtonsClickListener);
        myBottomBarView.findViewById(R.id.undoButton).setOnClickListener(myOnControlButtonsClickListener);
        myBottomBarView.findViewById(R.id.previewButton).setOnClickListener(myOnControlButtonsClickListener);
        setActionBarTitle();
    }

    /**
     * Immersive mode is reapplied only when focus is gained; losing focus changes nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            ImmersiveModeHelper.setImmersiveMode(getActivity(), (ViewGroup) getActivity().getWindow().getDecorView(), hasFocus);
    }

    /**
     * The new threshold goes into the ColorKiller first, so the restarted colour kill uses it.
     */
    @Override
    public void onThresholdChanged(int value) {
        Logger.v(LOG_TAG, "onThresholdChanged: value=%d", value);
        myColorKiller.setCompositeThreshold(value);
        myDrawingView.restartColorKill();
    }

    /**
     * The bar is inflated, the holder is made and the wand-mode button is synced to the drawing
     * view's mode before the controller is installed. The close button on the extra bar is wired
     * to that same controller. Any earlier colour kill is then closed and a new pixel step begins,
     * so a forced re-show always restarts at step 1.
     */
    private void showYellowMarkerScene(LayoutInflater inflater) {
        myBottomBarView.removeAllViews();
        inflater.inflate(R.layout.eraser_magic_wand_bottom_bar_items, myBottomBarView, true);
        myBottomBarViewHolder = new BottomBarViewHolder(myBottomBarView);
        myBottomBarViewHolder.setSelected(R.id.penButton);
        updateColorKillModeButton();
        myDrawingModeController = new YellowMarkerModeController();
        myOnDrawButtonsClickListener = myDrawingModeController;
        myBottomBarView.findViewById(R.id.penButton).setOnClickListener(myOnDrawButtonsClickListener);
        myBottomBarView.findViewById(R.id.eraserButton).setOnClickListener(myOnDrawButtonsClickListener);
        myBottomBarView.findViewById(R.id.yellowPenButton).setOnClickListener(myOnDrawButtonsClickListener);
        myBottomBarView.findViewById(R.id.magicWandMode).setOnClickListener(myOnDrawButtonsClickListener);
        myBottomBarView.findViewById(R.id.undoButton).setOnClickListener(myOnControlButtonsClickListener);
        myBottomBarView.findViewById(R.id.previewButton).setOnClickListener(myOnControlButtonsClickListener);
        View closeSeekBar = myAdditionalBottomBar.findViewById(R.id.closeSeekBar);
        closeSeekBar.setOnClickListener(myDrawingModeController);
        // exitColorKillMode clears the UI callback and startColorKillerMode installs it again, so
        // these two calls must stay in this order.
        exitColorKillMode();
        startColorKillerMode();
        showToast(myToastSection, RsLocale.get(STRING_STEP_1_HINT));
        setActionBarTitle();
    }

    /**
     * The back press is always consumed; a warning is shown instead of leaving.
     */
    @Override
    public boolean handleBackPressed() {
        showBackWarning();
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (myOptionsMenuRes > 0) {
            inflater.inflate(myOptionsMenuRes, menu);
            showDebugMenus(menu);
        }
    }

    /**
     * The item with id open is made visible only when running inside the sky eraser application.
     * All other items stay as inflated.
     */
    private void showDebugMenus(Menu menu) {
        if (!SkyEraserUtils.isSkyEraserApplication(getActivity()))
            return;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.open)
                item.setVisible(true);
        }
    }

    /**
     * After a save, only an existing photo reports acceptance from here.
     */
    @Override
    protected void onLandscapeSaved() {
        if (!getPhotoData().isNewPhoto())
            getOnAcceptListener().onAccept(OnAcceptListener.SKY_ERASER_FRAGMENT);
    }

    /**
     * Every branch except open calls storeMask first, so the edited mask and photo reach the save
     * or the next fragment. Handled items return true; other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.forward) {
            storeMask();
            getOnAcceptListener().onAccept(OnAcceptListener.SKY_ERASER_FRAGMENT);
        } else if (item.getItemId() == R.id.accept) {
            storeMask();
            saveLandscape(true);
        } else if (item.getItemId() == R.id.crop) {
            storeMask();
            FragmentTransactionHelper.toCutFrameFragment(getFragmentManager(), false);
        } else if (item.getItemId() == R.id.horizon) {
            storeMask();
            FragmentTransactionHelper.toCutHorizonFragment(getFragmentManager());
        } else if (item.getItemId() == R.id.properties) {
            storeMask();
            FragmentTransactionHelper.toSkyEraserPreferenceFragment(getFragmentManager());
        } else if (item.getItemId() == R.id.open) {
            // The activity is captured before the back stack pop.
            Activity activity = getActivity();
            // With a null name and flags 0, only the top back stack entry is popped.
            getActivity().getSupportFragmentManager().popBackStackImmediate(null, 0);
            Intent intent = new Intent(activity, SkyEraserActivity.class);
            intent.setAction("action_open_any");
            // Because of FLAG_ACTIVITY_SINGLE_TOP, a SkyEraserActivity already on top receives the
            // open-any action instead of a new instance being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        } else
            return super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * Copies the drawing view's release mask and current photo into the shared PhotoData, then
     * clears the view's own release mask.
     */
    private void storeMask() {
        getSeDataHolder().getPhotoData().mask = myDrawingView.createReleaseMask();
        getSeDataHolder().getPhotoData().photo = myDrawingView.getPhoto();
        myDrawingView.setReleaseMask(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would not be called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * This runs when the view is created and again at each colour-kill start, because
     * exitColorKillMode removes the UI callback.
     */
    private void setCallbacks() {
        myDrawingView.setColorKillerCallback(myColorKillerCallback);
        myDrawingView.setColorKillerUiCallback(myColorKillUICallback);
    }

    /**
     * Detaches the visibility listener, recycles the drawing view and drops the references to it
     * and the killer. The scene id is reset so the next view starts fresh.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        myDrawingView.recycle();
        myDrawingView = null;
        myColorKiller = null;
        myCurrentSceneId = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sky_eraser_fragment, container, false);
        initBase(view);
        // Hint toasts for the colour-kill steps are shown in this section.
        myToastSection = view.findViewById(R.id.toast_section);
        return view;
    }

    public static final String STRING_STEP_2_HINT = "Шаг 2. Вырезайте небо красным маркером.";
    private static final String TAG_COLOR_KILL_PIXEL_MODE = "ColorKillPixelMode";
    public static final String STRING_STEP_2_TITLE = "Вырезайте небо";

    /**
     * Chooses the title from the drawing view's state: area painting gives the step 2 title, pixel
     * picking gives the step 1 title, and anything else gives the general title. It needs
     * myDrawingView to be set.
     */
    @Override
    protected String getTitle() {
        if (myDrawingView.getState() == DrawingView.State.COLOR_KILL_AREA) {
            return RsLocale.get(STRING_STEP_2_TITLE);
        } else if (myDrawingView.getState() == DrawingView.State.COLOR_KILL_PIXEL) {
            return RsLocale.get(STRING_STEP_1_TITLE);
        } else {
            return RsLocale.get("Удаление неба");
        }
    }

    /**
     * The listener is one-shot: the first edit after showing or hiding the extra bar unregisters
     * it.
     */
    @Override
    public void onDrawingEdit() {
        myDrawingView.setOnEditEventListener(null);
    }

    /**
     * Does nothing when the fragment is detached or the bar is not visible. The bar stays visible
     * during the animation and becomes GONE when it ends.
     */
    private void hideAdditionalBottomBar() {
        Activity context = getActivity();
        if (context == null ||
                myAdditionalBottomBar.getVisibility() != View.VISIBLE)
            return;
        Animation a = AnimationUtils.loadAnimation(context, R.anim.up_bottom_animation);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                myAdditionalBottomBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                myAdditionalBottomBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        myAdditionalBottomBar.startAnimation(a);
        // If an Integer button id is stored as a tag on the extra bar, that bottom bar button is
        // deselected.
        Object tag = myAdditionalBottomBar.getTag(R.id.bottom_bar_item_id);
        if (tag instanceof Integer) {
            Integer id = (Integer) tag;
            View button = myBottomBarView.findViewById(id);
            if (button != null)
                button.setSelected(false);
        }
        myDrawingView.setOnEditEventListener(this);
    }

    /**
     * Does nothing when the fragment is detached or the bar is already visible.
     */
    private void showAdditionalBottomBar() {
        Activity context = getActivity();
        if (context == null ||
                myAdditionalBottomBar.getVisibility() == View.VISIBLE)
            return;
        Animation a = AnimationUtils.loadAnimation(context, yo.lib.R.anim.radar_botton_up_animation);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                myAdditionalBottomBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                myAdditionalBottomBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        myAdditionalBottomBar.startAnimation(a);

        myDrawingView.setOnEditEventListener(this);
    }

    /**
     * The horizon level comes from the shared PhotoData. The release photo is kept by PhotoManager
     * under PREVIEW_TAG, the same tag the preview intent carries. An IOException while keeping it
     * stops the method before startActivity.
     */
    private void toPreviewActivity() throws NavigationException, IOException {
        int horizonLevel = getSeDataHolder().getPhotoData().landscapeInfo.getHorizonLevel();
        Intent intent = PreviewActivity.newIntent(getActivity(), horizonLevel, PREVIEW_TAG);
        PhotoManager.keepBitmap(getActivity(), myDrawingView.getReleasePhoto(), PREVIEW_TAG);
        startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private boolean previewBitmapChanged() {
        boolean changed = true;
        Bitmap loadedBitmap = myPreviewBitmap.get();
        Bitmap bitmap = myDrawingView.getReleasePhoto();
        if (loadedBitmap != null && loadedBitmap == bitmap && oldBitmapGenId == bitmap.getGenerationId()) {
            changed = false;
        } else {
            oldBitmapGenId = bitmap.getGenerationId();
            myPreviewBitmap = new WeakReference<>(bitmap);
            changed = true;
        }
        return changed;
    }

    /**
     * Reads the drawing view's mode, flips it, then refreshes the button. For example, switching
     * from contiguous to non-contiguous leaves magicWandMode deselected.
     */
    private void onSwitchColorKillMode() {
        int mode = myDrawingView.getColorKillerMode();
        // Toggles between the two modes. Any value other than contiguous becomes contiguous.
        int newMode = mode == DrawingView.MODE_CONTIGUOUS ? DrawingView.MODE_NON_CONTIGUOUS : DrawingView.MODE_CONTIGUOUS;
        myDrawingView.setColorKillerMode(newMode);
        updateColorKillModeButton();
    }

    private void updateColorKillModeButton() {
        int mode = myDrawingView.getColorKillerMode();
        // The magicWandMode button shows as selected only in the contiguous mode. It is set apart
        // from the pens' selection, which each pen's click clears.
        myBottomBarViewHolder.magicWandMode.setSelected(mode == DrawingView.MODE_CONTIGUOUS);
    }

    /**
     * Starts the second step. The title is refreshed because the drawing view's state now selects
     * the step 2 title.
     */
    private void onStartColorKillArea() {
        myDrawingView.startColorKillArea();
        showToast(myToastSection, RsLocale.get(STRING_STEP_2_HINT));
        setActionBarTitle();
    }

    private boolean isInPixelKillerMode() {
        return myDrawingView.getState() == DrawingView.State.COLOR_KILL_PIXEL;
    }

    /**
     * Reinstalls the callbacks cleared by exitColorKillMode, shows the step 1 hint and starts
     * pixel picking.
     */
    private void startColorKillerMode() {
        setCallbacks();
        showToast(myToastSection, RsLocale.get(STRING_STEP_1_HINT));
        onColorKillPixel();
    }

    private void onColorKillPixel() {
        myDrawingView.startColorKillPixel();
    }

    private void showThresholdValues() {
        Toast.makeText(getActivity(), String.format("H: %2f S: %2f V: %2f",
                myColorKiller.getHue(), myColorKiller.getSaturation(), myColorKiller.getValue()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Hue and value are passed as picked; saturation is scaled to a fraction. A picker value of 45
     * is cast to float before dividing, giving 0.45.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        int id = picker.getId();
        if (id == R.id.hue)
            myColorKiller.setHue(newVal);
        else if (id == R.id.saturation)
            myColorKiller.setSaturation((float) newVal / 100);
        else if (id == R.id.value)
            myColorKiller.setValue(newVal);
    }

    /**
     * The UI callback is removed first. A colour kill is committed only if a pixel was selected.
     * Then the mode is disabled and the hint and extra bar are hidden.
     */
    private void exitColorKillMode() {
        myDrawingView.setColorKillerUiCallback(null);
        if (myDrawingView.isPixelSelected()) {
            myDrawingView.commitColorKill();
        }
        myDrawingView.disableColorKillerMode();
        hideToast();
        hideAdditionalBottomBar();
    }

    private class NavigationException extends Exception {
        public NavigationException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Looks up the buttons once per inflated bar. Any field is null when the current layout lacks
     * that id, which is why the select helpers check for null.
     */
    private class BottomBarViewHolder {
        private final View pen;
        private final View eraser;
        private final View undo;
        private final View wand;
        private final View preview;
        private final View wandThreshold;
        private final View smartEraser;
        private final View yellowPen;
        private final View magicWandMode;
        /**
         * Holds only the views selected through selectInternal, so unSelectAll leaves alone
         * selections set directly on a view.
         */
        private List<View> mySelectedViews;

        BottomBarViewHolder(View containerView) {
            pen = containerView.findViewById(R.id.penButton);
            eraser = containerView.findViewById(R.id.eraserButton);
            undo = containerView.findViewById(R.id.undoButton);
            wand = containerView.findViewById(R.id.colorKillerButton);
            preview = containerView.findViewById(R.id.previewButton);
            wandThreshold = containerView.findViewById(R.id.magic_threshold_seek_bar);
            smartEraser = containerView.findViewById(R.id.smartEraserButton);
            yellowPen = containerView.findViewById(R.id.yellowPenButton);
            magicWandMode = containerView.findViewById(R.id.magicWandMode);
            mySelectedViews = new ArrayList<>();
        }

        /**
         * Deselects and forgets only the recorded views.
         */
        public void unSelectAll() {
            for (View v : mySelectedViews)
                v.setSelected(false);
            mySelectedViews.clear();
        }

        /**
         * Selects each known button whose id matches and records it. For example,
         * setSelected(R.id.penButton) selects pen only, and an id matching no button changes
         * nothing.
         */
        public void setSelected(int drawButtonId) {
            selectInternal(pen, drawButtonId);
            selectInternal(eraser, drawButtonId);
            selectInternal(wand, drawButtonId);
            selectInternal(smartEraser, drawButtonId);
            selectInternal(yellowPen, drawButtonId);
            selectInternal(magicWandMode, drawButtonId);
        }

        public void setUnSelected(int drawButtonId) {
            unSelectInternal(pen, drawButtonId);
            unSelectInternal(eraser, drawButtonId);
            unSelectInternal(wand, drawButtonId);
            unSelectInternal(smartEraser, drawButtonId);
            unSelectInternal(yellowPen, drawButtonId);
            unSelectInternal(magicWandMode, drawButtonId);
        }

        private void selectInternal(View view, int drawButtonId) {
            if (view != null && view.getId() == drawButtonId) {
                view.setSelected(true);
                mySelectedViews.add(view);
            }
        }

        /**
         * A match is deselected and one recorded occurrence is removed from the list.
         */
        private void unSelectInternal(View view, int drawButtonId) {
            if (view != null && view.getId() == drawButtonId) {
                view.setSelected(false);
                mySelectedViews.remove(view);
            }
        }

    }

    /**
     * In the eraser scene, the pen, eraser and smart eraser buttons set the brush type, and the
     * yellow pen opens the marker scene.
     */
    private class DefaultDrawingModeController extends DrawingModeController {
        @Override
        protected boolean changeButtonsById(int id) {
            boolean selectable = true;
            if (id == R.id.penButton) {
                myDrawingView.setBrushType(DrawingView.BrushType.PEN);
            } else if (id == R.id.eraserButton) {
                myDrawingView.setBrushType(DrawingView.BrushType.ERASER);
            } else if (id == R.id.smartEraserButton) {
                myDrawingView.setBrushType(DrawingView.BrushType.SMART_ERASER);
            } else if (id == R.id.yellowPenButton) {
                // This replaces the holder. DrawingModeController.onClick then clears the new
                // bar's pen selection and selects its yellow pen button.
                showScene(SCENE_YELLOW_MARKER);
            } else if (id == R.id.magicWandMode) {
                onSwitchColorKillMode();
                selectable = false;
            }
            return selectable;
        }

    }

    /**
     * The subclass acts on the clicked id first. If it returns true, the highlight moves to that
     * button in whatever holder is current by then; the wand-mode toggle returns false and leaves
     * the highlight as it is.
     */
    private abstract class DrawingModeController implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            boolean selectable = changeButtonsById(v.getId());
            if (selectable) {
                myBottomBarViewHolder.unSelectAll();
                myBottomBarViewHolder.setSelected(v.getId());
            }

        }

        protected abstract boolean changeButtonsById(int id);
    }

    /**
     * In the marker scene, the pen and eraser start area painting or erasing only once a pixel is
     * selected; without one they leave for the eraser scene.
     */
    private class YellowMarkerModeController extends DrawingModeController {
        @Override
        protected boolean changeButtonsById(int id) {
            boolean selectable = true;
            if (id == R.id.penButton) {
                if (myDrawingView.isPixelSelected()) {
                    onStartColorKillArea();
                } else {
                    exitMode();
                }
            } else if (id == R.id.eraserButton) {
                if (myDrawingView.isPixelSelected()) {
                    myDrawingView.startColorKillAreaEraser();
                } else {
                    exitMode();
                }
            } else if (id == R.id.yellowPenButton) {
                // The scene is forced to rebuild only when the yellow pen is not already
                // highlighted; rebuilding restarts step 1.
                if (!myBottomBarViewHolder.yellowPen.isSelected())
                    showScene(SCENE_YELLOW_MARKER, true);
            } else if (id == R.id.magicWandMode) {
                onSwitchColorKillMode();
                selectable = false;
            } else if (id == R.id.closeSeekBar) {
                exitMode();
            }
            return selectable;
        }

        /**
         * Commits or drops the current colour kill, then returns to the eraser scene through a
         * non-forced switch.
         */
        private void exitMode() {
            exitColorKillMode();
            showScene(SCENE_ERASER);
        }

    }
}
