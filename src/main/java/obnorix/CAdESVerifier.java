package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import app.signing.CadesVerifier;
import app.signing.CertificateSpecList;
import app.signing.ChildList;
import app.signing.CrlStore;
import app.signing.ErrorUtils;
import app.signing.LicenseChecker;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.SignEventsExt;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

public class CAdESVerifier implements Serializable, SignEventsExt, SupercoreListener{
	public CAdESVerifier() {
		this(null, null);
	}

	public CAdESVerifier(Context c) {
		this(c, null);
	}

	public CAdESVerifier(String licenseKey) {
		this(null, licenseKey);
	}

	public CAdESVerifier(Context context, String licenseKey) {
		this.context = context;
		this.runtimeLicense = licenseKey;
		// The endpoint is connected and given the key before the native library is loaded. A null
		// key from the shorter constructors is passed through as is.
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
		try {
			// A load failure is ignored here; the constructor still goes on to build the engine.
			JNIExtractor.loadLib();
		} catch (Exception e) {
		}

		try {
			lock = new Object();
			// The engine receives this instance as its event sink, so the fire* methods below are
			// invoked by the engine during open, verify and the other operations.
			engine = new CadesVerifier(this, lock);
			// default property values
			engine.initAutoValidateSignatures(true);
			engine.initCertificateStores();
			engine.initDataFile("");
			engine.initDataIsHash(false);
			engine.initDetached(false);
			engine.initContentOptions();
			engine.initSecurityOptions();
			engine.initInputFile("");
			engine.initKnownStores();
			engine.initOutputFile("");
			engine.initProfile("");
			// The default revocation check of 1 equals crcAuto.
			engine.initRevocationCheck(1);
			// An empty string leaves the validation moment unset. getValidationMoment formats
			// whatever the engine holds.
			engine.initValidationMoment("");
		} catch (OperationException e) {

		}
	}

