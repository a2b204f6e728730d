package yo.host.model;

import java.util.Locale;

import yo.app.BuildConfig;

/**
 * What this build is: its edition, its store and whether it is a release build.
 */
public class Version {
    public static final HostModel.Edition EDITION = HostModel.Edition.valueOf(BuildConfig.FLAVOR_edition.toUpperCase(Locale.ROOT));
    public static final HostModel.Store STORE = HostModel.Store.valueOf(BuildConfig.FLAVOR_store.toUpperCase(Locale.ROOT));
    public static final boolean RELEASE = "release".equals(BuildConfig.BUILD_TYPE);
}
