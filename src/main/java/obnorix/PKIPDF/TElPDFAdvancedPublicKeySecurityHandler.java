package obnorix.PKIPDF;

import java.util.Date;
import obnorix.Base.SBBaseClasses;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;
import app.crypto.support.EventSender;
import obnorix.Base.EElLicenseError;
import app.crypto.support.ArrayHelper;
import obnorix.Base.SBBooleanUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRDN;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SizeCalc;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBInteger;
import obnorix.DC.TElDCParameters;
import obnorix.PDF.SBPDFCore;
import obnorix.PDF.EElPDFSecurityHandlerError;
import obnorix.PDF.EElPDFPublicKeySecurityHandlerError;
import obnorix.PDF.SBPDFSecurity;
import obnorix.PDF.TElPDFDictionary;
import obnorix.PDF.TElPDFArray;
import obnorix.PDF.TElPDFFile;
import obnorix.PDF.TElPDFIndirect;
import obnorix.PDF.TElPDFName;
import obnorix.PDF.TElPDFObject;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PDF.TElPDFReal;
import obnorix.PKI.TElCMSSignerIdentifier;
import obnorix.PDF.TElPDFStream;
import obnorix.PKI.TElCMSSignature;
import obnorix.PDF.TSBPDFPublicKeySignatureType;
import obnorix.PKI.SBCMS;
import obnorix.PKI.TElSignedCMSMessage;
import obnorix.PKI.TSBCMSRemoteSignCallback;

/**
 * Adds PAdES state to the public-key handler; initialize sets the fields below to defaults, reset
 * restores most of them, and finalizeHandler frees the objects this class creates.
 */
