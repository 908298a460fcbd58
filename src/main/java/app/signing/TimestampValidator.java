/*
 * Collects the certificates, CRLs, OCSP responses, signatures and timestamps met while checking
 * signed data, validates timestamps, and passes TLS, validator and timestamp events on to an
 * optional ValidationListener. A TimestampClient built by createTimestampClient and set up by
 * onBeforeTimestamp calls back into the timestamp-needed and TSP-error handlers. Its HTTPS client
 * calls back into the certificate-needed, validate, prepared, finished and TLS handlers wired by
 * configureClient. Each kind of data has a master list, a read-only selection list and an "active"
 * field that the select methods and applyInfoFlags repoint, and resetSelection points back at the
 * master list. Settings are read and written through string keys in getProperty and setProperty.
 * resetDefaults rebuilds all of this state, and the constructor and reset both call it.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBTSPErrorEvent;
import obnorix.Base.TSBTimestampNeededEvent;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.SSL.Client.TElCustomSimpleSSLClient;
import obnorix.SSL.Client.TSBCertificateNeededExEvent;
import obnorix.SSL.Client.TSBSSLCertValidatorFinishedEvent;
import obnorix.SSL.Client.TSBSSLCertValidatorPreparedEvent;
import obnorix.SSL.Client.TSBTLSEstablishedEvent;
import obnorix.SSL.Client.TSBTLSPrepareEvent;
import obnorix.SSL.Client.TSBTLSShutdownEvent;
import app.crypto.support.EventSender;

public abstract class TimestampValidator
extends BaseComponent
implements
	TSBCertificateValidateEvent.Callback,
	TSBTSPErrorEvent.Callback,
	TSBTimestampNeededEvent.Callback,
	TSBCertificateNeededExEvent.Callback,
	TSBSSLCertValidatorFinishedEvent.Callback,
	TSBSSLCertValidatorPreparedEvent.Callback,
	TSBTLSEstablishedEvent.Callback,
	TSBTLSPrepareEvent.Callback,
	TSBTLSShutdownEvent.Callback {

	/**
	 * Response to the current timestamp request, in the text form that CodecUtils.decodeBinary
	 * accepts. It is cleared before each request and then filled either by a listener calling
	 * setProperty("TimestampResponse") during notify, or by handleTimestampRequest.
	 */
	public String timestampResponse;
	/**
	 * Copied into TimestampClient.maxAttempts before each request and again after each TSP error;
	 * resetDefaults sets it to 1.
	 */
	public int tspAttemptCount;
	public String timestampStatus;
	public boolean auxiliaryFlag;
	public boolean enableClientChecks;
	public String schemeParams;
	/**
	 * Points at the same SignatureConfig as defaultSignature after resetDefaults. setProperty and
	 * getProperty route keys that begin with "NewSignature." here.
	 */
	public SignatureConfig newSignature;
	/**
	 * Unprefixed property keys that this entry reports as config properties are served by it
	 * before any of the component's own keys are checked.
	 */
	public SignatureConfig defaultSignature;
	public int gracePeriod;
	public int validationMode;
	public boolean limitedValidation;
	public boolean forceCompleteChainValidation;
	public boolean ignoreChainValidationErrors;
	public boolean tolerateMinorChainIssues;
	public boolean useSystemCertificates;
	public boolean ignoreSystemTrust;
	public boolean useMicrosoftCTL;
	public boolean checkTrustedLists;
	public boolean useDefaultTrustedLists;
	/**
	 * Filled from the "CustomTrustedLists" or "CustomTSLs" property through TslUtils.splitList.
	 * applyValidatorSettings hands it to a validator as text.
	 */
	public TElStringList customTrustedLists;
	public boolean implicitlyTrustSelfSigned;
	public boolean ignoreOCSPNoCheckExtension;
	public boolean promoteLongOCSPResponses;
	public boolean checkValidityPeriodForTrusted;
	public boolean forceCompleteChainValidationForTrusted;
	public boolean useValidationCache;
	public boolean ignoreChainLoops;
	public boolean dislikeOpenEndedOCSPs;
	public Date validationTime;
	public String inputFile;
	public InputStream inputStream;
	public byte[] inputBytes;
	public String outputFile;
	public OutputStream outputStream;
	public byte[] outputBytes;
	public String tempPath;
	// set while the qualified status of a certificate is being checked
	public boolean checkingQualifiedStatus;
	/**
	 * When true, the validator built for a TLS connection gets this component's chain settings in
	 * tsbsslCertValidatorPreparedEventCallback. When false, it keeps its own settings.
	 */
	public boolean useValidatorSettingsForTLSValidation;
	/**
	 * Position in activeTimestampCerts of the next client certificate to offer. -1 means this
	 * connection has not asked yet; configureClient sets that value.
	 */
	public int clientCertIndex;
	/**
	 * When not empty, onBeforeTimestamp copies it into the client URL, replacing the one given to
	 * createTimestampClient.
	 */
	public String timestampServer;
	public String tspHashAlgorithm;
	/**
	 * OID in string form. It is converted with strToOID for each request, and an empty value sends
	 * an empty policy.
	 */
	public String tspReqPolicy;

/**
 * Every fire* call goes through this field. While it is null, events are dropped and every
 * by-reference flag keeps its initial value.
 */
public ValidationListener eventListener = null;

public String keyName = "";

/**
 * Rebuilt by resetDefaults with one relay per handler list (certificates, CRLs, OCSP, results)
 * that point back at this object. TLS validators are attached to it in the prepared and finished
 * callbacks.
 */
public ValidationEventBridge validationBridge = null;
/**
 * Owned backing lists. The public list fields below either point at one of these or are null. The
 * setters load the caller's list into the backing list through copyFrom and never keep the
 * caller's reference.
 */
public final CertificateSpecList certificateListBacking = new CertificateSpecList();
public final CertificateSpecList crlStorageBacking = new CertificateSpecList();
public final CertificateSpecList validationStorageBacking = new CertificateSpecList();
public final CrlStore crlListBacking = new CrlStore();
public final OcspResponseList ocspListBacking = new OcspResponseList();

/**
 * Public views of the backing lists. resetDefaults empties the backing lists but does not reassign
 * these fields, so a field set to null by its setter stays null.
 */
public CertificateSpecList certificateList = certificateListBacking;
public CertificateSpecList crlStorage = crlStorageBacking;
public CertificateSpecList validationStorage = validationStorageBacking;
public CrlStore crlList = crlListBacking;
public OcspResponseList ocspList = ocspListBacking;

/**
 * Working stores for a certificate validator. syncStorages fills them from the backing lists, and
 * applyValidatorSettings passes them to the validator.
 */
public final TElMemoryCertStorage certificateMemory = new TElMemoryCertStorage(null);
public final TElMemoryCertStorage validationMemory = new TElMemoryCertStorage(null);
public final TElMemoryCertStorage signerMemory = new TElMemoryCertStorage(null);
public final TElMemoryCRLStorage crlMemory = new TElMemoryCRLStorage();
public final TElOCSPResponseStorage ocspMemory = new TElOCSPResponseStorage();

// built chain lists
public final CertificateSpecList chainCerts = new CertificateSpecList();
/**
 * Read-only selection filled by the select methods and by buildChainElements. activeCerts points
 * at chainCerts, at this list, or at an entry's usedCertificates.
 */
public final CertificateSpecList selectedCerts = new CertificateSpecList();
/**
 * Current certificate view; resetSelection points it back at chainCerts.
 */
public CertificateSpecList activeCerts;
public final CrlStore crlEntries;
public final CrlStore selectedCrls;
public CrlStore activeCrls;
public final OcspResponseList ocspEntries;
public final OcspResponseList selectedOcsps;
public OcspResponseList activeOcsps;
/**
 * Client certificates for TLS. activeTimestampCerts points at this list, or is null after
 * setTimestampCerts(null), in which case no client certificate is offered.
 */
public final CertificateSpecList timestampCerts;
public CertificateSpecList activeTimestampCerts;
/**
 * Gets every certificate chain seen by the TLS validation callbacks and is only emptied by
 * resetDefaults.
 */
public final CertificateSpecList validatedCerts;
public final TElMemoryCertStorage clientCertStorage;
/**
 * Outcome of the last TLS connection, kept in reused fields. encrypted holds whether client auth
 * was requested, label holds the validator log, bufferSize holds the validity code and
 * sequenceNumber holds the reason. getProperty reports them under the TLS* keys.
 */
public final ConnectionSettings connectionSettings;
/**
 * Entry holding a clone of the certificate passed to setCurrentChain; refreshChainStorage can put
 * it first in signatureCertStorage.
 */
public CertificateSpec pendingSpec = null;
public final CertificateSpecList signatureCerts;
public CertificateSpecList activeSignatureCerts;
public final TElMemoryCertStorage signatureCertStorage;
/**
 * Proxy, network and SSL settings shared by every HTTPS client this component configures, through
 * HttpProxyConfigurer.configureProxy.
 */
public final ProxySettingsData certificateInfo;
public final NetworkSettings networkSettings;
public final SslConfigBase sslConfig;
public final ExternalCryptoData protocolSettings;

// list views
public final IndexedList signatureList;
public final IndexedList selectedSignatures;
public IndexedList activeSignatures;
public final TimestampDetailsList timestamps;
public final TimestampDetailsList selectedTimestamps;
public TimestampDetailsList activeTimestamps;

/**
 * Called twice from the constructor, for signatureList and selectedSignatures. That happens before
 * a subclass constructor body runs, so an implementation must not rely on the subclass's own
 * instance fields.
 */
public abstract IndexedList createSignatureList();

/**
 * Records one timestamp as a new TimestampDetails entry and returns the index that appendItem
 * gives it. The signer certificate is taken from the TSP info or, failing that, found by issuer ID
 * in chainCerts and then in validationStorageBacking. The signer's chainCerts index goes into
 * sequence, the indices of all embedded certificates go into bounds, and a non-negative resultSlot
 * links the timestamp to that signature's label.
 */
public final int addTimestamp(int resultSlot, TElClientTSPInfo tspInfo, int resultVersion) {
	TimestampDetails reference = new TimestampDetails();
	reference.setFromTspInfo(tspInfo);
	// The owner lets notifyTimestampValidated look up checkTrustedLists through the entry.
	reference.userData = this;
	reference.level = resultVersion;

	TElX509Certificate signerCert = tspInfo.getSignerCertificate();
	if (signerCert == null) {
		signerCert = findCertificateByIssuer(tspInfo.getSignerID());
	}
	if (signerCert != null) {
		// addCertificate may run a qualified-status check, which uses the network when
		// checkTrustedLists is set.
		reference.sequence = addCertificate(signerCert);
		reference.tsaUri = signerCert.getSubjectRDN().saveToDNString();
	}
	reference.bounds = addCertificates(tspInfo.getCertificates());

	// A negative resultSlot means the timestamp belongs to no signature, so policyTag is left as
	// setFromTspInfo set it. The slot is used as an index into signatureList without a bounds
	// check.
	if (resultSlot >= 0) {
		SignatureConfig signature = signatureList.getEntry(resultSlot);
		reference.policyTag = CodecUtils.joinWithColon(signature.policyTag, signature.policyName);
	}

	return timestamps.appendItem(reference);
}

