package obnorix.XML.Security;
import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCertificateValidity;
import obnorix.DC.TElDCParameters;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public abstract class TElXAdESProcessor extends TSBBaseObject {

	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected TSBXAdESBeforeSaveUnsignedPropertyEvent FOnBeforeSaveUnsignedProperty = new TSBXAdESBeforeSaveUnsignedPropertyEvent();
	protected TSBXAdESBeforeCertificateValidateEvent FOnBeforeCertificateValidate = new TSBXAdESBeforeCertificateValidateEvent();
	protected TSBXAdESAfterCertificateValidateEvent FOnAfterCertificateValidate = new TSBXAdESAfterCertificateValidateEvent();
	protected TSBXAdESCertificateNeededEvent FOnCertificateNeeded = new TSBXAdESCertificateNeededEvent();
	protected TSBXAdESStoreCertificateEvent FOnStoreCertificate = new TSBXAdESStoreCertificateEvent();
	protected TSBXAdESStoreCRLEvent FOnStoreCRL = new TSBXAdESStoreCRLEvent();
	protected TSBXAdESStoreOCSPResponseEvent FOnStoreOCSPResponse = new TSBXAdESStoreOCSPResponseEvent();
	protected TSBXAdESRetrieveCertificateEvent FOnRetrieveCertificate = new TSBXAdESRetrieveCertificateEvent();
	protected TSBXAdESRetrieveCertificateV2Event FOnRetrieveCertificateV2 = new TSBXAdESRetrieveCertificateV2Event();
	protected TSBXAdESRetrieveCRLEvent FOnRetrieveCRL = new TSBXAdESRetrieveCRLEvent();
	protected TSBXAdESRetrieveOCSPResponseEvent FOnRetrieveOCSPResponse = new TSBXAdESRetrieveOCSPResponseEvent();
	protected TElCustomCertStorage FTrustedCertificates = null;
	protected TElX509Certificate FCachedSignerCertificate = null;
	protected TElMemoryCertStorage FCachedCertificates = new TElMemoryCertStorage(null);
	protected TElMemoryCRLStorage FCachedCRLs = new TElMemoryCRLStorage();
	protected TElOCSPResponseStorage FCachedOCSPResponses = new TElOCSPResponseStorage();
	protected boolean FCacheLoaded = false;
	protected ArrayList FCachedCertifiedNodes = new ArrayList();
	protected ArrayList FCachedCertifiedRevs = new ArrayList();
	/**
	 * This starts as an empty array rather than null, so code reading it can take its length
	 * without a null check.
	 */
	protected Date[] FCachedCertifiedTimes = new Date[0];
	protected Date FValidationMoment = SBDateUtils.emptyDateTime();
	protected boolean FForceCompleteChainValidation = true;
	protected boolean FIgnoreChainValidationErrors = false;
	protected boolean FOfflineMode = false;
	protected int FGracePeriod = 0;
	protected short FTimestampCanonicalizationMethod = 1;
	protected int FIncluded = 0;
	protected int FXAdESOptions = 0;
	protected Date FSigningTime = SBDateUtils.emptyDateTime();
	protected short FXAdESVersion = 1;
	protected short FXAdESForm = 1;
	protected TElX509CertificateValidator FCertificateValidator = null;
	protected TElXMLSignaturePolicyId FPolicyId = null;
	protected TElXMLSignatureProductionPlace FProductionPlace = null;
	protected TElXMLSignatureProductionPlaceV2 FProductionPlaceV2 = null;
	protected TElXMLSignerRole FSignerRole = null;
	protected TElXMLSignerRoleV2 FSignerRoleV2 = null;
	protected TElCustomCertStorage FSigningCertificates = null;
	/**
	 * This flag is kept together with FSigningCertificates and shows whether this processor owns
	 * that storage.
	 */
	protected boolean FOwnSigningCertificates = false;
	protected TElXMLQualifyingProperties FQualifyingProperties = null;
	/**
	 * This is paired with FQualifyingProperties in the same way, marking whether this processor
	 * owns that object.
	 */
	protected boolean FOwnQualifyingProperties = false;
	protected TElXMLQualifyingPropertiesReferenceList FQualifyingPropertiesReferences = null;
	protected TElXMLDOMElement FSignedInfoElement = null;
	protected TElXMLDOMElement FSignatureValueElement = null;
	protected TElXMLKeyInfo FKeyInfo = null;
	protected TElXMLReferenceList FReferences = null;
	protected Object FObjects = null;
	protected TSBCertificateValidity FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
	protected int FLastCertificateValidityReason = 0;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElXAdESProcessor() {
		// Delegates to the one-argument constructor with null, so all field initialisers above run
		// before it.
		this(null);
	}

/// <summary>
/// Adds an archive timestamp to the signature.
/// </summary>
/// <param name="client"><p>The timestamp server.</p></param>
	public final int addArchiveTimestamp(TElCustomTSPClient client) {
		return addArchiveTimestamp(client, null);
	}

/// <summary>
/// Adds the encapsulated attribute authorities certificates to the signature.
/// </summary>
/// <param name="certificates"><p>The storage with the certificates to be added.
/// </p></param>
	public final void addAttrAuthoritiesCertValues(TElCustomCertStorage certificates) {
		addAttrAuthoritiesCertValues(certificates, null);
	}

/// <summary>
/// Fills the attribute certificate refs section of the signature with references to the certificates given.
/// </summary>
/// <param name="certificates"><p>The storage with the certificates to be referenced.</p></param>
	public final void addAttributeCertificateRefs(TElCustomCertStorage certificates) {
		// Like the other short overloads here, this delegates with (short) 1 and a null last
		// argument, so it behaves the same as calling the full overload with those values.
		addAttributeCertificateRefs(certificates, (short) 1, null);
	}

/// <summary>
/// Adds references to the attribute CRL's to the signature.
/// </summary>
/// <param name="crls"><p>The CRL's to be referenced.</p></param>
/// <param name="addedDigests"><p>Returns the added reference digests.</p></param>
	public final void addAttributeRevocationRefs(TElCustomCRLStorage crls, ArrayList addedDigests) {
		// Both revocation-ref overloads pass (short) 1, true and null, so crls and the
		// addedDigests list are the only caller inputs.
		addAttributeRevocationRefs(crls, addedDigests, (short) 1, true, null);
	}

/// <summary>
/// Adds the encapsulated attribute CRL's to the signature.
/// </summary>
/// <param name="crls"><p>The CRL's to be added to the signature.</p></param>
/// <param name="addedDigests"><p>Returns the added reference digests.</p></param>
	public final void addAttributeRevocationValues(TElCustomCRLStorage crls, ArrayList addedDigests) {
		addAttributeRevocationValues(crls, addedDigests, null);
	}

/// <summary>
/// Adds the encapsulated certificates to the signature.
/// </summary>
/// <param name="certificates"><p>The storage with the certificates to be added.
/// </p></param>
	public final void addCertificateValues(TElCustomCertStorage certificates) {
		addCertificateValues(certificates, null);
	}

/// <summary>
/// Fills the certificate refs section of the signature with references to the
/// certificates given.
/// </summary>
/// <param name="certificates"><p>The storage with the certificates to be referenced.</p></param>
	public final void addCompleteCertificateRefs(TElCustomCertStorage certificates) {
		addCompleteCertificateRefs(certificates, (short) 1, null);
	}

/// <summary>
/// Adds CRL references to the signature.
/// </summary>
/// <param name="crlStore"><p>The certificate revocation lists to be referenced.</p></param>
/// <param name="addedDigests"><p>A list to retrieve newly added references hashes.</p></param>
	public final void addCompleteRevocationRefs(TElCustomCRLStorage crlStore, ArrayList addedDigests) {
		addCompleteRevocationRefs(crlStore, addedDigests, (short) 1, true, null);
	}

/// <summary>
/// Adds a counter signature to the signature.
/// </summary>
/// <param name="processor"><p>The processor that produces the counter signature.</p></param>
	public final void addCounterSignature(TElXMLProcessor processor) {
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
		// The extra null is passed as the second argument, between processor and parameters, while
		// bs is handed through unchanged.
		return addCounterSignatureAsync(processor, null, parameters, bs);
	}

/// <summary>
/// Adds an empty counter signature element to the unsigned signature properties.
/// </summary>
/// <returns>
/// <p>The XML element of the added counter signature.</p>
/// </returns>
	public final TElXMLDOMElement addCounterSignatureContainer(TElXMLCustomFormatter formatter) {
		TElXMLCustomElement qualifyingProperties = FQualifyingProperties;
		if (qualifyingProperties == null || qualifyingProperties.getXMLElement() == null) {
			// Both the properties object and its XML element must exist, so this only works once
			// the signature has been computed or loaded.
			throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
		}
		// An unsigned property belonging to a lower XAdES form cannot be added once the signature
		// is at a higher form; the comparison is against form value 7.
		if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7)) {
			throw new EElXMLAdESError(726291,
					"Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
		}
		// Must run before the chain below, which dereferences the unsigned properties and unsigned
		// signature properties containers without null checks.
		ensureUnsignedSignatureProperties(formatter);
		TElXMLDOMElement propertiesElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
				.getXMLElement();
		// The counter signature goes before the first property that is not a counter signature,
		// a signature policy store or timestamp validation data
		TElXMLDOMElement insertBefore = null;
		if (propertiesElement != null) {
			for (TElXMLDOMNode child = propertiesElement.getFirstChild(); child != null; child = child.getNextSibling()) {
				// Node type 1 is an element node in DOM, so text, whitespace and comment nodes are
				// skipped in the search.
				if (child.getNodeType() == 1) {
					// Names are matched by local name only, so these three properties are skipped
					// whatever their namespace prefix.
					String localName = child.getLocalName();
					if (!localName.equals("CounterSignature") && !localName.equals("SignaturePolicyStore")
							&& !localName.equals("TimeStampValidationData")) {
						insertBefore = (TElXMLDOMElement) child;
						break;
					}
				}
			}
		}
		TElXMLCounterSignature signature = new TElXMLCounterSignature(FXAdESVersion);
		TElXMLDOMElement result;
		try {
			// No qualifying sibling was found, either because the container is empty or because it
			// holds only the three skipped kinds, so the new element goes at the end.
			if (insertBefore == null) {
				appendUnsignedSignatureProperty(signature, formatter);
			} else {
				insertBeforeUnsignedSignatureProperty(signature, insertBefore, formatter);
			}
			// The XML element is read before the wrapper is freed, and only that element is
			// returned to the caller.
			result = signature.getXMLElement();
		} finally {
			// The wrapper object is freed even when insertion throws. Passing it in an array lets
			// freeAndNil clear the array slot, but the local variable is not reset.
			Object[] objects = {signature};
			SBUtils.freeAndNil(objects);
		}
		// This runs only after a successful insertion, since an exception skips it. It rereads the
		// unsigned properties so the in-memory model includes the new element.
		reloadUnsignedSignatureProperties();
		return result;
	}

