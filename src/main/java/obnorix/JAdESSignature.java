package obnorix;

import app.signing.AdesJsonHelper;
import app.signing.CodecUtils;
import app.signing.JadesSignatureOptions;
import app.signing.OperationException;
import app.signing.ValueUtils;

/**
 * Wraps one JadesSignatureOptions record. Getters and setters read and write its fields directly,
 * with nothing cached here.
 */
public class JAdESSignature implements Cloneable {

	public static final int  cvtCantBeEstablished = 3;
	public static final int  cvtInvalid = 2;
	public static final int  cvtValid = 0;
	public static final int  cvtValidButUntrusted = 1;
	public static final int  jasdtCustom = 4;
	public static final int  jasdtHttpHeaders = 1;
	public static final int  jasdtObjectIdByURI = 2;
	public static final int  jasdtObjectIdByURIHash = 3;
	public static final int  jasdtPayload = 0;
	public static final int  jaslBaselineB = 2;
	public static final int  jaslBaselineLT = 4;
	public static final int  jaslBaselineLTA = 5;
	public static final int  jaslBaselineT = 3;
	public static final int  jaslGeneric = 1;
	public static final int  jaslUnknown = 0;
	public static final int  jav111 = 1;
	public static final int  javUnknown = 0;
	public static final int  svtCorrupted = 2;
	public static final int  svtFailure = 4;
	public static final int  svtReferenceCorrupted = 5;
	public static final int  svtSignerNotFound = 3;
	public static final int  svtUnknown = 1;
	public static final int  svtValid = 0;
	private JadesSignatureOptions signature = null;
	public JAdESSignature() {
		super();
		// The default constructor starts with a fresh record, while the other constructor adopts a
		// given one as is.
		signature = new JadesSignatureOptions();
	}

    @Override
    public Object clone() {
    	// The clone holds a record built by newInstance and filled by copyFrom, not the original
    	// record.
    	JadesSignatureOptions original = signature;
        JadesSignatureOptions copy = (JadesSignatureOptions) original.newInstance();
        copy.copyFrom(original);
        return new JAdESSignature(copy);
    }

	/** The issue found in the signature chain during validation.
	*
	 * @return value of the property
	 */
	public int getChainValidationDetails() {
		return signature.validityReason; 
	}

	/** The integral chain validation status.
	*
	 * @return value of the property
	 */
	public int getChainValidationResult() {
		return signature.validityCode; 
	}

	/** The claimed signing time of the signature.
	*
	 * @return value of the property
	 */
	public String getClaimedSigningTime() {
		// Formatted from the stored value on each call, and setClaimedSigningTime parses text back
		// into the same field.
		return ValueUtils.formatDateTime(signature.signingTime); 
	}

	/** The set of flags indicating any problems found in the signature with respect to the specification.
	*
	 * @return value of the property
	 */
	public int getCompatibilityErrors() {
		return signature.checkFlags; 
	}

	/** Determines whether the signature stores long-term information required for long-term validation.
	*
	 * @return value of the property
	 */
	public boolean getContainsLongTermInfo() {
		return signature.fullyValidated; 
	}

	/**
	 * Specifies the content type of the signature.
	 *
	 * @return value of the property
	 */
	public String getContentType() {
		return signature.sigId; 
	}

	/** Indicates whether this signature was countersigned.
	*
	 * @return value of the property
	 */
	public boolean getCountersigned() {
		return signature.skipCrlCheck; 
	}

	/** Human-readable designation of the signature, built from its parent entity.
	*
	 * @return value of the property
	 */
	public String getEntityLabel() {
		// Built from policyTag, the same field getParentEntity reads, so setParentEntity also
		// changes this label.
		return CodecUtils.join(signature.policyTag, signature.policyName); 
	}

	/** The hash algorithm to be used to make signature.
	*
	 * @return value of the property
	 */
	public String getHashAlgorithm() {
		return signature.hashAlgorithm; 
	}

	/** The RDN of the issuer of the signature being processed.
	*
	 * @return value of the property
	 */
	public String getIssuerRDN() {
		return signature.errorText; 
	}

	/** JAdES version of the signature.
	*
	 * @return value of the property
	 */
	public int getJAdESVersion() {
		return signature.sigVersion; 
	}

	/** Denotes the date and time of archival time stamp.
	*
	 * @return value of the property
	 */
	public String getLastArchivalTime() {
		return ValueUtils.formatDateTime(signature.contentTime); 
	}

	/** Level of the JAdES signature.
	*
	 * @return value of the property
	 */
	public int getLevel() {
		return signature.sigType; 
	}