	/**
	 * Closes the component.
	 * @param abort Set to TRUE to abort the operation; otherwise set to FALSE.
	 */
	public void close(boolean abort) {
		try {
			try {
				// The license is checked once, lazily, on the first operation and not in the
				// constructor. If the check throws, runtimeChecked stays false, so the next call
				// checks again.
				if (!runtimeChecked) {
					checkRuntimeLicense();
					runtimeChecked = true;
					NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
				}

				try {
					engine.close(abort);
				} catch (OperationException e) {
					throw e;
				} catch (Exception e) {
					// fail always throws
					ErrorUtils.fail(e, "Operation failed");
					// This line is never reached because fail always throws. It tells the compiler
					// the catch block cannot fall through.
					throw null;
				}
			}
			catch (OperationException e) {
				throw new ObnoRixException(e);
			}
		} catch (Throwable t) {
			// The ObnoRixException from the inner catch is rethrown here unchanged through
			// sneakyThrow, so close() can raise it without declaring it. Errors and runtime
			// exceptions pass through the same way.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Fires when a chain element needs to be downloaded.
	 * The element URL is known to the component, and it is firing event now, letting user intercept the download procedure.
	 * @param kind One of supported chain element kinds.
	 * @param certRDN Certificate subject, as RDN.
	 * @param CACertRDN Issuer certificate subject, as RDN.
	 * @param location Location URL.
	 * @param action Action to be taken.
	 */
	@Override
	public void fireChainElementDownload(int kind, String certRDN, String CACertRDN, String location, int[] action) {
		if (eventListener != null) { 
			CAdESVerifierChainElementDownloadEvent event = new CAdESVerifierChainElementDownloadEvent(this);
			event.kind = kind;
			event.certRDN = certRDN;
			event.CACertRDN = CACertRDN;
			event.location = location;
			// Out parameters are one-element arrays. The caller's value is copied into the event,
			// the handler may change it, and it is written back after the try.
			event.action = action[0];
			try { 
				eventListener.chainElementDownload(event); 
			} catch (Throwable t) { 
				// A failing handler is reported to the same listener's error handler first, then
				// passed to the engine. If the error handler throws in turn, that exception
				// escapes and handleEventError is not reached.
				OperationException e = new OperationException(t, "An unhandled error occurred in the ChainElementDownload event handler: " + t.getMessage());
 
				{
					CAdESVerifierErrorEvent errorEvent = new CAdESVerifierErrorEvent(this);
					errorEvent.errorCode = e.errorCode;
					errorEvent.description = e.getMessage();

					eventListener.error(errorEvent);
				}

				engine.handleEventError(e);

			} 
			// This runs after the catch as well, so a value set before a handler threw is kept.
			// The exception is when handleEventError or the error handler throws.
			action[0] = event.action; 
		}
	}

	/**
	 * Fires when the missing chain element is needed.
	 * Details of the necessary chain element can be retrieved from Kind, CertRDN, and CACertRDN arguments.
	 * @param kind One of supported chain element kinds.
	 * @param certRDN Certificate subject, as RDN.
	 * @param CACertRDN Issuer certificate subject, as RDN.
	 */
	@Override
	public void fireChainElementNeeded(int kind, String certRDN, String CACertRDN) {
		if (eventListener != null) { 
			CAdESVerifierChainElementNeededEvent event = new CAdESVerifierChainElementNeededEvent(this);
			event.kind = kind;
			event.certRDN = certRDN;
			event.CACertRDN = CACertRDN;
			try { 
				eventListener.chainElementNeeded(event); 
			} catch (Throwable t) { 
				OperationException e = new OperationException(t, "An unhandled error occurred in the ChainElementNeeded event handler: " + t.getMessage());
 
				{
					CAdESVerifierErrorEvent errorEvent = new CAdESVerifierErrorEvent(this);
					errorEvent.errorCode = e.errorCode;
					errorEvent.description = e.getMessage();

					eventListener.error(errorEvent);
				}

				engine.handleEventError(e);

			}  
		}
	}

	/**
	 * Fires when a chain of certificates has been validated.
	 * Use this event to inspect the individual chain validation results.
	 * @param index Contains the index of the signature or timestamp.
	 * @param entityLabel Label/display string of this entity.
	 * @param subjectRDN Subject RDN of the certificate.
	 * @param validationResult Validation result.
	 * @param validationDetails Validation log details.
	 * @param cancel If set to True, the validation will be stopped.
	 */
	@Override
	public void fireChainValidated(int index, String entityLabel, String subjectRDN, int validationResult, int validationDetails, boolean[] cancel) {
		if (eventListener != null) { 
			CAdESVerifierChainValidatedEvent event = new CAdESVerifierChainValidatedEvent(this);
			event.index = index;
			event.entityLabel = entityLabel;
			event.subjectRDN = subjectRDN;
			event.validationResult = validationResult;
			event.validationDetails = validationDetails;
			event.cancel = cancel[0];
			try { 
				eventListener.chainValidated(event); 
			} catch (Throwable t) { 
				OperationException e = new OperationException(t, "An unhandled error occurred in the ChainValidated event handler: " + t.getMessage());
 
				{
					CAdESVerifierErrorEvent errorEvent = new CAdESVerifierErrorEvent(this);
					errorEvent.errorCode = e.errorCode;
					errorEvent.description = e.getMessage();

					eventListener.error(errorEvent);
				}

				engine.handleEventError(e);

			} 
			cancel[0] = event.cancel; 
		}
	}

	/**
	 * Fires when there is progress in chain validation.
	 * Use this event to inspect the individual chain validation results and potentially abort the validation process.
	 * @param eventKind Type of the event.
	 * @param certRDN Subject RDN of the certificate being processed.
	 * @param CACertRDN Subject RDN of the certificate's issuer.
	 * @param action Selected action.
	 */
	@Override
	public void fireChainValidationProgress(String eventKind, String certRDN, String CACertRDN, int[] action) {
		if (eventListener != null) { 
			CAdESVerifierChainValidationProgressEvent event = new CAdESVerifierChainValidationProgressEvent(this);
			event.eventKind = eventKind;
			event.certRDN = certRDN;
			event.CACertRDN = CACertRDN;
			event.action = action[0];
			try { 
				eventListener.chainValidationProgress(event); 
			} catch (Throwable t) { 
				OperationException e = new OperationException(t, "An unhandled error occurred in the ChainValidationProgress event handler: " + t.getMessage());
 
				{
					CAdESVerifierErrorEvent errorEvent = new CAdESVerifierErrorEvent(this);
					errorEvent.errorCode = e.errorCode;
					errorEvent.description = e.getMessage();

					eventListener.error(errorEvent);
				}

				engine.handleEventError(e);

			} 
			action[0] = event.action; 
		}
	}

	/**
	 * Fires when information regarding an error condition is available.
	 * @param errorCode Error code.
	 * @param description Error message.
	 */
	@Override
	public void fireError(int errorCode, String description) {
		if (eventListener != null) { 
			CAdESVerifierErrorEvent event = new CAdESVerifierErrorEvent(this);
			event.errorCode = errorCode;
			event.description = description;
			try { 
				eventListener.error(event); 
			} catch (Throwable t) { 
				// This path does not route the failure back to eventListener.error, which would
				// call the failing handler again. It goes straight to the engine.
				OperationException e = new OperationException(t, "An unhandled error occurred in the Error event handler: " + t.getMessage());
 
				engine.handleEventError(e);
 
			}  
		}
	}

	/**
	 * Fires when a certificate, CRL or OCSP are loaded to their respective internal stores.
	 * @param cancel Set to True to cancel the processing of any later objects.
	 */
	@Override
	public void fireLoaded(boolean[] cancel) {
		if (eventListener != null) { 
			CAdESVerifierLoadedEvent event = new CAdESVerifierLoadedEvent(this);
			event.cancel = cancel[0];
			try { 
				eventListener.loaded(event); 
			} catch (Throwable t) { 
				OperationException e = new OperationException(t, "An unhandled error occurred in the Loaded event handler: " + t.getMessage());
 
				{
					CAdESVerifierErrorEvent errorEvent = new CAdESVerifierErrorEvent(this);
					errorEvent.errorCode = e.errorCode;
					errorEvent.description = e.getMessage();

					eventListener.error(errorEvent);
				}

				engine.handleEventError(e);

			} 
			cancel[0] = event.cancel; 
		}
	}

	/**
	 * Reports a notification from the component.
	 * @param eventID Notification type.
	 * @param eventParam Notification parameter.
	 */
	@Override
	public void fireNotification(String eventID, String eventParam) {
		if (eventListener != null) { 
			CAdESVerifierNotificationEvent event = new CAdESVerifierNotificationEvent(this);
			event.eventID = eventID;
			event.eventParam = eventParam;
			try { 
				eventListener.notification(event); 
			} catch (Throwable t) { 
				OperationException e = new OperationException(t, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
 
				{
					CAdESVerifierErrorEvent errorEvent = new CAdESVerifierErrorEvent(this);
					errorEvent.errorCode = e.errorCode;
					errorEvent.description = e.getMessage();

					eventListener.error(errorEvent);
				}

				engine.handleEventError(e);

			}  
		}
	}

	/**
	 * Fires when a signature has been found.
	 * Use this event to inspect and control the preferred validation methods.
	 * @param index Contains the index of the signature or timestamp.
	 * @param entityLabel Label/display string of this entity.
	 * @param issuerRDN Signer certificate issuer RDN.
	 * @param serialNumber Signer certificate serial number.
	 * @param subjectKeyID Signer certificate subject key ID.
	 * @param certFound True if the signer's certificate has been found.
	 * @param validateSignature Set to False to omit the signature validation.
	 * @param validateChain Set to False to omit validating the chain of certificates.
	 */
	@Override
	public void fireSignatureFound(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain) {
		if (eventListener != null) { 
			CAdESVerifierSignatureFoundEvent event = new CAdESVerifierSignatureFoundEvent(this);
			event.index = index;
			event.entityLabel = entityLabel;
			event.issuerRDN = issuerRDN;
			event.serialNumber = serialNumber;
			event.subjectKeyID = subjectKeyID;
			event.certFound = certFound;
			event.validateSignature = validateSignature[0];
			event.validateChain = validateChain[0];
			try { 
				eventListener.signatureFound(event); 
			} catch (Throwable t) { 
				OperationException e = new OperationException(t, "An unhandled error occurred in the SignatureFound event handler: " + t.getMessage());
 
				{
					CAdESVerifierErrorEvent errorEvent = new CAdESVerifierErrorEvent(this);
					errorEvent.errorCode = e.errorCode;
					errorEvent.description = e.getMessage();

					eventListener.error(errorEvent);
				}

				engine.handleEventError(e);

			} 
			validateSignature[0] = event.validateSignature; 
			validateChain[0] = event.validateChain; 
		}
	}

	/**
	 * Fires when the signature has been validated.
	 * Use this event to inspect the signature validation results for each signature individually.
	 * @param index Contains the index of the signature or timestamp.
	 * @param entityLabel Label/display string of this entity.
	 * @param issuerRDN Signer certificate issuer RDN.
	 * @param serialNumber Signer certificate serial number.
	 * @param subjectKeyID Signer certificate subject key ID.
	 * @param validationResult Signature validation result.
	 * @param cancel Set to True to stop the validation.
	 */
	@Override
	public void fireSignatureValidated(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult, boolean[] cancel) {
		if (eventListener != null) { 
			CAdESVerifierSignatureValidatedEvent event = new CAdESVerifierSignatureValidatedEvent(this);
			event.index = index;
			event.entityLabel = entityLabel;
			event.issuerRDN = issuerRDN;
			event.serialNumber = serialNumber;
			event.subjectKeyID = subjectKeyID;
			event.validationResult = validationResult;
			event.cancel = cancel[0];
			try { 
				eventListener.signatureValidated(event); 
			} catch (Throwable t) { 
				OperationException e = new OperationException(t, "An unhandled error occurred in the SignatureValidated event handler: " + t.getMessage());
 
				{
					CAdESVerifierErrorEvent errorEvent = new CAdESVerifierErrorEvent(this);
					errorEvent.errorCode = e.errorCode;
					errorEvent.description = e.getMessage();

					eventListener.error(errorEvent);
				}

				engine.handleEventError(e);

			} 
			cancel[0] = event.cancel; 
		}
	}

	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if (eventListener != null) {  
			CAdESVerifierSupercoreInterceptEvent event = new CAdESVerifierSupercoreInterceptEvent(this);
			event.opId = opId;
			event.id = id;
			event.obj = obj;
			try {  
				eventListener.supercoreIntercept(event);  
			} catch (Throwable t) {  
				OperationException e = new OperationException(t, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());  
				{
					CAdESVerifierErrorEvent errorEvent = new CAdESVerifierErrorEvent(this);
					errorEvent.errorCode = e.errorCode;
					errorEvent.description = e.getMessage();
					eventListener.error(errorEvent);
				} 
				engine.handleEventError(e); 
			}   
		}
	}

	/**
	 * Fires when a client certificate is needed for a TLS connection.
	 * @param host The host name.
	 * @param CANames The names of the accepted certificate authorities.
	 */
	@Override
	public void fireTLSCertNeeded(String host, String CANames) {
		if (eventListener != null) { 
			CAdESVerifierTLSCertNeededEvent event = new CAdESVerifierTLSCertNeededEvent(this);
			event.host = host;
			event.CANames = CANames;
			try { 
				eventListener.TLSCertNeeded(event); 
			} catch (Throwable t) { 
				OperationException e = new OperationException(t, "An unhandled error occurred in the TLSCertNeeded event handler: " + t.getMessage());
 
				{
					CAdESVerifierErrorEvent errorEvent = new CAdESVerifierErrorEvent(this);
					errorEvent.errorCode = e.errorCode;
					errorEvent.description = e.getMessage();

					eventListener.error(errorEvent);
				}

				engine.handleEventError(e);

			}  
		}
	}

	/**
	 * Fires when the server certificate of a TLS connection is to be validated.
	 * @param serverHost The server host name.
	 * @param serverIP The server IP address.
	 * @param accept Set to True to accept the certificate.
	 */
	@Override
	public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
		if (eventListener != null) { 
			CAdESVerifierTLSCertValidateEvent event = new CAdESVerifierTLSCertValidateEvent(this);
			event.serverHost = serverHost;
			event.serverIP = serverIP;
			event.accept = accept[0];
			try { 
				eventListener.TLSCertValidate(event); 
			} catch (Throwable t) { 
				OperationException e = new OperationException(t, "An unhandled error occurred in the TLSCertValidate event handler: " + t.getMessage());
 
				{
					CAdESVerifierErrorEvent errorEvent = new CAdESVerifierErrorEvent(this);
					errorEvent.errorCode = e.errorCode;
					errorEvent.description = e.getMessage();

					eventListener.error(errorEvent);
				}

				engine.handleEventError(e);

			} 
			accept[0] = event.accept; 
		}
	}

	/**
	 * Fires when a TLS connection has been established.
	 * @param host The host name.
	 * @param version The TLS version.
	 * @param ciphersuite The cipher suite.
	 * @param connectionId The connection identifier.
	 * @param abort Set to True to abort the connection.
	 */
	@Override
	public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
		if (eventListener != null) { 
			CAdESVerifierTLSEstablishedEvent event = new CAdESVerifierTLSEstablishedEvent(this);
			event.host = host;
			event.version = version;
			event.ciphersuite = ciphersuite;
			event.connectionId = connectionId;
			event.abort = abort[0];
			try { 
				eventListener.TLSEstablished(event); 
			} catch (Throwable t) { 
				OperationException e = new OperationException(t, "An unhandled error occurred in the TLSEstablished event handler: " + t.getMessage());
 
				{
					CAdESVerifierErrorEvent errorEvent = new CAdESVerifierErrorEvent(this);
					errorEvent.errorCode = e.errorCode;
					errorEvent.description = e.getMessage();

					eventListener.error(errorEvent);
				}

				engine.handleEventError(e);

			} 
			abort[0] = event.abort; 
		}
	}

