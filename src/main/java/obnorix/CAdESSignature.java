/*
 * Exposes a CmsOptions record through property-style getters and setters, most reading or writing
 * a single field of it. Conversions go through ValueUtils for date-time text, CodecUtils for
 * policy text and CryptoMappings for the public-key algorithm id. Setters rethrow
 * OperationException as ObnoRixException, so callers handle one exception type. The record comes
 * either fresh from the no-argument constructor or by reference from the caller, and clone gives
 * the copy its own record built with newInstance and copyFrom. Three groups of int constants give
 * named values.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.CmsOptions;
import app.signing.CodecUtils;
import app.signing.CryptoMappings;
import app.signing.OperationException;
import app.signing.ValueUtils;

public class CAdESSignature implements java.lang.Cloneable {
    /**
     * Nothing in this class compares a stored int against these constants or the groups below.
     */
    public static final int cvtValid = 0;
    public static final int cvtValidButUntrusted = 1;
    public static final int cvtInvalid = 2;
    public static final int cvtCantBeEstablished = 3;

    public static final int svtValid = 0;
    public static final int svtUnknown = 1;
    public static final int svtCorrupted = 2;
    public static final int svtSignerNotFound = 3;
    public static final int svtFailure = 4;
    public static final int svtReferenceCorrupted = 5;

    /**
     * setLevel stores any int as given, so values outside 0 to 28 are not rejected here.
     */
    public static final int aslUnknown = 0;
    public static final int aslGeneric = 1;
    public static final int aslBaselineB = 2;
    public static final int aslBaselineT = 3;
    public static final int aslBaselineLT = 4;
    public static final int aslBaselineLTA = 5;
    public static final int aslBES = 6;
    public static final int aslEPES = 7;
    public static final int aslT = 8;
    public static final int aslC = 9;
    public static final int aslX = 10;
    public static final int aslXType1 = 11;
    public static final int aslXType2 = 12;
    public static final int aslXL = 13;
    public static final int aslXLType1 = 14;
    public static final int aslXLType2 = 15;
    public static final int aslA = 16;
    public static final int aslExtendedBES = 17;
    public static final int aslExtendedEPES = 18;
    public static final int aslExtendedT = 19;
    public static final int aslExtendedC = 20;
    public static final int aslExtendedX = 21;
    public static final int aslExtendedXType1 = 22;
    public static final int aslExtendedXType2 = 23;
    public static final int aslExtendedXLong = 24;
    public static final int aslExtendedXL = 25;
    public static final int aslExtendedXLType1 = 26;
    public static final int aslExtendedXLType2 = 27;
    public static final int aslExtendedA = 28;

    /**
     * Every accessor goes through this one record. Several property names differ from the field
     * they use: getSerialNumber reads signatureValue, getCountersigned reads skipCrlCheck and
     * getLevel reads minSize, so check the field before changing either side.
     */
    private CmsOptions state;


    /**
     * Formats signingTime with ValueUtils.formatDateTime, the reverse of the parseDateTime call in
     * setClaimedSigningTime.
     */
    public String getClaimedSigningTime() {
        return app.signing.ValueUtils.formatDateTime(state.signingTime);
    }

    /**
     * If parsing fails, the assignment never runs, so the old signing time stays and the error is
     * rethrown as ObnoRixException.
     */
    public void setClaimedSigningTime(String value) throws ObnoRixException {
        try {
            state.signingTime = app.signing.ValueUtils.parseDateTime(value);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    public int getChainValidationDetails() {
        return state.validityReason;
    }

    public int getChainValidationResult() {
        return state.validityCode;
    }

    public int getCompatibilityErrors() {
        return state.checkFlags;
    }

    public String getContentType() {
        return state.contentType;
    }

    public void setContentType(String value) throws ObnoRixException {
        try {
            state.contentType = value;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    public boolean getContainsLongTermInfo() {
        return state.fullyValidated;
    }

    public boolean getCountersigned() {
        return state.skipCrlCheck;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes state; the same
     * holds for getSignatureBytes and getSubjectKeyID.
     */
    public byte[] getSerialNumber() {
        return state.signatureValue;
    }

    public byte[] getSignatureBytes() {
        return state.digestBytes;
    }

    public int getSignatureValidationResult() {
        return state.checkMode;
    }

    public byte[] getSubjectKeyID() {
        return state.digestValue;
    }

    /**
     * Joins policyTag and policyName with joinWithColon, so setParentEntity, which writes
     * policyTag, also changes the first part of this label.
     */
    public String getEntityLabel() {
        return app.signing.CodecUtils.joinWithColon(state.policyTag, state.policyName);
    }

    public String getLastArchivalTime() {
        return app.signing.ValueUtils.formatDateTime(state.contentTime);
    }

    public int getLevel() {
        return state.minSize;
    }

    public void setLevel(int value) throws ObnoRixException {
        try {
            state.minSize = value;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    public String getMessageDigest() {
        return state.encoding;
    }

    public String getParentEntity() {
        return state.policyTag;
    }

    public void setParentEntity(String value) throws ObnoRixException {
        try {
            state.policyTag = value;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    public String getPolicyHash() {
        return state.getSigPolicyHashText();
    }

    /**
     * Decodes the text into sigPolicyHash, while getPolicyHash reads it back through
     * getSigPolicyHashText, so a round trip depends on those two helpers matching.
     */
    public void setPolicyHash(String hash) throws ObnoRixException {
        try {
            state.sigPolicyHash = app.signing.CodecUtils.decodeText(hash);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    public String getPolicyHashAlgorithm() {
        return state.sigPolicyHashAlgorithm;
    }

    /**
     * Stores the normalizeText result, so getPolicyHashAlgorithm returns that form and not
     * necessarily the argument.
     */
    public void setPolicyHashAlgorithm(String hashAlgorithm) throws ObnoRixException {
        try {
            state.sigPolicyHashAlgorithm = app.signing.CodecUtils.normalizeText(hashAlgorithm);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    public String getPolicyID() {
        return state.sigPolicyId;
    }

    public void setPolicyID(String value) throws ObnoRixException {
        try {
            state.sigPolicyId = value;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    public String getPolicyURI() {
        return state.sigPolicyUri;
    }

    public void setPolicyURI(String value) throws ObnoRixException {
        try {
            state.sigPolicyUri = value;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Turns the int held in maxSize into an algorithm name with
     * CryptoMappings.algorithmNameFromId.
     */
    public String getPublicKeyAlgorithm() {
        return app.signing.CryptoMappings.algorithmNameFromId(state.maxSize);
    }

    public int getScope() {
        return state.hashAlgorithm2;
    }

    public String getIssuerRDN() {
        return state.errorText;
    }

    public String getSubjectRDN() {
        return state.signerTag;
    }

    public boolean getTimestamped() {
        return state.skipCertCheck;
    }

    public String getHashAlgorithm() {
        return state.hashAlgorithm;
    }

    /**
     * Goes through state.setHashAlgorithm instead of assigning the field, while getHashAlgorithm
     * reads the field directly.
     */
    public void setHashAlgorithm(String hashAlgorithm) throws ObnoRixException {
        try {
            state.setHashAlgorithm(hashAlgorithm);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    public String getValidatedSigningTime() {
        return app.signing.ValueUtils.formatDateTime(state.validationTime);
    }

    public String getValidationLog() {
        return state.validationLog;
    }

    /**
     * Each instance built this way owns a new CmsOptions of its own.
     */
    public CAdESSignature() {
        state = null;
        state = new CmsOptions();
    }

    /**
     * The copy gets a separate record from newInstance, filled by copyFrom, so later setter calls
     * on either object leave the other's record alone; the cast assumes newInstance returns a
     * CmsOptions.
     */
    @Override
    public Object clone() {
        CmsOptions src = getState();
        CloneableState ret = src.newInstance();
        ret.copyFrom(src);
        return new CAdESSignature((app.signing.CmsOptions) ret);
    }

    /**
     * Keeps the caller's record by reference, so changes made through this object or through the
     * caller's reference are seen by both. A null record makes every property accessor throw
     * NullPointerException.
     */
    public CAdESSignature(CmsOptions state) {
        this.state = state;
    }

    /**
     * Returns the live record, not a copy, so edits through it change this object.
     */
    public CmsOptions getState() {
        return state;
    }

}
