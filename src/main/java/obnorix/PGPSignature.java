package obnorix;

import app.signing.CloneableState;
import app.signing.PgpAlgorithmUtils;
import app.signing.PgpSignatureHolder;
import app.signing.ValueUtils;

import obnorix.PGP.SBPGPUtils;
import obnorix.PGP.TElPGPKeyFlagsSignatureSubpacket;
import obnorix.PGP.TElPGPPreferredAEADCiphersuitesSignatureSubpacket;
import obnorix.PGP.TElPGPPreferredCompressionAlgorithmsSignatureSubpacket;
import obnorix.PGP.TElPGPPreferredHashAlgorithmsSignatureSubpacket;
import obnorix.PGP.TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket;
import obnorix.PGP.TElPGPSignature;
import obnorix.PGP.TElPGPSignatureSubpacket;
import obnorix.PGP.TSBPGPSignatureExtension;

/**
 * Read-only view over a PgpSignatureHolder. Getters that read holder.signature return a neutral
 * default when it is null: 0, false, "", pctGeneric or pscNotSpecified. getTarget and getValidity
 * read the holder directly instead.
 */
public  class PGPSignature  implements Cloneable {
    public static final int pctGeneric = 0;
    /**
     * Signer does not verify or has not done any casual verification.
     */
    public static final int pctPersona = 1;
    /**
     * Signer has done modest verification.
     */
    public static final int pctCasual = 2;
    /**
     * Signer has done extensive verification.
     */
    public static final int pctPositive = 3;
    /**
     * The signature class is not specified or not recognized.
     */
    public static final int pscNotSpecified = 15;
    /**
     * The signature is a binary documents signature.
     */
    public static final int pscDocument = 0;
    /**
     * The signature is a signature of a canonicalized text document.
     */
    public static final int pscTextDocument = 1;
    /**
     * The signature is a standalone signature of a public key.
     */
    public static final int pscStandalone = 2;
    /**
     * The signature is a signature of a public key and User ID.
     */
    public static final int pscUIDGeneric = 3;
    /**
     * The signature is a signature of a public key and User ID. The signer has not verified or has not done any casual verification of the data represented by the User ID.
     */
    public static final int pscUIDPersona = 4;
    /**
     *  The signature is a signature of a public key and User ID. The signer has done casual verification of the data represented by the User ID.
     */
    public static final int pscUIDCasual = 5;
    /**
     *  The signature is a signature of a public key and User ID. The signer has done extensive verification of the data represented by the User ID.
     */
    public static final int pscUIDPositive = 6;
    /**
     *  The signature is a binding signature of a subkey.
     */
    public static final int pscSubkeyBinding = 7;
    /**
     * The signature is a primary key binding signature of a subkey.
     */
    public static final int pscPrimaryKeyBinding = 8;
    /**
     * The signature is a direct signature made on a public key.
     */
    public static final int pscDirectKey = 9;
    /**
     * The signature is a key revocation signature.
     */
    public static final int pscKeyRevocation = 10;
    /**
     * The signature is a subkey revocation signature.
     */
    public static final int pscSubkeyRevocation = 11;
    /**
     * The signature is a certification revocation signature.
     */
    public static final int pscCertRevocation = 12;
    /**
     *  The signature is a timestamp signature.
     */
    public static final int pscTimestamp = 13;
    /**
     * The signature is a third-party signature.
     */
    public static final int pscThirdParty = 14;
    /**
     *  This signature didn&#39;t pass the validation process.
     */
    public static final int svtFailure = 4;
    /**
     *  This signature passed the validation process.
     */
    public static final int svtValid = 0;
    /**
     *  The signature uses an unknown algorithm or has an unknown format.
     */
    public static final int svtUnknown = 1;
    /**
     *  The signature format is invalid.
     */
    public static final int svtCorrupted = 2;
    /**
     *  The author&#39;s certificate couldn&#39;t be located.
     */
    public static final int svtSignerNotFound = 3;
    /**
     * The reference for the signature is corrupted.
     */
    public static final int svtReferenceCorrupted = 5;
    private PgpSignatureHolder holder;
    public PGPSignature() {
        holder = new PgpSignatureHolder();
    }
    @Override
    public Object clone() {
        // The clone gets its own holder from newInstance(), filled by copyFrom(). The cast assumes
        // newInstance() returns a PgpSignatureHolder.
        CloneableState copy;
        copy = this.holder.newInstance();
        copy.copyFrom(this.holder);
        return new obnorix.PGPSignature((PgpSignatureHolder) copy);
    }
    /**
     * Shares the given holder without copying it, so PGPSignatureList.wrap and this object see the
     * same state. A null holder makes every getter throw NullPointerException.
     */
    public PGPSignature(PgpSignatureHolder holder) {
        this.holder = holder;
    }
    /**
     * Reflects the Certification Type value &#40;for certifying signatures&#41;.
     */
    public int getCertificationType() {
        TElPGPSignature signature;
        int certificationType;
        signature = this.holder.signature;
        // Raw certification codes 0–3 map to the pct constants of equal value. Any other code
        // falls back to pctGeneric, so 7 gives 0.
        return (signature != null)? (((certificationType = signature.getCertificationType()) == 0)? obnorix.PGPSignature.pctGeneric : (certificationType == 1)? obnorix.PGPSignature.pctPersona : (certificationType == 2)? obnorix.PGPSignature.pctCasual : (certificationType == 3)? obnorix.PGPSignature.pctPositive : (certificationType == 0)? obnorix.PGPSignature.pctGeneric : (certificationType == 1)? obnorix.PGPSignature.pctPersona : (certificationType == 2)? obnorix.PGPSignature.pctCasual : (certificationType == 3)? obnorix.PGPSignature.pctPositive : obnorix.PGPSignature.pctGeneric) : obnorix.PGPSignature.pctGeneric;
    }
    /**
     * The signature creation time in human-readable form.
     */
    public String getCreationTime() {
        TElPGPSignature signature;
        signature = this.holder.signature;
        // Returns an empty string, not null, when no signature is attached.
        return (signature != null)? ValueUtils.formatDateTime(signature.getCreationTime()) : "";
    }
    /**
     * Indicates the signature expiration time.
     */
    public int getExpirationTime() {
        TElPGPSignature signature;
        signature = this.holder.signature;
        return (signature != null)? signature.getExpirationTime() : 0;
    }
    /**
     * Returns the Exportable value.
     */
    public boolean getExportable() {
        TElPGPSignature signature;
        signature = this.holder.signature;
        return (signature != null)?signature.getExportable()  : false;
        
    }
    
