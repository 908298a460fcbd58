/*
 * Produces and checks CMS-based PDF signatures and RFC 3161 document timestamps, and manages the
 * certificates, CRLs and OCSP responses kept with them. Signing enters through signHash or
 * initiateAsyncSign and reaches internalSignHash. That method picks a signing certificate, can
 * validate its chain to gather revocation data, embeds that data in the CMS message or an archival
 * attribute, and serializes the message. Reading goes through loadCustomSignatureProps,
 * extractInfoFromVRI and loadCMS, which fill the shared FCMS message that validateHash,
 * updateSignature and the size estimate then rely on. updateSignature writes only revocation data
 * the document's DSS and VRI dictionaries lack, through appendRevocationInfoToDSS. The static
 * helpers receive nested-variable objects whose self or $self field points back to the handler.
 */
package obnorix.PDF.AdES;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;
import obnorix.Base.EElLicenseError;
import obnorix.Base.IntMath;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRDN;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDumper;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBInteger;
import obnorix.DC.TElDCParameters;
import obnorix.PDF.SBPDFCore;
import obnorix.PDF.EElPDFSecurityHandlerError;
import obnorix.PDF.EElPDFPublicKeySecurityHandlerError;
import obnorix.Base.BooleanAssignHelper;
import obnorix.PDF.SBPDFSecurity;
import obnorix.PDF.TElPDFDictionary;
import obnorix.PDF.TElPDFArray;
import obnorix.PDF.TElPDFDocument;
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
import obnorix.PDF.TElPDFRef;
import obnorix.PDF.TSBPDFPublicKeySignatureType;
import obnorix.PKI.SBCMS;
import obnorix.PKI.TElSignedCMSMessage;
import obnorix.PKI.TSBCMSRemoteSignCallback;

/*
 * PAdES public-key security handler: reads validation data from the document,
 * estimates the size of a signature, and exposes the handler's settings.
 */
public class TElPDFAdvancedPublicKeySecurityHandler  extends TElPDFPublicKeySecurityHandler 
{
	
	/**
	 * Each event wrapper is fired only when its method.method is non-null. The setters copy into
	 * these field objects with fpcDeepCopy and the getters return new wrappers, so the field
	 * objects themselves are never replaced.
	 */
	protected TSBPDFBeforeSignEvent FOnBeforeSign = new TSBPDFBeforeSignEvent();
	protected TSBPDFAfterSignEvent FOnAfterSign = new TSBPDFAfterSignEvent();
	/**
	 * Both are fired from collectSingleRevocationInfo. The prepared event may swap in its own
	 * validator. The finished event runs in a finally block with the chain result, so it also
	 * fires when validation threw.
	 */
	protected TSBPDFCertValidatorPreparedEvent FOnCertValidatorPrepared = new TSBPDFCertValidatorPreparedEvent();
	protected TSBPDFCertValidatorFinishedEvent FOnCertValidatorFinished = new TSBPDFCertValidatorFinishedEvent();
  // -- fields --
	protected TElSignedCMSMessage FCMS;
	// if CMS loaded or not
	protected boolean FCMSLoaded;
	/**
	 * FCMSStream holds the first ASN.1 element of the signature and FCMSDataStream the detached
	 * content. loadCMS rewrites both before opening FCMS over them, and reset truncates both to
	 * zero length.
	 */
	protected TElMemoryStream FCMSStream;
	protected TElMemoryStream FCMSDataStream;
   /**
    *
    * Describes the result of signature validation.
    *
    */
    // contains validation details collected during CMS signature validation
	protected TSBCMSAdvancedSignatureValidity FValidationDetails;
   /**
    *
    * Collected certificate and revocation information is stored in this property.
    *
    */
	// revocation info collected for signature
	protected obnorix.PDF.TElPDFPublicKeyRevocationInfo FCollectedRevocationInfo;
	// if set, this revocation info is used
	protected obnorix.PDF.TElPDFPublicKeyRevocationInfo FCustomRevocationInfo;
	// if true then revocation data is automatically collected for produced signatures
	protected boolean FAutoCollectRevocationInfo;
	// if true then collected verification data is not cleared before every signature creation
	protected boolean FReuseCollectedRevocationInfo;
	// if true then revinfo for timestamps is collected too
	protected boolean FCollectRevInfoForTimestamps;
	/**
	 * Passed to the certificate validator in collectSingleRevocationInfo. initialize and reset set
	 * it to false.
	 */
	protected boolean FOfflineMode;
	/**
	 * These three are filled by extractInfoFromVRI from this signature's VRI entry. FVRITime is
	 * set only when the entry has no TS timestamp. FVRIRevocationInfo stays null until the first
	 * matching entry is found.
	 */
	protected Date FVRITime;
	protected obnorix.Base.TElClientTSPInfo FVRITimestamp;
	protected obnorix.PDF.TElPDFPublicKeyRevocationInfo FVRIRevocationInfo;
	/**
	 * Filled by loadTimestamp when the subfilter is ETSI.RFC3161. validateHash then compares its
	 * hashed data with the document hash.
	 */
	protected obnorix.Base.TElClientTSPInfo FDocTimestamp;
   /**
    *
    * Specifies if revocation information is also read from the basic signature when an advanced signature is validated.
    *
    */
	protected boolean FIncludeRevocationInfoToAdbeAttribute;
	/**
	 * When true, a passing cryptographic check in validateHash is followed by chain validation and
	 * revocation collection, and a chain failure turns the result false.
	 */
	protected boolean FDeepValidation;
	/**
	 * Passed as the complete-chain flag of the validator's validate call in
	 * collectSingleRevocationInfo.
	 */
	protected boolean FForceCompleteChainValidation;
   /**
    *
    * Contains information about the error that happened during signature validation.
    *
    */
	protected String FValidationMessage;
    // moment of validation
	protected Date FValidationMoment;
	/**
	 * When set, signing sends the hash to OnRemoteSign instead of using a local private key. The
	 * certificate index then comes from FRemoteSigningParams, or is 0 when those are null.
	 */
	protected boolean FRemoteSigningMode;
	/**
	 * FAsyncSignPars, FAsyncSignMethod and FAsyncSignData are stored by initiateAsyncSign for
	 * internalSignHash to use. FAsyncState receives the state produced by the asynchronous
	 * initiation and is handed back to the caller.
	 */
	protected TElDCParameters FAsyncSignPars;
	protected TElRemoteSigningParams FRemoteSigningParams;
	protected obnorix.Base.TElDCAsyncState FAsyncState;
	protected TSBDCAsyncSignMethod FAsyncSignMethod;
	protected byte[] FAsyncSignData;
	/**
	 * Bit set of SBPAdES.po* flags, each tested with its own mask (DSS compression, VRI creation,
	 * PDF/A size limit and others). initialize and reset both set it to poCompressDSS alone.
	 */
	protected int FPAdESOptions;
	protected obnorix.PDF.AdES.TSBPAdESExtensionIdentifierMode FExtensionIdentifierMode;
	protected obnorix.PDF.AdES.TSBPAdESSignatureType FPAdESSignatureType;
	protected obnorix.PDF.AdES.TSBPDFRemoteSignEvent FOnRemoteSign = new obnorix.PDF.AdES.TSBPDFRemoteSignEvent();
	/**
	 * Returned unchanged by getEstimatedSignatureSize when the estimation strategy has ordinal 3.
	 * Default 0.
	 */
	protected int FPredefinedSignatureSize;
	protected obnorix.PDF.AdES.TSBPAdESSignatureSizeEstimationStrategy FSignatureSizeEstimationStrategy;
   /**
    *
    * Specifies if the signature is expected to include the original signed content.
    *
    */
	protected boolean FLegacyNonDetachedSig;
	/**
	 * When true, collectSingleRevocationInfo neither throws on a failed chain nor rethrows
	 * validator exceptions that the default exception handler lets pass.
	 */
	protected boolean FIgnoreChainValidationErrors;
	
	/**
	 * Accepts exactly the five subfilter values that loadCustomSignatureProps maps to a signature
	 * type. Any other value returns false, including a different letter case, since equals is
	 * case-sensitive. Both lists must change together.
	 */
	@Override
	public boolean isSignatureFormatSupported(String aFormat)
	{
		return (aFormat.equals("adbe.pkcs7.detached")) || (aFormat.equals("ETSI.CAdES.detached")) || (aFormat.equals("ETSI.RFC3161")) || (aFormat.equals("adbe.pkcs7.sha1")) || (aFormat.equals("PBAD.PAdES"));
	}

	/**
	 * Target of the TSBCMSRemoteSignCallback that internalSignHash builds by method name and
	 * parameter types, so the name and signature must stay as they are. It always returns true.
	 * aDocSig[0] receives the OnRemoteSign result for the hash only when a handler is assigned;
	 * otherwise the caller's value is left in place.
	 */
	public final boolean remoteSignCallback(DestructibleObject aSender, DestructibleObject aSecondPart, byte[] aDocHash, byte[][] aDocSig)
	{
		boolean result = true;
		if (FOnRemoteSign.method.method != null)
		{
			(aDocSig)[0] = (byte[])(FOnRemoteSign.invoke(this, aDocHash));
		}
		return result;
	}

	/**
	 * Adds revocation data the document lacks and never produces new signature bytes, so it always
	 * returns an empty array. The DSS is reloaded and the VRI entry reread before picking, so
	 * pickMissingRevocationInfo compares against the current DSS. aNeedRepeat becomes true only
	 * when appendRevocationInfoToDSS wrote something; aStop always stays false.
	 */
	@Override
	public byte[] updateSignature(TSBBoolean aStop, TSBBoolean aNeedRepeat)
	{
		byte[] result;
		result = new byte[0];
		FPDFFile = FDocument.getPDFFile();
		// default values
		BooleanAssignHelper.assignBooleans(false, aStop, false, aNeedRepeat);
		// A signature not yet loaded is opened here without content bytes. loadCMS then opens FCMS
		// with no data stream, which is enough to read certificates and timestamps.
		if (!(FCMSLoaded))
			loadCMS(null, 0, 0);
		FDocument.reloadRevocationInfoFromDSS();
		extractInfoFromVRI();
		//DSS contains cert chains and CRLs/OCSP responses from previous signature
		// we need to collect only missing items to this DSS
		if (FAutoCollectRevocationInfo)
			validateChainAndCollectRevocationInfo(null);
		// The temporary set receives only the items missing from the DSS. It is freed on every
		// path, including when appending throws.
		TElPDFPublicKeyRevocationInfo RevInfoToAdd = new TElPDFPublicKeyRevocationInfo();
		try
		{
			pickMissingRevocationInfo(RevInfoToAdd);
			if (appendRevocationInfoToDSS(RevInfoToAdd, FCollectedRevocationInfo))
				TSBBoolean.assign(true).fpcDeepCopy(aNeedRepeat);
		}
		finally
		{
			Object[] freeRef = new Object[]{RevInfoToAdd};
			SBUtils.freeAndNil(freeRef);
			RevInfoToAdd = ((TElPDFPublicKeyRevocationInfo)freeRef[0]);
		}
		return result;
	}
	
	/**
	 * Walks up the parent chain from aObject to the first enclosing indirect object and calls
	 * xrefAdd on it, the same step appendRevocationInfoToDSS takes for dictionaries it changes
	 * directly. A null parent, or an object that is its own parent, ends the walk without marking
	 * anything. The o argument is not used.
	 */
	static final public void updateUpperIndirect(PAdESAppendRevocationInfoToDSSNestedVars o, TElPDFObject aObject)
	{
		TElPDFObject Curr = null;
		Curr = aObject;
		while (Curr != null)
		{
			if (Curr instanceof TElPDFIndirect)
			{
				((TElPDFIndirect)Curr).xrefAdd();
				break;
			}
			if (Curr.getParent() == Curr)
				break;
			else
				Curr = Curr.getParent();
		}
	}
	
	/**
	 * Certificates and OCSP responses from aRevInfo go straight to the validator. CRLs go into
	 * aCRLStorage, which the caller hands to the validator in one call afterwards. A null aRevInfo
	 * adds nothing.
	 */
	static final public void addRevocationInfoToValidator(RevocationCollectionState o, TElPDFPublicKeyRevocationInfo aRevInfo, TElX509CertificateValidator aValidator, obnorix.Base.TElMemoryCRLStorage aCRLStorage)
	{
		if (aRevInfo != null)
		{
    // copying the certificates, CRLs and OCSPs from DSS to our validator
			aValidator.addKnownCertificates(aRevInfo.getCertificates());
			for (int i = 0, last = aRevInfo.getCRLCount() - 1; i <= last; i++)
				aCRLStorage.add(aRevInfo.getCRL(i));
			// One response object is reused: it is reloaded from each stored encoding in turn and
			// freed once after the loop, even when a load throws.
			TElOCSPResponse Resp = null;
			Resp = new obnorix.Base.TElOCSPResponse();
			try
			{
				for (int i = 0, last = aRevInfo.getOCSPResponseCount() - 1; i <= last; i++)
				{
					// A response that fails to load is skipped unless the default exception
					// handler asks for a rethrow, so one malformed entry does not stop the
					// remaining ones.
					try
					{
						byte[] Resp_data = null;
						Resp_data = aRevInfo.getOCSPResponse(i);
						Resp.load(Resp_data, 0, Resp_data != null ? ((int)Resp_data.length) : ((int)0));
						aValidator.addKnownOCSPResponses(Resp);
					}
					catch (Exception E)
					{
						// adding bad ocsp response. never mind
						if (obnorix.Base.SBBaseClasses.defaultExceptionHandler(E, o.self.getInternalObjectID()))
							throw E;
					}
				}
			}
			finally
			{
				Object[] freeRef = new Object[]{Resp};
				obnorix.Base.SBUtils.freeAndNil(freeRef);
				Resp = ((obnorix.Base.TElOCSPResponse)freeRef[0]);
			}
		}
	}
	
	/**
	 * Forwards validator, certificate, validity and reason to OnCertValidatorFinished when a
	 * handler is assigned; otherwise it does nothing.
	 */
	static final public void doCertValidatorFinished(RevocationCollectionState o, TElX509CertificateValidator aSender, TElX509Certificate aCertificate, TSBCertificateValidity aValidity, int aValidationResult)
	{
		if (o.self.FOnCertValidatorFinished.method.method != null)
		{
			o.self.FOnCertValidatorFinished.invoke(o.self, aSender, aCertificate, aValidity, aValidationResult);
		}
	}
	
	/**
	 * aReset is set to true first, meaning the caller still owns the validator and must free it.
	 * If OnCertValidatorPrepared returns a different validator, the default one is freed and
	 * aValidator[0] is replaced. aReset then becomes false, so the caller does not free the
	 * returned validator. Returning the same instance keeps ownership with the caller.
	 */
	static final public void doCertValidatorPrepared(RevocationCollectionState o, TElX509CertificateValidator[] aValidator, TElX509Certificate aCertificate, TSBBoolean aReset)
	{
		TElX509CertificateValidator DefaultValidatorUsed;
		TSBBoolean.assign(true).fpcDeepCopy(aReset);
		DefaultValidatorUsed = aValidator[0];
		if (o.self.FOnCertValidatorPrepared.method.method != null)
		{
			TElX509CertificateValidator NewValidator = o.self.FOnCertValidatorPrepared.invoke(o.self, DefaultValidatorUsed, aCertificate);
			if (aValidator[0] != NewValidator)
			{
				// the handler supplied another validator, the current one is released
				Object[] freeRef = new Object[]{aValidator[0]};
				SBUtils.freeAndNil(freeRef);
				aValidator[0] = ((TElX509CertificateValidator)freeRef[0]);
				aValidator[0] = NewValidator;
				TSBBoolean.assign(false).fpcDeepCopy(aReset);
			}
		}
	}
	
	/**
	 * Adds the certificate size plus 32 bytes for each handler certificate found in neither
	 * revocation set. Example: storage certificates of 1200 and 900 bytes, with the second already
	 * in aDocVRIData, give 1232. A null storage gives 0.
	 */
	static final public int getCertStorageCertsSize(PAdESGetEstimatedSignatureSizeNestedVars o, TElPDFPublicKeyRevocationInfo aCMSVRIData, TElPDFPublicKeyRevocationInfo aDocVRIData)
	{
		int result = 0;
		if (o.$self.getCertStorage() != null)
		{
			for (int i = 0, last = o.$self.getCertStorage().getCount() - 1; i <= last; i++)
				if ((aCMSVRIData.getCertificates().indexOf(o.$self.getCertStorage().getCertificate(i)) < 0) && (aDocVRIData.getCertificates().indexOf(o.$self.getCertStorage().getCertificate(i)) < 0))
					result = result + (o.$self.getCertStorage().getCertificate(i).getCertificateSize() + 32);
		}
		return result;
	}
	
	/**
	 * Estimates bytes for a revocation set by counting each item once per place it is referenced.
	 * aIncludeOtherInfo adds a 128-byte base, one reference per item, and each other info's OID
	 * plus value plus 32. aVRIEntryFullSize adds one more reference, and 48 bytes when OCSP
	 * responses exist. Example with both true, one 1000-byte certificate and one 1500-byte OCSP
	 * response: 128 + 2*1032 + 48 + 2*1532 = 5304. With both false every count is zero and the
	 * result is 0.
	 */
	static final public int getRevInfoSize(PAdESGetEstimatedSignatureSizeNestedVars o, TElPDFPublicKeyRevocationInfo aRevInfo, boolean aVRIEntryFullSize, boolean aIncludeOtherInfo)
	{
		int result = 0;
		
		int RefCertCnt = 0;
		int RefRevInfoCnt = 0;
		if (aIncludeOtherInfo)
		{
			result = 128;
			RefCertCnt = 1;
			RefRevInfoCnt = 1;
		}
		else
		{
			RefCertCnt = 0;
			RefRevInfoCnt = 0;
		}
		if (aVRIEntryFullSize)
		{
			RefCertCnt++;
			RefRevInfoCnt++;
		}
		// every item is counted once per reference, with 32 bytes of overhead
		for (int i = 0, last = aRevInfo.getCertificates().getCount() - 1; i <= last; i++)
			result = result + RefCertCnt * (aRevInfo.getCertificates().getCertificate(i).getCertificateSize() + 32);
		for (int i = 0, last = aRevInfo.getCRLCount() - 1; i <= last; i++)
			result = result + RefRevInfoCnt * (aRevInfo.getCRL(i).getCRLSize() + 32);
		
		if (aRevInfo.getOCSPResponseCount() > 0)
		{
			if (aVRIEntryFullSize)
				result = result + 48;
			for (int i = 0, last = aRevInfo.getOCSPResponseCount() - 1; i <= last; i++)
			{
				byte[] resp_data = null;
				resp_data = aRevInfo.getOCSPResponse(i);
				result = result + RefRevInfoCnt * ((resp_data != null ? resp_data.length : 0) + 32);
			}
		}
		if (aIncludeOtherInfo)
			for (int i = 0, last = aRevInfo.getOtherInfo().getCount() - 1; i <= last; i++)
			{
				byte[] other_value = null;
				other_value = aRevInfo.getOtherInfo().getValue(i);
				byte[] other_oid = null;
				other_oid = aRevInfo.getOtherInfo().getOID(i);
				// sumFour adds its four arguments: OID length, value length, 32 bytes of overhead
				// and the running total.
				result = IntMath.sumFour((other_oid != null ? ((int)other_oid.length) : ((int)0)), (other_value != null ? ((int)other_value.length) : ((int)0)), 32, result);
			}
		
		return result;
	}
	