	/**
	 * Fires when a TLS handshake starts.
	 * @param host The host name.
	 * @param abort Set to True to abort the handshake.
	 */
	@Override
	public void fireTLSHandshake(String host, boolean[] abort) {
		if (eventListener != null) { 
			CAdESVerifierTLSHandshakeEvent event = new CAdESVerifierTLSHandshakeEvent(this);
			event.host = host;
			event.abort = abort[0];
			try { 
				eventListener.TLSHandshake(event); 
			} catch (Throwable t) { 
				OperationException e = new OperationException(t, "An unhandled error occurred in the TLSHandshake event handler: " + t.getMessage());
 
				{
					CAdESVerifierErrorEvent errorEvent = new CAdESVerifierErrorEvent(this);
					errorEvent.errorCode = e.errorCode;
					errorEvent.description = e.getMessage();

					eventListener.error(errorEvent);
				}

				engine.handleEventError(e);

			} 
			abort[0] = event.abort; 
		}
	}

	/**
	 * Fires when a TLS connection is shut down.
	 * @param host The host name.
	 */
	@Override
	public void fireTLSShutdown(String host) {
		if (eventListener != null) { 
			CAdESVerifierTLSShutdownEvent event = new CAdESVerifierTLSShutdownEvent(this);
			event.host = host;
			try { 
				eventListener.TLSShutdown(event); 
			} catch (Throwable t) { 
				OperationException e = new OperationException(t, "An unhandled error occurred in the TLSShutdown event handler: " + t.getMessage());
 
				{
					CAdESVerifierErrorEvent errorEvent = new CAdESVerifierErrorEvent(this);
					errorEvent.errorCode = e.errorCode;
					errorEvent.description = e.getMessage();

					eventListener.error(errorEvent);
				}

				engine.handleEventError(e);

			}  
		}
	}