    /**
     * The hash algorithm used in the signature.
     */
    public String getHashAlgorithm() {
        TElPGPSignature signature;
        signature = this.holder.signature;
        return (signature != null)? PgpAlgorithmUtils.hashAlgToName(signature.getHashAlgorithm()) : "";
    }
    /**
     * The left 16 bits of the signed hash value.
     */
    public int getHashMark() {
        TElPGPSignature signature;
        signature = this.holder.signature;
        // With leading hash bytes 0xAB 0xCD the mark is 0xABCD, which is 43981.
        return (signature != null)? (int)signature.getLeftBits() : 0;
    }
    /**
     * Indicates the key expiration time.
     */
    public int getKeyExpirationTime() {
        TElPGPSignature signature;
        signature = this.holder.signature;
        return (signature != null)? signature.getKeyExpirationTime() : 0;
    }
    /**
     * Specifies a bit mask with usage flags for the key.
     */
    public int getKeyFlags() {
        // Packs the key-flags subpacket into a bit mask: 1 certify other keys, 2 sign data, 4
        // encrypt data, 8 encrypt storage, 16 split key, 32 group key. Each flag is added at most
        // once, so the sum equals a bitwise OR. Signing plus both encryption flags gives 2 + 4 + 8
        // = 14.
        TElPGPSignature signature;
        TElPGPSignatureSubpacket extension;
        TElPGPKeyFlagsSignatureSubpacket keyFlags;
        int flags;
        flags = 0;
        signature = this.holder.signature;
        if (signature != null) {
            extension = signature.getExtensionByType(TSBPGPSignatureExtension.seKeyFlags, 0);
            // A missing subpacket, or one of another class, leaves the mask at 0.
            keyFlags = (TElPGPKeyFlagsSignatureSubpacket) ((extension instanceof TElPGPKeyFlagsSignatureSubpacket)? extension : null);
            if (keyFlags != null) {
                if (keyFlags.getCertifyOtherKeys()) {
                    flags += 1;
                }
                if (keyFlags.getSignData()) {
                    flags += 2;
                }
                if (keyFlags.getEncryptData()) {
                    flags += 4;
                }
                if (keyFlags.getEncryptStorage()) {
                    flags += 8;
                }
                if (keyFlags.getSplitKey()) {
                    flags += 16;
                }
                if (keyFlags.getGroupKey()) {
                    flags += 32;
                }
            }
        }
        return flags;
    }
    /**
     * Indicates whether the signature uses the legacy &#40;old&#41; packet format.
     */
    public boolean getLegacyFormat() {
        TElPGPSignature signature;
        signature = this.holder.signature;
        return (signature != null)?signature.getUseOldPackets()  : false;
    }
    /**
     * The policy URL of the signature.
     */
    public String getPolicyURL() {
        TElPGPSignature signature;
        signature = this.holder.signature;
        return (signature != null)? signature.getPolicyURL() : "";
    }
    /**
     * Indicates whether the Primary User ID flag is set.
     */
    public boolean getPrimaryUserID() {
        TElPGPSignature signature;
        signature = this.holder.signature;
        return (signature != null)?signature.getPrimaryUserID()  : false;
        
    }
    
