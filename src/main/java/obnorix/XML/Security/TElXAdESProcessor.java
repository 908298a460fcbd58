/*
 * Manages the unsigned part of an XAdES signature held in a DOM. It validates certificate chains,
 * gathers the certificates, CRLs and OCSP responses those chains used, and writes them as
 * references, encapsulated values or timestamp validation data. It also builds signature, refs,
 * sig-and-refs and archive timestamps, and counter signatures. Most add methods take the same
 * path: check that the current form allows the property, call ensureUnsignedSignatureProperties,
 * fill the property object, place it through a formatter re-rooted by reInitFormatter, then call
 * reloadUnsignedSignatureProperties, which re-reads the DOM and recomputes FXAdESForm and
 * FXAdESVersion. Lookups go through PKI caches that loadPKICache fills once, then fall back to the
 * retrieve and certificate-needed events; the store events supply the URIs written into new
 * references.
 */
package obnorix.XML.Security;
import java.util.Collections;
import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCACertificateNeededEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBObject;
import obnorix.DC.TElDCParameters;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNodeSet;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

/**
 * Abstract base that adds unsigned signature properties to an existing XAdES signature. Each add
 * method validates the current form, fills the matching property object, places it in the DOM, and
 * reloads the unsigned signature properties.
 *
 * TElXAdESProcessor is the base class for adding and verifying XAdES signatures.
 *
 * Base for XAdES processing. It holds the signature's XAdES version and form, its qualifying
 * properties and key info, and the validity of the last certificate chain checked, and it adds
 * validation data for the signature, certified signer roles and timestamps.
 *
 * Base for XAdES processing that resolves certificates, CRLs and OCSP responses referenced from
 * qualifying properties. It checks the in-memory caches first, then the retrieve events, and
 * passes objects to the store events. loadPKICache is called before every lookup.
 */
public abstract class TElXAdESProcessor extends TSBBaseObject {

	/**
	 * Handed to every timestamp object that addUnsignedPropertiesTimestamp builds. Version 1 and 2
	 * timestamps get it as an argument of timestamp(); generic timestamps get it through
	 * setCryptoProviderManager.
	 */
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	/**
	 * Fired by doBeforeSaveUnsignedProperty before every append, insert or replace of an unsigned
	 * signature property, so a handler can still change the property before the formatter writes
	 * it. Each event field starts as a fresh object, so callers can test method.method without a
	 * null check on the event itself.
	 */
	protected TSBXAdESBeforeSaveUnsignedPropertyEvent FOnBeforeSaveUnsignedProperty = new TSBXAdESBeforeSaveUnsignedPropertyEvent();
	/**
	 * Fired inside validateCertificateAndCollectRevocationInfo once the validator is fully loaded
	 * and before validate runs, so a handler can adjust the chain validator it receives.
	 */
	protected TSBXAdESBeforeCertificateValidateEvent FOnBeforeCertificateValidate = new TSBXAdESBeforeCertificateValidateEvent();
	/**
	 * Fired after each chain validation with the validity and the reason. On the failing path it
	 * fires with cvInvalid and reason 1 just before the exception is rethrown.
	 */
	protected TSBXAdESAfterCertificateValidateEvent FOnAfterCertificateValidate = new TSBXAdESAfterCertificateValidateEvent();
	/**
	 * Last resort of doCertificateNeeded, asked only after FCachedCertificates has no match. A
	 * certificate it returns is added to that cache, so the same lookup is answered from the cache
	 * next time.
	 */
	protected TSBXAdESCertificateNeededEvent FOnCertificateNeeded = new TSBXAdESCertificateNeededEvent();
	/**
	 * Its handler returns the string that addCompleteCertificateRefs and
	 * addAttributeCertificateRefs write as the URI of each new certificate reference. With no
	 * handler the URI is SBXMLDefs.EmptyXMLString.
	 */
	protected TSBXAdESStoreCertificateEvent FOnStoreCertificate = new TSBXAdESStoreCertificateEvent();
	/**
	 * Plays the same role for CRL references: its result becomes the URI of each CRLIdentifier
	 * that the revocation refs methods write.
	 */
	protected TSBXAdESStoreCRLEvent FOnStoreCRL = new TSBXAdESStoreCRLEvent();
	/**
	 * Plays the same role for OCSP references: its result becomes the URI of each OCSPIdentifier
	 * that the revocation refs methods write.
	 */
	protected TSBXAdESStoreOCSPResponseEvent FOnStoreOCSPResponse = new TSBXAdESStoreOCSPResponseEvent();
	/**
	 * Asked by doRetrieveCertificate only after the cache misses. The handler fills the params
	 * object; a certificate that does not match the CertID raises error 726288.
	 */
	protected TSBXAdESRetrieveCertificateEvent FOnRetrieveCertificate = new TSBXAdESRetrieveCertificateEvent();
	/**
	 * V2 counterpart, asked by doRetrieveCertificateV2 with a digest-only CertIDV2. A certificate
	 * it returns ends the lookup without reaching the certificate-needed event.
	 */
	protected TSBXAdESRetrieveCertificateV2Event FOnRetrieveCertificateV2 = new TSBXAdESRetrieveCertificateV2Event();
	/**
	 * Asked by doRetrieveCRL when no cached CRL matches the CRLRef. Setting ReleaseObj in the
	 * params makes this class free the returned CRL once it has been cached.
	 */
	protected TSBXAdESRetrieveCRLEvent FOnRetrieveCRL = new TSBXAdESRetrieveCRLEvent();
	/**
	 * Asked by doRetrieveOCSPResponse on a cache miss. The returned response must match the
	 * OCSPRef, or error 726290 is raised.
	 */
	protected TSBXAdESRetrieveOCSPResponseEvent FOnRetrieveOCSPResponse = new TSBXAdESRetrieveOCSPResponseEvent();
	/**
	 * Added as trust anchors to every validator run, whether the validator is built locally or set
	 * from outside. This class never frees it.
	 */
	protected TElCustomCertStorage FTrustedCertificates = null;
	/**
	 * Set by getSignerCertificate only when the resolved signer is found in FCachedCertificates.
	 * Later calls return it directly until clearPKICache resets it.
	 */
	protected TElX509Certificate FCachedSignerCertificate = null;
	/**
	 * Certificate cache shared by every lookup and validation. loadPKICache fills it once from the
	 * signature, the retrieve and certificate-needed events add to it, and each validation adds
	 * the certificates its validator used.
	 */
	protected TElMemoryCertStorage FCachedCertificates = new TElMemoryCertStorage(null);
	/**
	 * CRL cache, filled and grown the same way. New entries are compared with sameCRL, so the same
	 * CRL is kept once.
	 */
	protected TElMemoryCRLStorage FCachedCRLs = new TElMemoryCRLStorage();
	/**
	 * OCSP response cache, filled and grown the same way and handed to every validator as known
	 * responses.
	 */
	protected TElOCSPResponseStorage FCachedOCSPResponses = new TElOCSPResponseStorage();
	/**
	 * Guards loadPKICache so the signature is scanned only once. clearPKICache sets it back to
	 * false, so the next lookup scans again.
	 */
	protected boolean FCacheLoaded = false;
	/**
	 * Emptied together with the other certified entries by clearCertifiedCache, and freed in
	 * Destroy.
	 */
	protected ArrayList FCachedCertifiedNodes = new ArrayList();
	/**
	 * Holds certificate, CRL or OCSP response storages. The entry at index i goes to the validator
	 * with the moment FCachedCertifiedTimes[i], so both lists must stay the same length.
	 * clearCertifiedCache frees each entry.
	 */
	protected ArrayList FCachedCertifiedRevs = new ArrayList();
	/**
	 * Moments paired by index with FCachedCertifiedRevs; replaced by an empty array whenever the
	 * certified cache is cleared.
	 */
	protected Date[] FCachedCertifiedTimes = new Date[0];
	/**
	 * Starts as the empty date. Validation uses the earlier of this moment and the moment passed
	 * in, and uses this one alone when the passed moment is empty. It is also handed to the
	 * validator as its second moment.
	 */
	protected Date FValidationMoment = SBDateUtils.emptyDateTime();
	/**
	 * Passed straight to Validator.validate for every chain this processor checks.
	 */
	protected boolean FForceCompleteChainValidation = true;
	/**
	 * When set, locally built validators are relaxed, the add methods keep going after an invalid
	 * or incomplete chain, and a validation exception is swallowed if the default exception
	 * handler also allows it.
	 */
	protected boolean FIgnoreChainValidationErrors = false;
	/**
	 * Applied only to validators built locally; an external FCertificateValidator keeps its own
	 * setting.
	 */
	protected boolean FOfflineMode = false;
	/**
	 * Delay in seconds used by allowGracePeriod; 0 means no wait.
	 */
	protected int FGracePeriod = 0;
	/**
	 * Canonicalization method given to the version 2, 3 and 4 timestamps that
	 * addUnsignedPropertiesTimestamp builds; version 1 timestamps do not receive it.
	 */
	protected short FTimestampCanonicalizationMethod = 1;
	protected int FIncluded = 0;
	/**
	 * The XAdES options.
	 */
	protected int FXAdESOptions = 0;
	protected Date FSigningTime = SBDateUtils.emptyDateTime();
	/**
	 * The XAdES version.
	 */
	protected short FXAdESVersion = 1;
	/**
	 * The XAdES form.
	 */
	protected short FXAdESForm = 1;
	/**
	 * When set, it is used as it is: only the PKI caches, the certified entries and the trusted
	 * certificates are added, and it is never freed here. When null, each validation builds,
	 * configures and frees its own validator.
	 */
	protected TElX509CertificateValidator FCertificateValidator = null;
	protected TElXMLSignaturePolicyId FPolicyId = null;
	protected TElXMLSignatureProductionPlace FProductionPlace = null;
	/**
	 * A non-empty V2 production place makes reloadUnsignedSignatureProperties switch FXAdESForm to
	 * its extended variant.
	 */
	protected TElXMLSignatureProductionPlaceV2 FProductionPlaceV2 = null;
	/**
	 * Its certified roles are the certificates for which the validation data methods gather
	 * attribute certificate and revocation data. extractAllCertificates also merges them into the
	 * cache.
	 */
	protected TElXMLSignerRole FSignerRole = null;
	/**
	 * A non-empty V2 signer role also switches the form to its extended variant on reload.
	 */
	protected TElXMLSignerRoleV2 FSignerRoleV2 = null;
	/**
	 * getSignerCertificate takes the certificate its first chain points at as the signer, and
	 * extractAllCertificates merges all of it into the cache. Destroy frees it only when
	 * FOwnSigningCertificates is true.
	 */
	protected TElCustomCertStorage FSigningCertificates = null;
	protected boolean FOwnSigningCertificates = false;
	/**
	 * The Qualifying Properties.
	 */
	protected TElXMLQualifyingProperties FQualifyingProperties = null;
	/**
	 * Decides whether Destroy frees FQualifyingProperties or only drops the reference to it.
	 */
	protected boolean FOwnQualifyingProperties = false;
	protected TElXMLQualifyingPropertiesReferenceList FQualifyingPropertiesReferences = null;
	/**
	 * First node of every archive timestamp input. Its parent is also where pushBackward stops
	 * climbing when the formatter stack is rebuilt.
	 */
	protected TElXMLDOMElement FSignedInfoElement = null;
	/**
	 * Covered by signature, sig-and-refs and archive timestamps. Its parent is the search root for
	 * the local Ids used by counter-signature references.
	 */
	protected TElXMLDOMElement FSignatureValueElement = null;
	/**
	 * Its certificates are merged by extractAllCertificates. Archive timestamps of versions other
	 * than 1 stamp it, and addValidationDataValues uses it to drop certificates already present
	 * there.
	 */
	protected TElXMLKeyInfo FKeyInfo = null;
	/**
	 * Archive timestamps cover each of these references. An object already reached by one of them
	 * is left out of the archive node set.
	 */
	protected TElXMLReferenceList FReferences = null;
	/**
	 * Declared as Object; getUnsignedObjectsForTimestamping reads it as a TElXMLObjectList when
	 * building archive timestamps.
	 */
	protected Object FObjects = null;
	/**
	 * Worst validity seen by the last validation-data call. Each such call resets it to
	 * cvChainUnvalidated, and validations of several chains merge their results through
	 * chooseWorstCertificateValidity.
	 */
	protected TSBCertificateValidity FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
	/**
	 * Reason bits matching FLastCertificateValidity; when several chains are validated their
	 * reasons are OR-ed together.
	 */
	protected int FLastCertificateValidityReason = 0;

	static {
		// Runs the empty typed-constant helper once, when the class loads.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Delegates to the sender constructor, whose body is empty; all state comes from the field
	 * initializers.
	 */
	public TElXAdESProcessor() {
		this(null);
	}

/// <summary>
/// Adds an archive timestamp to the signature.
/// </summary>
/// <param name="client"><p>The timestamp server.</p></param>
	public final int addArchiveTimestamp(TElCustomTSPClient client) {
		// Passes a null formatter, so the new timestamp is placed without formatting. The subclass
		// implementation decides the timestamp kind and where it goes.
		return addArchiveTimestamp(client, null);
	}

/// <summary>
/// Adds the encapsulated attribute authorities certificates to the signature.
/// </summary>
/// <param name="certificates"><p>The storage with the certificates to be added.
/// </p></param>
	public final void addAttrAuthoritiesCertValues(TElCustomCertStorage certificates) {
		// Uses a null formatter; a null or empty storage makes the call a no-op.
		addAttrAuthoritiesCertValues(certificates, null);
	}

/// <summary>
/// Fills the attribute certificate refs section of the signature with references to the certificates given.
/// </summary>
/// <param name="certificates"><p>The storage with the certificates to be referenced.</p></param>
	public final void addAttributeCertificateRefs(TElCustomCertStorage certificates) {
		// Uses hash algorithm code 1 and no formatter. Whether V1 or V2 refs are written depends
		// on the current form.
		addAttributeCertificateRefs(certificates, (short) 1, null);
	}

/// <summary>
/// Adds references to the attribute CRL's to the signature.
/// </summary>
/// <param name="crls"><p>The CRL's to be referenced.</p></param>
/// <param name="addedDigests"><p>Returns the added reference digests.</p></param>
	public final void addAttributeRevocationRefs(TElCustomCRLStorage crls, ArrayList addedDigests) {
		// addedDigests becomes the OCSPResponses argument of the full overload, whose loop casts
		// every item to TElOCSPResponse. Digest code 1 and responder IDs on are the defaults.
		addAttributeRevocationRefs(crls, addedDigests, (short) 1, true, null);
	}

/// <summary>
/// Adds the encapsulated attribute CRL's to the signature.
/// </summary>
/// <param name="crls"><p>The CRL's to be added to the signature.</p></param>
/// <param name="addedDigests"><p>Returns the added reference digests.</p></param>
	public final void addAttributeRevocationValues(TElCustomCRLStorage crls, ArrayList addedDigests) {
		// addedDigests becomes the OCSP response list, so each item must be a TElOCSPResponse to
		// be encapsulated.
		addAttributeRevocationValues(crls, addedDigests, null);
	}

/// <summary>
/// Adds the encapsulated certificates to the signature.
/// </summary>
/// <param name="certificates"><p>The storage with the certificates to be added.
/// </p></param>
	public final void addCertificateValues(TElCustomCertStorage certificates) {
		// Uses a null formatter; the certificates go to the CertificateValues property.
		addCertificateValues(certificates, null);
	}

/// <summary>
/// Fills the certificate refs section of the signature with references to the
/// certificates given.
/// </summary>
/// <param name="certificates"><p>The storage with the certificates to be referenced.</p></param>
	public final void addCompleteCertificateRefs(TElCustomCertStorage certificates) {
		// Uses digest code 1 and no formatter.
		addCompleteCertificateRefs(certificates, (short) 1, null);
	}

/// <summary>
/// Adds CRL references to the signature.
/// </summary>
/// <param name="crlStore"><p>The certificate revocation lists to be referenced.</p></param>
/// <param name="addedDigests"><p>A list to retrieve newly added references hashes.</p></param>
	public final void addCompleteRevocationRefs(TElCustomCRLStorage crlStore, ArrayList addedDigests) {
		// addedDigests becomes the OCSPResponses list of the full overload, so its items are read
		// as TElOCSPResponse objects. Digest code 1 and responder IDs on are the defaults.
		addCompleteRevocationRefs(crlStore, addedDigests, (short) 1, true, null);
	}

/// <summary>
/// Adds a counter signature to the signature.
/// </summary>
/// <param name="processor"><p>The processor that produces the counter signature.</p></param>
	public final void addCounterSignature(TElXMLProcessor processor) {
		// Runs the synchronous counter-signature path with no formatter and an empty
		// unsigned-bytes array.
		addCounterSignature(processor, null);
	}

/// <summary>
/// Asynchronously adds a counter signature to the signature.
/// </summary>
/// <param name="processor"><p>The processor that produces the counter signature.</p></param>
/// <param name="parameters"><p>The asynchronous operation parameters.</p></param>
/// <returns>
/// <p>A state object representing the asynchronous operation.</p>
/// </returns>
	public final TElDCAsyncState addCounterSignatureAsync(TElXMLProcessor processor, TElDCParameters parameters, byte[] bs) {
		// Passes a null formatter. The returned state must be completed later through
		// counterSignatureCompleteAsyncSign.
		return addCounterSignatureAsync(processor, null, parameters, bs);
	}

/// <summary>
/// Adds an empty counter signature element to the unsigned signature properties.
/// </summary>
/// <returns>
/// <p>The XML element of the added counter signature.</p>
/// </returns>
	public final TElXMLDOMElement addCounterSignatureContainer(TElXMLCustomFormatter formatter) {
		// Fails with 726285 before the DOM is touched when there is no QualifyingProperties
		// element yet.
		TElXMLCustomElement qualifyingProperties = FQualifyingProperties;
		if (qualifyingProperties == null || qualifyingProperties.getXMLElement() == null) {
			throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
		}
		// Forms up to 7 accept a counter signature; xAdESFormGreaterThan decides the order of the
		// form codes.
		if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7)) {
			throw new EElXMLAdESError(726291,
					"Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
		}
		// Creates UnsignedProperties and UnsignedSignatureProperties when they are missing, so
		// propertiesElement below normally exists.
		ensureUnsignedSignatureProperties(formatter);
		TElXMLDOMElement propertiesElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
				.getXMLElement();
		// The counter signature goes before the first property that is not a counter signature,
		// a signature policy store or timestamp validation data
		TElXMLDOMElement insertBefore = null;
		if (propertiesElement != null) {
			for (TElXMLDOMNode child = propertiesElement.getFirstChild(); child != null; child = child.getNextSibling()) {
				// Node type 1 is an element; text and comment nodes are skipped. Example: children
				// CounterSignature, SignatureTimeStamp give insertBefore = SignatureTimeStamp, so
				// the new counter signature lands after the existing one. With only counter
				// signatures present, it is appended.
				if (child.getNodeType() == 1) {
					String localName = child.getLocalName();
					if (!localName.equals("CounterSignature") && !localName.equals("SignaturePolicyStore")
							&& !localName.equals("TimeStampValidationData")) {
						insertBefore = (TElXMLDOMElement) child;
						break;
					}
				}
			}
		}
		// The wrapper only builds the empty element. It is freed in the finally block, while the
		// element stays in the DOM.
		TElXMLCounterSignature signature = new TElXMLCounterSignature(FXAdESVersion);
		TElXMLDOMElement result;
		try {
			if (insertBefore == null) {
				appendUnsignedSignatureProperty(signature, formatter);
			} else {
				insertBeforeUnsignedSignatureProperty(signature, insertBefore, formatter);
			}
			// The element is taken before the wrapper is freed; the caller fills it with the
			// counter signature.
			result = signature.getXMLElement();
		} finally {
			Object[] objects = {signature};
			SBUtils.freeAndNil(objects);
		}
		// Re-reads the properties from the DOM, so the new element appears in the
		// counter-signature list and the form is recomputed.
		reloadUnsignedSignatureProperties();
		return result;
	}

/// <summary>
/// Adds a references only timestamp to the signature.
/// </summary>
/// <param name="client"><p>The timestamp server.</p></param>
	public final int addRefsOnlyTimestamp(TElCustomTSPClient client) {
		// Passes a null formatter; the subclass decides which refs-only kind to build.
		return addRefsOnlyTimestamp(client, null);
	}

/// <summary>
/// Adds the encapsulated CRL's to the signature.
/// </summary>
/// <param name="crls"><p>The CRL's to be added to the signature.</p></param>
/// <param name="addedDigests"><p>Returns the added reference digests.</p></param>
	public final void addRevocationValues(TElCustomCRLStorage crls, ArrayList addedDigests) {
		// addedDigests becomes the OCSP response list, whose items are read as TElOCSPResponse.
		addRevocationValues(crls, addedDigests, null);
	}

/// <summary>
/// Adds a signature and references timestamp to the signature.
/// </summary>
/// <param name="client"><p>The timestamp server.</p></param>
	public final int addSigAndRefsTimestamp(TElCustomTSPClient client) {
		// Passes a null formatter; the subclass decides which sig-and-refs kind to build.
		return addSigAndRefsTimestamp(client, null);
	}

/// <summary>
/// Adds a signature timestamp to the signature.
/// </summary>
/// <param name="client"><p>The timestamp server.</p></param>
	public final int addSignatureTimestamp(TElCustomTSPClient client) {
		// Passes a null formatter and returns the subclass result; the shared timestamp path
		// treats 0 as success.
		return addSignatureTimestamp(client, null);
	}

/// <summary>
/// Adds timestamp validation data to the signature.
/// </summary>
	public final TSBXAdESValidity addTimestampValidationData() {
		TSBXAdESValidity xsvInvalid = TSBXAdESValidity.xsvInvalid;
		// Turns on the three CA-side switches and off the three signature-side switches, with no
		// formatter.
		return addTimestampValidationData(true, true, true, false, false, false, null);
	}
	