	/**
	 * Fires when a timestamp has been found.
	 * @param index Contains the index of the signature or timestamp.
	 * @param entityLabel Label/display string of this entity.
	 * @param issuerRDN Issuer certificate RDN.
	 * @param serialNumber Certificate serial number.
	 * @param subjectKeyID Certificate subject key ID.
	 * @param certFound True if the issuer's certificate has been found.
	 * @param validateTimestamp Set to False to omit the timestamp validation.
	 * @param validateChain Set to False to omit validating the chain of certificates.
	 */
	@Override
	public void fireTimestampFound(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain) {
		if (eventListener != null) { 
			CAdESVerifierTimestampFoundEvent event = new CAdESVerifierTimestampFoundEvent(this);
			event.index = index;
			event.entityLabel = entityLabel;
			event.issuerRDN = issuerRDN;
			event.serialNumber = serialNumber;
			event.subjectKeyID = subjectKeyID;
			event.certFound = certFound;
			event.validateTimestamp = validateTimestamp[0];
			event.validateChain = validateChain[0];
			try { 
				eventListener.timestampFound(event); 
			} catch (Throwable t) { 
				OperationException e = new OperationException(t, "An unhandled error occurred in the TimestampFound event handler: " + t.getMessage());
 
				{
					CAdESVerifierErrorEvent errorEvent = new CAdESVerifierErrorEvent(this);
					errorEvent.errorCode = e.errorCode;
					errorEvent.description = e.getMessage();

					eventListener.error(errorEvent);
				}

				engine.handleEventError(e);

			} 
			validateTimestamp[0] = event.validateTimestamp; 
			validateChain[0] = event.validateChain; 
		}
	}

