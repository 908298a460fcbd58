/*
 * Wraps a core signing job so an application can sign, timestamp and inspect SOAP messages through
 * one object, and passes the job's events on to a single application listener. The constructor
 * connects to the shared endpoint, loads the native library, then builds and initialises the core
 * job with this object as its listener. Operations such as open, sign, timestamp and the XML
 * accessors first pass a one-time license gate, then call the core and rewrap its
 * OperationException as ObnoRixException. Plain property getters and setters read or write core
 * fields directly and skip the gate. Each fire method, from the listener interfaces this class
 * implements, builds an event, calls the listener, copies changed values back into single-element
 * arrays, and turns a handler failure into an error event and a core error report.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.BatchItemErrors;

import java.io.Serializable;

import app.signing.StringPair;
import app.signing.LicenseChecker;
import app.signing.CertificateSpec;
import app.signing.SignatureReference;
import app.signing.CertificateSpecList;
import app.signing.SslConfigBase;
import app.signing.DocumentEventListener;
import app.signing.WsSecurityElement;
import app.signing.SupercoreListener;
import app.signing.SOAPSignatureStore;
import app.signing.TimestampSignatureJob;
import app.signing.ValueUtils;
import app.signing.SignatureConfig;
import app.signing.OcspResponseList;
import app.signing.CodeUtils;
import app.signing.ExternalCryptoData;
import app.signing.OperationException;
import app.signing.NetworkSettings;
import app.signing.ProxySettingsData;
import app.signing.CrlStore;

import obnorix.Base.SBBufferUtils;
import obnorix.SOAP.Security.TSBXMLWSSEmbedCertificate;

public class SOAPSigner implements Serializable, DocumentEventListener, SupercoreListener {
/**
 * Public codes for where the signing certificate is embedded. getEmbedCertificateMethod maps the
 * core's enum values onto exactly these five, and the constructor starts the core at 1,
 * cwecInBinarySecurityToken.
 */
public static final int cwecInSignature = 0;
public static final int cwecInBinarySecurityToken = 1;
public static final int cwecInSignedBinarySecurityToken = 2;
public static final int cwecInBinarySecurityTokenAndSignature = 3;
public static final int cwecNone = 4;
/**
 * Revocation-check codes. setRevocationCheck and getRevocationCheck pass a plain int to and from
 * the core with no mapping or range check, so an out-of-range value reaches the core unchanged.
 * crcNone is 0 and crcAuto is 1, so the order of declaration does not follow the numbers.
 */
public static final int crcAuto = 1;
public static final int crcNone = 0;
public static final int crcAllCRL = 2;
public static final int crcAllOCSP = 3;
public static final int crcAllCRLAndOCSP = 4;
public static final int crcAnyCRL = 5;
public static final int crcAnyOCSP = 6;
public static final int crcAnyCRLOrOCSP = 7;
public static final int crcAnyOCSPOrCRL = 8;

private transient String pendingMessage = null;
/**
 * Holds all signing state. Every getter and setter below reads or writes its fields directly, and
 * every operation forwards to it.
 */
private TimestampSignatureJob core = null;
/**
 * Monitor created in the constructor and handed to the core job. This class never synchronises on
 * it itself.
 */
private Object lock = null;
/**
 * Single listener slot. It is transient, so a deserialised instance has no listener and every fire
 * method does nothing until a listener is added again.
 */
private transient SOAPSignerEventListener eventListener = null;
/**
 * Set once the license gate has passed, or has fallen back to the evaluation dialog. It is not
 * transient, so a serialised instance keeps its passed state.
 */
private boolean initialized = false;
/**
 * Key pushed to the shared endpoint. When it is null or empty, getRuntimeLicense falls back to
 * asking for a machine key.
 */
private String runtimeLicense;

/**
 * Used only by checkLicense to build the evaluation dialog. The finally block there clears it, so
 * the dialog can appear at most once per instance.
 */
private Context context;

/**
 * A null or empty key changes nothing. The value "-" clears the key: being non-empty it is first
 * stored and pushed, then the second branch replaces it with null and pushes an empty key. For "-"
 * the end state is therefore runtimeLicense null and an empty endpoint key.
 */
public void setRuntimeLicense(String key) 
{
	String passedInKey = key;
	if(passedInKey != null && passedInKey.length() > 0) {
		runtimeLicense = passedInKey;
		NeoOuterLayerEndpoint.setRtk(passedInKey);
	}

	if ("-".equals(key))
	{
		runtimeLicense = null;
		NeoOuterLayerEndpoint.setRtk("");
	}

}

/**
 * Returns the cached key when it is non-empty. Otherwise it asks LicenseChecker for a machine key,
 * ignoring any exception, then caches and pushes any non-null result and maps null to an empty
 * string. An empty result is cached but fails the first test on the next call, so the machine key
 * is requested again until it comes back non-empty.
 */
public String getRuntimeLicense()
{
	if (runtimeLicense != null && runtimeLicense.length() > 0)
		{ return runtimeLicense; }

	try
	{
		// The fresh one-element int array passed here is never read afterwards by this method.
		runtimeLicense = LicenseChecker.checkMachineKey(923, SOAPSigner.class, new int[1]);
	}
	catch (Exception e)
	{
	}
	if (runtimeLicense != null) {
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
	}
	return (runtimeLicense == null) ? "" : runtimeLicense;

}

/**
 * Checks runtimeLicense. A RuntimeException is rethrown when there is no context for UI, or when
 * its message carries code N or code O. Any other failure logs the message, shows a blocking
 * evaluation notice and marks the instance initialised. The finally block clears context on every
 * path, so after the first call any later failing check always rethrows. After a rethrow the
 * callers never set initialized, so the next gated operation checks again.
 */