/**
 * Checks a certificate's qualified status against trusted lists, only when checkTrustedLists is
 * set. A fresh HTTPS client is given the shared proxy and client settings, and its TLS certificate
 * checks come back to tsbCertificateValidateEventCallback. checkingQualifiedStatus is true for the
 * whole call and is cleared on every exit path.
 */
public final void validateQualifiedStatus(CertificateSpec certRef) {
	if (!checkTrustedLists) {
		return;
	}
	TElHTTPSClient httpsClient = new TElHTTPSClient();
	Throwable throwable = null;
	try {
		checkingQualifiedStatus = true;
		httpsClient.setOnCertificateValidate(new TSBCertificateValidateEvent(this));
		HttpProxyConfigurer.configureProxy(httpsClient, networkSettings, certificateInfo, sslConfig);
		applyClientSettings(httpsClient);
		httpsClient.setAutoValidateCertificates(true);
		try {
			// The validation time passed in is ValueUtils.fromOleDate(0.0), the same value
			// resetDefaults gives validationTime.
			certRef.checkQualifiedStatus(useDefaultTrustedLists, customTrustedLists, httpsClient, ValueUtils.fromOleDate(0.0));
		} catch (Exception exc) {
			// An exception is rethrown only when the default handler asks for it; otherwise it is
			// swallowed, and the certificate is still added by the caller.
			if (SBBaseClasses.defaultExceptionHandler(exc, "")) {
				throw exc;
			}
		}
	} catch (Throwable t) {
		// Catching Throwable and rethrowing below works like a finally block: the flag is cleared
		// first and the original exception then propagates unchanged.
		throwable = t;
	}
	checkingQualifiedStatus = false;
	if (throwable != null) {
		throw rethrow(throwable);
	}
}

/**
 * A listener may react inside this call, for example by setting TimestampResponse, and callers
 * read such fields right after it returns.
 */
public void notify(String key, String value) {
	ValidationListener listener = eventListener;
	if (listener != null) {
		listener.fireNotification(key, value);
	}
}

/**
 * Empties only the working stores; the backing lists and master lists keep their contents.
 */
public final void clearCertificateStorages() {
	certificateMemory.clear();
	validationMemory.clear();
	signerMemory.clear();
	crlMemory.clear();
	ocspMemory.clear();
	clientCertStorage.clear();
	signatureCertStorage.clear();
}

/**
 * Loads each backing list into its working store in fixed pairs: certificateListBacking to
 * certificateMemory, crlStorageBacking to validationMemory, validationStorageBacking to
 * signerMemory, and the CRL and OCSP lists to their stores.
 */
public final void syncStorages() {
	StorageCopyUtils.copyCertificates(certificateListBacking, certificateMemory, true, true, false);
	StorageCopyUtils.copyCertificates(crlStorageBacking, validationMemory, true, true, false);
	StorageCopyUtils.copyCertificates(validationStorageBacking, signerMemory, true, true, false);
	StorageCopyUtils.copyCrls(crlListBacking, crlMemory, true);
	StorageCopyUtils.copyOcspResponses(ocspListBacking, ocspMemory, true);
}

/**
 * Reloads only signerMemory. notifyTimestampFound calls it when the signer store's count no longer
 * matches validationStorageBacking.
 */
public final void refreshCertStorage() {
	StorageCopyUtils.copyCertificates(validationStorageBacking, signerMemory, true, true, false);
}

/**
 * Puts the component back to its initial state. The event bridge is rebuilt with its relays, every
 * backing, master and selection list and every working store is emptied, settings return to
 * defaults, and one empty signature entry becomes both newSignature and defaultSignature. The
 * constructor calls this after all final fields are assigned, because every one of them is used
 * here.
 */
public final void resetDefaults() {
	validationBridge = new ValidationEventBridge(networkSettings, certificateInfo, sslConfig, null);
	CertificateEventRelay certificateRelay = new CertificateEventRelay(this);
	// A handler list may still be null on a new bridge, so each one is created before its relay is
	// added.
	if (validationBridge.certificateHandlers == null) {
		validationBridge.certificateHandlers = new ArrayList<>();
	}
	validationBridge.certificateHandlers.add(certificateRelay);
	CrlEventRelay crlRelay = new CrlEventRelay(this);
	if (validationBridge.crlHandlers == null) {
		validationBridge.crlHandlers = new ArrayList<>();
	}
	validationBridge.crlHandlers.add(crlRelay);
	OcspEventRelay ocspRelay = new OcspEventRelay(this);
	if (validationBridge.ocspHandlers == null) {
		validationBridge.ocspHandlers = new ArrayList<>();
	}
	validationBridge.ocspHandlers.add(ocspRelay);
	ResultEventRelay resultRelay = new ResultEventRelay(this);
	if (validationBridge.resultHandlers == null) {
		validationBridge.resultHandlers = new ArrayList<>();
	}
	validationBridge.resultHandlers.add(resultRelay);
	certificateListBacking.clearElements();
	crlStorageBacking.clearElements();
	validationStorageBacking.clearElements();
	crlListBacking.clearElements();
	ocspListBacking.clearElements();
	certificateMemory.clear();
	validationMemory.clear();
	signerMemory.clear();
	crlMemory.clear();
	ocspMemory.clear();
	chainCerts.clearElements();
	selectedCerts.clearElements();
	crlEntries.clearElements();
	selectedCrls.clearElements();
	ocspEntries.clearElements();
	selectedOcsps.clearElements();
	timestampCerts.clearElements();
	validatedCerts.clearElements();
	clientCertStorage.clear();
	signatureCerts.clearElements();
	signatureCertStorage.clear();
	certificateInfo.reset();
	networkSettings.reset();
	sslConfig.resetDefaults();
	protocolSettings.resetFields();
	connectionSettings.reset();
	// Clears pendingSpec, so refreshChainStorage has no seed certificate until setCurrentChain is
	// called again.
	setCurrentChain(null);
	inputStream = null;
	outputStream = null;
	inputFile = "";
	outputFile = "";
	tempPath = "";
	// Zero-length arrays rather than null, so readers of the input and output buffers need no null
	// check.
	inputBytes = ValueUtils.resizeBytes(0, null);
	outputBytes = ValueUtils.resizeBytes(0, null);
	gracePeriod = 0;
	validationMode = 1;
	limitedValidation = false;
	forceCompleteChainValidation = true;
	ignoreChainValidationErrors = false;
	tolerateMinorChainIssues = false;
	useSystemCertificates = true;
	ignoreSystemTrust = false;
	useMicrosoftCTL = false;
	checkTrustedLists = false;
	useDefaultTrustedLists = true;
	customTrustedLists = new TElStringList();
	implicitlyTrustSelfSigned = false;
	ignoreOCSPNoCheckExtension = false;
	promoteLongOCSPResponses = false;
	checkValidityPeriodForTrusted = true;
	forceCompleteChainValidationForTrusted = true;
	useValidationCache = false;
	ignoreChainLoops = false;
	dislikeOpenEndedOCSPs = false;
	validationTime = ValueUtils.fromOleDate(0.0);
	clientCertIndex = -1;
	checkingQualifiedStatus = false;
	useValidatorSettingsForTLSValidation = false;
	timestampServer = "";
	tspHashAlgorithm = "";
	tspReqPolicy = "";
	timestampResponse = "";
	tspAttemptCount = 1;
	timestampStatus = "";
	auxiliaryFlag = false;
	enableClientChecks = false;
	schemeParams = "";
	signatureList.clearElements();
	selectedSignatures.clearElements();
	// This entry comes from createEmpty and is not taken from signatureList, which has just been
	// emptied. The same object is used for both the new-entry and the default configuration.
	SignatureConfig signature = (SignatureConfig) signatureList.createEmpty();
	newSignature = signature;
	signature.owner = this;
	signature.policyName = "SN";
	defaultSignature = signature;
	timestamps.clearElements();
	selectedTimestamps.clearElements();
}

/**
 * Points every active view back at its master list. activeTimestampCerts and activeSignatureCerts
 * are not changed.
 */
public void resetSelection() {
	activeSignatures = signatureList;
	activeTimestamps = timestamps;
	activeCerts = chainCerts;
	activeCrls = crlEntries;
	activeOcsps = ocspEntries;
}

public final void resetTimestampStatus(String key) {
	timestampStatus = "";
}

public final void disableCheckTrustedLists() {
	checkTrustedLists = false;
}

public final void disableSystemTrust() {
	limitedValidation = false;
}

public final void disableIgnoreChainValidationErrors() {
	ignoreChainValidationErrors = false;
}

/**
 * Called by the SSL client each time the server asks for a client certificate. On the first call
 * of a connection (clientCertIndex below 0) it collects the server's acceptable CA names, tells
 * the listener, adds every timestampCerts certificate to the bridge store and sets the index to 0.
 * Each call then returns the next certificate from activeTimestampCerts, and null once they run
 * out. For example, with two certificates the calls return the first, the second, then null.
 */
@Override
public final TElX509Certificate tsbCertificateNeededExEventCallback(EventSender sender) {
	if (clientCertIndex < 0) {
		String remoteAddress = ConnectionInfo.getRemoteEndpoint(sender);
		TElCustomSimpleSSLClient client = sender instanceof TElCustomSimpleSSLClient ? (TElCustomSimpleSSLClient) sender : null;
		// The sender is cast to the SSL client and used directly, so this callback assumes it is
		// wired only to such clients, as configureClient does.
		int extensionCount = client.getExtensions().getAcceptableCACount();
		String acceptableCA = "";
		// The body runs once for each acceptable CA, and every DN is followed by CRLF. For
		// example, CAs A and B give "A\r\nB\r\n", and none gives "".
		if (extensionCount - 1 >= 0) {
			int i = 0;
			do {
				String ca = (client = sender instanceof TElCustomSimpleSSLClient ? (TElCustomSimpleSSLClient) sender : null).getExtensions().getAcceptableCA(i).saveToDNString();
				if (acceptableCA == null) {
					acceptableCA = ca;
				} else if (ca != null) {
					acceptableCA = acceptableCA.concat(ca);
				}
				if (acceptableCA == null) {
					acceptableCA = "\r\n";
				} else {
					acceptableCA = acceptableCA.concat("\r\n");
				}
			} while (++i != extensionCount);
		}

		ValidationListener listener = eventListener;
		if (listener != null) {
			listener.fireTLSCertNeeded(remoteAddress, acceptableCA);
		}

		// All of timestampCerts goes into the bridge store, even when activeTimestampCerts is
		// null.
		int size = timestampCerts.items.size();
		if (size - 1 >= 0) {
			int i = 0;
			do {
				validationBridge.certStorage.add(timestampCerts.getEntry(i).certificate, true);
			} while (++i != size);
		}
		clientCertIndex = 0;
	}

	// A null activeTimestampCerts, after setTimestampCerts(null), means no certificate is offered.
	if (activeTimestampCerts != null && clientCertIndex < activeTimestampCerts.items.size()) {
		TElX509Certificate cert = activeTimestampCerts.getEntry(clientCertIndex).certificate;
		clientCertIndex++;
		return cert;
	}

	return null;
}

