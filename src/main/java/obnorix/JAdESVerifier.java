/*
 * Adapts a signature verification engine held in the engine field to a public facade, so callers
 * set inputs and options, call verify or another operation, and read results back from the same
 * engine. Each getter and setter forwards to one engine field or call, and setters rethrow
 * OperationException as ObnoRixException. The engine reports progress through the fire methods,
 * which copy their arguments into event objects for a single registered listener and copy any
 * values the listener changed back into one-element arrays. The operations open, close, reset,
 * verify, config, doAction, revalidate, selectInfo and unsign first run a one-time license check,
 * which may show a blocking dialog when a Context was supplied.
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

import app.signing.CertificateSpecList;
import app.signing.CrlStore;
import app.signing.JAdESSignatureRemover;
import app.signing.JAdESSignatureSet;
import app.signing.LicenseChecker;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.SupercoreListener;
import app.signing.JAdESVerifierEvents;
import app.signing.ValueUtils;

import obnorix.Base.SBStrUtils;

/**
 * Implements JAdESVerifierEvents and SupercoreListener so the engine built in the main constructor
 * can call back into this object; the listener field is transient, so after deserialization no
 * listener is registered and every fire method returns without effect.
 */
public class JAdESVerifier implements Serializable, JAdESVerifierEvents, SupercoreListener
{
	/**
	 * Revocation check modes for setRevocationCheck and getRevocationCheck, numbered 0 to 8 in
	 * declaration order; setRevocationCheck stores the int without checking it against this range.
	 */
	public final static int crcNone = 0;
	public final static int crcAuto = 1;
	public final static int crcAllCRL = 2;
	public final static int crcAllOCSP = 3;
	public final static int crcAllCRLAndOCSP = 4;
	public final static int crcAnyCRL = 5;
	public final static int crcAnyOCSP = 6;
	public final static int crcAnyCRLOrOCSP = 7;
	public final static int crcAnyOCSPOrCRL = 8;

	private transient String licenseCache = null;

	/**
	 * Used only by the first license check, which clears it in a finally block, so an evaluation
	 * notice can appear at most once per instance.
	 */
	private Context context;

	/**
	 * Holds all verification state; every getter, setter and operation in this class reads or
	 * writes it.
	 */
	private JAdESSignatureRemover engine = null;
	/**
	 * Shared with the engine through its constructor, and created fresh for each instance.
	 */
	private Object lock = null;
	/**
	 * Only one listener is kept: adding a listener replaces the previous one.
	 */
	private transient JAdESVerifierEventListener eventListener = null;
	/**
	 * Gates the license check in every operation; it becomes true only after checkLicense returns
	 * normally, so a check that throws is retried on the next operation call.
	 */
	private boolean licenseChecked = false;
	/**
	 * Pushed to NeoOuterLayerEndpoint at construction, after each successful license check, and
	 * whenever setRuntimeLicense or getRuntimeLicense changes it.
	 */
	private String runtimeLicenseKey;

	/**
	 * Equivalent to the two-argument constructor with no Context and no key, so a failed license
	 * check rethrows instead of showing a dialog.
	 */
	public JAdESVerifier()
	{
		this(null, null);
	}

	/**
	 * Validates the runtime key against this class; a RuntimeException from the check is logged
	 * and then turned into a dialog or rethrown depending on the Context and the message text.
	 */
	private void checkLicense()
	{
		try
		{
			LicenseChecker.checkRuntimeKey(832, JAdESVerifier.class, runtimeLicenseKey);
		}
		catch (RuntimeException e)
		{
			Log.e("ObnoRix 2024", e.getMessage());

			// The dialog is shown only when a Context is present and the message contains neither
			// "code: N" nor "code: O"; in every other case the exception reaches the caller, which
			// then leaves licenseChecked false.
			if (context != null &&
					!e.getMessage().contains("code: N") && !e.getMessage().contains("code: O"))
			{
				showEvaluationNotice("ObnoRix 2024 (JAdESVerifier component).\r\n" +
						"This application uses an evaluation version of the component. " +
						"You may test it for a period of 30 days as specified in the Licensing Agreement.  " +
						"Further use requires a license.  " +
						"For more information, please visit www.vendor.example.");

				// Set here as well as by the callers, because the callers' own assignment is
				// skipped when this catch block handles the exception instead of rethrowing it.
				licenseChecked = true;
			}
			else throw e;
		}
		finally
		{
			// Runs on success and on failure, so a second check after a rethrow sees no Context
			// and rethrows rather than showing the dialog again.
			context = null;
		}
	}