@SuppressWarnings("finally")
private void checkLicense()
{
	
	try {
		LicenseChecker.checkRuntimeKey(923, SOAPSigner.class, runtimeLicense);
	}
	catch (RuntimeException e)
	{
		String extractedErrorString = e.getMessage();
		Log.e("ObnoRix 2024", extractedErrorString);
		if ((this.context == null) || 
			(e.getMessage().contains("code: N")) || 
			(e.getMessage().contains("code: O"))) {
			throw e;
		} else {
			showEvaluationDialog("ObnoRix 2024 (SOAPSigner component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
			this.initialized=true;
			return;
		}
	}
	finally	{
		this.context = null;
	}
}

/**
 * Shows a dialog with a single OK button that cannot be cancelled. On a thread without a Looper it
 * prepares one, posts the show through a Handler and blocks in Looper.loop until OK quits that
 * loop, so the calling operation waits for the user. On a thread that already has a Looper, such
 * as the main thread, it shows the dialog and returns at once without waiting.
 */
private void showEvaluationDialog(String msg) {
	boolean createdLooper = false;
	if (Looper.myLooper() == null) {
		createdLooper = true;
		Looper.prepare();
	}

	final AlertDialog.Builder bd = new AlertDialog.Builder(this.context);
	// Created after Looper.prepare so that it binds to the current thread's Looper. Android's
	// no-argument Handler constructor throws on a thread with no Looper.
	final Handler handler = new Handler();
	// Final copy that tells the click listener whether this method owns the Looper. Quitting a
	// Looper the thread already had would end that thread's own message loop.
	final boolean quitLooper = createdLooper;
	final Runnable r = new Runnable() {
		@Override
		public void run() {
			bd.show();
		}
	};
	
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
			// ends the loop started below so the calling thread can go on
			if (quitLooper) {
				Looper.myLooper().quit();
			}
		}
	};
	 
	// Because the dialog is not cancelable, back presses and outside taps cannot dismiss it. The
	// OK button is the only way out of the loop started below.
	bd.setMessage(msg).setCancelable(false).setPositiveButton("OK", listener);
	
	if (createdLooper) {
		// Posting instead of showing directly makes the show run inside the loop entered on the
		// next line, where the dialog's own messages get processed.
		handler.post(r);
		Looper.loop();
		Log.d("SSL", "Out of looper!");
	} else {
		bd.show();
	}
}

/**
 * All constructors chain to the two-argument one. A null context means any license failure is
 * rethrown rather than shown as a dialog.
 */
public SOAPSigner() {
	this((Context) null, (String) null);
}

public SOAPSigner(Context context) {
	this(context, (String) null);
}

public SOAPSigner(String key) {
	this((Context) null, key);
}

/**
 * The endpoint is connected and given the key before the core job is built. A failure to load the
 * native library is ignored. An OperationException during core setup is swallowed, leaving
 * whatever core state had been reached.
 */
public SOAPSigner(Context context, String key)
{ 
	this.runtimeLicense = key;
	this.context = context;

	NeoOuterLayerEndpoint.connectToSupercore();
	NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
	
	try
	{
		JNIExtractor.loadLib();
	} 
	catch (Exception e)
	{
	}
	try {
		lock = new Object();
		// Passing this instance as the core's listener is what connects the fire methods below to
		// the core job.
		core = new TimestampSignatureJob(this, (Object)lock);
		core.initOptions(false);
		core.initState();
		// 1 is cwecInBinarySecurityToken, the same value getEmbedCertificateMethod returns for a
		// null or unknown setting.
		core.setEmbedCertificateMethod(1);
		core.initSettings();
		core.initLists();
		core.initStores();
		core.initText("");
		core.initStreams();
		core.initName("");
		core.initPath("");
		core.initMode(1);
		core.initIndex(-1);
		core.initValue("");
		core.initData("");
	} catch (OperationException e) {}
	// Dereferences core, so if building it threw before the assignment, the constructor ends with
	// a NullPointerException instead of returning an object with no core.
	core.getClass();
}

/**
 * Passes the fixed Envelope/Body path, with the soap_cur_ver prefix, to the core's addReference,
 * with anID as the second argument, and returns the core's result. A license failure rethrown from
 * checkLicense escapes without wrapping unless it is itself an OperationException.
 */
