// Stand-in for Play services' SupportErrorDialogFragment, under the name the code calls; it just shows the dialog.
package com.google.android.gms.common;

import android.app.Dialog;
import android.support.v4.app.FragmentManager;

/** Shows an error dialog. */
public class e {
    private final Dialog myDialog;

    private e(Dialog dialog) {
        myDialog = dialog;
    }

    public static e a(Dialog dialog) {
        return new e(dialog);
    }

    public void show(FragmentManager manager, String tag) {
        myDialog.show();
    }
}
