/*
 * Implements a crypto provider that creates and tracks keys, generic objects, key containers and
 * operation contexts, and runs encryption, decryption, hashing, signing and verification through
 * them. Every init method checks that the algorithm is supported, builds a
 * TElBuiltInCryptoContext, lists it in FContexts when the options' StoreKeys flag is on, and fires
 * doCreateObject; all but the hash inits also run an internal*Init step first. The update and
 * final methods then dispatch on the context's type ordinal: 1 works through FSymCrypto, 2 gathers
 * data for FPKICrypto, and 3 uses FHashFunction. The four tracking lists share FLock, while the
 * random generator has its own lock, FRandomAccess. init builds the lists and locks, and deinit
 * clears every tracked item before freeing them.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElBuiltInCryptoProvider extends TElCustomCryptoProvider
{	
	/**
	 * Key containers created or opened through this provider. Unlike keys, objects and contexts,
	 * they are added whatever StoreKeys says.
	 */
	protected ArrayList FContainers;
	/**
	 * Contexts from the init methods, kept only when StoreKeys is on. releaseCryptoContext removes
	 * one, and clearContexts frees them all.
	 */
	protected ArrayList FContexts;
	/**
	 * Disk adapter built in init. currentFSAdapter uses it whenever no adapter has been set.
	 */
	protected TElCustomFileSystemAdapter FDefaultFSAdapter;
	/**
	 * Adapter set through setFileSystemAdapter. A null value makes currentFSAdapter fall back to
	 * FDefaultFSAdapter.
	 */
	protected TElCustomFileSystemAdapter FFileSystemAdapter;
	/**
	 * Keys from internalCreateKey and cloneKey, listed only when StoreKeys is on.
	 */
	protected ArrayList FKeys;
	/**
	 * Write lock taken around every add, remove and clear on FKeys, FObjects, FContainers and
	 * FContexts. Each waitToWrite is paired with done in a finally block, so an exception inside
	 * still releases it.
	 */
	protected TElSharedResource FLock;
	/**
	 * Objects from createObject and cloneObject, listed only when StoreKeys is on.
	 */
	protected ArrayList FObjects;
	/**
	 * Generator behind randomGenerate and randomSeed. randomInit replaces it with a new instance.
	 */
	protected TElRandom FRandom;
	/**
	 * Lock that serialises every use of FRandom, separate from FLock so random calls never wait on
	 * list changes.
	 */
	protected TElSharedResource FRandomAccess;
	/**
	 * Handler records for the password events. The getters and setters copy them with fpcDeepCopy,
	 * so callers never get the stored instances themselves.
	 */
	protected TSBBuiltInCryptoProvProtectionPasswordNeededEvent FOnProtectionPasswordNeeded = new TSBBuiltInCryptoProvProtectionPasswordNeededEvent();
	protected TSBBuiltInCryptoProvUnprotectionPasswordNeededEvent FOnUnprotectionPasswordNeeded = new TSBBuiltInCryptoProvUnprotectionPasswordNeededEvent();
	protected TSBBuiltInCryptoProvUnprotectionPasswordInvalidEvent FOnUnprotectionPasswordInvalid = new TSBBuiltInCryptoProvUnprotectionPasswordInvalidEvent();

	/**
	 * Runs the typed-constant helper once when the class loads; its body is empty here.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Runs init after the base constructor to allocate the lists, locks, generator and default
	 * disk adapter.
	 */
	public TElBuiltInCryptoProvider()
	{
		super();
		init();
	}

	public TElBuiltInCryptoProvider(TElCustomCryptoProviderOptions options)
	{
		super(options);
	}
    
    /**
     * Calls a class's create__fpcvirtualclassmethod__ through VirtualClassMethodInvoker and casts
     * the result, so create can build an instance of whichever class vcl names.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker() {
            super();
        }

        public CreateInvoker(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public CreateInvoker(Object virtualClass, String methodName, Class[] methodSignature) {
            super(virtualClass, methodName, methodSignature);
        }
        
        /**
         * Calls the bound method with an empty argument array. If it returns some other type, the
         * cast raises ClassCastException.
         */
        public final TElBuiltInCryptoProvider invoke() {
            return (TElBuiltInCryptoProvider)this.invokeObjectFunc(new Object[ 0 ]);
        }
    }

    /**
     * Binds a holder invoker to vcl's create__fpcvirtualclassmethod__, copies that binding into
     * invoker with fpcDeepCopy, and invokes the copy. The holder itself is never invoked.
     */
    public static TElBuiltInCryptoProvider create(Class vcl)
    {
        final CreateInvoker invoker = new CreateInvoker();
        final CreateInvoker resultInvoker = new CreateInvoker(vcl, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
        resultInvoker.fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    /**
     * Target of create's lookup. It ignores vcl and returns a provider from the no-argument
     * constructor, which runs init.
     */
    public static TElBuiltInCryptoProvider create__fpcvirtualclassmethod__(Class vcl)
    {
        return new TElBuiltInCryptoProvider();
    }

    /**
     * Under FLock, each container goes through doDestroyObject, close(null) and Free, in that
     * order, and then the list is emptied in one step. With zero entries the count-minus-one guard
     * skips the loop, and clear still runs.
     */
    public final void clearContainers()
	{
		int i1=0;
		FLock.waitToWrite();
		try
		{
			if (FContainers.getCount() - 1 >= 0)
			{
				int tmp1 = FContainers.getCount() - 1;
				for (i1 = 0; i1 <= tmp1; i1++)
				{
					TElBuiltInCryptoKeyContainer keyContainer = (TElBuiltInCryptoKeyContainer) FContainers.getItem(i1);
					doDestroyObject(keyContainer);
					keyContainer.close(null);
					keyContainer.Free();
				}
			}
			FContainers.clear();
		}
		finally
		{
			FLock.done();
		}
	}
	
	/**
	 * Same pattern as clearContainers without the close step. Each context is announced through
	 * doDestroyObject before Free, and then FContexts is emptied.
	 */
	public final void clearContexts()
	{
		int i1=0;
		FLock.waitToWrite();
		try
		{
			if (FContexts.getCount() - 1 >= 0)
			{
				int tmp1 = FContexts.getCount() - 1;
				for (i1 = 0; i1 <= tmp1; i1++)
				{
					TElCustomCryptoContext context = (TElCustomCryptoContext) FContexts.getItem(i1);
					doDestroyObject(context);
					context.Free();
				}
			}
			FContexts.clear();
		}
		finally
		{
			FLock.done();
		}
		
	}
	
	/**
	 * Announces and frees every key in FKeys under FLock, then empties the list. Keys that were
	 * never listed because StoreKeys was off are not reached.
	 */
	public final void clearKeys()
	{
		int i1=0;
		FLock.waitToWrite();
		try
		{
			if (FKeys.getCount() - 1 >= 0)
			{
				int tmp1 = FKeys.getCount() - 1;
				for (i1 = 0; i1 <= tmp1; i1++)
				{
					TElCustomCryptoKey key = (TElCustomCryptoKey) FKeys.getItem(i1);
					doDestroyObject(key);
					key.Free();
				}
			}
			FKeys.clear();
		}
		finally
		{
			FLock.done();
		}
		
	}
	
	/**
	 * Walks FObjects with a while loop that stops after index count-1. For three objects, tmp1 is
	 * 2, so indexes 0, 1 and 2 are destroyed and freed before the list is cleared.
	 */
	public final void clearObjects()
	{
		int i1=0;
		
		FLock.waitToWrite();
		try
		{
			if (FObjects.getCount() - 1 >= 0)
			{
				int tmp1 = FObjects.getCount() - 1;
				i1 = 0;
				while (true)
				{					
					TElCustomCryptoObject obj = (TElCustomCryptoObject) FObjects.getItem(i1);
					doDestroyObject(obj);
					obj.Free();
					
					if (i1 == tmp1)
						break;
					i1++;
				}
			}
			FObjects.clear();
		}
		finally
		{
			FLock.done();
		}
	}

	/**
	 * Only keys this provider owns may be cloned; any other key raises 88070 before anything is
	 * copied. The copy comes from key.clone(null), is listed when StoreKeys is on, and is
	 * announced with doCreateObject.
	 */
	@Override
	public TElCustomCryptoKey cloneKey(TElCustomCryptoKey key)
	{
		TElCustomCryptoKey result = null;
		
		if (!ownsObject(key))
		
			throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
		
		result = key.clone(null);
		
		if (FOptions .getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				// The indexOf check keeps FKeys free of duplicates if clone hands back an instance
				// that is already listed.
				if (FKeys.indexOf(result) < 0)
					// Not added yet, add now
					FKeys.add_2(result);
			}
			finally
			{
				FLock.done();
			}
		}
		doCreateObject(result);
		return result;		
	}
	
	/**
	 * Same ownership check and optional listing as cloneKey, but against FObjects and using the
	 * object's own clone.
	 */
	@Override
	public TElCustomCryptoObject cloneObject(TElCustomCryptoObject obj)
	{
		TElCustomCryptoObject result = null;
		
		if (!ownsObject(obj))
			throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
		
		result = obj.clone(null);
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				if (FObjects.indexOf(result) < 0)
					// Not added yet, add now
					FObjects.add_2(result);
			}
			finally
			{
				FLock.done();
			}
		}
		
		return result;
	}
	
	/**
	 * Passes empty OID and parameter arrays, so internalCreateKey works from the algorithm number
	 * alone.
	 */
	@Override
	public TElCustomCryptoKey createKey(int algorithm, int keyClass, TElCPParameters parameters)
	{
		TElCustomCryptoKey result = null;
		result = internalCreateKey(algorithm, keyClass, SBUtils.emptyArray(), SBUtils.emptyArray(), parameters);
		return result;
	}
	
	/**
	 * Passes 32767 as the algorithm and 0 as the key class, which makes internalCreateKey resolve
	 * the algorithm from oid.
	 */
	@Override
	public TElCustomCryptoKey createKey(byte[] oid, byte[] algParams, TElCPParameters parameters)
	{
		TElCustomCryptoKey result = null;
		result = internalCreateKey(32767, 0, oid, algParams, parameters);
		return result;
	}
	
	/**
	 * Accepts only access modes with ordinal 0 or 1; any other mode raises 88115. The new
	 * container gets the current file system adapter and then runs createNew. On success it is
	 * added to FContainers and announced with doCreateObject.
	 */
	@Override
	public TElCustomCryptoKeyContainer createKeyContainer(boolean container_new_param, String container_name, TSBKeyContainerAccessMode mode, TElCPParameters parameters)
	{
		TElCustomCryptoKeyContainer result = null;
		int modeOrdinal = mode.fpcOrdinal();
		if ((modeOrdinal == 0) || (modeOrdinal == 1))
		{
			TElBuiltInCryptoKeyContainer kc = new TElBuiltInCryptoKeyContainer(this);
			try
			{
				kc.setFileSystemAdapter(currentFSAdapter());
				kc.createNew(container_new_param, container_name, mode, parameters);
			}
			catch (Exception _ex)
			{
				Object[] arr = { kc };
				SBUtils.freeAndNil(arr);
				// The container is freed before the rethrow, so a failed createNew leaves nothing
				// listed and nothing announced.
				throw _ex;
			}
					
			FLock.waitToWrite();
			try
			{
				FContainers.add_2(kc);
			}
			finally
			{
				FLock.done();
			}
			
			doCreateObject(kc);
			result = kc;
		}
		else
			throw new EElBuiltInCryptoProviderError(88115, "Unsupported key container access mode");
		
		return result;
	}
	
	/**
	 * Copies each OID and value pair of parameters onto the new object as object properties, in
	 * index order. Null or empty parameters leave the object without properties. Listing in
	 * FObjects depends on StoreKeys, but doCreateObject fires either way.
	 */
	@Override
	public TElCustomCryptoObject createObject(TElCPParameters parameters)
	{
		TElCustomCryptoObject result = null;
		int i=0;
		TElBuiltInCryptoObject obj = new TElBuiltInCryptoObject(this);
		if (parameters != null)
		{
			int tmp = parameters .getCount() - 1;
			if (tmp >= 0)
			{
				for (i = 0; i <= tmp; i++)

					obj .setObjectProp(parameters .getOID(i), parameters .getValue(i));
				
			}
		}
		
		if (FOptions .getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FObjects.add_2(obj);
			}
			finally
			{
				FLock.done();
			}
		}
		
		doCreateObject(obj);
		result = obj;
		return result;
	}
	
	/**
	 * Unwraps a key in two decrypt passes and returns a new key holding the plaintext bytes. The
	 * first pass is given an empty buffer, a blank progress function and no wait handle, and only
	 * its reported size is used. The buffer is then resized to that size, and the second pass
	 * decrypts with the caller's progress copy and wait handle.
	 */
	@Override
	public TElCustomCryptoKey decryptKey(byte[] encryptedKey, int keyOffset, int keySize, byte[] keyAlgOID, byte[] keyAlgParams, TElCustomCryptoKey decryptionKey, byte[] algOID, byte[] algParams, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject waitHandle)
	{
		TSBProgressFunc progressFuncCopy = ProgressFuncCloner.cloneProgressFunc(progressFunc);
		byte[] tmpKey = new byte[0];
		
		// The decryption key must support operation 9 on this algorithm; otherwise decryption is
		// refused with 88067 before any work is done.
		if (!isOperationSupported(9, algOID, algParams, 0, decryptionKey, parameters))
			throw new EElBuiltInCryptoProviderError(88067, "Decryption failed");
		
		// First, obtain key size to be decrypted
		byte[][] tmpKeyWrapped = new byte[1][];
		ArrayHelper.initArrays(tmpKeyWrapped, 0);
		tmpKeyWrapped[0] = tmpKey;
		int[] tmpSizeWrapped = new int[1];
		int[] sizeWrapped = {0};
		decrypt(algOID, algParams, 0, decryptionKey, encryptedKey, keyOffset, keySize, tmpKeyWrapped, 0, sizeWrapped, parameters,
				new TSBProgressFunc(), null);
		tmpKey = tmpKeyWrapped[0];
		int tmpSize = sizeWrapped[0];
		// tmpSizeWrapped carries the first pass's size into the second pass as the available
		// capacity and receives the length actually written.
		tmpSizeWrapped[0] = tmpSize;
		tmpKey = (byte[]) ArrayHelper.resize(tmpKey, new byte[tmpSize], false, true);
		
		// Now, do the actual decryption
		byte[][] keyWrapped = new byte[1][];
		ArrayHelper.initArrays(keyWrapped, 0);
		keyWrapped[0] = tmpKey;
		decrypt(algOID, algParams, 0, decryptionKey, encryptedKey, keyOffset, keySize, keyWrapped, 0, tmpSizeWrapped, parameters,
				progressFuncCopy, waitHandle);
		
		// Finally, truncate the buffer and create the key object
		tmpKey = (byte[]) ArrayHelper.resize(keyWrapped[0], new byte[tmpSizeWrapped[0]], false, true);
		
		// The key comes from createKey, so it is listed and announced like any other key. For
		// example, if the first pass reports 32 and the second writes 24, the key value is the
		// first 24 bytes.
		TElCustomCryptoKey result = createKey(keyAlgOID, keyAlgParams, parameters);
		result.setValue(tmpKey);
		return result;
	}
	
	/**
	 * OID form. Algorithms that isAlgorithmSupported refuses raise 88081 with the OID shown as
	 * text. The context is built and prepared by internalDecryptInit; on success it is listed when
	 * StoreKeys is on and announced.
	 */
	@Override
	public TElCustomCryptoContext decryptInit(byte[] algOID, byte[] algParams, int mode, TElCustomCryptoKey decryptionKey, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject waitHandle)
	{
		TElCustomCryptoContext result = null;
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!isAlgorithmSupported(algOID, algParams, mode))
		
			throw new EElCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(algOID));
		
		TElBuiltInCryptoContext context = new TElBuiltInCryptoContext(algOID, algParams, mode, decryptionKey, this, parameters);
		
		// Here we can have an exception. In this case, the context must be destroyed manually.
		try
		{		
				internalDecryptInit(context);
		}
		catch (Throwable e)
		{			
                Object[] arr = { context };                
                SBUtils.freeAndNil(arr);                
			    // The freed reference is copied back from the holder, and the original throwable
			    // is rethrown unchanged, so the context is never listed or announced.
			    context = (TElBuiltInCryptoContext)arr[0];
			    throw e;
		}
				
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FContexts.add_2(context);
			}
			finally
			{
				FLock.done();
			}
		}
		
		doCreateObject(context);
		result = context;
		return result;
	}
	
	/**
	 * Numeric form of decryptInit, with the same checks, cleanup and listing; the error message
	 * shows the algorithm number instead of an OID.
	 */
	@Override
	public TElCustomCryptoContext decryptInit(int algorithm, int mode, TElCustomCryptoKey decryptionKey, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject waitHandle)
	{
		TElCustomCryptoContext result = null;
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!isAlgorithmSupported(algorithm, mode))
		
			throw new EElCryptoProviderError(88081, "Unsupported algorithm (%d)", algorithm);
		
		TElBuiltInCryptoContext context = new TElBuiltInCryptoContext(algorithm, mode, decryptionKey, this, parameters);
		
		// Here we can have an exception. In this case, the context must be destroyed manually.
		try
		{	
				internalDecryptInit(context);
		}
		catch (Throwable e)
		{
                Object[] arr = { context };                
                SBUtils.freeAndNil(arr);                
			    context = (TElBuiltInCryptoContext)arr[0];
			    throw e;
		}
		
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FContexts.add_2(context);
			}
			finally
			{
				FLock.done();
			}
		}
		
		doCreateObject(context);
		result = context;
		
		return result;
	}

	/**
	 * Ordinal 1 contexts let FSymCrypto finish decryption into the caller's buffer. Ordinal 2
	 * contexts decrypt the whole spool built up by decryptUpdate: once into a scratch buffer to
	 * learn the length, then again into the caller's buffer. A context of another type or ordinal
	 * raises 88074. The finally block releases the scratch buffer on every path.
	 */
	@Override
	public void decryptFinal(TElCustomCryptoContext contextWrapped, byte[][] outBufferWrapped, int outBufferOffset, int[] outBufferSizeWrapped, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject waitHandle)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		
		byte[] spool;
		spool = new byte[0];
		try
		{
			if (!(contextWrapped instanceof TElBuiltInCryptoContext))
				throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
			
			if (((TElBuiltInCryptoContext)contextWrapped).FContextType.fpcOrdinal() == 1)
			{
				TElBuiltInSymmetricCrypto crypto0 = ((TElBuiltInCryptoContext)contextWrapped).FSymCrypto;
				byte[][] outBufferWrapped9 = new byte[1][];
				ArrayHelper.initArrays(outBufferWrapped9, 0);
				outBufferWrapped9[0] = outBufferWrapped[0];
				int[] outBufferSizeWrapped0 = {outBufferSizeWrapped[0]};
				crypto0.finalizeDecryption(outBufferWrapped9, outBufferOffset, outBufferSizeWrapped0);
				outBufferWrapped[0] = outBufferWrapped9[0];
				outBufferSizeWrapped[0] = outBufferSizeWrapped0[0];
			}
			else if (((TElBuiltInCryptoContext)contextWrapped).FContextType.fpcOrdinal() == 2)
			{
				TElBuiltInCryptoContext contextInter = (TElBuiltInCryptoContext)contextWrapped;
				TElBuiltInPublicKeyCrypto crypto = contextInter.FPKICrypto;
				byte[] buf0 = contextInter.FSpool;
				int buf1 = buf0 != null ? buf0.length : 0;
				byte[][] spoolWrapped = new byte[1][];
				ArrayHelper.initArrays(spoolWrapped, 0);
				spoolWrapped[0] = spool;
				int[] sizeWrapped = {0};
				crypto.decrypt(buf0, 0, buf1, spoolWrapped, 0, sizeWrapped);
				
				spool = spoolWrapped[0];
				int spoolSize = sizeWrapped[0];
				
				// An empty or null output buffer turns this call into a size query. The caller
				// receives the needed length, and nothing is written.
				if (outBufferWrapped[0] == null || outBufferWrapped[0].length == 0)
				{
					outBufferSizeWrapped[0] = spoolSize;
					// Signalize success, even if we do not return real data
					if (spoolSize == 0)
						
						outBufferSizeWrapped[0] = 1;
				}
				else
				{
					// For example, if the spool decrypts to 40 bytes and outBufferSizeWrapped[0]
					// is 32, the call raises 88080. With 40 or more, the second pass writes at
					// outBufferOffset and reports its own length.
					if (outBufferSizeWrapped[0] < spoolSize)

						throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");

					crypto = contextInter.FPKICrypto;
					byte[] arr0 = contextInter.FSpool;
					int arr1 = arr0 != null ? arr0.length : 0;
					byte[][] outBufferWrapped0 = new byte[1][];
					ArrayHelper.initArrays(outBufferWrapped0, 0);
					outBufferWrapped0[0] = outBufferWrapped[0];
					sizeWrapped = new int[]{outBufferSizeWrapped[0]};
					crypto.decrypt(arr0, 0, arr1, outBufferWrapped0, outBufferOffset, sizeWrapped);
					outBufferWrapped[0] = outBufferWrapped0[0];
					outBufferSizeWrapped[0] = sizeWrapped[0];
				}
			}
			else
				throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
		}
		finally
		{
            byte[][] arr = new byte[1][];
            ArrayHelper.initArrays(arr, 0);
            arr[0] = spool;
            SBUtils.releaseArray(arr);
		}
		
	}
	
	/**
	 * Ordinal 1 streams the input through FSymCrypto and reports what it wrote. Ordinal 2 writes
	 * no output here: it appends the input to FSpool for decryptFinal and reports 0 bytes.
	 */
	@Override
	public void decryptUpdate(TElCustomCryptoContext context, byte[] inBufferWrapped, int inBufferOffset, int inBufferSize, byte[][] outBufferWrapped, int outBufferOffset, int[] outBufferSizeWrapped, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject waitHandle)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		if (!(context instanceof TElBuiltInCryptoContext))
			throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
		
		TElBuiltInCryptoContext contextInter = (TElBuiltInCryptoContext)context;
		if (contextInter.FContextType.fpcOrdinal() == 1)
		{
			TElBuiltInSymmetricCrypto crypto = contextInter.FSymCrypto;
			byte[][] outBufferWrapped0 = new byte[1][];
			ArrayHelper.initArrays(outBufferWrapped0, 0);
			outBufferWrapped0[0] = outBufferWrapped[0];
			int[] outBufferSizeWrapped1 = {outBufferSizeWrapped[0]};
			crypto.decryptUpdate(inBufferWrapped, inBufferOffset, inBufferSize, outBufferWrapped0, outBufferOffset, outBufferSizeWrapped1);
			outBufferWrapped[0] = outBufferWrapped0[0];
			outBufferSizeWrapped[0] = outBufferSizeWrapped1[0];
		}
		else if (contextInter.FContextType.fpcOrdinal() == 2)
		{
			// With an empty output buffer, the ordinal-2 path only reports 1 and does not append
			// the input. Callers must pass a non-empty buffer for data to reach the spool.
			if (outBufferWrapped[0] == null || outBufferWrapped[0].length == 0)
			{
				outBufferSizeWrapped[0] = 1;
			}
			else
			{
				byte[] spool = contextInter.FSpool;
				int arr1 = spool != null ? spool.length : 0;					
				// Grows the spool by inBufferSize, keeping the old bytes, then copies the input
				// after them. For example, a 10-byte spool and 5 input bytes give 15 bytes, with
				// the new input at offset 10.
				contextInter.FSpool = (byte[]) ArrayHelper.resize(spool, new byte[arr1 + inBufferSize], false, true);
				SBBufferUtils.sbMove(inBufferWrapped, inBufferOffset, contextInter.FSpool, arr1, inBufferSize);
				outBufferSizeWrapped[0] = 0;
			}
		}
		else
			throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
		
	}
	
	/**
	 * Mirror of decryptFinal for encryption. Ordinal 1 finalizes FSymCrypto. Ordinal 2 encrypts
	 * the spool once to size the result and again into the caller's buffer. The scratch buffer is
	 * released in finally whether or not an error is raised.
	 */
	@Override
	public void encryptFinal(TElCustomCryptoContext contextWrapped, byte[][] outBufferWrapped, int outBufferOffset, int[] outBufferSizeWrapped, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject waitHandle)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
        
		byte[] spool;
		spool = new byte[0];
		
		try
		{
			if (!(contextWrapped instanceof TElBuiltInCryptoContext))
				throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
			
			if (((TElBuiltInCryptoContext)contextWrapped).FContextType.fpcOrdinal() == 1)
			{
				TElBuiltInSymmetricCrypto crypto0 = ((TElBuiltInCryptoContext)contextWrapped).FSymCrypto;
				byte[][] outBufferWrapped9 = new byte[1][];
				ArrayHelper.initArrays(outBufferWrapped9, 0);
				outBufferWrapped9[0] = outBufferWrapped[0];
				int[] outBufferSizeWrapped0 = {outBufferSizeWrapped[0]};
				crypto0.finalizeEncryption(outBufferWrapped9, outBufferOffset, outBufferSizeWrapped0);
				outBufferWrapped[0] = outBufferWrapped9[0];
				outBufferSizeWrapped[0] = outBufferSizeWrapped0[0];
			}
			else if (((TElBuiltInCryptoContext)contextWrapped).FContextType.fpcOrdinal() == 2)
			{
				TElBuiltInCryptoContext contextInter = (TElBuiltInCryptoContext)contextWrapped;
				TElBuiltInPublicKeyCrypto crypto = contextInter.FPKICrypto;
				byte[] buf0 = contextInter.FSpool;
				int arr1 = buf0 != null ? buf0.length : 0;					
				byte[][] spoolWrapped = new byte[1][];
				ArrayHelper.initArrays(spoolWrapped, 0);
				spoolWrapped[0] = spool;
				int[] spoolSizeWrapped = {0};
				crypto.encrypt(buf0, 0, arr1, spoolWrapped, 0, spoolSizeWrapped);
				spool = spoolWrapped[0];
                
				int spoolSize = spoolSizeWrapped[0];
				
				// An empty output buffer only asks for the size, which comes from the scratch
				// pass. In that case the spool is encrypted once and nothing is copied out.
				if (outBufferWrapped[0] == null || outBufferWrapped[0].length == 0)
				{
					outBufferSizeWrapped[0] = spoolSize;
					// Signalize success, even if we do not return real data
					if (spoolSize == 0)
						
						outBufferSizeWrapped[0] = 1;
				}
				else
				{
					// Capacity is checked against the scratch pass's length before the second pass
					// writes into the caller's buffer at outBufferOffset.
					if (outBufferSizeWrapped[0] < spoolSize)

						throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
                    
					crypto = ((TElBuiltInCryptoContext)contextWrapped).FPKICrypto;
					
					byte[] buf2 = contextInter.FSpool;
					int arr0 = buf2 != null ? buf2.length : 0;												
					byte[][] outBufferWrapped0 = new byte[1][];
					ArrayHelper.initArrays(outBufferWrapped0, 0);
					outBufferWrapped0[0] = outBufferWrapped[0];
					spoolSizeWrapped = new int[]{outBufferSizeWrapped[0]};
					crypto.encrypt(buf2, 0, arr0, outBufferWrapped0, outBufferOffset, spoolSizeWrapped);
					outBufferWrapped[0] = outBufferWrapped0[0];
					outBufferSizeWrapped[0] = spoolSizeWrapped[0];						
				}
			}
			else
				throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
		}
		finally
		{
            byte[][] arr = new byte[1][];
            ArrayHelper.initArrays(arr, 0);
            arr[0] = spool;
            SBUtils.releaseArray(arr);
		}
		
	}
	
	/**
	 * Same validation, failure cleanup and listing as decryptInit, but internalEncryptInit
	 * prepares the context.
	 */
	@Override
	public TElCustomCryptoContext encryptInit(byte[] algOID, byte[] algParams, int mode, TElCustomCryptoKey encryptionKey, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject waitHandle)
	{
		
		TElCustomCryptoContext result = null;
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!isAlgorithmSupported(algOID, algParams, mode))
		
			throw new EElCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(algOID));
		
		TElBuiltInCryptoContext context = new TElBuiltInCryptoContext(algOID, algParams, mode, encryptionKey, this, parameters);
		
		// Here we can have an exception. In this case, the context must be destroyed manually.
		try
		{
		
			internalEncryptInit(context);
			
		}
		catch (Throwable e)
		{
                Object[] arr = { context };                
                SBUtils.freeAndNil(arr);                
			    context = (TElBuiltInCryptoContext)arr[0];
			    throw e;
		}
				
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FContexts.add_2(context);
			}
			finally
			{
				FLock.done();
			}
		}
		
		doCreateObject(context);
		result = context;
		
		return result;
		
	}
	
	/**
	 * Numeric form of encryptInit. It rejects unsupported numbers with 88081 and frees the context
	 * if internalEncryptInit throws.
	 */
	@Override
	public TElCustomCryptoContext encryptInit(int algorithm, int mode, TElCustomCryptoKey encryptionKey, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject waitHandle)
	{
		
		TElCustomCryptoContext result = null;
		
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!isAlgorithmSupported(algorithm, mode))
		
			throw new EElCryptoProviderError(88081, "Unsupported algorithm (%d)", algorithm);
		
		TElBuiltInCryptoContext context = new TElBuiltInCryptoContext(algorithm, mode, encryptionKey, this, parameters);
		
		// Here we can have an exception. In this case, the context must be destroyed manually.
		try
		{
		
			internalEncryptInit(context);
			
		}
		catch (Throwable e)
		{
                Object[] arr = { context };                
                SBUtils.freeAndNil(arr);                
			    context = (TElBuiltInCryptoContext)arr[0];
			    throw e;
		}
		
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FContexts.add_2(context);
			}
			finally
			{
				FLock.done();
			}
		}
		
		doCreateObject(context);
		result = context;
		
		return result;
		
	}
	
	/**
	 * Ordinal 1 encrypts the input through FSymCrypto at once. Ordinal 2 only spools the input,
	 * and nothing is encrypted until encryptFinal.
	 */
	@Override
	public void encryptUpdate(TElCustomCryptoContext context, byte[] inBufferWrapped, int inBufferOffset, int inBufferSize, byte[][] outBufferWrapped, int outBufferOffset, int[] outBufferSizeWrapped, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject waitHandle)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		
		if (!(context instanceof TElBuiltInCryptoContext))
		
			throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
		
		TElBuiltInCryptoContext contextInter = (TElBuiltInCryptoContext)context;
		if (contextInter.FContextType.fpcOrdinal() == 1)
		{
			TElBuiltInSymmetricCrypto crypto = contextInter.FSymCrypto;
			byte[][] outBufferWrapped0 = new byte[1][];
			ArrayHelper.initArrays(outBufferWrapped0, 0);
			outBufferWrapped0[0] = outBufferWrapped[0];
			int[] outBufferSizeWrapped0 = {outBufferSizeWrapped[0]};
			crypto.encryptUpdate(inBufferWrapped, inBufferOffset, inBufferSize, outBufferWrapped0, outBufferOffset, outBufferSizeWrapped0);
			outBufferWrapped[0] = outBufferWrapped0[0];
			outBufferSizeWrapped[0] = outBufferSizeWrapped0[0];
		}
		else if (contextInter.FContextType.fpcOrdinal() == 2)
		{
			// An empty output buffer reports 1 and leaves the spool unchanged, as in
			// decryptUpdate.
			if (outBufferWrapped[0] == null || outBufferWrapped[0].length == 0)
			{
				outBufferSizeWrapped[0] = 1;
			}
			else
			{
				byte[] spool = contextInter.FSpool;
				int arr1 = spool != null ? spool.length : 0;					
				// Appends the input after the existing spool bytes, keeping the earlier ones, and
				// reports 0 output bytes for this step.
				contextInter.FSpool = (byte[]) ArrayHelper.resize(spool, new byte[arr1 + inBufferSize], false, true);
				SBBufferUtils.sbMove(inBufferWrapped, inBufferOffset, contextInter.FSpool, arr1, inBufferSize);					
				outBufferSizeWrapped[0] = 0;
			}
		}
		else
			throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
		
	}
	
	/**
	 * Returns 0 when the OID lookup yields 32767; otherwise it classifies the algorithm number.
	 */
	@Override
	public int getAlgorithmClass(byte[] algOID, byte[] algParams)
	{
		int result = 0;
		int alg = SBConstants.getAlgorithmByOID(algOID, true);
		
		if (alg == 32767)
		
			result = 0;
		else
			result = getAlgorithmClass(alg);
		
		return result;
	}
	
	/**
	 * Returns 2 for symmetric algorithms 28673 and 28682 and 1 for the other symmetric ones, 3 for
	 * public key algorithms, 4 for hash or MAC algorithms, and 0 otherwise. The symmetric test
	 * runs first, so a number matching several predicates gets the first class that applies.
	 */
	@Override
	public int getAlgorithmClass(int algorithm)
	{
		int result = 0;
		if (SBConstants.isSymmetricKeyAlgorithm(algorithm))
		{
			if (((algorithm == 28673) || (algorithm == 28682)))
				result = 2;
			else
				result = 1;
		}
		else
			if (SBConstants.isPublicKeyAlgorithm(algorithm))
		{
			result = 3;
		}
		else
			if ((SBConstants.isHashAlgorithm(algorithm)) || (SBConstants.isMACAlgorithm(algorithm)))
			
			result = 4;
		else
			result = 0;

		return result;
	}
	
	@Override
	public byte[] getAlgorithmProperty(byte[] algOID, byte[] algParams, int mode, byte[] property)
	{
		int alg = SBConstants.getAlgorithmByOID(algOID, true);
		
		// This is an unknown algorithm. Can't get proprty for
		// it.
		
		if (alg == 32767)
		
			throw new EElCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(algOID));
		
		return getAlgorithmProperty(alg, mode, property);
		
	}
	
	/**
	 * Hash and MAC algorithms answer only the digest-size property, as computed by
	 * getDigestSizeBits, and raise 88090 for any other property. Symmetric algorithms answer the
	 * default key size or the block size from a temporary factory, and any other property returns
	 * an empty array. All other algorithms raise 88081.
	 */
	@Override
	public byte[] getAlgorithmProperty(int algorithm, int mode, byte[] property)
	{
		byte[] result = null;
		TElBuiltInSymmetricCryptoFactory cryptoFactory = null;
		
		result = new byte[0];
		
		if (SBConstants.isHashAlgorithm(algorithm) || SBConstants.isMACAlgorithm(algorithm))
		{
			if (SBBufferUtils.compareContent(property, SBCryptoProv.SB_ALGPROP_DIGEST_SIZE))
			{
				result = SBCryptoProvUtils.getBufferFromInteger(SBUtils.getDigestSizeBits(algorithm));
			}
			else
			{
				throw new EElCryptoProviderError(88090, "Unknown algorithm property (%s)", SBBufferUtils.binaryToString(property));
			}
		}
		else
			if (SBConstants.isSymmetricKeyAlgorithm(algorithm))
		{
			// The factory is created for this single query and freed in the finally block, even
			// when the lookup throws.
			cryptoFactory = (TElBuiltInSymmetricCryptoFactory) createSymmetricCryptoFactory();
			try
			{
				if  (SBBufferUtils.compareContent(property, SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE))
				{
					int[] keyLenWrapped = {0};
					
					// getDefaultKeyAndBlockLengths fills both out slots; here the block slot is a
					// throwaway array because only the key length is wanted.
					cryptoFactory.getDefaultKeyAndBlockLengths(algorithm, keyLenWrapped, new int[]{0});
					int keyLen = keyLenWrapped[0];
					
					result = SBCryptoProvUtils.getBufferFromInteger(keyLen);
				}
				else
				{
					if (SBBufferUtils.compareContent(property, SBCryptoProv.SB_ALGPROP_BLOCK_SIZE))
					{
						int[] keyLenWrapped = {0};
						int[] blockLenWrapped = {0};
						
						cryptoFactory.getDefaultKeyAndBlockLengths(algorithm, keyLenWrapped, blockLenWrapped);
						int blockLen = blockLenWrapped[0];
						
						result = SBCryptoProvUtils.getBufferFromInteger(blockLen);
					}
				}
			}
			finally
			{
				Object[] arr = { cryptoFactory };                
                SBUtils.freeAndNil(arr);               
			    cryptoFactory = (TElBuiltInSymmetricCryptoFactory)arr[0];
			}
		}
		else
			throw new EElCryptoProviderError(88081, "Unsupported algorithm (%d)", algorithm);
		return result;
	}
	
	/**
	 * Unlike the other init methods, no internal init step runs, so a hash context is ready as
	 * soon as it is built. A known algorithm that is neither hash nor MAC raises 88081 from the
	 * built-in error type.
	 */
	@Override
	public TElCustomCryptoContext hashInit(byte[] algOID, byte[] algParams, TElCustomCryptoKey HashKey, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject waitHandle)
	{
		TElCustomCryptoContext result = null;
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!isAlgorithmSupported(algOID, algParams, 0))
		
			throw new EElCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(algOID));
		
		int algo = SBConstants.getAlgorithmByOID(algOID, true);
		
		if (!(SBConstants.isHashAlgorithm(algo)) && !(SBConstants.isMACAlgorithm(algo)) && (algo != 32767))
		
			throw new EElBuiltInCryptoProviderError(88081, "Unsupported hash algorithm (%d)", algo);
		
		TElBuiltInCryptoContext context = new TElBuiltInCryptoContext(algOID, algParams, 0, HashKey, this, parameters);
		if (FOptions .getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FContexts.add_2(context);
			}
			finally
			{
				FLock.done();
			}
		}
		
		doCreateObject(context);
		result = context;
		return result;
	}
	
	/**
	 * Numeric hash init. It requires the number to pass isAlgorithmSupported and to be a hash or
	 * MAC algorithm before the context is built and listed.
	 */
	@Override
	public TElCustomCryptoContext hashInit(int algorithm, TElCustomCryptoKey hashKey, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject wait_handle)
	{
		TElCustomCryptoContext result = null;		
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!isAlgorithmSupported(algorithm, 0))
		
			throw new EElCryptoProviderError(88081, "Unsupported algorithm (%d)", algorithm);
		
		if (!(SBConstants.isHashAlgorithm(algorithm)) && !(SBConstants.isMACAlgorithm(algorithm)))
		
			throw new EElBuiltInCryptoProviderError(88081, "Unsupported hash algorithm (%d)", algorithm);
		
		TElBuiltInCryptoContext context = new TElBuiltInCryptoContext(algorithm, 0, hashKey, this, parameters);
		
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FContexts.add_2(context);
			}
			finally
			{
				FLock.done();
			}
		}
		
		doCreateObject(context);
		result = context;
		return result;
	}
	
	/**
	 * Only ordinal-3 contexts are accepted. The digest comes from FHashFunction.finish and is
	 * passed through cloneArray before it is returned.
	 */
	@Override
	public byte[] hashFinal(TElCustomCryptoContext contextWrapped, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject waitHandle)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		
		if (!(contextWrapped instanceof TElBuiltInCryptoContext))
			throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
		
		if (((TElBuiltInCryptoContext)contextWrapped).FContextType.fpcOrdinal() != 3)
			throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
		
		return SBBufferUtils.cloneArray(((TElBuiltInCryptoContext)contextWrapped).FHashFunction.finish());
	}
	
	/**
	 * Feeds inSize bytes of inBuffer, starting at inOffset, to FHashFunction. Contexts of any
	 * other type or ordinal raise 88074 before anything is hashed.
	 */
	@Override
	public void hashUpdate(TElCustomCryptoContext context, byte[] inBuffer, int inOffset, int inSize, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject waitHandle)
	{
		
		ProgressFuncCopy.copyProgressFunc(progressFunc);
				
		if (!(context instanceof TElBuiltInCryptoContext))
		
			throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
		
		if (((TElBuiltInCryptoContext)context) .FContextType.fpcOrdinal() != 3)
		
			throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
		
		((TElBuiltInCryptoContext)context).FHashFunction.update(inBuffer, inOffset, inSize);
		
	}
	
	/**
	 * Allocates the four tracking lists, the generator, both locks and the default disk adapter.
	 * The list, lock and random methods dereference these fields, and deinit frees them.
	 */
	@Override
	public void init()
	{
		FKeys = new ArrayList();
		FObjects = new ArrayList();
		FContainers = new ArrayList();
		FContexts = new ArrayList();
		FRandom = new TElRandom();
		FRandomAccess = new TElSharedResource();
		FLock = new TElSharedResource();
		FDefaultFSAdapter = new TElDiskFileSystemAdapter();
	}

	/**
	 * Builds a key of the requested algorithm and class, copies parameters onto it as key
	 * properties, lists it when StoreKeys is on, and announces it. Algorithms that no branch
	 * handles raise 88081.
	 */
	public final TElCustomCryptoKey internalCreateKey(int algorithm, int keyClass, byte[] oid, byte[] algParams, TElCPParameters parameters)
	{
		TElCustomCryptoKey result = null;
		TElCustomCryptoKey stub;
		// 32767 means the algorithm is taken from oid; createKey(oid, ...) passes it for that
		// reason.
		if (algorithm == 32767)
		
			algorithm = SBConstants.getAlgorithmByOID(oid, false);
		
		// The public key factory is asked first. A null result falls through to the symmetric
		// branch and then to the MAC branch.
		stub = TElBuiltInPublicKeyCrypto.createKeyObject(TElBuiltInPublicKeyCrypto.class, this, algorithm, keyClass, oid, algParams, parameters);
		if (stub == null)
		
			if (SBConstants.isSymmetricKeyAlgorithm(algorithm))
		{
			// A non-empty oid is cloned for the key; a null or empty one is replaced by the OID
			// derived from the algorithm number.
			byte[] keyOid = oid != null && oid.length > 0 ? SBBufferUtils.cloneArray(oid) : SBConstants.getOIDByAlgorithm(algorithm);
			
			stub = new TElBuiltInSymmetricCryptoKey(this, keyOid, algParams);
		}
		else
			if (SBConstants.isMACAlgorithm(algorithm))
		{
			stub = new TElBuiltInMACKey(this);
		}
		else
			throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)", algorithm);
		
		((TElBuiltInCryptoKey) stub).setMode(keyClass);
		
		// Parameters are applied in index order through setKeyProp. Null or empty parameters leave
		// the key's properties untouched.
		if (parameters != null)
		{
			int tmp = parameters.getCount() - 1;
			
			if (tmp >= 0)
			{
				int i = 0;
				while (true)
				{
					stub.setKeyProp(parameters.getOID(i), parameters.getValue(i));
					
					if (i == tmp)
						break;
					i++;
				}
			}
		}
		
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FKeys.add_2(stub);
			}
			finally
			{
				FLock.done();
			}
		}
		
		doCreateObject(stub);
		result = stub;
		
		return result;
		
	}
	
	public final void internalDecryptInit(TElCustomCryptoContext context)
	{
		TElBuiltInCryptoContext contextInter = (TElBuiltInCryptoContext)context;
		
		// Ordinal 1 initializes FSymCrypto for decryption, and ordinal 2 starts an empty spool for
		// decryptUpdate to fill. Any other ordinal raises 88073 before FOperation is set, which
		// makes the calling init free the context.
		if (contextInter.FContextType.fpcOrdinal() == 1)
			contextInter.FSymCrypto.initializeDecryption();
		else if (contextInter.FContextType.fpcOrdinal() == 2)
			contextInter.FSpool = new byte[0];
		else
			throw new EElBuiltInCryptoProviderError(88073, "Invalid algorithm");
		contextInter.FOperation = TSBBuiltInCryptoContextOperation.ccoDecrypt;
		
	}
	
	public final void internalEncryptInit(TElCustomCryptoContext context)
	{
		TElBuiltInCryptoContext contextInter = (TElBuiltInCryptoContext)context;
		
		// Same dispatch as internalDecryptInit, but FSymCrypto is prepared for encryption and
		// FOperation records ccoEncrypt.
		if (contextInter.FContextType.fpcOrdinal() == 1)
			contextInter.FSymCrypto.initializeEncryption();
		else if (contextInter.FContextType.fpcOrdinal() == 2)
			contextInter.FSpool = new byte[0];
		else
			throw new EElBuiltInCryptoProviderError(88073, "Invalid algorithm");
		contextInter.FOperation = TSBBuiltInCryptoContextOperation.ccoEncrypt;
		
	}
	
	/**
	 * Only ordinal-2 contexts can sign. detached is passed to FPKICrypto.signInit and also selects
	 * whether FOperation becomes ccoSignDetached or ccoSign.
	 */
	public final void internalSignInit(TElCustomCryptoContext context, boolean detached)
	{
		TElBuiltInCryptoContext contextInter = (TElBuiltInCryptoContext)context;
		
		if (contextInter.FContextType.fpcOrdinal() == 2)
		
			contextInter.FPKICrypto.signInit(detached);
		else
			throw new EElBuiltInCryptoProviderError(88073, "Invalid algorithm");
		
		contextInter.FOperation = detached ? TSBBuiltInCryptoContextOperation.ccoSignDetached : TSBBuiltInCryptoContextOperation.ccoSign;
		
	}
	
	/**
	 * A zero size passes true as verifyInit's first argument and records ccoVerify. Any other size
	 * passes false with the given signature slice and records ccoVerifyDetached.
	 */
	public final void internalVerifyInit(TElCustomCryptoContext context, byte[] signature, int offset, int size)
	{
		
		TElBuiltInCryptoContext contextInter = (TElBuiltInCryptoContext)context;
		
		if (contextInter.FContextType.fpcOrdinal() == 2)
		
			contextInter.FPKICrypto.verifyInit(size == 0, signature, offset, size);
		else
			throw new EElBuiltInCryptoProviderError(88073, "Invalid algorithm");
		
		contextInter.FOperation = (size != 0) ? TSBBuiltInCryptoContextOperation.ccoVerifyDetached : TSBBuiltInCryptoContextOperation.ccoVerify;
		
	}
	
	@Override
	public int listKeyContainers(TElStringList containers, int flags, int reserved, TElCPParameters parameters)
	{
		int result = 0;
		return result;
	}
	
	@Override
	public int listKeyContainers(TElStringList containers, TElCPParameters parameters)
	{
		int result = 0;
		return result;
	}
	
	/**
	 * Same mode check, adapter setup, failure cleanup and listing as createKeyContainer, but opens
	 * a container by name through kc.open.
	 */
	@Override
	public TElCustomCryptoKeyContainer openKeyContainer(String container_name, TSBKeyContainerAccessMode mode, boolean container_new, TElCPParameters parameters)
	{
		TElCustomCryptoKeyContainer result = null;
		
		int modeOrdinal = mode.fpcOrdinal();
		if ((modeOrdinal == 0) || (modeOrdinal == 1))
		{
			TElBuiltInCryptoKeyContainer kc = null;
			
			kc = new TElBuiltInCryptoKeyContainer(this);
			// Now, try to open up container
			
			try
			{
				kc.setFileSystemAdapter(currentFSAdapter());
				kc.open(container_name, mode, container_new, parameters);
			}
			catch (Exception ex)
			{
				Object[] arr = { kc };
				SBUtils.freeAndNil(arr);
				throw ex;
			}
					
			FLock.waitToWrite();
			try
			{
				FContainers.add_2(kc);
			}
			finally
			{
				FLock.done();
			}
			
			doCreateObject(kc);
			result = kc;
		}
		else
			throw new EElBuiltInCryptoProviderError(88115, "Unsupported key container access mode");
		
		return result;
	}
	
	/**
	 * Fills size bytes of buffer[0] from offset while holding FRandomAccess, so concurrent callers
	 * never interleave inside the generator.
	 */
	@Override
	public void randomGenerate(byte[][] buffer, int offset, int size)
	{
		FRandomAccess.waitToWrite();
		try
		{
			FRandom.generate(buffer[0], offset, size);
		}
		finally
		{
			FRandomAccess.done();
		}
	}
	
	/**
	 * Replaces the generator, then seeds the new one with the caller's bytes, a time-based seed
	 * and system entropy, in that order, while holding FRandomAccess. The randomSeed and
	 * randomSeedTime calls made from here request FRandomAccess again.
	 */
	@Override
	public void randomInit(byte[] seed, int offset, int size, TElCPParameters parameters)
	{
		FRandomAccess.waitToWrite();
		try
		{
			Object[] arr = { FRandom };
			SBUtils.freeAndNil(arr);
			FRandom = (TElRandom)arr[0];
			FRandom = new TElRandom();
			randomSeed(seed, offset, size);
			randomSeedTime();
			FRandom.seedSystem();
		}
		finally
		{
			FRandomAccess.done();
		}
	}
	
	@Override
	public void randomSeed(byte[] buffer, int offset, int size)
	{
		FRandomAccess.waitToWrite();
		try
		{
			FRandom.seed(buffer, offset, size);
		}
		finally
		{
			FRandomAccess.done();
		}
	}
	
	/**
	 * Returns a 32-bit random value reduced modulo maxval, treating both as unsigned. A maxval of
	 * 0 returns the raw value.
	 */
	@Override
	public int randomGenerate(int maxval)
	{
		int result = 0;
		byte[] rndval = null;
		
		rndval = new byte[0];
		
		FRandomAccess.waitToWrite();
		try
		{
			rndval = (byte[]) ArrayHelper.resize(rndval, new byte[4], false, true);
			FRandom.generate(rndval, 4);
			// For example, a raw value of 0xFFFFFFFF becomes -1 after the int cast.
			// remainderUnsigned(-1, 10) treats it as 4294967295 and yields 5, while maxval 0
			// returns -1 unchanged.
			result = (int) SBUtils.getUInt32(rndval, 0);
			// The generated value is an unsigned 32-bit number
			return maxval != 0 ? Integer.remainderUnsigned(result, maxval) : result;
		}
		finally
		{
			// Runs after the return value is computed, so the lock is released and the 4-byte
			// scratch array is released on every path.
			FRandomAccess.done();
			byte[][] arr = new byte[1][];
			ArrayHelper.initArrays(arr, 0);
			arr[0] = rndval;
			SBUtils.releaseArray(arr);
		}
	}
	
	/**
	 * Builds a 48-byte seed from the tick count and the current UTC time in Unix form, and feeds
	 * it to randomSeed.
	 */
	public final void randomSeedTime()
	{
		int t0 = 0;
		long t1 = 0;
		
		byte[] seed;
		seed = new byte[0];
		byte[] buf;
		buf = new byte[0];
		
		try
		{
			seed = (byte[]) ArrayHelper.resize(seed, new byte[48], false, true);
			t0 = (int) SBDateUtils.getTickCount();
			t1 = SBDateUtils.dateTimeToUnixTime(SBDateUtils.utcNow());
			
			// The 4 big-endian bytes of the tick count go to offsets 0, 12, 24 and 36, one at the
			// start of each 12-byte group.
			buf = SBBufferUtils.getByteArrayFromDWordBE(t0);
			SBBufferUtils.sbMove(buf,  0,  seed,  0,  4);
			SBBufferUtils.sbMove(buf,  0,  seed,  12,  4);
			SBBufferUtils.sbMove(buf,  0,  seed,  24,  4);
			SBBufferUtils.sbMove(buf,  0,  seed,  36,  4);
			
			// The 8 big-endian bytes of the Unix time fill offsets 4, 16, 28 and 40. Together with
			// the tick copies, each of the four groups is tick-then-time and the 48 bytes are
			// fully covered.
			buf = SBBufferUtils.getByteArrayFromInt64BE(t1);
			SBBufferUtils.sbMove(buf,  0,  seed,  4,  8);
			SBBufferUtils.sbMove(buf,  0,  seed,  16,  8);
			SBBufferUtils.sbMove(buf,  0,  seed,  28,  8);
			SBBufferUtils.sbMove(buf,  0,  seed,  40,  8);
			
			// Seeds all 48 bytes. The finally block releases both the seed and the last conversion
			// buffer.
			randomSeed(seed,  0, seed != null ? seed .length : 0);
		}
		finally
		{
			byte[][] seedWrapped = new byte[1][];
			ArrayHelper.initArrays(seedWrapped, 0);
			seedWrapped[0] = seed;
			byte[][] bufWrapped = new byte[1][];
			ArrayHelper.initArrays(bufWrapped, 0);
			bufWrapped[0] = buf;
			SBUtils.releaseArrays(seedWrapped, bufWrapped);
		}
		
	}
	
	/**
	 * Only built-in contexts whose getCryptoProvider is this instance may be released; any other
	 * context raises 88074. The context is removed from FContexts if it is there, which it is not
	 * when StoreKeys was off, then announced through doDestroyObject and freed.
	 */
	@Override
	public void releaseCryptoContext(TElCustomCryptoContext[] contextWrapped)
	{
		TElCustomCryptoContext context = contextWrapped[0];
		
		if (!(context instanceof TElBuiltInCryptoContext) || context.getCryptoProvider() != this)
			throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
		
		FLock.waitToWrite();
		try
		{
			// Now remove from the list
			int i = FContexts.indexOf(contextWrapped[0]);
			if (i >= 0)
			
				FContexts.removeAt(i);
		}
		finally
		{
			FLock.done();
		}
		
		doDestroyObject(contextWrapped[0]);
		Object[] arr = { contextWrapped[0] };                
                SBUtils.freeAndNil(arr);                
			    // The caller's slot receives whatever freeAndNil left in the holder, so the
			    // caller's reference follows the release.
			    contextWrapped[0] = (TElCustomCryptoContext)arr[0];		
	}
	
	/**
	 * Keys this provider does not own are ignored without error. For owned keys, doDestroyObject
	 * fires before removal from FKeys, the reverse of the order in releaseCryptoContext, and then
	 * the key is freed.
	 */
	@Override
	public void releaseKey(TElCustomCryptoKey keyWrapped[])
	{
		int i=0;
		if (ownsObject(keyWrapped[0]))
		{
			
			doDestroyObject(keyWrapped[0]);
			
			// Now remove from the list
			FLock.waitToWrite();
			try
			{
				i = FKeys.indexOf(keyWrapped[0]);
				
				if (i >= 0)
				
					FKeys.removeAt(i);
				
			}
			finally
			{
				FLock.done();
			}
			
			Object[] arr = { keyWrapped[0] };                
                	SBUtils.freeAndNil(arr);                
			 keyWrapped[0] = (TElCustomCryptoKey)arr[0];
		}
	}
	
	/**
	 * Containers this provider does not own are ignored. Owned ones are announced, removed from
	 * FContainers and closed.
	 */
	@Override
	public void releaseKeyContainer(TElCustomCryptoKeyContainer[] containerWrapped)
	{
		int i=0;
		if (ownsObject(containerWrapped[0]))
		{
			doDestroyObject(containerWrapped[0]);
			
			// Now remove from the list
			FLock.waitToWrite();
			try
			{
				i = FContainers.indexOf(containerWrapped[0]);
				
				if (i >= 0)
				
					FContainers.removeAt(i);
				
			}
			finally
			{
				FLock.done();
			}
			
			try
			{
				( (TElBuiltInCryptoKeyContainer) containerWrapped[0]).close(null);
			}
			finally
			{
				// Runs even when close throws, so the container is freed and the caller's slot
				// updated in either case.
				Object[] arr = { containerWrapped[0] };                
                	SBUtils.freeAndNil(arr);                
			    containerWrapped[0] = (TElCustomCryptoKeyContainer)arr[0];
			}
		}
	}
	
	/**
	 * Same flow as releaseKey applied to FObjects: ownership check, doDestroyObject, removal from
	 * the list, then the object is freed.
	 */
	@Override
	public void releaseObject(TElCustomCryptoObject[] objWrapped)
	{
		int i=0;
		
		if (ownsObject(objWrapped[0]))
		{
			
			doDestroyObject(objWrapped[0]);
			
			// Now remove from the list
			FLock.waitToWrite();
			try
			{
				i = FObjects.indexOf(objWrapped[0]);
				
				if (i >= 0)
				
					FObjects.removeAt(i);
				
			}
			finally
			{
				FLock.done();
			}
			
			Object[] arr = { objWrapped[0] };                
                	SBUtils.freeAndNil(arr);                
			    objWrapped[0] = (TElCustomCryptoObject)arr[0];
		}
	}
	
	@Override
	public void deleteKey(TElCustomCryptoKey[] keyWrapped)
	{
		TElCustomCryptoKey k = keyWrapped[0];
		
		// Keys that are not built-in keys, or are built-in keys without a key container, go
		// through releaseKey, which frees only keys this provider owns.
		if (!(k instanceof TElBuiltInCryptoKey) || ((TElBuiltInCryptoKey)k).FKeyContainer == null)
		{
			TElCustomCryptoKey[] keys = new TElCustomCryptoKey[]{k};
			releaseKey(keys);
			keyWrapped[0] = keys[0];
		}
		else
		{
			// A key held in a container is removed through that container, and the finally block
			// nulls the caller's slot even if removeKey throws.
			try
			{
				((TElBuiltInCryptoKey)k).FKeyContainer.removeKey(k, null);
			}
			finally
			{
				keyWrapped[0] = null;
			}			
		}
	}
	
	/**
	 * Containers this provider does not own are ignored. Owned ones are announced and removed from
	 * FContainers before delete runs.
	 */
	@Override
	public void deleteKeyContainer(TElCustomCryptoKeyContainer[] containerWrapped)
	{
		int i=0;
		
		if (ownsObject(containerWrapped[0]))
		{
			
			doDestroyObject(containerWrapped[0]);
			
			// Now remove from the list
			FLock.waitToWrite();
			try
			{
				i = FContainers.indexOf(containerWrapped[0]);
				
				if (i >= 0)
				
					FContainers.removeAt(i);
				
			}
			finally
			{
				FLock.done();
			}
			
			// delete closes the container itself. If it throws, the container is freed and the
			// exception rethrown.
			try
			{
				((TElBuiltInCryptoKeyContainer) containerWrapped[0]).delete(null);
			}
			catch (Throwable e)
			{
				Object[] arr = { containerWrapped[0] };                
                	SBUtils.freeAndNil(arr);                
			    containerWrapped[0] = (TElCustomCryptoKeyContainer)arr[0];
			    throw e;
			}
			// On success the container is freed as well, so every path that reaches delete ends
			// with the caller's slot set from freeAndNil.
			Object[] arr = { containerWrapped[0] };                
            SBUtils.freeAndNil(arr);                
			containerWrapped[0] = (TElCustomCryptoKeyContainer)arr[0];
		}
	}
	
	@Override
	public void deleteObject(TElCustomCryptoObject[] objWrapped)
	{
		TElCustomCryptoObject o = objWrapped[0];
		
		
		// Objects that are not built-in objects, or have no key container, go through
		// releaseObject. Objects held in a container are removed through it, and the caller's slot
		// is nulled in the finally block.
		if (!(o instanceof TElBuiltInCryptoObject) || ((TElBuiltInCryptoObject) o).FKeyContainer == null)
		{
			TElCustomCryptoObject[] objects = new TElCustomCryptoObject[]{o};
			releaseObject(objects);
			objWrapped[0] = objects[0];
		}
		else
		{
			try
			{
				((TElBuiltInCryptoObject)o).FKeyContainer.removeObject(o, null);
			}
			finally
			{
				objWrapped[0] = null;
			}			
		}
	}
	
	/**
	 * Builds a signing context for an OID, which internalSignInit prepares. The context is freed
	 * if signing cannot start, and is listed and announced otherwise.
	 */
	@Override
	public TElCustomCryptoContext signInit(byte[] algOID, byte[] algParams, TElCustomCryptoKey signKey, boolean detached, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject waitHandle)
	{
		
		TElCustomCryptoContext result = null;

		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!isAlgorithmSupported(algOID, algParams, 0))
		
			throw new EElCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(algOID));
		
		TElBuiltInCryptoContext context = new TElBuiltInCryptoContext(algOID, algParams, 0, signKey, this, parameters);
		
		// Here we can have an exception. In this case, the context must be destroyed manually.
		try
		{
		
			internalSignInit(context, detached);
			
		}
		catch (Throwable e)
		{
                Object[] arr = { context };                
                SBUtils.freeAndNil(arr);                
			    context = (TElBuiltInCryptoContext)arr[0];
			    throw e;
		}
		
		if (FOptions .getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FContexts.add_2(context);
			}
			finally
			{
				FLock.done();
			}
		}
		
		doCreateObject(context);
		result = context;
		
		return result;
		
	}
	
	
	/**
	 * Numeric form of signInit with the same support check, cleanup on failure, and listing
	 * governed by StoreKeys.
	 */
	@Override
	public TElCustomCryptoContext signInit(int algorithm, TElCustomCryptoKey signKey, boolean detached, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject waitHandle)
	{
		
		TElCustomCryptoContext result = null;
		
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!isAlgorithmSupported(algorithm, 0))
		
			throw new EElCryptoProviderError(88081, "Unsupported algorithm (%d)", algorithm);
		
		TElBuiltInCryptoContext context = new TElBuiltInCryptoContext(algorithm, 0, signKey, this, parameters);
		
		// Here we can have an exception. In this case, the context must be destroyed manually.
		try
		{
		
			internalSignInit(context, detached);			
		}
		catch (Throwable e)
		{
                Object[] arr = { context };                
                SBUtils.freeAndNil(arr);                
			    context = (TElBuiltInCryptoContext)arr[0];
			    throw e;
		}
		
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FContexts.add_2(context);
			}
			finally
			{
				FLock.done();
			}
		}
		
		doCreateObject(context);
		result = context;
		
		return result;
		
	}
	
	@Override
	public void signUpdate(TElCustomCryptoContext context, byte[] inBuffer, int inOffset, int inSize, byte[][] outBufferWrapped, int outBufferOffset, int[] outBufferSizeWrapped, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject waitHandle)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		
		if (!(context instanceof TElBuiltInCryptoContext))
		
			throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
		
		if ( ((TElBuiltInCryptoContext)context) .FContextType.fpcOrdinal() != 2)
		
			throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
		
		// With an empty output buffer the call reports 1 and does not pass the input to
		// FPKICrypto. Otherwise the input is fed to signUpdate and 0 output bytes are reported,
		// since the signature appears only in signFinal.
		if (outBufferWrapped[0] == null || outBufferWrapped[0].length == 0)
		
			outBufferSizeWrapped[0] = 1;
		else
		{
			((TElBuiltInCryptoContext)context).FPKICrypto.signUpdate(inBuffer, inOffset, inSize);
			outBufferSizeWrapped[0] = 0;
		}
		
	}
	
	/**
	 * Only ordinal-2 contexts are accepted. FPKICrypto.signFinal runs into a scratch buffer to
	 * learn the signature length; the scratch buffer is released in finally.
	 */
	@Override
	public void signFinal(TElCustomCryptoContext context, byte[][] outBufferWrapped, int outBufferOffset, int[] outBufferSizeWrapped, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject waitHandle)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		
		byte[] spool;
		spool = new byte[0];
		
		try
		{
			if (!(context instanceof TElBuiltInCryptoContext))
			
				throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
			
			if ( ((TElBuiltInCryptoContext)context) .FContextType.fpcOrdinal() != 2)
			
				throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
			
			byte[][] spoolWrapped = new byte[1][];
			ArrayHelper.initArrays(spoolWrapped, 0);
			spoolWrapped[0] = spool;
			int[] spoolSizeWrapped = {0};
			((TElBuiltInCryptoContext)context).FPKICrypto.signFinal(spoolWrapped, 0, spoolSizeWrapped);
			spool = spoolWrapped[0];
			int spoolSize = spoolSizeWrapped[0];
			
			// An empty output buffer only receives the length from the scratch run; no signature
			// bytes are copied out.
			if (outBufferWrapped[0] == null || outBufferWrapped[0].length == 0)
			{
				outBufferSizeWrapped[0] = spoolSize;
				
				// Signalize success, even if we do not return real data
				if (spoolSize == 0)
				
					outBufferSizeWrapped[0] = 1;
			}
			else
			{
				// When capacity suffices, signFinal is called a second time to write into the
				// caller's buffer at outBufferOffset, and that call's length is reported.
				if (outBufferSizeWrapped[0] < spoolSize)
				
					throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
				
				byte[][] outBufferWrapped0 = new byte[1][];
				ArrayHelper.initArrays(outBufferWrapped0, 0);
				outBufferWrapped0[0] = outBufferWrapped[0];
				int[] outBufferSizeWrapped0 = {outBufferSizeWrapped[0]};
				((TElBuiltInCryptoContext)context) .FPKICrypto.signFinal(outBufferWrapped0, outBufferOffset , outBufferSizeWrapped0);
				outBufferWrapped[0] = outBufferWrapped0[0];
				outBufferSizeWrapped[0] = outBufferSizeWrapped0[0];
			}
		}
		finally
		{
			byte[][] arr = new byte[1][];
			ArrayHelper.initArrays(arr, 0);
			arr[0] = spool;
			SBUtils.releaseArray(arr);
		}
		
	}
	
	/**
	 * Builds a verification context for an OID. internalVerifyInit takes the signature slice, and
	 * a zero signSize selects the non-detached mode.
	 */
	@Override
	public TElCustomCryptoContext verifyInit(byte[] algOID, byte[] algParams, TElCustomCryptoKey verifyKey, byte[] signature, int signOffset, int signSize, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject waitHandle)
	{
		
		TElCustomCryptoContext result = null;
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!isAlgorithmSupported(algOID, algParams, 0))
		
			throw new EElCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(algOID));
		
		TElBuiltInCryptoContext context = new TElBuiltInCryptoContext(algOID, algParams, 0, verifyKey, this, parameters);
		
		// Here we can have an exception. In this case, the context must be destroyed manually.
		try
		{ 
			internalVerifyInit(context, signature, signOffset, signSize);
		}
		catch (Throwable e)
		{
                Object[] arr = { context };                
                SBUtils.freeAndNil(arr);                
			    context = (TElBuiltInCryptoContext)arr[0];
			    throw e;
		}
		
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FContexts.add_2(context);
			}
			finally
			{
				FLock.done();
			}
		}
		
		doCreateObject(context);
		result = context;
		
		return result;
		
	}
	
	
	/**
	 * Numeric form of verifyInit with the same failure cleanup and listing.
	 */
	@Override
	public TElCustomCryptoContext verifyInit(int algorithm, TElCustomCryptoKey verifyKey, byte[] signature, int signOffset, int signSize, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject waitHandle)
	{
		
		TElCustomCryptoContext result = null;
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!isAlgorithmSupported(algorithm, 0))
		
			throw new EElCryptoProviderError(88081, "Unsupported algorithm (%d)", algorithm);
		
		TElBuiltInCryptoContext context = new TElBuiltInCryptoContext(algorithm, 0, verifyKey, this, parameters);
		
		// Here we can have an exception. In this case, the context must be destroyed manually.
		try
		{			
				internalVerifyInit(context, signature, signOffset, signSize);			
		}
		catch (Throwable e)
		{
                Object[] arr = { context };                
                SBUtils.freeAndNil(arr);                
			    context = (TElBuiltInCryptoContext)arr[0];
			    throw e;
		}
		
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FContexts.add_2(context);
			}
			finally
			{
				FLock.done();
			}
		}
		
		doCreateObject(context);
		result = context;
		
		return result;
		
	}
	
	@Override
	public void verifyUpdate(TElCustomCryptoContext context, byte[] inBuffer, int inOffset, int inSize, byte[][] outBufferWrapped, int outBufferOffset, int[] outBufferSizeWrapped, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject waitHandle)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		
		if (!(context instanceof TElBuiltInCryptoContext))
		
			throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
		
		if ( ((TElBuiltInCryptoContext)context) .FContextType.fpcOrdinal() != 2)
		
			throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
		
		// Same rule as signUpdate: an empty output buffer reports 1 and skips the input, while a
		// non-empty one feeds FPKICrypto and reports 0.
		if (outBufferWrapped[0] == null || outBufferWrapped[0].length == 0)
		
			outBufferSizeWrapped[0] = 1;
		else
		{
			((TElBuiltInCryptoContext)context).FPKICrypto.verifyUpdate(inBuffer, inOffset, inSize);
			outBufferSizeWrapped[0] = 0;
		}
		
	}
	
	@Override
	public int verifyFinal(TElCustomCryptoContext context, byte[][] outBufferWrapped, int outBufferOffset, int[] outBufferSizeWrapped, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject waitHandle)
	{
		int result = 0;
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		
		if (!(context instanceof TElBuiltInCryptoContext))
		
			throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
		
		if ( ((TElBuiltInCryptoContext)context) .FContextType.fpcOrdinal() != 2)
		
			throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
		
		// With an empty output buffer this returns 3 and reports size 1 without finishing
		// verification. Otherwise it returns FPKICrypto.verifyFinal's result and reports size 0.
		if (outBufferWrapped[0] == null || outBufferWrapped[0].length == 0)
		{
			outBufferSizeWrapped[0] = 1;
			result = 3;
		}
		else
		{
			result = ((TElBuiltInCryptoContext)context).FPKICrypto.verifyFinal();
			outBufferSizeWrapped[0] = 0;
		}
		return result;
		
	}
	
	/**
	 * Unknown OIDs return false here instead of raising an error as getAlgorithmProperty does.
	 */
	@Override
	public boolean isAlgorithmSupported(byte[] algOID, byte[] algParams, int mode)
	{
		boolean result = false;
		
		int alg = SBConstants.getAlgorithmByOID(algOID, true);
		
		// Do not perform any further checks for unknown algorithm OIDs
		
		if (alg == 32767)
		
			result = false;
		else
			result = isAlgorithmSupported(alg, mode);

		return result;
	}
	
	/**
	 * Starts from true, so any branch that does not reassign the result reports the algorithm as
	 * supported.
	 */
	@Override
	public boolean isAlgorithmSupported(int algorithm, int mode)
	{
		boolean result = true;
		if (SBConstants.isSymmetricKeyAlgorithm(algorithm))
		{
			// This symmetric algorithm is reported as supported without asking the factory
			if (algorithm != 28706)
			{
				// A temporary factory answers the question and is freed in finally.
				TElBuiltInSymmetricCryptoFactory cryptoFactory = null;
				cryptoFactory = (TElBuiltInSymmetricCryptoFactory) createSymmetricCryptoFactory();
				try
				{
					result = cryptoFactory.isAlgorithmSupported(algorithm);
				}
				finally
				{
					Object[] arr = { cryptoFactory };                
                	SBUtils.freeAndNil(arr);                
			    cryptoFactory = (TElBuiltInSymmetricCryptoFactory)arr[0];
				}
			}
		}
		else
			if ((SBConstants.isHashAlgorithm(algorithm)) || (SBConstants.isMACAlgorithm(algorithm)))
		{  
			// 29448 skips the hash function check and keeps the initial true.
			if (algorithm != 29448)
				result = TElBuiltInHashFunction.isAlgorithmSupported(TElBuiltInHashFunction.class, algorithm);
		}
		else
			if (SBConstants.isPublicKeyAlgorithm(algorithm))
		{
			// Public key support is a fixed list of ten algorithm numbers; any other public key
			// number returns false.
			result = ((algorithm == 29697) || (algorithm == 29698) || (algorithm == 29699) || (algorithm == 29703) || (algorithm == 29702) || (algorithm == 29705) || (algorithm == 29701) || (algorithm == 29707) || (algorithm == 29700) || (algorithm == 29706));
		}
		else
			result = false;
		return result;
	}
	
	/**
	 * Converts the OID to a number and defers entirely to the numeric overload.
	 */
	@Override
	public boolean isOperationSupported(int operation, byte[] algOID, byte[] algParams, int mode, TElCustomCryptoKey key, TElCPParameters parameters)
	{
		return isOperationSupported(operation, SBConstants.getAlgorithmByOID(algOID, true), mode, key, parameters);
		
	}
	
	/**
	 * Algorithm-independent operations are decided by the operation alone: 12 is refused and every
	 * other one is accepted, with no key checks. Other operations fail for 3 and 5 and for
	 * unsupported algorithms. Key-driven operations then need a non-null key, and secret-key
	 * operations need a key that is both secret and exportable.
	 */
	@Override
	public boolean isOperationSupported(int operation, int alg, int mode, TElCustomCryptoKey key, TElCPParameters parameters)
	{
		if (!SBCryptoProvUtils.isAlgorithmIndependentOperation(operation))
		{
			if (operation == 3 || operation == 5)
			
				return false;
			
			if (!isAlgorithmSupported(alg, mode))
				
				return false;
		}
		else
		{
			if (operation == 12)
			
				return false;
			else
				return true;
		}
		
		if (SBCryptoProvUtils.isKeyDrivenOperation(operation))
		{
			if (key == null)
			
				return false;
			
			if (SBCryptoProvUtils.isSecretKeyOperation(operation) && (!key .getIsSecret() || !key .getIsExportable()))
			
				return false;

			// Operations 1 and 2 are not available for these two public key algorithms
			if ((operation == 1 || operation == 2) && (alg == 29698 || alg == 29702))
			
				return false;
		}
		return true;
	}
	
	/**
	 * Draws 8 random bytes from SBRandom, not from this provider's FRandom, turns them into text
	 * with binaryToString, and returns that text as UTF-8. The random bytes are released in
	 * finally.
	 */
	public final byte[] generateKeyID()
	{
		byte[] arr = (byte[]) ArrayHelper.resize(new byte[0], new byte[8], false, true);
		
		try
		{
			SBRandom.sbRndGenerate(arr, 0, arr != null ? arr.length : 0);
			return SBStrUtils.strToUTF8(SBBufferUtils.binaryToString(arr));
		}
		finally
		{
			byte[][] arrWrapped = new byte[1][];
			ArrayHelper.initArrays(arrWrapped, 0);
			arrWrapped[0] = arr;
			SBUtils.releaseArray(arrWrapped);
		}
	}
	
	/**
	 * Returns the adapter set through setFileSystemAdapter, or the default disk adapter while none
	 * is set. Containers receive this adapter when they are created or opened.
	 */
	public final TElCustomFileSystemAdapter currentFSAdapter()
	{
		TElCustomFileSystemAdapter result = null;
		if (FFileSystemAdapter != null)
		
			result = FFileSystemAdapter;
		else
			result = FDefaultFSAdapter;
		return result;
	}
	
	/**
	 * Returns the effective adapter, so a read after setting null gives the default disk adapter
	 * rather than null.
	 */
	public final TElCustomFileSystemAdapter getFileSystemAdapter()
	{
		TElCustomFileSystemAdapter result = null;
		result = currentFSAdapter();
		return result;
	}
	
	/**
	 * Storing null makes currentFSAdapter fall back to the default disk adapter for containers
	 * created or opened afterwards.
	 */
	public final void setFileSystemAdapter(TElCustomFileSystemAdapter adapter)
	{
		
		FFileSystemAdapter = adapter;
		
	}

	/**
	 * Property accessors that forward to getFileSystemAdapter and setFileSystemAdapter.
	 */
	public final TElCustomFileSystemAdapter tElBuiltInCryptoProvider$FileSystemAdapter$public$getter$226()
	{
		return getFileSystemAdapter();
	}

	public final void tElBuiltInCryptoProvider$FileSystemAdapter$public$setter$227(TElCustomFileSystemAdapter adapter)
	{
		setFileSystemAdapter(adapter);
	}
	

	/**
	 * Hands out a deep copy, so changes the caller makes to the returned record do not reach the
	 * stored handler.
	 */
	public TSBBuiltInCryptoProvProtectionPasswordNeededEvent getOnProtectionPasswordNeeded()
    {
       TSBBuiltInCryptoProvProtectionPasswordNeededEvent result = new TSBBuiltInCryptoProvProtectionPasswordNeededEvent();
       FOnProtectionPasswordNeeded.fpcDeepCopy(result);
       return result;
    }
   
    /**
     * Copies value into the stored record instead of keeping the caller's instance. A null value
     * raises NullPointerException on the fpcDeepCopy call.
     */
    public void setOnProtectionPasswordNeeded(TSBBuiltInCryptoProvProtectionPasswordNeededEvent value)
    {
    	value.fpcDeepCopy(FOnProtectionPasswordNeeded);
    }
    
    /**
     * Returns a deep copy of the invalid-password handler record, made with fpcDeepCopy.
     */
    public TSBBuiltInCryptoProvUnprotectionPasswordInvalidEvent getOnUnprotectionPasswordInvalid()
    {
       TSBBuiltInCryptoProvUnprotectionPasswordInvalidEvent result = new TSBBuiltInCryptoProvUnprotectionPasswordInvalidEvent();
       FOnUnprotectionPasswordInvalid.fpcDeepCopy(result);
       return result;
    }
   
    /**
     * Copies value into FOnUnprotectionPasswordInvalid; the caller's record is not retained.
     */
    public void setOnUnprotectionPasswordInvalid(TSBBuiltInCryptoProvUnprotectionPasswordInvalidEvent value)
    {
    	value.fpcDeepCopy(FOnUnprotectionPasswordInvalid);
    }
    
    /**
     * Returns a deep copy of the unprotection-password handler record.
     */
    public TSBBuiltInCryptoProvUnprotectionPasswordNeededEvent getOnUnprotectionPasswordNeeded()
    {
       TSBBuiltInCryptoProvUnprotectionPasswordNeededEvent result = new TSBBuiltInCryptoProvUnprotectionPasswordNeededEvent();
       FOnUnprotectionPasswordNeeded.fpcDeepCopy(result);
       return result;
    }
   
    /**
     * Copies value into FOnUnprotectionPasswordNeeded; the caller's record is not retained.
     */
    public void setOnUnprotectionPasswordNeeded(TSBBuiltInCryptoProvUnprotectionPasswordNeededEvent value)
    {
    	value.fpcDeepCopy(FOnUnprotectionPasswordNeeded);
    }
    
    /**
     * Clears containers first, then keys, objects and contexts, each under FLock, and only
     * afterwards frees the lists, the generator and both locks. FLock is freed last because every
     * clear call takes it.
     */
    @Override
    public void deinit()
	{		
		clearContainers();
		clearKeys();
		clearObjects();
		clearContexts();
		
		// Release all the data
		
		Object[] arr = {FKeys};                
		SBUtils.freeAndNil(arr);                
	    FKeys = (ArrayList)arr[0];
		
		Object[] arr1 = {FObjects};                
		SBUtils.freeAndNil(arr1);                
	    FObjects = (ArrayList)arr1[0];
		
		Object[] arr2 = {FContainers};                
		SBUtils.freeAndNil(arr2);                
	    FContainers = (ArrayList)arr2[0];
		
		Object[] arr3 = {FContexts};                
		SBUtils.freeAndNil(arr3);                
	    FContexts = (ArrayList)arr3[0];
		
		Object[] arr4 = {FRandom};                
		SBUtils.freeAndNil(arr4);                
	    FRandom = (TElRandom)arr4[0];
		
		Object[] arr5 = {FRandomAccess};                
		SBUtils.freeAndNil(arr5);                
	    FRandomAccess = (TElSharedResource)arr5[0];
		
		Object[] arr6 = {FLock};                
		SBUtils.freeAndNil(arr6);                
	    FLock = (TElSharedResource)arr6[0];		
	}
    
        /**
         * Builds a new factory with the hardware policy from FOptions. FOptions must be a
         * TElBuiltInCryptoProviderOptions or the cast throws. The callers in this class free the
         * factory in a finally block after one query.
         */
        public DestructibleObject createSymmetricCryptoFactory()
	{
		DestructibleObject result = null;
		result = new TElBuiltInSymmetricCryptoFactory(((TElBuiltInCryptoProviderOptions) FOptions).getHardwareCryptoUsePolicy());
		return result;
	}

    /**
     * Empty hook invoked by the static initializer.
     */
    public static void fpc_init_typed_consts_helper()
	{	
	}
    
     /**
      * Variant of CreateInvoker whose invoke forwards one options argument to the bound method.
      */
     public static final class CreateWithOptionsInvoker extends VirtualClassMethodInvoker
    {
        public CreateWithOptionsInvoker() {
            super();
        }

        public CreateWithOptionsInvoker(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public CreateWithOptionsInvoker(Object virtualClass, String methodName, Class[] methodSignature) {
            super(virtualClass, methodName, methodSignature);
        }
        
        public final TElBuiltInCryptoProvider invoke(TElCustomCryptoProviderOptions options) {
            return (TElBuiltInCryptoProvider)this.invokeObjectFunc(new Object[] {options});
        }
    }

    /**
     * Binds an invoker to vcl's two-argument create__fpcvirtualclassmethod__, copies the binding
     * into invoker, and calls it with options.
     */
    public static TElBuiltInCryptoProvider create(Class vcl, TElCustomCryptoProviderOptions options)
    {
        final CreateWithOptionsInvoker invoker = new CreateWithOptionsInvoker();
        final CreateWithOptionsInvoker resultInvoker = new CreateWithOptionsInvoker(vcl, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElCustomCryptoProviderOptions.class });
        resultInvoker.fpcDeepCopy(invoker);
        return invoker.invoke(options);
    }

    /**
     * Target of the options lookup. It ignores vcl and builds a provider with the given options.
     */
    public static TElBuiltInCryptoProvider create__fpcvirtualclassmethod__(Class vcl, TElCustomCryptoProviderOptions options)
    {
        return new TElBuiltInCryptoProvider(options);
    }

    /**
     * Delegates to the base class's setAsDefault with vcl.
     */
    public static void setAsDefault(Class vcl)
    {
        TElCustomCryptoProvider.setAsDefault(vcl);
    }

    /**
     * Passes vcl together with TElBuiltInCryptoProvider.class to doSetAsDefault.
     */
    public static void setAsDefault__fpcvirtualclassmethod__(Class vcl)
    {
        TElCustomCryptoProvider.doSetAsDefault(vcl, TElBuiltInCryptoProvider.class);
    }

	/**
	 * Supplies the options type that createSymmetricCryptoFactory casts FOptions to.
	 */
	@Override
	public TElCustomCryptoProviderOptions createOptions()
	{
		TElCustomCryptoProviderOptions result = new TElBuiltInCryptoProviderOptions();
		return result;
	}

	/**
	 * Returns the instance from SBCryptoProvBuiltIn.builtInCryptoProvider() rather than this
	 * provider.
	 */
	@Override
	public TElCustomCryptoProvider getDefaultInstance()
	{
		TElCustomCryptoProvider result = null;
		result = SBCryptoProvBuiltIn.builtInCryptoProvider();
		return result;
	}
}