	/**
	 * Returns the result of the timestamp call; only 0 places the new property and reloads. Kind
	 * codes follow the switch below: 1 signature, 2 and 64 refs-only, 3 and 65 sig-and-refs, 7 and
	 * 103 archive. The same code is also the bit set given to getUnsignedObjectsForTimestamping.
	 */
	public final int addUnsignedPropertiesTimestamp(TElCustomTSPClient tspClient, int timestampKind, TElXMLCustomFormatter customFormatter)
	{
		int result = 0;
		// A signature timestamp is refused for form codes 8 and 16, and for forms above 5 once a
		// SigAndRefs timestamp of either version exists.
		if ((timestampKind == 1) && 
			((FXAdESForm == 8) || (FXAdESForm == 16) || (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5) && 
			((FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps().getCount() > 0) || 
			(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() > 0)))))
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
		// Refs-only and sig-and-refs kinds of either version are refused for form codes 8 and 16.
		if (((timestampKind == 2) || (timestampKind == 64) || (timestampKind == 3) || (timestampKind == 65)) && 
			((FXAdESForm == 8) || (FXAdESForm == 16)))
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
		// Must run before the unsigned properties are read below, because a fresh signature may
		// not have the container yet.
		ensureUnsignedSignatureProperties(customFormatter);
		// Extended forms and XAdES version 4 use the V2/V3 timestamp kinds
		if ((timestampKind == 7) && ((FXAdESVersion == 4) || SBXMLAdES.isExtendedXAdESForm(FXAdESForm)))
			timestampKind = 103;
		if (SBXMLAdES.isExtendedXAdESForm(FXAdESForm) && (timestampKind == 2))
		  timestampKind = 64;
		if (SBXMLAdES.isExtendedXAdESForm(FXAdESForm) && (timestampKind == 3))
		  timestampKind = 65;
		// Raises the version to 4 before stamping. The raise stays even if the timestamp call
		// fails, because the reload that would re-derive the version runs only on success.
		// Example: kind 3 on an extended form becomes 65, then FXAdESVersion becomes 4.
		if ((timestampKind == 103) || (timestampKind == 64) || (timestampKind == 65))
		  FXAdESVersion = 4;
		// A null timestamp means every existing element counts as earlier. Example: kind 1 yields
		// only SignatureValue; kind 3 yields SignatureValue, earlier signature timestamps and the
		// V1 refs; kind 7 yields SignedInfo, the other signature parts and every collected
		// unsigned property.
		TElXMLNodeSet objectsToStamp = getUnsignedObjectsForTimestamping(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties(), null, timestampKind);
		String timestampName = "";
		// Only names the element; a kind not listed leaves the name empty.
		switch (timestampKind)
		{
			case 1 :
			{
				timestampName = "SignatureTimeStamp";
				break;
			}
			case 2 :
			{
				timestampName = "RefsOnlyTimeStamp";
				break;
			}
			case 3 :
			{
				timestampName = "SigAndRefsTimeStamp";
				break;
			}
			case 64 :
			{
				timestampName = "RefsOnlyTimeStampV2";
				break;
			}
			case 65 :
			{
				timestampName = "SigAndRefsTimeStampV2";
				break;
			}
			case 7 :
			{
				timestampName = "ArchiveTimeStamp";
				break;
			}
			case 103 :
			{
				timestampName = "ArchiveTimeStamp";
				break;
			}
		}
		// The new timestamp is inserted before the first property that is not allowed to precede it
		TElXMLDOMElement referenceNode = null;
		// Example for kind 1: children SignatureTimeStamp, CompleteCertificateRefs give
		// referenceNode = CompleteCertificateRefs, so the new stamp follows the old one and comes
		// before the refs.
		if (timestampKind == 1)
		{
			TElXMLDOMElement usp = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
			if (usp != null)
				for (TElXMLDOMNode pChild = usp.getFirstChild(); pChild != null; pChild = pChild.getNextSibling())
				{
					if (pChild.getNodeType() == 1)
					{
						String localName = (pChild).getLocalName();
						int flags = ArrayHelper.flags;
						if ((!localName.equals("CounterSignature")) && (!localName.equals("SignaturePolicyStore")) && (!localName.equals("SignatureTimeStamp")) && (!localName.equals("TimeStampValidationData")))
						{
							referenceNode = (TElXMLDOMElement)pChild;
							break;
						}
					}
				}
		}
		else
			if ((timestampKind == 2) || (timestampKind == 3))
			{
				TElXMLDOMElement usp = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
				if (usp != null)
					for (TElXMLDOMNode pChild = usp.getFirstChild(); pChild != null; pChild = pChild.getNextSibling())
					{
						if (pChild.getNodeType() == 1) 
						{
							String localName = (pChild).getLocalName();
							int flags = ArrayHelper.flags;
							if ((!localName.equals("CounterSignature")) && (!localName.equals("SignaturePolicyStore")) && (!localName.equals("TimeStampValidationData")) &&
									(!localName.equals("SignatureTimeStamp")) && (!localName.equals("RefsOnlyTimeStamp")) && (!localName.equals("SigAndRefsTimeStamp")) && 
									(!localName.equals("CompleteCertificateRefs")) && 
									(!localName.equals("CompleteRevocationRefs")) && (!localName.equals("AttributeCertificateRefs")) && (!localName.equals("AttributeRevocationRefs")))
							{
								referenceNode = (TElXMLDOMElement)pChild;
								break;
							}
						}
					}
			}
		else
			if ((timestampKind == 64) || (timestampKind == 65))
			{
				TElXMLDOMElement usp = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
				if (usp != null)
					for (TElXMLDOMNode pChild = usp.getFirstChild(); pChild != null; pChild = pChild.getNextSibling())
					{
						if (pChild.getNodeType() == 1) 
						{
							String localName = (pChild).getLocalName();
							int flags = ArrayHelper.flags;
							if ((!localName.equals("CounterSignature")) && (!localName.equals("SignaturePolicyStore")) && (!localName.equals("TimeStampValidationData")) &&
									(!localName.equals("SignatureTimeStamp")) && (!localName.equals("RefsOnlyTimeStamp")) && (!localName.equals("SigAndRefsTimeStamp")) && 
									(!localName.equals("RefsOnlyTimeStampV2")) && (!localName.equals("SigAndRefsTimeStampV2")) &&
									(!localName.equals("CompleteCertificateRefs")) && (!localName.equals("CompleteCertificateRefsV2")) && 
									(!localName.equals("CompleteRevocationRefs")) && (!localName.equals("AttributeCertificateRefs")) && (!localName.equals("AttributeCertificateRefsV2")) && (!localName.equals("AttributeRevocationRefs")))
							{
								referenceNode = (TElXMLDOMElement)pChild;
								break;
							}
						}
					}
			}

