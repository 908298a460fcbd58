/*
 * Wraps one WsSecurityElement handle and exposes its fields as typed properties of a single
 * signature. Readers return a handle field directly or pass it through a helper that converts
 * codes, dates or joined text. Writers go the other way and turn any OperationException into
 * ObnoRixException. The handle is the only state: SOAPSignatureList builds these wrappers around
 * the elements it stores, so property access acts on the stored element itself, and clone is how
 * to get a wrapper with its own handle.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.CodecUtils;
import app.signing.OperationException;
import app.signing.WsSecurityElement;
import app.signing.ValueUtils;
import app.signing.XmlSignatureUtils;

public class SOAPSignature 
implements Cloneable{


    /**
     * Each prefix group numbers its values from 0, so the same int means different things in
     * different groups; a value only makes sense next to the property it belongs to.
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
    public static final int cxcmNone = 0;
    public static final int cxcmCanon = 1;
    public static final int cxcmCanonComment = 2;
    public static final int cxcmExclCanon = 3;
    public static final int cxcmExclCanonComment = 4;
    public static final int cxcmMinCanon = 5;
    public static final int cxcmCanon_v1_1 = 6;
    public static final int cxcmCanonComment_v1_1 = 7;
    public static final int sstUnknown = 0;
    public static final int sstWSSSignature = 1;
    public static final int sstSOAPSignature = 2;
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
    public static final int xavUnknown = 0;
    public static final int xav111 = 1;
    public static final int xav122 = 2;
    public static final int xav132 = 3;
    public static final int xav141 = 4;

    /**
     * Holds all of this wrapper's state; every property reads or writes through it, and it is null
     * only if the second constructor is given null.
     */
    private WsSecurityElement handle;
  
  public SOAPSignature()
  {
    handle = null;
    handle = new WsSecurityElement();
  }
  
  /**
   * Builds a fresh state object with newInstance and fills it from the current handle with
   * copyFrom, so the clone wraps a different object and later writes to it do not land on this
   * handle.
   */
  public Object clone()
  {
    CloneableState copy = handle.newInstance();
    copy.copyFrom(handle);
    return new SOAPSignature((WsSecurityElement)copy);
  }

  public WsSecurityElement getHandle() { return handle; }
  
  /**
   * Wraps the given element without copying it, so the caller and this wrapper see the same state;
   * SOAPSignatureList.wrap relies on this to hand out live views of its stored elements.
   */
  public SOAPSignature(WsSecurityElement obj)
  {
    handle = obj;
  }
  
  
    // Property readers 
    public int getCanonicalizationMethod() {
		// The stored code lives in handle.version and is cast to short before mapping;
		// setCanonicalizationMethod stores it through the reverse mapping, so a value written and
		// then read passes through both helpers.
		return XmlSignatureUtils.mapCanonicalMethodCode((short)handle.version);
	} 
    public int getChainValidationDetails() {
		return handle.validityReason;
	} 
    public int getChainValidationResult() {
		return handle.validityCode;
	} 
    public String getClaimedSigningTime() {
		return ValueUtils.formatDateTime(handle.signingTime);
	} 
    public int getCompatibilityErrors() {
		return handle.checkFlags;
	} 
    public boolean getContainsLongTermInfo() {
		return handle.fullyValidated;
	} 
    public String getEntityLabel() {
		// Joins policyTag and policyName with joinWithColon; because policyTag is also what
		// getParentEntity returns and setParentEntity writes, changing the parent entity changes
		// this label too.
		return CodecUtils.joinWithColon(handle.policyTag, handle.policyName);
	} 
    public String getHashAlgorithm() {
		return handle.hashAlgorithm;
	} 
    public String getIssuerRDN() {
		return handle.errorText;
	} 
    public String getLastArchivalTime() {
		return ValueUtils.formatDateTime(handle.contentTime);
	} 
    public int getLevel() {
		return handle.level;
	} 
    public String getParentEntity() {
		return handle.policyTag;
	} 
    public String getPolicyHash() {
		// Reads the handle's text form of sigPolicyHash, while setPolicyHash stores the bytes
		// decoded by CodecUtils.decodeBinary, so the string read back is the handle's own
		// rendering of those bytes.
		return handle.getSigPolicyHashText();
	} 
    public String getPolicyHashAlgorithm() {
		return handle.sigPolicyHashAlgorithm;
	} 
    public String getPolicyID() {
		return handle.sigPolicyId;
	} 
    public String getPolicyURI() {
		return handle.sigPolicyUri;
	} 
    /**
     * The byte-array readers return the handle's arrays themselves, so changing an array a caller
     * received changes the signature's state.
     */
    public byte[] getSerialNumber() {
		return handle.signatureValue;
	} 
    public byte[] getSignatureBytes() {
		return handle.digestBytes;
	} 
    public int getSignatureType() {
		return handle.mode;
	} 
    public int getSignatureValidationResult() {
		return handle.checkMode;
	} 
    public byte[] getSubjectKeyID() {
		return handle.digestValue;
	} 
    public String getSubjectRDN() {
		return handle.signerTag;
	} 
    public boolean getTimestamped() {
		return handle.skipCertCheck;
	} 
    public String getValidatedSigningTime() {
		return ValueUtils.formatDateTime(handle.validationTime);
	} 
    public String getValidationLog() {
		return handle.validationLog;
	} 
    public int getXAdESVersion() {
		return handle.profile;
	} 
    public String getXMLElement() {
		return handle.value;
	} 

    // Property writers 
    public void setCanonicalizationMethod(int val_) throws ObnoRixException {
		// If the mapping throws, the assignment is skipped and version keeps its old value; the
		// same holds for each writer below that converts its input before storing it.
		try {
			handle.version = (short)XmlSignatureUtils.mapCanonicalMethodToCode(val_);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	} 
    public void setClaimedSigningTime(String val_) throws ObnoRixException {
		try {
			// The string must be in a form ValueUtils.parseDateTime accepts; the readers hand
			// times back through formatDateTime.
			handle.signingTime = ValueUtils.parseDateTime(val_);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	} 
    public void setHashAlgorithm(String val_) throws ObnoRixException {
		try {
			handle.setHashAlgorithm(val_);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	} 
    public void setLevel(int val_) throws ObnoRixException {
		try {
			handle.setLevel(val_);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	} 
    public void setParentEntity(String val_) throws ObnoRixException {
		try {
			handle.policyTag = val_;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	} 
    public void setPolicyHash(String val_) throws ObnoRixException {
		try {
			handle.sigPolicyHash = CodecUtils.decodeBinary(val_);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	} 
    public void setPolicyHashAlgorithm(String val_) throws ObnoRixException {
		try {
			// Stores the value returned by checkHashAlgorithm, not val_ directly.
			handle.sigPolicyHashAlgorithm = CodecUtils.checkHashAlgorithm(val_);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	} 
    public void setPolicyID(String val_) throws ObnoRixException {
		try {
			handle.sigPolicyId = val_;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	} 
    public void setPolicyURI(String val_) throws ObnoRixException {
		try {
			handle.sigPolicyUri = val_;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	} 
    public void setSignatureType(int val_) throws ObnoRixException {
		try {
			handle.setMode(val_);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	} 
    public void setXAdESVersion(int val_) throws ObnoRixException {
		try {
			handle.setProfile(val_);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	} 
    public void setXMLElement(String val_) throws ObnoRixException {
		try {
			handle.value = val_;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	} 


}