	/**
	 * Passes the abort flag to engine.finishSave after the one-time license check; verify calls
	 * finishSave itself with false.
	 */
	public void close(boolean abort) throws ObnoRixException
	{
		try
		{
			if (!licenseChecked)
			{
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
			}

			engine.finishSave(abort);
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Every fire method below follows the same pattern: it does nothing without a listener; it
	 * copies inputs, including element 0 of each one-element array, into a new event; and it
	 * invokes the handler. Any Throwable thrown by the handler is wrapped in an
	 * OperationException, reported through the listener's error handler and recorded on the
	 * engine.
	 */
	@Override
	public void fireChainElementDownload(int kind, String certRDN, String CACertRDN, String location, int[] action)
	{
		if (eventListener != null)
		{
			JAdESVerifierChainElementDownloadEvent args = new JAdESVerifierChainElementDownloadEvent(this);
			args.kind = kind;
			args.certRDN = certRDN;
			args.CACertRDN = CACertRDN;
			args.location = location;
			// Element 0 of the array carries the engine's default in and the handler's choice out;
			// with no listener the array is left untouched, so the default stands.
			args.action = action[0];
			try
			{
				eventListener.chainElementDownload(args);
			} catch (final Throwable t)
			{
				String message = a_2.a(t, new StringBuilder("An unhandled error occurred in the ChainElementDownload event handler: "));

				OperationException ex = new OperationException(t, message);

				JAdESVerifierErrorEvent err = new JAdESVerifierErrorEvent(this);
				err.errorCode = ex.code;
				err.description = ex.getMessage();
				eventListener.error(err);

				// Recording the failure on the engine instead of throwing lets the engine continue
				// with the current operation and deal with the stored exception itself.
				engine.recordException(ex);
			}
			// Written back after the try block, so a value the handler set before it threw is
			// still returned to the engine.
			action[0] = args.action;
		}
	}

	/**
	 * Has no array parameters, so nothing flows back to the engine except a handler failure
	 * recorded through recordException.
	 */
	@Override
	public void fireChainElementNeeded(int kind, String certRDN, String CACertRDN)
	{
		if (eventListener != null)
		{
			JAdESVerifierChainElementNeededEvent args = new JAdESVerifierChainElementNeededEvent(this);
			args.kind = kind;
			args.certRDN = certRDN;
			args.CACertRDN = CACertRDN;
			try
			{
				eventListener.chainElementNeeded(args);
			} catch (final Throwable t)
			{
				String message = a_2.a(t, new StringBuilder("An unhandled error occurred in the ChainElementNeeded event handler: "));

				OperationException ex = new OperationException(t, message);

				JAdESVerifierErrorEvent err = new JAdESVerifierErrorEvent(this);
				err.errorCode = ex.code;
				err.description = ex.getMessage();
				eventListener.error(err);

				engine.recordException(ex);
			}
		}
	}

	/**
	 * The URI array is both input and output: the handler may replace the location under which the
	 * element is stored.
	 */
	@Override
	public void fireChainElementStore(int kind, byte[] body, String[] URI)
	{
		if (eventListener != null)
		{
			JAdESVerifierChainElementStoreEvent args = new JAdESVerifierChainElementStoreEvent(this);
			args.kind = kind;
			args.body = body;
			args.URI = URI[0];
			try
			{
				eventListener.chainElementStore(args);
			} catch (final Throwable t)
			{
				String message = a_2.a(t, new StringBuilder("An unhandled error occurred in the ChainElementStore event handler: "));

				OperationException ex = new OperationException(t, message);

				JAdESVerifierErrorEvent err = new JAdESVerifierErrorEvent(this);
				err.errorCode = ex.code;
				err.description = ex.getMessage();
				eventListener.error(err);

				engine.recordException(ex);
			}
			URI[0] = args.URI;
		}
	}

	/**
	 * Setting cancel to true in the handler is copied back into cancel[0], which is how the engine
	 * learns to stop after this chain.
	 */
	@Override
	public void fireChainValidated(int index, String entityLabel, String subjectRDN, int validationResult, int validationDetails, boolean[] cancel)
	{
		if (eventListener != null)
		{
			JAdESVerifierChainValidatedEvent args = new JAdESVerifierChainValidatedEvent(this);
			args.index = index;
			args.entityLabel = entityLabel;
			args.subjectRDN = subjectRDN;
			args.validationResult = validationResult;
			args.validationDetails = validationDetails;
			args.cancel = cancel[0];
			try
			{
				eventListener.chainValidated(args);
			} catch (final Throwable t)
			{
				String message = a_2.a(t, new StringBuilder("An unhandled error occurred in the ChainValidated event handler: "));

				OperationException ex = new OperationException(t, message);

				JAdESVerifierErrorEvent err = new JAdESVerifierErrorEvent(this);
				err.errorCode = ex.code;
				err.description = ex.getMessage();
				eventListener.error(err);

				engine.recordException(ex);
			}
			cancel[0] = args.cancel;
		}
	}

	@Override
	public void fireChainValidationProgress(String eventKind, String certRDN, String issuerRDN, int[] action)
	{
		if (eventListener != null)
		{
			JAdESVerifierChainValidationProgressEvent args = new JAdESVerifierChainValidationProgressEvent(this);
			args.eventKind = eventKind;
			args.certRDN = certRDN;
			// The issuerRDN parameter is exposed to the handler under the event's CACertRDN field.
			args.CACertRDN = issuerRDN;
			args.action = action[0];
			try
			{
				eventListener.chainValidationProgress(args);
			} catch (final Throwable t)
			{
				String message = a_2.a(t, new StringBuilder("An unhandled error occurred in the ChainValidationProgress event handler: "));

				OperationException ex = new OperationException(t, message);

				JAdESVerifierErrorEvent err = new JAdESVerifierErrorEvent(this);
				err.errorCode = ex.code;
				err.description = ex.getMessage();
				eventListener.error(err);

				engine.recordException(ex);
			}
			action[0] = args.action;
		}
	}

	/**
	 * A failing error handler is only recorded on the engine and is not reported through the error
	 * handler again, which keeps a throwing handler from calling itself in a loop.
	 */
	@Override
	public void fireError(int errorCode, String description)
	{
		if (eventListener != null)
		{
			JAdESVerifierErrorEvent args = new JAdESVerifierErrorEvent(this);
			args.errorCode = errorCode;
			args.description = description;
			try
			{
				eventListener.error(args);
			} catch (final Throwable t)
			{
				String message = a_2.a(t, new StringBuilder("An unhandled error occurred in the Error event handler: "));

				OperationException ex = new OperationException(t, message);

				engine.recordException(ex);
			}
		}
	}

	/**
	 * The handler supplies the header value through fieldValues, which is copied back into
	 * value[0] for the engine to use.
	 */
	@Override
	public void fireHTTPHeaderFieldNeeded(String fieldName, String[] value)
	{
		if (eventListener != null)
		{
			JAdESVerifierHTTPHeaderFieldNeededEvent args = new JAdESVerifierHTTPHeaderFieldNeededEvent(this);
			args.fieldName = fieldName;
			args.fieldValues = value[0];
			try
			{
				eventListener.HTTPHeaderFieldNeeded(args);
			} catch (final Throwable t)
			{
				String message = a_2.a(t, new StringBuilder("An unhandled error occurred in the HTTPHeaderFieldNeeded event handler: "));

				OperationException ex = new OperationException(t, message);

				JAdESVerifierErrorEvent err = new JAdESVerifierErrorEvent(this);
				err.errorCode = ex.code;
				err.description = ex.getMessage();
				eventListener.error(err);

				engine.recordException(ex);
			}
			value[0] = args.fieldValues;
		}
	}

	/**
	 * The handler can cancel further processing once the input is loaded by setting cancel, which
	 * is returned through cancel[0].
	 */
	@Override
	public void fireLoaded(boolean[] cancel)
	{
		if (eventListener != null)
		{
			JAdESVerifierLoadedEvent args = new JAdESVerifierLoadedEvent(this);
			args.cancel = cancel[0];
			try
			{
				eventListener.loaded(args);
			} catch (final Throwable t)
			{
				String message = a_2.a(t, new StringBuilder("An unhandled error occurred in the Loaded event handler: "));

				OperationException ex = new OperationException(t, message);

				JAdESVerifierErrorEvent err = new JAdESVerifierErrorEvent(this);
				err.errorCode = ex.code;
				err.description = ex.getMessage();
				eventListener.error(err);

				engine.recordException(ex);
			}
			cancel[0] = args.cancel;
		}
	}

	@Override
	public void fireNotification(String eventID, String eventParam)
	{
		if (eventListener != null)
		{
			JAdESVerifierNotificationEvent args = new JAdESVerifierNotificationEvent(this);
			args.eventID = eventID;
			args.eventParam = eventParam;
			try
			{
				eventListener.notification(args);
			} catch (final Throwable t)
			{
				String message = a_2.a(t, new StringBuilder("An unhandled error occurred in the Notification event handler: "));

				OperationException ex = new OperationException(t, message);

				JAdESVerifierErrorEvent err = new JAdESVerifierErrorEvent(this);
				err.errorCode = ex.code;
				err.description = ex.getMessage();
				eventListener.error(err);

				engine.recordException(ex);
			}
		}
	}

	/**
	 * The handler's base64 choice is returned in base64[0], telling the engine how the object
	 * content is encoded.
	 */
	@Override
	public void fireObjectNeeded(String URI, String contentType, boolean[] base64)
	{
		if (eventListener != null)
		{
			JAdESVerifierObjectNeededEvent args = new JAdESVerifierObjectNeededEvent(this);
			args.URI = URI;
			args.contentType = contentType;
			args.base64 = base64[0];
			try
			{
				eventListener.objectNeeded(args);
			} catch (final Throwable t)
			{
				String message = a_2.a(t, new StringBuilder("An unhandled error occurred in the ObjectNeeded event handler: "));

				OperationException ex = new OperationException(t, message);

				JAdESVerifierErrorEvent err = new JAdESVerifierErrorEvent(this);
				err.errorCode = ex.code;
				err.description = ex.getMessage();
				eventListener.error(err);

				engine.recordException(ex);
			}
			base64[0] = args.base64;
		}
	}

	/**
	 * The engine passes its hash and the current verdict; the handler's valid value replaces
	 * valid[0] whether or not it changed it.
	 */
	@Override
	public void fireObjectValidate(String URI, String contentType, String hashAlgorithm, byte[] hash, boolean base64, boolean[] valid)
	{
		if (eventListener != null)
		{
			JAdESVerifierObjectValidateEvent args = new JAdESVerifierObjectValidateEvent(this);
			args.URI = URI;
			args.contentType = contentType;
			args.hashAlgorithm = hashAlgorithm;
			args.hash = hash;
			args.base64 = base64;
			args.valid = valid[0];
			try
			{
				eventListener.objectValidate(args);
			} catch (final Throwable t)
			{
				String message = a_2.a(t, new StringBuilder("An unhandled error occurred in the ObjectValidate event handler: "));

				OperationException ex = new OperationException(t, message);

				JAdESVerifierErrorEvent err = new JAdESVerifierErrorEvent(this);
				err.errorCode = ex.code;
				err.description = ex.getMessage();
				eventListener.error(err);

				engine.recordException(ex);
			}
			valid[0] = args.valid;
		}
	}

	/**
	 * Two independent flags return to the engine: whether to validate this signature and whether
	 * to validate its certificate chain.
	 */
	@Override
	public void fireSignatureFound(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain)
	{
		if (eventListener != null)
		{
			JAdESVerifierSignatureFoundEvent args = new JAdESVerifierSignatureFoundEvent(this);
			args.index = index;
			args.entityLabel = entityLabel;
			args.issuerRDN = issuerRDN;
			args.serialNumber = serialNumber;
			args.subjectKeyID = subjectKeyID;
			args.certFound = certFound;
			args.validateSignature = validateSignature[0];
			args.validateChain = validateChain[0];
			try
			{
				eventListener.signatureFound(args);
			} catch (final Throwable t)
			{
				String message = a_2.a(t, new StringBuilder("An unhandled error occurred in the SignatureFound event handler: "));

				OperationException ex = new OperationException(t, message);

				JAdESVerifierErrorEvent err = new JAdESVerifierErrorEvent(this);
				err.errorCode = ex.code;
				err.description = ex.getMessage();
				eventListener.error(err);

				engine.recordException(ex);
			}
			validateSignature[0] = args.validateSignature;
			validateChain[0] = args.validateChain;
		}
	}

	@Override
	public void fireSignatureValidated(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult, boolean[] cancel)
	{
		if (eventListener != null)
		{
			JAdESVerifierSignatureValidatedEvent args = new JAdESVerifierSignatureValidatedEvent(this);
			args.index = index;
			args.entityLabel = entityLabel;
			args.issuerRDN = issuerRDN;
			args.serialNumber = serialNumber;
			args.subjectKeyID = subjectKeyID;
			args.validationResult = validationResult;
			args.cancel = cancel[0];
			try
			{
				eventListener.signatureValidated(args);
			} catch (final Throwable t)
			{
				String message = a_2.a(t, new StringBuilder("An unhandled error occurred in the SignatureValidated event handler: "));

				OperationException ex = new OperationException(t, message);

				JAdESVerifierErrorEvent err = new JAdESVerifierErrorEvent(this);
				err.errorCode = ex.code;
				err.description = ex.getMessage();
				eventListener.error(err);

				engine.recordException(ex);
			}
			cancel[0] = args.cancel;
		}
	}

	/**
	 * Gives the handler the operation id, an id string and an arbitrary object; nothing is copied
	 * back.
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj)
	{
		if (eventListener != null)
		{
			JAdESVerifierSupercoreInterceptEvent args = new JAdESVerifierSupercoreInterceptEvent(this);
			args.opId = opId;
			args.id = id;
			args.obj = obj;
			try
			{
				eventListener.supercoreIntercept(args);
			} catch (final Throwable t)
			{
				String message = a_2.a(t, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: "));

				OperationException ex = new OperationException(t, message);

				JAdESVerifierErrorEvent err = new JAdESVerifierErrorEvent(this);
				err.errorCode = ex.code;
				err.description = ex.getMessage();
				eventListener.error(err);

				engine.recordException(ex);
			}
		}
	}

	@Override
	public void fireTLSCertNeeded(String host, String CANames)
	{
		if (eventListener != null)
		{
			JAdESVerifierTLSCertNeededEvent args = new JAdESVerifierTLSCertNeededEvent(this);
			args.host = host;
			args.CANames = CANames;
			try
			{
				eventListener.TLSCertNeeded(args);
			} catch (final Throwable t)
			{
				String message = a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSCertNeeded event handler: "));

				OperationException ex = new OperationException(t, message);

				JAdESVerifierErrorEvent err = new JAdESVerifierErrorEvent(this);
				err.errorCode = ex.code;
				err.description = ex.getMessage();
				eventListener.error(err);

				engine.recordException(ex);
			}
		}
	}

	/**
	 * accept[0] receives the handler's decision about the server certificate; with no listener the
	 * engine's own default in accept[0] is kept.
	 */
	@Override
	public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept)
	{
		if (eventListener != null)
		{
			JAdESVerifierTLSCertValidateEvent args = new JAdESVerifierTLSCertValidateEvent(this);
			args.serverHost = serverHost;
			args.serverIP = serverIP;
			args.accept = accept[0];
			try
			{
				eventListener.TLSCertValidate(args);
			} catch (final Throwable t)
			{
				String message = a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: "));

				OperationException ex = new OperationException(t, message);

				JAdESVerifierErrorEvent err = new JAdESVerifierErrorEvent(this);
				err.errorCode = ex.code;
				err.description = ex.getMessage();
				eventListener.error(err);

				engine.recordException(ex);
			}
			accept[0] = args.accept;
		}
	}

	/**
	 * Setting abort in the handler is returned through abort[0] after the TLS session has been
	 * established.
	 */
	@Override
	public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort)
	{
		if (eventListener != null)
		{
			JAdESVerifierTLSEstablishedEvent args = new JAdESVerifierTLSEstablishedEvent(this);
			args.host = host;
			args.version = version;
			args.ciphersuite = ciphersuite;
			args.connectionId = connectionId;
			args.abort = abort[0];
			try
			{
				eventListener.TLSEstablished(args);
			} catch (final Throwable t)
			{
				String message = a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: "));

				OperationException ex = new OperationException(t, message);

				JAdESVerifierErrorEvent err = new JAdESVerifierErrorEvent(this);
				err.errorCode = ex.code;
				err.description = ex.getMessage();
				eventListener.error(err);

				engine.recordException(ex);
			}
			abort[0] = args.abort;
		}
	}

