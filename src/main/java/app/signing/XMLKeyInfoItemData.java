/*
 * Holds two text fields and two byte arrays, all starting empty, and supports the CloneableState
 * copy protocol: newInstance makes a blank object, and copyFrom fills it from another instance of
 * this same class.
 */
package app.signing;

public final class XMLKeyInfoItemData extends CloneableState {
    public String title = "";
    public byte[] payload = ValueUtils.emptyBytes();
    public String comment = "";
    public byte[] extra = ValueUtils.emptyBytes();

    @Override
    public final CloneableState newInstance() {
        return new XMLKeyInfoItemData();
    }

    @Override
    public final void copyFrom(final CloneableState other) {
        // Any source that is not a XMLKeyInfoItemData is rejected before fields change.
        if (!(other instanceof XMLKeyInfoItemData)) {
            // throwInvalidObjectType never returns
            ValueUtils.throwInvalidObjectType();
            throw null;
        }

        final XMLKeyInfoItemData source = (XMLKeyInfoItemData)other;
        title = source.title;
        // The byte arrays are passed through ByteArrays.copy. The strings can be shared as they
        // are, because Java strings cannot be changed.
        payload = ByteArrays.copy(source.payload);
        comment = source.comment;
        extra = ByteArrays.copy(source.extra);
    }
}
