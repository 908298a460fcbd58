/*
 * Groups a TElCAdESSignatureProcessor owner with a CMS signature, a certificate storage and four
 * boolean flags in one mutable Copyable record. The constructor sets nothing, so the references
 * start null.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

import obnorix.Base.TElCustomCertStorage;

final class CAdESProcessingState extends Copyable
{
    public TElCAdESSignatureProcessor owner = null;
    public TElCMSSignature Signature;
    public TElCustomCertStorage CertStorage;
    /**
     * These four flags start false as Java boolean defaults until a caller sets them.
     */
    public boolean InsertReferences;
    public boolean InsertValues;
    public boolean BaselineProfileMode;
    public boolean LevelCompatibilityCheckValidation;

    public CAdESProcessingState() {}
}