/**
 * Decides whether to accept a TLS server certificate during a qualified-status lookup. Only the
 * leaf goes to the listener: the leaf is a certificate with no chain, or the first one in its
 * chain. Every other chain member is marked cvOk. The listener starts with accept set to whether
 * the library found the leaf valid and may change it. Accepting marks the leaf cvOk and gives the
 * client the current client certificates. Rejecting marks it cvInvalid.
 */
@Override
public final void tsbCertificateValidateEventCallback(EventSender sender, TElX509Certificate certificate, TElX509CertificateValidateResult state) {
	if (!(sender instanceof TElCustomSimpleSSLClient)) {
		return;
	}
	TElCustomSimpleSSLClient client = sender instanceof TElCustomSimpleSSLClient ? (TElCustomSimpleSSLClient) sender : null;
	// Recorded for every certificate, so TLSClientAuthRequested shows the last connection.
	connectionSettings.encrypted = client.getConnectionInfo().getClientAuthRequested();
	TSBCertificateValidity validityState = TSBCertificateValidity.cvOk;
	if (certificate.getChain() == null || certificate.getChain().getCertificate(0).equals(certificate)) {
		StorageCopyUtils.addChainCertificates(certificate, validatedCerts);
		// A one-element array serves as a by-reference flag that the listener can change.
		boolean[] accept = new boolean[] { state.Validity == TSBCertificateValidity.cvOk };
		String remoteHost = client.getRemoteHost();
		String remoteIP = client.getRemoteIP();

		ValidationListener listener = eventListener;
		if (listener != null) {
			listener.fireTLSCertValidate(remoteHost, remoteIP, accept);
		}

		if (ValueUtils.unpackBoolRef(accept)) {
			state.Validity = TSBCertificateValidity.cvOk;
			if (activeTimestampCerts != null) {
				// Reloads clientCertStorage from activeTimestampCerts on each acceptance, so the
				// client offers the current set.
				StorageCopyUtils.copyCertificates(activeTimestampCerts, clientCertStorage, true, true, false);
			} else {
				clientCertStorage.clear();
			}
			client.setClientCertStorage(clientCertStorage);
			return;
		}
		validityState = TSBCertificateValidity.cvInvalid;
	}
	state.Validity = validityState;
}

/**
 * Supplies the timestamp response for a request. The whole request is read from position 0 and
 * sent to the listener as hex under "TimestampRequest". A listener can answer by setting
 * TimestampResponse. Only when that is still empty is handleTimestampRequest called, and the base
 * version throws OperationException, so the exception leaves this callback. result becomes true
 * only after the response decodes and is written.
 */
@Override
public final void tsbTimestampNeededEventCallback(EventSender sender, TElStream requestStream, TElStream responseStream, TSBBoolean result) {
	result.value = false;
	int length = (int) requestStream.getSize();
	byte[] data = new byte[length];
	// The request stream may be positioned at its end after being written, so it is rewound before
	// reading.
	requestStream.setPosition(0L);
	requestStream.read(data, 0, length);
	String hex = ValueUtils.toHex(data, length);
	// Cleared before notify, so a response left from an earlier request is never reused.
	timestampResponse = "";
	notify("TimestampRequest", hex);
	if (ValueUtils.isNullOrEmpty(timestampResponse)) {
		String[] response = new String[] { "" };
		boolean[] requestSucceeded = new boolean[] { true };
		handleTimestampRequest(timestampServer, hex, response, requestSucceeded);
		timestampResponse = ValueUtils.unpackStringRef(response);
	}
	if (!ValueUtils.isNullOrEmpty(timestampResponse)) {
		// Any decode or write failure is swallowed, which leaves result false for the caller.
		try {
			byte[] decoded = CodecUtils.decodeBinary(timestampResponse);
			responseStream.write(decoded, 0, decoded != null ? decoded.length : 0);
			result.value = true;
		} catch (Throwable throwable) {
		}
	}
}

/**
 * Runs after the library's validator has checked a TLS server chain. It appends the validator log
 * to connectionSettings.label and stores the validity code, reason and client-auth flag, then adds
 * the chain to validatedCerts. Only when sslConfig.verifyPeer is set does the listener get to
 * accept or reject, in the same way as tsbCertificateValidateEventCallback. Otherwise the
 * validator's verdict stands. The bridge event sink is attached last, whatever the outcome.
 */
@Override
public final void tsbsslCertValidatorFinishedEventCallback(EventSender sender, TElX509CertificateValidator certificateValidator, TElX509Certificate certificate, TElX509CertificateValidateResult state) {
	if (!(sender instanceof TElCustomSimpleSSLClient)) {
		return;
	}
	TElCustomSimpleSSLClient client = sender instanceof TElCustomSimpleSSLClient ? (TElCustomSimpleSSLClient) sender : null;
	ConnectionSettings connectionSettings = this.connectionSettings;
	String strA = connectionSettings.label;
	String text = certificateValidator.getInternalLogger().getLog().getText();
	strA = strA.concat(text);
	connectionSettings.label = strA;

	// bufferSize and sequenceNumber are reused fields, reported by getProperty as
	// TLSChainValidationResult and TLSChainValidationDetails.
	this.connectionSettings.bufferSize = CryptoMappings.validityToCode(state.Validity);
	this.connectionSettings.sequenceNumber = state.Reason;
	this.connectionSettings.encrypted = client.getConnectionInfo().getClientAuthRequested();
	StorageCopyUtils.addChainCertificates(certificate, validatedCerts);

	if (sslConfig.verifyPeer) {
		boolean[] accept = new boolean[] { state.Validity == TSBCertificateValidity.cvOk };
		String remoteHost = client.getRemoteHost();
		String remoteIP = client.getRemoteIP();

		ValidationListener listener = eventListener;
		if (listener != null) {
			listener.fireTLSCertValidate(remoteHost, remoteIP, accept);
		}

		if (ValueUtils.unpackBoolRef(accept)) {
			state.Validity = TSBCertificateValidity.cvOk;
			if (activeTimestampCerts != null) {
				StorageCopyUtils.copyCertificates(activeTimestampCerts, clientCertStorage, true, true, false);
			} else {
				clientCertStorage.clear();
			}
			client.setClientCertStorage(clientCertStorage);
		} else {
			state.Validity = TSBCertificateValidity.cvInvalid;
		}
	}

	validationBridge.attachEventSink(certificateValidator);
}

/**
 * Runs before a TLS chain is validated. The validator gets this component's chain settings only
 * when useValidatorSettingsForTLSValidation is set, but it always gets the bridge handlers so
 * chain events reach the relays.
 */
@Override
public final TElX509CertificateValidator tsbsslCertValidatorPreparedEventCallback(EventSender sender, TElX509CertificateValidator certificateValidator, TElX509Certificate certificate) {
	if (useValidatorSettingsForTLSValidation) {
		applyValidatorSettings(certificateValidator);
	}
	validationBridge.attachValidatorHandlers(certificateValidator);
	return certificateValidator;
}

/**
 * Reports connection details to the listener once the TLS session is up. Any exception is passed
 * back to the caller through rethrow.
 */
@Override
public final void tsbtlsEstablishedEventCallback(EventSender sender) {
	SignedDataEntry connectionDetails = new SignedDataEntry();
	Throwable throwable = null;
	try {
		ConnectionInfo.fillConnectionInfo(sender, connectionDetails);
		boolean[] abort = new boolean[] { false };
		String name = connectionDetails.name;
		String mimeType = connectionDetails.mimeType;
		String uri = connectionDetails.uri;
		byte[] content = connectionDetails.content;

		ValidationListener listener = eventListener;
		if (listener != null) {
			listener.fireTLSEstablished(name, mimeType, uri, content, abort);
		}
	} catch (Throwable t) {
		throwable = t;
	}
	if (throwable != null) {
		throw rethrow(throwable);
	}
}

@Override
public final void tsbtlsPrepareEventCallback(EventSender sender) {
	String remoteAddress = ConnectionInfo.getRemoteEndpoint(sender);
	boolean[] abort = new boolean[] { false };
	ValidationListener listener = eventListener;
	if (listener != null) {
		listener.fireTLSHandshake(remoteAddress, abort);
	}
}

@Override
public final void tsbtlsShutdownEventCallback(EventSender sender) {
	String remoteAddress = ConnectionInfo.getRemoteEndpoint(sender);
	ValidationListener listener = eventListener;
	if (listener != null) {
		listener.fireTLSShutdown(remoteAddress);
	}
}

/**
 * Sends a readable summary of the TSP failure to the listener under "TimestampError". When the
 * sender is a TimestampClient, its maxAttempts is set back to tspAttemptCount.
 */
@Override
public final void tsbtspErrorEventCallback(EventSender sender, int timestampResult, int resultCode, int resultVersion, String errorText) {
	String summary = TimestampClient.describeResult(timestampResult, resultCode, resultVersion, errorText);
	notify("TimestampError", summary);
	if (sender instanceof TimestampClient) {
		(sender instanceof TimestampClient ? (TimestampClient) sender : null).maxAttempts = tspAttemptCount;
	}
}

/**
 * Passing the list already in use does nothing. A non-null list is loaded into the owned backing
 * list with copyFrom and the field then points at the backing list. Null releases and empties the
 * backing list and sets the field to null, and later calls with a list point it at the backing
 * list again.
 */
public final void setCrlStorage(CertificateSpecList otherList) {
	if (otherList == crlStorage) {
		return;
	}
	if (otherList != null) {
		crlStorageBacking.copyFrom(otherList);
		crlStorage = crlStorageBacking;
		return;
	}
	crlStorageBacking.releaseItems();
	crlStorageBacking.clearElements();
	crlStorage = null;
}

/**
 * Follows the same pattern as setCrlStorage, using signatureCerts as the owned list behind
 * activeSignatureCerts.
 */
public final void setSignatureCerts(CertificateSpecList otherList) {
	if (otherList == activeSignatureCerts) {
		return;
	}
	if (otherList != null) {
		signatureCerts.copyFrom(otherList);
		activeSignatureCerts = signatureCerts;
		return;
	}
	signatureCerts.releaseItems();
	signatureCerts.clearElements();
	activeSignatureCerts = null;
}

public final void resetOutput(String key) {
	outputFile = "";
}

public final void resetTimestampPolicy(String key) {
	timestampServer = "";
}

/**
 * Both selections are switched to and emptied even when name is empty, which leaves nothing
 * selected. A signature whose name matches wins, and a timestamp label is tried only when no
 * signature matches. At most one entry is selected.
 */
public final void selectByLabel(String name) {
	selectedSignatures.clearElements();
	selectedTimestamps.clearElements();
	activeSignatures = selectedSignatures;
	activeTimestamps = selectedTimestamps;
	if (ValueUtils.isNullOrEmpty(name)) {
		return;
	}
	int index = signatureList.indexOfName(name);
	if (index >= 0) {
		selectedSignatures.appendLocked(signatureList.getEntry(index));
	} else {
		index = timestamps.indexOfLabel(name);
		if (index >= 0) {
			selectedTimestamps.appendLocked(timestamps.getEntry(index));
		}
	}
}