	/**
	 * Specifies the type of the data being signed.
	 *
	 * @return value of the property
	 */
	public String getObjectType() {
		return signature.format; 
	}

	/** Specifies the entity that this signature relates to.
	*
	 * @return value of the property
	 */
	public String getParentEntity() {
		return signature.policyTag; 
	}

	/** The hash algorithm of the signature policy used by the signer.
	*
	 * @return value of the property
	 */
	public String getPolicyHashAlgorithm() {
		return signature.sigPolicyHashAlgorithm; 
	}

	/** Identifies the signature policy passed along with the claimed signature.
	*
	 * @return value of the property
	 */
	public String getPolicyID() {
		return signature.sigPolicyId; 
	}

	/** The URI where the signature policy can be obtained.
	*
	 * @return value of the property
	 */
	public String getPolicyURI() {
		return signature.sigPolicyUri; 
	}

	/** The serial number of the signing certificate.
	*
	 * @return value of the property
	 */
	public byte[] getSerialNumber() {
		return signature.signatureValue; 
	}

	/** The binary content of the signature.
	*
	 * @return value of the property
	 */
	public byte[] getSignatureBytes() {
		// Returns the stored array itself, so writing into it changes the record.
		return signature.digestBytes; 
	}

	/** The integral signature status.
	*
	 * @return value of the property
	 */
	public int getSignatureValidationResult() {
		return signature.checkMode; 
	}

	/** The data being signed.
	*
	 * @return value of the property
	 */
	public String getSignedData() {
		// The text is produced from sigData by AdesJsonHelper, and setSignedData writes through
		// the same helper.
		return AdesJsonHelper.getSignedDataText(signature.sigData); 
	}

	/**
	 * Specifies the type of the signed data, one of the jasdt* constants.
	 *
	 * @return value of the property
	 */
	public int getSignedDataType() {
		return signature.sigFormat; 
	}

	/** Unique subject key ID of the signer's certificate.
	*
	 * @return value of the property
	 */
	public byte[] getSubjectKeyID() {
		return signature.digestValue; 
	}

	/** RDN of the subject (signer) of the signature.
	*
	 * @return value of the property
	 */
	public String getSubjectRDN() {
		return signature.signerTag; 
	}

	/** Indicates whether this signature contains a timestamp.
	*
	 * @return value of the property
	 */
	public boolean getTimestamped() {
		return signature.skipCertCheck; 
	}

	/** The signing time established by the signature validation procedure.
	*
	 * @return value of the property
	 */
	public String getValidatedSigningTime() {
		return ValueUtils.formatDateTime(signature.validationTime); 
	}

	/** Detailed logs obtained during the signature validation.
	*
	 * @return value of the property
	 */
	public String getValidationLog() {
		return signature.validationLog; 
	}

	/** The claimed signing time of the signature.
	*
	 * @see #getClaimedSigningTime()
	 *
	 * @param value value of the property
	 */
	public void setClaimedSigningTime(String value) throws ObnoRixException {
		try {
			// A value that cannot be parsed surfaces as ObnoRixException wrapping the
			// OperationException.
			signature.signingTime = ValueUtils.parseDateTime(value);
		} catch (OperationException aExc) {
			throw new ObnoRixException(aExc);
		}
	}

	/**
	 * Specifies the content type of the signature.
	 *
	 * @see #getContentType()
	 *
	 * @param value value of the property
	 */
	public void setContentType(String value) throws ObnoRixException {
		try {
			signature.sigId = value;
		} catch (OperationException aExc) {
			throw new ObnoRixException(aExc);
		}
	}

	/** JAdES version of the signature.
	*
	 * @see #getJAdESVersion()
	 *
	 * @param value value of the property
	 */
	public void setJAdESVersion(int value) throws ObnoRixException {
		try {
			signature.sigVersion = value;
		} catch (OperationException aExc) {
			throw new ObnoRixException(aExc);
		}
	}

	/** Level of the JAdES signature; accepts values from 1 to 5.
	*
	 * @see #getLevel()
	 *
	 * @param value value of the property
	 */
	public void setLevel(int value) {
		// Declares no checked exception, yet callers can still receive ObnoRixException,
		// passed through sneakyThrow.
		try {
			try {
				// The accepted range runs from jaslGeneric (1) to jaslBaselineLTA (5), so
				// jaslUnknown (0) falls outside it.
				if (value < 1 || value > 5) {
					ValueUtils.raiseError(1048580, "Unsupported level");
				}
				signature.sigType = value;
			} catch (OperationException aExc) {
				throw new ObnoRixException(aExc);
			}
		} catch (Throwable aThrown) {
			// passes ObnoRixException on without declaring it
			throw sneakyThrow(aThrown);
		}
	}

