package obnorix.PDF.AdES;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;
import obnorix.Base.IntMath;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.DC.TElDCParameters;
import obnorix.Base.BooleanAssignHelper;
import obnorix.PDF.SBPDFSecurity;
import obnorix.PDF.TElPDFIndirect;
import obnorix.PDF.TElPDFObject;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PKI.TElSignedCMSMessage;

public class TElPDFAdvancedPublicKeySecurityHandler  extends TElPDFPublicKeySecurityHandler 
{
	
	protected TSBPDFBeforeSignEvent FOnBeforeSign = new TSBPDFBeforeSignEvent();
	protected TSBPDFAfterSignEvent FOnAfterSign = new TSBPDFAfterSignEvent();
	protected TSBPDFCertValidatorPreparedEvent FOnCertValidatorPrepared = new TSBPDFCertValidatorPreparedEvent();
	protected TSBPDFCertValidatorFinishedEvent FOnCertValidatorFinished = new TSBPDFCertValidatorFinishedEvent();
	protected TElSignedCMSMessage FCMS;
	// if CMS loaded or not
	protected boolean FCMSLoaded;
	protected TElMemoryStream FCMSStream;
	protected TElMemoryStream FCMSDataStream;
    // contains validation details collected during CMS signature validation
	protected TSBCMSAdvancedSignatureValidity FValidationDetails;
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
	protected boolean FOfflineMode;
	protected Date FVRITime;
	protected obnorix.Base.TElClientTSPInfo FVRITimestamp;
	protected obnorix.PDF.TElPDFPublicKeyRevocationInfo FVRIRevocationInfo;
	protected obnorix.Base.TElClientTSPInfo FDocTimestamp;
	protected boolean FIncludeRevocationInfoToAdbeAttribute;
	protected boolean FDeepValidation;
	protected boolean FForceCompleteChainValidation;
	protected String FValidationMessage;
    // moment of validation
	protected Date FValidationMoment;
	protected boolean FRemoteSigningMode;
	protected TElDCParameters FAsyncSignPars;
	protected TElRemoteSigningParams FRemoteSigningParams;
	protected obnorix.Base.TElDCAsyncState FAsyncState;
	protected TSBDCAsyncSignMethod FAsyncSignMethod;
	protected byte[] FAsyncSignData;
	protected int FPAdESOptions;
	protected obnorix.PDF.AdES.TSBPAdESExtensionIdentifierMode FExtensionIdentifierMode;
	protected obnorix.PDF.AdES.TSBPAdESSignatureType FPAdESSignatureType;
	protected obnorix.PDF.AdES.TSBPDFRemoteSignEvent FOnRemoteSign = new obnorix.PDF.AdES.TSBPDFRemoteSignEvent();
	protected int FPredefinedSignatureSize;
	protected obnorix.PDF.AdES.TSBPAdESSignatureSizeEstimationStrategy FSignatureSizeEstimationStrategy;
	protected boolean FLegacyNonDetachedSig;
	protected boolean FIgnoreChainValidationErrors;
	
	@Override
	public boolean isSignatureFormatSupported(String aFormat)
	{
		// The names must match exactly, case included. A null format throws NullPointerException.
		return (aFormat.equals("adbe.pkcs7.detached")) || (aFormat.equals("ETSI.CAdES.detached")) || (aFormat.equals("ETSI.RFC3161")) || (aFormat.equals("adbe.pkcs7.sha1")) || (aFormat.equals("PBAD.PAdES"));
	}

	/**
	 * Always returns true. aDocSig[0] is written only when a remote-sign handler is assigned, and
	 * is otherwise left untouched.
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

	@Override
	public byte[] updateSignature(TSBBoolean aStop, TSBBoolean aNeedRepeat)
	{
		byte[] result;
		result = new byte[0];
		FPDFFile = FDocument.getPDFFile();
		// default values
		BooleanAssignHelper.assignBooleans(false, aStop, false, aNeedRepeat);
		// The CMS must be loaded before the VRI and revocation data can be matched to it.
		if (!(FCMSLoaded))
			loadCMS(null, 0, 0);
		// The DSS is reloaded first, so the missing-item check sees what earlier signatures
		// already stored.
		FDocument.reloadRevocationInfoFromDSS();
		extractInfoFromVRI();
		//DSS contains cert chains and CRLs/OCSP responses from previous signature
		// we need to collect only missing items to this DSS
		if (FAutoCollectRevocationInfo)
			validateChainAndCollectRevocationInfo(null);
		TElPDFPublicKeyRevocationInfo RevInfoToAdd = new TElPDFPublicKeyRevocationInfo();
		try
		{
			pickMissingRevocationInfo(RevInfoToAdd);
			// When new items reach the DSS, the caller is asked to repeat the update. The returned
			// signature is always empty.
			if (appendRevocationInfoToDSS(RevInfoToAdd, FCollectedRevocationInfo))
				TSBBoolean.assign(true).fpcDeepCopy(aNeedRepeat);
		}
		finally
		{
			// The temporary set is freed even when collecting or appending throws.
			Object[] freeRef = new Object[]{RevInfoToAdd};
			SBUtils.freeAndNil(freeRef);
			RevInfoToAdd = ((TElPDFPublicKeyRevocationInfo)freeRef[0]);
		}
		return result;
	}
	
	/**
	 * Walks up the parents to the nearest indirect object and adds it to the xref, so the change
	 * is saved. It stops at a null parent or at an object that is its own parent.
	 */
	static final public void updateUpperIndirect(DSSUpdateState o, TElPDFObject aObject)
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
	
