/*
 * Exposes one AsicSignatureData record through typed accessors: getters read the record's fields
 * on every call, and setters write into that same record. Text values such as times and policy
 * hashes are parsed or formatted through ValueUtils and CodecUtils on the way in and out. The int
 * constants name signature types, signature levels, and signature and chain validation outcomes.
 * Cloning fills a fresh record, while the record constructor and getRecord share the record
 * itself, which is how ASiCSignatureList moves between wrappers and stored records. Errors from
 * the record layer reach callers as ObnoRixException.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.AsicSignatureData;
import app.signing.CodecUtils;
import app.signing.OperationException;
import app.signing.ValueUtils;

/**
 * Wrapper over one AsicSignatureData record. Getters read it live and setters write into it;
 * OperationException surfaces as ObnoRixException.
 */
public class ASiCSignature implements Cloneable {

	/**
	 * These four codes are the values getSignatureType returns; setSignatureType accepts only 1 to
	 * 3, and 0 is the fallback for anything else.
	 */
	public final static int castUnknown = 0;
	public final static int castCAdES = 1;
	public final static int castXAdES = 2;
	public final static int castTimestamp = 3;
	public final static int aslUnknown = 0;
	public final static int aslGeneric = 1;
	public final static int aslBaselineB = 2;
	public final static int aslBaselineT = 3;
	public final static int aslBaselineLT = 4;
	public final static int aslBaselineLTA = 5;
	public final static int aslBES = 6;
	public final static int aslEPES = 7;
	public final static int aslT = 8;
	public final static int aslC = 9;
	public final static int aslX = 10;
	public final static int aslXType1 = 11;
	public final static int aslXType2 = 12;
	public final static int aslXL = 13;
	public final static int aslXLType1 = 14;
	public final static int aslXLType2 = 15;
	public final static int aslA = 16;
	/* Extended Signature Levels*/
	public final static int aslExtendedBES = 17;
	public final static int aslExtendedEPES = 18;
	public final static int aslExtendedT = 19;
	public final static int aslExtendedC = 20;
	public final static int aslExtendedX = 21;
	public final static int aslExtendedXType1 = 22;
	public final static int aslExtendedXType2 = 23;
	public final static int aslExtendedXLong = 24;
	public final static int aslExtendedXL = 25;
	public final static int aslExtendedXLType1 = 26;
	public final static int aslExtendedXLType2 = 27;
	public final static int aslExtendedA = 28;
	/**
	 * getSignatureValidationResult and getChainValidationResult pass the record's ints through
	 * without mapping, unlike getSignatureType, so callers compare the svt and cvt numbers here
	 * with the raw stored values.
	 */
	public final static int svtValid = 0;
	public final static int svtUnknown = 1;
	public final static int svtCorrupted = 2;
	public final static int svtSignerNotFound = 3;
	public final static int svtFailure = 4;
	public final static int svtReferenceCorrupted = 5;
	public final static int cvtValid = 0;
	public final static int cvtValidButUntrusted = 1;
	public final static int cvtInvalid = 2;
	public final static int cvtCantBeEstablished = 3;
	/**
	 * The one record every accessor works on; only the constructors assign it.
	 */
	private AsicSignatureData settings = null;

	public ASiCSignature() {
		settings = new AsicSignatureData();
	}

	@Override
	public Object clone() {
		// Builds a new record of the same kind and fills it with copyFrom, so the clone wraps its
		// own record and setters on the clone don't write into this one's.
		CloneableState copy = settings.newInstance();
		copy.copyFrom(settings);
		return new ASiCSignature((AsicSignatureData) copy);
	}

	public int getChainValidationDetails() {
		return settings.chainValidationDetails;
	}

	public int getChainValidationResult() {
		return settings.chainValidationResult;
	}

	public String getClaimedSigningTime() {
		return ValueUtils.formatDateTime(settings.signingTime);
	}

	public int getCompatibilityErrors() {
		return settings.compatibilityErrors;
	}

	public boolean getContainsLongTermInfo() {
		return settings.containsLongTermInfo;
	}

	public String getContentType() {
		return settings.contentType;
	}

	/**
	 * The label is not stored; it is derived on each call from the policy tag and policy name
	 * through CodecUtils.joinWithColon.
	 */
	public String getEntityLabel() {
		return CodecUtils.joinWithColon(settings.policyTag, settings.policyName);
	}

	public String getFileName() {
		return settings.fileName;
	}

	public String getHashAlgorithm() {
		return settings.hashAlgorithm;
	}

	public String getIssuerRDN() {
		return settings.issuerRDN;
	}

	public int getLevel() {
		return settings.level;
	}

	public String getPolicyHashAlgorithm() {
		return settings.sigPolicyHashAlgorithm;
	}

	public String getPolicyID() {
		return settings.sigPolicyId;
	}

	public String getPolicyURI() {
		return settings.sigPolicyUri;
	}

	public byte[] getSerialNumber() {
		return settings.serialNumber;
	}

	public byte[] getSignatureBytes() {
		return settings.signatureBytes;
	}

