/*
 * Wraps one SignatureInfoProperties record as a set of typed signature properties. Getters read
 * record fields directly or turn them into strings, with dates going through
 * ValueUtils.formatDateTime. Setters write back after any parsing or checking through ValueUtils,
 * CodecUtils or the record's own setters, and each rethrows an OperationException as
 * ObnoRixException. The record is the only state: the no-argument constructor makes a new one and
 * the other adopts the caller's, so wrappers over one record see each other's writes. clone copies
 * the record, and the int constants are code tables for the int properties.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.CodecUtils;
import app.signing.OperationException;
import app.signing.SignatureInfoProperties;
import app.signing.ValueUtils;

public class OfficeSignature implements Cloneable {

    /**
     * Level codes for getLevel and setLevel, which this class passes to and from the record
     * without mapping. The 29 asl constants are listed by name, not by value, and between them
     * take every value from 0 to 28 exactly once, with aslUnknown at 0.
     */
    public static final int aslA = 16;
    public static final int aslBES = 6;
    public static final int aslBaselineB = 2;
    public static final int aslBaselineLT = 4;
    public static final int aslBaselineLTA = 5;
    public static final int aslBaselineT = 3;
    public static final int aslC = 9;
    public static final int aslEPES = 7;
    public static final int aslExtendedA = 28;
    public static final int aslExtendedBES = 17;
    public static final int aslExtendedC = 20;
    public static final int aslExtendedEPES = 18;
    public static final int aslExtendedT = 19;
    public static final int aslExtendedX = 21;
    public static final int aslExtendedXL = 25;
    public static final int aslExtendedXLType1 = 26;
    public static final int aslExtendedXLType2 = 27;
    public static final int aslExtendedXLong = 24;
    public static final int aslExtendedXType1 = 22;
    public static final int aslExtendedXType2 = 23;
    public static final int aslGeneric = 1;
    public static final int aslT = 8;
    public static final int aslUnknown = 0;
    public static final int aslX = 10;
    public static final int aslXL = 13;
    public static final int aslXLType1 = 14;
    public static final int aslXLType2 = 15;
    public static final int aslXType1 = 11;
    public static final int aslXType2 = 12;
    /**
     * Chain validation codes from 0 to 3, with cvtValid as 0.
     */
    public static final int cvtCantBeEstablished = 3;
    public static final int cvtInvalid = 2;
    public static final int cvtValid = 0;
    public static final int cvtValidButUntrusted = 1;
    /**
     * Signature type codes 0 to 5, the range that setSignatureType stores into record.flags
     * unchanged.
     */
    public static final int ostBinaryCryptoAPI = 1;
    public static final int ostBinaryXML = 2;
    public static final int ostDefault = 0;
    public static final int ostOpenDocument = 5;
    public static final int ostOpenXML = 3;
    public static final int ostOpenXPS = 4;
    /**
     * Signature validation codes 0 to 5; OfficeSignedPart declares the same six names with the
     * same values.
     */
    public static final int svtCorrupted = 2;
    public static final int svtFailure = 4;
    public static final int svtReferenceCorrupted = 5;
    public static final int svtSignerNotFound = 3;
    public static final int svtUnknown = 1;
    public static final int svtValid = 0;
    /**
     * XAdES version codes 0 to 4, with xavUnknown as 0.
     */
    public static final int xav111 = 1;
    public static final int xav122 = 2;
    public static final int xav132 = 3;
    public static final int xav141 = 4;
    public static final int xavUnknown = 0;

    /**
     * Builds a fresh record of the same kind through newInstance, fills it from this one with
     * assign and wraps it. Setters called on the clone therefore write to the new record and leave
     * this wrapper's record alone.
     */
    @Override
    public Object clone() {
        SignatureInfoProperties source = record;
        CloneableState copy = source.newInstance();
        copy.assign(source);
        return new OfficeSignature((SignatureInfoProperties) copy);
    }

    /**
     * The one piece of state. Every accessor dereferences it, so it must be non-null before any
     * accessor is called; both constructors overwrite the null initializer.
     */
    private SignatureInfoProperties record = null;

    public int getChainValidationDetails() {
        return record.validityReason;
    }

    public int getChainValidationResult() {
        return record.validityCode;
    }

    /**
     * Formats the stored signingTime through ValueUtils.formatDateTime, and setClaimedSigningTime
     * parses in the opposite direction. The other three time getters have no setter here.
     */
    public String getClaimedSigningTime() {
        return ValueUtils.formatDateTime(record.signingTime);
    }

    public int getCompatibilityErrors() {
        return record.checkFlags;
    }

    public boolean getContainsLongTermInfo() {
        return record.fullyValidated;
    }

    public boolean getCorePropertiesSigned() {
        return record.modified;
    }

    public boolean getDocumentSigned() {
        return record.visible;
    }

    /**
     * Combines policyTag and policyName through CodecUtils.joinWithColon, so the label changes
     * whenever either record field does.
     */
    public String getEntityLabel() {
        return CodecUtils.joinWithColon(record.policyTag, record.policyName);
    }

    public String getExpireTime() {
        return ValueUtils.formatDateTime(record.expireTime);
    }

    public String getHashAlgorithm() {
        return record.hashAlgorithm;
    }

    public String getIssuerRDN() {
        return record.errorText;
    }

    public String getLastArchivalTime() {
        return ValueUtils.formatDateTime(record.contentTime);
    }

    public int getLevel() {
        return record.level;
    }

    public String getPolicyHashAlgorithm() {
        return record.sigPolicyHashAlgorithm;
    }

    public String getPolicyID() {
        return record.sigPolicyId;
    }

    public String getPolicyURI() {
        return record.sigPolicyUri;
    }

    /**
     * Returns the record's own array rather than a copy made here, so a caller that edits the
     * bytes edits the record. getSignatureBytes and getSubjectKeyID hand out their arrays the same
     * way.
     */
    public byte[] getSerialNumber() {
        return record.signatureValue;
    }

    public byte[] getSignatureBytes() {
        return record.digestBytes;
    }

    /**
     * Both signature info getters and both setters go through the nested record.signatureInfo
     * object rather than through fields of the record itself.
     */
    public String getSignatureInfoComments() {
        return record.signatureInfo.getSignatureComments();
    }

    public String getSignatureInfoText() {
        return record.signatureInfo.getSignatureText();
    }

    public boolean getSignatureOriginSigned() {
        return record.locked;
    }

    public int getSignatureType() {
        return record.flags;
    }

    public int getSignatureValidationResult() {
        return record.checkMode;
    }

    public byte[] getSubjectKeyID() {
        return record.digestValue;
    }

    public String getSubjectRDN() {
        return record.signerTag;
    }

    public boolean getTimestamped() {
        return record.skipCertCheck;
    }

    public String getValidatedSigningTime() {
        return ValueUtils.formatDateTime(record.validationTime);
    }

    public String getValidationLog() {
        return record.validationLog;
    }

    public int getXAdESVersion() {
        return record.profile;
    }

    /**
     * If parsing fails, the assignment never runs, so the previous time stays. The
     * OperationException is rethrown as ObnoRixException, like in every setter here.
     */
    public void setClaimedSigningTime(String value) throws ObnoRixException {
        try {
            record.signingTime = ValueUtils.parseDateTime(value);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Stores the flag as given, with no check on the value; setDocumentSigned and
     * setSignatureOriginSigned do the same for their fields.
     */
    public void setCorePropertiesSigned(boolean value) throws ObnoRixException {
        try {
            record.modified = value;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    public void setDocumentSigned(boolean value) throws ObnoRixException {
        try {
            record.visible = value;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Decodes the text with CodecUtils.decodeBinary before storing the bytes in sigPolicyHash.
     * getPolicyHash returns text through record.getSigPolicyHashText rather than by reading
     * sigPolicyHash itself. If decoding throws, the old bytes stay in place.
     */
    public void setPolicyHash(String value) throws ObnoRixException {
        try {
            record.sigPolicyHash = CodecUtils.decodeBinary(value);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Stores only what CodecUtils.checkHashAlgorithm returns. If that call throws, the assignment
     * is skipped and the previous algorithm stays.
     */
    public void setPolicyHashAlgorithm(String value) throws ObnoRixException {
        try {
            record.sigPolicyHashAlgorithm = CodecUtils.checkHashAlgorithm(value);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Stored as given with no check; setPolicyURI does the same for sigPolicyUri.
     */
    public void setPolicyID(String value) throws ObnoRixException {
        try {
            record.sigPolicyId = value;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    public void setPolicyURI(String value) throws ObnoRixException {
        try {
            record.sigPolicyUri = value;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    public void setSignatureInfoComments(String value) throws ObnoRixException {
        try {
            record.signatureInfo.setSignatureComments(value);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    public void setSignatureInfoText(String value) throws ObnoRixException {
        try {
            record.signatureInfo.setSignatureText(value);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    public void setSignatureOriginSigned(boolean value) throws ObnoRixException {
        try {
            record.locked = value;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Example: 4 is stored as 4, while 6 or -1 are stored as 0.
     */
    public void setSignatureType(int value) throws ObnoRixException {
        try {
            // values outside ostDefault..ostOpenDocument fall back to ostDefault
            if (value < 0 || value > 5) {
                record.flags = 0;
            } else {
                record.flags = value;
            }
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }



    /**
     * Gives the wrapper a new SignatureInfoProperties that no other object holds.
     */
    public OfficeSignature() {
        record = new SignatureInfoProperties();
    }

    /**
     * Adopts the given record without copying, so this wrapper and the caller share it;
     * OfficeSignatureList.fromRecord builds wrappers this way over stored records. A null record
     * makes every later accessor throw NullPointerException.
     */
    public OfficeSignature(SignatureInfoProperties _record) {
        record = _record;
    }

    /**
     * Returns the live record, not a copy; OfficeSignatureList.toRecord uses it to store
     * signatures and to copy them in its clone.
     */
    public SignatureInfoProperties getRecord() {
        return record;
    }

    public String getPolicyHash() {
        return record.getSigPolicyHashText();
    }

    /**
     * Validation, if any, happens in the record's setter. A rejection surfaces here as
     * ObnoRixException.
     */
    public void setHashAlgorithm(String value) throws ObnoRixException {
        try {
            record.setHashAlgorithm(value);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    public void setLevel(int value) throws ObnoRixException {
        try {
            record.setLevel(value);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Writes through record.setProfile, and getXAdESVersion reads that same profile field back.
     */
    public void setXAdESVersion(int value) throws ObnoRixException {
        try {
            record.setProfile(value);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }
}