public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler   {
/**
 * Copy of the signData passed to initiateAsyncSign, handed on to the signature's initiateAsyncSign
 * in internalSignHash and released in finalizeHandler.
 */
protected  byte[] FAsyncSignData;
/**
 * Async sign method from initiateAsyncSign; internalSignHash uses it only when FAsyncSignPars is
 * null, otherwise the method comes from those parameters.
 */
protected  TSBDCAsyncSignMethod FAsyncSignMethod;
/**
 * Parameters given to initiateAsyncSign, stored by reference; finalizeHandler only sets the field
 * to null and never frees it, so the caller keeps ownership.
 */
protected  TElDCParameters FAsyncSignPars;
/**
 * State produced by the signature's initiateAsyncSign inside internalSignHash and handed back to
 * the caller through initiateAsyncSign's out array.
 */
protected  TElDCAsyncState FAsyncState;
/**
 * When true, signing, size estimation and updateSignature call
 * validateChainAndCollectRevocationInfo to gather certificates, CRLs and OCSP responses
 * automatically.
 */
protected  boolean FAutoCollectRevocationInfo;
/**
 * The CMS message being built or validated; initialize and reset leave it with exactly one empty
 * signature, which internalSignHash insists on.
 */
protected  TElSignedCMSMessage FCMS;
/**
 * Holds the external signed bytes passed to loadCMS so the message can be opened as detached;
 * reset empties it.
 */
protected  TElMemoryStream FCMSDataStream;
/**
 * Set by loadCMS after a successful open; updateSignature loads the CMS only while this is still
 * false.
 */
protected  boolean FCMSLoaded;
/**
 * Holds the CMS encoding, trimmed to its real length, from which loadCMS opens FCMS.
 */
protected  TElMemoryStream FCMSStream;
/**
 * When set together with FAutoCollectRevocationInfo, revocation data for timestamp signers is
 * collected and embedded, and size estimates grow by 16384 bytes, or from 8192 to 20480 for
 * document timestamps.
 */
protected  boolean FCollectRevInfoForTimestamps;
	/**
	 * Receives the collected revocation information when no other target is given.
	 */
protected  TElPDFPublicKeyRevocationInfo FCollectedRevocationInfo;
/**
 * Revocation data supplied by the user; it is embedded next to the collected data when signing,
 * counted in size estimates, and offered to the DSS by pickMissingRevocationInfo.
 */
protected  TElPDFPublicKeyRevocationInfo FCustomRevocationInfo;
/**
 * When false, validateHash stops after the CMS signature check and skips chain validation and
 * revocation collection.
 */
protected  boolean FDeepValidation;
/**
 * Parsed document timestamp token, filled by loadTimestamp for ETSI.RFC3161 signatures;
 * validateHash compares its hashed data with the checked bytes.
 */
protected  TElClientTSPInfo FDocTimestamp;
protected  TSBPAdESExtensionIdentifierMode FExtensionIdentifierMode;
	/**
	 * Specifies whether complete chain validation is required when a signature is validated.
	 */
protected  boolean FForceCompleteChainValidation;
	/**
	 * Instructs the component to ignore chain validation errors.
	 */
protected  boolean FIgnoreChainValidationErrors;
/**
 * Decides whether enhanced signatures also carry the Adobe revocation archival attribute, whether
 * validateHash reads that attribute for them, and which fallback size the estimator returns.
 */
protected  boolean FIncludeRevocationInfoToAdbeAttribute;
/**
 * True for adbe.pkcs7.sha1 signatures, whose compared value sits inside the CMS as content;
 * validateHash then checks that content instead of the message digest attribute.
 */
protected  boolean FLegacyNonDetachedSig;
	/**
	 * Specifies whether offline validation should be used.
	 */
protected  boolean FOfflineMode;
protected  int FPAdESOptions; // combination of SBPAdES.po* flags
protected  TSBPAdESSignatureType FPAdESSignatureType;
/**
 * Size that getEstimatedSignatureSize returns unchanged when the estimation strategy has ordinal
 * 3.
 */
protected  int FPredefinedSignatureSize;
/**
 * Switches signing from a local private key to the OnRemoteSign event, either through signRemote
 * in internalSignHash or, for raw signatures, directly in signHash.
 */
protected  boolean FRemoteSigningMode;
protected  TElRemoteSigningParams FRemoteSigningParams;
/**
 * When true and FCollectedRevocationInfo is not empty, internalSignHash keeps the data already
 * collected instead of clearing it and collecting again.
 */
protected  boolean FReuseCollectedRevocationInfo;
/**
 * Chooses how getEstimatedSignatureSize computes its result; internalSignHash also skips
 * revocation collection altogether when its ordinal is 0.
 */
protected  TSBPAdESSignatureSizeEstimationStrategy FSignatureSizeEstimationStrategy;
/**
 * Outcome of the last validateHash call, set back to casvUnknown at the start of each call.
 */
protected  TSBCMSAdvancedSignatureValidity FValidationDetails;
/**
 * Exception message recorded when deep chain validation fails in validateHash.
 */
protected  String FValidationMessage;
	/**
	 * The moment to use in the chain validation.
	 */
protected  Date FValidationMoment;
/**
 * Event slots; each do* method fires its event only when a method is bound, and the getters and
 * setters move values in and out through fpcDeepCopy rather than handing out the field.
 */
protected  TSBPDFBeforeSignEvent FOnBeforeSign = new TSBPDFBeforeSignEvent();
protected  TSBPDFAfterSignEvent FOnAfterSign = new TSBPDFAfterSignEvent();
protected  TSBPDFCertValidatorPreparedEvent FOnCertValidatorPrepared = new TSBPDFCertValidatorPreparedEvent();
protected  TSBPDFCertValidatorFinishedEvent FOnCertValidatorFinished = new TSBPDFCertValidatorFinishedEvent();
protected  TSBPDFRemoteSignEvent FOnRemoteSign = new TSBPDFRemoteSignEvent();

static {
	fpc_init_typed_consts_helper();
}

@Override
public  boolean isSignatureFormatSupported(String format) {
boolean result;
result = false;
// Accepts exactly the five SubFilter values that loadCustomSignatureProps maps to a signature
// type; any other string, including one that differs only in letter case, yields false.
result = !!format.equals("adbe.pkcs7.detached") || 
    !!format.equals("ETSI.CAdES.detached") || 
    !!format.equals("ETSI.RFC3161") || 
    !!format.equals("adbe.pkcs7.sha1") || 
    !!format.equals("PBAD.PAdES");
return result;
}

@Override
public  byte[] updateSignature(TSBBoolean needTempFile,
		TSBBoolean needFullLTV) {
byte[] result;
result = new byte[0];
// The PDF file reference is refreshed first because appendRevocationInfoToDSS creates its new
// objects in FPDFFile.
FPDFFile = FDocument.getPDFFile();
SBBooleanUtils.checkBooleans(false, needTempFile, false, needFullLTV);
// An unloaded CMS is opened from FSignature without external data, which is enough to read the
// signer, timestamps and embedded revocation data.
if (!FCMSLoaded)
	loadCMS(null, 0, 0);
// DSS data is reloaded before anything is compared, so pickMissingRevocationInfo filters against
// the current DSS content.
FDocument.reloadRevocationInfoFromDSS();
if (FAutoCollectRevocationInfo)
	validateChainAndCollectRevocationInfo(null);
// o receives only the entries absent from the DSS, and for certificates also absent from the CMS,
// so repeated updates do not write duplicates; FCollectedRevocationInfo is passed as the data this
// signature's VRI entry should reference.
TElPDFPublicKeyRevocationInfo o = new TElPDFPublicKeyRevocationInfo();
try {
	pickMissingRevocationInfo(o);
	// needFullLTV becomes true only when appendRevocationInfoToDSS reports that it wrote
	// something.
	if (appendRevocationInfoToDSS(o, FCollectedRevocationInfo))
		TSBBoolean.assign(true).fpcDeepCopy(needFullLTV);
} finally {
	Object[] os = {o};
	SBUtils.freeAndNil(os);
}
return result;
}

// Upper-case hex of the signature digest, used as the VRI key.
public static final String getSignatureVRIKey(SBPAdESNestedVars106 __) {
String result;
byte[] Key; Key = new byte[0];
TElHashFunction vri;
// The whole FSignature buffer is hashed with a fixed algorithm id, independent of FHashAlgorithm;
// a null or empty signature hashes zero bytes, so the key depends only on the stored signature
// value.
vri = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
try {
	vri.update(__.self.FSignature, 0, __.self.FSignature != null ? __.self.FSignature.length : 0);
	Key = vri.finish();
	result = SBStrUtils.stringToUpperInvariant(SBUtils.binaryToString(Key));
	return result;
} finally {
	// The hash object and the raw digest are released both on the normal return and when hashing
	// throws.
	Object[] os = {vri};
	SBUtils.freeAndNil(os);
	byte[][] keyRef = {Key};
	SBUtils.releaseArray(keyRef);
}
}

public static final void updateUpperIndirect(SBPAdESNestedVars106 __, TElPDFObject obj) {
// Walks parents from obj up to the first TElPDFIndirect and calls xrefAdd on it, so the indirect
// object enclosing a changed nested array or dictionary gets marked; it stops without action at a
// null parent or at an object that is its own parent, which would otherwise loop forever.
for (;;)
	if (obj == null)
		break;
	else {
		if (obj instanceof TElPDFIndirect) {
			((TElPDFIndirect)(obj)).xrefAdd();
			break;
			}
		else
			if (obj.getParent() == obj)
			break;
			else
			obj = obj.getParent();
		}
}

public static final int getCertStorageCertsSize(SBPAdESNestedVars93 __,
		TElPDFPublicKeyRevocationInfo signerCertHolder, TElPDFPublicKeyRevocationInfo headersAndTimestamps) {
int result;
int size;
size = 0;
// Counts each certificate of the handler's storage that neither revocation set already holds at
// its size plus 32 bytes; for example two such certificates of 1200 and 900 bytes give 2164, and
// no storage gives 0. Both revocation sets must be non-null.
if (__.self.getCertStorage() != null)
	for (int i = 0, stop = __.self.getCertStorage().getCount() - 1; i <= stop; i++)
	if ((signerCertHolder.getCertificates().indexOf(__.self.getCertStorage().getCertificate(i)) < 0) && 
		(headersAndTimestamps.getCertificates().indexOf(__.self.getCertStorage().getCertificate(i)) < 0)) // skip certificates already held in either revocation info
		size = __.self.getCertStorage().getCertificate(i).getCertificateSize() + 32 + size;
result = (size);
return result;
}

public static final int getRevInfoSize(SBPAdESNestedVars93 __, TElPDFPublicKeyRevocationInfo ri, boolean useSignerCert, 
		boolean forArchival) {
int result;
int size;
int ocspFootprint;
// The multiplier counts the places each item is written: one for the archival attribute when
// forArchival is set, one for the CMS when useSignerCert is set, matching how internalSignHash
// embeds basic and enhanced signatures; with both off it is 0 and the result is 0.
ocspFootprint = 0;
if (forArchival) {
	size = 128;
	ocspFootprint = 1;
	}
else
	size = 0;
if (useSignerCert)
	ocspFootprint = ocspFootprint + 1;
for (int i = 0, stop = ri.getCertificates().getCount() - 1; i <= stop; i++)
	size = (ri.getCertificates().getCertificate(i).getCertificateSize() + 32) * ocspFootprint + size;
for (int i = 0, stop = ri.getCRLCount() - 1; i <= stop; i++)
	size = (ri.getCRL(i).getCRLSize() + 32) * ocspFootprint + size;
if (ri.getOCSPResponseCount() > 0) {
	// A fixed 48 bytes is added once when there are responses and the CMS copy is counted, on top
	// of each response's length plus 32 times the multiplier.
	if (useSignerCert)
		size = size + 48;
	for (int i = 0, stop = ri.getOCSPResponseCount() - 1; i <= stop; i++) {
		byte[] ocspResponse = ri.getOCSPResponse(i);
		size = ((ocspResponse != null ? ocspResponse.length : 0) + 32) * ocspFootprint + size;
		}
	}
// Other revocation entries go only into the archival attribute, so they are counted once and only
// when forArchival is set; SizeCalc.addEntrySize folds OID length, value length and 32 into the
// running size.
if (forArchival && (ri.getOtherInfo().getCount() > 0))
	for (int i = 0, stop = ri.getOtherInfo().getCount() - 1; i <= stop; i++) {
		byte[] value = ri.getOtherInfo().getValue(i);
		byte[] oid = ri.getOtherInfo().getOID(i);
		size = SizeCalc.addEntrySize(oid != null ? oid.length : 0, value != null ? value.length : 0, 32, size);
		}
result = (size);
return result;
}

public static final void addRevInfoToAdbeRevInfoArchivalAttribute(SBPAdESNestedVars97 __,
		TElPDFPublicKeyRevocationInfo revInfo, TElPDFPublicKeyRevocationInfo headersAndTimestampsRevInfo) {
byte[] encodedPart; encodedPart = new byte[0];
int len;
int[] lenRef;
byte[][] bufRef;
TElASN1ConstrainedTag revInfoArchival; revInfoArchival = null;
TElASN1ConstrainedTag subtag; subtag = null;
TElASN1ConstrainedTag revocationValuesTag; revocationValuesTag = null;
TElASN1SimpleTag subSubItem; subSubItem = null;
TElAbstractCRL crl;
try {
	// Write out this part only in case there is at least one revocation record.
	if ((revInfo.getCRLCount() > 0) || 
		(revInfo.getOCSPResponseCount() > 0) || 
		(revInfo.getOtherInfo().getCount() > 0) || 
		(headersAndTimestampsRevInfo.getCRLCount() > 0) || 
		(headersAndTimestampsRevInfo.getOCSPResponseCount() > 0) || 
		(headersAndTimestampsRevInfo.getOtherInfo().getCount() > 0)) {
		// Builds a DER SEQUENCE with up to three context-tagged branches, [0] for CRLs, [1] for
		// OCSP responses and [2] for other entries, each wrapping its own SEQUENCE; a branch
		// appears only when either input has entries of that kind, and items of revInfo come
		// before those of headersAndTimestampsRevInfo.
		revInfoArchival = TElASN1ConstrainedTag.createInstance();
		try {
			revInfoArchival.setTagId((byte) 0x30);
			// adding CRLs
			if ((revInfo.getCRLCount() > 0) || 
				(headersAndTimestampsRevInfo.getCRLCount() > 0)) {
				subtag = (TElASN1ConstrainedTag)(revInfoArchival.getField(revInfoArchival.addField(true)));
				subtag.setTagId((byte) 0xA0);
				// nested sequence tag
				subtag = (TElASN1ConstrainedTag)(subtag.getField(subtag.addField(true)));
				subtag.setTagId((byte) 0x30);
				for (int i = 0, stop = revInfo.getCRLCount() - 1; i <= stop; i++) {
					// get required size first
					lenRef = new int[]{0};
					// saveToBuffer with a zero length reports the needed size in lenRef; the
					// buffer is then grown and the call repeated, and a CRL whose second call
					// returns nonzero is left out rather than failing the whole attribute.
					revInfo.getCRL(i).saveToBuffer(encodedPart, lenRef);
					len = lenRef[0];
					encodedPart = (byte[]) ArrayHelper.setLength(encodedPart, new byte[len], false, true);
					crl = revInfo.getCRL(i);
					lenRef = new int[]{len};
					if (crl.saveToBuffer(encodedPart, lenRef) != 0)
						continue;
					encodedPart = (byte[]) ArrayHelper.setLength(encodedPart, new byte[lenRef[0]], false, true);
					subSubItem = (TElASN1SimpleTag)(subtag.getField(subtag.addField(false)));
					// WriteHeader false stores the already DER-encoded CRL bytes as they are,
					// without wrapping them in another tag.
					subSubItem.setWriteHeader(false);
					subSubItem.setContent(SBUtils.cloneArray(encodedPart));
					}
				for (int i = 0, stop = headersAndTimestampsRevInfo.getCRLCount() - 1; i <= stop; i++) {
					// get required size first
					lenRef = new int[]{0};
					headersAndTimestampsRevInfo.getCRL(i).saveToBuffer(encodedPart, lenRef);
					len = lenRef[0];
					encodedPart = (byte[]) ArrayHelper.setLength(encodedPart, new byte[len], false, true);
					crl = headersAndTimestampsRevInfo.getCRL(i);
					lenRef = new int[]{len};
					if (crl.saveToBuffer(encodedPart, lenRef) != 0)
						continue;
					encodedPart = (byte[]) ArrayHelper.setLength(encodedPart, new byte[lenRef[0]], false, true);
					subSubItem = (TElASN1SimpleTag)(subtag.getField(subtag.addField(false)));
					subSubItem.setWriteHeader(false);
					subSubItem.setContent(SBUtils.cloneArray(encodedPart));
					}
				}
			// adding OCSPs
			if ((revInfo.getOCSPResponseCount() > 0) || 
				(headersAndTimestampsRevInfo.getOCSPResponseCount() > 0)) {
				subtag = (TElASN1ConstrainedTag)(revInfoArchival.getField(revInfoArchival.addField(true)));
				subtag.setTagId((byte) 0xA1);
				subtag = (TElASN1ConstrainedTag)(subtag.getField(subtag.addField(true)));
				subtag.setTagId((byte) 0x30);
				for (int i = 0, stop = revInfo.getOCSPResponseCount() - 1; i <= stop; i++) {
					subSubItem = (TElASN1SimpleTag)(subtag.getField(subtag.addField(false)));
					subSubItem.setWriteHeader(false);
					// Responses are stored in full-response form; convertToFullResponse falls back
					// to the original bytes when a response cannot be parsed.
					subSubItem.setContent(convertToFullResponse(__, revInfo.getOCSPResponse(i)));
					}
				for (int i = 0, stop = headersAndTimestampsRevInfo.getOCSPResponseCount() - 1; i <= stop; i++) {
					subSubItem = (TElASN1SimpleTag)(subtag.getField(subtag.addField(false)));
					subSubItem.setWriteHeader(false);
					subSubItem.setContent(convertToFullResponse(__, headersAndTimestampsRevInfo.getOCSPResponse(i)));
					}
				}
			// adding OtherRevInfos
			if ((revInfo.getOtherInfo().getCount() > 0) || 
				(headersAndTimestampsRevInfo.getOtherInfo().getCount() > 0)) {
				subtag = (TElASN1ConstrainedTag)(revInfoArchival.getField(revInfoArchival.addField(true)));
				subtag.setTagId((byte) 0xA2);
				subtag = (TElASN1ConstrainedTag)(subtag.getField(subtag.addField(true)));
				subtag.setTagId((byte) 0x30);
				for (int i = 0, stop = revInfo.getOtherInfo().getCount() - 1; i <= stop; i++) {
					// Each other entry becomes SEQUENCE { OBJECT IDENTIFIER, OCTET STRING } built
					// from the stored OID bytes and value.
					revocationValuesTag = (TElASN1ConstrainedTag)(subtag.getField(subtag.addField(true)));
					revocationValuesTag.setTagId((byte) 0x30);
					subSubItem = (TElASN1SimpleTag)(revocationValuesTag.getField(revocationValuesTag.addField(false)));
					subSubItem.setTagId((byte) 6);
					subSubItem.setContent(revInfo.getOtherInfo().getOID(i));
					subSubItem = (TElASN1SimpleTag)(revocationValuesTag.getField(revocationValuesTag.addField(false)));
					subSubItem.setTagId((byte) 4);
					subSubItem.setContent(revInfo.getOtherInfo().getValue(i));
					}
				for (int i = 0, stop = headersAndTimestampsRevInfo.getOtherInfo().getCount() - 1; i <= stop; i++) {
					revocationValuesTag = (TElASN1ConstrainedTag)(subtag.getField(subtag.addField(true)));
					revocationValuesTag.setTagId((byte) 0x30);
					subSubItem = (TElASN1SimpleTag)(revocationValuesTag.getField(revocationValuesTag.addField(false)));
					subSubItem.setTagId((byte) 6);
					subSubItem.setContent(headersAndTimestampsRevInfo.getOtherInfo().getOID(i));
					subSubItem = (TElASN1SimpleTag)(revocationValuesTag.getField(revocationValuesTag.addField(false)));
					subSubItem.setTagId((byte) 4);
					subSubItem.setContent(headersAndTimestampsRevInfo.getOtherInfo().getValue(i));
					}
				}
			// get required size first
			bufRef = new byte[][]{encodedPart};
			lenRef = new int[]{0};
			// Same two-pass pattern for the whole tree: the first save reports the size, the
			// second fills the resized buffer, and the last resize trims it to the written length.
			revInfoArchival.saveToBuffer(bufRef, lenRef);
			len = lenRef[0];
			encodedPart = (byte[]) ArrayHelper.setLength(bufRef[0], new byte[len], false, true);
			bufRef = new byte[][]{encodedPart};
			lenRef = new int[]{len};
			revInfoArchival.saveToBuffer(bufRef, lenRef);
			encodedPart = (byte[]) ArrayHelper.setLength(bufRef[0], new byte[lenRef[0]], false, true);
		} finally {
			Object[] os = {revInfoArchival};
			SBUtils.freeAndNil(os);
		}
		// Add the resulting value to the signature.
		len = __.self.FCMS.getSignature(0).getCustomSignedAttributes().getCount();
		__.self.FCMS.getSignature(0).getCustomSignedAttributes().setCount(len + 1);
		__.self.FCMS.getSignature(0).getCustomSignedAttributes().setAttribute(len, 
			TByteArrayConst.assign_2(SBPDFSecurity.SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL));
		__.self.FCMS.getSignature(0).getCustomSignedAttributes().getValue(len).add(encodedPart);
		}
} finally {
	// encodedPart is released on every exit, including when nothing was built because all six
	// counts were zero.
	byte[][] releaseRef = {encodedPart};
	SBUtils.releaseArray(releaseRef);
}
}

public static final void addRevInfoToCMS(SBPAdESNestedVars97 __, TElPDFPublicKeyRevocationInfo ri, TElSignedCMSMessage cms) {
byte[] ocsp; ocsp = new byte[0];
int i;
try {
	// A null cms means the handler's own FCMS; certificates and CRLs go to the message level,
	// while OCSP responses go into signature 0's revocation values, which are marked included only
	// when there is at least one response.
	if (cms == null)
		cms = __.self.FCMS;
	for (int i0 = 0, stop = ri.getCertificates().getCount() - 1; i0 <= stop; i0++)
		cms.getCertificates().add(ri.getCertificates().getCertificate(i0), false);
	for (int i1 = 0, stop = ri.getCRLCount() - 1; i1 <= stop; i1++)
		cms.getCRLs().add(ri.getCRL(i1));
	if (ri.getOCSPResponseCount() > 0) {
		cms.getSignature(0).getRevocationValues().setIncluded(true);
		for (int i2 = 0, stop = ri.getOCSPResponseCount() - 1; i2 <= stop; i2++) {
			i = cms.getSignature(0).getRevocationValues().addOCSPResponse();
			ocsp = ri.getOCSPResponse(i2);
			// Each response is loaded into the slot just added; the index from addOCSPResponse is
			// used rather than i2 because the signature may already hold responses.
			cms.getSignature(0).getRevocationValues().getOCSPResponse(i).load(ocsp, 0, ocsp != null ? ocsp.length : 0);
			}
		}
} finally {
	byte[][] releaseRef = {ocsp};
	SBUtils.releaseArray(releaseRef);
}
}

    
    public static final class CreateMethodPointer extends MethodPointer {
        
        public CreateMethodPointer() {
        }
        
        public CreateMethodPointer(Object index, String id, Class<?>[] params) {
            super(index, id, params);
        }
        
        public CreateMethodPointer(ClassTypeDescriptor descriptor) {
            super(descriptor);
        }
        
        public final TElPDFAdvancedPublicKeySecurityHandler invoke() {
            final Object[] args = {};

            return ((TElPDFAdvancedPublicKeySecurityHandler) invokeObjectFunc(args));
        }

    }

    public static final byte[] convertToFullResponse(SignHashVars Vars, byte[] response) {
        byte[] result = new byte[0];
        TSBInteger size = new TSBInteger();
        try {
            // Parses a basic OCSP response and re-encodes it with saveFull, using a size query
            // with 0 followed by the real save; any exception, a parse failure included, is logged
            // at debug level when a dumper is active and a copy of the input is returned instead.
            TElOCSPResponse basicResp = new TElOCSPResponse();
            try {
                basicResp.load(response, 0, ((response != null) ? response.length : 0));
                byte[] empty = SBUtils.emptyArray();
                TSBInteger.assign(0).fpcDeepCopy(size);
                basicResp.saveFull(empty, 0, size);
                result = (byte[]) ArrayHelper.copyArray(empty, new byte[TSBInteger.assign(size)], false, true);
                basicResp.saveFull(result, 0, size);
                result = (byte[]) ArrayHelper.copyArray(result, new byte[TSBInteger.assign(size)], false, true);
            } finally {
                Object[] arr = new Object[1];
                arr[0] = basicResp;
                SBUtils.freeAndNil(arr);
                basicResp = (TElOCSPResponse)arr[0];
            }
        } catch (Exception e) {
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "PKIPDF", "SBPAdES",
                            "TElPDFAdvancedPublicKeySecurityHandler", "InternalSignHash", e);
            }
            return SBUtils.cloneArray(response);
        }
        return result;
    }

    
    /**
     * Replaces the stream's content with the given slice and rewinds it, so the CMS parser reads
     * from the start and no bytes of an earlier load remain.
     */
    public static final void writeContentToStream(WriteContentVars Vars, byte[] content, int contentOffset, int contentSize, TElMemoryStream stream) {
        // write the content to the stream
        stream.setLength(0);
        stream.write(content, contentOffset, contentSize);
        stream.setPosition(0);
    }

    
    public static final void addExtension(AddExtensionVars Vars, String extOID, String extURL, int extLevel,  boolean keepExisting) {
        boolean dictIsNew = false;
        // Vars.Exts is the catalog's Extensions dictionary prepared by saveCustomSignatureProps,
        // and extOID is the key of the entry under it.
        TElPDFDictionary extDict = SBPDFCore.getDictionaryObjectFromDictionary(Vars.Exts, extOID, false);

        // an existing extension dictionary is left untouched when keepExisting is set
        if ((extDict != null) && keepExisting) {
            return;
        } else if (extDict == null) {

            extDict = new TElPDFDictionary(Vars.owner.FPDFFile);
            extDict.setRender(true);

            dictIsNew = true;
        }

        // A BaseVersion or ExtensionLevel entry of the wrong object type is replaced by a fresh
        // one, while one of the right type is edited in place.
        Vars.Obj = extDict.getItemByName(SBUtils.bytesOfString("BaseVersion"));

        if ((Vars.Obj == null) || (!(Vars.Obj instanceof TElPDFName))) {
            SBPDFCore.addNameObjectToDictionary(extDict, "BaseVersion", extURL);
        } else {
            ((TElPDFName)(Vars.Obj)).setName(extURL);
        }

        Vars.Obj = extDict.getItemByName(SBUtils.bytesOfString("ExtensionLevel"));

        if ((Vars.Obj == null) || (!(Vars.Obj instanceof TElPDFReal))) {
            SBPDFCore.addIntObjectToDictionary(extDict, "ExtensionLevel", extLevel);
        } else {
            ((TElPDFReal)Vars.Obj).setIntValue(extLevel);
        }

        // A new dictionary is attached only after both entries are filled; an existing one is
        // already held by Exts.
        if (dictIsNew) {
            Vars.Exts.add(extOID, extDict);
        }
    }

    public static final boolean checkSigningCertificate(ValidateHashVars Vars) {
        byte[] hash = new byte[0];
        try {
            // Finds the signer's certificate in FCMS by issuer and serial number, then checks it
            // against the first certificate ID of the signing-certificate attribute; a missing
            // certificate or an attribute without IDs counts as a mismatch.
            TElX509Certificate certVerify = Vars.owner.getSigningCertificate(Vars.owner.FCMS.getSignature(0), Vars.owner.FCMS.getCertificates());
            if ((certVerify == null) || (Vars.owner.FCMS.getSignature(0).getSigningCertificate().getCertIDCount() <= 0)) {
                return false;
            }
            TElCMSSignerIdentifier id = Vars.owner.FCMS.getSignature(0).getSigningCertificate().getCertID(0);
            
            // when an issuer is given, issuer and serial number must match the signing certificate
            if (id.getIssuer().getCount() > 0) {
                if (!SBUtils.compareContent(certVerify.getSerialNumber(), id.getSerialNumber())) {
                    return false;
                }
                // The issuer in the ID must contain a directory name to compare; an issuer made
                // only of other name types fails.
                int nameIdx = id.getIssuer().findNameByType(TSBGeneralName.gnDirectoryName, 0);
                if (nameIdx >= 0) {
                    if (!SBRDN.compareRDN(id.getIssuer().getName(nameIdx).getDirectoryName(), certVerify.getIssuerRDN())) {
                        return false;
                    }
                } else {
                    return false;
                }
            }

            // The certificate is hashed with the algorithm recorded in the ID itself, not with the
            // signature's digest algorithm.
            TElHashFunction hash_func = new TElHashFunction(id.getHash().getHashAlgorithm(), (TElCustomCryptoProvider) null);
            try {
                hash_func.update(certVerify.getCertificateBinary(), 0, certVerify.getCertificateSize());
                hash = hash_func.finish();
            } finally {
                Object[] arr = new Object[1];
                arr[0] = hash_func;
                SBUtils.freeAndNil(arr);
                hash_func = (TElHashFunction)arr[0];
            }
        
            // the certificate hash must match the one stored in the signing certificate attribute
            return SBUtils.compareContent(id.getHash().getHashValue(), hash);
        } finally {
            byte[][] arr = new byte[1][];
            ArrayHelper.initElement(arr, 0);
            arr[0] = hash;
            SBUtils.releaseArray(arr);
        }
    }

    public static final void extractRevocationInfoFromAdvancedSignature(ValidateHashVars Vars) {
        byte[] resp = new byte[0];
        TSBInteger size = new TSBInteger();
        try {
            // Extracting all available Certificates/CRLs/OCSPs
            Vars.owner.FCMS.extractAllCertificates(Vars.owner.FRevocationInfo.getCertificates());
            for (int i = 0, stop = Vars.owner.FCMS.getCRLs().getCount() - 1; i <= stop; i++) {
                int idx = Vars.owner.FRevocationInfo.addCRL();
                Vars.owner.FRevocationInfo.getCRL(idx).assign(Vars.owner.FCMS.getCRLs().getCRL(i));
            }
            for (int i = 0, stop = Vars.owner.FCMS.getOCSPResponses().getCount() - 1; i <= stop; i++) {
                TSBInteger.assign(0).fpcDeepCopy(size);
                // Responses are re-encoded with save into a buffer sized by a first call with size
                // 0; both message-level responses and signature 0's revocation values are copied,
                // so one response may appear twice.
                Vars.owner.getCMS().getOCSPResponses().getResponse(i).save(resp, 0, size);
                resp = (byte[]) ArrayHelper.copyArray(resp, new byte[TSBInteger.assign(size)], false, true);
                Vars.owner.getCMS().getOCSPResponses().getResponse(i).save(resp, 0, size);
                resp = (byte[]) ArrayHelper.copyArray(resp, new byte[TSBInteger.assign(size)], false, true);
                int idx = Vars.owner.FRevocationInfo.addOCSPResponse();
                Vars.owner.FRevocationInfo.setOCSPResponse(idx, resp);
            }
            
            for(int i = 0, stop = Vars.owner.FCMS.getSignature(0).getRevocationValues().getCRLCount() - 1; i <= stop; i++) {
                int idx = Vars.owner.FRevocationInfo.addCRL();
                Vars.owner.FRevocationInfo.getCRL(idx).assign(Vars.owner.FCMS.getSignature(0).getRevocationValues().getCRL(i));
            }
                            
            for(int i = 0, stop = Vars.owner.FCMS.getSignature(0).getRevocationValues().getOCSPResponseCount() - 1; i <= stop; i++) {
                TSBInteger.assign(0).fpcDeepCopy(size);
                Vars.owner.getCMS().getSignature(0).getRevocationValues().getOCSPResponse(i).save(resp, 0, size);
                resp = (byte[]) ArrayHelper.copyArray(resp, new byte[TSBInteger.assign(size)], false, true);
                Vars.owner.getCMS().getSignature(0).getRevocationValues().getOCSPResponse(i).save(resp, 0, size);
                resp = (byte[]) ArrayHelper.copyArray(resp, new byte[TSBInteger.assign(size)], false, true);
                int idx = Vars.owner.FRevocationInfo.addOCSPResponse();
                Vars.owner.FRevocationInfo.setOCSPResponse(idx, resp);
            }
        } finally {
            byte[][] arr = new byte[1][];
            ArrayHelper.initElement(arr, 0);
            arr[0] = resp;
            SBUtils.releaseArray(arr);
        }
    }

    public static final void extractRevocationInfoFromBasicSignature(ValidateHashVars Vars) {
        byte[] DERStream = new byte[0];
        try {
            // ADBE revocation information attribute, signed attributes first
            for (int idx = 0, stop = Vars.Sig.getCustomSignedAttributes().getCount() - 1; idx <= stop; idx++) {
                if (SBUtils.compareContent(Vars.Sig.getCustomSignedAttributes().getAttribute(idx), TByteArrayConst.assign(SBPDFSecurity.SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL)) && (Vars.Sig.getCustomSignedAttributes().getValue(idx).getCount() > 0)) {
                    // Only the first value of the first matching attribute is decoded, and
                    // returning here means an unsigned copy is never read once a signed one has a
                    // value.
                    DERStream = Vars.Sig.getCustomSignedAttributes().getValue(idx).getItem(0);
                    Vars.owner.decodeRevocationInfo(DERStream);
                    return;
                }
            }

            // Unsigned attributes are searched only when no signed archival attribute had a value.
            for (int idx = 0, stop = Vars.Sig.getCustomUnsignedAttributes().getCount() - 1; idx <= stop; idx++) {
                if (SBUtils.compareContent(Vars.Sig.getCustomUnsignedAttributes().getAttribute(idx), TByteArrayConst.assign(SBPDFSecurity.SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL)) && (Vars.Sig.getCustomUnsignedAttributes().getValue(idx).getCount() > 0)) {
                    DERStream = Vars.Sig.getCustomUnsignedAttributes().getValue(idx).getItem(0);
                    Vars.owner.decodeRevocationInfo(DERStream);
                    return;
                }
            }
        } finally {
            byte[][] arr = new byte[1][];
            ArrayHelper.initElement(arr, 0);
            arr[0] = DERStream;
            SBUtils.releaseArray(arr);
        }
    }

    public static final void extractSigningCertsInfoAndTimestamps(ValidateHashVars Vars) {
        // clearCertIDs runs first so the issuer list matches the message just loaded; every
        // signature of FCMS is walked, not only signature 0.
        Vars.owner.clearCertIDs();

        // extracting information about signing certificates
        for (int idx = 0, stop = Vars.owner.FCMS.getSignatureCount() - 1; idx <= stop; idx++) {
            // Each issuer is copied into a new object held by FCertIDs; if copying fails and the
            // default handler does not ask for a rethrow, the object is freed and the loop goes
            // on.
            TElPKCS7Issuer iss = new TElPKCS7Issuer();
            try {
                iss.assign(Vars.owner.FCMS.getSignature(idx).getSigner());
                Vars.owner.FCertIDs.add(iss);
            } catch (Exception E) {
                if (SBBaseClasses.defaultExceptionHandler(E)) {
                    throw E;
                }

                Object[] arr = new Object[1];
                arr[0] = iss;
                SBUtils.freeAndNil(arr);
                iss = (TElPKCS7Issuer)arr[0];
            }

            
            for (int idx2 = 0, stop2 = Vars.owner.FCMS.getSignature(idx).getTimestampCount() - 1; idx2 <= stop2; idx2++) {
                TElClientTSPInfo CS = new TElClientTSPInfo();
                try  {
                    // Timestamp tokens that fail to parse are skipped under the same rule, so one
                    // bad token does not stop validation.
                    CS.parseCMS(Vars.owner.FCMS.getSignature(idx).getTimestamp(idx2).getCMS(), false);
                    Vars.owner.FTimestamps.add(CS);
                } catch (Exception E) {
                    if (SBBaseClasses.defaultExceptionHandler(E)) {
                        throw E;
                    }

                    Object[] arr = new Object[1];
                    arr[0] = CS;
                    SBUtils.freeAndNil(arr);
                    CS = (TElClientTSPInfo)arr[0];
                }
            }
        }

    }
    
    public static TElPDFAdvancedPublicKeySecurityHandler create(Class clazz) {
        // Resolves create__fpcvirtualclassmethod__ by name on the given class through a method
        // pointer and invokes it, so the factory found on clazz decides the created object.
        TElPDFAdvancedPublicKeySecurityHandler.CreateMethodPointer mp = new TElPDFAdvancedPublicKeySecurityHandler.CreateMethodPointer();
        new TElPDFAdvancedPublicKeySecurityHandler.CreateMethodPointer(clazz,
                "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class })
            .fpcDeepCopy(mp);
        
        return mp.invoke();
    }
    
    // looked up by name through the method pointer in create()
    public static TElPDFAdvancedPublicKeySecurityHandler create__fpcvirtualclassmethod__(Class clazz) {
        return new TElPDFAdvancedPublicKeySecurityHandler();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }

    public final boolean appendRevocationInfoToDSS(TElPDFPublicKeyRevocationInfo aRevocationSource,
                                                   TElPDFPublicKeyRevocationInfo aNewRevocationData) {
        boolean result;
        TElPDFDictionary catalog;
        TElPDFDictionary DSS;
        boolean dssNew;
        boolean dssChanged;
        TElPDFDictionary VRI;
        boolean vriNew;
        String vriEntryKey;
        TElX509Certificate cert;
        byte[] certData;
        byte[][] certBuf;
        int certSize;
        int[] sizeBuf;
        TElOCSPResponse resp;
        TSBInteger respSize;
        byte[] respData;
        byte[] ocspData;
        Object[] freed;
        TElAbstractCRL crl;
        TElPDFDictionary vriEntry;
        TElPDFArray vriCerts;
        TElPDFArray vriCRL;
        TElPDFArray vriOCSP;
        TElPDFArray dssCerts;
        TElPDFArray dssCRL;
        TElPDFArray dssOCSP;
        boolean dssCertsNew;
        boolean dssCRLNew;
        boolean dssOCSPNew;
        boolean vriCertsNew;
        boolean vriCRLNew;
        boolean vriOCSPNew;
        int objNo;
        int genNo;
        int[] a;
        int[] b;
        TElPDFStream certStream;
        boolean certAdded;
        boolean vriCertAdded;
        boolean respAdded;
        boolean vriRespAdded;
        TElPDFStream crlDict;
        boolean crlAdded;
        boolean vriCRLAdded;
        int lcv2;
        int lcv3;
        AppendRevocationState localState;
        boolean generatedVRI;
        String[] keyBuf;

        localState = new AppendRevocationState();
        respSize = new TSBInteger();
        certData = new byte[0];
        vriEntryKey = "";
        respData = new byte[0];

        try {
            localState.self = this;
            // VRI dictionaries are written only when poCreateVRIDictionaries is set in
            // FPAdESOptions; otherwise only the DSS arrays are filled.
            generatedVRI = ((FPAdESOptions & SBPAdES.poCreateVRIDictionaries)
                    == (SBPAdES.poCreateVRIDictionaries));
            // Nothing is touched and false is returned when the source holds no certificates, CRLs
            // or OCSP responses; other-info entries alone do not count.
            if (aRevocationSource.getCertificates().getCount() > 0 || aRevocationSource.getCRLCount() > 0
                    || aRevocationSource.getOCSPResponseCount() > 0) {
                catalog = localState.self.getDocumentCatalog();
                DSS = SBPDFCore.getDictionaryObjectFromDictionary(catalog, "DSS", false);
                // An existing DSS leaves objNo and genNo at 0; a missing DSS becomes a new
                // indirect object referenced from the catalog, whose enclosing indirect object
                // gets xrefAdd because the catalog gained a key.
                if (DSS != null) {
                    objNo = 0;
                    genNo = 0;
                    dssNew = false;
                } else {
                    DSS = new TElPDFDictionary(localState.self.FPDFFile);
                    DSS.setRender(true);
                    a = new int[]{0};
                    b = new int[]{0};
                    localState.self.createIndirectObject(DSS, a, b);
                    objNo = a[0];
                    genNo = b[0];
                    catalog.add(SBUtils.bytesOfString("DSS"), localState.self.createReference(objNo, genNo));
                    if (catalog.getParent() instanceof TElPDFIndirect) {
                        ((TElPDFIndirect) (catalog.getParent())).xrefAdd();
                    }

                    dssNew = true;
                }

                if (generatedVRI) {
                    VRI = SBPDFCore.getDictionaryObjectFromDictionary(DSS, "VRI", false);
                    if (VRI != null) {
                        vriNew = false;
                    } else {
                        VRI = new TElPDFDictionary(localState.self.FPDFFile);
                        VRI.setRender(true);
                        a = new int[]{objNo};
                        b = new int[]{genNo};
                        localState.self.createIndirectObject(VRI, a, b);
                        objNo = a[0];
                        genNo = b[0];
                        DSS.add(SBUtils.bytesOfString("VRI"), localState.self.createReference(objNo, genNo));
                        if (DSS.getParent() instanceof TElPDFIndirect) {
                            ((TElPDFIndirect) (DSS.getParent())).xrefAdd();
                        }

                        vriNew = true;
                    }

                    // The entry key is derived from this signature's value, so each signature has
                    // its own VRI entry and a later update finds the same one.
                    vriEntryKey = getSignatureVRIKey(localState);
                    vriEntry =
                            SBPDFCore.getDictionaryObjectFromDictionary(VRI, vriEntryKey, false);
                    if (vriEntry == null) {
                        vriEntry = new TElPDFDictionary(localState.self.FPDFFile);
                        vriEntry.setRender(true);
                        VRI.add(SBUtils.bytesOfString(vriEntryKey), vriEntry);
                        // xrefAdd is applied only when VRI existed before, the rule used for every
                        // container here: existing containers that gain children are marked, new
                        // ones are not.
                        if (VRI.getParent() instanceof TElPDFIndirect && !vriNew) {
                            ((TElPDFIndirect) (VRI.getParent())).xrefAdd();
                        }

                    }

                    if (aNewRevocationData.getCertificates().getCount() > 0) {
                        vriCerts = SBPDFCore.getArrayObjectFromDictionary(vriEntry, "Cert", false);
                        if (vriCerts != null) {
                            vriCertsNew = false;
                        } else {
                            vriCerts = new TElPDFArray(localState.self.FPDFFile);
                            vriCerts.setRender(true);
                            vriEntry.add(SBUtils.bytesOfString("Cert"), vriCerts);
                            if (vriEntry.getParent() instanceof TElPDFIndirect) {
                                ((TElPDFIndirect) (vriEntry.getParent())).xrefAdd();
                            }

                            vriCertsNew = true;
                        }

                    } else {
                        // A kind with no new data has its key removed from the VRI entry, so the
                        // entry lists only what this call supplies and earlier references of that
                        // kind are dropped.
                        vriEntry.removeItemByName("Cert");
                        vriCerts = null;
                        vriCertsNew = false;
                    }

                    if (aNewRevocationData.getCRLCount() > 0) {
                        vriCRL = SBPDFCore.getArrayObjectFromDictionary(vriEntry, "CRL", false);
                        if (vriCRL != null) {
                            vriCRLNew = false;
                        } else {
                            vriCRL = new TElPDFArray(localState.self.FPDFFile);
                            vriCRL.setRender(true);
                            vriEntry.add(SBUtils.bytesOfString("CRL"), vriCRL);
                            if (vriEntry.getParent() instanceof TElPDFIndirect) {
                                ((TElPDFIndirect) (vriEntry.getParent())).xrefAdd();
                            }

                            vriCRLNew = true;
                        }

                    } else {
                        vriEntry.removeItemByName("CRL");
                        vriCRL = null;
                        vriCRLNew = false;
                    }

                    if (aNewRevocationData.getOCSPResponseCount() > 0) {
                        vriOCSP = SBPDFCore.getArrayObjectFromDictionary(vriEntry, "OCSP", false);
                        if (vriOCSP != null) {
                            vriOCSPNew = false;
                        } else {
                            vriOCSP = new TElPDFArray(localState.self.FPDFFile);
                            vriOCSP.setRender(true);
                            vriEntry.add(SBUtils.bytesOfString("OCSP"), vriOCSP);
                            if (vriEntry.getParent() instanceof TElPDFIndirect) {
                                ((TElPDFIndirect) (vriEntry.getParent())).xrefAdd();
                            }

                            vriOCSPNew = true;
                        }

                    } else {
                        vriEntry.removeItemByName("OCSP");
                        vriOCSP = null;
                        vriOCSPNew = false;
                    }

                } else {
                    vriEntryKey = "";
                    vriCerts = null;
                    vriCRL = null;
                    vriOCSP = null;
                    vriCertsNew = false;
                    vriCRLNew = false;
                    vriOCSPNew = false;
                }

                dssChanged = false;

                // Every source certificate becomes its own stream object appended to DSS Certs,
                // even when an equal one is already there; updateSignature filters duplicates
                // beforehand through pickMissingRevocationInfo.
                if (aRevocationSource.getCertificates().getCount() > 0) {
                    dssCerts = SBPDFCore.getArrayObjectFromDictionary(DSS, "Certs", false);
                    if (dssCerts != null) {
                        dssCertsNew = false;
                    } else {
                        dssCerts = new TElPDFArray(localState.self.FPDFFile);
                        dssCerts.setRender(true);
                        DSS.add(SBUtils.bytesOfString("Certs"), dssCerts);
                        dssCertsNew = true;
                        dssChanged = true;
                    }

                    certAdded = false;
                    vriCertAdded = false;
                    for (lcv2 = 0; lcv2 <= aRevocationSource.getCertificates().getCount() - 1; lcv2++) {
                        certStream = SBPDFCore.createStream(localState.self.FPDFFile);
                        certStream.getDict().setRender(true);
                        // the first call reports the buffer size needed
                        cert = aRevocationSource.getCertificates().getCertificate(lcv2);
                        certBuf = new byte[1][];
                        ArrayHelper.initByteArrays(certBuf, 0);
                        certBuf[0] = certData;
                        sizeBuf = new int[]{0};
                        // The first saveToBuffer with size 0 reports the length; after resizing,
                        // the second call writes the DER bytes and the final resize trims to the
                        // written size.
                        cert.saveToBuffer(certBuf, sizeBuf);
                        certData = certBuf[0];
                        certSize = sizeBuf[0];
                        certData = (byte[]) ArrayHelper.resize(certData, new byte[certSize], false, true);
                        cert = aRevocationSource.getCertificates().getCertificate(lcv2);
                        certBuf = new byte[1][];
                        ArrayHelper.initByteArrays(certBuf, 0);
                        certBuf[0] = certData;
                        sizeBuf = new int[]{certSize};
                        cert.saveToBuffer(certBuf, sizeBuf);
                        certData = certBuf[0];
                        certData = (byte[]) ArrayHelper.resize(certData, new byte[sizeBuf[0]], false, true);
                        certStream.setStream(certData);
                        // Streams are compressed only when poCompressDSS is set, which initialize
                        // and reset enable by default.
                        if ((localState.self.FPAdESOptions & SBPAdES.poCompressDSS)
                                == (SBPAdES.poCompressDSS)) {
                            SBPDFCore.compressStream(certStream, false);
                        }

                        a = new int[]{objNo};
                        b = new int[]{genNo};
                        localState.self.createIndirectObject(certStream, a, b);
                        objNo = a[0];
                        genNo = b[0];
                        dssCerts.add(localState.self.createReference(objNo, genNo));
                        // The stream is also referenced from the VRI Cert array when the
                        // certificate is part of aNewRevocationData; vriCerts is non-null in that
                        // case because that set then has certificates.
                        if (generatedVRI && aNewRevocationData.getCertificates().indexOf(
                                aRevocationSource.getCertificates().getCertificate(lcv2)) >= 0) {
                            vriCerts.add(localState.self.createReference(objNo, genNo));
                            vriCertAdded = true;
                        }

                        certAdded = true;
                    }

                    // Only an array that existed before gets updateUpperIndirect; a new array is a
                    // direct child of DSS and is covered by the dssChanged check at the end.
                    if (!dssCertsNew && certAdded) {
                        updateUpperIndirect(localState, dssCerts);
                    }

                    if (generatedVRI && !vriCertsNew && vriCertAdded) {
                        updateUpperIndirect(localState, vriCerts);
                    }

                }

                if (aRevocationSource.getOCSPResponseCount() > 0) {
                    dssOCSP = SBPDFCore.getArrayObjectFromDictionary(DSS, "OCSPs", false);
                    if (dssOCSP != null) {
                        dssOCSPNew = false;
                    } else {
                        dssOCSP = new TElPDFArray(localState.self.FPDFFile);
                        dssOCSP.setRender(true);
                        DSS.add(SBUtils.bytesOfString("OCSPs"), dssOCSP);
                        dssOCSPNew = true;
                        dssChanged = true;
                    }

                    respAdded = false;
                    vriRespAdded = false;
                    for (lcv2 = 0; lcv2 <= aRevocationSource.getOCSPResponseCount() - 1; lcv2++) {
                        // Each response is re-encoded through TElOCSPResponse before being
                        // written, with a size query using 0 and then the real save; the DSS
                        // receives the save form, not the full form.
                        try {
                            resp = new TElOCSPResponse();
                            try {
                                ocspData = aRevocationSource.getOCSPResponse(lcv2);
                                resp.load(aRevocationSource.getOCSPResponse(lcv2),
                                        0,
                                        ocspData != null ? ocspData.length : 0);
                                TSBInteger.assign(0).fpcDeepCopy(respSize);
                                resp.save(respData, 0, respSize);
                                respData = (byte[]) ArrayHelper.resize(respData,
                                        new byte[TSBInteger.assign(respSize)], false, true);
                                resp.save(respData, 0, respSize);
                                respData = (byte[]) ArrayHelper.resize(respData,
                                        new byte[TSBInteger.assign(respSize)], false, true);
                            } finally {
                                freed = new Object[]{resp};
                                SBUtils.freeAndNil(freed);
                                resp = (TElOCSPResponse) freed[0];
                            }

                        } catch (Exception ex) {
                            if (SBDumper.Dumper != null
                                    && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,"PKIPDF","SBPAdES", "TElPDFAdvancedPublicKeySecurityHandler",
                                        "AppendRevocationInfoToDSS",ex);
                            }

                            // OCSP response is in invalid format etc. Just save it as-is.
                            respData =
                                    SBUtils.cloneArray(aRevocationSource.getOCSPResponse(lcv2));
                        }

                        certStream = SBPDFCore.createStream(localState.self.FPDFFile);
                        certStream.getDict().setRender(true);
                        certStream.setStream(respData);
                        if ((localState.self.FPAdESOptions & SBPAdES.poCompressDSS)
                                == (SBPAdES.poCompressDSS)) {
                            SBPDFCore.compressStream(certStream, false);
                        }

                        a = new int[]{objNo};
                        b = new int[]{genNo};
                        localState.self.createIndirectObject(certStream, a, b);
                        objNo = a[0];
                        genNo = b[0];
                        dssOCSP.add(localState.self.createReference(objNo, genNo));
                        // A response is referenced from VRI when a byte-equal response exists in
                        // aNewRevocationData; the comparison uses the original source bytes, not
                        // the re-encoded ones.
                        if (generatedVRI) {
                            for (lcv3 = 0; lcv3 <= aNewRevocationData.getOCSPResponseCount() - 1; lcv3++) {
                                if (SBUtils.compareMem(aNewRevocationData.getOCSPResponse(lcv3),
                                        aRevocationSource.getOCSPResponse(lcv2))) {
                                    vriOCSP.add(localState.self.createReference(objNo, genNo));
                                    vriRespAdded = true;
                                    break;
                                }

                            }

                        }

                        respAdded = true;
                    }

                    if (!dssOCSPNew && respAdded) {
                        updateUpperIndirect(localState, dssOCSP);
                    }

                    if (generatedVRI && !vriOCSPNew && vriRespAdded) {
                        updateUpperIndirect(localState, vriOCSP);
                    }

                }

                if (aRevocationSource.getCRLCount() > 0) {
                    dssCRL = SBPDFCore.getArrayObjectFromDictionary(DSS, "CRLs", false);
                    if (dssCRL != null) {
                        dssCRLNew = false;
                    } else {
                        dssCRL = new TElPDFArray(localState.self.FPDFFile);
                        dssCRL.setRender(true);
                        DSS.add(SBUtils.bytesOfString("CRLs"), dssCRL);
                        dssCRLNew = true;
                        dssChanged = true;
                    }

                    crlAdded = false;
                    vriCRLAdded = false;
                    for (lcv2 = 0; lcv2 <= aRevocationSource.getCRLCount() - 1; lcv2++) {
                        crlDict = SBPDFCore.createStream(localState.self.FPDFFile);
                        crlDict.getDict().setRender(true);
                        // the first call reports the buffer size needed
                        crl = aRevocationSource.getCRL(lcv2);
                        sizeBuf = new int[]{0};
                        // certData is reused as the CRL buffer with the same two-pass sizing as
                        // for certificates.
                        crl.saveToBuffer(certData, sizeBuf);
                        certSize = sizeBuf[0];
                        certData = (byte[]) ArrayHelper.resize(certData, new byte[certSize], false, true);
                        crl = aRevocationSource.getCRL(lcv2);
                        sizeBuf = new int[]{certSize};
                        crl.saveToBuffer(certData, sizeBuf);
                        certData = (byte[]) ArrayHelper.resize(certData, new byte[sizeBuf[0]], false, true);
                        crlDict.setStream(certData);
                        if ((localState.self.FPAdESOptions & SBPAdES.poCompressDSS)
                                == (SBPAdES.poCompressDSS)) {
                            SBPDFCore.compressStream(crlDict, false);
                        }

                        a = new int[]{objNo};
                        b = new int[]{genNo};
                        localState.self.createIndirectObject(crlDict, a, b);
                        objNo = a[0];
                        genNo = b[0];
                        dssCRL.add(localState.self.createReference(objNo, genNo));
                        if (generatedVRI) {
                            for (lcv3 = 0; lcv3 <= aNewRevocationData.getCRLCount() - 1; lcv3++) {
                                // CRLs are matched for VRI with sameCRL instead of byte
                                // comparison.
                                if ((aNewRevocationData.getCRL(lcv3)
                                        .sameCRL(aRevocationSource.getCRL(lcv2), true))) {
                                    vriCRL.add(localState.self.createReference(objNo, genNo));
                                    vriCRLAdded = true;
                                    break;
                                }

                            }

                        }

                        crlAdded = true;
                    }

                    if (!dssCRLNew && crlAdded) {
                        updateUpperIndirect(localState, dssCRL);
                    }

                    if (generatedVRI && !vriCRLNew && vriCRLAdded) {
                        updateUpperIndirect(localState, vriCRL);
                    }

                }

                // DSS gets xrefAdd on its enclosing indirect object only when it existed before
                // and one of its arrays was newly added; additions to arrays that already existed
                // were marked through updateUpperIndirect.
                if (!dssNew && dssChanged && DSS.getParent() instanceof TElPDFIndirect) {
                    ((TElPDFIndirect) (DSS.getParent())).xrefAdd();
                }

                // true tells updateSignature that the DSS was changed, which it reports through
                // needFullLTV.
                result = true;
            } else {
                result = false;
            }

            return result;

        } finally {
            // certData and vriEntryKey are released on every exit path.
            certBuf = new byte[1][];
            ArrayHelper.initByteArrays(certBuf, 0);
            certBuf[0] = certData;
            SBUtils.releaseArray(certBuf);
            keyBuf = new String[1];
            ArrayHelper.initStrings(keyBuf, 0);
            keyBuf[0] = vriEntryKey;
            SBUtils.releaseString(keyBuf);
        }
    }
	public final void collectSingleRevocationInfo(TElSignedCMSMessage msg, TElX509Certificate signingCert, TElCustomCertStorage certStorage, TElCustomCRLStorage crlStorage, TElOCSPResponseStorage ocspResponseStorage, TElPDFPublicKeyRevocationInfo info) {
		try {
			TSBBoolean asyncSign = new TSBBoolean();
			TElMemoryCertStorage mstSC;
			TSBCertificateValidity vl;
			int vld = 0;
			TElPDFPublicKeyRevocationInfo ri;
			TElMemoryCRLStorage mstCRLs;
			int i;
			TElX509CertificateValidator cv;
			int j;
			TSBInteger l = new TSBInteger();
			byte[] rv = new byte[0];
			TElOCSPResponse ocspResponse;
			try {
				// vl starts as cvChainUnvalidated and keeps that value if validation throws and
				// the exception is swallowed, so with FIgnoreChainValidationErrors set a failed
				// run still collects whatever the validator used.
				vl = TSBCertificateValidity.cvChainUnvalidated;
				TSBBoolean.assign(true).fpcDeepCopy(asyncSign);
				// ri first points to the document's DSS revocation data, used only as a source of
				// known items; after validation it is switched to the output target.
				ri = getDSSRevocationInfo();
				cv = new TElX509CertificateValidator(null);
				mstSC = new TElMemoryCertStorage();
				mstCRLs = new TElMemoryCRLStorage();
				try {
					cv.setCheckCRL(true);
					cv.setCheckOCSP(true);
					cv.setOfflineMode(FOfflineMode);
					// Known data from the message, FRevocationInfo and the DSS is offered only
					// when msg is given; this branch reads signature 0 and the DSS, so msg needs
					// at least one signature and a document must be attached.
					if (msg != null) {
						msg.extractAllCertificates(mstSC);
						cv.addKnownCertificates(mstSC);
						cv.addKnownCRLs(msg.getCRLs());
						for (i = 0; i <=
								msg.getSignature(0).getRevocationValues().getCRLCount() - 1; i++)
							mstCRLs.add(msg.getSignature(0).getRevocationValues().getCRL(i));
						for (i = 0; i <=
								FRevocationInfo.getCRLCount() - 1; i++)
							mstCRLs.add(FRevocationInfo.getCRL(i));
						for (i = 0; i <=
								ri.getCRLCount() - 1; i++)
							mstCRLs.add(ri.getCRL(i));
						cv.addKnownCertificates(ri.getCertificates());
						cv.addKnownCRLs(mstCRLs);
						for (i = 0; i <=
								msg.getSignature(0).getRevocationValues().getOCSPResponseCount() - 1; i++)
							cv.addKnownOCSPResponses(msg.getSignature(0).getRevocationValues().getOCSPResponse(i));
						// Stored responses are raw bytes, so each is parsed before being offered
						// to the validator; a response that fails to parse is skipped unless the
						// default handler asks for a rethrow.
						ocspResponse = new TElOCSPResponse();
						try {
							for (i = 0; i <=
									FRevocationInfo.getOCSPResponseCount() - 1; i++) {
								rv = FRevocationInfo.getOCSPResponse(i);
								try {
									ocspResponse.load(rv, 0, rv != null ? rv.length : 0);
									cv.addKnownOCSPResponses(ocspResponse);
								} catch (java.lang.Exception e) {
									if (SBBaseClasses.defaultExceptionHandler(e))
										throw e;
								}
							}
							for (i = 0; i <=
									ri.getOCSPResponseCount() - 1; i++) {
								rv = ri.getOCSPResponse(i);
								try {
									ocspResponse.load(rv, 0, rv != null ? rv.length : 0);
									cv.addKnownOCSPResponses(ocspResponse);
								} catch (java.lang.Exception e) {
									if (SBBaseClasses.defaultExceptionHandler(e))
										throw e;
								}
							}
						}
						finally {
							Object[] os = {ocspResponse};
							SBUtils.freeAndNil(os);
							ocspResponse = (TElOCSPResponse) os[0];
						}
					}
					// The handler's own storage and the caller's extra storages, such as a
					// timestamp token's certificates, CRLs and responses, are added whether or not
					// msg is given.
					if (getCertStorage() != null)
						cv.addKnownCertificates(getCertStorage());
					if (certStorage != null)
						cv.addKnownCertificates(certStorage);
					if (crlStorage != null)
						cv.addKnownCRLs(crlStorage);

					// add the signature responses to the certificate validator
					if (ocspResponseStorage != null) {
						for (i = 0; i <=
								ocspResponseStorage.getCount() - 1; i++)
							cv.addKnownOCSPResponses(ocspResponseStorage.getResponse(i));
					}

					cv.setPromoteLongOCSPResponses(true);
					{
						// The prepared event may swap in its own validator;
						// doCertValidatorPrepared then frees the original and clears asyncSign,
						// which keeps the finally block from freeing the event's validator.
						TElX509CertificateValidator[] stack = new TElX509CertificateValidator[]{cv};
						doCertValidatorPrepared(stack, signingCert, asyncSign);
						cv = stack[0];
					}
					try {
						cv.setCacheValidationResults(false);
						// An empty FValidationMoment means the chain is validated at the current
						// UTC time.
						java.util.Date when = (!SBUtils.dateTimeEquals(FValidationMoment, SBUtils.emptyDateTime()))
								? FValidationMoment
								: SBUtils.utcNow();
						TElX509CertificateValidateResult vr = new TElX509CertificateValidateResult();
						try {
							cv.validate(signingCert, null, FForceCompleteChainValidation, when, vr);
							vl = vr.Validity;
							vld = vr.Reason;
						}
						finally {
							Object[] os = {vr};
							SBUtils.freeAndNil(os);
							vr = (TElX509CertificateValidateResult) os[0];
						}
					}
					catch (java.lang.Exception e) {
						// The exception is rethrown when the default handler requires it or chain
						// errors are not ignored; otherwise vl and vld keep their start values.
						if (SBBaseClasses.defaultExceptionHandler(e) || !FIgnoreChainValidationErrors)
							throw e;
					}
					// Any validity with a nonzero ordinal aborts collection unless chain errors
					// are ignored; doCertValidatorFinished still fires from the finally block.
					if (!FIgnoreChainValidationErrors && vl.fpcOrdinal() != 0)
						throw new EElPDFAdvancedPublicKeySecurityHandlerError(721417, "Chain validation failed");
					// With info null the results accumulate in FCollectedRevocationInfo, which is
					// how validateChainAndCollectRevocationInfo gathers several certificates after
					// a single clear.
					if (info == null) {
						ri = FCollectedRevocationInfo;
					} else {
						ri = info;
					}
					for (i = 0; i <=
							cv.getUsedCertificates().getCount() - 1; i++) {
						// Used certificates are added only when not present yet, and CRLs only
						// when no sameCRL match exists, so repeated calls do not duplicate
						// entries.
						if (ri.getCertificates().indexOf(cv.getUsedCertificates().getCertificate(i)) < 0) {
							ri.getCertificates().add(cv.getUsedCertificates().getCertificate(i), false);
						}
					}
					for (i = 0; i <=
							cv.getUsedCRLs().getCount() - 1; i++) {
						boolean found = false;
						for (j = 0; j <=
								ri.getCRLCount() - 1; j++) {
							if (ri.getCRL(j).sameCRL(cv.getUsedCRLs().getCRL(i), true)) {
								found = true;
								break;
							}
						}
						if (!found) {
							ri.getCRL(ri.addCRL()).assign(cv.getUsedCRLs().getCRL(i));
						}
					}

					for (j = 0; j <=
							cv.getUsedOCSPResponses().getCount() - 1; j++) {
						// Used responses are stored in full form; the first saveFull with l set to
						// 0 reports the length, the second fills the sized buffer.
						TSBInteger.assign(0).fpcDeepCopy(l);
						((TElOCSPResponse) cv.getUsedOCSPResponses().getItem(j)).saveFull(rv, 0, l);
						rv = (byte[]) ArrayHelper.arrayOfByteFromBytes(rv, new byte[TSBInteger.assign(l)], false, true);
						((TElOCSPResponse) cv.getUsedOCSPResponses().getItem(j)).saveFull(rv, 0, l);
						rv = (byte[]) ArrayHelper.arrayOfByteFromBytes(rv, new byte[TSBInteger.assign(l)], false, true);

						// store the response only if no equal one is in ri yet
						boolean storeResponse = true;
						for (i = 0; i <=
								ri.getOCSPResponseCount() - 1; i++) {
							int respLength;
							byte[] ri_rv = ri.getOCSPResponse(i);
							respLength = ri_rv != null ? ri_rv.length : 0;

							if (TSBInteger.equal(l, respLength) && SBUtils.compareMem(rv, 0, ri.getOCSPResponse(i), 0, TSBInteger.assign(l)))
							{
								storeResponse = false;
								break;
							}
						}

						if (storeResponse) {
							ri.setOCSPResponse(ri.addOCSPResponse(), rv);
						}
					}
				}
				finally {
					Object[] os = {mstSC};
					SBUtils.freeAndNil(os);
					mstSC = (TElMemoryCertStorage) os[0];
					Object[] os1 = {mstCRLs};
					SBUtils.freeAndNil(os1);
					mstCRLs = (TElMemoryCRLStorage) os1[0];
					// The finished event fires even when validation threw, with the validity and
					// reason gathered so far.
					doCertValidatorFinished(cv, signingCert, vl, vld);
					if (TSBBoolean.assign(asyncSign)) {
						Object[] os2 = {cv};
						SBUtils.freeAndNil(os2);
						cv = (TElX509CertificateValidator) os2[0];
					}
				}
			}
			finally {
				byte[][] rvHolder = new byte[1][];
				ArrayHelper.initArray(rvHolder, 0);
				rvHolder[0] = rv;
				SBUtils.releaseArray(rvHolder);
			}
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	@Override
	public byte[] completeAsyncSign(byte[] pdfHash, TElDCAsyncState asyncState) {
		TElSignedCMSMessage msg;
		TElCMSSignature sig;
		TElMemoryStream stm;
		byte[] byteResult = new byte[0];
		// pdfHash carries an encoded CMS message, the pre-signature, rather than a bare hash; it
		// is opened and its first signature is completed with asyncState.
		stm = new TElMemoryStream();
		msg = new TElSignedCMSMessage();
		try {
			stm.write(pdfHash, 0, pdfHash != null ? pdfHash.length : 0);
			stm.setPosition(0);
			msg.open(stm, null, 0, 0);
			if (msg.getSignatureCount() < 1)
				throw new EElPDFSecurityHandlerError(721409, "Pre-signature is bad");
			else
			{
				sig = msg.getSignature(0);
				sig.completeAsyncSign(asyncState);
				// A timestamp is added right after completion when a TSP client is set, so the
				// returned CMS already contains it.
				if (getTSPClient() != null)
					sig.addTimestamp(getTSPClient());
				TElMemoryStream outStm = new TElMemoryStream();
				try {
					msg.save(outStm);
					// The result is sized from the output stream, which is rewound to position 0
					// before reading.
					byteResult = (byte[]) ArrayHelper.arrayOfByteFromBytes(byteResult, new byte[(int) outStm.getSize()], false, true);
					outStm.setPosition(0);
					outStm.read(byteResult, 0, byteResult != null ? byteResult.length : 0);
				}
				finally {
					Object[] os = {outStm};
					SBUtils.freeAndNil(os);
					outStm = (TElMemoryStream) os[0];
				}
			}
		}
		finally {
			Object[] os = {msg};
			SBUtils.freeAndNil(os);
			msg = (TElSignedCMSMessage) os[0];
			Object[] os1 = {stm};
			SBUtils.freeAndNil(os1);
			stm = (TElMemoryStream) os1[0];
		}
		return byteResult;
	}

	@Override
	public void initialize()
	{
		super.initialize();
		FPAdESSignatureType = TSBPAdESSignatureType.pastEnhanced;
		FCMSStream = new TElMemoryStream();
		FCMSDataStream = new TElMemoryStream();
		// FCMS starts empty with one signature of PKCS#7 data content type; its options put the
		// signer certificate and message digest into the attributes and drop the signing-time
		// attribute, and the signing-certificate attribute is made signed. reset repeats this same
		// setup.
		FCMS = new TElSignedCMSMessage();
		FCMS.createNew(SBUtils.emptyArray(), 0, 0);
		FCMS.addSignature();
		FCMS.getSignature(0).setContentType(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA));
		FCMS.getSignature(0).setSigningOptions((FCMS.getSignature(0).getSigningOptions() | (SBCMS.csoIncludeCertToAttributes | SBCMS.csoInsertMessageDigests)) & (~SBCMS.csoInsertSigningTime));
		FCMS.getSignature(0).getSigningCertificate().setSigned(true);
		FCollectedRevocationInfo = new TElPDFPublicKeyRevocationInfo();
		FCustomRevocationInfo = new TElPDFPublicKeyRevocationInfo();
		FDeepValidation = true;
		FAutoCollectRevocationInfo = true;
		FIgnoreChainValidationErrors = false;
		FSignatureType = TSBPDFPublicKeySignatureType.pstPKCS7SHA1;
		FDetached = true;
		FHashAlgorithm = 28929;
		FForceCompleteChainValidation = false;
		FIncludeRevocationInfoToAdbeAttribute = true;
		// An empty validation moment makes collectSingleRevocationInfo validate at the current
		// time.
		FValidationMoment = SBUtils.emptyDateTime();
		FCMSLoaded = false;
		FDocTimestamp = new TElClientTSPInfo();
		FValidationDetails = TSBCMSAdvancedSignatureValidity.casvUnknown;
		FValidationMessage = SBStrUtils.EmptyString;
		FLegacyNonDetachedSig = false;
		FPAdESOptions = SBPAdES.poCompressDSS;
		FSignatureSizeEstimationStrategy = TSBPAdESSignatureSizeEstimationStrategy.psesSmart;
		FPredefinedSignatureSize = 0;
		FRemoteSigningMode = false;
		FRemoteSigningParams = null;
		FExtensionIdentifierMode = TSBPAdESExtensionIdentifierMode.peimNoExtensionIdentifier;
		FReuseCollectedRevocationInfo = false;
		FOfflineMode = false;
		FAsyncSignPars = null;
		FAsyncSignData = SBUtils.emptyArray();
		FCollectRevInfoForTimestamps = false;
	}

	@Override
	public void finalizeHandler()
	{
		// Frees the objects this handler created; FAsyncSignPars came from the caller of
		// initiateAsyncSign and is only set to null.
		Object[] ref = {FCMS};
		SBUtils.freeAndNil(ref);
		FCMS = (TElSignedCMSMessage) ref[0];
		Object[] ref1 = {FCMSStream};
		SBUtils.freeAndNil(ref1);
		FCMSStream = (TElMemoryStream) ref1[0];
		Object[] ref2 = {FCMSDataStream};
		SBUtils.freeAndNil(ref2);
		FCMSDataStream = (TElMemoryStream) ref2[0];
		Object[] ref3 = {FCustomRevocationInfo};
		SBUtils.freeAndNil(ref3);
		FCustomRevocationInfo = (TElPDFPublicKeyRevocationInfo) ref3[0];
		Object[] ref4 = {FCollectedRevocationInfo};
		SBUtils.freeAndNil(ref4);
		FCollectedRevocationInfo = (TElPDFPublicKeyRevocationInfo) ref4[0];
		Object[] ref5 = {FDocTimestamp};
		SBUtils.freeAndNil(ref5);
		FDocTimestamp = (TElClientTSPInfo) ref5[0];
		Object[] ref6 = {FRemoteSigningParams};
		SBUtils.freeAndNil(ref6);
		FRemoteSigningParams = (TElRemoteSigningParams) ref6[0];
		String[] message = new String[1];
		message[0] = FValidationMessage;
		SBUtils.releaseString(message);
		FValidationMessage = message[0];
		FAsyncSignPars = null;
		byte[][] data = new byte[1][];
		data[0] = FAsyncSignData;
		SBUtils.releaseArray(data);
		FAsyncSignData = data[0];
		super.finalizeHandler();
	}

	@Override
	public String getDescription()
	{
		return "PAdES signature handler";
	}

	@Override
	public String getName()
	{
		return "EldoS.ObnoRix.PAdES";
	}

	@Override
	public int getEstimatedSignatureSize(boolean AllowCertStorage)
	{
		int result = 0;
		TElTSPReply Reply = new TElTSPReply();
		byte[] Data = new byte[]{};
		byte[] Meth = new byte[]{};
		// Strategy ordinals 1 and 2 compute an estimate, 3 returns FPredefinedSignatureSize, and
		// any other value returns a fixed 16384 or 32764 depending on
		// FIncludeRevocationInfoToAdbeAttribute.
		switch (FSignatureSizeEstimationStrategy.fpcOrdinal())
		{
			case 1 :
			case 2 :
			{
				// Document timestamps need no signer data: 8192 bytes, or 20480 when revocation
				// data is collected for timestamps.
				if (FPAdESSignatureType.fpcOrdinal() == 2)
					return !FCollectRevInfoForTimestamps ? 8192 : 20480;
				int index = -1;
				// With AllowCertStorage or remote mode the index comes from the remote parameters,
				// 0 without them, and becomes -1 when negative or outside the storage; otherwise
				// the first certificate with a private key is used, as in internalSignHash.
				if (AllowCertStorage || FRemoteSigningMode)
				{
					index = FRemoteSigningParams == null ? 0 : FRemoteSigningParams.getCertificateIndex();
					if ((index < 0) || (getCertStorage() == null) || (getCertStorage().getCount() <= index))
						index = -1;
				}
				else
				{
					if (getCertStorage() != null)
					{
						for (int ci = 0, stop = (getCertStorage().getCount() - 1); ci <= stop; ci++)
						{
							if (getCertStorage().getCertificate(ci).getPrivateKeyExists())
							{
								index = ci;
								break;
							}
						}
					}
				}
				if (index != -1)
				{
					// Collected data is cleared and, with automatic collection on, gathered again
					// for the chosen certificate so the estimate reflects what signing will embed;
					// this leaves FCollectedRevocationInfo filled, which
					// FReuseCollectedRevocationInfo can later reuse.
					FCollectedRevocationInfo.clear();
					if (getAutoCollectRevocationInfo())
						validateChainAndCollectRevocationInfo(getCertStorage().getCertificate(index));
					int revInfoSize = 192;
					// Enhanced signatures count data in the CMS and, when enabled, in the archival
					// attribute; basic ones count only the archival attribute; 192 bytes are added
					// in every case.
					if (FPAdESSignatureType.fpcOrdinal() == 1)
						revInfoSize = getRevInfoSize(FCollectedRevocationInfo, true, FIncludeRevocationInfoToAdbeAttribute) + 192 + getRevInfoSize(FCustomRevocationInfo, true, FIncludeRevocationInfoToAdbeAttribute);
					else if (FPAdESSignatureType.fpcOrdinal() == 0)
						revInfoSize = getRevInfoSize(FCollectedRevocationInfo, false, true) + 192 + getRevInfoSize(FCustomRevocationInfo, false, true);
					// The total adds storage certificates not covered by either revocation set,
					// plus 64 bytes.
					result = getCertStorageCertsSize(FCollectedRevocationInfo, FCustomRevocationInfo) + revInfoSize + 64;
					int rdnSize = 0;
					// Issuer RDN entries are summed through MethodPointer.add with 24 as third
					// argument; the sum is added here and once more further down.
					for (int ci = 0, stop = getCertStorage().getCertificate(index).getIssuerRDN().getCount() - 1; ci <= stop; ci++)
					{
						byte[] value = getCertStorage().getCertificate(index).getIssuerRDN().getValue(ci);
						byte[] oid = getCertStorage().getCertificate(index).getIssuerRDN().getOID(ci);
						rdnSize = MethodPointer.add(oid != null ? oid.length : 0, value != null ? value.length : 0, 24, rdnSize);
					}
					result += rdnSize;
					byte[] serialNumber = getCertStorage().getCertificate(index).getSerialNumber();
					result += (serialNumber != null ? serialNumber.length : 0) + 16;
					// A non-RSA key adds a flat 3072 bytes; an RSA key contributes its public key
					// size in bytes, bits shifted right by 3, so 2048 bits gives 256.
					if (!(getCertStorage().getCertificate(index).getKeyMaterial() instanceof TElRSAKeyMaterial))
						result += 3072;
					else
						result = MethodPointer.add(getCertStorage().getCertificate(index).getPublicKeySize() >>> 3, 16, result, 24);
					// the issuer RDN size is counted a second time here
					result += rdnSize + 420;
					// Without a TSP client the total is returned as is, without the 32764 cap
					// applied further down.
					if (FTSPClient == null)
						return result;
					// Strategy 1 reserves 8192 bytes for the timestamp; strategy 2 requests a real
					// timestamp over a zero-filled buffer of the digest length, e.g. 32 bytes for
					// a 256-bit digest, and adds the reply length, or 8192 if the request fails.
					if (FSignatureSizeEstimationStrategy.fpcOrdinal() != 2)
						result += 8192;
					else
					{
						// The client's hash algorithm is set to FHashAlgorithm here, and that
						// setting stays on FTSPClient after the estimate.
						FTSPClient.setHashAlgorithm(FHashAlgorithm);
						Data = (byte[]) ArrayHelper.resizeArray(Data, new byte[SBUtils.getDigestSizeBits(FHashAlgorithm) >>> 3], false, true);
						try
						{
							int status = FTSPClient.timestamp(Data, Reply);
							Meth = Reply.ReplyCMS;
							if (status != 0)
								result += 8192;
							else
								result += Meth != null ? Meth.length : 0;
						}
						finally
						{
							byte[][] released = new byte[1][];
							released[0] = Data;
							SBUtils.releaseArray(released);
							byte[][] released1 = new byte[1][];
							released1[0] = Meth;
							SBUtils.releaseArray(released1);
						}
					}
					if (FCollectRevInfoForTimestamps)
						result += 16384;
					// Larger totals fall through to the cap; for example 25000 plus 8192 gives
					// 33192, so 32764 is returned, while 20000 plus 8192 returns 28192.
					if (result <= 32764)
						return result;
				}
				else
				{
					// Without a usable index only a caller that allows the storage or signs
					// remotely gets a fallback size; otherwise no signing certificate exists and
					// an error is raised.
					if (!AllowCertStorage && !FRemoteSigningMode)
						throw new EElPDFAdvancedPublicKeySecurityHandlerError(721201, "No signing certificate found");
					if (!FIncludeRevocationInfoToAdbeAttribute)
						return 16384;
				}
				return 32764;
			}
			case 3 :
				return FPredefinedSignatureSize;
			default :
				if (!FIncludeRevocationInfoToAdbeAttribute)
					return 16384;
				return 32764;
		}
	}

	public TSBPDFAfterSignEvent getOnAfterSign()
	{
		TSBPDFAfterSignEvent tempVar = new TSBPDFAfterSignEvent();
		FOnAfterSign.fpcDeepCopy(tempVar);
		return tempVar;
	}
	public TSBPDFBeforeSignEvent getOnBeforeSign()
	{
		TSBPDFBeforeSignEvent tempVar = new TSBPDFBeforeSignEvent();
		FOnBeforeSign.fpcDeepCopy(tempVar);
		return tempVar;
	}

	public TSBCMSAdvancedSignatureValidity getValidationDetails()
	{
		return FValidationDetails;
	}

	public String getValidationMessage()
	{
		return FValidationMessage;
	}

	public boolean getIncludeRevocationInfoToAdbeAttribute()
	{
		return FIncludeRevocationInfoToAdbeAttribute;
	}

	public boolean getOfflineMode()
	{
		return FOfflineMode;
	}

	public TSBPDFCertValidatorFinishedEvent getOnCertValidatorFinished()
	{
		TSBPDFCertValidatorFinishedEvent tempVar = new TSBPDFCertValidatorFinishedEvent();
		FOnCertValidatorFinished.fpcDeepCopy(tempVar);
		return tempVar;
	}

	public TSBPDFCertValidatorPreparedEvent getOnCertValidatorPrepared()
	{
		TSBPDFCertValidatorPreparedEvent tempVar = new TSBPDFCertValidatorPreparedEvent();
		FOnCertValidatorPrepared.fpcDeepCopy(tempVar);
		return tempVar;
	}

	public boolean getAutoCollectRevocationInfo()
	{
		return FAutoCollectRevocationInfo;
	}

	public boolean getCollectRevInfoForTimestamps()
	{
		return FCollectRevInfoForTimestamps;
	}

	public TElPDFPublicKeyRevocationInfo getCustomRevocationInfo()
	{
		return FCustomRevocationInfo;
	}


	public boolean getDeepValidation()
	{
		return FDeepValidation;
	}

	public int getPAdESOptions()
	{
		return FPAdESOptions;
	}

	public TElClientTSPInfo getDocumentTimestamp()
	{
		return FDocTimestamp;
	}

	public int getPredefinedSignatureSize()
	{
		return FPredefinedSignatureSize;
	}

	public boolean getRemoteSigningMode()
	{
		return FRemoteSigningMode;
	}

	public boolean getReuseCollectedRevocationInfo()
	{
		return FReuseCollectedRevocationInfo;
	}

	public TSBPAdESExtensionIdentifierMode getExtensionIdentifierMode()
	{
		return FExtensionIdentifierMode;
	}

	public boolean getForceCompleteChainValidation()
	{
		return FForceCompleteChainValidation;
	}

	public boolean getIgnoreChainValidationErrors()
	{
		return FIgnoreChainValidationErrors;
	}

	public final TElPDFPublicKeyRevocationInfo getDSSRevocationInfo()
	{
		// Null when no document is attached; pickMissingRevocationInfo and
		// collectSingleRevocationInfo dereference the result, so they need a document.
		if (FDocument == null)
			return null;
		else
			return FDocument.getDSSRevocationInfo();
	}

	public TElSignedCMSMessage getCMS()
	{
		return FCMS;
	}

	public Date getValidationMoment()
	{
		return FValidationMoment;
	}

	public TSBPAdESSignatureType getPAdESSignatureType()
	{
		return FPAdESSignatureType;
	}

	public TSBPAdESSignatureSizeEstimationStrategy getSignatureSizeEstimationStrategy()
	{
		return FSignatureSizeEstimationStrategy;
	}

	@Override
	public byte[] extractAsyncData(TElDCAsyncState asyncState)
	{
		return TElCMSSignature.extractAdditionalDataFromAsyncState(TElCMSSignature.class, asyncState);
	}

	public TSBPDFRemoteSignEvent getOnRemoteSign()
	{
		TSBPDFRemoteSignEvent tempVar = new TSBPDFRemoteSignEvent();
		FOnRemoteSign.fpcDeepCopy(tempVar);
		return tempVar;
	}

	public final int getRemoteSigningCertIndex()
	{
		// Goes through getRemoteSigningParams, so reading the index creates default parameters
		// when none exist.
		return getRemoteSigningParams().getCertificateIndex();
	}

	public final TElRemoteSigningParams getRemoteSigningParams()
	{
		// Created on first use, so the certificate index getter and setter always have parameters
		// to work on; reset frees them again.
		if (FRemoteSigningParams == null)
			FRemoteSigningParams = new TElRemoteSigningParams();

		return FRemoteSigningParams;
	}

	@Override
	public boolean getSignatureInfo(String[] CertInfo, String[] Algorithm, String[] OtherInfo)
	{
		// Only basic (ordinal 0) and enhanced (1) signatures have signer information to report;
		// for other types, such as document timestamps, all outputs are set to empty strings and
		// false is returned.
		if ((getPAdESSignatureType().fpcOrdinal() != 0) && (getPAdESSignatureType().fpcOrdinal() != 1))
		{
			CertInfo[0] = "";
			Algorithm[0] = "";
			OtherInfo[0] = "";
			return false;
		}
		else
			return super.getSignatureInfo(CertInfo,Algorithm,OtherInfo);
	}

	public final void doAfterSign(TElSignedCMSMessage SignedCMSMessage)
	{
		if (FOnAfterSign.method.method != null)
			FOnAfterSign.invoke(this, SignedCMSMessage);
	}

	public final void doBeforeSign(TElSignedCMSMessage CMSToSign)
	{
		if (FOnBeforeSign.method.method != null)
			FOnBeforeSign.invoke(this, CMSToSign);
	}

	public final void doCertValidatorFinished(TElX509CertificateValidator CertValidator, TElX509Certificate Certificate, 
		TSBCertificateValidity Validity, int ValidationFlags)
	{
		if (FOnCertValidatorFinished.method.method != null)
			FOnCertValidatorFinished.invoke(this, CertValidator, Certificate, Validity, ValidationFlags);
	}

	public final void doCertValidatorPrepared(TElX509CertificateValidator[] CertValidator, TElX509Certificate Certificate, 
		TSBBoolean DoDefault)
	{
		// DoDefault starts true and becomes false only when the event returns a different
		// validator; the old one is freed and replaced, and collectSingleRevocationInfo then
		// leaves the returned validator unfreed. When the event returns the same validator nothing
		// changes.
		TSBBoolean.assign(true).fpcDeepCopy(DoDefault);
		TElX509CertificateValidator current = CertValidator[0];
		if (FOnCertValidatorPrepared.method.method != null)
		{
			TElX509CertificateValidator validtr = FOnCertValidatorPrepared.invoke(this, current, Certificate);
			if (CertValidator[0] != validtr)
			{
				Object[] ref = {CertValidator[0]};
				SBUtils.freeAndNil(ref);
				CertValidator[0] = (TElX509CertificateValidator) ref[0];
				CertValidator[0] = validtr;
				TSBBoolean.assign(false).fpcDeepCopy(DoDefault);
			}
		}
	}

	@Override
	public TElX509Certificate getSignerCertificate()
	{
		TElX509Certificate result = null;
		TElCustomCertStorage certs = FCMS.getCertificates();
		// Null when FCMS has no signatures or no certificate storage; otherwise the lookup of
		// getSigningCertificate for signature 0.
		if ((FCMS.getSignatureCount() > 0) && (certs != null))
			result = getSigningCertificate(FCMS.getSignature(0), certs);
		return result;
	}

	public final TElX509Certificate getSigningCertificate(TElCMSSignature cms, TElCustomCertStorage StorageToSearch)
	{
		TElX509Certificate result = null;
		TElCertificateLookup certLookup = new TElCertificateLookup(null);
		try
		{
			// The lookup matches the signer's issuer RDN and serial number using the given
			// criteria and option values; the first match in StorageToSearch wins, null means
			// none, and StorageToSearch must not be null.
			certLookup.setCriteria(1025);
			certLookup.getIssuerRDN().assign(cms.getSigner().getIssuer());
			certLookup.setSerialNumber(SBUtils.cloneArray(cms.getSigner().getSerialNumber()));
			certLookup.setOptions((short) 3);
			int Index = StorageToSearch.findFirst(certLookup);
			if (Index >= 0)
				result = StorageToSearch.getCertificate(Index);
			else
				result = null;
		}
		finally
		{
			Object[] ref = {certLookup};
			SBUtils.freeAndNil(ref);
			certLookup = (TElCertificateLookup) ref[0];
		}
		return result;
	}

    @Override
    public byte[] initiateAsyncSign(byte[] hash, int hash_offset, int hash_size, TSBDCAsyncSignMethod signMethod, TElDCParameters signPars, byte[] signData, TElDCAsyncState[] asyncState)   
    {
		// Method, parameters and a copy of signData are kept in fields because internalSignHash
		// reads them from there rather than taking them as arguments.
		FAsyncSignMethod = signMethod;
		FAsyncSignPars = signPars;
		FAsyncSignData = SBUtils.cloneArray(signData);
        byte[] result = internalSignHash(hash, hash_offset, hash_size, true);
        // FAsyncState was set by internalSignHash during the call just above.
        asyncState[0] = FAsyncState; 
        return result;  
    }

    public final byte[] internalSignHash(byte[] hash, int hash_offset, int hash_size, boolean awaited)
    {
      try
      {
		// ctx carries this handler into the static helpers such as
		// addRevInfoToAdbeRevInfoArchivalAttribute.
		SigningContext ctx = new SigningContext();
		   
        int certIndex;
        boolean gotCert;

        int idx;
        TElX509Certificate sigCert;
        TElPDFPublicKeyRevocationInfo revInfo;

		TElTSPReply reply = new TElTSPReply();
		byte[] arr = new byte[0];
		byte[] hashCopy = new byte[0];
		byte[] timestamp = new byte[0];

		TElSignedCMSMessage CMS;
		TElMemoryStream ms;

		TSBDCAsyncSignMethod AMethod = TSBDCAsyncSignMethod.asmPKCS1;

		ctx.self = this;

		try
		{

		// the hash is timestamped instead of being signed
		if (this.FPAdESSignatureType.fpcOrdinal() == 2) 
        {
			// Document timestamps need a TSP client, set to FHashAlgorithm; the hash slice is
			// copied and sent, and a nonzero status raises an error that carries the failure info.
			TElCustomTSPClient client = ctx.self.FTSPClient;
			if (client == null)
				throw new EElPDFAdvancedPublicKeySecurityHandlerError(721205,
					"TSP client component not found");
			client.setHashAlgorithm(ctx.self.FHashAlgorithm);

			hashCopy = (byte[])ArrayHelper.resize(hashCopy, new byte[hash_size], false, true);
			SBUtils.sbMove(hash, hash_offset, hashCopy, 0, hashCopy != null ? hashCopy.length : 0);

			int status = ctx.self.FTSPClient.timestamp(hashCopy, reply);
			int failureInfo = reply.FailureInfo;
			timestamp = reply.ReplyCMS;
			if (status != 0)
				throw new EElPDFAdvancedPublicKeySecurityHandlerError(721413, status,
					"Timestamping failed (failure info is %d)", failureInfo);

			// With both collection flags set, the token is reopened as CMS, revocation data for
			// its signer is collected and embedded into the token through addRevInfoToCms, and the
			// token is re-encoded, so the returned timestamp grows by that data;
			// FCollectedRevocationInfo is assigned the data for a later DSS update.
			if (ctx.self.getAutoCollectRevocationInfo() && (ctx.self.FCollectRevInfoForTimestamps))
			{
				CMS = new TElSignedCMSMessage();
				try
				{   
					ms =  new TElMemoryStream();
					try
					{
						ms.write(timestamp, 0, timestamp != null ? timestamp.length : 0);
						ms.setPosition(0);
						try
						{
							CMS.open(ms, null, 0L, 0L);
							if (CMS.getSignatureCount() > 0)
							{   
								sigCert = ctx.self.getSigningCertificate(CMS.getSignature(0), CMS.getCertificates());
								if (sigCert != null)
								{   
								    revInfo = new TElPDFPublicKeyRevocationInfo();
									try
									{
										ctx.self.collectSingleRevocationInfo(ctx.self.FCMS, sigCert, CMS.getCertificates(), CMS.
											getCRLs(), CMS.getOCSPResponses(), revInfo);

										if (!revInfo.isEmpty())
										{
											addRevInfoToCms(ctx, revInfo, CMS);
											TElMemoryStream outMs =  new TElMemoryStream();
											try
											{
												CMS.save(outMs);
												timestamp = (byte[])ArrayHelper.resize(timestamp, new byte[(int) outMs.getSize()], false, true);
												outMs.setPosition(0);
												outMs.read(timestamp, 0, timestamp != null ? timestamp.length : 0);
											}
											finally
											{
												Object[] outMsRef = {outMs};
												SBUtils.freeAndNil(outMsRef);
												outMs = (TElMemoryStream) outMsRef[0];
											}

											ctx.self.FCollectedRevocationInfo.assign(revInfo, false);
										}
									}
									finally
									{
										Object[] revInfoRef = {revInfo};
										SBUtils.freeAndNil(revInfoRef);
										revInfo = (TElPDFPublicKeyRevocationInfo) revInfoRef[0];
									}
								}
							}
						}
						catch (Throwable e)
						{
							// Failures in this optional step are swallowed when timestamp failures
							// or chain validation errors are ignored, and whatever timestamp holds
							// at that point is returned.
							if (!ctx.self.getIgnoreTimestampFailure() && !ctx.self.getIgnoreChainValidationErrors())
								throw e;
						}
					}
					finally
					{
						Object[] msRef = {ms};
						SBUtils.freeAndNil(msRef);
						ms = (TElMemoryStream) msRef[0];
					}
				}
				finally
				{
					Object[] cmsRef = {CMS};
					SBUtils.freeAndNil(cmsRef);
					CMS = (TElSignedCMSMessage) cmsRef[0];
				}
			}

            // A clone is returned because the finally block releases timestamp.
            return SBUtils.cloneArray(timestamp);
		}

        // choose the signing certificate
        if (!awaited && !ctx.self.FRemoteSigningMode)
        {
			// Local, non-remote signing needs a certificate with a private key; the first such
			// certificate in the storage is used, and finding none is an error.
			certIndex = -1; 
			gotCert = false;
			if (ctx.self.getCertStorage() != null)
            {
                for (idx = 0; idx <= ctx.self.getCertStorage().getCount() - 1; idx++)
                {
					if (ctx.self.getCertStorage().getCertificate(idx).getPrivateKeyExists())
                    {
						certIndex = idx;
                        gotCert = true;
                        break;
                    }
                }
            }
            if (certIndex == -1)
				throw new EElPDFAdvancedPublicKeySecurityHandlerError(721201,
					"No signing certificate found");
        }
        else
        {
			// For async or remote signing the index comes from FRemoteSigningParams, 0 without
			// them, and gotCert is true only when the storage has an entry at that index; a
			// negative index leaves gotCert false.
			certIndex = 0; 
			gotCert = false;

			if (ctx.self.FRemoteSigningParams != null)
				certIndex = ctx.self.FRemoteSigningParams.getCertificateIndex();
			if (certIndex >= 0)
				gotCert = (ctx.self.getCertStorage() != null) && (ctx.self.getCertStorage().getCount() > certIndex);

			// if it is non-awaited signature operation (async == false), then the signing is going to happen during this function call.
			// the signing in remote signing mode is possible only if there is a certificate available, so there is an error
			if (!awaited && ctx.self.FRemoteSigningMode)
				if (!gotCert) 
					throw new EElPDFAdvancedPublicKeySecurityHandlerError(721201,
						"No signing certificate found");
        }

        // initialize and reset always leave one signature, so a second signature added from
        // outside makes signing fail here.
        if (ctx.self.FCMS.getSignatureCount() != 1)
			throw new EElPDFAdvancedPublicKeySecurityHandlerError(721411,
				"Exactly one signature is allowed");

        // collect proofs, when applicable
        if (ctx.self.FSignatureSizeEstimationStrategy.fpcOrdinal() != 0) 
        {
            // Strategy ordinal 0 skips collection entirely; otherwise data is gathered again
            // unless FReuseCollectedRevocationInfo is set and earlier data exists, for example
            // from getEstimatedSignatureSize, so the estimate and the embedded data can match.
            if ((ctx.self.FCollectedRevocationInfo.isEmpty()) || !(ctx.self.FReuseCollectedRevocationInfo))
            {
				ctx.self.FCollectedRevocationInfo.clear();
                if (ctx.self.getAutoCollectRevocationInfo() && gotCert)
                    ctx.self.validateChainAndCollectRevocationInfo(ctx.self.getCertStorage().getCertificate(certIndex));
            }
        }

        // add proofs to the message if needed
        if (ctx.self.FPAdESSignatureType.fpcOrdinal() != 1)
        {
            // Basic signatures (0) carry revocation data only in the archival attribute; enhanced
            // ones (1) put it in the CMS and, with FIncludeRevocationInfoToAdbeAttribute, in the
            // attribute too; this happens before signing because the attribute is signed.
            if (ctx.self.FPAdESSignatureType.fpcOrdinal() == 0)
            {				
                // add revocation info to adbe-revocationInfoArchival
				addRevInfoToAdbeRevInfoArchivalAttribute(ctx, ctx.self.FCollectedRevocationInfo, ctx.self.FCustomRevocationInfo);
            }
        }
        else
        {
			addRevInfoToCms(ctx, ctx.self.FCollectedRevocationInfo, null);

			addRevInfoToCms(ctx, ctx.self.FCustomRevocationInfo, null);

            if (ctx.self.FIncludeRevocationInfoToAdbeAttribute)
				addRevInfoToAdbeRevInfoArchivalAttribute(ctx, ctx.self.FCollectedRevocationInfo, ctx.self.FCustomRevocationInfo);
        }

        // set external content and save its digest
        ctx.self.FCMS.getContent().init(hash, hash_offset, hash_size);
        // The content is flagged as a hash so the CMS signs the given digest instead of treating
        // it as data to hash.
        ctx.self.FCMS.getContent().setContentIsHash(true);

        // set certificate storage for message
        ctx.self.FCMS.setCertStorage(ctx.self.FCertStorage);

        // load hashing algorithm into CMS
        ctx.self.FCMS.getSignature(0).setDigestAlgorithm(ctx.self.FHashAlgorithm);

        ctx.self.FCMS.getSignature(0).setUsePSS(ctx.self.FUsePSS);

        // select the right fingerprint algorithm
        if (SBPAdES.poUseSigningCertificateV2 == (ctx.self.FPAdESOptions & SBPAdES.poUseSigningCertificateV2))
        {
			// poUseSigningCertificateV2 forces the v2 signing-certificate attribute and sets its
			// fingerprint algorithm to a fixed id.
			ctx.self.FCMS.getSignature(0).setSigningOptions(ctx.self.FCMS.getSignature(0).getSigningOptions() | SBCMS.csoForceSigningCertificateV2Usage);
			ctx.self.FCMS.getSignature(0).setFingerprintAlgorithm(28932);
        }
        
        ctx.self.FCMS.setDetached(true);
        // poUseUndefBEREncoding switches the CMS to undefined-length encoding; otherwise definite
        // lengths are used.
        ctx.self.FCMS.setUseUndefSize(SBPAdES.poUseUndefBEREncoding == (ctx.self.FPAdESOptions & SBPAdES.poUseUndefBEREncoding));

        if (!awaited)
        {
			// OnBeforeSign sees the fully prepared message and can still change it; OnAfterSign
			// runs before any timestamp is added.
			ctx.self.doBeforeSign(ctx.self.FCMS);
			if (!ctx.self.FRemoteSigningMode)
				ctx.self.FCMS.getSignature(0).sign(ctx.self.getCertStorage().getCertificate(certIndex), ctx.self.getCertStorage());
            else
            {
				// Remote signing passes remoteSignCallback, bound by name with its parameter
				// types, so the signature value comes from the OnRemoteSign event.
				ctx.self.FCMS.getSignature(0).signRemote(ctx.self.getCertStorage().getCertificate(certIndex), new TSBCMSRemoteSignCallback(ctx.self, "remoteSignCallback", new Class[]{EventSender.class, EventSender.class, Class.forName("[B"), Class.forName("[[B")}), 
						ctx.self.getRemoteSigningParams().getExternalHashCalculation(), ctx.self, ctx.self.getCertStorage());
            }
			ctx.self.doAfterSign(ctx.self.FCMS);

            // add timestamp to the issued signature, if needed
            if (ctx.self.FTSPClient != null) 
            {
				try
				{
					// Revocation data for the newest timestamp goes into FCMS through
					// addRevInfoToCms with a null message and is also assigned to
					// FCollectedRevocationInfo.
					ctx.self.FCMS.getSignature(0).addTimestamp(ctx.self.FTSPClient);
					if (ctx.self.getAutoCollectRevocationInfo() && (ctx.self.FCollectRevInfoForTimestamps))
					{
						// collecting revocation info for the last timestamp only
						idx = ctx.self.FCMS.getSignature(0).getTimestampCount() - 1;

                        // choose the timestamp's signing certificate
						sigCert = ctx.self.getSigningCertificate(ctx.self.FCMS.getSignature(0).getTimestamp(idx).getSignature(0), ctx.self.FCMS.getSignature(0).getTimestamp(idx).getCertificates());
						if (sigCert != null)
						{
							revInfo = new TElPDFPublicKeyRevocationInfo();					
							try
							{
								ctx.self.collectSingleRevocationInfo(ctx.self.FCMS, sigCert,
									ctx.self.FCMS.getSignature(0).getTimestamp(idx).getCertificates(),
									ctx.self.FCMS.getSignature(0).getTimestamp(idx).getCRLs(),
									ctx.self.FCMS.getSignature(0).getTimestamp(idx).getOCSPResponses(), revInfo);

								addRevInfoToCms(ctx, revInfo, null);
								ctx.self.FCollectedRevocationInfo.assign(revInfo, false);
							}
							finally
							{
								Object[] revInfoRef = {revInfo};
								SBUtils.freeAndNil(revInfoRef);
								revInfo = (TElPDFPublicKeyRevocationInfo) revInfoRef[0];
							}
						}
					}
				}
				catch (Exception e)
				{
					// Timestamp errors propagate when the default handler demands it or
					// FIgnoreTimestampFailure is off; otherwise signing completes with whatever
					// was added before the failure.
					if (SBBaseClasses.defaultExceptionHandler(e))
						throw e;
					else if (!ctx.self.FIgnoreTimestampFailure)
						throw e;
				}
            }
        }
        else
        {
    		// Async signing takes the method from FAsyncSignPars when present, else from
    		// FAsyncSignMethod stored by initiateAsyncSign.
    		TSBDCAsyncSignMethod signMethod = ctx.self.FAsyncSignPars != null ? ctx.self.FAsyncSignPars.getAsyncSignMethod() : ctx.self.FAsyncSignMethod;
			ctx.self.doBeforeSign(ctx.self.FCMS);

			// below there is logic for async signing with or without certificate explicitly specified
			TElDCAsyncState[] states = {ctx.self.FAsyncState};
			// Without a certificate, or with a method whose ordinal is not 0, the signature is
			// initiated from the parameters alone; otherwise the chosen certificate and storage
			// are passed as well.
			if (!gotCert || signMethod.fpcOrdinal() != 0){
				ctx.self.FCMS.getSignature(0).initiateAsyncSign(ctx.self.FAsyncSignPars, signMethod, ctx.self.FAsyncSignData, states);
			} else{
				ctx.self.FCMS.getSignature(0).initiateAsyncSign(ctx.self.getCertStorage().getCertificate(certIndex), ctx.self.getCertStorage(), ctx.self.FAsyncSignPars, signMethod, ctx.self.FAsyncSignData, states);
			}
			ctx.self.FAsyncState = states[0];

			ctx.self.doAfterSign(ctx.self.FCMS);
        }

        byte[] result;
        ms = new TElMemoryStream();
        try{
			// In both modes the result is the serialized FCMS: the final signature for synchronous
			// signing, the pre-signature that completeAsyncSign later finishes for async signing.
			ctx.self.FCMS.save(ms);
			ms.setPosition(0);
			result = (byte[])ArrayHelper.resize(arr, new byte[(int) ms.getLength()], false, true);
			ms.read(result, 0, result != null ? result.length : 0);
        }
        finally{
			Object[] msRef = {ms};
			SBUtils.freeAndNil(msRef);
			ms = (TElMemoryStream) msRef[0];
		}

			return result;
		}
		finally
		{
			byte[][] hashCopyRef = new byte[1][];
			ArrayHelper.initByteArrays(hashCopyRef, 0);
			hashCopyRef[0] = hashCopy;
			SBUtils.releaseArray(hashCopyRef);
			byte[][] timestampRef = new byte[1][];
			ArrayHelper.initByteArrays(timestampRef, 0);
			timestampRef[0] = timestamp;
			SBUtils.releaseArray(timestampRef);
			String[] strRef = new String[1];
			ArrayHelper.initStrings(strRef, 0);
			strRef[0] = "";
			SBUtils.releaseString(strRef);
		}
      }
      catch (Throwable e)
      {
		throw rethrow(e);
      }
	}
    public final void loadCMS(byte[] buf, int offset, int sz)
    {
        try
        {
            PAdESLoadCMSNestedVars o = new PAdESLoadCMSNestedVars();
            byte[] cms = new byte[0];
            int len = 0;
            try
            {
                // FSignature may hold more bytes than the CMS, so it is parsed as one ASN.1
                // element to get the real length, with -1 meaning no valid element; only that
                // prefix is kept.
                TElASN1ConstrainedTag tmpCMS = TElASN1ConstrainedTag.createInstance();
                try
                {
                    len = tmpCMS.loadFromBufferSingle(FSignature);
                    if (len == -1)
                        throw new EElPDFPublicKeySecurityHandlerError(721415, "Invalid CMS data");
                    
                    cms = (byte[]) ArrayHelper.setLength(cms, new byte[len], false, true);
                    SBUtils.sbMove(FSignature, 0, cms, 0, len);
                }
                finally
                {
                    Object[] tagHolder = {tmpCMS};
                    SBUtils.freeAndNil(tagHolder);
                }
                
                
                $loadCMS$520$writeContentToStream(o, cms, 0, len, FCMSStream);
                // document timestamps (2) and legacy non-detached basic signatures (0) carry their content inside the CMS
                if ((sz > 0) && (FPAdESSignatureType.fpcOrdinal() != 2) && !((FPAdESSignatureType.fpcOrdinal() == 0) && (FLegacyNonDetachedSig)))
                {
                    // With external data (sz > 0) the message is opened detached over the given
                    // bytes and the content flagged as a hash, which validateHash relies on; calls
                    // with sz 0, as from loadCustomSignatureProps and updateSignature, open the
                    // CMS alone.
                    $loadCMS$520$writeContentToStream(o, buf, offset, sz, FCMSDataStream);
                    FCMS.open(FCMSStream, FCMSDataStream, 0, 0);
                    FCMS.getContent().setContentIsHash(true);
                }
                else
                    FCMS.open(FCMSStream, null, 0, 0);
                if (FCMS.getSignatureCount() < 1)
                    throw new EElPDFAdvancedPublicKeySecurityHandlerError(721410, "Signature not found");
                
                // For document timestamps FHashAlgorithm keeps the value loadTimestamp took from
                // the token.
                if (FPAdESSignatureType.fpcOrdinal() != 2)
                    FHashAlgorithm = FCMS.getSignature(0).getDigestAlgorithm();
                FCMSLoaded = true;
                
                // Certificates of the whole message are exported into FCertificates.
                FCMS.extractAllCertificates(FCertificates);
            }
            finally
            {
                byte[][] cmsHolder = new byte[1][];
                ArrayHelper.initEmptyArrays(cmsHolder, 0);
                cmsHolder[0] = cms;
                SBUtils.releaseArray(cmsHolder);
            }
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }
    
    @Override
    public void loadCustomSignatureProps(TElPDFDictionary dict, short filter)
    {
        super.loadCustomSignatureProps(dict, filter);
        // Maps the SubFilter read by the base class to a signature type: adbe.pkcs7.detached and
        // adbe.pkcs7.sha1 become basic, the latter flagged as legacy non-detached; the CAdES and
        // PBAD values become enhanced; ETSI.RFC3161 becomes a document timestamp whose token is
        // parsed at once; any other value raises an error before the CMS is loaded.
        if (SBUtils.compareStr(FSubfilter, "adbe.pkcs7.detached") == 0)
        {
            FPAdESSignatureType = TSBPAdESSignatureType.pastBasic;
            FLegacyNonDetachedSig = false;
        }
        else
        if (SBUtils.compareStr(FSubfilter, "adbe.pkcs7.sha1") == 0)
        {
            FPAdESSignatureType = TSBPAdESSignatureType.pastBasic;
            FLegacyNonDetachedSig = true;
        }
        else
        if ((SBUtils.compareStr(FSubfilter, "ETSI.CAdES.detached") == 0) || (SBUtils.compareStr(FSubfilter, "PBAD.PAdES") == 0))
        {
            FPAdESSignatureType = TSBPAdESSignatureType.pastEnhanced;
        }
        else
        if (SBUtils.compareStr(FSubfilter, "ETSI.RFC3161") == 0)
        {
            FPAdESSignatureType = TSBPAdESSignatureType.pastDocumentTimestamp;
            loadTimestamp();
        }
        else throw new EElPDFAdvancedPublicKeySecurityHandlerError(721197, "Unsupported security handler subfilter (%s)", FSubfilter);
        
        // The CMS is loaded without data so signer and timestamp details are available before
        // validateHash reloads it with the signed bytes.
        this.loadCMS(null, 0, 0);
    }
    
    public final void loadTimestamp()
    {
        byte[] tst = new byte[0];
        try
        {
            int len = 0;
            TElASN1ConstrainedTag tmpCMS = TElASN1ConstrainedTag.createInstance();
            try
            {
                len = tmpCMS.loadFromBufferSingle(FSignature);
                if (len == -1)
                    throw new EElPDFAdvancedPublicKeySecurityHandlerError(721199, "Invalid PKCS#7 data");
                
                tst = (byte[]) ArrayHelper.setLength(tst, new byte[len], false, true);
                SBUtils.sbMove(FSignature, 0, tst, 0, len);
            }
            finally
            {
                Object[] tagHolder = {tmpCMS};
                SBUtils.freeAndNil(tagHolder);
            }
            
            
            // A nonzero parse result is raised with its code; on success the token's hash
            // algorithm becomes FHashAlgorithm, which loadCMS then leaves untouched for this type.
            int lrc = FDocTimestamp.parseCMS(tst);
            if (lrc != 0)
                throw new EElPDFAdvancedPublicKeySecurityHandlerError(721414, lrc, "Invalid TSP data");
            
            FHashAlgorithm = FDocTimestamp.getHashAlgorithm();
        }
        finally
        {
            byte[][] tstHolder = new byte[1][];
            ArrayHelper.initEmptyArrays(tstHolder, 0);
            tstHolder[0] = tst;
            SBUtils.releaseArray(tstHolder);
        }
    }
    
    public final void pickMissingRevocationInfo(TElPDFPublicKeyRevocationInfo revocationInfo)
    {
        int i = 0;
        TElPDFPublicKeyRevocationInfo dssRevInfo = getDSSRevocationInfo();
        // revocationInfo is cleared and then filled with entries the DSS lacks; collected
        // certificates are also skipped when the CMS already holds them.
        revocationInfo.clear();
        
        // poIncludeAllRevInfoToDSS makes every collected entry pass regardless of DSS and CMS;
        // custom entries are always filtered against the DSS and against what was already picked.
        boolean tsrc = (getPAdESOptions() & SBPAdES.poIncludeAllRevInfoToDSS) == SBPAdES.poIncludeAllRevInfoToDSS;
        for(i = 0; i <= FCollectedRevocationInfo.getCertificates().getCount() - 1; i++)
        {
            if (((FCMS.getCertificates().indexOf(FCollectedRevocationInfo.getCertificates().getCertificate(i)) < 0) && (dssRevInfo.getCertificates().indexOf(FCollectedRevocationInfo.getCertificates().getCertificate(i)) < 0)) || tsrc)
                revocationInfo.getCertificates().add(FCollectedRevocationInfo.getCertificates().getCertificate(i), true);
        }
        
        for(i = 0; i <= FCustomRevocationInfo.getCertificates().getCount() - 1; i++)
        {
            // Checking custom entries against revocationInfo as well means an item that is both
            // collected and custom is picked only once.
            if (((dssRevInfo.getCertificates().indexOf(FCustomRevocationInfo.getCertificates().getCertificate(i)) < 0) && (revocationInfo.getCertificates().indexOf(FCustomRevocationInfo.getCertificates().getCertificate(i)) < 0)))
                revocationInfo.getCertificates().add(FCustomRevocationInfo.getCertificates().getCertificate(i), true);
        }
        
        
        for(i = 0; i <= FCollectedRevocationInfo.getOCSPResponseCount() - 1; i++)
        {
            if ((!dssRevInfo.containsOCSPResponse(FCollectedRevocationInfo.getOCSPResponse(i))) || tsrc)
                revocationInfo.setOCSPResponse(revocationInfo.addOCSPResponse(), FCollectedRevocationInfo.getOCSPResponse(i));
        }
        
        for(i = 0; i <= FCustomRevocationInfo.getOCSPResponseCount() - 1; i++)
        {
            if ((!dssRevInfo.containsOCSPResponse(FCustomRevocationInfo.getOCSPResponse(i))) && (!revocationInfo.containsOCSPResponse(FCustomRevocationInfo.getOCSPResponse(i))))
                revocationInfo.setOCSPResponse(revocationInfo.addOCSPResponse(), FCustomRevocationInfo.getOCSPResponse(i));
        }
        
        
        for(i = 0; i <= FCollectedRevocationInfo.getCRLCount() - 1; i++)
        {
            if ((!dssRevInfo.containsCRL(FCollectedRevocationInfo.getCRL(i))) || tsrc)
                revocationInfo.getCRL(revocationInfo.addCRL()).assign(FCollectedRevocationInfo.getCRL(i));
        }
        
        for(i = 0; i <= FCustomRevocationInfo.getCRLCount() - 1; i++)
        {
            if ((!dssRevInfo.containsCRL(FCustomRevocationInfo.getCRL(i))) && (!revocationInfo.containsCRL(FCustomRevocationInfo.getCRL(i))))
                revocationInfo.getCRL(revocationInfo.addCRL()).assign(FCustomRevocationInfo.getCRL(i));
        }
        
    }
    
    @Override
    public void preInitializeSigning(TElPDFFile file)
    {
        super.preInitializeSigning(file);
        // Only the signature type with ordinal 1 is accepted, and the check runs after the base
        // preparation.
        if (getSignatureType().fpcOrdinal() != 1)
            throw new EElPDFAdvancedPublicKeySecurityHandlerError(721412, "Bad signature type (only PKCS#7/CMS signatures are supported by this handler)");
        
    }
    
    public final boolean remoteSignCallback(EventSender Sender, EventSender Signature, byte[] signatureAlgorithm, byte[][] Value)
    {
        // Value is left untouched when no OnRemoteSign handler is bound; the callback reports
        // success in every case.
        if (FOnRemoteSign.method.method != null)
            Value[0] = FOnRemoteSign.invoke(this, signatureAlgorithm);
        
        return true;
    }
    
    @Override
    public void reset()
    {
        super.reset();
        
        // Rebuilds FCMS into the same single-signature state as initialize, reusing the existing
        // objects instead of creating new ones.
        FCMS.clearSignatures();
        FCMS.createNew(SBUtils.emptyArray(), 0, 0);
        FCMS.addSignature();
        
        FCMS.getSignature(0).setContentType(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA));
        FCMS.getSignature(0).setSigningOptions((FCMS.getSignature(0).getSigningOptions() | SBCMS.csoIncludeCertToAttributes | SBCMS.csoInsertMessageDigests) & ~SBCMS.csoInsertSigningTime);
        FCMS.getSignature(0).getSigningCertificate().setSigned(true);
        
        FCMSStream.setLength(0);
        FCMSDataStream.setLength(0);
        
        FPAdESSignatureType = TSBPAdESSignatureType.pastEnhanced;
        
        FCustomRevocationInfo.clear();
        FCollectedRevocationInfo.clear();
        FDeepValidation = true;
        FAutoCollectRevocationInfo = true;
        FIgnoreChainValidationErrors = false;
        FForceCompleteChainValidation = false;
        
        FIncludeRevocationInfoToAdbeAttribute = true;
        FValidationMoment = SBUtils.dateTimeFromOADate(0);
        
        FCMSLoaded = false;
        FDocTimestamp.reset();
        FValidationDetails = TSBCMSAdvancedSignatureValidity.casvUnknown;
        FValidationMessage = "";
        FLegacyNonDetachedSig = false;
        FPAdESOptions = SBPAdES.poCompressDSS;
        FSignatureSizeEstimationStrategy = TSBPAdESSignatureSizeEstimationStrategy.psesSmart;
        FPredefinedSignatureSize = 0;
        
        // Remote signing parameters are freed, and getRemoteSigningParams recreates them on
        // demand; fields not assigned here, such as FReuseCollectedRevocationInfo and the
        // async-sign fields, keep their values.
        FRemoteSigningMode = false;
        Object[] paramsHolder = {FRemoteSigningParams};
        SBUtils.freeAndNil(paramsHolder);
        FRemoteSigningParams = (TElRemoteSigningParams) paramsHolder[0];
        FExtensionIdentifierMode = TSBPAdESExtensionIdentifierMode.peimNoExtensionIdentifier;
        FOfflineMode = false;
        FCollectRevInfoForTimestamps = false;
    }
    
    @Override
    public void saveCustomSignatureProps(TElPDFDictionary dict)
    {
        PAdESSaveCustomSignaturePropsNestedVars o = new PAdESSaveCustomSignaturePropsNestedVars();
        o.$hiddenExts = null;
        o.$hiddenObj = null;
        o.$self = this;
        String Subfilter = "";
        // The SubFilter follows the signature type: basic writes adbe.pkcs7.detached, enhanced
        // writes PBAD.PAdES when poCreatePBADCompatibleSignature is set and ETSI.CAdES.detached
        // otherwise, and document timestamps also get Type DocTimeStamp; loadCustomSignatureProps
        // reads these back into the same types.
        if (FPAdESSignatureType.fpcOrdinal() == 0)
            Subfilter = "adbe.pkcs7.detached";
        else
        if (FPAdESSignatureType.fpcOrdinal() == 1)
            Subfilter = ((FPAdESOptions & SBPAdES.poCreatePBADCompatibleSignature) == SBPAdES.poCreatePBADCompatibleSignature) ? "PBAD.PAdES" : "ETSI.CAdES.detached";
        else
        if (FPAdESSignatureType.fpcOrdinal() == 2)
        {
            SBPDFCore.addNameObjectToDictionary(dict, "Type", "DocTimeStamp");
            Subfilter = "ETSI.RFC3161";
        }
        else
            Subfilter = "UNKNOWN";
        
        
        SBPDFCore.addNameObjectToDictionary(dict, "SubFilter", Subfilter);
        String[] subfilterHolder = new String[1];
        ArrayHelper.initEmptyStrings(subfilterHolder, 0);
        subfilterHolder[0] = Subfilter;
        SBUtils.releaseString(subfilterHolder);
        // Extension identifiers are written only for a nonzero mode; the catalog's Extensions
        // dictionary is created on first use and the catalog's enclosing indirect object gets
        // xrefAdd.
        if (FExtensionIdentifierMode.fpcOrdinal() != 0)
        {
            TElPDFDictionary Cat = getDocumentCatalog();
            o.Exts = SBPDFCore.getDictionaryObjectFromDictionary(Cat, "Extensions", false);
            if (o.Exts == null)
            {
                o.Exts = new TElPDFDictionary(this.FPDFFile);
                o.Exts.setRender(true);
                Cat.add(SBUtils.bytesOfString("Extensions"), o.Exts);
                if (Cat.getParent() instanceof TElPDFIndirect)
                    ((TElPDFIndirect) Cat.getParent()).xrefAdd();
            }
            
            // Modes 1 and 2 write or overwrite the ESIC or ADBE entry, mode 3 writes ADBE only
            // when absent, and mode 4 overwrites ESIC while keeping an existing ADBE entry.
            switch (FExtensionIdentifierMode.fpcOrdinal())
            {
                case 1:
                {
                    $saveCustomSignatureProps$466$addExtension(o, "ESIC", "1.7", 2, false);
                    break;
                }
                case 2:
                {
                    $saveCustomSignatureProps$466$addExtension(o, "ADBE", "1.7", 8, false);
                    break;
                }
                case 3:
                {
                    $saveCustomSignatureProps$466$addExtension(o, "ADBE", "1.7", 8, true);
                    break;
                }
                case 4:
                {
                    $saveCustomSignatureProps$466$addExtension(o, "ESIC", "1.7", 2, false);
                    $saveCustomSignatureProps$466$addExtension(o, "ADBE", "1.7", 8, true);
                    break;
                }
                default:
                    break;
            }
        }
    }
    
    public void setAutoCollectRevocationInfo(boolean value)
    {
        FAutoCollectRevocationInfo = value;
    }
    
    public void setCollectRevInfoForTimestamps(boolean value)
    {
        FCollectRevInfoForTimestamps = value;
    }
    
    public void setDeepValidation(boolean value)
    {
        FDeepValidation = value;
    }
    
    public void setExtensionIdentifierMode(TSBPAdESExtensionIdentifierMode value)
    {
        FExtensionIdentifierMode = value;
    }
    
    public void setForceCompleteChainValidation(boolean value)
    {
        FForceCompleteChainValidation = value;
    }
    
    public void setIgnoreChainValidationErrors(boolean value)
    {
        FIgnoreChainValidationErrors = value;
    }
    
    public void setIncludeRevocationInfoToAdbeAttribute(boolean value)
    {
        FIncludeRevocationInfoToAdbeAttribute = value;
    }
    
    public void setOfflineMode(boolean Mode)
    {
        FOfflineMode = Mode;
    }
    
    public void setOnAfterSign(TSBPDFAfterSignEvent value)
    {
        value.fpcDeepCopy(FOnAfterSign);
    }
    
    public void setOnBeforeSign(TSBPDFBeforeSignEvent value)
    {
        value.fpcDeepCopy(FOnBeforeSign);
    }
    
    public void setOnCertValidatorFinished(TSBPDFCertValidatorFinishedEvent value)
    {
        value.fpcDeepCopy(FOnCertValidatorFinished);
    }
    
    public void setOnCertValidatorPrepared(TSBPDFCertValidatorPreparedEvent value)
    {
        value.fpcDeepCopy(FOnCertValidatorPrepared);
    }
    
    public void setOnRemoteSign(TSBPDFRemoteSignEvent value)
    {
        value.fpcDeepCopy(FOnRemoteSign);
    }
    
    public void setPAdESOptions(int value)
    {
        FPAdESOptions = value;
    }
    
    public void setPAdESSignatureType(TSBPAdESSignatureType value)
    {
        FPAdESSignatureType = value;
    }
    
    public void setPredefinedSignatureSize(int value)
    {
        FPredefinedSignatureSize = value;
    }
    
    public final void setRemoteSigningCertIndex(int value)
    {
        getRemoteSigningParams().setCertificateIndex(value);
    }
    
    public void setRemoteSigningMode(boolean value)
    {
        FRemoteSigningMode = value;
    }
    
    public void setReuseCollectedRevocationInfo(boolean value)
    {
        FReuseCollectedRevocationInfo = value;
    }
    
    public void setSignatureSizeEstimationStrategy(TSBPAdESSignatureSizeEstimationStrategy value)
    {
        FSignatureSizeEstimationStrategy = value;
    }
    
    public void setValidationMoment(Date value)
    {
        FValidationMoment = value;
    }
    

    @Override
    public byte[] signHash(byte[] hash, int offset, int len)
    {
        byte[] tmp = null;
        
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(5))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        
        // Remote mode whose parameters have a signature type with ordinal 1 hands the raw hash
        // slice to OnRemoteSign and returns its answer as the signature, with no CMS built;
        // without a bound handler an empty array is returned.
        if (FRemoteSigningMode && (FRemoteSigningParams != null) && (FRemoteSigningParams.getSignatureType().fpcOrdinal() == 1))
        {
            if (FOnRemoteSign.method.method == null)
                return SBUtils.emptyArray();
            
            tmp = SBUtils.cloneArray(hash, offset, len);
            hash = FOnRemoteSign.invoke(this, tmp);
            byte[][] tmpHolder = new byte[1][];
            ArrayHelper.initEmptyArrays(tmpHolder, 0);
            tmpHolder[0] = tmp;
            SBUtils.releaseArray(tmpHolder);
        }
        else
            hash = internalSignHash(hash, offset, len, false);
        
        
        return hash;
    }

   // Collects revocation info for the given certificate, the signer, the timestamp signers and the countersigners
   public final void validateChainAndCollectRevocationInfo(TElX509Certificate certificate) {
      // Starts from an empty FCollectedRevocationInfo; each collectSingleRevocationInfo call below
      // adds to it without duplicates, and a chain failure that is not ignored stops the whole run
      // with an exception.
      FCollectedRevocationInfo.clear();
      if (FCMS.getSignatureCount() >= 1) {
         // An explicit certificate, as passed by signing and size estimation, is validated first,
         // in addition to the signer found in the CMS.
         if (certificate != null) {
            collectSingleRevocationInfo(FCMS, certificate, null, null, null, null);
         }

         TElX509Certificate signingCertificate = getSigningCertificate(FCMS.getSignature(0), FCMS.getCertificates());
         if (signingCertificate != null) {
            collectSingleRevocationInfo(FCMS, signingCertificate, null, null, null, null);
         }

         int lastTimestamp = FCMS.getSignature(0).getTimestampCount() - 1;
         for (int index = 0; index <= lastTimestamp; index++) {
            // Timestamps without signatures, and signers whose certificate cannot be found, are
            // skipped without error.
            if (FCMS.getSignature(0).getTimestamp(index).getSignatureCount() > 0) {
               TElX509Certificate timestampCertificate = getSigningCertificate(
                     FCMS.getSignature(0).getTimestamp(index).getSignature(0),
                     FCMS.getSignature(0).getTimestamp(index).getCertificates());
               if (timestampCertificate != null) {
                  collectSingleRevocationInfo(FCMS, timestampCertificate, null, null, null, null);
               }
            }
         }

         int lastCountersignature = FCMS.getSignature(0).getCountersignatureCount() - 1;
         for (int index = 0; index <= lastCountersignature; index++) {
            // Countersigner certificates are looked up among FCMS's certificates rather than in a
            // separate storage.
            TElX509Certificate countersignerCertificate = getSigningCertificate(
                  FCMS.getSignature(0).getCountersignature(index), FCMS.getCertificates());
            if (countersignerCertificate != null) {
               collectSingleRevocationInfo(FCMS, countersignerCertificate, null, null, null, null);
            }
         }
      }
   }

   @Override
   public boolean validateHash(byte[] data, int offset, int length) {
      final ValidateHashNestedVars locals = new ValidateHashNestedVars();
      byte[] hashedData = new byte[0];
      byte[] contents = new byte[0];
      boolean result = false;

      locals.hiddenSig = null;
      TSBCMSSignatureValidity csvValid = TSBCMSSignatureValidity.csvValid;

      locals.self = this;

      SBUtils.checkLicenseKey();
      if ((SBUtils.swSLicenseKeySet()) && (!SBUtils.swSPackageIncluded(5))) {
         throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      }

      SBUtils.checkLicenseKey();
      if ((SBUtils.swSLicenseKeySet()) && (!SBUtils.swSPackageIncluded(1))) {
         throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      }

      try {
         // Results start as unknown with an empty message, so an early return leaves casvUnknown
         // unless a specific outcome was set.
         locals.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvUnknown;
         locals.self.FValidationMessage = "";

         hashedData = new byte[0];
         // The CMS is reopened with the checked bytes as detached data, from FSignature trimmed as
         // in loadCMS.
         locals.self.loadCMS(data, offset, length);
         extractSigningCertsInfoAndTimestamps(locals);

         locals.Sig = locals.self.FCMS.getSignature(0);
         // FRevocationInfo is rebuilt: non-basic types read the CMS data and, when enabled, the
         // archival attribute; basic signatures read only the attribute.
         locals.self.FRevocationInfo.clear();

         if (locals.self.FPAdESSignatureType.fpcOrdinal() != 0) {
            extractRevocationInfoFromAdvancedSignature(locals);
            if (locals.self.FIncludeRevocationInfoToAdbeAttribute) {
               extractRevocationInfoFromBasicSignature(locals);
            }
         }
         else {
            extractRevocationInfoFromBasicSignature(locals);
         }

         // A document timestamp passes only if its hashed data equals the given bytes exactly,
         // length included.
         if (locals.self.FPAdESSignatureType.fpcOrdinal() == 2) {
            hashedData = locals.self.FDocTimestamp.getHashedData();

            if ((hashedData != null ? hashedData.length : 0) != length || !SBUtils.compareMem(hashedData, 0, data, offset, length)) {
               locals.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
               return result;
            }
         }

         else {
            if (locals.self.FPAdESSignatureType.fpcOrdinal() == 1) {
               // Enhanced signatures must carry a matching signing-certificate attribute unless
               // poTolerateMissingSigningCertificate is set; a mismatch raises an exception
               // instead of returning false.
               if (!checkSigningCertificate(locals) && ((locals.self.FPAdESOptions & SBPAdES.poTolerateMissingSigningCertificate) == 0)) {
                  throw new EElPDFAdvancedPublicKeySecurityHandlerError(721416, "Bad signing certificate attribute");
               }

            }
            if  (!locals.self.FLegacyNonDetachedSig) {
               byte[] messageDigest = locals.Sig.getMessageDigest();
               // data is expected to be the digest itself: a non-empty message digest attribute
               // must equal the slice byte for byte, while an absent one skips this check.
               if ((messageDigest != null ? messageDigest.length : 0) > 0 && !SBUtils.compareContent(locals.Sig.getMessageDigest(), SBUtils.cloneArray(data, offset, length))) {
                  locals.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
                  return result;
               }

            }
               
            else {
               // Legacy signatures embed the compared value as content; content of 2048 bytes or
               // more is rejected, and shorter content must equal the given slice.
               if (locals.self.FCMS.getContent().getSize() >= 2048) {
                  locals.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
                  return result;
               }

               contents = (byte[]) ArrayHelper.resize(contents, new byte[(int)locals.self.FCMS.getContent().getSize()], false, true);
               locals.self.FCMS.getContent().read(contents, 0, contents != null ? contents.length : 0, 0L);

               if (!SBUtils.compareContent(contents, SBUtils.cloneArray(data, offset, length))) {
                  locals.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
                  return result;
               }

            }
               
         }


         // Ordinals 1 to 3 map to corrupted, signer not found and generic failure; any other
         // nonzero value returns false with details still casvUnknown.
         csvValid = locals.Sig.validate();
         locals.self.FUsePSS = locals.Sig.getUsePSS();

         switch (csvValid.fpcOrdinal()) {
            case 0:
               break;
            case 1:
               locals.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
               return result;
            case 2:
               locals.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignerNotFound;
               return result;
            case 3:
               locals.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvFailure;
               return result;
            default:
               return result;
         }

         // With deep validation the chains of the signer, timestamp signers and countersigners are
         // checked and FCollectedRevocationInfo refilled; a failure becomes
         // casvChainValidationFailed with the exception text, unless the default handler demands a
         // rethrow.
         if (!locals.self.FDeepValidation) {
            locals.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvValid;
            result = true;
         } else {
            try {
               locals.self.validateChainAndCollectRevocationInfo(null);

               result = true;
               locals.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvValid;
            } catch (Exception e) {
               if (SBBaseClasses.defaultExceptionHandler(e)) {
                  throw e;
               }

               locals.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvChainValidationFailed;
               locals.self.FValidationMessage = e.getMessage();
               result = false;
            }
         }
      } finally {
         {
            byte[][] tempVar0 = new byte[1][];
            ArrayHelper.initElements(tempVar0, 0);
            tempVar0[0] = hashedData;
            SBUtils.releaseArray(tempVar0);
         }
         {
            byte[][] tempVar1 = new byte[1][];
            ArrayHelper.initElements(tempVar1, 0);
            tempVar1[0] = contents;
            SBUtils.releaseArray(tempVar1);
         }
      }
      return result;
   }

   /**
    * Same role as CreateMethodPointer: invoke runs the bound no-argument function and casts its
    * result to the handler type.
    */
   public static final class HandlerMethodPointer extends MethodPointer
   {
      public HandlerMethodPointer(){};
      public HandlerMethodPointer(ClassTypeDescriptor ctd) {
         super(ctd);
      }
      public HandlerMethodPointer(Object receiver, String methodName, Class args[]) {
         super(receiver, methodName, args);
      }
      public final TElPDFAdvancedPublicKeySecurityHandler invoke() {
         return (TElPDFAdvancedPublicKeySecurityHandler)(invokeObjectFunc(new Object[]{}));
      }
   }
}
