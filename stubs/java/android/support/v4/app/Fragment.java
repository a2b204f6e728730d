// Stand-in for the support library's Fragment; hands on to android.app.Fragment through a framework host fragment.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment run by a framework fragment, its FrameworkHost, which forwards the lifecycle to it. The
 * framework's getActivity() and getFragmentManager() are final, hence the two objects.
 */
public class Fragment {
    private static final String KEY_CLASS = "supportFragmentClass";
    private FrameworkHost myHost;

    /**
     * The framework side of a support fragment. It is a PreferenceFragment so that preference
     * screens can inflate through it; other fragments add no preferences and show their own view.
     */
    public static class FrameworkHost extends PreferenceFragment {
        private Fragment myFragment;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // After a restore the framework builds the host alone; the fragment is rebuilt by name.
            if (myFragment == null) {
                try {
                    myFragment = (Fragment) Class.forName(getArguments().getString(KEY_CLASS))
                            .getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
                myFragment.myHost = this;
            }
            myFragment.onAttach((Activity) context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            myFragment.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Once a preference screen is set, the fragment's own onCreateView is never called,
            // whereas in the support library an onCreateView override in a
            // PreferenceFragmentCompat subclass still runs.
            if (getPreferenceScreen() != null) return super.onCreateView(inflater, container, savedInstanceState);
            return myFragment.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            myFragment.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            myFragment.onStart();
        }

        @Override
        public void onPause() {
            super.onPause();
            myFragment.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
            myFragment.onStop();
        }

        @Override
        public void onDestroyView() {
            myFragment.onDestroyView();
            super.onDestroyView();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            myFragment.onConfigurationChanged(newConfig);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            myFragment.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return myFragment.onOptionsItemSelected(item);
        }
    }

    /** The framework fragment that runs this one; made on first use. */
    protected FrameworkHost host() {
        if (myHost == null) {
            myHost = new FrameworkHost();
            myHost.myFragment = this;
            Bundle args = new Bundle();
            args.putString(KEY_CLASS, getClass().getName());
            myHost.setArguments(args);
        }
        return myHost;
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /** The hosting activity, or null while detached. */
    public final FragmentActivity getActivity() {
        return (FragmentActivity) host().getActivity();
    }

    public final FragmentManager getFragmentManager() {
        FragmentActivity activity = getActivity();
        return activity == null ? null : activity.getSupportFragmentManager();
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        host().setHasOptionsMenu(hasMenu);
    }

    public final boolean isVisible() {
        return host().isVisible();
    }

    public final Resources getResources() {
        return host().getResources();
    }

    public View getView() {
        return host().getView();
    }

    public void startActivity(Intent intent) {
        host().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        // Results come back to the framework host, which does not forward onActivityResult, so no
        // method of this fragment receives them; in the support library the fragment's
        // onActivityResult gets the result.
        host().startActivityForResult(intent, requestCode);
    }
}