public int addBodyReference(String anID, boolean omitWhitespace)
 throws ObnoRixException {
 int retVal;
 try {
	// Each gated operation repeats this gate. initialized is set only after checkLicense returns,
	// so a rethrown failure leaves it false. On success the current key is pushed to the endpoint
	// again.
	if (!this.initialized) { checkLicense(); this.initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
	retVal = core.addReference("/soap_cur_ver:Envelope/soap_cur_ver:Body", anID, omitWhitespace);
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
 return retVal;
}

/**
 * Does not go through core.addReference. It builds a reference from the pending signature's
 * reference defaults, sets its URI and attaches the given bytes as its URI data. It then appends
 * the reference to the core's reference store and returns the value of that add.
 */
public int addDataReference(String anURI, byte[] aData)
 throws ObnoRixException {
 int retVal;
 try {
	if (!this.initialized) { checkLicense(); this.initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
	// The pending signature is read as a WsSecurityElement and used only through its
	// SignatureConfig view, to supply referenceDefaults.
	SignatureConfig signatureConfig = (WsSecurityElement) core.newSignature;
	SignatureReference ref = new SignatureReference();
	ref.applyDefaults(signatureConfig.referenceDefaults);
	ref.reference.setURI(anURI);
	ref.reference.setURIData(SBBufferUtils.cloneArray(aData));
	retVal = core.referenceStore.add(ref);
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
 return retVal;
}

/**
 * General form of addBodyReference: the caller supplies the URI and type, and both are forwarded
 * unchanged with omitWhitespace.
 */
public int addReference(String aURI, String aType, boolean omitWhitespace)
 throws ObnoRixException {
 int retVal;
 try {
	if (!this.initialized) { checkLicense(); this.initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
	retVal = core.addReference(aURI, aType, omitWhitespace);
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
 return retVal;
}

/**
 * Appends the prefix and namespace as a StringPair to the core's known-namespace list. This method
 * makes no check for a prefix that is already present.
 */
public void addKnownNamespace(String prefix, String namespace)
 throws ObnoRixException {
 try {
	if (!this.initialized) { checkLicense(); this.initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
	StringPair entry = new StringPair(prefix, namespace);
	core.knownNamespaces.add(entry);
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

/**
 * Only one listener is kept, so adding a second replaces the first.
 */
public synchronized void addSOAPSignerEventListener(SOAPSignerEventListener l) {
 eventListener = l;
}

/**
 * Gated call that forwards the configuration string to the core and returns the core's reply
 * unchanged.
 */
public String config(String configurationString)
 throws ObnoRixException {
 String retVal = null;
 try {
	if (!this.initialized) { checkLicense(); this.initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
	retVal = core.config(configurationString);
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
 return retVal;
}

/**
 * Gated call that forwards aBuild to the core's close.
 */
public void close(boolean aBuild)
 throws ObnoRixException {
 try {
	if (!this.initialized) { checkLicense(); this.initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
	core.close(aBuild);
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

/**
 * Has no license gate, so finalize can call it on an instance that never passed the gate.
 */
public void dispose()
 throws ObnoRixException {
 try {
  if (core != null) {
   core.getClass();
  }
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

/**
 * Forwards the action name and its parameters to the core and returns the core's string result,
 * after the gate.
 */
public String doAction(String actionID, String actionParams)
 throws ObnoRixException {
 String retVal;
 try {
	if (!this.initialized) { checkLicense(); this.initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
	retVal = core.doAction(actionID, actionParams);
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
 return retVal;
}

/**
 * Gated call that forwards msg to the core's extractAsyncData and returns the result unchanged.
 */
public String extractAsyncData(String msg)
 throws ObnoRixException {
 String retVal;
 try {
	if (!this.initialized) { checkLicense(); this.initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
	retVal = core.extractAsyncData(msg);
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
 return retVal;
}

/**
 * These three accessors, and setInnerXML and setTextContent further down, address an element by
 * anID and only forward to the core after the gate.
 */
public String getInnerXML(String anID)
 throws ObnoRixException {
 String retVal;
 try {
	if (!this.initialized) { checkLicense(); this.initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
	retVal = core.getInnerXML(anID);
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
 return retVal;
}

public String getOuterXML(String anID)
 throws ObnoRixException {
 String retVal;
 try {
	if (!this.initialized) { checkLicense(); this.initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
	retVal = core.getOuterXML(anID);
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
 return retVal;
}

public String getTextContent(String anID)
 throws ObnoRixException {
 String retVal;
 try {
	if (!this.initialized) { checkLicense(); this.initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
	retVal = core.getTextContent(anID);
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
 return retVal;
}

/**
 * The order of arguments differs from the core's: selectionMode goes first and idRef second.
 */
public void selectInfo(String idRef, int selectionMode, boolean addID)
 throws ObnoRixException {
 try {
	if (!this.initialized) { checkLicense(); this.initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
	core.selectInfo(selectionMode, idRef, addID);
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

/**
 * Runs dispose when the object is collected. super.finalize runs even if dispose throws.
 */
@Override
public void finalize() throws Throwable {
 try {
  dispose();
 } finally {
  super.finalize();
 }
}

/**
 * setAbout ignores its argument, so this always returns AboutPropertyEditor's text.
 */
public String getAbout() {
 return AboutPropertyEditor.getAboutText();
}

/**
 * Each list getter builds a new wrapper around the core's store on every call. The boolean differs
 * from list to list and is passed to the wrapper unchanged.
 */
public CertificateList getBlockedCertificates() {
 return new CertificateList(core.blockedCertificates, false);

}

public CRLList getCRLs() {
 return new CRLList(core.crls, true);

}

public CertificateList getCertificates() {
 return new CertificateList(core.certificates, true);

}

/**
 * Compares the core's enum by identity and returns the matching public code. A null or
 * unrecognised value yields cwecInBinarySecurityToken (1).
 */
public int getEmbedCertificateMethod() {
 TSBXMLWSSEmbedCertificate method = core.embedCertificate;
 if ((method == null))
  return cwecInBinarySecurityToken;
 if ((method == TSBXMLWSSEmbedCertificate.wecInSignature))
  return cwecInSignature;
 if ((method == TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken))
  return cwecInBinarySecurityToken;
 if ((method == TSBXMLWSSEmbedCertificate.wecInSignedBinarySecurityToken))
  return cwecInSignedBinarySecurityToken;
 if ((method == TSBXMLWSSEmbedCertificate.wecInBinarySecurityTokenAndSignature))
  return cwecInBinarySecurityTokenAndSignature;
 if ((method == TSBXMLWSSEmbedCertificate.wecNone))
  return cwecNone;
 return cwecInBinarySecurityToken;
}

public String getEncoding() {
 return core.encoding;

}

/**
 * Wrapper getters like this one return null when the core field is null, and otherwise a new
 * wrapper on each call.
 */
public ExternalCrypto getExternalCrypto() {
 ExternalCryptoData o = core.externalCrypto;
 return (o != null) ? new ExternalCrypto(o) : null;

}

/**
 * Returns the core's own array reference. A caller that changes its elements changes
 * core.inputBytes, whereas setInputBytes stores a clone.
 */
public byte[] getInputBytes() {
 return core.inputBytes;

}

public String getInputFile() {
 return core.inputFile;

}

public java.io.InputStream getInputStream() {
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

/**
 * Wraps the pending signature in a new SOAPSignature on each call, or returns null when the core
 * holds none.
 */
public SOAPSignature getNewSignature() {
 WsSecurityElement o = (WsSecurityElement) core.newSignature;
 return (o != null) ? new SOAPSignature(o) : null;

}

public OCSPResponseList getOCSPs() {
 return new OCSPResponseList(core.ocsps, true);

}

/**
 * Like getInputBytes, this returns the core's array itself rather than a copy.
 */
public byte[] getOutputBytes() {
 return core.outputBytes;

}

public String getOutputFile() {
 return core.outputFile;

}

public java.io.OutputStream getOutputStream() {
 return core.outputStream;

}

public String getProfile() {
 return core.profile;

}

public ProxySettings getProxy() {
 ProxySettingsData o = core.proxy;
 return (o != null) ? new ProxySettings(o) : null;

}

public XMLReferenceList getReferences() {
 return new XMLReferenceList(core.references, false);

}

/**
 * Returns the raw int the core holds, with no mapping to the crc constants.
 */
public int getRevocationCheck() {
 return core.revocationCheck;

}

public int getSecurityHeaderIndex() {
 return core.securityHeaderIndex;

}

public SOAPSignatureList getSignatures() {
 return new SOAPSignatureList((SOAPSignatureStore) core.signatures, true);

}

public Certificate getSigningCertificate() {
 CertificateSpec o = core.signingCertificate;
 return (o != null) ? new Certificate(o) : null;

}

public CertificateList getSigningChain() {
 return new CertificateList(core.signingChain, false);

}

public SocketSettings getSocketSettings() {
 NetworkSettings o = core.socketSettings;
 return (o != null) ? new SocketSettings(o) : null;

}

public CertificateList getTLSClientChain() {
 return new CertificateList(core.tlsClientChain, false);

}

public CertificateList getTLSServerChain() {
 return new CertificateList(core.tlsServerChain, true);

}

public TLSSettings getTLSSettings() {
 SslConfigBase o = core.tlsSettings;
 return (o != null) ? new TLSSettings(o) : null;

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

/**
 * Formats the core's moment with ValueUtils. setValidationMoment parses with the matching
 * ValueUtils helper, so the string is converted to and from the core's own date value.
 */
public String getValidationMoment() {
 return ValueUtils.formatDateTime(core.validationMoment);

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
 * Unlike the property setters, open, reset, revalidate and the other document operations pass the
 * license gate first.
 */
public void open()
 throws ObnoRixException {
 try {
	if (!this.initialized) { checkLicense(); this.initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
	core.open();
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

/**
 * Only OperationException is rewrapped. The declared ClassNotFoundException, if raised, passes
 * through unchanged.
 */
public void reset()
 throws ClassNotFoundException, ObnoRixException {
 try {
	if (!this.initialized) { checkLicense(); this.initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
	core.reset();
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

/**
 * Gated call that forwards anID to the core's revalidate.
 */
public void revalidate(String anID)
 throws ObnoRixException {
 try {
	if (!this.initialized) { checkLicense(); this.initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
	core.revalidate(anID);
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

/**
 * Intentionally accepts and discards the value, so the about text cannot be changed.
 */
public void setAbout(String value) {
}

/**
 * Property setters write core fields directly and skip the license gate, so an application can
 * configure everything before the first gated call runs the check. The catch can compile around a
 * plain field write only because OperationException is unchecked.
 */
public void setAutoValidateSignatures(boolean value)
 throws ObnoRixException {
 try {
  core.autoValidateSignatures = value;
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

/**
 * List setters pass the wrapper's inner store, or null for a null list, straight to the core. They
 * neither gate nor rewrap.
 */
public void setBlockedCertificates(CertificateList value) {
 core.setBlockedCertificates((value != null) ? (CertificateSpecList) value.getInternalCertificates() : null);
}

public void setCheckTrustedLists(boolean value)
 throws ObnoRixException {
 try {
  core.checkTrustedLists = value;
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

/**
 * The raw cwec code goes to the core's setter. Unlike the getter, this method maps nothing itself.
 */
public void setEmbedCertificateMethod(int value)
 throws ObnoRixException {
 try {
  core.setEmbedCertificateMethod(value);
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

public void setEncoding(String value)
 throws ObnoRixException {
 try {
  core.encoding = value;
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

public void setFIPSMode(boolean value)
 throws ObnoRixException {
 try {
  core.fipsMode = value;
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

public void setIgnoreChainValidationErrors(boolean value)
 throws ObnoRixException {
 try {
  core.ignoreChainValidationErrors = value;
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

public void setInnerXML(String anID, String anXML)
 throws ObnoRixException {
 try {
	if (!this.initialized) { checkLicense(); this.initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
	core.setInnerXML(anID, anXML);
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

/**
 * Stores a clone of the caller's array, passed through ValueUtils.normalizeBytes. A null argument
 * reaches that helper as null.
 */
public void setInputBytes(byte[] value)
 throws ObnoRixException {
 try {
  core.inputBytes = ValueUtils.normalizeBytes((value != null) ? ((byte[]) value.clone()) : null);
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

public void setInputFile(String value)
 throws ObnoRixException {
 try {
  core.inputFile = value;
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

public void setInputStream(java.io.InputStream value)
 throws ObnoRixException {
 try {
  core.inputStream = value;
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

public void setKnownCRLs(CRLList value) {
 core.setKnownCRLs((value != null) ? (CrlStore) value.getInternalCRLs() : null);
}

public void setKnownCertificates(CertificateList value) {
 core.setKnownCertificates((value != null) ? (CertificateSpecList) value.getInternalCertificates() : null);
}

public void setKnownOCSPs(OCSPResponseList value) {
 core.setKnownOCSPs((value != null) ? (OcspResponseList) value.getInternalOCSPs() : null);
}

public void setOfflineMode(boolean value)
 throws ObnoRixException {
 try {
  core.offlineMode = value;
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

public void setOutputFile(String value)
 throws ObnoRixException {
 try {
  core.outputFile = value;
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

public void setOutputStream(java.io.OutputStream value)
 throws ObnoRixException {
 try {
  core.outputStream = value;
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

public void setProfile(String value)
 throws ObnoRixException {
 try {
  core.profile = value;
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

public void setRevocationCheck(int value)
 throws ObnoRixException {
 try {
  core.revocationCheck = value;
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

public void setSecurityHeaderIndex(int value)
 throws ObnoRixException {
 try {
  core.securityHeaderIndex = value;
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

/**
 * A null certificate is forwarded as null. Otherwise the wrapper's inner certificate goes to the
 * core.
 */
public void setSigningCertificate(Certificate value)
 throws ObnoRixException {
 try {
  core.setSigningCertificate((value != null) ? value.getInternalCertificate() : null);
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

public void setSigningChain(CertificateList value) {
 core.setSigningChain((value != null) ? (CertificateSpecList) value.getInternalCertificates() : null);
}

public void setTLSClientChain(CertificateList value) {
 core.setTLSClientChain((value != null) ? (CertificateSpecList) value.getInternalCertificates() : null);
}

public void setTextContent(String anID, String aText)
 throws ObnoRixException {
 try {
	if (!this.initialized) { checkLicense(); this.initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
	core.setTextContent(anID, aText);
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

public void setTimestampServer(String value)
 throws ObnoRixException {
 try {
  core.timestampServer = value;
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

public void setTrustedCertificates(CertificateList value) {
 core.setTrustedCertificates((value != null) ? (CertificateSpecList) value.getInternalCertificates() : null);
}

public void setValidationMoment(String value)
 throws ObnoRixException {
 try {
  core.validationMoment = ValueUtils.parseDateTime(value);
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

/**
 * Calls performSign with both flags false. signExternal is identical except that it passes true as
 * the first flag.
 */
public void sign() {
 try {
  try {
	if (!this.initialized) { checkLicense(); this.initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
	try {
	 core.performSign(false, false);
	} catch (OperationException e) {
	 throw e;
	} catch (Exception e) {
	 // any other failure is wrapped and thrown by the helper
	 CodeUtils.raise(e, "Failed to sign data");
	 // Reached only if CodeUtils.raise returns. throw null then raises a NullPointerException,
	 // which the outer handler also rethrows.
	 throw null;
	}
  } catch (OperationException e) {
   throw new ObnoRixException((OperationException) e);
  }
 } catch (Throwable t) {
  // Every throwable, including the ObnoRixException built just above, goes through
  // sneakyThrow, so sign() can throw it without declaring it. The throw keyword only tells Java
  // that this path ends.
  throw sneakyThrow(t);
 }
}

/**
 * Gated call that returns the core's string result for signAsyncBegin. signAsyncEnd is the
 * matching call that hands a signature string back to the core.
 */
public String signAsyncBegin()
 throws ObnoRixException {
 String retVal;
 try {
	if (!this.initialized) { checkLicense(); this.initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
	retVal = core.signAsyncBegin();
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
 return retVal;
}

public void signAsyncEnd(String signature)
 throws ObnoRixException {
 try {
	if (!this.initialized) { checkLicense(); this.initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
	core.signAsyncEnd(signature);
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

/**
 * Same exception handling as sign(). Any failure, checked or not, leaves through sneakyThrow
 * without a throws clause.
 */
public void signExternal() {
 try {
  try {
	if (!this.initialized) { checkLicense(); this.initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
	try {
	 core.performSign(true, false);
	} catch (OperationException e) {
	 throw e;
	} catch (Exception e) {
	 // any other failure is wrapped and thrown by the helper
	 CodeUtils.raise(e, "Failed to sign data");
	 // As in sign(), this runs only if CodeUtils.raise returns, and it then throws a
	 // NullPointerException.
	 throw null;
	}
  } catch (OperationException e) {
   throw new ObnoRixException((OperationException) e);
  }
 } catch (Throwable t) {
  throw sneakyThrow(t);
 }
}

/**
 * Forwards the server URL and type code to the core after the gate. serverType is not checked
 * here.
 */
public void timestamp(String serverURL, int serverType)
 throws ObnoRixException {
 try {
	if (!this.initialized) { checkLicense(); this.initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
	core.timestamp(serverURL, serverType);
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

/**
 * Forwards profile and level to the core's upgrade after the gate. Neither value is checked here.
 */
public void upgrade(String profile, int level)
 throws ObnoRixException {
 try {
	if (!this.initialized) { checkLicense(); this.initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
	core.upgrade(profile, level);
 } catch (OperationException e) {
  throw new ObnoRixException((OperationException) e);
 }
}

/**
 * Clears the slot whatever listener is passed, even one that was never added.
 */
public synchronized void removeSOAPSignerEventListener(SOAPSignerEventListener l) {
 eventListener = null;
}

/**
 * Pattern shared by the fire methods. With no listener, return at once. Otherwise copy the inputs
 * and the current out-value from its one-element array into a new event and call the handler. On
 * any Throwable, wrap it with a message naming the handler, send an error event to the same
 * listener and report the error to the core. The out-value, here action, is copied back even when
 * the handler threw, so a change it made before throwing is kept.
 */
@Override
public void fireChainElementDownload(int kind, String certRDN,
 String CACertRDN, String location, int[] action) {
 if (eventListener != null) {
  SOAPSignerChainElementDownloadEvent e = new SOAPSignerChainElementDownloadEvent(
   SOAPSigner.this);
  e.kind = kind;
  e.certRDN = certRDN;
  e.CACertRDN = CACertRDN;
  e.location = location;
  e.action = action[0];
  try {
   eventListener.chainElementDownload(e);
  } catch (Throwable t) {
   OperationException ex2 = new OperationException(t,
    BatchItemErrors.describe(t, new StringBuilder("An unhandled error occurred in the ChainElementDownload event handler: ")));
   SOAPSignerErrorEvent ev = new SOAPSignerErrorEvent(SOAPSigner.this);
   ev.errorCode = ex2.code;
   ev.description = ex2.getMessage();
   eventListener.error(ev);
   core.reportError(ex2);
  }
  action[0] = e.action;
 }
}

/**
 * No out-values here: no field of the event is read back after the handler.
 */
@Override
public void fireChainElementNeeded(int kind, String certRDN,
 String CACertRDN) {
 if (eventListener != null) {
  SOAPSignerChainElementNeededEvent e = new SOAPSignerChainElementNeededEvent(
   SOAPSigner.this);
  e.kind = kind;
  e.certRDN = certRDN;
  e.CACertRDN = CACertRDN;
  try {
   eventListener.chainElementNeeded(e);
  } catch (Throwable t) {
   OperationException ex2 = new OperationException(t,
    BatchItemErrors.describe(t, new StringBuilder("An unhandled error occurred in the ChainElementNeeded event handler: ")));
   SOAPSignerErrorEvent ev = new SOAPSignerErrorEvent(SOAPSigner.this);
   ev.errorCode = ex2.code;
   ev.description = ex2.getMessage();
   eventListener.error(ev);
   core.reportError(ex2);
  }
 }
}

/**
 * body is handed to the event by reference. URI works both ways: a handler may set e.URI, and the
 * new value is written to URI[0].
 */
@Override
public void fireChainElementStore(int kind, byte[] body, String[] URI) {
 if (eventListener != null) {
  SOAPSignerChainElementStoreEvent e = new SOAPSignerChainElementStoreEvent(
   SOAPSigner.this);
  e.kind = kind;
  e.body = body;
  e.URI = URI[0];
  try {
   eventListener.chainElementStore(e);
  } catch (Throwable t) {
   OperationException ex2 = new OperationException(t,
    BatchItemErrors.describe(t, new StringBuilder("An unhandled error occurred in the ChainElementStore event handler: ")));
   SOAPSignerErrorEvent ev = new SOAPSignerErrorEvent(SOAPSigner.this);
   ev.errorCode = ex2.code;
   ev.description = ex2.getMessage();
   eventListener.error(ev);
   core.reportError(ex2);
  }
  URI[0] = e.URI;
 }
}

/**
 * cancel works both ways. The event starts with cancel[0], and whatever the handler leaves in
 * e.cancel is written back, so setting it true returns true to the caller.
 */
@Override
public void fireChainValidated(int index, String entityLabel,
 String subjectRDN, int validationResult, int validationDetails,
 boolean[] cancel) {
 if (eventListener != null) {
  SOAPSignerChainValidatedEvent e = new SOAPSignerChainValidatedEvent(
   SOAPSigner.this);
  e.index = index;
  e.entityLabel = entityLabel;
  e.subjectRDN = subjectRDN;
  e.validationResult = validationResult;
  e.validationDetails = validationDetails;
  e.cancel = cancel[0];
  try {
   eventListener.chainValidated(e);
  } catch (Throwable t) {
   OperationException ex2 = new OperationException(t,
    BatchItemErrors.describe(t, new StringBuilder("An unhandled error occurred in the ChainValidated event handler: ")));
   SOAPSignerErrorEvent ev = new SOAPSignerErrorEvent(SOAPSigner.this);
   ev.errorCode = ex2.code;
   ev.description = ex2.getMessage();
   eventListener.error(ev);
   core.reportError(ex2);
  }
  cancel[0] = e.cancel;
 }
}

/**
 * action works both ways, as in fireChainElementDownload. With no listener, action[0] keeps the
 * value the caller passed.
 */
@Override
public void fireChainValidationProgress(String eventKind,
 String certRDN, String CACertRDN, int[] action) {
 if (eventListener != null) {
  SOAPSignerChainValidationProgressEvent e = new SOAPSignerChainValidationProgressEvent(
   SOAPSigner.this);
  e.eventKind = eventKind;
  e.certRDN = certRDN;
  e.CACertRDN = CACertRDN;
  e.action = action[0];
  try {
   eventListener.chainValidationProgress(e);
  } catch (Throwable t) {
   OperationException ex2 = new OperationException(t,
    BatchItemErrors.describe(t, new StringBuilder("An unhandled error occurred in the ChainValidationProgress event handler: ")));
   SOAPSignerErrorEvent ev = new SOAPSignerErrorEvent(SOAPSigner.this);
   ev.errorCode = ex2.code;
   ev.description = ex2.getMessage();
   eventListener.error(ev);
   core.reportError(ex2);
  }
  action[0] = e.action;
 }
}

/**
 * Unlike the other fire methods, a failing error handler does not raise another error event, which
 * would call the same handler again. The failure goes only to core.reportError.
 */
@Override
public void fireError(int errorCode, String description) {
 if (eventListener != null) {
  SOAPSignerErrorEvent e = new SOAPSignerErrorEvent(SOAPSigner.this);
  e.errorCode = errorCode;
  e.description = description;
  try {
   eventListener.error(e);
  } catch (Throwable t) {
   OperationException ex = new OperationException(t,
    BatchItemErrors.describe(t, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
   core.reportError(ex);
  }
 }
}

/**
 * signedData[0] is both the starting value and the result slot. A handler that produces the
 * signature sets e.signedData, which is written back. With no listener, signedData[0] stays as it
 * came in.
 */
@Override
public void fireExternalSign(String operationId, String hashAlgorithm,
 String pars, String data, String[] signedData) {
 if (eventListener != null) {
  SOAPSignerExternalSignEvent e = new SOAPSignerExternalSignEvent(
   SOAPSigner.this);
  e.operationId = operationId;
  e.hashAlgorithm = hashAlgorithm;
  e.pars = pars;
  e.data = data;
  e.signedData = signedData[0];
  try {
   eventListener.externalSign(e);
  } catch (Throwable t) {
   OperationException ex2 = new OperationException(t,
    BatchItemErrors.describe(t, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
   SOAPSignerErrorEvent ev = new SOAPSignerErrorEvent(SOAPSigner.this);
   ev.errorCode = ex2.code;
   ev.description = ex2.getMessage();
   eventListener.error(ev);
   core.reportError(ex2);
  }
  signedData[0] = e.signedData;
 }
}

/**
 * Both whitespace strings work both ways, so a handler can rewrite the whitespace around a tag at
 * the given level and path. Both are written back even if the handler threw.
 */
@Override
public void fireFormatElement(String[] startTagWhitespace,
 String[] endTagWhitespace, int level, String path,
 boolean hasChildElements) {
 if (eventListener != null) {
  SOAPSignerFormatElementEvent e = new SOAPSignerFormatElementEvent(
   SOAPSigner.this);
  e.startTagWhitespace = startTagWhitespace[0];
  e.endTagWhitespace = endTagWhitespace[0];
  e.level = level;
  e.path = path;
  e.hasChildElements = hasChildElements;
  try {
   eventListener.formatElement(e);
  } catch (Throwable t) {
   OperationException ex2 = new OperationException(t,
    BatchItemErrors.describe(t, new StringBuilder("An unhandled error occurred in the FormatElement event handler: ")));
   SOAPSignerErrorEvent ev = new SOAPSignerErrorEvent(SOAPSigner.this);
   ev.errorCode = ex2.code;
   ev.description = ex2.getMessage();
   eventListener.error(ev);
   core.reportError(ex2);
  }
  startTagWhitespace[0] = e.startTagWhitespace;
  endTagWhitespace[0] = e.endTagWhitespace;
 }
}

/**
 * text works both ways. The handler sees text[0] as e.text, and any replacement it sets goes back
 * into text[0].
 */
@Override
public void fireFormatText(String[] text, int textType, int level,
 String path) {
 if (eventListener != null) {
  SOAPSignerFormatTextEvent e = new SOAPSignerFormatTextEvent(
   SOAPSigner.this);
  e.text = text[0];
  e.textType = textType;
  e.level = level;
  e.path = path;
  try {
   eventListener.formatText(e);
  } catch (Throwable t) {
   OperationException ex2 = new OperationException(t,
    BatchItemErrors.describe(t, new StringBuilder("An unhandled error occurred in the FormatText event handler: ")));
   SOAPSignerErrorEvent ev = new SOAPSignerErrorEvent(SOAPSigner.this);
   ev.errorCode = ex2.code;
   ev.description = ex2.getMessage();
   eventListener.error(ev);
   core.reportError(ex2);
  }
  text[0] = e.text;
 }
}

/**
 * cancel works both ways, as in fireChainValidated. A handler that sets e.cancel true makes
 * cancel[0] true for the caller.
 */
@Override
public void fireMessageLoaded(boolean[] cancel) {
 if (eventListener != null) {
  SOAPSignerMessageLoadedEvent e = new SOAPSignerMessageLoadedEvent(
   SOAPSigner.this);
  e.cancel = cancel[0];
  try {
   eventListener.messageLoaded(e);
  } catch (Throwable t) {
   OperationException ex2 = new OperationException(t,
    BatchItemErrors.describe(t, new StringBuilder("An unhandled error occurred in the MessageLoaded event handler: ")));
   SOAPSignerErrorEvent ev = new SOAPSignerErrorEvent(SOAPSigner.this);
   ev.errorCode = ex2.code;
   ev.description = ex2.getMessage();
   eventListener.error(ev);
   core.reportError(ex2);
  }
  cancel[0] = e.cancel;
 }
}

/**
 * Only reports eventID and eventParam. Nothing is read back from the event.
 */
@Override
public void fireNotification(String eventID, String eventParam) {
 if (eventListener != null) {
  SOAPSignerNotificationEvent e = new SOAPSignerNotificationEvent(
   SOAPSigner.this);
  e.eventID = eventID;
  e.eventParam = eventParam;
  try {
   eventListener.notification(e);
  } catch (Throwable t) {
   OperationException ex2 = new OperationException(t,
    BatchItemErrors.describe(t, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
   SOAPSignerErrorEvent ev = new SOAPSignerErrorEvent(SOAPSigner.this);
   ev.errorCode = ex2.code;
   ev.description = ex2.getMessage();
   eventListener.error(ev);
   core.reportError(ex2);
  }
 }
}

/**
 * Only reports: digestValid and the other fields are not read back after the handler.
 */
@Override
public void fireReferenceValidated(int referenceIndex, String ID,
 String URI, String refType, boolean digestValid) {
 if (eventListener != null) {
  SOAPSignerReferenceValidatedEvent e = new SOAPSignerReferenceValidatedEvent(
   SOAPSigner.this);
  e.referenceIndex = referenceIndex;
  e.ID = ID;
  e.URI = URI;
  e.refType = refType;
  e.digestValid = digestValid;
  try {
   eventListener.referenceValidated(e);
  } catch (Throwable t) {
   OperationException ex2 = new OperationException(t,
    BatchItemErrors.describe(t, new StringBuilder("An unhandled error occurred in the ReferenceValidated event handler: ")));
   SOAPSignerErrorEvent ev = new SOAPSignerErrorEvent(SOAPSigner.this);
   ev.errorCode = ex2.code;
   ev.description = ex2.getMessage();
   eventListener.error(ev);
   core.reportError(ex2);
  }
 }
}

/**
 * No field of the event is read back after the handler.
 */
@Override
public void fireResolveReference(int referenceIndex, String URI) {
 if (eventListener != null) {
  SOAPSignerResolveReferenceEvent e = new SOAPSignerResolveReferenceEvent(
   SOAPSigner.this);
  e.referenceIndex = referenceIndex;
  e.URI = URI;
  try {
   eventListener.resolveReference(e);
  } catch (Throwable t) {
   OperationException ex2 = new OperationException(t,
    BatchItemErrors.describe(t, new StringBuilder("An unhandled error occurred in the ResolveReference event handler: ")));
   SOAPSignerErrorEvent ev = new SOAPSignerErrorEvent(SOAPSigner.this);
   ev.errorCode = ex2.code;
   ev.description = ex2.getMessage();
   eventListener.error(ev);
   core.reportError(ex2);
  }
 }
}

/**
 * Two flags work both ways, validateSignature and validateChain. Both are written back to their
 * arrays after the handler, so a handler can change either one for the caller.
 */
@Override
public void fireSignatureFound(int index, String entityLabel,
 String issuerRDN, byte[] serialNumber, byte[] subjectKeyID,
 boolean certFound, boolean[] validateSignature, boolean[] validateChain) {
 if (eventListener != null) {
  SOAPSignerSignatureFoundEvent e = new SOAPSignerSignatureFoundEvent(
   SOAPSigner.this);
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
  } catch (Throwable t) {
   OperationException ex2 = new OperationException(t,
    BatchItemErrors.describe(t, new StringBuilder("An unhandled error occurred in the SignatureFound event handler: ")));
   SOAPSignerErrorEvent ev = new SOAPSignerErrorEvent(SOAPSigner.this);
   ev.errorCode = ex2.code;
   ev.description = ex2.getMessage();
   eventListener.error(ev);
   core.reportError(ex2);
  }
  validateSignature[0] = e.validateSignature;
  validateChain[0] = e.validateChain;
 }
}

/**
 * cancel works both ways. The handler starts from cancel[0], and e.cancel is written back
 * afterwards.
 */
@Override
public void fireSignatureValidated(int index, String entityLabel,
 String issuerRDN, byte[] serialNumber, byte[] subjectKeyID,
 int validationResult, boolean[] cancel) {
 if (eventListener != null) {
  SOAPSignerSignatureValidatedEvent e = new SOAPSignerSignatureValidatedEvent(
   SOAPSigner.this);
  e.index = index;
  e.entityLabel = entityLabel;
  e.issuerRDN = issuerRDN;
  e.serialNumber = serialNumber;
  e.subjectKeyID = subjectKeyID;
  e.validationResult = validationResult;
  e.cancel = cancel[0];
  try {
   eventListener.signatureValidated(e);
  } catch (Throwable t) {
   OperationException ex2 = new OperationException(t,
    BatchItemErrors.describe(t, new StringBuilder("An unhandled error occurred in the SignatureValidated event handler: ")));
   SOAPSignerErrorEvent ev = new SOAPSignerErrorEvent(SOAPSigner.this);
   ev.errorCode = ex2.code;
   ev.description = ex2.getMessage();
   eventListener.error(ev);
   core.reportError(ex2);
  }
  cancel[0] = e.cancel;
 }
}

/**
 * The payload dt goes to the event as e.obj with no copy made, and nothing is read back.
 */
@Override
public void fireSupercoreIntercept(int opId, String id, Object dt) {
 if (eventListener != null) {
  SOAPSignerSupercoreInterceptEvent e = new SOAPSignerSupercoreInterceptEvent(
   SOAPSigner.this);
  e.opId = opId;
  e.id = id;
  e.obj = dt;
  try {
   eventListener.supercoreIntercept(e);
  } catch (Throwable t) {
   OperationException ex2 = new OperationException(t,
    BatchItemErrors.describe(t, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
   SOAPSignerErrorEvent ev = new SOAPSignerErrorEvent(SOAPSigner.this);
   ev.errorCode = ex2.code;
   ev.description = ex2.getMessage();
   eventListener.error(ev);
   core.reportError(ex2);
  }
 }
}

/**
 * Only reports host and CANames. Nothing is read back from the event.
 */
@Override
public void fireTLSCertNeeded(String host, String CANames) {
 if (eventListener != null) {
  SOAPSignerTLSCertNeededEvent e = new SOAPSignerTLSCertNeededEvent(
   SOAPSigner.this);
  e.host = host;
  e.CANames = CANames;
  try {
   eventListener.TLSCertNeeded(e);
  } catch (Throwable t) {
   OperationException ex2 = new OperationException(t,
    BatchItemErrors.describe(t, new StringBuilder("An unhandled error occurred in the TLSCertNeeded event handler: ")));
   SOAPSignerErrorEvent ev = new SOAPSignerErrorEvent(SOAPSigner.this);
   ev.errorCode = ex2.code;
   ev.description = ex2.getMessage();
   eventListener.error(ev);
   core.reportError(ex2);
  }
 }
}

/**
 * accept works both ways. It starts as accept[0] and is written back after the handler. With no
 * listener it stays unchanged.
 */
@Override
public void fireTLSCertValidate(String serverHost, String serverIP,
 boolean[] accept) {
 if (eventListener != null) {
  SOAPSignerTLSCertValidateEvent e = new SOAPSignerTLSCertValidateEvent(
   SOAPSigner.this);
  e.serverHost = serverHost;
  e.serverIP = serverIP;
  e.accept = accept[0];
  try {
   eventListener.TLSCertValidate(e);
  } catch (Throwable t) {
   OperationException ex2 = new OperationException(t,
    BatchItemErrors.describe(t, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
   SOAPSignerErrorEvent ev = new SOAPSignerErrorEvent(SOAPSigner.this);
   ev.errorCode = ex2.code;
   ev.description = ex2.getMessage();
   eventListener.error(ev);
   core.reportError(ex2);
  }
  accept[0] = e.accept;
 }
}

/**
 * abort works both ways. Whatever the handler leaves in e.abort is written back to abort[0].
 */
@Override
public void fireTLSEstablished(String host, String version,
 String ciphersuite, byte[] connectionId, boolean[] abort) {
 if (eventListener != null) {
  SOAPSignerTLSEstablishedEvent e = new SOAPSignerTLSEstablishedEvent(
   SOAPSigner.this);
  e.host = host;
  e.version = version;
  e.ciphersuite = ciphersuite;
  e.connectionId = connectionId;
  e.abort = abort[0];
  try {
   eventListener.TLSEstablished(e);
  } catch (Throwable t) {
   OperationException ex2 = new OperationException(t,
    BatchItemErrors.describe(t, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
   SOAPSignerErrorEvent ev = new SOAPSignerErrorEvent(SOAPSigner.this);
   ev.errorCode = ex2.code;
   ev.description = ex2.getMessage();
   eventListener.error(ev);
   core.reportError(ex2);
  }
  abort[0] = e.abort;
 }
}

/**
 * abort works both ways, as in fireTLSEstablished.
 */
@Override
public void fireTLSHandshake(String host, boolean[] abort) {
 if (eventListener != null) {
  SOAPSignerTLSHandshakeEvent e = new SOAPSignerTLSHandshakeEvent(
   SOAPSigner.this);
  e.host = host;
  e.abort = abort[0];
  try {
   eventListener.TLSHandshake(e);
  } catch (Throwable t) {
   OperationException ex2 = new OperationException(t,
    BatchItemErrors.describe(t, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
   SOAPSignerErrorEvent ev = new SOAPSignerErrorEvent(SOAPSigner.this);
   ev.errorCode = ex2.code;
   ev.description = ex2.getMessage();
   eventListener.error(ev);
   core.reportError(ex2);
  }
  abort[0] = e.abort;
 }
}

/**
 * Only reports host. Nothing is read back from the event.
 */
@Override
public void fireTLSShutdown(String host) {
 if (eventListener != null) {
  SOAPSignerTLSShutdownEvent e = new SOAPSignerTLSShutdownEvent(
   SOAPSigner.this);
  e.host = host;
  try {
   eventListener.TLSShutdown(e);
  } catch (Throwable t) {
   OperationException ex2 = new OperationException(t,
    BatchItemErrors.describe(t, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
   SOAPSignerErrorEvent ev = new SOAPSignerErrorEvent(SOAPSigner.this);
   ev.errorCode = ex2.code;
   ev.description = ex2.getMessage();
   eventListener.error(ev);
   core.reportError(ex2);
  }
 }
}

/**
 * Two flags work both ways, validateTimestamp and validateChain. Both are written back after the
 * handler, as in fireSignatureFound.
 */
@Override
public void fireTimestampFound(int index, String entityLabel,
 String issuerRDN, byte[] serialNumber, byte[] subjectKeyID,
 boolean certFound, boolean[] validateTimestamp, boolean[] validateChain) {
 if (eventListener != null) {
  SOAPSignerTimestampFoundEvent e = new SOAPSignerTimestampFoundEvent(
   SOAPSigner.this);
  e.index = index;
  e.entityLabel = entityLabel;
  e.issuerRDN = issuerRDN;
  e.serialNumber = serialNumber;
  e.subjectKeyID = subjectKeyID;
  e.certFound = certFound;
  e.validateTimestamp = validateTimestamp[0];
  e.validateChain = validateChain[0];
  try {
   eventListener.timestampFound(e);
  } catch (Throwable t) {
   OperationException ex2 = new OperationException(t,
    BatchItemErrors.describe(t, new StringBuilder("An unhandled error occurred in the TimestampFound event handler: ")));
   SOAPSignerErrorEvent ev = new SOAPSignerErrorEvent(SOAPSigner.this);
   ev.errorCode = ex2.code;
   ev.description = ex2.getMessage();
   eventListener.error(ev);
   core.reportError(ex2);
  }
  validateTimestamp[0] = e.validateTimestamp;
  validateChain[0] = e.validateChain;
 }
}

/**
 * timestampResponse and suppressDefault both work both ways, so a handler can supply a response
 * itself and set suppressDefault. The two are written back together after the handler.
 */
@Override
public void fireTimestampRequest(String TSA, String timestampRequest,
 String[] timestampResponse, boolean[] suppressDefault) {
 if (eventListener != null) {
  SOAPSignerTimestampRequestEvent e = new SOAPSignerTimestampRequestEvent(
   SOAPSigner.this);
  e.TSA = TSA;
  e.timestampRequest = timestampRequest;
  e.timestampResponse = timestampResponse[0];
  e.suppressDefault = suppressDefault[0];
  try {
   eventListener.timestampRequest(e);
  } catch (Throwable t) {
   OperationException ex2 = new OperationException(t,
    BatchItemErrors.describe(t, new StringBuilder("An unhandled error occurred in the TimestampRequest event handler: ")));
   SOAPSignerErrorEvent ev = new SOAPSignerErrorEvent(SOAPSigner.this);
   ev.errorCode = ex2.code;
   ev.description = ex2.getMessage();
   eventListener.error(ev);
   core.reportError(ex2);
  }
  timestampResponse[0] = e.timestampResponse;
  suppressDefault[0] = e.suppressDefault;
 }
}

/**
 * cancel works both ways. The event also carries the chain validation result and details, but only
 * cancel is read back.
 */
@Override
public void fireTimestampValidated(int index, String entityLabel,
 String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time,
 int validationResult, int chainValidationResult,
 int chainValidationDetails, boolean[] cancel) {
 if (eventListener != null) {
  SOAPSignerTimestampValidatedEvent e = new SOAPSignerTimestampValidatedEvent(
   SOAPSigner.this);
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
  } catch (Throwable t) {
   OperationException ex2 = new OperationException(t,
    BatchItemErrors.describe(t, new StringBuilder("An unhandled error occurred in the TimestampValidated event handler: ")));
   SOAPSignerErrorEvent ev = new SOAPSignerErrorEvent(SOAPSigner.this);
   ev.errorCode = ex2.code;
   ev.description = ex2.getMessage();
   eventListener.error(ev);
   core.reportError(ex2);
  }
  cancel[0] = e.cancel;
 }
}

// rethrows a checked exception from a method that does not declare it
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
 // The cast to T is unchecked and erased, so it never fails at run time. At the call sites T is
 // inferred as RuntimeException, which is why the compiler accepts throw sneakyThrow(t) without a
 // throws clause.
 throw (T) thrown;
}
}
