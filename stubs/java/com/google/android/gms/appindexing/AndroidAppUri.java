// Stand-in for Play services' AndroidAppUri; the uri host is the package.
package com.google.android.gms.appindexing;

import android.net.Uri;

/** An android-app:// uri. */
public class AndroidAppUri {
    private final Uri myUri;

    private AndroidAppUri(Uri uri) {
        myUri = uri;
    }

    public static AndroidAppUri newAndroidAppUri(Uri uri) {
        return new AndroidAppUri(uri);
    }

    public String getPackageName() {
        return myUri.getHost();
    }
}
