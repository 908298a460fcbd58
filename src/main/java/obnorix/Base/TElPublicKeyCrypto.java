package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Here the hooks getSupportsSigning, getSupportsEncryption, estimateOutputSize and the encrypt,
 * decrypt, sign and verify Init/Update/Final methods all throw 'Unsupported operation'. Every
 * operation entry point calls one of the getSupports methods first, so each of them fails with
 * that error unless a subclass overrides these hooks.
 */
public class TElPublicKeyCrypto extends TElCustomCrypto
{
    /**
     * Key used by every operation. Decrypt and sign require getSecretKey() to be true on it, while
     * encrypt and verify require getPublicKey(). It is replaced only through setKeyMaterial, and
     * only while not busy.
     */
    protected TElPublicKeyMaterial FKeyMaterial;
    /**
     * Operation started by the last begin method. Each end method compares it with its own
     * operation and rejects a mismatched call with 'Incorrect function call' before waiting.
     */
    protected TSBPublicKeyOperation FAsyncOperation;
    /**
     * Set to true by onThreadTerminate after the worker's results are copied, and reset to false
     * by every begin method. The end methods and cancelAsyncOperation spin on it.
     */
    protected boolean FAsyncOperationFinished;
    /**
     * Outcome copied from the worker. When it is false, end methods clear FBusy and throw an async
     * error carrying FAsyncOperationError, or a generic message if that string is null or empty.
     */
    protected boolean FAsyncOperationSucceeded;
    /**
     * Verification outcome copied from the worker. It is returned by endVerify, endVerifyDetached
     * and the buffer form of endVerify.
     */
    protected TSBPublicKeyVerificationResult FVerificationResult;
	/**
	 * Worker started by a begin method. It is declared as TElThread and cast to
	 * TElPublicKeyCryptoWorkingThread wherever its settings or results are used; onThreadTerminate
	 * sets it back to null.
	 */
	protected TElThread FWorkingThread;
	/**
	 * Error text copied from the worker; begin methods and initialize reset it to the empty
	 * string.
	 */
	protected String FAsyncOperationError;
	/**
	 * Holds the decoded input for buffer operations, the signature briefly during detached
	 * verification, and the decoded chunk of the current read in the streaming Base64 sign and
	 * verify loops. decodeInput and the hash branches resize it to the exact data length, so its
	 * length is the size handed to the Update hooks.
	 */
	protected byte[] FInputSpool;
	/**
	 * Input format. decodeInput Base64-decodes for any value other than pkeBinary, while the
	 * streaming sign and verify loops decode only when it equals pkeBase64.
	 */
	protected TSBPublicKeyCryptoEncoding FInputEncoding;
	protected TElCustomCryptoProvider FCryptoProvider;
	/**
	 * Base64 decoder state for input. decodeInput reinitializes it for each buffer, and the
	 * streaming loops initialize it once before reading and close it with b64FinalizeDecoding
	 * after the last chunk.
	 */
	protected TSBBase64Context FInB64Ctx = new TSBBase64Context();
	/**
	 * Base64 encoder state for output. It is initialized at the start of each operation when the
	 * output encoding is pkeBase64, fed by writeToOutput, and closed by the finalize calls that
	 * emit the tail.
	 */
	protected TSBBase64Context FOutB64Ctx = new TSBBase64Context();
	/**
	 * Collected output for buffer operations. The internal methods reset it to empty before each
	 * run, writeToOutput grows it, and the synchronous and end methods copy it into the caller's
	 * buffer.
	 */
	protected byte[] FOutput;
	protected OutputStream FOutputStream;
	/**
	 * Chooses where writeToOutput sends data: true writes straight to FOutputStream and false
	 * appends to FOutput. Buffer-mode end methods require it to be false and stream-mode end
	 * methods require it to be true.
	 */
	protected boolean FOutputIsStream;
	protected TSBPublicKeyCryptoEncoding FOutputEncoding;
	/**
	 * True from a successful begin call until the matching end method or cancelAsyncOperation
	 * clears it. While it is set, every operation throws 'Async operation pending' and the setters
	 * do nothing.
	 */
	protected boolean FBusy;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	/**
	 * Provider context. It is released in reset and Destroy; when present, setHashAlgorithm and
	 * setInputIsHash push their values into it and getHashAlgorithm reads from it.
	 */
	protected TElCustomCryptoContext FContext;
	/**
	 * When true, signDetached and the buffer forms of detached verification copy the input raw
	 * into FInputSpool instead of decoding it, and internalSignDetached skips Base64 input
	 * decoding. adjustContextProps passes the flag to the provider.
	 */
	protected boolean FInputIsHash;
	/**
	 * Hash algorithm that getHashAlgorithm reports when no context exists. setHashAlgorithm stores
	 * it here and also forwards it to FContext if a context exists.
	 */
	protected int FHashAlg;
	/**
	 * Completion handler that onThreadTerminate runs with this object and the success flag. The
	 * getter returns a deep copy, and the setter copies a new value in only while not busy.
	 */
	protected TSBAsyncOperationFinishedEvent FOnAsyncOperationFinished = new TSBAsyncOperationFinishedEvent();

	static { fpc_init_typed_consts_helper(); }

	/**
	 * Constructor taking both a manager and a provider. The manager limits which providers
	 * getSuitableCryptoProvider may pick.
	 */
	public TElPublicKeyCrypto(TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)
	{
		initialize(AProviderManager, AProvider);
	}

