package app.crypto.support;

/**
 * The run-time helpers of ArrayHelper under another name.
 */
public class StringHelper extends ArrayHelper {
    public static AnsiString convert(String s) { return AnsiString.fromString(s); }
}