    /**
     * Represents the reason string specified in revocations.
     */
    public String getReasonForRevocation() {
        TElPGPSignature signature;
        signature = this.holder.signature;
        return (signature != null)? signature.getReasonForRevocation() : "";
    }
    public boolean getRevocable() {
        TElPGPSignature signature;
        signature = this.holder.signature;
        return (signature != null)?signature.getRevocable()  : false;
        
    }
    
    /**
     * Represents the Revocation value. 
     */
    public boolean getRevocation() {
        TElPGPSignature signature;
        signature = this.holder.signature;
        return (signature != null)?signature.getRevocation()  : false;
        
    }
    
    /**
     * Represents the Signature Class.
     */
    public int getSignatureClass() {
        TElPGPSignature signature;
        int signatureClass;
        signature = this.holder.signature;
        // Maps raw class codes to psc constants, which do not equal the codes. 0, 1 and 2 give
        // document, text document and standalone. 0x10–0x13 give the four User ID levels, so 0x12
        // gives pscUIDCasual (5). 0x18, 0x19, 0x1F, 0x20, 0x28, 0x30, 0x40 and 0x50 give subkey
        // binding through third party, in declaration order. Every other code, and a missing
        // signature, gives pscNotSpecified (15).
        return (signature != null)? (((signatureClass = signature.getSignatureClass()) == 0)? obnorix.PGPSignature.pscDocument : (signatureClass == 1)? obnorix.PGPSignature.pscTextDocument : (signatureClass == 2)? obnorix.PGPSignature.pscStandalone : (signatureClass - 0x10 == 0)? obnorix.PGPSignature.pscUIDGeneric : (signatureClass - 0x10 == 1)? obnorix.PGPSignature.pscUIDPersona : (signatureClass - 0x10 == 2)? obnorix.PGPSignature.pscUIDCasual : (signatureClass - 0x10 == 3)? obnorix.PGPSignature.pscUIDPositive : (signatureClass == 0)? obnorix.PGPSignature.pscDocument : (signatureClass == 1)? obnorix.PGPSignature.pscTextDocument : (signatureClass == 2)? obnorix.PGPSignature.pscStandalone : (signatureClass == 0x10)? obnorix.PGPSignature.pscUIDGeneric : (signatureClass == 0x11)? obnorix.PGPSignature.pscUIDPersona : (signatureClass == 0x12)? obnorix.PGPSignature.pscUIDCasual : (signatureClass == 0x13)? obnorix.PGPSignature.pscUIDPositive : (signatureClass == 0x18)? obnorix.PGPSignature.pscSubkeyBinding : (signatureClass == 0x19)? obnorix.PGPSignature.pscPrimaryKeyBinding : (signatureClass == 0x1F)? obnorix.PGPSignature.pscDirectKey : (signatureClass == 0x20)? obnorix.PGPSignature.pscKeyRevocation : (signatureClass == 0x28)? obnorix.PGPSignature.pscSubkeyRevocation : (signatureClass == 0x30)? obnorix.PGPSignature.pscCertRevocation : (signatureClass == 0x40)? obnorix.PGPSignature.pscTimestamp : (signatureClass == 0x50)? obnorix.PGPSignature.pscThirdParty : obnorix.PGPSignature.pscNotSpecified) : obnorix.PGPSignature.pscNotSpecified;
    }
    /**
     * Represents the signer &#39;s Key ID.
     */
    public String getSignerKeyID() {
        TElPGPSignature signature;
        signature = this.holder.signature;
        return (signature != null)? SBPGPUtils.keyID2Str(signature.signerKeyID(), true) : "";
    }
    /**
     * Represents the signer &#39;s User ID.
     */
    public String getSignerUserID() {
        TElPGPSignature signature;
        signature = this.holder.signature;
        return (signature != null)? signature.getSignerUserID() : "";
    }
    /**
     * Represents the Strictly Valid value.
     */
    public boolean getStrictlyValid() {
        TElPGPSignature signature;
        signature = this.holder.signature;
        return (signature != null)?signature.getStrictlyValid()  : false;
        
    }
    
