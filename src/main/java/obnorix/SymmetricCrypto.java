/*
 * Exposes a symmetric cipher engine as a component: properties read or write fields and setters on
 * one CryptoEngine, and operations pass through a lazy license check before delegating to it. The
 * constructor creates the engine with this object as its callback target and applies defaults. The
 * engine reports back through the fire methods, which copy values into event objects for the
 * single registered listener. A handler that throws has its failure wrapped and recorded on the
 * engine, and for most events also sent to the listener's error method. One-shot, incremental,
 * file and stream operations all share the same engine and settings.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.BatchItemErrors;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import app.signing.CryptoEngine;
import app.signing.CryptoMappings;
import app.signing.KeyMaterialRecord;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.ProgressListener;
import app.signing.SupercoreListener;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvManager;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

/**
 * Wraps a CryptoEngine. Every operation except the property accessors runs the license check on
 * its first call, then delegates. Engine OperationExceptions are rethrown as
 * ObnoRixException.
 */
public class SymmetricCrypto implements Serializable, SupercoreListener, ProgressListener {

	transient private String label = null;
	/**
	 * Runs the runtime license check. On failure it logs the message, and if a context was
	 * supplied and the message contains neither marker code, it shows the evaluation dialog and
	 * marks the check done instead of failing; otherwise it rethrows.
	 */
	private void verifyLicense() {
		try{
			LicenseChecker.checkRuntimeKey(404, SymmetricCrypto.class, runtimeLicense);
		}catch(RuntimeException ex){
			Log.e("ObnoRix 2024", ex.getMessage());
			if(context != null && !ex.getMessage().contains("code: N") && !ex.getMessage().contains("code: O")){
				showEvaluationDialog("ObnoRix 2024 (SymmetricCrypto component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
				runtimeChecked = true;
			}else{
				throw ex;
			}
		}finally{
			// Cleared in finally whether the check passed, showed the dialog or threw, so the
			// dialog can appear at most once per instance and the Context is not kept afterwards.
			context = null;
		}
	}
	/**
	 * Builds an error event for the listener. A throwing handler is wrapped and recorded on the
	 * engine only; it is not passed back to error.
	 */
	public void fireError(int errorCode, String description){
		if(eventListener != null){
			SymmetricCryptoErrorEvent e = new SymmetricCryptoErrorEvent(this);
			e.errorCode = errorCode;
			e.description = description;
			try{
				eventListener.error(e);
			}catch(Throwable t){
				OperationException ex = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
				cipherCore.recordException(ex);
			}
		}
	}
	/**
	 * Delivers a notification. A throwing handler is reported to the listener's error method with
	 * the wrapped exception's code and message, then recorded on the engine; a throw from error
	 * itself is not caught here.
	 */
	public void fireNotification(String eventID, String eventParam){
		if(eventListener != null){
			SymmetricCryptoNotificationEvent e = new SymmetricCryptoNotificationEvent(this);
			e.eventID = eventID;
			e.eventParam = eventParam;
			try{
				eventListener.notification(e);
			}catch(Throwable t){
				OperationException ex = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
				SymmetricCryptoErrorEvent ee = new SymmetricCryptoErrorEvent(this);
				ee.errorCode = ex.code;
				ee.description = ex.getMessage();
				eventListener.error(ee);
				cipherCore.recordException(ex);
			}
		}
	}
	@Override
	public void fireProgress(long total, long current, boolean[] cancel){
		if(eventListener != null){
			SymmetricCryptoProgressEvent e = new SymmetricCryptoProgressEvent(this);
			e.total = total;
			e.current = current;
			e.cancel = cancel[0];
			try{
				eventListener.progress(e);
			}catch(Throwable t){
				OperationException ex = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the Progress event handler: ")));
				SymmetricCryptoErrorEvent ee = new SymmetricCryptoErrorEvent(this);
				ee.errorCode = ex.code;
				ee.description = ex.getMessage();
				eventListener.error(ee);
				cipherCore.recordException(ex);
			}
			// Runs after the catch as well, so a cancel set before a handler threw still reaches
			// the caller.
			cancel[0] = e.cancel;
		}
	}
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj){
		if(eventListener != null){
			SymmetricCryptoSupercoreInterceptEvent e = new SymmetricCryptoSupercoreInterceptEvent(this);
			e.opId = opId;
			e.id = id;
			e.obj = obj;
			try{
				eventListener.supercoreIntercept(e);
			}catch(Throwable t){
				OperationException ex = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
				SymmetricCryptoErrorEvent ee = new SymmetricCryptoErrorEvent(this);
				ee.errorCode = ex.code;
				ee.description = ex.getMessage();
				eventListener.error(ee);
				cipherCore.recordException(ex);
			}
		}
	}
	/**
	 * One listener slot; every fire method does nothing while it is null.
	 */
	transient private SymmetricCryptoEventListener eventListener = null;
	/**
	 * Set once an operation passes or tolerates the license check, after which verifyLicense is
	 * skipped. It is not transient, so it is serialized with the object.
	 */
	private boolean runtimeChecked = false;
	private String runtimeLicense;
	/**
	 * Used only to build the evaluation dialog and dropped after the first license check.
	 */
	private Context context;

