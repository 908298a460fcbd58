// Stand-in for the DNIe NFC library (a device that can't be had here): holds the app's PIN dialog,
// which the stand-in card asks for the PIN.
package es.gob.fnmt.dniedroid.gui;

import android.content.Context;
import es.gob.jmulticard.ui.passwordcallback.DialogUIHandler;

public final class PasswordUI {
    private static DialogUIHandler dialog;
    private PasswordUI() {}
    public static void setAppContext(Context context) {}
    public static void setPasswordDialog(DialogUIHandler handler) { dialog = handler; }
    public static DialogUIHandler getPasswordDialog() { return dialog; }
}
