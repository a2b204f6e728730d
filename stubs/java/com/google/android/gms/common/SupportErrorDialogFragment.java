// Stand-in for Play services' SupportErrorDialogFragment; it just shows the dialog.
package com.google.android.gms.common;

import android.app.Dialog;
import android.support.v4.app.FragmentManager;

/** Shows an error dialog. */
public class SupportErrorDialogFragment {
    private final Dialog myDialog;

    private SupportErrorDialogFragment(Dialog dialog) {
        myDialog = dialog;
    }

    public static SupportErrorDialogFragment newInstance(Dialog dialog) {
        return new SupportErrorDialogFragment(dialog);
    }

    public void show(FragmentManager manager, String tag) {
        myDialog.show();
    }
}
