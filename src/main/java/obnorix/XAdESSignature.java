package obnorix;

import app.signing.CloneableState;
import app.signing.CodecUtils;
import app.signing.XAdESSignatureData;
import app.signing.OperationException;
import app.signing.ValueUtils;
import app.signing.XmlSignatureUtils;

/**
 * Wraps one XAdESSignatureData. Every getter and setter reads or writes that delegate, so two
 * wrappers sharing one delegate see each other's changes.
 */
public class XAdESSignature implements Cloneable {
  /**
   * Level codes run from 0 to 28. The Extended levels start at 17, and 0 means unknown.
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
   * XAdES version codes, where 0 means unknown. getXAdESVersion returns one of these.
   */
  public static final int xavUnknown = 0;
  public static final int xav111 = 1;
  public static final int xav122 = 2;
  public static final int xav132 = 3;
  public static final int xav141 = 4;
  /**
   * Signature validation codes, returned by getSignatureValidationResult. Here 0 means valid,
   * unlike the level codes, where 0 is unknown.
   */
  public static final int svtValid = 0;
  public static final int svtUnknown = 1;
  public static final int svtCorrupted = 2;
  public static final int svtSignerNotFound = 3;
  public static final int svtFailure = 4;
  public static final int svtReferenceCorrupted = 5;
  /**
   * Chain validation codes, returned by getChainValidationResult. As with the svt codes, 0 means
   * valid.
   */
  public static final int cvtValid = 0;
  public static final int cvtValidButUntrusted = 1;
  public static final int cvtInvalid = 2;
  public static final int cvtCantBeEstablished = 3;
  /**
   * Canonicalization codes, taken by setCanonicalizationMethod and returned by
   * getCanonicalizationMethod.
   */
  public static final int cxcmNone = 0;
  public static final int cxcmCanon = 1;
  public static final int cxcmCanonComment = 2;
  public static final int cxcmExclCanon = 3;
  public static final int cxcmExclCanonComment = 4;
  public static final int cxcmMinCanon = 5;
  public static final int cxcmCanon_v1_1 = 6;
  public static final int cxcmCanonComment_v1_1 = 7;
  /**
   * Signature type codes are 1, 2 and 4, powers of two, unlike the other groups here, which count
   * up from 0.
   */
  public static final int cxstDetached = 1;
  public static final int cxstEnveloping = 2;
  public static final int cxstEnveloped = 4;
  private XAdESSignatureData delegate = null;

  /**
   * The no-argument form gives each signature a fresh delegate of its own.
   */
  public XAdESSignature() {
    delegate = new XAdESSignatureData();
  }

  @Override
  public Object clone() {
    // The clone gets its own state object, filled through copyFrom, instead of sharing this
    // delegate.
    CloneableState s = delegate.newInstance();
    s.copyFrom(delegate);
    return new XAdESSignature((XAdESSignatureData) s);
  }

  /**
   * The canonicalization method used for XML signature generation.
   */
  public int getCanonicalizationMethod() {
    // The setter stores a mapped id in the version field, and this maps it back to a cxcm code.
    return XmlSignatureUtils.mapCanonicalMethodCode(delegate.version);
  }

  /**
   * Details on chain validation result.
   */
  public int getChainValidationDetails() {
    return delegate.validityReason;
  }

  /**
   * The certificate chain validation result.
   */
  public int getChainValidationResult() {
    return delegate.validityCode;
  }

  /**
   * The signing time, as claimed by the signer.
   */
  public String getClaimedSigningTime() {
    // Times are kept in the delegate in their own form and turned into a string on every read.
    return ValueUtils.formatDateTime(delegate.signingTime);
  }

  /**
   * A nonzero value indicates an XML Signature compatibility issue.
   */
  public int getCompatibilityErrors() {
    return delegate.checkFlags;
  }

  /**
   * Indicates if the signature contains long-term certificate validation info.
   */
  public boolean getContainsLongTermInfo() {
    return delegate.fullyValidated;
  }

  /**
   * A label identifying the signature entity.
   */
  public String getEntityLabel() {
    // Combines policyTag with policyName. policyTag is also what getParentEntity returns.
    return CodecUtils.joinWithColon(delegate.policyTag, delegate.policyName);
  }

  /**
   * The hash algorithm to be used for signing or signature validation.
   */
  public String getHashAlgorithm() {
    return delegate.hashAlgorithm;
  }

  /**
   * The distinguished name of the signing certificate's issuer.
   */
  public String getIssuerRDN() {
    return delegate.errorText;
  }

  /**
   * The signature last archival time.
   */
  public String getLastArchivalTime() {
    return ValueUtils.formatDateTime(delegate.contentTime);
  }

  /**
   * The desired XAdES compliance level of the signature.
   */
  public int getLevel() {
    return delegate.level;
  }

  /**
   * The entity the signed data is associated with.
   */
  public String getParentEntity() {
    // Shares policyTag with getEntityLabel, so setParentEntity changes that label too.
    return delegate.policyTag;
  }