/// <summary>
/// Adds a references only timestamp to the signature.
/// </summary>
/// <param name="client"><p>The timestamp server.</p></param>
	public final int addRefsOnlyTimestamp(TElCustomTSPClient client) {
		return addRefsOnlyTimestamp(client, null);
	}

/// <summary>
/// Adds the encapsulated CRL's to the signature.
/// </summary>
/// <param name="crls"><p>The CRL's to be added to the signature.</p></param>
/// <param name="addedDigests"><p>Returns the added reference digests.</p></param>
	public final void addRevocationValues(TElCustomCRLStorage crls, ArrayList addedDigests) {
		addRevocationValues(crls, addedDigests, null);
	}

/// <summary>
/// Adds a signature and references timestamp to the signature.
/// </summary>
/// <param name="client"><p>The timestamp server.</p></param>
	public final int addSigAndRefsTimestamp(TElCustomTSPClient client) {
		return addSigAndRefsTimestamp(client, null);
	}

/// <summary>
/// Adds a signature timestamp to the signature.
/// </summary>
/// <param name="client"><p>The timestamp server.</p></param>
	public final int addSignatureTimestamp(TElCustomTSPClient client) {
		return addSignatureTimestamp(client, null);
	}

/// <summary>
/// Adds timestamp validation data to the signature.
/// </summary>
	public final TSBXAdESValidity addTimestampValidationData() {
		TSBXAdESValidity xsvInvalid = TSBXAdESValidity.xsvInvalid;
		// This uses fixed flags: the first three are true and the next three false, with null as
		// the last argument.
		return addTimestampValidationData(true, true, true, false, false, false, null);
	}
}
