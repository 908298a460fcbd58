/*
 * Wraps a native-backed POP3 engine (Pop3Client) in a component that Android apps call to connect,
 * list, fetch, delete and restore mailbox messages. Each public operation first runs a
 * once-per-instance runtime license check, which on some failures shows a blocking evaluation
 * dialog. It then forwards to the engine and rethrows engine OperationExceptions as
 * ObnoRixException. The engine calls back through the ClientEventListener and SupercoreListener
 * methods, which wrap their arguments in event objects, hand them to the single registered
 * POP3ClientEventListener and copy any reply values back into the engine's one-element arrays.
 * Property accessors either read engine fields directly or wrap engine objects in new public
 * wrapper instances.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.a_2;

import java.io.OutputStream;
import java.io.Serializable;

import app.signing.ProxySettingsData;
import app.signing.CertificateSpecList;
import app.signing.ClientEventListener;
import app.signing.CodeUtils;
import app.signing.ConnectionSettings;
import app.signing.CrlStore;
import app.signing.LicenseChecker;
import app.signing.MailMessageFields;
import app.signing.NetworkSettings;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.Pop3Client;
import app.signing.PopCapabilities;
import app.signing.ExternalCryptoData;
import app.signing.SslConfigBase;
import app.signing.SupercoreListener;

import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;

public class POP3Client implements Serializable, ClientEventListener, SupercoreListener { 
	private transient String cachedLicense = null; 
	/**
	 * Created in the constructor and dereferenced by every operation and accessor without a null
	 * check.
	 */
	private Pop3Client engine = null;
	/**
	 * Handed to the engine's constructor; this class only creates it and passes it on, never
	 * synchronizing on it itself.
	 */
	private Object syncLock = null;
	/**
	 * A single listener slot. It is transient, so a deserialized instance has no listener until
	 * one is added, and every fire method does nothing while it is null.
	 */
	private transient POP3ClientEventListener eventListener = null; 
	/**
	 * Set true after a check passes or after the evaluation dialog is shown. While it is false,
	 * each public operation runs checkLicense again. It is read and written without
	 * synchronization, so two threads starting operations together may both run the check.
	 */
	private boolean licenseChecked = false;
	/**
	 * Runtime key from the constructor, setRuntimeLicense or a machine-key lookup in
	 * getRuntimeLicense; it is sent to NeoOuterLayerEndpoint again after each first license check.
	 */
	private String runtimeLicense = null;
	/**
	 * Read only by checkLicense to host the evaluation dialog, and nulled in its finally block.
	 */
	private Context context = null;

	public POP3Client() {
		this((Context) null, null);
	}

	public POP3Client(Context context) {
		this(context, null);
	}
	
	/**
	 * Every other constructor delegates here. The supercore connection and key come first, then
	 * the native library load, then engine creation and the reset of token and credentials. An
	 * OperationException during engine setup is caught and ignored, leaving the engine in whatever
	 * state the failing step left it.
	 */
	public POP3Client(Context context, String runtimeLicense) {
		this.runtimeLicense = runtimeLicense;
		this.context = context;
		
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
		
		// Any Exception from the library load is ignored, so construction continues. Errors such
		// as UnsatisfiedLinkError are not Exceptions and are not caught here.
		try {
			JNIExtractor.loadLib();
		} catch (Exception ex) {
			
		}

		try {
			syncLock = new Object();
			engine = new Pop3Client(this, syncLock);
			engine.clearAccessToken("");
			engine.initialize();
			engine.setPassword("");
			engine.setUsername("");
		} catch (OperationException ex) {}
		engine.getClass();
	}

	public POP3Client(String runtimeLicense) {
		this((Context) null, runtimeLicense);	
	}
	
	/**
	 * Calls LicenseChecker.checkRuntimeKey with the fixed value 303, this class and the stored
	 * key. On a RuntimeException the message is logged. If a Context is still held and the message
	 * contains neither "code: N" nor "code: O", the dialog is shown and the check counts as
	 * passed. Otherwise the exception is rethrown to the public caller, and licenseChecked stays
	 * false, so the next operation checks again.
	 */
	private void checkLicense() {
		try {
			LicenseChecker.checkRuntimeKey(303, POP3Client.class, runtimeLicense);
		} catch (RuntimeException ex) {
			Log.e("ObnoRix 2024", ex.getMessage());
			if (context != null && (!ex.getMessage().contains("code: N")) && (!ex.getMessage().contains("code: O")) ) {
				showEvaluationDialog("ObnoRix 2024 (POP3Client component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
				licenseChecked = true;
				return;
			}
			else throw ex;
		} finally {
			// Clearing the context means only the first check can show the dialog. For example, if
			// the first check fails with "code: N", it is rethrown and the context is dropped, so
			// any later failing check is rethrown as well, whatever its message.
			context = null;
		}
	}

	/**
	 * Shows a non-cancelable dialog with one OK button. When the calling thread has no Looper, it
	 * blocks that thread until OK is pressed. isMain is true exactly when Looper.myLooper() is
	 * null.
	 */
	private void showEvaluationDialog(String message) {
		boolean isMain = false;
		if (Looper.myLooper() == null) {
			isMain = true;
		} else {
			isMain = false;
		}
		
		// Looper.prepare must run before new Handler(), because the no-argument Handler
		// constructor binds to the current thread's Looper and fails on a thread that has none.
		if (isMain) {
			Looper.prepare();
		}
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final Handler handler = new Handler();
		
		// Copied into a final local so the click listener can tell whether this call started the
		// loop it must quit.
		final boolean loopStarted = isMain;
		Runnable run = new Runnable() {
			@Override
			public void run() {
				builder.show();
			}
		};
		
		DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Only the positive button, id -1 (DialogInterface.BUTTON_POSITIVE), acts. It
				// cancels the dialog and, if this method started the loop, quits it, so
				// Looper.loop returns and the blocked caller continues.
				if (id == -1) {
					dialog.cancel();
					if (loopStarted) {
						Looper.myLooper().quit();
					}
				}
			}
		};
				
		builder.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("OK", cl);
		
		// On the no-Looper path, show is posted rather than called, so it runs inside the loop
		// started on the next line; Looper.loop then blocks until the OK handler quits it. On a
		// thread that already has a Looper, the dialog is shown directly and the method returns at
		// once.
		if (isMain) {
			handler.post(run);
			Looper.loop();
			android.util.Log.d("SSL", "Out of looper!");
		} else {
			builder.show();
		}
	}
	
	
	/**
	 * Deletes by position in the engine's messages list, which listMessages fills. The entry's
	 * server message number is looked up, the server is told to delete it, and only then is the
	 * local entry removed, so a failing server call leaves the list unchanged. For example, index
	 * 0 holding number 7 sends a delete for 7, then drops entry 0.
	 */
	public void deleteMessage(int index) throws ObnoRixException { 
		try { 
			// The same block opens every operation: check once, mark it checked, then resend the
			// runtime key, which may have changed through setRuntimeLicense after construction.
			if (!licenseChecked) { 
				checkLicense(); 
				licenseChecked = true; 
				NeoOuterLayerEndpoint.setRtk(runtimeLicense); 
			} 
			// Each operation that calls protocolClient directly (delete, ping, receiveBytes,
			// undelete) runs checkConnected first.
			engine.checkConnected();
			int messageNumber = engine.messages.getItem(index).number;
			engine.protocolClient.deleteMessage(messageNumber);
			engine.messages.removeItem(index);
		} catch (OperationException ex) { 
			throw new ObnoRixException(ex); 
		} 
		return; 
	}

	/**
	 * tryAgain is a one-element in/out array. Its value seeds the event, the handler may change
	 * eventObject.tryAgain, and the result is copied back for the engine even if the handler
	 * threw. With no listener, the array keeps the engine's value.
	 */
	@Override
	public void fireAuthFailed(String auth, int errorCode, String errorMessage, String serverReply, boolean[] tryAgain) { 
		if (eventListener != null) { 
			POP3ClientAuthFailedEvent eventObject = new POP3ClientAuthFailedEvent(this); 
			eventObject.auth = auth;
			eventObject.errorCode = errorCode;
			eventObject.errorMessage = errorMessage;
			eventObject.serverReply = serverReply;
			eventObject.tryAgain = tryAgain[0];
			try { 
				eventListener.authFailed(eventObject); 
			} catch (Throwable ee) { 
				OperationException ex = new OperationException(ee, a_2.a(ee, new StringBuilder("An unhandled error occurred in the AuthFailed event handler: "))); 
				POP3ClientErrorEvent errorObject = new POP3ClientErrorEvent(this); 
				errorObject.errorCode = ex.code; 
				errorObject.description = ex.getMessage(); 
				eventListener.error(errorObject); 
				engine.handleEventError(ex); 
			}
			tryAgain[0] = eventObject.tryAgain;
		}
	}

	@Override
	public void fireAuthStart(String usableAuths) { 
		if (eventListener != null) { 
			POP3ClientAuthStartEvent eventObject = new POP3ClientAuthStartEvent(this); 
			eventObject.usableAuths = usableAuths;
			try { 
				eventListener.authStart(eventObject); 
			} catch (Throwable ee) { 
				OperationException ex = new OperationException(ee, a_2.a(ee, new StringBuilder("An unhandled error occurred in the AuthStart event handler: "))); 
				POP3ClientErrorEvent errorObject = new POP3ClientErrorEvent(this); 
				errorObject.errorCode = ex.code; 
				errorObject.description = ex.getMessage(); 
				eventListener.error(errorObject); 
				engine.handleEventError(ex); 
			} 
		} 
	}

	@Override
	public void fireAuthSucceeded(String auth) { 
		if (eventListener != null) { 
			POP3ClientAuthSucceededEvent eventObject = new POP3ClientAuthSucceededEvent(this); 
			eventObject.auth = auth;
			try { 
				eventListener.authSucceeded(eventObject); 
			} catch (Throwable ee) { 
				OperationException ex = new OperationException(ee, a_2.a(ee, new StringBuilder("An unhandled error occurred in the AuthSucceeded event handler: "))); 
				POP3ClientErrorEvent errorObject = new POP3ClientErrorEvent(this); 
				errorObject.errorCode = ex.code; 
				errorObject.description = ex.getMessage(); 
				eventListener.error(errorObject); 
				engine.handleEventError(ex); 
			} 
		} 
	}

	@Override
	public void fireCommand(String cmd) { 
		if (eventListener != null) { 
			POP3ClientCommandEvent eventObject = new POP3ClientCommandEvent(this); 
			eventObject.cmd = cmd;
			try { 
				eventListener.command(eventObject); 
			} catch (Throwable ee) { 
				OperationException ex = new OperationException(ee, a_2.a(ee, new StringBuilder("An unhandled error occurred in the Command event handler: "))); 
				POP3ClientErrorEvent errorObject = new POP3ClientErrorEvent(this); 
				errorObject.errorCode = ex.code; 
				errorObject.description = ex.getMessage(); 
				eventListener.error(errorObject); 
				engine.handleEventError(ex); 
			} 
		} 
	}

	@Override
	public void fireCommandReply(String cmd, String reply) { 
		if (eventListener != null) { 
			POP3ClientCommandReplyEvent eventObject = new POP3ClientCommandReplyEvent(this); 
			eventObject.cmd = cmd;
			eventObject.reply = reply;
			try { 
				eventListener.commandReply(eventObject); 
			} catch (Throwable ee) { 
				OperationException ex = new OperationException(ee, a_2.a(ee, new StringBuilder("An unhandled error occurred in the CommandReply event handler: "))); 
				POP3ClientErrorEvent errorObject = new POP3ClientErrorEvent(this); 
				errorObject.errorCode = ex.code; 
				errorObject.description = ex.getMessage(); 
				eventListener.error(errorObject); 
				engine.handleEventError(ex); 
			} 
		} 
	}

	@Override
	public void fireCommandReplyData(String cmd, String data) { 
		if (eventListener != null) { 
			POP3ClientCommandReplyDataEvent eventObject = new POP3ClientCommandReplyDataEvent(this); 
			eventObject.cmd = cmd;
			eventObject.data = data;
			try { 
				eventListener.commandReplyData(eventObject); 
			} catch (Throwable ee) { 
				OperationException ex = new OperationException(ee, a_2.a(ee, new StringBuilder("An unhandled error occurred in the CommandReplyData event handler: "))); 
				POP3ClientErrorEvent errorObject = new POP3ClientErrorEvent(this); 
				errorObject.errorCode = ex.code; 
				errorObject.description = ex.getMessage(); 
				eventListener.error(errorObject); 
				engine.handleEventError(ex); 
			} 
		} 
	}

	/**
	 * A throwing error handler is not reported through error() again, which would call the same
	 * failing handler. Its exception goes straight to engine.handleEventError.
	 */
	@Override
	public void fireError(int errorCode, String description) { 
		if (eventListener != null) { 
			POP3ClientErrorEvent eventObject = new POP3ClientErrorEvent(this); 
			eventObject.errorCode = errorCode;
			eventObject.description = description;
			try { 
				eventListener.error(eventObject); 
			} catch (Throwable ee) { 
				OperationException ex = new OperationException(ee, a_2.a(ee, new StringBuilder("An unhandled error occurred in the Error event handler: "))); 
				engine.handleEventError(ex); 
			} 
		} 
	}

	/**
	 * signedData works like the flag arrays: signedData[0] seeds eventObject.signedData, and
	 * whatever the handler leaves there is written back for the engine.
	 */
	@Override
	public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) { 
		if (eventListener != null) { 
			POP3ClientExternalSignEvent eventObject = new POP3ClientExternalSignEvent(this); 
			eventObject.operationId = operationId;
			eventObject.hashAlgorithm = hashAlgorithm;
			eventObject.pars = pars;
			eventObject.data = data;
			eventObject.signedData = signedData[0];
			try { 
				eventListener.externalSign(eventObject); 
			} catch (Throwable ee) { 
				OperationException ex = new OperationException(ee, a_2.a(ee, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: "))); 
				POP3ClientErrorEvent errorObject = new POP3ClientErrorEvent(this); 
				errorObject.errorCode = ex.code; 
				errorObject.description = ex.getMessage(); 
				eventListener.error(errorObject); 
				engine.handleEventError(ex); 
			} 
			signedData[0] = eventObject.signedData;
		} 
	}

	@Override
	public void fireNotification(String eventID, String eventParam) { 
		if (eventListener != null) { 
			POP3ClientNotificationEvent eventObject = new POP3ClientNotificationEvent(this); 
			eventObject.eventID = eventID;
			eventObject.eventParam = eventParam;
			try { 
				eventListener.notification(eventObject); 
			} catch (Throwable ee) { 
				OperationException ex = new OperationException(ee, a_2.a(ee, new StringBuilder("An unhandled error occurred in the Notification event handler: "))); 
				POP3ClientErrorEvent errorObject = new POP3ClientErrorEvent(this); 
				errorObject.errorCode = ex.code; 
				errorObject.description = ex.getMessage(); 
				eventListener.error(errorObject); 
				engine.handleEventError(ex); 
			} 
		} 
	}

	/**
	 * cancel[0] seeds the event, and the handler's final eventObject.cancel is copied back for the
	 * engine to read after each progress report.
	 */
	@Override
	public void fireProgress(long total, long current, boolean[] cancel) { 
		if (eventListener != null) { 
			POP3ClientProgressEvent eventObject = new POP3ClientProgressEvent(this); 
			eventObject.total = total;
			eventObject.current = current;
			eventObject.cancel = cancel[0];
			try { 
				eventListener.progress(eventObject); 
			} catch (Throwable ee) { 
				OperationException ex = new OperationException(ee, a_2.a(ee, new StringBuilder("An unhandled error occurred in the Progress event handler: "))); 
				POP3ClientErrorEvent errorObject = new POP3ClientErrorEvent(this); 
				errorObject.errorCode = ex.code; 
				errorObject.description = ex.getMessage(); 
				eventListener.error(errorObject); 
				engine.handleEventError(ex); 
			} 
			cancel[0] = eventObject.cancel;
		} 
	}

	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) { 
		if (eventListener != null) { 
			POP3ClientSupercoreInterceptEvent eventObject = new POP3ClientSupercoreInterceptEvent(this); 
			eventObject.opId = opId;
			eventObject.id = id;
			eventObject.obj = obj;
			try { 
				eventListener.supercoreIntercept(eventObject); 
			} catch (Throwable ee) { 
				OperationException ex = new OperationException(ee, a_2.a(ee, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: "))); 
				POP3ClientErrorEvent errorObject = new POP3ClientErrorEvent(this); 
				errorObject.errorCode = ex.code; 
				errorObject.description = ex.getMessage(); 
				eventListener.error(errorObject); 
				engine.handleEventError(ex); 
			} 
		} 
	}

	@Override
	public void fireTLSCertNeeded(String host, String CANames) { 
		if (eventListener != null) { 
			POP3ClientTLSCertNeededEvent eventObject = new POP3ClientTLSCertNeededEvent(this); 
			eventObject.host = host;
			eventObject.CANames = CANames;
			try { 
				eventListener.TLSCertNeeded(eventObject); 
			} catch (Throwable ee) { 
				OperationException ex = new OperationException(ee, a_2.a(ee, new StringBuilder("An unhandled error occurred in the TLSCertNeeded event handler: "))); 
				POP3ClientErrorEvent errorObject = new POP3ClientErrorEvent(this); 
				errorObject.errorCode = ex.code; 
				errorObject.description = ex.getMessage(); 
				eventListener.error(errorObject); 
				engine.handleEventError(ex); 
			} 
		} 
	}

	/**
	 * The handler's verdict in eventObject.accept replaces accept[0]. Without a listener, the
	 * engine's initial value stands.
	 */
	@Override
	public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) { 
		if (eventListener != null) { 
			POP3ClientTLSCertValidateEvent eventObject = new POP3ClientTLSCertValidateEvent(this); 
			eventObject.serverHost = serverHost;
			eventObject.serverIP = serverIP;
			eventObject.accept = accept[0];
			try { 
				eventListener.TLSCertValidate(eventObject); 
			} catch (Throwable ee) { 
				OperationException ex = new OperationException(ee, a_2.a(ee, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: "))); 
				POP3ClientErrorEvent errorObject = new POP3ClientErrorEvent(this); 
				errorObject.errorCode = ex.code; 
				errorObject.description = ex.getMessage(); 
				eventListener.error(errorObject); 
				engine.handleEventError(ex); 
			} 
			accept[0] = eventObject.accept;
		} 
	}

	/**
	 * connectionId is passed as the same array, not copied, so a handler sees and can alter the
	 * engine's bytes. abort is copied back as with the other flags.
	 */
	@Override
	public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) { 
		if (eventListener != null) { 
			POP3ClientTLSEstablishedEvent eventObject = new POP3ClientTLSEstablishedEvent(this); 
			eventObject.host = host;
			eventObject.version = version;
			eventObject.ciphersuite = ciphersuite;
			eventObject.connectionId = connectionId;
			eventObject.abort = abort[0];
			try { 
				eventListener.TLSEstablished(eventObject); 
			} catch (Throwable ee) { 
				OperationException ex = new OperationException(ee, a_2.a(ee, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: "))); 
				POP3ClientErrorEvent errorObject = new POP3ClientErrorEvent(this); 
				errorObject.errorCode = ex.code; 
				errorObject.description = ex.getMessage(); 
				eventListener.error(errorObject); 
				engine.handleEventError(ex); 
			} 
			abort[0] = eventObject.abort;
		} 
	}

	@Override
	public void fireTLSHandshake(String host, boolean[] abort) { 
		if (eventListener != null) { 
			POP3ClientTLSHandshakeEvent eventObject = new POP3ClientTLSHandshakeEvent(this); 
			eventObject.host = host;
			eventObject.abort = abort[0];
			try { 
				eventListener.TLSHandshake(eventObject); 
			} catch (Throwable ee) { 
				OperationException ex = new OperationException(ee, a_2.a(ee, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: "))); 
				POP3ClientErrorEvent errorObject = new POP3ClientErrorEvent(this); 
				errorObject.errorCode = ex.code; 
				errorObject.description = ex.getMessage(); 
				eventListener.error(errorObject); 
				engine.handleEventError(ex); 
			} 
			abort[0] = eventObject.abort;
		} 
	}

	@Override
	public void fireTLSPSK(String host, String hint) { 
		if (eventListener != null) { 
			POP3ClientTLSPSKEvent eventObject = new POP3ClientTLSPSKEvent(this); 
			eventObject.host = host;
			eventObject.hint = hint;
			try { 
				eventListener.TLSPSK(eventObject); 
			} catch (Throwable ee) { 
				OperationException ex = new OperationException(ee, a_2.a(ee, new StringBuilder("An unhandled error occurred in the TLSPSK event handler: "))); 
				POP3ClientErrorEvent errorObject = new POP3ClientErrorEvent(this); 
				errorObject.errorCode = ex.code; 
				errorObject.description = ex.getMessage(); 
				eventListener.error(errorObject); 
				engine.handleEventError(ex); 
			} 
		} 
	}

	@Override
	public void fireTLSShutdown(String host) { 
		if (eventListener != null) { 
			POP3ClientTLSShutdownEvent eventObject = new POP3ClientTLSShutdownEvent(this); 
			eventObject.host = host;
			try { 
				eventListener.TLSShutdown(eventObject); 
			} catch (Throwable ee) { 
				OperationException ex = new OperationException(ee, a_2.a(ee, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: "))); 
				POP3ClientErrorEvent errorObject = new POP3ClientErrorEvent(this); 
				errorObject.errorCode = ex.code; 
				errorObject.description = ex.getMessage(); 
				eventListener.error(errorObject); 
				engine.handleEventError(ex); 
			} 
		} 
	}

	public String getAbout() { 
		return AboutPropertyEditor.getAboutText(); 
	} 

	public void setAbout(String about) { }

	public String getAccessToken() { 
		String val = engine.accessToken; 
		return val; 
	}
	/**
	 * Access token
	 */
	public void setAccessToken(String accessToken) throws ObnoRixException { 
		// This catch compiles around a plain field write only because OperationException is
		// unchecked.
		try { 
			engine.accessToken = accessToken; 
		} catch (OperationException ex) { 
			throw new ObnoRixException(ex); 
		} 
		return;
	}

	/**
	 * Each call wraps the engine's list in a new CertificateList. The flag passed is false for the
	 * blocked, known and trusted lists and the client chain, and true for the server chain and the
	 * messages list.
	 */
	public CertificateList getBlockedCertificates() { 
		return new CertificateList(engine.blockedCertificates, false); 
	} 
	/**
	 * Certificate blacklist
	 */
	public void setBlockedCertificates(CertificateList blockedCertificates) { 
		// A null list passes null to the engine. Any other list must be backed by a
		// CertificateSpecList store, or the cast throws ClassCastException.
		CertificateSpecList val = (blockedCertificates != null) ? (CertificateSpecList) blockedCertificates.getStore() : null; 
		engine.setBlockedCertificates(val); 
	}

	/**
	 * Wrapper getters like this return null when the engine object is null, and otherwise a fresh
	 * wrapper on each call, so two calls never return the same instance.
	 */
	public TLSConnectionInfo getConnectionInfo() { 
		ConnectionSettings val = engine.connectionInfo; 
		return val != null ? new TLSConnectionInfo(val) : null; 
	} 

	public ExternalCrypto getExternalCrypto() { 
		ExternalCryptoData val = engine.externalCrypto; 
		return val != null ? new ExternalCrypto(val) : null; 
	} 

	public CRLList getKnownCRLs() { 
		return new CRLList(engine.knownCRLs, false); 
	} 
	/**
	 * A list of external CRL files or loaded CRL objects.
	 */
	public void setKnownCRLs(CRLList knownCRLs) { 
		// Null clears the engine's CRL list. Any other list must be backed by a CrlStore, or the
		// cast throws ClassCastException.
		CrlStore val = (knownCRLs != null) ? (CrlStore) knownCRLs.getBackingList() : null; 
		engine.setKnownCRLs(val); 
	}

	public CertificateList getKnownCertificates() { 
		return new CertificateList(engine.knownCertificates, false); 
	} 
	/**
	 * A list of external certificate files, or loaded certificate objects.
	 */
	public void setKnownCertificates(CertificateList knownCertificates) { 
		CertificateSpecList val = (knownCertificates != null) ? (CertificateSpecList) knownCertificates.getStore() : null; 
		engine.setKnownCertificates(val); 
	}

	public OCSPResponseList getKnownOCSPs() { 
		return new OCSPResponseList(engine.knownOCSPs, false); 
	} 
	/**
	 * A list of external OCSP response files, or loaded response objects.
	 */
	public void setKnownOCSPs(OCSPResponseList knownOCSPs) { 
		// Null clears the engine's OCSP list. Any other list must be backed by an
		// OcspResponseList, or the cast throws ClassCastException.
		OcspResponseList val = (knownOCSPs != null) ? (OcspResponseList) knownOCSPs.getList() : null; 
		engine.setKnownOCSPs(val); 
	}

	public MailMessage getMessage() { 
		MailMessageFields val = engine.message; 
		return val != null ? new MailMessage(val) : null; 
	} 

	/**
	 * Reflects the list that listMessages fills, deleteMessage shrinks and undelete reloads.
	 */
	public POP3MessageInfoList getMessages() { 
		return new POP3MessageInfoList(engine.messages, true); 
	} 

	public String getPassword() { 
		String val = engine.password; 
		return val; 
	}
	/**
	 * Password
	 */
	public void setPassword(String password) throws ObnoRixException { 
		try { 
			engine.setPassword(password); 
		} catch (OperationException ex) { 
			throw new ObnoRixException(ex); 
		} 
		return;
	}

	public ProxySettings getProxy() { 
		ProxySettingsData val = engine.proxy; 
		return val != null ? new ProxySettings(val) : null; 
	} 

	public POP3ServerInfo getServerInfo() { 
		PopCapabilities val = engine.serverInfo; 
		return val != null ? new POP3ServerInfo(val) : null; 
	} 

	/**
	 * When the engine keeps a line list, the log text is rebuilt from it on every call, so the
	 * result includes lines added since the last call. Otherwise the stored sessionLog is returned
	 * unchanged.
	 */
	public String getSessionLog() { 
		TElStringList lines = engine.sessionLogLines;
		if (lines != null) {
			engine.sessionLog = lines.getText();
		}
		String val = engine.sessionLog; 
		return val; 
	} 

	public SocketSettings getSocketSettings() { 
		NetworkSettings val = engine.socketSettings; 
		return val != null ? new SocketSettings(val) : null; 
	} 

	public CertificateList getTLSClientChain() { 
		return new CertificateList(engine.tlsClientChain, false); 
	} 
	/**
	 * The certificate chain that will be used with the client credentials.
	 */
	public void setTLSClientChain(CertificateList tLSClientChain) { 
		CertificateSpecList val = (tLSClientChain != null) ? (CertificateSpecList) tLSClientChain.getStore() : null; 
		engine.setTLSClientChain(val); 
	}

	/**
	 * The server chain has no setter and uses the true flag, unlike the other certificate lists.
	 */
	public CertificateList getTLSServerChain() { 
		return new CertificateList(engine.tlsServerChain, true); 
	} 

	public TLSSettings getTLSSettings() { 
		SslConfigBase val = engine.tlsSettings; 
		return val != null ? new TLSSettings(val) : null; 
	} 

	public CertificateList getTrustedCertificates() { 
		return new CertificateList(engine.trustedCertificates, false); 
	} 
	/**
	 * A list of external CA certificate files, or loaded certificate objects.
	 */
	public void setTrustedCertificates(CertificateList trustedCertificates) { 
		CertificateSpecList val = (trustedCertificates != null) ? (CertificateSpecList) trustedCertificates.getStore() : null; 
		engine.setTrustedCertificates(val); 
	}

	public String getUsername() { 
		String val = engine.username; 
		return val; 
	}
	/**
	 * Username
	 */
	public void setUsername(String username) throws ObnoRixException { 
		try { 
			engine.setUsername(username); 
		} catch (OperationException ex) { 
			throw new ObnoRixException(ex); 
		} 
		return;
	}

	public boolean isFIPSMode() { 
		boolean val = engine.fipsMode; 
		return val; 
	} 
	/**
	 * Enables FIPS-compatible mode.
	 */
	public void setFIPSMode(boolean fIPSMode) throws ObnoRixException { 
		try { 
			engine.fipsMode = (fIPSMode); 
		} catch (OperationException ex) { 
			throw new ObnoRixException(ex); 
		} 
		return;
	}

	/**
	 * Returns the stored key if it is non-empty. Otherwise it asks LicenseChecker for a machine
	 * key using 303, this class and a status array. A found key is cached in runtimeLicense and
	 * sent to NeoOuterLayerEndpoint. Any Exception from the lookup is ignored, and a null result
	 * is returned as an empty string.
	 */
	public String getRuntimeLicense() { 
		String val = runtimeLicense; 
		if ((val != null) && (val.length() > 0)) { 
			return val; 
		} 
		try { 
			int[] ltStatus = new int[1]; 
			runtimeLicense = LicenseChecker.checkMachineKey(303, POP3Client.class, ltStatus); 
		} catch (Exception ex) { } 
		val = runtimeLicense; 
		if (val != null) { 
			NeoOuterLayerEndpoint.setRtk(val); 
		} 
		if (val == null) val = ""; 
		return val; 
	}

	/**
	 * Null and empty values are ignored and the current key stays. "-" clears the key: it first
	 * passes the non-empty branch and is stored and sent, then the second branch sets the field to
	 * null and sends an empty string. After setRuntimeLicense("-"), the next getRuntimeLicense
	 * call looks up a machine key.
	 */
	public void setRuntimeLicense(String runtimeLicense) {
		if (runtimeLicense != null && runtimeLicense.length() > 0) {
			this.runtimeLicense = runtimeLicense;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		if ("-".equals(runtimeLicense)) {
			this.runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}

	/**
	 * config and doAction return the engine's string result unchanged, after the same license
	 * block.
	 */
	public String config(String configurationString) throws ObnoRixException { 
		try { 
			if (!licenseChecked) { 
				checkLicense(); 
				licenseChecked = true; 
				NeoOuterLayerEndpoint.setRtk(runtimeLicense); 
			} 
			return engine.config(configurationString); 
		} catch (OperationException ex) { 
			throw new ObnoRixException(ex); 
		} 
	}

	public void connect(String host, int port) throws ObnoRixException { 
		try { 
			if (!licenseChecked) { 
				checkLicense(); 
				licenseChecked = true; 
				NeoOuterLayerEndpoint.setRtk(runtimeLicense); 
			} 
			engine.connect(host, port); 
		} catch (OperationException ex) { 
			throw new ObnoRixException(ex); 
		} 
		return; 
	}

	public void disconnect() throws ObnoRixException { 
		try { 
			if (!licenseChecked) { 
				checkLicense(); 
				licenseChecked = true; 
				NeoOuterLayerEndpoint.setRtk(runtimeLicense); 
			} 
			engine.disconnect(); 
		} catch (OperationException ex) { 
			throw new ObnoRixException(ex); 
		} 
		return; 
	}

	/**
	 * The null check lets dispose run from finalize without a NullPointerException when no engine
	 * was assigned.
	 */
	public void dispose() throws ObnoRixException { 
		try { 
			if (engine != null) { 
				engine.getClass(); 
			} 
		} catch (OperationException ex) { 
			throw new ObnoRixException(ex); 
		} 
		return; 
	}

	@Override
	public void finalize() throws Throwable { 
		try {
			dispose(); 
		} finally {
			super.finalize(); 
		}
	}

	public String doAction(String actionID, String actionParams) throws ObnoRixException { 
		try { 
			if (!licenseChecked) { 
				checkLicense(); 
				licenseChecked = true; 
				NeoOuterLayerEndpoint.setRtk(runtimeLicense); 
			} 
			return engine.doAction(actionID, actionParams); 
		} catch (OperationException ex) { 
			throw new ObnoRixException(ex); 
		} 
	}

	/**
	 * Only one listener is kept, so adding a listener replaces any earlier one.
	 */
	public synchronized void addPOP3ClientEventListener(POP3ClientEventListener listener) { 
		this.eventListener = listener; 
	}

	/**
	 * Clears the listener slot whatever argument is passed.
	 */
	public synchronized void removePOP3ClientEventListener(POP3ClientEventListener listener) { 
		this.eventListener = null; 
	}

	/**
	 * Reloads the engine's message list. deleteMessage and receiveBytes resolve their index
	 * arguments against this list.
	 */
	public void listMessages() throws ObnoRixException { 
		try { 
			if (!licenseChecked) { 
				checkLicense(); 
				licenseChecked = true; 
				NeoOuterLayerEndpoint.setRtk(runtimeLicense); 
			} 
			engine.ListMessages(); 
		} catch (OperationException ex) { 
			throw new ObnoRixException(ex); 
		} 
		return; 
	}

	public void ping() throws ObnoRixException { 
		try { 
			if (!licenseChecked) { 
				checkLicense(); 
				licenseChecked = true; 
				NeoOuterLayerEndpoint.setRtk(runtimeLicense); 
			} 
			engine.checkConnected();
			engine.protocolClient.ping(); 
		} catch (OperationException ex) { 
			throw new ObnoRixException(ex); 
		} 
		return; 
	}

	/**
	 * This method declares no checked exception. Engine failures still reach the caller as
	 * ObnoRixException through sneakyThrow.
	 */
	public byte[] receiveBytes(int index) { 
		// Reads the message at list position index into a memory stream and returns its bytes. An
		// OperationException passes to the outer catch. Any other Exception goes to
		// CodeUtils.handleException, and if that returns, null is returned.
		try { 
			if (!licenseChecked) { 
				checkLicense(); 
				licenseChecked = true; 
				NeoOuterLayerEndpoint.setRtk(runtimeLicense); 
			} 
			engine.checkConnected();
			try {
				TElMemoryStream stream = new TElMemoryStream();
				engine.protocolClient.receiveMessage(engine.messages.getItem(index).number, stream);
				return CodeUtils.toByteArray(stream);
			} catch (OperationException ex) {
				throw ex;
			} catch (Exception ex) {
				CodeUtils.handleException(ex);
				return null;
			}
		} catch (OperationException ex) { 
			// The wrapped ObnoRixException is thrown through sneakyThrow, because this method
			// declares no checked exceptions.
			throw sneakyThrow(new ObnoRixException(ex)); 
		} 
	}

	public void receiveFile(int index, String fileName) throws ObnoRixException { 
		try { 
			if (!licenseChecked) { 
				checkLicense(); 
				licenseChecked = true; 
				NeoOuterLayerEndpoint.setRtk(runtimeLicense); 
			} 
			engine.retrFile(index, fileName); 
		} catch (OperationException ex) { 
			throw new ObnoRixException(ex); 
		} 
		return; 
	}

	/**
	 * Unlike receiveFile and receiveStream, which pass a list index, this passes msgNo to the
	 * engine as given.
	 */
	public void receiveMessage(int msgNo) throws ObnoRixException { 
		try { 
			if (!licenseChecked) { 
				checkLicense(); 
				licenseChecked = true; 
				NeoOuterLayerEndpoint.setRtk(runtimeLicense); 
			} 
			engine.receiveMessage(msgNo); 
		} catch (OperationException ex) { 
			throw new ObnoRixException(ex); 
		} 
		return; 
	}

	/**
	 * The caller's stream goes to the engine as is; this method neither flushes nor closes it.
	 */
	public void receiveStream(int index, OutputStream stream) throws ObnoRixException { 
		try { 
			if (!licenseChecked) { 
				checkLicense(); 
				licenseChecked = true; 
				NeoOuterLayerEndpoint.setRtk(runtimeLicense); 
			} 
			engine.receiveStream(index, stream); 
		} catch (OperationException ex) { 
			throw new ObnoRixException(ex); 
		} 
		return; 
	}

	/**
	 * The license block also guards reset, so a failing check stops the reset and leaves
	 * licenseChecked false.
	 */
	public void reset() throws ClassNotFoundException, ObnoRixException { 
		try { 
			if (!licenseChecked) { 
				checkLicense(); 
				licenseChecked = true; 
				NeoOuterLayerEndpoint.setRtk(runtimeLicense); 
			} 
			engine.reset(); 
		} catch (OperationException ex) { 
			throw new ObnoRixException(ex); 
		} 
		return; 
	}

	/**
	 * After the server restores deletions, the message list is reloaded, so entries dropped
	 * locally by deleteMessage are listed again if the server lists them.
	 */
	public void undelete() throws ObnoRixException { 
		try { 
			if (!licenseChecked) { 
				checkLicense(); 
				licenseChecked = true; 
				NeoOuterLayerEndpoint.setRtk(runtimeLicense); 
			} 
			engine.checkConnected();
			engine.protocolClient.undelete(); 
			engine.ListMessages();
		} catch (OperationException ex) { 
			throw new ObnoRixException(ex); 
		}
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the throwable is rethrown as it is, checked or
		// not. The RuntimeException return type only lets callers write throw sneakyThrow(...) so
		// the compiler treats that branch as ending.
		throw (T) thrown;
	}
}
