/*
 * Exposes a KMIP server through the generic crypto provider interface. Capability checks, key and
 * object creation, encryption, decryption, signing, verification, hashing and random generation
 * all end in calls on one shared TElKMIPSession. Capability answers combine option flags, local
 * algorithm-to-KMIP mappings, and the object types and operations the server reports. Each
 * operation runs as Init, then Update calls, then Final: encrypt and decrypt contexts either
 * stream each chunk to the server under a correlation value from Init, or spool data locally and
 * send it in one request at Final. Keys, objects, contexts and containers handed out are tracked
 * in lists under one write lock; init must run before use and deinit frees everything.
 */
package obnorix.KMIP.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.EElCryptoProviderError;
import obnorix.Base.ProgressFuncCloner;
import obnorix.Base.ProgressFuncCopy;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvManager;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoContext;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomCryptoProviderOptions;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBKeyContainerAccessMode;
import obnorix.Base.TSBProgressFunc;
import obnorix.KMIP.SBKMIPCommon;

public class TElKMIPCryptoProvider extends TElCustomCryptoProvider
{
	/**
	 * Keys created or cloned by this provider while the StoreKeys option is on. clearKeys frees
	 * each entry, while deleteKey and releaseKey take out a single one; every change goes through
	 * FLock.
	 */
	ArrayList FKeys;
	
	/**
	 * Key containers returned by openKeyContainer. Unlike keys, every opened container is added
	 * here whatever StoreKeys says, and clearContainers closes each one before freeing it.
	 */
	ArrayList FContainers;
	
	/**
	 * Contexts from the Init methods, kept only when StoreKeys is on. releaseCryptoContext removes
	 * and frees one, and clearContexts frees the rest.
	 */
	ArrayList FContexts;
	
	/**
	 * Objects from createObject and cloneObject, tracked under the same StoreKeys rule as FKeys.
	 */
	ArrayList FObjects;
	
	/**
	 * Write lock taken around every change to the four lists. Each waitToWrite is paired with done
	 * in a finally block, so an exception inside never leaves the lock held.
	 */
	TElSharedResource FLock;
	
	/**
	 * Session that carries every server request and holds the connection settings read and written
	 * through the provider properties. It is typed as DestructibleObject and cast to
	 * TElKMIPSession at each use; init creates it and deinit frees it.
	 */
	protected DestructibleObject FKMIPSession;
	
	/**
	 * Hands the options to the base provider; the capability checks later cast them to
	 * TElKMIPCryptoProviderOptions.
	 */
	public TElKMIPCryptoProvider(TElCustomCryptoProviderOptions Options)
	{
		super(Options);
	}
	
	public TElKMIPCryptoProvider()
	{
	}
	