	/**
	 * Fires when a timestamp has been validated.
	 * Use this event to inspect the timestamp validation results for each timestamp individually.
	 * @param index Contains the index of the signature or timestamp.
	 * @param entityLabel Label/display string of this entity.
	 * @param issuerRDN Issuer certificate RDN.
	 * @param serialNumber Certificate serial number.
	 * @param subjectKeyID Certificate subject key ID.
	 * @param time Timestamp time.
	 * @param validationResult Timestamp validation result.
	 * @param chainValidationResult Timestamp signature chain validation result.
	 * @param chainValidationDetails Timestamp signature chain validation log details.
	 * @param cancel Set to True to stop the timestamp validation.
	 */
	@Override
	public void fireTimestampValidated(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails, boolean[] cancel) {
		if (eventListener != null) { 
			CAdESVerifierTimestampValidatedEvent event = new CAdESVerifierTimestampValidatedEvent(this);
			event.index = index;
			event.entityLabel = entityLabel;
			event.issuerRDN = issuerRDN;
			event.serialNumber = serialNumber;
			event.subjectKeyID = subjectKeyID;
			event.time = time;
			event.validationResult = validationResult;
			event.chainValidationResult = chainValidationResult;
			event.chainValidationDetails = chainValidationDetails;
			event.cancel = cancel[0];
			try { 
				eventListener.timestampValidated(event); 
			} catch (Throwable t) { 
				OperationException e = new OperationException(t, "An unhandled error occurred in the TimestampValidated event handler: " + t.getMessage());
 
				{
					CAdESVerifierErrorEvent errorEvent = new CAdESVerifierErrorEvent(this);
					errorEvent.errorCode = e.errorCode;
					errorEvent.description = e.getMessage();

					eventListener.error(errorEvent);
				}

				engine.handleEventError(e);

			} 
			cancel[0] = event.cancel; 
		}
	}

	/**
	 * A collection of blocked certs.
	 */
	public CertificateList getBlockedCertificates() {
		// The lists built with false (blocked, known, trusted, TLS client chain) are the ones that
		// also have setters below. The lists built with true hold results the engine fills in.
		return new CertificateList(engine.blockedCertificates, false);
	}

	/**
	 * A collection of CRLs.
	 */
	public CRLList getCRLs() {
		return new CRLList(engine.crls, true);
	}

	/**
	 * A collection of certs.
	 */
	public CertificateList getCertificates() {
		return new CertificateList(engine.certificates, true);
	}

	/**
	 * Holds the data as byte array.
	 */
	public byte[] getDataBytes() {
		// The engine's field is returned here without a copy.
		return engine.dataBytes;
	}

	/**
	 * Holds the path of the data.
	 */
	public String getDataFile() {
		return engine.dataFile;
	}

	/**
	 * Holds the data as a stream.
	 */
	public InputStream getDataStream() {
		return engine.dataStream;
	}

	/**
	 * Holds the input as byte array.
	 */
	public byte[] getInputBytes() {
		return engine.inputBytes;
	}

	/**
	 * Holds the path of the input file.
	 */
	public String getInputFile() {
		return engine.inputFile;
	}

	/**
	 * Holds the input as a stream.
	 */
	public InputStream getInputStream() {
		return engine.inputStream;
	}

	/**
	 * A collection of known CRLs.
	 */
	public CRLList getKnownCRLs() {
		return new CRLList(engine.knownCRLs, false);
	}

	/**
	 * A collection of known certs.
	 */
	public CertificateList getKnownCertificates() {
		return new CertificateList(engine.knownCertificates, false);
	}

	/**
	 * A collection of known OCSPs.
	 */
	public OCSPResponseList getKnownOCSPs() {
		return new OCSPResponseList(engine.knownOCSPs, false);
	}

	/**
	 * A collection of OCSPs.
	 */
	public OCSPResponseList getOCSPs() {
		return new OCSPResponseList(engine.ocsps, true);
	}

	/**
	 * Holds the output as byte array.
	 */
	public byte[] getOutputBytes() {
		return engine.outputBytes;
	}

	/**
	 * Holds the path of the output file.
	 */
	public String getOutputFile() {
		return engine.outputFile;
	}

	/**
	 * Holds the output as a stream.
	 */
	public OutputStream getOutputStream() {
		return engine.outputStream;
	}

	/**
	 * The profile to be used.
	 */
	public String getProfile() {
		return engine.profile;
	}

	/**
	 * Manages the proxy server settings.
	 */
	public ProxySettings getProxy() {
		// A new wrapper is created on each call around the engine's object. The result is null
		// when the engine holds none.
		return (engine.proxy != null) ? new ProxySettings(engine.proxy) : null;
	}

	/**
	 * Defines the kind of revocation information to enforce when validating the signature.
	 */
	public int getRevocationCheck() {
		return engine.revocationCheck;
	}

	/**
	 * A collection of signatures found in the signed file.
	 */
	public CAdESSignatureList getSignatures() {
		// The engine's signature collection is cast to ChildList for this wrapper.
		return new CAdESSignatureList((ChildList) engine.signatures, true);
	}

	/**
	 * Contains signed signature attributes.
	 */
	public SignatureAttributeList getSignedAttributes() {
		return new SignatureAttributeList(engine.signedAttributes, true);
	}

	/**
	 * Holds socket connection-related parameters.
	 */
	public SocketSettings getSocketSettings() {
		return (engine.socketSettings != null) ? new SocketSettings(engine.socketSettings) : null;
	}

	/**
	 * Contains the TLS client certificate chain.
	 */
	public CertificateList getTLSClientChain() {
		return new CertificateList(engine.tlsClientChain, false);
	}

	/**
	 * Contains the server certificate chain received from the server.
	 */
	public CertificateList getTLSServerChain() {
		return new CertificateList(engine.tlsServerChain, true);
	}

	/**
	 * Manages the TLS settings used when connecting to a remote TLS-protected data source.
	 */
	public TLSSettings getTLSSettings() {
		return (engine.tlsSettings != null) ? new TLSSettings(engine.tlsSettings) : null;
	}

	/**
	 * A collection of Timestamps found in the signed file.
	 */
	public TimestampInfoList getTimestamps() {
		return new TimestampInfoList(engine.timestamps, true);
	}