	@Override
	public void fireTLSHandshake(String host, boolean[] abort)
	{
		if (eventListener != null)
		{
			JAdESVerifierTLSHandshakeEvent args = new JAdESVerifierTLSHandshakeEvent(this);
			args.host = host;
			args.abort = abort[0];
			try
			{
				eventListener.TLSHandshake(args);
			} catch (final Throwable t)
			{
				String message = a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: "));

				OperationException ex = new OperationException(t, message);

				JAdESVerifierErrorEvent err = new JAdESVerifierErrorEvent(this);
				err.errorCode = ex.code;
				err.description = ex.getMessage();
				eventListener.error(err);

				engine.recordException(ex);
			}
			abort[0] = args.abort;
		}
	}

	@Override
	public void fireTLSShutdown(String host)
	{
		if (eventListener != null)
		{
			JAdESVerifierTLSShutdownEvent args = new JAdESVerifierTLSShutdownEvent(this);
			args.host = host;
			try
			{
				eventListener.TLSShutdown(args);
			} catch (final Throwable t)
			{
				String message = a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: "));

				OperationException ex = new OperationException(t, message);

				JAdESVerifierErrorEvent err = new JAdESVerifierErrorEvent(this);
				err.errorCode = ex.code;
				err.description = ex.getMessage();
				eventListener.error(err);

				engine.recordException(ex);
			}
		}
	}