	/**
	 * Invoker typed to return a TElKMIPCryptoProvider from invokeObjectFunc with an empty argument
	 * list; create fills it from a record bound to a class and a method name.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		
		public CreateInvoker(final MethodRecord aMethodRecord)
		{
			super(aMethodRecord);
		}
		
		public CreateInvoker(final Object aTarget, final String aName, final Class[] aParamTypeClasses)
		{
			super(aTarget, aName, aParamTypeClasses);
		}
		
		public CreateInvoker()
		{
		}
		
		public final TElKMIPCryptoProvider invoke()
		{
			return ((TElKMIPCryptoProvider) invokeObjectFunc(new Object[] {
			}));
		}
	}
	/**
	 * Builds a temporary invoker bound to aClass, the method name create__fpcvirtualclassmethod__
	 * and one Class parameter, then copies it into invoker with fpcDeepCopy. It returns what the
	 * invocation yields, so the static of that name found on the given class decides which
	 * instance is made.
	 */
	public static TElKMIPCryptoProvider create(Class aClass)
	{
		CreateInvoker invoker = new CreateInvoker();
		CreateInvoker temp = new CreateInvoker(aClass, "create__fpcvirtualclassmethod__", new Class[] {
		Class.class});
		temp.fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	/**
	 * Target of create: returns a provider built with the no-argument constructor, and aClass is
	 * not read.
	 */
	public static TElKMIPCryptoProvider create__fpcvirtualclassmethod__(Class aClass)
	{
		return new TElKMIPCryptoProvider();
	}
	
	/**
	 * Same invoker pattern as CreateInvoker, but invoke passes the Options argument through
	 * invokeObjectFunc.
	 */
	public static final class CreateWithOptionsInvoker extends VirtualClassMethodInvoker
	{
		
		public CreateWithOptionsInvoker(final MethodRecord aMethodRecord)
		{
			super(aMethodRecord);
		}
		
		public CreateWithOptionsInvoker(final Object aTarget, final String aName, final Class[] aParamTypeClasses)
		{
			super(aTarget, aName, aParamTypeClasses);
		}
		
		public CreateWithOptionsInvoker()
		{
		}
		
		public final TElKMIPCryptoProvider invoke(final TElCustomCryptoProviderOptions Options)
		{
			return ((TElKMIPCryptoProvider) invokeObjectFunc(new Object[] {
				Options
			}));
		}
	}
	/**
	 * Options form of create: binds to the method taking a Class and a
	 * TElCustomCryptoProviderOptions and passes Options to the invocation.
	 */
	public static TElKMIPCryptoProvider create(Class aClass, final TElCustomCryptoProviderOptions Options)
	{
		CreateWithOptionsInvoker invoker = new CreateWithOptionsInvoker();
		CreateWithOptionsInvoker temp = new CreateWithOptionsInvoker(aClass, "create__fpcvirtualclassmethod__", new Class[] {
		Class.class, TElCustomCryptoProviderOptions.class});
		temp.fpcDeepCopy(invoker);
		return invoker.invoke(Options);
	}
	/**
	 * Target of the options form of create; builds the provider through the Options constructor.
	 */
	public static TElKMIPCryptoProvider create__fpcvirtualclassmethod__(Class aClass, final TElCustomCryptoProviderOptions Options)
	{
		return new TElKMIPCryptoProvider(Options);
	}
	
	/**
	 * Under the write lock, closes and then frees each container in FContainers, then empties the
	 * list. With an empty list, stop is -1, so the do-while body never runs. deinit calls this
	 * before it frees the list itself.
	 */
	public final void clearContainers() 
	{
		FLock.waitToWrite();
		try
		{
			int i = 0;
			i = 0;
			int stop = FContainers.getCount() - 1;
			if (i <= stop)
			{
				do
				{
					((TElKMIPCryptoKeyContainer) FContainers.getItem(i)).close(null);
					((TElCustomCryptoKeyContainer) FContainers.getItem(i)).Free();
					i++;
				}
				while (!(i > stop));
			}
			// The list is emptied only after the loop, so indexes stay valid while freeing, and
			// afterwards it holds no references to freed containers.
			FContainers.clear();
		}
		finally
		{
			FLock.done();
		}
	}
	
	/**
	 * Same pattern as clearContainers for FContexts, minus the close step: each context is freed
	 * directly.
	 */
	public final void clearContexts() 
	{
		FLock.waitToWrite();
		try
		{
			int i = 0;
			i = 0;
			int stop = FContexts.getCount() - 1;
			if (i <= stop)
			{
				do
				{
					((TElCustomCryptoContext) FContexts.getItem(i)).Free();
					i++;
				}
				while (!(i > stop));
			}
			FContexts.clear();
		}
		finally
		{
			FLock.done();
		}
	}
	
	/**
	 * Same pattern for FKeys: each key is freed under the write lock, then the list is emptied.
	 */
	public final void clearKeys() 
	{
		FLock.waitToWrite();
		try
		{
			int i = 0;
			i = 0;
			int stop = FKeys.getCount() - 1;
			if (i <= stop)
			{
				do
				{
					((TElCustomCryptoKey) FKeys.getItem(i)).Free();
					i++;
				}
				while (!(i > stop));
			}
			FKeys.clear();
		}
		finally
		{
			FLock.done();
		}
	}
	
	/**
	 * Same pattern for FObjects: each object is freed under the write lock, then the list is
	 * emptied.
	 */
	public final void clearObjects() 
	{
		FLock.waitToWrite();
		try
		{
			int i = 0;
			i = 0;
			int stop = FObjects.getCount() - 1;
			if (i <= stop)
			{
				do
				{
					((TElCustomCryptoObject) FObjects.getItem(i)).Free();
					i++;
				}
				while (!(i > stop));
			}
			FObjects.clear();
		}
		finally
		{
			FLock.done();
		}
	}
	
	/**
	 * Makes a fresh provider, copies the options into it and assigns this session's settings to
	 * its session, so the copy talks to the same server setup. None of the tracked keys, objects,
	 * contexts or containers are carried over.
	 */
	@Override
	public TElCustomCryptoProvider clone()
	{
		TElCustomCryptoProvider tempResult = null;
		TElKMIPCryptoProvider clone;
		clone = new TElKMIPCryptoProvider();
		clone.getOptions().assign(getOptions());
		((TElKMIPSession) clone.FKMIPSession).assign(((TElKMIPSession) FKMIPSession));
		tempResult = clone;
		return tempResult;
	}
	
	/**
	 * Rejects keys this provider does not own with an error, then clones the key through its own
	 * clone method.
	 */
	@Override
	public TElCustomCryptoKey cloneKey(TElCustomCryptoKey Key) 
	{
		TElCustomCryptoKey tempResult = null;
		TElCustomCryptoKey clone;
		if (!ownsObject(Key))
		{
			throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
		}
		clone = Key.clone(null);
		// With StoreKeys on, the clone is tracked. The indexOf test keeps the list free of
		// duplicates if Key.clone returned an object already listed.
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				if (FKeys.indexOf(clone) < 0)
				{
					FKeys.add_2(clone);
				}
			}
			finally
			{
				FLock.done();
			}
		}
		tempResult = clone;
		return tempResult;
	}
	
	/**
	 * Object counterpart of cloneKey: the ownership check, the clone call and the duplicate-free
	 * tracking all apply to FObjects.
	 */
	@Override
	public TElCustomCryptoObject cloneObject(TElCustomCryptoObject Data) 
	{
		TElCustomCryptoObject tempResult = null;
		TElCustomCryptoObject clone;
		if (!ownsObject(Data))
		{
			throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
		}
		clone = Data.clone(null);
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				if (FObjects.indexOf(clone) < 0)
				{
					FObjects.add_2(clone);
				}
			}
			finally
			{
				FLock.done();
			}
		}
		tempResult = clone;
		return tempResult;
	}
	
	/**
	 * Normalises the algorithm constant first, so isAlgorithmSupported and the stored FAlgorithm
	 * see the same value. The key is built locally with this provider as owner; this method makes
	 * no server request beyond what the support check does. Example: a supported algorithm with
	 * StoreKeys on gives a new key that is also appended to FKeys.
	 */
	@Override
	public TElCustomCryptoKey createKey(int Algorithm, int KeyBits, TElCPParameters Parameters) 
	{
		TElCustomCryptoKey tempResult = null;
		TElKMIPCryptoKey k;
		Algorithm = SBConstants.normalizeAlgorithmConstant(Algorithm);
		if (!isAlgorithmSupported(Algorithm, KeyBits))
		{
			throw new EElKMIPCryptoProviderError(88081, Algorithm, "Unsupported algorithm (%d)", (new Object[]{((java.lang.Integer) Algorithm)}));
		}
		k = new TElKMIPCryptoKey(this);
		k.FAlgorithm = Algorithm;
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FKeys.add_2(k);
			}
			finally
			{
				FLock.done();
			}
		}
		tempResult = k;
		return tempResult;
	}
	
	/**
	 * Always throws. Before that, the caller's progress function is overwritten with a fresh one
	 * through fpcDeepCopy.
	 */
	@Override
	public TElCustomCryptoKey decryptKey(byte[] EncKey, int EncKeyPtr, int EncKeySize, byte[] AlgOID, byte[] AlgParams, TElCustomCryptoKey Key, byte[] KeyAlgOID, byte[] KeyAlgParams, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, DestructibleObject Buffer) 
	{
		ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
		throw new EElKMIPCryptoProviderError(88066, "Feature not available");
	}
	
	/**
	 * Always throws; containers come only from openKeyContainer.
	 */
	@Override
	public TElCustomCryptoKeyContainer createKeyContainer(boolean SecretOrPrivate, String Name, TSBKeyContainerAccessMode AccessMode, TElCPParameters Parameters) 
	{
		throw new EElKMIPCryptoProviderError(88066, "Feature not available");
	}
	
	/**
	 * OID form of createKey. The support check runs on the OID with Parameters, then FAlgorithm is
	 * set from getAlgorithmByOID; CPParameters is not read.
	 */
	@Override
	public TElCustomCryptoKey createKey(byte[] OID, byte[] Parameters, TElCPParameters CPParameters) 
	{
		TElCustomCryptoKey tempResult = null;
		TElKMIPCryptoKey k;
		if (!isAlgorithmSupported(OID, Parameters, 0))
		{
			throw new EElKMIPCryptoProviderError(88081, "Unsupported algorithm (%s)", (new Object[]{SBStrUtils.oidToStr(OID)}));
		}
		k = new TElKMIPCryptoKey(this);
		k.FAlgorithm = SBConstants.getAlgorithmByOID(OID, false);
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FKeys.add_2(k);
			}
			finally
			{
				FLock.done();
			}
		}
		tempResult = k;
		return tempResult;
	}
	
	/**
	 * Builds an empty KMIP object owned by this provider and tracks it only when StoreKeys is on.
	 */
	@Override
	public TElCustomCryptoObject createObject(TElCPParameters Parameters) 
	{
		TElCustomCryptoObject tempResult = null;
		TElKMIPCryptoObject obj;
		obj = new TElKMIPCryptoObject(this);
		if (FOptions.getStoreKeys())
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
		tempResult = obj;
		return tempResult;
	}
	
	/**
	 * Supplies the options class. The capability checks cast FOptions to
	 * TElKMIPCryptoProviderOptions, so a different type here would make those casts throw
	 * ClassCastException.
	 */
	@Override
	public TElCustomCryptoProviderOptions createOptions() 
	{
		TElCustomCryptoProviderOptions tempResult = null;
		TElKMIPCryptoProviderOptions tempObj;
		tempObj = new TElKMIPCryptoProviderOptions();
		tempResult = tempObj;
		return tempResult;
	}
	
	/**
	 * Produces the decrypted output for a context and copies it to the caller. A context of
	 * another class is left alone and nothing is written.
	 */
	@Override
	public void decryptFinal(TElCustomCryptoContext Context, byte[][] OutputBuffer, int OutputBufferOffset, int[] OutputLength, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, DestructibleObject Buffer) 
	{
		int len = 0;
		ProgressFuncCopy.copyProgressFunc(ProgressFunc);
		if (Context instanceof TElKMIPCryptoContext)
		{
			// FData caches the server's result, so a size query followed by the real call reaches
			// the server only once. An empty result is not cached and is requested again on the
			// next call.
			if (((TElKMIPCryptoContext) Context).FData == null || ((TElKMIPCryptoContext) Context).FData.length == 0)
			{
				// Context type 1 closes the server-side stream that decryptInit opened, using its
				// correlation value. Type 2 sends the whole spool gathered by decryptUpdate in one
				// decrypt request.
				if (((TElKMIPCryptoContext) Context).FContextType.fpcOrdinal() == 1)
				{
					((TElKMIPCryptoContext) Context).FData = SBBufferUtils.cloneArray(((TElKMIPSession) FKMIPSession).decryptFinal(((TElKMIPCryptoContext) Context).FActualUniqueIdentifier, ((TElKMIPCryptoContext) Context).FCorrelationValue));
				}
				else if (((TElKMIPCryptoContext) Context).FContextType.fpcOrdinal() == 2)
				{
					((TElKMIPCryptoContext) Context).FData = SBBufferUtils.cloneArray(((TElKMIPSession) FKMIPSession).decrypt(((TElKMIPCryptoContext) Context).FActualUniqueIdentifier, ((TElKMIPCryptoContext) Context).FSpool));
				}
			}
			len = ((((TElKMIPCryptoContext) Context).FData) != null ? ((TElKMIPCryptoContext) Context).FData.length : 0);
			// An empty output buffer is a size query: the needed length goes into OutputLength,
			// and a zero length is reported as 1. Example: 16 result bytes give OutputLength 16; a
			// second call with a 16-byte buffer and OutputLength 16 copies them, while
			// OutputLength 8 throws Buffer too small.
			if (OutputBuffer[0] == null || OutputBuffer[0].length == 0)
			{
				OutputLength[0] = len;
				if (len == 0)
				{
					OutputLength[0] = 1;
				}
			}
			else
			{
				if (OutputLength[0] < len)
				{
					throw new EElKMIPCryptoProviderError(88080, "Buffer too small");
				}
				OutputLength[0] = len;
				SBBufferUtils.sbMove(((TElKMIPCryptoContext) Context).FData, 0, OutputBuffer[0], OutputBufferOffset, len);
			}
		}
	}
	
	/**
	 * Checks operation 2, builds a decrypt context and, under the write lock, registers it when
	 * StoreKeys is on. For context type 1 it also opens a server-side stream whose correlation
	 * value later update and final calls pass back; type 2 contexts make no request here.
	 */
	@Override
	public TElCustomCryptoContext decryptInit(int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, DestructibleObject Buffer) 
	{
		TElCustomCryptoContext tempResult = null;
		TElCustomCryptoContext context;
		ProgressFuncCopy.copyProgressFunc(ProgressFunc);
		if (!isOperationSupported(2, Algorithm, Mode, Key, Parameters))
		{
			throw new EElKMIPCryptoProviderError(88067, "Unsupported operation");
		}
		context = new TElKMIPCryptoContext(Algorithm, Mode, Key, TSBKMIPCryptoContextOperation.ccoDecrypt, this, Parameters);
		FLock.waitToWrite();
		try
		{
			if (FOptions.getStoreKeys())
			{
				FContexts.add_2(context);
			}
			// If the server request fails, the context is released so it is not left in FContexts,
			// then the original error is rethrown.
			try
			{
				if (((TElKMIPCryptoContext) context).FContextType.fpcOrdinal() == 1)
				{
					((TElKMIPCryptoContext) context).FCorrelationValue = SBBufferUtils.cloneArray(((TElKMIPSession) FKMIPSession).decryptInit(((TElKMIPCryptoContext) context).FActualUniqueIdentifier, ((TElKMIPCryptoContext) context).getMode(), ((TElKMIPCryptoContext) context).getPadding(), ((TElKMIPCryptoContext) context).FNonce, ((TElKMIPCryptoContext) context).FTagSize));
				}
			}
			catch (java.lang.Throwable e)
			{
				releaseCryptoContext(new TElCustomCryptoContext[] {
					context});
				throw e;
			}
		}
		finally
		{
			FLock.done();
		}
		tempResult = context;
		return tempResult;
	}
	
	/**
	 * For type 1, each chunk goes straight to the server under the stored correlation value. For
	 * type 2 it is appended to the context's spool. Nothing is output at this stage, so
	 * OutputLength ends at 0.
	 */
	@Override
	public void decryptUpdate(TElCustomCryptoContext Context, byte[] Buffer, int BufferOffset, int BufferLength, byte[][] OutputBuffer, int OutputBufferOffset, int[] OutputLength, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, DestructibleObject UserData) 
	{
		ProgressFuncCopy.copyProgressFunc(ProgressFunc);
		if (!(Context instanceof TElKMIPCryptoContext))
		{
			throw new EElKMIPCryptoProviderError(88074, "Invalid context");
		}
		// An empty output buffer gets length 1 and returns without consuming the input, so data is
		// taken in only when the caller passes a non-empty buffer.
		if (OutputBuffer[0] == null || OutputBuffer[0].length == 0)
		{
			OutputLength[0] = 1;
			return;
		}
		if (((TElKMIPCryptoContext) Context).FContextType.fpcOrdinal() == 1)
		{
			((TElKMIPSession) FKMIPSession).decryptUpdate(((TElKMIPCryptoContext) Context).FActualUniqueIdentifier, SBBufferUtils.cloneArrayPtr(Buffer, BufferOffset, BufferLength), ((TElKMIPCryptoContext) Context).FCorrelationValue);
		}
		else if (((TElKMIPCryptoContext) Context).FContextType.fpcOrdinal() == 2)
		{
			// Grows the spool by BufferLength and copies the new bytes after the old ones. A
			// 10-byte spool plus 6 input bytes becomes 16 bytes, with the input at offset 10.
			int spoolLen = ((((TElKMIPCryptoContext) Context).FSpool) != null ? ((TElKMIPCryptoContext) Context).FSpool.length : 0);
			((TElKMIPCryptoContext) Context).FSpool = ((byte[])ArrayHelper.resizeArray(((TElKMIPCryptoContext) Context).FSpool, new byte[spoolLen + BufferLength], false, true));
			SBBufferUtils.sbMove(Buffer, BufferOffset, ((TElKMIPCryptoContext) Context).FSpool, spoolLen, BufferLength);
		}
		OutputLength[0] = 0;
	}
	
	/**
	 * Mirror of decryptFinal using the encrypt requests; the same size-query protocol and FData
	 * caching apply.
	 */
	@Override
	public void encryptFinal(TElCustomCryptoContext Context, byte[][] OutputBuffer, int OutputBufferOffset, int[] OutputLength, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, DestructibleObject Buffer) 
	{
		int len = 0;
		ProgressFuncCopy.copyProgressFunc(ProgressFunc);
		if (Context instanceof TElKMIPCryptoContext)
		{
			if (((TElKMIPCryptoContext) Context).FData == null || ((TElKMIPCryptoContext) Context).FData.length == 0)
			{
				if (((TElKMIPCryptoContext) Context).FContextType.fpcOrdinal() == 1)
				{
					((TElKMIPCryptoContext) Context).FData = SBBufferUtils.cloneArray(((TElKMIPSession) FKMIPSession).encryptFinal(((TElKMIPCryptoContext) Context).FActualUniqueIdentifier, ((TElKMIPCryptoContext) Context).FCorrelationValue));
				}
				else if (((TElKMIPCryptoContext) Context).FContextType.fpcOrdinal() == 2)
				{
					((TElKMIPCryptoContext) Context).FData = SBBufferUtils.cloneArray(((TElKMIPSession) FKMIPSession).encrypt(((TElKMIPCryptoContext) Context).FActualUniqueIdentifier, ((TElKMIPCryptoContext) Context).FSpool));
				}
			}
			len = ((((TElKMIPCryptoContext) Context).FData) != null ? ((TElKMIPCryptoContext) Context).FData.length : 0);
			if (OutputBuffer[0] == null || OutputBuffer[0].length == 0)
			{
				OutputLength[0] = len;
				if (len == 0)
				{
					OutputLength[0] = 1;
				}
			}
			else
			{
				if (OutputLength[0] < len)
				{
					throw new EElKMIPCryptoProviderError(88080, "Buffer too small");
				}
				OutputLength[0] = len;
				SBBufferUtils.sbMove(((TElKMIPCryptoContext) Context).FData, 0, OutputBuffer[0], OutputBufferOffset, len);
			}
		}
	}
	
	/**
	 * Mirror of decryptInit for operation 1 and an encrypt context. Type 1 opens the server
	 * stream, failure releases the context, and type 2 makes no request.
	 */
	@Override
	public TElCustomCryptoContext encryptInit(int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, DestructibleObject Buffer) 
	{
		TElCustomCryptoContext tempResult = null;
		TElCustomCryptoContext context;
		ProgressFuncCopy.copyProgressFunc(ProgressFunc);
		if (!isOperationSupported(1, Algorithm, Mode, Key, Parameters))
		{
			throw new EElKMIPCryptoProviderError(88067, "Unsupported operation");
		}
		context = new TElKMIPCryptoContext(Algorithm, Mode, Key, TSBKMIPCryptoContextOperation.ccoEncrypt, this, Parameters);
		FLock.waitToWrite();
		try
		{
			if (FOptions.getStoreKeys())
			{
				FContexts.add_2(context);
			}
			try
			{
				if (((TElKMIPCryptoContext) context).FContextType.fpcOrdinal() == 1)
				{
					((TElKMIPCryptoContext) context).FCorrelationValue = SBBufferUtils.cloneArray(((TElKMIPSession) FKMIPSession).encryptInit(((TElKMIPCryptoContext) context).FActualUniqueIdentifier, ((TElKMIPCryptoContext) context).getMode(), ((TElKMIPCryptoContext) context).getPadding(), ((TElKMIPCryptoContext) context).FNonce, ((TElKMIPCryptoContext) context).FTagSize));
				}
			}
			catch (java.lang.Throwable e)
			{
				releaseCryptoContext(new TElCustomCryptoContext[] {
					context});
				throw e;
			}
		}
		finally
		{
			FLock.done();
		}
		tempResult = context;
		return tempResult;
	}
	
	/**
	 * Mirror of decryptUpdate. Type 1 streams each chunk to the server, type 2 spools it locally,
	 * and an empty output buffer only returns length 1.
	 */
	@Override
	public void encryptUpdate(TElCustomCryptoContext Context, byte[] Buffer, int BufferOffset, int BufferLength, byte[][] OutputBuffer, int OutputBufferOffset, int[] OutputLength, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, DestructibleObject UserData) 
	{
		ProgressFuncCopy.copyProgressFunc(ProgressFunc);
		if (!(Context instanceof TElKMIPCryptoContext))
		{
			throw new EElKMIPCryptoProviderError(88074, "Invalid context");
		}
		if (OutputBuffer[0] == null || OutputBuffer[0].length == 0)
		{
			OutputLength[0] = 1;
			return;
		}
		if (((TElKMIPCryptoContext) Context).FContextType.fpcOrdinal() == 1)
		{
			((TElKMIPSession) FKMIPSession).encryptUpdate(((TElKMIPCryptoContext) Context).FActualUniqueIdentifier, SBBufferUtils.cloneArrayPtr(Buffer, BufferOffset, BufferLength), ((TElKMIPCryptoContext) Context).FCorrelationValue);
		}
		else if (((TElKMIPCryptoContext) Context).FContextType.fpcOrdinal() == 2)
		{
			int spoolLen = ((((TElKMIPCryptoContext) Context).FSpool) != null ? ((TElKMIPCryptoContext) Context).FSpool.length : 0);
			((TElKMIPCryptoContext) Context).FSpool = ((byte[])ArrayHelper.resizeArray(((TElKMIPCryptoContext) Context).FSpool, new byte[spoolLen + BufferLength], false, true));
			SBBufferUtils.sbMove(Buffer, BufferOffset, ((TElKMIPCryptoContext) Context).FSpool, spoolLen, BufferLength);
		}
		OutputLength[0] = 0;
	}
	
	/**
	 * Answers whether the server can handle an algorithm in three steps: option gates, a local
	 * KMIP mapping, and for non-hash algorithms a matching object type reported by the server.
	 * KeyBits is not read.
	 */
	@Override
	public boolean isAlgorithmSupported(int Algorithm, int KeyBits) 
	{
		boolean tempResult = false;
		TElKMIPSession session;
		int[] data;
		int i = 0;
		tempResult = false;
		Algorithm = SBConstants.normalizeAlgorithmConstant(Algorithm);
		TElKMIPCryptoProviderOptions options = (TElKMIPCryptoProviderOptions) FOptions;
		// Option flags switch whole algorithm families off before any mapping or server lookup.
		// With FUseForHashingOperations off, for example, every hash and MAC algorithm is
		// rejected.
		if (((SBConstants.isSymmetricKeyAlgorithm(Algorithm)) && !options.FUseForSymmetricKeyOperations) || ((SBConstants.isHashAlgorithm(Algorithm) || SBConstants.isMACAlgorithm(Algorithm)) && !options.FUseForHashingOperations) || ((SBConstants.isPublicKeyAlgorithm(Algorithm)) && !options.FUseForPublicKeyOperations))
		{
			return tempResult;
		}
		// Maps the algorithm to its KMIP code by family, and -1 means no mapping. The MAC test
		// comes first, so a MAC algorithm uses the HMAC mapping even if another family test also
		// matches. Hash algorithms end here and never trigger a server query.
		tempResult = ((SBConstants.isMACAlgorithm(Algorithm)) ? SBKMIPCommon.kmiphmacAlgorithm(Algorithm) != -1 : ((SBConstants.isSymmetricKeyAlgorithm(Algorithm)) ? SBKMIPCommon.kmipSymmetricKeyAlgorithm(Algorithm) != -1 : ((SBConstants.isPublicKeyAlgorithm(Algorithm)) ? SBKMIPCommon.kmipPublicKeyAlgorithm(Algorithm) != -1 : (SBConstants.isHashAlgorithm(Algorithm)) && SBKMIPCommon.kmipHashAlgorithm(Algorithm) != -1)));
		if (tempResult && !SBConstants.isHashAlgorithm(Algorithm))
		{
			tempResult = false;
			// Other families also need the server to list a matching object type;
			// getAlwaysCheckServer is passed to readSupportedObjects.
			session = (TElKMIPSession) FKMIPSession;
			// the server reports the KMIP object type codes it can handle
			data = session.readSupportedObjects(options.getAlwaysCheckServer());
			// Symmetric algorithms need code 2 in the list, public-key algorithms 3 or 4, and MAC
			// algorithms 8. Example: a mapped symmetric algorithm with the list [3, 2] stops at
			// index 1 and returns true, while an empty or null list gives stop -1 and false.
			if (SBConstants.isSymmetricKeyAlgorithm(Algorithm))
			{
				i = 0;
				int stop = (data != null ? data.length : 0) - 1;
				if (i <= stop)
				{
					do
					{
						if (data[i] == 2)
						{
							tempResult = true;
							break;
						}
						i++;
					}
					while (!(i > stop));
				}
			}
			else if (SBConstants.isPublicKeyAlgorithm(Algorithm))
			{
				i = 0;
				int stop = (data != null ? data.length : 0) - 1;
				if (i <= stop)
				{
					do
					{
						if (data[i] == 3 || data[i] == 4)
						{
							tempResult = true;
							break;
						}
						i++;
					}
					while (!(i > stop));
				}
			}
			else if (SBConstants.isMACAlgorithm(Algorithm))
			{
				i = 0;
				int stop = (data != null ? data.length : 0) - 1;
				if (i <= stop)
				{
					do
					{
						if (data[i] == 8)
						{
							tempResult = true;
							break;
						}
						i++;
					}
					while (!(i > stop));
				}
			}
		}
		return tempResult;
	}
	
	/**
	 * Converts the OID with getAlgorithmByOID(OID, true) and reuses the integer check; Parameters
	 * is not read.
	 */
	@Override
	public boolean isAlgorithmSupported(byte[] OID, byte[] Parameters, int KeyBits) 
	{
		boolean tempResult = false;
		tempResult = isAlgorithmSupported(SBConstants.getAlgorithmByOID(OID, true), KeyBits);
		return tempResult;
	}
	
	/**
	 * Decides support in three stages: option gates, a match in the operations list the server
	 * reports, and checks on the kind of key. The operation numbers follow the callers:
	 * encryptInit passes 1, decryptInit 2, signInit 4, verifyInit 6 and hashInit 7.
	 */
	@Override
	public boolean isOperationSupported(int Operation, int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Parameters) 
	{
		boolean tempResult = false;
		TElKMIPSession session;
		int[] arr;
		boolean bFound = false;
		int i = 0;
		tempResult = false;
		TElKMIPCryptoProviderOptions options = (TElKMIPCryptoProviderOptions) FOptions;
		// Same family gates as isAlgorithmSupported, plus one more: public-key algorithms used for
		// operations 1, 5 or 6 are refused when FUseForNonPrivateOperations is off.
		if (((SBConstants.isSymmetricKeyAlgorithm(Algorithm)) && !options.FUseForSymmetricKeyOperations) || ((SBConstants.isHashAlgorithm(Algorithm) || SBConstants.isMACAlgorithm(Algorithm)) && !options.FUseForHashingOperations) || ((SBConstants.isPublicKeyAlgorithm(Algorithm)) && !options.FUseForPublicKeyOperations) || (SBConstants.isPublicKeyAlgorithm(Algorithm) && (Operation == 1 || Operation == 5 || Operation == 6) && !options.FUseForNonPrivateOperations))
		{
			return tempResult;
		}
		// operations 11 and 12 are not checked against the server
		if (Operation != 11 && Operation != 12)
		{
			// Operation 9 is always refused, before any server query.
			if (Operation == 9)
			{
				return tempResult;
			}
			session = (TElKMIPSession) FKMIPSession;
			// KMIP operation codes: 1 Create, 2 Create Key Pair, 31 Encrypt, 32 Decrypt, 33 Sign,
			// 34 Signature Verify, 37 RNG Retrieve, 39 Hash
			arr = session.readSupportedOperations(options.getAlwaysCheckServer());
			// Looks for the server code that matches the requested operation. 1 needs 31, 2 needs
			// 32, 3 and 4 need 33, 5 and 6 need 34, 7 needs 39 and 10 needs 37. 8 needs 1 for
			// symmetric or MAC algorithms and 2 for public-key ones. Any other operation number
			// never sets bFound and is refused.
			bFound = false;
			i = 0;
			int stop = (arr != null ? arr.length : 0) - 1;
			if (i <= stop)
			{
				do
				{
					if (Operation == 1)
					{
						if (arr[i] == 31)
						{
							bFound = true;
							break;
						}
					}
					else if (Operation == 2)
					{
						if (arr[i] == 32)
						{
							bFound = true;
							break;
						}
					}
					else if (Operation == 3 || Operation == 4)
					{
						if (arr[i] == 33)
						{
							bFound = true;
							break;
						}
					}
					else if (Operation == 5 || Operation == 6)
					{
						if (arr[i] == 34)
						{
							bFound = true;
							break;
						}
					}
					else if (Operation == 7)
					{
						if (arr[i] == 39)
						{
							bFound = true;
							break;
						}
					}
					else if (Operation == 8)
					{
						if ((SBConstants.isSymmetricKeyAlgorithm(Algorithm) || SBConstants.isMACAlgorithm(Algorithm)) && arr[i] == 1)
						{
							bFound = true;
							break;
						}
						else if (SBConstants.isPublicKeyAlgorithm(Algorithm) && arr[i] == 2)
						{
							bFound = true;
							break;
						}
					}
					else if (Operation == 10)
					{
						if (arr[i] == 37)
						{
							bFound = true;
							break;
						}
					}
					i++;
				}
				while (!(i > stop));
			}
			if (!bFound)
			{
				return tempResult;
			}
			// Key checks after the server match. 1 needs a KMIP key that is secret with a
			// symmetric algorithm, or public with algorithm 29697. 2, 3 and 4 need a secret KMIP
			// key, 5 and 6 a public one, and 7 with a MAC algorithm a secret one.
			if (Operation == 1)
			{
				if (!(Key instanceof TElKMIPCryptoKey) || (!(SBConstants.isSymmetricKeyAlgorithm(Algorithm) && ((TElKMIPCryptoKey) Key).getIsSecret()) && !(Algorithm == 29697 && ((TElKMIPCryptoKey) Key).getIsPublic())))
				{
					return tempResult;
				}
			}
			else if (Operation == 2 || Operation == 3 || Operation == 4)
			{
				if (!(Key instanceof TElKMIPCryptoKey) || !((TElKMIPCryptoKey) Key).getIsSecret())
				{
					return tempResult;
				}
			}
			else if (Operation == 5 || Operation == 6)
			{
				if (!(Key instanceof TElKMIPCryptoKey) || !((TElKMIPCryptoKey) Key).getIsPublic())
				{
					return tempResult;
				}
			}
			else if (Operation == 7 && SBConstants.isMACAlgorithm(Algorithm))
			{
				if (!(Key instanceof TElKMIPCryptoKey) || !((TElKMIPCryptoKey) Key).getIsSecret())
				{
					return tempResult;
				}
			}
		}
		// Anything that gets past the checks, including operations 11 and 12, is accepted only
		// when Key is null or a KMIP key. Example: encryptInit with a secret KMIP key, a symmetric
		// algorithm and a server list containing 31 returns true.
		tempResult = (Key == null || Key instanceof TElKMIPCryptoKey);
		return tempResult;
	}
	
	/**
	 * OID form: Mode is always passed as 0 and Parameters is dropped.
	 */
	@Override
	public boolean isOperationSupported(int Operation, byte[] OID, byte[] Parameters, int Mode, TElCustomCryptoKey Key, TElCPParameters CPParameters) 
	{
		boolean tempResult = false;
		tempResult = isOperationSupported(Operation, SBConstants.getAlgorithmByOID(OID, true), 0, Key, CPParameters);
		return tempResult;
	}
	
	/**
	 * Returns 3 for algorithms this provider supports, checked with KeyBits 0, and otherwise
	 * defers to the provider manager.
	 */
	@Override
	public int getAlgorithmClass(int Algorithm) 
	{
		int tempResult = 0;
		tempResult = !isAlgorithmSupported(Algorithm, 0) ? returnCryptoProviderManager().getAlgorithmClass(Algorithm) : 3;
		return tempResult;
	}
	
	/**
	 * OID form of getAlgorithmClass, with the same choice between 3 and the manager's answer.
	 */
	@Override
	public int getAlgorithmClass(byte[] OID, byte[] Parameters) 
	{
		int tempResult = 0;
		tempResult = !isAlgorithmSupported(OID, Parameters, 0) ? returnCryptoProviderManager().getAlgorithmClass(OID, Parameters) : 3;
		return tempResult;
	}
	
	/**
	 * Unsupported algorithms are answered by the manager. For supported ones, only default key
	 * size and block size are known; both come from getDefaultKeyAndBlockLengths, and the chosen
	 * value is returned as an integer buffer. Any other ID yields an empty array.
	 */
	@Override
	public byte[] getAlgorithmProperty(int Algorithm, int KeyBits, byte[] ID) 
	{
		byte[] tempResult = null;
		int value = 0;
		int[] kl = {0};
		int[] bl = {0};
		if (!isAlgorithmSupported(Algorithm, KeyBits))
		{
			tempResult = returnCryptoProviderManager().getAlgorithmProperty(Algorithm, KeyBits, ID);
		}
		else
		{
			if (SBBufferUtils.compareContent(ID, SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE))
			{
				SBCryptoProvKMIP.getDefaultKeyAndBlockLengths(Algorithm, kl, bl);
				value = kl[0];
			}
			else if (SBBufferUtils.compareContent(ID, SBCryptoProv.SB_ALGPROP_BLOCK_SIZE))
			{
				SBCryptoProvKMIP.getDefaultKeyAndBlockLengths(Algorithm, kl, bl);
				value = bl[0];
			}
			else
			{
				return SBUtils.emptyArray();
			}
			tempResult = SBCryptoProvUtils.getBufferFromInteger(value);
		}
		return tempResult;
	}
	
	/**
	 * An OID that maps to no algorithm throws, instead of falling through to the manager.
	 */
	@Override
	public byte[] getAlgorithmProperty(byte[] OID, byte[] Parameters, int KeyBits, byte[] ID) 
	{
		byte[] tempResult = null;
		int alg = SBConstants.getAlgorithmByOID(OID, true);
		// 32767 marks an unknown OID
		if (alg == 32767)
		{
			throw new EElCryptoProviderError(88081, "Unsupported algorithm (%s)", (new Object[]{SBStrUtils.oidToStr(OID)}));
		}
		else
		{
			tempResult = getAlgorithmProperty(alg, KeyBits, ID);
		}
		return tempResult;
	}
	
	/**
	 * Only one unnamed container exists: a non-empty name throws not found, and only access modes
	 * with ordinals 0 and 2 are accepted.
	 */
	@Override
	public TElCustomCryptoKeyContainer openKeyContainer(String Name, TSBKeyContainerAccessMode AccessMode, boolean SecretOrPrivate, TElCPParameters Parameters) 
	{
		TElCustomCryptoKeyContainer tempResult = null;
		TElKMIPCryptoKeyContainer container;
		if (Name != null && Name.length() != 0)
		{
			throw new EElKMIPCryptoProviderError(88114, "Key container not found");
		}
		if (!(AccessMode.fpcOrdinal() == 0 || AccessMode.fpcOrdinal() == 2))
		{
			throw new EElKMIPCryptoProviderError(88115, "Unsupported key container access mode");
		}
		container = new TElKMIPCryptoKeyContainer(this);
		// If open fails, the half-built container is freed before rethrowing, so nothing is added
		// to FContainers.
		try
		{
			container.open(Name, AccessMode, SecretOrPrivate, Parameters);
		}
		catch (java.lang.Exception e)
		{
			{
				Object[] holder = {container};
				SBUtils.freeAndNil(holder);
				container = (TElKMIPCryptoKeyContainer) holder[0];
			}
			throw e;
		}
		FLock.waitToWrite();
		try
		{
			FContainers.add_2(container);
		}
		finally
		{
			FLock.done();
		}
		tempResult = container;
		return tempResult;
	}
	
	/**
	 * Reports the single unnamed container as an empty string and returns 1 even when List is
	 * null.
	 */
	@Override
	public int listKeyContainers(TElStringList List, TElCPParameters Parameters) 
	{
		if (List != null)
		{
			List.add("");
		}
		return 1;
	}
	
	/**
	 * Paged form: only a page starting at Index 0 with Count above 0 contains the container. Index
	 * 1 or Count 0 returns 0 and leaves List unchanged.
	 */
	@Override
	public int listKeyContainers(TElStringList List, int Index, int Count, TElCPParameters Parameters) 
	{
		int tempResult = 0;
		if (Index != 0 || Count <= 0)
		{
			return tempResult;
		}
		if (List != null)
		{
			List.add("");
		}
		tempResult = 1;
		return tempResult;
	}
	
	/**
	 * Acts only on keys this provider owns; other keys are ignored. The key is removed from FKeys
	 * under the lock, destroyKey is called on it, and it is freed; the caller's slot then receives
	 * what freeAndNil leaves in the holder.
	 */
	@Override
	public void deleteKey(TElCustomCryptoKey[] Key) 
	{
		if (ownsObject(Key[0]))
		{
			FLock.waitToWrite();
			try
			{
				int p = 0;
				p = FKeys.indexOf(Key[0]);
				if (p >= 0)
				{
					FKeys.removeAt(p);
				}
			}
			finally
			{
				FLock.done();
			}
			((TElKMIPCryptoKey) Key[0]).destroyKey();
			{
				Object[] holder = {Key[0]};
				SBUtils.freeAndNil(holder);
				Key[0] = (TElCustomCryptoKey) holder[0];
			}
		}
	}
	
	/**
	 * Always throws, since there is only the single unnamed container.
	 */
	@Override
	public void deleteKeyContainer(TElCustomCryptoKeyContainer[] KeyContainer) 
	{
		throw new EElKMIPCryptoProviderError(88066, "Feature not available");
	}
	
	/**
	 * Object counterpart of deleteKey: it untracks the object, calls destroyObject and frees it,
	 * for owned objects only.
	 */
	@Override
	public void deleteObject(TElCustomCryptoObject[] Obj) 
	{
		if (ownsObject(Obj[0]))
		{
			FLock.waitToWrite();
			try
			{
				int p = 0;
				p = FObjects.indexOf(Obj[0]);
				if (p >= 0)
				{
					FObjects.removeAt(p);
				}
			}
			finally
			{
				FLock.done();
			}
			((TElKMIPCryptoObject) Obj[0]).destroyObject();
			{
				Object[] holder = {Obj[0]};
				SBUtils.freeAndNil(holder);
				Obj[0] = (TElCustomCryptoObject) holder[0];
			}
		}
	}
	
	/**
	 * Returns the shared provider instance kept by SBCryptoProvKMIP, not this one.
	 */
	@Override
	public TElCustomCryptoProvider getDefaultInstance() 
	{
		return SBCryptoProvKMIP.kmipCryptoProvider();
	}
	
	/**
	 * Creates the lock, the four lists and the session. Every other method assumes these exist, so
	 * init must run before any of them.
	 */
	@Override
	public void init() 
	{
		FLock = new TElSharedResource();
		FKeys = new ArrayList();
		FContainers = new ArrayList();
		FContexts = new ArrayList();
		FObjects = new ArrayList();
		FKMIPSession = new TElKMIPSession();
	}
	
	/**
	 * Unlike the other release methods, a foreign context throws instead of being ignored. The
	 * context is taken out of FContexts if present, which it is not when StoreKeys was off, and
	 * then freed. The Init methods also call this to undo a failed setup.
	 */
	@Override
	public void releaseCryptoContext(TElCustomCryptoContext[] Context) 
	{
		if (!(Context[0] instanceof TElKMIPCryptoContext) || Context[0].getCryptoProvider() != this)
		{
			throw new EElKMIPCryptoProviderError(88074, "Invalid context");
		}
		FLock.waitToWrite();
		try
		{
			int p = 0;
			p = FContexts.indexOf(Context[0]);
			if (p >= 0)
			{
				FContexts.removeAt(p);
			}
		}
		finally
		{
			FLock.done();
		}
		{
			Object[] holder = {Context[0]};
			SBUtils.freeAndNil(holder);
			Context[0] = (TElCustomCryptoContext) holder[0];
		}
	}
	
	/**
	 * Like deleteKey but without destroyKey: the key is only untracked and freed.
	 */
	@Override
	public void releaseKey(TElCustomCryptoKey[] Key) 
	{
		if (ownsObject(Key[0]))
		{
			FLock.waitToWrite();
			try
			{
				int p = 0;
				p = FKeys.indexOf(Key[0]);
				if (p >= 0)
				{
					FKeys.removeAt(p);
				}
			}
			finally
			{
				FLock.done();
			}
			{
				Object[] holder = {Key[0]};
				SBUtils.freeAndNil(holder);
				Key[0] = (TElCustomCryptoKey) holder[0];
			}
		}
	}
	
	/**
	 * The container is untracked under the lock, then closed and freed after the lock is released.
	 */
	@Override
	public void releaseKeyContainer(TElCustomCryptoKeyContainer[] KeyContainer) 
	{
		if (ownsObject(KeyContainer[0]))
		{
			FLock.waitToWrite();
			try
			{
				int p = 0;
				p = FContainers.indexOf(KeyContainer[0]);
				if (p >= 0)
				{
					FContainers.removeAt(p);
				}
			}
			finally
			{
				FLock.done();
			}
			((TElKMIPCryptoKeyContainer) KeyContainer[0]).close(null);
			{
				Object[] holder = {KeyContainer[0]};
				SBUtils.freeAndNil(holder);
				KeyContainer[0] = (TElCustomCryptoKeyContainer) holder[0];
			}
		}
	}
	
	/**
	 * Like deleteObject but without destroyObject: the object is only untracked and freed.
	 */
	@Override
	public void releaseObject(TElCustomCryptoObject[] Obj) 
	{
		if (ownsObject(Obj[0]))
		{
			FLock.waitToWrite();
			try
			{
				int p = 0;
				p = FObjects.indexOf(Obj[0]);
				if (p >= 0)
				{
					FObjects.removeAt(p);
				}
			}
			finally
			{
				FLock.done();
			}
			{
				Object[] holder = {Obj[0]};
				SBUtils.freeAndNil(holder);
				Obj[0] = (TElCustomCryptoObject) holder[0];
			}
		}
	}
	
	/**
	 * Falls back to the default manager when none is assigned. getAlgorithmClass and
	 * getAlgorithmProperty use it for algorithms this provider does not handle.
	 */
	public final TElCustomCryptoProviderManager returnCryptoProviderManager() 
	{
		TElCustomCryptoProviderManager tempResult = null;
		TElCustomCryptoProviderManager manager = FCryptoProviderManager;
		tempResult = manager == null ? SBCryptoProvManager.defaultCryptoProviderManager() : manager;
		return tempResult;
	}
	
	/**
	 * Clears the four lists first, while FLock still exists, because each clear method takes it.
	 * Only then are the lists, the lock and finally the session freed.
	 */
	@Override
	public void deinit()
	{
		clearKeys();
		clearContainers();
		clearContexts();
		clearObjects();
		{
			Object[] holder = {FKeys};
			SBUtils.freeAndNil(holder);
			FKeys = (ArrayList) holder[0];
		}
		{
			Object[] holder = {FContainers};
			SBUtils.freeAndNil(holder);
			FContainers = (ArrayList) holder[0];
		}
		{
			Object[] holder = {FContexts};
			SBUtils.freeAndNil(holder);
			FContexts = (ArrayList) holder[0];
		}
		{
			Object[] holder = {FObjects};
			SBUtils.freeAndNil(holder);
			FObjects = (ArrayList) holder[0];
		}
		{
			Object[] holder = {FLock};
			SBUtils.freeAndNil(holder);
			FLock = (TElSharedResource) holder[0];
		}
		{
			Object[] holder = {FKMIPSession};
			SBUtils.freeAndNil(holder);
			FKMIPSession = (DestructibleObject) holder[0];
		}
	}
	
	/**
	 * String properties (URL, transport settings, user name, password) are read into url and
	 * returned as UTF-8. Numeric ones return an integer buffer at once, and an unknown id throws.
	 */
	@Override
	public byte[] getProviderProp(byte[] id, byte[] ind) 
	{
		byte[] tempResult = null;
		String url;
		url = null;
		if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_PROVPROP_URL))
		{
			url = ((TElKMIPSession) FKMIPSession).getServerBaseURL();
		}
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_PROVPROP_ENCODER_TYPE))
		{
			return SBCryptoProvUtils.getBufferFromInteger(((TElKMIPSession) FKMIPSession).getEncoderType().fpcOrdinal());
		}
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_PROVPROP_TRANSPORT_TYPE))
		{
			return SBCryptoProvUtils.getBufferFromInteger(((TElKMIPSession) FKMIPSession).getTransportType().fpcOrdinal());
		}
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_PROVPROP_TRANSPORT_SETTINGS))
		{
			url = ((TElKMIPSession) FKMIPSession).FTransportSettings;
		}
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_PROVPROP_MAJOR_PROTOCOL_VERSION))
		{
			return SBCryptoProvUtils.getBufferFromInteger(((TElKMIPSession) FKMIPSession).getMajorProtocolVersion());
		}
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_PROVPROP_MINOR_PROTOCOL_VERSION))
		{
			return SBCryptoProvUtils.getBufferFromInteger(((TElKMIPSession) FKMIPSession).getMinorProtocolVersion());
		}
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_PROVPROP_USERNAME))
		{
			url = ((TElKMIPSession) FKMIPSession).getUserName();
		}
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_PROVPROP_PASSWORD))
		{
			url = ((TElKMIPSession) FKMIPSession).getPassword();
		}
		else
		{
			throw new EElKMIPCryptoProviderError(88082, "Unsupported property (%s)", (new Object[]{SBBufferUtils.binaryToString(id)}));
		}
		// One encoding path serves every string property picked above.
		tempResult = SBStrUtils.strToUTF8(url);
		return tempResult;
	}
	
	/**
	 * Inverse of getProviderProp: strings are decoded from UTF-8 and integers read from the
	 * buffer. Transport type 1 selects HTTP and any other value TLS, and an unknown id throws.
	 */
	@Override
	public void setProviderProp(byte[] id, byte[] val) 
	{
		if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_PROVPROP_URL))
		{
			((TElKMIPSession) FKMIPSession).setServerBaseURL(SBStrUtils.utf8ToStr(val));
		}
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_PROVPROP_ENCODER_TYPE))
		{
			// Encoder value 1 selects XML and 2 JSON; every other value, including 0, keeps TTLV.
			TSBKMIPCryptoEncoderType t = TSBKMIPCryptoEncoderType.kcetTTLV;
			switch (SBCryptoProvUtils.getIntegerPropFromBuffer(val, 0))
			{
				case 1: 
				{
					t = TSBKMIPCryptoEncoderType.kcetXML;
				}
				break;
				case 2: 
				{
					t = TSBKMIPCryptoEncoderType.kcetJSON;
				}
				break;
			}
			((TElKMIPSession) FKMIPSession).setEncoderType(t);
		}
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_PROVPROP_TRANSPORT_TYPE))
		{
			((TElKMIPSession) FKMIPSession).setTransportType((SBCryptoProvUtils.getIntegerPropFromBuffer(val, 0) == 1) ? TSBKMIPCryptoTransportType.kcttHTTP : TSBKMIPCryptoTransportType.kcttTLS);
		}
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_PROVPROP_TRANSPORT_SETTINGS))
		{
			((TElKMIPSession) FKMIPSession).setTransportSettings(val);
		}
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_PROVPROP_MAJOR_PROTOCOL_VERSION))
		{
			((TElKMIPSession) FKMIPSession).setMajorProtocolVersion(SBCryptoProvUtils.getIntegerPropFromBuffer(val, 0));
		}
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_PROVPROP_MINOR_PROTOCOL_VERSION))
		{
			((TElKMIPSession) FKMIPSession).setMinorProtocolVersion(SBCryptoProvUtils.getIntegerPropFromBuffer(val, 0));
		}
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_PROVPROP_USERNAME))
		{
			((TElKMIPSession) FKMIPSession).setUserName(SBStrUtils.utf8ToStr(val));
		}
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_PROVPROP_PASSWORD))
		{
			((TElKMIPSession) FKMIPSession).setPassword(SBStrUtils.utf8ToStr(val));
		}
		else
		{
			throw new EElKMIPCryptoProviderError(88082, "Unsupported property (%s)", (new Object[]{SBBufferUtils.binaryToString(id)}));
		}
	}
	
	/**
	 * Does nothing when the buffer is empty or Length is not positive. Otherwise it asks the
	 * session for Length bytes and copies them to OutputBufferOffset.
	 */
	@Override
	public void randomGenerate(byte[][] OutputBuffer, int OutputBufferOffset, int Length) 
	{
		if (OutputBuffer[0] == null || OutputBuffer[0].length == 0 || Length <= 0)
		{
			return;
		}
		SBBufferUtils.sbMove(((TElKMIPSession) FKMIPSession).randomGenerate(Length), 0, OutputBuffer[0], OutputBufferOffset, Length);
	}
	
	/**
	 * Parameters is ignored; seeding goes through randomSeed.
	 */
	@Override
	public void randomInit(byte[] Seed, int SeedPtr, int SeedLength, TElCPParameters Parameters) 
	{
		randomSeed(Seed, SeedPtr, SeedLength);
	}
	
	/**
	 * Always throws; random output is available only through the buffer form.
	 */
	@Override
	public int randomGenerate(int Length) 
	{
		throw new EElKMIPCryptoProviderError(88067, "Unsupported operation");
	}
	
	/**
	 * Copies SeedLength bytes from SeedPtr into a new array before handing them to the session.
	 */
	@Override
	public void randomSeed(byte[] Seed, int SeedPtr, int SeedLength) 
	{
		byte[] s = SBBufferUtils.cloneArrayPtr(Seed, SeedPtr, SeedLength);
		((TElKMIPSession) FKMIPSession).randomSeed(s);
	}
	
	/**
	 * Only type 2 contexts produce a signature; for other types nothing is written. It uses the
	 * same size-query protocol and FData caching as decryptFinal: an empty Signature buffer
	 * reports the length, and a too-small SignatureLength throws.
	 */
	@Override
	public void signFinal(TElCustomCryptoContext Context, byte[][] Signature, int SignaturePtr, int[] SignatureLength, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, DestructibleObject Buffer) 
	{
		ProgressFuncCopy.copyProgressFunc(ProgressFunc);
		if(!(Context instanceof TElKMIPCryptoContext))
		{
			throw new EElKMIPCryptoProviderError(88074, "Invalid context");
		}
		if (((TElKMIPCryptoContext) Context).FContextType.fpcOrdinal() == 2)
		{
			if (((TElKMIPCryptoContext) Context).FData == null || ((TElKMIPCryptoContext) Context).FData.length == 0)
			{
				((TElKMIPCryptoContext) Context).FData = SBBufferUtils.cloneArray(((TElKMIPSession) FKMIPSession).signFinal(((TElKMIPCryptoContext) Context).FActualUniqueIdentifier, ((TElKMIPCryptoContext) Context).FCorrelationValue));
			}
			int len = ((((TElKMIPCryptoContext) Context).FData) != null ? ((TElKMIPCryptoContext) Context).FData.length : 0);
			if (Signature[0] == null || Signature[0].length == 0)
			{
				SignatureLength[0] = len;
				if (len == 0)
				{
					SignatureLength[0] = 1;
				}
			}
			else
			{
				if (SignatureLength[0] < len)
				{
					throw new EElKMIPCryptoProviderError(88080, "Buffer too small");
				}
				SignatureLength[0] = len;
				SBBufferUtils.sbMove(((TElKMIPCryptoContext) Context).FData, 0, Signature[0], SignaturePtr, len);
			}
		}
	}
	
	/**
	 * Checks operation 4 and requires OutputSignature to be true. Unlike encryptInit and
	 * decryptInit, every sign context opens a server stream with signInit, and its correlation
	 * value is kept for signUpdate and signFinal; failure releases the context and rethrows.
	 */
	@Override
	public TElCustomCryptoContext signInit(int Algorithm, TElCustomCryptoKey Key, boolean OutputSignature, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, DestructibleObject Buffer) 
	{
		TElCustomCryptoContext tempResult = null;
		TElCustomCryptoContext context;
		ProgressFuncCopy.copyProgressFunc(ProgressFunc);
		if (!isOperationSupported(4, Algorithm, 0, Key, Parameters))
		{
			throw new EElKMIPCryptoProviderError(88067, "Unsupported operation");
		}
		if (!OutputSignature)
		{
			throw new EElKMIPCryptoProviderError(88066, "Feature not available");
		}
		context = new TElKMIPCryptoContext(Algorithm, 0, Key, TSBKMIPCryptoContextOperation.ccoSignDetached, this, Parameters);
		FLock.waitToWrite();
		try
		{
			if (FOptions.getStoreKeys())
			{
				FContexts.add_2(context);
			}
			try
			{
				((TElKMIPCryptoContext) context).FCorrelationValue = SBBufferUtils.cloneArray(((TElKMIPSession) FKMIPSession).signInit(((TElKMIPCryptoContext) context).FActualUniqueIdentifier, ((TElKMIPCryptoContext) context).getAlgorithm(), ((TElKMIPCryptoContext) context).FHashAlgorithm));
			}
			catch (java.lang.Throwable e)
			{
				releaseCryptoContext(new TElCustomCryptoContext[] {
					context});
				throw e;
			}
		}
		finally
		{
			FLock.done();
		}
		tempResult = context;
		return tempResult;
	}
	
	/**
	 * The server verify request runs once. Its result is stored in FOperationResult and
	 * FOperationDone is set, so later calls return the stored value without contacting the server.
	 * Only type 2 contexts can run the request; others throw on the first call.
	 */
	@Override
	public int verifyFinal(TElCustomCryptoContext Context, byte[][] Signature, int SignaturePtr, int[] SignatureLength, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, DestructibleObject Buffer) 
	{
		int tempResult = 0;
		int verifyResult = 0;
		ProgressFuncCopy.copyProgressFunc(ProgressFunc);
		if (!(Context instanceof TElKMIPCryptoContext))
		{
			throw new EElKMIPCryptoProviderError(88074, "Invalid context");
		}
		if (!((TElKMIPCryptoContext) Context).FOperationDone)
		{
			if (((TElKMIPCryptoContext) Context).FContextType.fpcOrdinal() != 2)
			{
				throw new EElKMIPCryptoProviderError(88074, "Invalid context");
			}
			verifyResult = ((TElKMIPSession) FKMIPSession).verify(((TElKMIPCryptoContext) Context).FActualUniqueIdentifier, ((TElKMIPCryptoContext) Context).getAlgorithm(), ((TElKMIPCryptoContext) Context).FHashAlgorithm, ((TElKMIPCryptoContext) Context).FSpool, ((TElKMIPCryptoContext) Context).FSignature);
			((TElKMIPCryptoContext) Context).FOperationDone = true;
			((TElKMIPCryptoContext) Context).FOperationResult = verifyResult;
		}
		else
		{
			verifyResult = ((TElKMIPCryptoContext) Context).FOperationResult;
		}
		tempResult = verifyResult;
		return tempResult;
	}
	
	/**
	 * Checks operation 6, builds a detached-verify context and copies the signature bytes into it.
	 * No server request is made here; the spooled message and the signature go together in
	 * verifyFinal.
	 */
	@Override
	public TElCustomCryptoContext verifyInit(int Algorithm, TElCustomCryptoKey Key, byte[] Signature, int SignaturePtr, int SignatureLength, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, DestructibleObject Buffer) 
	{
		TElCustomCryptoContext tempResult = null;
		TElCustomCryptoContext context;
		ProgressFuncCopy.copyProgressFunc(ProgressFunc);
		if (!isOperationSupported(6, Algorithm, 0, Key, Parameters))
		{
			throw new EElKMIPCryptoProviderError(88067, "Unsupported operation");
		}
		context = new TElKMIPCryptoContext(Algorithm, 0, Key, TSBKMIPCryptoContextOperation.ccoVerifyDetached, this, Parameters);
		((TElKMIPCryptoContext) context).FSignature = SBBufferUtils.cloneArrayPtr(Signature, SignaturePtr, SignatureLength);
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
		tempResult = context;
		return tempResult;
	}
	
	/**
	 * Only type 2 contexts act; other types return without touching the output. Each chunk goes to
	 * the server under the correlation value from signInit.
	 */
	@Override
	public void signUpdate(TElCustomCryptoContext Context, byte[] Message, int MessagePtr, int Size, byte[][] Signature, int SignaturePtr, int[] SignatureLength, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, DestructibleObject Buffer) 
	{
		ProgressFuncCopy.copyProgressFunc(ProgressFunc);
		if (!(Context instanceof TElKMIPCryptoContext))
		{
			throw new EElKMIPCryptoProviderError(88074, "Invalid context");
		}
		if (((TElKMIPCryptoContext) Context).FContextType.fpcOrdinal() == 2)
		{
			// An empty Signature buffer gets length 1 and the message is not sent, matching the
			// empty-output rule in decryptUpdate.
			if (Signature[0] == null || Signature[0].length == 0)
			{
				SignatureLength[0] = 1;
				return;
			}
			((TElKMIPSession) FKMIPSession).signUpdate(((TElKMIPCryptoContext) Context).FActualUniqueIdentifier, SBBufferUtils.cloneArrayPtr(Message, MessagePtr, Size), ((TElKMIPCryptoContext) Context).FCorrelationValue);
			SignatureLength[0] = 0;
		}
	}
	
	/**
	 * Type 2 contexts append the message to the spool that verifyFinal sends; other types are left
	 * untouched.
	 */
	@Override
	public void verifyUpdate(TElCustomCryptoContext Context, byte[] Message, int MessagePtr, int Size, byte[][] Signature, int SignaturePtr, int[] SignatureLength, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, DestructibleObject Buffer) 
	{
		ProgressFuncCopy.copyProgressFunc(ProgressFunc);
		if (!(Context instanceof TElKMIPCryptoContext))
		{
			throw new EElKMIPCryptoProviderError(88074, "Invalid context");
		}
		if (((TElKMIPCryptoContext) Context).FContextType.fpcOrdinal() == 2)
		{
			if (Signature[0] == null || Signature[0].length == 0)
			{
				SignatureLength[0] = 1;
				return;
			}
			// Same spool growth as decryptUpdate: the old length becomes the offset where the Size
			// new bytes land.
			int spoolLen = ((((TElKMIPCryptoContext) Context).FSpool) != null ? ((TElKMIPCryptoContext) Context).FSpool.length : 0);
			((TElKMIPCryptoContext) Context).FSpool = ((byte[])ArrayHelper.resizeArray(((TElKMIPCryptoContext) Context).FSpool, new byte[spoolLen + Size], false, true));
			SBBufferUtils.sbMove(Message, MessagePtr, ((TElKMIPCryptoContext) Context).FSpool, spoolLen, Size);
			SignatureLength[0] = 0;
		}
	}
	
	/**
	 * Accepts only context types 3 and 4 and returns the server's digest directly. Unlike the
	 * other Final methods nothing is cached, so each call sends a new request.
	 */
	@Override
	public byte[] hashFinal(TElCustomCryptoContext Context, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, DestructibleObject Buffer) 
	{
		ProgressFuncCopy.copyProgressFunc(ProgressFunc);
		if (!(Context instanceof TElKMIPCryptoContext))
		{
			throw new EElKMIPCryptoProviderError(88074, "Invalid context");
		}
		int contextType = ((TElKMIPCryptoContext) Context).FContextType.fpcOrdinal();
		if (contextType != 3 && contextType != 4)
		{
			throw new EElKMIPCryptoProviderError(88074, "Invalid context");
		}
		return ((TElKMIPSession) FKMIPSession).hashFinal(((TElKMIPCryptoContext) Context).FActualUniqueIdentifier, ((TElKMIPCryptoContext) Context).getAlgorithm(), ((TElKMIPCryptoContext) Context).FCorrelationValue);
	}
	
	/**
	 * Checks operation 7, which for MAC algorithms also requires a secret KMIP key. It then opens
	 * a server-side hash stream under the write lock and keeps its correlation value; failure
	 * releases the context and rethrows.
	 */
	@Override
	public TElCustomCryptoContext hashInit(int Algorithm, TElCustomCryptoKey Key, TElCPParameters Parameter, TSBProgressFunc ProgressFunc, DestructibleObject UserData) 
	{
		TElCustomCryptoContext tempResult = null;
		TElCustomCryptoContext context;
		ProgressFuncCopy.copyProgressFunc(ProgressFunc);
		if (!isOperationSupported(7, Algorithm, 0, Key, Parameter))
		{
			throw new EElKMIPCryptoProviderError(88067, "Unsupported operation");
		}
		context = new TElKMIPCryptoContext(Algorithm, 0, Key, TSBKMIPCryptoContextOperation.ccoHash, this, Parameter);
		FLock.waitToWrite();
		try
		{
			if (FOptions.getStoreKeys())
			{
				FContexts.add_2(context);
			}
			try
			{
				((TElKMIPCryptoContext) context).FCorrelationValue = SBBufferUtils.cloneArray(((TElKMIPSession) FKMIPSession).hashInit(((TElKMIPCryptoContext) context).FActualUniqueIdentifier, ((TElKMIPCryptoContext) context).getAlgorithm()));
			}
			catch (java.lang.Throwable e)
			{
				releaseCryptoContext(new TElCustomCryptoContext[] {
					context});
				throw e;
			}
		}
		finally
		{
			FLock.done();
		}
		tempResult = context;
		return tempResult;
	}
	
	/**
	 * Copies the chunk and sends it with the algorithm and the correlation value; there is no
	 * empty-buffer shortcut here.
	 */
	@Override
	public void hashUpdate(TElCustomCryptoContext Context, byte[] Buffer, int BufferPtr, int Size, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, DestructibleObject Reserved) 
	{
		byte[] b = null;
		ProgressFuncCopy.copyProgressFunc(ProgressFunc);
		if (!(Context instanceof TElKMIPCryptoContext))
		{
			throw new EElKMIPCryptoProviderError(88074, "Invalid context");
		}
		int contextType = ((TElKMIPCryptoContext) Context).FContextType.fpcOrdinal();
		if (contextType != 3 && contextType != 4)
		{
			throw new EElKMIPCryptoProviderError(88074, "Invalid context");
		}
		b = SBBufferUtils.cloneArrayPtr(Buffer, BufferPtr, Size);
		((TElKMIPSession) FKMIPSession).hashUpdate(((TElKMIPCryptoContext) Context).FActualUniqueIdentifier, ((TElKMIPCryptoContext) Context).getAlgorithm(), b, ((TElKMIPCryptoContext) Context).FCorrelationValue);
	}
	
	/**
	 * Translates the OID with getAlgorithmByOID(AlgOID, false), clones the progress function and
	 * delegates; AlgParams is not passed on.
	 */
	@Override
	public TElCustomCryptoContext decryptInit(byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, DestructibleObject Buffer) 
	{
		TSBProgressFunc progressFuncCopy = ProgressFuncCloner.cloneProgressFunc(ProgressFunc);
		return decryptInit(SBConstants.getAlgorithmByOID(AlgOID, false), Mode, Key, Parameters, progressFuncCopy, Buffer);
	}
	
	/**
	 * Same translation as the OID form of decryptInit, delegating to the integer encryptInit.
	 */
	@Override
	public TElCustomCryptoContext encryptInit(byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, DestructibleObject Buffer) 
	{
		TSBProgressFunc progressFuncCopy = ProgressFuncCloner.cloneProgressFunc(ProgressFunc);
		return encryptInit(SBConstants.getAlgorithmByOID(AlgOID, false), Mode, Key, Parameters, progressFuncCopy, Buffer);
	}
	
	/**
	 * Uses getHashAlgorithmByOID, since the integer hashInit expects a hash algorithm constant.
	 */
	@Override
	public TElCustomCryptoContext hashInit(byte[] AlgOID, byte[] AlgParams, TElCustomCryptoKey Key, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, DestructibleObject Buffer) 
	{
		TSBProgressFunc progressFuncCopy = ProgressFuncCloner.cloneProgressFunc(ProgressFunc);
		return hashInit(SBConstants.getHashAlgorithmByOID(AlgOID), Key, Parameters, progressFuncCopy, Buffer);
	}
	
	/**
	 * Same OID translation, delegating to the integer signInit, which still requires
	 * OutputSignature.
	 */
	@Override
	public TElCustomCryptoContext signInit(byte[] AlgOID, byte[] AlgParams, TElCustomCryptoKey Key, boolean OutputSignature, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, DestructibleObject Buffer) 
	{
		TSBProgressFunc progressFuncCopy = ProgressFuncCloner.cloneProgressFunc(ProgressFunc);
		return signInit(SBConstants.getAlgorithmByOID(AlgOID, false), Key, OutputSignature, Parameters, progressFuncCopy, Buffer);
	}
	
	/**
	 * Same OID translation; the signature bytes are passed through unchanged to the integer
	 * verifyInit.
	 */
	@Override
	public TElCustomCryptoContext verifyInit(byte[] AlgOID, byte[] AlgParams, TElCustomCryptoKey Key, byte[] Signature, int SignaturePtr, int SignatureLength, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, DestructibleObject Buffer) 
	{
		TSBProgressFunc progressFuncCopy = ProgressFuncCloner.cloneProgressFunc(ProgressFunc);
		return verifyInit(SBConstants.getAlgorithmByOID(AlgOID, false), Key, Signature, SignaturePtr, SignatureLength, Parameters, progressFuncCopy, Buffer);
	}
	
	/**
	 * Delegates to the base class's setAsDefault with the given class.
	 */
	public static void setAsDefault(Class aClass) 
	{
		TElCustomCryptoProvider.setAsDefault(aClass);
	}
	/**
	 * Registers through doSetAsDefault, pairing the requesting class with TElKMIPCryptoProvider.
	 */
	public static void setAsDefault__fpcvirtualclassmethod__(Class aClass) 
	{
		TElCustomCryptoProvider.doSetAsDefault(aClass, TElKMIPCryptoProvider.class);
	}
	
	/**
	 * Runs initTypedConsts once when the class loads.
	 */
	static
	{
		initTypedConsts();
	}
	
	public static void initTypedConsts() 
	{
	}
}
