package obnorix.XML.Security;
import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCertificateValidity;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public abstract class TElXAdESProcessor extends TSBBaseObject
{

	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	
	protected TSBXAdESBeforeSaveUnsignedPropertyEvent FOnBeforeSaveUnsignedProperty = new TSBXAdESBeforeSaveUnsignedPropertyEvent();
	protected TSBXAdESBeforeCertificateValidateEvent FOnBeforeCertificateValidate = new TSBXAdESBeforeCertificateValidateEvent();
	protected TSBXAdESAfterCertificateValidateEvent FOnAfterCertificateValidate = new TSBXAdESAfterCertificateValidateEvent();
	protected TSBXAdESCertificateNeededEvent FOnCertificateNeeded = new TSBXAdESCertificateNeededEvent();
	protected TSBXAdESStoreCertificateEvent FOnStoreCertificate = new TSBXAdESStoreCertificateEvent();
	protected TSBXAdESStoreCRLEvent FOnStoreCRL = new TSBXAdESStoreCRLEvent();
	protected TSBXAdESStoreOCSPResponseEvent FOnStoreOCSPResponse = new TSBXAdESStoreOCSPResponseEvent();
	
	protected TElCustomCertStorage FTrustedCertificates = null;
	protected TElX509Certificate FCachedSignerCertificate = null;
	protected TElMemoryCertStorage FCachedCertificates = new TElMemoryCertStorage(null);
	protected TElMemoryCRLStorage FCachedCRLs = new TElMemoryCRLStorage();
	protected TElOCSPResponseStorage FCachedOCSPResponses = new TElOCSPResponseStorage();
	protected boolean FCacheLoaded = false;
	protected Date FValidationMoment = SBDateUtils.emptyDateTime();
	protected boolean FForceCompleteChainValidation = true;
	protected boolean FIgnoreChainValidationErrors = false;
	protected boolean FOfflineMode = false;
	protected int FGracePeriod = 0;
	protected short FTimestampCanonicalizationMethod = 1;
	protected int FXAdESOptions = 0;
	protected short FXAdESVersion = 1;
	protected short FXAdESForm = 1;

	protected TElX509CertificateValidator FCertificateValidator = null;

	protected TElXMLSignatureProductionPlaceV2 FProductionPlaceV2 = null;
	protected TElXMLSignerRoleV2 FSignerRoleV2 = null;
	protected TElCustomCertStorage FSigningCertificates = null;
	protected TElXMLQualifyingProperties FQualifyingProperties = null;
	protected TElXMLKeyInfo FKeyInfo = null;
	protected TSBCertificateValidity FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
	protected int FLastCertificateValidityReason = 0;

	/**
	 * Empty refs add nothing. A CRL is added only if retrieval returned one and storage does not
	 * already hold it, so repeated calls do not duplicate entries.
	 */
	public final void extractCRLsFromRevocationRefs(TElXMLCompleteRevocationRefs value, TElCustomCRLStorage storage)
	{
		if (value.isEmpty())
			return;

		TElAbstractCRL crl = null;

		for (int i = 0; i <= (value.getCRLRefs().getCount() - 1); i++)
		{
			TElXMLCRLRef crlRef = value.getCRLRefs().getCRLRef(i);
			String id = crlRef.getCRLIdentifier().getURI();
			// One-element arrays stand in for out parameters. The retrieved value comes back in
			// slot 0.
			TElAbstractCRL[] ref_crl = new TElAbstractCRL[1];
			ref_crl[0] = crl;
			doRetrieveCRL(id, crlRef, ref_crl);
			crl = ref_crl[0];
			if (null != crl)
				if (storage.indexOf(crl) < 0)
					storage.add(crl);
		}
	}

	/**
	 * Every certificate that the OnCertificateNeeded path resolves is added to storage. Unlike the
	 * other extract methods, duplicates are not checked here.
	 */
	public final void extractCertFromSigningCertificate(TElCustomCertStorage storage)
	{
		TElX509Certificate cert = null;

		TElXMLCertIDList certIDList = FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getSigningCertificate();
		TElXMLCertIDListV2 certIDListV2 = FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getSigningCertificateV2();

		// Each CertID is looked up on its own. If the handler swallows an exception, the loop goes
		// on with the next entry instead of aborting the whole extraction.
		for (int i = 0; i <= (certIDList.getCount() - 1); i++)
		{
			try
			{
				TElCertificateLookup certificateLookup = new TElCertificateLookup(null);
				try
				{
					certificateLookup.setCriteria(5121);
					certificateLookup.setOptions((short)7);
					certificateLookup.setCertificateHash(certIDList.getCertID(i).getCertDigest().getDigestValue());
					certificateLookup.setCertificateHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(certIDList.getCertID(i).getCertDigest().getDigestMethod())));
					certificateLookup.getIssuerRDN().assign(certIDList.getCertID(i).getIssuerSerial().getIssuerRDN());
					certificateLookup.setSerialNumber(certIDList.getCertID(i).getIssuerSerial().getSerialNumber());
					TElX509Certificate[] ref_cert = new TElX509Certificate[1];
					ref_cert[0] = cert;
					doCertificateNeeded(certificateLookup, ref_cert);
					cert = ref_cert[0];
					if (cert == null)
					{
						// Retry with a narrower set of criteria
						certificateLookup.setCriteria(4096);
						TElX509Certificate[] ref_cert1 = new TElX509Certificate[1];
						ref_cert1[0] = cert;
						doCertificateNeeded(certificateLookup, ref_cert1);
						cert = ref_cert1[0];
					}

					if (cert != null)
					{
						storage.add(cert, true);
					}
				}
				finally
				{
					Object[] lookupHolder = new Object[1];
					lookupHolder[0] = certificateLookup;
					// freeAndNil takes a one-element holder to emulate a by-reference argument.
					// The holder slot is cleared, so certificateLookup is null afterwards.
					SBUtils.freeAndNil(lookupHolder);
					certificateLookup = (TElCertificateLookup)lookupHolder[0];
				}
			}
			catch (Exception e)
			{
				// Whether the exception propagates is decided by the default handler. When it does
				// not rethrow, the current CertID is skipped.
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
			}
		}

		// V2 entries carry no IssuerSerial here, so only the digest criteria are used and there is
		// no retry.
		for (int i = 0; i <= (certIDListV2.getCount() - 1); i++)
		{
			try
			{
				TElCertificateLookup certificateLookup = new TElCertificateLookup(null);
				try
				{
					certificateLookup.setCriteria(4096);
					certificateLookup.setOptions((short)7);
					certificateLookup.setCertificateHash(certIDListV2.getCertID(i).getCertDigest().getDigestValue());
					certificateLookup.setCertificateHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(certIDListV2.getCertID(i).getCertDigest().getDigestMethod())));
					TElX509Certificate[] ref_cert2 = new TElX509Certificate[1];
					ref_cert2[0] = cert;
					doCertificateNeeded(certificateLookup, ref_cert2);
					cert = ref_cert2[0];
					if (cert != null)
					{
						storage.add(cert, true);
					}
				}
				finally
				{
					Object[] lookupHolder = new Object[1];
					lookupHolder[0] = certificateLookup;
					SBUtils.freeAndNil(lookupHolder);
					certificateLookup = (TElCertificateLookup)lookupHolder[0];
				}
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
			}
		}
	}

	/**
	 * Same rules as the CRL variant: unresolved references are skipped and certificates already in
	 * storage are not added twice.
	 */
	public final void extractCertsFromCertificateRefs(TElXMLCompleteCertificateRefs value, TElCustomCertStorage storage)
	{
		if (value.isEmpty())
			return;

		TElX509Certificate cert = null;

		for (int i = 0; i <= (value.getCertRefs().getCount() - 1); i++)
		{
			TElXMLCertID certID = value.getCertRefs().getCertID(i);
			String id = certID.getURI();
			TElX509Certificate[] ref_cert = new TElX509Certificate[1];
			ref_cert[0] = cert;
			doRetrieveCertificate(id, certID, ref_cert);
			cert = ref_cert[0];
			if (null != cert)
				if (storage.indexOf(cert) < 0)
					storage.add(cert, true);
		}
	}

	public final void extractCertsFromCertificateRefsV2(TElXMLCertIDListV2 value, TElCustomCertStorage storage)
	{
		if (value.isEmpty())
			return;

		TElX509Certificate cert = null;

		for (int i = 0; i <= (value.getCount() - 1); i++)
		{
			TElXMLCertIDV2 certIDv2 = value.getCertID(i);
			String id = certIDv2.getURI();
			TElX509Certificate[] ref_cert = new TElX509Certificate[1];
			ref_cert[0] = cert;
			doRetrieveCertificateV2(id, certIDv2, ref_cert);
			cert = ref_cert[0];
			if (null != cert)
				if (storage.indexOf(cert) < 0)
					storage.add(cert, true);
		}
	}

	/**
	 * Unresolved OCSP references are skipped, and responses already in storage are not added
	 * again.
	 */
	public final void extractOCSPsFromRevocationRefs(TElXMLCompleteRevocationRefs value, TElOCSPResponseStorage storage)
	{
		if (value.isEmpty())
			return;

		TElOCSPResponse resp = null;

		for (int i = 0; i <= (value.getOCSPRefs().getCount() - 1); i++)
		{
			TElXMLOCSPRef ocspRef = value.getOCSPRefs().getOCSPRef(i);
			String id = ocspRef.getOCSPIdentifier().getURI();
			TElOCSPResponse[] ref_resp = new TElOCSPResponse[1];
			ref_resp[0] = resp;
			doRetrieveOCSPResponse(id, ocspRef, ref_resp);
			resp = ref_resp[0];
			if (null != resp)
				if (storage.indexOf(resp) < 0)
					storage.add(resp);
		}
	}

	public TElX509CertificateValidator getCertificateValidator()
	{
		return FCertificateValidator;
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}

	public boolean getForceCompleteChainValidation()
	{
		return FForceCompleteChainValidation;
	}

	public int getGracePeriod()
	{
		return FGracePeriod;
	}

	public boolean getIgnoreChainValidationErrors()
	{
		return FIgnoreChainValidationErrors;
	}

	public TSBCertificateValidity getLastCertificateValidity()
	{
		return FLastCertificateValidity;
	}

	public int getLastCertificateValidityReason()
	{
		return FLastCertificateValidityReason;
	}

	public boolean getOfflineMode()
	{
		return FOfflineMode;
	}

	public TSBXAdESAfterCertificateValidateEvent getOnAfterCertificateValidate()
	{
		// Event getters return a deep copy, so changing the returned object does not change the
		// handler this processor invokes.
		TSBXAdESAfterCertificateValidateEvent event = new TSBXAdESAfterCertificateValidateEvent();
		FOnAfterCertificateValidate.fpcDeepCopy(event);
		return event;
	}

	public TSBXAdESBeforeCertificateValidateEvent getOnBeforeCertificateValidate()
	{
		TSBXAdESBeforeCertificateValidateEvent event = new TSBXAdESBeforeCertificateValidateEvent();
		FOnBeforeCertificateValidate.fpcDeepCopy(event);
		return event;
	}

	public TSBXAdESBeforeSaveUnsignedPropertyEvent getOnBeforeSaveUnsignedProperty()
	{
		TSBXAdESBeforeSaveUnsignedPropertyEvent event = new TSBXAdESBeforeSaveUnsignedPropertyEvent();
		FOnBeforeSaveUnsignedProperty.fpcDeepCopy(event);
		return event;
	}

	public TSBXAdESCertificateNeededEvent getOnCertificateNeeded()
	{
		TSBXAdESCertificateNeededEvent event = new TSBXAdESCertificateNeededEvent();
		FOnCertificateNeeded.fpcDeepCopy(event);
		return event;
	}

	public TSBXAdESStoreCRLEvent getOnStoreCRL()
	{
		TSBXAdESStoreCRLEvent event = new TSBXAdESStoreCRLEvent();
		FOnStoreCRL.fpcDeepCopy(event);
		return event;
	}

	public TSBXAdESStoreCertificateEvent getOnStoreCertificate()
	{
		TSBXAdESStoreCertificateEvent event = new TSBXAdESStoreCertificateEvent();
		FOnStoreCertificate.fpcDeepCopy(event);
		return event;
	}

	public TSBXAdESStoreOCSPResponseEvent getOnStoreOCSPResponse()
	{
		TSBXAdESStoreOCSPResponseEvent event = new TSBXAdESStoreOCSPResponseEvent();
		FOnStoreOCSPResponse.fpcDeepCopy(event);
		return event;
	}

	/**
	 * Lookup order: the cached signer, then FSigningCertificates, then the qualifying properties.
	 * Returns null when no chain can be built or the chain head is not in FCachedCertificates.
	 */
	public final TElX509Certificate getSignerCertificate()
	{
		TElX509Certificate result;
		if (FCachedSignerCertificate != null)
		{
			result = FCachedSignerCertificate;
		}
		else
		{
			// An explicitly set signing-certificate storage wins over anything found in the
			// document, but only if a chain was built from it.
			if (FSigningCertificates != null && FSigningCertificates.getCount() > 0 && FSigningCertificates.getChainCount() > 0)
			{
				result = FSigningCertificates.getCertificate(FSigningCertificates.getChain(0));
			}
			else if (FQualifyingProperties != null)
			{
				TElXMLVerifier signatureProcessor = null;
				// The result is cached only when found; a null result is recomputed on every call,
				// so certificates added to the cache later can still be picked up.
				if ((this instanceof TElXAdESVerifier) && ((TElXAdESVerifier)this).FVerifier != null && (((TElXAdESVerifier)this).FVerifier instanceof TElXMLVerifier))
				{
					signatureProcessor = (TElXMLVerifier)((TElXAdESVerifier)this).FVerifier;
				}

				if ((signatureProcessor != null) && (signatureProcessor.getSignerCertificate() != null) && !FCachedCertificates.contains(signatureProcessor.getSignerCertificate()))
				{
					// The verifier's signer certificate is added to the cache so the SHA-1 lookup
					// below can resolve it, even when it came only from the signature and not from
					// the PKI cache.
					FCachedCertificates.add(signatureProcessor.getSignerCertificate(), true);
				}
				TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);
				try
				{
					extractCertFromSigningCertificate(certStorage);
					// Both SigningCertificate lists are empty, so the extraction above found
					// nothing. Fall back to the verifier's signer certificate and the certificates
					// in KeyInfo.
					if ((FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getSigningCertificate().getCount() == 0) && (FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getSigningCertificateV2().getCount() == 0) && ((certStorage.getCount() == 0) || (certStorage.getChainCount() == 0)))
					{
						certStorage.clear();
						if (signatureProcessor != null && signatureProcessor.getSignerCertificate() != null)
						{
							certStorage.add(signatureProcessor.getSignerCertificate(), true);
						}
						if (FKeyInfo != null)
						{
							FKeyInfo.extractAllCertificates(certStorage);
						}
					}

					if ((certStorage.getCount() > 0) && (certStorage.getChainCount() > 0))
					{
						TElX509Certificate signerCert = certStorage.getCertificate(certStorage.getChain(0));
						// The returned certificate is the instance held in FCachedCertificates,
						// matched by SHA-1 hash, not the one in certStorage. certStorage is freed
						// in the finally block below.
						int signerIdx = FCachedCertificates.findByHashSHA1(signerCert.getHashSHA1());
						if (signerIdx >= 0)
						{
							result = FCachedCertificates.getCertificate(signerIdx);
							FCachedSignerCertificate = result;
						}
						else
						{
							result = null;
						}
					}
					else
					{
						result = null;
					}
				}
				finally
				{
					Object[] storageHolder = new Object[1];
					storageHolder[0] = certStorage;
					SBUtils.freeAndNil(storageHolder);
					certStorage = (TElMemoryCertStorage)storageHolder[0];
				}
			}
			else
			{
				result = null;
			}
		}
		return result;
	}

	public TElXMLTimeStampValidationDataList getTimeStampValidationDataList()
	{
		TElXMLTimeStampValidationDataList result;
		// Returns null when no qualifying properties are loaded instead of failing.
		if (FQualifyingProperties == null)
			result = null;
		else
			result = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationDataList();
		return result;
	}

	public short getTimestampCanonicalizationMethod()
	{
		return FTimestampCanonicalizationMethod;
	}

	public TElCustomCertStorage getTrustedCertificates()
	{
		return FTrustedCertificates;
	}

	public Date getValidationMoment()
	{
		return FValidationMoment;
	}

	public int getXAdESOptions()
	{
		return FXAdESOptions;
	}

	public final void insertBeforeUnsignedSignatureProperty(TElXMLAdESElement elem, TElXMLDOMNode refNode, TElXMLCustomFormatter formatter)
	{
		// The event fires before the container is created or the property is inserted, so a
		// handler sees the element before it enters the DOM.
		doBeforeSaveUnsignedProperty(elem);
		// The UnsignedSignatureProperties element must exist before its XML element is fetched and
		// used as the formatter position and insert parent.
		ensureUnsignedSignatureProperties(formatter);
		TElXMLCustomElement unsignedSignatureProperties = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
		reInitFormatter(formatter, unsignedSignatureProperties.getXMLElement());

		TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, unsignedSignatureProperties.getXMLElement(), refNode, elem, FQualifyingProperties.getXMLElement().getOwnerDocument());
	}

	public void loadPKICache()
	{
		if (!FCacheLoaded)
		{
			// The flag is set before extracting so that a nested call during extraction returns at
			// once. The cache is filled only once per processor, because nothing shown resets the
			// flag.
			FCacheLoaded = true;
			extractAllCertificates(FCachedCertificates);
			extractAllCRLs(FCachedCRLs);
			extractAllOCSPResponses(FCachedOCSPResponses);
		}
	}

	/**
	 * A null tsElements adds nothing. Null timestamp infos are skipped, so timestampInfos holds
	 * only non-null entries.
	 */
	public final void loadTimestampInfos(ArrayList timestampInfos, TElXMLCustomTimestampList tsElements)
	{
		if (tsElements != null)
		{
			TElClientTSPInfo tsi;

			for (int i = 0; i <= (tsElements.getCount() - 1); i++)
			{
				if (!(tsElements instanceof TElXMLGenericTimestampList))
				{
					tsi = tsElements.getTimestamp(i).getTimestampInfo();
					if (tsi != null)
					{
						timestampInfos.add_2(tsi);
					}
				}
				else
				{
					// Generic timestamps may carry several timestamp infos each
					for (int j = 0; j <= (((TElXMLGenericTimestampList)tsElements).getTimestamp_2(i).getTimestampInfoCount() - 1); j++)
					{
						tsi = ((TElXMLGenericTimestampList)tsElements).getTimestamp_2(i).getTimestampInfo(j);
						if (tsi != null)
						{
							timestampInfos.add_2(tsi);
						}
					}
				}
			}
		}
	}

	public final void reInitFormatter(TElXMLCustomFormatter formatter, TElXMLDOMElement currentElement)
	{
		ReInitFormatterVars reInitFormatterVars = new ReInitFormatterVars();
		reInitFormatterVars.Formatter = formatter;
		reInitFormatterVars.owner = this;

		if (formatter != null)
		{
			// The formatter is cleared and rebased before the ancestry of currentElement is
			// pushed. Without this, state from an earlier output position would leak into the
			// insert. A null formatter is left untouched.
			TElXMLCustomFormatter.clear(TElXMLCustomFormatter.class, formatter);
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, reInitFormatterVars.Formatter, null);
			if (currentElement != null)
			{
				TElXMLDOMNode parent = currentElement.getParentNode();

				// The ancestry walk also runs with a null parent when FSignedInfoElement is set.
				if ((parent != null) || (reInitFormatterVars.owner.FSignedInfoElement != null))
				{
					backwardPush(reInitFormatterVars, parent);
				}
			}
		}
	}

	/**
	 * Requires FQualifyingProperties to be set. When the signed properties are non-empty,
	 * FProductionPlaceV2 and FSignerRoleV2 must also be non-null.
	 */
	public void reloadUnsignedSignatureProperties()
	{
		/* Reload unsigned signature properties from the underlying XML DOM */
		FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().loadFromXML(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement());

		TElXMLSignedSignatureProperties signedProps = FQualifyingProperties.getSignedProperties().getSignedSignatureProperties();
		TElXMLUnsignedSignatureProperties unsignedProps = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
		// Start from the form stored in the unsigned properties. It is only adjusted below when V2
		// signed properties are present.
		FXAdESForm = unsignedProps.getXAdESForm();

		// Auto-detect the currently effective XAdES form
		if (!signedProps.isEmpty())
		{
			if ((!signedProps.getSigningCertificateV2().isEmpty()) || (!FProductionPlaceV2.isEmpty()) || (!FSignerRoleV2.isEmpty()))
			{
				FXAdESForm = SBXMLAdES.xAdESFormToExtendedForm(FXAdESForm);

				if (FXAdESForm == 15)
				{
					// The extended form keeps its top value only when at least one V2 SigAndRefs
					// or RefsOnly timestamp exists. Otherwise it is stepped down by one.
					if ((unsignedProps.getSigAndRefsTimestampsV2().getCount() == 0) && (unsignedProps.getRefsOnlyTimestampsV2().getCount() == 0))
					{
						FXAdESForm = 14;
					}
				}
			}
		}

		// Raise the XAdES version when properties of the newer version are present
		FXAdESVersion = FQualifyingProperties.getXAdESVersion();
		if (FXAdESVersion == 3)
		{
			if (((unsignedProps.getTimeStampValidationDataList() != null) && (unsignedProps.getTimeStampValidationDataList().getCount() > 0)) || ((unsignedProps.getRefsOnlyTimestampsV2() != null) && (unsignedProps.getRefsOnlyTimestampsV2().getCount() > 0)) || ((unsignedProps.getSigAndRefsTimestampsV2() != null) && (unsignedProps.getSigAndRefsTimestampsV2().getCount() > 0)) || ((unsignedProps.getArchiveTimestampsV141() != null) && (unsignedProps.getArchiveTimestampsV141().getCount() > 0)) || (!unsignedProps.getCompleteCertificateRefsV2().isEmpty()) || (!unsignedProps.getAttributeCertificateRefsV2().isEmpty()))
			{
				FXAdESVersion = 4;
			}
		}
	}
	
}
