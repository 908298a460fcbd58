package com.symedor.signply.Util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/** Utilidades de imagen de la firma. */
public class Image {

    /** Copia del bitmap con los píxeles del color dado hechos transparentes. */
    public static Bitmap makeTransparent(Bitmap bitmap, int color) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = result.getWidth(), h = result.getHeight();
        int[] pixels = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) if (pixels[i] == color) pixels[i] = 0;
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** PNG del bitmap en Base64. */
    public static String getStringB64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
