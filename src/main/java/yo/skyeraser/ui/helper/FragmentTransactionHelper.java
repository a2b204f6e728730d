package yo.skyeraser.ui.helper;

import android.support.v4.app.q;
import android.support.v4.app.t;

import yo.skyeraser.R;
import yo.skyeraser.ui.fragment.CutFrameFragment;
import yo.skyeraser.ui.fragment.CutHorizonFragment;
import yo.skyeraser.ui.fragment.SkyEraserFragment;
import yo.skyeraser.ui.fragment.SkyEraserPreferenceFragment;
import yo.skyeraser.ui.fragment.SkyEraserShareFragment;

/**
 * Every step replaces the fragment in the single container and sets the same pair of slide
 * animations first.
 */
public class FragmentTransactionHelper {

    private static final int CONTAINER_ID = R.id.sky_eraser_fragment_container;
    private static final String FIRST_FRAGMENT = "first_fragment";

    public static void toCutFrameFragment(q fm, boolean sharedElementTransition) {
        CutFrameFragment fragment = new CutFrameFragment();
        t transaction = fm.a();
        setupAnimation(transaction);
        transaction.a(CONTAINER_ID, fragment);
        // Only the cut-frame step opened with sharedElementTransition passes FIRST_FRAGMENT. Every
        // other step passes null.
        transaction.a(sharedElementTransition ? FIRST_FRAGMENT : null);
        transaction.a();
    }

    public static void toCutHorizonFragment(q fm) {
        CutHorizonFragment fragment = new CutHorizonFragment();
        t transaction = fm.a();
        setupAnimation(transaction);
        transaction.a(CONTAINER_ID, fragment);
        transaction.a((String) null);
        transaction.a();
    }

    public static void toSkyEraserFragment(q fm) {
        SkyEraserFragment fragment = new SkyEraserFragment();
        t transaction = fm.a();
        setupAnimation(transaction);
        transaction.a(CONTAINER_ID, fragment);
        transaction.a((String) null);
        transaction.a();
    }

    public static void toSkyEraserPreferenceFragment(q fm) {
        SkyEraserPreferenceFragment fragment = new SkyEraserPreferenceFragment();
        t transaction = fm.a();
        setupAnimation(transaction);
        transaction.a(CONTAINER_ID, fragment);
        transaction.a((String) null);
        transaction.a();
    }

    public static void toSkyEraserShareFragment(q fm) {
        SkyEraserShareFragment fragment = new SkyEraserShareFragment();
        t transaction = fm.a();
        setupAnimation(transaction);
        transaction.a(CONTAINER_ID, fragment);
        transaction.a((String) null);
        transaction.a();
    }

    public static void toStart(q fm) {
        // Passes the same FIRST_FRAGMENT string that toCutFrameFragment passes only when
        // sharedElementTransition is true.
        fm.a(FIRST_FRAGMENT, 0);
    }

    private static void setupAnimation(t transaction) {
        transaction.a(R.anim.right_to_left, R.anim.left_to_right);
    }
}