	/**
	 * Builds an invoker bound to clazz, the method name create__fpcvirtualclassmethod__ and the
	 * parameter types (Class, manager, provider). It copies that invoker into a fresh one and
	 * calls invoke with the two remaining arguments, returning the object the static method
	 * builds. The type list includes the leading Class parameter, while invoke supplies only the
	 * other two arguments.
	 */
	public static TElPublicKeyCrypto create(Class clazz, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)
	{
		__fpc_virtualclassmethod_pv_t422 invoker = new __fpc_virtualclassmethod_pv_t422();
		new __fpc_virtualclassmethod_pv_t422(clazz, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
		return invoker.invoke(AProviderManager, AProvider);
	}

	/**
	 * Static target of the matching create overload. Here it ignores the class argument and
	 * constructs this base type with the manager and provider.
	 */
	public static TElPublicKeyCrypto create__fpcvirtualclassmethod__(Class a__fpcvirtualclassparameter, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)
	{
		return new TElPublicKeyCrypto(AProviderManager, AProvider);
	}

	/**
	 * Resets operation state to defaults: no key, binary input and output encodings, not busy,
	 * finished and succeeded both false, an empty handler, no worker and an empty error. It then
	 * stores the provider and the manager. Fields not named here, such as FInputIsHash and
	 * FHashAlg, keep their Java defaults on a new object.
	 */
	public void initialize(TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)
	{
		FKeyMaterial = null;
		FOutputEncoding = FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
		FBusy = false;
		FAsyncOperationFinished = false;
		FAsyncOperationSucceeded = false;
		// Copies a blank event over the handler field, so any handler set before initialize is
		// dropped.
		new TSBAsyncOperationFinishedEvent().fpcDeepCopy(FOnAsyncOperationFinished);
		FWorkingThread = null;
		FAsyncOperationError = "";
		FCryptoProvider = AProvider;
		FCryptoProviderManager = AProviderManager;
	}

	/**
	 * Provider-only constructor; it leaves the manager unset.
	 */
	public TElPublicKeyCrypto(TElCustomCryptoProvider AProvider)
	{
		initialize(AProvider);
	}

	/**
	 * Same invoker pattern as the manager-and-provider create, with the parameter types (Class,
	 * provider) and a single argument passed to invoke.
	 */
	public static TElPublicKeyCrypto create(Class clazz, TElCustomCryptoProvider AProvider)
	{
		__fpc_virtualclassmethod_pv_t392 invoker = new __fpc_virtualclassmethod_pv_t392();
		new __fpc_virtualclassmethod_pv_t392(clazz, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
		return invoker.invoke(AProvider);
	}

	public static TElPublicKeyCrypto create__fpcvirtualclassmethod__(Class a__fpcvirtualclassparameter, TElCustomCryptoProvider AProvider)
	{
		return new TElPublicKeyCrypto(AProvider);
	}

	/**
	 * Performs the same reset as the manager form, except that FCryptoProviderManager is not
	 * assigned. On a new object the manager therefore stays null, and getSuitableCryptoProvider
	 * then falls back to the default provider manager.
	 */
	public void initialize(TElCustomCryptoProvider AProvider)
	{
		FKeyMaterial = null;
		FOutputEncoding = FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
		FBusy = false;
		FAsyncOperationFinished = false;
		FAsyncOperationSucceeded = false;
		new TSBAsyncOperationFinishedEvent().fpcDeepCopy(FOnAsyncOperationFinished);
		FWorkingThread = null;
		FAsyncOperationError = "";
		FCryptoProvider = AProvider;
	}

	/**
	 * Delegates to the provider-only constructor with a null provider. Provider choice then rests
	 * on the key material's provider or on the default manager.
	 */
	public TElPublicKeyCrypto()
	{
		this(null);
	}

	/**
	 * Invoker pattern with only the Class parameter in the type list and no arguments passed to
	 * invoke.
	 */
	public static TElPublicKeyCrypto create(Class clazz)
	{
		__fpc_virtualclassmethod_pv_t432 invoker = new __fpc_virtualclassmethod_pv_t432();
		new __fpc_virtualclassmethod_pv_t432(clazz, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElPublicKeyCrypto create__fpcvirtualclassmethod__(Class a__fpcvirtualclassparameter)
	{
		return new TElPublicKeyCrypto();
	}

	/**
	 * Takes an algorithm ID but performs exactly the provider-only initialize; AlgID does not
	 * affect any state here.
	 */
	public void initialize(int AlgID, TElCustomCryptoProvider AProvider)
	{
		initialize(AProvider);
	}

	/**
	 * Constructor form with an algorithm ID. It runs the provider-only initialize, so the result
	 * matches TElPublicKeyCrypto(AProvider).
	 */
	public TElPublicKeyCrypto(int AlgID, TElCustomCryptoProvider AProvider)
	{
		initialize(AProvider);
	}

	/**
	 * Invoker pattern whose type list is (Class, int, provider). Invoke passes the ID and the
	 * provider.
	 */
	public static TElPublicKeyCrypto create(Class clazz, int AlgID, TElCustomCryptoProvider AProvider)
	{
		__fpc_virtualclassmethod_pv_t382 invoker = new __fpc_virtualclassmethod_pv_t382();
		new __fpc_virtualclassmethod_pv_t382(clazz, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class, int.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
		return invoker.invoke(AlgID, AProvider);
	}

	public static TElPublicKeyCrypto create__fpcvirtualclassmethod__(Class a__fpcvirtualclassparameter, int AlgID, TElCustomCryptoProvider AProvider)
	{
		return new TElPublicKeyCrypto(AlgID, AProvider);
	}

	/**
	 * Algorithm-ID form that also keeps the manager. It performs the same reset as
	 * initialize(manager, provider).
	 */
	public void initialize(int AlgID, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)
	{
		initialize(AProviderManager, AProvider);
	}

	public TElPublicKeyCrypto(int AlgID, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)
	{
		initialize(AProviderManager, AProvider);
	}

	/**
	 * Invoker pattern whose type list is (Class, int, manager, provider).
	 */
	public static TElPublicKeyCrypto create(Class clazz, int AlgID, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)
	{
		__fpc_virtualclassmethod_pv_t412 invoker = new __fpc_virtualclassmethod_pv_t412();
		new __fpc_virtualclassmethod_pv_t412(clazz, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class, int.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
		return invoker.invoke(AlgID, AProviderManager, AProvider);
	}

	public static TElPublicKeyCrypto create__fpcvirtualclassmethod__(Class a__fpcvirtualclassparameter, int AlgID, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)
	{
		return new TElPublicKeyCrypto(AlgID, AProviderManager, AProvider);
	}

	/**
	 * Algorithm-OID form. It performs exactly the provider-only initialize, and AlgOID does not
	 * affect any state here.
	 */
	public void initialize(byte[] AlgOID, TElCustomCryptoProvider AProvider)
	{
		initialize(AProvider);
	}

	public TElPublicKeyCrypto(byte[] AlgOID, TElCustomCryptoProvider AProvider)
	{
		initialize(AProvider);
	}

	public static TElPublicKeyCrypto create(Class clazz, byte[] AlgOID, TElCustomCryptoProvider AProvider)
	{
		__fpc_virtualclassmethod_pv_t372 invoker = new __fpc_virtualclassmethod_pv_t372();
		new __fpc_virtualclassmethod_pv_t372(clazz, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class, byte[].class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
		return invoker.invoke(AlgOID, AProvider);
	}

	public static TElPublicKeyCrypto create__fpcvirtualclassmethod__(Class a__fpcvirtualclassparameter, byte[] AlgOID, TElCustomCryptoProvider AProvider)
	{
		return new TElPublicKeyCrypto(AlgOID, AProvider);
	}

	/**
	 * Algorithm-OID form with a manager. It performs the same reset as initialize(manager,
	 * provider).
	 */
	public void initialize(byte[] AlgOID, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)
	{
		initialize(AProviderManager, AProvider);
	}

	public TElPublicKeyCrypto(byte[] AlgOID, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)
	{
		initialize(AProviderManager, AProvider);
	}

	/**
	 * Invoker pattern whose type list is (Class, byte[], manager, provider).
	 */
	public static TElPublicKeyCrypto create(Class clazz, byte[] AlgOID, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)
	{
		__fpc_virtualclassmethod_pv_t402 invoker = new __fpc_virtualclassmethod_pv_t402();
		new __fpc_virtualclassmethod_pv_t402(clazz, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class, byte[].class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
		return invoker.invoke(AlgOID, AProviderManager, AProvider);
	}

	public static TElPublicKeyCrypto create__fpcvirtualclassmethod__(Class a__fpcvirtualclassparameter, byte[] AlgOID, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)
	{
		return new TElPublicKeyCrypto(AlgOID, AProviderManager, AProvider);
	}

	/**
	 * Asynchronous decryption from a stream. After the busy, support and secret-key checks it
	 * hands the streams and byte count to a worker thread. The caller must then call the
	 * parameterless endDecrypt, which requires FOutputIsStream to be true.
	 */
	public final void beginDecrypt(InputStream inputStream, OutputStream outputStream, int inputSize) {
		if (FBusy) 
			throw new EElPublicKeyCryptoError("Async operation pending");
    
    
		if (!getSupportsEncryption())
			throw new EElPublicKeyCryptoError("Unsupported operation");
    
    
		// Decryption needs a secret key. The null test comes first, so getSecretKey is never
		// called on a missing key.
		if ((FKeyMaterial == null) || !FKeyMaterial.getSecretKey())
			throw new EElPublicKeyCryptoError("Secret key not found");
    
    
		// Throws 'Key not found', or 'The key is invalid' when the global integrity flag is on,
		// before any state changes.
		optionallyCheckKeyMaterialValidity();
    
    
		TSBPublicKeyOperation oppType = TSBPublicKeyOperation.pkoDecrypt;
    
    
		// The returned estimate is not used. The call still runs before FBusy is set, so an
		// exception from the estimator (the one here always throws) leaves the object idle.
		estimateOutputSize(null, 0, inputSize, oppType);
    
    
		// State changes happen only after every check has passed, so a rejected call leaves FBusy
		// false and the earlier results untouched.
		FBusy = true;
		FOutputIsStream = true;
		FAsyncOperationFinished = false;
		FAsyncOperationSucceeded = false;
		FAsyncOperationError = "";
		FAsyncOperation = oppType;
		// A new worker is created for each call and given this object; the streams, count and
		// operation are then set on it one by one.
		FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setStreamInput(true);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setInStream(inputStream);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOutStream(outputStream);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setCount(inputSize);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOperation(oppType);
		// The worker is set to free itself on termination and is only then resumed, so it starts
		// after all its settings are in place.
		FWorkingThread.setFreeOnTerminate(true);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).resume();
		
	}

	/**
	 * Asynchronous decryption from a buffer. The input is decoded into FInputSpool on the calling
	 * thread before the worker starts, so inputBuffer can be reused as soon as this returns. The
	 * result is fetched later with endDecrypt(byte[], int, int).
	 */
	public final void beginDecrypt(byte[] inputBuffer, int inputOffset, int inputSize) {
		if (FBusy) 
			throw new EElPublicKeyCryptoError("Async operation pending");
    
    
		if (!getSupportsEncryption())
			throw new EElPublicKeyCryptoError("Unsupported operation");
    
    
		if ((FKeyMaterial == null) || !FKeyMaterial.getSecretKey())
			throw new EElPublicKeyCryptoError("Secret key not found");
    
    
		optionallyCheckKeyMaterialValidity();
    
    
		// Decoding happens before FBusy is set, so invalid Base64 throws here and leaves the
		// object idle.
		decodeInput(inputBuffer, inputOffset, inputSize);
    
    
		TSBPublicKeyOperation oppType = TSBPublicKeyOperation.pkoDecrypt;
    
    
		// The estimate is taken from the decoded spool rather than the raw input, because Base64
		// text is about a third longer than the bytes it encodes.
		estimateOutputSize(FInputSpool, 0, (FInputSpool != null ? FInputSpool.length : 0), oppType);
    
    
		FBusy = true;
		// In buffer mode the worker receives no streams or count, because its data is already in
		// FInputSpool. FOutputIsStream false routes writeToOutput into FOutput for the buffer-mode
		// end method.
		FOutputIsStream = false;
		FAsyncOperationFinished = false;
		FAsyncOperationSucceeded = false;
		FAsyncOperationError = "";
		FAsyncOperation = oppType;
		FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setStreamInput(false);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOperation(oppType);
		FWorkingThread.setFreeOnTerminate(true);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).resume();
		
	}

	/**
	 * Asynchronous encryption from a stream. It follows the same flow as the stream form of
	 * beginDecrypt, except that it requires a public key; finish it with the parameterless
	 * endEncrypt.
	 */
	public final void beginEncrypt(InputStream inputStream, OutputStream outputStream, int inputSize) {
		if (FBusy) 
			throw new EElPublicKeyCryptoError("Async operation pending");
    
    
		if (!getSupportsEncryption())
			throw new EElPublicKeyCryptoError("Unsupported operation");
    
    
		// Encryption needs the public half of the key, so getPublicKey is tested here instead of
		// getSecretKey.
		if ((FKeyMaterial == null) || !FKeyMaterial.getPublicKey())
			throw new EElPublicKeyCryptoError("Public key not found");
    
    
		optionallyCheckKeyMaterialValidity();
    
    
		TSBPublicKeyOperation oppType = TSBPublicKeyOperation.pkoEncrypt;
    
    
		estimateOutputSize(null, 0, inputSize, oppType);
    
    
		FBusy = true;
		FOutputIsStream = true;
		FAsyncOperationFinished = false;
		FAsyncOperationSucceeded = false;
		FAsyncOperationError = "";
		FAsyncOperation = oppType;
		FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setStreamInput(true);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setInStream(inputStream);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOutStream(outputStream);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setCount(inputSize);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOperation(oppType);
		FWorkingThread.setFreeOnTerminate(true);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).resume();
		
	}

	/**
	 * Asynchronous encryption from a buffer. It decodes the input into FInputSpool, runs the
	 * estimator, then starts the worker; finish it with endEncrypt(byte[], int, int).
	 */
	public final void beginEncrypt(byte[] inputBuffer, int inputOffset, int inputSize) {
		if (FBusy) 
			throw new EElPublicKeyCryptoError("Async operation pending");
    
    
		if (!getSupportsEncryption())
			throw new EElPublicKeyCryptoError("Unsupported operation");
    
    
		if ((FKeyMaterial == null) || !FKeyMaterial.getPublicKey())
			throw new EElPublicKeyCryptoError("Public key not found");
    
    
		optionallyCheckKeyMaterialValidity();
    
    
		decodeInput(inputBuffer, inputOffset, inputSize);
    
    
		TSBPublicKeyOperation oppType = TSBPublicKeyOperation.pkoEncrypt;
    
    
		estimateOutputSize(FInputSpool, 0, (FInputSpool != null ? FInputSpool.length : 0), oppType);
    
    
		FBusy = true;
		FOutputIsStream = false;
		FAsyncOperationFinished = false;
		FAsyncOperationSucceeded = false;
		FAsyncOperationError = "";
		FAsyncOperation = oppType;
		FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setStreamInput(false);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOperation(oppType);
		FWorkingThread.setFreeOnTerminate(true);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).resume();
		
	}

	/**
	 * Asynchronous signing from a stream with the secret key. It checks signing support rather
	 * than encryption support; finish it with the parameterless endSign.
	 */
	public final void beginSign(InputStream inputStream, OutputStream outputStream, int inputSize) {
		if (FBusy) 
			throw new EElPublicKeyCryptoError("Async operation pending");
    
    
		if (!getSupportsSigning())
			throw new EElPublicKeyCryptoError("Unsupported operation");
    
    
		if ((FKeyMaterial == null) || !FKeyMaterial.getSecretKey())
			throw new EElPublicKeyCryptoError("Secret key not found");
    
    
		optionallyCheckKeyMaterialValidity();
    
    
		TSBPublicKeyOperation oppType = TSBPublicKeyOperation.pkoSign;
    
    
		estimateOutputSize(null, 0, inputSize, oppType);
    
    
		FBusy = true;
		FOutputIsStream = true;
		FAsyncOperationFinished = false;
		FAsyncOperationSucceeded = false;
		FAsyncOperationError = "";
		FAsyncOperation = oppType;
		FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setStreamInput(true);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setInStream(inputStream);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOutStream(outputStream);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setCount(inputSize);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOperation(oppType);
		FWorkingThread.setFreeOnTerminate(true);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).resume();
		
	}

	/**
	 * Asynchronous signing from a buffer. The input is decoded into FInputSpool according to
	 * FInputEncoding before the worker starts; finish it with endSign(byte[], int, int).
	 */
	public final void beginSign(byte[] inputBuffer, int inputOffset, int inputSize) {
		if (FBusy) 
			throw new EElPublicKeyCryptoError("Async operation pending");
    
    
		if (!getSupportsSigning())
			throw new EElPublicKeyCryptoError("Unsupported operation");
    
    
		if ((FKeyMaterial == null) || !FKeyMaterial.getSecretKey())
			throw new EElPublicKeyCryptoError("Secret key not found");
    
    
		optionallyCheckKeyMaterialValidity();
    
    
		decodeInput(inputBuffer, inputOffset, inputSize);
    
    
		TSBPublicKeyOperation oppType = TSBPublicKeyOperation.pkoSign;
    
    
		estimateOutputSize(FInputSpool, 0, (FInputSpool != null ? FInputSpool.length : 0), oppType);
    
    
		FBusy = true;
		FOutputIsStream = false;
		FAsyncOperationFinished = false;
		FAsyncOperationSucceeded = false;
		FAsyncOperationError = "";
		FAsyncOperation = oppType;
		FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setStreamInput(false);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOperation(oppType);
		FWorkingThread.setFreeOnTerminate(true);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).resume();
		
	}

	/**
	 * Asynchronous detached signing from a stream. The worker receives pkoSignDetached; finish it
	 * with the parameterless endSignDetached.
	 */
	public final void beginSignDetached(InputStream inputStream, OutputStream outputStream, int inputSize) {
		if (FBusy) 
			throw new EElPublicKeyCryptoError("Async operation pending");
    
    
		if (!getSupportsSigning())
			throw new EElPublicKeyCryptoError("Unsupported operation");
    
    
		if ((FKeyMaterial == null) || !FKeyMaterial.getSecretKey())
			throw new EElPublicKeyCryptoError("Secret key not found");
    
    
		optionallyCheckKeyMaterialValidity();
    
    
		TSBPublicKeyOperation oppType = TSBPublicKeyOperation.pkoSignDetached;
    
    
		estimateOutputSize(null, 0, inputSize, oppType);
    
    
		FBusy = true;
		FOutputIsStream = true;
		FAsyncOperationFinished = false;
		FAsyncOperationSucceeded = false;
		FAsyncOperationError = "";
		FAsyncOperation = oppType;
		FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setStreamInput(true);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setInStream(inputStream);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOutStream(outputStream);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setCount(inputSize);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOperation(oppType);
		FWorkingThread.setFreeOnTerminate(true);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).resume();
		
	}

	/**
	 * Asynchronous detached signing from a buffer. The input is decoded into FInputSpool first;
	 * finish it with endSignDetached(byte[], int, int).
	 */
	public final void beginSignDetached(byte[] inputBuffer, int inputOffset, int inputSize) {
		if (FBusy) 
			throw new EElPublicKeyCryptoError("Async operation pending");
    
    
		if (!getSupportsSigning())
			throw new EElPublicKeyCryptoError("Unsupported operation");
    
    
		if ((FKeyMaterial == null) || !FKeyMaterial.getSecretKey())
			throw new EElPublicKeyCryptoError("Secret key not found");
    
    
		optionallyCheckKeyMaterialValidity();
    
    
		decodeInput(inputBuffer, inputOffset, inputSize);
    
    
		TSBPublicKeyOperation oppType = TSBPublicKeyOperation.pkoSignDetached;
    
    
		estimateOutputSize(FInputSpool, 0, (FInputSpool != null ? FInputSpool.length : 0), oppType);
    
    
		FBusy = true;
		FOutputIsStream = false;
		FAsyncOperationFinished = false;
		FAsyncOperationSucceeded = false;
		FAsyncOperationError = "";
		FAsyncOperation = oppType;
		FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setStreamInput(false);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOperation(oppType);
		FWorkingThread.setFreeOnTerminate(true);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).resume();
		
	}

