/*
 * Wraps a key object owned by a crypto provider and adds stream and byte-array load and save, a
 * cached hash fingerprint, token handle properties, JCE key access and background key generation.
 * The buffer-based load, save, generate and compare operations here only throw, so real behavior
 * comes from subclasses that override them, while the stream and array wrappers call into those
 * overrides. Saves use two passes: a call with an empty buffer reports the needed size, and a
 * second call fills a buffer of that size. Background generation runs on a worker thread started
 * by beginGenerate, and its termination callback records the outcome; endGenerate or
 * cancelAsyncOperation must then be called to clear the busy flag.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.SecretKey;

public class TElPublicKeyMaterial extends TElKeyMaterial
{
	
	/**
	 * Completion handler fired from onThreadTerminate; it is replaced only through
	 * setOnAsyncOperationFinished while no operation is running.
	 */
	protected TSBAsyncOperationFinishedEvent FOnAsyncOperationFinished = new TSBAsyncOperationFinishedEvent();
	
	/**
	 * True from beginGenerate until endGenerate or cancelAsyncOperation clears it. Generation,
	 * preparation and handler changes are refused or skipped while it is set.
	 */
	protected boolean FBusy;
	
	/**
	 * Set by onThreadTerminate only after the handler has run; endGenerate and
	 * cancelAsyncOperation poll it.
	 */
	protected boolean FAsyncOperationFinished;
	
	protected boolean FAsyncOperationSucceeded;
	
	/**
	 * Copied from the worker on termination; endGenerate does not put it into the exception it
	 * throws.
	 */
	protected String FAsyncOperationError;
	
	/**
	 * Cleared by onThreadTerminate, so it is non-null only while a worker is running.
	 */
	protected TElThread FWorkingThread;
	
	/**
	 * Lazily filled by getFingerprint; an empty or null array means it is not computed yet.
	 */
	protected byte[] FFingerprint;
	
	protected TSBKeyStoreFormat FStoreFormat;
	
	protected TElCustomCryptoProviderManager FProviderManager;
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElPublicKeyMaterial()
	{
		super();
		// With no provider given, the default provider of the default manager is used;
		// FProviderManager stays null here.
		this.FProvider = SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider();
		this.FCryptoKey = null;
		this.FBusy = false;
		this.FAsyncOperationFinished = false;
		this.FAsyncOperationSucceeded = false;
		// clear FOnAsyncOperationFinished
		new TSBAsyncOperationFinishedEvent().fpcDeepCopy(this.FOnAsyncOperationFinished);
		this.FAsyncOperationError = "";
		this.FWorkingThread = null;
		this.FFingerprint = SBUtils.emptyArray();
		this.FStoreFormat = TSBKeyStoreFormat.ksfRaw;
	}
	
	public static TElPublicKeyMaterial create(Class cls)
	{
		// Hands cls, the static factory's name and its parameter types to the invoker and casts
		// the returned instance.
		return new TElPublicKeyMaterial.DefaultInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).invoke();
	}
	
	public static TElPublicKeyMaterial create__fpcvirtualclassmethod__(Class cls)
	{
		return new TElPublicKeyMaterial();
	}
	
	public final void loadPublic(InputStream stream, int size)
	{
		byte[] buffer = new byte [0];
		// The buffer is released even when loadPublic throws. If streamToBuffer fails, the initial
		// empty array is what gets released.
		try {
			buffer = SBUtils.streamToBuffer(stream, size);
			this.loadPublic(buffer, 0, (buffer != null) ? buffer.length : 0);
		}
		finally {
			byte[][] toRelease = new byte [1][];
			ArrayHelper.initElements(toRelease, 0);
			toRelease[0] = buffer;
			SBUtils.releaseArray(toRelease);
		}
	}
	
	public final void loadSecret(InputStream stream, int size)
	{
		byte[] buffer = new byte [0];
		try {
			buffer = SBUtils.streamToBuffer(stream, size);
			this.loadSecret(buffer, 0, (buffer != null) ? buffer.length : 0);
		}
		finally {
			byte[][] toRelease = new byte [1][];
			ArrayHelper.initElements(toRelease, 0);
			toRelease[0] = buffer;
			// Unlike the public-key paths, the secret-key paths pass true to releaseArray.
			SBUtils.releaseArray(toRelease, true);
		}
	}
	
	public final void onThreadTerminate(DestructibleObject sender)
	{
		// The worker is read before FWorkingThread is cleared below; this must run while that
		// reference still points to the finishing thread.
		this.FAsyncOperationSucceeded = ((TElPublicKeyMaterialWorkingThread)(this.FWorkingThread)).getSuccess();
		this.FAsyncOperationError = ((TElPublicKeyMaterialWorkingThread)(this.FWorkingThread)).getErrorMessage();
		// The handler runs before the finished flag is set, so a caller blocked in endGenerate
		// does not return until the handler has returned.
		if (this.FOnAsyncOperationFinished.method.method != null)
			this.FOnAsyncOperationFinished.invoke(this, this.FAsyncOperationSucceeded);
		this.FAsyncOperationFinished = true;
		this.FWorkingThread = null;
	}
	
	public void savePublic(OutputStream stream)
	{
		TSBInteger size = new TSBInteger();
		byte[] temp = new byte [0];
		// First pass: the overriding savePublic is called with an empty buffer and reports the
		// required length through size.
		TSBInteger.assign(0).fpcDeepCopy(size);
		this.savePublic(temp, 0, size);
		// Second pass: the buffer is grown to the reported length, then filled.
		temp = (byte[])ArrayHelper.resize(temp, new byte [TSBInteger.assign(size)], false, true);
		this.savePublic(temp, 0, size);
		SBStreams.streamWrite(stream, temp, 0, TSBInteger.assign(size));
		byte[][] toRelease = new byte [1][];
		ArrayHelper.initElements(toRelease, 0);
		toRelease[0] = temp;
		SBUtils.releaseArray(toRelease);
	}
	
	public void saveSecret(OutputStream stream)
	{
		TSBInteger size = new TSBInteger();
		byte[] temp = new byte [0];
		TSBInteger.assign(0).fpcDeepCopy(size);
		this.saveSecret(temp, 0, size);
		temp = (byte[])ArrayHelper.resize(temp, new byte [TSBInteger.assign(size)], false, true);
		this.saveSecret(temp, 0, size);
		SBStreams.streamWrite(stream, temp, 0, TSBInteger.assign(size));
		byte[][] toRelease = new byte [1][];
		ArrayHelper.initElements(toRelease, 0);
		toRelease[0] = temp;
		SBUtils.releaseArray(toRelease, true);
	}
	
	/**
	 * Only the base constructor runs here: the busy and finished flags start false, FFingerprint
	 * and FStoreFormat stay null, and the handler is still set up by its field initializer.
	 */
	public TElPublicKeyMaterial(TElCustomCryptoKey cryptoKey, TElCustomCryptoProvider provider)
	{
		super(cryptoKey, provider);
	}
	
	public static TElPublicKeyMaterial create(Class cls, TElCustomCryptoProvider provider)
	{
		return ((TElPublicKeyMaterial.ProviderInvoker)(new TElPublicKeyMaterial.ProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElCustomCryptoProvider.class }))).invoke(provider);
	}
	
	public static TElPublicKeyMaterial create__fpcvirtualclassmethod__(Class cls, TElCustomCryptoProvider provider)
	{
		return new TElPublicKeyMaterial(provider);
	}
	
	/**
	 * Base stubs; subclasses that support a key type override these buffer-based methods, which
	 * the stream and array wrappers above call.
	 */
	public void loadPublic(byte[] buffer, int offset, int size)
	{
		throw new EElPublicKeyCryptoError("Unsupported operation");
	}
	
	public void loadSecret(byte[] buffer, int offset, int size)
	{
		throw new EElPublicKeyCryptoError("Unsupported operation");
	}
	
	/**
	 * Overrides take size by reference; on entry it holds the buffer length (0 on the sizing
	 * pass), and on return it holds the bytes needed or written.
	 */
	public void savePublic(byte[] buffer, int offset, TSBInteger size)
	{
		throw new EElPublicKeyCryptoError("Unsupported operation");
	}
	
	public void saveSecret(byte[] buffer, int offset, TSBInteger size)
	{
		throw new EElPublicKeyCryptoError("Unsupported operation");
	}
	
	public TElPublicKeyMaterial(TElCustomCryptoProvider provider)
	{
		super();
		// A null provider falls back to the default provider of the default manager.
		if (provider == null)
			provider = SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider();
		this.FProvider = provider;
		this.FCryptoKey = null;
		this.FBusy = false;
		this.FAsyncOperationFinished = false;
		this.FAsyncOperationSucceeded = false;
		// clear FOnAsyncOperationFinished
		new TSBAsyncOperationFinishedEvent().fpcDeepCopy(this.FOnAsyncOperationFinished);
		this.FAsyncOperationError = "";
		this.FWorkingThread = null;
		this.FFingerprint = SBUtils.emptyArray();
		this.FStoreFormat = TSBKeyStoreFormat.ksfRaw;
	}
	
	public static TElPublicKeyMaterial create(Class cls, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
	{
		return ((TElPublicKeyMaterial.ManagerProviderInvoker)(new TElPublicKeyMaterial.ManagerProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }))).invoke(providerManager, provider);
	}
	
	public static TElPublicKeyMaterial create__fpcvirtualclassmethod__(Class cls, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
	{
		return new TElPublicKeyMaterial(providerManager, provider);
	}
	
	public final byte[] savePublic()
	{
		TSBInteger size = new TSBInteger();
		byte[] temp = new byte [0];
		TSBInteger.assign(0).fpcDeepCopy(size);
		this.savePublic(temp, 0, size);
		temp = (byte[])ArrayHelper.resize(temp, new byte [TSBInteger.assign(size)], false, true);
		this.savePublic(temp, 0, size);
		// Trims to the length reported by the second call, which may be shorter than the first
		// estimate.
		return (byte[])ArrayHelper.resize(temp, new byte [TSBInteger.assign(size)], false, true);
	}
	
	public final byte[] saveSecret()
	{
		TSBInteger size = new TSBInteger();
		byte[] temp = new byte [0];
		TSBInteger.assign(0).fpcDeepCopy(size);
		this.saveSecret(temp, 0, size);
		temp = (byte[])ArrayHelper.resize(temp, new byte [TSBInteger.assign(size)], false, true);
		this.saveSecret(temp, 0, size);
		return (byte[])ArrayHelper.resize(temp, new byte [TSBInteger.assign(size)], false, true);
	}
	
	public TElPublicKeyMaterial(TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
	{
		super();
		// A manager is consulted only when no provider is given. If a provider is passed, the
		// manager is stored exactly as passed, null included.
		if (provider == null)
		{
			if (providerManager == null)
				providerManager = SBCryptoProvManager.defaultCryptoProviderManager();
			provider = providerManager.getDefaultCryptoProvider();
		}
		this.FProvider = provider;
		this.FProviderManager = providerManager;
		this.FCryptoKey = null;
		this.FBusy = false;
		this.FAsyncOperationFinished = false;
		this.FAsyncOperationSucceeded = false;
		// clear FOnAsyncOperationFinished
		new TSBAsyncOperationFinishedEvent().fpcDeepCopy(this.FOnAsyncOperationFinished);
		this.FAsyncOperationError = "";
		this.FWorkingThread = null;
		this.FFingerprint = SBUtils.emptyArray();
		this.FStoreFormat = TSBKeyStoreFormat.ksfRaw;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public static int getMaxPublicKeySize(Class cls, TElCustomCryptoProvider cryptoProvider)
	{
		// A null provider means the default provider's options decide the limit.
		if (cryptoProvider == null)
			cryptoProvider = SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider();
		return cryptoProvider.getOptions().getMaxPublicKeySize();
	}
	
	@Override
	public void Destroy()
	{
		if (this.FCryptoKey != null)
		{
			// releaseKey takes a one-element array so the provider can replace the reference;
			// whatever it leaves there is written back to FCryptoKey.
			TElCustomCryptoKey[] keys = new TElCustomCryptoKey [] { this.FCryptoKey };
			this.FProvider.releaseKey(keys);
			this.FCryptoKey = keys[0];
		}
		// References are dropped after the key is released, because the release needs FProvider.
		this.FProvider = null;
		this.FProviderManager = null;
		this.FWorkingThread = null;
		super.Destroy();
	}
	
	@Override
	public void assignCryptoKey(TElCustomCryptoKey cryptoKey)
	{
		// The old key is released through its old provider before FProvider is switched to the new
		// key's provider.
		if (this.FProvider != null && this.FCryptoKey != null)
		{
			TElCustomCryptoKey[] keys = new TElCustomCryptoKey [] { this.FCryptoKey };
			this.FProvider.releaseKey(keys);
			this.FCryptoKey = keys[0];
		}
		// A clone made by the key's own provider is stored rather than the passed object, so this
		// instance owns its copy.
		this.FCryptoKey = cryptoKey.getCryptoProvider().cloneKey(cryptoKey);
		this.FProvider = cryptoKey.getCryptoProvider();
	}
	
	public final void beginGenerate(int bits)
	{
		// Only one background generation may run at a time.
		if (this.FBusy)
			throw new EElPublicKeyCryptoError("Async operation pending");
		this.FAsyncOperationFinished = false;
		this.FAsyncOperationSucceeded = false;
		this.FBusy = true;
		this.FWorkingThread = new TElPublicKeyMaterialWorkingThread(this);
		((TElPublicKeyMaterialWorkingThread)(this.FWorkingThread)).setBits(bits);
		// The thread frees itself when it finishes; onThreadTerminate clears this reference at
		// that point.
		this.FWorkingThread.setFreeOnTerminate(true);
		this.FWorkingThread.resume();
	}
	
	public final void cancelAsyncOperation() throws InterruptedException
	{
		if (this.FBusy && this.FWorkingThread != null)
		{
			this.FWorkingThread.terminate();
			// Polls every 50 ms until onThreadTerminate marks completion; this blocks indefinitely
			// if the worker never terminates.
			while (!this.FAsyncOperationFinished)
				SBThreading.sleep(50);
		}
		else 
			this.FCryptoKey.cancelPreparation();
		this.FBusy = false;
	}
	
	public final void clear()
	{
		this.clearPublic();
		this.clearSecret();
	}
	
	public void clearPublic()
	{
	}
	
	public void clearSecret()
	{
	}
	
	@Override
	public Object clone()
	{
		throw new EElPublicKeyCryptoError("Unsupported operation");
	}
	
	public final void endGenerate()
	{
		// Must follow beginGenerate. Blocks, polling every 50 ms, until the worker has terminated.
		if (!this.FBusy)
			throw new EElPublicKeyCryptoError("No async operation pending");
		while (!this.FAsyncOperationFinished)
			SBThreading.sleep(50);
		// Busy is cleared before the failure check, so a new operation can start even after a
		// failed one.
		this.FBusy = false;
		if (!this.FAsyncOperationSucceeded)
			throw new EElPublicKeyCryptoError("Async operation failed");
	}
	
	@Override
	public boolean equals(TElKeyMaterial value, boolean includePvt)
	{
		throw new EElPublicKeyCryptoError("Unsupported operation");
	}
	
	@Override
	public void generate(int bits)
	{
		// Silently does nothing while a background generation is running.
		if (!this.FBusy)
			this.internalGenerate(bits);
	}
	
	public boolean getAsyncOperationFinished()
	{
		boolean result = this.FAsyncOperationFinished;
		// When no worker has finished, the key object's own async status is reported instead.
		if (!result)
			result = this.FCryptoKey.asyncOperationFinished();
		return result;
	}
	
	public boolean getBusy()
	{
		return this.FBusy;
	}
	
	@Override
	public boolean getExportable()
	{
		return this.FCryptoKey == null ? false : this.FCryptoKey.getIsExportable();
	}
	
	public byte[] getFingerprint()
	{
		// Computed once on demand from the saved public key and then reused.
		if (this.FFingerprint == null || this.FFingerprint.length == 0)
		{
			try
			{
				byte[] publicKey = this.savePublic();
				if (publicKey != null && publicKey.length > 0)
				{
					// Any exception from saving or hashing is swallowed below, leaving the
					// fingerprint empty so the next call tries again.
					this.FFingerprint = TElHashFunction.hash(TElHashFunction.class, 28932, publicKey, 0, (publicKey != null) ? publicKey.length : 0);
				}
			}
			catch (java.lang.Throwable e)
			{
			}
		}
		return this.FFingerprint;
	}
	
	public final boolean getIsPublicKey()
	{
		return this.FCryptoKey == null ? false : this.FCryptoKey.getIsPublic();
	}
	
	public final boolean getIsSecretKey()
	{
		return this.FCryptoKey == null ? false : this.FCryptoKey.getIsSecret();
	}
	
	public final long getKeyHandle()
	{
		// Reads the key property as bytes, with an empty default, and decodes a 64-bit integer
		// from offset 0. The session and public-key handle getters follow the same pattern.
		byte[] handlebuf = this.FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBUtils.emptyArray());
		return SBCryptoProvUtils.getInt64PropFromBuffer(handlebuf, 0);
	}
	
	public final KeyPair getKeyPair()
	{
		// Only JCE-backed keys expose a KeyPair; any other key type yields null.
		if (!(this.FCryptoKey instanceof TElJCECryptoKey))
			return null;
		return new KeyPair((PublicKey)(((TElJCECryptoKey)(this.FCryptoKey)).getPublicKey()), (PrivateKey)(((TElJCECryptoKey)(this.FCryptoKey)).getSecretKey()));
	}
	
	public TSBAsyncOperationFinishedEvent getOnAsyncOperationFinished()
	{
		// Returns a copy, so changing the result does not change the stored handler.
		TSBAsyncOperationFinishedEvent result = new TSBAsyncOperationFinishedEvent();
		this.FOnAsyncOperationFinished.fpcDeepCopy(result);
		return result;
	}
	
	public final boolean getPublicKey()
	{
		return this.getIsPublicKey();
	}
	
	public final long getPublicKeyHandle()
	{
		byte[] handlebuf = this.FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBUtils.emptyArray());
		return SBCryptoProvUtils.getInt64PropFromBuffer(handlebuf, 0);
	}
	
	public final boolean getSecretKey()
	{
		return this.getIsSecretKey();
	}
	
	public final long getSessionHandle()
	{
		byte[] handlebuf = this.FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE), SBUtils.emptyArray());
		return SBCryptoProvUtils.getInt64PropFromBuffer(handlebuf, 0);
	}
	
	public TSBKeyStoreFormat getStoreFormat()
	{
		return this.FStoreFormat;
	}
	
	public final SecretKey getSymmetricKey()
	{
		return !(this.FCryptoKey instanceof TElJCECryptoKey) ? null : (SecretKey)(((TElJCECryptoKey)(this.FCryptoKey)).getSecretKey());
	}
	
	@Override
	public boolean getValid()
	{
		return false;
	}
	
	public void internalGenerate(int bits)
	{
		throw new EElPublicKeyCryptoError("Unsupported operation");
	}
	
	public final boolean isPEM(byte[] buf, int offset, int count)
	{
		int pos = offset;
		// endpos is exclusive; the scan reads buf[offset] through buf[offset + count - 1].
		int endpos = offset + count;
		// skip leading tabs, line breaks and spaces
		while ((pos < endpos) && ((buf[pos] & 0xff) == 9 || (buf[pos] & 0xff) == 10 || (buf[pos] & 0xff) == 13 || (buf[pos] & 0xff) == 32))
			pos++;
		// The bound is strict: at least one byte must follow the dash marker. Leading whitespace
		// followed by exactly the marker and nothing else returns false.
		if (pos + SBUtils.constLength(SBConstants.FiveDashesByteArray) < endpos)
			return SBBufferUtils.compareMem(SBConstants.FiveDashesByteArray.Data, 0, buf, pos, SBUtils.constLength(SBConstants.FiveDashesByteArray));
		else 
			return false;
	}
	
	@Override
	public void load(InputStream inputStream, int size)
	{
		byte[] buf = SBUtils.streamToBuffer(inputStream, size);
		try {
			// The secret form is tried first. When it throws, defaultExceptionHandler decides
			// whether to rethrow; if it does not rethrow, the same buffer is retried as a public
			// key.
			this.loadSecret(buf, 0, (buf != null) ? buf.length : 0);
		}
		catch (java.lang.RuntimeException e1)
		{
			if (SBBaseClasses.defaultExceptionHandler(e1, getInternalObjectID()))
				throw e1;
			this.loadPublic(buf, 0, (buf != null) ? buf.length : 0);
		}
	}
	
	public void loadFromXML(String data)
	{
		throw new EElPublicKeyCryptoError("Unsupported operation");
	}
	
	public void loadParameters(TElAlgorithmIdentifier identifier)
	{
		throw new EElPublicKeyCryptoError("Unsupported operation");
	}
	
	public boolean matches(TElKeyMaterial key)
	{
		throw new EElPublicKeyCryptoError("Unsupported operation");
	}
	
	public void prepareForEncryption(boolean useOAEP)
	{
		// Preparation is refused while generation runs, because the worker may still be changing
		// the key.
		if (this.FBusy)
			throw new EElPublicKeyCryptoError("Async operation pending");
		this.FCryptoKey.prepareForEncryption(useOAEP);
	}
	
	public void prepareForSigning(boolean usePSS)
	{
		if (this.FBusy)
			throw new EElPublicKeyCryptoError("Async operation pending");
		this.FCryptoKey.prepareForSigning(usePSS);
	}
	
	@Override
	public void save(OutputStream outputStream)
	{
		// A key that holds secret material is written in its secret form; any other key is written
		// in its public form.
		if (!this.getSecretKey())
			this.savePublic(outputStream);
		else 
			this.saveSecret(outputStream);
	}
	
	public void saveParameters(TElAlgorithmIdentifier identifier)
	{
		throw new EElPublicKeyCryptoError("Unsupported operation");
	}
	
	public String saveToXML(boolean savePrivateKey)
	{
		throw new EElPublicKeyCryptoError("Unsupported operation");
	}
	
	public final void setKeyHandle(long value)
	{
		// Encodes the value as a 64-bit buffer under the same property the matching getter reads.
		this.FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(value));
	}
	
	public final void setKeyPair(KeyPair value)
	{
		// Non-JCE keys ignore the call without error.
		if (this.FCryptoKey instanceof TElJCECryptoKey)
		{
			((TElJCECryptoKey)(this.FCryptoKey)).setPublicKey(value.getPublic());
			((TElJCECryptoKey)(this.FCryptoKey)).setSecretKey(value.getPrivate());
		}
	}
	
	public final void setOnAsyncOperationFinished(TSBAsyncOperationFinishedEvent value)
	{
		TSBAsyncOperationFinishedEvent handler = new TSBAsyncOperationFinishedEvent();
		value.fpcDeepCopy(handler);
		// While an operation is running, the new handler is dropped instead of being queued.
		if (!this.FBusy)
			handler.fpcDeepCopy(this.FOnAsyncOperationFinished);
	}
	
	public final void setPublicKeyHandle(long value)
	{
		this.FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(value));
	}
	
	public final void setSessionHandle(long value)
	{
		this.FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE), SBCryptoProvUtils.getBufferFromInt64(value));
	}
	
	public void setStoreFormat(TSBKeyStoreFormat value)
	{
		this.FStoreFormat = value;
	}
	
	public final void setSymmetricKey(SecretKey value)
	{
		if (this.FCryptoKey instanceof TElJCECryptoKey)
		{
			((TElJCECryptoKey)(this.FCryptoKey)).setSecretKey(value);
		}
	}
	
	/**
	 * Invoker whose invoke passes one provider argument to the resolved factory and casts the
	 * result.
	 */
	public static final class ProviderInvoker extends VirtualClassMethodInvoker
	{
		public ProviderInvoker(MethodRecord rec)
		{
			super(rec);
		}
		
		public ProviderInvoker(Object obj, String name, Class [] argTypes)
		{
			super(obj, name, argTypes);
		}
		
		public ProviderInvoker()
		{
			super();
		}
		
		public final TElPublicKeyMaterial invoke(TElCustomCryptoProvider provider)
		{
			return (TElPublicKeyMaterial)(this.invokeObjectFunc(new Object [] { provider }));
		}
	}
	
	
	/**
	 * Invoker whose invoke passes a manager and a provider, in that order, matching the
	 * three-argument factory.
	 */
	public static final class ManagerProviderInvoker extends VirtualClassMethodInvoker
	{
		public ManagerProviderInvoker(MethodRecord rec)
		{
			super(rec);
		}
		
		public ManagerProviderInvoker(Object obj, String name, Class [] argTypes)
		{
			super(obj, name, argTypes);
		}
		
		public ManagerProviderInvoker()
		{
			super();
		}
		
		public final TElPublicKeyMaterial invoke(TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
		{
			return (TElPublicKeyMaterial)(this.invokeObjectFunc(new Object [] { providerManager, provider }));
		}
	}
	
	
	/**
	 * Invoker whose invoke passes no extra arguments, used by the no-provider create.
	 */
	public static final class DefaultInvoker extends VirtualClassMethodInvoker
	{
		public DefaultInvoker(MethodRecord rec)
		{
			super(rec);
		}
		
		public DefaultInvoker(Object obj, String name, Class [] argTypes)
		{
			super(obj, name, argTypes);
		}
		
		public DefaultInvoker()
		{
			super();
		}
		
		public final TElPublicKeyMaterial invoke()
		{
			return (TElPublicKeyMaterial)(this.invokeObjectFunc(new Object [] {  }));
		}
	}
	
	
}
