/*
 * Static helpers that move the sky eraser flow between its screens inside one container. Each
 * method builds a new fragment, replaces the container content with it, sets the same slide
 * animations, pushes the transaction on the back stack and commits. Only toCutFrameFragment can
 * name its back stack entry FIRST_FRAGMENT, and toStart pops back to that named entry, so the two
 * must be used together for toStart to do anything.
 */
package yo.skyeraser.ui.helper;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import yo.skyeraser.R;
import yo.skyeraser.ui.fragment.CutFrameFragment;
import yo.skyeraser.ui.fragment.CutHorizonFragment;
import yo.skyeraser.ui.fragment.SkyEraserFragment;
import yo.skyeraser.ui.fragment.SkyEraserPreferenceFragment;
import yo.skyeraser.ui.fragment.SkyEraserShareFragment;

public class FragmentTransactionHelper {

    private static final int CONTAINER_ID = R.id.sky_eraser_fragment_container;
    /**
     * Back stack name that marks the cut frame step as the start of the flow for toStart.
     */
    private static final String FIRST_FRAGMENT = "first_fragment";

    public static void toCutFrameFragment(FragmentManager fm, boolean sharedElementTransition) {
        CutFrameFragment fragment = new CutFrameFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        setupAnimation(transaction);
        transaction.replace(CONTAINER_ID, fragment);
        // When sharedElementTransition is false the entry is unnamed, so a later toStart will not
        // find it.
        transaction.addToBackStack(sharedElementTransition ? FIRST_FRAGMENT : null);
        transaction.commit();
    }

    public static void toCutHorizonFragment(FragmentManager fm) {
        CutHorizonFragment fragment = new CutHorizonFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        setupAnimation(transaction);
        transaction.replace(CONTAINER_ID, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public static void toSkyEraserFragment(FragmentManager fm) {
        SkyEraserFragment fragment = new SkyEraserFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        setupAnimation(transaction);
        transaction.replace(CONTAINER_ID, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public static void toSkyEraserPreferenceFragment(FragmentManager fm) {
        SkyEraserPreferenceFragment fragment = new SkyEraserPreferenceFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        setupAnimation(transaction);
        transaction.replace(CONTAINER_ID, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public static void toSkyEraserShareFragment(FragmentManager fm) {
        SkyEraserShareFragment fragment = new SkyEraserShareFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        setupAnimation(transaction);
        transaction.replace(CONTAINER_ID, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public static void toStart(FragmentManager fm) {
        // Flags 0 pops every entry above FIRST_FRAGMENT but keeps that entry, leaving the cut
        // frame screen shown; if no entry has the name, nothing is popped.
        fm.popBackStack(FIRST_FRAGMENT, 0);
    }

    private static void setupAnimation(FragmentTransaction transaction) {
        // The two-argument form sets enter and exit animations only; popping the back stack runs
        // without them.
        transaction.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right);
    }
}
