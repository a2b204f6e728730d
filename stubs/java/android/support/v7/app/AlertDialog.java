// Stand-in for the support library's AlertDialog; hands on to android.app.AlertDialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** An alert dialog; its builder sets it up directly. */
public class AlertDialog extends android.app.AlertDialog {

    AlertDialog(Context context) {
        super(context);
    }

    /** Builds a single dialog. */
    public static class Builder {
        private final AlertDialog myDialog;

        public Builder(Context context) {
            myDialog = new AlertDialog(context);
        }

        public Builder setTitle(CharSequence title) {
            myDialog.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            myDialog.setMessage(message);
            return this;
        }

        public Builder setView(View view) {
            myDialog.setView(view);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            myDialog.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            myDialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(myDialog.getContext().getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            myDialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(myDialog.getContext().getText(textId), listener);
        }

        /**
         * This returns the same dialog on every call, unlike the support builder, which builds a
         * new dialog from its stored settings each time create is called.
         */
        public AlertDialog create() {
            return myDialog;
        }

        /** Creates and shows the dialog. */
        public AlertDialog show() {
            myDialog.show();
            return myDialog;
        }
    }
}
