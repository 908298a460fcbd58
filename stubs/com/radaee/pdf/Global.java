/*
 * Stand-in for the commercial native PDF SDK's global settings (com.radaee, a renderer that can't
 * be had). Init is where the SDK checks its licence key; this stand-in cannot verify any key, so it
 * always refuses, and the viewer reports the library as unsupported.
 */
package com.radaee.pdf;

import android.content.Context;

public class Global {

    public static int mLicenseType;
    public static String mCompany;
    public static String mEmail;
    public static String mKey;
    public static int annotTransparencyColor;
    public static boolean debug_mode;

    public static boolean Init(Context context) {
        return false;
    }

    public static void RemoveTmp() {
    }
}
