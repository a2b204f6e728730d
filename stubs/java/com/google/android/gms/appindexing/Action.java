// Stand-in for Play services' app-indexing Action.
package com.google.android.gms.appindexing;

import android.net.Uri;

/** An app-indexing action. */
public class Action {
    private final String myText;

    private Action(String text) {
        myText = text;
    }

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        // Unlike Play services' Action, this stub keeps only one joined text.
        return new Action(type + " \"" + title + "\" " + webUrl + " " + appUri);
    }

    @Override
    public String toString() {
        return myText;
    }
}