	/**
	 * Returns the engine's stored array itself, whereas the setter stores a copy.
	 */
	public byte[] getAssociatedData(){
		return cipherCore.associatedData;
	}

	/**
	 * Parses the algorithm on demand when neither engine cipher object exists yet. It then asks
	 * the default crypto provider for the block size property of that algorithm and mode and reads
	 * it as an integer.
	 */
	public int getBlockSize(){
		CryptoEngine e = cipherCore;
		if((((e)).symmetricCrypto == null) && (((e)).eciesCrypto == null)){
			((e)).parseAlgorithm();
		}
		return ((SBCryptoProvUtils.getIntegerPropFromBuffer(SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider().getAlgorithmProperty(e.cipherAlgorithm, CryptoEngine.modeToId(e.cryptoMode), SBCryptoProv.SB_ALGPROP_BLOCK_SIZE.Data), 0)));
	}
	/**
	 * Values returned by getMode; scmDefault also covers a null or unlisted engine mode.
	 */
	public static final int scmDefault = 0;
	public static final int scmECB = 1;
	public static final int scmCBC = 2;
	public static final int scmCTR = 3;
	public static final int scmCFB8 = 4;
	public static final int scmGCM = 5;
	public static final int scmCCM = 6;
	public static final int scmPoly1305 = 7;
	public static final int scmOCB = 8;

	/**
	 * Values returned by getPadding; scpNone also covers a null or unlisted engine padding.
	 */
	public static final int scpNone = 0;
	public static final int scpPKCS5 = 1;
	public static final int scpANSIX923 = 2;

	/**
	 * Values for the input and output encoding properties, which the engine keeps as plain ints.
	 */
	public static final int cetDefault = 0;
	public static final int cetBinary = 1;
	public static final int cetBase64 = 2;
	public static final int cetCompact = 3;
	public static final int cetJSON = 4;

	public String getEncryptionAlgorithm(){
		return cipherCore.algorithm;
	}

	public String getHashAlgorithm(){
		return CryptoMappings.hashAlgorithmNameFromId(cipherCore.hashAlgorithm);
	}

	public int getInputEncoding(){
		return cipherCore.inputEncoding;
	}

	/**
	 * Wraps the engine's key record in a new CryptoKey on every call, or returns null when no key
	 * is set.
	 */
	public CryptoKey getKey(){
		KeyMaterialRecord k = cipherCore.keyHolder;
		return ((k == null) ? (CryptoKey)(null) : new CryptoKey(k));
	}

