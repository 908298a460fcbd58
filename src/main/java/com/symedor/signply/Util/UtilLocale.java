/*
 * Picks an app language from the device's locales and applies to a context's resources either that
 * stored choice or Spanish. initLanguage must run before the preference branch of
 * setApplicationLocale, which otherwise falls back to English. Both methods use the
 * language-selected preference key.
 */
package com.symedor.signply.Util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.symedor.signply.Constants.Ctes;

import java.util.Locale;

public class UtilLocale {

    public static void initLanguage(Context context) {
        UtilPreference.setPreferenceString(context, "language-selected", getLocaleApp());
    }

    /**
     * Reads Resources.getSystem, so it uses the device's own locale list even after
     * setApplicationLocale has changed the app's configuration. On Android N and later it walks
     * that list in priority order and takes the first language found in Ctes.LANGUAGES, ignoring
     * exceptions for any single entry. Lowercasing with Locale.US keeps the codes stable under any
     * default locale. English is the fallback.
     */
    private static String getLocaleApp() {
        String localeApp = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                for (int i = 0; i <= Resources.getSystem().getConfiguration().getLocales().size(); i++) {
                    try {
                        String auxLocale = Resources.getSystem().getConfiguration().getLocales().get(i).getLanguage().toLowerCase(Locale.US);
                        if (Ctes.LANGUAGES.contains(auxLocale)) {
                            localeApp = auxLocale;
                            break;
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                try {
                    String auxLocale = Resources.getSystem().getConfiguration().locale.getLanguage().toLowerCase(Locale.US);
                    if (Ctes.LANGUAGES.contains(auxLocale)) {
                        localeApp = auxLocale;
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

        if (localeApp == null) localeApp = "en";

        return localeApp;
    }

    /**
     * Codes 10, 1, 2, 3 and 30 apply the stored language, and eight other codes force Spanish. Any
     * other code leaves the configuration unchanged.
     */
    public static void setApplicationLocale(Context context, int activityCode) {
        switch (activityCode) {
            case 10:
            case 1:
            case 2:
            case 3:
            case 30:
                setApplicationLocale(context, UtilPreference.getPreferenceString(context, "language-selected", "en"));
                break;
            case 11:
            case 6:
            case 7:
            case 4:
            case 5:
            case 20:
            case 12:
            case 13:
                setApplicationLocale(context, "es");
                break;
        }
    }

    private static void setApplicationLocale(Context context, String localeKey) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(localeKey.toLowerCase());
        res.updateConfiguration(conf, dm);
    }
}