	/**
	 * Encodes the CRLs, OCSP responses and other infos of both sets into one ASN.1 SEQUENCE and
	 * appends it to signature 0 as a new custom signed attribute with OID
	 * SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL. Certificates are not encoded, so sets holding only
	 * certificates add no attribute. Each call grows the attribute list by one, even if such an
	 * attribute already exists.
	 */
	static final public void addRevInfoToAdbeRevInfoArchivalAttribute(PAdESInternalSignHashNestedVars o, TElPDFPublicKeyRevocationInfo aDocrl, TElPDFPublicKeyRevocationInfo aDoccrl)
	{
		byte[] full_data = new byte[0];
		try
		{
			TElASN1ConstrainedTag main_seq = null;
			if ((aDocrl.getCRLCount() > 0) || (aDocrl.getOCSPResponseCount() > 0) || (aDocrl.getOtherInfo().getCount() > 0) || (aDoccrl.getCRLCount() > 0) || (aDoccrl.getOCSPResponseCount() > 0) || (aDoccrl.getOtherInfo().getCount() > 0))
			{
				main_seq = obnorix.Base.TElASN1ConstrainedTag.createInstance();
				try
				{
					// 0x30 (48) is the ASN.1 universal constructed SEQUENCE tag. 0xa0, 0xa1 and
					// 0xa2 are constructed context-specific tags [0], [1] and [2], holding CRLs,
					// OCSP responses and other infos.
					main_seq.setTagId((byte)48);
					if ((aDocrl.getCRLCount() > 0) || (aDoccrl.getCRLCount() > 0))
					{
						TElASN1ConstrainedTag revocationarr = null;
						revocationarr = (TElASN1ConstrainedTag)(main_seq.getField(main_seq.addField(true)));
						revocationarr.setTagId((byte)0xa0);
						TElASN1ConstrainedTag crls = null;
						crls = (TElASN1ConstrainedTag)(revocationarr.getField(revocationarr.addField(true)));
						crls.setTagId((byte)48);
						for (int i = 0, last = aDocrl.getCRLCount() - 1; i <= last; i++)
						{
							int rawCrlLen = 0;
							// the first pass obtains the required buffer size
							TElAbstractCRL sizedCrl = aDocrl.getCRL(i);
							int[] sizeRef = new int[]{rawCrlLen};
							sizedCrl.saveToBuffer(full_data, sizeRef);
							rawCrlLen = sizeRef[0];
							full_data = (byte[])ArrayHelper.assignArray(full_data, new byte[rawCrlLen], false, true);
							int[] savedSizeRef = new int[]{rawCrlLen};
							// A CRL is embedded only when its second save returns 0. The buffer is
							// then trimmed to the reported length, and the tag is written without
							// a header, so the saved bytes are emitted as they are, with no extra
							// tag and length around them.
							int saveResult = aDocrl.getCRL(i).saveToBuffer(full_data, savedSizeRef);
							rawCrlLen = savedSizeRef[0];
							if (saveResult == 0)
							{
								full_data = (byte[])ArrayHelper.assignArray(full_data, new byte[rawCrlLen], false, true);
								TElASN1SimpleTag crl = null;
								crl = (TElASN1SimpleTag)(crls.getField(crls.addField(false)));
								crl.setWriteHeader(false);
								// The content is cloned because full_data is reused for the next
								// item and released at the end.
								crl.setContent(obnorix.Base.SBBufferUtils.cloneArray(full_data));
							}
						}
						for (int i = 0, last = aDoccrl.getCRLCount() - 1; i <= last; i++)
						{
							int rawCrlLen_2 = 0;
							// Same two-pass save for the second set, so its CRLs follow the first
							// set's CRLs inside the same [0] SEQUENCE.
							TElAbstractCRL sizedCrl = aDoccrl.getCRL(i);
							int[] sizeRef = new int[]{rawCrlLen_2};
							sizedCrl.saveToBuffer(full_data, sizeRef);
							rawCrlLen_2 = sizeRef[0];
							full_data = (byte[])ArrayHelper.assignArray(full_data, new byte[rawCrlLen_2], false, true);
							int[] savedSizeRef = new int[]{rawCrlLen_2};
							int saveResult = aDoccrl.getCRL(i).saveToBuffer(full_data, savedSizeRef);
							rawCrlLen_2 = savedSizeRef[0];
							if (saveResult == 0)
							{
								full_data = (byte[])ArrayHelper.assignArray(full_data, new byte[rawCrlLen_2], false, true);
								TElASN1SimpleTag crl_2 = null;
								crl_2 = (TElASN1SimpleTag)(crls.getField(crls.addField(false)));
								crl_2.setWriteHeader(false);
								crl_2.setContent(obnorix.Base.SBBufferUtils.cloneArray(full_data));
							}
						}
					}
					if ((aDocrl.getOCSPResponseCount() > 0) || (aDoccrl.getOCSPResponseCount() > 0))
					{
						TElASN1ConstrainedTag revocationarr_2 = null;
						revocationarr_2 = (TElASN1ConstrainedTag)(main_seq.getField(main_seq.addField(true)));
						revocationarr_2.setTagId((byte)0xa1);
						TElASN1ConstrainedTag ocsps = null;
						ocsps = (TElASN1ConstrainedTag)(revocationarr_2.getField(revocationarr_2.addField(true)));
						ocsps.setTagId((byte)48);
						for (int i = 0, last = aDocrl.getOCSPResponseCount() - 1; i <= last; i++)
						{
							TElASN1SimpleTag ocsp = null;
							ocsp = (TElASN1SimpleTag)(ocsps.getField(ocsps.addField(false)));
							ocsp.setWriteHeader(false);
							// Each OCSP response is expanded to its full encoding by
							// convertToFullResponse, which falls back to the stored bytes when
							// parsing fails. Both sets share one [1] SEQUENCE, first set first.
							ocsp.setContent(convertToFullResponse(o, aDocrl.getOCSPResponse(i)));
						}
						for (int i = 0, last = aDoccrl.getOCSPResponseCount() - 1; i <= last; i++)
						{
							TElASN1SimpleTag ocsp_2 = null;
							ocsp_2 = (TElASN1SimpleTag)(ocsps.getField(ocsps.addField(false)));
							ocsp_2.setWriteHeader(false);
							ocsp_2.setContent(convertToFullResponse(o, aDoccrl.getOCSPResponse(i)));
						}
					}
					if ((aDocrl.getOtherInfo().getCount() > 0) || (aDoccrl.getOtherInfo().getCount() > 0))
					{
						TElASN1ConstrainedTag otherinfos = null;
						otherinfos = (TElASN1ConstrainedTag)(main_seq.getField(main_seq.addField(true)));
						otherinfos.setTagId((byte)0xa2);
						TElASN1ConstrainedTag rev = null;
						rev = (TElASN1ConstrainedTag)(otherinfos.getField(otherinfos.addField(true)));
						rev.setTagId((byte)48);
						for (int i = 0, last = aDocrl.getOtherInfo().getCount() - 1; i <= last; i++)
						{
							// Each other info becomes a SEQUENCE of an OBJECT IDENTIFIER (tag 6)
							// and an OCTET STRING (tag 4), holding the stored OID bytes and value
							// bytes unchanged.
							TElASN1ConstrainedTag otherinfo = null;
							otherinfo = (TElASN1ConstrainedTag)(rev.getField(rev.addField(true)));
							otherinfo.setTagId((byte)48);
							TElASN1SimpleTag oid = null;
							oid = (TElASN1SimpleTag)(otherinfo.getField(otherinfo.addField(false)));
							oid.setTagId((byte)6);
							oid.setContent(aDocrl.getOtherInfo().getOID(i));
							TElASN1SimpleTag Value = null;
							Value = (TElASN1SimpleTag)(otherinfo.getField(otherinfo.addField(false)));
							Value.setTagId((byte)4);
							Value.setContent(aDocrl.getOtherInfo().getValue(i));
						}
						for (int i = 0, last = aDoccrl.getOtherInfo().getCount() - 1; i <= last; i++)
						{
							TElASN1ConstrainedTag otherinfo_2 = null;
							otherinfo_2 = (TElASN1ConstrainedTag)(rev.getField(rev.addField(true)));
							otherinfo_2.setTagId((byte)48);
							TElASN1SimpleTag oid_2 = null;
							oid_2 = (TElASN1SimpleTag)(otherinfo_2.getField(otherinfo_2.addField(false)));
							oid_2.setTagId((byte)6);
							oid_2.setContent(aDoccrl.getOtherInfo().getOID(i));
							TElASN1SimpleTag Value_2 = null;
							Value_2 = (TElASN1SimpleTag)(otherinfo_2.getField(otherinfo_2.addField(false)));
							Value_2.setTagId((byte)4);
							Value_2.setContent(aDoccrl.getOtherInfo().getValue(i));
						}
					}
					// The whole SEQUENCE is saved twice. The first call reports the size, the
					// second fills a buffer of that size, and the result is trimmed to the
					// reported length.
					int rawSeqLen = 0;
					byte[][] bufferRef = new byte[][]{full_data};
					int[] sizeRef = new int[]{rawSeqLen};
					main_seq.saveToBuffer(bufferRef, sizeRef);
					full_data = bufferRef[0];
					rawSeqLen = sizeRef[0];
					full_data = (byte[])ArrayHelper.assignArray(full_data, new byte[rawSeqLen], false, true);
					byte[][] savedBufferRef = new byte[][]{full_data};
					int[] savedSizeRef = new int[]{rawSeqLen};
					main_seq.saveToBuffer(savedBufferRef, savedSizeRef);
					full_data = savedBufferRef[0];
					rawSeqLen = savedSizeRef[0];
					full_data = (byte[])ArrayHelper.assignArray(full_data, new byte[rawSeqLen], false, true);
				}
				finally
				{
					Object[] freeRef = new Object[]{main_seq};
					obnorix.Base.SBUtils.freeAndNil(freeRef);
					main_seq = ((obnorix.Base.TElASN1ConstrainedTag)freeRef[0]);
				}
				
				// Runs after the ASN.1 tree is freed, so only the encoded bytes in full_data
				// remain. The attribute list grows by one, and the new slot gets the OID and the
				// SEQUENCE as its single value.
				int CurrIdx = 0;
				CurrIdx = o.$self.FCMS.getSignature(0).getCustomSignedAttributes().getCount();
				o.$self.FCMS.getSignature(0).getCustomSignedAttributes().setCount(CurrIdx + 1);
				o.$self.FCMS.getSignature(0).getCustomSignedAttributes().setAttribute(CurrIdx, TByteArrayConst.assign_2(SBPDFSecurity.SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL));
				o.$self.FCMS.getSignature(0).getCustomSignedAttributes().getValue(CurrIdx).add(full_data);
			}
		}
		finally
		{
			// full_data is released on every path, including when there is no revocation item and
			// no attribute is added.
			byte[][] releaseRef = new byte[][]{full_data};
			obnorix.Base.SBUtils.releaseArray(releaseRef);
			full_data = ((byte[])releaseRef[0]);
		}
	}
	
	/**
	 * Runs the typed-constant initializer once when the class loads. The initializer's body is
	 * empty.
	 */
	static 
	{
		fpc_init_typed_consts_helper();
	}
  // -- nested classes --
  // Calls the virtual class constructor looked up by name
  public static final class CreateHandlerInvoker extends VirtualClassMethodInvoker {
    public CreateHandlerInvoker(MethodRecord record) {
      super(record);
    }

    public CreateHandlerInvoker(Object target, String methodName, Class[] paramTypes) {
      super(target, methodName, paramTypes);
    }

    public CreateHandlerInvoker() {
    }

    /**
     * Calls the bound method with no arguments and casts whatever it returns to the handler type.
     * A result of another type raises ClassCastException.
     */
    public final TElPDFAdvancedPublicKeySecurityHandler invoke() {
      return (TElPDFAdvancedPublicKeySecurityHandler) invokeObjectFunc(new Object[0]);
    }
  }

  // -- nested routines --
  public static final void addRevInfoToCMS(PAdESInternalSignHashNestedVars scope, TElPDFPublicKeyRevocationInfo revInfo, TElSignedCMSMessage signature) {
        byte[] b = new byte[0];
        try
        {
           // A null signature means the handler's own FCMS. internalSignHash passes a parsed
           // timestamp reply here instead when the timestamp's revocation data must go into that
           // reply.
           if (signature == null) signature = scope.$self.FCMS;
  
           b = new byte[0];
           {
              // These while loops are counted loops: i starts at -1, is incremented before use and
              // stops after reaching stop. An empty list gives stop = -1 and skips the body
              // entirely.
              int stop = revInfo.getCertificates().getCount() - 1;
              if (stop >= 0)
              {
                 int i = 0-1;
                 while (true)
                 {
                    // Add every certificate from the list
                    ++i;
                    // Certificates go into the message's certificate store, added with false as
                    // the second argument, and CRLs go into its CRL store. OCSP responses go only
                    // into the revocation values of signature 0.
                    signature.getCertificates().add(revInfo.getCertificates().getCertificate(i), false);
                    if (!(stop > i)) break;
                 }
              }
           }
  
           {
              int stop = revInfo.getCRLCount() - 1;
              if (stop >= 0)
              {
                 int i = 0 - 1;
                 while (true)
                 {
                    // Add every crl from the list
                    ++i;
                    signature.getCRLs().add(revInfo.getCRL(i));
                    if (!(stop > i)) break;
                 }
              }
           }
  
           if (revInfo.getOCSPResponseCount() > 0)
           {
              // Add every OCSP from the list
              signature.getSignature(0).getRevocationValues().setIncluded(true);
              {
                 int index;
                 int stop = revInfo.getOCSPResponseCount() - 1;
                 if (stop >= 0)
                 {
                    int i = 0 - 1;
                    while (true)
                    {
                       ++i;
                       // Each response gets a fresh slot from addOCSPResponse and is loaded from
                       // the stored bytes. Existing entries are not compared first.
                       index = signature.getSignature(0).getRevocationValues().addOCSPResponse();
                       b = revInfo.getOCSPResponse(i);
                       signature.getSignature(0).getRevocationValues().getOCSPResponse(index).load(b, 0, (b != null ? b.length : 0));
                       if (!(stop > i)) break;
                    }
                 }
              }
           }
        }
        finally
        {
           byte[][] bRef = new byte[1][];
           ArrayHelper.initArray(bRef, 0);
           bRef[0] = b;
           SBUtils.releaseArray(bRef);
        }
     }