	/**
	 * Uses the same lookup as getBlockSize but reads the provider's default key size property, so
	 * it reports the algorithm's default rather than the size of a key that was set.
	 */
	public int getKeySize(){
		CryptoEngine e = cipherCore;
		if((((e)).symmetricCrypto == null) && (((e)).eciesCrypto == null)){
			((e)).parseAlgorithm();
		}
		return ((SBCryptoProvUtils.getIntegerPropFromBuffer(SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider().getAlgorithmProperty(e.cipherAlgorithm, CryptoEngine.modeToId(e.cryptoMode), SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE.Data), 0)));
	}

	public String getMACAlgorithm(){
		return CryptoMappings.digestAlgorithmNameFromId(cipherCore.macAlgorithm);
	}

	/**
	 * Compares the engine mode by identity against each known value. Example:
	 * cmAEADChaCha20Poly1305 gives scmPoly1305 (7), and an unlisted mode falls through to
	 * scmDefault (0).
	 */
	public int getMode(){
		if(cipherCore.mode != null){
			if(cipherCore.mode == TSBSymmetricCryptoMode.cmECB){
				return scmECB;
			}
			if(cipherCore.mode == TSBSymmetricCryptoMode.cmCBC){
				return scmCBC;
			}
			if(cipherCore.mode == TSBSymmetricCryptoMode.cmCTR){
				return scmCTR;
			}
			if(cipherCore.mode == TSBSymmetricCryptoMode.cmCFB8){
				return scmCFB8;
			}
			if(cipherCore.mode == TSBSymmetricCryptoMode.cmGCM){
				return scmGCM;
			}
			if(cipherCore.mode == TSBSymmetricCryptoMode.cmCCM){
				return scmCCM;
			}
			if(cipherCore.mode == TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305){
				return scmPoly1305;
			}
			if(cipherCore.mode == TSBSymmetricCryptoMode.cmOCB){
				return scmOCB;
			}
		}
		return scmDefault;
	}

	public byte[] getNonce(){
		return cipherCore.nonce;
	}

	public int getOutputEncoding(){
		return cipherCore.outputEncoding;
	}

	/**
	 * PKCS5 and ANSI X.923 map to their constants; anything else, including null, gives scpNone.
	 */
	public int getPadding(){
		if(cipherCore.padding != null){
			if(cipherCore.padding == TSBSymmetricCipherPadding.cpPKCS5){
				return scpPKCS5;
			}
			if(cipherCore.padding == TSBSymmetricCipherPadding.cpANSIX923){
				return scpANSIX923;
			}
		}
		return scpNone;
	}

	public int getPayloadSize(){
		return cipherCore.payloadSize;
	}

	public int getTagSize(){
		return cipherCore.tagSize;
	}

	public boolean isFIPSMode(){
		return cipherCore.fipsMode;
	}

	/**
	 * Parses the algorithm on demand the same way as getBlockSize before asking the provider for
	 * its algorithm class.
	 */
	public boolean isStreamCipher(){
		CryptoEngine e = cipherCore;
		if((((e)).symmetricCrypto == null) && (((e)).eciesCrypto == null)){
			((e)).parseAlgorithm();
		}
		SBCryptoProvManager m = SBCryptoProvManager.defaultCryptoProviderManager();
		// algorithm class 2 is the stream cipher class
		return (m.getDefaultCryptoProvider().getAlgorithmClass(e.cipherAlgorithm) == 2);
	}

	/**
	 * Created in the constructor, where an OperationException is ignored. It stays null if the
	 * engine constructor threw, or is only partly configured if a later setter threw.
	 */
	private CryptoEngine cipherCore = null;
	/**
	 * Handed to the engine at construction; this class does nothing else with it.
	 */
	private Object lock = null;