/**
 * Selects every signature whose policyTag equals name, which may be none or several. Timestamps
 * are left alone.
 */
public final void selectByCommonName(String name) {
	selectedSignatures.clearElements();
	activeSignatures = selectedSignatures;
	int count = signatureList.items.size();
	if (count - 1 >= 0) {
		int i = 0;
		do {
			if (SBStrUtils.stringEquals(signatureList.getEntry(i).policyTag, name)) {
				selectedSignatures.appendLocked(signatureList.getEntry(i));
			}
		} while (++i != count);
	}
}

/**
 * Same matching as selectByCommonName, applied to timestamps.
 */
public final void selectReferencesByName(String name) {
	selectedTimestamps.clearElements();
	activeTimestamps = selectedTimestamps;
	int count = timestamps.items.size();
	if (count - 1 >= 0) {
		int i = 0;
		do {
			if (SBStrUtils.stringEquals(timestamps.getEntry(i).policyTag, name)) {
				selectedTimestamps.appendLocked(timestamps.getEntry(i));
			}
		} while (++i != count);
	}
}

/**
 * Follows the same pattern as setCrlStorage for validationStorage; notifyTimestampFound compares
 * the size of this backing list with signerMemory.
 */
public final void setValidationStorage(CertificateSpecList inputList) {
	if (inputList == validationStorage) {
		return;
	}
	if (inputList != null) {
		validationStorageBacking.copyFrom(inputList);
		validationStorage = validationStorageBacking;
		return;
	}
	validationStorageBacking.releaseItems();
	validationStorageBacking.clearElements();
	validationStorage = null;
}

/**
 * Builds the OCSP selection from indices into ocspEntries. A null array gives an empty selection,
 * negative indices are skipped, and other values go to getEntry unchecked. For example, {2, -1, 0}
 * selects entries 2 and 0 in that order.
 */
public void selectOcsps(int[] indices) {
	selectedOcsps.clearElements();
	activeOcsps = selectedOcsps;
	int i = 0;
	int count = indices != null ? indices.length : 0;
	if (count - 1 >= 0) {
		do {
			int value = indices[i];
			if (value >= 0) {
				selectedOcsps.appendLocked(ocspEntries.getEntry(value));
			}
		} while (++i != count);
	}
}

public final TimestampClient createTimestampClient(String url) {
	if (ValueUtils.isNullOrEmpty(url)) {
		ValueUtils.throwHexError(1048578, "No timestamp server specified");
	}
	if (!(SBStrUtils.stringStartsWith(url, "http://", true)
		|| SBStrUtils.stringStartsWith(url, "https://", true)
		|| SBStrUtils.stringStartsWith(url, "virtual://", true))) {
		ValueUtils.throwHexError(1048584, "Unsupported timestamp type");
	}

	TimestampClient client = new TimestampClient(0);
	client.configure(url, tspHashAlgorithm, "", 28932);
	client.addCallback(new TimestampCallback(this));
	client.setOnTimestampNeeded(new TSBTimestampNeededEvent(this));
	client.setOnTSPError(new TSBTSPErrorEvent(this));
	return client;
}

/**
 * Follows the same pattern as setCrlStorage for the client certificates offered in TLS. Null makes
 * tsbCertificateNeededExEventCallback offer none.
 */
public final void setTimestampCerts(CertificateSpecList collection) {
	if (collection == activeTimestampCerts) {
		return;
	}
	if (collection != null) {
		timestampCerts.copyFrom(collection);
		activeTimestampCerts = timestampCerts;
		return;
	}
	timestampCerts.releaseItems();
	timestampCerts.clearElements();
	activeTimestampCerts = null;
}

/**
 * Routes all seven TLS callbacks of an HTTPS client to this object. Setting clientCertIndex to -1
 * makes the next certificate request rebuild the CA list and start again from the first
 * certificate.
 */
public final void configureClient(TElHTTPSClient client) {
	clientCertIndex = -1;
	client.setOnCertificateValidate(new TSBCertificateValidateEvent(this));
	client.setOnCertValidatorPrepared(new TSBSSLCertValidatorPreparedEvent(this));
	client.setOnCertValidatorFinished(new TSBSSLCertValidatorFinishedEvent(this));
	client.setOnTLSPrepare(new TSBTLSPrepareEvent(this));
	client.setOnTLSEstablished(new TSBTLSEstablishedEvent(this));
	client.setOnTLSShutdown(new TSBTLSShutdownEvent(this));
	client.setOnCertificateNeededEx(new TSBCertificateNeededExEvent(this));
}

/**
 * Works like selectOcsps, using crlEntries.
 */
public void selectCrls(int[] indices) {
	selectedCrls.clearElements();
	activeCrls = selectedCrls;
	int i = 0;
	int count = indices != null ? indices.length : 0;
	if (count - 1 >= 0) {
		do {
			int index = indices[i];
			if (index >= 0) {
				selectedCrls.appendLocked(crlEntries.getEntry(index));
			}
		} while (++i != count);
	}
}

public final void resetLog(String key) {
	inputFile = "";
}

/**
 * The base state is reset first, then this component's own state through resetDefaults.
 */
@Override
public void reset()
	throws ClassNotFoundException {
	super.reset();
	resetDefaults();
}

public final void setEnableClientChecks(boolean enable) {
	enableClientChecks = enable;
}

/**
 * Returns the chainCerts index of the certificate, or -1 for null. A certificate already in the
 * list returns its existing index without a new qualified-status check. A new one is loaded,
 * checked and appended, so repeated adds never create duplicates.
 */
public final int addCertificate(TElX509Certificate cert) {
	int index = -1;
	if (cert != null) {
		index = chainCerts.indexOfCertificate(cert);
		if (index < 0) {
			CertificateSpec entry = new CertificateSpec();
			entry.loadCertificate(cert, false);
			validateQualifiedStatus(entry);
			index = chainCerts.appendItem(entry);
		}
	}
	return index;
}

/**
 * Searches chainCerts first and falls back to validationStorageBacking. Returns null when neither
 * list has a certificate for the issuer.
 */
public final TElX509CertificateEx findCertificateByIssuer(TElPKCS7Issuer issuer) {
	int index = chainCerts.indexOfIssuer(issuer);
	TElX509CertificateEx entry = index >= 0 ? chainCerts.getEntry(index).certificate : null;
	if (entry == null && validationStorageBacking != null) {
		index = validationStorageBacking.indexOfIssuer(issuer);
		if (index >= 0) {
			entry = validationStorageBacking.getEntry(index).certificate;
		}
	}
	return entry;
}

public void notifyError(int errorCode, String errorMessage) {
	ValidationListener listener = eventListener;
	if (listener != null) {
		listener.fireError(errorCode, errorMessage);
	}
}

/**
 * flag is a one-element by-reference array the listener may change; the caller reads it back after
 * the call.
 */
public final void notifyChainValidated(int index, String id, String issuer, int serialNumber, int reason, boolean[] flag) {
	ValidationListener listener = eventListener;
	if (listener != null) {
		listener.fireChainValidated(index, id, issuer, serialNumber, reason, flag);
	}
}

public void notifySignatureValidated(int index, String label, String issuerRDN, byte[] serialNumber, byte[] subjectKeyId, int result, boolean[] flag) {
	ValidationListener listener = eventListener;
	if (listener != null) {
		listener.fireSignatureValidated(index, label, issuerRDN, serialNumber, subjectKeyId, result, flag);
	}
}

public void notifySignatureFound(int index, String label, String issuerRDN, byte[] serialNumber, byte[] subjectKeyId, boolean certFound, boolean[] validate, boolean[] validateChain) {
	ValidationListener listener = eventListener;
	if (listener != null) {
		listener.fireSignatureFound(index, label, issuerRDN, serialNumber, subjectKeyId, certFound, validate, validateChain);
	}
}

/**
 * Runs applyInfoFlags with the arguments in the other order, after an optional resetSelection.
 * OperationException passes through unchanged, and any other exception is raised again with the
 * message "Operation failed".
 */
public final void applyInfoWithRefresh(int signerIndex, String certificateData, boolean resetSelection) {
	try {
		if (resetSelection) {
			resetSelection();
		}
		applyInfoFlags(certificateData, signerIndex);
	} catch (OperationException e) {
		throw e;
	} catch (Exception e) {
		CodeUtils.throwWithMessage(e, "Operation failed");
	}
}

/**
 * Selects a certificate chain from startIndex upward. Each step adds the current entry, then looks
 * for its issuer in chainCerts first and in optionalIssuers second. The walk stops when neither
 * has the issuer. For example, if the leaf at 3 was issued by entry 5 and entry 5's issuer is only
 * in optionalIssuers at 0, the selection is chainCerts[3], chainCerts[5], optionalIssuers[0]. A
 * negative start gives an empty selection.
 */
public final void buildChainElements(int startIndex, CertificateSpecList optionalIssuers) {
	selectedCerts.clearElements();
	activeCerts = selectedCerts;
	if (startIndex < 0) {
		return;
	}
	CertificateSpec entry = chainCerts.getEntry(startIndex);
	while (entry != null) {
		selectedCerts.appendLocked(entry);
		startIndex = chainCerts.indexOfIssuerCertificate(entry.certificate);
		if (startIndex >= 0) {
			entry = chainCerts.getEntry(startIndex);
		} else {
			// When optionalIssuers is null, startIndex keeps the negative result from chainCerts,
			// so the walk ends.
			if (optionalIssuers != null) {
				startIndex = optionalIssuers.indexOfIssuerCertificate(entry.certificate);
			}
			if (startIndex >= 0) {
				entry = optionalIssuers.getEntry(startIndex);
			} else {
				entry = null;
			}
		}
	}
}

/**
 * Prepares a TimestampClient just before it sends a request. The listener is told first, so
 * property changes it makes in response, such as a new server or policy, take effect. Attempt
 * count, server override and request policy are then applied. For network URLs the connection
 * state is cleared and the HTTPS client gets callbacks, proxy and client settings, in that order.
 */
public void onBeforeTimestamp(EventSender sender) {
	if (!(sender instanceof TimestampClient)) {
		return;
	}
	TimestampClient client = sender instanceof TimestampClient ? (TimestampClient) sender : null;
	notify("BeforeTimestamp", "");
	client.maxAttempts = tspAttemptCount;
	if (!ValueUtils.isNullOrEmpty(timestampServer)) {
		client.url = timestampServer;
	}
	if (!ValueUtils.isNullOrEmpty(tspReqPolicy)) {
		client.setReqPolicy(SBStrUtils.strToOID(tspReqPolicy));
	} else {
		client.setReqPolicy(SBUtils.emptyArray());
	}
	if (client.isNetworkUrl()) {
		connectionSettings.reset();
		configureClient(client.getHttpsClient());
		HttpProxyConfigurer.configureProxy(client.getHttpsClient(), networkSettings, certificateInfo, sslConfig);
		applyClientSettings(client.getHttpsClient());
	}
}