	/**
	 * Mirrors fireSignatureFound for timestamps, returning both the timestamp and chain validation
	 * choices.
	 */
	@Override
	public void fireTimestampFound(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain)
	{
		if (eventListener != null)
		{
			JAdESVerifierTimestampFoundEvent args = new JAdESVerifierTimestampFoundEvent(this);
			args.index = index;
			args.entityLabel = entityLabel;
			args.issuerRDN = issuerRDN;
			args.serialNumber = serialNumber;
			args.subjectKeyID = subjectKeyID;
			args.certFound = certFound;
			args.validateTimestamp = validateTimestamp[0];
			args.validateChain = validateChain[0];
			try
			{
				eventListener.timestampFound(args);
			} catch (final Throwable t)
			{
				String message = a_2.a(t, new StringBuilder("An unhandled error occurred in the TimestampFound event handler: "));

				OperationException ex = new OperationException(t, message);

				JAdESVerifierErrorEvent err = new JAdESVerifierErrorEvent(this);
				err.errorCode = ex.code;
				err.description = ex.getMessage();
				eventListener.error(err);

				engine.recordException(ex);
			}
			validateTimestamp[0] = args.validateTimestamp;
			validateChain[0] = args.validateChain;
		}
	}

	/**
	 * The time value is passed to the handler as the string the engine supplies, without parsing.
	 */
	@Override
	public void fireTimestampValidated(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails, boolean[] cancel)
	{
		if (eventListener != null)
		{
			JAdESVerifierTimestampValidatedEvent args = new JAdESVerifierTimestampValidatedEvent(this);
			args.index = index;
			args.entityLabel = entityLabel;
			args.issuerRDN = issuerRDN;
			args.serialNumber = serialNumber;
			args.subjectKeyID = subjectKeyID;
			args.time = time;
			args.validationResult = validationResult;
			args.chainValidationResult = chainValidationResult;
			args.chainValidationDetails = chainValidationDetails;
			args.cancel = cancel[0];
			try
			{
				eventListener.timestampValidated(args);
			} catch (final Throwable t)
			{
				String message = a_2.a(t, new StringBuilder("An unhandled error occurred in the TimestampValidated event handler: "));

				OperationException ex = new OperationException(t, message);

				JAdESVerifierErrorEvent err = new JAdESVerifierErrorEvent(this);
				err.errorCode = ex.code;
				err.description = ex.getMessage();
				eventListener.error(err);

				engine.recordException(ex);
			}
			cancel[0] = args.cancel;
		}
	}

