/*
 * Verifies XAdES signatures by driving an XAdESVerifierAdapter engine that the constructor builds
 * and fills with defaults. Setters write engine fields or pass it unwrapped stores. Getters read
 * those fields or wrap engine lists in fresh list objects. Each operation method follows one
 * pattern: a one-time license check gated by the initialized flag, a push of the runtime key to
 * NeoOuterLayerEndpoint, then the engine call. While an operation runs, the engine calls the fire
 * methods, which copy their arguments into an event, run the listener, and write changed fields
 * back into the one-element arrays they received.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.a_2;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import app.signing.ProxySettingsData;
import app.signing.CertificateSpecList;
import app.signing.CrlStore;
import app.signing.ErrorUtils;
import app.signing.ExtendedListener;
import app.signing.LicenseChecker;
import app.signing.NetworkSettings;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.ProxySession;
import app.signing.SslConfigBase;
import app.signing.StringPair;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;
import app.signing.XAdESVerifierAdapter;

/**
 * Wraps XAdESVerifierAdapter. Properties map straight to engine fields. Operations first run a
 * lazy license check, then wrap any OperationException in ObnoRixException. The class is
 * also the engine's callback listener and relays each callback to the single registered
 * XAdESVerifierEventListener.
 */
public class XAdESVerifier implements Serializable, SupercoreListener, ExtendedListener {

	/**
	 * Revocation check modes stored by setRevocationCheck and read by getRevocationCheck; the
	 * constructor starts at 1, crcAuto. No code in this class checks that a value lies in the
	 * range 0 to 8.
	 */
	public static final int crcNone = 0; 
	public static final int crcAuto = 1; 
	public static final int crcAllCRL = 2; 
	public static final int crcAllOCSP = 3; 
	public static final int crcAllCRLAndOCSP = 4; 
	public static final int crcAnyCRL = 5; 
	public static final int crcAnyOCSP = 6; 
	public static final int crcAnyCRLOrOCSP = 7; 
	public static final int crcAnyOCSPOrCRL = 8; 
	/**
	 * Input data types for setDataType and getDataType; the constructor selects cxdtXML, value 0.
	 */
	public static final int cxdtXML = 0; 
	public static final int cxdtBinary = 1; 
	public static final int cxdtBase64 = 2; 

  /**
   * Transient, so it is left out of serialization and is null after deserialization.
   */
  private transient String cachedValue = null;

  /**
   * Built once in the constructor and never replaced; every getter, setter and operation
   * dereferences it without a null check of its own.
   */
  private XAdESVerifierAdapter engine = null;
  /**
   * Created in the constructor and handed to the adapter; this class never synchronizes on it
   * itself.
   */
  private Object lock = null;
  /**
   * Transient, so it is null after deserialization, and every fire method then does nothing until
   * a listener is added again.
   */
  private transient XAdESVerifierEventListener eventListener = null;
  /**
   * Stays false until an operation method gets through checkLicense; getters, setters and list
   * setters never read it, so configuration may come before the check.
   */
  private boolean initialized = false;

  /**
   * May be null. It is set by the constructor or setRuntimeLicense and filled on demand by
   * getRuntimeLicense, and it is sent to NeoOuterLayerEndpoint when it changes and on each
   * first-run check.
   */
  private String runtimeLicense;

