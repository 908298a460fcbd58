/*
 * Wraps a SoapClient engine behind a property-and-event interface for sending SOAP requests over
 * HTTP(S), with optional attachments and TLS certificate handling. Getters and setters mostly read
 * or write the engine's fields directly, and wrap engine lists and settings objects in small
 * adapter classes. The engine calls back through the fire methods. These turn its raw arguments
 * into event objects for a single registered listener and copy the listener's changes back through
 * one-element arrays. The working operations (config, doAction, reset, sendMessage,
 * sendMessageWithAttachments) first run a one-time runtime-key check, so set the key through a
 * constructor or setRuntimeLicense before the first of those calls.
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
import app.signing.LicenseChecker;
import app.signing.SOAPClientEvents;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.SoapClient;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

import obnorix.SOAP.Client.TElXMLSOAPFault;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * The constructor hands this instance to the engine as its event sink, so the fire methods below
 * run from inside engine operations.
 */
public class SOAPClient implements Serializable, SOAPClientEvents, SupercoreListener {
	
	/**
	 * Keep-alive policy values for setKeepAlivePolicy; the constructor starts from
	 * ckapStandardDefined.
	 */
	public static final int ckapStandardDefined = 0;
	public static final int ckapPreferKeepAlive = 1;
	public static final int ckapRelyOnServer = 2;
	public static final int ckapKeepAlivesDisabled = 3;
	/**
	 * SOAP version values for setSOAPVersion; the constructor sets spvAuto.
	 */
	public static final int spvAuto = 0;
	public static final int spv11 = 1;
	public static final int spv12 = 2;
	public static final int srtUnknown = 0;
	public static final int srtBinary = 1;
	public static final int srtXMLDocument = 2;
	public static final int srtSOAPMessage = 3;
	private transient String cachedText = null;
	/**
	 * Holds every property and does the SOAP work; nearly every accessor dereferences it, so it
	 * must be non-null once construction finishes.
	 */
	private SoapClient engine = null;
	/**
	 * Created in the constructor and shared with the engine; this class never synchronizes on it
	 * itself.
	 */
	private Object lock = null;
	/**
	 * Only one listener is held at a time. The field is transient, so a deserialized client fires
	 * no events until a listener is added again.
	 */
	private transient SOAPClientEventListener eventListener = null;
	
	/**
	 * Set to true after the first license check passes or falls back to the evaluation notice;
	 * until then every working operation runs checkLicense again.
	 */
	private boolean initialized = false;
	/**
	 * Key given to checkLicense and mirrored into NeoOuterLayerEndpoint; null means no key has
	 * been set.
	 */
	private String runtimeKey = null;
    /**
     * Used only to build the evaluation dialog, and cleared after the first license check, so the
     * dialog can appear at most once per instance.
     */
    private Context context = null;

	/**
	 * With neither context nor key, a failing license check has no dialog fallback and rethrows to
	 * the caller.
	 */
	public SOAPClient() { 
		this(null, null);
	}

    public SOAPClient(Context context) {
        this(context, null);
    }

	public SOAPClient(String runtimeKey) {
        this(null, runtimeKey);
    }

	/**
	 * Runs in order: connect the endpoint, publish the key, load the native library, then build
	 * the engine and put its properties into a blank default state.
	 */
	public SOAPClient(Context context, String runtimeKey) {
        this.runtimeKey = runtimeKey;
        this.context = context;
		NeoOuterLayerEndpoint.connectToSupercore();

		NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
		try {
            // Any exception from loading the library is ignored, and construction continues.
            JNIExtractor.loadLib();
        } catch (Exception e) {
            
        }
		try
		{
			lock = new Object();
			// Passing this makes the fire methods the engine's callbacks; the lock created just
			// above is shared with the engine.
			engine = new SoapClient(this, lock);
			// Empties the file names, encoding, content type, operation name and namespace, and
			// SOAP action, and sets keep-alive and SOAP version to their defaults, so a new client
			// starts blank.
			engine.clearAttachmentInputFilename("");
			engine.setAuthTypes(spvAuto);
			engine.clearEncoding("");
			engine.initialize();
			engine.clearInputFilename();
			engine.setKeepAlivePolicy(ckapStandardDefined);
			engine.clearContentType("");
			engine.clearBodyElementName("");
			engine.clearBodyElementNamespace("");
			engine.clearAttachmentOutputFilename("");
			engine.clearOutputFilename("");
			engine.clearSoapAction("");
			engine.setSoapVersion(spvAuto);
		}
		catch(OperationException e)
		{
			
		}
        engine.getClass();
	}

