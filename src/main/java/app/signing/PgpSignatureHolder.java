/*
 * Holds a PGP signature with a label and a status, and takes part in CloneableState copying
 * through newInstance and copyFrom. setSignature decides whether the holder keeps its own copy or
 * shares the caller's object.
 */
package app.signing;

import obnorix.PGP.TElPGPSignature;

public final class PgpSignatureHolder extends CloneableState {
    public TElPGPSignature signature = null;
    public String label = "";
    public int status = 0;
    public boolean ownsSignature = true;

    @Override
    public final CloneableState newInstance() {
        return new PgpSignatureHolder();
    }

    @Override
    public final void copyFrom(CloneableState source) {
        boolean isHolder = source instanceof PgpSignatureHolder;
        PgpSignatureHolder other = null;
        if (!isHolder) {
            Checks.throwInvalidObjectType();
            throw null;
        }
        setSignature((!isHolder ? null : (PgpSignatureHolder) source).signature,
                (!isHolder ? null : (PgpSignatureHolder) source).label, true);
        // Copied after setSignature, because setSignature resets status to 0.
        status = (isHolder ? (PgpSignatureHolder) source : other).status;
    }

    /**
     * With ownsSignature set, a fresh TElPGPSignature is filled through assign; otherwise the
     * caller's object is stored. Status is reset on every call.
     */
    public final void setSignature(TElPGPSignature signature, String label, boolean ownsSignature) {
        if (this.ownsSignature) {
            this.signature = null;
        }
        if (ownsSignature) {
            this.signature = null;
            if (signature != null) {
                this.signature = new TElPGPSignature();
                this.signature.assign(signature);
            }
        } else {
            this.signature = signature;
        }
        this.label = label;
        this.ownsSignature = ownsSignature;
        status = 0;
    }
}
