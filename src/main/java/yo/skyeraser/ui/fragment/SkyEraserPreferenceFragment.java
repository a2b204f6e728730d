/*
 * Runs the screen where a photo is named before it is saved as a landscape. It shows a thumbnail,
 * title and author fields and a permission switch. onViewCreated finds the views and fills the
 * title from the LandscapeInfo held by the shared data holder. onPhotoDataLoaded draws the
 * thumbnail and, for a new photo only, turns on a forward menu item. Choosing that item copies the
 * typed title into LandscapeInfo, checks it and calls saveLandscape; onLandscapeSaved then reports
 * to the accept listener. An existing photo gets no menu and is checked instead when the user
 * tries to leave.
 */
package yo.skyeraser.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import rs.lib.locale.RsLocale;

import yo.lib.stage.landscape.LandscapeInfo;
import yo.skyeraser.R;
import yo.skyeraser.core.PhotoData;
import yo.skyeraser.cv.ImageProcessing;
import yo.skyeraser.utils.FieldUtils;

public class SkyEraserPreferenceFragment extends SkyEraserBaseFragment {

    private ImageView myPreview;
    private TextView myLandscapeTitle;
    private TextView myPhotoOwner;
    private TextView myLandscapeOwner;

    /**
     * Menu resource for onCreateOptionsMenu; -1 means no menu, and it becomes R.menu.forward only
     * after a new photo is loaded.
     */
    private int myOptionsMenuRes = -1;

    public SkyEraserPreferenceFragment() {
    }

    @Override
    public void onPhotoDataLoaded(PhotoData photoData) {
        super.onPhotoDataLoaded(photoData);
        // myPreview is assigned in onViewCreated, so this callback relies on the view already
        // existing; the thumbnail side comes from the preview_thumb_side dimension.
        int thumbSide = getResources().getDimensionPixelSize(R.dimen.preview_thumb_side);
        myPreview.setImageBitmap(ImageProcessing.createThumbnail(photoData, thumbSide));

        setupOptionsMenu();
    }

    private void setupOptionsMenu() {
        if (getPhotoData() != null && getPhotoData().isNewPhoto()) {
            myOptionsMenuRes = R.menu.forward;
            // Makes the host rebuild the menu so onCreateOptionsMenu sees the new resource id.
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get a reference to ImageView.
        myPreview = view.findViewById(R.id.thumb_preview);

        // Get references to EditTexts.
        myLandscapeTitle = view.findViewById(R.id.landscape_title);
        myLandscapeTitle.setHint(RsLocale.get("Title"));
        myPhotoOwner = view.findViewById(R.id.photo_owner);
        myPhotoOwner.setHint(RsLocale.get("Photo author"));
        myLandscapeOwner = view.findViewById(R.id.landscape_owner);
        myLandscapeOwner.setHint("Landscape author");

        // Get a reference to Switch.
        SwitchCompat legalNoteSwitch = view.findViewById(R.id.landscape_legal_note_switch);
        legalNoteSwitch.setText(RsLocale.get("I give my permission to include this landscape inside YoWindow collection"));

        // Runs after the fields are found, because presetText writes into myLandscapeTitle.
        presetText(getSeDataHolder().getPhotoData().landscapeInfo);
    }

    private void presetText(LandscapeInfo landscapeInfo) {
        // A stored name is shown with the cursor placed in the field; an empty name leaves the
        // field blank and also opens the keyboard. The cast needs an EditText under
        // landscape_title in the layout.
        if (!TextUtils.isEmpty(landscapeInfo.getName())) {
            myLandscapeTitle.setText(landscapeInfo.getName());
            FieldUtils.setCursor((EditText) myLandscapeTitle);
        } else {
            FieldUtils.setCursorAndShowKeyboard((EditText) myLandscapeTitle);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (myOptionsMenuRes > 0) {
            inflater.inflate(myOptionsMenuRes, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.landscape_preference_fragment, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isHandled = true;

        // The forward item saves only when validation passes; on failure the title error stays
        // visible and the method still returns true.
        if (item.getItemId() == R.id.forward) {
            try {
                save();
            } catch (ValidationException ignored) {
            }
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }

    @Override
    protected String getTitle() {
        return RsLocale.get("Save");
    }

    @Override
    protected void onLandscapeSaved() {
        getOnAcceptListener().onAccept(OnAcceptListener.PREFERENCE_FRAGMENT);
    }

    private void save() throws ValidationException {

        LandscapeInfo info = getSeDataHolder().getPhotoData().landscapeInfo;

        if (!validateLandscapeInfo(info)) {
            throw new ValidationException();
        }
        saveLandscape(false);
    }

    /**
     * A landscape without an id always fails. Otherwise the typed title is copied into info before
     * it is checked, so info holds the field text even when empty; an empty title puts an error on
     * the field and moves focus to it.
     */
    private boolean validateLandscapeInfo(LandscapeInfo info) {
        // A landscape without an id is never valid.
        if (!(TextUtils.isEmpty(info.getId()))) {

            String title = myLandscapeTitle.getText().toString();
            info.setName(title);
            if (TextUtils.isEmpty(title)) {
                myLandscapeTitle.setError(RsLocale.get("Title"));
                myLandscapeTitle.requestFocusFromTouch();
                return false;
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean isAllowedToExit() {
        // A new photo defers to the base rule; an existing photo may leave only if its info passes
        // validation, which also writes the title into it.
        if (getPhotoData() != null && !getPhotoData().isNewPhoto()) {
            return validateLandscapeInfo(getSeDataHolder().getPhotoData().landscapeInfo);
        } else {
            return super.isAllowedToExit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Carries a failed check from save back to onOptionsItemSelected.
     */
    private static class ValidationException extends Exception {
    }
}
