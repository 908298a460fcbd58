/*
 * Wraps a core signer object so that a host app sees one signer with property accessors,
 * operations and listener events. The constructor creates the core, gives it this object as its
 * callback target together with a shared lock, and runs the core's init steps in a fixed order.
 * Getters and setters mostly read or write core fields directly, wrapping core data in public
 * wrapper types. The core reports progress and asks for decisions through the fire* methods, which
 * pass values back to it through single-element arrays. The Android Context is kept only until the
 * first license check, where it may be used to show a blocking evaluation dialog.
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
import app.signing.CertificateSpec;
import app.signing.ChainedItemList;
import app.signing.CrlStore;
import app.signing.LicenseChecker;
import app.signing.NetworkSettings;
import app.signing.OcspResponseList;
import app.signing.PdfSecurityInfo;
import app.signing.PdfSignatureSettings;
import app.signing.ExternalCryptoData;
import app.signing.SigningListener;
import app.signing.SignatureWidget;
import app.signing.SslConfigBase;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

/**
 * Wraps the core signer and forwards its callbacks to one PDFSignerEventListener. Operations that
 * do work run a lazy license check first. Property getters and setters do not. Core
 * OperationExceptions are rethrown as ObnoRixException.
 */
public class PDFSigner implements Serializable , SigningListener , SupercoreListener {
	/**
	 * Created in the constructor just before the core and passed to the core's constructor, so
	 * both objects hold the same monitor; nothing else in this class locks on it.
	 */
	private Object lock;
	/**
	 * The single listener slot. Every fire* method does nothing while this is null. Being
	 * transient, it is not written out with the rest of the object and is null after
	 * deserialization.
	 */
	private transient PDFSignerEventListener eventListener;
	private transient String reservedKey;

	/**
	 * Used only to build the evaluation dialog. checkLicense nulls it in a finally block, so it is
	 * held at most until the first license check.
	 */
	private Context context;

	//
	// Constructors.
	//
	public PDFSigner() {
		// No context and no key: a failed license check can never show the dialog and always
		// rethrows.
		this(null, null);
	}

	/**
	 * Holds all signer state; nearly every accessor below is a direct read or write of one of its
	 * fields.
	 */
	private app.signing.PDFSigner core;
	/**
	 * Once true, no operation runs checkLicense again for this instance. Operations set it after
	 * checkLicense returns, and checkLicense also sets it itself on the dialog path.
	 */
	private boolean licensed;


	/**
	 * The key given to LicenseChecker and to NeoOuterLayerEndpoint.setRtk. It may be null;
	 * getRuntimeLicense and setRuntimeLicense can replace it later.
	 */
	private String runtimeLicense;


	public PDFSigner(String licenseKey) {
		// Key only, no context: an invalid key makes the first licensed operation throw instead of
		// showing a dialog.
		this(null, licenseKey);
	}

	public PDFSigner(Context context) {
		// Context only: with no key, checkRuntimeKey gets null, and a failure whose message has
		// neither code marker shows the evaluation dialog.
		this(context, null);
	}

	// Event dispatchers.

	@Override
	public void fireChainElementDownload(int kind, String certRDN, String CACertRDN, String location, int[] action) {
		// Common pattern for the dispatchers: copy inputs onto a new event, seed each in/out field
		// from element 0 of its array, call the handler, then copy the field back into the array
		// for the core to read. The write-back sits after the try/catch, so a handler that changed
		// e.action and then threw still returns its change, as long as handleEventError returns
		// normally.
		if (eventListener != null) {
			obnorix.PDFSignerChainElementDownloadEvent e = new obnorix.PDFSignerChainElementDownloadEvent(this);
			e.kind = kind;
			e.certRDN = certRDN;
			e.CACertRDN = CACertRDN;
			e.location = location;
			e.action = action[0];

			try {
				eventListener.chainElementDownload(e);
			} catch (Throwable t) {
				// A handler failure is not allowed to escape into the core. It is wrapped with a
				// message prefix naming the event, reported to the same listener as an error
				// event, and then given to the core.
				app.signing.OperationException ex = new app.signing.OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ChainElementDownload event handler: ")));
				obnorix.PDFSignerErrorEvent errEvent = new obnorix.PDFSignerErrorEvent(this);
				errEvent.errorCode = ex.code;
				errEvent.description = ex.getMessage();
				eventListener.error(errEvent);
				// The error event goes to the listener before the core sees the failure, so the
				// listener can log it before the core reacts.
				core.handleEventError(ex);
			}

			// If the handler leaves e.action untouched, action[0] is written with the value it
			// already had, so the core sees no change.
			action[0] = e.action;
		}
	}

	@Override
	public void fireChainElementNeeded(int kind, String certRDN, String CACertRDN) {
		// Pure notification: none of the values come back to the core, so the handler can only
		// react, for example by adding certificates elsewhere.
		if (eventListener != null) {
			obnorix.PDFSignerChainElementNeededEvent e = new obnorix.PDFSignerChainElementNeededEvent(this);
			e.kind = kind;
			e.certRDN = certRDN;
			e.CACertRDN = CACertRDN;

			try {
				eventListener.chainElementNeeded(e);
			} catch (Throwable t) {
				app.signing.OperationException ex = new app.signing.OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ChainElementNeeded event handler: ")));
				obnorix.PDFSignerErrorEvent errEvent = new obnorix.PDFSignerErrorEvent(this);
				errEvent.errorCode = ex.code;
				errEvent.description = ex.getMessage();
				eventListener.error(errEvent);
				core.handleEventError(ex);
			}

		}
	}

