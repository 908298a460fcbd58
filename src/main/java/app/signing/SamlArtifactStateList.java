/*
 * A typed LockableList for SAML artifact states: createEmpty yields another instance of this
 * class, and copyFrom rejects other list types before delegating.
 */
package app.signing;

public final class SamlArtifactStateList extends LockableList {
    @Override
    public final CloneableState createElement() {
        throw null;
    }
    
    @Override
    public final LockableList createEmpty() {
        return new SamlArtifactStateList();
    }
    
    @Override
    public final void copyFrom(LockableList other) {
        if (!(other instanceof SamlArtifactStateList)) ValueUtils.throwInvalidObjectType();
        super.copyFrom(other);
    }  
}