	static final public void addRevocationInfoToValidator(RevocationCollectionState o, TElPDFPublicKeyRevocationInfo aRevInfo, TElX509CertificateValidator aValidator, obnorix.Base.TElMemoryCRLStorage aCRLStorage)
	{
		if (aRevInfo != null)
		{
    // copying the certificates, CRLs and OCSPs from DSS to our validator
			aValidator.addKnownCertificates(aRevInfo.getCertificates());
			for (int i = 0, last = aRevInfo.getCRLCount() - 1; i <= last; i++)
				aCRLStorage.add(aRevInfo.getCRL(i));
			TElOCSPResponse Resp = null;
			Resp = new obnorix.Base.TElOCSPResponse();
			try
			{
				// One response object is reloaded for every entry. A null entry is loaded with
				// length 0.
				for (int i = 0, last = aRevInfo.getOCSPResponseCount() - 1; i <= last; i++)
				{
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
	 * Passes the validation result through to the user handler, if one is assigned.
	 */
	static final public void doCertValidatorFinished(RevocationCollectionState o, TElX509CertificateValidator aSender, TElX509Certificate aCertificate, TSBCertificateValidity aValidity, int aValidationResult)
	{
		if (o.self.FOnCertValidatorFinished.method.method != null)
		{
			o.self.FOnCertValidatorFinished.invoke(o.self, aSender, aCertificate, aValidity, aValidationResult);
		}
	}
	
	static final public void doCertValidatorPrepared(RevocationCollectionState o, TElX509CertificateValidator[] aValidator, TElX509Certificate aCertificate, TSBBoolean aReset)
	{
		TElX509CertificateValidator DefaultValidatorUsed;
		// Defaults to resetting the validator. This stays true when no handler is set or the
		// handler returns the same instance.
		TSBBoolean.assign(true).fpcDeepCopy(aReset);
		DefaultValidatorUsed = aValidator[0];
		if (o.self.FOnCertValidatorPrepared.method.method != null)
		{
			TElX509CertificateValidator NewValidator = o.self.FOnCertValidatorPrepared.invoke(o.self, DefaultValidatorUsed, aCertificate);
			// When the handler returns a different validator, the current one is freed and
			// replaced. The caller then gets aReset false, so the supplied validator is used
			// without being reset.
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
	 * Counts only storage certificates absent from both VRI sets, so nothing is counted twice. A
	 * 1200-byte certificate adds 1232.
	 */
	static final public int getCertStorageCertsSize(EstimatedSizeState o, TElPDFPublicKeyRevocationInfo aCMSVRIData, TElPDFPublicKeyRevocationInfo aDocVRIData)
	{
		int result = 0;
		if (o.self.getCertStorage() != null)
		{
			for (int i = 0, last = o.self.getCertStorage().getCount() - 1; i <= last; i++)
				if ((aCMSVRIData.getCertificates().indexOf(o.self.getCertStorage().getCertificate(i)) < 0) && (aDocVRIData.getCertificates().indexOf(o.self.getCertStorage().getCertificate(i)) < 0))
					result = result + (o.self.getCertStorage().getCertificate(i).getCertificateSize() + 32);
		}
		return result;
	}
	
	/**
	 * Estimates the bytes a revocation set adds to the document. aIncludeOtherInfo adds a 128-byte
	 * base and one reference per item, and aVRIEntryFullSize adds one more. With both set, a
	 * 1000-byte certificate counts 2 * (1000 + 32) = 2064, plus the 128.
	 */
	static final public int getRevInfoSize(EstimatedSizeState o, TElPDFPublicKeyRevocationInfo aRevInfo, boolean aVRIEntryFullSize, boolean aIncludeOtherInfo)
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
				// Each OCSP response is counted once per reference, like CRLs and certificates,
				// plus 32 bytes of overhead. A missing response counts as zero bytes.
				result = com.tom_roush.fontbox.cff.a_2.a((resp_data != null ? ((int)resp_data.length) : ((int)0)), 32, RefRevInfoCnt, result);
			}
		}
		if (aIncludeOtherInfo)
			for (int i = 0, last = aRevInfo.getOtherInfo().getCount() - 1; i <= last; i++)
			{
				byte[] other_value = null;
				other_value = aRevInfo.getOtherInfo().getValue(i);
				byte[] other_oid = null;
				other_oid = aRevInfo.getOtherInfo().getOID(i);
				result = IntMath.sumFour((other_oid != null ? ((int)other_oid.length) : ((int)0)), (other_value != null ? ((int)other_value.length) : ((int)0)), 32, result);
			}
		
		return result;
	}
	
	/**
	 * Builds the archival attribute only when either set holds CRLs, OCSP responses or other info.
	 * Certificates are never written here. aDocrl items always precede aDoccrl items.
	 */
	static final public void addRevInfoToAdbeRevInfoArchivalAttribute(SignHashState o, TElPDFPublicKeyRevocationInfo aDocrl, TElPDFPublicKeyRevocationInfo aDoccrl)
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
					main_seq.setTagId((byte)48);
					// The CRL [0], OCSP [1] and other-info [2] entries are each left out when
					// empty, not written as empty lists.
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
							// The first pass only reports the needed length. The buffer is resized
							// before the real save.
							sizedCrl.saveToBuffer(full_data, sizeRef);
							rawCrlLen = sizeRef[0];
							full_data = (byte[])ArrayHelper.assignArray(full_data, new byte[rawCrlLen], false, true);
							int[] savedSizeRef = new int[]{rawCrlLen};
							int saveResult = aDocrl.getCRL(i).saveToBuffer(full_data, savedSizeRef);
							rawCrlLen = savedSizeRef[0];
							// A CRL whose save returns non-zero is skipped with no error, so the
							// attribute may hold fewer CRLs than the set.
							if (saveResult == 0)
							{
								full_data = (byte[])ArrayHelper.assignArray(full_data, new byte[rawCrlLen], false, true);
								TElASN1SimpleTag crl = null;
								crl = (TElASN1SimpleTag)(crls.getField(crls.addField(false)));
								// The content is already a complete DER encoding, so no extra
								// header is written around it.
								crl.setWriteHeader(false);
								crl.setContent(obnorix.Base.SBBufferUtils.cloneArray(full_data));
							}
						}
						for (int i = 0, last = aDoccrl.getCRLCount() - 1; i <= last; i++)
						{
							int rawCrlLen_2 = 0;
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
							TElASN1ConstrainedTag otherinfo = null;
							otherinfo = (TElASN1ConstrainedTag)(rev.getField(rev.addField(true)));
							otherinfo.setTagId((byte)48);
							TElASN1SimpleTag oid = null;
							oid = (TElASN1SimpleTag)(otherinfo.getField(otherinfo.addField(false)));
							// Per ASN.1, each other-info item is a SEQUENCE of an OBJECT
							// IDENTIFIER (tag 6) and an OCTET STRING (tag 4).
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
					int rawSeqLen = 0;
					byte[][] bufferRef = new byte[][]{full_data};
					int[] sizeRef = new int[]{rawSeqLen};
					// A two-pass save: the first pass sizes the buffer and the second fills it.
					// The final resize trims the buffer to the written length.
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
				
				int CurrIdx = 0;
				// The attribute is appended after the existing custom signed attributes of the
				// first signature only. FCMS must already hold a signature.
				CurrIdx = o.self.FCMS.getSignature(0).getCustomSignedAttributes().getCount();
				o.self.FCMS.getSignature(0).getCustomSignedAttributes().setCount(CurrIdx + 1);
				o.self.FCMS.getSignature(0).getCustomSignedAttributes().setAttribute(CurrIdx, TByteArrayConst.assign_2(SBPDFSecurity.SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL));
				o.self.FCMS.getSignature(0).getCustomSignedAttributes().getValue(CurrIdx).add(full_data);
			}
		}
		finally
		{
			// The encoded bytes are released even when encoding throws.
			byte[][] releaseRef = new byte[][]{full_data};
			obnorix.Base.SBUtils.releaseArray(releaseRef);
			full_data = ((byte[])releaseRef[0]);
		}
	}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
}