	/**
	 * The list getters wrap an engine collection in a new list object on every call; the second
	 * constructor argument is true for some collections and false for others.
	 */
	public CertificateList getBlockedCertificates()
	{
		return new CertificateList(engine.blockedCertificates, false);
	}

	public CRLList getCRLs()
	{
		return new CRLList(engine.crls, true);
	}

	public CertificateList getCertificates()
	{
		return new CertificateList(engine.certificates, true);
	}

	/**
	 * Returns engine.statusText rather than a separately stored content type.
	 */
	public String getContentType()
	{
		return engine.statusText;
	}

	/**
	 * The Data accessors use engine.inputBytes, inputString and inputStream, while the Input
	 * accessors use engine.inputData, inputFile and sourceStream, so the two groups never
	 * overwrite each other.
	 */
	public byte[] getDataBytes()
	{
		return engine.inputBytes;
	}

	public String getDataFile()
	{
		return engine.inputString;
	}

	public InputStream getDataStream()
	{
		return engine.inputStream;
	}

	/**
	 * Decodes the same bytes that getDataBytes returns, so setDataBytes and setDataString are two
	 * views of one field.
	 */
	public String getDataString()
	{
		return SBStrUtils.utf8ToStr(engine.inputBytes);
	}

	public byte[] getInputBytes()
	{
		return engine.inputData;
	}

	public String getInputFile()
	{
		return engine.inputFile;
	}

	public InputStream getInputStream()
	{
		return engine.sourceStream;
	}

	/**
	 * Decodes engine.inputData, the same array that setInputBytes and setInputString replace.
	 */
	public String getInputString()
	{
		return SBStrUtils.utf8ToStr(engine.inputData);
	}

	public CRLList getKnownCRLs()
	{
		return new CRLList(engine.knownCrls, false);
	}

	public CertificateList getKnownCertificates()
	{
		return new CertificateList(engine.knownCertificates, false);
	}

	public OCSPResponseList getKnownOCSPs()
	{
		return new OCSPResponseList(engine.knownOcsps, false);
	}

	public OCSPResponseList getOCSPs()
	{
		return new OCSPResponseList(engine.ocsps, true);
	}

	public byte[] getOutputBytes()
	{
		return engine.outputBytes;
	}

	public String getOutputFile()
	{
		return engine.outputFile;
	}

	public OutputStream getOutputStream()
	{
		return engine.outputStream;
	}

	public String getOutputString()
	{
		return SBStrUtils.utf8ToStr(engine.outputBytes);
	}

	public String getProfile()
	{
		return engine.profile;
	}

	/**
	 * Returns null when the engine has no proxy, otherwise a new ProxySettings wrapper for each
	 * call; getSocketSettings and getTLSSettings follow the same rule.
	 */
	public ProxySettings getProxy()
	{
		return engine.proxy != null ? new ProxySettings(engine.proxy) : null;
	}

	public int getRevocationCheck()
	{
		return engine.revocationCheck;
	}

	/**
	 * The cast requires engine.signatures to be a JAdESSignatureSet; any other runtime type fails
	 * with ClassCastException.
	 */
	public JAdESSignatureList getSignatures()
	{
		return new JAdESSignatureList((JAdESSignatureSet) engine.signatures, true);
	}

	public SocketSettings getSocketSettings()
	{
		return engine.socket != null ? new SocketSettings(engine.socket) : null;
	}

	public CertificateList getTLSClientChain()
	{
		return new CertificateList(engine.tlsClientChain, false);
	}

	public CertificateList getTLSServerChain()
	{
		return new CertificateList(engine.tlsServerChain, true);
	}

