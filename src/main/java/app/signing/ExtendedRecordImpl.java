package app.signing;

public final class ExtendedRecordImpl extends XmlSignatureConfig {
    @Override
    public final CloneableState newInstance() {
        return new ExtendedRecordImpl();
    }

    @Override
    public final void copyFrom(CloneableState other) {
        // Accepts only another ExtendedRecordImpl. Null fails the instanceof test and also throws.
        if (!(other instanceof ExtendedRecordImpl))
            ValueUtils.throwInvalidObjectType();
        else
            super.copyFrom(other);
    }
}
