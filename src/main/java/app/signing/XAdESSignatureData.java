package app.signing;

public final class XAdESSignatureData extends XmlSignatureConfig {
    @Override
    public final CloneableState newInstance() {
        return new XAdESSignatureData();
    }

    @Override
    public final void copyFrom(CloneableState other) {
        // Accepts only another XAdESSignatureData. Null fails the instanceof test and also throws.
        if (!(other instanceof XAdESSignatureData))
            ValueUtils.throwInvalidObjectType();
        else
            super.copyFrom(other);
    }
}
