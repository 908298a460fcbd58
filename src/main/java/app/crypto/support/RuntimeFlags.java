package app.crypto.support;

/**
 * A run-time flag word that nothing sets; it reads 0.
 */
public final class RuntimeFlags {
    public static int value;

    private RuntimeFlags() {
    }
}