/**
 * Dispatch is tried in a fixed order: keys beginning "NewSignature." go to newSignature with the
 * 13-character prefix removed. Keys of the form "Signatures[i].Name" go to entry i after a bounds
 * check. Keys that defaultSignature recognises go to it. Otherwise the component's own
 * case-insensitive keys are tried, and unknown keys go to the base class.
 */
@Override
public void setProperty(String key, String value) {
	int dotIndex;
	long parsed;
	if (SBStrUtils.stringStartsWith(key, "NewSignature.", true)) {
		String propName = ValueUtils.trimNullable(SBStrUtils.stringRemove(key, 1, 13));
		if (!newSignature.isConfigProperty(propName)) {
			ValueUtils.throwError(key != null ? "Unknown config property name: ".concat(key) : "Unknown config property name: ");
		}
		newSignature.setConfig(propName, value);
	} else if (SBStrUtils.stringStartsWith(key, "Signatures[", true)) {
		dotIndex = ValueUtils.indexOfString(key, ".");
		if (dotIndex < 0) {
			ValueUtils.throwError(key != null ? "Unknown config property name: ".concat(key) : "Unknown config property name: ");
		}
		// The key is split at its first dot: the part before it carries the bracketed index and
		// the rest is the entry's property name, so "Signatures[1].A.B" asks entry 1 for "A.B".
		String propKey = ValueUtils.trimNullable(ValueUtils.substringRange(0, dotIndex, key));
		String subKey = ValueUtils.trimNullable(ValueUtils.substringFrom(dotIndex + 1, key));
		int resultCode = ValueUtils.parseBracketValue(propKey);
		if (resultCode >= 0 && resultCode < signatureList.items.size()) {
			if (!signatureList.getEntry(resultCode).isConfigProperty(subKey)) {
				ValueUtils.throwError(key != null ? "Unknown config property name: ".concat(key) : "Unknown config property name: ");
			}
			signatureList.getEntry(resultCode).setConfig(subKey, value);
		} else {
			ValueUtils.throwError("Index out of bounds");
		}
	} else if (defaultSignature == null || !defaultSignature.isConfigProperty(key)) {
		if (ValueUtils.equalsIgnoreCaseNullable(key, "GracePeriod")) {
			try {
				parsed = ValueUtils.parseLongValue(value);
			} catch (Throwable e) {
				// A value that does not parse raises a formatted error. The return keeps an unset
				// parsed from being stored.
				ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{ value });
				return;
			}
			// The parsed long is cast to int, so values outside the int range wrap instead of
			// raising an error.
			gracePeriod = (int) parsed;
		} else if (ValueUtils.equalsIgnoreCaseNullable(key, "ForceCompleteChainValidation")) {
			forceCompleteChainValidation = TypeConverter.parseBoolean(value);
		} else if (ValueUtils.equalsIgnoreCaseNullable(key, "TolerateMinorChainIssues")) {
			tolerateMinorChainIssues = TypeConverter.parseBoolean(value);
		} else if (ValueUtils.equalsIgnoreCaseNullable(key, "UseSystemCertificates")) {
			useSystemCertificates = TypeConverter.parseBoolean(value);
		} else if (ValueUtils.equalsIgnoreCaseNullable(key, "IgnoreSystemTrust")) {
			ignoreSystemTrust = TypeConverter.parseBoolean(value);
		} else if (ValueUtils.equalsIgnoreCaseNullable(key, "UseMicrosoftCTL")) {
			useMicrosoftCTL = TypeConverter.parseBoolean(value);
		} else if (ValueUtils.equalsIgnoreCaseNullable(key, "ImplicitlyTrustSelfSignedCertificates")) {
			implicitlyTrustSelfSigned = TypeConverter.parseBoolean(value);
		} else if (ValueUtils.equalsIgnoreCaseNullable(key, "IgnoreOCSPNoCheckExtension")) {
			ignoreOCSPNoCheckExtension = TypeConverter.parseBoolean(value);
		} else if (ValueUtils.equalsIgnoreCaseNullable(key, "PromoteLongOCSPResponses")) {
			promoteLongOCSPResponses = TypeConverter.parseBoolean(value);
		} else if (ValueUtils.equalsIgnoreCaseNullable(key, "CheckValidityPeriodForTrusted")) {
			checkValidityPeriodForTrusted = TypeConverter.parseBoolean(value);
		} else if (ValueUtils.equalsIgnoreCaseNullable(key, "ForceCompleteChainValidationForTrusted")) {
			forceCompleteChainValidationForTrusted = TypeConverter.parseBoolean(value);
		} else if (ValueUtils.equalsIgnoreCaseNullable(key, "UseValidationCache")) {
			useValidationCache = TypeConverter.parseBoolean(value);
		} else if (ValueUtils.equalsIgnoreCaseNullable(key, "IgnoreChainLoops")) {
			ignoreChainLoops = TypeConverter.parseBoolean(value);
		} else if (ValueUtils.equalsIgnoreCaseNullable(key, "DislikeOpenEndedOCSPs")) {
			dislikeOpenEndedOCSPs = TypeConverter.parseBoolean(value);
		} else if (ValueUtils.equalsIgnoreCaseNullable(key, "IgnoreChainValidationErrors")) {
			ignoreChainValidationErrors = TypeConverter.parseBoolean(value);
		} else if (validationBridge == null || !ValueUtils.equalsIgnoreCaseNullable(key, "ChainInterimResult")) {
			// In the same way, ChainInterimDetails with a bridge goes to the else branch below and
			// sets bridge.reasonCode.
			if (validationBridge == null || !ValueUtils.equalsIgnoreCaseNullable(key, "ChainInterimDetails")) {
				if (ValueUtils.equalsIgnoreCaseNullable(key, "UseValidatorSettingsForTLSValidation")) {
					useValidatorSettingsForTLSValidation = TypeConverter.parseBoolean(value);
				} else if (ValueUtils.equalsIgnoreCaseNullable(key, "TimestampResponse")) {
					timestampResponse = value;
				} else if (ValueUtils.equalsIgnoreCaseNullable(key, "TspHashAlgorithm")) {
					tspHashAlgorithm = CodecUtils.checkHashAlgorithm(value);
				} else if (ValueUtils.equalsIgnoreCaseNullable(key, "TspReqPolicy")) {
					tspReqPolicy = value;
				} else if (ValueUtils.equalsIgnoreCaseNullable(key, "TspAttemptCount")) {
					try {
						parsed = ValueUtils.parseLongValue(value);
					} catch (Throwable e) {
						ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{ value });
						return;
					}
					tspAttemptCount = (int) parsed;
				} else if (ValueUtils.equalsIgnoreCaseNullable(key, "SchemeParams")) {
					schemeParams = value;
				} else if (ValueUtils.equalsIgnoreCaseNullable(key, "AsyncDocumentID")) {
					protocolSettings.tag = value;
				} else if (ValueUtils.equalsIgnoreCaseNullable(key, "UseDefaultTSLs") || ValueUtils.equalsIgnoreCaseNullable(key, "UseDefaultTrustedLists")) {
					useDefaultTrustedLists = TypeConverter.parseBoolean(value);
				} else if (ValueUtils.equalsIgnoreCaseNullable(key, "CustomTSLs") || ValueUtils.equalsIgnoreCaseNullable(key, "CustomTrustedLists")) {
					// Both key spellings fill the same customTrustedLists.
					TslUtils.splitList(value, customTrustedLists);
				} else if (ValueUtils.equalsIgnoreCaseNullable(key, "TempPath")) {
					tempPath = value;
				} else {
					super.setProperty(key, value);
				}
			} else {
				ValidationEventBridge bridge = validationBridge;
				try {
					parsed = ValueUtils.parseLongValue(value);
				} catch (Throwable e) {
					ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{ value });
					return;
				}
				bridge.reasonCode = (int) parsed;
			}
		} else {
			ValidationEventBridge bridge = validationBridge;
			try {
				parsed = ValueUtils.parseLongValue(value);
			} catch (Throwable e) {
				ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{ value });
				return;
			}
			bridge.validityState = (int) parsed;
		}
	} else {
		defaultSignature.setConfig(key, value);
	}
}

public final void resetTime(String key) {
	validationTime = ValueUtils.parseDate("");
}

public void handleRemoteSignResult(String certPem, String certKey, String handle, String[] outCert) {
	throw new OperationException(0, "Abstract error");
}

/**
 * The base version always throws OperationException. Without an override, timestamp requests
 * succeed only when a listener supplies TimestampResponse during the "TimestampRequest"
 * notification.
 */
public void handleTimestampRequest(String serviceUrl, String requestData, String[] responseData, boolean[] success) {
	throw new OperationException(0, "Abstract error");
}

/**
 * Fills a signature's signer fields from the signer certificate's chainCerts entry. signerTag gets
 * the subject, errorText the issuer, signatureValue the serial and digestValue the subject key ID,
 * and resultCode gets the entry's index. Without a certificate, resultCode is -1, the strings are
 * empty and the arrays are zero-length.
 */
public final void fillSignatureInfo(SignatureConfig target, TElX509Certificate sourceCertificate) {
	if (sourceCertificate != null) {
		int index = addCertificate(sourceCertificate);
		target.resultCode = index;
		CertificateSpec entry = chainCerts.getEntry(index);
		target.signerTag = entry.getSubjectName();
		target.errorText = entry.getIssuerName();
		target.signatureValue = entry.getSerialNumber();
		target.digestValue = entry.getSubjectKeyIdentifier();
	} else {
		target.resultCode = -1;
		target.signerTag = "";
		target.errorText = "";
		target.signatureValue = ValueUtils.resizeBytes(0, null);
		target.digestValue = ValueUtils.resizeBytes(0, null);
	}
}

/**
 * Follows the same pattern as setCrlStorage for the CRL list.
 */
public final void setCrlList(CrlStore otherList) {
	if (otherList == crlList) {
		return;
	}
	if (otherList != null) {
		crlListBacking.copyFrom(otherList);
		crlList = crlListBacking;
	} else {
		crlListBacking.releaseItems();
		crlListBacking.clearElements();
		crlList = null;
	}
}

/**
 * Keeps a clone of the given certificate, written into the certificate of a new entry, rather than
 * the caller's object. Null clears pendingSpec.
 */
public final void setCurrentChain(CertificateSpec chain) {
	pendingSpec = null;
	if (chain != null) {
		CertificateSpec entry = new CertificateSpec();
		pendingSpec = entry;
		chain.certificate.clone(entry.certificate, true);
	}
}

/**
 * Follows the same pattern as setCrlStorage for the certificate list.
 */
public final void setCertificateList(CertificateSpecList otherList) {
	if (otherList == certificateList) {
		return;
	}
	if (otherList != null) {
		certificateListBacking.copyFrom(otherList);
		certificateList = certificateListBacking;
	} else {
		certificateListBacking.releaseItems();
		certificateListBacking.clearElements();
		certificateList = null;
	}
}

/**
 * Follows the same pattern as setCrlStorage for the OCSP list.
 */
