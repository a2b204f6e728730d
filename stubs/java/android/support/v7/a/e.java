// Stand-in for the support library's AlertDialog, under the name the code calls; hands on to android.app.AlertDialog.
package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** An alert dialog; its builder sets it up directly. */
public class e extends AlertDialog {

    e(Context context) {
        super(context);
    }

    /** AlertDialog.Builder; it builds a single dialog. */
    public static class a_2 {
        private final e myDialog;

        public a_2(Context context) {
            myDialog = new e(context);
        }

        public a_2 a(CharSequence title) {
            myDialog.setTitle(title);
            return this;
        }

        public a_2 b(CharSequence message) {
            myDialog.setMessage(message);
            return this;
        }

        public a_2 b(View view) {
            myDialog.setView(view);
            return this;
        }

        public a_2 a(boolean cancelable) {
            myDialog.setCancelable(cancelable);
            return this;
        }

        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            myDialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public a_2 a(int textId, DialogInterface.OnClickListener listener) {
            return a(myDialog.getContext().getText(textId), listener);
        }

        public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
            myDialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public a_2 b(int textId, DialogInterface.OnClickListener listener) {
            return b(myDialog.getContext().getText(textId), listener);
        }

        /** Creates the dialog. */
        public e b() {
            return myDialog;
        }

        /** Creates and shows the dialog. */
        public e c() {
            myDialog.show();
            return myDialog;
        }
    }
}
