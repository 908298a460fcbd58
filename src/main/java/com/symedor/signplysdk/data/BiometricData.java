/*
 * Builds a base64 text record of a captured signature. The record has a header row with canvas
 * bounds, pressure scale, capture times and base64-encoded device, software and GPS fields,
 * followed by one row per touch point. Dimensions, start and end times and points come from the
 * signature view. The PDF stream is hashed into a hex digest that goes into the software field,
 * and the whole text is base64-encoded at the end. Base64 without wrapping contains no semicolons
 * or newlines, so the free-text fields cannot break the semicolon and newline layout.
 */
package com.symedor.signplysdk.data;

import android.location.Location;
import android.util.Base64;

import com.symedor.signplysdk.presentation.view.SignatureView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import displayunits.ByteHexEncoder;

import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;

/**
 * Genera el String de datos biométricos.
 */
public class BiometricData {

    /**
     * Genera el String con los datos biométricos de la firma capturada en cadena base64.
     *
     * @param signatureView componente pantalla de firma.
     * @param location localización del dispositivo.
     * @param pdfInputStream InputStream del PDF a firmar.
     * @param sdkVersion version del sdk.
     * @return String codificado en base64 con los datos biométricos de la firma.
     */
    public static String get(SignatureView signatureView, Location location, InputStream pdfInputStream, String sdkVersion) {

        // If hashing throws, the exception is printed and pdfHash stays empty, so the record is
        // still built with nothing after "SHA2-512 PDF: ".
        String pdfHash = "";
        try {
            //HASH del pdf a firmar
            TElHashFunction hashPdf = new TElHashFunction(28934, (TElCustomCryptoProvider) null);
            hashPdf.updateStream(pdfInputStream, pdfInputStream.available());
            // finish() returns the digest bytes, which become a hex string so they can sit inside
            // the text record.
            pdfHash = ByteHexEncoder.encode(hashPdf.finish());
        } catch (Exception e) {
           e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder();
        //Headers
        sb.append("MAX_X;MAX_Y;MAX_PRESS;LCD_WIDTH;LCD_HEIGHT;LX;RX;TY;BY;TIME_START;TIME_END;HARDWARE;SOFTWARE;EXTRA\n");
        int widthSV = signatureView.getWidthSV();
        int heightSV = signatureView.getHeightSV();
        // Point pressure arrives in 0..1 and is scaled by this in each row; for example 0.75
        // becomes (int)(0.75*512) = 384.
        final int SIGN_MAX_PRESSURE = 512; //SignatureView utiliza un rango 0-1, aquí gestionamos un rango de 0-512.

        long timeStart = signatureView.getStartCapture();
        long timeEnd = signatureView.getEndCapture();

        // With a null location every GPS value stays zero, giving "<GPS>0.0;0.0;0.0;0.0;0</GPS>".
        double longitude = 0;
        double latitude = 0;
        double altitude = 0;
        float accuracy = 0;
        long time = 0;
        if( location != null ) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            altitude = location.getAltitude();
            accuracy = location.getAccuracy();
            time = location.getTime();
        }

        // Locale.US keeps the digits ASCII whatever the device locale; times are formatted in the
        // device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy@HH:mm:ss", Locale.US);

        String hardware = android.os.Build.MANUFACTURER + "|"
                + android.os.Build.MODEL + "|"
                + android.os.Build.PRODUCT + "|"
                + android.os.Build.ID;
        String software = "SIGNply SDK Android|"
                + sdkVersion + "|"
                + "SHA2-512 PDF: " + pdfHash;
        String extra = "<GPS>" + longitude + ";" + latitude + ";" + altitude + ";" + accuracy + ";" + time + "</GPS>";

        // The view width and height serve as both maximum coordinate and screen size, and the
        // bounds are 0..width and 0..height; a 1080x600 view gives
        // "1080;600;512;1080;600;0;1080;0;600;".
        sb.append(widthSV + ";" + heightSV + ";" + SIGN_MAX_PRESSURE + ";" + widthSV + ";" + heightSV + ";0;" + widthSV + ";0;" + heightSV + ";");
        sb.append(sdf.format(new Date(timeStart)));
        sb.append(";");
        sb.append(sdf.format(new Date(timeEnd)));
        sb.append(";");
        sb.append(encodeString(hardware));
        sb.append(";");
        sb.append(encodeString(software));
        sb.append(";");
        sb.append(encodeString(extra));
        sb.append("\nX;Y;PRESS;SW;TIME\n");

        for (ESSBiometricDataPoint point : signatureView.getPoints()) {
            // Coordinates are truncated to whole pixels, SW is 1 for every point, and TIME is
            // milliseconds since timeStart, so the first recorded point has TIME 0.
            sb.append((int) point.getX());
            sb.append(";");
            sb.append((int) point.getY());
            sb.append(";");
            sb.append((int) (point.getPressure() * SIGN_MAX_PRESSURE));
            sb.append(";");
            sb.append(1);
            sb.append(";");
            sb.append(point.getTimestamp() - timeStart);
            sb.append("\n");
        }
        return encodeString(sb.toString());
    }

    /**
     * getBytes() uses the platform default charset, and NO_WRAP keeps the output on one line.
     */
    public static String encodeString(String string){
        return Base64.encodeToString(string.getBytes(), Base64.NO_WRAP);
    }
}
