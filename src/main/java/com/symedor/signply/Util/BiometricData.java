/*
 * Serializes a captured handwritten signature into one Base64 string. The text has a header row
 * holding canvas size, a fixed pressure range, start and end times, and Base64 fields for
 * hardware, software and extra data. The extra data holds GPS values and an optional OTP value.
 * After the header comes one semicolon-separated row per captured point.
 */
package com.symedor.signply.Util;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BiometricData {

    private static final String TAG = BiometricData.class.getName();

    public static String get(int width, int height, List<Point> points, String sha1, long timeStart, long timeEnd, double latitude, double longitude, double altitude, float precision, long time, String magic, String name){
        StringBuffer sb = new StringBuffer();
        // Locale.US keeps the formatted digits ASCII. Times are formatted in the device's default
        // time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy@HH:mm:ss", Locale.US);
        String hardware = Build.MANUFACTURER+"|"+Build.MODEL+"|"+Build.PRODUCT+"|"+Build.ID;
        String software = "SIGNply 3.0|"+name+"|SHA2-512 PDF: "+ sha1;

        String extra = "<GPS>"+latitude+";"+longitude+";"+altitude+";"+precision+";"+time+"</GPS>";
        // The OTP element is appended only when magic is non-null.
        if(magic != null){
            extra += "<OTP>"+magic+"</OTP>";
        }

        sb.append("MAX_X;MAX_Y;MAX_PRESS;LCD_WIDTH;LCD_HEIGHT;LX;RX;TY;BY;TIME_START;TIME_END;HARDWARE;SOFTWARE;EXTRA\n");
        // Writes the drawing area as 0..width by 0..height, with MAX_PRESS fixed at 512 to match
        // the scaling applied to each point.
        String r = width+";"+height+";512;"+width+";"+height+";0;"+width+";0;"+height+";"+simpleDateFormat.format(new Date(timeStart))+";"+simpleDateFormat.format(new Date(timeEnd))+";"+ Base64Coder.encodeString(hardware)+";"+Base64Coder.encodeString(software)+";"+Base64Coder.encodeString(extra);
        sb.append(r+"\n");
        sb.append("X;Y;PRESS;SW;TIME\n");
        for(Point point: points) {
            int x = (int)point.getX();
            int y = (int)point.getY();
            // Pressure is scaled to the 512 range and truncated: 0.5 becomes 256, and 0.999
            // becomes 511.
            int press = (int)(point.getPressure()*512);
            // The SW column is written as 1 for every point.
            int sw = 1;
            // Point times are stored as milliseconds after timeStart. Example: a point at
            // timeStart + 1250 writes 1250.
            long t = point.getTimestamp() - timeStart;
            sb.append(x+";"+y+";"+press+";"+sw+";"+t+"\n");
        }
        return Base64Coder.encodeString(sb.toString());
    }
}
