package app.crypto.support;

/**
 * The run-time helpers of ArrayHelper under another name.
 */
public class StringTools extends ArrayHelper {
    public static void stringConcat(String a, String b, String[] dest) { concat(a, b, dest); }
    public static void stringConcatMulti(String[] dest, String[] parts) { concatAll(dest, parts); }
}