	/**
	 * Specifies the type of the data being signed.
	 *
	 * @see #getObjectType()
	 *
	 * @param value value of the property
	 */
	public void setObjectType(String value) throws ObnoRixException {
		try {
			signature.format = value;
		} catch (OperationException aExc) {
			throw new ObnoRixException(aExc);
		}
	}

	/** Specifies the entity that this signature relates to.
	*
	 * @see #getParentEntity()
	 *
	 * @param value value of the property
	 */
	public void setParentEntity(String value) throws ObnoRixException {
		try {
			signature.policyTag = value;
		} catch (OperationException aExc) {
			throw new ObnoRixException(aExc);
		}
	}

	/** Hash of the signature policy document in encoded form.
	*
	 * @see #getPolicyHash()
	 *
	 * @param value value of the property
	 */
	public void setPolicyHash(String value) throws ObnoRixException {
		try {
			// The text is decoded to binary before storing, and getPolicyHash reads it back as
			// text through getSigPolicyHashText.
			signature.sigPolicyHash = CodecUtils.decodeBinary(value);
		} catch (OperationException aExc) {
			throw new ObnoRixException(aExc);
		}
	}

	/** The hash algorithm of the signature policy used by the signer.
	*
	 * @see #getPolicyHashAlgorithm()
	 *
	 * @param value value of the property
	 */
	public void setPolicyHashAlgorithm(String value) throws ObnoRixException {
		try {
			// Stores what checkHashAlgorithm returns rather than the raw argument, and any
			// OperationException from it surfaces wrapped.
			signature.sigPolicyHashAlgorithm = CodecUtils.checkHashAlgorithm(value);
		} catch (OperationException aExc) {
			throw new ObnoRixException(aExc);
		}
	}

	/** Identifies the signature policy passed along with the claimed signature.
	*
	 * @see #getPolicyID()
	 *
	 * @param value value of the property
	 */
	public void setPolicyID(String value) throws ObnoRixException {
		try {
			signature.sigPolicyId = value;
		} catch (OperationException aExc) {
			throw new ObnoRixException(aExc);
		}
	}

	/** The URI where the signature policy can be obtained.
	*
	 * @see #getPolicyURI()
	 *
	 * @param value value of the property
	 */
	public void setPolicyURI(String value) throws ObnoRixException {
		try {
			signature.sigPolicyUri = value;
		} catch (OperationException aExc) {
			throw new ObnoRixException(aExc);
		}
	}

	/** The data being signed.
	*
	 * @see #getSignedData()
	 *
	 * @param value value of the property
	 */
	public void setSignedData(String value) throws ObnoRixException {
		try {
			AdesJsonHelper.setSignedDataText(signature.sigData, value);
		} catch (OperationException aExc) {
			throw new ObnoRixException(aExc);
		}
	}

	/**
	 * Specifies the type of the signed data, one of the jasdt* constants.
	 *
	 * @see #getSignedDataType()
	 *
	 * @param value value of the property
	 */
	public void setSignedDataType(int value) throws ObnoRixException {
		try {
			signature.sigFormat = value;
		} catch (OperationException aExc) {
			throw new ObnoRixException(aExc);
		}
	}

	/**
	 * Adopts the record without copying, so getSignature() returns this same object.
	 */
	public JAdESSignature(JadesSignatureOptions aSignature) {
		super();
		signature = aSignature;
	}

	public JadesSignatureOptions getSignature() { return signature; }

	public String getPolicyHash() {
		  // Read through the record's text accessor rather than from the sigPolicyHash bytes that
		  // setPolicyHash fills.
		  return signature.getSigPolicyHashText();
	  }


	public void setHashAlgorithm(String value) throws ObnoRixException {
	  	  try {
	  		 // Goes through the record's setter instead of assigning the field, unlike most
	  		 // setters here.
	  		 signature.setHashAlgorithm(value);
	  	  } catch (OperationException aExc) {
	  		  throw new ObnoRixException(aExc);
	  	  }
	  }

	/**
	 * T is inferred as RuntimeException at the call site, so the compiler sees no checked
	 * exception while the original throwable is rethrown unchanged. It never returns; the return
	 * type only lets callers write "throw sneakyThrow(...)" so that path ends.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable aThrown) throws T {
		throw (T) aThrown;
	}
}
