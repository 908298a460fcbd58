package app.signing;

/**
 * Its elements are XAdESSignatureData instances, and copyFrom accepts only another TypedRecord.
 */
public class TypedRecord extends BaseList {
    @Override
    public LockableList createEmpty() {
        return new ProxySession();
    }

    @Override
    public CloneableState createElement() {
        return new XAdESSignatureData();
    }

    @Override
    public void copyFrom(LockableList source) {
        if (source instanceof TypedRecord) {
            super.copyFrom(source);
        } else {
            ValueUtils.throwInvalidObjectType();
        }

    }
}