	/**
	 * Asks LicenseChecker to validate runtimeLicense for this class. A failure with no context, or
	 * one whose message holds either of the two code markers, is rethrown and leaves initialized
	 * false. Any other failure, when a context exists, shows the notice dialog and the instance
	 * counts as initialized.
	 */
	private void checkLicense() {
		try {
			LicenseChecker.checkRuntimeKey(784, 
				XAdESVerifier.class,
				runtimeLicense);
		} catch (RuntimeException e) {
			Log.e("ObnoRix 2024", e.getMessage());

			// context is null unless the instance was built with an Android Context, so the
			// no-argument and String constructors rethrow every license failure.
			if ((context==null) || (e.getMessage().contains("code: N"))
				|| (e.getMessage().contains("code: O"))) {
				throw e;
			} else {
				showEvaluationMessage("ObnoRix 2024 (XAdESVerifier component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
			}
		} finally {
			// Runs on success and failure alike, so the context serves at most one dialog; after a
			// rethrown failure, the next operation retries the check with no context and rethrows
			// again.
			context = null;
		}
		// Reached only after the check passed or the notice was shown, because
		// showEvaluationMessage can block on a looper until OK is pressed.
		initialized = true;
	}

	public void addKnownNamespace(String prefix, String namespaceURI) throws ObnoRixException {
		try{
			// License gate shared by the operation methods: the first call runs checkLicense,
			// marks the instance initialized and re-sends the key, and later calls go straight to
			// the engine. A RuntimeException from checkLicense is not an OperationException, so it
			// passes through unwrapped and the gate runs again on the next call.
			if (!this.initialized) {
					this.checkLicense();
					this.initialized = true;
					// Sends the key as it stands now, which setRuntimeLicense may have changed
					// since the constructor sent its own copy.
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// Appends a new pair on each call; this method does not look for an existing entry
			// with the same prefix.
			engine.knownNamespaces.add(new StringPair(prefix, namespaceURI));
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	/**
	 * Passes doNotVerifyAll straight to the engine after the license gate; an OperationException
	 * comes back as ObnoRixException.
	 */
	public void close(boolean doNotVerifyAll) throws ObnoRixException {
		try{
			if (!this.initialized) {
					this.checkLicense();
					this.initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.close(doNotVerifyAll);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}
	
	/**
	 * Relays a download callback. action is an in/out slot: action[0] seeds e.action, and e.action
	 * is written back after the handler runs, even when the handler threw, so a value set before
	 * the throw still reaches the engine. With no listener, action[0] keeps the engine's value.
	 */
	@Override
	public void fireChainElementDownload(int kind, String certRDN, String CACertRDN, String location, int[] action) {
        if (eventListener != null) {
			XAdESVerifierChainElementDownloadEvent e = new XAdESVerifierChainElementDownloadEvent(this);
			
			e.kind = kind;
			e.certRDN = certRDN;
			e.CACertRDN = CACertRDN;
			e.location = location;
			e.action = action[0];
			
 			try {
				eventListener.chainElementDownload(e);
			} catch (Throwable te) {
				// A handler failure is wrapped with a message naming the event. It is reported to
				// the same listener as an error event that carries the wrapped code and message,
				// and then handed to the engine.
				OperationException ex = new OperationException(te, a_2.a(te, new StringBuilder("An unhandled error occurred in the ChainElementDownload event handler: ")));
 				XAdESVerifierErrorEvent e1 = new XAdESVerifierErrorEvent(this);
 				e1.errorCode = ex.code;
 				e1.description = ex.getMessage();
				// The error handler is called outside any try here, so if it throws too, that
				// exception leaves this method and both handleEventError and the write-back below
				// are skipped.
				eventListener.error(e1);
				engine.handleEventError(ex);
			}

			action[0] = e.action;
        }
	}	

	/**
	 * Relays a request for a missing chain element; no field is written back after the handler.
	 */
	@Override
	public void fireChainElementNeeded(int kind, String certRDN, String CACertRDN) {
        if (eventListener != null) {
			XAdESVerifierChainElementNeededEvent e = new XAdESVerifierChainElementNeededEvent(this);
			
			e.kind = kind;
			e.certRDN = certRDN;
			e.CACertRDN = CACertRDN;
			
 			try {
				eventListener.chainElementNeeded(e);
			} catch (Throwable te) {
				OperationException ex = new OperationException(te, a_2.a(te, new StringBuilder("An unhandled error occurred in the ChainElementNeeded event handler: ")));
 				XAdESVerifierErrorEvent e1 = new XAdESVerifierErrorEvent(this);
 				e1.errorCode = ex.code;
 				e1.description = ex.getMessage();
				eventListener.error(e1);
				engine.handleEventError(ex);
			}

        }
	}	

	/**
	 * Relays a chain element to be stored. URI[0] is in/out: it seeds e.URI, and whatever the
	 * handler leaves there is written back. body is passed by reference, not copied.
	 */
	@Override
	public void fireChainElementStore(int kind, byte[] body, String[] URI) {
        if (eventListener != null) {
			XAdESVerifierChainElementStoreEvent e = new XAdESVerifierChainElementStoreEvent(this);
			
			e.kind = kind;
			e.body = body;
			e.URI = URI[0];
			
 			try {
				eventListener.chainElementStore(e);
			} catch (Throwable te) {
				OperationException ex = new OperationException(te, a_2.a(te, new StringBuilder("An unhandled error occurred in the ChainElementStore event handler: ")));
 				XAdESVerifierErrorEvent e1 = new XAdESVerifierErrorEvent(this);
 				e1.errorCode = ex.code;
 				e1.description = ex.getMessage();
				eventListener.error(e1);
				engine.handleEventError(ex);
			}

			URI[0] = e.URI;
        }
	}	

	/**
	 * Relays one chain validation result; cancel[0] is in/out, so a handler that sets e.cancel to
	 * true returns true to the engine.
	 */
	@Override
	public void fireChainValidated(int index, String entityLabel, String subjectRDN, int validationResult, int validationDetails, boolean[] cancel) {
        if (eventListener != null) {
			XAdESVerifierChainValidatedEvent e = new XAdESVerifierChainValidatedEvent(this);
			
			e.index = index;
			e.entityLabel = entityLabel;
			e.subjectRDN = subjectRDN;
			e.validationResult = validationResult;
			e.validationDetails = validationDetails;
			e.cancel = cancel[0];
			
 			try {
				eventListener.chainValidated(e);
			} catch (Throwable te) {
				OperationException ex = new OperationException(te, a_2.a(te, new StringBuilder("An unhandled error occurred in the ChainValidated event handler: ")));
 				XAdESVerifierErrorEvent e1 = new XAdESVerifierErrorEvent(this);
 				e1.errorCode = ex.code;
 				e1.description = ex.getMessage();
				eventListener.error(e1);
				engine.handleEventError(ex);
			}

			cancel[0] = e.cancel;
        }
	}	

	/**
	 * Relays a chain validation step; action[0] round-trips through e.action as in the download
	 * callback.
	 */
	@Override
	public void fireChainValidationProgress(String eventKind, String certRDN, String CACertRDN, int[] action) {
        if (eventListener != null) {
			XAdESVerifierChainValidationProgressEvent e = new XAdESVerifierChainValidationProgressEvent(this);
			
			e.eventKind = eventKind;
			e.certRDN = certRDN;
			e.CACertRDN = CACertRDN;
			e.action = action[0];
			
 			try {
				eventListener.chainValidationProgress(e);
			} catch (Throwable te) {
				OperationException ex = new OperationException(te, a_2.a(te, new StringBuilder("An unhandled error occurred in the ChainValidationProgress event handler: ")));
 				XAdESVerifierErrorEvent e1 = new XAdESVerifierErrorEvent(this);
 				e1.errorCode = ex.code;
 				e1.description = ex.getMessage();
				eventListener.error(e1);
				engine.handleEventError(ex);
			}

			action[0] = e.action;
        }
	}	

	/**
	 * Relays the document-loaded callback; the handler may set e.cancel, which is copied back into
	 * cancel[0].
	 */
	@Override
	public void fireDocumentLoaded(boolean[] cancel) {
        if (eventListener != null) {
			XAdESVerifierDocumentLoadedEvent e = new XAdESVerifierDocumentLoadedEvent(this);
			e.cancel = cancel[0];
 			try {
				eventListener.documentLoaded(e);
			} catch (Throwable te) {
				OperationException ex = new OperationException(te, a_2.a(te, new StringBuilder("An unhandled error occurred in the DocumentLoaded event handler: ")));
 				XAdESVerifierErrorEvent e1 = new XAdESVerifierErrorEvent(this);
 				e1.errorCode = ex.code;
 				e1.description = ex.getMessage();
				eventListener.error(e1);
				engine.handleEventError(ex);
			}

			cancel[0] = e.cancel;
        }
	}	

	/**
	 * Relays an engine error. Unlike the other fire methods, its catch does not call
	 * listener.error again, so a throwing error handler reaches the engine only through
	 * handleEventError and cannot re-enter itself.
	 */
	@Override
	public void fireError(int errorCode, String description) {
        if (eventListener != null) {
			XAdESVerifierErrorEvent e = new XAdESVerifierErrorEvent(this);
			
			e.errorCode = errorCode;
			e.description = description;
			
 			try {
				eventListener.error(e);
			} catch (Throwable te) {
				OperationException ex = new OperationException(te, a_2.a(te, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
				engine.handleEventError(ex);
			}

        }
	}	

	/**
	 * Relays a notification made of an event ID and a parameter string; nothing is written back.
	 */
	@Override
	public void fireNotification(String eventID, String eventParam) {
        if (eventListener != null) {
			XAdESVerifierNotificationEvent e = new XAdESVerifierNotificationEvent(this);
			
			e.eventID = eventID;
			e.eventParam = eventParam;
			
 			try {
				eventListener.notification(e);
			} catch (Throwable te) {
				OperationException ex = new OperationException(te, a_2.a(te, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
 				XAdESVerifierErrorEvent e1 = new XAdESVerifierErrorEvent(this);
 				e1.errorCode = ex.code;
 				e1.description = ex.getMessage();
				eventListener.error(e1);
				engine.handleEventError(ex);
			}

        }
	}	

	/**
	 * Relays the outcome for one reference, including whether its digest matched; no field is read
	 * back.
	 */
	@Override
	public void fireReferenceValidated(int referenceIndex, String ID, String URI, String refType, boolean digestValid) {
        if (eventListener != null) {
			XAdESVerifierReferenceValidatedEvent e = new XAdESVerifierReferenceValidatedEvent(this);
			
			e.referenceIndex = referenceIndex;
			e.ID = ID;
			e.URI = URI;
			e.refType = refType;
			e.digestValid = digestValid;
			
 			try {
				eventListener.referenceValidated(e);
			} catch (Throwable te) {
				OperationException ex = new OperationException(te, a_2.a(te, new StringBuilder("An unhandled error occurred in the ReferenceValidated event handler: ")));
 				XAdESVerifierErrorEvent e1 = new XAdESVerifierErrorEvent(this);
 				e1.errorCode = ex.code;
 				e1.description = ex.getMessage();
				eventListener.error(e1);
				engine.handleEventError(ex);
			}

        }
	}	

	/**
	 * Relays a reference resolution request; no field of the event is read back after the handler
	 * returns.
	 */
	@Override
	public void fireResolveReference(int referenceIndex, String URI) {
        if (eventListener != null) {
			XAdESVerifierResolveReferenceEvent e = new XAdESVerifierResolveReferenceEvent(this);
			
			e.referenceIndex = referenceIndex;
			e.URI = URI;
			
 			try {
				eventListener.resolveReference(e);
			} catch (Throwable te) {
				OperationException ex = new OperationException(te, a_2.a(te, new StringBuilder("An unhandled error occurred in the ResolveReference event handler: ")));
 				XAdESVerifierErrorEvent e1 = new XAdESVerifierErrorEvent(this);
 				e1.errorCode = ex.code;
 				e1.description = ex.getMessage();
				eventListener.error(e1);
				engine.handleEventError(ex);
			}

        }
	}	

	/**
	 * Relays a found signature. Two in/out flags travel through e.validateSignature and
	 * e.validateChain; for example, a handler that sets e.validateChain to false makes
	 * validateChain[0] false when this method returns.
	 */
	@Override
	public void fireSignatureFound(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain) {
        if (eventListener != null) {
			XAdESVerifierSignatureFoundEvent e = new XAdESVerifierSignatureFoundEvent(this);
			
			e.index = index;
			e.entityLabel = entityLabel;
			e.issuerRDN = issuerRDN;
			e.serialNumber = serialNumber;
			e.subjectKeyID = subjectKeyID;
			e.certFound = certFound;
			e.validateSignature = validateSignature[0];
			e.validateChain = validateChain[0];
			
 			try {
				eventListener.signatureFound(e);
			} catch (Throwable te) {
				OperationException ex = new OperationException(te, a_2.a(te, new StringBuilder("An unhandled error occurred in the SignatureFound event handler: ")));
 				XAdESVerifierErrorEvent e1 = new XAdESVerifierErrorEvent(this);
 				e1.errorCode = ex.code;
 				e1.description = ex.getMessage();
				eventListener.error(e1);
				engine.handleEventError(ex);
			}

			validateSignature[0] = e.validateSignature;
			validateChain[0] = e.validateChain;
        }
	}	

	/**
	 * Relays a signature validation result; cancel[0] round-trips through e.cancel.
	 */
	@Override
	public void fireSignatureValidated(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult, boolean[] cancel) {
        if (eventListener != null) {
			XAdESVerifierSignatureValidatedEvent e = new XAdESVerifierSignatureValidatedEvent(this);
			
			e.index = index;
			e.entityLabel = entityLabel;
			e.issuerRDN = issuerRDN;
			e.serialNumber = serialNumber;
			e.subjectKeyID = subjectKeyID;
			e.validationResult = validationResult;
			e.cancel = cancel[0];
			
 			try {
				eventListener.signatureValidated(e);
			} catch (Throwable te) {
				OperationException ex = new OperationException(te, a_2.a(te, new StringBuilder("An unhandled error occurred in the SignatureValidated event handler: ")));
 				XAdESVerifierErrorEvent e1 = new XAdESVerifierErrorEvent(this);
 				e1.errorCode = ex.code;
 				e1.description = ex.getMessage();
				eventListener.error(e1);
				engine.handleEventError(ex);
			}

			cancel[0] = e.cancel;
        }
	}	

	/**
	 * Relays an intercept callback; the arguments land under other names: argID in opId, argText
	 * in id and argData in obj.
	 */
	@Override
	public void fireSupercoreIntercept(int argID, String argText, Object argData) {
        if (eventListener != null) {
			XAdESVerifierSupercoreInterceptEvent e = new XAdESVerifierSupercoreInterceptEvent(this);
			
			e.opId = argID;
			e.id = argText;
			e.obj = argData;
			
 			try {
				eventListener.supercoreIntercept(e);
			} catch (Throwable te) {
				OperationException ex = new OperationException(te, a_2.a(te, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
 				XAdESVerifierErrorEvent e1 = new XAdESVerifierErrorEvent(this);
 				e1.errorCode = ex.code;
 				e1.description = ex.getMessage();
				eventListener.error(e1);
				engine.handleEventError(ex);
			}

        }
	}	

	/**
	 * Relays a request for a TLS client certificate; serverHost is stored in e.host and nothing is
	 * written back.
	 */
	@Override
	public void fireTLSCertNeeded(String serverHost, String CANames) {
        if (eventListener != null) {
			XAdESVerifierTLSCertNeededEvent e = new XAdESVerifierTLSCertNeededEvent(this);
			
			e.host = serverHost;
			e.CANames = CANames;
			
 			try {
				eventListener.TLSCertNeeded(e);
			} catch (Throwable te) {
				OperationException ex = new OperationException(te, a_2.a(te, new StringBuilder("An unhandled error occurred in the TLSCertNeeded event handler: ")));
 				XAdESVerifierErrorEvent e1 = new XAdESVerifierErrorEvent(this);
 				e1.errorCode = ex.code;
 				e1.description = ex.getMessage();
				eventListener.error(e1);
				engine.handleEventError(ex);
			}

        }
	}	

	/**
	 * Relays TLS server certificate validation; the handler's verdict in e.accept is written back
	 * to accept[0].
	 */
	@Override
	public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
        if (eventListener != null) {
			XAdESVerifierTLSCertValidateEvent e = new XAdESVerifierTLSCertValidateEvent(this);
			
			e.serverHost = serverHost;
			e.serverIP = serverIP;
			e.accept = accept[0];
			
 			try {
				eventListener.TLSCertValidate(e);
			} catch (Throwable te) {
				OperationException ex = new OperationException(te, a_2.a(te, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
 				XAdESVerifierErrorEvent e1 = new XAdESVerifierErrorEvent(this);
 				e1.errorCode = ex.code;
 				e1.description = ex.getMessage();
				eventListener.error(e1);
				engine.handleEventError(ex);
			}

			accept[0] = e.accept;
        }
	}	

	/**
	 * Relays an established TLS connection; e.abort is written back to abort[0].
	 */
	@Override
	public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
        if (eventListener != null) {
			XAdESVerifierTLSEstablishedEvent e = new XAdESVerifierTLSEstablishedEvent(this);
			
			e.host = host;
			e.version = version;
			e.ciphersuite = ciphersuite;
			e.connectionId = connectionId;
			e.abort = abort[0];
			
 			try {
				eventListener.TLSEstablished(e);
			} catch (Throwable te) {
				OperationException ex = new OperationException(te, a_2.a(te, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
 				XAdESVerifierErrorEvent e1 = new XAdESVerifierErrorEvent(this);
 				e1.errorCode = ex.code;
 				e1.description = ex.getMessage();
				eventListener.error(e1);
				engine.handleEventError(ex);
			}

			abort[0] = e.abort;
        }
	}	

	/**
	 * Relays a TLS handshake; serverHost becomes e.host and abort[0] round-trips through e.abort.
	 */
	@Override
	public void fireTLSHandshake(String serverHost, boolean[] abort) {
        if (eventListener != null) {
			XAdESVerifierTLSHandshakeEvent e = new XAdESVerifierTLSHandshakeEvent(this);
			
			e.host = serverHost;
			e.abort = abort[0];
			
 			try {
				eventListener.TLSHandshake(e);
			} catch (Throwable te) {
				OperationException ex = new OperationException(te, a_2.a(te, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
 				XAdESVerifierErrorEvent e1 = new XAdESVerifierErrorEvent(this);
 				e1.errorCode = ex.code;
 				e1.description = ex.getMessage();
				eventListener.error(e1);
				engine.handleEventError(ex);
			}

			abort[0] = e.abort;
        }
	}	

	/**
	 * Relays a TLS shutdown for host; nothing is written back.
	 */
	@Override
	public void fireTLSShutdown(String host) {
        if (eventListener != null) {
			XAdESVerifierTLSShutdownEvent e = new XAdESVerifierTLSShutdownEvent(this);
			
			e.host = host;
			
 			try {
				eventListener.TLSShutdown(e);
			} catch (Throwable te) {
				OperationException ex = new OperationException(te, a_2.a(te, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
 				XAdESVerifierErrorEvent e1 = new XAdESVerifierErrorEvent(this);
 				e1.errorCode = ex.code;
 				e1.description = ex.getMessage();
				eventListener.error(e1);
				engine.handleEventError(ex);
			}

        }
	}	

	/**
	 * Relays a found timestamp; validateTS[0] maps to e.validateTimestamp and validateChain[0] to
	 * e.validateChain, and both are written back after the handler.
	 */
	@Override
	public void fireTimestampFound(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTS, boolean[] validateChain) {
        if (eventListener != null) {
			XAdESVerifierTimestampFoundEvent e = new XAdESVerifierTimestampFoundEvent(this);
			
			e.index = index;
			e.entityLabel = entityLabel;
			e.issuerRDN = issuerRDN;
			e.serialNumber = serialNumber;
			e.subjectKeyID = subjectKeyID;
			e.certFound = certFound;
			e.validateTimestamp = validateTS[0];
			e.validateChain = validateChain[0];
			
 			try {
				eventListener.timestampFound(e);
			} catch (Throwable te) {
				OperationException ex = new OperationException(te, a_2.a(te, new StringBuilder("An unhandled error occurred in the TimestampFound event handler: ")));
 				XAdESVerifierErrorEvent e1 = new XAdESVerifierErrorEvent(this);
 				e1.errorCode = ex.code;
 				e1.description = ex.getMessage();
				eventListener.error(e1);
				engine.handleEventError(ex);
			}

			validateTS[0] = e.validateTimestamp;
			validateChain[0] = e.validateChain;
        }
	}	

	/**
	 * Relays a timestamp validation result with its chain result and details; cancel[0]
	 * round-trips through e.cancel.
	 */
	@Override
	public void fireTimestampValidated(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails, boolean[] cancel) {
        if (eventListener != null) {
			XAdESVerifierTimestampValidatedEvent e = new XAdESVerifierTimestampValidatedEvent(this);
			
			e.index = index;
			e.entityLabel = entityLabel;
			e.issuerRDN = issuerRDN;
			e.serialNumber = serialNumber;
			e.subjectKeyID = subjectKeyID;
			e.time = time;
			e.validationResult = validationResult;
			e.chainValidationResult = chainValidationResult;
			e.chainValidationDetails = chainValidationDetails;
			e.cancel = cancel[0];
			
 			try {
				eventListener.timestampValidated(e);
			} catch (Throwable te) {
				OperationException ex = new OperationException(te, a_2.a(te, new StringBuilder("An unhandled error occurred in the TimestampValidated event handler: ")));
 				XAdESVerifierErrorEvent e1 = new XAdESVerifierErrorEvent(this);
 				e1.errorCode = ex.code;
 				e1.description = ex.getMessage();
				eventListener.error(e1);
				engine.handleEventError(ex);
			}

			cancel[0] = e.cancel;
        }
	}	

 	/**
 	 * Each call wraps the engine's store in a new list object. The second argument is false for
 	 * the blocked, known, trusted and TLS client lists, and true for certificates, CRLs, OCSPs,
 	 * references, signatures, timestamps and the TLS server chain.
 	 */
 	public CertificateList getBlockedCertificates() {
		return new CertificateList(engine.blockedCertificates, false);
	}

 	public CRLList getCRLs() {
		return new CRLList(engine.crls, true);
	}

 	public CertificateList getCertificates() {
		return new CertificateList(engine.certificates, true);
	}

 	/**
 	 * Returns the engine's array itself; unlike setDataBytes, no copy is made here, so a change
 	 * the caller makes to the array reaches the engine.
 	 */
 	public byte[] getDataBytes() {
		return engine.dataBytes;
	}

 	public String getDataFile() {
		return engine.dataFile;
	}

 	public InputStream getDataStream() {
		return engine.dataStream;
	}

 	public String getDataURI() {
		return engine.dataURI;
	}

 	public String getEncoding() {
		return engine.encoding;
	}

 	public byte[] getInputBytes() {
		return engine.inputBytes;
	}

 	public String getInputFile() {
		return engine.inputFile;
	}

 	public InputStream getInputStream() {
		return engine.inputStream;
	}

 	/**
 	 * Wraps the engine's known CRLs; setKnownCRLs is the matching setter and unwraps through
 	 * getBackingList.
 	 */
 	public CRLList getKnownCRLs() {
		return new CRLList(engine.knownCrls, false);
	}

 	public CertificateList getKnownCertificates() {
		return new CertificateList(engine.knownCertificates, false);
	}

 	public OCSPResponseList getKnownOCSPs() {
		return new OCSPResponseList(engine.knownOcsps, false);
	}

 	public OCSPResponseList getOCSPs() {
		return new OCSPResponseList(engine.ocsps, true);
	}

 	public byte[] getOutputBytes() {
		return engine.outputBytes;
	}

 	public String getOutputFile() {
		return engine.outputFile;
	}

 	public OutputStream getOutputStream() {
		return engine.outputStream;
	}

 	public String getProfile() {
		return engine.profile;
	}

 	/**
 	 * Returns null when the engine has no proxy settings, and otherwise a new ProxySettings
 	 * wrapper on each call. Socket and TLS settings below follow the same null-or-wrap shape.
 	 */
 	public ProxySettings getProxy() {
		ProxySettingsData value = engine.proxy;
		ProxySettings result = null;
		if (value != null) {
			result = new ProxySettings((ProxySettingsData) value);
		}
		return result;
	}

 	public XMLReferenceList getReferences() {
		return new XMLReferenceList(engine.references, true);
	}

 	public int getRevocationCheck() {
		return engine.revocationCheck;
	}

 	/**
 	 * The engine's signatures field is cast to ProxySession before wrapping; any other runtime
 	 * type fails here with ClassCastException.
 	 */
 	public XAdESSignatureList getSignatures() {
		return new XAdESSignatureList((ProxySession) engine.signatures, true);
	}

 	public SocketSettings getSocketSettings() {
		NetworkSettings value = engine.socketSettings;
		SocketSettings result = null;
		if (value != null) {
			result = new SocketSettings((NetworkSettings) value);
		}
		return result;
	}

 	public CertificateList getTLSClientChain() {
		return new CertificateList(engine.tlsClientChain, false);
	}

 	public CertificateList getTLSServerChain() {
		return new CertificateList(engine.tlsServerChain, true);
	}

 	public TLSSettings getTLSSettings() {
		SslConfigBase value = engine.tlsSettings;
		TLSSettings result = null;
		if (value != null) {
			result = new TLSSettings((SslConfigBase) value);
		}
		return result;
	}

 	public TimestampInfoList getTimestamps() {
		return new TimestampInfoList(engine.timestamps, true);
	}

 	public CertificateList getTrustedCertificates() {
		return new CertificateList(engine.trustedCertificates, false);
	}

 	/**
 	 * The engine keeps the moment in its own form; it is formatted to a string on each read and
 	 * parsed back by setValidationMoment.
 	 */
 	public String getValidationMoment() {
		return ValueUtils.formatDateTime(engine.validationMoment);
	}

 	/**
 	 * Reads the engine flag without the license gate; the value is whatever the engine last
 	 * stored.
 	 */
 	public boolean isAllSignaturesValid() {
		return engine.allSignaturesValid;
	}

 	public boolean isAutoValidateSignatures() {
		return engine.autoValidateSignatures;
	}

 	public boolean isCheckTrustedLists() {
		return engine.checkTrustedLists;
	}

 	public boolean isFIPSMode() {
		return engine.fipsMode;
	}

 	public boolean isIgnoreChainValidationErrors() {
		return engine.ignoreChainValidationErrors;
	}

 	public boolean isOfflineMode() {
		return engine.offlineMode;
	}

	/**
	 * Opens the engine after the license gate.
	 */
	public void open() throws ObnoRixException {
		try{
			if (!this.initialized) {
					this.checkLicense();
					this.initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.open();
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	/**
	 * Only the engine is reset; initialized, the listener and the key keep their values, so the
	 * license gate does not run again.
	 */
	public void reset() throws ClassNotFoundException, ObnoRixException {
		try{
			if (!this.initialized) {
					this.checkLicense();
					this.initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.reset();
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	/**
	 * Setters skip the license gate and write the engine field directly, so they work before any
	 * operation has run; the try only turns an OperationException into ObnoRixException.
	 */
	public void setAutoValidateSignatures(boolean autoValidateSignatures) throws ObnoRixException {
		try{
			engine.autoValidateSignatures = autoValidateSignatures;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	public void setCheckTrustedLists(boolean checkTrustedLists) throws ObnoRixException {
		try{
			engine.checkTrustedLists = checkTrustedLists;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	/**
	 * Copies the caller's array, so the caller's later edits do not reach the engine; null stays
	 * null. engine.getClass() throws NullPointerException when engine is null, before the
	 * assignment runs.
	 */
	public void setDataBytes(byte[] dataBytes) throws ObnoRixException {
		try{
			byte[] v1 = null;
			if (dataBytes != null) {
				v1 = (byte[]) dataBytes.clone();
			}
			engine.getClass();
			engine.dataBytes = ValueUtils.cloneBytes(v1);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	public void setDataFile(String dataFile) throws ObnoRixException {
		try{
			engine.dataFile = dataFile;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	public void setDataStream(InputStream dataStream) throws ObnoRixException {
		try{
			engine.dataStream = dataStream;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	public void setDataURI(String dataURI) throws ObnoRixException {
		try{
			engine.dataURI = dataURI;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	public void setEncoding(String encoding) throws ObnoRixException {
		try{
			engine.encoding = encoding;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	public void setFIPSMode(boolean fIPSMode) throws ObnoRixException {
		try{
			engine.fipsMode = fIPSMode;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	public void setIgnoreChainValidationErrors(boolean ignoreChainValidationErrors) throws ObnoRixException {
		try{
			engine.ignoreChainValidationErrors = ignoreChainValidationErrors;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	/**
	 * Same copy rule as setDataBytes: a null argument stores null, and otherwise the engine gets a
	 * copy.
	 */
	public void setInputBytes(byte[] inputBytes) throws ObnoRixException {
		try{
			byte[] v2 = null;
			if (inputBytes != null) {
				v2 = (byte[]) inputBytes.clone();
			}
			engine.getClass();
			engine.inputBytes = ValueUtils.cloneBytes(v2);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	public void setInputFile(String inputFile) throws ObnoRixException {
		try{
			engine.inputFile = inputFile;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	public void setInputStream(InputStream inputStream) throws ObnoRixException {
		try{
			engine.inputStream = inputStream;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	public void setOfflineMode(boolean offlineMode) throws ObnoRixException {
		try{
			engine.offlineMode = offlineMode;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	public void setOutputFile(String outputFile) throws ObnoRixException {
		try{
			engine.outputFile = outputFile;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	public void setOutputStream(OutputStream outputStream) throws ObnoRixException {
		try{
			engine.outputStream = outputStream;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	public void setProfile(String profile) throws ObnoRixException {
		try{
			engine.profile = profile;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	/**
	 * Stores the mode without checking it; pass one of the crc constants, for example crcAnyOCSP,
	 * value 6.
	 */
	public void setRevocationCheck(int revocationCheck) throws ObnoRixException {
		try{
			engine.revocationCheck = revocationCheck;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	/**
	 * ValueUtils.parseDateTime converts the string before it is stored; getValidationMoment
	 * formats it back. The constructor initializes the engine with an empty string.
	 */
	public void setValidationMoment(String validationMoment) throws ObnoRixException {
		try{
			engine.getClass();
			engine.validationMoment = ValueUtils.parseDateTime(validationMoment);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	/**
	 * Verifies with engine.verify(false). Failures reach the caller as ObnoRixException, even
	 * though the method declares no checked exception.
	 */
	public void verify() {
		try {
			try{
				if (!this.initialized) {
						this.checkLicense();
						this.initialized = true;
						NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
				try {
					// An OperationException goes on to the outer catch and becomes
					// ObnoRixException; any other Exception goes through ErrorUtils.raise with a
					// fixed message.
					engine.verify(false);
				} catch (OperationException ex) {
					throw ex;
				} catch (Exception ex) {
					ErrorUtils.raise(ex, "Failed to verify data");
					// Runs only if ErrorUtils.raise returns, and then throws NullPointerException;
					// it also lets the compiler treat the block as ending here.
					throw null;
				}
			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			} 
		} catch (Throwable t) {
			// Rethrows ObnoRixException, or anything else, unchanged and undeclared through
			// sneakyThrow.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Same flow as verify, except that engine.verify receives true instead of false.
	 */
	public void verifyDetached() {
		try {
			try{
				if (!this.initialized) {
						this.checkLicense();
						this.initialized = true;
						NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
				try {
					engine.verify(true);
				} catch (OperationException ex) {
					throw ex;
				} catch (Exception ex) {
					ErrorUtils.raise(ex, "Failed to verify data");
					throw null;
				}
			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			} 
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

    /**
     * No Context and no key: every license failure is rethrown, and getRuntimeLicense may later
     * look up a machine key.
     */
    public XAdESVerifier() {
		this((Context) null, (String) null);
    }

	public XAdESVerifier(Context context) {
		this(context, (String) null);
	}

	private Context context;
	
	/**
	 * Shows the notice using the saved context. On a thread without a Looper, it prepares one,
	 * posts the show through a Handler on it, and blocks in Looper.loop until OK quits that
	 * looper. On a thread that already has a Looper, it shows the dialog and returns at once.
	 */
	private void showEvaluationMessage(final String message) {
		final boolean[] wouldNeedToPrepare = { false };

		if (Looper.myLooper() == null) {
			Looper.prepare();
			wouldNeedToPrepare[0] = true;
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Created after any Looper.prepare above, because a Handler binds to the current thread's
		// looper when it is constructed.
		final Handler handler = new Handler();
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (wouldNeedToPrepare[0] == true) {
							// Quits only a looper prepared in this method; an existing looper,
							// such as the main one, keeps running.
							Looper.myLooper().quit();
						}
					}
				});

		if (wouldNeedToPrepare[0] == true) {
			handler.post(new Runnable() {
				public void run() {
					builder.show();
				}
			});
			// Blocks the calling thread, and with it the operation that triggered the check, until
			// OK is pressed.
			Looper.loop();
			Log.d("SSL","Out of looper!");
		} else {
			builder.show();
		}
	}
	
	/**
	 * Main constructor. It records the key and context, sends the key to NeoOuterLayerEndpoint,
	 * and loads the native library, ignoring any failure. It then builds the engine with this
	 * instance as its listener and sets the defaults.
	 */
	public XAdESVerifier(Context context, String runtimeLicense) {
        this.runtimeLicense = runtimeLicense;
		this.context = context;
        NeoOuterLayerEndpoint.connectToSupercore();
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		try {
			// Any Exception here is swallowed, so a library that fails to load shows up later, if
			// at all, as a failing engine call.
			JNIExtractor.loadLib();
		} catch (Exception e) {}
		try {
			this.lock = new Object();
			engine = new XAdESVerifierAdapter(this, this.lock);
			// Defaults: automatic signature validation on, empty file and URI strings, XML data
			// type, revocation check 1 (crcAuto) and an empty validation moment.
			engine.initAutoValidateSignatures(true);
			engine.initDataBytes();
			engine.initDataFile("");
			engine.setDataType(cxdtXML);
			engine.initDataURI("");
			engine.initFIPSMode();
			engine.initIgnoreChainValidationErrors();
			engine.initInputBytes();
			engine.initInputFile("");
			engine.initOutputBytes();
			engine.initOutputFile("");
			engine.initProfile("");
			engine.initRevocationCheck(1);
			engine.initValidationMoment("");
		} catch (OperationException e) {
		}
		// If the adapter constructor threw, engine is still null and this line throws
		// NullPointerException; if a later init call threw, construction goes on with the defaults
		// set up to that point.
		engine.getClass();
	}

    /**
     * Key without Context: every license failure is rethrown, because context is null.
     */
    public XAdESVerifier(String runtimeLicense) {
        this((Context) null, runtimeLicense);
    }

  /**
   * Replaces any listener already set instead of adding a second one.
   */
  public synchronized void addXAdESVerifierEventListener(XAdESVerifierEventListener l) {
	this.eventListener = l;
  }

	/**
	 * Passes a configuration string to the engine after the license gate and returns the engine's
	 * reply.
	 */
	public String config(String configurationString) throws ObnoRixException {
		try{
			if (!this.initialized) {
					this.checkLicense();
					this.initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.config(configurationString);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	
	/**
	 * Does no teardown beyond a null-guarded touch of the engine, so it may be called any number
	 * of times, including from finalize.
	 */
	public void dispose() throws ObnoRixException {
		try{
			if (engine != null) {
				engine.getClass();
			}
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	
	/**
	 * Forwards an action ID and its parameters to the engine after the license gate and returns
	 * the engine's string result.
	 */
	public String doAction(String actionID, String actionParams) throws ObnoRixException {
		try{
			if (!this.initialized) {
					this.checkLicense();
					this.initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			return engine.doAction(actionID, actionParams);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	
	/**
	 * Runs dispose when the object is collected, and calls the superclass finalize even if dispose
	 * throws.
	 */
	@Override
	public void finalize() throws Throwable {
		try {
			this.dispose();
		} finally {
			super.finalize();
		}
	}

	
	/**
	 * Returns shared text from AboutPropertyEditor; setAbout ignores its argument, so the text
	 * cannot be changed per instance.
	 */
	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}

	
	/**
	 * Reads through the engine's method rather than a field, and runs no license gate.
	 */
	public int getDataType() {
		return engine.getDataType();
	}

	
	/**
	 * Returns the inner XML for baseQName after the license gate; getOuterXML, getTextContent and
	 * the matching setters follow the same gate-then-delegate shape.
	 */
	public String getInnerXML(String baseQName) throws ObnoRixException {
		try{
			if (!this.initialized) {
					this.checkLicense();
					this.initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			return engine.getInnerXML(baseQName);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	
	public String getOuterXML(String baseQName) throws ObnoRixException {
		try{
			if (!this.initialized) {
					this.checkLicense();
					this.initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			return engine.getOuterXML(baseQName);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	
	/**
	 * A non-empty stored key is returned as it is. Otherwise LicenseChecker is asked for a machine
	 * key and its errors are ignored. A non-null result is stored and sent to
	 * NeoOuterLayerEndpoint, and null comes back as an empty string. lengthLimit is not read after
	 * the call.
	 */
	public String getRuntimeLicense() {
        if (runtimeLicense != null && runtimeLicense.length() > 0)
            return runtimeLicense;
        
        try {
            int[] lengthLimit = new int[1];
            runtimeLicense = LicenseChecker.checkMachineKey(784, 
                XAdESVerifier.class,
                lengthLimit); 
        } catch (Exception e) {}
        if (runtimeLicense != null) {
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        return runtimeLicense == null ? "" : runtimeLicense;
	}

	
	/**
	 * The engine takes the arguments in the opposite order: src first, then signValue.
	 */
	public void getSignedData(String signValue, int src) throws ObnoRixException {
		try{
			if (!this.initialized) {
					this.checkLicense();
					this.initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			engine.getSignedData(src,signValue);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	
	public String getTextContent(String baseQName) throws ObnoRixException {
		try{
			if (!this.initialized) {
					this.checkLicense();
					this.initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			return engine.getTextContent(baseQName);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

  /**
   * Clears the listener whatever l is, so passing a listener other than the registered one still
   * removes the registered one.
   */
  public synchronized void removeXAdESVerifierEventListener(XAdESVerifierEventListener l) {
	eventListener = null;
  }

	
	/**
	 * Passes sigValue and validateTS to engine.revalidate after the license gate.
	 */
	public void revalidate(String sigValue, boolean validateTS) throws ObnoRixException {
		try{
			if (!this.initialized) {
					this.checkLicense();
					this.initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			engine.revalidate(sigValue,validateTS);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	
	/**
	 * Reorders the arguments for the engine: infoType first, then sigValue, then toBeValidated.
	 */
	public void selectInfo(String sigValue, int infoType, boolean toBeValidated) throws ObnoRixException {
		try{
			if (!this.initialized) {
					this.checkLicense();
					this.initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			engine.selectInfo(infoType,sigValue,toBeValidated);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	
	/**
	 * Does nothing; getAbout always returns the shared text.
	 */
	public void setAbout(String about) {
		
	}
	

	/**
	 * A null list passes null to the engine. A non-null list's store must be a CertificateSpecList,
	 * or the cast throws ClassCastException.
	 */
	public void setBlockedCertificates(CertificateList blockedCertificates) {
		 CertificateSpecList coll = null;
		if (blockedCertificates != null) {
			coll = (CertificateSpecList) blockedCertificates.getStore();
		}
		engine.setBlockedCertificates(coll);
	}

	/**
	 * Like the other setters, this one runs without the license gate.
	 */
	public void setDataType(int dataType) throws ObnoRixException {
		try{
			engine.setDataType(dataType);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	
	public void setInnerXML(String baseQName, String newContent) throws ObnoRixException {
		try{
			if (!this.initialized) {
					this.checkLicense();
					this.initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			engine.setInnerXML(baseQName,newContent);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	/**
	 * A null list passes null to the engine; otherwise the list's backing store must be a
	 * CrlStore, or the cast throws ClassCastException.
	 */
	public void setKnownCRLs(CRLList knownCRLs) {
		 CrlStore list = null;
		if (knownCRLs != null) {
			list = (CrlStore) knownCRLs.getBackingList();
		}
		engine.setKnownCrls(list);
	}

	/**
	 * Same unwrap as setBlockedCertificates, applied to the known certificates.
	 */
	public void setKnownCertificates(CertificateList knownCertificates) {
		 CertificateSpecList coll = null;
		if (knownCertificates != null) {
			coll = (CertificateSpecList) knownCertificates.getStore();
		}
		engine.setKnownCertificates(coll);
	}

	/**
	 * Unwraps through getList, whose result must be an OcspResponseList; a null list passes null
	 * to the engine.
	 */
	public void setKnownOCSPs(OCSPResponseList knownOCSPs) {
		 OcspResponseList list = null;
		if (knownOCSPs != null) {
			list = (OcspResponseList) knownOCSPs.getList();
		}
		engine.setKnownOcsps(list);
	}

    
	/**
	 * Null and empty keys are ignored. "-" clears the key: the first branch stores "-" and sends
	 * it, then the second branch sets runtimeLicense to null and sends an empty key, so the next
	 * getRuntimeLicense looks up a machine key.
	 */
	public void setRuntimeLicense(String key) {
        if (!(key == null || key.length() == 0)) {
            runtimeLicense = key;
            NeoOuterLayerEndpoint.setRtk(key);
        }
        if ("-".equals(key)) {
            runtimeLicense = null;
            NeoOuterLayerEndpoint.setRtk("");
        }
	}

	/**
	 * Unwraps the client chain store the same way; a null list passes null to the engine.
	 */
	public void setTLSClientChain(CertificateList TLSClientChain) {
		 CertificateSpecList coll = null;
		if (TLSClientChain != null) {
			coll = (CertificateSpecList) TLSClientChain.getStore();
		}
		engine.setTLSClientChain(coll);
	}

	
	public void setTextContent(String baseQName, String newContent) throws ObnoRixException {
		try{
			if (!this.initialized) {
					this.checkLicense();
					this.initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			engine.setTextContent(baseQName,newContent);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	/**
	 * Same unwrap for the trusted certificates; a null list passes null to the engine.
	 */
	public void setTrustedCertificates(CertificateList trustedCertificates) {
		 CertificateSpecList coll = null;
		if (trustedCertificates != null) {
			coll = (CertificateSpecList) trustedCertificates.getStore();
		}
		engine.setTrustedCertificates(coll);
	}

	
	/**
	 * Passes sigValue to engine.unsign after the license gate; an OperationException comes back as
	 * ObnoRixException.
	 */
	public void unsign(String sigValue) throws ObnoRixException {
		try{
			if (!this.initialized) {
					this.checkLicense();
					this.initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			engine.unsign(sigValue);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		} 
	}

	// Rethrows any throwable without requiring it to be declared.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so no cast check runs and thrown leaves
		// unchanged; the RuntimeException return type lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