	/**
	 * Each shorter constructor passes null for the context and/or license to the full constructor.
	 */
	public SymmetricCrypto(){
		this(null, null);
	}
	public SymmetricCrypto(String runtimeLicense){
		this((Context) null, runtimeLicense);
	}
	public SymmetricCrypto(Context c){
		this(c, null);
	}
	/**
	 * Stores the license and context, registers the license with the endpoint and tries to load
	 * the native library. It then builds the engine with AES256, the engine defaults, SHA256 hash,
	 * an empty MAC name, tag size 16, padding 1, and zero for the encodings, mode and payload
	 * size.
	 */
	public SymmetricCrypto(Context c, String runtimeLicense){
		this.runtimeLicense = runtimeLicense;
		context = c;
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);  
		try{
			JNIExtractor.loadLib();
		}catch(Exception ex){
			// a failed library load is ignored here
		}

		try{
			lock = new Object();
			cipherCore = new CryptoEngine(this, lock);
			// set default values for structured properties
			cipherCore.setAlgorithm("AES256");
			// Runs after setAlgorithm and before the explicit setters, so the values set below are
			// applied after whatever it sets.
			cipherCore.applyDefaults();
			cipherCore.setHashAlgorithm("SHA256");
			cipherCore.setInputEncoding(0);
			cipherCore.setMacAlgorithm("");
			cipherCore.setMode(0);
			cipherCore.setOutputEncoding(0);
			cipherCore.setPadding(1);
			cipherCore.setPayloadSize(0);
			cipherCore.setTagSize(16);
		}catch(OperationException ex){
		}
	}
	/**
	 * Replaces any listener that is already set instead of adding to it.
	 */
	public synchronized void addSymmetricCryptoEventListener(SymmetricCryptoEventListener eventListener){
		this.eventListener = eventListener;
		
	}
	/**
	 * runtimeChecked is set only after verifyLicense returns. A rethrown license failure therefore
	 * leaves it false, and the next operation checks again.
	 */
	public String config(String configurationString) throws ObnoRixException {
		try{
			if(!runtimeChecked){
				verifyLicense();
				runtimeChecked = true;
				// Registered again because setRuntimeLicense or getRuntimeLicense may have changed
				// the key since construction.
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
			
			return cipherCore.runConfig(configurationString);
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	public byte[] decrypt(byte[] data) throws ObnoRixException {
		try{
			if(!runtimeChecked){
				verifyLicense();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
			
			return cipherCore.decryptBytes(data);
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	/**
	 * Takes the source file first and the target second: encrypted in, decrypted out.
	 */
	public void decryptFile(String encryptedFileName, String decryptedFileName) throws ObnoRixException {
		try{
			if(!runtimeChecked){
				verifyLicense();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
			
			cipherCore.decryptFile(encryptedFileName, decryptedFileName);
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	public byte[] decryptFinal() throws ObnoRixException {
		try{
			if(!runtimeChecked){
				verifyLicense();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
			
			return cipherCore.finishDecryption();
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	/**
	 * Starts an incremental decryption on the engine; decryptUpdate and decryptFinal continue the
	 * same engine state.
	 */
	public void decryptInit() throws ObnoRixException {
		try{
			if(!runtimeChecked){
				verifyLicense();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
			
			cipherCore.beginDecryption();
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	public void decryptStream(InputStream decryptingStream, OutputStream decryptedStream) throws ObnoRixException {
		try{
			if(!runtimeChecked){
				verifyLicense();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
			
			cipherCore.decryptStream(decryptingStream, decryptedStream);
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	/**
	 * Returns the output the engine produces for this buffer.
	 */
	public byte[] decryptUpdate(byte[] buffer) throws ObnoRixException {
		try{
			if(!runtimeChecked){
				verifyLicense();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
			
			return cipherCore.decryptUpdateBytes(buffer);
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	/**
	 * Does not run the license check, so finalize can call it without triggering the check or the
	 * dialog.
	 */
	public void dispose() throws ObnoRixException {
		try{
			if(cipherCore != null){
				// nothing to release
				}
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	/**
	 * Passes the action id and its parameters straight to the engine's command runner and returns
	 * its string result.
	 */
	public String doAction(String actionID, String actionParams) throws ObnoRixException {
		try{
			if(!runtimeChecked){
				verifyLicense();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
			
			return cipherCore.runCommand(actionID, actionParams);
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	public byte[] encrypt(byte[] data) throws ObnoRixException {
		try{
			if(!runtimeChecked){
				verifyLicense();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
			
			return cipherCore.encryptBytes(data);
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	/**
	 * Takes the source file first and the target second: plain in, encrypted out, the reverse of
	 * decryptFile.
	 */
	public void encryptFile(String decryptedFileName, String encryptedFileName) throws ObnoRixException {
		try{
			if(!runtimeChecked){
				verifyLicense();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
			
			cipherCore.encryptFile(decryptedFileName, encryptedFileName);
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	public byte[] encryptFinal() throws ObnoRixException {
		try{
			if(!runtimeChecked){
				verifyLicense();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
			
			return cipherCore.finishEncryption();
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	public void encryptInit() throws ObnoRixException {
		try{
			if(!runtimeChecked){
				verifyLicense();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
			
			cipherCore.beginEncryption();
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	/**
	 * Reads plain data from the first stream and writes encrypted data to the second.
	 */
	public void encryptStream(InputStream decryptedStream, OutputStream encryptingStream) throws ObnoRixException {
		try{
			if(!runtimeChecked){
				verifyLicense();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
			
			cipherCore.encryptStream(decryptedStream, encryptingStream);
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	public byte[] encryptUpdate(byte[] buffer) throws ObnoRixException {
		try{
			if(!runtimeChecked){
				verifyLicense();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
			
			return cipherCore.encryptUpdateBytes(buffer);
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	@Override
	public void finalize() throws Throwable{
		try{
			dispose();
		}finally{
			super.finalize();
		}
	}
	public String getAbout(){
		return AboutPropertyEditor.getAboutText();
	}
	/**
	 * Returns a non-empty stored key unchanged. Otherwise it asks the checker for a machine key,
	 * ignores any failure, registers a result it gets, and returns an empty string rather than
	 * null. Example: with no stored key and a throwing checker, the result is an empty string.
	 */
	public String getRuntimeLicense(){
		if(runtimeLicense != null && runtimeLicense.length() > 0){
			return runtimeLicense;
		}
		try{
			runtimeLicense = LicenseChecker.checkMachineKey(404, SymmetricCrypto.class, new int[1]);
		}catch(Exception ex){
			// leave the license unset
		}
		if(runtimeLicense != null){
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}

		return runtimeLicense == null ? "" : runtimeLicense;
	}
	/**
	 * Clears the stored listener without comparing it to the argument.
	 */
	public synchronized void removeSymmetricCryptoEventListener(SymmetricCryptoEventListener eventListener){
		this.eventListener = null;
	}
	/**
	 * Resets the engine through reset5 after the same one-time license check as the other
	 * operations.
	 */
	public void reset() throws ClassNotFoundException, ObnoRixException {
		try{
			if(!runtimeChecked){
				verifyLicense();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			cipherCore.reset5();
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	/**
	 * Accepts and discards the value; getAbout always reads its text from AboutPropertyEditor.
	 */
	public void setAbout(String value){
	}
	/**
	 * Clones the array before passing it on, so the caller's own array is never stored.
	 */
	public void setAssociatedData(byte[] value) throws ObnoRixException {
		try{
			CryptoEngine c = cipherCore;
			byte[] u = (value != null) ? (byte[])value.clone() : null;
			c.associatedData = SBBufferUtils.cloneArray(u);
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	/**
	 * Stores the name as given; it is parsed only when a getter such as getBlockSize finds no
	 * cipher object yet.
	 */
	public void setEncryptionAlgorithm(String value) throws ObnoRixException {
		try{
			
			cipherCore.algorithm = value;
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	public void setFIPSMode(boolean value) throws ObnoRixException {
		try{
			
			cipherCore.fipsMode = value;
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	/**
	 * Stores the id mapped from the name; getHashAlgorithm maps it back to a name.
	 */
	public void setHashAlgorithm(String value) throws ObnoRixException {
		try{
			CryptoEngine c = cipherCore;
			((c)).hashAlgorithm = CryptoMappings.hashIdFromName(value);
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	public void setInputEncoding(int value) throws ObnoRixException {
		try{
			cipherCore.setInputEncoding(value);
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	/**
	 * Compares record identity, so setting the record the engine already holds does nothing.
	 * Otherwise the old record is dropped, and a new record copied from the given one is stored. A
	 * null key leaves the engine with no key.
	 */
	public void setKey(CryptoKey value) throws ObnoRixException {
		try{
			CryptoEngine e = cipherCore;
			KeyMaterialRecord k = ((value != null) ? (value.getHolder()) : (null));
			if(k != e.keyHolder){
				if(e.keyHolder != null){
					e.keyHolder = null;
				}
				if(k != null){
					e.keyHolder = new KeyMaterialRecord();
					((e)).keyHolder.copyFrom(k);
				}
			}
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	/**
	 * Stores the digest id mapped from the name; getMACAlgorithm maps it back.
	 */
	public void setMACAlgorithm(String value) throws ObnoRixException {
		try{
			CryptoEngine c = cipherCore;
			((c)).macAlgorithm = CryptoMappings.digestIdFromName(value);
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	public void setMode(int value) throws ObnoRixException {
		try{
			cipherCore.setMode(value);
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	/**
	 * Clones the array before passing it on, so the caller's own array is never stored.
	 */
	public void setNonce(byte[] value) throws ObnoRixException {
		try{
			CryptoEngine c = cipherCore;
			byte[] u = (value != null) ? (byte[])value.clone() : null;
			c.nonce = SBBufferUtils.cloneArray(u);
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	public void setOutputEncoding(int value) throws ObnoRixException {
		try{
			cipherCore.setOutputEncoding(value);
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	public void setPadding(int value) throws ObnoRixException {
		try{
			cipherCore.setPadding(value);
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	/**
	 * Writes the engine field directly, with no check of the value.
	 */
	public void setPayloadSize(int value) throws ObnoRixException {
		try{
			
			cipherCore.payloadSize = value;
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}
	/**
	 * A non-empty value replaces the key and is registered; null or empty changes nothing.
	 * Example: "-" first passes the non-empty test and is registered, then the second test sets
	 * the key to null and registers an empty key.
	 */
	public void setRuntimeLicense(String value){
		if(value != null && value.length() > 0){
			this.runtimeLicense = value;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense); 
		}
		if("-".equals(value)){
			this.runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk(""); 
		}
	}
	/**
	 * Writes the engine field directly; the constructor's default is 16.
	 */
	public void setTagSize(int value) throws ObnoRixException {
		try{
			
			cipherCore.tagSize = value;
		}catch(OperationException ex){
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Shows an OK-only, non-cancelable dialog. On a thread with no Looper it prepares one, posts
	 * the show call and blocks in Looper.loop until OK quits the loop. On a thread that already
	 * has a Looper it shows the dialog and returns at once.
	 */
	private void showEvaluationDialog(final String message){
		boolean looping = false;
		if(Looper.myLooper() == null){
			Looper.prepare();
			looping = true;
		}
		final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		// Created after the possible Looper.prepare, so it binds to this thread's looper.
		Handler h = new Handler();
		final boolean loop = looping;
		DialogInterface.OnClickListener proceed = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface diag, int id) {
				diag.cancel();
				if(loop){
					Looper.myLooper().quit();
					Log.d("SSL", "Looper quitted, message: " + message);
				}
			}
		};
		dialog.setMessage(message).setCancelable(false).setPositiveButton("OK", proceed);
		if(loop){
			// Posted so that show runs once the loop started below is running.
			h.post(new Runnable() {
				public void run() {
					dialog.show();	
				}
			});
			// Blocks the calling operation until OK is pressed and quits this loop.
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		}else{
			dialog.show();
		}
		
	}	


}
