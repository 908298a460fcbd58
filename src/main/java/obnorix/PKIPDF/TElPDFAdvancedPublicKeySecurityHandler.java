package obnorix.PKIPDF;

import java.util.Date;
import app.crypto.support.ArrayHelper;
import obnorix.Base.SBBooleanUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SizeCalc;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.DC.TElDCParameters;
import obnorix.PDF.SBPDFSecurity;
import obnorix.PDF.TElPDFIndirect;
import obnorix.PDF.TElPDFObject;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PKI.TElSignedCMSMessage;

public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler   {
protected  byte[] FAsyncSignData;
protected  TSBDCAsyncSignMethod FAsyncSignMethod;
protected  TElDCParameters FAsyncSignPars;
protected  TElDCAsyncState FAsyncState;
protected  boolean FAutoCollectRevocationInfo;
protected  TElSignedCMSMessage FCMS;
protected  TElMemoryStream FCMSDataStream;
protected  boolean FCMSLoaded;
protected  TElMemoryStream FCMSStream;
protected  boolean FCollectRevInfoForTimestamps;
protected  TElPDFPublicKeyRevocationInfo FCollectedRevocationInfo;
protected  TElPDFPublicKeyRevocationInfo FCustomRevocationInfo;
protected  boolean FDeepValidation;
protected  TElClientTSPInfo FDocTimestamp;
protected  TSBPAdESExtensionIdentifierMode FExtensionIdentifierMode;
protected  boolean FForceCompleteChainValidation;
protected  boolean FIgnoreChainValidationErrors;
protected  boolean FIncludeRevocationInfoToAdbeAttribute;
protected  boolean FLegacyNonDetachedSig;
protected  boolean FOfflineMode;
protected  int FPAdESOptions;
protected  TSBPAdESSignatureType FPAdESSignatureType;
protected  int FPredefinedSignatureSize;
protected  boolean FRemoteSigningMode;
protected  TElRemoteSigningParams FRemoteSigningParams;
protected  boolean FReuseCollectedRevocationInfo;
protected  TSBPAdESSignatureSizeEstimationStrategy FSignatureSizeEstimationStrategy;
protected  TSBCMSAdvancedSignatureValidity FValidationDetails;
protected  String FValidationMessage;
protected  Date FValidationMoment;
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
// Matching is exact and case-sensitive. A null format throws NullPointerException.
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
// The DSS revocation info is reloaded before anything is collected or picked. Missing entries are
// then picked into o, and o is freed in the finally block whatever happens. needFullLTV becomes
// true only when appending to the DSS returns true. The returned array is always empty.
FPDFFile = FDocument.getPDFFile();
SBBooleanUtils.checkBooleans(false, needTempFile, false, needFullLTV);
if (!FCMSLoaded)
	loadCMS(null, 0, 0);
FDocument.reloadRevocationInfoFromDSS();
if (FAutoCollectRevocationInfo)
	validateChainAndCollectRevocationInfo(null);
TElPDFPublicKeyRevocationInfo o = new TElPDFPublicKeyRevocationInfo();
try {
	pickMissingRevocationInfo(o);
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
// A null FSignature is hashed as zero bytes rather than failing. Key is released only after the
// result string has been built from it.
vri = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
try {
	vri.update(__.self.FSignature, 0, __.self.FSignature != null ? __.self.FSignature.length : 0);
	Key = vri.finish();
	result = SBStrUtils.stringToUpperInvariant(SBUtils.binaryToString(Key));
	return result;
} finally {
	Object[] os = {vri};
	SBUtils.freeAndNil(os);
	byte[][] keyRef = {Key};
	SBUtils.releaseArray(keyRef);
}
}

/**
 * Walks up the parents to the nearest indirect object and calls xrefAdd on it. The loop stops at
 * null or at an object that is its own parent, which prevents looping forever at the root. If no
 * indirect ancestor exists, nothing is marked.
 */
public static final void updateUpperIndirect(SBPAdESNestedVars106 __, TElPDFObject obj) {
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

/**
 * Only certificates in neither revocation info count. Each adds its size plus 32, so two 1500-byte
 * certificates give 3064. A null cert storage gives 0.
 */
public static final int getCertStorageCertsSize(SBPAdESNestedVars93 __,
		TElPDFPublicKeyRevocationInfo signerCertHolder, TElPDFPublicKeyRevocationInfo headersAndTimestamps) {
int result;
int size;
size = 0;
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
ocspFootprint = 0;
if (forArchival) {
	size = 128;
	ocspFootprint = 1;
	}
else
	size = 0;
if (useSignerCert)
	ocspFootprint = ocspFootprint + 1;
// ocspFootprint works as a multiplier. With both forArchival and useSignerCert set, a 1000-byte
// certificate adds (1000 + 32) * 2 = 2064. With neither set it is 0, so certificates, CRLs and
// OCSP responses add nothing, and the result is 0.
for (int i = 0, stop = ri.getCertificates().getCount() - 1; i <= stop; i++)
	size = (ri.getCertificates().getCertificate(i).getCertificateSize() + 32) * ocspFootprint + size;
for (int i = 0, stop = ri.getCRLCount() - 1; i <= stop; i++)
	size = (ri.getCRL(i).getCRLSize() + 32) * ocspFootprint + size;
if (ri.getOCSPResponseCount() > 0) {
	if (useSignerCert)
		size = size + 48;
	for (int i = 0, stop = ri.getOCSPResponseCount() - 1; i <= stop; i++) {
		byte[] ocspResponse = ri.getOCSPResponse(i);
		size = ((ocspResponse != null ? ocspResponse.length : 0) + 32) * ocspFootprint + size;
		}
	}
// Other revocation entries are counted only for the archival estimate.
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
		// The outer SEQUENCE holds [0] CRLs, [1] OCSP responses and [2] other entries, each as a
		// nested SEQUENCE. A branch is emitted only when either source has records of that kind.
		// Certificates are never written here, so certificates alone produce no attribute.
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
					revInfo.getCRL(i).saveToBuffer(encodedPart, lenRef);
					len = lenRef[0];
					// The first saveToBuffer call only reports the needed length in lenRef. The
					// buffer is sized to that length, the CRL is written into it, and then it is
					// trimmed to the length actually written. A CRL whose second save returns
					// nonzero is skipped silently.
					encodedPart = (byte[]) ArrayHelper.setLength(encodedPart, new byte[len], false, true);
					crl = revInfo.getCRL(i);
					lenRef = new int[]{len};
					if (crl.saveToBuffer(encodedPart, lenRef) != 0)
						continue;
					encodedPart = (byte[]) ArrayHelper.setLength(encodedPart, new byte[lenRef[0]], false, true);
					subSubItem = (TElASN1SimpleTag)(subtag.getField(subtag.addField(false)));
					subSubItem.setWriteHeader(false);
					// encodedPart is resized on every pass and released at the end, so each tag
					// gets its own copy rather than a reference to the shared buffer.
					subSubItem.setContent(SBUtils.cloneArray(encodedPart));
					}
				for (int i = 0, stop = headersAndTimestampsRevInfo.getCRLCount() - 1; i <= stop; i++) {
					// get required size first
					lenRef = new int[]{0};
					headersAndTimestampsRevInfo.getCRL(i).saveToBuffer(encodedPart, lenRef);
					len = lenRef[0];
					// Same two-pass sizing as the loop above, applied to the header and timestamp
					// CRLs.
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
					// Content is stored without a header of its own, so each converted OCSP
					// response is written into the sequence as raw bytes.
					subSubItem.setWriteHeader(false);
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
					// Each entry is a SEQUENCE holding an OBJECT IDENTIFIER (tag 6) followed by an
					// OCTET STRING (tag 4).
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
			revInfoArchival.saveToBuffer(bufRef, lenRef);
			len = lenRef[0];
			// The whole sequence is sized and then written with the same two-pass pattern. The
			// final setLength drops any unused tail.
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
	byte[][] releaseRef = {encodedPart};
	SBUtils.releaseArray(releaseRef);
}
}

public static final void addRevInfoToCMS(SBPAdESNestedVars97 __, TElPDFPublicKeyRevocationInfo ri, TElSignedCMSMessage cms) {
byte[] ocsp; ocsp = new byte[0];
int i;
try {
	// A null cms falls back to FCMS. Revocation values are marked included only when at least one
	// OCSP response is present, and each response is loaded into a slot newly added on signature
	// 0.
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
			cms.getSignature(0).getRevocationValues().getOCSPResponse(i).load(ocsp, 0, ocsp != null ? ocsp.length : 0);
			}
		}
} finally {
	byte[][] releaseRef = {ocsp};
	SBUtils.releaseArray(releaseRef);
}
}

}
