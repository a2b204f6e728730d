// Stand-in for Play services' app-indexing Action, under the name the code calls.
package com.google.android.gms.a;

import android.net.Uri;

/** An app-indexing action. */
public class a_2 {
    private final String myText;

    private a_2(String text) {
        myText = text;
    }

    public static a_2 a(String type, String title, Uri webUrl, Uri appUri) {
        return new a_2(type + " \"" + title + "\" " + webUrl + " " + appUri);
    }

    @Override
    public String toString() {
        return myText;
    }
}
