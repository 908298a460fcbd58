/*
 * Loads an INI configuration from the app's bundled assets. readFromFile opens an asset through
 * the Context's AssetManager and joins its lines into one string. fromAssets passes that string
 * through Encrypted.decryptS, then Util.decodeBase64ToString, and parses the resulting text with
 * ini4j. Each step only logs its exceptions, so failures show up as empty text or a null Ini
 * rather than as thrown errors.
 */
package com.symedor.signply.Util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.ini4j.Ini;

public class Assets {

    /**
     * Line breaks are dropped because readLine strips terminators, so "AB\nCD" becomes "ABCD". If
     * opening or reading throws, the text read so far is returned, which is an empty string when
     * open fails.
     */
    private static String readFromFile(String file, Context ctx) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        StringBuilder ret = new StringBuilder();
        try {
            inputStream = ctx.getResources().getAssets().open(file);

            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);
            String receiveString = "";

            while ( (receiveString = reader.readLine()) != null ) {
                ret.append(receiveString);
            }

            inputStreamReader.close();
            if (inputStream != null)
                inputStream.close();
            reader.close();
            return ret.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStreamReader != null)
                    inputStreamReader.close();
                if (inputStream != null)
                    inputStream.close();
                if (reader != null)
                    reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret.toString();
    }

    /**
     * Returns null when reading, decrypting, Base64 decoding or parsing throws, because the
     * exception is only printed and ini keeps its initial value.
     */
    public static Ini fromAssets(Context ctx, String file) {
        StringReader reader = null;
        Ini ini = null;

        try {
            reader = new StringReader(Util.decodeBase64ToString(Encrypted.decryptS((readFromFile("custom.txt", ctx)))));
            ini = new Ini(reader);
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ini;
    }
}
