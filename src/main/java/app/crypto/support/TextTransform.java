package app.crypto.support;

/**
 * Byte strings from string literals, one byte a char (see AnsiString.fromString).
 */
public class TextTransform extends ArrayHelper {
    public static AnsiString a(String s) { return AnsiString.fromString(s); }
    public static AnsiString transform(String s) { return AnsiString.fromString(s); }
    public static AnsiString decode(String s) { return AnsiString.fromString(s); }
    public static AnsiString toBytes(String s) { return AnsiString.fromString(s); }
}
