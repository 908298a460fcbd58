/*
 * Static helpers that do not depend on each other, except that checkUrl builds on processUrl and
 * encodeFileToBase64 reads the file through byteArrayFromFile. The date helpers convert between a
 * UTC timestamp pattern and epoch milliseconds held as text.
 */
package com.symedor.signply.Util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.symedor.signply.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Clase de uso para funcionalidades generales
 *
 */

public class Util {

    /**
     * Relaunches the app's launcher activity; CLEAR_TOP and CLEAR_TASK discard the current
     * activity stack so the app starts again from its entry screen.
     */
    public static void reset(Context context) {

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static int dpToPx(int dp, Context c) {
        DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
        // Scales by the horizontal physical dpi over the 160 dpi baseline: at xdpi 320, 10 dp
        // gives round(10 * 2.0) = 20 px.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    public static int pxToDp(int px, Context c) {
        DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
        // Inverse of dpToPx with the same factor: at xdpi 320, 20 px gives 10 dp.
        int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    public static String decodeBase64ToString(String base64) {

        return Base64Coder.decodeString(base64);
    }

    public static String encodeFileToBase64(Context context, String path) throws Exception {

        try {

            byte[] bytes = byteArrayFromFile(path);
            return new String(Base64Coder.encode(bytes));

        } catch (Exception ex) {
            // Any failure, including a missing file, is rethrown as a plain Exception that carries
            // only the localized message.
            throw new Exception(context.getString(R.string.file_encode_b64));
        }
    }

    private static byte[] byteArrayFromFile(String path) throws IOException {

        byte[] bytes;

        ByteArrayOutputStream outputStream = null;
        InputStream inputStream = null;

        try {

            inputStream = new FileInputStream(path);
            outputStream = new ByteArrayOutputStream();

            // The bytes are collected in an in-memory buffer, so the whole file is held in memory
            // at once.
            UtilDevice.copyFile(inputStream, outputStream);

        } finally {

            if(inputStream != null) {
                inputStream.close();
            }

            if(outputStream != null) {
                outputStream.close();
            }
        }

        // Reading after close works because closing a ByteArrayOutputStream leaves its buffer
        // intact.
        bytes = outputStream.toByteArray();

        return bytes;
    }

    public static String stringUTCToMilliseconds(String date) throws ParseException {

        String milliseconds = null;

        // The pattern takes no zone suffix and no fractional seconds; the fields are read as UTC
        // and the result is epoch milliseconds as text. A new formatter per call means no
        // SimpleDateFormat instance is shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        milliseconds = String.valueOf(formatter.parse(date).getTime());

        return milliseconds;
    }

    public static String millisecondsToStringUTC(String milliseconds) throws ParseException {

        String date = null;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Text such as "1000" becomes the UTC timestamp one second after the epoch; non-numeric
        // text throws NumberFormatException.
        date = formatter.format(new Date(Long.parseLong(milliseconds)));

        return date;
    }

    public static String millisecondsToString(String milliseconds) {

        String date = null;

        // Uses the device's default time zone, unlike the two UTC methods above.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        date = formatter.format(new Date(Long.parseLong(milliseconds)));

        return date;
    }


    /**
     * Metodo de uso que indica el estandar de las url del sistema operativo correctamente.
     *
     * @param url Url del servidor.
     *
     * @return El valor de la url.
     */
    public static String processUrl(String url) {

        if(url == null) {
            return null;
        }

        // Both slash kinds become the platform separator; on Android that is '/', so "a\\b"
        // becomes "a/b".
        return url.replace("/", File.separator)
                .replace("\\", File.separator);
    }

    /**
     * Metodo de uso que indica el estandar de las url del sistema operativo correctamente y se
     * comprueba que tengas el separador al final.
     *
     * @param url Url del servidor.
     *
     * @return El valor de la url.
     */
    public static String checkUrl(String url) {

        if(url == null) {
            return null;

        } else if(url.isEmpty()) {
            return url;

        } else {

            url = processUrl(url);

            // Appends a separator only when it is missing: "dir\\sub" becomes "dir/sub/" while
            // "dir/" stays as it is.
            return !url.substring(url.length() - 1).equals(File.separator) ?
                    url.concat(File.separator) : url;
        }
    }

    /**
     * Metodo de uso que indica el nombre del documento a partir de la url donde esta almacenado
     * en el dispositivo.
     *
     * @param path Url donde esta almacenado el documento.
     *
     * @return Nombre el documento.
     */
    public static String extractNameDocumentFromUri(String path) {

        // For "docs/a.pdf" position is 4 and the result is "a.pdf"; a path without separator is
        // returned whole, and one ending in a separator gives an empty name.
        int position = path.lastIndexOf(File.separator);

        if(position == -1) {
            return path;
        } else {
            return path.substring(++position);
        }
    }
    public static String processLicence(String licence) {

        if (licence == null)
            return null;

        // Each '|' becomes a CRLF line break, so "A|B" shows as two lines.
        return licence.replace("|", "\r\n");
    }

    public static String getMessageAsynchronous(Context context, String message) {

        if(message != null && !message.isEmpty()) {
            if (!message.endsWith(".")) {
                message = message + ".";
            }
        } else {
            message = "";
        }

        // Ensures a full stop before the fixed text: "Failed" becomes "Failed. " plus the text,
        // and a null or empty message leaves only the text once trimmed.
        return (message + " " + context.getString(R.string.dialog_notification_menos)).trim();
    }

    public static boolean convertToBoolean(String value) {
        // Only "1" or "true", in any case, give true; null and all other text give false. Values
        // written by convertToString read back correctly.
        return value != null && ("1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value));
    }

    public static String convertToString(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * Recupera la key.
     *
     * @return key
     */
    public static String getKey(String responseKey) {
        return "KEY_PREFIX_PLACEHOLDER" + responseKey;
    }

    public static int getCodeApp(PackageInfo packageInfo) {

        // From Android P the long version code is cast to int, which keeps its low 32 bits; older
        // releases read the int field directly.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) packageInfo.getLongVersionCode() : packageInfo.versionCode;
    }

    /**
     * Metodo de uso para abrir la url indicada con una aplicación externa; si no hay
     * ninguna disponible se muestra un error.
     */
    public static void runUrlActionView(Context context, String urlAction, View view) {

        Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlAction));
        if (launchIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(launchIntent);
        } else {
            // When no app can open the URL, a snackbar is shown on the given view instead.
            UtilSnackbar.show(view, context.getString(R.string.snackbar_error));
        }
    }

    public static Coordinates getView(View view) {

        if(view != null) {

            int[] location = new int[2];
            view.getLocationOnScreen(location);

            // Screen-absolute position of the view's top-left corner, with the last two arguments
            // 0; a null view gives all zeros.
            return new Coordinates(location[0], location[1], 0, 0);
        }

        return new Coordinates(0,0,0,0);
    }

    public static String truncateString(String value, int max) {

        String truncate = "";

        if(value != null) {
            // The suffix is added after cutting, so "abcdef" with max 3 becomes "abc...", six
            // characters; null gives an empty string.
            truncate = value.length() > max ? value.substring(0, max) + "..." : value;
        }

        return truncate;
    }

    public static String hideString(String value) {

        String hide = "";

        if(value != null) {
            // One asterisk per character, so the mask keeps the original length; null gives an
            // empty string.
            for (int i = 0; i < value.length(); i++) {
                hide += "*";
            }
        }

        return hide;
    }

    public static Date convertDateString(String date) {

        DateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        Date parsedDate = null;

        try {
            // Expects day, month and four-digit year with no separators; on a parse failure the
            // trace is printed and null is returned.
            parsedDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return parsedDate;
    }
}
