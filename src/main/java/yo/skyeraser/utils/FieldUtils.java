package yo.skyeraser.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Utils for working with text fields
 */
public class FieldUtils {

    /**
     * Move caret to the end of the field and give focus to it
     *
     * @param field field to move caret and give focus
     */
    public static void setCursor(EditText field) {
        Editable text = field.getText();
        // The selection is set only when there is text; an empty field just gets focus.
        boolean isEmpty = text == null || TextUtils.isEmpty(text.toString());
        field.requestFocus();
        if (!isEmpty) {
            // The length is one past the last character, so the caret lands after it.
            field.setSelection(text.toString().length());
        }
    }

    /**
     * Move caret to the end of the field, give focus to it, and show software keyboard
     *
     * @param field field to move caret and give focus
     */
    public static void setCursorAndShowKeyboard(EditText field) {
        Editable text = field.getText();
        boolean isEmpty = text == null || TextUtils.isEmpty(text.toString());
        field.requestFocus();
        if (!isEmpty) {
            field.setSelection(text.toString().length());
        }
        // Focus is requested first so the keyboard targets this field; toggleSoftInput hides the
        // keyboard if it is already showing.
        InputMethodManager imm = (InputMethodManager) field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        //noinspection ConstantConditions
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

}