	/**
	 * Asynchronous verification from a stream. It needs signing support and a public key, and any
	 * output the hooks write goes to outputStream. The parameterless endVerify returns the
	 * verification result.
	 */
	public final void beginVerify(InputStream inputStream, OutputStream outputStream, int inputSize) {
		if (FBusy) 
			throw new EElPublicKeyCryptoError("Async operation pending");
    
    
		if (!getSupportsSigning())
			throw new EElPublicKeyCryptoError("Unsupported operation");
    
    
		if ((FKeyMaterial == null) || !FKeyMaterial.getPublicKey())
			throw new EElPublicKeyCryptoError("Public key not found");
    
    
		optionallyCheckKeyMaterialValidity();
    
    
		TSBPublicKeyOperation oppType = TSBPublicKeyOperation.pkoVerify;
    
    
		estimateOutputSize(null, 0, inputSize, oppType);
    
    
		FBusy = true;
		FOutputIsStream = true;
		FAsyncOperationFinished = false;
		FAsyncOperationSucceeded = false;
		FAsyncOperationError = "";
		FAsyncOperation = oppType;
		FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setStreamInput(true);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setInStream(inputStream);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOutStream(outputStream);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setCount(inputSize);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOperation(oppType);
		FWorkingThread.setFreeOnTerminate(true);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).resume();
		
	}

	/**
	 * Asynchronous verification from a buffer. The input is decoded into FInputSpool;
	 * endVerify(byte[], int, int) returns both the output and the verification result.
	 */
	public final void beginVerify(byte[] inputBuffer, int inputOffset, int inputSize) {
		if (FBusy) 
			throw new EElPublicKeyCryptoError("Async operation pending");
    
    
		if (!getSupportsSigning())
			throw new EElPublicKeyCryptoError("Unsupported operation");
    
    
		if ((FKeyMaterial == null) || !FKeyMaterial.getPublicKey())
			throw new EElPublicKeyCryptoError("Public key not found");
    
    
		optionallyCheckKeyMaterialValidity();
    
    
		decodeInput(inputBuffer, inputOffset, inputSize);
    
    
		TSBPublicKeyOperation oppType = TSBPublicKeyOperation.pkoVerify;
    
    
		estimateOutputSize(FInputSpool, 0, (FInputSpool != null ? FInputSpool.length : 0), oppType);
    
    
		FBusy = true;
		FOutputIsStream = false;
		FAsyncOperationFinished = false;
		FAsyncOperationSucceeded = false;
		FAsyncOperationError = "";
		FAsyncOperation = oppType;
		FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setStreamInput(false);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOperation(oppType);
		FWorkingThread.setFreeOnTerminate(true);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).resume();
		
	}

	/**
	 * Asynchronous detached verification from two streams. The worker receives the data stream and
	 * the signature stream together with their sizes, and unlike the other begin methods this one
	 * makes no size estimate. Finish it with endVerifyDetached.
	 */
	public final void beginVerifyDetached(InputStream inputStream, InputStream signatureStream, int inputSize, int signatureSize) {
		if (FBusy) 
			throw new EElPublicKeyCryptoError("Async operation pending");
    
    
		if (!getSupportsSigning())
			throw new EElPublicKeyCryptoError("Unsupported operation");
    
    
		if ((FKeyMaterial == null) || !FKeyMaterial.getPublicKey())
			throw new EElPublicKeyCryptoError("Public key not found");
    
    
		optionallyCheckKeyMaterialValidity();
    
    
		// No output stream is given, but FOutputIsStream is still set to true; endVerifyDetached
		// does not test that flag.
		FBusy = true;
		FOutputIsStream = true;
		FAsyncOperationFinished = false;
		FAsyncOperationSucceeded = false;
		FAsyncOperationError = "";
		FAsyncOperation = TSBPublicKeyOperation.pkoVerifyDetached;
		FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setStreamInput(true);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setInStream(inputStream);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setSigStream(signatureStream);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setCount(inputSize);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setSigCount(signatureSize);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOperation(TSBPublicKeyOperation.pkoVerifyDetached);
		FWorkingThread.setFreeOnTerminate(true);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).resume();
		
	}

	/**
	 * Asynchronous detached verification from two buffers. The signature is decoded and given to
	 * verifyInit on the calling thread, and the data then replaces it in FInputSpool for the
	 * worker.
	 */
	public final void beginVerifyDetached(byte[] inputBuffer, int inputOffset, int inputSize, byte[] signatureBuffer, int signatureOffset, int signatureSize) {
		if (FBusy) 
			throw new EElPublicKeyCryptoError("Async operation pending");
    
    
		if (!getSupportsSigning())
			throw new EElPublicKeyCryptoError("Unsupported operation");
    
    
		if ((FKeyMaterial == null) || !FKeyMaterial.getPublicKey())
			throw new EElPublicKeyCryptoError("Public key not found");
    
    
		optionallyCheckKeyMaterialValidity();
    
    
		// The signature passes through FInputSpool first. verifyInit must receive it before the
		// data is decoded, because the next step overwrites the spool.
		decodeInput(signatureBuffer, signatureOffset, signatureSize);
    
    
		// verifyInit runs before FBusy is set, so an exception from it, including a rejected
		// signature, propagates to the caller with the object still idle.
		verifyInit(true, FInputSpool, 0, (FInputSpool != null ? FInputSpool.length : 0));
    
    
		// Prehashed input bypasses Base64 decoding and is copied raw into a spool sized to exactly
		// inputSize.
		if (!FInputIsHash)
			decodeInput(inputBuffer, inputOffset, inputSize);
		else
		{
			FInputSpool = (byte[]) ArrayHelper.setLength(FInputSpool, new byte[inputSize], false, true);
			SBBufferUtils.sbMove(inputBuffer, inputOffset, FInputSpool, 0, inputSize);
		}
    
		FBusy = true;
		FOutputIsStream = false;
		FAsyncOperationFinished = false;
		FAsyncOperationSucceeded = false;
		FAsyncOperationError = "";
		FAsyncOperation = TSBPublicKeyOperation.pkoVerifyDetached;
		FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setStreamInput(false);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOperation(TSBPublicKeyOperation.pkoVerifyDetached);
		FWorkingThread.setFreeOnTerminate(true);
		((TElPublicKeyCryptoWorkingThread)FWorkingThread).resume();
		
	}

	/**
	 * Synchronous decryption between buffers, with a size-query mode. When outputSize is 0 and the
	 * estimate is positive, it returns the estimate without decrypting. Otherwise it decrypts into
	 * FOutput, copies the real length to outputBuffer at outputOffset, and returns that length.
	 */
	public final int decrypt(byte[] inputBuffer, int inputOffset, int inputSize, byte[] outputBuffer, int outputOffset, int outputSize) {
		int result = 0;
		int realSize = 0;

    
		if (FBusy) 
			throw new EElPublicKeyCryptoError("Async operation pending");
    
    
		if (!getSupportsEncryption())
			throw new EElPublicKeyCryptoError("Unsupported operation");
    
    
		if ((FKeyMaterial == null) || !FKeyMaterial.getSecretKey())
			throw new EElPublicKeyCryptoError("Secret key not found");
    
    
		optionallyCheckKeyMaterialValidity();
    
    
		decodeInput(inputBuffer, inputOffset, inputSize);
    
    
		// Estimate for binary output, computed from the decoded spool.
		result = estimateOutputSize(FInputSpool, 0, (FInputSpool != null ? FInputSpool.length : 0), TSBPublicKeyOperation.pkoDecrypt);
    
    
		// Base64 output needs four characters for each started group of three bytes. For an
		// estimate of 256 bytes, (256 + 2) / 3 is 86 and 86 << 2 gives 344.
		if (FOutputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64)
			result = (result + 2) / 3 << 2;
    
    
		// Edge case at zero: with outputSize 0 and an estimate of 0, this branch runs the
		// operation instead of returning a size.
		if (outputSize >= result)
		{
			FOutputIsStream = false;
			internalDecrypt();
			realSize = FOutput != null ? FOutput.length : 0;
			// The earlier comparison was against the estimate only. Output longer than outputSize
			// is rejected here before anything is copied, so nothing is written beyond the
			// caller's range.
			if (realSize > outputSize)
				throw new EElPublicKeyCryptoError("Internal error");
    
			SBBufferUtils.sbMove(FOutput, 0, outputBuffer, outputOffset, realSize);
			result = realSize;
		}
		else
		{
			// A nonzero buffer that is too small is an error; only outputSize 0 is treated as a
			// size query.
			if (outputSize != 0) 
				throw new EElPublicKeyCryptoError("Output buffer is too small");
    
    
			return result;
		}
    
    
		return result;
		
	}

	/**
	 * Synchronous encryption between buffers. It follows the same size-query and copy rules as the
	 * buffer form of decrypt, but requires the public key.
	 */
	public final int encrypt(byte[] inputBuffer, int inputOffset, int inputSize, byte[] outputBuffer, int outputOffset, int outputSize) {
		int result = 0;
		int realSize = 0;

    
		if (FBusy) 
			throw new EElPublicKeyCryptoError("Async operation pending");
    
    
		if (!getSupportsEncryption())
			throw new EElPublicKeyCryptoError("Unsupported operation");
    
    
		if ((FKeyMaterial == null) || !FKeyMaterial.getPublicKey())
			throw new EElPublicKeyCryptoError("Public key not found");
    
    
		optionallyCheckKeyMaterialValidity();
    
    
		decodeInput(inputBuffer, inputOffset, inputSize);
    
    
		result = estimateOutputSize(FInputSpool, 0, (FInputSpool != null ? FInputSpool.length : 0), TSBPublicKeyOperation.pkoEncrypt);
    
    
		FOutput =  new byte[0];
		if (FOutputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64)
			result = (result + 2) / 3 << 2;
    
    
		if (outputSize >= result)
		{
			FOutputIsStream = false;
			internalEncrypt();
			realSize = FOutput != null ? FOutput.length : 0;
			if (realSize > outputSize)
				throw new EElPublicKeyCryptoError("Internal error");
    
    
			SBBufferUtils.sbMove(FOutput, 0, outputBuffer, outputOffset, realSize);
			result = realSize;
		}
		else
		{
			if (outputSize != 0) 
				throw new EElPublicKeyCryptoError("Output buffer is too small");
    
    
			return result;
		}
    
    
		return result;
		
	}

	/**
	 * Waits for an asynchronous buffer decryption and copies its output. If outputSize is 0 and
	 * the output is not empty, it returns Value false with OutSize set to the needed length and
	 * leaves FBusy true. The caller can then call again with a large enough buffer, and the wait
	 * ends at once the second time because the finished flag stays set.
	 */
	public final TElPublicKeyAsyncResult endDecrypt(byte[] outputBuffer, int outputOffset, int outputSize) {
		TElPublicKeyAsyncResult result = new TElPublicKeyAsyncResult();
		if (!FBusy) 
			throw new EElPublicKeyCryptoError("No async operation pending");
    
    
		// Buffer-mode end methods accept only a buffer-mode operation of their own kind. A
		// stream-mode or different operation throws without waiting.
		if ((FOutputIsStream) || (FAsyncOperation != TSBPublicKeyOperation.pkoDecrypt))
			throw new EElPublicKeyCryptoError("Incorrect function call");
    
    
		// Polls every 50 ms with no timeout, and ends only when onThreadTerminate has set the
		// finished flag.
		while (true)
		{
			if (FAsyncOperationFinished) break;
			SBThreading.sleep(50);
		}
    
		result.Value = false;
    
    
		// On failure FBusy is cleared before throwing, so the object is usable again and a second
		// end call reports 'No async operation pending'.
		if (!FAsyncOperationSucceeded)
		{
			FBusy = false;
			if ((FAsyncOperationError == null) || (FAsyncOperationError.length() <= 0)) 
				throw new EElPublicKeyCryptoAsyncError("Async operation failed");
    
    
			throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
		}
    
    
		// An empty output with outputSize 0 also takes this branch, returning Value true and
		// OutSize 0.
		if ((FOutput != null ? FOutput.length : 0) <= outputSize)
		{
			SBBufferUtils.sbMove(FOutput, 0, outputBuffer, outputOffset, (FOutput != null ? FOutput.length : 0));
			result.OutSize = (FOutput != null ? FOutput.length : 0);
			// FBusy is cleared only when the output fits, which is what allows the retry with a
			// larger buffer.
			FBusy = false;
			result.Value = true;
		}
		else
			if (outputSize != 0) 
			throw new EElPublicKeyCryptoError("Output buffer is too small");
			else
				result.OutSize = (FOutput != null ? FOutput.length : 0);
    
    
		return result;
		
	}

	/**
	 * Follows the same wait, failure and copy rules as endDecrypt(byte[], int, int), for an
	 * asynchronous buffer encryption.
	 */
	public final TElPublicKeyAsyncResult endEncrypt(byte[] outputBuffer, int outputOffset, int outputSize) {
		TElPublicKeyAsyncResult result = new TElPublicKeyAsyncResult();
		if (!FBusy) 
			throw new EElPublicKeyCryptoError("No async operation pending");
    
    
		if ((FOutputIsStream) || (FAsyncOperation != TSBPublicKeyOperation.pkoEncrypt))
			throw new EElPublicKeyCryptoError("Incorrect function call");
    
    
		while (true)
		{
			if (FAsyncOperationFinished) break;
			SBThreading.sleep(50);
		}
    
		result.Value = false;
    
    
		if (!FAsyncOperationSucceeded)
		{
			FBusy = false;
			if ((FAsyncOperationError == null) || (FAsyncOperationError.length() <= 0)) 
				throw new EElPublicKeyCryptoAsyncError("Async operation failed");
    
    
			throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
		}
    
    
		if ((FOutput != null ? FOutput.length : 0) <= outputSize)
		{
			SBBufferUtils.sbMove(FOutput, 0, outputBuffer, outputOffset, (FOutput != null ? FOutput.length : 0));
			result.OutSize = (FOutput != null ? FOutput.length : 0);
			FBusy = false;
			result.Value = true;
		}
		else
			if (outputSize != 0) 
			throw new EElPublicKeyCryptoError("Output buffer is too small");
			else
				result.OutSize = (FOutput != null ? FOutput.length : 0);
    
    
		return result;
		
	}

	/**
	 * Follows the same wait, failure and copy rules as endDecrypt(byte[], int, int), for an
	 * asynchronous buffer signature.
	 */
	public final TElPublicKeyAsyncResult endSign(byte[] outputBuffer, int outputOffset, int outputSize) {
		TElPublicKeyAsyncResult result = new TElPublicKeyAsyncResult();
		if (!FBusy) 
			throw new EElPublicKeyCryptoError("No async operation pending");
    
    
		if ((FOutputIsStream) || (FAsyncOperation != TSBPublicKeyOperation.pkoSign))
			throw new EElPublicKeyCryptoError("Incorrect function call");
    
    
		while (true)
		{
			if (FAsyncOperationFinished) break;
			SBThreading.sleep(50);
		}
    
		result.Value = false;
    
    
		if (!FAsyncOperationSucceeded)
		{
			FBusy = false;
			if ((FAsyncOperationError == null) || (FAsyncOperationError.length() <= 0)) 
				throw new EElPublicKeyCryptoAsyncError("Async operation failed");
    
    
			throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
		}
    
    
		if ((FOutput != null ? FOutput.length : 0) <= outputSize)
		{
			SBBufferUtils.sbMove(FOutput, 0, outputBuffer, outputOffset, (FOutput != null ? FOutput.length : 0));
			result.OutSize = (FOutput != null ? FOutput.length : 0);
			FBusy = false;
			result.Value = true;
		}
		else
			if (outputSize != 0) 
			throw new EElPublicKeyCryptoError("Output buffer is too small");
			else
				result.OutSize = (FOutput != null ? FOutput.length : 0);
    
    
		return result;
		
	}

	/**
	 * Follows the same wait, failure and copy rules as endDecrypt(byte[], int, int), for an
	 * asynchronous buffer detached signature.
	 */
	public final TElPublicKeyAsyncResult endSignDetached(byte[] outputBuffer, int outputOffset, int outputSize) {
		TElPublicKeyAsyncResult result = new TElPublicKeyAsyncResult();
		if (!FBusy) 
			throw new EElPublicKeyCryptoError("No async operation pending");
    
    
		if ((FOutputIsStream) || (FAsyncOperation != TSBPublicKeyOperation.pkoSignDetached))
			throw new EElPublicKeyCryptoError("Incorrect function call");
    
    
		while (true)
		{
			if (FAsyncOperationFinished) break;
			SBThreading.sleep(50);
		}
    
		result.Value = false;
    
    
		if (!FAsyncOperationSucceeded)
		{
			FBusy = false;
			if ((FAsyncOperationError == null) || (FAsyncOperationError.length() <= 0)) 
				throw new EElPublicKeyCryptoAsyncError("Async operation failed");
    
    
			throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
		}
    
    
		if ((FOutput != null ? FOutput.length : 0) <= outputSize)
		{
			SBBufferUtils.sbMove(FOutput, 0, outputBuffer, outputOffset, (FOutput != null ? FOutput.length : 0));
			result.OutSize = (FOutput != null ? FOutput.length : 0);
			FBusy = false;
			result.Value = true;
		}
		else
			if (outputSize != 0) 
			throw new EElPublicKeyCryptoError("Output buffer is too small");
			else
				result.OutSize = (FOutput != null ? FOutput.length : 0);
    
    
		return result;
		
	}

	/**
	 * Finishes an asynchronous buffer verification. VerificationResult in the returned object is
	 * filled only on the branch where the output fits; the size-query branch leaves it unset and
	 * FBusy still true.
	 */
	public final TElPublicKeyAsyncVerificationResult endVerify(byte[] outputBuffer, int outputOffset, int outputSize) {
		TElPublicKeyAsyncVerificationResult result = new TElPublicKeyAsyncVerificationResult();
		if (!FBusy) 
			throw new EElPublicKeyCryptoError("No async operation pending");
    
    
		if ((FOutputIsStream) || (FAsyncOperation != TSBPublicKeyOperation.pkoVerify))
			throw new EElPublicKeyCryptoError("Incorrect function call");
    
    
		while (true)
		{
			if (FAsyncOperationFinished) break;
			SBThreading.sleep(50);
		}
    
		result.Value = false;
    
    
		if (!FAsyncOperationSucceeded)
		{
			FBusy = false;
			if ((FAsyncOperationError == null) || (FAsyncOperationError.length() <= 0)) 
				throw new EElPublicKeyCryptoAsyncError("Async operation failed");
    
    
			throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
		}
    
    
		if ((FOutput != null ? FOutput.length : 0) <= outputSize)
		{
			SBBufferUtils.sbMove(FOutput, 0, outputBuffer, outputOffset, (FOutput != null ? FOutput.length : 0));
			result.OutSize = (FOutput != null ? FOutput.length : 0);
			result.VerificationResult = FVerificationResult;
			FBusy = false;
			result.Value = true;
		}
		else
			if (outputSize != 0) 
			throw new EElPublicKeyCryptoError("Output buffer is too small");
			else
				result.OutSize = (FOutput != null ? FOutput.length : 0);
    
    
		return result;
		
	}

	/**
	 * Synchronous decryption from a stream. It runs the same checks, then reads, decodes and
	 * decrypts through internalDecrypt. Unlike the streaming sign and verify paths, an inputSize
	 * of 0 is passed on as given and not widened.
	 */
	public final void decrypt(InputStream inputStream, OutputStream outputStream, int inputSize) {
		if (FBusy) 
			throw new EElPublicKeyCryptoError("Async operation pending");
    
		if (!getSupportsEncryption())
			throw new EElPublicKeyCryptoError("Unsupported operation");
    
		if ((FKeyMaterial == null) || !FKeyMaterial.getSecretKey())
			throw new EElPublicKeyCryptoError("Secret key not found");
    
		optionallyCheckKeyMaterialValidity();
    
		// The estimate is not kept; the call still stops the operation if the estimator throws.
		estimateOutputSize(null, 0, inputSize, TSBPublicKeyOperation.pkoDecrypt);
    
		internalDecrypt(inputStream, outputStream, inputSize);
	}

	/**
	 * Synchronous encryption from a stream. It requires the public key and buffers the whole input
	 * through internalEncrypt.
	 */
	public final void encrypt(InputStream inputStream, OutputStream outputStream, int inputSize) {
		if (FBusy) 
			throw new EElPublicKeyCryptoError("Async operation pending");
    
    
		if (!getSupportsEncryption())
			throw new EElPublicKeyCryptoError("Unsupported operation");
    
    
		if ((FKeyMaterial == null) || !FKeyMaterial.getPublicKey())
			throw new EElPublicKeyCryptoError("Public key not found");
    
    
		optionallyCheckKeyMaterialValidity();
    
    
		estimateOutputSize(null, 0, inputSize, TSBPublicKeyOperation.pkoEncrypt);
    
    
		internalEncrypt(inputStream, outputStream, inputSize);
		
	}

	/**
	 * Waits for an asynchronous stream decryption. The output has already gone to the stream, so
	 * this only reports failure and clears FBusy.
	 */
	public final void endDecrypt() {
		if (!FBusy) 
			throw new EElPublicKeyCryptoError("No async operation pending");
    
		// Stream-mode end methods require FOutputIsStream to be true, which is the reverse of the
		// buffer-mode check.
		if ((!FOutputIsStream) || (FAsyncOperation != TSBPublicKeyOperation.pkoDecrypt))
			throw new EElPublicKeyCryptoError("Incorrect function call");
    
		while (true)
		{
			if (FAsyncOperationFinished) break;
			SBThreading.sleep(50);
		}
    
		if (!FAsyncOperationSucceeded)
		{
			FBusy = false;
			if ((FAsyncOperationError == null) || (FAsyncOperationError.length() <= 0)) 
				throw new EElPublicKeyCryptoAsyncError("Async operation failed");
    
			throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
		}
    
		FBusy = false;
	}

	/**
	 * Stream-mode counterpart for encryption, with the same wait and failure handling as the
	 * parameterless endDecrypt.
	 */
	public final void endEncrypt() {
		if (!FBusy) 
			throw new EElPublicKeyCryptoError("No async operation pending");
    
    
		if ((!FOutputIsStream) || (FAsyncOperation != TSBPublicKeyOperation.pkoEncrypt))
			throw new EElPublicKeyCryptoError("Incorrect function call");
    
    
		while (true)
		{
			if (FAsyncOperationFinished) break;
			SBThreading.sleep(50);
		}
    
    
		if (!FAsyncOperationSucceeded)
		{
			FBusy = false;
			if ((FAsyncOperationError == null) || (FAsyncOperationError.length() <= 0)) 
				throw new EElPublicKeyCryptoAsyncError("Async operation failed");
    
    
			throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
		}
    
    
		FBusy = false;
		
	}

	/**
	 * Stream-mode counterpart for signing; the signature has already been written to the stream by
	 * the worker's run.
	 */
	public final void endSign() {
		if (!FBusy) 
			throw new EElPublicKeyCryptoError("No async operation pending");
    
    
		if ((!FOutputIsStream) || (FAsyncOperation != TSBPublicKeyOperation.pkoSign))
			throw new EElPublicKeyCryptoError("Incorrect function call");
    
    
		while (true)
		{
			if (FAsyncOperationFinished) break;
			SBThreading.sleep(50);
		}
    
    
		if (!FAsyncOperationSucceeded)
		{
			FBusy = false;
			if ((FAsyncOperationError == null) || (FAsyncOperationError.length() <= 0)) 
				throw new EElPublicKeyCryptoAsyncError("Async operation failed");
    
    
			throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
		}
    
    
		FBusy = false;
		
	}

	/**
	 * Stream-mode counterpart for detached signing.
	 */
	public final void endSignDetached() {
		if (!FBusy) 
			throw new EElPublicKeyCryptoError("No async operation pending");
    
    
		if ((!FOutputIsStream) || (FAsyncOperation != TSBPublicKeyOperation.pkoSignDetached))
			throw new EElPublicKeyCryptoError("Incorrect function call");
    
    
		while (true)
		{
			if (FAsyncOperationFinished) break;
			SBThreading.sleep(50);
		}
    
    
		if (!FAsyncOperationSucceeded)
		{
			FBusy = false;
			if ((FAsyncOperationError == null) || (FAsyncOperationError.length() <= 0)) 
				throw new EElPublicKeyCryptoAsyncError("Async operation failed");
    
    
			throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
		}
    
    
		FBusy = false;
		
	}

	/**
	 * Stream-mode counterpart for verification. It returns the result the worker produced, and the
	 * initial pkvrSuccess is never returned because failure throws.
	 */
	public final TSBPublicKeyVerificationResult endVerify() {
		TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
		if (!FBusy) 
			throw new EElPublicKeyCryptoError("No async operation pending");
    
    
		if ((!FOutputIsStream) || (FAsyncOperation != TSBPublicKeyOperation.pkoVerify))
			throw new EElPublicKeyCryptoError("Incorrect function call");
    
    
		while (true)
		{
			if (FAsyncOperationFinished) break;
			SBThreading.sleep(50);
		}
    
    
		if (!FAsyncOperationSucceeded)
		{
			FBusy = false;
			if ((FAsyncOperationError == null) || (FAsyncOperationError.length() <= 0)) 
				throw new EElPublicKeyCryptoAsyncError("Async operation failed");
    
    
			throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
		}
    
    
		result = FVerificationResult;
		FBusy = false;
		return result;
		
	}

	/**
	 * Decrypts a stream by buffering it. The whole input is read into memory and decoded into
	 * FInputSpool, the temporary copy is handed back, and the buffer path then runs with
	 * FOutputIsStream true so that output goes to the stream.
	 */
	public final void internalDecrypt(InputStream inputStream, OutputStream outputStream, int inputSize) {
		// The stream fields are set before any decoding, so they are already in place when the
		// hooks write output.
		FOutputStream = outputStream;
		FOutputIsStream = true;
    
    
		byte[] inData = SBUtils.streamToBuffer(inputStream, inputSize);
    
		decodeInput(inData, 0, (inData != null ? inData.length : 0));
    
    
		// SBUtils.releaseArray takes the array inside a one-element holder. inData is no longer
		// needed once decodeInput has copied or decoded it into FInputSpool.
		byte[][] wrappedArray = new byte[1][];
		ArrayHelper.fillEmpty(wrappedArray, 0);
		wrappedArray[0] = inData;
		SBUtils.releaseArray(wrappedArray);
    
		internalDecrypt();
		
	}

	/**
	 * Encryption counterpart of the streaming internalDecrypt, with the same buffer-then-run
	 * order.
	 */
	public final void internalEncrypt(InputStream inputStream, OutputStream outputStream, int inputSize) {
		FOutputStream = outputStream;
		FOutputIsStream = true;
    
		byte[] inData = SBUtils.streamToBuffer(inputStream, inputSize);
    
		decodeInput(inData, 0, (inData != null ? inData.length : 0));
    
		byte[][] wrappedArray = new byte[1][];
		ArrayHelper.fillEmpty(wrappedArray, 0);
		wrappedArray[0] = inData;
		SBUtils.releaseArray(wrappedArray);
    
		internalEncrypt();
	}

	/**
	 * Runs decryptInit, a single decryptUpdate over the whole spool, and decryptFinal, then
	 * appends the Base64 tail. FOutput starts empty, so output from an earlier run is not carried
	 * over.
	 */
	public final void internalDecrypt() {
		FOutput =  new byte[0];
		// The output encoder is initialized before decryptInit, so any bytes the hooks write are
		// encoded from a clean state.
		if (FOutputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64)
			SBEncoding.b64InitializeEncoding(FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
    
    
		decryptInit();
		// decryptFinal sits in finally, so the final step runs even when decryptUpdate throws. The
		// exception then propagates and flushBase64Output is skipped.
		try
		{
			decryptUpdate(FInputSpool, 0, (FInputSpool != null ? FInputSpool.length : 0));
		}
		finally
		{
			decryptFinal();
		}
    
    
		flushBase64Output();
		
	}

	/**
	 * Encryption counterpart of internalDecrypt(): Init, a single Update over the spool, Final in
	 * finally, then the Base64 tail.
	 */
	public final void internalEncrypt() {
		FOutput =  new byte[0];
		if (FOutputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64)
			SBEncoding.b64InitializeEncoding(FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
    
		encryptInit();
		try
		{
			encryptUpdate(FInputSpool, 0, (FInputSpool != null ? FInputSpool.length : 0));
		}
		finally
		{
			encryptFinal();
		}
    
		flushBase64Output();
	}

	// Appends the pending Base64 tail to FOutput and, for stream output, writes the whole result out.
	private void flushBase64Output() {
		// Nothing happens for binary output, because writeToOutput has already placed every byte
		// in FOutput or on the stream.
		if (FOutputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64)
		{
			// Marks where the encoded data ends, so that the tail goes after it. In stream mode
			// writeToOutput never appends to FOutput, so this offset is 0 there.
			int externallyEncodedSize = (FOutput != null ? FOutput.length : 0);
			{
				int tailSize = 0;

				byte[][] wrappedArray = new byte[1][];
				ArrayHelper.fillEmpty(wrappedArray, 0);
				wrappedArray[0] = FOutput;
				int[] wrappedArray1 = new int[1];
				int[] wrappedArray2 = new int[1];
				wrappedArray2[0] = 0;
				// the first call only reports the size of the remaining output
				SBEncoding.b64FinalizeEncoding(FOutB64Ctx, wrappedArray, externallyEncodedSize, wrappedArray2);
				FOutput = wrappedArray[0];
				tailSize = wrappedArray2[0];
				wrappedArray1[0] = tailSize;
				// Grows FOutput by exactly the reported tail length; for example, 344 encoded
				// bytes plus a 4-byte tail gives 348.
				FOutput = (byte[]) ArrayHelper.setLength(FOutput, new byte[externallyEncodedSize + tailSize], false, true);
				wrappedArray[0] = FOutput;
				// The second call writes the tail at offset externallyEncodedSize, using the tail
				// length from the first call as its size.
				SBEncoding.b64FinalizeEncoding(FOutB64Ctx, wrappedArray, externallyEncodedSize, wrappedArray1);
				FOutput = wrappedArray[0];
			}
			// In stream mode FOutput holds only the tail at this point; it is written to the
			// stream and then emptied.
			if (FOutputIsStream)
			{
				SBStreams.streamWrite(FOutputStream, FOutput, 0, (FOutput != null ? FOutput.length : 0));
				FOutput =  new byte[0];
			}
		}
	}

	/**
	 * Synchronous signing between buffers. The input is always decoded according to
	 * FInputEncoding, the estimate uses pkoSign, and it follows the same size-query and copy rules
	 * as the buffer form of decrypt.
	 */
	public final int sign(byte[] inputBuffer, int inputOffset, int inputSize, byte[] outputBuffer, int outputOffset, int outputSize) {
		int result = 0;
		int realSize = 0;

    
		if (FBusy) 
			throw new EElPublicKeyCryptoError("Async operation pending");
    
    
		if (!getSupportsSigning())
			throw new EElPublicKeyCryptoError("Unsupported operation");
    
    
		if ((FKeyMaterial == null) || !FKeyMaterial.getSecretKey())
			throw new EElPublicKeyCryptoError("Secret key not found");
    
    
		optionallyCheckKeyMaterialValidity();
    
    
		decodeInput(inputBuffer, inputOffset, inputSize);
    
    
		result = estimateOutputSize(FInputSpool, 0, (FInputSpool != null ? FInputSpool.length : 0), TSBPublicKeyOperation.pkoSign);
    
    
		if (FOutputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64)
			result = (result + 2) / 3 << 2;
    
    
		if (outputSize >= result)
		{
			FOutputIsStream = false;
			internalSign();
			realSize = FOutput != null ? FOutput.length : 0;
			if (realSize > outputSize)
				throw new EElPublicKeyCryptoError("Internal error");
    
    
			SBBufferUtils.sbMove(FOutput, 0, outputBuffer, outputOffset, realSize);
			result = realSize;
		}
		else
		{
			if (outputSize != 0) 
				throw new EElPublicKeyCryptoError("Output buffer is too small");
    
    
			return result;
		}
    
    
		return result;
		
	}

	/**
	 * Synchronous detached signing between buffers. It follows the same size-query and copy rules
	 * as sign, with signInit(true) used through internalSignDetached.
	 */
	public final int signDetached(byte[] inputBuffer, int inputOffset, int inputSize, byte[] outputBuffer, int outputOffset, int outputSize) {
		int result = 0;
		int realSize = 0;

    
		if (FBusy) 
			throw new EElPublicKeyCryptoError("Async operation pending");
    
    
		if (!getSupportsSigning())
			throw new EElPublicKeyCryptoError("Unsupported operation");
    
    
		if ((FKeyMaterial == null) || !FKeyMaterial.getSecretKey())
			throw new EElPublicKeyCryptoError("Secret key not found");
    
    
		optionallyCheckKeyMaterialValidity();
    
    
		// With FInputIsHash set, the input is copied raw as the value to sign and Base64 decoding
		// is skipped.
		if (!FInputIsHash)
			decodeInput(inputBuffer, inputOffset, inputSize);
    
		else
		{
			FInputSpool = (byte[]) ArrayHelper.setLength(FInputSpool, new byte[inputSize], false, true);
			SBBufferUtils.sbMove(inputBuffer, inputOffset, FInputSpool, 0, inputSize);
		}
    
		result = estimateOutputSize(FInputSpool, 0, (FInputSpool != null ? FInputSpool.length : 0), TSBPublicKeyOperation.pkoSignDetached);
    
    
		if (FOutputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64)
			result = (result + 2) / 3 << 2;
    
    
		if (outputSize >= result)
		{
			FOutputIsStream = false;
			internalSignDetached();
			realSize = FOutput != null ? FOutput.length : 0;
			if (realSize > outputSize)
				throw new EElPublicKeyCryptoError("Internal error");
    
    
			SBBufferUtils.sbMove(FOutput, 0, outputBuffer, outputOffset, realSize);
			result = realSize;
		}
		else
		{
			if (outputSize != 0) 
				throw new EElPublicKeyCryptoError("Output buffer is too small");
    
    
			return result;
		}
    
    
		return result;
		
	}

	/**
	 * Synchronous signing from a stream. It makes no estimate of its own; internalSign does that.
	 */
	public final void sign(InputStream inputStream, OutputStream outputStream, int inputSize) {
		if (FBusy) 
			throw new EElPublicKeyCryptoError("Async operation pending");
    
    
		if (!getSupportsSigning())
			throw new EElPublicKeyCryptoError("Unsupported operation");
    
    
		if ((FKeyMaterial == null) || !FKeyMaterial.getSecretKey())
			throw new EElPublicKeyCryptoError("Secret key not found");
    
    
		optionallyCheckKeyMaterialValidity();
    
    
		internalSign(inputStream, outputStream, inputSize);
		
	}

	/**
	 * Buffer signing core: signInit(false), a single signUpdate over the spool, signFinal in
	 * finally, then the Base64 tail.
	 */
	public final void internalSign() {
		FOutput =  new byte[0];
		if (FOutputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64)
			SBEncoding.b64InitializeEncoding(FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
    
		signInit(false);
		try
		{
			signUpdate(FInputSpool, 0, (FInputSpool != null ? FInputSpool.length : 0));
		}
		finally
		{
			signFinal();
		}
    
		flushBase64Output();
	}

	/**
	 * Signs a stream chunk by chunk. Each read of up to SB_PKC_BUFFER_SIZE bytes goes to
	 * signUpdate, Base64-decoded first when the input encoding is pkeBase64, and leftover Base64
	 * is flushed after the loop. signFinal and the output tail are handled in finally.
	 */
	public final void internalSign(InputStream inputStream, OutputStream outputStream, int inputSize) {
		int cntSize;

		byte[] buf = new byte[0];

		// An inputSize of 0 means reading until the stream reports end with -1.
		if (inputSize == 0)
			inputSize = Integer.MAX_VALUE;
    
    
		// The estimate uses the widened size, and its result is not kept.
		estimateOutputSize(null, 0, inputSize, TSBPublicKeyOperation.pkoSign);
    
    
		FOutputStream = outputStream;
		FOutputIsStream = true;
    
		// The decoder is initialized once, so partial Base64 groups left at the end of one chunk
		// carry into the next.
		if (FInputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64)
			SBEncoding.b64InitializeDecoding(FInB64Ctx);
    
    
		if (FOutputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64)
			SBEncoding.b64InitializeEncoding(FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
    
    
		signInit(false);
		// Each read asks for the smaller of the buffer length and the remaining count; with 10
		// bytes left and a larger buffer, at most 10 are read.
		buf = (byte[])ArrayHelper.setLength(buf, new byte[SBPublicKeyCrypto.SB_PKC_BUFFER_SIZE], false, true);
		try
		{
			while (inputSize > 0)
			{
				cntSize = SBStreams.streamReadAvailable(inputStream, buf, 0, (int)SBUtils.min((long)(buf != null ? buf.length : 0), (long)(inputSize)));
				// A return of -1 from the reader ends the loop even if the expected count has not
				// been reached.
				if (cntSize == -1) 
					break;
				if (FInputEncoding != TSBPublicKeyCryptoEncoding.pkeBase64)
					signUpdate(buf, 0, cntSize);
				else
				{
					byte[][] wrappedArray = new byte[1][];
					ArrayHelper.fillEmpty(wrappedArray, 0);
					wrappedArray[0] = FInputSpool;
					int[] wrappedArray1 = new int[1];
					int[] wrappedArray2 = new int[1];
					wrappedArray2[0] = 0;
					// Size query with an empty target: it reports how many decoded bytes this
					// chunk yields, so the spool can be sized before the real decode.
					SBEncoding.b64Decode(FInB64Ctx, buf, 0, cntSize, wrappedArray, 0, wrappedArray2);
					FInputSpool = wrappedArray[0];
					wrappedArray1[0] = wrappedArray2[0];
					FInputSpool = (byte[]) ArrayHelper.setLength(FInputSpool, new byte[wrappedArray1[0]], false, true);
					wrappedArray[0] = FInputSpool;
					boolean wrappedBool = SBEncoding.b64Decode(FInB64Ctx, buf, 0, cntSize, wrappedArray, 0, wrappedArray1);
					FInputSpool = wrappedArray[0];
					if (!wrappedBool) 
						throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
    
    
					signUpdate(FInputSpool, 0, wrappedArray1[0]);
				}
				// Counts raw bytes read, not decoded ones, so with Base64 input inputSize tracks
				// the encoded length.
				inputSize -= cntSize;
			}
			// For binary input this return still passes through finally, which runs signFinal and
			// writes the output tail.
			if (FInputEncoding != TSBPublicKeyCryptoEncoding.pkeBase64) 
				return;
    
    
			{
				byte[][] wrappedArray = new byte[1][];
				ArrayHelper.fillEmpty(wrappedArray, 0);
				wrappedArray[0] = FInputSpool;
				int[] wrappedArray1 = new int[1];
				int[] wrappedArray2 = new int[1];
				wrappedArray2[0] = 0;
				// Flushes bytes still held in the decoder after the last chunk, using the same
				// size-query-then-decode pattern.
				SBEncoding.b64FinalizeDecoding(FInB64Ctx, wrappedArray, 0, wrappedArray2);
				FInputSpool = wrappedArray[0];
				wrappedArray1[0] = wrappedArray2[0];
				FInputSpool = (byte[]) ArrayHelper.setLength(FInputSpool, new byte[wrappedArray1[0]], false, true);
				wrappedArray[0] = FInputSpool;
				boolean wrappedBool = SBEncoding.b64FinalizeDecoding(FInB64Ctx, wrappedArray, 0, wrappedArray1);
				FInputSpool = wrappedArray[0];
				if (!wrappedBool) 
					throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
    
    
				// A zero-length remainder needs no extra update; the return still runs finally.
				if (wrappedArray1[0] <= 0) 
					return;
    
    
				signUpdate(FInputSpool, 0, wrappedArray1[0]);
			}
		}
		finally
		{
			// signFinal runs on every exit from the try, including exceptions and the early
			// returns above.
			signFinal();
			byte[][] wrappedArray = new byte[1][];
			ArrayHelper.fillEmpty(wrappedArray, 0);
			wrappedArray[0] = buf;
			SBUtils.releaseArray(wrappedArray);
			// Unlike flushBase64Output, this tail is written straight to the stream, using the
			// length reported by the second finalize call, and FOutput only serves as scratch
			// space.
			if (FOutputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64)
			{
				int tailSize = 0;

				byte[][] wrappedArray1 = new byte[1][];
				ArrayHelper.fillEmpty(wrappedArray1, 0);
				wrappedArray1[0] = FOutput;
				int[] wrappedArray2 = new int[1];
				wrappedArray2[0] = 0;
				SBEncoding.b64FinalizeEncoding(FOutB64Ctx, wrappedArray1, 0, wrappedArray2);
				FOutput = wrappedArray1[0];
				tailSize = wrappedArray2[0];
				FOutput = (byte[]) ArrayHelper.setLength(FOutput, new byte[tailSize], false, true);
				if (tailSize > 0)
				{
					FOutput = (byte[]) ArrayHelper.setLength(FOutput, new byte[tailSize], false, true);
					wrappedArray1[0] = FOutput;
					SBEncoding.b64FinalizeEncoding(FOutB64Ctx, wrappedArray1, 0, wrappedArray2);
					FOutput = wrappedArray1[0];
					SBStreams.streamWrite(FOutputStream, FOutput, 0, wrappedArray2[0]);
				}
			}
		}
		
	}

	/**
	 * Synchronous detached signing from a stream through internalSignDetached.
	 */
	public final void signDetached(InputStream inputStream, OutputStream outputStream, int inputSize) {
		if (FBusy) 
			throw new EElPublicKeyCryptoError("Async operation pending");
    
    
		if (!getSupportsSigning())
			throw new EElPublicKeyCryptoError("Unsupported operation");
    
    
		if ((FKeyMaterial == null) || !FKeyMaterial.getSecretKey())
			throw new EElPublicKeyCryptoError("Secret key not found");
    
    
		optionallyCheckKeyMaterialValidity();
    
    
		internalSignDetached(inputStream, outputStream, inputSize);
		
	}

	/**
	 * Buffer core for detached signing: signInit(true), a single signUpdate over the spool,
	 * signFinal in finally, then the Base64 tail.
	 */
	public final void internalSignDetached() {
		FOutput =  new byte[0];
		if (FOutputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64)
			SBEncoding.b64InitializeEncoding(FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
    
		signInit(true);
		try
		{
			signUpdate(FInputSpool, 0, (FInputSpool != null ? FInputSpool.length : 0));
		}
		finally
		{
			signFinal();
		}
    
		flushBase64Output();
	}

	/**
	 * Follows the same chunked flow as the streaming internalSign, but with signInit(true). When
	 * FInputIsHash is set, Base64 input decoding is turned off and each chunk goes to signUpdate
	 * raw.
	 */
	public final void internalSignDetached(InputStream inputStream, OutputStream outputStream, int inputSize) {
		int cntSize;

		byte[] buf = new byte[0];

		if (inputSize == 0)
			inputSize = Integer.MAX_VALUE;
    
    
		estimateOutputSize(null, 0, inputSize, TSBPublicKeyOperation.pkoSignDetached);
    
    
		FOutputStream = outputStream;
		FOutputIsStream = true;
    
		if (!FInputIsHash && (FInputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64))
			SBEncoding.b64InitializeDecoding(FInB64Ctx);
    
    
		// FOutput is emptied here; the tail code in finally later uses it as scratch space.
		FOutput =  new byte[0];
		if (FOutputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64)
			SBEncoding.b64InitializeEncoding(FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
    
    
		signInit(true);
		buf = (byte[])ArrayHelper.setLength(buf, new byte[SBPublicKeyCrypto.SB_PKC_BUFFER_SIZE], false, true);
		try
		{
			while (inputSize > 0)
			{
				cntSize = SBStreams.streamReadAvailable(inputStream, buf, 0, (int)SBUtils.min((long)(buf != null ? buf.length : 0), (long)(inputSize)));
				if (cntSize == -1) 
					break;
    
    
				if (!FInputIsHash && (FInputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64))
				{
					byte[][] wrappedArray = new byte[1][];
					ArrayHelper.fillEmpty(wrappedArray, 0);
					wrappedArray[0] = FInputSpool;
					int[] wrappedArray1 = new int[1];
					int[] wrappedArray2 = new int[1];
					wrappedArray2[0] = 0;
					SBEncoding.b64Decode(FInB64Ctx, buf, 0, cntSize, wrappedArray, 0, wrappedArray2);
					FInputSpool = wrappedArray[0];
					wrappedArray1[0] = wrappedArray2[0];
					FInputSpool = (byte[]) ArrayHelper.setLength(FInputSpool, new byte[wrappedArray1[0]], false, true);
					wrappedArray[0] = FInputSpool;
					boolean wrappedBool = SBEncoding.b64Decode(FInB64Ctx, buf, 0, cntSize, wrappedArray, 0, wrappedArray1);
					FInputSpool = wrappedArray[0];
					if (!wrappedBool) 
						throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
    
    
					signUpdate(FInputSpool, 0, wrappedArray1[0]);
				}
				else
					signUpdate(buf, 0, cntSize);
    
				inputSize -= cntSize;
			}
			// Early return for raw or hashed input; the finally block still runs signFinal and
			// writes the tail.
			if (FInputIsHash || (FInputEncoding != TSBPublicKeyCryptoEncoding.pkeBase64)) 
				return;
    
    
			{
				byte[][] wrappedArray = new byte[1][];
				ArrayHelper.fillEmpty(wrappedArray, 0);
				wrappedArray[0] = FInputSpool;
				int[] wrappedArray1 = new int[1];
				int[] wrappedArray2 = new int[1];
				wrappedArray2[0] = 0;
				SBEncoding.b64FinalizeDecoding(FInB64Ctx, wrappedArray, 0, wrappedArray2);
				FInputSpool = wrappedArray[0];
				wrappedArray1[0] = wrappedArray2[0];
				FInputSpool = (byte[]) ArrayHelper.setLength(FInputSpool, new byte[wrappedArray1[0]], false, true);
				wrappedArray[0] = FInputSpool;
				boolean wrappedBool = SBEncoding.b64FinalizeDecoding(FInB64Ctx, wrappedArray, 0, wrappedArray1);
				FInputSpool = wrappedArray[0];
				if (!wrappedBool) 
					throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
    
    
				if (wrappedArray1[0] <= 0) 
					return;
    
    
				signUpdate(FInputSpool, 0, wrappedArray1[0]);
			}
		}
		finally
		{
			signFinal();
			byte[][] wrappedArray = new byte[1][];
			ArrayHelper.fillEmpty(wrappedArray, 0);
			wrappedArray[0] = buf;
			SBUtils.releaseArray(wrappedArray);
			if (FOutputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64)
			{
				int externallyEncodedSize;

				byte[][] wrappedArray1 = new byte[1][];
				ArrayHelper.fillEmpty(wrappedArray1, 0);
				wrappedArray1[0] = FOutput;
				int[] wrappedArray2 = new int[1];
				wrappedArray2[0] = 0;
				SBEncoding.b64FinalizeEncoding(FOutB64Ctx, wrappedArray1, 0, wrappedArray2);
				FOutput = wrappedArray1[0];
				externallyEncodedSize = wrappedArray2[0];
				// Only a nonzero tail is encoded and written to the stream.
				if (externallyEncodedSize > 0)
				{
					FOutput = (byte[]) ArrayHelper.setLength(FOutput, new byte[externallyEncodedSize], false, true);
					wrappedArray1[0] = FOutput;
					SBEncoding.b64FinalizeEncoding(FOutB64Ctx, wrappedArray1, 0, wrappedArray2);
					FOutput = wrappedArray1[0];
					SBStreams.streamWrite(FOutputStream, FOutput, 0, wrappedArray2[0]);
				}
			}
		}
		
	}

	/**
	 * Synchronous detached verification from buffers. The signature is decoded and given to
	 * verifyInit, where an EElCryptoProviderInvalidSignatureError becomes pkvrInvalidSignature
	 * instead of an exception. The data is then copied raw into FInputSpool and verified by
	 * internalVerifyDetached.
	 */
	public final TSBPublicKeyVerificationResult verifyDetached(byte[] inputBuffer, int inputOffset, int inputSize, byte[] signatureBuffer, int signatureOffset, int signatureSize) {
		TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;

    
		if (FBusy) 
			throw new EElPublicKeyCryptoError("Async operation pending");
    
    
		if (!getSupportsSigning())
			throw new EElPublicKeyCryptoError("Unsupported operation");
    
    
		if ((FKeyMaterial == null) || !FKeyMaterial.getPublicKey())
			throw new EElPublicKeyCryptoError("Public key not found");
    
    
		optionallyCheckKeyMaterialValidity();
    
    
		// The signature is decoded according to FInputEncoding and overwrites FInputSpool.
		decodeInput(signatureBuffer, signatureOffset, signatureSize);
    
    
		try
		{
			verifyInit(true, FInputSpool, 0, (FInputSpool != null ? FInputSpool.length : 0));
		}
		catch (EElCryptoProviderInvalidSignatureError __exception)
		{
			// This return happens before any Update or Final call, so verifyFinal is not run for a
			// rejected signature.
			return TSBPublicKeyVerificationResult.pkvrInvalidSignature;
		}
		catch (Exception __exception){ throw __exception; }
    
    
		// The data is copied without any Base64 decoding, whatever FInputEncoding or FInputIsHash
		// is set to.
		FInputSpool = (byte[]) ArrayHelper.setLength(FInputSpool, new byte[inputSize], false, true);
		SBBufferUtils.sbMove(inputBuffer, inputOffset, FInputSpool, 0, inputSize);
		result = internalVerifyDetached();
		return result;
		
	}

	/**
	 * Synchronous detached verification from two streams through internalVerifyDetached.
	 */
	public final TSBPublicKeyVerificationResult verifyDetached(InputStream inputStream, InputStream signatureStream, int inputSize, int signatureSize) {
		TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;

    
		if (FBusy) 
			throw new EElPublicKeyCryptoError("Async operation pending");
    
    
		if (!getSupportsSigning())
			throw new EElPublicKeyCryptoError("Unsupported operation");
    
    
		if ((FKeyMaterial == null) || !FKeyMaterial.getPublicKey())
			throw new EElPublicKeyCryptoError("Public key not found");
    
    
		optionallyCheckKeyMaterialValidity();
    
    
		result = internalVerifyDetached(inputStream, signatureStream, inputSize, signatureSize);
		return result;
		
	}

	/**
	 * Unlike the other end methods it does not test FOutputIsStream, so it finishes both the
	 * buffer and the stream forms of beginVerifyDetached.
	 */
	public final TSBPublicKeyVerificationResult endVerifyDetached() {
		TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
		if (!FBusy) 
			throw new EElPublicKeyCryptoError("No async operation pending");
    
		if (FAsyncOperation != TSBPublicKeyOperation.pkoVerifyDetached)
			throw new EElPublicKeyCryptoError("Incorrect function call");
    
		while (true)
		{
			if (FAsyncOperationFinished) break;
			SBThreading.sleep(50);
		}
    
		if (!FAsyncOperationSucceeded)
		{
			FBusy = false;
			if ((FAsyncOperationError == null) || (FAsyncOperationError.length() <= 0)) 
				throw new EElPublicKeyCryptoAsyncError("Async operation failed");
    
			throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
		}
    
		result = FVerificationResult;
		FBusy = false;
		return result;
	}

	/**
	 * Reads the whole signature into memory first (a size of 0 means up to Integer.MAX_VALUE),
	 * decodes it into FInputSpool and gives it to verifyInit. The data is then streamed in chunks
	 * to verifyUpdate unchanged. verifyFinal runs on both the error path and the normal path, but
	 * its value becomes the result only on the normal path.
	 */
	public final TSBPublicKeyVerificationResult internalVerifyDetached(InputStream inputStream, InputStream signatureStream, int inputSize, int signatureSize) {
		TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;

		byte[] sigBuf;

		byte[] buf;

		if (inputSize == 0)
			inputSize = Integer.MAX_VALUE;
    
    
		sigBuf = SBUtils.streamToBuffer(signatureStream, (signatureSize == 0) ? Integer.MAX_VALUE : signatureSize);
    
		// The signature is decoded according to FInputEncoding, regardless of FInputIsHash.
		decodeInput(sigBuf, 0, (sigBuf != null ? sigBuf.length : 0));
    
    
		if (!FInputIsHash && (FInputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64))
			SBEncoding.b64InitializeDecoding(FInB64Ctx);
    
    
		// This verifyInit call is not wrapped in a catch, so an invalid-signature error from it
		// propagates, unlike in the buffer form of verifyDetached.
		verifyInit(true, FInputSpool, 0, (FInputSpool != null ? FInputSpool.length : 0));
		// The chunk buffer is made from sigBuf through setLength once the signature has been
		// decoded into FInputSpool, so the raw signature array is no longer needed.
		buf = (byte[]) ArrayHelper.setLength(sigBuf, new byte[SBPublicKeyCrypto.SB_PKC_BUFFER_SIZE], false, true);
		try
		{
			// Each pass reads at most the buffer length or the remaining count, and stops on -1.
			while (inputSize > 0)
			{
				int cntSize = SBStreams.streamReadAvailable(inputStream, buf, 0, (int)SBUtils.min((long)(buf != null ? buf.length : 0), (long)(inputSize)));
				if (cntSize == -1)
					break;
				verifyUpdate(buf, 0, cntSize);
				inputSize -= cntSize;
			}
		}
		catch (Throwable __exception)
		{
			// On any error verifyFinal runs to end the verify sequence, the buffer is handed back,
			// and the original exception is rethrown.
			verifyFinal();
			byte[][] wrappedArray = new byte[1][];
			ArrayHelper.fillEmpty(wrappedArray, 0);
			wrappedArray[0] = buf;
			SBUtils.releaseArray(wrappedArray);
			throw __exception;
		}
		result = verifyFinal();
		byte[][] wrappedArray = new byte[1][];
		ArrayHelper.fillEmpty(wrappedArray, 0);
		wrappedArray[0] = buf;
		SBUtils.releaseArray(wrappedArray);
    
    
		return result;
		
	}

	/**
	 * Synchronous non-detached verification from a stream. Any output the hooks write goes to
	 * outputStream, and the return value is verifyFinal's result.
	 */
	public final TSBPublicKeyVerificationResult verify(InputStream inputStream, OutputStream outputStream, int inputSize) {
		TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
		if (FBusy) 
			throw new EElPublicKeyCryptoError("Async operation pending");
    
    
		if (!getSupportsSigning())
			throw new EElPublicKeyCryptoError("Unsupported operation");
    
    
		if ((FKeyMaterial == null) || !FKeyMaterial.getPublicKey())
			throw new EElPublicKeyCryptoError("Public key not found");
    
    
		optionallyCheckKeyMaterialValidity();
    
    
		result = internalVerify(inputStream, outputStream, inputSize);
		return result;
		
	}

	/**
	 * Synchronous non-detached verification between buffers. Size handling follows the other
	 * buffer methods, except that in the size-query case it returns Value pkvrFailure with OutSize
	 * set to the estimate instead of running the verification.
	 */
	public final TElPublicKeySyncVerificationResult verify(byte[] inputBuffer, int inputOffset, int inputSize, byte[] outputBuffer, int outputOffset, int outputSize) {
		TElPublicKeySyncVerificationResult syncResult = new TElPublicKeySyncVerificationResult();

		int realSize = 0;

    
		if (FBusy) 
			throw new EElPublicKeyCryptoError("Async operation pending");
    
    
		if (!getSupportsSigning())
			throw new EElPublicKeyCryptoError("Unsupported operation");
    
    
		if ((FKeyMaterial == null) || !FKeyMaterial.getPublicKey())
			throw new EElPublicKeyCryptoError("Public key not found");
    
    
		optionallyCheckKeyMaterialValidity();
    
    
		decodeInput(inputBuffer, inputOffset, inputSize);
    
    
		realSize = estimateOutputSize(FInputSpool, 0, (FInputSpool != null ? FInputSpool.length : 0), TSBPublicKeyOperation.pkoSignDetached);
    
    
		if (FOutputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64)
			realSize = (realSize + 2) / 3 << 2;
    
    
		if (outputSize >= realSize)
		{
			FOutputIsStream = false;
			// Output written by the verify hooks is collected in FOutput by internalVerify and
			// copied after the length check.
			syncResult.Value = internalVerify();
			realSize = FOutput != null ? FOutput.length : 0;
			if (realSize > outputSize)
				throw new EElPublicKeyCryptoError("Internal error");
    
    
			syncResult.OutSize = realSize;
			SBBufferUtils.sbMove(FOutput, 0, outputBuffer, outputOffset, realSize);
		}
		else
		{
			if (outputSize != 0) 
				throw new EElPublicKeyCryptoError("Output buffer is too small");
    
    
			syncResult.OutSize = realSize;
			syncResult.Value = TSBPublicKeyVerificationResult.pkvrFailure;
		}
    
		return syncResult;
		
	}

	/**
	 * Runs verifyInit without a separate signature, a single verifyUpdate over FInputSpool and
	 * verifyFinal, then the Base64 tail. An invalid-signature error from verifyInit returns
	 * pkvrInvalidSignature at once, with no Final call and no tail.
	 */
	public final TSBPublicKeyVerificationResult internalVerify() {
		TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
		FOutput =  new byte[0];
		if (FOutputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64)
			SBEncoding.b64InitializeEncoding(FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
    
		try
		{
			verifyInit(false, null, 0, 0);
		}
		catch (EElCryptoProviderInvalidSignatureError __exception)
		{
			return TSBPublicKeyVerificationResult.pkvrInvalidSignature;
		}
    
		try
		{
			verifyUpdate(FInputSpool, 0, (FInputSpool != null ? FInputSpool.length : 0));
		}
		catch (Throwable __exception)
		{
			// verifyFinal is called before rethrowing, and its result is dropped in that case.
			verifyFinal();
			throw __exception;
		}
		result = verifyFinal();
    
		flushBase64Output();
		return result;
	}

	/**
	 * Streaming verification. Chunks are read and, for pkeBase64 input, decoded in the same way as
	 * in the streaming internalSign; verifyFinal and the output tail run in finally.
	 */
	public final TSBPublicKeyVerificationResult internalVerify(InputStream inputStream, OutputStream outputStream, int inputSize) {
		TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;

		int cntSize = 0;

		byte[] buf = new byte[0];

		// A size of 0 means reading until -1, as in the streaming sign paths.
		if (inputSize == 0)
			inputSize = Integer.MAX_VALUE;
    
    
		FOutputStream = outputStream;
		FOutputIsStream = true;
    
		if (FInputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64)
			SBEncoding.b64InitializeDecoding(FInB64Ctx);
    
    
		if (FOutputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64)
			SBEncoding.b64InitializeEncoding(FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
    
    
		// verifyInit is called outside the try, so if it throws, neither verifyFinal nor the tail
		// code runs.
		verifyInit(false, null, 0, 0);
		buf = (byte[])ArrayHelper.setLength(buf, new byte[SBPublicKeyCrypto.SB_PKC_BUFFER_SIZE], false, true);
		try
		{
			while (inputSize > 0)
			{
				cntSize = SBStreams.streamReadAvailable(inputStream, buf, 0, (int)SBUtils.min((long)(buf != null ? buf.length : 0), (long)(inputSize)));
				if (cntSize == -1) 
					break;
				if (FInputEncoding != TSBPublicKeyCryptoEncoding.pkeBase64)
					verifyUpdate(buf, 0, cntSize);
				else
				{
					byte[][] wrappedArray = new byte[1][];
					ArrayHelper.fillEmpty(wrappedArray, 0);
					wrappedArray[0] = FInputSpool;
					int[] wrappedArray1 = new int[1];
					int[] wrappedArray2 = new int[1];
					wrappedArray2[0] = 0;
					SBEncoding.b64Decode(FInB64Ctx, buf, 0, cntSize, wrappedArray, 0, wrappedArray2);
					FInputSpool = wrappedArray[0];
					wrappedArray1[0] = wrappedArray2[0];
					FInputSpool = (byte[]) ArrayHelper.setLength(FInputSpool, new byte[wrappedArray1[0]], false, true);
					wrappedArray[0] = FInputSpool;
					boolean wrappedBool = SBEncoding.b64Decode(FInB64Ctx, buf, 0, cntSize, wrappedArray, 0, wrappedArray1);
					FInputSpool = wrappedArray[0];
					if (!wrappedBool) 
						throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
    
    
					verifyUpdate(FInputSpool, 0, wrappedArray1[0]);
				}
				inputSize -= cntSize;
			}
			// The remaining Base64 input is flushed into one last verifyUpdate, and only when it
			// is nonzero.
			if (FInputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64) 
			{
				byte[][] wrappedArray = new byte[1][];
				ArrayHelper.fillEmpty(wrappedArray, 0);
				wrappedArray[0] = FInputSpool;
				int[] wrappedArray1 = new int[1];
				int[] wrappedArray2 = new int[1];
				wrappedArray2[0] = 0;
				SBEncoding.b64FinalizeDecoding(FInB64Ctx, wrappedArray, 0, wrappedArray2);
				FInputSpool = wrappedArray[0];
				wrappedArray1[0] = wrappedArray2[0];
				FInputSpool = (byte[]) ArrayHelper.setLength(FInputSpool, new byte[wrappedArray1[0]], false, true);
				wrappedArray[0] = FInputSpool;
				boolean wrappedBool = SBEncoding.b64FinalizeDecoding(FInB64Ctx, wrappedArray, 0, wrappedArray1);
				FInputSpool = wrappedArray[0];
				if (!wrappedBool) 
					throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
    
    
				if (wrappedArray1[0] > 0) 
					verifyUpdate(FInputSpool, 0, wrappedArray1[0]);
			}
		}
		finally
		{
			// The result comes from verifyFinal in finally. If the try threw, that exception still
			// propagates after the cleanup, unless verifyFinal itself throws and replaces it.
			result = verifyFinal();
			byte[][] wrappedArray = new byte[1][];
			ArrayHelper.fillEmpty(wrappedArray, 0);
			wrappedArray[0] = buf;
			SBUtils.releaseArray(wrappedArray);
			if (FOutputEncoding == TSBPublicKeyCryptoEncoding.pkeBase64) 
			{
				int tailSize = 0;

				byte[][] wrappedArray1 = new byte[1][];
				ArrayHelper.fillEmpty(wrappedArray1, 0);
				wrappedArray1[0] = FOutput;
				int[] wrappedArray2 = new int[1];
				wrappedArray2[0] = 0;
				SBEncoding.b64FinalizeEncoding(FOutB64Ctx, wrappedArray1, 0, wrappedArray2);
				FOutput = wrappedArray1[0];
				tailSize = wrappedArray2[0];
				if (tailSize > 0)
				{
					FOutput = (byte[]) ArrayHelper.setLength(FOutput, new byte[tailSize], false, true);
					wrappedArray1[0] = FOutput;
					SBEncoding.b64FinalizeEncoding(FOutB64Ctx, wrappedArray1, 0, wrappedArray2);
					FOutput = wrappedArray1[0];
					SBStreams.streamWrite(FOutputStream, FOutput, 0, wrappedArray2[0]);
				}
			}
		}
		return result;
		
	}

	/**
	 * Feeds the whole spool to verifyUpdate and returns verifyFinal's result. The caller must
	 * already have called verifyInit with the signature and filled FInputSpool with the data.
	 */
	public final TSBPublicKeyVerificationResult internalVerifyDetached() {
		TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
		try
		{
			verifyUpdate(FInputSpool, 0, (FInputSpool != null ? FInputSpool.length : 0));
		}
		catch (Throwable __exception)
		{
			verifyFinal();
			throw __exception;
		}
		result = verifyFinal();
		return result;
		
	}

	// Maps a public key operation to the crypto provider's operation type code.
	public static final int convertOpType(PublicKeyCryptoGetSuitableCryptoProviderNestedVars __vars, TSBPublicKeyOperation op) {
		int result;
    
		// Ordinals 0 through 5 map to 1 through 6 and ordinal 6 maps to 9; any other ordinal
		// leaves the result at 0.
		result = 0;
    
		switch (op.fpcOrdinal())
		{
			case 0:
				result = 1; break;
			case 1:
				result = 2; break;
			case 2:
				result = 3; break;
			case 3:
				result = 4; break;
			case 4:
				result = 5; break;
			case 5:
				result = 6; break;
			case 6:
				result = 9; break;
		}
		return result;
		
	}

	/**
	 * Throws instead of returning false, so unless it is overridden every sign, verify and
	 * detached call fails with 'Unsupported operation' at its first check.
	 */
	public boolean getSupportsSigning() {

		

		throw new EElPublicKeyCryptoError("Unsupported operation");
		

		
	}

	/**
	 * Throws instead of returning false, so unless it is overridden every encrypt and decrypt call
	 * fails at its first check.
	 */
	public boolean getSupportsEncryption() {

		

		throw new EElPublicKeyCryptoError("Unsupported operation");
		

		
	}

	/**
	 * Clears the output target and hands FContext back to its provider. releaseCryptoContext
	 * receives a one-element array whose contents are read back into FContext. FBusy, the key and
	 * the encodings are left unchanged.
	 */
	public void reset() {
		FOutput =  new byte[0];
		FOutputStream = null;
		FOutputIsStream = false;
		if (FContext != null && FContext.getCryptoProvider() != null)
		{
			TElCustomCryptoContext[] contexts = {FContext};
			FContext.getCryptoProvider().releaseCryptoContext(contexts);
			FContext = contexts[0];
		}
		
	}

	/**
	 * Every buffer operation uses this estimate to size or query the output, and the stream forms
	 * call it as a check. Here it throws.
	 */
	public int estimateOutputSize(byte[] inputBuffer, int inputOffset, int inputSize, TSBPublicKeyOperation operType) {

		

		throw new EElPublicKeyCryptoError("Unsupported operation");
		

		
	}

	/**
	 * Does nothing here.
	 */
	public void saveParameters(TElAlgorithmIdentifier alg) {

		

	}

	/**
	 * Does nothing here.
	 */
	public void loadParameters(TElAlgorithmIdentifier alg) {

		

	}

	/**
	 * Called by every operation entry point after the support and key checks, and before any input
	 * is decoded.
	 */
	public final void optionallyCheckKeyMaterialValidity() {
		if (FKeyMaterial == null) 
			throw new EElPublicKeyCryptoError("Key not found");
    
		// The validity check runs only when the global
		// SBPublicKeyCrypto.G_CheckKeyIntegrityBeforeUse flag is set; otherwise only the presence
		// of the key is checked.
		if (SBPublicKeyCrypto.G_CheckKeyIntegrityBeforeUse && !FKeyMaterial.getValid()) 
			throw new EElPublicKeyCryptoError("The key is invalid");
    
    
		
	}

	/**
	 * First of the encryption hooks. internalEncrypt calls encryptInit, then a single
	 * encryptUpdate over the spool, then encryptFinal from a finally block; all three throw here.
	 */
	public void encryptInit() {

		

		throw new EElPublicKeyCryptoError("Unsupported operation");
		

		
	}

	public void encryptUpdate(byte[] inputBuffer, int inputOffset, int inputSize) {

		

		throw new EElPublicKeyCryptoError("Unsupported operation");
		

		
	}

	public void encryptFinal() {

		

		throw new EElPublicKeyCryptoError("Unsupported operation");
		

		
	}

	/**
	 * First of the decryption hooks, called in the same Init, Update, Final order by
	 * internalDecrypt; all three throw here.
	 */
	public void decryptInit() {

		

		throw new EElPublicKeyCryptoError("Unsupported operation");
		

		
	}

	public void decryptUpdate(byte[] inputBuffer, int inputOffset, int inputSize) {

		

		throw new EElPublicKeyCryptoError("Unsupported operation");
		

		
	}

	public void decryptFinal() {

		

		throw new EElPublicKeyCryptoError("Unsupported operation");
		

		
	}

	/**
	 * Throws 'Unsupported operation' here.
	 */
	public TElKeyMaterial decryptKey(byte[] encryptedKey, int keyOffset, int keySize, byte[] algOID, byte[] algParams) {
		throw new EElPublicKeyCryptoError("Unsupported operation");
	}

	/**
	 * Called with false from the sign paths and with true from the detached sign paths, in both
	 * buffer and stream form.
	 */
	public void signInit(boolean detached) {

		

		throw new EElPublicKeyCryptoError("Unsupported operation");
		

		
	}

	/**
	 * Receives the whole spool in buffer mode, or one chunk per read in stream mode.
	 */
	public void signUpdate(byte[] inputBuffer, int inputOffset, int inputSize) {

		

		throw new EElPublicKeyCryptoError("Unsupported operation");
		

		
	}

	/**
	 * Called from a finally block in every sign path, so it also runs after a failed update.
	 */
	public void signFinal() {

		

		throw new EElPublicKeyCryptoError("Unsupported operation");
		

		
	}

	/**
	 * The detached paths pass true and the signature bytes; the non-detached paths pass false with
	 * a null signature and a zero range. The buffer form of verifyDetached and internalVerify turn
	 * an EElCryptoProviderInvalidSignatureError from it into pkvrInvalidSignature.
	 */
	public void verifyInit(boolean detached, byte[] signatureBuffer, int signatureOffset, int signatureSize) {

		

		throw new EElPublicKeyCryptoError("Unsupported operation");
		

		
	}

	public void verifyUpdate(byte[] inputBuffer, int inputOffset, int inputSize) {

		

		throw new EElPublicKeyCryptoError("Unsupported operation");
		

		
	}

	/**
	 * Returns the verification result. The paths here call it even after a failed update, and
	 * discard its value in that case.
	 */
	public TSBPublicKeyVerificationResult verifyFinal() {

		

		throw new EElPublicKeyCryptoError("Unsupported operation");
		
	}

	/**
	 * Adds the input-is-hash flag, as a buffer built from the boolean, to the parameter list it is
	 * given; the trailing zero is passed to add unchanged.
	 */
	public void adjustContextProps(TElCPParameters props) {
		props.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH), SBCryptoProvUtils.getBufferFromBool(FInputIsHash), (byte) 0);
	}

	/**
	 * Does nothing here.
	 */
	public void saveContextProps() {

		

	}

	/**
	 * Replaces FInputSpool with the decoded input. Non-binary input is Base64-decoded in three
	 * steps on a freshly initialized context: a size query, the real decode into a spool of that
	 * size, and a finalize that may append a tail after the decoded bytes. Binary input is copied
	 * unchanged, and any decode failure throws 'Invalid Base64 encoding'.
	 */
	public final void decodeInput(byte[] inputBuffer, int inputOffset, int inputSize) {
		// Any encoding other than pkeBinary is treated as Base64 here.
		if (FInputEncoding != TSBPublicKeyCryptoEncoding.pkeBinary)
		{
			SBEncoding.b64InitializeDecoding(FInB64Ctx);
			byte[][] wrappedArray = new byte[1][];
			ArrayHelper.fillEmpty(wrappedArray, 0);
			wrappedArray[0] = FInputSpool;
			int[] wrappedArray1 = new int[1];
			int[] wrappedArray2 = new int[1];
			wrappedArray2[0] = 0;
			// the first call only reports the decoded size
			SBEncoding.b64Decode(FInB64Ctx, inputBuffer, inputOffset, inputSize, wrappedArray, 0, wrappedArray2);
			FInputSpool = wrappedArray[0];
			wrappedArray1[0] = wrappedArray2[0];
			FInputSpool = (byte[]) ArrayHelper.setLength(FInputSpool, new byte[wrappedArray1[0]], false, true);
			wrappedArray[0] = FInputSpool;
			boolean wrappedBool = SBEncoding.b64Decode(FInB64Ctx, inputBuffer, inputOffset, inputSize, wrappedArray, 0, wrappedArray1);
			FInputSpool = wrappedArray[0];
			int externallyEncodedSize = wrappedArray1[0];
			if (!wrappedBool) 
				throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
    
    
			// The size query for the finalize step writes after the bytes already decoded, at
			// offset externallyEncodedSize.
			wrappedArray2[0] = 0;
			wrappedBool = SBEncoding.b64FinalizeDecoding(FInB64Ctx, wrappedArray, externallyEncodedSize, wrappedArray2);
			FInputSpool = wrappedArray[0];
			int tailSize = wrappedArray2[0];
			// Only a nonzero tail grows the spool; for example, 3 decoded bytes plus a 1-byte tail
			// becomes a 4-byte spool.
			if (tailSize > 0)
			{
				FInputSpool = (byte[]) ArrayHelper.setLength(FInputSpool, new byte[externallyEncodedSize + tailSize], false, true);
				wrappedArray[0] = FInputSpool;
				wrappedBool = SBEncoding.b64FinalizeDecoding(FInB64Ctx, wrappedArray, externallyEncodedSize, new int[] {tailSize});
				FInputSpool = wrappedArray[0];
			}
			// Checks the result of the size-query finalize when there was no tail, or of the
			// second finalize when there was one.
			if (!wrappedBool) 
				throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
    
    
		}
		else
		{
			// Binary path: the spool becomes an exact copy of the requested range, and a size of 0
			// gives an empty spool.
			FInputSpool = (byte[]) ArrayHelper.setLength(FInputSpool, new byte[inputSize], false, true);
			SBBufferUtils.sbMove(inputBuffer, inputOffset, FInputSpool, 0, inputSize);
		}
		
	}

	/**
	 * Asks the worker to terminate, then polls every 50 ms until onThreadTerminate sets the
	 * finished flag. FBusy is cleared even when no worker exists, and any output or verification
	 * result from the cancelled run stays in place.
	 */
	public final void cancelAsyncOperation() {
		if (FBusy && FWorkingThread != null)
		{
			// The wait runs only when a worker reference is still held; once onThreadTerminate has
			// nulled it, FBusy is simply cleared.
			FWorkingThread.terminate();
			while (true)
			{
				if (FAsyncOperationFinished) break;
				SBThreading.sleep(50);
			}
		}
		FBusy = false;
		
	}

	/**
	 * Output sink for the hooks. Binary data is appended to FOutput or written to FOutputStream as
	 * given. With Base64 output each call encodes through FOutB64Ctx, and only the encoded bytes
	 * ready so far are appended or written; the flush or tail code adds the rest.
	 */
	public void writeToOutput(byte[] buffer, int offset, int size) {
		if (FOutputEncoding != TSBPublicKeyCryptoEncoding.pkeBase64)
		{
			if (!FOutputIsStream)
			{
				// Each append reallocates FOutput to preLen + size. For example, 100 bytes
				// followed by 28 bytes gives a 128-byte array with the second chunk at offset 100.
				int preLen = FOutput != null ? FOutput.length : 0;
				FOutput = (byte[]) ArrayHelper.setLength(FOutput, new byte[preLen + size], false, true);
				SBBufferUtils.sbMove(buffer, offset, FOutput, preLen, size);
			}
			else
				SBStreams.streamWrite(FOutputStream, buffer, offset, size);
		}
		else
		{
			byte[] oneTimeBuf =  new byte[0];
			int resSize = 0;

			byte[][] wrappedArray = new byte[1][];
			ArrayHelper.fillEmpty(wrappedArray, 0);
			wrappedArray[0] = oneTimeBuf;
			int[] wrappedArray1 = new int[1];
			int[] wrappedArray2 = new int[1];
			wrappedArray2[0] = 0;
			// the first call only reports the encoded size
			SBEncoding.b64Encode(FOutB64Ctx, buffer, offset, size, wrappedArray, 0, wrappedArray2);
			oneTimeBuf = wrappedArray[0];
			wrappedArray1[0] = wrappedArray2[0];
			// The scratch buffer is sized to the reported length before the real encode.
			oneTimeBuf = (byte[]) ArrayHelper.setLength(oneTimeBuf, new byte[wrappedArray1[0]], false, true);
			wrappedArray[0] = oneTimeBuf;
			SBEncoding.b64Encode(FOutB64Ctx, buffer, offset, size, wrappedArray, 0, wrappedArray1);
			oneTimeBuf = wrappedArray[0];
			resSize = wrappedArray1[0];
			if (!FOutputIsStream)
			{
				int preLen = FOutput != null ? FOutput.length : 0;
				FOutput = (byte[]) ArrayHelper.setLength(FOutput, new byte[preLen + resSize], false, true);
				SBBufferUtils.sbMove(oneTimeBuf, 0, FOutput, preLen, resSize);
			}
			else
				SBStreams.streamWrite(FOutputStream, oneTimeBuf, 0, resSize);
			// The scratch buffer is handed to SBUtils.releaseArray after it has been copied or
			// written.
			byte[][] wrappedArray3 = new byte[1][];
			ArrayHelper.fillEmpty(wrappedArray3, 0);
			wrappedArray3[0] = oneTimeBuf;
			SBUtils.releaseArray(wrappedArray3);
		}
		
	}

	/**
	 * Publishes the worker's outcome. The success flag, error message and verification result are
	 * copied and the handler is invoked if set; only then is the finished flag raised and the
	 * worker reference dropped. FBusy stays true until an end method or cancelAsyncOperation
	 * clears it.
	 */
	public final void onThreadTerminate(DestructibleObject sender) {
		FAsyncOperationSucceeded = ((TElPublicKeyCryptoWorkingThread)FWorkingThread).getSuccess();
		FAsyncOperationError = ((TElPublicKeyCryptoWorkingThread)FWorkingThread).getErrorMessage();
		FVerificationResult = ((TElPublicKeyCryptoWorkingThread)FWorkingThread).getVerificationResult();
		// The handler runs before FAsyncOperationFinished is set to true, while FBusy is still
		// true.
		if (FOnAsyncOperationFinished.method.method != null)
			FOnAsyncOperationFinished.invoke(this, FAsyncOperationSucceeded);
		// End methods and cancelAsyncOperation stop waiting once this flag is set.
		FAsyncOperationFinished = true;
		FWorkingThread = null;
	}

	/**
	 * Hands the provider context back, passes FOutput and FInputSpool to SBUtils.releaseArrays and
	 * reads back whatever the holders then contain, clears every reference, and finally calls the
	 * parent's Destroy. It does not stop a running worker; it only drops the reference to it.
	 */
	@Override
	public void Destroy() {
		if (FContext != null && FContext.getCryptoProvider() != null)
		{
			TElCustomCryptoContext[] contexts = {FContext};
			FContext.getCryptoProvider().releaseCryptoContext(contexts);
			FContext = contexts[0];
		}
		byte[][] outputArray = new byte[1][];
		ArrayHelper.fillEmpty(outputArray, 0);
		outputArray[0] = FOutput;
		byte[][] spoolArray = new byte[1][];
		ArrayHelper.fillEmpty(spoolArray, 0);
		spoolArray[0] = FInputSpool;
		SBUtils.releaseArrays(outputArray, spoolArray);
		FOutput = outputArray[0];
		FInputSpool = spoolArray[0];
		FKeyMaterial = null;
		FOutputStream = null;
		FCryptoProvider = null;
		FCryptoProviderManager = null;
		FContext = null;
		FWorkingThread = null;
		super.Destroy();
	}

	/**
	 * Invoker pattern for the byte-array form, dispatched to
	 * isAlgorithmSupported__fpcvirtualclassmethod__ with the type list (Class, byte[]).
	 */
	public static boolean isAlgorithmSupported(Class clazz, byte[] alg) {
		__fpc_virtualclassmethod_pv_t346 invoker = new __fpc_virtualclassmethod_pv_t346();
		new __fpc_virtualclassmethod_pv_t346(clazz, "isAlgorithmSupported__fpcvirtualclassmethod__", new Class<?>[] {Class.class, byte[].class}).fpcDeepCopy(invoker);
		return invoker.invoke(alg);
	}

	/**
	 * Returns false here for any algorithm identifier.
	 */
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class a__fpcvirtualclassparameter, byte[] alg) {
		return false;
	}

	/**
	 * Invoker pattern that returns the name the selected class's static method gives.
	 */
	public static String getName(Class clazz) {
		__fpc_virtualclassmethod_pv_t354 invoker = new __fpc_virtualclassmethod_pv_t354();
		new __fpc_virtualclassmethod_pv_t354(clazz, "getName__fpcvirtualclassmethod__", new Class<?>[] {Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	/**
	 * Returns the fixed name "Empty" here.
	 */
	public static String getName__fpcvirtualclassmethod__(Class a__fpcvirtualclassparameter) {
		return "Empty";
	}

	/**
	 * Invoker pattern that returns the description from the selected class's static method.
	 */
	public static String getDescription(Class clazz) {
		__fpc_virtualclassmethod_pv_t362 invoker = new __fpc_virtualclassmethod_pv_t362();
		new __fpc_virtualclassmethod_pv_t362(clazz, "getDescription__fpcvirtualclassmethod__", new Class<?>[] {Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static String getDescription__fpcvirtualclassmethod__(Class a__fpcvirtualclassparameter) {
		return "Base class for public key encryption. Do not instantiate.";
	}

	/**
	 * Invoker pattern for the integer form, with the type list (Class, int).
	 */
	public static boolean isAlgorithmSupported(Class clazz, int alg) {
		__fpc_virtualclassmethod_pv_t338 invoker = new __fpc_virtualclassmethod_pv_t338();
		new __fpc_virtualclassmethod_pv_t338(clazz, "isAlgorithmSupported__fpcvirtualclassmethod__", new Class<?>[] {Class.class, int.class}).fpcDeepCopy(invoker);
		return invoker.invoke(alg);
	}

	/**
	 * Returns false here for any algorithm number.
	 */
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class a__fpcvirtualclassparameter, int alg) {
		return false;
	}

	/**
	 * Empty; it runs once from the static initializer.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Returns a deep copy, so changing the result does not alter the stored handler.
	 */
	public TSBAsyncOperationFinishedEvent getOnAsyncOperationFinished() {
		TSBAsyncOperationFinishedEvent result = new TSBAsyncOperationFinishedEvent();
		FOnAsyncOperationFinished.fpcDeepCopy(result);
		return result;
	}

	/**
	 * The incoming event is copied first, and the copy is stored only when not busy; while busy
	 * the call does nothing.
	 */
	public final void setOnAsyncOperationFinished(TSBAsyncOperationFinishedEvent value) {
		TSBAsyncOperationFinishedEvent handlerCopy = new TSBAsyncOperationFinishedEvent();
		value.fpcDeepCopy(handlerCopy);
		if (!FBusy)
			handlerCopy.fpcDeepCopy(FOnAsyncOperationFinished);
	}

	public TSBPublicKeyCryptoEncoding getOutputEncoding() {
		TSBPublicKeyCryptoEncoding result = TSBPublicKeyCryptoEncoding.pkeBinary;
    
    
		result = FOutputEncoding;
    
    
		return result;
		
	}

	/**
	 * Ignored while busy, so the encoding cannot change under a running operation.
	 */
	public final void setOutputEncoding(TSBPublicKeyCryptoEncoding value) {
		if (!FBusy) 
			FOutputEncoding = value;
    
    
		
	}

	/**
	 * While busy it returns the fixed value 32767. Otherwise it returns FHashAlg when there is no
	 * context, or maps the context's hash-algorithm property, an OID, back to an algorithm number
	 * when there is one.
	 */
	public final int getHashAlgorithm() {
		int result = 0;
    
    
		if (!FBusy)
		{
			if (FContext == null)
				result = FHashAlg;
			else
				result = SBConstants.getAlgorithmByOID(FContext.getContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), null), false);
		}
		else
			result = 32767;
    
    
		return result;
		
	}

	/**
	 * Ignored while busy. Otherwise it stores the value and, if a context exists, writes the
	 * matching OID into it so that both stay in step.
	 */
	public final void setHashAlgorithm(int value) {
		if (!FBusy)
		{
			FHashAlg = value;
			if (FContext != null)
				FContext.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.getOIDByHashAlgorithm(value));
		}
		
	}

	public TSBPublicKeyCryptoEncoding getInputEncoding() {
		TSBPublicKeyCryptoEncoding result = TSBPublicKeyCryptoEncoding.pkeBinary;
    
    
		result = FInputEncoding;
    
    
		return result;
		
	}

	/**
	 * Ignored while busy, so decoding rules cannot change under a running operation.
	 */
	public final void setInputEncoding(TSBPublicKeyCryptoEncoding value) {
		if (!FBusy) 
			FInputEncoding = value;
    
    
		
	}

	public boolean getInputIsHash() {
		boolean result = false;
    
    
		result = FInputIsHash;
    
    
		return result;
		
	}

	/**
	 * Ignored while busy. Otherwise it stores the flag and, if a context exists, writes it into
	 * the context as the input-is-hash property.
	 */
	public final void setInputIsHash(boolean value) {
		if (!FBusy)
		{
			FInputIsHash = value;
			if (FContext != null)
				FContext.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH), SBCryptoProvUtils.getBufferFromBool(value));
		}
		
	}

	/**
	 * Picks a provider in this order: FCryptoProvider if it supports the operation for this key
	 * size, key and parameters; otherwise the key material's own provider if it supports the
	 * operation and, when a manager is set, the manager allows it; otherwise the choice of the
	 * manager, or of the default manager when none is set.
	 */
	public TElCustomCryptoProvider getSuitableCryptoProvider(TSBPublicKeyOperation oppType, int keyBitLength, TElCPParameters parameters) {
		TElCustomCryptoProvider result = null;
		// The operation is turned into the numeric code that the provider queries take; see
		// convertOpType.
		int operType = convertOpType(new PublicKeyCryptoGetSuitableCryptoProviderNestedVars(), oppType);
		TElCustomCryptoKey cryptoKey = null;
		// The key material is cast to TElKeyMaterial to read its FCryptoKey; with no key material,
		// a null key is passed to the support checks.
		if (FKeyMaterial != null)
			cryptoKey = ((TElKeyMaterial) FKeyMaterial).FCryptoKey;
    
    
		if ((FCryptoProvider != null) && FCryptoProvider.isOperationSupported(operType, keyBitLength, 0, cryptoKey, parameters))
			result = FCryptoProvider;
		else if (FCryptoProviderManager == null)
		{
			// Without a manager, the key's provider only needs to support the operation; the
			// default manager is asked only if it does not.
			if ((FKeyMaterial != null) && (FKeyMaterial.FProvider != null) && FKeyMaterial.FProvider.isOperationSupported(operType, keyBitLength, 0, cryptoKey, parameters))
				result = FKeyMaterial.FProvider;
			else
				result = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider(operType, keyBitLength, 0, cryptoKey, parameters);
		}
		else
		{
			// With a manager, the key's provider must also be allowed by that manager before it is
			// chosen.
			if ((FKeyMaterial != null) && (FKeyMaterial.FProvider != null) && FCryptoProviderManager.isProviderAllowed(FKeyMaterial.FProvider) && FKeyMaterial.FProvider.isOperationSupported(operType, keyBitLength, 0, cryptoKey, parameters))
				result = FKeyMaterial.FProvider;
			else
				result = FCryptoProviderManager.getSuitableProvider(operType, keyBitLength, 0, cryptoKey, parameters);
		}
		return result;
		
	}

	/**
	 * Ignored while busy. No checks are made here; the key is checked at operation time by the
	 * has-key tests and optionallyCheckKeyMaterialValidity.
	 */
	public void setKeyMaterial(TElPublicKeyMaterial value) {
		if (!FBusy)
			FKeyMaterial = value;
		
	}

	public boolean getBusy() {
		boolean result = false;
    
    
		result = FBusy;
    
    
		return result;
		
	}

	public boolean getAsyncOperationFinished() {
		boolean result = false;
    
    
		result = FAsyncOperationFinished;
    
    
		return result;
		
	}
	
	public TElPublicKeyMaterial getKeyMaterial() { return FKeyMaterial; }

	/**
	 * Invoker whose typed invoke places its arguments in an Object array for invokeObjectFunc and
	 * casts the result. Each nested class that follows differs only in its invoke signature and
	 * return type, which matches one static method of this class.
	 */
	public static final class __fpc_virtualclassmethod_pv_t338 extends VirtualClassMethodInvoker
	{
		public __fpc_virtualclassmethod_pv_t338(MethodRecord record)
		{
			super(record);
		}

		public __fpc_virtualclassmethod_pv_t338(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public __fpc_virtualclassmethod_pv_t338()
		{
		}

		/**
		 * Autoboxes alg into the argument array and unboxes the Boolean result; a null result
		 * would throw when it is unboxed.
		 */
		public final boolean invoke(int alg)
		{
			return (Boolean) invokeObjectFunc(new Object[] {alg});
		}
	}

	public static final class __fpc_virtualclassmethod_pv_t346 extends VirtualClassMethodInvoker
	{
		public __fpc_virtualclassmethod_pv_t346(MethodRecord record)
		{
			super(record);
		}

		public __fpc_virtualclassmethod_pv_t346(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public __fpc_virtualclassmethod_pv_t346()
		{
		}

		/**
		 * Passes the identifier array as a single element of the argument array, so it is not
		 * spread into separate arguments.
		 */
		public final boolean invoke(byte[] alg)
		{
			return (Boolean) invokeObjectFunc(new Object[] {alg});
		}
	}

	public static final class __fpc_virtualclassmethod_pv_t354 extends VirtualClassMethodInvoker
	{
		public __fpc_virtualclassmethod_pv_t354(MethodRecord record)
		{
			super(record);
		}

		public __fpc_virtualclassmethod_pv_t354(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public __fpc_virtualclassmethod_pv_t354()
		{
		}

		/**
		 * Calls with an empty argument array and casts the result to String.
		 */
		public final String invoke()
		{
			return (String) invokeObjectFunc(new Object[0]);
		}
	}

	public static final class __fpc_virtualclassmethod_pv_t362 extends VirtualClassMethodInvoker
	{
		public __fpc_virtualclassmethod_pv_t362(MethodRecord record)
		{
			super(record);
		}

		public __fpc_virtualclassmethod_pv_t362(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public __fpc_virtualclassmethod_pv_t362()
		{
		}

		/**
		 * Calls with an empty argument array and casts the result to String.
		 */
		public final String invoke()
		{
			return (String) invokeObjectFunc(new Object[0]);
		}
	}

	public static final class __fpc_virtualclassmethod_pv_t372 extends VirtualClassMethodInvoker
	{
		public __fpc_virtualclassmethod_pv_t372(MethodRecord record)
		{
			super(record);
		}

		public __fpc_virtualclassmethod_pv_t372(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public __fpc_virtualclassmethod_pv_t372()
		{
		}

		/**
		 * Passes the OID and the provider in that order, matching the tail of the (Class, byte[],
		 * provider) type list.
		 */
		public final TElPublicKeyCrypto invoke(byte[] AlgOID, TElCustomCryptoProvider AProvider)
		{
			return (TElPublicKeyCrypto) invokeObjectFunc(new Object[] {AlgOID, AProvider});
		}
	}

	public static final class __fpc_virtualclassmethod_pv_t382 extends VirtualClassMethodInvoker
	{
		public __fpc_virtualclassmethod_pv_t382(MethodRecord record)
		{
			super(record);
		}

		public __fpc_virtualclassmethod_pv_t382(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public __fpc_virtualclassmethod_pv_t382()
		{
		}

		/**
		 * Autoboxes AlgID and passes it with the provider, matching the tail of the (Class, int,
		 * provider) type list.
		 */
		public final TElPublicKeyCrypto invoke(int AlgID, TElCustomCryptoProvider AProvider)
		{
			return (TElPublicKeyCrypto) invokeObjectFunc(new Object[] {AlgID, AProvider});
		}
	}

	public static final class __fpc_virtualclassmethod_pv_t392 extends VirtualClassMethodInvoker
	{
		public __fpc_virtualclassmethod_pv_t392(MethodRecord record)
		{
			super(record);
		}

		public __fpc_virtualclassmethod_pv_t392(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public __fpc_virtualclassmethod_pv_t392()
		{
		}

		/**
		 * Passes the provider alone, matching the (Class, provider) type list.
		 */
		public final TElPublicKeyCrypto invoke(TElCustomCryptoProvider AProvider)
		{
			return (TElPublicKeyCrypto) invokeObjectFunc(new Object[] {AProvider});
		}
	}

	public static final class __fpc_virtualclassmethod_pv_t402 extends VirtualClassMethodInvoker
	{
		public __fpc_virtualclassmethod_pv_t402(MethodRecord record)
		{
			super(record);
		}

		public __fpc_virtualclassmethod_pv_t402(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public __fpc_virtualclassmethod_pv_t402()
		{
		}

		/**
		 * Passes the OID, manager and provider in the order of the (Class, byte[], manager,
		 * provider) type list.
		 */
		public final TElPublicKeyCrypto invoke(byte[] AlgOID, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)
		{
			return (TElPublicKeyCrypto) invokeObjectFunc(new Object[] {AlgOID, AProviderManager, AProvider});
		}
	}

	public static final class __fpc_virtualclassmethod_pv_t412 extends VirtualClassMethodInvoker
	{
		public __fpc_virtualclassmethod_pv_t412(MethodRecord record)
		{
			super(record);
		}

		public __fpc_virtualclassmethod_pv_t412(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public __fpc_virtualclassmethod_pv_t412()
		{
		}

		/**
		 * Autoboxes AlgID and passes it with the manager and provider in type-list order.
		 */
		public final TElPublicKeyCrypto invoke(int AlgID, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)
		{
			return (TElPublicKeyCrypto) invokeObjectFunc(new Object[] {AlgID, AProviderManager, AProvider});
		}
	}

	public static final class __fpc_virtualclassmethod_pv_t422 extends VirtualClassMethodInvoker
	{
		public __fpc_virtualclassmethod_pv_t422(MethodRecord record)
		{
			super(record);
		}

		public __fpc_virtualclassmethod_pv_t422(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public __fpc_virtualclassmethod_pv_t422()
		{
		}

		/**
		 * Passes the manager and the provider, matching the (Class, manager, provider) type list.
		 */
		public final TElPublicKeyCrypto invoke(TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)
		{
			return (TElPublicKeyCrypto) invokeObjectFunc(new Object[] {AProviderManager, AProvider});
		}
	}

	public static final class __fpc_virtualclassmethod_pv_t432 extends VirtualClassMethodInvoker
	{
		public __fpc_virtualclassmethod_pv_t432(MethodRecord record)
		{
			super(record);
		}

		public __fpc_virtualclassmethod_pv_t432(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public __fpc_virtualclassmethod_pv_t432()
		{
		}

		/**
		 * Calls with no arguments and casts the result to TElPublicKeyCrypto.
		 */
		public final TElPublicKeyCrypto invoke()
		{
			return (TElPublicKeyCrypto) invokeObjectFunc(new Object[0]);
		}
	}
	
}
