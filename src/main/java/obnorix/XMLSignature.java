package obnorix;

import app.signing.CloneableState;
import app.signing.CodecUtils;
import app.signing.OperationException;
import app.signing.XmlSignatureConfig;
import app.signing.XmlSignatureUtils;

public  class  XMLSignature implements Cloneable
{
    static final public int cxcmNone = 0;
    static final public int cxcmCanon = 1;
    static final public int cxcmCanonComment = 2;
    static final public int cxcmExclCanon = 3;
    static final public int cxcmExclCanonComment = 4;
    static final public int cxcmMinCanon = 5;
    static final public int cxcmCanon_v1_1 = 6;
    static final public int cxcmCanonComment_v1_1 = 7;

    static final public int cxstDetached = 1;
    static final public int cxstEnveloping = 2;
    static final public int cxstEnveloped = 4;

    static final public int svtValid = 0;
    static final public int svtUnknown = 1;
    static final public int svtCorrupted = 2;
    static final public int svtSignerNotFound = 3;
    static final public int svtFailure = 4;
    static final public int svtReferenceCorrupted = 5;

    // Private properties:
    private XmlSignatureConfig signatureData = null;


    // Public properties
    /**
     * Specifies the canonicalization method (one of the cxcm* constants).
     */
    public int getCanonicalizationMethod() {
       // The stored short is mapped back to a cxcm* value, so the getter returns what the setter
       // stored after the round trip.
       return XmlSignatureUtils.toCanonicalizationMethod(signatureData.version);
    }
    public void setCanonicalizationMethod(int value) throws ObnoRixException {
        try {
            // A value the converter rejects surfaces as ObnoRixException; the converted
            // code is narrowed to short before it is stored.
            signatureData.version = (short) XmlSignatureUtils.fromCanonicalizationMethod(value);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * **Returns** the label that identifies this signature entity.
     */
    public String getEntityLabel() {
        // The label is built from policyTag and policyName, so setParentEntity also changes this
        // label.
        return CodecUtils.buildEntityLabel(signatureData.policyTag, signatureData.policyName);
    }

    /**
     * **Returns** the compatibility error flags.
     */
    public int getCompatibilityErrors() {
        return signatureData.checkFlags;
    }

    /**
     * **Returns** the issuer RDN, encoded in a string.
     */
    public String getIssuerRDN() {
        return signatureData.errorText;
    }

    /**
     * **Specifies** the label of the parent entity.
     */
    public String getParentEntity() {
        return signatureData.policyTag;
    }
    public void setParentEntity(final String value) throws ObnoRixException {
        try {
            signatureData.policyTag = value;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * **Returns** certificate serial number (as byte array).
     */
    public byte[] getSerialNumber() {
        // The array is returned as held, without a copy; writing into it changes this signature's
        // data.
        return signatureData.signatureValue;
    }

    /**
     * **Returns** the signature value bytes.
     */
    public byte[] getSignatureBytes() {
        return signatureData.digestBytes;
    }

    /**
     * **Returns** the Subject Key ID of the signing certificate.
     */
    public byte[] getSubjectKeyID() {
        return signatureData.digestValue;
    }

    /**
     * **Returns** the subject RDN of the signing certificate, encoded in a string.
     */
    public String getSubjectRDN() {
        return signatureData.signerTag;
    }

    /**
     * **Specifies** the signature type (one of the cxst* constants).
     */
    public int getSignatureType() {
        return signatureData.getMode();
    }
    public void setSignatureType(final int value) throws ObnoRixException {
        try {
            // setMode decides which values it accepts; its OperationException is rethrown as
            // ObnoRixException.
            signatureData.setMode(value);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * **Returns** the signature validation result (one of the svt* constants).
     */
    public int getSignatureValidationResult() {
        return signatureData.checkMode;
    }

    /**
     * **Specifies** the XML element of the signature.
     */
    public String getXMLElement() {
        return signatureData.text;
    }
    public void setXMLElement(final String value) throws ObnoRixException {
        try {
            signatureData.text = value;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * **Specifies** signing hash algorithm.
     */
    public String getHashAlgorithm() {
        return signatureData.hashAlgorithm;
    }
    public void setHashAlgorithm(final String value) throws ObnoRixException {
        try {
            signatureData.setHashAlgorithm(value);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    @Override
    public Object clone() {
        // newInstance plus copyFrom gives the clone its own state, so later changes to either
        // object do not reach the other.
        XmlSignatureConfig data = getSignatureData();
        CloneableState st = data.newInstance();
        st.copyFrom(data);
        return new XMLSignature((XmlSignatureConfig) st);
    }

    public XmlSignatureConfig getSignatureData() {
        return signatureData;
    }

    /**
     * Wraps the given config without copying it, so changes through either reference are shared.
     * XMLSignatureList relies on this so its items act on the stored entries.
     */
    public XMLSignature(XmlSignatureConfig data) {
        signatureData = data;
    }
    public XMLSignature() {
        signatureData = new XmlSignatureConfig();
    }
}