	public TLSSettings getTLSSettings()
	{
		return engine.tls != null ? new TLSSettings(engine.tls) : null;
	}

	public TimestampInfoList getTimestamps()
	{
		return new TimestampInfoList(engine.timestamps, true);
	}

	public CertificateList getTrustedCertificates()
	{
		return new CertificateList(engine.trustedCertificates, false);
	}

	/**
	 * Converts the engine's stored moment back to text with ValueUtils.formatDateTime, the
	 * counterpart of the parsing done in setValidationMoment.
	 */
	public String getValidationMoment()
	{
		return ValueUtils.formatDateTime(engine.validationMoment);
	}

	/**
	 * Meaningful after verify: it is true only when at least one signature entry was loaded and
	 * stayed valid through the per-index validation.
	 */
	public boolean isAllSignaturesValid()
	{
		return engine.allSignaturesValid;
	}

	public boolean isAutoValidateSignatures()
	{
		return engine.autoValidateSignatures;
	}

	public boolean isCheckTrustedLists()
	{
		return engine.checkTrustedLists;
	}

	public boolean isCompactForm()
	{
		return engine.useCompactFormat;
	}

	/**
	 * Detached state lives in engine.signatureProcessor rather than in an engine field, and
	 * setDetached writes to the same place.
	 */
	public boolean isDetached()
	{
		return engine.signatureProcessor.getDetached();
	}

	public boolean isExtractPayload()
	{
		return engine.extractPayload;
	}

	public boolean isFIPSMode()
	{
		return engine.fipsMode;
	}

	public boolean isFlattenedSignature()
	{
		return engine.flattenedSignature;
	}

	public boolean isIgnoreChainValidationErrors()
	{
		return engine.ignoreChainValidationErrors;
	}

	public boolean isOfflineMode()
	{
		return engine.offlineMode;
	}