	/**
	 * A collection of trusted certs.
	 */
	public CertificateList getTrustedCertificates() {
		return new CertificateList(engine.trustedCertificates, false);
	}

	/**
	 * Contains unsigned signature attributes.
	 */
	public SignatureAttributeList getUnsignedAttributes() {
		return new SignatureAttributeList(engine.unsignedAttributes, true);
	}

	/**
	 * Certificate validation moment.
	 */
	public String getValidationMoment() {
		// The stored value is formatted back to a string on every read.
		return ValueUtils.formatDateTime(engine.validationMoment);
	}

	/**
	 * Indicates whether all the signatures are valid.
	 */
	public boolean isAllSignaturesValid() {
		return engine.allSignaturesValid;
	}

	/**
	 * Determines whether the component should perform the signature validation automatically.
	 */
	public boolean isAutoValidateSignatures() {
		return engine.autoValidateSignatures;
	}

	/**
	 * Tells the library whether to validate trusted lists.
	 */
	public boolean isCheckTrustedLists() {
		return engine.checkTrustedLists;
	}

	/**
	 * Specifies whether DataBytes contains the data or a hash of the data.
	 */
	public boolean isDataIsHash() {
		return engine.dataIsHash;
	}

	/**
	 * Specifies if the signature is detached.
	 */
	public boolean isDetached() {
		return engine.detached;
	}

	/**
	 * Tells the component to extract the payload.
	 */
	public boolean isExtractContent() {
		return engine.extractContent;
	}

	/**
	 * A switch to enable the FIPS mode of operation.
	 */
	public boolean isFIPSMode() {
		return engine.fipsMode;
	}

	/**
	 * Whether to ignore chain validation errors.
	 */
	public boolean isIgnoreChainValidationErrors() {
		return engine.ignoreChainValidationErrors;
	}

	/**
	 * Offline mode switch.
	 */
	public boolean isOfflineMode() {
		return engine.offlineMode;
	}