    /**
     * This is the only getter that needs no attached signature; it returns holder.label as stored.
     */
    public String getTarget() {
        return holder.label;
    }
    /**
     * Returns True, if the signature was created over the text document. False - if over the binary.
     */
    public boolean getTextSignature() {
        TElPGPSignature signature;
        signature = this.holder.signature;
        return (signature != null)?signature.getIsTextSignature()  : false;
        
    }
    
    /**
     * Represents "trust amount" field of the sig,  for Trust-signatures.
     */
    public int getTrustAmount() {
        TElPGPSignature signature;
        signature = this.holder.signature;
        return (signature != null)? (int)signature.getTrustAmount() : 0;
    }
    /**
     * Represents "trust level" field of the sig, for Trust-signatures.
     */
    public int getTrustLevel() {
        TElPGPSignature signature;
        signature = this.holder.signature;
        return (signature != null)? (int)signature.getTrustLevel() : 0;
    }
    /**
     * Indicates whether the signature was validated.
     */
    public boolean getValidated() {
        TElPGPSignature signature;
        signature = this.holder.signature;
        return (signature != null)?signature.getValidated()  : false;
        
    }
    
    /**
     * The signature validity state.
     */
    public int getValidity() {
        // Read from the holder, not the signature, so no fallback applies when the signature is
        // null. The value is returned unchanged, and the svt numbers do not follow their
        // declaration order.
        return holder.status;
    }
    /**
     * Indicates the version of signature packet.
     */
    public int getVersion() {
        TElPGPSignature signature;
        signature = this.holder.signature;
        return (signature != null)? (int)signature.getVersion() : 0;
    }
    /**
     * A string representation of preferred cryptography algorithms enumerated through the preferred algorithms signature extensions. 
     */
    public String getPreferredAlgorithms() {
        // Joins the names from the preferred symmetric, hash, compression and AEAD subpackets, in
        // that fixed order, into one ';'-separated string. Each AEAD entry is written as the
        // symmetric name, '_', then the AEAD name. Symmetric names S1 and S2, hash name H and one
        // ciphersuite of S1 with mode M give "S1;S2;H;S1_M". The result is "" when there is no
        // signature or no such subpacket.
        String result;
        TElPGPSignatureSubpacket extension;
        TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket symmetricPrefs;
        int symIndex;
        int symCount;
        String symName;
        TElPGPPreferredHashAlgorithmsSignatureSubpacket hashPrefs;
        int hashIndex;
        int hashCount;
        String hashName;
        TElPGPPreferredCompressionAlgorithmsSignatureSubpacket comprPrefs;
        int comprIndex;
        int comprCount;
        String comprName;
        TElPGPPreferredAEADCiphersuitesSignatureSubpacket aeadPrefs;
        int aeadIndex;
        int aeadCount;
        String aeadName;
        String withSeparator;
        result = "";
        if (this.holder.signature != null) {
            extension = this.holder.signature.getExtensionByType(TSBPGPSignatureExtension.sePreferredSymAlg, 0);
            symmetricPrefs = (TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket) ((extension instanceof TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket)? extension : null);
            if (symmetricPrefs != null) {
                symCount = symmetricPrefs.getPreferredCount();
                // The loop runs only for a count of at least 1 and stops after index count - 1. A
                // count of 0 adds nothing.
                if ((symCount - 1) >= 0) {
                    for (symIndex = 0; true; symIndex++) {
                        // A ';' goes before an item only once something has already been written.
                        // The string therefore never starts with ';', and each group continues the
                        // previous one. A null name adds nothing, but the ';' written before it
                        // stays.
                        if ((result != null) && (result.length() > 0)) {
                            result = (result == null)? new String(";") : result.concat(";");
                        }
                        symName = SBPGPUtils.getSymmetricKeyAlgorithmName(symmetricPrefs.getPreferred(symIndex));
                        result = (result == null)? symName : ((symName == null)? result : result.concat(symName));
                        if (!((symIndex + 1) != symCount)) {
                            break;
                        }
                    }
                }
            }
            extension = this.holder.signature.getExtensionByType(TSBPGPSignatureExtension.sePreferredHashAlg, 0);
            hashPrefs = (TElPGPPreferredHashAlgorithmsSignatureSubpacket) ((extension instanceof TElPGPPreferredHashAlgorithmsSignatureSubpacket)? extension : null);
            if (hashPrefs != null) {
                hashCount = hashPrefs.getPreferredCount();
                if ((hashCount - 1) >= 0) {
                    for (hashIndex = 0; true; hashIndex++) {
                        if ((result != null) && (result.length() > 0)) {
                            result = (result == null)? new String(";") : result.concat(";");
                        }
                        hashName = SBPGPUtils.hashAlg2Str(hashPrefs.getPreferred(hashIndex));
                        result = (result == null)? hashName : ((hashName == null)? result : result.concat(hashName));
                        if (!((hashIndex + 1) != hashCount)) {
                            break;
                        }
                    }
                }
            }
            extension = this.holder.signature.getExtensionByType(TSBPGPSignatureExtension.sePreferredComprAlg, 0);
            comprPrefs = (TElPGPPreferredCompressionAlgorithmsSignatureSubpacket) ((extension instanceof TElPGPPreferredCompressionAlgorithmsSignatureSubpacket)? extension : null);
            if (comprPrefs != null) {
                comprCount = comprPrefs.getPreferredCount();
                if ((comprCount - 1) >= 0) {
                    for (comprIndex = 0; true; comprIndex++) {
                        if ((result != null) && (result.length() > 0)) {
                            result = (result == null)? new String(";") : result.concat(";");
                        }
                        comprName = SBPGPUtils.comprAlg2Str(comprPrefs.getPreferred(comprIndex));
                        result = (result == null)? comprName : ((comprName == null)? result : result.concat(comprName));
                        if (!((comprIndex + 1) != comprCount)) {
                            break;
                        }
                    }
                }
            }
            extension = this.holder.signature.getExtensionByType(TSBPGPSignatureExtension.sePreferredAEADCiphersuites, 0);
            aeadPrefs = (TElPGPPreferredAEADCiphersuitesSignatureSubpacket) ((extension instanceof TElPGPPreferredAEADCiphersuitesSignatureSubpacket)? extension : null);
            if (aeadPrefs != null) {
                // Ciphersuites are counted with getCount and read with getCiphersuite, unlike the
                // three lists above.
                aeadCount = aeadPrefs.getCount();
                if ((aeadCount - 1) >= 0) {
                    for (aeadIndex = 0; true; aeadIndex++) {
                        if ((result != null) && (result.length() > 0)) {
                            result = (result == null)? new String(";") : result.concat(";");
                        }
                        aeadName = SBPGPUtils.getSymmetricKeyAlgorithmName(aeadPrefs.getCiphersuite(aeadIndex).getSymmetricKeyAlgorithm());
                        result = (result == null)? aeadName : ((aeadName == null)? result : result.concat(aeadName));
                        // The '_' is appended even when either name is null, so every ciphersuite
                        // yields at least a '_'.
                        withSeparator = ((result == null)? new String("_") : result.concat("_"));
                        aeadName = SBPGPUtils.getAEADAlgorithmName(aeadPrefs.getCiphersuite(aeadIndex).getAEADAlgorithm());
                        result = ((aeadName == null)? withSeparator : withSeparator.concat(aeadName));
                        if (!((aeadIndex + 1) != aeadCount)) {
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }
    public PgpSignatureHolder getHolder() {
        return holder;
    }
}