	/**
	 * Loads the input through engine.loadInput(true, false); verify uses loadInput(true, true)
	 * instead.
	 */
	public void open() throws ObnoRixException
	{
		try
		{
			if (!licenseChecked)
			{
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
			}

			engine.loadInput(true, false);
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Calls engine.resetProperties after the license check; unlike the property setters, this
	 * method can throw ClassNotFoundException.
	 */
	public void reset() throws ClassNotFoundException, ObnoRixException
	{
		try
		{
			if (!licenseChecked)
			{
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
			}

			engine.resetProperties();
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Each setter below assigns one engine field or calls one engine method inside a try block
	 * whose only job is to turn OperationException into ObnoRixException.
	 */
	public void setAutoValidateSignatures(boolean autoValidateSignatures) throws ObnoRixException
	{
		try
		{
			engine.autoValidateSignatures = autoValidateSignatures;
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	public void setCheckTrustedLists(boolean checkTrustedLists) throws ObnoRixException
	{
		try
		{
			engine.checkTrustedLists = checkTrustedLists;
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	public void setCompactForm(boolean compactForm) throws ObnoRixException
	{
		try
		{
			engine.useCompactFormat = compactForm;
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	public void setDataBytes(byte[] dataBytes) throws ObnoRixException
	{
		try
		{
			// Cloning copies the caller's array, so later changes the caller makes to it do not
			// reach the engine; null passes through to ValueUtils.cloneBytes.
			byte[] copy = dataBytes != null ? (byte[]) dataBytes.clone() : null;
			engine.inputBytes = ValueUtils.cloneBytes(copy);
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	public void setDataFile(String dataFile) throws ObnoRixException
	{
		try
		{
			engine.inputString = dataFile;
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	public void setDataStream(InputStream dataStream) throws ObnoRixException
	{
		try
		{
			engine.inputStream = dataStream;
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Replaces engine.inputBytes, the same field setDataBytes writes, so whichever of the two runs
	 * last wins.
	 */
	public void setDataString(String dataString) throws ObnoRixException
	{
		try
		{
			engine.inputBytes = SBStrUtils.strToUTF8(dataString);
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	public void setDetached(boolean detached) throws ObnoRixException
	{
		try
		{
			engine.signatureProcessor.setDetached(detached);
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	public void setExtractPayload(boolean extractPayload) throws ObnoRixException
	{
		try
		{
			engine.extractPayload = extractPayload;
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	public void setFIPSMode(boolean fipsMode) throws ObnoRixException
	{
		try
		{
			engine.fipsMode = fipsMode;
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	public void setFlattenedSignature(boolean flattenedSignature) throws ObnoRixException
	{
		try
		{
			engine.flattenedSignature = flattenedSignature;
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	public void setIgnoreChainValidationErrors(boolean ignoreChainValidationErrors) throws ObnoRixException
	{
		try
		{
			engine.ignoreChainValidationErrors = ignoreChainValidationErrors;
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Same copying rule as setDataBytes, applied to engine.inputData.
	 */
	public void setInputBytes(byte[] inputBytes) throws ObnoRixException
	{
		try
		{
			byte[] copy = inputBytes != null ? (byte[]) inputBytes.clone() : null;
			engine.inputData = ValueUtils.cloneBytes(copy);
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	public void setInputFile(String inputFile) throws ObnoRixException
	{
		try
		{
			engine.inputFile = inputFile;
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	public void setInputStream(InputStream inputStream) throws ObnoRixException
	{
		try
		{
			engine.sourceStream = inputStream;
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Shares engine.inputData with setInputBytes; for example, setInputBytes followed by
	 * setInputString leaves only the encoded string.
	 */
	public void setInputString(String inputString) throws ObnoRixException
	{
		try
		{
			engine.inputData = SBStrUtils.strToUTF8(inputString);
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	public void setOfflineMode(boolean offlineMode) throws ObnoRixException
	{
		try
		{
			engine.offlineMode = offlineMode;
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	public void setOutputFile(String outputFile) throws ObnoRixException
	{
		try
		{
			engine.outputFile = outputFile;
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	public void setOutputStream(OutputStream outputStream) throws ObnoRixException
	{
		try
		{
			engine.outputStream = outputStream;
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	public void setProfile(String profile) throws ObnoRixException
	{
		try
		{
			engine.profile = profile;
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Expects one of the crc constants declared at the top of the class.
	 */
	public void setRevocationCheck(int revocationCheck) throws ObnoRixException
	{
		try
		{
			engine.revocationCheck = revocationCheck;
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The string is parsed once here; getValidationMoment formats the stored value again, so the
	 * text read back may differ from the text set.
	 */
	public void setValidationMoment(String validationMoment) throws ObnoRixException
	{
		try
		{
			engine.validationMoment = ValueUtils.parseDateTime(validationMoment);
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Verifies every signature in the input in order, then finishes the output and verification
	 * even when a validation step threw, and only afterwards rethrows the first failure.
	 */
	public void verify()
	{
		try
		{
			try
			{
				if (!licenseChecked)
				{
					checkLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
				}

				JAdESSignatureRemover sigRemove = engine;
				// Cleared before loading so that a failure in loadInput leaves the result false
				// rather than keeping the value from a previous run.
				sigRemove.allSignaturesValid = false;
				// If loading throws, neither finishSave nor finalizeVerification runs; only
				// failures in the validation loop are deferred.
				sigRemove.loadInput(true, true);
				// Holds a failure from the validation loop so the two completion steps below run
				// before it propagates.
				Throwable pending = null;
				try
				{
					// An input with no signature entries leaves the result false, since there is
					// nothing to vouch for.
					sigRemove.allSignaturesValid = sigRemove.signatureEntries.items.size() > 0;
					int count = sigRemove.signatureEntries.items.size();
					// Guards the do-while against an empty list; with count 3 the loop validates
					// indexes 0, 1 and 2 and stops when i reaches 3.
					if ((count - 1 >= 0))
					{
						int i = 0;
						do
						{
							sigRemove.validateSignatureAt(i);
							i++;
						} while (i != count);
					}
				}
				catch (Throwable t)
				{
					pending = t;
				}
				// Runs with abort set to false after all validation, whether or not a validation
				// step failed.
				sigRemove.finishSave(false);

				sigRemove.finalizeVerification();
				// A deferred OperationException is caught by the inner catch and wrapped like any
				// other; other throwables reach the outer catch unchanged.
				if (pending != null)
					throw pending;
			}
			catch (OperationException ex)
			{
				throw new ObnoRixException(ex);
			}
		}
		catch (Throwable thrown)
		{
			// An OperationException has already been wrapped into ObnoRixException above.
			// Every other throwable, checked ones included, leaves unchanged, even though this
			// method declares no exceptions.
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * A Context lets a failed license check show the evaluation dialog instead of throwing, but
	 * only on the first check.
	 */
	public JAdESVerifier(Context context)
	{
		this(context, null);
	}

	/**
	 * Shows a dialog that can be closed only through its OK button, and blocks a thread that has
	 * no message loop until that button is pressed.
	 */
	private void showEvaluationNotice(String message)
	{
		// A thread without a Looper cannot host a Handler or show the dialog, so one is prepared
		// here and later run.
		final boolean ownLooper = Looper.myLooper() == null;
		if (ownLooper)
			Looper.prepare();

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Created after any Looper.prepare, so it is bound to this thread's message loop, which
		// the click listener later quits.
		final Handler handler = new Handler();
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// leave the temporary message loop started below
				if (ownLooper)
					handler.getLooper().quit();
			}
		};
		// Not cancelable, so back presses and outside taps cannot close the dialog and the loop
		// below can end only through the OK click.
		builder.setMessage(message).setCancelable(false).setPositiveButton("OK", onClick);

		if (ownLooper)
		{
			// The show call is posted rather than made directly, so it runs once Looper.loop below
			// starts processing messages.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					builder.show();
				}
			});
			// Blocks until the OK click calls quit on this looper; on a thread that already had a
			// looper the dialog is shown and the method returns at once.
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		}
		else
		{
			builder.show();
		}
	}

	/**
	 * All other constructors delegate here; it stores the key and Context, connects and primes
	 * NeoOuterLayerEndpoint, loads the native library, builds the engine and applies its starting
	 * settings.
	 */
	public JAdESVerifier(Context context, String rtk)
	{
		this.runtimeLicenseKey = rtk;
		this.context = context;

		NeoOuterLayerEndpoint.connectToSupercore();

		NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);

		try
		{
			// An Exception from loading the native library is ignored, and construction goes on to
			// build the engine.
			JNIExtractor.loadLib();
		}
		catch (Exception e)
		{
		}

		try
		{
			// The engine gets this object as its event target, so engine callbacks arrive in the
			// fire methods above.
			lock = new Object();
			engine = new JAdESSignatureRemover(this, lock);

			// These calls run in order inside one try block, so an OperationException from any of
			// them skips the later ones without reporting it.
			engine.setEnableClientChecks(true);

			engine.disableCheckTrustedLists();

			engine.setUseCompactFormat(false);

			engine.setInputString("");

			engine.clearDetached(false);

			engine.setExtractPayload(false);

			engine.prepareState();

			engine.setFlattenedSignature(true);

			engine.disableIgnoreChainValidationErrors();

			engine.resetLog("");

			engine.disableSystemTrust();

			engine.resetOutput("");

			engine.setProfile("");

			engine.resetRetryCounter(1);

			engine.resetTime("");

		}
		catch (OperationException ex)
		{

		}

		engine.getClass();
	}

	/**
	 * Equivalent to the main constructor with no Context, so a failed license check throws instead
	 * of showing a dialog.
	 */
	public JAdESVerifier(String rtk)
	{
		this(null, rtk);
	}

	/**
	 * Replaces any listener already registered; only one listener receives events at a time.
	 */
	public synchronized void addJAdESVerifierEventListener(JAdESVerifierEventListener eventListener)
	{
		this.eventListener = eventListener;
	}

	/**
	 * Passes the configuration string to engine.applyConfig after the license check and returns
	 * the engine's reply unchanged.
	 */
	public String config(String configurationString) throws ObnoRixException
	{
		try
		{
			if (!licenseChecked)
			{
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
			}

			return engine.applyConfig(configurationString);
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);	}
	}

	public void dispose() throws ObnoRixException
	{
		try
		{
			if (engine != null)
			{
				engine.getClass();
			}
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Forwards the action id and parameters to engine.executeAction after the license check and
	 * returns its result string.
	 */
	public String doAction(String actionID, String actionParams) throws ObnoRixException
	{
		try
		{
			if (!licenseChecked)
			{
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
			}

			return engine.executeAction(actionID, actionParams);
		}
		catch(OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * dispose runs first, and super.finalize still runs in the finally block if dispose throws.
	 */
	@Override
	public void finalize() throws Throwable
	{
		try
		{
			dispose();
		}
		finally
		{
			super.finalize();
		}
	}

	public String getAbout()
	{
		return AboutPropertyEditor.getAboutText();
	}

	/**
	 * Returns a stored non-empty key directly; otherwise it asks LicenseChecker for a
	 * machine-bound key.
	 */
	public String getRuntimeLicense()
	{
		if ((runtimeLicenseKey != null) && (runtimeLicenseKey.length() > 0))
			return runtimeLicenseKey;

		try
		{
			int[] code = new int[1];
			// An exception from checkMachineKey is ignored and leaves the key as it was; the code
			// array is not read afterwards.
			runtimeLicenseKey = LicenseChecker.checkMachineKey(832, JAdESVerifier.class, code);
		}
		catch (Exception ex)
		{
		}

		// A non-null key, even an empty one, is pushed to NeoOuterLayerEndpoint so later native
		// calls use it.
		if (runtimeLicenseKey != null)
			NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);

		// A null key is reported as an empty string; an empty stored key causes the lookup to run
		// again on the next call.
		return runtimeLicenseKey == null ? "" : runtimeLicenseKey;
	}

	/**
	 * Clears whatever listener is registered, whichever listener is passed in.
	 */
	public synchronized void removeJAdESVerifierEventListener(JAdESVerifierEventListener ignored)
	{
		eventListener = null;
	}

	/**
	 * Passes the argument to engine.validateSignatureByLabel, so the string is matched as a label
	 * by the engine.
	 */
	public void revalidate(String issuerRDN) throws ObnoRixException
	{
		try
		{
			if (!licenseChecked)
			{
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
			}

			engine.validateSignatureByLabel(issuerRDN);
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The public argument order is type, index, autoSelect, while the engine call takes index
	 * first, then type, then autoSelect.
	 */
	public void selectInfo(String type, int signatureIndex, boolean autoSelect) throws ObnoRixException
	{
		try
		{
			if (!licenseChecked)
			{
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
			}

			engine.selectSignatureInfo(signatureIndex, type, autoSelect);
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	public void setAbout(String about)
	{
	}

	/**
	 * Passing null hands null to the engine. A list whose store is not a CertificateSpecList fails
	 * with ClassCastException. The other list setters below follow the same rule for their own
	 * store types.
	 */
	public void setBlockedCertificates(CertificateList blockedCertificates)
	{
		engine.setCRLStorage(blockedCertificates != null ? (CertificateSpecList)(blockedCertificates.getStore()) : null);
	}

	public void setKnownCRLs(CRLList knownCRLs)
	{
		engine.setCRLList(knownCRLs != null ? (CrlStore)(knownCRLs.getStore()) : null);
	}

	public void setKnownCertificates(CertificateList knownCertificates)
	{
		engine.setValidationStorage(knownCertificates != null ? (CertificateSpecList)(knownCertificates.getStore()) : null);
	}

	public void setKnownOCSPs(OCSPResponseList knownOCSPs)
	{
		// Unlike the other list setters, this reads the list through getList rather than getStore
		// before casting.
		engine.setOCSPList(knownOCSPs != null ? (OcspResponseList)(knownOCSPs.getList()) : null);
	}

	/**
	 * A non-empty value is stored and pushed to the endpoint; null and the empty string leave the
	 * current key as it is.
	 */
	public void setRuntimeLicense(String runtimeLicense)
	{
		if ((runtimeLicense != null) && (runtimeLicense.length() > 0))
		{
			runtimeLicenseKey = runtimeLicense;
			NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
		}

		// "-" is non-empty, so the first branch briefly stores it, and this branch then clears the
		// key to null and pushes an empty key to the endpoint.
		if ("-".equals(runtimeLicense))
		{
			runtimeLicenseKey = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}

	public void setTLSClientChain(CertificateList tlsClientChain)
	{
		engine.setTimestampStorage(tlsClientChain != null ? (CertificateSpecList)(tlsClientChain.getStore()) : null);
	}

	public void setTrustedCertificates(CertificateList trustedCertificates)
	{
		engine.setCertificateList(trustedCertificates != null ? (CertificateSpecList)(trustedCertificates.getStore()) : null);
	}

	/**
	 * Passes the argument to engine.removeEntity after the license check; the result is read
	 * through the output accessors.
	 */
	public void unsign(String issuerRDN) throws ObnoRixException
	{
		try
		{
			if (!licenseChecked)
			{
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
			}

			engine.removeEntity(issuerRDN);
		}
		catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// At the call site T is inferred as RuntimeException and the cast is erased, so the
		// original throwable propagates unchanged; the RuntimeException return type lets callers
		// write throw in front of the call, and that return is never reached.
		throw (T) thrown;
	}

}
