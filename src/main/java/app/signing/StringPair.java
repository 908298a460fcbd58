/*
 * Mutable pair of strings used in CloneableState copying: newInstance returns a pair of empty
 * strings, and copyFrom copies both fields from another StringPair, rejecting any other type
 * through throwInvalidObjectType.
 */
package app.signing;

public final class StringPair extends CloneableState {

    public StringPair() {
        this.first = "";
        this.second = "";
    }

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final CloneableState newInstance() {
        return new StringPair();
    }

    @Override
    public final void copyFrom(CloneableState source) {
        if (!(source instanceof StringPair)) {
            ValueUtils.throwInvalidObjectType();
            throw null;
        }
        StringPair src = (StringPair) source;
        this.first = src.first;
        this.second = src.second;
    }

    public String first;

    public String second;
}