	@Override
	public void fireChainValidated(int index, String entityLabel, String subjectRDN, int validationResult, int validationDetails, boolean[] cancel) {
		if (eventListener != null) {
			obnorix.PDFSignerChainValidatedEvent e = new obnorix.PDFSignerChainValidatedEvent(this);
			e.index = index;
			e.entityLabel = entityLabel;
			e.subjectRDN = subjectRDN;
			e.validationResult = validationResult;
			e.validationDetails = validationDetails;
			// cancel is in/out. The core passes its current flag, and whatever the handler leaves
			// in e.cancel is what the core reads after this returns.
			e.cancel = cancel[0];

			try {
				eventListener.chainValidated(e);
			} catch (Throwable t) {
				app.signing.OperationException ex = new app.signing.OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ChainValidated event handler: ")));
				obnorix.PDFSignerErrorEvent errEvent = new obnorix.PDFSignerErrorEvent(this);
				errEvent.errorCode = ex.code;
				errEvent.description = ex.getMessage();
				eventListener.error(errEvent);
				core.handleEventError(ex);
			}

			cancel[0] = e.cancel;
		}
	}

	@Override
	public void fireChainValidationProgress(String eventKind, String certRDN, String CACertRDN, int[] action) {
		if (eventListener != null) {
			obnorix.PDFSignerChainValidationProgressEvent e = new obnorix.PDFSignerChainValidationProgressEvent(this);
			e.eventKind = eventKind;
			e.certRDN = certRDN;
			e.CACertRDN = CACertRDN;
			// Same in/out handling as the download event: the handler may change the action code
			// the core will act on.
			e.action = action[0];

			try {
				eventListener.chainValidationProgress(e);
			} catch (Throwable t) {
				app.signing.OperationException ex = new app.signing.OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ChainValidationProgress event handler: ")));
				obnorix.PDFSignerErrorEvent errEvent = new obnorix.PDFSignerErrorEvent(this);
				errEvent.errorCode = ex.code;
				errEvent.description = ex.getMessage();
				eventListener.error(errEvent);
				core.handleEventError(ex);
			}

			action[0] = e.action;
		}
	}

	@Override
	public void fireDocumentLoaded(boolean[] cancel) {
		if (eventListener != null) {
			obnorix.PDFSignerDocumentLoadedEvent e = new obnorix.PDFSignerDocumentLoadedEvent(this);
			// Setting e.cancel in the handler is the only way to stop processing after loading;
			// the flag reaches the core through cancel[0].
			e.cancel = cancel[0];

			try {
				eventListener.documentLoaded(e);
			} catch (Throwable t) {
				app.signing.OperationException ex = new app.signing.OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the DocumentLoaded event handler: ")));
				obnorix.PDFSignerErrorEvent errEvent = new obnorix.PDFSignerErrorEvent(this);
				errEvent.errorCode = ex.code;
				errEvent.description = ex.getMessage();
				eventListener.error(errEvent);
				core.handleEventError(ex);
			}

			cancel[0] = e.cancel;
		}
	}

	@Override
	public void fireEncrypted(boolean certUsed, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean needCredential, boolean[] skipThis) {
		if (eventListener != null) {
			obnorix.PDFSignerEncryptedEvent e = new obnorix.PDFSignerEncryptedEvent(this);
			e.certUsed = certUsed;
			e.issuerRDN = issuerRDN;
			e.serialNumber = serialNumber;
			e.subjectKeyID = subjectKeyID;
			e.needCredential = needCredential;
			// skipThis is returned to the core. serialNumber and subjectKeyID are passed as the
			// same array objects, not copies.
			e.skipThis = skipThis[0];

			try {
				eventListener.encrypted(e);
			} catch (Throwable t) {
				app.signing.OperationException ex = new app.signing.OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Encrypted event handler: ")));
				obnorix.PDFSignerErrorEvent errEvent = new obnorix.PDFSignerErrorEvent(this);
				errEvent.errorCode = ex.code;
				errEvent.description = ex.getMessage();
				eventListener.error(errEvent);
				core.handleEventError(ex);
			}

			skipThis[0] = e.skipThis;
		}
	}

	@Override
	public void fireError(int errorCode, String description) {
		// Delivers a core-reported error directly, with no wrapping.
		if (eventListener != null) {
			obnorix.PDFSignerErrorEvent e = new obnorix.PDFSignerErrorEvent(this);
			e.errorCode = errorCode;
			e.description = description;

			try {
				eventListener.error(e);
			} catch (Throwable t) {
				app.signing.OperationException ex = new app.signing.OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
				// An exception thrown by the error handler goes straight to the core. It is not
				// turned into another error event, so a failing error handler is not called again
				// for its own failure.
				core.handleEventError(ex);
			}

		}
	}

	public void fireExternalDecrypt(String operationId, String algorithm, String pars, String encryptedData, String[] data) {
		if (eventListener != null) {
			obnorix.PDFSignerExternalDecryptEvent e = new obnorix.PDFSignerExternalDecryptEvent(this);
			e.operationId = operationId;
			e.algorithm = algorithm;
			e.pars = pars;
			e.encryptedData = encryptedData;
			// data is in/out: the handler reads e.data, which is seeded from data[0], and writes
			// the decrypted result back into it. Left unchanged, the core gets back the same value
			// it passed in.
			e.data = data[0];

			try {
				eventListener.externalDecrypt(e);
			} catch (Throwable t) {
				app.signing.OperationException ex = new app.signing.OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ExternalDecrypt event handler: ")));
				obnorix.PDFSignerErrorEvent errEvent = new obnorix.PDFSignerErrorEvent(this);
				errEvent.errorCode = ex.code;
				errEvent.description = ex.getMessage();
				eventListener.error(errEvent);
				core.handleEventError(ex);
			}

			data[0] = e.data;
		}
	}