    /**
     * Returns the response re-encoded by saveFull. The first call, with an empty buffer and zero
     * length, sizes the buffer; the second fills it. If loading or saving throws, the exception is
     * logged at debug level when a dumper with a non-zero level exists, and a copy of the original
     * bytes is returned. A bad response is therefore still embedded unchanged.
     */
    public static final byte[] convertToFullResponse(PAdESInternalSignHashNestedVars scope, byte[] b) {
        byte[] result;
        TSBInteger n = new TSBInteger();
        byte[] r;
        try
        {
           TElOCSPResponse response = new TElOCSPResponse();
           try
           {
              response.load(b, 0, (b != null ? b.length : 0));
              r = SBUtils.emptyArray();
              TSBInteger.assign(0).fpcDeepCopy(n);
              response.saveFull(r, 0, n);
  
              r = (byte[]) ArrayHelper.setLength(r, new byte[TSBInteger.assign(n)], false, true);
              response.saveFull(r, 0, n);
  
              result = (byte[]) ArrayHelper.setLength(r, new byte[TSBInteger.assign(n)], false, true);
           }
           finally
           {
              Object responseRef[] = new Object[] {response};
              SBUtils.freeAndNil(responseRef);
              response = (TElOCSPResponse) responseRef[0];
           }
        }
        catch (java.lang.Exception e)
        {
           TElDumper dumper = SBDumper.Dumper;
           if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
              SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, scope.$self.getInternalObjectID(), "PKIPDF", "SBPAdES", "TElPDFAdvancedPublicKeySecurityHandler", "InternalSignHash", e);
  
           result = obnorix.Base.SBBufferUtils.cloneArray(b);
        }
        return result;
     }

    /**
     * Fired after the CMS signature is created or its asynchronous signing initiated, and before
     * the message is serialized.
     */
    public static final void doAfterSign(PAdESInternalSignHashNestedVars scope, TElSignedCMSMessage cms) {
        if (scope.$self.FOnAfterSign.method.method != null) scope.$self.FOnAfterSign.invoke(scope.$self, cms);
     }

    /**
     * Fired after content, digest algorithm and options are set on FCMS but before signing, so a
     * handler receives the fully configured message.
     */
    public static final void doBeforeSign(PAdESInternalSignHashNestedVars scope, TElSignedCMSMessage cms) {
        if (scope.$self.FOnBeforeSign.method.method != null) scope.$self.FOnBeforeSign.invoke(scope.$self, cms);
     }

    /**
     * Replaces the stream content and rewinds it to position 0, so FCMS.open reads from the start
     * even when the stream held earlier data.
     */
    public static final void writeContentToStream(PAdESLoadCMSNestedVars scope, byte[] content, int offset, int contentLen, TElMemoryStream stream) {
        stream.setLength(0L);
        stream.write(content, offset, contentLen);
        stream.setPosition(0L);
     }

    /**
     * Parses the first complete ASN.1 element of FSignature as the document timestamp token; bytes
     * after that element are not passed on. A parse position of -1 or a non-zero parseCMS result
     * raises an error. On success the token's hash algorithm becomes FHashAlgorithm, which loadCMS
     * leaves untouched for document timestamps.
     */
    public static final void loadTimestamp(PAdESLoadCustomSignaturePropsNestedVars scope) {
        TElASN1ConstrainedTag tag = null;
        int parsedPos;
        int r;
        byte[] buf = new byte[0];
        try
        {
           tag = TElASN1ConstrainedTag.createInstance();
           try
           {
              // Only the element's encoded length is needed, so the parsed tag is freed right
              // after.
              parsedPos = tag.loadFromBufferSingle(scope.$self.FSignature);
              if (parsedPos == -1)
                 throw new EElPDFAdvancedPublicKeySecurityHandlerError(721199, "Invalid PKCS#7 data");
           }
           finally
           {
              Object tagRef[] = new Object[] {tag};
              SBUtils.freeAndNil(tagRef);
              tag = (TElASN1ConstrainedTag) tagRef[0];
           }
  
           buf = (byte[]) ArrayHelper.setLength(buf, new byte[parsedPos], false, true);
           SBBufferUtils.sbMove(scope.$self.FSignature, 0, buf, 0, parsedPos);
  
           r = scope.$self.FDocTimestamp.parseCMS(buf);
           if (r != 0)
              throw new EElPDFAdvancedPublicKeySecurityHandlerError(721414, r, "Invalid TSP data");
  
           r = scope.$self.FDocTimestamp.getHashAlgorithm();
           scope.$self.FHashAlgorithm = r;
        }
        finally
        {
           byte[][] bufRef = new byte[1][];
           ArrayHelper.initArray(bufRef, 0);
           bufRef[0] = buf;
           SBUtils.releaseArray(bufRef);
        }
     }

    /**
     * Writes one developer-extension entry into the catalog's Extensions dictionary held in
     * scope.Exts. An existing entry with keepExisting true is left as it is. Otherwise BaseVersion
     * and ExtensionLevel are set on the existing entry, or on a new dictionary that is added under
     * name only when created here. Existing name and number objects are updated in place; missing
     * ones, or ones of another type, are written with the add helpers.
     */
    public static final void addExtension(PAdESSaveCustomSignaturePropsNestedVars scope, String name, String version, int level, boolean keepExisting) {
        boolean createdDict;
        TElPDFDictionary dict;
  
        createdDict = false;
        dict = SBPDFCore.getDictionaryObjectFromDictionary(scope.Exts, name, false);
  
        if ((dict == null) || !keepExisting)
        {
           // no such extension found, create a new one
           if (dict == null)
           {
              dict = new TElPDFDictionary(scope.$self.FPDFFile);
              createdDict = true;
              dict.setRender(true);
           }
  
           scope.Obj = dict.getItemByName(SBUtils.bytesOfString("BaseVersion"));
           if ((scope.Obj == null) || !(scope.Obj instanceof TElPDFName))
              SBPDFCore.addNameObjectToDictionary(dict, "BaseVersion", version);
           else
              ((TElPDFName)scope.Obj).setName(version);
  
           scope.Obj = dict.getItemByName(SBUtils.bytesOfString("ExtensionLevel"));
           if ((scope.Obj == null) || !(scope.Obj instanceof TElPDFReal))
              SBPDFCore.addIntObjectToDictionary(dict, "ExtensionLevel", level);
           else
              ((TElPDFReal)scope.Obj).setIntValue(level);
  
           if (createdDict)
              scope.Exts.add(name, dict);
        }
     }

    /**
     * Checks the signing-certificate attribute of signature 0 against the certificate that
     * produced it. Returns false when that certificate is not in the message or the attribute has
     * no certificate IDs. When the first ID names an issuer, both the serial number and the
     * directory-name issuer must match. Finally the certificate's binary encoding is hashed with
     * the ID's algorithm; only a hash equal to the stored one returns true.
     */
    public static final boolean checkSigningCertificate(PAdESValidateHashNestedVars scope) {
        boolean result;
        TElCMSSignerIdentifier certID = null;
        TElHashFunction IID = null;
        byte[] hash = new byte[0];
        try
        {
           result = false;
  
           TElX509Certificate cert = scope.$self.getSigningCertificate(scope.$self.FCMS.getSignature(0), scope.$self.FCMS.getCertificates());
  
           if (((cert == null) || (scope.$self.FCMS.getSignature(0).getSigningCertificate().getCertIDCount() <= 0)))
           {
              return result;
           }
  
           certID = scope.$self.FCMS.getSignature(0).getSigningCertificate().getCertID(0);
           if (certID.getIssuer().getCount() > 0)
           {
              if (!SBBufferUtils.compareContent(cert.getSerialNumber(), certID.getSerialNumber())) return result;
  
              int index = certID.getIssuer().findNameByType(TSBGeneralName.gnDirectoryName, 0);
              if (!(((index >= 0) && SBRDN.compareRDN(certID.getIssuer().getName(index).getDirectoryName(), cert.getIssuerRDN()))))
                 return result;
           }
  
           IID = new TElHashFunction(certID.getHash().getHashAlgorithm(), (TElCustomCryptoProvider) null);
           try
           {
              IID.update(cert.getCertificateBinary(), 0, cert.getCertificateSize());
              hash = IID.finish();
           }
           finally
           {
              Object hashFunctionRef[] = new Object[] {IID};
              SBUtils.freeAndNil(hashFunctionRef);
              IID = (TElHashFunction) hashFunctionRef[0];
           }
  
           result = SBBufferUtils.compareContent(certID.getHash().getHashValue(), hash);
        }
        finally
        {
           byte[][] hashRef = new byte[1][];
           ArrayHelper.initArray(hashRef, 0);
           hashRef[0] = hash;
           SBUtils.releaseArray(hashRef);
        }
  
        return result;
     }

    /**
     * Appends to FRevocationInfo every certificate of the message, the CRLs and OCSP responses of
     * the message's own stores, and those in the revocation values of signature 0. Items are
     * appended without a duplicate check; the caller clears FRevocationInfo first.
     */
    public static final void extractRevocationInfoFromAdvancedSignature(PAdESValidateHashNestedVars scope) {
        TSBInteger oLen = new TSBInteger();
        byte[] oB = new byte[0];
        int index;
        try
        {
           scope.$self.FCMS.extractAllCertificates(scope.$self.FRevocationInfo.getCertificates());
  
           {
              int stop = scope.$self.FCMS.getCRLs().getCount() - 1;
              if (stop >= 0)
              {
                 int i = 0 - 1;
                 while (true)
                 {
                    ++i;
                    index = scope.$self.FRevocationInfo.addCRL();
                    scope.$self.FRevocationInfo.getCRL(index).assign(scope.$self.FCMS.getCRLs().getCRL(i));
                    if (!(stop > i)) break;
                 }
              }
           }
  
           {
              int stop = scope.$self.FCMS.getOCSPResponses().getCount() - 1;
              if (stop >= 0)
              {
                 int i = 0 - 1;
                 while (true)
                 {
                    ++i;
                    TSBInteger.assign(0).fpcDeepCopy(oLen);
                    // Each OCSP response is saved twice: a zero length first asks for the size,
                    // then the buffer is resized, filled and trimmed to the final length.
                    scope.$self.getCMS().getOCSPResponses().getResponse(i).save(oB, 0, oLen);
                    oB = (byte[]) ArrayHelper.setLength(oB, new byte[TSBInteger.assign(oLen)], false, true);
                    scope.$self.getCMS().getOCSPResponses().getResponse(i).save(oB, 0, oLen);
                    oB = (byte[]) ArrayHelper.setLength(oB, new byte[TSBInteger.assign(oLen)], false, true);
                    index = scope.$self.FRevocationInfo.addOCSPResponse();
                    scope.$self.FRevocationInfo.setOCSPResponse(index, oB);
                    if (!(stop > i)) break;
                 }
              }
           }
  
           // revocation values stored in the first signature
           {
              int stop = scope.$self.FCMS.getSignature(0).getRevocationValues().getCRLCount() - 1;
              if (stop >= 0)
              {
                 int i = 0 - 1;
                 while (true)
                 {
                    ++i;
                    index = scope.$self.FRevocationInfo.addCRL();
                    scope.$self.FRevocationInfo.getCRL(index).assign(scope.$self.FCMS.getSignature(0).getRevocationValues().getCRL(i));
                    if (!(stop > i)) break;
                 }
              }
           }
  
           {
              int stop = scope.$self.FCMS.getSignature(0).getRevocationValues().getOCSPResponseCount() - 1;
              if (stop >= 0)
              {
                 int i = 0 - 1;
                 while (true)
                 {
                    ++i;
                    TSBInteger.assign(0).fpcDeepCopy(oLen);
                    scope.$self.getCMS().getSignature(0).getRevocationValues().getOCSPResponse(i).save(oB, 0, oLen);
                    oB = (byte[]) ArrayHelper.setLength(oB, new byte[TSBInteger.assign(oLen)], false, true);
                    scope.$self.getCMS().getSignature(0).getRevocationValues().getOCSPResponse(i).save(oB, 0, oLen);
                    oB = (byte[]) ArrayHelper.setLength(oB, new byte[TSBInteger.assign(oLen)], false, true);
                    index = scope.$self.FRevocationInfo.addOCSPResponse();
                    scope.$self.FRevocationInfo.setOCSPResponse(index, oB);
                    if (!(stop > i)) break;
                 }
              }
           }
        }
        finally
        {
           byte[][] oBRef = new byte[1][];
           ArrayHelper.initArray(oBRef, 0);
           oBRef[0] = oB;
           SBUtils.releaseArray(oBRef);
        }
     }

    /**
     * Looks for an attribute with OID SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL and at least one value,
     * first among signed attributes and then among unsigned ones. Only the first value of the
     * first match is decoded, and the early return means a signed attribute wins over unsigned
     * ones. With no match FRevocationInfo stays unchanged.
     */
    public static final void extractRevocationInfoFromBasicSignature(PAdESValidateHashNestedVars scope) {
        byte[] buf = new byte[0];
        try
        {
           // check signed attributes
           {
              int stop = scope.Sig.getCustomSignedAttributes().getCount() - 1;
              if (stop >= 0)
              {
                 int j = 0-1;
                 while (true)
                 {
                    j++;
                    if ((obnorix.Base.SBBufferUtils.compareContent(scope.Sig.getCustomSignedAttributes().getAttribute(j), SBPDFSecurity.SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL) && (scope.Sig.getCustomSignedAttributes().getValue(j).getCount() > 0)))
                    {
                       buf = scope.Sig.getCustomSignedAttributes().getValue(j).getItem(0);
                       scope.$self.decodeRevocationInfo(buf);
                       return;
                    }
                    if (!(stop > j)) break;
                 }
              }
           }
  
           // check unsigned attributes
           {
              int stop = scope.Sig.getCustomUnsignedAttributes().getCount()-1;
              if (stop >= 0)
              {
                 int j = 0-1;
                 while (true)
                 {
                    j++;
                    if ((obnorix.Base.SBBufferUtils.compareContent(scope.Sig.getCustomUnsignedAttributes().getAttribute(j), SBPDFSecurity.SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL) && (scope.Sig.getCustomUnsignedAttributes().getValue(j).getCount() > 0)))
                    {
                       buf = scope.Sig.getCustomUnsignedAttributes().getValue(j).getItem(0);
                       scope.$self.decodeRevocationInfo(buf);
                       return;
                    }
                    if (!(stop > j)) break;
                 }
              }
           }
        }
        finally
        {
           byte[][] bufRef = new byte[1][];
           ArrayHelper.initArray(bufRef, 0);
           bufRef[0] = buf;
           SBUtils.releaseArray(bufRef);
        }
     }

    /**
     * Rebuilds FCertIDs from the signer of every signature, and appends one parsed token per
     * signature timestamp to FTimestamps. A signer or timestamp that throws while being copied or
     * parsed is freed and skipped, unless the default exception handler requests a rethrow.
     */
    public static final void extractSigningCertsInfoAndTimestamps(PAdESValidateHashNestedVars scope) {
        TElPKCS7Issuer pkcs7Issuer = null;
        TElClientTSPInfo tsp = null;
        scope.$self.clearCertIDs();
        {
           int stop = scope.$self.FCMS.getSignatureCount() - 1;
           if (stop >= 0)
           {
              int i = 0-1;
              while (true)
              {
                 i++;
                 // signing certificate information
                 pkcs7Issuer = new TElPKCS7Issuer();
                 try
                 {
                    pkcs7Issuer.assign(scope.$self.FCMS.getSignature(i).getSigner());
                    scope.$self.FCertIDs.add_2(pkcs7Issuer);
                 }
                 catch (java.lang.Exception e)
                 {
                    if (SBBaseClasses.defaultExceptionHandler(e, scope.$self.getInternalObjectID()))
                       throw e;
                    Object issuerRef[] = new Object[] {pkcs7Issuer};
                    SBUtils.freeAndNil(issuerRef);
                    pkcs7Issuer = (TElPKCS7Issuer) issuerRef[0];
                 }
  
                 // check respective signature timestamps
                 {
                    int stop2 = scope.$self.FCMS.getSignature(i).getTimestampCount() - 1;
                    if (stop2 >= 0)
                    {
                       int k = 0-1;
                       while (true)
                       {
                          k++;
                          tsp = new TElClientTSPInfo();
                          try
                          {
                             // parseCMS is called here with false as the second argument, and its
                             // result code is not checked. Only a thrown error keeps a timestamp
                             // out of FTimestamps.
                             tsp.parseCMS(scope.$self.FCMS.getSignature(i).getTimestamp(k).getCMS(), false);
                             scope.$self.FTimestamps.add_2(tsp);
                          }
                          catch (java.lang.Exception e)
                          {
                             if (SBBaseClasses.defaultExceptionHandler(e, scope.$self.getInternalObjectID()))
                                throw e;
                             Object tspRef[] = new Object[] {tsp};
                             SBUtils.freeAndNil(tspRef);
                             tsp = (TElClientTSPInfo) tspRef[0];
                          }
                          if (!(stop2 > k)) break;
                       }
                    }
                 }
                 if (!(stop > i)) break;
              }
           }
        }
     }

    /**
     * Resolves create__fpcvirtualclassmethod__ by name on cls, copies that binding into the
     * invoker and calls it. The version shown here returns a new handler of this class.
     */
    public static TElPDFAdvancedPublicKeySecurityHandler create(Class cls) {
        CreateHandlerInvoker invoker = null;
        CreateHandlerInvoker byName;
        invoker = new CreateHandlerInvoker();
        byName = new CreateHandlerInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
        byName.fpcDeepCopy(invoker);
        return invoker.invoke();
     }

    /**
     * Factory reached through create. The cls argument is not used, and a plain new instance of
     * this class is returned.
     */
    public static TElPDFAdvancedPublicKeySecurityHandler create__fpcvirtualclassmethod__(Class cls) {
        return new TElPDFAdvancedPublicKeySecurityHandler();
     }

  public static void fpc_init_typed_consts_helper() {
  }

    /**
     * Writes each certificate, OCSP response and CRL of ARevocationInfo as a new indirect stream
     * referenced from the DSS arrays Certs, OCSPs and CRLs, creating the DSS and arrays as needed.
     * With poCreateVRIDictionaries, this signature's VRI entry references only items that also
     * occur in AAdditionalRevocationInfo. Its Cert, CRL and OCSP keys are removed when that set
     * has none of the kind. Returns false without touching the document when ARevocationInfo is
     * empty, true otherwise.
     */
    public final boolean appendRevocationInfoToDSS(TElPDFPublicKeyRevocationInfo ARevocationInfo, TElPDFPublicKeyRevocationInfo AAdditionalRevocationInfo)
    {
        try
        {
            boolean result = false;
            boolean DSSCreated = false;
            boolean VRICreated = false;
            boolean CertsArrayCreated = false;
            boolean OCSPsArrayCreated = false;
            boolean CRLsArrayCreated = false;
            boolean VRICertsArrayCreated = false;
            boolean VRIOCSPsArrayCreated = false;
            boolean VRICRLsArrayCreated = false;
            boolean DSSChanged = false;
            boolean CertsAddedToVRI = false;
            boolean OCSPsAddedToVRI = false;
            boolean CRLsAddedToVRI = false;
            int NewObjNumber = 0;
            int NewObjGeneration = 0;
            int[] objNumber;
            int[] objGeneration;
            TElPDFDictionary DSS = null;
            TElPDFDictionary VRI = null;
            TElPDFDictionary Dict = null;
            TElPDFArray CertsArray = null;
            TElPDFArray OCSPsArray = null;
            TElPDFArray CRLsArray = null;
            TElPDFArray VRICertsArray = null;
            TElPDFArray VRIOCSPsArray = null;
            TElPDFArray VRICRLsArray = null;
            // CreateVRI is fixed for the whole call and decides whether the VRI dictionaries are
            // touched at all.
            boolean CreateVRI = ((int)(FPAdESOptions) & (int)(SBPAdES.poCreateVRIDictionaries)) == SBPAdES.poCreateVRIDictionaries;
            byte[] Cert = new byte[0];
            byte[][] certBuf;
            int[] bufLen;
            TElPDFStream Stream = null;
            String SigVKRI = "";
            TElOCSPResponse response = null;
            byte[] ocsp_resp = new byte[0];
            TSBInteger ocsp_resp_len = new TSBInteger();
            PAdESAppendRevocationInfoToDSSNestedVars UpdateState = new PAdESAppendRevocationInfoToDSSNestedVars();
            int tempInt = 0;

            try
            {
                // The do-while(false) lets the empty-input check break straight out to the return
                // of false.
                do
                {
                    if (ARevocationInfo.getCertificates().getCount() <= 0 && (ARevocationInfo.getCRLCount() <= 0 && ARevocationInfo.getOCSPResponseCount() <= 0))
                        break;
        
                    // getting the catalog
                    Dict = getDocumentCatalog();
        
                    // checking whether a DSS reference exists
                    DSS = SBPDFCore.getDictionaryObjectFromDictionary(Dict, "DSS", false);
                    // A new DSS becomes its own indirect object referenced from the catalog. The
                    // catalog's indirect container then gets xrefAdd, so the changed catalog is
                    // recorded.
                    if (DSS == null)
                    {
                        // if no, creating that reference
                        DSS = new TElPDFDictionary(FPDFFile);
                        DSS.setRender(true);
                        // createIndirectObject receives and returns the object number and
                        // generation through one-element arrays. The returned pair is what
                        // createReference uses.
                        NewObjNumber = 0;
                        NewObjGeneration = 0;
                        objNumber = new int[]{ NewObjNumber };
                        objGeneration = new int[]{ NewObjGeneration };
                        createIndirectObject(DSS, objNumber, objGeneration);
                        NewObjNumber = objNumber[0];
                        NewObjGeneration = objGeneration[0];
                        Dict.add(SBUtils.bytesOfString("DSS"), createReference(NewObjNumber, NewObjGeneration));
                        if (Dict.getParent() instanceof TElPDFIndirect)
                            ((TElPDFIndirect)(Dict.getParent())).xrefAdd();
                        DSSCreated = true;
                    }
        
                    if (CreateVRI)
                    {
                        // checking whether a VRI reference exists
                        Dict = SBPDFCore.getDictionaryObjectFromDictionary(DSS, "VRI", false);
                        // A new VRI dictionary is likewise made indirect and referenced from the
                        // DSS. VRICreated later prevents marking it again when a per-signature
                        // entry is added.
                        if (Dict == null)
                        {
                            // if no, creating that reference
                            Dict = new TElPDFDictionary(FPDFFile);
                            Dict.setRender(true);
                            objNumber = new int[]{ NewObjNumber };
                            objGeneration = new int[]{ NewObjGeneration };
                            createIndirectObject(Dict, objNumber, objGeneration);
                            NewObjNumber = objNumber[0];
                            NewObjGeneration = objGeneration[0];
                            DSS.add(SBUtils.bytesOfString("VRI"), createReference(NewObjNumber, NewObjGeneration));
                            if (DSS.getParent() instanceof TElPDFIndirect)
                                ((TElPDFIndirect)(DSS.getParent())).xrefAdd();
                            VRICreated = true;
                        }
        
                        VRI = (TElPDFDictionary)(Dict);
                        // The per-signature key comes from SBPAdES.getSignatureVRIKey(FSignature).
                        // extractInfoFromVRI uses the same call, so both see the same entry only
                        // while FSignature is unchanged.
                        SigVKRI = SBPAdES.getSignatureVRIKey(FSignature);
                        Dict = SBPDFCore.getDictionaryObjectFromDictionary(VRI, SigVKRI, false);
                        // The per-signature entry is a direct dictionary inside VRI. When it is
                        // new, the VRI's indirect container is marked, unless VRI itself was just
                        // created.
                        if (Dict == null)
                        {
                            Dict = new TElPDFDictionary(FPDFFile);
                            Dict.setRender(true);
                            VRI.add(SBUtils.bytesOfString(SigVKRI), Dict);
                            
                            if ((VRI.getParent() instanceof TElPDFIndirect) && VRICreated == false)
                                ((TElPDFIndirect)(VRI.getParent())).xrefAdd();
                        }
        
                        // Each VRI array exists only when AAdditionalRevocationInfo holds items of
                        // that kind. References are added only for items found in that same set,
                        // so a null VRI array is never reached below.
                        if (AAdditionalRevocationInfo.getCertificates().getCount() > 0)
                        {
                            VRICertsArray = SBPDFCore.getArrayObjectFromDictionary(Dict, "Cert", false);
                            if (VRICertsArray == null)
                            {
                                VRICertsArray = new TElPDFArray(FPDFFile);
                                VRICertsArray.setRender(true);
                                Dict.add(SBUtils.bytesOfString("Cert"), VRICertsArray);
                                if (Dict.getParent() instanceof TElPDFIndirect)
                                    ((TElPDFIndirect)(Dict.getParent())).xrefAdd();
                                VRICertsArrayCreated = true;
                            }
        
                        }
                        else
                            Dict.removeItemByName("Cert");
        
                        if (AAdditionalRevocationInfo.getCRLCount() > 0)
                        {
                            VRICRLsArray = SBPDFCore.getArrayObjectFromDictionary(Dict, "CRL", false);
                            if (VRICRLsArray == null)
                            {
                                VRICRLsArray = new TElPDFArray(FPDFFile);
                                VRICRLsArray.setRender(true);
                                Dict.add(SBUtils.bytesOfString("CRL"), VRICRLsArray);
                                if (Dict.getParent() instanceof TElPDFIndirect)
                                    ((TElPDFIndirect)(Dict.getParent())).xrefAdd();
                                VRICRLsArrayCreated = true;
                            }
        
                        }
                        else
                            Dict.removeItemByName("CRL");
        
                        if (AAdditionalRevocationInfo.getOCSPResponseCount() > 0)
                        {
                            VRIOCSPsArray = SBPDFCore.getArrayObjectFromDictionary(Dict, "OCSP", false);
                            if (VRIOCSPsArray == null)
                            {
                                VRIOCSPsArray = new TElPDFArray(FPDFFile);
                                VRIOCSPsArray.setRender(true);
                                Dict.add(SBUtils.bytesOfString("OCSP"), VRIOCSPsArray);
                                if (Dict.getParent() instanceof TElPDFIndirect)
                                    ((TElPDFIndirect)(Dict.getParent())).xrefAdd();
                                VRIOCSPsArrayCreated = true;
                            }
        
                        }
                        else
                            Dict.removeItemByName("OCSP");
                    }
        
                    // New arrays are direct entries of the DSS, so DSSChanged makes the DSS's
                    // container get xrefAdd at the end. Appending to an existing array goes
                    // through updateUpperIndirect instead.
                    if (ARevocationInfo.getCertificates().getCount() > 0)
                    {
                        CertsArray = SBPDFCore.getArrayObjectFromDictionary(DSS, "Certs", false);
                        if (CertsArray == null)
                        {
                            CertsArray = new TElPDFArray(FPDFFile);
                            CertsArray.setRender(true);
                            DSS.add(SBUtils.bytesOfString("Certs"), CertsArray);
                            CertsArrayCreated = true;
                            DSSChanged = true;
                        }
        
                        CertsAddedToVRI = false;
                        for (int i = 0, stmp1 = ARevocationInfo.getCertificates().getCount() - 1; i <= stmp1; i++)
                        {
                            // Every certificate becomes its own stream with a fresh indirect
                            // number, with no check against the DSS here.
                            // pickMissingRevocationInfo is what filters out items already present.
                            Stream = (TElPDFStream)(SBPDFCore.createStream(FPDFFile));
                            Stream.getDict().setRender(true);
                            
                            // first call reports the needed size, second one fills the buffer
                            certBuf = new byte[][]{ Cert };
                            bufLen = new int[]{ 0 };
                            ARevocationInfo.getCertificates().getCertificate(i).saveToBuffer(certBuf, bufLen);
                            Cert = certBuf[0];
                            tempInt = bufLen[0];
                            Cert = (byte[]) ArrayHelper.resize(Cert, new byte[tempInt], false, true);
                            
                            certBuf = new byte[][]{ Cert };
                            bufLen = new int[]{ tempInt };
                            ARevocationInfo.getCertificates().getCertificate(i).saveToBuffer(certBuf, bufLen);
                            Cert = certBuf[0];
                            tempInt = bufLen[0];
                            Cert = (byte[]) ArrayHelper.resize(Cert, new byte[tempInt], false, true);
                            
                            Stream.setStream(Cert);
                            // With poCompressDSS, which is on by default, the stream is compressed
                            // before it becomes an indirect object.
                            if (((int)(FPAdESOptions) & (int)(SBPAdES.poCompressDSS)) == SBPAdES.poCompressDSS)
                                SBPDFCore.compressStream(Stream, false);
        
                            objNumber = new int[]{ NewObjNumber };
                            objGeneration = new int[]{ NewObjGeneration };
                            createIndirectObject(Stream, objNumber, objGeneration);
                            NewObjNumber = objNumber[0];
                            NewObjGeneration = objGeneration[0];
                            CertsArray.add(createReference(NewObjNumber, NewObjGeneration));
                            // Certificates are matched against AAdditionalRevocationInfo with
                            // indexOf, OCSP responses by byte comparison and CRLs with sameCRL.
                            if (CreateVRI && AAdditionalRevocationInfo.getCertificates().indexOf(ARevocationInfo.getCertificates().getCertificate(i)) >= 0)
                            {
                                VRICertsArray.add(createReference(NewObjNumber, NewObjGeneration));
                                CertsAddedToVRI = true;
                            }
                        }
        
                        if (CertsArrayCreated == false)
                            updateUpperIndirect(UpdateState, CertsArray);
        
                        if (CreateVRI && VRICertsArrayCreated == false && CertsAddedToVRI)
                            updateUpperIndirect(UpdateState, VRICertsArray);
                    }
        
                    if (ARevocationInfo.getOCSPResponseCount() > 0)
                    {
                        OCSPsArray = SBPDFCore.getArrayObjectFromDictionary(DSS, "OCSPs", false);
                        if (OCSPsArray == null)
                        {
                            OCSPsArray = new TElPDFArray(FPDFFile);
                            OCSPsArray.setRender(true);
                            DSS.add(SBUtils.bytesOfString("OCSPs"), OCSPsArray);
                            
                            OCSPsArrayCreated = true;
                            DSSChanged = true;
                        }
        
                        OCSPsAddedToVRI = false;
                        for (int i = 0, stmp2 = ARevocationInfo.getOCSPResponseCount() - 1; i <= stmp2; i++)
                        {
                            // Each OCSP response is parsed and saved again, so the stream holds
                            // the encoding produced by save. If that throws, the exception is
                            // logged at debug level and the stored bytes are written as they are.
                            try
                            {
                                response = new TElOCSPResponse();
                                try
                                {
                                    response.load(ARevocationInfo.getOCSPResponse(i), 0, (ARevocationInfo.getOCSPResponse(i) != null) ? ARevocationInfo.getOCSPResponse(i).length : 0);
                                    TSBInteger.assign(0).fpcDeepCopy(ocsp_resp_len);
                                    response.save(ocsp_resp, 0, ocsp_resp_len);
                                    ocsp_resp = (byte[]) ArrayHelper.resize(ocsp_resp, new byte[TSBInteger.assign(ocsp_resp_len)], false, true);
                                    response.save(ocsp_resp, 0, ocsp_resp_len);
                                    ocsp_resp = (byte[]) ArrayHelper.resize(ocsp_resp, new byte[TSBInteger.assign(ocsp_resp_len)], false, true);
                                }
                                finally
                                {
                                    Object[] tempVar = new Object[]{ response };
                                    SBUtils.freeAndNil(tempVar);
                                    response = (TElOCSPResponse)tempVar[0];
                                }
                            }
                            catch (Exception E)
                            {
                                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKIPDF", "SBPAdES", "TElPDFAdvancedPublicKeySecurityHandler", "AppendRevocationInfoToDSS", E);
        
                                ocsp_resp = SBBufferUtils.cloneArray(ARevocationInfo.getOCSPResponse(i));
                            }
        
                            Stream = (TElPDFStream)(SBPDFCore.createStream(FPDFFile));
                            Stream.getDict().setRender(true);
                            Stream.setStream(ocsp_resp);
                            if (((int)(FPAdESOptions) & (int)(SBPAdES.poCompressDSS)) == SBPAdES.poCompressDSS)
                                SBPDFCore.compressStream(Stream, false);
        
                            objNumber = new int[]{ NewObjNumber };
                            objGeneration = new int[]{ NewObjGeneration };
                            createIndirectObject(Stream, objNumber, objGeneration);
                            NewObjNumber = objNumber[0];
                            NewObjGeneration = objGeneration[0];
                            OCSPsArray.add(createReference(NewObjNumber, NewObjGeneration));
                            if (CreateVRI)
                            {
                                for (int j = 0, stmp3 = AAdditionalRevocationInfo.getOCSPResponseCount() - 1; j <= stmp3; j++)
                                {
                                    // The VRI match compares the stored bytes, not the re-saved
                                    // ones. The loop stops at the first match, so each DSS stream
                                    // gets at most one VRI reference.
                                    if (SBBufferUtils.compareMem(AAdditionalRevocationInfo.getOCSPResponse(j), ARevocationInfo.getOCSPResponse(i)))
                                    {
                                        VRIOCSPsArray.add(createReference(NewObjNumber, NewObjGeneration));
                                        OCSPsAddedToVRI = true;
                                        break;
                                    }
                                }
                            }
                        }
        
                        if (OCSPsArrayCreated == false)
                            updateUpperIndirect(UpdateState, OCSPsArray);
        
                        if (CreateVRI && VRIOCSPsArrayCreated == false && OCSPsAddedToVRI)
                            updateUpperIndirect(UpdateState, VRIOCSPsArray);
                    }
        
                    if (ARevocationInfo.getCRLCount() > 0)
                    {
                        CRLsArray = SBPDFCore.getArrayObjectFromDictionary(DSS, "CRLs", false);
                        if (CRLsArray == null)
                        {
                            CRLsArray = new TElPDFArray(FPDFFile);
                            CRLsArray.setRender(true);
                            DSS.add(SBUtils.bytesOfString("CRLs"), CRLsArray);
                            CRLsArrayCreated = true;
                            DSSChanged = true;
                        }
        
                        CRLsAddedToVRI = false;
                        for (int i = 0, stmp4 = ARevocationInfo.getCRLCount() - 1; i <= stmp4; i++)
                        {
                            Stream = (TElPDFStream)(SBPDFCore.createStream(FPDFFile));
                            Stream.getDict().setRender(true);
                            bufLen = new int[]{ 0 };
                            // CRLs reuse the Cert buffer. The CRL's saveToBuffer takes the array
                            // directly and reports the needed size through bufLen in the same
                            // two-pass way.
                            ARevocationInfo.getCRL(i).saveToBuffer(Cert, bufLen);
                            tempInt = bufLen[0];
                            Cert = (byte[]) ArrayHelper.resize(Cert, new byte[tempInt], false, true);
                            bufLen = new int[]{ tempInt };
                            ARevocationInfo.getCRL(i).saveToBuffer(Cert, bufLen);
                            tempInt = bufLen[0];
                            Cert = (byte[]) ArrayHelper.resize(Cert, new byte[tempInt], false, true);
                            Stream.setStream(Cert);
                            if (((int)(FPAdESOptions) & (int)(SBPAdES.poCompressDSS)) == SBPAdES.poCompressDSS)
                                SBPDFCore.compressStream(Stream, false);
        
                            objNumber = new int[]{ NewObjNumber };
                            objGeneration = new int[]{ NewObjGeneration };
                            createIndirectObject(Stream, objNumber, objGeneration);
                            NewObjNumber = objNumber[0];
                            NewObjGeneration = objGeneration[0];
                            CRLsArray.add(createReference(NewObjNumber, NewObjGeneration));
                            if (CreateVRI)
                            {
                                for (int j = 0, stmp5 = AAdditionalRevocationInfo.getCRLCount() - 1; j <= stmp5; j++)
                                {
                                    // A CRL belongs to the VRI entry when sameCRL, called with
                                    // true, reports it equal to one in AAdditionalRevocationInfo.
                                    if (AAdditionalRevocationInfo.getCRL(j).sameCRL(ARevocationInfo.getCRL(i), true))
                                    {
                                        VRICRLsArray.add(createReference(NewObjNumber, NewObjGeneration));
                                        CRLsAddedToVRI = true;
                                        break;
                                    }
                                }
                            }
                        }
        
                        if (CRLsArrayCreated == false)
                            updateUpperIndirect(UpdateState, CRLsArray);
        
                        if (CreateVRI && VRICRLsArrayCreated == false && CRLsAddedToVRI)
                            updateUpperIndirect(UpdateState, VRICRLsArray);
                    }
        
                    // Only a DSS that already existed and gained a new array needs this. A DSS
                    // created in this call is already a fresh indirect object.
                    if (DSSCreated == false && DSSChanged && DSS.getParent() instanceof TElPDFIndirect)
                        ((TElPDFIndirect)(DSS.getParent())).xrefAdd();
        
                    // Reached whenever ARevocationInfo had at least one item, even if nothing was
                    // referenced from the VRI entry.
                    result = true;
                }
                while (false);
                return result;
            }
            finally
            {
                // The certificate buffer and the VRI key string are released on every path.
                SBUtils.releaseArray(new byte[][]{ Cert });
                SBUtils.releaseString(new String[]{ SigVKRI });
            }
        }
        catch (Throwable e)
        {
            // rethrow passes the original throwable on without wrapping it, checked exceptions
            // included.
            throw rethrow(e);
        }
    }

  /**
   * <summary>
   *   Validates the certificate and stores the certificates, CRLs and OCSP responses
   *   used by the validator in the target, or in the collected revocation info
   *   when no target is given.
   * </summary>
   */
  public final void collectSingleRevocationInfo(TElSignedCMSMessage sig, TElX509Certificate certificate, TElCustomCertStorage extraCerts, TElCustomCRLStorage extraCRLs, TElOCSPResponseStorage extraOCSPs, TElPDFPublicKeyRevocationInfo target) {
    try {
    	// ctx carries this handler to the static helpers as self.
    	RevocationCollectionState ctx = new RevocationCollectionState();
    	TSBBoolean freeValidator = new TSBBoolean();
    	TSBInteger ocspLen = new TSBInteger();
    	byte[] OCSPResp = new byte[0];
    	TSBCertificateValidity chainResult = TSBCertificateValidity.cvOk;
    	int reason = 0;

    	ctx.self = this;
    	try {
    		// chainResult starts as cvChainUnvalidated. The finished event reports this value when
    		// validation never runs or throws an exception that is then ignored.
    		chainResult = TSBCertificateValidity.cvChainUnvalidated;
    		// freeValidator starts true: this method frees the validator it created, unless
    		// doCertValidatorPrepared hands ownership away.
    		TSBBoolean.assign(true).fpcDeepCopy(freeValidator);

    		TElPDFPublicKeyRevocationInfo dssRevocationInfo = ctx.self.getDSSRevocationInfo();
    		TElX509CertificateValidator clientValidator = new TElX509CertificateValidator(null);
    		TElMemoryCertStorage memCertStorage = new TElMemoryCertStorage();
    		TElMemoryCRLStorage problematicCRLStorage = new TElMemoryCRLStorage();
    		try {
    			clientValidator.setCheckCRL(true);
    			clientValidator.setCheckOCSP(true);
    			clientValidator.setOfflineMode(FOfflineMode);

    			//add certificates, CRLs and OCSP responses contained in the signature
    			if (sig != null) {
    				// From sig, certificates and the message CRL store go to the validator
    				// directly. CRLs in signature 0's revocation values are gathered in
    				// problematicCRLStorage with those of the revocation sets below, and handed
    				// over in one call.
    				sig.extractAllCertificates(memCertStorage);
    				clientValidator.addKnownCertificates(memCertStorage);

    				clientValidator.addKnownCRLs(sig.getCRLs());

    				int crlCount = sig.getSignature(0).getRevocationValues().getCRLCount();
    				for (int i = 0; i < crlCount; i++) {
    					problematicCRLStorage.add(sig.getSignature(0).getRevocationValues().getCRL(i));
    				}

    				int ocspCount = sig.getSignature(0).getRevocationValues().getOCSPResponseCount();
    				for (int i = 0; i < ocspCount; i++) {
    					clientValidator.addKnownOCSPResponses(sig.getSignature(0).getRevocationValues().getOCSPResponse(i));
    				}
    			}

    			//add the revocation info held by the handler, the DSS and the VRI
    			addRevocationInfoToValidator(ctx, ctx.self.FRevocationInfo, clientValidator, problematicCRLStorage);
    			// The DSS and VRI revocation data follow the handler's FRevocationInfo. A null
    			// set, such as no document or no VRI entry, is skipped.
    			addRevocationInfoToValidator(ctx, dssRevocationInfo, clientValidator, problematicCRLStorage);
    			addRevocationInfoToValidator(ctx, ctx.self.FVRIRevocationInfo, clientValidator, problematicCRLStorage);

    			// add the collected CRLs
    			clientValidator.addKnownCRLs(problematicCRLStorage);

    			// add the handler's certificates and the certificates, CRLs and OCSP responses received as function args
    			if (ctx.self.getCertStorage() != null) {
    				clientValidator.addKnownCertificates(ctx.self.getCertStorage());
    			}

    			if (extraCerts != null) {
    				clientValidator.addKnownCertificates(extraCerts);
    			}

    			if (extraCRLs != null) {
    				clientValidator.addKnownCRLs(extraCRLs);
    			}

    			if (extraOCSPs != null) {
    				int responseCount = extraOCSPs.getCount();
    				for (int i = 0; i < responseCount; i++) {
    					clientValidator.addKnownOCSPResponses(extraOCSPs.getResponse(i));
    				}
    			}

    			clientValidator.setPromoteLongOCSPResponses(true);

    			//call the event handler, which may replace the validator or take it over
    			TElX509CertificateValidator[] validators = {clientValidator};
    			doCertValidatorPrepared(ctx, validators, certificate, freeValidator);
    			clientValidator = validators[0];

    			try {
    				// Result caching is off, so every call validates afresh. The validation time
    				// is FValidationMoment when set, else the current UTC time.
    				clientValidator.setCacheValidationResults(false);
    				Date validationMoment = !SBDateUtils.isEmptyDateTime(ctx.self.FValidationMoment)
    						? ctx.self.FValidationMoment : SBDateUtils.utcNow();
    				TElX509CertificateValidateResult result = new TElX509CertificateValidateResult();
    				try {
    					clientValidator.validate(certificate, null, ctx.self.FForceCompleteChainValidation, validationMoment, result);
    					chainResult = result.Validity;
    					reason = result.Reason;
    				} finally {
    					Object[] resultHolder = {result};
    					SBUtils.freeAndNil(resultHolder);
    					result = (TElX509CertificateValidateResult) resultHolder[0];
    				}
    			} catch (Exception e) {
    				// A validator exception escapes when the default handler requests it, or when
    				// chain errors are not ignored. Otherwise chainResult keeps its initial value.
    				if ((SBBaseClasses.defaultExceptionHandler(e, ctx.self.getInternalObjectID())) || (!ctx.self.FIgnoreChainValidationErrors))
    					throw e;
    			}

    			// Any validity other than ordinal 0 fails the call unless
    			// FIgnoreChainValidationErrors is set. In that case the items the validator used
    			// are still collected.
    			if ((!ctx.self.FIgnoreChainValidationErrors) && (chainResult.fpcOrdinal() != 0))
    				throw new EElPDFAdvancedPublicKeySecurityHandlerError(721417, "Chain validation failed");

    			// A null target collects into FCollectedRevocationInfo.
    			// validateChainAndCollectRevocationInfo clears it once and then fills it over
    			// several calls, so the checks below keep it free of duplicates.
    			TElPDFPublicKeyRevocationInfo targetInfo = (target != null) ? target : ctx.self.FCollectedRevocationInfo;

    			//store all certificates used by the validator
    			int usedCertCount = clientValidator.getUsedCertificates().getCount();
    			for (int i = 0; i < usedCertCount; i++) {
    				// A used certificate is added only when indexOf does not find it in the
    				// target; it is added with false as the second argument.
    				if (targetInfo.getCertificates().indexOf(clientValidator.getUsedCertificates().getCertificate(i)) < 0)
    					targetInfo.getCertificates().add(clientValidator.getUsedCertificates().getCertificate(i), false);
    			}

    			//store all CRLs
    			int usedCRLCount = clientValidator.getUsedCRLs().getCount();
    			for (int i = 0; i < usedCRLCount; i++) {
    				// store if not yet stored
    				boolean found = false;
    				int storedCRLCount = targetInfo.getCRLCount();
    				for (int j = 0; j < storedCRLCount; j++) {
    					if (targetInfo.getCRL(j).sameCRL(clientValidator.getUsedCRLs().getCRL(i), true)) {
    						found = true;
    						break;
    					}
    				}

    				if (!found) // CRL not yet stored
    				targetInfo.getCRL(targetInfo.addCRL()).assign(clientValidator.getUsedCRLs().getCRL(i));
    			}

    			//store all OCSP responses
    			int usedOCSPCount = clientValidator.getUsedOCSPResponses().getCount();
    			for (int i = 0; i < usedOCSPCount; i++) {
    				// the first pass sizes the buffer, the second fills it
    				TSBInteger.assign(0).fpcDeepCopy(ocspLen);
    				((TElOCSPResponse) clientValidator.getUsedOCSPResponses().getItem(i)).saveFull(OCSPResp, 0, ocspLen);
    				OCSPResp = (byte[]) ArrayHelper.resizeArray(OCSPResp, new byte[TSBInteger.assign(ocspLen)], false, true);
    				((TElOCSPResponse) clientValidator.getUsedOCSPResponses().getItem(i)).saveFull(OCSPResp, 0, ocspLen);
    				OCSPResp = (byte[]) ArrayHelper.resizeArray(OCSPResp, new byte[TSBInteger.assign(ocspLen)], false, true);

    				// store if not yet stored
    				boolean found = false;
    				int storedOCSPCount = targetInfo.getOCSPResponseCount();
    				for (int j = 0; j < storedOCSPCount; j++) {
    					byte[] storedResponse = targetInfo.getOCSPResponse(j);
    					int storedLength;
    					if (storedResponse != null) {
    						storedLength = storedResponse.length;
    					} else {
    						storedLength = 0;
    					}
    					// A response counts as already stored only when both length and bytes
    					// match. An equivalent response with a different encoding is stored again.
    					if (TSBInteger.equal(ocspLen, storedLength)
    							&& SBBufferUtils.compareMem(OCSPResp, 0, targetInfo.getOCSPResponse(j), 0, TSBInteger.assign(ocspLen))) {
    						found = true;
    						break;
    					}
    				}

    				if (!found) // OCSP response not yet stored
    				targetInfo.setOCSPResponse(targetInfo.addOCSPResponse(), OCSPResp);
    			}
    		} finally {
    			// The temporary storages are freed first. The finished event then fires while the
    			// validator is still alive, and only after that is the validator freed, if this
    			// method still owns it.
    			Object[] certStorageHolder = {memCertStorage};
    			SBUtils.freeAndNil(certStorageHolder);
    			memCertStorage = (TElMemoryCertStorage) certStorageHolder[0];
    			Object[] crlStorageHolder = {problematicCRLStorage};
    			SBUtils.freeAndNil(crlStorageHolder);
    			problematicCRLStorage = (TElMemoryCRLStorage) crlStorageHolder[0];

    			doCertValidatorFinished(ctx, clientValidator, certificate, chainResult, reason);

    			if (TSBBoolean.assign(freeValidator)) {
    				Object[] validatorHolder = {clientValidator};
    				SBUtils.freeAndNil(validatorHolder);
    				clientValidator = (TElX509CertificateValidator) validatorHolder[0];
    			}
    		}
    	} finally {
    		byte[][] releasable = new byte[1][];
    		ArrayHelper.initializeArray(releasable, 0);
    		releasable[0] = OCSPResp;
    		SBUtils.releaseArray(releasable);
    	}
    } catch (Throwable thrown) {
    	throw rethrow(thrown);
    }
  }

  /**
   * <summary>
   *   Completes the asynchronous signing of a pre-signature.
   * </summary>
   * <remarks>
   *   <para>
   *     The pre-signature is read as a signed CMS message; its first signature
   *     is completed with the asynchronous state and the resulting message is returned.
   *   </para>
   *   <para>
   *     A timestamp is added if a <see cref="TElPDFPublicKeySecurityHandler.getTSPClient">TSPClient</see> object is set.
   *   </para>
   * </remarks>
   */
  @Override
  public byte[] completeAsyncSign(byte[] pdfSignature, TElDCAsyncState context) {
    byte[] result = new byte[0];
    TElMemoryStream stream = new TElMemoryStream();
    TElSignedCMSMessage message = new TElSignedCMSMessage();
    byte[] signedData;
    try {
      // The pre-signature is opened as a message without a data stream. A message without
      // signatures is rejected before any completion is attempted.
      stream.write(pdfSignature, 0, pdfSignature != null ? pdfSignature.length : 0);
      stream.setPosition(0L);
      message.open(stream, null, 0L, 0L);
      if (message.getSignatureCount() < 1) {
        throw new EElPDFSecurityHandlerError(721409, "Pre-signature is bad");
      }
      TElCMSSignature signature = message.getSignature(0);
      signature.completeAsyncSign(context);
      if (getTSPClient() != null) {
        signature.addTimestamp(getTSPClient());
      }
      TElMemoryStream outStream = new TElMemoryStream();
      try {
        message.save(outStream);
        // The output buffer is sized to the whole saved stream and read from position 0.
        signedData = (byte[]) ArrayHelper.resizeArray(result, new byte[(int) SBStreams.streamSize(outStream)], false, true);
        outStream.setPosition(0L);
        outStream.read(signedData, 0, signedData != null ? signedData.length : 0);
      } finally {
        Object[] outStreamHolder = {outStream};
        SBUtils.freeAndNil(outStreamHolder);
        outStream = (TElMemoryStream) outStreamHolder[0];
      }
    } finally {
      // The message and input stream are freed even when completing or timestamping throws.
      // signedData is returned only on success.
      Object[] messageHolder = {message};
      SBUtils.freeAndNil(messageHolder);
      message = (TElSignedCMSMessage) messageHolder[0];
      Object[] streamHolder = {stream};
      SBUtils.freeAndNil(streamHolder);
      stream = (TElMemoryStream) streamHolder[0];
    }
    return signedData;
  }

  /**
   * <summary>
   *   Extracts the additional data stored in the asynchronous state.
   * </summary>
   */
  @Override
  public byte[] extractAsyncData(TElDCAsyncState context) {
    return TElCMSSignature.extractAdditionalDataFromAsyncState(TElCMSSignature.class, context);
  }

	/**
	 * Refreshes the VRI data for this signature. FVRITime is emptied, FVRITimestamp freed and
	 * FVRIRevocationInfo cleared, then they are filled from the DSS/VRI entry under this
	 * signature's VRI key. A missing DSS, VRI or entry leaves them empty. Certificates and CRLs
	 * that fail to load are skipped, OCSP streams are stored unparsed, and a TS stream that does
	 * not parse raises an error.
	 */
	final public void extractInfoFromVRI() {
		byte[] data = new byte[0];
		try {
			FVRITime = SBDateUtils.emptyDateTime();
			Object[] timestampRef = {FVRITimestamp};
			SBUtils.freeAndNil(timestampRef);
			FVRITimestamp = (TElClientTSPInfo) timestampRef[0];
			if (FVRIRevocationInfo != null) {
				FVRIRevocationInfo.clear();
			}
			TElPDFDictionary vri = SBPDFCore.getDictionaryObjectFromDictionary(getDocumentCatalog(), "DSS", false);
			if (vri != null) {
				vri = SBPDFCore.getDictionaryObjectFromDictionary(vri, "VRI", false);
				if (vri != null) {
					String vriName = SBPAdES.getSignatureVRIKey(FSignature);
					TElPDFDictionary cert = SBPDFCore.getDictionaryObjectFromDictionary(vri, vriName, false);
					if (cert != null) {
						if (FVRIRevocationInfo == null) {
							FVRIRevocationInfo = new TElPDFPublicKeyRevocationInfo();
						}
						// stays -1 when parsing the timestamp fails with a suppressed exception
						int err = -1;
						TElPDFArray certs = SBPDFCore.getArrayObjectFromDictionary(cert, "Cert", false);
						if (certs != null) {
							int lastCert = (int) (certs.getCount() - 1L);
							if (lastCert >= 0) {
								int certIndex = -1;
								do {
									certIndex++;
									// Only references that resolve to a stream are read. Direct
									// objects and other types are skipped without error.
									if (certs.getItem(((long) (certIndex))) instanceof TElPDFRef && ((TElPDFRef)certs.getItem(((long) (certIndex)))).getObj() != null && ((TElPDFRef)certs.getItem(((long) (certIndex)))).getObj().getObj() instanceof TElPDFStream) {
										data = ((TElPDFStream)((TElPDFRef)certs.getItem(((long) (certIndex)))).getObj().getObj()).getDecompressedStream();
										TElX509Certificate x509cert = new TElX509Certificate(null);
										try {
											x509cert.loadFromBuffer(data, 0, data != null ? data.length : 0);
											// The loaded certificate is added with true as the
											// second argument, and the local instance is freed
											// afterwards in every case.
											FVRIRevocationInfo.getCertificates().add(x509cert, true);
										} catch (Exception ee) {
											if (SBBaseClasses.defaultExceptionHandler(ee, getInternalObjectID())) {
												throw ee;
											}
										} finally {
											Object[] certRef = {x509cert};
											SBUtils.freeAndNil(certRef);
											x509cert = (TElX509Certificate) certRef[0];
										}
									}
								} while (!(lastCert <= certIndex));
							}
						}
						TElPDFArray ocsps = SBPDFCore.getArrayObjectFromDictionary(cert, "OCSP", false);
						if (ocsps != null) {
							int lastOcsp = (int) (ocsps.getCount() - 1L);
							if (lastOcsp >= 0) {
								int ocspIndex = -1;
								do {
									ocspIndex++;
									if (ocsps.getItem(((long) (ocspIndex))) instanceof TElPDFRef && ((TElPDFRef)ocsps.getItem(((long) (ocspIndex)))).getObj() != null && ((TElPDFRef)ocsps.getItem(((long) (ocspIndex)))).getObj().getObj() instanceof TElPDFStream) {
										data = ((TElPDFStream)((TElPDFRef)ocsps.getItem(((long) (ocspIndex)))).getObj().getObj()).getDecompressedStream();
										// OCSP data is stored as decompressed bytes without
										// parsing, so a malformed response is detected only where
										// it is used.
										int ii = FVRIRevocationInfo.addOCSPResponse();
										FVRIRevocationInfo.setOCSPResponse(ii, data);
									}
								} while (!(lastOcsp <= ocspIndex));
							}
						}
						TElPDFArray crls = SBPDFCore.getArrayObjectFromDictionary(cert, "CRL", false);
						if (crls != null) {
							int lastCrl = (int) (crls.getCount() - 1L);
							if (lastCrl >= 0) {
								int crlIndex = -1;
								do {
									crlIndex++;
									if (crls.getItem(((long) (crlIndex))) instanceof TElPDFRef && ((TElPDFRef)crls.getItem(((long) (crlIndex)))).getObj() != null && ((TElPDFRef)crls.getItem(((long) (crlIndex)))).getObj().getObj() instanceof TElPDFStream) {
										data = ((TElPDFStream)((TElPDFRef)crls.getItem(((long) (crlIndex)))).getObj().getObj()).getDecompressedStream();
										// A CRL slot is added first and kept only when
										// loadFromBuffer returns 0. continue in a do-while jumps
										// to the loop test, skipping the removeCRL below. Any
										// other result, or an exception the handler lets pass,
										// removes the slot again.
										int ii = FVRIRevocationInfo.addCRL();
										try {
											if (FVRIRevocationInfo.getCRL(ii).loadFromBuffer(data) == 0) {
												continue;
											}
										} catch (Exception ee2) {
											if (SBBaseClasses.defaultExceptionHandler(ee2, getInternalObjectID())) {
												FVRIRevocationInfo.removeCRL(ii);
												throw ee2;
											}
										}
										FVRIRevocationInfo.removeCRL(ii);
									}
								} while (!(lastCrl <= crlIndex));
							}
						}
						// TS may be a direct stream or a reference to one; both are accepted.
						TElPDFObject ts = cert.getItemByName("TS");
						if (ts instanceof TElPDFRef && ((TElPDFRef)ts).getObj() != null) {
							ts = ((TElPDFRef)ts).getObj().getObj();
						}
						if (ts instanceof TElPDFStream) {
							data = ((TElPDFStream)ts).getDecompressedStream();
							FVRITimestamp = new TElClientTSPInfo();
							try {
								err = FVRITimestamp.parseCMS(data);
							} catch (Exception ee3) {
								if (SBBaseClasses.defaultExceptionHandler(ee3, getInternalObjectID())) {
									Object[] failedRef = {FVRITimestamp};
									SBUtils.freeAndNil(failedRef);
									FVRITimestamp = (TElClientTSPInfo) failedRef[0];
									throw ee3;
								}
							}
							// A non-zero result, including the -1 left by a swallowed exception,
							// frees the token so FVRITimestamp is null before the error is raised.
							if (err != 0) {
								Object[] invalidRef = {FVRITimestamp};
								SBUtils.freeAndNil(invalidRef);
								FVRITimestamp = (TElClientTSPInfo) invalidRef[0];
								throw new EElPDFAdvancedPublicKeySecurityHandlerError(721414, err, "Invalid TSP data");
							}
						}
						if (FVRITimestamp == null) {
							// without a timestamp token, fall back to the TU time entry
							String time = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(cert, "TU", false));
							// A missing or empty TU leaves FVRITime as the empty date.
							if (!SBStrUtils.stringIsEmpty(time)) {
								FVRITime = SBPDFCore.decodePDFDate(time);
							}
						}
					}
				}
			}
		} finally {
			byte[][] dataRef = new byte[1][];
			ArrayHelper.initByteArrays(dataRef, 0);
			dataRef[0] = data;
			SBUtils.releaseArray(dataRef);
		}
	}

	/**
	 * Frees the objects this handler creates, and releases the validation message and the async
	 * data. FAsyncSignPars is only dropped, not freed, since initiateAsyncSign receives it from
	 * its caller. super.finalizeHandler runs last, after this class's fields are gone.
	 */
	@Override
		public void finalizeHandler() {
		Object[] cmsRef = {FCMS};
		SBUtils.freeAndNil(cmsRef);
		FCMS = (TElSignedCMSMessage) cmsRef[0];
		Object[] cmsStreamRef = {FCMSStream};
		SBUtils.freeAndNil(cmsStreamRef);
		FCMSStream = (TElMemoryStream) cmsStreamRef[0];
		Object[] cmsDataStreamRef = {FCMSDataStream};
		SBUtils.freeAndNil(cmsDataStreamRef);
		FCMSDataStream = (TElMemoryStream) cmsDataStreamRef[0];
		Object[] customInfoRef = {FCustomRevocationInfo};
		SBUtils.freeAndNil(customInfoRef);
		FCustomRevocationInfo = (TElPDFPublicKeyRevocationInfo) customInfoRef[0];
		Object[] collectedInfoRef = {FCollectedRevocationInfo};
		SBUtils.freeAndNil(collectedInfoRef);
		FCollectedRevocationInfo = (TElPDFPublicKeyRevocationInfo) collectedInfoRef[0];
		Object[] docTimestampRef = {FDocTimestamp};
		SBUtils.freeAndNil(docTimestampRef);
		FDocTimestamp = (TElClientTSPInfo) docTimestampRef[0];
		Object[] vriInfoRef = {FVRIRevocationInfo};
		SBUtils.freeAndNil(vriInfoRef);
		FVRIRevocationInfo = (TElPDFPublicKeyRevocationInfo) vriInfoRef[0];
		Object[] vriTimestampRef = {FVRITimestamp};
		SBUtils.freeAndNil(vriTimestampRef);
		FVRITimestamp = (TElClientTSPInfo) vriTimestampRef[0];
		Object[] remoteParamsRef = {FRemoteSigningParams};
		SBUtils.freeAndNil(remoteParamsRef);
		FRemoteSigningParams = (TElRemoteSigningParams) remoteParamsRef[0];
		String[] messageRef = new String[1];
		ArrayHelper.initStrings(messageRef, 0);
		messageRef[0] = FValidationMessage;
		SBUtils.releaseString(messageRef);
		FValidationMessage = messageRef[0];
		FAsyncSignPars = null;
		byte[][] signDataRef = new byte[1][];
		ArrayHelper.initByteArrays(signDataRef, 0);
		signDataRef[0] = FAsyncSignData;
		SBUtils.releaseArray(signDataRef);
		FAsyncSignData = signDataRef[0];
		super.finalizeHandler();
	}

	public boolean getAutoCollectRevocationInfo() {
		return FAutoCollectRevocationInfo;
	}

	/**
	 * The handler keeps ownership of the returned message: reset reuses it and finalizeHandler
	 * frees it.
	 */
	public TElSignedCMSMessage getCMS() {
		return FCMS;
	}

		public boolean getCollectRevInfoForTimestamps() {
		return FCollectRevInfoForTimestamps;
	}

	public TElPDFPublicKeyRevocationInfo getCustomRevocationInfo() {
		return FCustomRevocationInfo;
	}

	/**
	 * Returns null when the handler has no document; otherwise the document's DSS revocation data,
	 * which updateSignature reloads before using it.
	 */
	public final TElPDFPublicKeyRevocationInfo getDSSRevocationInfo() {
		TElPDFDocument document = FDocument;
		return (document == null) ? null : document.getDSSRevocationInfo();
	}

	public boolean getDeepValidation() {
		return FDeepValidation;
	}

	@Override
	public String getDescription() {
		return "PAdES signature handler";
	}

	public TElClientTSPInfo getDocumentTimestamp() {
		return FDocTimestamp;
	}

		/**
	 * Estimates signature size
	 * 
	 * @param estimateOnly
	 *            If true, do not require private keys to be present
	 * @return The estimated signature size
	 */
	@Override
	public int getEstimatedSignatureSize(boolean estimateOnly) {
		// nestedVars only carries this handler to the size helpers.
		final PAdESGetEstimatedSignatureSizeNestedVars nestedVars = new PAdESGetEstimatedSignatureSizeNestedVars();
		nestedVars.$self = this;
		final TElTSPReply resp = new TElTSPReply();
		byte[] digest = new byte[0];
		byte[] resp2 = new byte[0];
		// Strategy ordinal 3 returns FPredefinedSignatureSize. Ordinals other than 1 and 2 return
		// a fixed guess: 32764 bytes with the archival attribute enabled, 16384 without.
		if (FSignatureSizeEstimationStrategy.fpcOrdinal() == 3) {
			return nestedVars.$self.FPredefinedSignatureSize;
		}
		if (nestedVars.$self.FSignatureSizeEstimationStrategy.fpcOrdinal() != 1 && nestedVars.$self.FSignatureSizeEstimationStrategy.fpcOrdinal() != 2) {
			if (nestedVars.$self.FIncludeRevocationInfoToAdbeAttribute) {
				return 32764;
			}
			else {
				return 16384;
			}
		}
		// A document timestamp (type ordinal 2, saved as ETSI.RFC3161) needs no signing
		// certificate. It gets 20480 when timestamp revocation data is collected, otherwise 8192.
		if (nestedVars.$self.FPAdESSignatureType.fpcOrdinal() == 2) {
			return nestedVars.$self.FCollectRevInfoForTimestamps ? 20480 : 8192;
		}
		int i = -1;
		// In estimate-only or remote mode the index comes from the remote parameters, or is 0 when
		// there are none; an index outside the storage becomes -1. Otherwise the first certificate
		// with a private key is chosen.
		if (estimateOnly || nestedVars.$self.FRemoteSigningMode) {
			i = (nestedVars.$self.FRemoteSigningParams == null) ? 0 : nestedVars.$self.FRemoteSigningParams.getCertificateIndex();
			if (i < 0 || nestedVars.$self.getCertStorage() == null || nestedVars.$self.getCertStorage().getCount() <= i) {
				i = -1;
			}
		}
		else if (nestedVars.$self.getCertStorage() == null) {
			i = -1;
		}
		else {
			int lastCertIndex = nestedVars.$self.getCertStorage().getCount() - 1;
			if (lastCertIndex >= 0) {
				int certIndex = -1;
				do {
					certIndex++;
					if (nestedVars.$self.getCertStorage().getCertificate(certIndex).getPrivateKeyExists()) {
						i = certIndex;
						break;
					}
					else {
						i = -1;
					}
				} while (!(lastCertIndex <= certIndex));
			}
		}
		// Without a certificate, estimate-only and remote callers get the fixed guess, while an
		// actual signing attempt fails.
		if (i == -1) {
			if (estimateOnly || nestedVars.$self.FRemoteSigningMode) {
				if (nestedVars.$self.FIncludeRevocationInfoToAdbeAttribute) {
					return 32764;
				}
				else {
					return 16384;
				}
			}
			throw new EElPDFAdvancedPublicKeySecurityHandlerError(721201, "No signing certificate found");
		}
		// Clears FCollectedRevocationInfo and, with auto collection, refills it. Estimating
		// therefore also validates the chain and can throw the way collectSingleRevocationInfo
		// does.
		nestedVars.$self.FCollectedRevocationInfo.clear();
		if (nestedVars.$self.getAutoCollectRevocationInfo()) {
			nestedVars.$self.validateChainAndCollectRevocationInfo(nestedVars.$self.getCertStorage().getCertificate(i));
		}
		// 192 covers the fixed structure. Type ordinal 1 sizes both sets with full VRI references
		// and counts other infos only with the archival attribute; ordinal 0 counts other infos
		// but no VRI references.
		int result = 192;
		if (nestedVars.$self.FPAdESSignatureType.fpcOrdinal() == 1) {
			result = getRevInfoSize(nestedVars, nestedVars.$self.FCollectedRevocationInfo, true, nestedVars.$self.FIncludeRevocationInfoToAdbeAttribute) + getRevInfoSize(nestedVars, nestedVars.$self.FCustomRevocationInfo, true, nestedVars.$self.FIncludeRevocationInfoToAdbeAttribute) + 192;
		}
		else if (nestedVars.$self.FPAdESSignatureType.fpcOrdinal() == 0) {
			result = getRevInfoSize(nestedVars, nestedVars.$self.FCollectedRevocationInfo, false, true) + getRevInfoSize(nestedVars, nestedVars.$self.FCustomRevocationInfo, false, true) + 192;
		}
		// Example for ordinal 0, no revocation data, a 1200-byte RSA 2048-bit certificate alone in
		// storage, a 16-byte serial and three issuer RDN entries of a 3-byte OID and 10-byte
		// value. 128 + 128 + 192 = 448; + 1232 + 64 = 1744; rdnSize 3 * 37 = 111 gives 1855;
		// serial 32 gives 1887; key 256 + 16 + 24 gives 2183; rdnSize + 420 gives 2714 without a
		// TSP client.
		result += getCertStorageCertsSize(nestedVars, nestedVars.$self.FCollectedRevocationInfo, nestedVars.$self.FCustomRevocationInfo) + 64;
		int rdnSize = 0;
		int lastRdnIndex = nestedVars.$self.getCertStorage().getCertificate(i).getIssuerRDN().getCount() - 1;
		if (lastRdnIndex >= 0) {
			int rdnIndex = -1;
			do {
				rdnIndex++;
				byte[] arr = nestedVars.$self.getCertStorage().getCertificate(i).getIssuerRDN().getValue(rdnIndex);
				int valueLength = (arr != null ? arr.length : 0);
				arr = nestedVars.$self.getCertStorage().getCertificate(i).getIssuerRDN().getOID(rdnIndex);
				rdnSize = IntMath.sumFour((arr != null ? arr.length : 0), valueLength, 24, rdnSize);
			} while (!(lastRdnIndex <= rdnIndex));
		}
		result += rdnSize;
		byte[] arr = nestedVars.$self.getCertStorage().getCertificate(i).getSerialNumber();
		result += (arr != null ? arr.length : 0) + 16;
		// Non-RSA keys add a flat 3072 bytes. RSA keys add the public key size shifted right by 3
		// (divided by 8), plus 16 and 24.
		if (!((nestedVars.$self.getCertStorage().getCertificate(i).getKeyMaterial() instanceof TElRSAKeyMaterial))) {
			result += 3072;
		}
		else {
			result = IntMath.sumFour(nestedVars.$self.getCertStorage().getCertificate(i).getPublicKeySize() >>> 3, 16, result, 24);
		}
		// the issuer name size is counted once more together with the fixed overhead
		result += rdnSize + 420;
		int sz = 0;
		// Without a TSP client nothing is added for timestamps, and the PDF/A size check below is
		// not reached.
		if (nestedVars.$self.FTSPClient != null) {
			// Strategy ordinal 2 requests a real timestamp over a freshly allocated digest buffer
			// of the hash algorithm's size and adds the reply length. It adds 8192 when the
			// request fails. Other strategies add 8192 directly.
			if (nestedVars.$self.FSignatureSizeEstimationStrategy.fpcOrdinal() != 2) {
				sz = 8192;
				result += sz;
			}
			else {
				nestedVars.$self.FTSPClient.setHashAlgorithm(nestedVars.$self.FHashAlgorithm);
				digest = (byte[]) ArrayHelper.assignArray(digest, new byte[SBUtils.getDigestSizeBits(nestedVars.$self.FHashAlgorithm) >>> 3], false, true);
				try {
					sz = nestedVars.$self.FTSPClient.timestamp(digest, resp);
					resp2 = resp.ReplyCMS;
					if (sz != 0) {
						result += 8192;
					}
					else {
						result += (resp2 != null ? resp2.length : 0);
					}
				} finally {
					byte[][] digestRef = new byte[1][];
					ArrayHelper.initByteArrays(digestRef, 0);
					digestRef[0] = digest;
					SBUtils.releaseArray(digestRef);
					byte[][] replyRef = new byte[1][];
					ArrayHelper.initByteArrays(replyRef, 0);
					replyRef[0] = resp2;
					SBUtils.releaseArray(replyRef);
				}
			}
			if (nestedVars.$self.FCollectRevInfoForTimestamps) {
				sz = 16384;
				result += sz;
			}
			// With poEnforcePDFACompliance, an estimate above 32764 bytes raises an error instead
			// of being returned.
			if (SBPAdES.poEnforcePDFACompliance == (SBPAdES.poEnforcePDFACompliance & nestedVars.$self.FPAdESOptions) && result > 32764) {
				throw new EElPDFAdvancedPublicKeySecurityHandlerError(721176, "The signing chain is too large to preserve the PDF/A property.");
			}
		}
		return result;
	}

	public TSBPAdESExtensionIdentifierMode getExtensionIdentifierMode() {
		TSBPAdESExtensionIdentifierMode result = TSBPAdESExtensionIdentifierMode.peimNoExtensionIdentifier;
		result = FExtensionIdentifierMode;
		return result;
	}

	public boolean getForceCompleteChainValidation() {
		return FForceCompleteChainValidation;
	}

	public boolean getIgnoreChainValidationErrors() {
		return FIgnoreChainValidationErrors;
	}

	public boolean getIncludeRevocationInfoToAdbeAttribute() {
		return FIncludeRevocationInfoToAdbeAttribute;
	}

	@Override
	public String getName() {
		return "EldoS.ObnoRix.PAdES";
	}

	public boolean getOfflineMode() {
		return FOfflineMode;
	}

		/**
		 * Event getters return a new wrapper filled from the stored one with fpcDeepCopy, not the
		 * stored field object.
		 */
		public TSBPDFAfterSignEvent getOnAfterSign() {
		TSBPDFAfterSignEvent result = new TSBPDFAfterSignEvent();
		FOnAfterSign.fpcDeepCopy(result);
		return result;
	}

	public TSBPDFBeforeSignEvent getOnBeforeSign() {
		TSBPDFBeforeSignEvent result = new TSBPDFBeforeSignEvent();
		FOnBeforeSign.fpcDeepCopy(result);
		return result;
	}

	public TSBPDFCertValidatorFinishedEvent getOnCertValidatorFinished() {
		TSBPDFCertValidatorFinishedEvent result = new TSBPDFCertValidatorFinishedEvent();
		FOnCertValidatorFinished.fpcDeepCopy(result);
		return result;
	}
    public TSBPDFCertValidatorPreparedEvent getOnCertValidatorPrepared()
    {
        TSBPDFCertValidatorPreparedEvent _tempVar_result = new TSBPDFCertValidatorPreparedEvent();
        FOnCertValidatorPrepared.fpcDeepCopy(_tempVar_result);
        return _tempVar_result;
    } 
    public TSBPDFRemoteSignEvent getOnRemoteSign()
    {
        TSBPDFRemoteSignEvent _tempVar_result = new TSBPDFRemoteSignEvent();
        FOnRemoteSign.fpcDeepCopy(_tempVar_result);
        return _tempVar_result;
    } 
    public int getPAdESOptions() {
        return FPAdESOptions;
    } 
    public TSBPAdESSignatureType getPAdESSignatureType()
    {
        TSBPAdESSignatureType pastBasic = TSBPAdESSignatureType.pastBasic;
        return FPAdESSignatureType;
    } 
    public int getPredefinedSignatureSize() {
        return FPredefinedSignatureSize;
    } 
    /**
     * Goes through getRemoteSigningParams, so reading the index creates the parameters object when
     * absent.
     */
    public final int getRemoteSigningCertIndex() {
        return getRemoteSigningParams().getCertificateIndex();
    } 
    public boolean getRemoteSigningMode()
    {
        return FRemoteSigningMode;
    } 
    /**
     * Created lazily. reset and finalizeHandler free it, after which the next call creates a fresh
     * one.
     */
    public final TElRemoteSigningParams getRemoteSigningParams()
    {
        if (FRemoteSigningParams ==  null)
            FRemoteSigningParams = new TElRemoteSigningParams();
        return FRemoteSigningParams;
    } 
    public boolean getReuseCollectedRevocationInfo() {
        return FReuseCollectedRevocationInfo;
    } 
    @Override
    public boolean getSignatureInfo(String[] attrName, String[] issuerName, String[] serialNumber)
    {
        // only the first two PAdES signature types carry this information
        if (!((getPAdESSignatureType()
        .fpcOrdinal() == 0 )   || (getPAdESSignatureType().fpcOrdinal() == 1)))
        {
            attrName[0] = "";
            issuerName[0] = "";
            serialNumber[0] = "";
            return false;
        } 
        {
            // The out-parameters are passed to the base class through fresh one-element arrays,
            // and the results are copied back into the caller's arrays.
            String[] attrName_ = new String[1];
            ArrayHelper.fillDefaults(attrName_, 0);
            attrName_[0] = attrName[0];
            String[] issuerName_ = new String[1];
            ArrayHelper.fillDefaults(issuerName_, 0);
            issuerName_[0] = issuerName[0];
            String[] serialNumber_ = new String[1];
            ArrayHelper.fillDefaults(serialNumber_, 0);
            serialNumber_[0] = serialNumber[0];
            boolean result = super.getSignatureInfo(attrName_, issuerName_, serialNumber_);
            attrName[0] = attrName_[0];
            issuerName[0] = issuerName_[0];
            serialNumber[0] = serialNumber_[0];
            return result;
        } 
    } 
    public TSBPAdESSignatureSizeEstimationStrategy getSignatureSizeEstimationStrategy()
    {
        TSBPAdESSignatureSizeEstimationStrategy psesBasic = TSBPAdESSignatureSizeEstimationStrategy.psesBasic;
        return FSignatureSizeEstimationStrategy;
    } 
    /**
     * Returns null when FCMS has no signatures. Otherwise it returns what getSigningCertificate
     * finds in the message's own store, which may also be null.
     */
    @Override
    public TElX509Certificate getSignerCertificate()
    {
        TElX509Certificate result = null;
        
        TElCustomCertStorage Certificates = FCMS.getCertificates();
        
        if ((FCMS.getSignatureCount() > 0) && (Certificates !=  null))
            result = getSigningCertificate(FCMS.getSignature(0), Certificates);
        return result;
    } 
    /**
     * Finds the first certificate in Storage whose issuer and serial number match the signer
     * identifier of Signature, with the lookup criteria and options set below. Returns null when
     * none matches. The returned certificate stays owned by Storage; only the lookup object is
     * freed.
     */
    public final TElX509Certificate getSigningCertificate(TElCMSSignature Signature, TElCustomCertStorage Storage)
    {
        TElX509Certificate result = null;
        int n = 0;
        TElCertificateLookup CertLookup = new TElCertificateLookup(null);
        try
        {
            CertLookup.setCriteria(1025);
            CertLookup.getIssuerRDN().assign(Signature.getSigner().getIssuer());
            CertLookup.setSerialNumber(SBBufferUtils.cloneArray(Signature.getSigner().getSerialNumber()));
            CertLookup.setOptions((short)3);
            n = Storage.findFirst(CertLookup);
            if (n >= 0)
                result = Storage.getCertificate(n);
            else
                result = null;
        } 
        finally
        {
            Object[] refs = {CertLookup};
            SBUtils.freeAndNil(refs);
            CertLookup = (TElCertificateLookup) refs[0];
        } 
        return result;
    } 
    /**
     * Null until extractInfoFromVRI first finds this signature's VRI entry.
     */
    public TElPDFPublicKeyRevocationInfo getVRIRevocationInfo() {
        return FVRIRevocationInfo;
    } 
    /**
     * The empty date unless the VRI entry has a TU value and no TS timestamp.
     */
    public Date getVRITime() {
        return FVRITime;
    } 
    public TElClientTSPInfo getVRITimestamp() {
        return FVRITimestamp;
    } 
    public TSBCMSAdvancedSignatureValidity getValidationDetails()
    {
        TSBCMSAdvancedSignatureValidity casvValid = TSBCMSAdvancedSignatureValidity.casvValid;
        return FValidationDetails;
    } 
    public String getValidationMessage() {
        return FValidationMessage;
    } 
    public Date getValidationMoment() {
        return FValidationMoment;
    } 
    
    /**
     * Sets up the owned CMS message with one signature whose options include the signing
     * certificate in the attributes and message digests, but no signing time. reset repeats this
     * setup, so the two must be kept in step. The streams, revocation sets and document timestamp
     * created here are freed in finalizeHandler.
     */
    @Override
    public void initialize()
    {
        super.initialize();
        FPAdESSignatureType = TSBPAdESSignatureType.pastEnhanced;
        FCMSStream = new TElMemoryStream();
        FCMSDataStream = new TElMemoryStream();
        FCMS = new TElSignedCMSMessage();
        FCMS.createNew((byte[] )SBUtils.emptyArray(), 0, 0);
        FCMS.addSignature();
        FCMS.getSignature(0).setContentType(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA ) );
        // The mask adds csoIncludeCertToAttributes and csoInsertMessageDigests and clears
        // csoInsertSigningTime from the signature's starting options.
        FCMS.getSignature(0).setSigningOptions((int)((FCMS.getSignature(0).getSigningOptions() | SBCMS.csoIncludeCertToAttributes | SBCMS.csoInsertMessageDigests) & ~SBCMS.csoInsertSigningTime));
        FCMS.getSignature(0).getSigningCertificate().setSigned(true);
        FCollectedRevocationInfo = new TElPDFPublicKeyRevocationInfo();
        FCustomRevocationInfo = new TElPDFPublicKeyRevocationInfo();
        FDeepValidation = true;
        FAutoCollectRevocationInfo = true;
        FIgnoreChainValidationErrors = false;
        FSignatureType = TSBPDFPublicKeySignatureType.pstPKCS7SHA1;
        FDetached = true;
        FHashAlgorithm = 28932;
        FForceCompleteChainValidation = false;
        FIncludeRevocationInfoToAdbeAttribute = true;
        FValidationMoment = SBDateUtils.emptyDateTime();
        FCMSLoaded = false;
        FDocTimestamp = new TElClientTSPInfo();
        FVRITime = SBDateUtils.emptyDateTime();
        FVRITimestamp = null;
        FVRIRevocationInfo = null;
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
    
    
    /**
     * Stores the method, the parameters and a copy of aData for internalSignHash, then runs it in
     * asynchronous mode. The pre-signature bytes are returned, and the state it left in
     * FAsyncState goes out through state[0].
     */
    @Override
    public byte[] initiateAsyncSign(byte[] data, int offset, int length,
    		TSBDCAsyncSignMethod method, TElDCParameters pars, byte[] aData,
    		TElDCAsyncState[] state) {
    	FAsyncSignMethod = method;
		FAsyncSignPars = pars;
		FAsyncSignData = SBBufferUtils.cloneArray(aData);
		byte[] result = internalSignHash(data, offset, length, true);
		state[0] = FAsyncState;
		return result;
	}
	/**
	 * Produces the signature value for the given hash: either a detached CMS signature
	 * (signed synchronously, remotely or started asynchronously) or a timestamp token.
	 *
	 * @param hashData buffer holding the hash
	 * @param hashStart offset of the hash in hashData
	 * @param hashSize length of the hash
	 * @param async whether an asynchronous signing is to be initiated
	 * @return the encoded CMS message
	 */
	public final byte[] internalSignHash(byte[] hashData, int hashStart, int hashSize, boolean async)
	{
		// The outer try routes any throwable through rethrow unchanged.
		try
		{
			// nestedVars carries this handler as $self to the internalSignHash
			// helpers.
			PAdESInternalSignHashNestedVars nestedVars = new PAdESInternalSignHashNestedVars();
			TElTSPReply tspReply = new TElTSPReply();
			TSBCMSRemoteSignCallback callback;
			TElX509Certificate signingCert;
			TElMemoryStream cmsStream;
			byte[] sign;
			boolean signingCertFound;
			int signingCertPos;
			TElPDFPublicKeyRevocationInfo rinfo;
			int i;
			TElCustomTSPClient timestamper;
			TElMemoryStream tmpStream;
			int timestampResult;
			int failureInfo;
			byte[] timestampImprint;
			byte[] timestampResponse;
			TElDCParameters asignPars;
			TSBDCAsyncSignMethod asignMethod;
			TElDCAsyncState[] asyncStates;
			TElMemoryStream factualCMSStream;
			TElSignedCMSMessage factualCMS;

			sign = new byte[0];
			timestampImprint = new byte[0];
			timestampResponse = new byte[0];

			asignMethod = TSBDCAsyncSignMethod.asmPKCS1;

			nestedVars.$self = this;
			try
			{
				// Ordinal 2 is the document-timestamp type saved with ETSI.RFC3161. Every other
				// type goes through CMS signing.
				if (FPAdESSignatureType.fpcOrdinal() != 2)
				{
					// Step 1: find the signing certificate
					if (async || FRemoteSigningMode)
					{
						TElRemoteSigningParams remPars = FRemoteSigningParams;
						int remoteSigningCertIndex = 0;
						if (remPars == null)
						{
							remoteSigningCertIndex = 0;
						}
						else
						{
							remoteSigningCertIndex = remPars.getCertificateIndex();
						}
						// In async mode a missing certificate is allowed: signingCertFound stays
						// false and the asynchronous initiation below runs without a certificate.
						// Remote mode without async requires a valid index.
						signingCertFound =
							(remoteSigningCertIndex >= 0) &&
							(getCertStorage() != null) && 
							(getCertStorage().getCount() > remoteSigningCertIndex);
						if (!async && FRemoteSigningMode && !signingCertFound)
						{
							throw new EElPDFAdvancedPublicKeySecurityHandlerError(721201, "No signing certificate found");
						}
						signingCertPos = remoteSigningCertIndex;
					}
					else
					{
						// Local signing uses the first certificate with a private key and fails
						// when there is none.
						signingCertPos = -1;
						if (getCertStorage() != null)
						{
							for (int index = 0, last = getCertStorage().getCount() - 1; index <= last; index++)
							{
								i = index;
								if (getCertStorage().getCertificate(i).getPrivateKeyExists())
								{
									signingCertPos  = i;
									break;
								}
							}
						}
						if (signingCertPos == -1)
						{
							throw new EElPDFAdvancedPublicKeySecurityHandlerError(721201, "No signing certificate found");
						}
						signingCertFound = true;
					}
					// Step 2: check if only one signature is present
					if (FCMS.getSignatureCount() != 1)
					{
						throw new EElPDFAdvancedPublicKeySecurityHandlerError(721411, "Exactly one signature is allowed");
					}
					// Step 3: collect revocation info, unless previously collected revocation info is to be reused
					if (FSignatureSizeEstimationStrategy.fpcOrdinal() != 0)
					{
						// If no revocation info has been collected, or if we're asked to re-collect it--
						if (FCollectedRevocationInfo.isEmpty() || !(FReuseCollectedRevocationInfo))
						{
							// Reached only for strategy ordinals other than 0; with ordinal 0,
							// whatever FCollectedRevocationInfo already holds is embedded.
							// Collection needs both auto collection and a found certificate, so an
							// async request without one embeds no collected data.
							FCollectedRevocationInfo.clear();
							if (getAutoCollectRevocationInfo() && signingCertFound)
							{
								validateChainAndCollectRevocationInfo(getCertStorage().getCertificate(signingCertPos));
							}
						}
					}
					// Step 4: add revocation info to the signature, if needed
					if (FPAdESSignatureType.fpcOrdinal() != 1)
					{
						// Ordinal 0 (adbe.pkcs7.detached) carries revocation data only in the
						// archival attribute. Ordinal 1 puts it in the CMS stores, plus the
						// attribute when FIncludeRevocationInfoToAdbeAttribute is set. The
						// collected set is always handled before the custom one.
						if (FPAdESSignatureType.fpcOrdinal() == 0)
						{
							addRevInfoToAdbeRevInfoArchivalAttribute(nestedVars, FCollectedRevocationInfo, FCustomRevocationInfo);
						}
					}
					else
					{
						addRevInfoToCMS(nestedVars, FCollectedRevocationInfo, null);
						addRevInfoToCMS(nestedVars, FCustomRevocationInfo, null);
						if (FIncludeRevocationInfoToAdbeAttribute)
						{
							addRevInfoToAdbeRevInfoArchivalAttribute(nestedVars, FCollectedRevocationInfo, FCustomRevocationInfo);
						}
					}
					// Step 5: proceed with the signature
					FCMS.getContent().init(hashData, hashStart, hashSize);
					// The CMS content is the document hash itself, marked as a hash and detached,
					// so the message holds no document bytes.
					FCMS.getContent().setContentIsHash(true);
					FCMS.setCertStorage(FCertStorage);
					FCMS.getSignature(0).setDigestAlgorithm(FHashAlgorithm);
					FCMS.getSignature(0).setUsePSS(FUsePSS);
					// poUseSigningCertificateV2 forces the version-2 signing-certificate attribute
					// and sets its fingerprint algorithm.
					if (SBPAdES.poUseSigningCertificateV2 == (FPAdESOptions & SBPAdES.poUseSigningCertificateV2))
					{
						FCMS.getSignature(0).setSigningOptions(FCMS.getSignature(0).getSigningOptions() | SBCMS.csoForceSigningCertificateV2Usage);
						FCMS.getSignature(0).setFingerprintAlgorithm(28932);
					}
					FCMS.setDetached(true);
					// poUseUndefBEREncoding makes the message use indefinite-length BER encoding.
					FCMS.setUseUndefSize(SBPAdES.poUseUndefBEREncoding == (FPAdESOptions & SBPAdES.poUseUndefBEREncoding));
					// Sign a document
					if (!async)
					{
						doBeforeSign(nestedVars, FCMS);
						if (!FRemoteSigningMode)
						{
							FCMS.getSignature(0).sign(getCertStorage().getCertificate(signingCertPos), getCertStorage());
						}
						else
						{
							// The callback binds remoteSignCallback by name and parameter types,
							// so renaming that method or changing its signature breaks remote
							// signing at run time.
							callback = new TSBCMSRemoteSignCallback(this, "remoteSignCallback", new Class[] { DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), Class.forName("[[B") });
							FCMS.getSignature(0).signRemote(getCertStorage().getCertificate(signingCertPos), callback, getRemoteSigningParams().getExternalHashCalculation(), this, getCertStorage());
						}
						doAfterSign(nestedVars, FCMS);
						// A signature timestamp is added only in synchronous mode. With auto
						// collection and FCollectRevInfoForTimestamps, the last timestamp's signer
						// chain is then validated, and its data is added to FCMS and copied into
						// FCollectedRevocationInfo.
						if (FTSPClient != null)
						{
							try
							{
								FCMS.getSignature(0).addTimestamp(FTSPClient);
								if (getAutoCollectRevocationInfo() && FCollectRevInfoForTimestamps)
								{
									i = FCMS.getSignature(0).getTimestampCount() - 1;
									signingCert = getSigningCertificate(FCMS.getSignature(0).getTimestamp(i).getSignature(0), FCMS.getSignature(0).getTimestamp(i).getCertificates());
									if (signingCert != null)
									{
										rinfo = new TElPDFPublicKeyRevocationInfo();
										try
										{
											collectSingleRevocationInfo(FCMS, signingCert, FCMS.getSignature(0).getTimestamp(i).getCertificates(), FCMS.getSignature(0).getTimestamp(i).getCRLs(), FCMS.getSignature(0).getTimestamp(i).getOCSPResponses(), rinfo);
											addRevInfoToCMS(nestedVars, rinfo, null);
											FCollectedRevocationInfo.assign(rinfo, false);
										}
										finally
										{
											Object[] rinfoRef = { rinfo };
											SBUtils.freeAndNil(rinfoRef);
											rinfo = (TElPDFPublicKeyRevocationInfo) rinfoRef[0];
										}
									}
								}
							}
							catch (Exception e)
							{
								// Timestamp errors, including failed revocation collection for the
								// timestamp, are swallowed only when FIgnoreTimestampFailure is
								// set and the default handler does not demand a rethrow.
								if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()) || !(FIgnoreTimestampFailure))
									throw e;
							}
						}
					}
					else
					{
						// Parameters given to initiateAsyncSign decide the method. Without them
						// FAsyncSignMethod is used, and asignPars stays null.
						if (FAsyncSignPars != null)
						{
							asignPars = FAsyncSignPars;
							asignMethod = asignPars.getAsyncSignMethod();
						}
						else
						{
							asignPars = FAsyncSignPars;
							asignMethod = FAsyncSignMethod;
						}
						doBeforeSign(nestedVars, FCMS);
						asyncStates = new TElDCAsyncState[] { FAsyncState };
						// Initiation runs without a certificate when none was found or when the
						// method ordinal is not 0. Otherwise the certificate and the storage are
						// passed along.
						if (!signingCertFound || (asignMethod.fpcOrdinal() != 0))
						{
							FCMS.getSignature(0).initiateAsyncSign(asignPars, asignMethod, FAsyncSignData, asyncStates);
						}
						else
						{
							FCMS.getSignature(0).initiateAsyncSign(getCertStorage().getCertificate(signingCertPos), getCertStorage(), asignPars, asignMethod, FAsyncSignData, asyncStates);
						}
						FAsyncState = asyncStates[0];
						doAfterSign(nestedVars, FCMS);
					}
					// The signed or pre-signed message is serialized in full into sign.
					cmsStream = new TElMemoryStream();
					try
					{
						FCMS.save(cmsStream);
						cmsStream.setPosition(0);
						sign = (byte[]) ArrayHelper.setLength(sign, new byte[(int)SBStreams.streamSize(cmsStream)], false, true);
						cmsStream.read(sign, 0, sign != null ? sign.length : 0);
					}
					finally
					{
						Object[] cmsStreamRef = { cmsStream };
						SBUtils.freeAndNil(cmsStreamRef);
						cmsStream = (TElMemoryStream) cmsStreamRef[0];
					}
				}
				else
				{
					// The hash bytes become the imprint sent to the TSP client with
					// FHashAlgorithm. A non-zero result raises an error that carries the failure
					// info.
					if (FTSPClient == null)
					{
						throw new EElPDFAdvancedPublicKeySecurityHandlerError(721205, "TSP client component not found");
					}
					else
					{
						timestamper = FTSPClient;
					}
					timestamper.setHashAlgorithm(FHashAlgorithm);
					timestampImprint = (byte[]) ArrayHelper.setLength(timestampImprint, new byte[hashSize], false, true);
					SBBufferUtils.sbMove(hashData, hashStart, timestampImprint, 0, timestampImprint != null ? timestampImprint.length : 0);
					timestampResult = FTSPClient.timestamp(timestampImprint, tspReply);
					failureInfo = tspReply.FailureInfo;
					timestampResponse = tspReply.ReplyCMS;
					if (timestampResult != 0)
					{
						throw new EElPDFAdvancedPublicKeySecurityHandlerError(721413, timestampResult, "Timestamping failed (failure info is %d)", failureInfo);
					}
					else
					{
						// The reply is reopened as a CMS message so its signer's revocation data
						// can be added to it. The reply bytes are replaced only when something was
						// collected.
						if (getAutoCollectRevocationInfo() && FCollectRevInfoForTimestamps)
						{
							factualCMS = new TElSignedCMSMessage();
							try
							{
								tmpStream = new TElMemoryStream();
								try
								{
									tmpStream.write(timestampResponse, 0, (timestampResponse) != null ? (timestampResponse).length : 0);
									tmpStream.setPosition(0);
									try
									{
										factualCMS.open(tmpStream, null, 0L, 0L);
										if (factualCMS.getSignatureCount() > 0)
										{
											signingCert = getSigningCertificate(factualCMS.getSignature(0), factualCMS.getCertificates());
											if (signingCert != null)
											{
												rinfo = new TElPDFPublicKeyRevocationInfo();
												try
												{
													collectSingleRevocationInfo(FCMS, signingCert, factualCMS.getCertificates(), factualCMS.getCRLs(), factualCMS.getOCSPResponses(), rinfo);
													if (!rinfo.isEmpty())
													{
														addRevInfoToCMS(nestedVars, rinfo, factualCMS);
														factualCMSStream = new TElMemoryStream();
														try
														{
															factualCMS.save(factualCMSStream);
															timestampResponse = (byte[]) ArrayHelper.setLength(timestampResponse, new byte[(int)SBStreams.streamSize(factualCMSStream)], false, true);
															factualCMSStream.setPosition(0);
															factualCMSStream.read(timestampResponse, 0, timestampResponse != null ? timestampResponse.length : 0);
														}
														finally
														{
															Object[] factualCMSStreamRef = { factualCMSStream };
															SBUtils.freeAndNil(factualCMSStreamRef);
															factualCMSStream = (TElMemoryStream) factualCMSStreamRef[0];
														}
														FCollectedRevocationInfo.assign(rinfo, false);
													}
												}
												finally
												{
													Object[] rinfoRef = { rinfo };
													SBUtils.freeAndNil(rinfoRef);
													rinfo = (TElPDFPublicKeyRevocationInfo) rinfoRef[0];
												}
											}
										}
									}
									catch (Throwable e)
									{
										// Revocation info collection failures are tolerated when timestamp or chain validation errors are ignored
										if (!getIgnoreTimestampFailure() && !getIgnoreChainValidationErrors())
											throw e;
									}
								}
								finally
								{
									Object[] tmpStreamRef = { tmpStream };
									SBUtils.freeAndNil(tmpStreamRef);
									tmpStream = (TElMemoryStream) tmpStreamRef[0];
								}
							}
							finally
							{
								Object[] factualCMSRef = { factualCMS };
								SBUtils.freeAndNil(factualCMSRef);
								factualCMS = (TElSignedCMSMessage) factualCMSRef[0];
							}
						}
					}
					// The returned bytes are a copy, so releasing timestampResponse in finally
					// leaves them intact.
					sign = SBBufferUtils.cloneArray(timestampResponse);
				}
				return sign;
			}
			finally
			{
				byte[][] imprintRef = new byte[1][];
				ArrayHelper.initByteArrays(imprintRef, 0);
				imprintRef[0] = timestampImprint;
				SBUtils.releaseArray(imprintRef);
				byte[][] responseRef = new byte[1][];
				ArrayHelper.initByteArrays(responseRef, 0);
				responseRef[0] = timestampResponse;
				SBUtils.releaseArray(responseRef);
				String[] stringRef = new String[1];
				ArrayHelper.initStrings(stringRef, 0);
				stringRef[0] = "";
				SBUtils.releaseString(stringRef);
			}
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

    /**
     * Event setters copy the given wrapper's content into the handler's own field with
     * fpcDeepCopy; the field object itself is kept.
     */
    public void setOnRemoteSign(TSBPDFRemoteSignEvent value) { value.fpcDeepCopy(FOnRemoteSign); }

    public void setExtensionIdentifierMode(TSBPAdESExtensionIdentifierMode value) 
    { 
        FExtensionIdentifierMode = value;  
    }

    public void setOfflineMode(boolean value) { 
    	FOfflineMode = value; 
    }

    public void setPAdESOptions(int value) 
    { 
        FPAdESOptions = value; 
    }

    public void setPAdESSignatureType(TSBPAdESSignatureType value) 
    { 
    	FPAdESSignatureType = value; 
    }

    public void setSignatureSizeEstimationStrategy(TSBPAdESSignatureSizeEstimationStrategy value) 
    { 
    	FSignatureSizeEstimationStrategy = value; 
    }
    
    public void setPredefinedSignatureSize(int value)
    { 
        FPredefinedSignatureSize = value; 
    }
    
    public void setReuseCollectedRevocationInfo(boolean value) { FReuseCollectedRevocationInfo = value; }

    public void setValidationMoment(Date value) 
    { 
        FValidationMoment = value; 
    }

    public void setOnAfterSign(TSBPDFAfterSignEvent value) { value.fpcDeepCopy(FOnAfterSign); }

    public void setOnBeforeSign(TSBPDFBeforeSignEvent value)
    { 
        value.fpcDeepCopy(FOnBeforeSign); 
    }

    public void setOnCertValidatorFinished(TSBPDFCertValidatorFinishedEvent value) { value.fpcDeepCopy(FOnCertValidatorFinished); }

    public void setOnCertValidatorPrepared(TSBPDFCertValidatorPreparedEvent value) { value.fpcDeepCopy(FOnCertValidatorPrepared); }

    public void setRemoteSigningMode(boolean value)
    { 
        FRemoteSigningMode = value; 
    }
    
    /**
     * Goes through getRemoteSigningParams, so the parameters are created on first use.
     */
    public final void setRemoteSigningCertIndex(int value){ getRemoteSigningParams().setCertificateIndex(value); }

    public void setAutoCollectRevocationInfo(boolean value) 
    { 
        FAutoCollectRevocationInfo = value; 
    }

    public void setCollectRevInfoForTimestamps(boolean value) { FCollectRevInfoForTimestamps = value; }

    public void setDeepValidation(boolean value) 
    { 
        FDeepValidation = value;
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

    /**
     * After the base class reads the dictionary, the subfilter selects the type.
     * adbe.pkcs7.detached and adbe.pkcs7.sha1 are basic, and the latter marks the signature as
     * carrying its content. ETSI.CAdES.detached and PBAD.PAdES are enhanced. ETSI.RFC3161 is a
     * document timestamp whose token is parsed at once. Any other subfilter raises an error. The
     * VRI data and the CMS message are then loaded without content.
     */
    @Override
    public void loadCustomSignatureProps(TElPDFDictionary dictionary, short s)
    {
        PAdESLoadCustomSignaturePropsNestedVars nested = new PAdESLoadCustomSignaturePropsNestedVars();
        nested.$self = this;
        super.loadCustomSignatureProps(dictionary, s);
        if (SBStrUtils.compareStr(nested.$self.FSubfilter, "adbe.pkcs7.detached") == 0)
        {
            nested.$self.FPAdESSignatureType = TSBPAdESSignatureType.pastBasic;
            nested.$self.FLegacyNonDetachedSig = false;
        }
        else if (SBStrUtils.compareStr(nested.$self.FSubfilter, "adbe.pkcs7.sha1") == 0)
        {
            nested.$self.FPAdESSignatureType = TSBPAdESSignatureType.pastBasic;
            nested.$self.FLegacyNonDetachedSig = true;
        }
        else
        {
            if ((SBStrUtils.compareStr(nested.$self.FSubfilter, "ETSI.CAdES.detached") == 0) || (SBStrUtils.compareStr(nested.$self.FSubfilter, "PBAD.PAdES") == 0))
            {
                nested.$self.FPAdESSignatureType = TSBPAdESSignatureType.pastEnhanced;
            }
            else if (SBStrUtils.compareStr(nested.$self.FSubfilter, "ETSI.RFC3161") == 0)
            {
                nested.$self.FPAdESSignatureType = TSBPAdESSignatureType.pastDocumentTimestamp;
                loadTimestamp(nested);
            }
            else
            {
                throw new EElPDFAdvancedPublicKeySecurityHandlerError(0x000B012D, "Unsupported security handler subfilter (%s)", nested.$self.FSubfilter);
            }
        }
        nested.$self.extractInfoFromVRI();
        nested.$self.loadCMS(null, 0, 0);
    }

    /**
     * Opens FCMS from the first complete ASN.1 element of FSignature, so trailing bytes are
     * ignored. Content is attached as a detached hash only when contentLength is positive and the
     * signature is neither a document timestamp nor a basic signature with embedded content. On
     * success FHashAlgorithm comes from signature 0 (except for document timestamps), FCMSLoaded
     * becomes true, and all certificates are copied into FCertificates.
     */
    public final void loadCMS(byte[] contentArray, int contentOffset, int contentLength)
    {
        PAdESLoadCMSNestedVars nested = new PAdESLoadCMSNestedVars();
        byte[] s = new byte[0];
        try
        {
            int l;
            TElASN1ConstrainedTag C = TElASN1ConstrainedTag.createInstance();
            try
            {
                l = C.loadFromBufferSingle(FSignature);
                if (l == -1)
                    throw new EElPDFPublicKeySecurityHandlerError(0x000B0207, "Invalid CMS data");
                s = (byte[]) ArrayHelper.resizeArray(s, new byte[l], false, true);
                SBBufferUtils.sbMove(FSignature, 0, s, 0, l);
            }
            finally
            {
                Object[] tagHolder = {C};
                SBUtils.freeAndNil(tagHolder);
                C = (TElASN1ConstrainedTag) tagHolder[0];
            }
            writeContentToStream(nested, s, 0, l, FCMSStream);
            if ((contentLength > 0) && (FPAdESSignatureType.fpcOrdinal() != TSBPAdESSignatureType.pastDocumentTimestamp.fpcOrdinal()) && ((FPAdESSignatureType.fpcOrdinal() != TSBPAdESSignatureType.pastBasic.fpcOrdinal()) || (!FLegacyNonDetachedSig)))
            {
                writeContentToStream(nested, contentArray, contentOffset, contentLength, FCMSDataStream);
                FCMS.open(FCMSStream, FCMSDataStream, 0L, 0L);
                FCMS.getContent().setContentIsHash(true);
            }
            else
            {
                FCMS.open(FCMSStream, null, 0L, 0L);
            }
            // A message without signatures raises an error before FCMSLoaded is set, so
            // updateSignature tries loading again on its next call.
            if (FCMS.getSignatureCount() < 1)
                throw new EElPDFAdvancedPublicKeySecurityHandlerError(0x000B0202, "Signature not found");
            if (FPAdESSignatureType.fpcOrdinal() != TSBPAdESSignatureType.pastDocumentTimestamp.fpcOrdinal())
                FHashAlgorithm = FCMS.getSignature(0).getDigestAlgorithm();
            FCMSLoaded = true;
            FCMS.extractAllCertificates(FCertificates);
        }
        finally
        {
            byte[][] holder = new byte[1][];
            ArrayHelper.initByteArrays(holder, 0);
            holder[0] = s;
            SBUtils.releaseArray(holder);
        }
    }

    /**
     * Fills dest with the items appendRevocationInfoToDSS should write. Unless
     * poIncludeAllRevInfoToDSS is set, collected certificates are skipped when already in the CMS
     * message or the DSS, and collected OCSP responses and CRLs when already in the DSS. Custom
     * items are always skipped when already in the DSS or in dest, so that option never duplicates
     * them.
     */
    public final void pickMissingRevocationInfo(TElPDFPublicKeyRevocationInfo dest)
    {
        boolean useAll = false;
        TElPDFPublicKeyRevocationInfo DSSInfo = getDSSRevocationInfo();

        dest.clear();

        useAll = (getPAdESOptions() & SBPAdES.poIncludeAllRevInfoToDSS) == SBPAdES.poIncludeAllRevInfoToDSS;

        for (int i = 0, end = FCollectedRevocationInfo.getCertificates().getCount() - 1; i <= end; i++)
        {
            if (((FCMS.getCertificates().indexOf(FCollectedRevocationInfo.getCertificates().getCertificate(i)) < 0) &&
                (DSSInfo.getCertificates().indexOf(FCollectedRevocationInfo.getCertificates().getCertificate(i)) < 0)) || useAll)
                dest.getCertificates().add(FCollectedRevocationInfo.getCertificates().getCertificate(i), true);
        }

        // Custom certificates are checked against the DSS and dest only, not against the CMS
        // message.
        for (int i = 0, end = FCustomRevocationInfo.getCertificates().getCount() - 1; i <= end; i++)
        {
            if ((DSSInfo.getCertificates().indexOf(FCustomRevocationInfo.getCertificates().getCertificate(i)) < 0) &&
                (dest.getCertificates().indexOf(FCustomRevocationInfo.getCertificates().getCertificate(i)) < 0))
            {
                dest.getCertificates().add(FCustomRevocationInfo.getCertificates().getCertificate(i), true);
            }
        }

        for (int i = 0, end = FCollectedRevocationInfo.getOCSPResponseCount() - 1; i <= end; i++)
        {
            if (!DSSInfo.containsOCSPResponse(FCollectedRevocationInfo.getOCSPResponse(i)) || useAll)
                dest.setOCSPResponse(dest.addOCSPResponse(), FCollectedRevocationInfo.getOCSPResponse(i));
        }

        for (int i = 0, end = FCustomRevocationInfo.getOCSPResponseCount() - 1; i <= end; i++)
        {
            if (!DSSInfo.containsOCSPResponse(FCustomRevocationInfo.getOCSPResponse(i)) &&
                !dest.containsOCSPResponse(FCustomRevocationInfo.getOCSPResponse(i)))
            {
                dest.setOCSPResponse(dest.addOCSPResponse(), FCustomRevocationInfo.getOCSPResponse(i));
            }
        }

        for (int i = 0, end = FCollectedRevocationInfo.getCRLCount() - 1; i <= end; i++)
        {
            if (!DSSInfo.containsCRL(FCollectedRevocationInfo.getCRL(i)) || useAll)
                dest.getCRL(dest.addCRL()).assign(FCollectedRevocationInfo.getCRL(i));
        }

        for (int i = 0, end = FCustomRevocationInfo.getCRLCount() - 1; i <= end; i++)
        {
            if (!DSSInfo.containsCRL(FCustomRevocationInfo.getCRL(i)) &&
                !dest.containsCRL(FCustomRevocationInfo.getCRL(i)))
            {
                dest.getCRL(dest.addCRL()).assign(FCustomRevocationInfo.getCRL(i));
            }
        }
    }

    @Override
    public void preInitializeSigning(TElPDFFile fileInstance)
    {
        super.preInitializeSigning(fileInstance);

        // ordinal 1 is the PKCS#7/CMS signature type
        if (getSignatureType().fpcOrdinal() != 1)
            throw new EElPDFAdvancedPublicKeySecurityHandlerError(0x000B0204, "Bad signature type (only PKCS#7/CMS signatures are supported by this handler)");
    }

    /**
     * Returns the handler to the state initialize sets up, reusing the owned message, streams and
     * revocation sets instead of recreating them. FReuseCollectedRevocationInfo and the
     * asynchronous signing fields keep their values. The remote parameters are freed, so
     * getRemoteSigningParams recreates them.
     */
    @Override
    public void reset()
    {
        super.reset();

        FCMS.clearSignatures();
        FCMS.createNew(SBUtils.emptyArray(), 0, 0);
        FCMS.addSignature();
        FCMS.getSignature(0).setContentType(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA));
        FCMS.getSignature(0).setSigningOptions(
          (FCMS.getSignature(0).getSigningOptions() |
            (SBCMS.csoIncludeCertToAttributes | SBCMS.csoInsertMessageDigests)) &
            ~SBCMS.csoInsertSigningTime);
        FCMS.getSignature(0).getSigningCertificate().setSigned(true);
        FCMSStream.setLength(0L);
        FCMSDataStream.setLength(0L);

        FPAdESSignatureType = TSBPAdESSignatureType.pastEnhanced;
        FCustomRevocationInfo.clear();
        FCollectedRevocationInfo.clear();
        FDeepValidation = true;
        FAutoCollectRevocationInfo = true;
        FIgnoreChainValidationErrors = false;
        FForceCompleteChainValidation = false;
        FIncludeRevocationInfoToAdbeAttribute = true;
        FValidationMoment = SBDateUtils.emptyDateTime();
        
        FCMSLoaded = false;

        // The document timestamp is reset rather than freed, because loadTimestamp and
        // getDocumentTimestamp use it without a null check.
        FDocTimestamp.reset();
        FVRITime = SBDateUtils.emptyDateTime();
        Object[] timestampHolder = {FVRITimestamp};
        SBUtils.freeAndNil(timestampHolder);
        FVRITimestamp = (TElClientTSPInfo) timestampHolder[0];

        if (FVRIRevocationInfo != null)
            FVRIRevocationInfo.clear();
        FValidationDetails = TSBCMSAdvancedSignatureValidity.casvUnknown;
        FValidationMessage = "";
        FLegacyNonDetachedSig = false;
        FPAdESOptions = SBPAdES.poCompressDSS;
        FSignatureSizeEstimationStrategy = TSBPAdESSignatureSizeEstimationStrategy.psesSmart;
        FPredefinedSignatureSize = 0;
        FRemoteSigningMode = false;
        Object[] paramsHolder = {FRemoteSigningParams};
        SBUtils.freeAndNil(paramsHolder);
        FRemoteSigningParams = (TElRemoteSigningParams) paramsHolder[0];

        FExtensionIdentifierMode = TSBPAdESExtensionIdentifierMode.peimNoExtensionIdentifier;
        FOfflineMode = false;
        FCollectRevInfoForTimestamps = false;
    }

    /**
     * Writes SubFilter for the current type. Ordinal 0 writes adbe.pkcs7.detached. Ordinal 1
     * writes PBAD.PAdES with poCreatePBADCompatibleSignature, else ETSI.CAdES.detached. Ordinal 2
     * writes ETSI.RFC3161 plus Type DocTimeStamp. Any other ordinal writes UNKNOWN. When the
     * extension mode is not ordinal 0, the catalog's Extensions dictionary is created if needed
     * and filled by addExtension.
     */
    @Override
    public void saveCustomSignatureProps(TElPDFDictionary sigDict)
    {
        String tmpStr = "";
        PAdESSaveCustomSignaturePropsNestedVars nested = new PAdESSaveCustomSignaturePropsNestedVars();
        nested.$hiddenExts = null;
        nested.$hiddenObj = null;
        nested.$self = this;

        tmpStr = "UNKNOWN";
        switch (FPAdESSignatureType.fpcOrdinal())
        {
            case 0:
            {
                tmpStr = "adbe.pkcs7.detached";
                break;
            }
            case 1:
            {
                if ((nested.$self.FPAdESOptions & SBPAdES.poCreatePBADCompatibleSignature) == SBPAdES.poCreatePBADCompatibleSignature)
                    tmpStr = "PBAD.PAdES";
                else
                    tmpStr = "ETSI.CAdES.detached";
                break;
            }
            case 2:
            {
                SBPDFCore.addNameObjectToDictionary(sigDict, "Type", "DocTimeStamp");
                tmpStr = "ETSI.RFC3161";
                break;
            }
        }

        SBPDFCore.addNameObjectToDictionary(sigDict, "SubFilter", tmpStr);
        String[] strHolder = new String[1];
        ArrayHelper.initStrings(strHolder, 0);
        strHolder[0] = tmpStr;
        SBUtils.releaseString(strHolder);

        if (nested.$self.FExtensionIdentifierMode.fpcOrdinal() != 0)
        {
            TElPDFDictionary doc_Catalog = nested.$self.getDocumentCatalog();
            nested.Exts = SBPDFCore.getDictionaryObjectFromDictionary(doc_Catalog, "Extensions", false);
            if (nested.Exts == null)
            {
                nested.Exts = new TElPDFDictionary(nested.$self.FPDFFile);
                nested.Exts.setRender(true);
                doc_Catalog.add(SBUtils.bytesOfString("Extensions"), nested.Exts);
                if (doc_Catalog.getParent() instanceof TElPDFIndirect)
                {
                    TElPDFIndirect temp_ind = (TElPDFIndirect) doc_Catalog.getParent();
                    temp_ind.xrefAdd();
                }
            }
            // Modes 1 and 4 overwrite the level-2 entry. Mode 2 overwrites the level-8 entry,
            // while modes 3 and 4 create it only when missing. All use base version 1.7.
            switch (nested.$self.FExtensionIdentifierMode.fpcOrdinal())
            {
                case 1:
                {
                    addExtension(nested, "ESIC", "1.7", 2, false);
                    break;
                }
                case 2:
                {
                    addExtension(nested, "ADBE", "1.7", 8, false);
                    break;
                }
                case 3:
                {
                    addExtension(nested, "ADBE", "1.7", 8, true);
                    break;
                }
                case 4:
                {
                    addExtension(nested, "ESIC", "1.7", 2, false);
                    addExtension(nested, "ADBE", "1.7", 8, true);
                    break;
                }
            }
        }
    }

    /**
     * The license is checked for two packages before anything else; EElLicenseError is thrown when
     * a set key lacks either one. In remote mode with parameters of signature type ordinal 1, a
     * copy of the hash goes straight to OnRemoteSign and its result is returned, or an empty array
     * when no handler is assigned. Otherwise internalSignHash signs synchronously.
     */
    @Override
    public byte[] signHash(byte[] hashArray, int hashOffset, int hashLength)
    {
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(5))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        byte[] result = null;

            if (FRemoteSigningMode && (FRemoteSigningParams != null) && (FRemoteSigningParams.getSignatureType().fpcOrdinal() == 1))
            {
                result = SBUtils.emptyArray();
                if (FOnRemoteSign.method.method != null)
                {
                    byte[] hashCopy = SBBufferUtils.cloneArray(hashArray, hashOffset, hashLength);
                    result = FOnRemoteSign.invoke(this, hashCopy);
                    byte[][] hashCopyHolder = new byte[1][];
                    ArrayHelper.initByteArrays(hashCopyHolder, 0);
                    hashCopyHolder[0] = hashCopy;
                    SBUtils.releaseArray(hashCopyHolder);
                }
            }
            else
                result = internalSignHash(hashArray, hashOffset, hashLength, false);
            return result;
        
    }
   

   /**
    * Clears FCollectedRevocationInfo and, when FCMS has a signature, collects for X509Cert if
    * given, the signer of signature 0, each timestamp signer, each countersigner (looked up in the
    * message's certificates) and the VRI timestamp signer. Each step can throw on chain failure
    * unless chain errors are ignored. With no signature nothing is collected, X509Cert included.
    */
   public final void validateChainAndCollectRevocationInfo(TElX509Certificate X509Cert) {
      FCollectedRevocationInfo.clear();
      if (FCMS.getSignatureCount() >= 1) {
         if (X509Cert != null) {
            collectSingleRevocationInfo(FCMS, X509Cert, null, null, null, null);
         }

         TElX509Certificate I = getSigningCertificate(FCMS.getSignature(0), FCMS.getCertificates());
         if (I != null) {
            collectSingleRevocationInfo(FCMS, I, null, null, null, null);
         }

         // C runs from 0 to J. J = -1, meaning no timestamps, skips the loop through the guard.
         int J = FCMS.getSignature(0).getTimestampCount() - 1;
         if (J >= 0) {
            int C = -1;

            do {
               ++C;
               if (FCMS.getSignature(0).getTimestamp(C).getSignatureCount() > 0) {
                  I = getSigningCertificate(FCMS.getSignature(0).getTimestamp(C).getSignature(0), FCMS.getSignature(0).getTimestamp(C).getCertificates());
                  if (I != null) {
                     collectSingleRevocationInfo(FCMS, I, null, null, null, null);
                  }
               }
            } while (J > C);
         }

         J = FCMS.getSignature(0).getCountersignatureCount() - 1;
         if (J >= 0) {
            int B = -1;

            do {
               ++B;
               I = getSigningCertificate(FCMS.getSignature(0).getCountersignature(B), FCMS.getCertificates());
               if (I != null) {
                  collectSingleRevocationInfo(FCMS, I, null, null, null, null);
               }
            } while (J > B);
         }

         if (FVRITimestamp != null) {
            I = FVRITimestamp.getSignerCertificate();
            if (I != null) {
               collectSingleRevocationInfo(FCMS, I, null, null, null, null);
            }
         }
      }

   }

   /**
    * Validates the signature over the given document hash and records the outcome in
    * FValidationDetails, and for chain failures in FValidationMessage. Returns true only when the
    * CMS check passes and, with deep validation, the chain also validates. A hash mismatch found
    * earlier returns false with casvSignatureCorrupted.
    */
   @Override
   public boolean validateHash(byte[] hash, int hashoffset, int hashsize) {
      boolean result = false;
      PAdESValidateHashNestedVars state = new PAdESValidateHashNestedVars();
      byte[] DocTimestamp = new byte[]{};
      byte[] content = new byte[]{};
      state.$hiddenSig = null;
      TSBCMSSignatureValidity verResult = TSBCMSSignatureValidity.csvValid;
      state.$self = this;
      SBUtils.checkLicenseKey();
      if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(5)) {
         throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      } else {
         SBUtils.checkLicenseKey();
         if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
         } else {
            try {
               state.$self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvUnknown;
               state.$self.FValidationMessage = "";
               DocTimestamp = new byte[]{};
               // The hash is passed as content, so loadCMS attaches it as a detached hash except
               // for document timestamps and basic signatures with embedded content.
               state.$self.loadCMS(hash, hashoffset, hashsize);
               extractSigningCertsInfoAndTimestamps(state);
               state.Sig = state.$self.FCMS.getSignature(0);
               state.$self.FRevocationInfo.clear();
               // Ordinal 0 relies only on the archival attribute. Other types read the message
               // stores first, and add the attribute's data when
               // FIncludeRevocationInfoToAdbeAttribute is set.
               if (state.$self.FPAdESSignatureType.fpcOrdinal() != 0) {
                  extractRevocationInfoFromAdvancedSignature(state);
                  if (state.$self.FIncludeRevocationInfoToAdbeAttribute) {
                     extractRevocationInfoFromBasicSignature(state);
                  }
               } else {
                  extractRevocationInfoFromBasicSignature(state);
               }

               if (state.$self.FPAdESSignatureType.fpcOrdinal() == 2) {
                  DocTimestamp = state.$self.FDocTimestamp.getHashedData();
                  // For a document timestamp, the token's hashed data must equal the given hash in
                  // both length and bytes.
                  if ((DocTimestamp != null ? DocTimestamp.length : 0) != hashsize || !SBBufferUtils.compareMem(DocTimestamp, 0, hash, hashoffset, hashsize)) {
                     state.$self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
                     return result;
                  }
               } else {
                  // Only ordinal 1 checks the signing-certificate attribute.
                  // poTolerateMissingSigningCertificate lets a failed check pass instead of
                  // raising an error.
                  if (state.$self.FPAdESSignatureType.fpcOrdinal() == 1 && !checkSigningCertificate(state) && (state.$self.FPAdESOptions & SBPAdES.poTolerateMissingSigningCertificate) == 0) {
                     throw new EElPDFAdvancedPublicKeySecurityHandlerError(721416, "Bad signing certificate attribute");
                  }

                  if (!state.$self.FLegacyNonDetachedSig) {
                     // A present message-digest attribute must equal the given hash. A missing or
                     // empty one is not compared here.
                     byte[] messageDigest = state.Sig.getMessageDigest();
                     if (messageDigest != null && messageDigest.length > 0 && !SBBufferUtils.compareContent(state.Sig.getMessageDigest(), SBBufferUtils.cloneArray(hash, hashoffset, hashsize))) {
                        state.$self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
                        return result;
                     }
                  } else {
                     // With embedded content, the content itself must be the hash. Content of 2048
                     // bytes or more is rejected outright, and smaller content must match byte for
                     // byte.
                     if (state.$self.FCMS.getContent().getSize() >= 2048L) {
                        state.$self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
                        return result;
                     }

                     content = (byte[])ArrayHelper.setLength(content, new byte[(int)state.$self.FCMS.getContent().getSize()], false, true);
                     state.$self.FCMS.getContent().read(content, 0, content != null ? content.length : 0, 0L);
                     if (!SBBufferUtils.compareContent(content, SBBufferUtils.cloneArray(hash, hashoffset, hashsize))) {
                        state.$self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
                        return result;
                     }
                  }
               }

               // Validity ordinals map to valid (0), corrupted (1), signer not found (2) and
               // failure (3). Any other ordinal leaves casvUnknown and returns false.
               verResult = state.Sig.validate();
               state.$self.FUsePSS = state.Sig.getUsePSS();
               if (verResult.fpcOrdinal() == 0) {
                  if (state.$self.FDeepValidation) {
                     try {
                        // With deep validation, a chain error is caught here and yields false with
                        // casvChainValidationFailed and the exception message, unless the default
                        // handler requests a rethrow.
                        state.$self.validateChainAndCollectRevocationInfo(null);
                        result = true;
                        state.$self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvValid;
                     } catch (Exception e) {
                        if (SBBaseClasses.defaultExceptionHandler(e, state.$self.getInternalObjectID())) {
                           throw e;
                        }

                        state.$self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvChainValidationFailed;
                        state.$self.FValidationMessage = e.getMessage();
                     }
                  } else {
                     result = true;
                     state.$self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvValid;
                  }
               } else if (verResult.fpcOrdinal() == 1) {
                  state.$self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
               } else if (verResult.fpcOrdinal() == 2) {
                  state.$self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignerNotFound;
               } else if (verResult.fpcOrdinal() == 3) {
                  state.$self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvFailure;
               }

               return result;
            } finally {
               byte[][] arrays = new byte[1][];
               ArrayHelper.initArray(arrays, 0);
               arrays[0] = DocTimestamp;
               SBUtils.releaseArray(arrays);
               arrays = new byte[1][];
               ArrayHelper.initArray(arrays, 0);
               arrays[0] = content;
               SBUtils.releaseArray(arrays);
            }
         }
      }
   }

   /**
    * Checks that the VRI timestamp covers this signature. The encrypted digest of signature 0 is
    * hashed with the timestamp's hash algorithm and compared with the token's hashed data. Returns
    * false when there is no VRI timestamp, no message or signature, or an empty signature value.
    */
   public final boolean validateVRITimestamp() {
      boolean result = false;
      byte[] hash = new byte[]{};
      if (FVRITimestamp != null && FCMS != null && FCMS.getSignatureCount() >= 1) {
         byte[] signature = FCMS.getSignature(0).getEncryptedDigest();
         if (signature != null && signature.length != 0) {
            try {
               int alg = FVRITimestamp.getHashAlgorithm();
               hash = TElHashFunction.hash(TElHashFunction.class, alg, signature, 0, signature != null ? signature.length : 0);
               result = SBBufferUtils.compareContent(FVRITimestamp.getHashedData(), hash);
            } finally {
               byte[][] arrays = new byte[1][];
               ArrayHelper.initArray(arrays, 0);
               arrays[0] = hash;
               SBUtils.releaseArray(arrays);
            }

            return result;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Invoker of the same shape as CreateHandlerInvoker: invoke calls the bound method with no
    * arguments and casts the result to the handler type.
    */
   public static final class VirtualClassMethod extends VirtualClassMethodInvoker {
      public VirtualClassMethod(MethodRecord setter) {
         super(setter);
      }

      public VirtualClassMethod(Object instance, String methodName, Class<?>[] parameterTypes) {
         super(instance, methodName, parameterTypes);
      }

      public VirtualClassMethod() {
      }

      public final TElPDFAdvancedPublicKeySecurityHandler invoke() {
         return (TElPDFAdvancedPublicKeySecurityHandler)this.invokeObjectFunc(new Object[0]);
      }
   }

	/**
	 * Casting to the type parameter T lets a checked throwable escape without a throws clause,
	 * because generic casts are unchecked at run time. Callers write throw rethrow(e); the
	 * declared RuntimeException is never actually returned.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}
