// Stand-in for Play services' AndroidAppUri, under the name the code calls; the uri host is the package.
package com.google.android.gms.a;

import android.net.Uri;

/** An android-app:// uri. */
public class b_2 {
    private final Uri myUri;

    private b_2(Uri uri) {
        myUri = uri;
    }

    public static b_2 a(Uri uri) {
        return new b_2(uri);
    }

    /** The package name. */
    public String b() {
        return myUri.getHost();
    }
}
