package colorspace;

public abstract class TextBuilders {
    /**
     * Mutates the given builder and returns its whole contents, not just the appended pair.
     */
    public static String appendPair(StringBuilder _this, int first, String second) {
        _this.append(first);
        _this.append(second);
        return _this.toString();
    }
}
