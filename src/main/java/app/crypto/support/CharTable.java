package app.crypto.support;

/**
 * A table of characters given as a string literal.
 */
public final class CharTable {
    private CharTable() {
    }

    public static String of(String chars) {
        return chars;
    }
}