	/**
	 * Opens the component for processing.
	 */
	public void open() {
		try {
			try {
				if (!runtimeChecked) {
					checkRuntimeLicense();
					runtimeChecked = true;
					NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
				}

				try {
					engine.open(false);
				} catch (OperationException e) {
					throw e;
				} catch (Exception e) {
					// fail always throws
					ErrorUtils.fail(e, "Operation failed");
					throw null;
				}
			}
			catch (OperationException e) {
				throw new ObnoRixException(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
     * Resets the component to its initial state.
     */
	public void reset() throws ClassNotFoundException, ObnoRixException {
		try {
			if (!runtimeChecked) {
				checkRuntimeLicense();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			// reset goes through the same one-time license check as the other operations before
			// reaching the engine.
			engine.reset();
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Determines whether the component should perform the signature validation automatically.
	 */
	public void setAutoValidateSignatures(boolean bAutoValidateSignatures) throws ObnoRixException {
		try {
			engine.autoValidateSignatures = bAutoValidateSignatures;
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Tells the library whether to validate trusted lists.
	 */
	public void setCheckTrustedLists(boolean bCheckTrustedLists) throws ObnoRixException {
		try {
			engine.checkTrustedLists = bCheckTrustedLists;
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Holds the data as byte array.
	 */
	public void setDataBytes(byte[] pDataBytes) throws ObnoRixException {
		try {
			// The array is cloned, so changes the caller makes afterwards do not reach the engine.
			// A null input stays null.
			byte[] copy = pDataBytes != null ? pDataBytes.clone() : null;
			engine.dataBytes = ValueUtils.toBytes(copy);
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Holds the path of the data.
	 */
	public void setDataFile(String sDataFile) throws ObnoRixException {
		try {
			engine.dataFile = sDataFile;
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Specifies whether DataBytes contains the data or a hash of the data.
	 */
	public void setDataIsHash(boolean bDataIsHash) throws ObnoRixException {
		try {
			engine.dataIsHash = bDataIsHash;
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Holds the data as a stream.
	 */
	public void setDataStream(InputStream pDataStream) throws ObnoRixException {
		try {
			engine.dataStream = pDataStream;
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Specifies if the signature is detached.
	 */
	public void setDetached(boolean bDetached) throws ObnoRixException {
		try {
			engine.detached = bDetached;
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Tells the component to extract the payload.
	 */
	public void setExtractContent(boolean bExtractContent) throws ObnoRixException {
		try {
			engine.extractContent = bExtractContent;
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * A switch to enable the FIPS mode of operation.
	 */
	public void setFIPSMode(boolean bFipsMode) throws ObnoRixException {
		try {
			engine.fipsMode = bFipsMode;
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Whether to ignore chain validation errors.
	 */
	public void setIgnoreChainValidationErrors(boolean bIgnoreChainValidationErrors) throws ObnoRixException {
		try {
			engine.ignoreChainValidationErrors = bIgnoreChainValidationErrors;
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Holds the input as byte array.
	 */
	public void setInputBytes(byte[] pInputBytes) throws ObnoRixException {
		try {
			// Cloned for the same reason as in setDataBytes; null is passed on as null.
			byte[] copy = pInputBytes != null ? pInputBytes.clone() : null;
			engine.inputBytes = ValueUtils.toBytes(copy);
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Holds the path of the input file.
	 */
	public void setInputFile(String sInputFile) throws ObnoRixException {
		try {
			engine.inputFile = sInputFile;
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Holds the input as a stream.
	 */
	public void setInputStream(InputStream pInputStream) throws ObnoRixException {
		try {
			engine.inputStream = pInputStream;
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Offline mode switch.
	 */
	public void setOfflineMode(boolean bOfflineMode) throws ObnoRixException {
		try {
			engine.offlineMode = bOfflineMode;
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Holds the path of the output file.
	 */
	public void setOutputFile(String sOutputFile) throws ObnoRixException {
		try {
			engine.outputFile = sOutputFile;
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Holds the output as a stream.
	 */
	public void setOutputStream(OutputStream pOutputStream) throws ObnoRixException {
		try {
			engine.outputStream = pOutputStream;
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * The profile to be used.
	 */
	public void setProfile(String sProfile) throws ObnoRixException {
		try {
			engine.profile = sProfile;
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Defines the kind of revocation information to enforce when validating the signature.
	 */
	public void setRevocationCheck(int iRevocationCheck) throws ObnoRixException {
		try {
			engine.revocationCheck = iRevocationCheck;
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Certificate validation moment.
	 */
	public void setValidationMoment(String value) throws ObnoRixException {
		try {
			// The string is parsed when it is set, not when it is used, so a malformed value is
			// rejected by this call.
			engine.validationMoment = ValueUtils.parseDateTime(value);
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Like close() and open(), this declares no checked exception yet can raise
	 * ObnoRixException through sneakyThrow.
	 */
	public void unsign(String outputFile) {
		try {
			try {
				if (!runtimeChecked) {
					checkRuntimeLicense();
					runtimeChecked = true;
					NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
				}

				try {
					// The output is cleared to an empty array before the call, so no earlier
					// result remains in outputBytes after this method throws.
					engine.outputBytes = ValueUtils.newBytes(0, (byte[]) null);
					engine.unsign();
					// the operation always ends in an error here
					ValueUtils.unsupported();
					throw null;
				} catch (OperationException e) {
					throw e;
				} catch (Exception e) {
					// fail always throws
					ErrorUtils.fail(e, "Operation failed");
					throw null;
				}
			}
			catch (OperationException e) {
				throw new ObnoRixException(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private transient String cachedLicense = null;					

	private CadesVerifier engine = null;

	private Object lock = null;
	
	/**
	 * The field is transient, so a deserialized instance fires no events until a listener is added
	 * again.
	 */
	private transient CAdESVerifierEventListener eventListener = null;
	/**
	 * These are the accepted values for setRevocationCheck; the constructor selects crcAuto.
	 */
	public static final int crcNone = 0; /* Revocation is not needed and will not be checked for. */

	public static final int crcAuto = 1; /* The component will try to do a reasonable revocation check. */

	public static final int crcAllCRL = 2; /* The component will try to find CRLs for all certs in chain. */

	public static final int crcAllOCSP = 3; /* The component will try to find OCSPs for all certs in chain. */

	public static final int crcAllCRLAndOCSP = 4; /* Revocation info will be sought for all certificates. */

	public static final int crcAnyCRL = 5; /* A CRL will be used and OCSP check will be skipped. */

	public static final int crcAnyOCSP = 6; /* An OCSP check will be used and CRL check will be skipped. */

	public static final int crcAnyCRLOrOCSP = 7; /* Either CRL or OCSP check will be used for every cert. */

	public static final int crcAnyOCSPOrCRL = 8; /* OCSP or CRL check will be used for every cert. */

	private Context context;

	/**
	 * Returns the about text.
	 */
	public String getAbout() { return AboutPropertyEditor.getAboutText(); };

	/**
	 * Returns the runtime license key, looking up the machine key if none is set.
	 */
	public String getRuntimeLicense() { 
		// A key set by the constructor or setter takes precedence. Only a null or empty key
		// triggers the machine-key lookup.
		if (runtimeLicense != null && runtimeLicense.length() > 0) 
			return runtimeLicense; 
		try { 
			// Lookup failures are swallowed. runtimeLicense keeps its earlier value, and the
			// method returns "" if that value is null.
			runtimeLicense = LicenseChecker.checkMachineKey(282, CAdESVerifier.class, new int[1]); 
		} catch(Exception e) {} 
		if (null != runtimeLicense) 
				NeoOuterLayerEndpoint.setRtk(runtimeLicense); 
		// Callers always get a non-null string.
		return runtimeLicense == null ? "" : runtimeLicense; 
	};

	/**
	 * The about text is read-only; the value is ignored.
	 */
	public void setAbout(String about) { };

	/**
	 * Sets the runtime license key; "-" clears it.
	 */
	public void setRuntimeLicense(String key) { 
		if (key != null && key.length() > 0) 
		{
			runtimeLicense = key; 
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		// "-" is non-empty, so the block above has already stored it and passed it to setRtk. This
		// block then replaces it with null and an empty key. A null or empty key changes nothing.
		if ("-".equals(key))
		{
			runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	};

	private void checkRuntimeLicense() {
		try {
			LicenseChecker.checkRuntimeKey(282, CAdESVerifier.class, this.runtimeLicense);
		} catch (RuntimeException e) {
			// The failure is logged on every path, including the one that shows the dialog and
			// continues.
			Log.e("ObnoRix 2024", e.getMessage());
			// Without a context every license failure propagates. With one, only messages
			// containing "code: N" or "code: O" propagate; any other failure shows the dialog and
			// lets the operation continue.
			if (this.context != null) { 
				if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) 
					throw e;  
				String body = "ObnoRix 2024 (CAdESVerifier component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example."; 
				// This must run inside the try, before the finally block nulls this.context,
				// because the dialog builder reads that field.
				showEvaluationDialog(body); 
				// This marks the check as done for the dialog path; callers set the same flag
				// again after a normal return.
				runtimeChecked = true; 
			} else throw e; 
			return; 
		} finally { this.context = null; }
    }

	private void showEvaluationDialog(String msg) {
		// On a thread with no Looper, such as a worker thread, one is prepared here and run until
		// OK is pressed, so the caller blocks on the dialog. On a thread that already has a
		// Looper, show() returns at once and the operation goes on while the dialog is open.
		final boolean needLooper = Looper.myLooper() == null;
		if (needLooper)
		{
		    Looper.prepare();
		}           

		final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);     
		// The Handler binds to this thread's Looper, which exists by now because of the prepare
		// above.
		final Handler handler = new Handler(); 
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
            		public void onClick(DialogInterface dialog, int which) {
                		switch(which) {
                			case DialogInterface.BUTTON_POSITIVE:
                    			// Only the Looper prepared by this method is quit; an existing
                    			// Looper of the calling thread is left running.
                    			if (needLooper) {
                        			Looper.myLooper().quitSafely();
                    			}
                    		break;
                		}
            		}
        	};

        	builder
            		.setMessage(msg)
            		.setCancelable(false)
            		.setPositiveButton("OK", clickListener);

        	// Without a looper on this thread, one is run here until the dialog is dismissed.
        	if (needLooper)
        	{
		    // show() is posted rather than called directly, so it runs only once Looper.loop below
		    // is dispatching messages.
		    handler.post(new Runnable() {
		        @Override
		        public void run() {  
		            builder.show();
		        }
		    });

		    Looper.loop(); // Wait until Looper.myLooper().quitSafely() is called.

		    Log.d("SSL", "Out of looper!");
		}
		else 
		    builder.show();
	}

	private boolean runtimeChecked = false;

	private String runtimeLicense;

	/**
	 * A collection of trusted certs.
	 */
	public void setTrustedCertificates(CertificateList certs) { engine.setTrustedCertificates(certs == null ? null : (CertificateSpecList) certs.toInternal()); }

	/**
	 * A collection of blocked certs.
	 */
	public void setBlockedCertificates(CertificateList certs) { engine.setBlockedCertificates(certs == null ? null : (CertificateSpecList) certs.toInternal()); }

	/**
	 * A collection of known CRLs.
	 */
	public void setKnownCRLs(CRLList crls) { engine.setKnownCRLs(crls == null ? null : (CrlStore) crls.toInternal()); }

	/**
	 * A collection of known certs.
	 */
	public void setKnownCertificates(CertificateList certs) { engine.setKnownCertificates(certs == null ? null : (CertificateSpecList) certs.toInternal()); }

	/**
	 * A collection of known OCSPs.
	 */
	public void setKnownOCSPs(OCSPResponseList responses) { engine.setKnownOCSPs(responses == null ? null : (OcspResponseList) responses.toInternal()); }

	/**
	 * Certificates from the client chain shall be passed here.
	 */
	public void setTLSClientChain(CertificateList certs) { engine.setTLSClientChain(certs == null ? null : (CertificateSpecList) certs.toInternal()); }

	/**
	 * Performs a revalidation of the signed entity.
	 * @param entity Signature or timestamp identifier.
	 */
	public void revalidate(String entity) throws ObnoRixException {
		try {
			if (!runtimeChecked) {
				checkRuntimeLicense();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			// The entity string names the signature or timestamp to validate again.
			engine.validateEntity(entity);
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Performs an additional action.
	 * @param action Action name.
	 * @param parameter Action parameter.
	 */
	public String doAction(String action, String parameter) throws ObnoRixException {
		try {
			if (!runtimeChecked) {
				checkRuntimeLicense();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			// The engine's result string is returned unchanged to the caller.
			return engine.doAction(action, parameter);
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Selects or deselects additional information within a signature or timestamp.
	 * @param entity Signature or timestamp identifier.
	 * @param informationType The type of information.
	 * @param selected True if information is selected. Otherwise false.
	 */
	public void selectInfo(String entity, int informationType, boolean selected) throws ObnoRixException {
		try {
			if (!runtimeChecked) {
				checkRuntimeLicense();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			// The engine takes the information type before the entity, which is the reverse of the
			// public parameter order.
			engine.selectInfo(informationType, entity, selected);
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Sets the component configuration string.
	 */
	public String config(String configurationString) throws ObnoRixException {
		try {
			if (!runtimeChecked) {
				checkRuntimeLicense();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			// The engine's answer to the configuration string is returned as is.
			return engine.config(configurationString);
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Validates the signature.
	 */
	public void verify() throws ObnoRixException {
		try {
			if (!runtimeChecked) {
				checkRuntimeLicense();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			// SignatureFound, ChainValidated and the other events arrive through the fire* methods
			// while this call runs.
			engine.verify();
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Sets the CAdESVerifierEventListener of this component.
	 */
	public synchronized void addCAdESVerifierEventListener(CAdESVerifierEventListener listener)
	{
		// There is a single listener slot. Adding a listener replaces any earlier one, and the
		// events go only to the last one added.
		this.eventListener = listener;
	}

	public synchronized void removeCAdESVerifierEventListener(CAdESVerifierEventListener listener)
	{
		// The argument is not compared; any call removes the current listener.
		this.eventListener = null;
	}

	public void dispose() throws ObnoRixException {
		try {
			// nothing is released here
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	@Override
	public void finalize() throws Throwable {
		try {
			this.dispose();
		} finally { super.finalize(); };
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at run time, so any Throwable, checked or not,
		// leaves this method unchanged. Callers infer T as RuntimeException, so they need no
		// throws clause. The RuntimeException return type is never produced; it only lets callers
		// write "throw sneakyThrow(t)" so the compiler sees the path end.
		throw (T) thrown;
	}
}
