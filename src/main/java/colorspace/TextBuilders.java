package colorspace;

public abstract class TextBuilders {
    /**
     * Mutates the given builder and returns its whole contents, not just the appended pair.
     */
    public static String appendPair(StringBuilder builder, int first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }
}