	public int getSignatureType() {
		// Maps the stored int to a public constant; for example, a stored 7 falls to the default
		// branch and returns castUnknown (0), while a stored 2 returns castXAdES.
		switch (settings.signatureType) {
			case 1:
				return castCAdES;
			case 2:
				return castXAdES;
			case 3:
				return castTimestamp;
			default:
				return castUnknown;
		}
	}

	public int getSignatureValidationResult() {
		return settings.signatureValidationResult;
	}

	public String getSignedFiles() {
		return settings.fileNames.getText();
	}

	public byte[] getSubjectKeyID() {
		return settings.subjectKeyID;
	}

	public String getSubjectRDN() {
		return settings.subjectRDN;
	}

	public boolean getTimestamped() {
		return settings.timestamped;
	}

	public String getValidatedSigningTime() {
		return ValueUtils.formatDateTime(settings.validationTime);
	}

	public String getValidationLog() {
		return settings.validationLog;
	}

	public void setClaimedSigningTime(String newClaimedSigningTime) throws ObnoRixException {
		try {
			// Parsing happens before the assignment, so text that ValueUtils.parseDateTime rejects
			// leaves signingTime unchanged and reaches the caller as ObnoRixException.
			settings.signingTime = ValueUtils.parseDateTime(newClaimedSigningTime);
		} catch (OperationException err) {
			throw new ObnoRixException(err);
		}
	}

	public void setContentType(String newContentType) throws ObnoRixException {
		try {
			settings.contentType = newContentType;
		} catch (OperationException err) {
			throw new ObnoRixException(err);
		}
	}

	public void setFileName(String newFileName) throws ObnoRixException {
		try {
			settings.fileName = newFileName;
		} catch (OperationException err) {
			throw new ObnoRixException(err);
		}
	}

	public void setPolicyHash(String newPolicyHash) throws ObnoRixException {
		try {
			// The text is decoded to bytes before it is stored; getPolicyHash turns them back into
			// text through the record's getSigPolicyHashText.
			settings.sigPolicyHash = CodecUtils.decodeBinary(newPolicyHash);
		} catch (OperationException err) {
			throw new ObnoRixException(err);
		}
	}

	public void setPolicyHashAlgorithm(String newPolicyHashAlgorithm) throws ObnoRixException {
		try {
			// The stored value is whatever CodecUtils.checkHashAlgorithm returns, not necessarily
			// the caller's text; if that call throws OperationException, the field keeps its old
			// value.
			settings.sigPolicyHashAlgorithm = CodecUtils.checkHashAlgorithm(newPolicyHashAlgorithm);
		} catch (OperationException err) {
			throw new ObnoRixException(err);
		}
	}

	public void setPolicyID(String newPolicyID) throws ObnoRixException {
		try {
			settings.sigPolicyId = newPolicyID;
		} catch (OperationException err) {
			throw new ObnoRixException(err);
		}
	}

	public void setPolicyURI(String newPolicyURI) throws ObnoRixException {
		try {
			settings.sigPolicyUri = newPolicyURI;
		} catch (OperationException err) {
			throw new ObnoRixException(err);
		}
	}

	public void setSignatureType(int newSignatureType) {
		try {
			try {
				// Only 1, 2 and 3 are stored; any other value, including castUnknown (0), goes to
				// ValueUtils.throwHexError and the field keeps its old value, so the type cannot
				// be set back to unknown through this setter.
				switch (newSignatureType) {
					case 1:
					case 2:
					case 3:
						settings.signatureType = newSignatureType;
						break;
					default:
						ValueUtils.throwHexError(0x1000003, "Unsupported signature type");
				}
			} catch (OperationException err) {
				throw new ObnoRixException(err);
			}
		} catch (Throwable thrown) {
			// Rethrows everything, including the ObnoRixException above, though the method
			// declares no exceptions.
			throw rethrow(thrown);
		}
	}

	/**
	 * Wraps the given record without copying it, so changes made through this wrapper and through
	 * any other holder of the record are seen by both; ASiCSignatureList.wrapRecord builds its
	 * wrappers this way.
	 */
	public ASiCSignature(AsicSignatureData _settings) {
		settings = _settings;
	}

	public AsicSignatureData getRecord() {
		return settings;
	}

	public String getPolicyHash() {
		return settings.getSigPolicyHashText();
	}

	public void setHashAlgorithm(String newHashAlgorithm) throws ObnoRixException {
		try {
			// Unlike most setters here, this one and setLevel call record methods instead of
			// writing fields directly, so any handling of the value happens inside
			// AsicSignatureData.
			settings.setHashAlgorithm(newHashAlgorithm);
		} catch (OperationException err) {
			throw new ObnoRixException(err);
		}
	}

	public void setLevel(int newLevel) throws ObnoRixException {
		try {
			settings.setLevel(newLevel);
		} catch (OperationException err) {
			throw new ObnoRixException(err);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the throwable leaves unchanged; the
		// RuntimeException return type only lets callers write throw rethrow(...), and the method
		// never returns normally.
		throw (T) thrown;
	}

}