	@Override
	public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
		if (eventListener != null) {
			obnorix.PDFSignerExternalSignEvent e = new obnorix.PDFSignerExternalSignEvent(this);
			e.operationId = operationId;
			e.hashAlgorithm = hashAlgorithm;
			e.pars = pars;
			e.data = data;
			// signedData[0] is both the seed and the answer. The core reads whatever the handler
			// stored in e.signedData once this method returns, including after a handler
			// exception.
			e.signedData = signedData[0];

			try {
				eventListener.externalSign(e);
			} catch (Throwable t) {
				app.signing.OperationException ex = new app.signing.OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
				obnorix.PDFSignerErrorEvent errEvent = new obnorix.PDFSignerErrorEvent(this);
				errEvent.errorCode = ex.code;
				errEvent.description = ex.getMessage();
				eventListener.error(errEvent);
				core.handleEventError(ex);
			}

			signedData[0] = e.signedData;
		}
	}

	@Override
	public void fireNotification(String eventID, String eventParam) {
		if (eventListener != null) {
			obnorix.PDFSignerNotificationEvent e = new obnorix.PDFSignerNotificationEvent(this);
			e.eventID = eventID;
			e.eventParam = eventParam;

			try {
				eventListener.notification(e);
			} catch (Throwable t) {
				app.signing.OperationException ex = new app.signing.OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
				obnorix.PDFSignerErrorEvent errEvent = new obnorix.PDFSignerErrorEvent(this);
				errEvent.errorCode = ex.code;
				errEvent.description = ex.getMessage();
				eventListener.error(errEvent);
				core.handleEventError(ex);
			}

		}
	}

	@Override
	public void firePreRenderWidget(boolean[] addAnother, boolean[] resetAnother) {
		if (eventListener != null) {
			obnorix.PDFSignerPreRenderWidgetEvent e = new obnorix.PDFSignerPreRenderWidgetEvent(this);
			// Both flags are returned. The handler can change either or both independently, and
			// each is copied back into its own array.
			e.addAnother = addAnother[0];
			e.resetAnother = resetAnother[0];

			try {
				eventListener.preRenderWidget(e);
			} catch (Throwable t) {
				app.signing.OperationException ex = new app.signing.OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the PreRenderWidget event handler: ")));
				obnorix.PDFSignerErrorEvent errEvent = new obnorix.PDFSignerErrorEvent(this);
				errEvent.errorCode = ex.code;
				errEvent.description = ex.getMessage();
				eventListener.error(errEvent);
				core.handleEventError(ex);
			}

			addAnother[0] = e.addAnother;
			resetAnother[0] = e.resetAnother;
		}
	}

	@Override
	public void fireSignatureFound(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain) {
		if (eventListener != null) {
			obnorix.PDFSignerSignatureFoundEvent e = new obnorix.PDFSignerSignatureFoundEvent(this);
			e.index = index;
			e.entityLabel = entityLabel;
			e.issuerRDN = issuerRDN;
			e.serialNumber = serialNumber;
			e.subjectKeyID = subjectKeyID;
			e.certFound = certFound;
			// The two flags let the handler turn signature validation and chain validation on or
			// off separately for this one signature before the core proceeds.
			e.validateSignature = validateSignature[0];
			e.validateChain = validateChain[0];

			try {
				eventListener.signatureFound(e);
			} catch (Throwable t) {
				app.signing.OperationException ex = new app.signing.OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SignatureFound event handler: ")));
				obnorix.PDFSignerErrorEvent errEvent = new obnorix.PDFSignerErrorEvent(this);
				errEvent.errorCode = ex.code;
				errEvent.description = ex.getMessage();
				eventListener.error(errEvent);
				core.handleEventError(ex);
			}

			validateSignature[0] = e.validateSignature;
			validateChain[0] = e.validateChain;
		}
	}

	@Override
	public void fireSignatureValidated(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult, boolean[] cancel) {
		if (eventListener != null) {
			obnorix.PDFSignerSignatureValidatedEvent e = new obnorix.PDFSignerSignatureValidatedEvent(this);
			e.index = index;
			e.entityLabel = entityLabel;
			e.issuerRDN = issuerRDN;
			e.serialNumber = serialNumber;
			e.subjectKeyID = subjectKeyID;
			e.validationResult = validationResult;
			// As in the chain event, the handler can set e.cancel to stop further work; the new
			// value travels back through cancel[0].
			e.cancel = cancel[0];

			try {
				eventListener.signatureValidated(e);
			} catch (Throwable t) {
				app.signing.OperationException ex = new app.signing.OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SignatureValidated event handler: ")));
				obnorix.PDFSignerErrorEvent errEvent = new obnorix.PDFSignerErrorEvent(this);
				errEvent.errorCode = ex.code;
				errEvent.description = ex.getMessage();
				eventListener.error(errEvent);
				core.handleEventError(ex);
			}

			cancel[0] = e.cancel;
		}
	}

	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if (eventListener != null) {
			obnorix.PDFSignerSupercoreInterceptEvent e = new obnorix.PDFSignerSupercoreInterceptEvent(this);
			e.opId = opId;
			e.id = id;
			// obj is handed over as the same object reference with no write-back, so any effect
			// has to come from the handler changing obj itself.
			e.obj = obj;

			try {
				eventListener.supercoreIntercept(e);
			} catch (Throwable t) {
				app.signing.OperationException ex = new app.signing.OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
				obnorix.PDFSignerErrorEvent errEvent = new obnorix.PDFSignerErrorEvent(this);
				errEvent.errorCode = ex.code;
				errEvent.description = ex.getMessage();
				eventListener.error(errEvent);
				core.handleEventError(ex);
			}

		}
	}

	@Override
	public void fireTLSCertNeeded(String host, String CANames) {
		if (eventListener != null) {
			obnorix.PDFSignerTLSCertNeededEvent e = new obnorix.PDFSignerTLSCertNeededEvent(this);
			// No out parameters: the handler gets the host and CA names but cannot return anything
			// to the core through this call.
			e.host = host;
			e.CANames = CANames;

			try {
				eventListener.TLSCertNeeded(e);
			} catch (Throwable t) {
				app.signing.OperationException ex = new app.signing.OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSCertNeeded event handler: ")));
				obnorix.PDFSignerErrorEvent errEvent = new obnorix.PDFSignerErrorEvent(this);
				errEvent.errorCode = ex.code;
				errEvent.description = ex.getMessage();
				eventListener.error(errEvent);
				core.handleEventError(ex);
			}

		}
	}

	@Override
	public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
		if (eventListener != null) {
			obnorix.PDFSignerTLSCertValidateEvent e = new obnorix.PDFSignerTLSCertValidateEvent(this);
			e.serverHost = serverHost;
			e.serverIP = serverIP;
			// accept is the handler's verdict on the server certificate; the core reads it from
			// accept[0] after the call.
			e.accept = accept[0];

			try {
				eventListener.TLSCertValidate(e);
			} catch (Throwable t) {
				app.signing.OperationException ex = new app.signing.OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
				obnorix.PDFSignerErrorEvent errEvent = new obnorix.PDFSignerErrorEvent(this);
				errEvent.errorCode = ex.code;
				errEvent.description = ex.getMessage();
				eventListener.error(errEvent);
				core.handleEventError(ex);
			}

			accept[0] = e.accept;
		}
	}

	@Override
	public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
		if (eventListener != null) {
			obnorix.PDFSignerTLSEstablishedEvent e = new obnorix.PDFSignerTLSEstablishedEvent(this);
			e.host = host;
			e.version = version;
			e.ciphersuite = ciphersuite;
			e.connectionId = connectionId;
			// Setting e.abort lets the handler reject an established connection after seeing its
			// version and cipher suite.
			e.abort = abort[0];

			try {
				eventListener.TLSEstablished(e);
			} catch (Throwable t) {
				app.signing.OperationException ex = new app.signing.OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
				obnorix.PDFSignerErrorEvent errEvent = new obnorix.PDFSignerErrorEvent(this);
				errEvent.errorCode = ex.code;
				errEvent.description = ex.getMessage();
				eventListener.error(errEvent);
				core.handleEventError(ex);
			}

			abort[0] = e.abort;
		}
	}

	@Override
	public void fireTLSHandshake(String host, boolean[] abort) {
		if (eventListener != null) {
			obnorix.PDFSignerTLSHandshakeEvent e = new obnorix.PDFSignerTLSHandshakeEvent(this);
			e.host = host;
			// abort works the same way as for the established event, but before the handshake
			// result is known.
			e.abort = abort[0];

			try {
				eventListener.TLSHandshake(e);
			} catch (Throwable t) {
				app.signing.OperationException ex = new app.signing.OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
				obnorix.PDFSignerErrorEvent errEvent = new obnorix.PDFSignerErrorEvent(this);
				errEvent.errorCode = ex.code;
				errEvent.description = ex.getMessage();
				eventListener.error(errEvent);
				core.handleEventError(ex);
			}

			abort[0] = e.abort;
		}
	}

	@Override
	public void fireTLSShutdown(String host) {
		if (eventListener != null) {
			obnorix.PDFSignerTLSShutdownEvent e = new obnorix.PDFSignerTLSShutdownEvent(this);
			// Shutdown is notification only, with no flag returned.
			e.host = host;

			try {
				eventListener.TLSShutdown(e);
			} catch (Throwable t) {
				app.signing.OperationException ex = new app.signing.OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
				obnorix.PDFSignerErrorEvent errEvent = new obnorix.PDFSignerErrorEvent(this);
				errEvent.errorCode = ex.code;
				errEvent.description = ex.getMessage();
				eventListener.error(errEvent);
				core.handleEventError(ex);
			}

		}
	}

	@Override
	public void fireTimestampFound(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain) {
		if (eventListener != null) {
			obnorix.PDFSignerTimestampFoundEvent e = new obnorix.PDFSignerTimestampFoundEvent(this);
			e.index = index;
			e.entityLabel = entityLabel;
			e.issuerRDN = issuerRDN;
			e.serialNumber = serialNumber;
			e.subjectKeyID = subjectKeyID;
			e.certFound = certFound;
			// Mirrors the signature-found event for timestamps: both validation switches are
			// returned separately.
			e.validateTimestamp = validateTimestamp[0];
			e.validateChain = validateChain[0];

			try {
				eventListener.timestampFound(e);
			} catch (Throwable t) {
				app.signing.OperationException ex = new app.signing.OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TimestampFound event handler: ")));
				obnorix.PDFSignerErrorEvent errEvent = new obnorix.PDFSignerErrorEvent(this);
				errEvent.errorCode = ex.code;
				errEvent.description = ex.getMessage();
				eventListener.error(errEvent);
				core.handleEventError(ex);
			}

			validateTimestamp[0] = e.validateTimestamp;
			validateChain[0] = e.validateChain;
		}
	}

	@Override
	public void fireTimestampRequest(String TSA, String timestampRequest, String[] timestampResponse, boolean[] suppressDefault) {
		if (eventListener != null) {
			obnorix.PDFSignerTimestampRequestEvent e = new obnorix.PDFSignerTimestampRequestEvent(this);
			e.TSA = TSA;
			e.timestampRequest = timestampRequest;
			// Two results come back. timestampResponse carries a response the handler obtained,
			// and suppressDefault tells the core whether to skip its own request. Both are copied
			// back even if only one was changed.
			e.timestampResponse = timestampResponse[0];
			e.suppressDefault = suppressDefault[0];

			try {
				eventListener.timestampRequest(e);
			} catch (Throwable t) {
				app.signing.OperationException ex = new app.signing.OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TimestampRequest event handler: ")));
				obnorix.PDFSignerErrorEvent errEvent = new obnorix.PDFSignerErrorEvent(this);
				errEvent.errorCode = ex.code;
				errEvent.description = ex.getMessage();
				eventListener.error(errEvent);
				core.handleEventError(ex);
			}

			timestampResponse[0] = e.timestampResponse;
			suppressDefault[0] = e.suppressDefault;
		}
	}

	@Override
	public void fireTimestampValidated(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails, boolean[] cancel) {
		if (eventListener != null) {
			obnorix.PDFSignerTimestampValidatedEvent e = new obnorix.PDFSignerTimestampValidatedEvent(this);
			e.index = index;
			e.entityLabel = entityLabel;
			e.issuerRDN = issuerRDN;
			e.serialNumber = serialNumber;
			e.subjectKeyID = subjectKeyID;
			e.time = time;
			e.validationResult = validationResult;
			e.chainValidationResult = chainValidationResult;
			e.chainValidationDetails = chainValidationDetails;
			// Of the many inputs, only cancel is returned to the core.
			e.cancel = cancel[0];

			try {
				eventListener.timestampValidated(e);
			} catch (Throwable t) {
				app.signing.OperationException ex = new app.signing.OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TimestampValidated event handler: ")));
				obnorix.PDFSignerErrorEvent errEvent = new obnorix.PDFSignerErrorEvent(this);
				errEvent.errorCode = ex.code;
				errEvent.description = ex.getMessage();
				eventListener.error(errEvent);
				core.handleEventError(ex);
			}

			cancel[0] = e.cancel;
		}
	}

	public byte[] getAttachedBytes(int index) throws ObnoRixException {
		try {
			// Lazy license gate used by every operation. On the first call it runs checkLicense,
			// sets licensed and pushes runtimeLicense to NeoOuterLayerEndpoint again. If
			// checkLicense throws, licensed stays false and the next operation checks again.
			if (!licensed) {
				checkLicense();
				licensed = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// With a null stream and an empty file name, the core's extractAttachment returns the
			// attachment's content as the method result.
			return core.extractAttachment(null, index, "");
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void getAttachedFile(int index, String outputFile) throws ObnoRixException {
		try {
			if (!licensed) {
				checkLicense();
				licensed = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// Same core call with a real file name, so the content goes to outputFile and the
			// returned value is ignored.
			core.extractAttachment(null, index, outputFile);
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public MailAttachmentList getAttachedFiles() {
		// A new wrapper object is built on every call, so two calls never return the same
		// instance. The same holds for the other list getters below.
		return new MailAttachmentList(core.attachedFiles, true);
	}

	public void getAttachedStream(int index, OutputStream stream) throws ObnoRixException {
		try {
			if (!licensed) {
				checkLicense();
				licensed = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// Stream variant of the extraction: stream is passed with an empty file name.
			core.extractAttachment(stream, index, "");
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public CertificateList getBlockedCertificates() {
		// The second argument is false for blocked, known, trusted, signing-chain and TLS-client
		// lists, and true for lists the core fills such as certificates, CRLs and OCSPs.
		return new CertificateList(core.blockedCertificates, false);
	}

	public CRLList getCRLs() {
		return new CRLList(core.crls, true);
	}

	public CertificateList getCertificates() {
		return new CertificateList(core.certificates, true);
	}

	public Certificate getDecryptionCertificate() {
		CertificateSpec __value = core.decryptionCertificate;
		// Null-safe wrap: an unset core value gives null rather than an empty wrapper. The other
		// single-object getters follow the same rule.
		return (__value != null) ? new Certificate(__value) : null;
	}

	public PDFDocumentInfo getDocumentInfo() {
		PdfSecurityInfo __value = core.documentInfo;
		return (__value != null) ? new PDFDocumentInfo(__value) : null;
	}

	public int getEmptyFieldIndex() {
		return core.emptySignatureFieldIndex;
	}

	public ExternalCrypto getExternalCrypto() {
		ExternalCryptoData __value = core.externalCrypto;
		return (__value != null) ? new ExternalCrypto(__value) : null;
	}

	public byte[] getInputBytes() {
		// Returns the core's array reference, whereas setInputBytes stores a clone of the caller's
		// array.
		return core.inputBytes;
	}

	public String getInputFile() {
		return core.inputFile;
	}

	public InputStream getInputStream() {
		return core.inputStream;
	}

	public CRLList getKnownCRLs() {
		return new CRLList(core.knownCrls, false);
	}

	public CertificateList getKnownCertificates() {
		return new CertificateList(core.knownCertificates, false);
	}

	public OCSPResponseList getKnownOCSPs() {
		return new OCSPResponseList(core.knownOcsps, false);
	}

	public PDFSignature getNewSignature() {
		// The core field is cast, so a value of another type would raise ClassCastException here
		// rather than return null.
		PdfSignatureSettings __value = (PdfSignatureSettings) core.newSignature;
		return (__value != null) ? new PDFSignature(__value) : null;
	}

	public OCSPResponseList getOCSPs() {
		return new OCSPResponseList(core.ocsps, true);
	}

	public byte[] getOutputBytes() {
		return core.outputBytes;
	}

	public String getOutputFile() {
		return core.outputFile;
	}

	public OutputStream getOutputStream() {
		return core.outputStream;
	}

	public PDFPageList getPages() {
		return new PDFPageList(core.pages, true);
	}

	public String getPassword() {
		return core.password;
	}

	public String getProfile() {
		return core.profile;
	}

	public ProxySettings getProxy() {
		ProxySettingsData __value = core.proxy;
		return (__value != null) ? new ProxySettings(__value) : null;
	}

	public int getRevocationCheck() {
		return core.revocationCheck;
	}

	public PDFSignatureList getSignatures() {
		// core.signatures is cast to ChainedItemList before wrapping.
		return new PDFSignatureList((ChainedItemList) core.signatures, true);
	}

	public Certificate getSigningCertificate() {
		CertificateSpec __value = core.signingCertificate;
		return (__value != null) ? new Certificate(__value) : null;
	}

	public CertificateList getSigningChain() {
		return new CertificateList(core.signingChain, false);
	}

	public SocketSettings getSocketSettings() {
		NetworkSettings __value = core.socketSettings;
		return (__value != null) ? new SocketSettings(__value) : null;
	}

	public CertificateList getTLSClientChain() {
		return new CertificateList(core.tlsClientChain, false);
	}

	public CertificateList getTLSServerChain() {
		return new CertificateList(core.tlsServerChain, true);
	}

	public TLSSettings getTLSSettings() {
		SslConfigBase __value = core.tlsSettings;
		return (__value != null) ? new TLSSettings(__value) : null;
	}

	public String getTimestampServer() {
		return core.timestampServer;
	}

	public TimestampInfoList getTimestamps() {
		return new TimestampInfoList(core.timestamps, true);
	}

	public CertificateList getTrustedCertificates() {
		return new CertificateList(core.trustedCertificates, false);
	}

	public String getValidationMoment() {
		// The core keeps the moment in its own form; this formats it into a string, and
		// setValidationMoment does the reverse parse.
		return ValueUtils.formatDateTime(core.validationMoment);
	}

	public PDFWidget getWidget() {
		SignatureWidget __value = core.placement;
		return (__value != null) ? new PDFWidget(__value) : null;
	}

	public boolean isAutoValidateSignatures() {
		return core.autoValidateSignatures;
	}

	public boolean isCheckTrustedLists() {
		return core.checkTrustedLists;
	}

	public boolean isFIPSMode() {
		return core.fipsMode;
	}

	public boolean isIgnoreChainValidationErrors() {
		return core.ignoreChainValidationErrors;
	}

	public boolean isOfflineMode() {
		return core.offlineMode;
	}

	/**
	 * ClassNotFoundException is part of the signature but is not thrown by anything shown in this
	 * method body.
	 */
	public void reset() throws ClassNotFoundException, ObnoRixException {
		try {
			if (!licensed) {
				checkLicense();
				licensed = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			core.reset();
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Called only from the lazy gate in operations, never from getters or setters.
	 */
	private void checkLicense() {
		try {
			// Throws a RuntimeException when the key does not validate for this class.
			LicenseChecker.checkRuntimeKey(791, PDFSigner.class, runtimeLicense);
		} catch (RuntimeException e) {
			// The failure message is logged before deciding whether to rethrow or fall back to the
			// dialog.
			Log.e("ObnoRix 2024", e.getMessage());
			// Without a context, or for these failure codes, no evaluation dialog can be shown.
			if (context == null || ((e.getMessage().contains("code: N")) || e.getMessage().contains("code: O")))
				throw e; else
				showEvaluationDialog("ObnoRix 2024 (PDFSigner component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
			// Reached only after the dialog has been dismissed, so an evaluation run counts as
			// licensed from then on.
			licensed = true;
		} finally {
			// Runs on success, rethrow and dialog paths alike, so after the first check context is
			// gone and a later failed check can only rethrow.
			context = null;
		}
	}

	private void showEvaluationDialog(final String s) {
		// true when the calling thread has no Looper yet. In that case this method creates one,
		// runs it, and must quit it itself.
		final boolean looperPassed = (Looper.myLooper() == null);
		// AlertDialog.Builder and Handler need a Looper on the current thread, so one is prepared
		// first when missing.
		if (looperPassed)
			Looper.prepare();
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Bound to this thread's Looper, which is the one just prepared when looperPassed is true.
		final Handler handler = new Handler();
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// Only a Looper prepared here is quit. Quitting it ends the blocking loop below
				// and lets checkLicense continue. A thread that already had a Looper, such as the
				// UI thread, is left running.
				if (looperPassed) {
					Looper l = Looper.myLooper();
					if (l != null)
						l.quit();
				}

			}
		};
		builder.setMessage(s)
				.setCancelable(false)
				.setPositiveButton("OK", okListener);
		if (looperPassed) {
			// show() is posted rather than called directly, so it runs once the new loop starts
			// processing messages.
			handler.post(new Runnable() {
				public void run() {
					builder.show();
				}
			});
			// Blocks the calling thread until OK quits this Looper. The license check therefore
			// does not return while the dialog is on screen.
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		} else {
			// The thread already has a Looper, so the dialog is shown and this returns at once
			// without waiting for the user.
			builder.show();
		}

	}

	//
	// Construction and initialization.
	//
	public PDFSigner(Context context, String licenseKey) {
		// Both are stored before anything else, so checkLicense has them later even if core setup
		// fails.
		this.runtimeLicense = licenseKey;
		this.context = context;
		// Connect to SuperCore.
		NeoOuterLayerEndpoint.connectToSupercore();
		// Pushed immediately, even when null. Operations push it again after the first successful
		// check, and setRuntimeLicense replaces it.
		NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
		try {
			JNIExtractor.loadLib();
		} catch (Exception e) {
			// Failures to extract the native library are ignored.
		}
		// Initialize the core.
		try {
			// The lock must exist before the core is built because the core's constructor receives
			// it.
			lock = new Object();
			// Passing this makes the core's callbacks land in the fire* methods above, which is
			// why this class implements both listener interfaces.
			core = new app.signing.PDFSigner(this, lock);
			core.initMode(false);
			core.initState();
			core.initIndex(-1);
			core.initLists();
			core.initStores();
			core.initName("");
			core.initSettings();
			core.initText("");
			core.initKey("");
			core.initLabel("");
			// The init calls run in the order written; a maintainer adding a step should keep it
			// inside this try so it shares the same handling.
			core.initLevel(1);
			core.initValue("");
			core.initDescription("");
		} catch (app.signing.OperationException ex) {
		}

		core.getClass();
	}

	/**
	 * Only one listener is held: a second call replaces the first instead of adding to it.
	 */
	public synchronized void addPDFSignerEventListener(PDFSignerEventListener l) {
		eventListener = l;
	}

	public int addWidgetCustomData(String line) throws ObnoRixException {
		try {
			if (!licensed) {
				checkLicense();
				licensed = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// Returns the core's int result for the added line; the meaning of the value is
			// defined by the core.
			return core.addCustomTextLine(line);
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public int addWidgetText(String text, int left, int top, String fontName) throws ObnoRixException {
		try {
			if (!licensed) {
				checkLicense();
				licensed = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// The argument order differs from this method's own: the core takes position first and
			// then text and font, so a reorder here would swap values silently for strings.
			return core.addCustomText(left, top, text, fontName);
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public int addWidgetTextEx(String text, String spec) throws ObnoRixException {
		try {
			if (!licensed) {
				checkLicense();
				licensed = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// The spec string is passed through untouched; any parsing of it happens in the core.
			return core.addCustomTextFromSpec(text, spec);
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void attachBytes(byte[] attachedBytes, String attachedFileName, String description, String mimeType, String creationDate, String modDate, String filter) throws ObnoRixException {
		try {
			if (!licensed) {
				checkLicense();
				licensed = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// The three attach methods take the same metadata and differ only in where the content
			// comes from: bytes, a file path or a stream.
			core.attachBytes(attachedBytes, attachedFileName, description, mimeType, creationDate, modDate, filter);
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void attachFile(String attachedFile, String attachedFileName, String description, String mimeType, String creationDate, String modDate, String filter) throws ObnoRixException {
		try {
			if (!licensed) {
				checkLicense();
				licensed = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// attachedFile is the source path on disk, while attachedFileName is the name the
			// attachment will carry.
			core.attachFile(attachedFile, attachedFileName, description, mimeType, creationDate, modDate, filter);
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void attachStream(InputStream insta, String attachedFileName, String description, String mimeType, String creationDate, String modDate, String filter) throws ObnoRixException {
		try {
			if (!licensed) {
				checkLicense();
				licensed = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// The stream is handed to the core as is; this method neither reads nor closes it.
			core.attachStream(insta, attachedFileName, description, mimeType, creationDate, modDate, filter);
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void close(boolean saving) throws ObnoRixException {
		try {
			if (!licensed) {
				checkLicense();
				licensed = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// saving decides whether the core's endEdit keeps the changes; it pairs with open(),
			// which calls beginEdit.
			core.endEdit(saving);
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public String config(String configString) throws ObnoRixException {
		try {
			if (!licensed) {
				checkLicense();
				licensed = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// Returns the core's reply string.
			return core.config(configString);
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void dispose() throws ObnoRixException {
		try {
			if (core != null) {
				core.getClass();
			}
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public String doAction(String actionID, String actionParams) throws ObnoRixException {
		try {
			if (!licensed) {
				checkLicense();
				licensed = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// The action id and parameters are passed straight through, and the core's string
			// result is returned.
			return core.doAction(actionID, actionParams);
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public String extractAsyncData(String asyncData) throws ObnoRixException {
		try {
			if (!licensed) {
				checkLicense();
				licensed = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// Returns whatever the core extracts from the given async data string.
			return core.extractAsyncData(asyncData);
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	@Override
	public void finalize() throws Throwable {
		// Runs dispose when the object is finalized; the finally makes sure super.finalize runs
		// even if dispose throws.
		try {
			dispose();
		} finally {
			super.finalize();
		}
	}

	public String getAbout() {
		// Comes from AboutPropertyEditor, not from the core, and is paired with setAbout, which
		// ignores its argument.
		return AboutPropertyEditor.getAboutText();
	}

	public String getRuntimeLicense() {
		// A non-empty stored key wins and no machine lookup is made.
		if (runtimeLicense != null && runtimeLicense.length() > 0)
			return runtimeLicense;
		try {
			// Otherwise the key is looked up for this class; the int[1] out argument is created
			// and discarded. Any exception leaves runtimeLicense as it was.
			runtimeLicense = LicenseChecker.checkMachineKey(791, PDFSigner.class, new int[1]);
		} catch (Exception e) {

		}
		if (runtimeLicense != null)
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		// Never returns null. With no stored key and a failed or null lookup, the result is "".
		return (runtimeLicense == null) ? "" : runtimeLicense;
	}

	public void open() throws ObnoRixException {
		try {
			if (!licensed) {
				checkLicense();
				licensed = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// Starts an edit session in the core; pair it with close(saving).
			core.beginEdit();
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public synchronized void removePDFSignerEventListener(PDFSignerEventListener l) {
		// Clears the single slot whatever l is, so removing a listener that was never added still
		// removes the current one.
		eventListener = null;
	}

	public void revalidate(String label) throws ObnoRixException {
		try {
			if (!licensed) {
				checkLicense();
				licensed = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// label is passed through to select what the core revalidates.
			core.revalidate(label);
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void selectInfo(String name, int type, boolean removeFromChain) throws ObnoRixException {
		try {
			if (!licensed) {
				checkLicense();
				licensed = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// The core takes type before name, the reverse of this method's parameters.
			core.selectInfo(type, name, removeFromChain);
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Intentionally accepts and drops the value; getAbout always reports the editor's text.
	 */
	public void setAbout(String aboutText) {
	}

	/**
	 * Setters write core fields directly and never run the license gate; only operations do.
	 */
	public void setAutoValidateSignatures(boolean autoValidateSignatures) throws ObnoRixException {
		try {
			core.autoValidateSignatures = autoValidateSignatures;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setBlockedCertificates(CertificateList blockedCertificates) {
		// A null list becomes null in the core setter. The other list setters below follow the
		// same rule.
		CertificateSpecList x = (blockedCertificates != null) ? (CertificateSpecList) blockedCertificates.getStore() : null; core.setBlockedCertificates(x);
	}

	public void setCheckTrustedLists(boolean checkTrustedLists) throws ObnoRixException {
		try {
			core.checkTrustedLists = checkTrustedLists;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setDecryptionCertificate(Certificate decryptionCertificate) throws ObnoRixException {
		try {
			// Unwraps to the core's data object; a null certificate gives null.
			CertificateSpec x = (decryptionCertificate != null) ? decryptionCertificate.getData() : null;

			// Cleared first, so a null argument simply leaves the core with no decryption
			// certificate.
			core.decryptionCertificate = null;
			CertificateSpec var;
			CertificateSpec ret = x;
			if (ret != null) {
				// A fresh CertificateSpec is created and the certificate cloned into it, so the
				// core does not hold the caller's spec object. The signing certificate, by
				// contrast, goes through core.setSigningCertificate.
				var = core.decryptionCertificate = new CertificateSpec();
				ret.certificate.clone(var.certificate, true);
			}
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setEmptyFieldIndex(int emptyFieldIndex) throws ObnoRixException {
		try {
			core.emptySignatureFieldIndex = emptyFieldIndex;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setFIPSMode(boolean fIPSMode) throws ObnoRixException {
		try {
			core.fipsMode = fIPSMode;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setIgnoreChainValidationErrors(boolean ignoreChainValidationErrors) throws ObnoRixException {
		try {
			core.ignoreChainValidationErrors = ignoreChainValidationErrors;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setInputBytes(byte[] inputBytes) throws ObnoRixException {
		try {
			// Cloned so that later writes to the caller's array cannot change the core's input. A
			// null array stays null before normalization.
			byte[] x = (inputBytes != null) ? (byte[]) (inputBytes.clone()) : null;
			core.inputBytes = ValueUtils.normalizeBytes(x);

		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setInputFile(String inputFile) throws ObnoRixException {
		try {
			core.inputFile = inputFile;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setInputStream(InputStream inputStream) throws ObnoRixException {
		try {
			core.inputStream = inputStream;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setKnownCRLs(CRLList knownCRLs) {
		// Each wrapper type exposes its backing data through a different accessor: getStore,
		// getBackingList or getList.
		CrlStore x = (knownCRLs != null) ? (CrlStore) knownCRLs.getBackingList() : null;
		core.setKnownCrls(x);
	}

	public void setKnownCertificates(CertificateList knownCertificates) {
		CertificateSpecList x = (knownCertificates != null) ? (CertificateSpecList) knownCertificates.getStore() : null; core.setKnownCertificates(x);
	}

	public void setKnownOCSPs(OCSPResponseList knownOCSPs) {
		OcspResponseList x = (knownOCSPs != null) ? (OcspResponseList) knownOCSPs.getList() : null; core.setKnownOcsps(x);
	}

	public void setOfflineMode(boolean offlineMode) throws ObnoRixException {
		try {
			core.offlineMode = offlineMode;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setOutputFile(String outputFile) throws ObnoRixException {
		try {
			core.outputFile = outputFile;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setOutputStream(OutputStream outputStream) throws ObnoRixException {
		try {
			core.outputStream = outputStream;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setPassword(String password) throws ObnoRixException {
		try {
			// Stored as given; the string is not copied or checked here.
			core.password = password;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setProfile(String profile) throws ObnoRixException {
		try {
			core.profile = profile;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setRevocationCheck(int revocationCheck) throws ObnoRixException {
		try {
			// Any int is accepted; nothing here checks it against the crc constants at the end of
			// the class.
			core.revocationCheck = revocationCheck;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setRuntimeLicense(String value) {
		// Null or empty values change nothing and keep the previous key.
		if (value != null && value.length() > 0) {
			runtimeLicense = value;
			NeoOuterLayerEndpoint.setRtk(value);
		}
		// "-" first passes the non-empty branch, briefly storing "-", and then clears the key:
		// runtimeLicense becomes null and "" is pushed. A later getRuntimeLicense then falls back
		// to the machine lookup.
		if ("-".equals(value)) {
			this.runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}

	public void setSigningCertificate(Certificate signingCertificate) throws ObnoRixException {
		try {
			CertificateSpec x = (signingCertificate != null) ? signingCertificate.getData() : null;

			// Unlike setDecryptionCertificate, copying or validation is left to the core setter.
			core.setSigningCertificate(x);
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setSigningChain(CertificateList signingChain) {
		CertificateSpecList x = (signingChain != null) ? (CertificateSpecList) signingChain.getStore() : null; core.setSigningChain(x);
	}

	public void setTLSClientChain(CertificateList tlsClientChain) {
		CertificateSpecList x = (tlsClientChain != null) ? (CertificateSpecList) tlsClientChain.getStore() : null; core.setTlsClientChain(x);
	}

	public void setTimestampServer(String timestampServer) throws ObnoRixException {
		try {
			core.timestampServer = timestampServer;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setTrustedCertificates(CertificateList trustedCertificates) {
		CertificateSpecList x = (trustedCertificates != null) ? (CertificateSpecList) trustedCertificates.getStore() : null; core.setTrustedCertificates(x);
	}

	public void setValidationMoment(String validationMoment) throws ObnoRixException {
		try {
			// Parsed with ValueUtils, the inverse of the format used by getValidationMoment.
			core.validationMoment = ValueUtils.parseDateTime(validationMoment);
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void sign() throws ObnoRixException {
		try {
			if (!licensed) {
				checkLicense();
				licensed = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// core.documentOpen picks the path: sign within the open document, or the other path,
			// where both flags are false.
			if (core.documentOpen)
				core.signDocument(false); else
				core.signAndSerialize(false, false);
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Uses the same core call as sign's second path but with the second flag set, and returns the
	 * core's string to the caller; the signed result later goes to signAsyncEnd.
	 */
	public String signAsyncBegin() throws ObnoRixException {
		try {
			if (!licensed) {
				checkLicense();
				licensed = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.signAndSerialize(false, true);
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void signAsyncEnd(String signedData) throws ObnoRixException {
		try {
			if (!licensed) {
				checkLicense();
				licensed = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// Hands the externally produced signature to the core to complete the signing begun by
			// signAsyncBegin.
			core.completeAsyncSign(signedData);
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void signExternal() throws ObnoRixException {
		try {
			if (!licensed) {
				checkLicense();
				licensed = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// Same branching as sign, with the flag set to true in both paths.
			if (core.documentOpen)
				core.signDocument(true); else
				core.signAndSerialize(true, false);
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void update(String label) throws ObnoRixException {
		try {
			if (!licensed) {
				checkLicense();
				licensed = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// The label is passed through to select the signature the core updates.
			core.updateSignature(label);
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	// RevocationCheck values.
	public static final int crcNone = 0;
	/**
	 * Named values for getRevocationCheck and setRevocationCheck, numbered 0 to 8 with crcNone
	 * first; these nine are the only values the class names.
	 */
	public static final int crcAuto = 1;
	public static final int crcAllCRL = 2;
	public static final int crcAllOCSP = 3;
	public static final int crcAllCRLAndOCSP = 4;
	public static final int crcAnyCRL = 5;
	public static final int crcAnyOCSP = 6;
	public static final int crcAnyCRLOrOCSP = 7;
	public static final int crcAnyOCSPOrCRL = 8;

}
