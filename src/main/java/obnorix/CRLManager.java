/*
 * Wraps a CrlManager engine as an Android component that loads, edits, generates, validates and
 * exports certificate revocation lists, and passes engine callbacks on to one registered
 * CRLManagerEventListener. Most public operations first run a one-time runtime license check and
 * hand the license to NeoOuterLayerEndpoint. They then delegate to the engine and rethrow the
 * engine's OperationException as ObnoRixException. Getters wrap engine fields such as crlHolder,
 * pendingRead and pendingWrite in public object types, and setters replace those fields. The
 * constructor connects the endpoint and loads the native library before it builds the engine, with
 * this object as its listener.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tom_roush.pdfbox.pdmodel.common.a_2;

import java.io.Serializable;

import app.signing.ProxySettingsData;
import app.signing.CertificateSpecList;
import app.signing.CertificateSpec;
import app.signing.CodeUtils;
import app.signing.ConnectionEventListener;
import app.signing.ConnectionSettings;
import app.signing.CrlHolder;
import app.signing.CrlManager;
import app.signing.CrlStore;
import app.signing.LicenseChecker;
import app.signing.NetworkSettings;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.SslConfigBase;
import app.signing.SupercoreListener;
import app.signing.TlsConnectionBase;
import app.signing.ValueUtils;

/**
 * This component can be used to manage CRL and issue CRLs.
 */
public class CRLManager implements Serializable, ConnectionEventListener, SupercoreListener {

	private transient String licenseCache = null; 
	/**
	 * Built once in the constructor and shared by every later call; getters and setters read and
	 * replace its public fields directly rather than going through accessor methods.
	 */
	private CrlManager engine = null;
	/**
	 * Fresh monitor object handed to the engine at construction; nothing in this class
	 * synchronizes on it.
	 */
	private Object lock = null;
	/**
	 * Holds a single listener, so adding a second one replaces the first; being transient, a
	 * deserialized instance has no listener until one is added again.
	 */
	private transient CRLManagerEventListener eventListener = null;
	/**
	 * Once true, no later call on this instance runs checkLicense again; it is also set inside
	 * checkLicense when the evaluation dialog is shown instead of failing.
	 */
	private boolean licenseChecked = false;
	/**
	 * Register your runtime license to use it fully. 
	 */
	private String runtimeLicense;
	
	/**
	 * Needed only to build the evaluation dialog; checkLicense clears it after the first check, so
	 * the dialog can appear at most once per instance.
	 */
	private Context context;
	
	/**
	 * With no context, any license failure in checkLicense is rethrown to the caller, because no
	 * dialog can be built.
	 */
	public CRLManager() {
		this(null, null);
	}
	