    /**
     * Validates the runtime key; a normal return lets the caller mark the instance initialized,
     * and a thrown exception leaves it uninitialized.
     */
    private void checkLicense() {
        try {
            LicenseChecker.checkRuntimeKey(925, SOAPClient.class, runtimeKey);
        } catch (RuntimeException ex) {
            // The message is logged on every failure, before deciding whether to fall back or
            // rethrow.
            Log.e("ObnoRix 2024", ex.getMessage());
            // With a context and a non-fatal key error, fall back to the evaluation notice instead of failing
            if (context != null && !(ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O"))){
                // Shows the notice (blocking on a thread without a looper) and marks the instance
                // initialized, so later calls skip the check; the caller then sets initialized
                // again and republishes the key.
                showEvaluationMessage("ObnoRix 2024 (SOAPClient component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.component-vendor.example.");
                initialized = true;
                return;
            } else {
                // With no context, or with a message containing code N or code O, the original
                // exception reaches the caller and initialized stays false, so the next operation
                // checks again.
                throw ex;
            }
        }
        finally {
            // Runs on every path, so context is dropped after the first check, whether it passed,
            // fell back or threw.
            context = null;
        }
    }

	/**
	 * Each fire method follows one pattern. With no listener, nothing happens and out-arrays are
	 * left untouched. Otherwise an event object is built and passed to the matching handler. Any
	 * Throwable from the handler is wrapped in an OperationException, reported to the listener's
	 * error handler with its code and message, and recorded on the engine rather than thrown.
	 */
	@Override
	public void fireBeforeReceiveAttachment() {
		if (eventListener != null) {
			SOAPClientBeforeReceiveAttachmentEvent e = new SOAPClientBeforeReceiveAttachmentEvent(this);
			try {
				((SOAPClientEventListener)eventListener).beforeReceiveAttachment(e);
			}
			catch (Throwable exc) {
				OperationException osx = new OperationException(exc, a_2.a(exc, new StringBuilder("An unhandled error occurred in the BeforeReceiveAttachment event handler: ")));
				SOAPClientErrorEvent err = new SOAPClientErrorEvent(this);
				err.errorCode = osx.code;
				err.description = osx.getMessage();
				((SOAPClientEventListener)eventListener).error(err);
				// The exception is handed to the engine instead of thrown, so control returns to
				// the engine normally.
				engine.recordException(osx);
			}
		}
	}

	/**
	 * lastAttachment is a one-element in/out array: its value seeds the event, and the handler's
	 * choice is written back for the engine.
	 */
	@Override
	public void fireBeforeSendAttachment(boolean[] lastAttachment) {
		if (eventListener != null) {
			SOAPClientBeforeSendAttachmentEvent e = new SOAPClientBeforeSendAttachmentEvent(this);
			e.lastAttachment = lastAttachment[0];
			try {
				((SOAPClientEventListener)eventListener).beforeSendAttachment(e);
			}
			catch (Throwable exc) {
				OperationException osx = new OperationException(exc, a_2.a(exc, new StringBuilder("An unhandled error occurred in the BeforeSendAttachment event handler: ")));
				SOAPClientErrorEvent err = new SOAPClientErrorEvent(this);
				err.errorCode = osx.code;
				err.description = osx.getMessage();
				((SOAPClientEventListener)eventListener).error(err);
				engine.recordException(osx);
			}
			// Written back after the try, so it also runs when the handler threw, keeping whatever
			// the handler set before failing.
			lastAttachment[0] = e.lastAttachment;
		}
	}

	/**
	 * Only passes the cookie text to the handler; nothing is returned to the engine.
	 */
	@Override
	public void fireCookie(String cookieText) {
		if (eventListener != null) {
			SOAPClientCookieEvent e = new SOAPClientCookieEvent(this);
			e.cookieText = cookieText;
			try {
				((SOAPClientEventListener)eventListener).cookie(e);
			}
			catch (Throwable exc) {
				OperationException osx = new OperationException(exc, a_2.a(exc, new StringBuilder("An unhandled error occurred in the Cookie event handler: ")));
				SOAPClientErrorEvent err = new SOAPClientErrorEvent(this);
				err.errorCode = osx.code;
				err.description = osx.getMessage();
				((SOAPClientEventListener)eventListener).error(err);
				engine.recordException(osx);
			}
		}
	}

	@Override
	public void fireDocumentBegin() {
		if (eventListener != null) {
			SOAPClientDocumentBeginEvent e = new SOAPClientDocumentBeginEvent(this);
			try {
				((SOAPClientEventListener)eventListener).documentBegin(e);
			}
			catch (Throwable exc) {
				OperationException osx = new OperationException(exc, a_2.a(exc, new StringBuilder("An unhandled error occurred in the DocumentBegin event handler: ")));
				SOAPClientErrorEvent err = new SOAPClientErrorEvent(this);
				err.errorCode = osx.code;
				err.description = osx.getMessage();
				((SOAPClientEventListener)eventListener).error(err);
				engine.recordException(osx);
			}
		}
	}

	@Override
	public void fireDocumentEnd() {
		if (eventListener != null) {
			SOAPClientDocumentEndEvent e = new SOAPClientDocumentEndEvent(this);
			try {
				((SOAPClientEventListener)eventListener).documentEnd(e);
			}
			catch (Throwable exc) {
				OperationException osx = new OperationException(exc, a_2.a(exc, new StringBuilder("An unhandled error occurred in the DocumentEnd event handler: ")));
				SOAPClientErrorEvent err = new SOAPClientErrorEvent(this);
				err.errorCode = osx.code;
				err.description = osx.getMessage();
				((SOAPClientEventListener)eventListener).error(err);
				engine.recordException(osx);
			}
		}
	}

	/**
	 * Unlike the other events, a failure here is only recorded on the engine, because reporting it
	 * through error would call the same handler that just failed.
	 */
	@Override
	public void fireError(int errorCode, String description) {
		if (eventListener != null) {
			SOAPClientErrorEvent e = new SOAPClientErrorEvent(this);
			e.errorCode = errorCode;
			e.description = description;
			try {
				((SOAPClientEventListener)eventListener).error(e);
			}
			catch (Throwable exc) {
				OperationException osx = new OperationException(exc, a_2.a(exc, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
				engine.recordException(osx);
			}
		}
	}

	/**
	 * signedData[0] seeds the event and receives the handler's result, so an external signer
	 * returns its output by setting e.signedData; with no listener, the array is left unchanged.
	 */
	@Override
	public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
		if (eventListener != null) {
			SOAPClientExternalSignEvent e = new SOAPClientExternalSignEvent(this);
			e.operationId = operationId;
			e.hashAlgorithm = hashAlgorithm;
			e.pars = pars;
			e.data = data;
			e.signedData = signedData[0];
			try {
				((SOAPClientEventListener)eventListener).externalSign(e);
			}
			catch (Throwable exc) {
				OperationException osx = new OperationException(exc, a_2.a(exc, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
				SOAPClientErrorEvent err = new SOAPClientErrorEvent(this);
				err.errorCode = osx.code;
				err.description = osx.getMessage();
				((SOAPClientEventListener)eventListener).error(err);
				engine.recordException(osx);
			}
			// Copied back even if the handler threw, so a partial value set before the exception
			// still reaches the engine.
			signedData[0] = e.signedData;
		}
	}

	@Override
	public void fireHeadersPrepared() {
		if (eventListener != null) {
			SOAPClientHeadersPreparedEvent e = new SOAPClientHeadersPreparedEvent(this);
			try {
				((SOAPClientEventListener)eventListener).headersPrepared(e);
			}
			catch (Throwable exc) {
				OperationException osx = new OperationException(exc, a_2.a(exc, new StringBuilder("An unhandled error occurred in the HeadersPrepared event handler: ")));
				SOAPClientErrorEvent err = new SOAPClientErrorEvent(this);
				err.errorCode = osx.code;
				err.description = osx.getMessage();
				((SOAPClientEventListener)eventListener).error(err);
				engine.recordException(osx);
			}
		}
	}

	@Override
	public void fireHeadersReceived() {
		if (eventListener != null) {
			SOAPClientHeadersReceivedEvent e = new SOAPClientHeadersReceivedEvent(this);
			try {
				((SOAPClientEventListener)eventListener).headersReceived(e);
			}
			catch (Throwable exc) {
				OperationException osx = new OperationException(exc, a_2.a(exc, new StringBuilder("An unhandled error occurred in the HeadersReceived event handler: ")));
				SOAPClientErrorEvent err = new SOAPClientErrorEvent(this);
				err.errorCode = osx.code;
				err.description = osx.getMessage();
				((SOAPClientEventListener)eventListener).error(err);
				engine.recordException(osx);
			}
		}
	}

	/**
	 * eventID and eventParam reach the handler as given; nothing is written back.
	 */
	@Override
	public void fireNotification(String eventID, String eventParam) {
		if (eventListener != null) {
			SOAPClientNotificationEvent e = new SOAPClientNotificationEvent(this);
			e.eventID = eventID;
			e.eventParam = eventParam;
			try {
				((SOAPClientEventListener)eventListener).notification(e);
			}
			catch (Throwable exc) {
				OperationException osx = new OperationException(exc, a_2.a(exc, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
				SOAPClientErrorEvent err = new SOAPClientErrorEvent(this);
				err.errorCode = osx.code;
				err.description = osx.getMessage();
				((SOAPClientEventListener)eventListener).error(err);
				engine.recordException(osx);
			}
		}
	}

	/**
	 * Progress can be cancelled through the array: with cancel[0] false, a handler that sets
	 * e.cancel to true leaves cancel[0] true when this returns, for the engine to read.
	 */
	@Override
	public void fireProgress(long total, long current, boolean[] cancel) {
		if (eventListener != null) {
			SOAPClientProgressEvent e = new SOAPClientProgressEvent(this);
			e.total = total;
			e.current = current;
			e.cancel = cancel[0];
			try {
				((SOAPClientEventListener)eventListener).progress(e);
			}
			catch (Throwable exc) {
				OperationException osx = new OperationException(exc, a_2.a(exc, new StringBuilder("An unhandled error occurred in the Progress event handler: ")));
				SOAPClientErrorEvent err = new SOAPClientErrorEvent(this);
				err.errorCode = osx.code;
				err.description = osx.getMessage();
				((SOAPClientEventListener)eventListener).error(err);
				engine.recordException(osx);
			}
			cancel[0] = e.cancel;
		}
	}

	/**
	 * Both arrays are in/out. A handler can rewrite newURL[0] and approve or refuse the redirect;
	 * for example, setting e.allowRedirection to false returns false in allowRedirection[0].
	 */
	@Override
	public void fireRedirection(String oldURL, String[] newURL, boolean[] allowRedirection) {
		if (eventListener != null) {
			SOAPClientRedirectionEvent e = new SOAPClientRedirectionEvent(this);
			e.oldURL = oldURL;
			e.newURL = newURL[0];
			e.allowRedirection = allowRedirection[0];
			try {
				((SOAPClientEventListener)eventListener).redirection(e);
			}
			catch (Throwable exc) {
				OperationException osx = new OperationException(exc, a_2.a(exc, new StringBuilder("An unhandled error occurred in the Redirection event handler: ")));
				SOAPClientErrorEvent err = new SOAPClientErrorEvent(this);
				err.errorCode = osx.code;
				err.description = osx.getMessage();
				((SOAPClientEventListener)eventListener).error(err);
				engine.recordException(osx);
			}
			newURL[0] = e.newURL;
			allowRedirection[0] = e.allowRedirection;
		}
	}

	/**
	 * opId, id and obj are passed to the handler unchanged and untyped; nothing is written back.
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if (eventListener != null) {
			SOAPClientSupercoreInterceptEvent e = new SOAPClientSupercoreInterceptEvent(this);
			e.opId = opId;
			e.id = id;
			e.obj = obj;
			try {
				((SOAPClientEventListener)eventListener).supercoreIntercept(e);
			}
			catch (Throwable exc) {
				OperationException osx = new OperationException(exc, a_2.a(exc, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
				SOAPClientErrorEvent err = new SOAPClientErrorEvent(this);
				err.errorCode = osx.code;
				err.description = osx.getMessage();
				((SOAPClientEventListener)eventListener).error(err);
				engine.recordException(osx);
			}
		}
	}

	/**
	 * Has no out-parameter; the host and CA names string are only passed to the handler.
	 */
	@Override
	public void fireTLSCertNeeded(String host, String caNames) {
		if (eventListener != null) {
			SOAPClientTLSCertNeededEvent e = new SOAPClientTLSCertNeededEvent(this);
			e.host = host;
			e.CANames = caNames;
			try {
				((SOAPClientEventListener)eventListener).TLSCertNeeded(e);
			}
			catch (Throwable exc) {
				OperationException osx = new OperationException(exc, a_2.a(exc, new StringBuilder("An unhandled error occurred in the TLSCertNeeded event handler: ")));
				SOAPClientErrorEvent err = new SOAPClientErrorEvent(this);
				err.errorCode = osx.code;
				err.description = osx.getMessage();
				((SOAPClientEventListener)eventListener).error(err);
				engine.recordException(osx);
			}
		}
	}

	/**
	 * accept[0] seeds e.accept and receives the handler's decision, so the handler decides whether
	 * the server certificate is accepted.
	 */
	@Override
	public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
		if (eventListener != null) {
			SOAPClientTLSCertValidateEvent e = new SOAPClientTLSCertValidateEvent(this);
			e.serverHost = serverHost;
			e.serverIP = serverIP;
			e.accept = accept[0];
			try {
				((SOAPClientEventListener)eventListener).TLSCertValidate(e);
			}
			catch (Throwable exc) {
				OperationException osx = new OperationException(exc, a_2.a(exc, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
				SOAPClientErrorEvent err = new SOAPClientErrorEvent(this);
				err.errorCode = osx.code;
				err.description = osx.getMessage();
				((SOAPClientEventListener)eventListener).error(err);
				engine.recordException(osx);
			}
			accept[0] = e.accept;
		}
	}

	/**
	 * abort[0] is in/out; connectionId is passed as the same array reference, not a copy, so
	 * handler changes to its bytes are visible to the caller.
	 */
	@Override
	public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
		if (eventListener != null) {
			SOAPClientTLSEstablishedEvent e = new SOAPClientTLSEstablishedEvent(this);
			e.host = host;
			e.version = version;
			e.ciphersuite = ciphersuite;
			e.connectionId = connectionId;
			e.abort = abort[0];
			try {
				((SOAPClientEventListener)eventListener).TLSEstablished(e);
			}
			catch (Throwable exc) {
				OperationException osx = new OperationException(exc, a_2.a(exc, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
				SOAPClientErrorEvent err = new SOAPClientErrorEvent(this);
				err.errorCode = osx.code;
				err.description = osx.getMessage();
				((SOAPClientEventListener)eventListener).error(err);
				engine.recordException(osx);
			}
			abort[0] = e.abort;
		}
	}

	/**
	 * Same in/out abort handling as fireTLSEstablished, with only the host supplied.
	 */
	@Override
	public void fireTLSHandshake(String host, boolean[] abort) {
		if (eventListener != null) {
			SOAPClientTLSHandshakeEvent e = new SOAPClientTLSHandshakeEvent(this);
			e.host = host;
			e.abort = abort[0];
			try {
				((SOAPClientEventListener)eventListener).TLSHandshake(e);
			}
			catch (Throwable exc) {
				OperationException osx = new OperationException(exc, a_2.a(exc, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
				SOAPClientErrorEvent err = new SOAPClientErrorEvent(this);
				err.errorCode = osx.code;
				err.description = osx.getMessage();
				((SOAPClientEventListener)eventListener).error(err);
				engine.recordException(osx);
			}
			abort[0] = e.abort;
		}
	}

	/**
	 * Only host and hint are passed; nothing is written back to the engine.
	 */
	@Override
	public void fireTLSPSK(String host, String hint) {
		if (eventListener != null) {
			SOAPClientTLSPSKEvent e = new SOAPClientTLSPSKEvent(this);
			e.host = host;
			e.hint = hint;
			try {
				((SOAPClientEventListener)eventListener).TLSPSK(e);
			}
			catch (Throwable exc) {
				OperationException osx = new OperationException(exc, a_2.a(exc, new StringBuilder("An unhandled error occurred in the TLSPSK event handler: ")));
				SOAPClientErrorEvent err = new SOAPClientErrorEvent(this);
				err.errorCode = osx.code;
				err.description = osx.getMessage();
				((SOAPClientEventListener)eventListener).error(err);
				engine.recordException(osx);
			}
		}
	}

	@Override
	public void fireTLSShutdown(String host) {
		if (eventListener != null) {
			SOAPClientTLSShutdownEvent e = new SOAPClientTLSShutdownEvent(this);
			e.host = host;
			try {
				((SOAPClientEventListener)eventListener).TLSShutdown(e);
			}
			catch (Throwable exc) {
				OperationException osx = new OperationException(exc, a_2.a(exc, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
				SOAPClientErrorEvent err = new SOAPClientErrorEvent(this);
				err.errorCode = osx.code;
				err.description = osx.getMessage();
				((SOAPClientEventListener)eventListener).error(err);
				engine.recordException(osx);
			}
		}
	}

	/**
	 * Like every working operation, the first call runs checkLicense, marks the instance
	 * initialized and republishes the key. An OperationException from the engine is rethrown
	 * wrapped in the component's checked exception.
	 */
	public String config(String configurationString) throws ObnoRixException { 
		try
		{
            if (!initialized) {
                checkLicense();
                initialized = true;
                // Republished because setRuntimeLicense or getRuntimeLicense may have changed the
                // key since the constructor published it.
                NeoOuterLayerEndpoint.setRtk(runtimeKey);
            }
			// Returns the engine's reply to the configuration string unchanged.
			return engine.applyConfig(configurationString);
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	public void dispose() throws ObnoRixException {
		try
		{
			if(engine != null) engine.getClass();
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	/**
	 * Runs the named action once initialized and returns the engine's result string as is.
	 */
	public String doAction(String actionID, String actionParams) throws ObnoRixException {
		try
		{
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeKey);
            }
			return engine.doAction(actionID, actionParams);
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	/**
	 * super.finalize runs even if dispose throws, because it sits in the finally block.
	 */
	@Override
	public void finalize() throws Throwable {
		try
		{
			dispose();
		}
		finally
		{            
			super.finalize();
		}
	}

	/**
	 * Returns the engine's array reference itself, not a copy, unlike setAttachmentBytes, which
	 * stores a clone.
	 */
	public byte[] getAttachmentBytes() 
	{
		return engine.attachmentInputData;
	}

	public String getAttachmentFile() 
	{
		return engine.attachmentInputFilename;
	}

	public InputStream getAttachmentStream() 
	{
		return engine.attachmentInputStream;
	}

	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}

	public int getAuthTypes() {
		return engine.getAuthTypes();
	}

	/**
	 * Each call wraps the engine's list object in a new CertificateList; the other list getters do
	 * the same with their own collections.
	 */
	public CertificateList getBlockedCertificates() {
		return new CertificateList(engine.blockedCertificates, false);
	}

	/**
	 * Null when the engine has no connection settings; otherwise a new wrapper on every call, as
	 * with the other settings getters.
	 */
	public TLSConnectionInfo getConnectionInfo() {
		return engine.connectionSettings != null ? new TLSConnectionInfo(engine.connectionSettings) : null;
	}

	public String getEncoding() {
		return engine.encoding;
	}

	public ExternalCrypto getExternalCrypto() {
		return engine.protocolSettings != null ? new ExternalCrypto(engine.protocolSettings) : null;
	}

	/**
	 * Reads only the first recorded fault and returns an empty string when the list is empty.
	 */
	public String getFaultActor() {
		String ret = "";
		if (engine.faults.getCount() > 0) {
			ret = ((TElXMLSOAPFault)engine.faults.get(0)).getFaultActor();
		}
		return ret;
	}

	/**
	 * Delegates to the engine, unlike getFaultActor and getFaultDetail, which read the fault list
	 * here.
	 */
	public String getFaultCode() {
		return engine.getFaultCode2();
	}

	public String getFaultDetail() {
		String ret = "";
		if (engine.faults.getCount() > 0) {
			ret = ((TElXMLSOAPFault)engine.faults.get(0)).getDetail();
		}
		return ret;
	}

	public String getFaultString() {
		return engine.getFaultString2();
	}

	public byte[] getInputBytes() 
	{
		return engine.inputData;
	}

	public String getInputFile() 
	{
		return engine.inputFilename;
	}

	public InputStream getInputStream() 
	{
		return engine.inputStream;
	}

	public int getKeepAlivePolicy() {
		return engine.getKeepAlivePolicy();
	}

	public CRLList getKnownCRLs() {
		return new CRLList(engine.knownCrls, false);
	}

	public CertificateList getKnownCertificates() {
		return new CertificateList(engine.knownCertificates, false);
	}

	public OCSPResponseList getKnownOCSPs() {
		return new OCSPResponseList(engine.knownOcsps, false);
	}

	public String getMimeType() {
		return engine.contentType;
	}

	public String getOperationName() {
		return engine.bodyElementName;
	}

	public String getOperationNamespaceURI() {
		return engine.bodyElementNamespace;
	}

	/**
	 * Empty string when there is no first body element or no parsed XML document; otherwise the
	 * element's local name, converted from the XML string type.
	 */
	public String getOperationResponseName() {
		TElXMLDOMElement element = engine.firstBodyElement;
		return (element == null || engine.xmlDocument == null) ? "" : SBXMLUtils.xmlStringToString(element.getLocalName());
	}

	public String getOperationResponseNamespaceURI() {
		TElXMLDOMElement element = engine.firstBodyElement;
		return (element == null || engine.xmlDocument == null) ? "" : SBXMLUtils.xmlStringToString(element.getNamespaceURI());
	}

	public String getOperationResponseTextContent() {
		TElXMLDOMElement element = engine.firstBodyElement;
		return (element == null || engine.xmlDocument == null) ? "" : SBXMLUtils.xmlStringToString(element.getTextContent());
	}

	/**
	 * Returns the first body element's outer markup, including its own start and end tags, or an
	 * empty string under the same conditions as above.
	 */
	public String getOperationResponseXML() {
		TElXMLDOMNode node = engine.firstBodyElement;
		return (node == null || engine.xmlDocument == null) ? "" : SBXMLUtils.xmlStringToString(node.getOuterXML());
	}

	public byte[] getOutputAttachmentBytes() 
	{
		return engine.attachmentOutputData;
	}

	public String getOutputAttachmentFile() 
	{
		return engine.attachmentOutputFilename;
	}

	public OutputStream getOutputAttachmentStream() 
	{
		return engine.attachmentOutputStream;
	}

	public byte[] getOutputBytes() 
	{
		return engine.outputData;
	}

	public String getOutputFile() 
	{
		return engine.outputFilename;
	}

	public OutputStream getOutputStream() 
	{
		return engine.outputStream;
	}

	public ProxySettings getProxy() {
		return engine.proxySettings != null ? new ProxySettings(engine.proxySettings) : null;
	}

	/**
	 * Read straight from the engine's HTTPS client, like getStatusCode.
	 */
	public String getReasonPhrase() {
		return engine.httpsClient.getServerReasonPhrase();
	}

	public StringNameValuePairList getRequestHeaders() {
		return new StringNameValuePairList(engine.requestHeaders, false);
	}

	public HTTPRequestParameters getRequestParameters() {
		return engine.requestParameters != null ? new HTTPRequestParameters(engine.requestParameters) : null;
	}

	public StringNameValuePairList getResponseHeaders() {
		return new StringNameValuePairList(engine.responseHeaders, true);
	}

	public HTTPResponseParameters getResponseParameters() {
		return engine.responseParameters != null ? new HTTPResponseParameters(engine.responseParameters) : null;
	}

	/**
	 * With no key set, asks LicenseChecker for a machine key and ignores any failure; a key that
	 * is found is stored and published.
	 */
	public String getRuntimeLicense() {
        if (runtimeKey == null || runtimeKey.length() <= 0)
        {
            try
            {
                // The int[1] array is created only for this call and never read afterward.
                runtimeKey = LicenseChecker.checkMachineKey(925, SOAPClient.class, new int[1]);
            }
            catch(Exception ex)
            {
            }

            if (runtimeKey != null)
            {
                NeoOuterLayerEndpoint.setRtk(runtimeKey);
            }
        }
        // Never returns null: a missing key becomes the empty string.
        return runtimeKey == null ? "" : runtimeKey;
	}

	public String getSOAPAction() {
		return engine.soapAction;
	}

	/**
	 * Returns the engine's processing stage value as is.
	 */
	public int getSOAPResponseType() {
		return engine.processingStage;
	}

	public int getSOAPVersion() {
		return engine.soapVersion;
	}

	public SocketSettings getSocketSettings() {
		return engine.socketSettings != null ? new SocketSettings(engine.socketSettings) : null;
	}

	public int getStatusCode() {
		return engine.httpsClient.getServerStatusCode();
	}

	public CertificateList getTLSClientChain() {
		return new CertificateList(engine.tlsClientChain, false);
	}

	public CertificateList getTLSServerChain() {
		return new CertificateList(engine.tlsServerChain, true);
	}

	public TLSSettings getTLSSettings() {
		return engine.sslConfig != null ? new TLSSettings(engine.sslConfig) : null;
	}

	public CertificateList getTrustedCertificates() {
		return new CertificateList(engine.trustedCertificates, false);
	}

	public boolean isFIPSMode() {
		return engine.fipsMode;
	}

	/**
	 * Same one-time license check as config, then calls the engine's reset; engine failures are
	 * rewrapped.
	 */
	public void reset() throws ClassNotFoundException, ObnoRixException {
		try
		{
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeKey);
            }
			engine.reset5();
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	/**
	 * Replaces any listener already set; synchronized on this instance, the same monitor
	 * removeSOAPClientEventListener uses.
	 */
	public synchronized void addSOAPClientEventListener(SOAPClientEventListener listener) {
		eventListener = listener;
	}

	public synchronized void removeSOAPClientEventListener(SOAPClientEventListener listener) {
		eventListener = null;
	}

	/**
	 * Sends with the given content type after the one-time license check; engine failures are
	 * rewrapped.
	 */
	public void sendMessage(String contentType) throws ObnoRixException {
		try
		{
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeKey);
            }
			engine.send(contentType);
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	/**
	 * Same as sendMessage, but also passes the attachment MIME type to the engine.
	 */
	public void sendMessageWithAttachments(String contentType, String mimeType) throws ObnoRixException {
		try
		{
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeKey);
            }
			engine.sendWithAttachments(contentType, mimeType);
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	/**
	 * The about text comes from AboutPropertyEditor, so setting it has no effect.
	 */
	public void setAbout(String value) {}

	public void setAttachmentBytes(byte[] value) throws ObnoRixException 
	{
		try
		{
			// Stores a clone, so later changes to the caller's array do not reach the engine; null
			// is passed on as null.
			engine.attachmentInputData = ValueUtils.normalizeBytes(value == null ? null : value.clone());
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	public void setAttachmentFile(String value) throws ObnoRixException 
	{
		try
		{
			engine.attachmentInputFilename = value;
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	public void setAttachmentStream(InputStream value) throws ObnoRixException 
	{
		try
		{
			engine.attachmentInputStream = value;
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	public void setAuthTypes(int value) throws ObnoRixException {
		try
		{
			engine.setAuthTypes(value);
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	/**
	 * Unwraps the list to the engine's internal CertificateSpecList; null goes to the engine as
	 * is.
	 */
	public void setBlockedCertificates(CertificateList value) {
		engine.setBlockedCertificates(value != null ? (CertificateSpecList)value.getInternalList() : null);
	}

	public void setEncoding(String value) throws ObnoRixException {
		try
		{
			engine.encoding = value;
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	public void setFIPSMode(boolean value) throws ObnoRixException {
		try
		{
			engine.fipsMode = value;
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	public void setInputBytes(byte[] value) throws ObnoRixException 
	{
		try
		{
			// Cloned like setAttachmentBytes, so the engine never shares the caller's array.
			engine.inputData = ValueUtils.normalizeBytes(value == null ? null : value.clone());
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	public void setInputFile(String value) throws ObnoRixException 
	{
		try
		{
			engine.inputFilename = value;
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	public void setInputStream(InputStream value) throws ObnoRixException 
	{
		try
		{
			engine.inputStream = value;
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	public void setKeepAlivePolicy(int value) throws ObnoRixException {
		try
		{
			engine.setKeepAlivePolicy(value);
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	public void setKnownCRLs(CRLList value) {
		engine.setKnownCRLs(value != null ? (CrlStore)value.getInternalList() : null);
	}

	public void setKnownCertificates(CertificateList value) {
		engine.setKnownCertificates(value != null ? (CertificateSpecList)value.getInternalList() : null);
	}

	public void setKnownOCSPs(OCSPResponseList value) {
		engine.setKnownOCSPs(value != null ? (OcspResponseList)value.getInternalList() : null);
	}

	public void setMimeType(String value) throws ObnoRixException {
		try
		{
			engine.contentType = value;
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	public void setOperationName(String value) throws ObnoRixException {
		try
		{
			engine.bodyElementName = value;
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	public void setOperationNamespaceURI(String value) throws ObnoRixException {
		try
		{
			engine.bodyElementNamespace = value;
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	public void setOutputAttachmentFile(String value) throws ObnoRixException 
	{
		try
		{
			engine.attachmentOutputFilename = value;
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	public void setOutputAttachmentStream(OutputStream value) throws ObnoRixException 
	{
		try
		{
			engine.attachmentOutputStream = value;
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	public void setOutputFile(String value) throws ObnoRixException 
	{
		try
		{
			engine.outputFilename = value;
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	public void setOutputStream(OutputStream value) throws ObnoRixException 
	{
		try
		{
			engine.outputStream = value;
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	/**
	 * Copies into the engine's existing parameters object rather than replacing it; null is
	 * forwarded to assign.
	 */
	public void setRequestParameters(HTTPRequestParameters value) throws ObnoRixException {
		try
		{
			engine.requestParameters.assign(value != null ? value.getParams() : null);
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	/**
	 * A non-empty key is stored and published; a null or empty key changes nothing.
	 */
	public void setRuntimeLicense(String key)
	{
		if (key != null && key.length() > 0)
		{
			this.runtimeKey = key;
			NeoOuterLayerEndpoint.setRtk(key);
		}
		// Runs after the first block. For "-", which is non-empty, runtimeKey first holds "-",
		// then becomes null, and NeoOuterLayerEndpoint receives an empty key.
		if ("-".equals(key))
		{
			this.runtimeKey = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}

	public void setSOAPAction(String value) throws ObnoRixException {
		try
		{
			engine.soapAction = value;
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	public void setSOAPVersion(int value) throws ObnoRixException {
		try
		{
			engine.setSoapVersion(value);
		}
		catch(OperationException e)
		{
			throw new ObnoRixException(e);
		}    
	}

	/**
	 * Null is forwarded to the engine as is; otherwise the internal list is cast to
	 * CertificateSpecList.
	 */
	public void setTLSClientChain(CertificateList value) {
		engine.setTLSClientChain(value != null ? (CertificateSpecList)value.getInternalList() : null);
	}

	public void setTrustedCertificates(CertificateList value) {
		engine.setTrustedCertificates(value != null ? (CertificateSpecList)value.getInternalList() : null);
	}

    /**
     * Shows a non-cancelable dialog with the message; on a thread with no looper, it blocks until
     * OK is pressed.
     */
    private void showEvaluationMessage(final String message)
    {
        // A thread without a looper gets a temporary one so the dialog can be shown
        boolean prepared = false;
        if ( Looper.myLooper() == null )
        {
            Looper.prepare();
            prepared = true;
        }

        // Reads the context field, so this must run before the finally block in checkLicense
        // clears it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Created after Looper.prepare, so it binds to this thread's looper, whether that looper
        // was prepared here or already existed.
        final Handler handler = new Handler();

        final boolean finalPrepared = prepared;

        // Quits only a looper prepared here; on a thread that already had one, the click only
        // dismisses the dialog.
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface arg0, final int arg1)
            {
                if (finalPrepared)
                {
                    Looper.myLooper().quit();
                }
            }
        };

        // Not cancelable, so OK is the only way to close it and, for a prepared looper, the only
        // way to end Looper.loop.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", listener);

        if ( prepared )
        {
            // Posted rather than shown directly, so show runs from inside the loop started below.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    builder.show();
                }
            });

            // Blocks the calling thread, and with it the license check and the operation that
            // triggered it, until OK quits this looper.
            Looper.loop();
            Log.d("SSL", "Out of looper!");
        }
        else
        {
            // The thread already has a looper, so the dialog is shown at once and this returns
            // without waiting.
            builder.show();
        }
    }
}
