/*
 * Holds a mutable public byte array, one byte per character, and the code page tag that
 * ArrayHelper reads and sets. fromString keeps each char's low byte, a null string giving no
 * bytes, and charAt and toString widen each byte back to 0..255. Text whose chars are all below
 * 256 therefore round-trips, while char 0x20AC comes back as 0xAC. Every other static factory
 * simply calls fromString.
 */
package app.crypto.support;

/**
 * A byte string (one byte per character) tagged with the code page of its bytes.
 */
public final class AnsiString {
    public byte[] data = new byte[0];
    /**
     * Read as each instance is made, so later changes to defaultCodePage reach only strings
     * created afterwards.
     */
    public short codePage = ArrayHelper.defaultCodePage;

    public AnsiString() {
    }

    public AnsiString(byte[] data) {
        // The array is kept, not copied, so the caller and this string share the same bytes.
        this.data = data;
    }

    /**
     * Keeps the low 8 bits of each char, as a byte-string literal is stored.
     */
    public static AnsiString fromString(String s) {
        byte[] b = new byte[s == null ? 0 : s.length()];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) s.charAt(i);
        }
        return new AnsiString(b);
    }

    public static AnsiString toBytes(String s) { return fromString(s); }
    public static AnsiString of(String s) { return fromString(s); }
    public static AnsiString create(String s) { return fromString(s); }
    public static AnsiString decode(String s) { return fromString(s); }
    public static AnsiString encode(String s) { return fromString(s); }
    public static AnsiString convert(String s) { return fromString(s); }
    public static AnsiString fromLiteral(String s) { return fromString(s); }
    public static AnsiString toAnsi(String s) { return fromString(s); }

    public int length() {
        return data.length;
    }

    public byte byteAt(int i) {
        return data[i];
    }

    public char charAt(int i) {
        return (char) (data[i] & 255);
    }

    @Override
    public String toString() {
        char[] c = new char[data.length];
        for (int i = 0; i < c.length; i++) {
            c[i] = (char) (data[i] & 255);
        }
        return new String(c);
    }
}