public final void setOCSPList(OcspResponseList other) {
	if (other == ocspList) {
		return;
	}
	if (other != null) {
		ocspListBacking.copyFrom(other);
		ocspList = ocspListBacking;
	} else {
		ocspListBacking.releaseItems();
		ocspListBacking.clearElements();
		ocspList = null;
	}
}

/**
 * Handles a timestamp found during validation. A known timestamp has its level set and is
 * refreshed. If no signer index is recorded yet, the signer is looked up, embedded first and then
 * in signerMemory, and added to chainCerts. The listener then sees the entry's details, the raw
 * signer fields when the timestamp is unknown, or blanks when tspInfo is null. Its validate and
 * validateChain choices are copied back to the caller.
 */
public final void notifyTimestampFound(TElClientTSPInfo tspInfo, int level, TSBBoolean validate, TSBBoolean validateChain) {
	resetSelection();
	TElX509Certificate signerCert;
	int index;
	TimestampDetails reference;
	if (tspInfo != null) {
		index = timestamps.indexOfTspInfo(tspInfo);
		if (index >= 0) {
			reference = timestamps.getEntry(index);
			reference.level = level;
			reference.refresh();
			if (reference.sequence < 0) {
				signerCert = tspInfo.getSignerCertificate();
				if (signerCert == null) {
					signerCert = tspInfo.getSignerCertificate(signerMemory);
				}
				// The assignment inside the condition stores the existing index when the signer is
				// already listed; only a negative result adds a new entry.
				if (signerCert != null && (reference.sequence = chainCerts.indexOfCertificate(signerCert)) < 0) {
					CertificateSpec entry = new CertificateSpec();
					entry.loadCertificate(signerCert, true);
					validateQualifiedStatus(entry);
					reference.sequence = chainCerts.appendItem(entry);
				}
			} else {
				signerCert = null;
			}
		} else {
			signerCert = null;
			reference = null;
		}
	} else {
		index = -1;
		signerCert = null;
		reference = null;
	}
	// TSBBoolean values are moved into one-element arrays for the listener and copied back at the
	// end, so the caller sees its changes.
	boolean[] validateRef = new boolean[] { validate.value };
	boolean[] validateChainRef = new boolean[] { validateChain.value };
	if (tspInfo != null) {
		if (reference != null) {
			String label = CodecUtils.joinWithColon(reference.policyTag, reference.policyName);
			String issuerRDN = reference.issuerRDN;
			byte[] serialNumber = reference.serialNumber;
			byte[] subjectKeyIdentifier = reference.subjectKeyIdentifier;
			boolean certFound = signerCert != null;
			ValidationListener listener = eventListener;
			if (listener != null) {
				listener.fireTimestampFound(index, label, issuerRDN, serialNumber, subjectKeyIdentifier, certFound, validateRef, validateChainRef);
			}
		} else {
			String signerIssuerRDN = tspInfo.getSignerIssuerRDN();
			byte[] signerSerialNumber = tspInfo.getSignerSerialNumber();
			byte[] signerSubjectKeyIdentifier = tspInfo.getSignerSubjectKeyIdentifier();
			boolean certFound = signerCert != null;
			ValidationListener listener = eventListener;
			if (listener != null) {
				listener.fireTimestampFound(index, "", signerIssuerRDN, signerSerialNumber, signerSubjectKeyIdentifier, certFound, validateRef, validateChainRef);
			}
		}
	} else {
		byte[] serialNumber = ValueUtils.resizeBytes(0, null);
		byte[] subjectKeyIdentifier = ValueUtils.resizeBytes(0, null);
		boolean certFound = signerCert != null;
		ValidationListener listener = eventListener;
		if (listener != null) {
			listener.fireTimestampFound(index, "", "", serialNumber, subjectKeyIdentifier, certFound, validateRef, validateChainRef);
		}
	}
	validate.value = ValueUtils.unpackBoolRef(validateRef);
	validateChain.value = ValueUtils.unpackBoolRef(validateChainRef);
	// the signer may be found once the known certificates have been refreshed
	if (signerCert == null && tspInfo != null && reference != null && signerMemory.getCount() != validationStorageBacking.items.size()) {
		refreshCertStorage();
		// The retry runs only if the signer index is still unknown; an index set above is kept.
		if (reference.sequence < 0) {
			TElX509Certificate refreshedSigner = tspInfo.getSignerCertificate(signerMemory);
			if (refreshedSigner != null && (reference.sequence = chainCerts.indexOfCertificate(refreshedSigner)) < 0) {
				CertificateSpec entry = new CertificateSpec();
				entry.loadCertificate(refreshedSigner, true);
				validateQualifiedStatus(entry);
				reference.sequence = chainCerts.appendItem(entry);
			}
		}
	}
}

/**
 * Records the result of validating a timestamp on its entry, tells the listener, and throws
 * OperationAbortedException if the listener sets abort. The validator's log is appended and its
 * logger reset, so the next validation starts with an empty log. The certificates, CRLs and OCSP
 * responses it used are imported into the entry. embeddedSourcesOnly ends true only when the
 * result is 0, the validity code is not 3 and every used item has source code 1 or 2.
 */
public final void notifyTimestampValidated(TElClientTSPInfo tspInfo, TElX509CertificateValidator validator, int validationResult,
		TSBCertificateValidity validity, int reason) {
	resetSelection();
	int index = timestamps.indexOfTspInfo(tspInfo);
	TimestampDetails reference;
	evaluated: {
		if (index >= 0) {
			// After resetSelection, activeTimestamps is the timestamps list, so the index found
			// there is valid here.
			reference = activeTimestamps.getEntry(index);
			reference.validationResult = validationResult;
			reference.validityCode = CryptoMappings.validityToCode(validity);
			reference.validationReason = reason;
			if (validator != null) {
				String log = reference.validationLog;
				String text = validator.getInternalLogger().getLog().getText();
				if (log == null) {
					log = text;
				} else if (text != null) {
					log = log.concat(text);
				}
				reference.validationLog = log;
				validator.getInternalLogger().reset();
				StorageCopyUtils.importCertificates(validator.getUsedCertificates(), reference.usedCertificates, false, true);
				StorageCopyUtils.importCrls(validator.getUsedCRLs(), reference.usedCrls);
				StorageCopyUtils.importOcspResponses(validator.getUsedOCSPResponses(), reference.usedOcsps);
			}
			Object owner = reference.userData;
			// The qualified-status check runs through the owner stored by addTimestamp, and only
			// when that owner has checkTrustedLists set.
			if (owner instanceof TimestampValidator && ((TimestampValidator) owner).checkTrustedLists) {
				int size = reference.usedCertificates.items.size();
				if (size - 1 >= 0) {
					int i = 0;
					do {
						Object current = reference.userData;
						(current instanceof TimestampValidator ? (TimestampValidator) current : null).validateQualifiedStatus(reference.usedCertificates.getEntry(i));
					} while (++i != size);
				}
			}
			boolean embeddedOnly = reference.validationResult == 0 && reference.validityCode != 3;
			reference.embeddedSourcesOnly = embeddedOnly;
			// Empty used lists pass every loop, so an entry with nothing recorded keeps
			// embeddedSourcesOnly true.
			if (embeddedOnly) {
				// every used certificate, CRL and OCSP response must come from source 1 or 2
				sourceCheck: {
					int size = reference.usedCertificates.items.size();
					if (size - 1 >= 0) {
						int i = 0;
						do {
							TElX509Certificate cert = reference.usedCertificates.getEntry(i).certificate;
							if (cert == null || CryptoMappings.sourceToCode(cert.getSource()) != 1) {
								TElX509Certificate sameCert = reference.usedCertificates.getEntry(i).certificate;
								if (sameCert == null || CryptoMappings.sourceToCode(sameCert.getSource()) != 2) {
									// Leaving sourceCheck goes to the line that clears the flag. A
									// full pass reaches break evaluated, which skips that line and
									// keeps the flag true.
									break sourceCheck;
								}
							}
						} while (++i != size);
					}
					int crlCount = reference.usedCrls.items.size();
					if (crlCount - 1 >= 0) {
						int i = 0;
						do {
							TElAbstractCRL crl = reference.usedCrls.getEntry(i).crl;
							if (crl == null || CryptoMappings.sourceToCode(crl.getSource()) != 1) {
								TElAbstractCRL sameCrl = reference.usedCrls.getEntry(i).crl;
								if (sameCrl == null || CryptoMappings.sourceToCode(sameCrl.getSource()) != 2) {
									break sourceCheck;
								}
							}
						} while (++i != crlCount);
					}
					int ocspCount = reference.usedOcsps.items.size();
					if (ocspCount - 1 >= 0) {
						int i = 0;
						do {
							TElOCSPResponse response = reference.usedOcsps.getEntry(i).response;
							if (response == null || CryptoMappings.sourceToCode(response.getSource()) != 1) {
								TElOCSPResponse sameResponse = reference.usedOcsps.getEntry(i).response;
								if (sameResponse == null || CryptoMappings.sourceToCode(sameResponse.getSource()) != 2) {
									break sourceCheck;
								}
							}
						} while (++i != ocspCount);
					}
					break evaluated;
				}
				reference.embeddedSourcesOnly = false;
			}
		} else {
			reference = null;
		}
	}
	boolean[] abort = new boolean[] { false };
	if (tspInfo != null) {
		if (reference != null) {
			String label = CodecUtils.joinWithColon(reference.policyTag, reference.policyName);
			String issuerRDN = reference.issuerRDN;
			byte[] serialNumber = reference.serialNumber;
			byte[] subjectKeyIdentifier = reference.subjectKeyIdentifier;
			String time = ValueUtils.formatDate(reference.time);
			int result = reference.validationResult;
			int validityCode = reference.validityCode;
			int details = reference.validationReason;
			ValidationListener listener = eventListener;
			if (listener != null) {
				listener.fireTimestampValidated(index, label, issuerRDN, serialNumber, subjectKeyIdentifier, time, result, validityCode, details, abort);
			}
		} else {
			String signerIssuerRDN = tspInfo.getSignerIssuerRDN();
			byte[] signerSerialNumber = tspInfo.getSignerSerialNumber();
			byte[] signerSubjectKeyIdentifier = tspInfo.getSignerSubjectKeyIdentifier();
			String time = ValueUtils.formatDate(tspInfo.getTime());
			int validityCode = CryptoMappings.validityToCode(validity);
			ValidationListener listener = eventListener;
			if (listener != null) {
				listener.fireTimestampValidated(index, "", signerIssuerRDN, signerSerialNumber, signerSubjectKeyIdentifier, time,
						validationResult, validityCode, reason, abort);
			}
		}
	} else {
		// tspInfo is null here, so the event gets empty identity fields and the caller's own
		// validity and reason values.
		String label = reference != null ? CodecUtils.joinWithColon(reference.policyTag, reference.policyName) : "";
		byte[] serialNumber = ValueUtils.resizeBytes(0, null);
		byte[] subjectKeyIdentifier = ValueUtils.resizeBytes(0, null);
		int validityCode = CryptoMappings.validityToCode(validity);
		ValidationListener listener = eventListener;
		if (listener != null) {
			listener.fireTimestampValidated(index, label, "", serialNumber, subjectKeyIdentifier, "", validationResult, validityCode, reason, abort);
		}
	}
	if (ValueUtils.unpackBoolRef(abort)) {
		throw new OperationAbortedException();
	}
}