  /**
   * The digest algorithm used to hash the policy identified by PolicyID parameter.
   */
  public String getPolicyHashAlgorithm() {
    return delegate.sigPolicyHashAlgorithm;
  }

  /**
   * The ID of the signature policy.
   */
  public String getPolicyID() {
    return delegate.sigPolicyId;
  }

  /**
   * The URI of the document outlining the signature policy.
   */
  public String getPolicyURI() {
    return delegate.sigPolicyUri;
  }

  /**
   * The serial number of the signing certificate.
   */
  public byte[] getSerialNumber() {
    return delegate.signatureValue;
  }

  /**
   * The signature bytes.
   */
  public byte[] getSignatureBytes() {
    return delegate.digestBytes;
  }

  /**
   * Signature validation result.
   */
  public int getSignatureValidationResult() {
    return delegate.checkMode;
  }

  /**
   * The SubjectKeyID of the signer's certificate.
   */
  public byte[] getSubjectKeyID() {
    return delegate.digestValue;
  }

  /**
   * The subject name of the signer's certificate.
   */
  public String getSubjectRDN() {
    return delegate.signerTag;
  }

  /**
   * Indicates whether the signature is timestamped.
   */
  public boolean getTimestamped() {
    return delegate.skipCertCheck;
  }

  /**
   * The signing time, as returned by the timestamping authority in case of timestamped signatures.
   */
  public String getValidatedSigningTime() {
    return ValueUtils.formatDateTime(delegate.validationTime);
  }

  /**
   * The validation log for this XAdES signature.
   */
  public String getValidationLog() {
    return delegate.validationLog;
  }

  /**
   * Specifies XAdES version.
   */
  public int getXAdESVersion() {
    // Compare against the xav codes. setXAdESVersion writes through the delegate's setProfile.
    return delegate.profile;
  }

  /**
   * The XML element associated with the signature.
   */
  public String getXMLElement() {
    return delegate.text;
  }

  /**
   * The canonicalization method used for XML signature generation.
   */
  public void setCanonicalizationMethod(int value) throws ObnoRixException {
    try {
      // The mapped id is narrowed to a short. If mapping fails, version keeps its old value and
      // the error is rethrown as ObnoRixException.
      delegate.version = (short) XmlSignatureUtils.mapCanonicalMethodId(value);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The signing time, as claimed by the signer.
   */
  public void setClaimedSigningTime(String value) throws ObnoRixException {
    try {
      // A parse error surfaces as ObnoRixException and leaves signingTime unchanged,
      // because the assignment never runs.
      delegate.signingTime = ValueUtils.parseDateTime(value);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The entity the signed data is associated with.
   */
  public void setParentEntity(String value) throws ObnoRixException {
    try {
      delegate.policyTag = value;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The hash of the signature policy identified by PolicyID parameter.
   */
  public void setPolicyHash(String value) throws ObnoRixException {
    try {
      // The text is decoded to bytes before being stored. getPolicyHash reads it back as text
      // through the delegate.
      delegate.sigPolicyHash = CodecUtils.decodeBinary(value);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The digest algorithm used to hash the policy identified by PolicyID parameter.
   */
  public void setPolicyHashAlgorithm(String value) throws ObnoRixException {
    try {
      // The name is checked before it is stored, so a rejected algorithm leaves the old value in
      // place.
      delegate.sigPolicyHashAlgorithm = CodecUtils.checkHashAlgorithm(value);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The ID of the signature policy.
   */
  public void setPolicyID(String value) throws ObnoRixException {
    try {
      delegate.sigPolicyId = value;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The URI of the document outlining the signature policy.
   */
  public void setPolicyURI(String value) throws ObnoRixException {
    try {
      delegate.sigPolicyUri = value;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The XML element associated with the signature.
   */
  public void setXMLElement(String value) throws ObnoRixException {
    try {
      delegate.text = value;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Wraps an existing state without copying it. clone and the list's wrap both use this, so
   * changes show through every wrapper of that state.
   */
  public XAdESSignature(XAdESSignatureData delegate) {
    this.delegate = delegate;
  }

  /**
   * Returns the live state, not a copy. The list unwraps elements through this.
   */
  public XAdESSignatureData getDelegate() {
    return delegate;
  }

  public String getPolicyHash() {
    return delegate.getSigPolicyHashText();
  }

  /**
   * Compare against the cxst codes.
   */
  public int getSignatureType() {
    return delegate.getSignatureType();
  }

  /**
   * The hash algorithm to be used for signing or signature validation.
   */
  public void setHashAlgorithm(String value) throws ObnoRixException {
    try {
      // Unlike the plain field setters above, these four go through delegate methods, which can
      // reject a value.
      delegate.setHashAlgorithm(value);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The desired XAdES compliance level of the signature.
   */
  public void setLevel(int value) throws ObnoRixException {
    try {
      delegate.setLevel(value);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The form of the signature: Detached, Enveloping, or Enveloped.
   */
  public void setSignatureType(int value) throws ObnoRixException {
    try {
      delegate.setSignatureType(value);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Specifies XAdES version.
   */
  public void setXAdESVersion(int value) throws ObnoRixException {
    try {
      delegate.setProfile(value);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
}
