package com.symedor.signply.Util;

import android.content.Context;

import java.util.UUID;

/** Identificador único de la instalación, creado la primera vez y guardado en las preferencias. */
public class Guid {

    public static String get(Context context) {
        String guid = UtilPreference.getPreferenceString(context, "signply-guid", null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            UtilPreference.setPreferenceString(context, "signply-guid", guid);
        }
        return guid;
    }
}