/**
 * Copies this component's chain settings and working stores into a validator. Chain validation
 * errors are ignored when either tolerateMinorChainIssues or ignoreChainValidationErrors is set,
 * so either flag alone is enough.
 */
public final void applyValidatorSettings(TElX509CertificateValidator validator) {
	CryptoMappings.configureValidator(validator, validationMode, limitedValidation,
			tolerateMinorChainIssues ? true : ignoreChainValidationErrors, gracePeriod, useSystemCertificates,
			ignoreSystemTrust, useMicrosoftCTL, certificateMemory, signerMemory, crlMemory, ocspMemory,
			validationMemory);
	validator.setImplicitlyTrustSelfSignedCertificates(implicitlyTrustSelfSigned);
	validator.setIgnoreOCSPNoCheckExtension(ignoreOCSPNoCheckExtension);
	validator.setPromoteLongOCSPResponses(promoteLongOCSPResponses);
	validator.setCheckValidityPeriodForTrusted(checkValidityPeriodForTrusted);
	validator.setForceCompleteChainValidationForTrusted(forceCompleteChainValidationForTrusted);
	validator.setCacheValidationResults(useValidationCache);
	validator.setIgnoreChainLoops(ignoreChainLoops);
	validator.setDislikeOpenEndedOCSPs(dislikeOpenEndedOCSPs);
	validator.setCheckTrustedLists(checkTrustedLists);
	validator.setUseDefaultTrustedLists(useDefaultTrustedLists);
	validator.getCustomTrustedLists().setText(customTrustedLists.getText());
}

/**
 * Works like selectOcsps, using indices into chainCerts.
 */
public void selectCertificates(int[] indices) {
	selectedCerts.clearElements();
	activeCerts = selectedCerts;
	int i = 0;
	int count = indices != null ? indices.length : 0;
	if (count - 1 >= 0) {
		do {
			int index = indices[i];
			if (index >= 0) {
				selectedCerts.appendLocked(chainCerts.getEntry(index));
			}
		} while (++i != count);
	}
}

/**
 * Returns the chainCerts index of each usable certificate in storage, in storage order. Null
 * entries and zero-size certificates are skipped, new certificates are added, and the array is
 * trimmed to the number kept. For example, three certificates where the second is empty and the
 * third is already at index 4 give [new index, 4]. A null storage gives an empty array.
 */
public final int[] addCertificates(TElCustomCertStorage storage) {
	int added = 0;
	if (storage != null) {
		int[] indices = ValueUtils.resizeInts(null, storage.getCount());
		int count = storage.getCount();
		if (count - 1 >= 0) {
			int i = 0;
			added = 0;
			do {
				TElX509Certificate cert = storage.getCertificate(i);
				if (cert != null && cert.getCertificateSize() != 0) {
					int index = chainCerts.indexOfCertificate(cert);
					if (index < 0) {
						CertificateSpec entry = new CertificateSpec();
						entry.loadCertificate(cert, false);
						validateQualifiedStatus(entry);
						index = chainCerts.appendItem(entry);
					}
					indices[added] = index;
					added++;
				}
			} while (++i != count);
		}
		return ValueUtils.resizeInts(indices, added);
	}
	return ValueUtils.resizeInts(null, 0);
}

/**
 * Works like addCertificates for CRLs, with dedup against crlEntries. i is reused, first as the
 * loop counter and then as the kept count, so the final resize uses the number of CRLs kept.
 */
public final int[] addCrls(TElMemoryCRLStorage storage) {
	int i = 0;
	if (storage != null) {
		int[] indices = ValueUtils.resizeInts(null, storage.getCount());
		int count = storage.getCount();
		if (count - 1 >= 0) {
			int added = 0;
			do {
				TElAbstractCRL crl = storage.getCRL(i);
				if (crl != null) {
					int index = crlEntries.indexOfCrl(crl);
					if (index < 0) {
						CrlEntry entry = new CrlEntry();
						entry.crl.assign(crl);
						index = crlEntries.appendItem(entry);
					}
					indices[added] = index;
					added++;
				}
			} while (++i != count);
			i = added;
		}
		return ValueUtils.resizeInts(indices, i);
	}
	return ValueUtils.resizeInts(null, 0);
}

/**
 * Works like addCrls for OCSP responses, with dedup against ocspEntries.
 */
public final int[] addOcspResponses(TElOCSPResponseStorage storage) {
	int i = 0;
	if (storage != null) {
		int[] indices = ValueUtils.resizeInts(null, storage.getCount());
		int count = storage.getCount();
		if (count - 1 >= 0) {
			int added = 0;
			do {
				TElOCSPResponse response = storage.getResponse(i);
				if (response != null) {
					int index = ocspEntries.indexOfResponse(response);
					if (index < 0) {
						OcspEntry entry = new OcspEntry();
						entry.response.assign(response);
						index = ocspEntries.appendItem(entry);
					}
					indices[added] = index;
					added++;
				}
			} while (++i != count);
			i = added;
		}
		return ValueUtils.resizeInts(indices, i);
	}
	return ValueUtils.resizeInts(null, 0);
}

/**
 * Reverses setProperty's dispatch order. Booleans are returned as "True" or "False". Several
 * read-only keys expose bridge state (ChainCurrent*) or the last TLS outcome (TLS*), and the
 * bridge keys are answered only while a bridge exists. For "Signatures[i].Name", the index bounds
 * check comes before the property-name check.
 */
@Override
public String getProperty(String key) {
	String value;
	if (SBStrUtils.stringStartsWith(key, "NewSignature.", true)) {
		String propName = ValueUtils.trimNullable(SBStrUtils.stringRemove(key, 1, 13));
		if (!newSignature.isConfigProperty(propName)) {
			ValueUtils.throwError(key != null ? "Unknown config property name: ".concat(key) : "Unknown config property name: ");
		}
		value = newSignature.getConfig(propName);
	} else if (SBStrUtils.stringStartsWith(key, "Signatures[", true)) {
		int dotIndex = ValueUtils.indexOfString(key, ".");
		if (dotIndex < 0) {
			ValueUtils.throwError(key != null ? "Unknown config property name: ".concat(key) : "Unknown config property name: ");
		}
		String propKey = ValueUtils.trimNullable(ValueUtils.substringRange(0, dotIndex, key));
		String subKey = ValueUtils.trimNullable(ValueUtils.substringFrom(dotIndex + 1, key));
		int index = ValueUtils.parseBracketValue(propKey);
		if (index < 0 || index >= signatureList.items.size()) {
			ValueUtils.throwError("Index out of bounds");
		}
		if (!signatureList.getEntry(index).isConfigProperty(subKey)) {
			ValueUtils.throwError(key != null ? "Unknown config property name: ".concat(key) : "Unknown config property name: ");
		}
		value = signatureList.getEntry(index).getConfig(subKey);
	} else if (defaultSignature != null && defaultSignature.isConfigProperty(key)) {
		value = defaultSignature.getConfig(key);
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "GracePeriod")) {
		value = Long.toString(gracePeriod);
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "ForceCompleteChainValidation")) {
		value = forceCompleteChainValidation ? "True" : "False";
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "TolerateMinorChainIssues")) {
		value = tolerateMinorChainIssues ? "True" : "False";
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "UseSystemCertificates")) {
		value = useSystemCertificates ? "True" : "False";
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "IgnoreSystemTrust")) {
		value = ignoreSystemTrust ? "True" : "False";
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "UseMicrosoftCTL")) {
		value = useMicrosoftCTL ? "True" : "False";
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "ImplicitlyTrustSelfSignedCertificates")) {
		value = implicitlyTrustSelfSigned ? "True" : "False";
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "IgnoreOCSPNoCheckExtension")) {
		value = ignoreOCSPNoCheckExtension ? "True" : "False";
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "PromoteLongOCSPResponses")) {
		value = promoteLongOCSPResponses ? "True" : "False";
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "CheckValidityPeriodForTrusted")) {
		value = checkValidityPeriodForTrusted ? "True" : "False";
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "ForceCompleteChainValidationForTrusted")) {
		value = forceCompleteChainValidationForTrusted ? "True" : "False";
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "UseValidationCache")) {
		value = useValidationCache ? "True" : "False";
	} else if (SBStrUtils.stringEquals(key, "IgnoreChainLoops", true)) {
		value = ignoreChainLoops ? "True" : "False";
	} else if (SBStrUtils.stringEquals(key, "DislikeOpenEndedOCSPs", true)) {
		value = dislikeOpenEndedOCSPs ? "True" : "False";
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "IgnoreChainValidationErrors")) {
		value = ignoreChainValidationErrors ? "True" : "False";
	} else if (validationBridge != null && ValueUtils.equalsIgnoreCaseNullable(key, "ChainInterimResult")) {
		value = Long.toString(validationBridge.validityState);
	} else if (validationBridge != null && ValueUtils.equalsIgnoreCaseNullable(key, "ChainInterimDetails")) {
		value = Long.toString(validationBridge.reasonCode);
	} else if (validationBridge != null && ValueUtils.equalsIgnoreCaseNullable(key, "ChainCurrentCert")) {
		value = CryptoMappings.certificateToString(validationBridge.currentCert);
	} else if (validationBridge != null && ValueUtils.equalsIgnoreCaseNullable(key, "ChainCurrentCACert")) {
		value = CryptoMappings.certificateToString(validationBridge.currentCACert);
	} else if (validationBridge != null && ValueUtils.equalsIgnoreCaseNullable(key, "ChainCurrentCRLSize")) {
		// "0" is returned when no CRL is current.
		TElAbstractCRL currentCrl = validationBridge.currentCrl;
		value = currentCrl != null ? Long.toString(currentCrl.getCRLSize()) : "0";
	} else if (validationBridge != null && ValueUtils.equalsIgnoreCaseNullable(key, "ChainCurrentCRL")) {
		TElAbstractCRL crl = validationBridge.currentCrl;
		if (crl != null) {
			byte[] data = crl.saveToBuffer();
			value = ValueUtils.toHex(data, data != null ? data.length : 0);
		} else {
			value = "";
		}
	} else if (validationBridge != null && ValueUtils.equalsIgnoreCaseNullable(key, "ChainCurrentOCSP")) {
		TElOCSPResponse response = validationBridge.currentOcsp;
		if (response != null) {
			// first call only reports the required size
			TSBInteger size = new TSBInteger();
			size.value = 0;
			response.save(null, 0, size);
			// The second save fills a buffer of the reported size, and the hex text covers the
			// size.value bytes written.
			byte[] data = new byte[size.value];
			response.save(data, 0, size);
			value = ValueUtils.toHex(data, size.value);
		} else {
			value = "";
		}
	} else if (validationBridge != null && ValueUtils.equalsIgnoreCaseNullable(key, "ChainCurrentOCSPSigner")) {
		value = CryptoMappings.certificateToString(validationBridge.currentOcspSigner);
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "TLSClientAuthRequested")) {
		value = connectionSettings.encrypted ? "True" : "False";
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "TLSValidationLog")) {
		value = connectionSettings.label;
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "TLSChainValidationResult")) {
		value = Long.toString(connectionSettings.bufferSize);
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "TLSChainValidationDetails")) {
		value = Long.toString(connectionSettings.sequenceNumber);
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "UseValidatorSettingsForTLSValidation")) {
		value = useValidatorSettingsForTLSValidation ? "True" : "False";
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "TimestampResponse")) {
		value = timestampResponse;
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "TspHashAlgorithm")) {
		value = tspHashAlgorithm;
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "TspReqPolicy")) {
		value = tspReqPolicy;
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "TspAttemptCount")) {
		value = Long.toString(tspAttemptCount);
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "SchemeParams")) {
		value = schemeParams;
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "AsyncDocumentID")) {
		value = protocolSettings.tag;
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "UseDefaultTSLs") || ValueUtils.equalsIgnoreCaseNullable(key, "UseDefaultTrustedLists")) {
		value = useDefaultTrustedLists ? "True" : "False";
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "CustomTSLs") || ValueUtils.equalsIgnoreCaseNullable(key, "CustomTrustedLists")) {
		value = TslUtils.joinList(customTrustedLists);
	} else if (ValueUtils.equalsIgnoreCaseNullable(key, "TempPath")) {
		value = tempPath;
	} else {
		value = super.getProperty(key);
	}
	return value;
}

