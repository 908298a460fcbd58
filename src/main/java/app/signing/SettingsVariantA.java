package app.signing;

public final class SettingsVariantA extends LockableList {
    @Override
    public final CloneableState createElement() {
        throw null;
    }
    
    @Override
    public final LockableList createEmpty() {
        // Returns the same type, so copies keep the variant.
        return new SettingsVariantA();
    }
    
    @Override
    public final void copyFrom(LockableList other) {
        // Other list types throw before any element is copied.
        if (!(other instanceof SettingsVariantA)) ValueUtils.throwInvalidObjectType();
        super.copyFrom(other);
    }  
}
