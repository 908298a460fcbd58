/*
 * Holds a PDF document's security settings as plain fields. reset sets defaults, and
 * loadFromHandler copies the settings from a security handler, deriving the handler kind, the key
 * size and an AES-compatibility flag. newInstance returns a fresh object in the default state.
 */
package app.signing;

import obnorix.PDF.TElPDFPasswordSecurityHandler;
import obnorix.PDF.TElPDFSecurityHandler;

public final class PdfSecurityInfo extends CloneableState {
    public int securityType;
    public boolean encryptMetadata;
    public int permissions;
    public int algorithm;
    public int keyBits;
    public String customName;
    public boolean aesCompatible;

    public PdfSecurityInfo() {
        reset();
    }

    /**
     * Defaults are security type 0, algorithm 32767, key bits 0, an empty custom name and every
     * flag false.
     */
    public final void reset() {
        this.securityType = 0;
        this.encryptMetadata = false;
        this.permissions = 0;
        this.algorithm = 32767;
        this.keyBits = 0;
        this.customName = "";
        this.aesCompatible = false;
    }
    
    /**
     * A null handler resets everything. Otherwise securityType is 1 for a password handler and 2
     * for any other kind, and keyBits is read only when the algorithm is 28673, else it is 0.
     * Permissions are updated only for a password handler; for other handlers the field keeps its
     * earlier value.
     */
    public final void loadFromHandler(TElPDFSecurityHandler aSecurityHandler) {
        if (aSecurityHandler == null) reset();
        else {
            if (aSecurityHandler instanceof TElPDFPasswordSecurityHandler) 
            	this.securityType = 1;
            else this.securityType = 2;
            this.encryptMetadata = aSecurityHandler.getEncryptMetadata();
            this.algorithm = aSecurityHandler.getStreamEncryptionAlgorithm();
            if (this.algorithm == 28673) 
            	this.keyBits = aSecurityHandler.getStreamEncryptionKeyBits();
            else this.keyBits = 0;
            this.customName = aSecurityHandler.getCustomName();
            
            // Only a password handler with algorithm 28679 and a revision other than 6 clears the flag.
            this.aesCompatible = true;
            if (aSecurityHandler instanceof TElPDFPasswordSecurityHandler) {
                TElPDFPasswordSecurityHandler passwdSecHandler = (TElPDFPasswordSecurityHandler) aSecurityHandler;
                if (this.algorithm == 28679 && passwdSecHandler.getRevisionNumber() != 6) this.aesCompatible = false;
                this.permissions = PdfUtils.getPermissionFlags(passwdSecHandler.getPermissions());
            }
        }
    }

    @Override
    public final void copyFrom(CloneableState source) {
        if (!(source instanceof PdfSecurityInfo)) ValueUtils.throwInvalidObjectType();
    }

    @Override 
    public final CloneableState newInstance() {
        return new PdfSecurityInfo();
    }
}
