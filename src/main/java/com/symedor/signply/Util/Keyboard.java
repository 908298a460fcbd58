/*
 * Shows or hides the soft keyboard for one EditText through the system InputMethodManager; each
 * method looks the service up again and does nothing if it is unavailable.
 */
package com.symedor.signply.Util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Muestra u oculta el teclado para un campo de texto. */
public class Keyboard {

    public static void show(Context context, EditText editText) {
        // Focus is taken first, because the keyboard is requested for the focused field.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hide(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