		try
		{
			// Version 1 stamps HashDataInfo entries. For archive kind 7 the signature references
			// come first, each carrying a clone of its transform chain in this version's XAdES
			// namespace.
			if (FXAdESVersion == 1)
			{
				TElXMLTimestamp timestamp = new TElXMLTimestamp(FXAdESVersion, timestampName);
				try
				{
					if (timestampKind == 7)
						for (int i = 0, stop = FReferences.getCount() - 1; i <= stop; i++)
						{
							TElXMLHashDataInfo info = new TElXMLHashDataInfo(FXAdESVersion);
							// The info's initial transform chain is freed before the clone takes
							// its place.
							info.getTransformChain().Free();
							info.setTransformChain(FReferences.getReference(i).getTransformChain().cloneTransforms(SBXMLAdES.getXAdESNamespaceURI(FXAdESVersion)));
							info.setURI(FReferences.getReference(i).getURI());
							info.setURIData(FReferences.getReference(i).getURIData());
							info.setURINode(FReferences.getReference(i).getURINode());
							timestamp.getHashDataInfos().add(info);
						}
					// Each unsigned element is added by URI, and its node is kept as well, so the
					// data is read from the node.
					for (int i = 0, stop = objectsToStamp.getCount() - 1; i <= stop; i++)
					{
						TElXMLHashDataInfo info = new TElXMLHashDataInfo(FXAdESVersion);
						TElXMLDOMElement pNode = (TElXMLDOMElement)objectsToStamp.getNode(i);
						String id = pNode.getAttribStrings("Id");
						// Nodes without an Id get a random one so they can be referenced by URI
						if ((id == null) || (id.length() == 0))
						{
							String[] newId = new String[1];
							ArrayHelper.initElement(newId, 0);
							newId[0] = "";
							// The mask keeps the widened value non-negative. Example: a random
							// 48213 gives Id id-48213 and URI #id-48213. The attribute is written
							// into the DOM first, so it stays even if stamping fails.
							long randomValue = SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xFFFFFFFFL;
							ArrayHelper.concat("id-", SBStrUtils.intToStr(randomValue), newId);
							pNode.setAttribStrings("Id", newId[0]);
						}
						String[] uri = new String[1];
						ArrayHelper.initElement(uri, 0);
						uri[0] = "";
						ArrayHelper.concat("#", pNode.getAttribStrings("Id"), uri);
						info.setURI(uri[0]);
						info.setURINode(pNode);
						timestamp.getHashDataInfos().add(info);
					}
					// Only a zero result places the timestamp; a null referenceNode means it is
					// appended at the end.
					result = timestamp.timestamp(tspClient, FCryptoProviderManager, null);
					if (result == 0)
					{
						if (referenceNode == null)
							appendUnsignedSignatureProperty(timestamp, customFormatter);
						else
							insertBeforeUnsignedSignatureProperty(timestamp, referenceNode, customFormatter);
					}
				}
				finally
				{
					// The wrapper is freed in every case; a placed element stays in the DOM.
					Object[] os = {timestamp};
					SBUtils.freeAndNil(os);
					timestamp = (TElXMLTimestamp) os[0];
				}
			}
			else if (FXAdESVersion == 2)
			{
				// Version 2 stamps Include entries and takes the configured canonicalization
				// method.
				TElXMLTimestamp_v1_2_2 timestamp = new TElXMLTimestamp_v1_2_2(FXAdESVersion, timestampName);
				try
				{
					timestamp.setCanonicalizationMethod(FTimestampCanonicalizationMethod);
					if (timestampKind == 7)
						for (int i = 0, stop = FReferences.getCount() - 1; i <= stop; i++)
						{
							TElXMLInclude include = new TElXMLInclude(FXAdESVersion);
							include.setReferencedData(true);
							String[] uri = new String[1];
							ArrayHelper.initElement(uri, 0);
							uri[0] = "";
							// Archive includes point at each reference as # followed by its ID and
							// keep the reference object itself. A reference with an empty ID gives
							// the URI #.
							ArrayHelper.concat("#", FReferences.getReference(i).getID(), uri);
							include.setURI(uri[0]);
							include.setURIReference(FReferences.getReference(i));
							timestamp.getIncludes().add(include);
						}
					for (int i = 0, stop = objectsToStamp.getCount() - 1; i <= stop; i++)
					{
						TElXMLInclude include = new TElXMLInclude(FXAdESVersion);
						TElXMLDOMElement pNode = (TElXMLDOMElement)objectsToStamp.getNode(i);
						String id = pNode.getAttribStrings("Id");
						// Nodes without an Id get a random one so they can be referenced by URI
						if ((id == null) || (id.length() == 0))
						{
							String[] newId = new String[1];
							ArrayHelper.initElement(newId, 0);
							newId[0] = "";
							ArrayHelper.concat("id-", SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xFFFFFFFFL), newId);
							pNode.setAttribStrings("Id", newId[0]);
						}
						String[] uri = new String[1];
						ArrayHelper.initElement(uri, 0);
						uri[0] = "";
						ArrayHelper.concat("#", pNode.getAttribStrings("Id"), uri);
						include.setURI(uri[0]);
						include.setURINode(pNode);
						timestamp.getIncludes().add(include);
					}
					result = timestamp.timestamp(tspClient, FCryptoProviderManager, null);
					if (result == 0)
					{
						if (referenceNode == null)
							appendUnsignedSignatureProperty(timestamp, customFormatter);
						else
							insertBeforeUnsignedSignatureProperty(timestamp, referenceNode, customFormatter);
					}
				}
				finally
				{
					Object[] os = {timestamp};
					SBUtils.freeAndNil(os);
					timestamp = (TElXMLTimestamp_v1_2_2) os[0];
				}
			}
			else if ((FXAdESVersion == 3) || (FXAdESVersion == 4))
			{
				// Version 4 archive and V2 refs kinds use the three-argument constructor (mask 7
				// matches both 7 and 103); every other kind on versions 3 and 4 uses the plain
				// one.
				TElXMLGenericTimestamp genericTimestamp;
				if ((FXAdESVersion == 4) && (((timestampKind & 7) == 7) || (timestampKind == 64) 
				  || (timestampKind == 65)))
					genericTimestamp = new TElXMLGenericTimestamp((short) 4, timestampName, true);
				else
					genericTimestamp = new TElXMLGenericTimestamp(FXAdESVersion, timestampName);
				try
				{
					// The generic timestamp holds the client and the crypto manager itself, so
					// timestamp() takes no arguments here.
					genericTimestamp.setCryptoProviderManager(FCryptoProviderManager);
					genericTimestamp.getTSPClients().add(tspClient);
					genericTimestamp.setCanonicalizationMethod(FTimestampCanonicalizationMethod);
					// Mask 7 matches kinds 7 and 103, so both archive kinds add every signature
					// reference before the unsigned nodes.
					if ((timestampKind & 7) == 7)
						for (int i = 0, stop = FReferences.getCount() - 1; i <= stop; i++)
							genericTimestamp.addTimestampData(FReferences.getReference(i));
					for (int i = 0, stop = objectsToStamp.getCount() - 1; i <= stop; i++)
						genericTimestamp.addTimestampData(objectsToStamp.getNode(i));
					result = genericTimestamp.timestamp();
					if (result == 0)
					{
						if (referenceNode == null)
							appendUnsignedSignatureProperty(genericTimestamp, customFormatter);
						else
							insertBeforeUnsignedSignatureProperty(genericTimestamp, referenceNode, customFormatter);
					}
				}
				finally
				{
					Object[] os = {genericTimestamp};
					SBUtils.freeAndNil(os);
					genericTimestamp = (TElXMLGenericTimestamp) os[0];
				}
			}
		}
		finally
		{
			// This method owns the node set from getUnsignedObjectsForTimestamping and frees it
			// whether or not stamping succeeded.
			Object[] os = {objectsToStamp};
			SBUtils.freeAndNil(os);
			objectsToStamp = (TElXMLNodeSet) os[0];
			String[] names = new String[1];
			ArrayHelper.initElement(names, 0);
			names[0] = timestampName;
			SBUtils.releaseString(names);
		}
		// Reloads only on success; after a failed stamp the property lists stay as they were.
		if (result == 0)
			reloadUnsignedSignatureProperties();
		return result;
	}
	
	public final TSBXAdESValidity addValidationDataRefs()
	{
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		// Uses the signing certificate, all six kinds of data, digest code 1 and responder IDs on,
		// with no formatter.
		result = addValidationDataRefs(null, true, true, true, true, true, true, (short) 1, true, null);
			return result;
	}
	
	public final TSBXAdESValidity addValidationDataValues()
	{
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		// Uses the signing certificate and all six kinds of data, writes certificates even when
		// KeyInfo already holds them, and uses no formatter.
		result = addValidationDataValues(null, true, true, true, true, true, true, true, null);
			return result;
	}

    /**
     * Adds a new TElOCSPResponse copy for each response not already in the list by equalsTo, so
     * the caller owns the copies and must free them. Values are read for form 7 and above
     * (attribute values from version 3), refs for form 5 and above (attribute refs from version
     * 2), and timestamp validation data from version 4. A null FQualifyingProperties leaves the
     * list unchanged.
     */
    public void extractAllOCSPResponses(ArrayList AOCSPResponses) {
		// The context carries this processor and the target list into the static collectors.
		final AdesOcspContext state = new AdesOcspContext();
		state.self = this;
		state.OCSPResponses = AOCSPResponses;
		if (FQualifyingProperties != null) {
			if (SBXMLAdES.xAdESFormGreaterOrEqual(state.self.FXAdESForm, (short) 7)) {
				collectOCSPFromValues(state, state.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues());
				if (state.self.FXAdESVersion >= 3)
					collectOCSPFromValues(state, state.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues());
			}
			if (SBXMLAdES.xAdESFormGreaterOrEqual(state.self.FXAdESForm, (short) 5)) {
				collectOCSPFromRefs(state, state.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs());
				if (state.self.FXAdESVersion != 1)
					collectOCSPFromRefs(state, state.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs());
			}
			if (state.self.FXAdESVersion >= 4) {
				TElXMLTimeStampValidationDataList LArchiveTimestampDataList = state.self.getTimeStampValidationDataList();
				// Runs once per timestamp validation data entry; an empty list skips the loop.
				int tempVar = LArchiveTimestampDataList.getCount() - 1;
				if (tempVar >= 0) {
					int I = -1;
					do {
						++I;
						collectOCSPFromValues(state, LArchiveTimestampDataList.getTimeStampValidationData(I).getRevocationValues());
					} while (!(tempVar <= I));
				}
			}
		}
    }

    /**
     * Returns a new node set, owned by the caller, of the elements that a timestamp with the given
     * bit set covers. Unsigned elements are sorted into document order, and fixed signature parts
     * are then put in front. When NewTimestamp is already placed, only elements before it are
     * taken.
     */
    public final TElXMLNodeSet getUnsignedObjectsForTimestamping(TElXMLUnsignedSignatureProperties Props, TElXMLGenericTimestamp NewTimestamp, int ObjectSet) {
        TElXMLNodeSet result = null;
        int LNewTimestampElementPos;
        int I;
        TElXMLDOMNode LNode;
        ArrayList LNodes;
        TElXMLNodeSet LNodeSet;
        // only elements placed before the new timestamp are collected
        if (NewTimestamp == null || NewTimestamp.getXMLElement() == null)
            LNewTimestampElementPos = java.lang.Integer.MAX_VALUE;
        else
            LNewTimestampElementPos = NewTimestamp.getXMLElement().getRelativeIndex();
        LNodes = new obnorix.Base.ArrayList();
        // Earlier signature timestamps need bit 1 plus another bit. Kind 1 is just 1, which is not
        // above 1, so a signature timestamp never covers another one; kind 3 does.
        if ((ObjectSet & 1) > 0 && ObjectSet > 1) {
            int tempVar = Props.getSignatureTimestamps().getCount() - 1;
            if (tempVar >= 0) {
                I = -1;
                do {
                    ++I;
                    LNode = Props.getSignatureTimestamps().getTimestamp(I).getXMLElement();
                    if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                        LNodes.add_2(LNode);
                } while (tempVar > I);
            }
        }
        // Bit 2 takes the V1 complete refs, plus the attribute refs for versions other than 1.
        if ((ObjectSet & 2) > 0) {
            LNode = Props.getCompleteCertificateRefs().getXMLElement();
            if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                LNodes.add_2(LNode);
            LNode = Props.getCompleteRevocationRefs().getXMLElement();
            if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                LNodes.add_2(LNode);
            if (FXAdESVersion != 1) {
                LNode = Props.getAttributeCertificateRefs().getXMLElement();
                if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                    LNodes.add_2(LNode);
                LNode = Props.getAttributeRevocationRefs().getXMLElement();
                if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                    LNodes.add_2(LNode);
            }
        }
        // Bit 0x40 takes the V2 certificate refs and the revocation refs they share with V1.
        // indexOf keeps the shared ones from being added twice when bit 2 is also set, as for kind
        // 103 (103 & 2 = 2).
        if ((ObjectSet & 0x40) > 0) {
            LNode = Props.getCompleteCertificateRefsV2().getXMLElement();
            if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                LNodes.add_2(LNode);
            LNode = Props.getCompleteRevocationRefs().getXMLElement();
            if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos) {
                if (LNodes.indexOf(LNode) < 0)
                    LNodes.add_2(LNode);
            }
            LNode = Props.getAttributeCertificateRefsV2().getXMLElement();
            if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                LNodes.add_2(LNode);
            LNode = Props.getAttributeRevocationRefs().getXMLElement();
            if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos) {
                if (LNodes.indexOf(LNode) < 0)
                    LNodes.add_2(LNode);
            }
        }
        // Bit 4 takes counter signatures, sig-and-refs and refs-only timestamps (plus their V2
        // forms on version 4), the certificate and revocation values, attribute values on versions
        // 3 and 4, and earlier archive timestamps.
        if ((ObjectSet & 4) > 0) {
            int tempVar2 = Props.getCounterSignatures().getCount() - 1;
            if (tempVar2 >= 0) {
                I = -1;
                do {
                    ++I;
                    LNode = Props.getCounterSignatures().getCounterSignature(I).getXMLElement();
                    if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                        LNodes.add_2(LNode);
                } while (tempVar2 > I);
            }
            int tempVar3 = Props.getSigAndRefsTimestamps().getCount() - 1;
            if (tempVar3 >= 0) {
                I = -1;
                do {
                    ++I;
                    LNode = Props.getSigAndRefsTimestamps().getTimestamp(I).getXMLElement();
                    if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                        LNodes.add_2(LNode);
                } while (tempVar3 > I);
            }
            int tempVar4 = Props.getRefsOnlyTimestamps().getCount() - 1;
            if (tempVar4 >= 0) {
                I = -1;
                do {
                    ++I;
                    LNode = Props.getRefsOnlyTimestamps().getTimestamp(I).getXMLElement();
                    if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                        LNodes.add_2(LNode);
                } while (tempVar4 > I);
            }
            if (FXAdESVersion == 4) {
                int tempVar5 = Props.getSigAndRefsTimestampsV2().getCount() - 1;
                if (tempVar5 >= 0) {
                    I = -1;
                    do {
                        ++I;
                        LNode = Props.getSigAndRefsTimestampsV2().getTimestamp(I).getXMLElement();
                        if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                            LNodes.add_2(LNode);
                    } while (tempVar5 > I);
                }
                int tempVar6 = Props.getRefsOnlyTimestampsV2().getCount() - 1;
                if (tempVar6 >= 0) {
                    I = -1;
                    do {
                        ++I;
                        LNode = Props.getRefsOnlyTimestampsV2().getTimestamp(I).getXMLElement();
                        if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                            LNodes.add_2(LNode);
                    } while (tempVar6 > I);
                }
            }
            LNode = Props.getCertificateValues().getXMLElement();
            if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                LNodes.add_2(LNode);
            LNode = Props.getRevocationValues().getXMLElement();
            if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                LNodes.add_2(LNode);
            if (FXAdESVersion == 3 || FXAdESVersion == 4) {
                LNode = Props.getAttrAuthoritiesCertValues().getXMLElement();
                if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                    LNodes.add_2(LNode);
                LNode = Props.getAttributeRevocationValues().getXMLElement();
                if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                    LNodes.add_2(LNode);
            }
            int tempVar7 = Props.getArchiveTimestamps().getCount() - 1;
            if (tempVar7 >= 0) {
                I = -1;
                do {
                    ++I;
                    LNode = Props.getArchiveTimestamps().getTimestamp(I).getXMLElement();
                    if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                        LNodes.add_2(LNode);
                } while (tempVar7 > I);
            }
            if (FXAdESVersion == 4) {
                // On version 4, bit 0x20 adds timestamp validation data and V1.4.1 archive
                // timestamps; kind 103 sets this bit and kind 7 does not.
                if ((ObjectSet & 0x20) > 0) {
                    int tempVar8 = Props.getTimeStampValidationDataList().getCount() - 1;
                    if (tempVar8 >= 0) {
                        I = -1;
                        do {
                            ++I;
                            LNode = Props.getTimeStampValidationDataList().getTimeStampValidationData(I).getXMLElement();
                            if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                                LNodes.add_2(LNode);
                        } while (tempVar8 > I);
                    }
                    int tempVar9 = Props.getArchiveTimestampsV141().getCount() - 1;
                    if (tempVar9 >= 0) {
                        I = -1;
                        do {
                            ++I;
                            LNode = Props.getArchiveTimestampsV141().getTimestamp(I).getXMLElement();
                            if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                                LNodes.add_2(LNode);
                        } while (tempVar9 > I);
                    }
                }
            }
        }
        // Sorting by relative index puts the nodes in document order, whatever order the groups
        // were collected in. Example: values at index 4 collected before refs at index 2 end up as
        // refs, then values.
        Collections.sort(LNodes, new TXMLElementSortByRelativeIndex());
        LNodeSet = new TElXMLNodeSet(false);
        int tempVar10 = LNodes.getCount() - 1;
        if (tempVar10 >= 0) {
            I = -1;
            do {
                LNodeSet.add((TElXMLDOMElement)(LNodes.getItem(++I)));
            } while (tempVar10 > I);
        }
        // Frees only the list; the nodes it held belong to the DOM and now sit in LNodeSet.
        Object[] tempArr = new Object[] { LNodes };
        SBUtils.freeAndNil(tempArr);
        LNodes = (ArrayList)tempArr[0];
        // Unless bits 1, 2 and 4 are all set, only SignatureValue is put in front, and only with
        // bit 1. Kind 1 gives [SignatureValue], kind 3 gives [SignatureValue, sorted nodes], and
        // kind 2 gives just the sorted refs.
        if ((ObjectSet & 7) != 7) {
        	if ((ObjectSet & 1) > 0)
        		LNodeSet.insert(0, FSignatureValueElement);
        } else {
            // Archive input always starts with SignedInfo. For versions other than 1,
            // SignatureValue and KeyInfo follow at positions 1 and 2, and ds:Object elements are
            // appended after the sorted unsigned nodes.
            LNodeSet.insert(0, FSignedInfoElement);
            if (FXAdESVersion != 1) {
                LNodeSet.insert(1, FSignatureValueElement);
                if (FKeyInfo != null && FKeyInfo.getXMLElement() != null)
                    LNodeSet.insert(2, FKeyInfo.getXMLElement());
                TElXMLObjectList tempObj;
                if (!(FObjects instanceof TElXMLObjectList))
                	tempObj = null;
                else
                	tempObj = (TElXMLObjectList) FObjects;
                // objects other than the qualifying properties container that no reference covers
                int tempVar11 = tempObj.getCount() - 1;
                if (tempVar11 >= 0) {
                    I = -1;
                    nextObject:
                    do {
                        ++I;
                        // The object whose element holds QualifyingProperties is never added here.
                        if (tempObj.getObject(I).getXMLElement() == FQualifyingProperties.getXMLElement().getParentNode())
                            continue;
                        // Except on version 4 with bit 0x20, an object that a reference reaches,
                        // either as its URI node or through a URI of # plus its Id, is skipped.
                        // Archive kinds add every reference separately in
                        // addUnsignedPropertiesTimestamp.
                        if (FXAdESVersion != 4 || (ObjectSet & 0x20) <= 0) {
                            int tempVar12 = FReferences.getCount() - 1;
                            if (tempVar12 >= 0) {
	                        	int I2 = -1;
	                        	do {
	                     			++I2;
	                     			if (tempObj.getObject(I).getXMLElement() == FReferences.getReference(I2).getURINode())
	                     				continue nextObject;
	                     			if (tempObj.getObject(I).getID() != null && tempObj.getObject(I).getID().length() > 0
	                     					&& FReferences.getReference(I2).getURI().equals("#".concat(tempObj.getObject(I).getID())))
	                     				continue nextObject;
	                     		} while (!(tempVar12 <= I2));
                            }
                        }
                        LNodeSet.add(tempObj.getObject(I).getXMLElement());
                    } while (tempVar11 > I);
                }
            } else {
                // Each insert at position 1 pushes the earlier one down, so version 1 input reads
                // SignedInfo, SignedSignatureProperties, SignedDataObjectProperties,
                // SignatureValue, then the sorted unsigned nodes.
                LNodeSet.insert(1, FSignatureValueElement);
                if (FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement() != null) {
                    LNodeSet.insert(1, FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement());
                }
                if (FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getXMLElement() != null) {
                    LNodeSet.insert(1, FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getXMLElement());
                }
            }
        }
        result = LNodeSet;
        return result;
    }

    /**
     * Registered by method name as the CA-certificate-needed callback of locally built validators,
     * so renaming it or changing its parameter types breaks that hookup. It looks for the issuer
     * (subject RDN equal to the certificate's issuer RDN) through doCertificateNeeded, so the
     * cache is tried before the event. Returns null when no issuer is found.
     */
    public final TElX509Certificate handleCACertificateNeeded(DestructibleObject sender, TElX509Certificate certificate)   {
        TElX509Certificate result = null;
        TElCertificateLookup LLookup;
        LLookup = new TElCertificateLookup(null);
        try {
            LLookup.setCriteria(2);
            LLookup.setOptions((short) 3);
            LLookup.getSubjectRDN().assign(certificate.getIssuerRDN());
            // issuer is looked up by the authority key identifier when present
            if ((certificate.getExtensions().getIncluded() & 1) == 1) {
                // Adding 128 combines the key identifier criterion with the RDN criterion set
                // above.
                LLookup.setCriteria(LLookup.getCriteria() + 128);
                LLookup.setSubjectKeyIdentifier(certificate.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier());
            }
            TElX509Certificate[] tempArr = new TElX509Certificate[] { result };
            // One-element arrays stand in for out parameters here and throughout the class.
            doCertificateNeeded(LLookup, tempArr);
            result = tempArr[0];
        } finally {
            Object[] tempArr2 = new Object[] { LLookup };
            SBUtils.freeAndNil(tempArr2);
            LLookup = (TElCertificateLookup)tempArr2[0];
        }
        return result;
    }

    /**
     * Shared body of the synchronous and asynchronous counter-signature calls. It places an empty
     * CounterSignature element, has the signer write its signature into that element or start an
     * async sign, and removes the element again if the signer fails. Returns the async state, or
     * null on the synchronous path.
     */
    public final TElDCAsyncState internalAddCounterSignature(TElXMLProcessor Signer, TElXMLCustomFormatter Formatter, boolean AaSync, TElDCParameters DCParams, byte[] UnsignedBytes) {
    	TElDCAsyncState result;
    	TElXMLSigner LTempSigner;
    	TElXMLCounterSignature LNewCS;
    	String LUri;
    	String LId;
    	TElXMLDOMElement LElement;
    	TElXMLDOMNode LChild;
    	TElXMLDOMElement LBeforeElement;
    	TSBObject LOutput;
    	int I;

    	result = null;
    	LOutput = new TSBObject();
    	// Only a TElXMLSigner can produce the counter signature; any other processor gets 726287.
    	if (!(Signer instanceof TElXMLSigner))
			throw new EElXMLAdESError(726287, "Signer processor expected");
		if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7))
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
		// Also throws 726285 when no QualifyingProperties element exists, so the synchronous path
		// needs no separate check.
		ensureUnsignedSignatureProperties(Formatter);
		LTempSigner = (TElXMLSigner)Signer;
		// A signer whose XAdES processor is this very processor is refused with 724996.
		if (LTempSigner.getXAdESProcessor() == this)
			throw new EElXMLAdESError(724996, "Invalid signer processor argument");
		// resolve local references of the counter signature against this signature's document
		int tempVar = LTempSigner.getReferences().getCount() - 1;
		for (I = 0; I <= tempVar; I++)
    	{
    		TElXMLReference LReference = LTempSigner.getReferences().getReference(I);
    		// Touches only references that are neither resolved nor already digested. Example: URI
    		// #sv-1 yields Id sv-1, which is searched below the element holding SignatureValue;
    		// when found, it becomes the URI node and the digest is computed from it.
    		if (!LReference.isURIResolved() && (LReference.getDigestValue() == null || (LReference.getDigestValue().length<=0)))
    		{
    			LUri = LReference.getURI();
    			String[] tempId = new String[1];
    			boolean LIsLocal = SBXMLUtils.extractIdFromLocalURI(LUri, tempId);
    			LId = tempId[0];
    			if (LIsLocal && LId != null && LId.length()>0 && FSignatureValueElement != null && FSignatureValueElement.getParentNode() instanceof TElXMLDOMElement)
    				LElement = SBXMLUtils.findElementById((TElXMLDOMElement)FSignatureValueElement.getParentNode(), LId);
    			else
    				LElement = null;
    			if (LElement != null)
    			{
    				LReference.setURINode(LElement);
    				LReference.updateDigestValue();
    			}
    		}
    	}
    	// Uses the same placement rule as addCounterSignatureContainer: after existing counter
    	// signatures, policy stores and timestamp validation data.
    	LChild = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
    	if (LChild != null)
		{
			LChild = LChild.getFirstChild();
			while (LChild != null)
			{
				if (LChild.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE && !(LChild.getLocalName().equals("CounterSignature") 
						|| LChild.getLocalName().equals("SignaturePolicyStore") 
						|| LChild.getLocalName().equals("TimeStampValidationData")))
					break;
				LChild = LChild.getNextSibling();
			}
		}
		if (LChild != null)
			LBeforeElement = (TElXMLDOMElement)LChild;
		else
			LBeforeElement = null;
		LNewCS = new TElXMLCounterSignature(FXAdESVersion);
		try
		{
			if (LBeforeElement == null)
				appendUnsignedSignatureProperty(LNewCS, Formatter);
			else
				insertBeforeUnsignedSignatureProperty(LNewCS, LBeforeElement, Formatter);
			// LChild now holds the new element, so the catch block can remove it.
			LChild = LNewCS.getXMLElement();
			try
			{
				LTempSigner.setSignatureType((short) 4);
				if (LTempSigner.getSignature().getSignedInfo().getCanonicalizationMethod() == null
	    				|| (LTempSigner.getSignature().getSignedInfo().getCanonicalizationMethod().length() <= 0))
				if (!AaSync)
					LTempSigner.generateSignature();
				else
					LTempSigner.generateSignatureAsync();
				// Synchronous: the new element is handed to the signer through a holder object and
				// the signer saves its signature into it. Asynchronous: the same holder and the
				// unsigned bytes go to initiateAsyncSign, and the returned state must later reach
				// counterSignatureCompleteAsyncSign.
				if (!AaSync)
				{
					TSBObject.assign((Object) LChild).fpcDeepCopy(LOutput);
					LTempSigner.save(LOutput);
				}
				else
				{
					TSBObject.assign((Object) LChild).fpcDeepCopy(LOutput);
					result = LTempSigner.initiateAsyncSign(DCParams, LOutput, UnsignedBytes);
				}
			}
			catch (Throwable e)
			{
				// Removes the half-built element before rethrowing, so no empty CounterSignature
				// is left behind; the reload below is skipped on this path.
				FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement().removeChild(LChild);
				throw e;
			}
		}
		finally
		{
			// The wrapper is freed in every case; on success the element stays in the DOM.
			Object[] tempArr = new Object[] { LNewCS };
			SBUtils.freeAndNil(tempArr);
			LNewCS = (TElXMLCounterSignature)tempArr[0];
		}
		// Also reloads on the async path, where the element is not finished yet.
		reloadUnsignedSignatureProperties();
		return result;
    }

    /**
     * The sender is ignored; fields are set by their initializers.
     */
    public TElXAdESProcessor(DestructibleObject sender) {}

    /**
     * A null or empty storage makes this a no-op. Certificates are appended to the existing
     * AttrAuthoritiesCertValues object, so repeated calls accumulate; an element already in the
     * DOM is rewritten at its place by replaceUnsignedSignatureProperty.
     */
    public final void addAttrAuthoritiesCertValues(TElCustomCertStorage Storage, TElXMLCustomFormatter Formatter) {
        TElXMLCertificateValues LValues;
        TElXMLDOMElement LBeforeElement;
        int I;
        if (Storage != null && Storage.getCount() != 0) {
            // Forms above 7 refuse this property.
            if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7))
                throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
            ensureUnsignedSignatureProperties(Formatter);
            LValues = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttrAuthoritiesCertValues();
            int tempVar = Storage.getCount() - 1;
            if (tempVar >= 0) {
                I = -1;
                do {
                    ++I;
                    // Each certificate is encoded for the current XAdES version.
                    LValues.getEncapsulatedX509Certificates().addCertificate(Storage.getCertificate(I), FXAdESVersion);
                } while (tempVar > I);
            }
            // Placement matters only for a new element: before AttributeRevocationValues when it
            // is present, otherwise at the end.
            if (LValues.getXMLElement() == null) {
                // a new element goes before the attribute revocation values, if those exist
                LBeforeElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues().getXMLElement();
                if (LBeforeElement == null)
                    appendUnsignedSignatureProperty(LValues, Formatter);
                else
                    insertBeforeUnsignedSignatureProperty(LValues, LBeforeElement, Formatter);
            } else {
                replaceUnsignedSignatureProperty(LValues, Formatter);
            }
            reloadUnsignedSignatureProperties();
        }
    }

	/**
	 * Adds attribute certificate references.
	 * @param certificates a specified certificate storage
	 * @param hashAlgorithm a specified hash algorithm
	 * @param formatter a specified formatter
	 * @see TElXAdESProcessor#addAttributeRevocationRefs
	 * @see TElXAdESProcessor#addAttributeRevocationValues
	 * @see TElXAdESProcessor#addCertificateValues
	 * @see TElXAdESProcessor#reloadUnsignedSignatureProperties
	 */
	public final void addAttributeCertificateRefs(TElCustomCertStorage certificates, short hashAlgorithm, TElXMLCustomFormatter formatter) {
		int i;
		String key;
		TElXMLCompleteCertificateRefs refs;
		TElXMLCertIDListV2 refsV2;
		TElXMLDOMNode node;
		TElXMLDOMElement next;
		TElXMLDOMNode prev;

		// A null or empty storage returns before any form check.
		if (certificates == null || certificates.getCount() == 0)
			return;
		if (this.FXAdESForm == 8 || this.FXAdESForm == 16)
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to " + 
			    "existent signature with a higher XAdES form.");
		// Forms above 5 refuse new refs once any SigAndRefs or RefsOnly timestamp, V1 or V2, is
		// present. Forms up to 5 pass whatever timestamps exist.
		if (SBXMLAdES.xAdESFormGreaterThan(this.FXAdESForm, (short) 5) && (this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps().getCount() > 0 || this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() > 0 || this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestamps().getCount() > 0 || this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2().getCount() > 0))
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to " + 
			    "existent signature with a higher XAdES form.");
		
		ensureUnsignedSignatureProperties(formatter);
		
		refs = null;
		refsV2 = null;
		// Extended forms write to the V2 list; other forms write to the V1
		// AttributeCertificateRefs object.
		if (!SBXMLAdES.isExtendedXAdESForm(this.FXAdESForm))
			refs = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefs();
		else
			refsV2 = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefsV2();

		key = "";
		for (i = 0; i < certificates.getCount(); i++)
		{
			String[] uriHolder = new String[1];
			ArrayHelper.initStringArray(uriHolder, 0);
			uriHolder[0] = "";
			// The store event supplies the URI for this certificate; without a handler the URI is
			// the empty XML string.
			doStoreCertificate(certificates.getCertificate(i), uriHolder);
			key = uriHolder[0];
			if (!SBXMLAdES.isExtendedXAdESForm(this.FXAdESForm))
			{
				// Bit 1 of FXAdESOptions is passed to addCertificate as its flag. The returned
				// index addresses the new CertID so its URI can be set.
				int addCertificate = refs.getCertRefs().addCertificate(certificates.getCertificate(i), hashAlgorithm, (this.FXAdESOptions & 1) == 1, this.FXAdESVersion);
				refs.getCertRefs().getCertID(addCertificate).setURI(key);
			}
			else {
				int addCertificate = refsV2.addCertificate(certificates.getCertificate(i), hashAlgorithm, this.FXAdESVersion);
				refsV2.getCertID(addCertificate).setURI(key);
			}
		}

		// Releases the last URI string through the library helper.
		String[] releaseHolder = new String[1];
		ArrayHelper.initStringArray(releaseHolder, 0);
		releaseHolder[0] = key;
		SBUtils.releaseString(releaseHolder);

		// the new property goes before the first element that is not one of the preceding properties
		node = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
		next = null;
		if (node != null)
		{
			for (prev = node.getFirstChild(); prev != null; prev = prev.getNextSibling())
			{
				if (prev.getNodeType() != 1)
					continue;
				key = prev.getLocalName();
				// Attribute certificate refs may follow counter signatures, policy stores,
				// validation data, signature timestamps, both kinds of complete certificate refs
				// and CompleteRevocationRefs. Example: SignatureTimeStamp,
				// CompleteCertificateRefs, CompleteRevocationRefs, SigAndRefsTimeStamp gives next
				// = SigAndRefsTimeStamp.
				if (key.equals("CounterSignature") || key.equals("SignaturePolicyStore") || key.equals("TimeStampValidationData") || key.equals("SignatureTimeStamp") || key.equals("CompleteCertificateRefs") || key.equals("CompleteCertificateRefsV2") || key.equals("CompleteRevocationRefs"))
					continue;
				next = (TElXMLDOMElement)prev;
				break;
			}
		}

		if (!SBXMLAdES.isExtendedXAdESForm(this.FXAdESForm))
		{
			// An existing element is rewritten at its place, so next is used only for a new one.
			if (refs.getXMLElement() == null)
			{
				if (next == null)
					appendUnsignedSignatureProperty(refs, formatter);
				else
					insertBeforeUnsignedSignatureProperty(refs, next, formatter);
			}
			else
				replaceUnsignedSignatureProperty(refs, formatter);
		}
		else
		{
			if (refsV2.getXMLElement() == null)
			{
				if (next == null)
					appendUnsignedSignatureProperty(refsV2, formatter);
				else
					insertBeforeUnsignedSignatureProperty(refsV2, next, formatter);
			}
			else
				replaceUnsignedSignatureProperty(refsV2, formatter);
		}

		// Re-reads the DOM so the property lists and the form match what was written.
		reloadUnsignedSignatureProperties();
	}

	/**
	 * Adds attribute revocation references.
	 * @param CRLs a specified crl store
	 * @param OCSPResponses a list of OCSP responses
	 * @param hashAlgorithm a specified hash algorithm
	 * @param includeResponderID indicates that it is needed to include responder ID
	 * @param formatter a specified formatter
	 * @see TElXAdESProcessor#addAttributeCertificateRefs
	 * @see TElXAdESProcessor#addAttributeRevocationValues
	 * @see TElXAdESProcessor#addCertificateValues
	 * @see TElXAdESProcessor#reloadUnsignedSignatureProperties
	 */
	public final void addAttributeRevocationRefs(TElCustomCRLStorage CRLs, ArrayList OCSPResponses, short hashAlgorithm, boolean includeResponderID, TElXMLCustomFormatter formatter) {
		int i;
		TElXMLCompleteRevocationRefs refs;
		TElOCSPResponse rsp;
		String key;		
		TElXMLDOMNode node;
		TElXMLDOMElement next;
		TElXMLDOMNode prev;

		// Returns early only when both inputs are null or empty; either one alone is enough to go
		// on.
		if ((CRLs == null || CRLs.getCount() == 0) && (OCSPResponses == null  || OCSPResponses.getCount() == 0))
			return;

		// The form checks are the same as for attribute certificate refs.
		if (this.FXAdESForm == 8 || this.FXAdESForm == 16)
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to " + 
			    "existent signature with a higher XAdES form.");
		if (SBXMLAdES.xAdESFormGreaterThan(this.FXAdESForm, (short) 5) && (this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps().getCount() > 0 || this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() > 0 || this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestamps().getCount() > 0 || this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2().getCount() > 0))
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to " + 
			    "existent signature with a higher XAdES form.");

		ensureUnsignedSignatureProperties(formatter);
		
		refs = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs();
		key = "";
		if (CRLs != null)
		{
			for (i = 0; i < CRLs.getCount(); i++)
			{
				String[] uriHolder = new String[1];
				ArrayHelper.initStringArray(uriHolder, 0);
				uriHolder[0] = "";
				// The store event's string becomes the URI of this CRL's identifier.
				doStoreCRL(CRLs.getCRL(i), uriHolder);
				key = uriHolder[0];

				// The returned index addresses the new CRL ref, whose identifier then gets the
				// URI.
				int addCRL = refs.getCRLRefs().addCRL(CRLs.getCRL(i), hashAlgorithm, this.FXAdESVersion);
				refs.getCRLRefs().getCRLRef(addCRL).getCRLIdentifier().setURI(key);
			}
		}

		if (OCSPResponses != null)
		{
			for (i = 0; i < OCSPResponses.getCount(); i++)
			{
				rsp = (TElOCSPResponse)OCSPResponses.getItem(i);

				String[] uriHolder = new String[1];
				ArrayHelper.initStringArray(uriHolder, 0);
				uriHolder[0] = "";
				doStoreOCSPResponse(rsp, uriHolder);
				key = uriHolder[0];

				// includeResponderID is passed on to the OCSP ref; the store event supplies its
				// URI.
				int addOCSP = refs.getOCSPRefs().addOCSP(rsp, includeResponderID, hashAlgorithm, this.FXAdESVersion);
				refs.getOCSPRefs().getOCSPRef(addOCSP).getOCSPIdentifier().setURI(key);
			}
		}

		String[] releaseHolder = new String[1];
		ArrayHelper.initStringArray(releaseHolder, 0);
		releaseHolder[0] = key;
		SBUtils.releaseString(releaseHolder);

		// A position is searched only for a new element; an existing one is rewritten in place.
		if (refs.getXMLElement() == null)
		{
			// the new property goes before the first element that is not one of the preceding properties
			node = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
			next = null;
			if (node != null)
			{
				for (prev = node.getFirstChild(); prev != null; prev = prev.getNextSibling())
				{
					if (prev.getNodeType() != 1)
						continue;
					key = prev.getLocalName();
					// Also passes both kinds of attribute certificate refs, so the revocation refs
					// land after them.
					if (key.equals("CounterSignature") || key.equals("SignaturePolicyStore") || key.equals("TimeStampValidationData") || key.equals("SignatureTimeStamp") || key.equals("CompleteCertificateRefs") || key.equals("CompleteCertificateRefsV2") || key.equals("CompleteRevocationRefs") || key.equals("AttributeCertificateRefs") || key.equals("AttributeCertificateRefsV2"))
						continue;
					next = (TElXMLDOMElement)prev;
					break;
				}
			}

			if (next == null)
				appendUnsignedSignatureProperty(refs, formatter);
			else
				insertBeforeUnsignedSignatureProperty(refs, next, formatter);
		}
		else
			replaceUnsignedSignatureProperty(refs, formatter);

		reloadUnsignedSignatureProperties();
	}

	/**
	 * Adds attribute revocation values.
	 * @param CRLs a specified crl store
	 * @param OCSPResponses a list of OCSP responses
	 * @param formatter a specified formatter
	 * @see TElXAdESProcessor#addAttributeCertificateRefs
	 * @see TElXAdESProcessor#addAttributeRevocationRefs
	 * @see TElXAdESProcessor#addCertificateValues
	 * @see TElXAdESProcessor#reloadUnsignedSignatureProperties
	 */
	public final void addAttributeRevocationValues(TElCustomCRLStorage CRLs, ArrayList OCSPResponses, TElXMLCustomFormatter formatter) {
		int i;
		TElXMLRevocationValues values;

		if ((CRLs == null || CRLs.getCount() == 0) && (OCSPResponses == null || OCSPResponses.getCount() == 0))
			return;
		// Forms above 7 refuse this property.
		if (SBXMLAdES.xAdESFormGreaterThan(this.FXAdESForm, (short) 7))
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to " + 
			    "existent signature with a higher XAdES form.");

		ensureUnsignedSignatureProperties(formatter);
		values = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues();
		// CRLs and OCSP responses are appended to the existing AttributeRevocationValues object,
		// so repeated calls accumulate.
		if (CRLs != null)
		{
			for (i = 0; i < CRLs.getCount(); i++)
				values.getCRLValues().addCRL(CRLs.getCRL(i), this.FXAdESVersion);
		}
		if (OCSPResponses != null)
		{
			for (i = 0; i < OCSPResponses.getCount(); i++)
			{
				TElOCSPResponse rsp = (TElOCSPResponse)OCSPResponses.getItem(i);
				values.getOCSPValues().addOCSPResponse(rsp, this.FXAdESVersion);
			}
		}

		// A new element is always appended at the end; no position is searched.
		if (values.getXMLElement() == null)
			appendUnsignedSignatureProperty(values, formatter);
		else
			replaceUnsignedSignatureProperty(values, formatter);

		reloadUnsignedSignatureProperties();
	}

	/**
	 * Adds certificate values.
	 * @param certificates a specified certificate storage
	 * @param formatter a specified formatter
	 * @see TElXAdESProcessor#addAttributeCertificateRefs
	 * @see TElXAdESProcessor#addAttributeRevocationRefs
	 * @see TElXAdESProcessor#addAttributeRevocationValues
	 * @see TElXAdESProcessor#reloadUnsignedSignatureProperties
	 */
	public final void addCertificateValues(TElCustomCertStorage certificates, TElXMLCustomFormatter formatter) {
		int i;

		if (certificates == null || certificates.getCount() == 0)
			return;
		// Forms above 7 refuse this property.
		if (SBXMLAdES.xAdESFormGreaterThan(this.FXAdESForm, (short) 7))
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to " + 
			    "existent signature with a higher XAdES form.");

		ensureUnsignedSignatureProperties(formatter);

		// Certificates accumulate in the existing CertificateValues object.
		TElXMLCertificateValues certValues = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues();
		for (i = 0; i < certificates.getCount(); i++)
			certValues.getEncapsulatedX509Certificates().addCertificate(certificates.getCertificate(i), this.FXAdESVersion);

		if (certValues.getXMLElement() == null)
		{
			// A new element goes before RevocationValues. Without it, on versions 3 and up, it
			// goes before AttrAuthoritiesCertValues, then before AttributeRevocationValues;
			// otherwise it goes at the end.
			TElXMLDOMElement node = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues().getXMLElement();
			if (node == null && this.FXAdESVersion >= 3)
				node = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttrAuthoritiesCertValues().getXMLElement();
			if (node == null && this.FXAdESVersion >= 3)
				node = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues().getXMLElement();
			if (node == null)
				appendUnsignedSignatureProperty(certValues, formatter);
			else
				insertBeforeUnsignedSignatureProperty(certValues, node, formatter);
		}
		else
			replaceUnsignedSignatureProperty(certValues, formatter);

		reloadUnsignedSignatureProperties();
	}

	/**
	 * Adds complete certificate references.
	 * @param certificates a specified certificate storage
	 * @param hashAlgorithm a specified hash algorithm
	 * @param formatter a specified formatter
	 * @see TElXAdESProcessor#reloadUnsignedSignatureProperties
	 */
	public final void addCompleteCertificateRefs(TElCustomCertStorage certificates, short hashAlgorithm, TElXMLCustomFormatter formatter) {
		int i;
		String key;
		TElXMLCompleteCertificateRefs refs;
		TElXMLCertIDListV2 refsV2;		
		TElXMLDOMNode node;
		TElXMLDOMElement next;
		TElXMLDOMNode prev;

		if (certificates == null || certificates.getCount() == 0)
			return;
		// Form codes 8 and 16 refuse these refs outright.
		if (this.FXAdESForm == 8 || this.FXAdESForm == 16)
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to " + 
			    "existent signature with a higher XAdES form.");
		// Forms above 5 refuse them once any SigAndRefs or RefsOnly timestamp exists.
		if (SBXMLAdES.xAdESFormGreaterThan(this.FXAdESForm, (short) 5) && (this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps().getCount() > 0 || this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() > 0 || this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestamps().getCount() > 0 || this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2().getCount() > 0))
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to " + 
			    "existent signature with a higher XAdES form.");

		ensureUnsignedSignatureProperties(formatter);

		refs = null;
		refsV2 = null;
		if (!SBXMLAdES.isExtendedXAdESForm(this.FXAdESForm))
			refs = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs();
		else
			refsV2 = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefsV2();

		key = "";
		for (i = 0; i < certificates.getCount(); i++)
		{
			String[] uriHolder = new String[1];
			ArrayHelper.initStringArray(uriHolder, 0);
			uriHolder[0] = "";
			// The store event is called on every version, even though version 1 refs do not keep
			// its URI.
			doStoreCertificate(certificates.getCertificate(i), uriHolder);
			key = uriHolder[0];

			if (!SBXMLAdES.isExtendedXAdESForm(this.FXAdESForm))
			{
				// Bit 1 of FXAdESOptions is the flag given to addCertificate.
				int addCertificate = refs.getCertRefs().addCertificate(certificates.getCertificate(i), hashAlgorithm, (this.FXAdESOptions & 1) == 1, this.FXAdESVersion);
				// Version 1 refs are written without a URI.
				if (this.FXAdESVersion != 1)
					refs.getCertRefs().getCertID(addCertificate).setURI(key);
			}
			else {
				int addCertificate = refsV2.addCertificate(certificates.getCertificate(i), hashAlgorithm, this.FXAdESVersion);
				if (this.FXAdESVersion != 1)
					refsV2.getCertID(addCertificate).setURI(key);
			}
		}

		String[] releaseHolder = new String[1];
		ArrayHelper.initStringArray(releaseHolder, 0);
		releaseHolder[0] = key;
		SBUtils.releaseString(releaseHolder);

		// the new property goes before the first element that is not one of the preceding properties
		node = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
		next = null;
		if (node != null)
		{
			for (prev = node.getFirstChild(); prev != null; prev = prev.getNextSibling())
			{
				if (prev.getNodeType() != 1)
					continue;
				key = prev.getLocalName();
				// Complete certificate refs may follow only counter signatures, policy stores,
				// validation data and signature timestamps. Example: SignatureTimeStamp,
				// RevocationValues gives next = RevocationValues.
				if (key.equals("CounterSignature") || key.equals("SignaturePolicyStore") || key.equals("TimeStampValidationData") || key.equals("SignatureTimeStamp"))
					continue;
				next = (TElXMLDOMElement)prev;
				break;
			}
		}

		if (!SBXMLAdES.isExtendedXAdESForm(this.FXAdESForm))
		{
			if (refs.getXMLElement() == null)
			{
				if (next == null)
					appendUnsignedSignatureProperty(refs, formatter);
				else
					insertBeforeUnsignedSignatureProperty(refs, next, formatter);
			}
			else
				replaceUnsignedSignatureProperty(refs, formatter);
		}
		else
		{
			if (refsV2.getXMLElement() == null)
			{
				if (next == null)
					appendUnsignedSignatureProperty(refsV2, formatter);
				else
					insertBeforeUnsignedSignatureProperty(refsV2, next, formatter);
			}
			else
				replaceUnsignedSignatureProperty(refsV2, formatter);
		}

		reloadUnsignedSignatureProperties();
	}

    /**
     * Adds references to the given CRLs and OCSP responses to the CompleteRevocationRefs
     * unsigned signature property of the XAdES signature.
     *
     * @param CRLs                    a CRL storage with the CRLs to be referenced by the signature
     * @param OCSPResponses           a list of OCSP responses to be referenced by the signature
     * @param DigestAlgorithm         the digest method to use for calculating revocation validation data
     *                                identifiers
     * @param RespIdentifiersPresent  passed on to the OCSP references being added
     * @param Formatter               an XML custom formatter to use for serialization
     */
    public final void addCompleteRevocationRefs(TElCustomCRLStorage CRLs, ArrayList OCSPResponses,
                                                short DigestAlgorithm, boolean RespIdentifiersPresent,
                                                TElXMLCustomFormatter Formatter) {
        int I;
        String Hints = "";
        // Goes on when either input holds something; otherwise the call does nothing.
        if (CRLs != null && CRLs.getCount() != 0 || OCSPResponses != null && OCSPResponses.getCount() != 0) {
            if (FXAdESForm == 8 || FXAdESForm == 16)
                throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a " +
                        "lower XAdES form to existent signature with a higher XAdES form.");

            // Forms above 5 refuse the refs once any SigAndRefs or RefsOnly timestamp exists.
            if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5) &&
                    (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().
                            getSigAndRefsTimestamps().getCount() > 0 ||
                            FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().
                                    getSigAndRefsTimestampsV2().getCount() > 0 ||
                            FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().
                                    getRefsOnlyTimestamps().getCount() > 0 ||
                            FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().
                                    getRefsOnlyTimestampsV2().getCount() > 0))
                throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a " +
                        "lower XAdES form to existent signature with a higher XAdES form.");

            ensureUnsignedSignatureProperties(Formatter);

            TElXMLCompleteRevocationRefs CompleteRevocationRefs = FQualifyingProperties.getUnsignedProperties().
                    getUnsignedSignatureProperties().getCompleteRevocationRefs();
            if (CRLs != null)
                if (CRLs.getCount() - 1 >= 0)
                    for (I = 0; I <= CRLs.getCount() - 1; I++) {
                        String[] HintsRef = new String[1];
                        ArrayHelper.initArray(HintsRef, 0);
                        HintsRef[0] = "";
                        // The store event supplies the URI for this CRL's identifier.
                        doStoreCRL(CRLs.getCRL(I), HintsRef);
                        Hints = HintsRef[0];
                        int Idx = CompleteRevocationRefs.getCRLRefs().addCRL(CRLs.getCRL(I), DigestAlgorithm, FXAdESVersion);
                        CompleteRevocationRefs.getCRLRefs().getCRLRef(Idx).getCRLIdentifier().setURI(Hints);
                    }

            if (OCSPResponses != null)
                if (OCSPResponses.getCount() - 1 >= 0)
                    for (I = 0; I <= OCSPResponses.getCount() - 1; I++) {
                        String[] HintsRef = new String[1];
                        ArrayHelper.initArray(HintsRef, 0);
                        HintsRef[0] = "";
                        // Each item must be a TElOCSPResponse, or the cast fails.
                        doStoreOCSPResponse((TElOCSPResponse) (DestructibleObject) OCSPResponses.getItem(I), HintsRef);
                        Hints = HintsRef[0];
                        int Idx = CompleteRevocationRefs.getOCSPRefs().addOCSP((TElOCSPResponse) (DestructibleObject) OCSPResponses.getItem(I),
                                RespIdentifiersPresent, DigestAlgorithm, FXAdESVersion);
                        CompleteRevocationRefs.getOCSPRefs().getOCSPRef(Idx).getOCSPIdentifier().setURI(Hints);
                    }

            // Releases the last URI string.
            String[] HintsRef = new String[1];
            ArrayHelper.initArray(HintsRef, 0);
            HintsRef[0] = Hints;
            SBUtils.releaseString(HintsRef);

            // Only a new element needs a position; an existing one is rewritten at its place.
            if (CompleteRevocationRefs.getXMLElement() == null) {
                TElXMLDOMElement RefElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
                // find the first property that does not have to precede CompleteRevocationRefs
                TElXMLDOMNode DONode;
                if (RefElement == null)
                    DONode = null;
                else {
                    DONode = RefElement.getFirstChild();
                    while (DONode != null) {
                        // Revocation refs may follow counter signatures, policy stores, validation
                        // data, signature timestamps and both kinds of complete certificate refs;
                        // the first other element ends the walk. Example: SignatureTimeStamp,
                        // CompleteCertificateRefs, SigAndRefsTimeStamp gives DONode =
                        // SigAndRefsTimeStamp.
                        if (DONode.getNodeType() == 1 /*ntElement*/) {
                            String s = DONode.getLocalName();
                            if (!s.equals("CounterSignature")) {
                                if (!s.equals("SignaturePolicyStore")) {
                                    if (!s.equals("TimeStampValidationData")) {
                                        if (!s.equals("SignatureTimeStamp")) {
                                            if (!s.equals("CompleteCertificateRefs")) {
                                                if (!s.equals("CompleteCertificateRefsV2")) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        DONode = DONode.getNextSibling();
                    }
                }

                if (DONode == null)
                    appendUnsignedSignatureProperty(CompleteRevocationRefs, Formatter);
                else
                    insertBeforeUnsignedSignatureProperty(CompleteRevocationRefs, (TElXMLDOMElement) DONode, Formatter);
            } else
                replaceUnsignedSignatureProperty(CompleteRevocationRefs, Formatter);

            reloadUnsignedSignatureProperties();
        }
    }

    /**
     * Synchronous path without DC parameters. A missing QualifyingProperties element is caught
     * inside, by ensureUnsignedSignatureProperties.
     */
    public void addCounterSignature(TElXMLProcessor Processor, TElXMLCustomFormatter Formatter) {
        internalAddCounterSignature(Processor, Formatter, false, null, SBUtils.emptyArray());
    }

    /**
     * Initiates asynchronous counter-signature addition to the XAdES signature.
     *
     * @param AProcessor                    the processor that will be used to calculate the countersignature
     * @param Formatter                     an XML custom formatter to use for serialization
     * @param DCParams                      parameters of the asynchronous operation
     * @param ExternalDigestMessageImprint  a digest to be used as a message imprint
     * @return the asynchronous call state
     */
    public final TElDCAsyncState addCounterSignatureAsync(TElXMLProcessor AProcessor, TElXMLCustomFormatter Formatter,
                                                          TElDCParameters DCParams,
                                                          byte[] ExternalDigestMessageImprint) {
        // Checked here, before the async sign starts.
        TElXMLCustomElement tempVar = FQualifyingProperties;
        if (!(tempVar != null && tempVar.getXMLElement() != null))
            throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
        return internalAddCounterSignature(AProcessor, Formatter, true, DCParams, ExternalDigestMessageImprint);
    }

    /**
     * Adds a set of revocation data to the RevocationValues unsigned signature property of the XAdES signature.
     *
     * @param CRLs          a CRL storage with the CRLs to be added
     * @param OCSPResponses a list of OCSP responses to be added
     * @param Formatter     an XML custom formatter to use for serialization
     */
    public final void addRevocationValues(TElCustomCRLStorage CRLs, ArrayList OCSPResponses,
                                          TElXMLCustomFormatter Formatter) {
        int I;

        if ((CRLs == null || CRLs.getCount() == 0) && (OCSPResponses == null || OCSPResponses.getCount() == 0))
            return;

        // Forms above 7 refuse this property.
        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7))
            throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a " +
                    "lower XAdES form to existent signature with a higher XAdES form.");

        ensureUnsignedSignatureProperties(Formatter);

        // CRLs and responses accumulate in the existing RevocationValues object.
        TElXMLRevocationValues RevocationValues = FQualifyingProperties.getUnsignedProperties().
                getUnsignedSignatureProperties().getRevocationValues();
        if (CRLs != null)
            if (CRLs.getCount() - 1 >= 0)
                for (I = 0; I <= CRLs.getCount() - 1; I++)
                    RevocationValues.getCRLValues().addCRL(CRLs.getCRL(I), FXAdESVersion);

        if (OCSPResponses != null)
            if (OCSPResponses.getCount() - 1 >= 0)
                for (I = 0; I <= OCSPResponses.getCount() - 1; I++)
                    RevocationValues.getOCSPValues().addOCSPResponse((TElOCSPResponse)
                            (DestructibleObject) OCSPResponses.getItem(I), FXAdESVersion);

        // On versions 3 and up, a new element goes before AttrAuthoritiesCertValues, otherwise
        // before AttributeRevocationValues; versions 1 and 2 append it.
        if (RevocationValues.getXMLElement() == null) {
            TElXMLDOMElement RefElement;
            if (FXAdESVersion < 3)
                RefElement = null;
            else {
                RefElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().
                        getAttrAuthoritiesCertValues().getXMLElement();
                if (RefElement == null)
                    RefElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().
                            getAttributeRevocationValues().getXMLElement();
            }

            if (RefElement == null)
                appendUnsignedSignatureProperty(RevocationValues, Formatter);
            else
                insertBeforeUnsignedSignatureProperty(RevocationValues, RefElement, Formatter);
        } else
            replaceUnsignedSignatureProperty(RevocationValues, Formatter);

        reloadUnsignedSignatureProperties();
    }

    public final TSBXAdESValidity addTimestampValidationData(ArrayList ClientTSPInfos, String data,
                                                             TElXMLCustomFormatter Formatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        // Defaults: CA certificates, CRLs and OCSP responses are gathered, and data the main
        // signature already holds is left out.
        return addTimestampValidationData(ClientTSPInfos, data, true, true, true, false, false, false, Formatter);
    }

    /**
     * Adds the validation data references for the given certificate, selecting
     * the kinds of data to add from the bits of the given flags.
     *
     * @param Certificate [in]  the certificate to be registered in the signature
     * @param Flags       [in]  bit set selecting the validation data to be added
     * @param DigestAlg   [in]  the digest algorithm to be used for the references
     * @param Formatter   [in]  the custom formatter
     * @return a {@link TSBXAdESValidity} indicating the signing chain validity.
     */
    public final TSBXAdESValidity addValidationDataRefs(TElX509Certificate Certificate, short Flags,
                                                        short DigestAlg, TElXMLCustomFormatter Formatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        // Flag bits map in order to the six kinds: 1 certificates, 2 CRLs, 4 OCSPs, 8 attribute
        // certificates, 0x10 attribute CRLs, 0x20 attribute OCSPs. Bit 0x40 works the other way:
        // when it is clear, includeCrlOcspUrlRefs is true. Example: Flags 0x43 saves certificates
        // and CRLs only and turns that switch off.
        return addValidationDataRefs(Certificate, (short) (Flags & 1) > 0, (short) (Flags & 2) > 0,
                (short) (Flags & 4) > 0, (short) (Flags & 8) > 0, (short) (Flags & 0x10) > 0,
                (short) (Flags & 0x20) > 0, DigestAlg, (short) (Flags & 0x40) == 0, Formatter);
    }

    public final TSBXAdESValidity addValidationDataValues(TElX509Certificate Certificate,
                                                          TElXMLCustomFormatter Formatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        // All kinds are on, and certificates are written even when KeyInfo already holds them.
        return addValidationDataValues(Certificate, true, true, true, true, true, true, true, Formatter);
    }

    /**
     * Uses the same sources and gates as the list overload, but responses go straight into the
     * storage. Refs are resolved through the cache and the retrieve event, and a response is added
     * when indexOf does not find it.
     */
    public void extractAllOCSPResponses(TElOCSPResponseStorage OCSPs) {
        int I;
        if (FQualifyingProperties != null) {
            if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 7)) {
                SBXMLAdESIntf.extractOCSPsFromRevocationValues(FQualifyingProperties.getUnsignedProperties().
                        getUnsignedSignatureProperties().getRevocationValues(), OCSPs);

                if (FXAdESVersion >= 3)
                    SBXMLAdESIntf.extractOCSPsFromRevocationValues(FQualifyingProperties.getUnsignedProperties().
                            getUnsignedSignatureProperties().getAttributeRevocationValues(), OCSPs);
            }

            if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 5)) {
                extractOCSPsFromRevocationRefs(FQualifyingProperties.getUnsignedProperties().
                        getUnsignedSignatureProperties().getCompleteRevocationRefs(), OCSPs);

                if (FXAdESVersion != 1)
                    extractOCSPsFromRevocationRefs(FQualifyingProperties.getUnsignedProperties().
                            getUnsignedSignatureProperties().getAttributeRevocationRefs(), OCSPs);
            }

            if (FXAdESVersion >= 4) {
                TElXMLTimeStampValidationDataList TimeStampValidationDataList = getTimeStampValidationDataList();
                if (TimeStampValidationDataList.getCount() - 1 >= 0)
                    for (I = 0; I <= TimeStampValidationDataList.getCount() - 1; I++)
                        SBXMLAdESIntf.extractOCSPsFromRevocationValues(TimeStampValidationDataList.
                                getTimeStampValidationData(I).getRevocationValues(), OCSPs);
            }
        }
    }

    /**
     * Storage overload of addRevocationValues with the same checks, accumulation and placement;
     * responses are read with getResponse instead of a cast.
     */
    public final void addRevocationValues(TElCustomCRLStorage CRLs, TElOCSPResponseStorage OCSPResponses,
                                          TElXMLCustomFormatter Formatter) {
        int I;

        if ((CRLs == null || CRLs.getCount() == 0) && (OCSPResponses == null || OCSPResponses.getCount() == 0))
            return;

        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7))
            throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a " +
                    "lower XAdES form to existent signature with a higher XAdES form.");

        ensureUnsignedSignatureProperties(Formatter);

        TElXMLRevocationValues RevocationValues = FQualifyingProperties.getUnsignedProperties().
                getUnsignedSignatureProperties().getRevocationValues();
        if (CRLs != null)
            if (CRLs.getCount() - 1 >= 0)
                for (I = 0; I <= CRLs.getCount() - 1; I++)
                    RevocationValues.getCRLValues().addCRL(CRLs.getCRL(I), FXAdESVersion);

        if (OCSPResponses != null)
            if (OCSPResponses.getCount() - 1 >= 0)
                for (I = 0; I <= OCSPResponses.getCount() - 1; I++) {
                    TElOCSPResponse OCSPResp = OCSPResponses.getResponse(I);
                    RevocationValues.getOCSPValues().addOCSPResponse(OCSPResp, FXAdESVersion);
                }

        if (RevocationValues.getXMLElement() == null) {
            TElXMLDOMElement RefElement;
            if (FXAdESVersion < 3)
                RefElement = null;
            else {
                RefElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().
                        getAttrAuthoritiesCertValues().getXMLElement();
                if (RefElement == null)
                    RefElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().
                            getAttributeRevocationValues().getXMLElement();
            }

            if (RefElement == null)
                appendUnsignedSignatureProperty(RevocationValues, Formatter);
            else
                insertBeforeUnsignedSignatureProperty(RevocationValues, RefElement, Formatter);
        } else
            replaceUnsignedSignatureProperty(RevocationValues, Formatter);

        reloadUnsignedSignatureProperties();
    }

    /**
     * Validates the signer chain of each timestamp and writes the CA data collected as one
     * TimeStampValidationData property. The three CA flags choose which kinds are collected; each
     * of the other three flags, when false, drops data of that kind that the main signature
     * already holds. A null list returns xsvInvalid and changes nothing.
     */
    public final TSBXAdESValidity addTimestampValidationData(ArrayList ClientTSPInfos, String data,
                                                             boolean CACertsReferenced,
                                                             boolean CACrlsReferenced, boolean CAOCSPsReferenced,
                                                             boolean certsReferenced, boolean crlsReferenced,
                                                             boolean OCSPsReferenced, TElXMLCustomFormatter Formatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        // Reset first, so the worst-of merge below starts from an unvalidated state.
        FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
        FLastCertificateValidityReason = 0;

        if (ClientTSPInfos != null) {
            TElXMLCustomElement tempVar = FQualifyingProperties;
            if (!(tempVar != null && tempVar.getXMLElement() != null))
                throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");

            int I, J;
            TSBXAdESValidity Res = TSBXAdESValidity.xsvValid;
            // The cache must be loaded before the exclusion steps compare against the signature.
            loadPKICache();

            // Collects every TSP certificate plus whatever validation adds. It is the output
            // certificate set when CACertsReferenced is true; otherwise no certificates are
            // written.
            TElMemoryCertStorage AllCertificates = new TElMemoryCertStorage(null);
            TElMemoryCertStorage Certificates = CACertsReferenced ? AllCertificates : null;
            // Null stores make validation skip collecting that kind of data.
            TElMemoryCRLStorage CRLs = CACrlsReferenced ? new TElMemoryCRLStorage() : null;
            ArrayList OCSPResponses = CAOCSPsReferenced ? new ArrayList() : null;
            // break collect leaves this block and skips the exclusion and writing steps; the
            // finally block still frees everything.
            collect:
            try {
                if (ClientTSPInfos.getCount() - 1 >= 0) {
                    for (I = 0; I < ClientTSPInfos.getCount(); I++) {
                        TElClientTSPInfo info = (TElClientTSPInfo) ClientTSPInfos.getItem(I);
                        if (info.getCertificates().getCount() - 1 >= 0) {
                            for (J = 0; J < info.getCertificates().getCount(); J++) {
                                // Certificates shared by several TSP infos are added once.
                                if (AllCertificates.indexOf(info.getCertificates().getCertificate(J)) < 0)
                                    AllCertificates.add(info.getCertificates().getCertificate(J), true);
                            }
                        }

                        // The state before this chain is saved so it can be merged with the new
                        // result.
                        TSBCertificateValidity SavedValidity = FLastCertificateValidity;
                        int SavedReason = FLastCertificateValidityReason;
                        TSBXAdESValidity TS = validateCertificateAndCollectRevocationInfo(info.getSignerCertificate(),
                                FValidationMoment, AllCertificates, CRLs, OCSPResponses);

                        // Ordinal 1 turns a running result of ordinal 2 into xsvIncomplete, and
                        // ordinal 0 makes it xsvInvalid. Res starts as xsvValid.
                        if (TS.fpcOrdinal() == 1 && Res.fpcOrdinal() == 2)
                            Res = TSBXAdESValidity.xsvIncomplete;
                        else if (TS.fpcOrdinal() == 0)
                            Res = TSBXAdESValidity.xsvInvalid;

                        // The loop goes on only while Res keeps ordinal 2 or errors are ignored.
                        // The validity is then merged with the saved state and the reason bits are
                        // OR-ed.
                        if (Res.fpcOrdinal() == 2 || FIgnoreChainValidationErrors) {
                            FLastCertificateValidity = SBXMLAdESIntf.chooseWorstCertificateValidity(
                                    FLastCertificateValidity, SavedValidity);
                            FLastCertificateValidityReason = FLastCertificateValidityReason | SavedReason;
                        } else
                            break collect;

                        // The timestamp signer's own certificate is dropped, so only the rest of
                        // its chain is written.
                        int k = AllCertificates.indexOf(info.getSignerCertificate());
                        if (k >= 0)
                            AllCertificates.remove(k);
                    }
                }

                if (!certsReferenced) {   /* Need to exclude the certificates that are in the main signature */
                    if (Certificates != null) {
                        if (Certificates.getCount() > 0) {
                            TElCustomCertStorage SignatureCertsStorage = new TElMemoryCertStorage(null);
                            try {
                                extractAllCertificates(SignatureCertsStorage);
                                // Walks backwards so removals do not shift indices not yet
                                // visited.
                                for (I = Certificates.getCount() - 1; I >= 0; I--) {
                                    if (SignatureCertsStorage.isPresent(Certificates.getCertificate(I)))
                                        Certificates.remove(I);
                                }
                            } finally {
                                Object[] Ref = {SignatureCertsStorage};
                                SBUtils.freeAndNil(Ref);
                            }
                        }
                    }
                }

                if (!crlsReferenced) {  /* Need to exclude the CRLs that are in the main signature */
                    if (CRLs != null) {
                        if (CRLs.getCount() > 0) {
                            TElMemoryCRLStorage SignatureCRLsStorage = new TElMemoryCRLStorage();
                            try {
                                extractAllCRLs(SignatureCRLsStorage);
                                for (I = CRLs.getCount() - 1; I >= 0; I--) {
                                    if (SignatureCRLsStorage.indexOf(CRLs.getCRL(I)) >= 0)
                                        CRLs.remove(I);
                                }
                            } finally {
                                Object[] Ref = {SignatureCRLsStorage};
                                SBUtils.freeAndNil(Ref);
                            }
                        }
                    }
                }

                if (!OCSPsReferenced) {  /* Need to exclude the OCSPResponses that are in the main signature */
                    if (OCSPResponses != null) {
                        if (OCSPResponses.getCount() > 0) {
                            TElOCSPResponseStorage SignatureOCSPsStorage = new TElOCSPResponseStorage();
                            try {
                                extractAllOCSPResponses(SignatureOCSPsStorage);
                                for (I = OCSPResponses.getCount() - 1; I >= 0; I--) {
                                    if (SignatureOCSPsStorage.indexOf((TElOCSPResponse)
                                            OCSPResponses.getItem(I)) >= 0) {
                                        ((TElOCSPResponse) OCSPResponses.getItem(I)).Free();
                                        OCSPResponses.setItem(I, null);
                                        OCSPResponses.removeAt(I);
                                    }
                                }
                            } finally {
                                Object[] Ref = {SignatureOCSPsStorage};
                                SBUtils.freeAndNil(Ref);
                            }
                        }
                    }
                }

                // add the collected data to the signature
                addTimestampValidationData(Certificates, CRLs, OCSPResponses, data, Formatter);
            } finally {
                // Frees every collected OCSP copy, then the stores; this runs whether or not
                // anything was written.
                if (OCSPResponses != null) {
                    if (OCSPResponses.getCount() - 1 >= 0)
                        for (I = 0; I <= OCSPResponses.getCount() - 1; I++) {
                            ((TElOCSPResponse) OCSPResponses.getItem(I)).Free();
                            OCSPResponses.setItem(I, null);
                        }

                    OCSPResponses.clear();
                }
                Object[] OCSPResponsesRef = {OCSPResponses};
                SBUtils.freeAndNil(OCSPResponsesRef);
                Object[] CRLsRef = {CRLs};
                SBUtils.freeAndNil(CRLsRef);
                Object[] AllCertificatesRef = {AllCertificates};
                SBUtils.freeAndNil(AllCertificatesRef);
            }
            // Assigned after the finally block, so an early break still returns the worst result
            // seen.
            result = Res;
        }

        return result;
    }

    public final TSBXAdESValidity addValidationDataRefs(TElX509Certificate Certificate, short DigestAlg,
                                                        boolean OcspResponderIDUsed, TElXMLCustomFormatter Formatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        // OcspResponderIDUsed fills the includeCrlOcspUrlRefs slot, which reaches the responder-ID
        // argument of the OCSP refs.
        return addValidationDataRefs(Certificate, true, true, true,
                true, true, true, DigestAlg, OcspResponderIDUsed, Formatter);
    }

    public final TSBXAdESValidity addValidationDataValues(TElX509Certificate Certificate, short Flags,
                                                          TElXMLCustomFormatter Formatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        // Uses the same bit layout as the refs overload for the first six kinds; here bit 0x40
        // sets excludeKeyInfoCerts directly, not inverted.
        return addValidationDataValues(Certificate, (short) (Flags & 1) > 0, (short) (Flags & 2) > 0,
                (short) (Flags & 4) > 0, (short) (Flags & 8) > 0, (short) (Flags & 0x10) > 0,
                (short) (Flags & 0x20) > 0, (short) (Flags & 0x40) > 0, Formatter);
    }

    public final TSBXAdESValidity addTimestampValidationData(TElClientTSPInfo ClientTSPInfo, String data,
                                                             TElXMLCustomFormatter Formatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        // The temporary list is freed afterwards; the TSP info itself is left to the caller.
        ArrayList ClientTSPInfos = new ArrayList();
        try {
            ClientTSPInfos.add_2(ClientTSPInfo);
            return addTimestampValidationData(ClientTSPInfos, data, Formatter);
        } finally {
            Object[] Ref = {ClientTSPInfos};
            SBUtils.freeAndNil(Ref);
        }
    }
	
	/**
	 * Adds validation data references for the signature.
	 * @param cert Certificate to collect validation data for; the signing certificate is used if null.
	 * @param formatter Formatter used to incorporate validation data.
	 * @return Indicates whether validation data was successfully added.
	 */
	public final TSBXAdESValidity addValidationDataRefs(TElX509Certificate cert, boolean saveCRLs, boolean saveOCSPs, short addUnsignedSignatureProps, boolean includeCrlOcspUrlRefs, TElXMLCustomFormatter formatter)
	{
		TSBXAdESValidity returnValue = TSBXAdESValidity.xsvInvalid;
		
		// Certificates and attribute certificates are always saved; saveCRLs and saveOCSPs steer
		// both the signer and the attribute revocation data.
		returnValue = addValidationDataRefs(cert, true, saveCRLs, saveOCSPs, true, saveCRLs, saveOCSPs, addUnsignedSignatureProps, includeCrlOcspUrlRefs, formatter);
		
		return returnValue;
	}

	/**
	 * Adds validation data values for the signature.
	 * @param cert Certificate to collect validation data for; the signing certificate is used if null.
	 * @param formatter Formatter used to incorporate validation data.
	 * @return Indicates whether validation data was successfully added.
	 */
	public final TSBXAdESValidity addValidationDataValues(TElX509Certificate cert, boolean saveCRLs, boolean saveOCSPs, TElXMLCustomFormatter formatter)
	{
		TSBXAdESValidity returnValue = TSBXAdESValidity.xsvInvalid;
		
		// Same mapping as above, and certificates already in KeyInfo are kept in the values.
		returnValue = addValidationDataValues(cert, true, saveCRLs, saveOCSPs, true, saveCRLs, saveOCSPs, true, formatter);
		
		return returnValue;
	}

	/**
	 * Adds validation data to the individual data object, all data objects and signature timestamps.
	 * @param formatter Formatter used to incorporate validation data.
	 * @return Indicates whether validation data was successfully added.
	 */
	public final TSBXAdESValidity addTimestampValidationData(TElXMLCustomFormatter formatter)
	{
		TSBXAdESValidity returnValue = TSBXAdESValidity.xsvInvalid;
		
		// Turns on the first three switches and off the last three.
		returnValue = addTimestampValidationData(true, true, true, false, false, false, formatter);
		
		return returnValue;
	}

	/**
	 * Adds validation data references for the signature.
	 * @param cert Certificate to collect validation data for; the signing certificate is used if null.
	 * @param formatter Formatter used to incorporate validation data.
	 * @return Indicates whether validation data was successfully added.
	 */
	public final TSBXAdESValidity addValidationDataRefs(TElX509Certificate cert, boolean saveCertificates, boolean saveCRLs, boolean saveOCSPs, boolean saveAttrCertificates, boolean saveAttrCRLs, boolean saveAttrOCSPs, short addUnsignedSignatureProps, boolean includeCrlOcspUrlRefs, TElXMLCustomFormatter formatter)
	{
		// Validates the signer chain and writes CompleteCertificateRefs and CompleteRevocationRefs
		// for it. For versions other than 1 it repeats this for each certified signer-role
		// certificate, writing into the attribute refs. Returns the merged chain result.
		TSBXAdESValidity returnValue = TSBXAdESValidity.xsvInvalid;
		
		TSBCertificateValidity regularSigVal = TSBCertificateValidity.cvOk;

		// With all three signer switches off, nothing is validated or written and xsvIncomplete is
		// returned.
		returnValue = TSBXAdESValidity.xsvIncomplete;

		FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
		FLastCertificateValidityReason = 0;
		
		if ((saveCertificates || saveCRLs) || saveOCSPs)
		{
			// Forms above 5 refuse the call before any certificate is checked.
			if ( SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5) )
			{

				 throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
			}
			if ( FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
			{

				throw new EElXMLAdESError(726285,"QualifyingProperties object not found (or signature is not calculated).");
			}
			loadPKICache();
			TElX509Certificate signCert = null;
			if (cert != null)
			{
				signCert = cert;
			}
			else
			{
				// Falls back to the signer certificate; 726284 when it cannot be resolved.
				signCert = getSignerCertificate();
				if (signCert == null)
				{
					throw new EElXMLAdESError(726284,  "Signing certificate not found");
				}
			}

			
			// The certificate store always exists, because validation writes the chain into it;
			// the CRL and OCSP stores exist only when asked for.
			TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);
			TElMemoryCRLStorage crlStorage = null;
			if (!saveCRLs)
				crlStorage = null;
			else
				crlStorage = new TElMemoryCRLStorage();
			ArrayList revInfoStorage = null;
			if (!saveOCSPs)
				revInfoStorage = null;
			else
				revInfoStorage = new ArrayList();
			try
			{
				returnValue = validateCertificateAndCollectRevocationInfo(signCert, FValidationMoment, certStorage, crlStorage, revInfoStorage);

				// With an invalid or incomplete chain nothing is written, unless errors are
				// ignored.
				if (returnValue == TSBXAdESValidity.xsvValid || FIgnoreChainValidationErrors)
				{
					// The signer certificate itself is removed, so the refs list only the rest of
					// its chain.
					int certIndex = certStorage.indexOf(signCert);
					if (certIndex >= 0)
					{
						certStorage.remove(certIndex);
					}
					if (saveCertificates)
					{
						addCompleteCertificateRefs(certStorage, addUnsignedSignatureProps, formatter);
					}
					// Called even without stores; it does nothing when both are null or empty.
					addCompleteRevocationRefs(crlStorage, revInfoStorage, addUnsignedSignatureProps, includeCrlOcspUrlRefs, formatter);
		
					if (FXAdESVersion != 1)
					{

						if (!FSignerRole.isEmpty() && FSignerRole.getCertifiedRoles().getCount() > 0 && (saveAttrCertificates || saveAttrCRLs || saveAttrOCSPs))
						{
							// collect validation data for the certified signer roles
							certStorage.clear();
							// The CRL store is emptied, then freed when saveAttrCRLs is false or
							// created when it was null. Each OCSP copy is freed before that list
							// is cleared, and the list is then freed or created according to
							// saveAttrOCSPs.
							if (crlStorage != null)
							{
								crlStorage.clear();
							}
							if (!saveAttrCRLs)
							{
								Object[] crlStorageObj = {crlStorage}; SBUtils.freeAndNil(crlStorageObj); crlStorage = (TElMemoryCRLStorage) crlStorageObj[0];
							}
							else if (crlStorage == null)
							{
								crlStorage = new TElMemoryCRLStorage();
							}
							if (revInfoStorage != null)
							{
								for (int j = 0, jEnd = (revInfoStorage.getCount() - 1); j <= jEnd; j++)
								{
									((TElOCSPResponse)revInfoStorage.getItem(j)).Free();
									revInfoStorage.setItem(j, null);
								}
								revInfoStorage.clear();
							}
							if (!saveAttrOCSPs)
							{
								Object[] revInfoStorageObj = {revInfoStorage}; SBUtils.freeAndNil(revInfoStorageObj); revInfoStorage = (ArrayList) revInfoStorageObj[0];
							}
							else if (revInfoStorage == null)
							{
								revInfoStorage = new ArrayList();
							}
							// Each certified role certificate is validated into the same stores,
							// so shared CA data is collected once.
							for (int i = 0, tmpForEnd = (FSignerRole.getCertifiedRoles().getCount() - 1); i <= tmpForEnd; i++)
							{

								TSBCertificateValidity prevChainVal = FLastCertificateValidity;
								int prevChainReason = FLastCertificateValidityReason;
								
								TSBXAdESValidity certValid = validateCertificateAndCollectRevocationInfo(FSignerRole.getCertifiedRoles().getCertificate(i), FValidationMoment, certStorage, crlStorage, revInfoStorage);
								// An incomplete role chain downgrades a valid result to
								// xsvIncomplete; an invalid one makes it xsvInvalid.
								if (certValid == TSBXAdESValidity.xsvIncomplete && returnValue == TSBXAdESValidity.xsvValid)
								{

									returnValue = TSBXAdESValidity.xsvIncomplete;
								}
								else if (certValid == TSBXAdESValidity.xsvInvalid)
								{

									returnValue = TSBXAdESValidity.xsvInvalid;
								}

								if (!(returnValue == TSBXAdESValidity.xsvValid || FIgnoreChainValidationErrors))
								{

									// Stops at the first failing role chain. The finally block
									// still frees the stores, and the signer refs already written
									// remain.
									return returnValue;
								}

								// Merges this role's validity with the earlier state and ORs the
								// reasons.
								FLastCertificateValidity = SBXMLAdESIntf.chooseWorstCertificateValidity(FLastCertificateValidity, prevChainVal);
								FLastCertificateValidityReason = FLastCertificateValidityReason | prevChainReason;
								
								// Exclude signer role cert from AttrAuthoritiesCerts
								certIndex = certStorage.indexOf(FSignerRole.getCertifiedRoles().getCertificate(i));
								if (certIndex >= 0)
								{
									certStorage.remove(certIndex);
								}
							}
							if (saveAttrCertificates)
							{
								// The attribute refs use the same digest code as the signer refs.
								addAttributeCertificateRefs(certStorage, addUnsignedSignatureProps, formatter);
							}
							addAttributeRevocationRefs(crlStorage, revInfoStorage, addUnsignedSignatureProps, includeCrlOcspUrlRefs, formatter);
						}
					}
				}
			} finally {
				// Frees the OCSP copies, then the three stores.
				if (revInfoStorage != null)
				{
					for (int j = 0, jEnd = (revInfoStorage.getCount() - 1); j <= jEnd; j++)
					{
						((TElOCSPResponse)revInfoStorage.getItem(j)).Free();
						revInfoStorage.setItem(j, null);
					}
					revInfoStorage.clear();
				}
				Object[] revInfoStorageObj1 = {revInfoStorage}; SBUtils.freeAndNil(revInfoStorageObj1); revInfoStorage = (ArrayList) revInfoStorageObj1[0];
				Object[] crlStorageObj = {crlStorage}; SBUtils.freeAndNil(crlStorageObj); crlStorage = (TElMemoryCRLStorage) crlStorageObj[0];
				Object[] certStorageObj = {certStorage}; SBUtils.freeAndNil(certStorageObj); certStorage = (TElMemoryCertStorage) certStorageObj[0];
			}
		}

		return returnValue;
	}

	/**
	 * Adds validation data values for the signature.
	 * @param cert Certificate to collect validation data for; the signing certificate is used if null.
	 * @param formatter Formatter used to incorporate validation data.
	 * @return Indicates whether validation data was successfully added.
	 */
	public final TSBXAdESValidity addValidationDataValues(TElX509Certificate cert, boolean saveCertificates, boolean saveCRLs, boolean saveOCSPs, boolean saveAttrCertificates, boolean saveAttrCRLs, boolean saveAttrOCSPs, boolean excludeKeyInfoCerts, TElXMLCustomFormatter formatter)
	{
		// Follows the same flow as addValidationDataRefs but writes encapsulated values:
		// CertificateValues and RevocationValues for the signer chain, and, for versions 3 and up,
		// AttrAuthoritiesCertValues and AttributeRevocationValues for the certified roles. Here
		// the signer certificate stays in the written chain.
		TSBXAdESValidity returnValue = TSBXAdESValidity.xsvInvalid;
		
		TSBCertificateValidity regularSigVal = TSBCertificateValidity.cvOk;

		// With all three signer switches off, xsvIncomplete is returned without any work.
		returnValue = TSBXAdESValidity.xsvIncomplete;

		FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
		FLastCertificateValidityReason = 0;
		
		if (saveCertificates || saveCRLs || saveOCSPs)
		{
			// Forms above 7 refuse the call.
			if ( SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7) )
			{

				 throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
			}
			if ( FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
			{

				throw new EElXMLAdESError(726285,"QualifyingProperties object not found (or signature is not calculated).");
			}
			loadPKICache();
			TElX509Certificate signCert = null;
			if (cert != null)
			{
				signCert = cert;
			}
			else
			{
				signCert = getSignerCertificate();
				if (signCert == null)
				{
					throw new EElXMLAdESError(726284,  "Signing certificate not found");
				}
			}

			TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);
			TElMemoryCRLStorage crlStorage = null;
			if (!saveCRLs)
				crlStorage = null;
			else
				crlStorage = new TElMemoryCRLStorage();
			ArrayList revInfoStorage = null;
			if (!saveOCSPs)
				revInfoStorage = null;
			else
				revInfoStorage = new ArrayList();
			try
			{
				returnValue = validateCertificateAndCollectRevocationInfo(signCert, FValidationMoment, certStorage, crlStorage, revInfoStorage);

				if (returnValue == TSBXAdESValidity.xsvValid || FIgnoreChainValidationErrors)
				{
					if (saveCertificates)
					{
						// With excludeKeyInfoCerts false, certificates already in KeyInfo are
						// dropped from the values; with true, every collected certificate is
						// written.
						if (!excludeKeyInfoCerts && FKeyInfo != null)
						{
							for (int j = (certStorage.getCount() - 1); j >= 0; j--)
							{
								if (FKeyInfo.isCertificatePresent(certStorage.getCertificate(j)))
								{
									certStorage.remove(j);
								}
							}
						}
						addCertificateValues(certStorage, formatter);
					}
					// Does nothing when both revocation stores are null or empty.
					addRevocationValues(crlStorage, revInfoStorage, formatter);
		
					// Attribute values need version 3 or above, one step higher than attribute
					// refs.
					if (FXAdESVersion >= 3)
					{
						if (!FSignerRole.isEmpty() && FSignerRole.getCertifiedRoles().getCount() > 0 && (saveAttrCertificates || saveAttrCRLs || saveAttrOCSPs))
						{
							// collect validation data for the certified signer roles
							certStorage.clear();
							// The stores are emptied for the role chains, then recreated or freed
							// according to the attribute switches.
							if (crlStorage != null)
							{
								crlStorage.clear();
							}
							if (!saveAttrCRLs)
							{
								Object[] crlStorageObj = {crlStorage}; SBUtils.freeAndNil(crlStorageObj); crlStorage = (TElMemoryCRLStorage) crlStorageObj[0];
							}
							else if (crlStorage == null)
							{
								crlStorage = new TElMemoryCRLStorage();
							}
							if (revInfoStorage != null)
							{
								for (int j = 0, jEnd = (revInfoStorage.getCount() - 1); j <= jEnd; j++)
								{
									((TElOCSPResponse)revInfoStorage.getItem(j)).Free();
									revInfoStorage.setItem(j, null);
								}
								revInfoStorage.clear();
							}
							if (!saveAttrOCSPs)
							{
								Object[] revInfoStorageObj = {revInfoStorage}; SBUtils.freeAndNil(revInfoStorageObj); revInfoStorage = (ArrayList) revInfoStorageObj[0];
							}
							else if (revInfoStorage == null)
							{
								revInfoStorage = new ArrayList();
							}
							for (int i = 0, tmpForEnd = (FSignerRole.getCertifiedRoles().getCount() - 1); i <= tmpForEnd; i++)
							{

								TSBCertificateValidity prevChainVal = FLastCertificateValidity;
								int prevChainReason = FLastCertificateValidityReason;
								
								TSBXAdESValidity certValid = validateCertificateAndCollectRevocationInfo(FSignerRole.getCertifiedRoles().getCertificate(i), FValidationMoment, certStorage, crlStorage, revInfoStorage);
								if (certValid == TSBXAdESValidity.xsvIncomplete && returnValue == TSBXAdESValidity.xsvValid)
								{

									returnValue = TSBXAdESValidity.xsvIncomplete;
								}
								else if (certValid == TSBXAdESValidity.xsvInvalid)
								{

									returnValue = TSBXAdESValidity.xsvInvalid;
								}

								if (!(returnValue == TSBXAdESValidity.xsvValid || FIgnoreChainValidationErrors))
								{

									// Leaves at the first failing role chain. The finally block
									// frees the stores, and the signer values stay written.
									return returnValue;
								}

								FLastCertificateValidity = SBXMLAdESIntf.chooseWorstCertificateValidity(FLastCertificateValidity, prevChainVal);
								FLastCertificateValidityReason = FLastCertificateValidityReason | prevChainReason;
								
								// Exclude signer role cert from AttrAuthoritiesCerts
								int certIndex = certStorage.indexOf(FSignerRole.getCertifiedRoles().getCertificate(i));
								if (certIndex >= 0)
								{
									certStorage.remove(certIndex);
								}
							}
							if (saveAttrCertificates)
							{
								addAttrAuthoritiesCertValues(certStorage, formatter);
							}
							addAttributeRevocationValues(crlStorage, revInfoStorage, formatter);
						}
					}
				}

			} finally {
				if (revInfoStorage != null)
				{
					for (int j = 0, jEnd = (revInfoStorage.getCount() - 1); j <= jEnd; j++)
					{
						((TElOCSPResponse)revInfoStorage.getItem(j)).Free();
						revInfoStorage.setItem(j, null);
					}
					revInfoStorage.clear();
				}
				Object[] revInfoStorageObj1 = {revInfoStorage}; SBUtils.freeAndNil(revInfoStorageObj1); revInfoStorage = (ArrayList) revInfoStorageObj1[0];
				Object[] crlStorageObj = {crlStorage}; SBUtils.freeAndNil(crlStorageObj); crlStorage = (TElMemoryCRLStorage) crlStorageObj[0];
				Object[] certStorageObj = {certStorage}; SBUtils.freeAndNil(certStorageObj); certStorage = (TElMemoryCertStorage) certStorageObj[0];
			}
		}

		return returnValue;
	}

	/**
	 * Adds timestamp validation data to an appropriate timestamp.
	 * @param timestampSelectors Specifies which timestamps to add new validation data to.
	 * @param formatter Formatter used to incorporate validation data.
	 * @return Indicates whether validation data was successfully added.
	 */
	public final TSBXAdESValidity addTimestampValidationData(short timestampSelectors, TElXMLCustomFormatter formatter)
	{
		TSBXAdESValidity returnValue = TSBXAdESValidity.xsvInvalid;
		
		// Bits 1, 2, 4, 8, 16 and 32 map in order to the six switches. Example: 7 turns on
		// individual, all-data and signature.
		returnValue = addTimestampValidationData((short)((timestampSelectors) & (1)) > 0, (short)((timestampSelectors) & (2)) > 0, (short)((timestampSelectors) & (4)) > 0, (short)((timestampSelectors) & (8)) > 0, (short)((timestampSelectors) & (16)) > 0, (short)((timestampSelectors) & (32)) > 0, formatter);
		
		return returnValue;
	}

	/**
	 * Adds timestamp validation data to an appropriate timestamp.
	 * @param includeIndividual Specifies whether it is necessary to add validation data to individual object timestamps.
	 * @param includeAllData Specifies whether it is necessary to add validation data to all data timestamps.
	 * @param includeSignature Specifies whether it is necessary to add validation data to signature timestamps.
	 * @param includeRefsOnly Specifies whether it is necessary to add validation data to refs-only timestamps.
	 * @param includeSigAndRefs Specifies whether it is necessary to add validation data to signature and references timestamps.
	 * @param includeArchive Specifies whether it is necessary to add validation data to archive timestamps.
	 * @param formatter Formatter used to incorporate validation data.
	 * @return Indicates whether validation data was successfully added.
	 */
	public TSBXAdESValidity addTimestampValidationData(boolean includeIndividual, boolean includeAllData, boolean includeSignature, boolean includeRefsOnly, boolean includeSigAndRefs, boolean includeArchive, TElXMLCustomFormatter formatter)
	{
		// Returns xsvIncomplete without work unless one of the first three switches is set; the
		// last three alone do nothing.
		TSBXAdESValidity returnValue = TSBXAdESValidity.xsvIncomplete;
		
		TElXMLUnsignedSignatureProperties usp = null;
		ArrayList timestamps = null;

		FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
		FLastCertificateValidityReason = 0;
		
		if (includeIndividual || includeAllData || includeSignature)
		{
			timestamps = new ArrayList();
			try
			{
				usp = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
				// TSP infos are gathered from every timestamp list, whatever the switches say.
				loadTimestampInfos(timestamps,  FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getIndividualDataObjectsTimestamps());
				loadTimestampInfos(timestamps,  FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getAllDataObjectsTimestamps());
				loadTimestampInfos(timestamps, usp.getSignatureTimestamps());
				loadTimestampInfos(timestamps, usp.getRefsOnlyTimestamps());
				loadTimestampInfos(timestamps, usp.getRefsOnlyTimestampsV2());
				loadTimestampInfos(timestamps, usp.getSigAndRefsTimestamps());
				loadTimestampInfos(timestamps, usp.getSigAndRefsTimestampsV2());
				loadTimestampInfos(timestamps, usp.getArchiveTimestamps());
				loadTimestampInfos(timestamps, usp.getArchiveTimestampsV141());

				// The six switches go by position to the list overload, where they act as the CA
				// certificate, CRL and OCSP switches and then the certificate, CRL and OCSP
				// exclusion switches. The data is written with no URI.
				returnValue = addTimestampValidationData(timestamps, "", includeIndividual, includeAllData, includeSignature, includeRefsOnly, includeSigAndRefs, includeArchive, formatter);

			} finally {
				// Each gathered TSP info is freed, then the list.
				for (int j = 0, jEnd = (timestamps.getCount() - 1); j <= jEnd; j++)
				{
					((TElClientTSPInfo)timestamps.getItem(j)).Free();
					timestamps.setItem(j, null);
				}
				Object[] timestampsObj = {timestamps}; SBUtils.freeAndNil(timestampsObj); timestamps = (ArrayList) timestampsObj[0];
			}
		}
		else
		{
			returnValue = TSBXAdESValidity.xsvIncomplete;
		}

		return returnValue;
	}

	/**
	 * Adds the given validation data for a timestamp.
	 * @param certStorage Certificates to be added.
	 * @param crlStorage CRLs to be added.
	 * @param ocspResponses OCSP Responses to be added.
	 * @param formatter Formatter used to incorporate validation data.
	 */
	public final void addTimestampValidationData(TElCustomCertStorage certStorage, TElCustomCRLStorage crlStorage, ArrayList ocspResponses, TElXMLCustomFormatter formatter)
	{
		// No target URI is given, so the property names no particular timestamp.
		addTimestampValidationData(certStorage, crlStorage, ocspResponses, "", formatter);
	}

	/**
	 * Adds the given validation data for a timestamp.
	 * @param certStorage Certificates to be added.
	 * @param crlStorage CRLs to be added.
	 * @param ocspResponses OCSP Responses to be added.
	 * @param timestampURI Target timestamp.
	 * @param formatter Formatter used to incorporate validation data.
	 */
	public final void addTimestampValidationData(TElCustomCertStorage certStorage, TElCustomCRLStorage crlStorage, ArrayList ocspResponses, String timestampURI, TElXMLCustomFormatter formatter)
	{
		TElXMLTimeStampValidationData tsvd = null;

		// Does nothing when all three inputs are null or empty.
		if (certStorage != null && certStorage.getCount() != 0 || crlStorage != null && crlStorage.getCount() != 0 || ocspResponses != null && ocspResponses.getCount() != 0)
		{
			// Timestamp validation data needs version 3 or above, and a version 3 signature is
			// raised to 4.
			if (FXAdESVersion < 3)
				 throw new EElXMLAdESError(726273, "Invalid XAdES version");
			if (FXAdESVersion == 3)
			{
				FXAdESVersion = 4;
			}
			ensureUnsignedSignatureProperties(formatter);
	
			tsvd = new TElXMLTimeStampValidationData(FXAdESVersion);
			// The new object joins the list before it is filled; its element is written at the end
			// of the call.
			FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationDataList().add(tsvd);
	
			if (timestampURI != null && timestampURI.length() > 0)
			{
				tsvd.setURI(timestampURI);
			}

			if (certStorage != null)
			{
				TElXMLCertificateValues cv = tsvd.getCertificateValues();
				for (int j = 0, jEnd = (certStorage.getCount() - 1); j <= jEnd; j++)
				{
					cv.getEncapsulatedX509Certificates().addCertificate(certStorage.getCertificate(j), FXAdESVersion);
				}
			}
	
			// The revocation values object is taken even when no CRL or response follows.
			TElXMLRevocationValues rv = tsvd.getRevocationValues();
			if (crlStorage != null)
			{
				for (int j = 0, jEnd = (crlStorage.getCount() - 1); j <= jEnd; j++)
				{
					rv.getCRLValues().addCRL(crlStorage.getCRL(j), FXAdESVersion);
				}
			}
			if (ocspResponses != null)
			{
				for (int j = 0, jEnd = (ocspResponses.getCount() - 1); j <= jEnd; j++)
				{
					TElOCSPResponse ocspResp = (TElOCSPResponse) ocspResponses.getItem(j);
					rv.getOCSPValues().addOCSPResponse(ocspResp, FXAdESVersion);
				}
			}
	
			// Always appended after the last property; the reload then picks up version 4 and the
			// new entry.
			appendUnsignedSignatureProperty(tsvd, formatter);
			reloadUnsignedSignatureProperties();
		}
	}

	/**
	 * Pushes the ancestors of node onto the formatter stack from the outermost down, so the
	 * innermost ends up on top. Climbing stops at the parent of SignedInfo, which is still pushed;
	 * nodes that are not elements are skipped.
	 */
	public static final void pushBackward(AdesProcessorFormatterContext context, TElXMLDOMNode node) {
		if (node.getParentNode() != null) {
			if (context.self.FSignedInfoElement.getParentNode() != node) {
				pushBackward(context, node.getParentNode());
			}
		}

		if (node.getNodeType() == 1)
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, context.Formatter, (TElXMLDOMElement)(node));
	}

	/**
	 * Static, so it can be called with a validation context; does nothing when no handler is set.
	 */
	public static final void doAfterCertificateValidate(ValidationContext context, TElX509Certificate certificate, TElX509CertificateValidator chain, TSBCertificateValidity validity, int validationType) {
		TSBXAdESAfterCertificateValidateEvent caller = context.self.FOnAfterCertificateValidate;
		if (null != caller.method.method) {
			caller.invoke(context.self, certificate, chain, validity, validationType);
		}
	}

	/**
	 * Same pattern for the before-validate event.
	 */
	public static final void doBeforeCertificateValidate(ValidationContext context, TElX509Certificate certificate, TElX509CertificateValidator chain) {
		TSBXAdESBeforeCertificateValidateEvent caller = context.self.FOnBeforeCertificateValidate;
		if (null != caller.method.method) {
			caller.invoke(context.self, certificate, chain);
		}
	}

	/**
	 * Blocks the calling thread for FGracePeriod seconds; for example, 3 sleeps 3000 ms.
	 */
	public final void allowGracePeriod() {
		if (0 != FGracePeriod) {
			SBThreading.sleep(FGracePeriod * 1000);
		}
	}

	/**
	 * Shared by every add method for new properties: fires the before-save event, makes sure the
	 * container exists, rebuilds the formatter stack for it, then writes the element as the last
	 * property.
	 */
	public final void appendUnsignedSignatureProperty(TElXMLAdESElement element, TElXMLCustomFormatter formatter) {
		doBeforeSaveUnsignedProperty(element);

		ensureUnsignedSignatureProperties(formatter);

		TElXMLCustomElement unsignedSignatureProperties = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();

		reInitFormatter(formatter, unsignedSignatureProperties.getXMLElement());

		TElXMLDOMDocument ownerDocument = FQualifyingProperties.getXMLElement().getOwnerDocument();
		TElXMLDOMNode lastChild = unsignedSignatureProperties.getXMLElement().getLastChild();

		// a trailing whitespace-only text node is kept at the end
		if (lastChild == null || lastChild.getNodeType() != 3 || !SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(lastChild.getNodeValue()))) {
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, unsignedSignatureProperties.getXMLElement(), element, ownerDocument);
		}
		else {
			TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, unsignedSignatureProperties.getXMLElement(), lastChild, element, ownerDocument);
		}
	}

	/**
	 * OCSP-storage overload of the timestamp validation data writer, with the same checks, version
	 * raise, URI and placement.
	 */
	public final void addTimestampValidationData(TElCustomCertStorage certStorage, TElCustomCRLStorage crlStorage, TElOCSPResponseStorage ocspResponseStorage, String id, TElXMLCustomFormatter formatter) {
		if (((certStorage == null || certStorage.getCount() == 0) && (crlStorage == null || crlStorage.getCount() == 0)) && (ocspResponseStorage == null || ocspResponseStorage.getCount() == 0))
			return;

		if (FXAdESVersion < 3)
			throw new EElXMLAdESError(726273, "Invalid XAdES version");

		if (FXAdESVersion == 3)
			FXAdESVersion = 4;

		ensureUnsignedSignatureProperties(formatter);

		TElXMLTimeStampValidationData tsData = new TElXMLTimeStampValidationData(FXAdESVersion);

		FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationDataList().add(tsData);

		if (id != null && id.length() > 0)
			tsData.setURI(id);

		if (certStorage != null) {
			TElXMLCertificateValues certValues = tsData.getCertificateValues();

			for (int i = 0, tempVar = certStorage.getCount() - 1; i <= tempVar; i++) {
				certValues.getEncapsulatedX509Certificates().addCertificate(certStorage.getCertificate(i), FXAdESVersion);
			}
		}

		TElXMLRevocationValues revValues = tsData.getRevocationValues();

		if (crlStorage != null) {
			for (int i = 0, tempVar2 = crlStorage.getCount() - 1; i <= tempVar2; i++) {
				revValues.getCRLValues().addCRL(crlStorage.getCRL(i), FXAdESVersion);
			}
		}

		if (ocspResponseStorage != null) {
			for (int i = 0, tempVar3 = ocspResponseStorage.getCount() - 1; i <= tempVar3; i++) {
				revValues.getOCSPValues().addOCSPResponse(ocspResponseStorage.getResponse(i), FXAdESVersion);
			}
		}

		appendUnsignedSignatureProperty(tsData, formatter);
		reloadUnsignedSignatureProperties();
	}

	/**
	 * OCSP-storage overload with the same checks, store-event URIs and placement as the list
	 * overload; includeCertHash is passed as the OCSP ref flag.
	 */
	public final void addCompleteRevocationRefs(TElCustomCRLStorage crlStorage, TElOCSPResponseStorage ocspResponseStorage, short digestAlgorithm, boolean includeCertHash, TElXMLCustomFormatter formatter) {
		if (((crlStorage == null || crlStorage.getCount() == 0) && (ocspResponseStorage == null || ocspResponseStorage.getCount() == 0)))
			return;

		if (FXAdESForm == 8 || FXAdESForm == 16)
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");

		if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5) && (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps().getCount() > 0
					|| FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() > 0 || FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestamps().getCount() > 0
					|| FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2().getCount() > 0)) {
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
		}

		ensureUnsignedSignatureProperties(formatter);

		String id = "";

		TElXMLCompleteRevocationRefs completeRevocationRefs = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs();

		if (crlStorage != null) {
			for (int i = 0, tempVar = crlStorage.getCount() - 1; i <= tempVar; i++) {
				String[] cridArr = new String[] { "" };
			    doStoreCRL(crlStorage.getCRL(i), cridArr);
				id = cridArr[0];
				int crlRefIndex = completeRevocationRefs.getCRLRefs().addCRL(crlStorage.getCRL(i), digestAlgorithm, FXAdESVersion);
				completeRevocationRefs.getCRLRefs().getCRLRef(crlRefIndex).getCRLIdentifier().setURI(id);
			}
		}

		if (ocspResponseStorage != null) {
			for (int i = 0, tempVar2 = ocspResponseStorage.getCount() - 1; i <= tempVar2; i++) {
				String[] cridArr = new String[] { "" };
			    doStoreOCSPResponse(ocspResponseStorage.getResponse(i), cridArr);
				id = cridArr[0];
				int ocspRefIndex = completeRevocationRefs.getOCSPRefs().addOCSP(ocspResponseStorage.getResponse(i), includeCertHash, digestAlgorithm, FXAdESVersion);
				completeRevocationRefs.getOCSPRefs().getOCSPRef(ocspRefIndex).getOCSPIdentifier().setURI(id);
			}
		}

		String[] _strArr = new String[] { id };
		SBUtils.releaseString(_strArr);

		if (completeRevocationRefs.getXMLElement() == null) {
			TElXMLDOMElement insertBeforeElement = null;

			// the refs go before the first element that is not allowed to precede them
			TElXMLDOMElement ep = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
			if (ep != null) {
				for (TElXMLDOMNode n = ep.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n.getNodeType() == 1) {
						String ns = n.getLocalName();
						if (!(ns.equals("CounterSignature") || ns.equals("SignaturePolicyStore") || ns.equals("TimeStampValidationData") || ns.equals("SignatureTimeStamp") || ns.equals("CompleteCertificateRefs") || ns.equals("CompleteCertificateRefsV2"))) {
							insertBeforeElement = (TElXMLDOMElement)(n);
							break;
						}
					}
				}
			}

			if (insertBeforeElement == null) {
				appendUnsignedSignatureProperty(completeRevocationRefs, formatter);
			}
			else {
				insertBeforeUnsignedSignatureProperty(completeRevocationRefs, insertBeforeElement, formatter);
			}
		}
		else {
			replaceUnsignedSignatureProperty(completeRevocationRefs, formatter);
		}

		reloadUnsignedSignatureProperties();
	}

	/**
	 * Linear scan by equalsTo, so content equality, not identity, decides.
	 */
	public static final boolean containsOCSPResponse(AdesOcspContext context,  TElOCSPResponse ocspResponse) {
		for (int i = 0; i < context.OCSPResponses.getCount(); i++) {
			if (ocspResponse.equalsTo((TElOCSPResponse)(context.OCSPResponses.getItem(i))))
				return true;
		}

		return false;
	}

	/**
	 * Resolves each OCSP ref through the cache and the retrieve event and adds a copy of any
	 * response not yet listed. An empty refs object returns at once, and refs that resolve to
	 * nothing are skipped.
	 */
	public static final void collectOCSPFromRefs(AdesOcspContext context, TElXMLCompleteRevocationRefs refs) {
		if (refs.isEmpty())
			return;

		TElOCSPResponse ocspResponse = null;
		for (int i = 0, tempVar = refs.getOCSPRefs().getCount() - 1; i <= tempVar; i++) {
			TElXMLOCSPRef ocspRef = refs.getOCSPRefs().getOCSPRef(i);

			TElOCSPResponse[] roArr = new TElOCSPResponse[] { ocspResponse };
		    // doRetrieveOCSPResponse clears the slot first, so an earlier hit never carries over.
		    context.self.doRetrieveOCSPResponse(ocspRef.getOCSPIdentifier().getURI(), ocspRef, roArr);
			ocspResponse = roArr[0];

			if (ocspResponse != null && !containsOCSPResponse(context, ocspResponse)) {
				// The copy belongs to the caller's list; the cached response stays in the cache.
				TElOCSPResponse copy = new TElOCSPResponse();
				context.OCSPResponses.add_2(copy);
				copy.assign(ocspResponse);
			}
		}
	}

	/**
	 * Copies each encapsulated response not yet in the list by equalsTo.
	 */
	public static final void collectOCSPFromValues(AdesOcspContext context, TElXMLRevocationValues values) {
		if (values.isEmpty()) {
			return;
		}

		for (int i = 0, tempVar = values.getOCSPValues().getCount() - 1; i <= tempVar; i++) {
			if (!containsOCSPResponse(context, values.getOCSPValues().getOCSPResponse(i))) {
				TElOCSPResponse copy = new TElOCSPResponse();
				context.OCSPResponses.add_2(copy);
				copy.assign(values.getOCSPValues().getOCSPResponse(i));
			}
		}
	}

	/**
	 * Called before any property reaches the DOM, so a handler can still change it.
	 */
	public final void doBeforeSaveUnsignedProperty(TElXMLAdESElement prop) {
		TSBXAdESBeforeSaveUnsignedPropertyEvent caller = FOnBeforeSaveUnsignedProperty;

		if (null != caller.method.method) {
			caller.invoke(this, prop);
		}
	}

	/**
	 * Looks in FCachedCertificates first; on a miss it asks the certificate-needed event and
	 * caches the answer. Returns null when neither finds a match; a null lookup skips the cache
	 * scan.
	 */
	public final void doCertificateNeeded(TElCertificateLookup certLookup, TElX509Certificate[] certificate) {
		certificate[0] = null;

		// Loaded first, so the cache holds everything in the signature.
		loadPKICache();

		if (certLookup != null) {
			int fidx = FCachedCertificates.findFirst(certLookup);
			if (fidx >= 0) {
				certificate[0] = FCachedCertificates.getCertificate(fidx);
				return;
			}
		}

		TSBXAdESCertificateNeededEvent caller = FOnCertificateNeeded;
		if (null != caller.method.method) {
			certificate[0] = caller.invoke(this, certLookup);
			if (certificate[0] != null) {
				// Returns the cache entry at that index, so later findFirst calls see the same
				// certificate.
				int certIdx = FCachedCertificates.indexOf(certificate[0]);
				if (certIdx < 0) {
					certIdx = FCachedCertificates.getCount();
					FCachedCertificates.add(certificate[0], true);
				}

				certificate[0] = FCachedCertificates.getCertificate(certIdx);
			}
		}
	}

	/**
	 * Subclasses build the signature timestamp; the wrappers above call these abstract methods
	 * with a null formatter.
	 */
	public abstract int addSignatureTimestamp(TElCustomTSPClient timeStampClient, TElXMLCustomFormatter formatter);

	public abstract int addSigAndRefsTimestamp(TElCustomTSPClient timeStampClient, TElXMLCustomFormatter formatter);

	public abstract int addRefsOnlyTimestamp(TElCustomTSPClient timeStampClient, TElXMLCustomFormatter formatter);

	public abstract int addArchiveTimestamp(TElCustomTSPClient timeStampClient, TElXMLCustomFormatter formatter);

	/**
	 * Completes a counter signature started by addCounterSignatureAsync. It needs the same signer
	 * and the state returned then, and writes into this signature's document.
	 */
	public final void counterSignatureCompleteAsyncSign(TElXMLProcessor processor, TElDCAsyncState state) {
		if (!(processor instanceof TElXMLSigner)) {
			throw new EElXMLAdESError(726287, "Signer processor expected");
		}
		else if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null) {
			throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
		}
		else {
			((TElXMLSigner)(processor)).completeAsyncSign(FQualifyingProperties.getXMLElement().getOwnerDocument(), state);
		}
	}

	/**
	 * Frees the caches and certified entries, then the owned storages and qualifying properties;
	 * borrowed ones are only dropped. The base destructor runs last.
	 */
	@Override
	public void Destroy() {
		clearPKICache();

		Object[] os = { FCachedOCSPResponses };
		SBUtils.freeAndNil(os);
		FCachedOCSPResponses = (TElOCSPResponseStorage)(os[0]);
		Object[] os1 = { FCachedCRLs };
		SBUtils.freeAndNil(os1);
		FCachedCRLs = (TElMemoryCRLStorage)(os1[0]);
		Object[] os2 = { FCachedCertificates };
		SBUtils.freeAndNil(os2);
		FCachedCertificates = (TElMemoryCertStorage)(os2[0]);
		if (!FOwnSigningCertificates) {
			FSigningCertificates = null;
		}
		else {
			Object[] os3 = { FSigningCertificates };
			SBUtils.freeAndNil(os3);
			FSigningCertificates = (TElCustomCertStorage)(os3[0]);
		}

		clearCertifiedCache();
		Object[] os3 = { FCachedCertifiedRevs };
		SBUtils.freeAndNil(os3);
		FCachedCertifiedRevs = (ArrayList)(os3[0]);
		Object[] os4 = { FCachedCertifiedNodes };
		SBUtils.freeAndNil(os4);
		FCachedCertifiedNodes = (ArrayList)(os4[0]);
		FCachedCertifiedTimes = new Date[0];
		if (!FOwnQualifyingProperties) {
			FQualifyingProperties = null;
		}
		else {
			Object[] os5 = { FQualifyingProperties };
			SBUtils.freeAndNil(os5);
			FQualifyingProperties = (TElXMLQualifyingProperties)(os5[0]);
		}

		super.Destroy();
	}

	/**
	 * Empties all caches and the certified entries; the next lookup rescans the signature through
	 * loadPKICache.
	 */
	public final void clearPKICache() {
		FCachedOCSPResponses.clear();
		FCachedCRLs.clear();
		FCachedCertificates.clear();
		FCachedSignerCertificate = null;
		FCacheLoaded = false;
		clearCertifiedCache();
	}

	/**
	 * Frees each certified storage after nulling its slot, then empties both lists and resets the
	 * moments.
	 */
	public final void clearCertifiedCache() {
		for (int i = 0, tempVar = FCachedCertifiedRevs.getCount()-1; i <= tempVar; i++) {
			DestructibleObject item = (DestructibleObject)(FCachedCertifiedRevs.getItem(i));
			FCachedCertifiedRevs.setItem(i, null);

			Object[] os = { item };
			SBUtils.freeAndNil(os);
		}

		FCachedCertifiedRevs.clear();
		FCachedCertifiedNodes.clear();
		FCachedCertifiedTimes = new Date[0];
	}

	public static void fpc_init_typed_consts_helper() {
	}

    /**
     * Looks up a CRL for a CRLRef: first the cache by isMatch, then the retrieve event. An event
     * result must match the ref; it is added to the cache unless sameCRL finds it there, and the
     * cached entry is returned. Returns null when neither source has it.
     */
    public final void doRetrieveCRL(String Uri, TElXMLCRLRef CRLRef, TElAbstractCRL[] CRL)
    {
        boolean LReleaseObj = false;

        CRL[0] = null;
        loadPKICache();
        int lIndex = -1;
        int lIndexFound = -1;
        int t1 = ((FCachedCRLs.getCount()-1)|0);
        if (0 <= t1)
        {
            do
            {
                 ++lIndex;
                if (CRLRef.isMatch(FCachedCRLs.getCRL((int)lIndex)))
                {
                    CRL[0] = FCachedCRLs.getCRL((int)lIndex);
                    return;
                }
            }
            while (!(lIndex >= t1));
        }
        if (FOnRetrieveCRL.method.method != null)
        {
            TElXAdESRetrieveCRLEventParams LParams = new TElXAdESRetrieveCRLEventParams();
            TElAbstractCRL LCRL;
            try
            {
                LParams.CRL = null;
                // The handler must set CRL; ReleaseObj stays false unless the handler asks for the
                // object to be freed.
                LParams.ReleaseObj = false;

                FOnRetrieveCRL.invoke(this, Uri, CRLRef, LParams);
                LCRL = LParams.CRL;
                LReleaseObj = LParams.ReleaseObj;
            }
            finally
            {
                Object[] tmpObject1 = {LParams};
		SBUtils.freeAndNil(tmpObject1);
		LParams = (TElXAdESRetrieveCRLEventParams)tmpObject1[0];
            }

            if (LCRL != null)
            {
                // A mismatching CRL raises 726289 before anything is cached.
                if (!CRLRef.isMatch(LCRL))
                    throw new EElXMLAdESError((int)726289, "Retrieved CRL does not match specified CRLRef.");
                int lIndex1 = -1;
                int t2 = ((FCachedCRLs.getCount()-1)|0);
                if (0 <= t2)
                {
                    do
                    {
                         ++lIndex1;
                        // sameCRL keeps a CRL that is already cached from being stored twice.
                        if (FCachedCRLs.getCRL((int)lIndex1).sameCRL((TElAbstractCRL)LCRL, (boolean)true)) {
                            lIndexFound = (int)lIndex1;
                            break;
                        }
                    }
                    while (!(lIndex1 >= t2));
                }
                if (lIndexFound < 0)
                {
                    lIndexFound = ((FCachedCRLs.getCount())|0);
                    FCachedCRLs.add((TElAbstractCRL)LCRL);
                }
                CRL[0] = FCachedCRLs.getCRL((int)lIndexFound);
                // Freed after the cached entry is taken, as the handler asked.
                if (LReleaseObj)
                {
                    Object[] tmpObject0 = {LCRL};
		    SBUtils.freeAndNil(tmpObject0);
		    LCRL = (TElAbstractCRL)tmpObject0[0];
                }
            }
        }
    }

    /**
     * Resolves a V1 CertID: the cache by issuer, serial and digest, then the retrieve event, then
     * doCertificateNeeded with the same lookup.
     */
    public final void doRetrieveCertificate(String Uri, TElXMLCertID CertID, TElX509Certificate[] Certificate)
    {
        boolean LReleaseObj = false;

        Certificate[0] = null;
        loadPKICache();
        TElCertificateLookup LLookup = new TElCertificateLookup(null);
        try
        {
            // Match cached certificates by issuer, serial number and digest
            LLookup.setCriteria( 5121);
            LLookup.setOptions((short)7);
            LLookup.setCertificateHash(CertID.getCertDigest().getDigestValue());
            // The digest method URI is turned into the hash algorithm the lookup compares with.
            LLookup.setCertificateHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(CertID.getCertDigest().getDigestMethod())));
            LLookup.getIssuerRDN().assign(CertID.getIssuerSerial().getIssuerRDN());
            LLookup.setSerialNumber(CertID.getIssuerSerial().getSerialNumber());

            int lIndex = FCachedCertificates.findFirst((TElCertificateLookup)LLookup);
            if (lIndex < 0)
            {
                if (FOnRetrieveCertificate.method.method != null)
                {
                    TElXAdESRetrieveCertificateEventParams LParams = new TElXAdESRetrieveCertificateEventParams();
                    TElX509Certificate LCert;
                    try
                    {
                        LParams.Certificate = null;
                        LParams.ReleaseObj = false;

                        FOnRetrieveCertificate.invoke(this, Uri, CertID, LParams);
                        LCert = LParams.Certificate;
                        LReleaseObj = LParams.ReleaseObj;
                    }
                    finally
                    {
                        Object[] tmpObject3 = {LParams};
			SBUtils.freeAndNil(tmpObject3);
			LParams = (TElXAdESRetrieveCertificateEventParams)tmpObject3[0];
                    }

                    if (LCert != null)
                    {
                        // A mismatching certificate raises 726288 and is not cached.
                        if (!CertID.isMatch(LCert))
                            throw new EElXMLAdESError((int)726288, "Retrieved certificate does not match specified CertID.");


                        int lIndex1 = FCachedCertificates.indexOf(LCert);
                        if (lIndex1 < 0)
                        {
                            lIndex1 = ((FCachedCertificates.getCount())|0);
                            FCachedCertificates.add((TElX509Certificate)LCert, (boolean)true);
                        }

                        Certificate[0] = FCachedCertificates.getCertificate((int)lIndex1);
                        if (LReleaseObj)
                        {
                            Object[] tmpObject2 = {LCert};
			    SBUtils.freeAndNil(tmpObject2);
			    LCert = (TElX509Certificate)tmpObject2[0];
                        }
                    }
                }

                // Runs after the event branch too. doCertificateNeeded clears the slot and
                // searches the cache, where a retrieved certificate now sits, before it asks the
                // certificate-needed event.
                TElX509Certificate[] FPCV_Certificate = new TElX509Certificate[] {Certificate[0]};
                doCertificateNeeded((TElCertificateLookup)LLookup, FPCV_Certificate);
                Certificate[0] = FPCV_Certificate[0];
            }
            else
                Certificate[0] = FCachedCertificates.getCertificate((int)lIndex);
        }
        finally
        {
            Object[] tmpObject4 = {LLookup};
	    SBUtils.freeAndNil(tmpObject4);
	    LLookup = (TElCertificateLookup)tmpObject4[0];
        }
    }

    /**
     * V2 resolution by digest only: the cache, then the V2 retrieve event, then
     * doCertificateNeeded.
     */
    public final void doRetrieveCertificateV2(String Uri, TElXMLCertIDV2 CertIDV2, TElX509Certificate[] Certificate)
    {
        boolean LReleaseObj = false;

        Certificate[0] = null;
        loadPKICache();
        TElCertificateLookup LLookup = new TElCertificateLookup(null);
        try
        {
            // Match cached certificates by digest only
            LLookup.setCriteria( 4096);
            LLookup.setOptions((short)7);
            LLookup.setCertificateHash(CertIDV2.getCertDigest().getDigestValue());
            LLookup.setCertificateHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(CertIDV2.getCertDigest().getDigestMethod())));
            int lIndex = FCachedCertificates.findFirst((TElCertificateLookup)LLookup);
            if (lIndex < 0)
            {
                if (FOnRetrieveCertificateV2.method.method != null)
                {
                    TElXAdESRetrieveCertificateEventParams LParams = new TElXAdESRetrieveCertificateEventParams();
                    TElX509Certificate LCert;
                    try
                    {
                        LParams.Certificate = null;
                        LParams.ReleaseObj = false;

                        FOnRetrieveCertificateV2.invoke(this, Uri, CertIDV2, LParams);
                        LCert = LParams.Certificate;
                        LReleaseObj = LParams.ReleaseObj;
                    }
                    finally
                    {
                        Object[] tmpObject6 = {LParams};
			SBUtils.freeAndNil(tmpObject6);
			LParams = (TElXAdESRetrieveCertificateEventParams)tmpObject6[0];
                    }

                    if (LCert != null)
                    {
                        if (!CertIDV2.isMatch(LCert))
                            throw new EElXMLAdESError((int)726288, "Retrieved certificate does not match specified CertID.");


                        int lIndex1 = FCachedCertificates.indexOf(LCert);
                        if (lIndex1 < 0)
                        {
                            lIndex1 = ((FCachedCertificates.getCount())|0);
                            FCachedCertificates.add((TElX509Certificate)LCert, (boolean)true);
                        }

                        Certificate[0] = FCachedCertificates.getCertificate((int)lIndex1);
                        if (LReleaseObj)
                        {
                            Object[] tmpObject5 = {LCert};
			    SBUtils.freeAndNil(tmpObject5);
			    LCert = (TElX509Certificate)tmpObject5[0];
                        }
                        // A retrieved certificate ends the lookup here, so the certificate-needed
                        // event is not asked.
                        return;
                    }
                }

                TElX509Certificate[] FPCV_Certificate1 = new TElX509Certificate[] {Certificate[0]};
                doCertificateNeeded((TElCertificateLookup)LLookup, FPCV_Certificate1);
                Certificate[0] = FPCV_Certificate1[0];
            }
            else
                Certificate[0] = FCachedCertificates.getCertificate((int)lIndex);
        }
        finally
        {
            Object[] tmpObject7 = {LLookup};
	    SBUtils.freeAndNil(tmpObject7);
	    LLookup = (TElCertificateLookup)tmpObject7[0];
        }
    }

    /**
     * Resolves an OCSP ref: the cache by isMatch, then the retrieve event. A matching event result
     * is cached, and the cached entry is returned.
     */
    public final void doRetrieveOCSPResponse(String Uri, TElXMLOCSPRef OCSPRef, TElOCSPResponse[] Response)
    {
        boolean LReleaseObj = false;

        Response[0] = null;
        loadPKICache();
        int lIndex = -1;
        int t8 = ((FCachedOCSPResponses.getCount()-1)|0);
        if (0 <= t8)
        {
            do
            {
                 ++lIndex;
                if (OCSPRef.isMatch(FCachedOCSPResponses.getResponse((int)lIndex)))
                {
                    Response[0] = FCachedOCSPResponses.getResponse((int)lIndex);
                    return;
                }
            }
            while (!(lIndex >= t8));
        }
        if (FOnRetrieveOCSPResponse.method.method != null)
        {
            TElXAdESRetrieveOCSPResponseEventParams LParams = new TElXAdESRetrieveOCSPResponseEventParams();
            TElOCSPResponse LOCSPResponse;
            try
            {
                LParams.OCSPResponse = null;
                LParams.ReleaseObj = false;

                FOnRetrieveOCSPResponse.invoke(this, Uri, OCSPRef, LParams);
                LOCSPResponse = LParams.OCSPResponse;
                LReleaseObj = LParams.ReleaseObj;
            }
            finally
            {
                Object[] tmpObject10 = {LParams};
		SBUtils.freeAndNil(tmpObject10);
		LParams = (TElXAdESRetrieveOCSPResponseEventParams)tmpObject10[0];
            }

            if (LOCSPResponse != null)
            {
                // A mismatch raises 726290, and nothing is cached.
                if (!OCSPRef.isMatch(LOCSPResponse))
                    throw new EElXMLAdESError((int)726290, "Retrieved OCSP response does not match specified OCSPRef.");


                int lIndex1 = FCachedOCSPResponses.indexOf(LOCSPResponse);
                if (lIndex1 < 0)
                    lIndex1 = FCachedOCSPResponses.add((TElOCSPResponse)LOCSPResponse);

                Response[0] = FCachedOCSPResponses.getResponse((int)lIndex1);
                if (LReleaseObj)
                {
                    Object[] tmpObject9 = {LOCSPResponse};
		    SBUtils.freeAndNil(tmpObject9);
		    LOCSPResponse = (TElOCSPResponse)tmpObject9[0];
                }
            }
        }
    }

    /**
     * Asks the store event for a CRL URI; without a handler it yields the empty XML string.
     */
    public final void doStoreCRL(TElAbstractCRL CRL, String[] ref)
    {
        ref[0] = SBXMLDefs.EmptyXMLString;
        if (FOnStoreCRL.method.method != null)
        ref[0] = FOnStoreCRL.invoke(this, CRL);
    }

    /**
     * Certificate counterpart; the string becomes a CertID URI.
     */
    public final void doStoreCertificate(TElX509Certificate Certificate, String[] ref)
    {
        ref[0] = SBXMLDefs.EmptyXMLString;
        if (FOnStoreCertificate.method.method != null)
        ref[0] = FOnStoreCertificate.invoke(this, Certificate);
    }

    /**
     * OCSP counterpart; the string becomes an OCSPIdentifier URI.
     */
    public final void doStoreOCSPResponse(TElOCSPResponse Response, String[] ref)
    {
        ref[0] = SBXMLDefs.EmptyXMLString;
        if (FOnStoreOCSPResponse.method.method != null)
        ref[0] = FOnStoreOCSPResponse.invoke(this, Response);
    }

    /**
     * Creates UnsignedProperties and then UnsignedSignatureProperties when their elements are
     * missing, each through a formatter re-rooted at its parent. Throws 726285 when
     * QualifyingProperties has no element.
     */
    public final void ensureUnsignedSignatureProperties(TElXMLCustomFormatter Formatter)
    {
        if ((FQualifyingProperties != null) && (FQualifyingProperties.getXMLElement() != null))
        {
            if (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement() == null)
            {
                TElXMLDOMDocument Document = FQualifyingProperties.getXMLElement().getOwnerDocument();
                if (FQualifyingProperties.getUnsignedProperties().getXMLElement() == null)
                {
                    reInitFormatter(Formatter, FQualifyingProperties.getXMLElement());
                    TElXMLDOMNode LastChild = FQualifyingProperties.getXMLElement().getLastChild();
                    // A trailing whitespace-only text node keeps its place after the new element
                    if ((LastChild != null) && (LastChild.getNodeType() == 3) && SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim( LastChild.getNodeValue())))
                        TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, Formatter, FQualifyingProperties.getXMLElement(), LastChild, FQualifyingProperties.getUnsignedProperties(), Document);
                    else
                        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, FQualifyingProperties.getXMLElement(), FQualifyingProperties.getUnsignedProperties(), Document);
                }
                if (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement() == null)
                {
                    // Re-rooted again, now at UnsignedProperties, which exists after the step
                    // above.
                    reInitFormatter(Formatter, FQualifyingProperties.getUnsignedProperties().getXMLElement());
                    TElXMLDOMNode LastChild = FQualifyingProperties.getUnsignedProperties().getXMLElement().getLastChild();
                    if ((LastChild != null) && (LastChild.getNodeType() == 3) && SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim( LastChild.getNodeValue())))
                        TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, Formatter, FQualifyingProperties.getUnsignedProperties().getXMLElement(), LastChild, FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties(), Document);
                    else
                        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, FQualifyingProperties.getUnsignedProperties().getXMLElement(), FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties(), Document);
                }
            }
        }
        else
        throw new EElXMLAdESError((int)726285, "QualifyingProperties object not found (or signature is not calculated).");

    }

    /**
     * Collects CRLs from the same sources and gates as OCSP extraction: values for form 7 and up,
     * refs for form 5 and up resolved through doRetrieveCRL, and timestamp validation data on
     * version 4.
     */
    public void extractAllCRLs(TElCustomCRLStorage CRLStorage)
    {

        if (FQualifyingProperties != null)
        {

            if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 7))
            {
                SBXMLAdESIntf.extractCRLsFromRevocationValues(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues(), CRLStorage);
                if (FXAdESVersion >= 3)
                    SBXMLAdESIntf.extractCRLsFromRevocationValues(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues(), CRLStorage);
            }

            if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 5))
            {
                extractCRLsFromRevocationRefs(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs(), CRLStorage);
                if (FXAdESVersion != 1)
                    extractCRLsFromRevocationRefs(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs(), CRLStorage);
            }

            if (FXAdESVersion >= 4)
            {
                TElXMLTimeStampValidationDataList TimeStampValidationDataList = getTimeStampValidationDataList();
                int t11 = ((TimeStampValidationDataList.getCount()-1)|0);
                if (0 <= t11)
                {
                    int i = -1;
                    do
                    {
                        ++i;
                        SBXMLAdESIntf.extractCRLsFromRevocationValues(TimeStampValidationDataList.getTimeStampValidationData((int)i).getRevocationValues(), CRLStorage);
                    }
                    while (!(i >= t11));
                }
            }
        }
    }

    /**
     * Merges certificates from KeyInfo, the signing certificates, the certified roles, the values
     * (form 7 and up), the refs (form 5 and up, V2 lists for extended forms) and timestamp
     * validation data (version 4). The direct sources skip duplicates by indexOf.
     */
    public void extractAllCertificates(TElCustomCertStorage CertStorage)
    {
        int i = 0;

        if (FKeyInfo != null)
            FKeyInfo.extractAllCertificates(CertStorage);

        if (FSigningCertificates != null)
        {
            i = -1;
            int t12 = ((FSigningCertificates.getCount()-1)|0);
            if (0 <= t12)
            {
                do
                {
                     ++i;
                    TElX509Certificate C = FSigningCertificates.getCertificate((int)i);
                    if (CertStorage.indexOf(C) < 0)
                        CertStorage.add((TElX509Certificate)C, (boolean)true);
                }
                while (!(i >= t12));
            }
        }

        if ((FSignerRole != null) && (!FSignerRole.isEmpty()))
            try
            {
                i = -1;
                int t13 = ((FSignerRole.getCertifiedRoles().getCount()-1)|0);
                if (0 <= t13)
                {
                    do
                    {
                         ++i;
                        TElX509Certificate C = FSignerRole.getCertifiedRoles().getCertificate((int)i);
                        if (CertStorage.indexOf(C) < 0)
                            CertStorage.add((TElX509Certificate)C, (boolean)true);
                    }
                    while (!(i >= t13));
                }
            }
            catch (java.lang.Exception tmpException)
            {
                // An exception from the role list is rethrown only when the default handler says
                // so; otherwise the remaining sources are still read.
                if (SBBaseClasses.defaultExceptionHandler(tmpException, getInternalObjectID()))
                    throw tmpException;
            }

        if (FQualifyingProperties != null)
        {
            if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 7))
            {
                SBXMLAdESIntf.extractCertsFromCertificateValues(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues(), CertStorage);
                if (FXAdESVersion >= 3)
                    SBXMLAdESIntf.extractCertsFromCertificateValues(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttrAuthoritiesCertValues(), CertStorage);
            }

            if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 5))
            {
                // Extended forms hold their certificate refs in the V2 lists.
                if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm))
                    extractCertsFromCertificateRefs(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs(), CertStorage);
                else
                    extractCertsFromCertificateRefsV2(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefsV2(), CertStorage);

                if (FXAdESVersion != 1)
                    if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm))
                        extractCertsFromCertificateRefs(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefs(), CertStorage);
                    else
                        extractCertsFromCertificateRefsV2(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefsV2(), CertStorage);
            }

            if (FXAdESVersion >= 4)
            {
                TElXMLTimeStampValidationDataList TimeStampValidationDataList = getTimeStampValidationDataList();
                if (TimeStampValidationDataList != null)
                {
                    i = -1;
                    int t14 = ((TimeStampValidationDataList.getCount()-1)|0);
                    if (0 <= t14)
                    {
                        do
                        {
                             ++i;
                            SBXMLAdESIntf.extractCertsFromCertificateValues(TimeStampValidationDataList.getTimeStampValidationData((int)i).getCertificateValues(), CertStorage);
                        }
                        while (!(i >= t14));
                    }
                }
            }
        }
    }

	/**
	 * Resolves each CRL ref and adds the CRL when the storage lacks it; an empty refs object is
	 * skipped.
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
	 * Resolves SigningCertificate entries into storage through doCertificateNeeded. V1 CertIDs are
	 * tried with the full criteria and then retried by digest; V2 CertIDs are looked up by digest
	 * only. Entries that resolve to nothing are skipped, and errors pass through the default
	 * handler.
	 */
	public final void extractCertFromSigningCertificate(TElCustomCertStorage storage)
	{
		TElX509Certificate cert = null;

		TElXMLCertIDList certIDList = FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getSigningCertificate();
		TElXMLCertIDListV2 certIDListV2 = FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getSigningCertificateV2();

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
						// Added without an indexOf check, unlike the other extractors.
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
				// Rethrown only when the default handler asks; otherwise the next entry is tried.
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
			}
		}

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
	 * Resolves each V1 CertID through doRetrieveCertificate and adds certificates the storage
	 * lacks.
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

	/**
	 * V2 counterpart, resolving through doRetrieveCertificateV2.
	 */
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
	 * Resolves each OCSP ref and adds the responses the storage lacks.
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

	/**
	 * Worst validity of the last validation-data call.
	 */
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
		// Returns a copy of the event, so changing it does not change the handler in use; use the
		// setter for that.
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
	 * Returns the cached signer; otherwise the certificate the first chain of FSigningCertificates
	 * points at; otherwise the certificate named by SigningCertificate. With no SigningCertificate
	 * entries it falls back to the verifier's signer certificate and the KeyInfo certificates. The
	 * result must also be in FCachedCertificates by SHA-1 hash, or null is returned.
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
			if (FSigningCertificates != null && FSigningCertificates.getCount() > 0 && FSigningCertificates.getChainCount() > 0)
			{
				result = FSigningCertificates.getCertificate(FSigningCertificates.getChain(0));
			}
			else if (FQualifyingProperties != null)
			{
				TElXMLVerifier signatureProcessor = null;
				if ((this instanceof TElXAdESVerifier) && ((TElXAdESVerifier)this).FVerifier != null && (((TElXAdESVerifier)this).FVerifier instanceof TElXMLVerifier))
				{
					signatureProcessor = (TElXMLVerifier)((TElXAdESVerifier)this).FVerifier;
				}

				if ((signatureProcessor != null) && (signatureProcessor.getSignerCertificate() != null) && !FCachedCertificates.contains(signatureProcessor.getSignerCertificate()))
				{
					// The verifier's signer is cached, so the SHA-1 lookup below can find it.
					FCachedCertificates.add(signatureProcessor.getSignerCertificate(), true);
				}
				TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);
				try
				{
					extractCertFromSigningCertificate(certStorage);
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
						// The SHA-1 lookup returns the cache's instance, which is then remembered.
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
		// Null when there are no qualifying properties; extractAllCertificates checks for that
		// case.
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

	/**
	 * Works like appendUnsignedSignatureProperty but places the element before refNode, which has
	 * to be a child of the UnsignedSignatureProperties element for the DOM insert.
	 */
	public final void insertBeforeUnsignedSignatureProperty(TElXMLAdESElement elem, TElXMLDOMNode refNode, TElXMLCustomFormatter formatter)
	{
		doBeforeSaveUnsignedProperty(elem);
		ensureUnsignedSignatureProperties(formatter);
		TElXMLCustomElement unsignedSignatureProperties = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
		reInitFormatter(formatter, unsignedSignatureProperties.getXMLElement());

		TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, unsignedSignatureProperties.getXMLElement(), refNode, elem, FQualifyingProperties.getXMLElement().getOwnerDocument());
	}

	/**
	 * Sets the flag before scanning, because the extraction resolves refs through lookups that
	 * call this method again; without the flag those calls would recurse.
	 */
	public void loadPKICache()
	{
		if (!FCacheLoaded)
		{
			FCacheLoaded = true;
			extractAllCertificates(FCachedCertificates);
			extractAllCRLs(FCachedCRLs);
			extractAllOCSPResponses(FCachedOCSPResponses);
		}
	}

	/**
	 * Adds each timestamp's TSP info to the list; the list receives the info objects themselves.
	 * Null lists and null infos are skipped.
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

	/**
	 * Clears the formatter and rebuilds its stack as a null entry followed by the ancestors of
	 * currentElement's parent, outermost first, so the next write is formatted at the right depth.
	 * Does nothing without a formatter.
	 */
	public final void reInitFormatter(TElXMLCustomFormatter formatter, TElXMLDOMElement currentElement)
	{
		AdesProcessorFormatterContext reInitFormatterVars = new AdesProcessorFormatterContext();
		reInitFormatterVars.Formatter = formatter;
		reInitFormatterVars.self = this;

		if (formatter != null)
		{
			TElXMLCustomFormatter.clear(TElXMLCustomFormatter.class, formatter);
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, reInitFormatterVars.Formatter, null);
			if (currentElement != null)
			{
				TElXMLDOMNode parent = currentElement.getParentNode();

				if ((parent != null) || (reInitFormatterVars.self.FSignedInfoElement != null))
				{
					pushBackward(reInitFormatterVars, parent);
				}
			}
		}
	}

	/**
	 * Re-reads the unsigned signature properties from the DOM and derives FXAdESForm and
	 * FXAdESVersion from what is present. Example: a V2 signing certificate turns the form into
	 * its extended variant, and extended form 15 with no V2 refs timestamps becomes 14. Version 3
	 * with any V2 timestamp, V2 refs or validation data becomes 4.
	 */
	public void reloadUnsignedSignatureProperties()
	{
		/* Reload unsigned signature properties from the underlying XML DOM */
		FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().loadFromXML(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement());

		TElXMLSignedSignatureProperties signedProps = FQualifyingProperties.getSignedProperties().getSignedSignatureProperties();
		TElXMLUnsignedSignatureProperties unsignedProps = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
		FXAdESForm = unsignedProps.getXAdESForm();

		// Auto-detect the currently effective XAdES form
		if (!signedProps.isEmpty())
		{
			if ((!signedProps.getSigningCertificateV2().isEmpty()) || (!FProductionPlaceV2.isEmpty()) || (!FSignerRoleV2.isEmpty()))
			{
				FXAdESForm = SBXMLAdES.xAdESFormToExtendedForm(FXAdESForm);

				if (FXAdESForm == 15)
				{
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

    /**
     * Rewrites a property whose element is already in the DOM: it remembers the next sibling,
     * removes the element, and writes it again before that sibling or at the end, so its position
     * stays the same. Throws 725006 when either element is missing.
     */
    public final void replaceUnsignedSignatureProperty(TElXMLAdESElement AElement, TElXMLCustomFormatter AFormatter) {
        TElXMLCustomElement XSP = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
        if ((AElement.getXMLElement() == null) || (XSP.getXMLElement() == null)) {
            throw new EElXMLAdESError(725006, "No XML element available.");
        }

        doBeforeSaveUnsignedProperty(AElement);
        reInitFormatter(AFormatter, XSP.getXMLElement());
        TElXMLDOMDocument Doc = (TElXMLDOMDocument) FQualifyingProperties.getXMLElement().getOwnerDocument();
        TElXMLDOMNode Node = AElement.getXMLElement().getNextSibling();
        XSP.getXMLElement().removeChild(AElement.getXMLElement());
        if (Node == null) {
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, XSP.getXMLElement(), AElement, Doc);
        } else {
            TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, AFormatter, XSP.getXMLElement(), Node, AElement, Doc);
        }
    }

    public final void setCertificateValidator(TElX509CertificateValidator Value) {
        FCertificateValidator = Value;
    }

    public final void setCryptoProviderManager(TElCustomCryptoProviderManager Value) {
        FCryptoProviderManager = Value;
    }

    public void setForceCompleteChainValidation(boolean Value) {
        FForceCompleteChainValidation = Value;
    }

    public void setGracePeriod(int Value) {
        FGracePeriod = Value;
    }

    public void setIgnoreChainValidationErrors(boolean Value) {
        FIgnoreChainValidationErrors = Value;
    }

    public void setOfflineMode(boolean Value) {
        FOfflineMode = Value;
    }

    /**
     * Copies Value into the held event, so later changes to Value have no effect.
     */
    public void setOnAfterCertificateValidate(TSBXAdESAfterCertificateValidateEvent Value) {
        Value.fpcDeepCopy(FOnAfterCertificateValidate);
    }

    public void setOnBeforeCertificateValidate(TSBXAdESBeforeCertificateValidateEvent Value) {
        Value.fpcDeepCopy(FOnBeforeCertificateValidate);
    }

    public void setOnBeforeSaveUnsignedProperty(TSBXAdESBeforeSaveUnsignedPropertyEvent Value) {
        Value.fpcDeepCopy(FOnBeforeSaveUnsignedProperty);
    }

    public void setOnCertificateNeeded(TSBXAdESCertificateNeededEvent Value) {
        Value.fpcDeepCopy(FOnCertificateNeeded);
    }

    public void setOnStoreCRL(TSBXAdESStoreCRLEvent Value) {
        Value.fpcDeepCopy(FOnStoreCRL);
    }

    public void setOnStoreCertificate(TSBXAdESStoreCertificateEvent Value) {
        Value.fpcDeepCopy(FOnStoreCertificate);
    }

    public void setOnStoreOCSPResponse(TSBXAdESStoreOCSPResponseEvent Value) {
        Value.fpcDeepCopy(FOnStoreOCSPResponse);
    }

    public void setTimestampCanonicalizationMethod(short Value) {
        FTimestampCanonicalizationMethod = Value;
    }

    public final void setTrustedCertificates(TElCustomCertStorage Value) {
        FTrustedCertificates = Value;
    }

    /**
     * When left empty, validation uses the moment passed to it.
     */
    public void setValidationMoment(java.util.Date Value) {
        FValidationMoment = Value;
    }

    public void setXAdESOptions(int Value) {
        FXAdESOptions = Value;
    }

    /**
     * Validates without collecting anything for the caller; the caches still grow and
     * FLastCertificateValidity is still updated.
     */
    public final TSBXAdESValidity validateCertificate(TElX509Certificate ACertificate, java.util.Date AValidationMoment) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        result = validateCertificateAndCollectRevocationInfo(ACertificate, AValidationMoment, null,
                null,
                null);
        return result;
    }

    /**
     * Validates one certificate chain and returns xsvValid, xsvInvalid or xsvIncomplete. Data the
     * validator used is added to the caller's stores when they are given, and always to the
     * caches. A null certificate returns xsvInvalid at once.
     */
    public final TSBXAdESValidity validateCertificateAndCollectRevocationInfo(TElX509Certificate ACertificate,
            java.util.Date AValidationMoment,
            TElCustomCertStorage ACertificates,
            TElCustomCRLStorage ACRLs,
            ArrayList AOCSPResponses) {

        ValidationContext context = new ValidationContext();
        context.self = TElXAdESProcessor.this;
        TSBXAdESValidity ARes = TSBXAdESValidity.xsvInvalid;
        TSBCertificateValidity AValidity = TSBCertificateValidity.cvOk;
        TElX509CertificateValidateResult Res = null;
        java.util.Date AValidationTime;
        // Stays 0 unless the validator has reported a reason
        int AReason = 0;
        if (ACertificate == null) {
            ARes = TSBXAdESValidity.xsvInvalid;
            FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
            FLastCertificateValidityReason = 0;
            return ARes;
        }
        // Starting values for a non-null certificate; the switch below may replace the result.
        ARes = TSBXAdESValidity.xsvIncomplete;
        AValidity = TSBCertificateValidity.cvChainUnvalidated;
        loadPKICache();
        TElX509CertificateValidator Validator = context.self.FCertificateValidator;
        if (Validator == null) {
            Validator = new TElX509CertificateValidator(null);
        }


        try {
            // Only a validator built here is configured and given the caller's stores and the CA
            // callback.
            if (context.self.FCertificateValidator == null) {
                Validator.setCheckCRL(true);
                Validator.setCheckOCSP(true);
                Validator.setOfflineMode(context.self.FOfflineMode);
                if (context.self.FIgnoreChainValidationErrors) {
                    Validator.setMandatoryCRLCheck(false);
                    Validator.setMandatoryOCSPCheck(false);
                    Validator.setMandatoryRevocationCheck(false);
                    Validator.setCheckValidityPeriodForTrusted(false);
                    Validator.setIgnoreCAKeyUsage(true);
                    Validator.setValidateInvalidCertificates(true);
                    Validator.setForceCompleteChainValidationForTrusted(false);
                    Validator.setImplicitlyTrustSelfSignedCertificates(true);
                }
                if (ACertificates != null && (ACertificates.getCount() > 0)) {
                    Validator.addKnownCertificates(ACertificates);
                }
                if (ACRLs != null && (ACRLs.getCount() > 0)) {
                    Validator.addKnownCRLs(ACRLs);
                }
                if (AOCSPResponses != null) {
                    int I = -1;
                    int stop = AOCSPResponses.getCount() - 1;
                    if (stop >= 0) {
                        do {
                            I++;
                            Validator.addKnownOCSPResponses((TElOCSPResponse) AOCSPResponses.getItem(I));
                        } while (stop > I);
                    }
                }
                // Bound by name through reflection to handleCACertificateNeeded.
                Validator.setOnCACertificateNeeded(new TSBCACertificateNeededEvent(context.self, "handleCACertificateNeeded", new Class[]{DestructibleObject.class, TElX509Certificate.class}));
            }

            // The caches and certified entries go to any validator, external or local.
            Validator.addKnownCertificates(context.self.FCachedCertificates);
            Validator.addKnownCRLs(context.self.FCachedCRLs);
            Validator.addKnownOCSPResponses(context.self.FCachedOCSPResponses);
            int I = -1;
            int stop = context.self.FCachedCertifiedRevs.getCount() - 1;
            if (stop >= 0) {
                do {
                    I++;
                    Object o = context.self.FCachedCertifiedRevs.getItem(I);
                    if (o instanceof TElCustomCertStorage) {
                        // Each certified entry comes with its paired moment from
                        // FCachedCertifiedTimes.
                        Validator.addKnownCertificates((TElCustomCertStorage) o, context.self.FCachedCertifiedTimes[I], (short) 2);
                    } else if (o instanceof TElCustomCRLStorage) {
                        Validator.addKnownCRLs((TElCustomCRLStorage) o, context.self.FCachedCertifiedTimes[I], (short) 2);
                    } else if (o instanceof TElOCSPResponseStorage) {
                        Validator.addKnownOCSPResponses((TElOCSPResponseStorage) o, context.self.FCachedCertifiedTimes[I], (short) 2);
                    }
                } while (stop > I);
            }
            if (context.self.FTrustedCertificates != null) {
                Validator.addTrustedCertificates(context.self.FTrustedCertificates);
            }

            doBeforeCertificateValidate(context, ACertificate, Validator);

            try {
                Validator.setCacheValidationResults(false);
                // Picks the earlier of the two moments. An empty argument falls back to
                // FValidationMoment, and an empty field keeps the argument. Example: an argument
                // later than the field gives the field.
                if (!(SBXMLAdESIntf.isEmptyDateTimeXML(AValidationMoment)) && (!(SBXMLAdESIntf.isEmptyDateTimeXML(context.self.FValidationMoment)) && SBDateUtils.dateTimeAfter(AValidationMoment, context.self.FValidationMoment)) || SBXMLAdESIntf.isEmptyDateTimeXML(AValidationMoment)) {
                    AValidationTime = context.self.FValidationMoment;
                } else {
                    AValidationTime = AValidationMoment;
                }

                Res = new TElX509CertificateValidateResult();

                try {
                    Validator.validate(ACertificate, null,
                            context.self.FForceCompleteChainValidation,
                            AValidationTime,
                            context.self.FValidationMoment,
                            Res);
                    AValidity = Res.Validity;
                    AReason = Res.Reason;
                } finally {
                    Object[] resultHolder = new Object[1];
                    resultHolder[0] = Res;

                    Res = (TElX509CertificateValidateResult) resultHolder[0];
                    SBUtils.freeAndNil(resultHolder);
                }
            } catch (Exception Ex) {
                // Rethrown when the default handler asks or errors are not ignored, after
                // recording cvInvalid with reason 1. Otherwise the exception is swallowed and the
                // code below runs with the validity still cvChainUnvalidated.
                if (SBBaseClasses.defaultExceptionHandler(Ex, context.self.getInternalObjectID())
                        || !context.self.FIgnoreChainValidationErrors) {
                    AValidity = TSBCertificateValidity.cvInvalid;
                    AReason = 1;
                    doAfterCertificateValidate(context, ACertificate, Validator,
                            AValidity,
                            AReason);
                    context.self.FLastCertificateValidity = AValidity;
                    context.self.FLastCertificateValidityReason = 1;
                    throw Ex;
                }
            }


            doAfterCertificateValidate(context, ACertificate, Validator,
                    AValidity,
                    AReason);
            context.self.FLastCertificateValidity = AValidity;
            context.self.FLastCertificateValidityReason = AReason;

            // Ordinal 0 maps to xsvValid and ordinal 2 to xsvInvalid; any other validity leaves
            // xsvIncomplete.
            switch (AValidity.fpcOrdinal()) {
                case 0:
                    ARes = TSBXAdESValidity.xsvValid;
                    break;
                case 2:
                    ARes = TSBXAdESValidity.xsvInvalid;
            }

            // Saving all used for validation certificates, crls and other revocation data
            I = -1;
            stop = Validator.getUsedCertificates().getCount() - 1;
            if (stop >= 0) {
                do {
                    I++;
                    // Each used certificate goes to the caller's store and to the cache, once each
                    // by indexOf.
                    if ((ACertificates != null) && (ACertificates.indexOf(Validator.getUsedCertificates().getCertificate(I)) < 0)) {
                        ACertificates.add(Validator.getUsedCertificates().getCertificate(I), true);
                    }
                    if (context.self.FCachedCertificates.indexOf(Validator.getUsedCertificates().getCertificate(I)) < 0) {
                        context.self.FCachedCertificates.add(Validator.getUsedCertificates().getCertificate(I), true);
                    }
                } while (stop > I);

            }
            I = -1;
            stop = Validator.getUsedCRLs().getCount() - 1;
            if (stop >= 0) {
                do {
                    I++;
                    boolean Found = false;
                    if (ACRLs != null) {
                        int J = -1;
                        int stop1 = ACRLs.getCount() - 1;
                        if (stop1 >= 0) {
                            do {
                                J++;
                                // CRLs are matched with sameCRL against the caller's store and the
                                // cache separately.
                                Found = ACRLs.getCRL(J).sameCRL(Validator.getUsedCRLs().getCRL(I), true);
                                if (Found) {
                                    break;
                                }
                            } while (stop1 > J);
                        }
                        if (!Found) {
                            ACRLs.add(Validator.getUsedCRLs().getCRL(I));
                        }

                    }
                    Found = false;
                    int J = -1;
                    int stop1 = context.self.FCachedCRLs.getCount() - 1;
                    if (stop1 >= 0) {
                        do {
                            J++;
                            Found = context.self.FCachedCRLs.getCRL(J).sameCRL(Validator.getUsedCRLs().getCRL(I), true);
                            if (Found) {
                                break;
                            }
                        } while (stop1 > J);
                    }
                    if (!Found) {
                        context.self.FCachedCRLs.add(Validator.getUsedCRLs().getCRL(I));
                    }
                } while (stop > I);

            }
            I = -1;
            stop = Validator.getUsedOCSPResponses().getCount() - 1;
            if (stop >= 0) {
                do {
                    
                    I++;
                    boolean Found = false;
                    if (AOCSPResponses != null) {
                        int J = -1;
                        int stop1 = AOCSPResponses.getCount() - 1;
                        if (stop1 >= 0) {
                            do {
                                J++;
                                Found = ((TElOCSPResponse) Validator.getUsedOCSPResponses().getItem(I)).equalsTo((TElOCSPResponse) AOCSPResponses.getItem(J));
                                if (Found) {
                                    break;
                                }
                            } while (stop1 > J);
                        }
                        if (!Found) {
                            // The caller's list gets a copy, which the caller owns and frees; the
                            // cache is given the validator's response object when indexOf finds
                            // none.
                            TElOCSPResponse Response = new TElOCSPResponse();
                            AOCSPResponses.add(Response);
                            Response.assign((TElOCSPResponse) Validator.getUsedOCSPResponses().getItem(I));
                        }
                    }
                    
                    if (context.self.FCachedOCSPResponses.indexOf((TElOCSPResponse) Validator.getUsedOCSPResponses().getItem(I)) < 0) {
                        context.self.FCachedOCSPResponses.add((TElOCSPResponse) Validator.getUsedOCSPResponses().getItem(I));
                    }
                } while (stop > I);

            }
        } finally {
            // Only a validator built here is freed.
            if (context.self.FCertificateValidator == null) {
                Object[] validatorHolder = new Object[1];
                validatorHolder[0] = Validator;

                Validator = (TElX509CertificateValidator) validatorHolder[0];
                SBUtils.freeAndNil(validatorHolder);
            }
        }
        return ARes;
    }
}
