package com.symedor.signply.Util;

import android.content.Context;

/** Identificador del dispositivo que se registra en el servidor de documentos pendientes. */
public class Identifier {

    public static String generate(Context context) {
        return Guid.get(context);
    }
}
