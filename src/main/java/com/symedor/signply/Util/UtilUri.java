/*
 * Reads information from Android URIs: a display name for a document, and the parsed INI content
 * of a file.
 */
package com.symedor.signply.Util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.IOException;
import java.io.InputStream;

import org.ini4j.Ini;

public class UtilUri {
    /**
     * content URIs take DISPLAY_NAME from the resolver, falling back to the last path segment when
     * the query returns no row. file URIs use the last path segment. Other schemes, errors and
     * empty results all give unknown. The method never throws and never returns null.
     */
    public static String getNameDocumentFromUri(Context context, Uri uri) {
        String result = null;
        String fileOther = "unknown";
        try {
            if ("content".equals(uri.getScheme())) {
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    } else {
                        result = uri.getLastPathSegment();
                    }
                } catch (Exception e) {

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if ("file".equals(uri.getScheme())) {
                try {
                    result = uri.getLastPathSegment();
                } catch (Exception e) {
                }
            }
        }catch (Exception e) {

        }finally { if(result == null || result.isEmpty()) result = fileOther; }
        return result;
    }

    /**
     * Returns null when the resolver gives no stream. Failures while opening, parsing or closing
     * print a stack trace and become an Exception with no message.
     */
    public static Ini getInifromUri(Context context, Uri uri) throws Exception {
        InputStream inputStream = null;
        Ini boxData = null;

        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                boxData = new Ini(inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new Exception();
                }
            }
        }
        return boxData;
    }

}