	/**
	 * Asks LicenseChecker to validate the runtime key for this class; on failure it either
	 * rethrows or, when a context is available, shows an evaluation notice and lets the call
	 * continue.
	 */
	private void checkLicense() {
		try {
			LicenseChecker.checkRuntimeKey(266, CRLManager.class, runtimeLicense);
		}
		catch (RuntimeException lex) {
			android.util.Log.e("ObnoRix 2024", lex.getMessage());
			// Rethrows when no dialog can be shown, and always rethrows messages containing "code:
			// N" or "code: O", even when a context exists.
			if (context == null || lex.getMessage().contains("code: N") ||
					lex.getMessage().contains("code: O")) {
				throw lex;
			}
			showEvaluationDialog("ObnoRix 2024 (CRLManager component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
			// Marks the check as done so the dialog is not shown again on the next operation.
			licenseChecked = true;
		} finally {
			// Runs on success, dialog and rethrow alike; after a first failed check the context is
			// gone, so a retried check on the same instance rethrows instead of showing the
			// dialog.
			context = null;
		}
	}
	
	/**
	 * Shows a non-cancelable dialog with a single OK button whose click handler does nothing, so
	 * pressing OK only dismisses it.
	 */
	private void showEvaluationDialog(final String message)
	{	
		// AlertDialog needs a Looper on the calling thread; a worker thread without one gets a
		// temporary Looper here.
		boolean looperCreated = android.os.Looper.myLooper() == null;
		
		if (looperCreated)
			android.os.Looper.prepare();
		
		// Built from the stored context, so this must run before checkLicense's finally block
		// clears it.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		// Created after Looper.prepare so the no-argument Handler binds to this thread's Looper;
		// on a Looper-less thread it would throw instead.
		final android.os.Handler h = new android.os.Handler();
		
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() 
		{		
	        public void onClick(DialogInterface dialog, int id) 
	        {	        	
	        }
		};
		
		builder.setMessage(message)
		       .setCancelable(false)
		       .setPositiveButton("OK", listener);
		    
		if (looperCreated) {
			// The show is posted rather than called directly because the new Looper only starts
			// dispatching once loop() runs below.
			h.post(new Runnable(){
				public void run(){
					builder.show();
				}
			});
			// Blocks this thread dispatching messages; the log line after it runs only once the
			// loop ends.
			android.os.Looper.loop();
			android.util.Log.d("SSL", "Out of looper!");
		} else {
			builder.show();
		}				
	}	

	/**
	 * This component can be used to manage CRL and issue CRLs.
	 */
	public CRLManager(String runtimeLicense) {
		this(null, runtimeLicense);
	}
	
	public CRLManager(Context context) {
		this(context, null);
	}
	
	/**
	 * Stores the context and license, connects the shared endpoint and loads the native library
	 * before creating the engine.
	 */
	public CRLManager(Context context, String runtimeLicense) {		
		this.runtimeLicense = runtimeLicense;
		this.context = context;

		NeoOuterLayerEndpoint.connectToSupercore();
		// Passes the license to the endpoint right away; the value may be null when the
		// one-argument or no-argument constructor was used.
		NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
		
		try {
			// Any failure to load the native library is ignored here.
			JNIExtractor.loadLib();
		} catch (Exception ex) {}
		try {
			lock = new Object();
			// The engine receives this object as its callback target for the fire* methods below,
			// plus the shared lock.
			engine = new CrlManager(this, lock);
			// An OperationException from initialize is swallowed, leaving the engine constructed
			// but possibly not initialized.
			engine.initialize();
		}
		catch (OperationException e) {			
		}
		// Dereferences engine, so the constructor throws NullPointerException if the CrlManager
		// constructor itself failed and left the field null.
		engine.getClass();
	}
	

	/**
	 * This method adds the specified revocation information to the list.
	 */
	public int add(byte[] revocationInfo, String filename, int format) throws ObnoRixException {
		try {
			// Lazy one-time license check used by most operations: after checkLicense returns, the
			// flag is set and the license is sent to the endpoint again; if checkLicense throws,
			// the flag stays false and the next call checks again.
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			// Returns whatever addRevocation returns; an engine OperationException becomes a
			// declared ObnoRixException.
			return this.engine.addRevocation(format, filename, revocationInfo);
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * This method adds the current certificate to the CRL list.
	 */
	public int addCertificate(String filename, int format) {
		try {
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			// Revokes the certificate set through setCertificate by passing its serial number
			// where add passes raw revocation data.
			CertificateSpec cert = this.engine.pendingRead;
			if (cert != null) {				
				byte[] serial = cert.getSerialNumber();
				return this.engine.addRevocation(format, filename, serial);
			}
			else {
				// Same code 0x100002 is used for every missing-input message in this class; the
				// return 0 below is reached only if this call returns normally.
				ValueUtils.throwHexError(0x100002, "No certificate provided");
			}
			return 0;
		}
		catch (OperationException e) {
			// This method declares no checked exceptions, so ObnoRixException is thrown through
			// sneakyThrow instead.
			throw sneakyThrow(new ObnoRixException(e));
		}
	}

	public synchronized void addCRLManagerEventListener(CRLManagerEventListener l) {
		this.eventListener = l;
	}

	/**
	 * Returns the engine's answer for the given configuration string, unchanged.
	 */
	public String config(String configurationString) throws ObnoRixException {
		try {
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			return this.engine.getConfigValue(configurationString);
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Removes all entries from the current CRL.
	 */
	public void clear() {
		try {
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			// Unlike createNew, this requires an existing CRL and reports 0x100002 when none is
			// loaded.
			CrlHolder crlHolder = this.engine.crlHolder;
			if (crlHolder != null) {
				try {
					crlHolder.crl.clear();
				}catch (OperationException oe) {
					// Engine errors pass through untouched so the outer catch wraps them; any
					// other exception is turned into an error by CodeUtils with a generic message.
					throw oe;
				} catch (Exception e) {
					CodeUtils.throwWithMessage(e, "Operation failed");
				}
			}
			else {
				ValueUtils.throwHexError(0x100002, "No CRL is provided");
			}			
		}
		catch (OperationException e) {
			throw sneakyThrow(new ObnoRixException(e));
		}
	}

	/**
	 * Creates a new empty CRL, or clears the entries of the current one.
	 */
	public void createNew() throws ObnoRixException {
		try {
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			CrlManager mngr = this.engine;
			CrlHolder holder = mngr.crlHolder;
			// With no CRL loaded a new empty holder is installed; otherwise the existing one is
			// emptied, so any CRL object previously returned by getCRL sees the change.
			if (holder == null) {
				mngr.crlHolder = new CrlHolder();
			}
			else {
				holder.crl.clear();
			}
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void dispose() throws ObnoRixException {
		try {
			CrlManager _engine = this.engine;
			if (_engine != null) {
				_engine.getClass();
			}
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public String doAction(String actionID, String Params) throws ObnoRixException {
		try {
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			// Passes the action name and parameter string to the engine and returns its string
			// result unchanged.
			return this.engine.runAction(actionID, Params);
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * This method saves the CRL to a byte array.
	 */
	public byte[] exportBytes(int format) throws ObnoRixException {
		try {
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			// The format code is passed straight to the engine; this class does no checking of it.
			byte[] revocInfo = this.engine.saveToBytes(format);
	
			return revocInfo;
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * This method saves the CRL to a file.
	 */
	public void exportToFile(String fileName, int format) throws ObnoRixException {
		try {
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			this.engine.saveToFile(fileName, format);
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * This method saves the CRL to a stream.
	 */
	public void exportToStream(java.io.OutputStream stream, int format) throws ObnoRixException {
		try {
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			this.engine.saveToStream(format, stream);
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	@Override
	public void finalize() throws Throwable {
		try {
			// Runs dispose when the object is collected; super.finalize runs even if dispose
			// throws.
			dispose();
		}
		finally {
			super.finalize();
		}
	}

	/**
	 * This method generates a CRL.
	 */
	public void generate() throws ObnoRixException {
		try {
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			this.engine.generate();
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Returns the about text of the component.
	 */
	public String getAbout() {		
		// Needs no license check and no engine state.
		return AboutPropertyEditor.getAboutText();
	}

	/**
	 * Returns the index of the entry with the given certificate serial number.
	 */
	public int getCertEntryIndex(byte[] CertSerialNumber) throws ObnoRixException {
		try {
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			// The engine's index is returned as is; getStatus treats a negative result as "serial
			// not present".
			return this.engine.findSerial(CertSerialNumber);
	    }
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Holds the list of blocked certificates.
	 */
	public CertificateList getBlockedCertificates() {
		// Getters like this one need no license check and build a new wrapper around the engine's
		// list on each call.
		CertificateList certificateList = new CertificateList(this.engine.blockedCertificates, false);
		return certificateList;
	}

	/**
	 * The CA certificate.
	 */
	public Certificate getCACertificate() {
		Certificate cert = null;
		// The CA certificate lives in the engine's pendingWrite slot, while the checked
		// certificate uses pendingRead.
		CertificateSpec pendingWriteSpec = engine.pendingWrite;
		if (pendingWriteSpec != null) {
			cert = new Certificate(pendingWriteSpec);
		}
		return cert;
	}

	/**
	 * Holds a CRL object.
	 */
	public CRL getCRL() {
		// Returns null when nothing has been loaded, created or set.
		CrlHolder crlHolder = engine.crlHolder;
        if (crlHolder != null) {
            return new CRL(crlHolder);
        }
		return null;
	}

	/**
	 * Holds a certificate object.
	 */
	public Certificate getCertificate() {
		Certificate cert = null;
		CertificateSpec pendingReadSpec = engine.pendingRead;
		if (pendingReadSpec != null) {
			cert = new Certificate(pendingReadSpec);
		}
		return cert;
	}

	/**
	 * Information that applies to the current SSL session.
	 */
	public TLSConnectionInfo getConnectionInfo() {
		// Null until the engine has stored connection settings.
		TLSConnectionInfo connectionInfoObj = null;
		ConnectionSettings settings = this.engine.connectionInfo;
		if (settings != null) {
			connectionInfoObj = new TLSConnectionInfo(settings);
		}
		return connectionInfoObj;
	}

	public byte[] getExtensionData(String extensionID) throws ObnoRixException {
		try {
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			byte[] extensionData = null;
			
			this.engine.getClass();
			return ValueUtils.copyBytes(0, extensionData);
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getExtensionState(String extensionID) throws ObnoRixException {
		try {
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			this.engine.getClass();
			return 0;
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * The number of revocation entries in the current CRL.
	 */
	public int getEntryCount() {
		// Returns 0 when no CRL is loaded rather than raising an error.
		int count = 0;
		CrlHolder holder = this.engine.crlHolder;
		if (holder != null) {
			count = holder.crl.getCount();
		}
		return count;
	}

	/**
	 * The details of the currently selected revocation information entry.
	 */
	public CRLEntryInfo getEntryInfo() {
		CRLEntryInfo entryInfo = null;
		this.engine.getClass();
		return entryInfo;
	}

	/**
	 * External cryptography settings.
	 */
	public ExternalCrypto getExternalCrypto() {
		ExternalCrypto  sk =  null;
		// Wraps the engine's stateHolder, or returns null when the engine has none.
		ExternalCryptoData protocolSettings2 = this.engine.stateHolder;
		if (protocolSettings2 != null) {
			sk = new ExternalCrypto(protocolSettings2);
		}
		return sk;
	}

	/**
	 * Any CRLs that may be useful in validating the CRL.
	 */
	public CRLList getKnownCRLs() {
		CRLList list = new CRLList(this.engine.knownCrls, false);
		return list;
	}

	/**
	 * Any certificates that may be useful in validating the CRL.
	 */
	public CertificateList getKnownCertificates() {
		CertificateList certificateList = new CertificateList(this.engine.knownCertificates, false);
		return certificateList;
	}

	/**
	 * Any OCSPs that may be useful in validating the CRL.
	 */
	public OCSPResponseList getKnownOCSPs() {
		OCSPResponseList list = new OCSPResponseList(this.engine.knownOcsps, false);
		return list;
	}

	/**
	 * HTTP/SOCKS proxy settings.
	 */
	public ProxySettings getProxy() {
		ProxySettings proxySettings = null;
		ProxySettingsData certificateInfo = this.engine.proxyInfo;
		if (certificateInfo != null) {
			proxySettings = new ProxySettings(certificateInfo);
		}
		return proxySettings;
	}

	/**
	 * Socket settings.
	 */
	public SocketSettings getSocketSettings() {
		SocketSettings socketSettings = null;
		NetworkSettings network = this.engine.socketSettings;
		if (network != null) {
			socketSettings = new SocketSettings(network);
		}
		return socketSettings;
	}

	public String getRuntimeLicense() {
		// A license already set and non-empty is returned without consulting the machine key.
		String license = this.runtimeLicense;
		if (license != null && license.length() > 0) {
			return this.runtimeLicense;
		}
		try {
			// Falls back to a machine-bound key; any exception is ignored and leaves the field as
			// it was.
			this.runtimeLicense = LicenseChecker.checkMachineKey(266, CRLManager.class, new int[1]);
		} catch (Exception ex) {}
		if (this.runtimeLicense != null) {
			NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
		}
		// Never returns null: a missing key yields an empty string.
		return this.runtimeLicense == null ? "" : this.runtimeLicense;
	}

	/**
	 * The status of the currently selected certificate.
	 */
	public int getStatus() {
		try {
			int status = 0;
			// Needs both a certificate (setCertificate) and a CRL; whichever is missing raises
			// 0x100002, the certificate being checked first.
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			CrlManager mgr = this.engine;
			CertificateSpec cert = mgr.pendingRead;
			if (cert != null) {
				if (mgr.crlHolder != null) {				
					// 0: CRL does not match the certificate, 1: not listed, 2: listed as revoked
					if (! mgr.crlHolder.crl.crlMatchesCert(cert.certificate))
						status = 0;
					else {
						byte[] serial = mgr.pendingRead.getSerialNumber();
						// Example: a matching CRL where findSerial returns 3 gives status 2
						// (revoked); a return of -1 gives status 1 (not listed).
						status = mgr.findSerial(serial) < 0 ?
								1 : 2;					
					}				
				}
				else {
					ValueUtils.throwHexError(0x100002, "No CRL is provided");				
				}
			}		
			else {
				ValueUtils.throwHexError(0x100002, "No certificate provided");
			}		
			return status;
	    }
		catch (OperationException e) {
			throw sneakyThrow(new ObnoRixException(e));
		}
	}

	/**
	 * Holds the certificate chain for the TLS client.
	 */
	public CertificateList getTLSClientChain() {
		CertificateList certificateList = new CertificateList(this.engine.tlsClientChain, false);
		return certificateList;
	}

	/**
	 * Holds the certificate chain for the TLS server.
	 */
	public CertificateList getTLSServerChain() {
		// The only list wrapper in this class constructed with true instead of false.
		CertificateList certificateList = new CertificateList(this.engine.tlsServerChain, true);
		return certificateList;
	}

	/**
	 * TLS settings.
	 */
	public TLSSettings getTLSSettings() {
		TLSSettings tlsSettings = null;
		SslConfigBase sslConfigBase = this.engine.tlsSettings;
		if (sslConfigBase != null) {
			tlsSettings = new TLSSettings(sslConfigBase);
		}
		return tlsSettings;
	}

	/**
	 * Certificates trusted during validation.
	 */
	public CertificateList getTrustedCertificates() {
		CertificateList certificateList = new CertificateList(this.engine.trustedCertificates, false);
		return certificateList;
	}

	/**
	 * This method loads a CRL from the byte array.
	 */
	public void importBytes(byte[] arg) throws ObnoRixException {
		try {
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			CrlManager mngr = this.engine;
			// The old CRL is dropped before parsing, so if the new holder fails to build, the
			// engine is left with no CRL at all.
			if (mngr.crlHolder != null) {
				mngr.crlHolder = null;
			}
			// A null array is passed as length 0 rather than dereferenced here.
			CrlHolder holder = new CrlHolder(arg, 0, arg == null ? 0 : arg.length);
			mngr.crlHolder = holder;
			// After the new CRL is installed, the engine is told with the id
			// "CRLManager.AfterLoad.CRL"; this may reach listeners through fireSupercoreIntercept.
			mngr.supercoreIntercept(0, "CRLManager.AfterLoad.CRL", holder.crl);
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * This method loads a CRL from a file.
	 */
	public void importFromFile(String inputFile) throws ObnoRixException {
		try {
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			CrlManager mngr = this.engine;
			if (mngr.crlHolder != null) {
				mngr.crlHolder = null;
			}

			// Same replace-then-notify sequence as importBytes, reading from a file path.
			CrlHolder holder = new CrlHolder(inputFile);
			mngr.crlHolder = holder;
			mngr.supercoreIntercept(0, "CRLManager.AfterLoad.CRL", holder.crl);
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Loads a CRL from an input stream.
	 */
	public void importFromStream(java.io.InputStream stream) throws ObnoRixException {
		try {
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			CrlManager mngr = this.engine;
			if (mngr.crlHolder != null) {
				mngr.crlHolder = null;
			}
			// Same sequence again, reading from a stream supplied by the caller.
			CrlHolder holder = new CrlHolder(stream);
			mngr.crlHolder = holder;
			mngr.supercoreIntercept(0, "CRLManager.AfterLoad.CRL", holder.crl);
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Whether to operate in the ObnoRix FIPS 140-2-compliant mode of operation.
	 */
	public boolean isFIPSMode() {
		// Reads the flag straight from the engine with no license check.
		return this.engine.fipsMode;
	}

	public String listExtensions() throws ObnoRixException {
		try {
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			this.engine.getClass();
			return null;
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public synchronized void removeCRLManagerEventListener(CRLManagerEventListener l) {
			 // Clears the single stored listener whatever argument is passed.
			 this.eventListener = null;
	}

	/**
	 * This method removes the entry at the given index.
	 */
	public void remove(int index) throws ObnoRixException {
		try {
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			// Index checking is left to the engine.
			this.engine.removeEntry(index);	
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * This method forces the class to release all internal structures and initialise to its default state.
	 */
	public void reset() throws ClassNotFoundException, ObnoRixException {
		try {
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			// Delegates the whole reset to the engine; the license flag on this wrapper is not
			// cleared.
			this.engine.reset();
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Selects the entry at the given index.
	 */
	public void selectEntry(int index) throws ObnoRixException {
		try {
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			// Selection state is kept in the engine.
			this.engine.selectEntry(index);
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setAbout(String value) {}

	/**
	 * Sets the CA certificate.
	 */
	public void setCACertificate(Certificate certificate) throws ObnoRixException {
		try {
			CertificateSpec certSpec = (certificate != null) ? 
					certificate.getData() : null;
			// The assignment compiles because CrlManager is a TlsConnectionBase, which owns the
			// pendingWrite and pendingRead fields.
			TlsConnectionBase mngr = engine;
			CertificateSpec certDef = mngr.pendingWrite;
			//check if reference address is different
			if (certSpec != certDef) {		
				if (certDef != null) {
					mngr.pendingWrite = null;
				}
				if (certSpec != null) {
						// The engine gets its own new CertificateSpec filled by copyFrom, not the
						// caller's instance; it is attached before copying.
						certDef = new CertificateSpec();
						mngr.pendingWrite = certDef;
						certDef.copyFrom(certSpec);
				}
			}
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * This property sets the list of blocked certificates.
	 */
	public void setBlockedCertificates(CertificateList blockedCertificates) {
		// Unwraps the list to its backing CertificateSpecList store; null clears the engine's
		// list.
		engine.setBlockedCertificates(blockedCertificates != null ? (CertificateSpecList) blockedCertificates.getStore() : null);
	}

	/**
	 * Holds a CRL object.
	 */
	public void setCRL(CRL crl) throws ObnoRixException {
		try {
			CrlManager mngr = this.engine;
			CrlHolder holder = (crl != null) ? crl.getImpl() : null;
			
			CrlHolder inner = mngr.crlHolder;
			
			// Same identity-based replace as setCertificate: null removes the CRL, and another
			// holder is copied into a new CrlHolder.
			if (holder != inner) {
				if (inner != null) {
					mngr.crlHolder = null;
				}		
				if (holder != null) {
					CrlHolder newHolder = new CrlHolder();
					mngr.crlHolder = newHolder;
					newHolder.copyFrom(holder);
				}
			}
	    }
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}

	}

	/**
	 * Holds a certificate object.
	 */
	public void setCertificate(Certificate certificate) throws ObnoRixException {
		try {
			CertificateSpec certSpec = (certificate != null) ?
					certificate.getData() : null;
					
			TlsConnectionBase mngr = this.engine;
			
			CertificateSpec certDef = mngr.pendingRead;
			
			// Null clears pendingRead, after which getStatus and addCertificate report that no
			// certificate was provided.
			if (certSpec != certDef) {
				if (certDef != null) {
					mngr.pendingRead = null;
				}		
				if (certSpec != null) {
						certDef = new CertificateSpec();
						mngr.pendingRead = certDef;
						certDef.copyFrom(certSpec);
				}
			}		
			
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}

	}

	public void setExtensionData(String extensionID, byte[] arg) throws ObnoRixException {
		try {
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			this.engine.getClass();
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setExtensionState(String extensionID, int extensionState) throws ObnoRixException {
		try {
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			this.engine.getClass();
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Whether to operate in the ObnoRix FIPS 140-2-compliant mode of operation.
	 */
	public void setFIPSMode(boolean fipsMode) throws ObnoRixException {
		try {
			// Written directly with no license check.
			this.engine.fipsMode = fipsMode;
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Any CRLs that may be useful in validating the CRL.
	 */
	public void setKnownCRLs(CRLList knownCRLs) {
		this.engine.setKnownCrls(knownCRLs != null ? (CrlStore) knownCRLs.getBackingList() : null);
	}

	/**
	 * Any certificates that may be useful in validating the CRL.
	 */
	public void setKnownCertificates(CertificateList knownCertificates) {
		this.engine.setKnownCertificates(knownCertificates != null ? (CertificateSpecList) knownCertificates.getStore() : null);
	}

	/**
	 * Any OCSPs that may be useful in validating the CRL.
	 */
	public void setKnownOCSPs(OCSPResponseList knownOCSPs) {
		this.engine.setKnownOcsps(knownOCSPs != null ? (OcspResponseList) knownOCSPs.getList() : null);
	}

	/**
	 * This property can be used to type in the run-time license.
	 */
	public void setRuntimeLicense(String value) {
		// A null or empty value leaves the current license unchanged.
		if (value != null && value.length() > 0) {
			this.runtimeLicense = value;
			NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
		}
		// "-" first passes the check above and is stored, then is reset here: the field becomes
		// null and the endpoint gets an empty key.
		if ("-".equals(value)) {
			this.runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}

	/**
	 * Holds the certificate chain for the TLS client.
	 */
	public void setTLSClientChain(CertificateList tlsClientChain) {
		// Setters for lists need no license check.
		this.engine.setTlsClientChain(tlsClientChain != null ? (CertificateSpecList) tlsClientChain.getStore() : null);
	}

	/**
	 * Certificates trusted during validation.
	 */
	public void setTrustedCertificates(CertificateList trustedCertificates) {
		this.engine.setTrustedCertificates(trustedCertificates != null ? (CertificateSpecList) trustedCertificates.getStore() : null);
	}

	/**
	 * This method validates the CRL.
	 */
	public int validate() throws ObnoRixException {
		try {
			int retVal = 0;
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			
			// Returns the engine's validation code unchanged.
			retVal = this.engine.validate();
			return retVal;
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void download(String url) {
		try {
			if (!this.licenseChecked){
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			this.engine.getClass();
			// Always raises 0x100008 after the license check, so no URL is ever fetched.
			ValueUtils.throwHexError(0x100008, "Downloads of CRL objects are not supported.");
		}
		catch (OperationException e) {
			throw sneakyThrow(new ObnoRixException(e));
		}
	}
	
	/**
	 * Does nothing without a listener; a handler exception is recorded on the engine but not
	 * passed on to another handler, since this is itself the error event.
	 */
	@Override
	public void fireError(int errorCode, String description) {
		if (this.eventListener != null) {
			CRLManagerErrorEvent event;
			event = new CRLManagerErrorEvent(this);			
			event.errorCode = errorCode;
			event.description = description;
			try {
				this.eventListener.error(event);
			}
			catch (Throwable t) {				
				// a_2.a builds the message from the throwable and the prefix.
				OperationException oex = new OperationException(t,
						a_2.a(t, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
				this.engine.recordException(oex);
			}
		}
	}

	/**
	 * signedValue is a one-element in/out slot: its value seeds the event, and the handler's
	 * event.signedData is written back into it.
	 */
	public void fireExternalSign(String methodName, String hashAlgorithm, String hashPar, 
			String data, String[] signedValue) {
		if (this.eventListener != null) {
			CRLManagerExternalSignEvent event;
			event = new CRLManagerExternalSignEvent(this);
			event.operationId = methodName;
			event.hashAlgorithm = hashAlgorithm;
			event.pars = hashPar;
			event.data = data;
			event.signedData = signedValue[0];
			try {
				this.eventListener.externalSign(event);
			}
			catch (Throwable t) {     		
				OperationException oex = new OperationException(t,
						a_2.a(t, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
				CRLManagerErrorEvent errEvent = new CRLManagerErrorEvent(this);
				errEvent.errorCode = oex.code;
				errEvent.description = oex.getMessage();
				// Handler failures in the events below are reported through the error handler and
				// then recorded; if the error handler itself throws, that exception leaves this
				// method before recordException runs.
				eventListener.error(errEvent);

				this.engine.recordException(oex);
			}
			// Runs even after a handler exception, so the caller always gets event.signedData
			// back, changed or not.
			signedValue[0] = event.signedData;
		}
	}

	@Override
	public void fireNotification(String eventID, String eventParam) {
		if (this.eventListener != null) {
			CRLManagerNotificationEvent event = new CRLManagerNotificationEvent(this);
			event.eventID = eventID;
			event.eventParam = eventParam;
			try {
				this.eventListener.notification(event);
			}
			catch (Throwable t) {     		
				OperationException oex = new OperationException(t,
						a_2.a(t, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
				CRLManagerErrorEvent errEvent = new CRLManagerErrorEvent(this);
				errEvent.errorCode = oex.code;
				errEvent.description = oex.getMessage();
				eventListener.error(errEvent);

				this.engine.recordException(oex);
			}
		}
	}
	
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if (this.eventListener != null) {
			CRLManagerSupercoreInterceptEvent event = new CRLManagerSupercoreInterceptEvent(this);
			event.opId = opId;
			event.id = id;
			event.obj = obj;
			
			try {
				this.eventListener.supercoreIntercept(event);
			} catch (Throwable t) {
		        OperationException oex = new OperationException(t,
		        		a_2.a(t, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
		        CRLManagerErrorEvent errEvent = new CRLManagerErrorEvent(this);
		        errEvent.errorCode = oex.code;
		        errEvent.description = oex.getMessage();
		        eventListener.error(errEvent);

		        this.engine.recordException(oex);
		        }
			}
	}
	
	@Override
	public void fireTLSCertNeeded(String serverAddress, String CANames) {
		if (this.eventListener != null) {
			CRLManagerTLSCertNeededEvent event = new CRLManagerTLSCertNeededEvent(this);
			event.host = serverAddress;
			event.CANames = CANames;
			try {	
				this.eventListener.TLSCertNeeded(event);
			} catch (Throwable t) {		    		
				OperationException oex = new OperationException(t,
						a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSCertNeeded event handler: ")));
				CRLManagerErrorEvent errEvent = new CRLManagerErrorEvent(this);
				errEvent.errorCode = oex.code;
				errEvent.description = oex.getMessage();
				eventListener.error(errEvent);

				this.engine.recordException(oex);
		    }
		}
	}

	@Override
	public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
		if (this.eventListener != null) {
			CRLManagerTLSCertValidateEvent event = new CRLManagerTLSCertValidateEvent(this);
			
			event.serverHost = serverHost;
			event.serverIP = serverIP;
			event.accept = accept[0];
	    	try {
	    		this.eventListener.TLSCertValidate(event);
	    	} catch (Throwable t) {
	        OperationException oex = new OperationException(t,
	        		a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
	        CRLManagerErrorEvent errEvent = new CRLManagerErrorEvent(this);
	        errEvent.errorCode = oex.code;
	        errEvent.description = oex.getMessage();
	        eventListener.error(errEvent);

	        this.engine.recordException(oex);
	        }
	    	// Written back even when the handler threw, carrying whatever value the event held at
	    	// that point.
	    	accept[0] = event.accept;
		}
	}

	@Override
	public void fireTLSEstablished(String serverHost, String version, String cipherSuite,
		byte[] connectionId, boolean[] abort) {
		if (this.eventListener != null) {
			CRLManagerTLSEstablishedEvent event = new CRLManagerTLSEstablishedEvent(this);
			event.host = serverHost;
			event.version = version;
			event.ciphersuite = cipherSuite;
			event.connectionId = connectionId;
			event.abort = abort[0];
			
			try {
				this.eventListener.TLSEstablished(event);
			}
			catch (Throwable t) {    		
				OperationException oex = new OperationException(t,
						a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
				CRLManagerErrorEvent errEvent = new CRLManagerErrorEvent(this);
				errEvent.errorCode = oex.code;
				errEvent.description = oex.getMessage();
				eventListener.error(errEvent);

				this.engine.recordException(oex);
			}
			
			// Written back after any handler exception, like accept in fireTLSCertValidate.
			abort[0] = event.abort;
		}
	}

	@Override
	public void fireTLSHandshake(String targetHost, boolean[] abort) {
		if (this.eventListener != null) {
			CRLManagerTLSHandshakeEvent event = new CRLManagerTLSHandshakeEvent(this);
			event.host = targetHost;
			event.abort = abort[0];
			
			try {
				this.eventListener.TLSHandshake(event);
			}
			catch (Throwable t) {     		
				OperationException oex = new OperationException(t,
						a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
				CRLManagerErrorEvent errEvent = new CRLManagerErrorEvent(this);
				errEvent.errorCode = oex.code;
				errEvent.description = oex.getMessage();
				eventListener.error(errEvent);

				this.engine.recordException(oex);
			}
			
			abort[0] = event.abort;
		}
	}

	@Override
	public void fireTLSPSK(String serverHost, String hint) {
		if (this.eventListener != null) {
			CRLManagerTLSPSKEvent event = new CRLManagerTLSPSKEvent(this);
			event.host = serverHost;
			event.hint = hint;
			
			try {
				this.eventListener.TLSPSK(event);
			}
			catch (Throwable t) {
				OperationException oex = new OperationException(t,
						a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSPSK event handler: ")));
				CRLManagerErrorEvent errEvent = new CRLManagerErrorEvent(this);
				errEvent.errorCode = oex.code;
				errEvent.description = oex.getMessage();
				eventListener.error(errEvent);

				this.engine.recordException(oex);
			}
		}
	}

	@Override
	public void fireTLSShutdown(String sourceHost) {
		if (this.eventListener != null) {
			CRLManagerTLSShutdownEvent event = new CRLManagerTLSShutdownEvent(this);
			event.host = sourceHost;
			
			try {
				this.eventListener.TLSShutdown(event);
			}
			catch(Throwable t){    		
				OperationException oex = new OperationException(t,
						a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
				CRLManagerErrorEvent errEvent = new CRLManagerErrorEvent(this);
				errEvent.errorCode = oex.code;
				errEvent.description = oex.getMessage();
				eventListener.error(errEvent);

				this.engine.recordException(oex);
			}
		}
	}	

	/**
	 * Rethrows the given exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// At the call sites T is inferred as an unchecked type, and the erased cast does nothing
		// at runtime, so a checked ObnoRixException leaves methods that do not declare it; writing
		// "throw sneakyThrow(...)" tells the compiler the call never returns.
		throw (T) thrown;
	}

}