/**
 * Sets the active views from a bit mask for one labelled entity. The bits are: 1 selects the
 * entity alone, 2 selects it by label, 8 selects signatures and 4 timestamps by name, 0x10 selects
 * its chain, 0x100, 0x200 and 0x400 select certificates, CRLs and OCSP responses by stored index,
 * and 0x1000, 0x2000 and 0x4000 show the items used in its validation. 0x771f is the union of
 * these bits, so a mask with none of them does nothing.
 */
public void applyInfoFlags(String label, int infoType) {
	if ((infoType & 0x771f) == 0) {
		return;
	}
	int entityFlag = infoType & 1;
	int groupFlag = infoType & 2;
	int chainFlag = infoType & 0x10;
	int certsFlag = infoType & 0x100;
	int crlsFlag = infoType & 0x200;
	int ocspsFlag = infoType & 0x400;
	// some flag combinations are mutually exclusive
	if ((entityFlag > 0 && (infoType & 2) > 0) || (entityFlag > 0 && (infoType & 8) > 0) || (entityFlag > 0 && (infoType & 4) > 0)
			|| (groupFlag > 0 && (infoType & 8) > 0) || (groupFlag > 0 && (infoType & 4) > 0)
			|| (chainFlag > 0 && (infoType & 0x100) > 0) || (chainFlag > 0 && (infoType & 0x1000) > 0)
			|| (certsFlag > 0 && (infoType & 0x1000) > 0)
			|| (crlsFlag > 0 && (infoType & 0x2000) > 0)
			|| (ocspsFlag > 0 && (infoType & 0x4000) > 0)) {
		ValueUtils.throwCodedFormatted(1048577, "Invalid value of parameter \"%s\"", new Object[]{ "InfoType" });
		return;
	}
	// With no label, bit 1 is an error. The other bits leave empty selections, except that bits 8
	// and 4 select the entries whose policyTag equals "".
	if (ValueUtils.isNullOrEmpty(label)) {
		if (entityFlag > 0) {
			ValueUtils.throwCodedFormatted(1048577, "Invalid value of parameter \"%s\"", new Object[]{ "InfoType" });
			return;
		}
		if (groupFlag > 0) {
			selectedSignatures.clearElements();
			selectedTimestamps.clearElements();
			activeSignatures = selectedSignatures;
			activeTimestamps = selectedTimestamps;
		}
		if ((infoType & 8) > 0) {
			selectByCommonName("");
		}
		if ((infoType & 4) > 0) {
			selectReferencesByName("");
		}
		if (chainFlag > 0) {
			selectedCerts.clearElements();
			activeCerts = selectedCerts;
		}
		if (certsFlag > 0) {
			selectedCerts.clearElements();
			activeCerts = selectedCerts;
		}
		if (crlsFlag > 0) {
			selectedCrls.clearElements();
			activeCrls = selectedCrls;
		}
		if (ocspsFlag > 0) {
			selectedOcsps.clearElements();
			activeOcsps = selectedOcsps;
		}
		if ((infoType & 0x1000) > 0) {
			selectedCerts.clearElements();
			activeCerts = selectedCerts;
		}
		if ((infoType & 0x2000) > 0) {
			selectedCrls.clearElements();
			activeCrls = selectedCrls;
		}
		if ((infoType & 0x4000) > 0) {
			selectedOcsps.clearElements();
			activeOcsps = selectedOcsps;
		}
		return;
	}
	// The label is tried, after normalising, as a signature name, then as newSignature's
	// policyName, then as a timestamp label. If none matches, an error is raised.
	String normalized = CodecUtils.normalizeLabel(label);
	int index = signatureList.indexOfName(normalized);
	SignatureConfig signature = index >= 0 ? signatureList.getEntry(index) : null;
	if (signature == null && SBStrUtils.stringEquals(normalized, newSignature.policyName)) {
		signature = newSignature;
	}
	if (signature != null) {
		if (entityFlag > 0) {
			selectedSignatures.clearElements();
			selectedTimestamps.clearElements();
			activeSignatures = selectedSignatures;
			activeTimestamps = selectedTimestamps;
			selectedSignatures.appendLocked(signature);
		}
		if (groupFlag > 0) {
			selectByLabel(signature.policyTag);
		}
		if ((infoType & 8) > 0) {
			selectByCommonName(CodecUtils.joinWithColon(signature.policyTag, signature.policyName));
		}
		if ((infoType & 4) > 0) {
			selectReferencesByName(CodecUtils.joinWithColon(signature.policyTag, signature.policyName));
		}
		if (chainFlag > 0) {
			// The chain starts at the signer's chainCerts index and can continue through the
			// certificates the signature's validation used.
			buildChainElements(signature.resultCode, signature.usedCertificates);
		}
		if (certsFlag > 0) {
			selectCertificates(signature.certIndices);
		}
		if (crlsFlag > 0) {
			selectCrls(signature.crlIndices);
		}
		if (ocspsFlag > 0) {
			selectOcsps(signature.ocspIndices);
		}
		if ((infoType & 0x1000) > 0) {
			activeCerts = signature.usedCertificates;
		}
		if ((infoType & 0x2000) > 0) {
			activeCrls = signature.usedCrls;
		}
		if ((infoType & 0x4000) > 0) {
			activeOcsps = signature.usedOcsps;
		}
		return;
	}
	int timestampIndex = timestamps.indexOfLabel(normalized);
	if (timestampIndex < 0) {
		ValueUtils.throwHexError(1048577, "Invalid entity label");
		return;
	}
	TimestampDetails reference = timestamps.getEntry(timestampIndex);
	if (entityFlag > 0) {
		selectedSignatures.clearElements();
		selectedTimestamps.clearElements();
		activeSignatures = selectedSignatures;
		activeTimestamps = selectedTimestamps;
		selectedTimestamps.appendLocked(reference);
	}
	if (groupFlag > 0) {
		selectByLabel(reference.policyTag);
	}
	if ((infoType & 8) > 0) {
		selectByCommonName(CodecUtils.joinWithColon(reference.policyTag, reference.policyName));
	}
	if ((infoType & 4) > 0) {
		selectReferencesByName(CodecUtils.joinWithColon(reference.policyTag, reference.policyName));
	}
	if (chainFlag > 0) {
		// A timestamp's signer index is in sequence, and its embedded certificate indices are in
		// bounds.
		buildChainElements(reference.sequence, reference.usedCertificates);
	}
	if (certsFlag > 0) {
		selectCertificates(reference.bounds);
	}
	if (crlsFlag > 0) {
		selectCrls(reference.crlIndices);
	}
	if (ocspsFlag > 0) {
		selectOcsps(reference.ocspIndices);
	}
	if ((infoType & 0x1000) > 0) {
		activeCerts = reference.usedCertificates;
	}
	if ((infoType & 0x2000) > 0) {
		activeCrls = reference.usedCrls;
	}
	if ((infoType & 0x4000) > 0) {
		activeOcsps = reference.usedOcsps;
	}
}

public final void setValidationMode(int mode) {
	validationMode = 1;
}

/**
 * The store is rebuilt from scratch. The pendingSpec certificate goes in first when includeSeed is
 * set, then everything in signatureCerts, whatever activeSignatureCerts currently points at.
 */
public final void refreshChainStorage(boolean includeSeed) {
	signatureCertStorage.clear();
	if (includeSeed && pendingSpec != null && pendingSpec.certificate != null) {
		signatureCertStorage.add(pendingSpec.certificate, true);
	}
	StorageCopyUtils.copyCertificates(signatureCerts, signatureCertStorage, false, false, true);
}

/**
 * The final fields must all be assigned before resetDefaults runs at the end, since it clears or
 * resets each of them. Each selection list is made read-only, and each active view starts at its
 * master list. chainCerts and selectedCerts come from field initializers, which run before this
 * body.
 */
public TimestampValidator(Object owner, Object context) {
	super(owner, context);
	selectedCerts.setReadOnly(true);
	activeCerts = chainCerts;
	crlEntries = new CrlStore();
	selectedCrls = new CrlStore();
	selectedCrls.setReadOnly(true);
	activeCrls = crlEntries;
	ocspEntries = new OcspResponseList();
	selectedOcsps = new OcspResponseList();
	selectedOcsps.setReadOnly(true);
	activeOcsps = ocspEntries;
	timestampCerts = new CertificateSpecList();
	activeTimestampCerts = timestampCerts;
	validatedCerts = new CertificateSpecList();
	clientCertStorage = new TElMemoryCertStorage(null);
	connectionSettings = new ConnectionSettings();
	pendingSpec = null;
	signatureCerts = new CertificateSpecList();
	activeSignatureCerts = signatureCerts;
	signatureCertStorage = new TElMemoryCertStorage(null);
	certificateInfo = new ProxySettingsData();
	networkSettings = new NetworkSettings();
	sslConfig = new SslConfigBase();
	protocolSettings = new ExternalCryptoData();
	signatureList = createSignatureList();
	selectedSignatures = createSignatureList();
	selectedSignatures.setReadOnly(true);
	activeSignatures = signatureList;
	timestamps = new TimestampDetailsList();
	selectedTimestamps = new TimestampDetailsList();
	selectedTimestamps.setReadOnly(true);
	activeTimestamps = timestamps;
	resetDefaults();
	RetrieverRegistry.getInstance().ensureInitialized();
}

// lets checked exceptions pass through methods that do not declare them
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	// The unchecked cast is erased at run time, so any Throwable, checked or not, is thrown as it
	// is. The RuntimeException return type lets callers write "throw rethrow(t)", which tells the
	// compiler that path ends.
	throw (T) thrown;
}
}
