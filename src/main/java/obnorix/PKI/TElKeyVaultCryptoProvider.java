/*
 * Exposes a remote Azure Key Vault through the generic crypto-provider interface. Keys, objects,
 * containers and contexts made here are light local handles, and each supported operation is
 * forwarded by name to the TElKeyVault in FVault, which talks over the TElHTTPSClient in
 * FTransport. Encrypt, decrypt, sign and verify follow an init, update, final pattern: update
 * calls only buffer input in a TElKeyVaultCryptoContext, and the final call looks the key up by
 * name, makes one vault request and keeps the answer for a size-then-copy output protocol. FLock
 * guards the tracked lists and FVaultLock serialises vault requests; where both are held, FLock
 * comes first. init must run before anything else, the first opened container opens the vault and
 * releasing the last one closes it, and the public internal* methods read keys, certificates,
 * secrets and listings from the vault by name, taking FVaultLock around each vault access.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.ProgressFuncCloner;
import obnorix.Base.ProgressFuncCopy;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvManager;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCriticalSection;
import obnorix.Base.TElCustomCryptoContext;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomCryptoProviderOptions;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBKeyContainerAccessMode;
import obnorix.Base.TSBProgressFunc;
import obnorix.HTTP.Client.TElHTTPSClient;

//Azure Key Vault cryptographic provider
public class TElKeyVaultCryptoProvider extends TElCustomCryptoProvider 
{
	/**
	 * Guards FContainers, FContexts, FKeys and FObjects; every add, remove and clear on those
	 * lists happens while it is held. When FVaultLock is also needed, as in openKeyContainer and
	 * releaseKeyContainer, this lock is taken first.
	 */
	TElCriticalSection FLock;
	/**
	 * Open containers. Unlike the other three lists it is filled whatever the StoreKeys option
	 * says, because its count decides when the vault is opened and closed.
	 */
	ArrayList FContainers;
	/**
	 * Contexts, keys and objects are recorded in these three lists only when
	 * FOptions.getStoreKeys() is true; deinit frees whatever they hold at that point.
	 */
	ArrayList FContexts;
	ArrayList FKeys;
	ArrayList FObjects;
	/**
	 * Key, certificate and secret lookups and remote requests on it run while FVaultLock is held;
	 * the property getters, setters and parseHost write and read its settings without the lock.
	 */
	TElKeyVault FVault;
	/**
	 * Serialises vault access. deinit frees it last, after the vault and the transport are gone,
	 * because the block that closes the vault still uses it.
	 */
	TElCriticalSection FVaultLock;
	/**
	 * HTTPS client the vault uses for its requests; init hands it to FVault and deinit detaches it
	 * from the vault before both are freed.
	 */
	TElHTTPSClient FTransport;
	

	/**
	 * The constant is normalised once, and that value is both checked and stored in the key, so
	 * FAlgorithm never holds an unnormalised constant. The new key is only a local handle with no
	 * vault identity until a caller sets its ID property, as internalAcquireKey does.
	 */
	@Override
	public TElCustomCryptoKey createKey(int algorithm, int keyBits, TElCPParameters parameters)  
	{
		int resultingAlgorithm = SBConstants.normalizeAlgorithmConstant(algorithm);
		if (!isAlgorithmSupported(resultingAlgorithm, keyBits))
		{
			throw new EElKeyVaultCryptoProviderError(88081, "Unsupported algorithm (%d)", resultingAlgorithm);
		}

		TElCustomCryptoKey result = new TElKeyVaultCryptoKey(this);
		((TElKeyVaultCryptoKey)result).FAlgorithm = resultingAlgorithm;

		// Tracking happens only with the StoreKeys option; untracked keys are not reached by the
		// cleanup in deinit.
		if (FOptions.getStoreKeys())
		{
			FLock.acquire();
			try
			{
				FKeys.add_2(result);
			}
			finally
			{
				FLock.release();
			}
		}

		return result;
	}

	/**
	 * The OID is mapped to a constant for FAlgorithm; when the support check fails, the error
	 * message shows the OID through SBStrUtils.oidToStr. algParams plays no part in the result.
	 */
	@Override
	public TElCustomCryptoKey createKey(byte[] algOID, byte[] algParams, TElCPParameters parameters)  
	{
		if (!isAlgorithmSupported(algOID, algParams, 0))
		{
			throw new EElKeyVaultCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(algOID));
		}

		TElCustomCryptoKey result = new TElKeyVaultCryptoKey(this);
		((TElKeyVaultCryptoKey)result).FAlgorithm = SBConstants.getAlgorithmByOID(algOID, false);

		if (FOptions.getStoreKeys())
		{
			FLock.acquire();
			try
			{
				FKeys.add_2(result);
			}
			finally
			{
				FLock.release();
			}
		}

		return result;
	}

	/**
	 * Only validates and creates a context; no vault request happens until decryptFinal. The key
	 * must belong to this provider and pass isOperationSupported, and the context is built in mode
	 * 2 around the key, from which decryptFinal later takes the key name to look it up in the
	 * vault.
	 */
	@Override
	public TElCustomCryptoContext decryptInit(int algorithm, int flags, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, 
		DestructibleObject _object)  
	{
		progressFunc.fpcDeepCopy(new TSBProgressFunc());

		if (!ownsObject(key))
		{
			throw new EElKeyVaultCryptoProviderError(88075, "Invalid cryptographic provider");
		}

		if (!isOperationSupported(1, algorithm, 0, key, parameters))
		{
			throw new EElKeyVaultCryptoProviderError(88066, "Unsupported operation");
		}

		TElCustomCryptoContext result = new TElKeyVaultCryptoContext(2, (TElKeyVaultCryptoKey)key, parameters);

		if (FOptions.getStoreKeys())
		{
			FLock.acquire();
			try
			{
				FContexts.add_2(result);
			}
			finally
			{
				FLock.release();
			}
		}

		return result;
	}

	/**
	 * Converts the OID to an algorithm constant and delegates, so every check lives in the integer
	 * overload; algParams is not consulted.
	 */
	@Override
	public TElCustomCryptoContext decryptInit(byte[] algOID, byte[] algParams, int flags, TElCustomCryptoKey key, TElCPParameters parameters, 
		TSBProgressFunc progressFunc, DestructibleObject _object)  
	{
		TSBProgressFunc progressFuncCopy = ProgressFuncCloner.cloneProgressFunc(progressFunc);
		return decryptInit(SBConstants.getAlgorithmByOID(algOID, false), flags, key, parameters, progressFuncCopy, _object);
	}

	/**
	 * Both checks reject contexts from another class or provider before the cast further down.
	 */
	@Override
	public void decryptUpdate(TElCustomCryptoContext context, byte[] data, int offset, int size, byte[][] output, int outOffset, int[] outSize, 
		TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject _object)  
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);

		if (!(context instanceof TElKeyVaultCryptoContext))
		{
			throw new EElKeyVaultCryptoProviderError(88074, "Invalid context");
		}

		if (context.getProvider() != this)
		{
			throw new EElKeyVaultCryptoProviderError(88075, "Invalid cryptographic provider");
		}

		// The data is only collected here; the vault processes it in the final call
		byte[] outBuffer = output[0];
		// A null or empty output array is treated as a size query: outSize becomes 1 and the input
		// is not buffered, so the real call must pass a non-empty array for the data to reach the
		// vault. On the buffering path outSize is 0 because nothing is produced before
		// decryptFinal.
		if (outBuffer != null && outBuffer.length != 0)
		{
			outSize[0] = 0;
			byte[] chunk = SBStrUtils.sbCopy(data, offset, size);
			TElKeyVaultCryptoContext vaultContext = (TElKeyVaultCryptoContext) context;
			// When the context reports itself finished, its stored result is reset before more
			// input is appended; decryptFinal contacts the vault only while the context is not
			// finished.
			if (vaultContext.isFinished())
			{
				vaultContext.resetResult();
			}

			vaultContext.appendData(chunk);
		}
		else
		{
			outSize[0] = 1;
		}
	}

	/**
	 * Works as a two-call protocol. The first call on an unfinished context sends all buffered
	 * data to the vault in one request and stores the answer in the context; once the context
	 * reports finished, later calls skip the request and reuse the stored result. With a null or
	 * empty output array only the length is reported; otherwise outSize must hold, on entry, the
	 * capacity at outOffset. Example: a 256-byte result and an empty array give outSize 256; a
	 * second call with capacity 256 copies the bytes, while capacity 100 throws Buffer too small.
	 */
	@Override
	public void decryptFinal(TElCustomCryptoContext context, byte[][] output, int outOffset, int[] outSize, TElCPParameters parameters, 
		TSBProgressFunc progressFunc, DestructibleObject _object)  
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);

		if (!(context instanceof TElKeyVaultCryptoContext))
		{
			throw new EElKeyVaultCryptoProviderError(88074, "Invalid context");
		}

		if (context.getProvider() != this)
		{
			throw new EElKeyVaultCryptoProviderError(88075, "Invalid cryptographic provider");
		}

		TElKeyVaultCryptoContext vaultContext = (TElKeyVaultCryptoContext) context;
		if (!vaultContext.isFinished())
		{
			// A name the vault's key list does not resolve raises 88117, and the finally block
			// still releases FVaultLock in that case.
			String keyName = vaultContext.getKeyName();
			FVaultLock.acquire();
			byte[] decrypted;
			try
			{
				TElKeyVaultKey vaultKey = FVault.getKeys().getByName(keyName);
				if (vaultKey == null)
				{
					throw new EElKeyVaultCryptoProviderError(88117, "No key with the provided handle found");
				}

				decrypted = vaultKey.decrypt(vaultContext.getEncryptionAlgorithm(), vaultContext.getData());
			}
			finally
			{
				FVaultLock.release();
			}

			// The result is stored after FVaultLock is released, so the lock covers only the
			// lookup and the remote call.
			vaultContext.storeResult(decrypted);
			// The local reference is handed to SBUtils.releaseArray through a one-element holder
			// once the context has taken the result.
			byte[][] decryptedRef = new byte[1][];
			ArrayHelper.nullifyBytes(decryptedRef, 0);
			decryptedRef[0] = decrypted;
			SBUtils.releaseArray(decryptedRef);
		}

		byte[] resultData = vaultContext.getResult();
		// A null result counts as length 0, so a size query then reports 0.
		int length = resultData != null ? resultData.length : 0;
		byte[] outBuffer = output[0];
		if (outBuffer != null && outBuffer.length != 0)
		{
			if (outSize[0] < length)
			{
				throw new EElKeyVaultCryptoProviderError(88080, "Buffer too small");
			}

			outSize[0] = length;
			SBBufferUtils.sbMove(vaultContext.getResult(), 0, output[0], outOffset, outSize[0]);
		}
		else
		{
			outSize[0] = length;
		}
	}

	/**
	 * Unwrapping a key is not offered; the call always throws 88066.
	 */
	@Override
	public TElCustomCryptoKey decryptKey(byte[] keyExchangeAlgorithm, int keyFlags, int encryptionAlgorithm, byte[] encryptedKey, byte[] iv, 
		TElCustomCryptoKey wrappingKey, byte[] aad, byte[] authTag, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject _object) 
	{
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		throw new EElKeyVaultCryptoProviderError(88066, "Feature not available");
	}

	/**
	 * Mirrors decryptInit but builds the context in mode 1; no vault request happens until
	 * encryptFinal.
	 */
	@Override
	public TElCustomCryptoContext encryptInit(int algorithm, int flags, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, 
		DestructibleObject _object) 
	{
		progressFunc.fpcDeepCopy(new TSBProgressFunc());

		if (!ownsObject(key))
		{
			throw new EElKeyVaultCryptoProviderError(88075, "Invalid cryptographic provider");
		}

		if (!isOperationSupported(1, algorithm, 0, key, parameters))
		{
			throw new EElKeyVaultCryptoProviderError(88066, "Unsupported operation");
		}

		TElCustomCryptoContext result = new TElKeyVaultCryptoContext(1, (TElKeyVaultCryptoKey)key, parameters);

		if (FOptions.getStoreKeys())
		{
			FLock.acquire();
			try
			{
				FContexts.add_2(result);
			}
			finally
			{
				FLock.release();
			}
		}

		return result;
	}

	@Override
	public TElCustomCryptoContext encryptInit(byte[] algOID, byte[] algParams, int flags, TElCustomCryptoKey key, TElCPParameters parameters, 
		TSBProgressFunc progressFunc, DestructibleObject _object)  
	{
		TSBProgressFunc progressFuncCopy = ProgressFuncCloner.cloneProgressFunc(progressFunc);
		return encryptInit(SBConstants.getAlgorithmByOID(algOID, false), flags, key, parameters, progressFuncCopy, _object);
	}

	/**
	 * Buffers input the same way as decryptUpdate: a null or empty output array only sets outSize
	 * to 1, otherwise the slice is appended and outSize is 0.
	 */
	@Override
	public void encryptUpdate(TElCustomCryptoContext context, byte[] data, int offset, int size, byte[][] output, int outOffset, int[] outSize, 
		TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject _object)  
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);

		if (!(context instanceof TElKeyVaultCryptoContext))
		{
			throw new EElKeyVaultCryptoProviderError(88074, "Invalid context");
		}

		if (context.getProvider() != this)
		{
			throw new EElKeyVaultCryptoProviderError(88075, "Invalid cryptographic provider");
		}

		byte[] outBuffer = output[0];
		if (outBuffer != null && outBuffer.length != 0)
		{
			outSize[0] = 0;
			byte[] chunk = SBStrUtils.sbCopy(data, offset, size);
			TElKeyVaultCryptoContext vaultContext = (TElKeyVaultCryptoContext) context;
			if (vaultContext.isFinished())
			{
				vaultContext.resetResult();
			}

			vaultContext.appendData(chunk);
		}
		else
		{
			outSize[0] = 1;
		}
	}

	/**
	 * Same request-once, cache and size protocol as decryptFinal, with vaultKey.encrypt in place
	 * of decrypt; the copy length is the local length, which equals outSize[0] after the
	 * assignment above it.
	 */
	@Override
	public void encryptFinal(TElCustomCryptoContext context, byte[][] output, int outOffset, int[] outSize, TElCPParameters parameters, 
		TSBProgressFunc progressFunc, DestructibleObject _object)  
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);

		if (!(context instanceof TElKeyVaultCryptoContext))
		{
			throw new EElKeyVaultCryptoProviderError(88074, "Invalid context");
		}

		if (context.getProvider() != this)
		{
			throw new EElKeyVaultCryptoProviderError(88075, "Invalid cryptographic provider");
		}

		TElKeyVaultCryptoContext vaultContext = (TElKeyVaultCryptoContext) context;
		if (!vaultContext.isFinished())
		{
			String keyName = vaultContext.getKeyName();
			FVaultLock.acquire();
			byte[] encrypted;
			try
			{
				TElKeyVaultKey vaultKey = FVault.getKeys().getByName(keyName);
				if (vaultKey == null)
				{
					throw new EElKeyVaultCryptoProviderError(88117, "No key with the provided handle found");
				}

				encrypted = vaultKey.encrypt(vaultContext.getEncryptionAlgorithm(), vaultContext.getData());
			}
			finally
			{
				FVaultLock.release();
			}

			vaultContext.storeResult(encrypted);
			byte[][] encryptedRef = new byte[1][];
			ArrayHelper.nullifyBytes(encryptedRef, 0);
			encryptedRef[0] = encrypted;
			SBUtils.releaseArray(encryptedRef);
		}

		byte[] resultData = vaultContext.getResult();
		int length = resultData != null ? resultData.length : 0;
		byte[] outBuffer = output[0];
		if (outBuffer != null && outBuffer.length != 0)
		{
			if (outSize[0] < length)
			{
				throw new EElKeyVaultCryptoProviderError(88080, "Buffer too small");
			}

			outSize[0] = length;
			SBBufferUtils.sbMove(vaultContext.getResult(), 0, output[0], outOffset, length);
		}
		else
		{
			outSize[0] = length;
		}
	}

	/**
	 * Algorithms this provider accepts are reported as class 3 directly; all others are answered
	 * by the provider manager, so queries about algorithms the vault cannot use still get a reply.
	 */
	@Override
	public int getAlgorithmClass(int algorithm)  
	{
		int result;

		if (isAlgorithmSupported(algorithm, 0))
		{
			result = 3;
		}
		else
		{
			result = findCryptoProviderManager().getAlgorithmClass(algorithm);
		}

		return result;
	}

	@Override
	public int getAlgorithmClass(byte[] algOID, byte[] algParams)  
	{
		int result;

		if (isAlgorithmSupported(algOID, algParams, 0))
		{
			result = 3;
		}
		else
		{
			result = findCryptoProviderManager().getAlgorithmClass(algOID, algParams);
		}

		return result;
	}

	/**
	 * Properties are never answered locally; findCryptoProviderManager supplies either this
	 * provider's manager or the default one.
	 */
	@Override
	public byte[] getAlgorithmProperty(int algorithm, int property, byte[] defaultValue)  
	{
		return findCryptoProviderManager().getAlgorithmProperty(algorithm, property, defaultValue);
	}

	@Override
	public byte[] getAlgorithmProperty(byte[] algOID, byte[] algParams, int property, byte[] defaultValue)  
	{
		return findCryptoProviderManager().getAlgorithmProperty(algOID, algParams, property, defaultValue);
	}

	/**
	 * Hashing is not offered; all four hash entry points throw 88067.
	 */
	@Override
	public byte[] hashFinal(TElCustomCryptoContext context, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject _object)  
	{
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
	}

	@Override
	public TElCustomCryptoContext hashInit(int algorithm, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, 
		DestructibleObject _object) 
	{
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
	}

	@Override
	public TElCustomCryptoContext hashInit(byte[] algOID, byte[] algParams, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, 
		DestructibleObject _object) 
	{
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
	}

	@Override
	public void hashUpdate(TElCustomCryptoContext context, byte[] data, int offset, int size, TElCPParameters parameters, TSBProgressFunc progressFunc,
		DestructibleObject _object) 
	{
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
	}

	/**
	 * After normalisation only the constants 29697 and 29701 are accepted; keyBits is ignored, so
	 * any key size passes.
	 */
	@Override
	public boolean isAlgorithmSupported(int algorithm, int keyBits)  
	{
		int resultingAlgorithm = SBConstants.normalizeAlgorithmConstant(algorithm);
		return resultingAlgorithm == 29697 || resultingAlgorithm == 29701;

	}

	/**
	 * The OID is mapped with getAlgorithmByOID and its second argument true, then checked like a
	 * constant; algParams and keyBits add nothing.
	 */
	@Override
	public boolean isAlgorithmSupported(byte[] algOID, byte[] algParams, int keyBits)  
	{
		return isAlgorithmSupported(SBConstants.getAlgorithmByOID(algOID, true), keyBits);
	}

	/**
	 * Only keys of this provider's own key class can pass. Operation codes 11 and 12 are accepted
	 * without further checks, 4 and 6 go to isSignVerifySupported, 1 and 2 go to
	 * isEncryptDecryptSupported, and any other code returns false.
	 */
	@Override
	public boolean isOperationSupported(int operation, int algorithm, int algorithmAttribute, TElCustomCryptoKey key, 
		TElCPParameters parameters)  
	{
		boolean result = false;

		if (key instanceof TElKeyVaultCryptoKey)
		{
			if (operation == 12 || operation == 11)
			{
				result = true;
			}
			else if (operation == 4 || operation == 6)
			{
				result = isSignVerifySupported(algorithm, key, parameters);
			}
			else if (operation == 1 || operation == 2)
			{
				result = isEncryptDecryptSupported(algorithm, key, parameters);
			}
		}

		return result;
	}

	@Override
	public boolean isOperationSupported(int operation, byte[] algOID, byte[] algParams, int algorithmAttribute, TElCustomCryptoKey key, 
		TElCPParameters parameters)  
	{
		return isOperationSupported(operation, SBConstants.getAlgorithmByOID(algOID, true), algorithmAttribute, key, parameters);
	}

	/**
	 * The provider exposes a single unnamed container: with flags 0 and a positive store selector
	 * one empty name is added (when list is non-null) and 1 is returned; any other flags or
	 * selectors report 0. openKeyContainer accepts only that empty name.
	 */
	@Override
	public int listKeyContainers(TElStringList list, int flags, int storeSelectors, TElCPParameters parameters)  
	{
		int result = 0;

		if (flags == 0 && storeSelectors > 0)
		{
			if (list != null)
			{
				list.add("");
			}

			result = 1;
		}

		return result;
	}

	/**
	 * This overload reports the unnamed container without checking anything.
	 */
	@Override
	public int listKeyContainers(TElStringList list, TElCPParameters parameters)  
	{
		if (list != null)
		{
			list.add("");
		}

		return 1;
	}

	/**
	 * No random generator is provided; both randomGenerate overloads, randomInit and randomSeed
	 * throw 88067.
	 */
	@Override
	public int randomGenerate(int lowerBound)  
	{
		throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
	}

	@Override
	public void randomGenerate(byte[][] buffer, int offset, int size)  
	{
		throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
	}

	/**
	 * Only signing contexts are created: forSigning false is refused as unsupported even when the
	 * key could sign, since verification goes through verifyInit. The context is built in mode 4,
	 * and no vault request happens until signFinal.
	 */
	@Override
	public TElCustomCryptoContext signInit(int algorithm, TElCustomCryptoKey key, boolean forSigning, TElCPParameters parameters, 
		TSBProgressFunc progressFunc, DestructibleObject _object) 
	{
		progressFunc.fpcDeepCopy(new TSBProgressFunc());

		if (!ownsObject(key))
		{
			throw new EElKeyVaultCryptoProviderError(88075, "Invalid cryptographic provider");
		}

		if (!forSigning || !isOperationSupported(4, algorithm, 0, key, parameters))
		{
			throw new EElKeyVaultCryptoProviderError(88066, "Unsupported operation");
		}

		TElCustomCryptoContext result = new TElKeyVaultCryptoContext(4, (TElKeyVaultCryptoKey)key, parameters);

		if (FOptions.getStoreKeys())
		{
			FLock.acquire();
			try
			{
				FContexts.add_2(result);
			}
			finally
			{
				FLock.release();
			}
		}

		return result;
	}

	@Override
	public TElCustomCryptoContext signInit(byte[] algOID, byte[] algParams, TElCustomCryptoKey key, boolean forSigning, TElCPParameters parameters, 
		TSBProgressFunc progressFunc, DestructibleObject _object) 
	{
		TSBProgressFunc progressFuncCopy = ProgressFuncCloner.cloneProgressFunc(progressFunc);
		return signInit(SBConstants.getAlgorithmByOID(algOID, false), key, forSigning, parameters, progressFuncCopy, _object);
	}

	/**
	 * Buffers input the same way as decryptUpdate; the buffered bytes are later passed whole to
	 * vaultKey.sign.
	 */
	@Override
	public void signUpdate(TElCustomCryptoContext context, byte[] data, int offset, int size, byte[][] output, int outOffset, int[] outSize, 
		TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject _object)  
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);

		if (!(context instanceof TElKeyVaultCryptoContext))
		{
			throw new EElKeyVaultCryptoProviderError(88074, "Invalid context");
		}

		if (context.getProvider() != this)
		{
			throw new EElKeyVaultCryptoProviderError(88075, "Invalid cryptographic provider");
		}

		byte[] outBuffer = output[0];
		if (outBuffer != null && outBuffer.length != 0)
		{
			outSize[0] = 0;
			byte[] chunk = SBStrUtils.sbCopy(data, offset, size);
			TElKeyVaultCryptoContext vaultContext = (TElKeyVaultCryptoContext) context;
			if (vaultContext.isFinished())
			{
				vaultContext.resetResult();
			}

			vaultContext.appendData(chunk);
		}
		else
		{
			outSize[0] = 1;
		}
	}

	/**
	 * Same request-once, cache and size protocol as decryptFinal; the context's signature
	 * algorithm, not its encryption algorithm, is passed to vaultKey.sign.
	 */
	@Override
	public void signFinal(TElCustomCryptoContext context, byte[][] output, int outOffset, int[] outSize, TElCPParameters parameters, 
		TSBProgressFunc progressFunc, DestructibleObject _object)  
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);

		if (!(context instanceof TElKeyVaultCryptoContext))
		{
			throw new EElKeyVaultCryptoProviderError(88074, "Invalid context");
		}

		if (context.getProvider() != this)
		{
			throw new EElKeyVaultCryptoProviderError(88075, "Invalid cryptographic provider");
		}

		TElKeyVaultCryptoContext vaultContext = (TElKeyVaultCryptoContext) context;
		if (!vaultContext.isFinished())
		{
			String keyName = vaultContext.getKeyName();
			FVaultLock.acquire();
			byte[] signature;
			try
			{
				TElKeyVaultKey vaultKey = FVault.getKeys().getByName(keyName);
				if (vaultKey == null)
				{
					throw new EElKeyVaultCryptoProviderError(88117, "No key with the provided handle found");
				}

				signature = vaultKey.sign(vaultContext.getSignatureAlgorithm(), vaultContext.getData());
			}
			finally
			{
				FVaultLock.release();
			}

			vaultContext.storeResult(signature);
			byte[][] signatureRef = new byte[1][];
			ArrayHelper.nullifyBytes(signatureRef, 0);
			signatureRef[0] = signature;
			SBUtils.releaseArray(signatureRef);
		}

		byte[] resultData = vaultContext.getResult();
		int length = resultData != null ? resultData.length : 0;
		byte[] outBuffer = output[0];
		if (outBuffer != null && outBuffer.length != 0)
		{
			if (outSize[0] < length)
			{
				throw new EElKeyVaultCryptoProviderError(88080, "Buffer too small");
			}

			outSize[0] = length;
			SBBufferUtils.sbMove(vaultContext.getResult(), 0, output[0], outOffset, outSize[0]);
		}
		else
		{
			outSize[0] = length;
		}
	}

	/**
	 * Unlike the other init methods, this one copies the signature slice into the context at once,
	 * so a null or empty signature array is refused with 88150 before any context exists. Example:
	 * a 300-byte array with offset 10 and length 256 keeps bytes 10 through 265.
	 */
	@Override
	public TElCustomCryptoContext verifyInit(int algorithm, TElCustomCryptoKey key, byte[] signature, int offset, int length, TElCPParameters parameters, 
		TSBProgressFunc progressFunc, DestructibleObject _object) 
	{
		progressFunc.fpcDeepCopy(new TSBProgressFunc());

		if (!ownsObject(key))
		{
			throw new EElKeyVaultCryptoProviderError(88075, "Invalid cryptographic provider");
		}

		if (!isOperationSupported(6, algorithm, 0, key, parameters))
		{
			throw new EElKeyVaultCryptoProviderError(88066, "Unsupported operation");
		}

		if (signature == null || (signature != null && signature.length == 0))
		{
			throw new EElKeyVaultCryptoProviderError(88150, "Bad parameter");
		}

		TElKeyVaultCryptoContext result = new TElKeyVaultCryptoContext(6, (TElKeyVaultCryptoKey)key, parameters);

		// The signature to check is kept as the context result
		signature = SBStrUtils.sbCopy(signature, offset, length);
		result.storeResult(signature);
		byte[][] signatureRef = new byte[1][];
		ArrayHelper.nullifyBytes(signatureRef, 0);
		signatureRef[0] = signature;
		SBUtils.releaseArray(signatureRef);

		if (FOptions.getStoreKeys())
		{
			FLock.acquire();
			try
			{
				FContexts.add_2(result);
			}
			finally
			{
				FLock.release();
			}
		}

		return result;
	}

	@Override
	public TElCustomCryptoContext verifyInit(byte[] algOID, byte[] algParams, TElCustomCryptoKey key, byte[] signature, int offset, int length, 
		TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject _object) 
	{
		TSBProgressFunc progressFuncCopy = ProgressFuncCloner.cloneProgressFunc(progressFunc);
		return verifyInit(SBConstants.getAlgorithmByOID(algOID, false), key, signature, offset, length, parameters, progressFuncCopy, _object);
	}

	/**
	 * Buffers message data like the other update methods but has no isFinished check or
	 * resetResult call, which leaves the signature stored by verifyInit in place for verifyFinal.
	 */
	@Override
	public void verifyUpdate(TElCustomCryptoContext context, byte[] data, int offset, int size, byte[][] output, int outOffset, int[] outSize, 
		TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject _object)  
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);

		if (!(context instanceof TElKeyVaultCryptoContext))
		{
			throw new EElKeyVaultCryptoProviderError(88074, "Invalid context");
		}

		if (context.getProvider() != this)
		{
			throw new EElKeyVaultCryptoProviderError(88075, "Invalid cryptographic provider");
		}

		byte[] outBuffer = output[0];
		if (outBuffer != null && outBuffer.length != 0)
		{
			outSize[0] = 0;
			byte[] chunk = SBStrUtils.sbCopy(data, offset, size);
			((TElKeyVaultCryptoContext) context).appendData(chunk);
		}
		else
		{
			outSize[0] = 1;
		}
	}

	/**
	 * Always makes a fresh vault request, with no isFinished check, and maps the outcome to an
	 * int: 0 when the vault confirms the signature, 1 when it rejects it, 3 when the vault throws
	 * EElKeyVaultServerError, and 2 when the key name does not resolve. Other exceptions propagate
	 * after the lock is released. The output array and outSize are never touched.
	 */
	@Override
	public int verifyFinal(TElCustomCryptoContext context, byte[][] output, int outOffset, int[] outSize, TElCPParameters parameters, 
		TSBProgressFunc progressFunc, DestructibleObject _object)  
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);

		if (!(context instanceof TElKeyVaultCryptoContext))
		{
			throw new EElKeyVaultCryptoProviderError(88074, "Invalid context");
		}

		if (context.getProvider() != this)
		{
			throw new EElKeyVaultCryptoProviderError(88075, "Invalid cryptographic provider");
		}

		String keyName = ((TElKeyVaultCryptoContext) context).getKeyName();
		FVaultLock.acquire();
		int result;
		try
		{
			TElKeyVaultKey vaultKey = FVault.getKeys().getByName(keyName);
			if (vaultKey != null)
			{
				byte[] signature = ((TElKeyVaultCryptoContext) context).getResult();
				result = 3;
				try
				{
					result = !vaultKey.verify(((TElKeyVaultCryptoContext) context).getSignatureAlgorithm(), 
						((TElKeyVaultCryptoContext) context).getData(), signature) ? 1 : 0;
				}
				catch (EElKeyVaultServerError e)
				{
					// a server failure keeps the result at 3
				}

				byte[][] signatureRef = new byte[1][];
				ArrayHelper.nullifyBytes(signatureRef, 0);
				signatureRef[0] = signature;
				SBUtils.releaseArray(signatureRef);
			}
			else
			{
				result = 2;
			}
		}
		finally
		{
			FVaultLock.release();
		}

		return result;
	}

	/**
	 * Providers of this class cannot be cloned; the call always throws.
	 */
	@Override
	public TElCustomCryptoProvider clone()  
	{
		throw new EElKeyVaultCryptoProviderError(88066, "Feature not available");
	}

	/**
	 * Foreign keys are refused with 88070 rather than ignored; the copy comes from the key's own
	 * clone and is tracked like a new key when StoreKeys is set.
	 */
	@Override
	public TElCustomCryptoKey cloneKey(TElCustomCryptoKey value)  
	{
		TElCustomCryptoKey result = null;

		if (!ownsObject(value))
		{
			throw new EElKeyVaultCryptoProviderError(88070, "Invalid key material");
		}

		result = value.clone(null);

		if (FOptions.getStoreKeys())
		{
			FLock.acquire();
			try
			{
				FKeys.add_2(result);
			}
			finally
			{
				FLock.release();
			}
		}

		return result;
	}

	/**
	 * Same rules as cloneKey, applied to objects and FObjects.
	 */
	@Override
	public TElCustomCryptoObject cloneObject(TElCustomCryptoObject value)  
	{
		TElCustomCryptoObject result = null;

		if (!ownsObject(value))
		{
			throw new EElKeyVaultCryptoProviderError(88070, "Invalid key material");
		}

		result = value.clone(null);

		if (FOptions.getStoreKeys())
		{
			FLock.acquire();
			try
			{
				FObjects.add_2(result);
			}
			finally
			{
				FLock.release();
			}
		}

		return result;
	}

	/**
	 * Containers cannot be created; only the single unnamed one can be opened.
	 */
	@Override
	public TElCustomCryptoKeyContainer createKeyContainer(boolean recreate, String name, TSBKeyContainerAccessMode accessMode, TElCPParameters parameters)  
	{
		throw new EElKeyVaultCryptoProviderError(88066, "Feature not available");
	}

	/**
	 * Returns an object handle bound to this provider with no vault identity;
	 * internalAcquireObject sets its ID afterwards.
	 */
	@Override
	public TElCustomCryptoObject createObject(TElCPParameters parameters)  
	{
		TElCustomCryptoObject result = new TElKeyVaultCryptoObject(this);

		if (FOptions.getStoreKeys())
		{
			FLock.acquire();
			try
			{
				FObjects.add_2(result);
			}
			finally
			{
				FLock.release();
			}
		}

		return result;
	}

	/**
	 * Teardown order matters: tracked contexts go before the keys they were built from, then
	 * objects and containers (closed on the way), then the lists and FLock. The vault is then
	 * closed, its HTTP client detached, and the vault and transport freed under FVaultLock, which
	 * is freed last. Each freed field is reassigned from its holder, so later use sees whatever
	 * freeAndNil leaves there.
	 */
	@Override
	public void deinit()  
	{
		FLock.acquire();
		try
		{
			clearContexts();
			clearObjects();
			clearKeys();
			clearContainers();
			Object[] contextsHolder = {FContexts};
			SBUtils.freeAndNil(contextsHolder);
			FContexts = (ArrayList) contextsHolder[0];
			Object[] objectsHolder = {FObjects};
			SBUtils.freeAndNil(objectsHolder);
			FObjects = (ArrayList) objectsHolder[0];
			Object[] keysHolder = {FKeys};
			SBUtils.freeAndNil(keysHolder);
			FKeys = (ArrayList) keysHolder[0];
			Object[] containersHolder = {FContainers};
			SBUtils.freeAndNil(containersHolder);
			FContainers = (ArrayList) containersHolder[0];
		}
		finally
		{
			FLock.release();
		}

		Object[] lockHolder = {FLock};
		SBUtils.freeAndNil(lockHolder);
		FLock = (TElCriticalSection) lockHolder[0];
		FVaultLock.acquire();
		try
		{
			FVault.close();
			FVault.setHttpClient(null);
			Object[] vaultHolder = {FVault};
			SBUtils.freeAndNil(vaultHolder);
			FVault = (TElKeyVault) vaultHolder[0];
			Object[] transportHolder = {FTransport};
			SBUtils.freeAndNil(transportHolder);
			FTransport = (TElHTTPSClient) transportHolder[0];
		}
		finally
		{
			FVaultLock.release();
		}

		Object[] vaultLockHolder = {FVaultLock};
		SBUtils.freeAndNil(vaultLockHolder);
		FVaultLock = (TElCriticalSection) vaultLockHolder[0];
		super.deinit();
	}

	/**
	 * Key container deletion is not offered; the call always throws.
	 */
	@Override
	public void deleteKeyContainer(TElCustomCryptoKeyContainer[] containers)  
	{
		throw new EElKeyVaultCryptoProviderError(88066, "Feature not available");
	}

	/**
	 * Key deletion is not offered; the call always throws.
	 */
	@Override
	public void deleteKey(TElCustomCryptoKey[] keys)  
	{
		throw new EElKeyVaultCryptoProviderError(88066, "Feature not available");
	}

	/**
	 * Only objects owned by this provider are handled; others are silently ignored. The vault name
	 * is read before releaseObject frees the local handle, and the certificate is deleted in the
	 * vault only after that, so a failing remote delete leaves objects[0] already released.
	 */
	@Override
	public void deleteObject(TElCustomCryptoObject[] objects)  
	{
		if (ownsObject(objects[0]))
		{
			String objectHandle = ((TElKeyVaultCryptoObject) objects[0]).getName();
			TElCustomCryptoObject[] released = { objects[0] };
			releaseObject(released);
			objects[0] = released[0];
			internalDeleteObject(objectHandle);
		}
	}

	/**
	 * Returns the provider kept by SBCryptoProvKeyVault.keyVaultCryptoProvider rather than this
	 * instance.
	 */
	@Override
	public TElCustomCryptoProvider getDefaultInstance()  
	{
		return SBCryptoProvKeyVault.keyVaultCryptoProvider();
	}

	/**
	 * Maps a property ID to bytes by content comparison. The URL property gives only the zone host
	 * for the current environment, not the vault name, and an environment ordinal outside 0 to 3
	 * yields an empty array. Transport settings are UTF-8 encoded while the other strings go
	 * through SBUtils.bytesOfString; an unknown ID raises 88082 and defaultValue is never used.
	 */
	@Override
	public byte[] getProviderProp(byte[] property, byte[] defaultValue)  
	{
		byte[] result = new byte[0];
		String value = "";

		if (SBBufferUtils.compareContent(property, SBCryptoProv.SB_PROVPROP_URL))
		{
			switch (FVault.getEnvironment().fpcOrdinal())
			{
				case 0:
					value = "vault.azure.net";
				break;
				case 1:
					value = "vault.azure.cn";
				break;
				case 2:
					value = "vault.usgovcloudapi.net";
				break;
				case 3:
					value = "vault.microsoftazure.de";
				break;
				default: 
					return result;
			}
		}
		else if (SBBufferUtils.compareContent(property, SBCryptoProv.SB_PROVPROP_VAULT_NAME))
		{
			value = FVault.getVaultName();
		}
		else if (SBBufferUtils.compareContent(property, SBCryptoProv.SB_PROVPROP_VAULT_CLIENTID))
		{
			value = FVault.getClientID();
		}
		else if (SBBufferUtils.compareContent(property, SBCryptoProv.SB_PROVPROP_VAULT_CLIENTSECRET))
		{
			value = FVault.getClientSecret();
		}
		else if (SBBufferUtils.compareContent(property, SBCryptoProv.SB_PROVPROP_TRANSPORT_SETTINGS))
		{
			return SBStrUtils.strToUTF8(FVault.getTransportSettings());
		}
		else
		{
			throw new EElKeyVaultCryptoProviderError(88082, "Unsupported property (%s)", SBBufferUtils.binaryToString(property));
		}

		result = SBUtils.bytesOfString(value);

		return result;
	}

	/**
	 * Returns the live transport; callers reach it without FVaultLock.
	 */
	public TElHTTPSClient getTransport()
	{
		return FTransport;
	}

	/**
	 * Returns the live vault without taking FVaultLock; its settings are the ones the property
	 * methods and parseHost write.
	 */
	public TElKeyVault getVault()
	{
		return FVault;
	}

	/**
	 * Must run before any other member is used, since every field is null until then. The vault is
	 * set to auto-open and given FTransport as its HTTP client; openKeyContainer still opens it
	 * when the first container is opened.
	 */
	@Override
	public void init()  
	{
		super.init();
		FLock = new TElCriticalSection();
		FContainers = new ArrayList();
		FContexts = new ArrayList();
		FKeys = new ArrayList();
		FObjects = new ArrayList();
		FVaultLock = new TElCriticalSection();
		FTransport = new TElHTTPSClient();
		FVault = new TElKeyVault();
		FVault.setAutoOpen(true);
		FVault.setHttpClient(FTransport);
	}

	/**
	 * Only the unnamed container exists: a non-empty name raises 88114, and access-mode ordinals
	 * other than 0 and 2 raise 88115. The vault open runs with FVaultLock nested inside FLock. If
	 * the container's own open throws, the new container is freed and the exception rethrown
	 * without it being added, so FContainers keeps its count.
	 */
	@Override
	public TElCustomCryptoKeyContainer openKeyContainer(String name, TSBKeyContainerAccessMode accessMode, boolean open, TElCPParameters parameters)  
	{
		TElCustomCryptoKeyContainer result = null;

		if (!SBStrUtils.stringIsEmpty(name))
		{
			throw new EElKeyVaultCryptoProviderError(88114, "Key container not found");
		}

		if (accessMode.fpcOrdinal() != 0 && accessMode.fpcOrdinal() != 2)
		{
			throw new EElKeyVaultCryptoProviderError(88115, "Unsupported key container access mode");
		}

		FLock.acquire();
		try
		{
			// The vault is opened together with the first container
			if (FContainers.getCount() == 0)
			{
				FVaultLock.acquire();
				try
				{
					FVault.open();
				}
				finally
				{
					FVaultLock.release();
				}
			}

			result = new TElKeyVaultCryptoKeyContainer(this);
			try
			{
				((TElKeyVaultCryptoKeyContainer)result).open(name, accessMode, open, parameters);
			}
			catch (Exception e)
			{
				Object[] containerHolder = { result };
				SBUtils.freeAndNil(containerHolder);
				result = (TElCustomCryptoKeyContainer) containerHolder[0];
				throw e;
			}

			FContainers.add_2(result);
		}
		finally
		{
			FLock.release();
		}

		return result;
	}

	/**
	 * Unlike releaseKey and releaseObject, a context from another class or provider is not ignored
	 * but raises 88074. The context is removed from FContexts, where it is absent when StoreKeys
	 * was off, then freed, and contexts[0] receives what freeAndNil leaves.
	 */
	@Override
	public void releaseCryptoContext(TElCustomCryptoContext[] contexts)  
	{
		TElCustomCryptoContext context = contexts[0];
		if (!(context instanceof TElKeyVaultCryptoContext) || context.getCryptoProvider() != this)
		{
			throw new EElKeyVaultCryptoProviderError(88074, "Invalid context");
		}

		FLock.acquire();
		try
		{
			FContexts.remove(contexts[0]);
			Object[] contextHolder = { contexts[0] };
			SBUtils.freeAndNil(contextHolder);
			contexts[0] = (TElCustomCryptoContext) contextHolder[0];
		}
		finally
		{
			FLock.release();
		}
	}

	/**
	 * Foreign containers are ignored. The container leaves FContainers before it is closed and
	 * freed, so the count checked afterwards already excludes it; FVaultLock is nested inside
	 * FLock, the same order openKeyContainer uses.
	 */
	@Override
	public void releaseKeyContainer(TElCustomCryptoKeyContainer[] containers)  
	{
		if (ownsObject(containers[0]))
		{
			FLock.acquire();
			try
			{
				FContainers.remove(containers[0]);
				try
				{
					((TElKeyVaultCryptoKeyContainer)containers[0]).close(null);
				}
				catch (java.lang.Throwable e)
				{
					// errors on closing are ignored
				}
				
				Object[] containerHolder = { containers[0] };
				SBUtils.freeAndNil(containerHolder);
				containers[0] = (TElCustomCryptoKeyContainer) containerHolder[0];
				// The vault is closed together with the last container
				if (FContainers.getCount() == 0)
				{
					FVaultLock.acquire();
					try
					{
						FVault.close();
					}
					finally
					{
						FVaultLock.release();
					}
				}
			}
			finally
			{
				FLock.release();
			}
		}
	}

	/**
	 * Keys from other providers are ignored; an owned key is removed from FKeys, where it is
	 * absent when StoreKeys was off, and freed.
	 */
	@Override
	public void releaseKey(TElCustomCryptoKey[] keys)  
	{
		if (ownsObject(keys[0]))
		{
			FLock.acquire();
			try
			{
				FKeys.remove(keys[0]);
				Object[] keyHolder = { keys[0] };
				SBUtils.freeAndNil(keyHolder);
				keys[0] = (TElCustomCryptoKey) keyHolder[0];
			}
			finally
			{
				FLock.release();
			}

		}
	}

	/**
	 * Same rules as releaseKey, applied to objects and FObjects; deleteObject and
	 * internalAcquireObject both rely on it.
	 */
	@Override
	public void releaseObject(TElCustomCryptoObject[] objects)  
	{
		if (ownsObject(objects[0]))
		{
			FLock.acquire();
			try
			{
				FObjects.remove(objects[0]);
				Object[] objectHolder = { objects[0] };
				SBUtils.freeAndNil(objectHolder);
				objects[0] = (TElCustomCryptoObject) objectHolder[0];
			}
			finally
			{
				FLock.release();
			}

		}
	}

	/**
	 * The URL property is handed to parseHost, which may set the vault name, environment, client
	 * ID and client secret in one go; each other property sets a single vault field. Transport
	 * settings are decoded as UTF-8, the rest with SBUtils.stringOfBytes, and an unknown ID raises
	 * 88082.
	 */
	@Override
	public void setProviderProp(byte[] property, byte[] value)  
	{
		if (SBBufferUtils.compareContent(property, SBCryptoProv.SB_PROVPROP_URL))
		{
			String host = SBUtils.stringOfBytes(value);
			parseHost(host);
			String[] hostRef = new String[1];
			ArrayHelper.nullifyString(hostRef, 0);
			hostRef[0] = host;
			SBUtils.releaseString(hostRef);
		}
		else if (SBBufferUtils.compareContent(property, SBCryptoProv.SB_PROVPROP_VAULT_NAME))
		{
			FVault.setVaultName(SBUtils.stringOfBytes(value));
		}
		else if (SBBufferUtils.compareContent(property, SBCryptoProv.SB_PROVPROP_VAULT_CLIENTID))
		{
			FVault.setClientID(SBUtils.stringOfBytes(value));
		}
		else if (SBBufferUtils.compareContent(property, SBCryptoProv.SB_PROVPROP_VAULT_CLIENTSECRET))
		{
			FVault.setClientSecret(SBUtils.stringOfBytes(value));
		}
		else if (SBBufferUtils.compareContent(property, SBCryptoProv.SB_PROVPROP_TRANSPORT_SETTINGS))
		{
			FVault.setTransportSettings(SBStrUtils.utf8ToStr(value));
		}
		else
		{
			throw new EElKeyVaultCryptoProviderError(88082, "Unsupported property (%s)", SBBufferUtils.binaryToString(property));
		}
	}

	/**
	 * Turns a vault key name into a local key handle. FVaultLock is released before createKey,
	 * which takes FLock, so the two locks are never held together here. Key type ordinal 1 becomes
	 * a key of algorithm 29697 and ordinal 2 one of 29701, with the name stored as its ID
	 * property; any other type raises 88103 and no key is created.
	 */
	public final TElCustomCryptoKey internalAcquireKey(String keyHandle)  
	{
		TElCustomCryptoKey result = null;
		TSBKeyVaultKeyType keyType = TSBKeyVaultKeyType.vaultKeyUnknown;
		FVaultLock.acquire();
		try
		{
			TElKeyVaultKey key = FVault.getKeys().getByName(keyHandle);
			if (key == null)
			{
				throw new EElKeyVaultCryptoProviderError(88117, "No key with the provided handle found");
			}

			keyType = key.getKeyType();
		}
		finally
		{
			FVaultLock.release();
		}

		switch (keyType.fpcOrdinal())
		{
			case 1:
				result = createKey(29697, 0, null);
				result.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), SBUtils.bytesOfString(keyHandle));
			break;
			case 2:
				result = createKey(29701, 0, null);
				result.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), SBUtils.bytesOfString(keyHandle));
			break;
			default: 
				throw new EElKeyVaultCryptoProviderError(88103, "Wrong key type");
		}
		return result;
	}

	/**
	 * Only the certificate collection is checked, not the keys. The object is created after the
	 * lock is released; if setting its ID fails, it is released again, which also drops it from
	 * FObjects, and the error is rethrown.
	 */
	public final TElCustomCryptoObject internalAcquireObject(String objectName)  
	{
		TElCustomCryptoObject result = null;

		FVaultLock.acquire();
		try
		{
			if (!FVault.getCertificates().exists(objectName))
			{
				throw new EElKeyVaultCryptoProviderError(88119, "Object with the provided handle was not found");
			}
		}
		finally
		{
			FVaultLock.release();
		}

		result = createObject(null);
		try
		{
			result.setObjectProp(TByteArrayConst.assign_2(SBCryptoProv.SB_OBJPROP_ID), SBUtils.bytesOfString(objectName));
		}
		catch (java.lang.Throwable e)
		{
			releaseObject(new TElCustomCryptoObject[] { result });
			result = null;
			throw e;
		}

		return result;
	}

	/**
	 * Deletes the vault certificate of that name; the local handle is left alone, see
	 * deleteObject.
	 */
	public final void internalDeleteObject(String objectName)  
	{
		FVaultLock.acquire();
		try
		{
			FVault.getCertificates().delete(objectName);
		}
		finally
		{
			FVaultLock.release();
		}
	}

	/**
	 * True when a key or a certificate has this name; certificates are checked only when no key
	 * matched.
	 */
	public final boolean internalObjectExists(String objectName)  
	{
		boolean result = false;
		FVaultLock.acquire();
		try
		{
			result = FVault.getKeys().exists(objectName) || FVault.getCertificates().exists(objectName);
		}
		finally
		{
			FVaultLock.release();
		}

		return result;
	}

	/**
	 * Calls list on both the key and the certificate collections within one FVaultLock hold, so no
	 * other vault access runs between the two.
	 */
	public final void internalRefresh()  
	{
		FVaultLock.acquire();
		try
		{
			FVault.getKeys().list();
			FVault.getCertificates().list();
		}
		finally
		{
			FVaultLock.release();
		}

	}

	/**
	 * Accepts a bare zone host, which sets only the environment, or a vault name followed by a dot
	 * and a zone host, which sets the vault name too. A host with no dot is taken whole as the
	 * vault name in the vaultCloud environment. Credentials in the URL become client ID and secret
	 * only when a vault name is present; with a bare zone they raise 88077. Every parsed part is
	 * passed to SBUtils.releaseString in the finally block, on success and on failure.
	 */
	public final void parseHost(String host)  
	{
		// The scope carries this provider so the static applyEnvironment can reach FVault.
		KeyVaultProviderScope scope = new KeyVaultProviderScope();
		scope.owner = this;
		String vaultName = SBStrUtils.EmptyString;
		String protocol = SBStrUtils.EmptyString;
		String username = SBStrUtils.EmptyString;
		String password = SBStrUtils.EmptyString;
		String hostName = SBStrUtils.EmptyString;
		String path = SBStrUtils.EmptyString;
		String query = SBStrUtils.EmptyString;
		String fragment = SBStrUtils.EmptyString;
		int port = 0;
		try 
		{
				{
				// parseURL returns its parts through one-element arrays; the port comes back in a
				// short and is masked with 0xFFFF, so a port stored as short -1 is read as 65535
				// rather than a negative number.
				String[] protocolRef = new String[1];
				ArrayHelper.nullifyString(protocolRef, 0);
				protocolRef[0] = protocol;
				String[] usernameRef = new String[1];
				ArrayHelper.nullifyString(usernameRef, 0);
				usernameRef[0] = username;
				String[] passwordRef = new String[1];
				ArrayHelper.nullifyString(passwordRef, 0);
				passwordRef[0] = password;
				String[] hostNameRef = new String[1];
				ArrayHelper.nullifyString(hostNameRef, 0);
				hostNameRef[0] = hostName;
				short[] portRef = new short[] { (short) port };
				String[] pathRef = new String[1];
				ArrayHelper.nullifyString(pathRef, 0);
				pathRef[0] = path;
				String[] queryRef = new String[1];
				ArrayHelper.nullifyString(queryRef, 0);
				queryRef[0] = query;
				String[] fragmentRef = new String[1];
				ArrayHelper.nullifyString(fragmentRef, 0);
				fragmentRef[0] = fragment;
				SBStrUtils.parseURL(host, false, protocolRef, usernameRef, passwordRef, hostNameRef, portRef, pathRef, queryRef, fragmentRef, "https");
				port = (int) portRef[0]&0xFFFF;
				fragment = fragmentRef[0];
				query = queryRef[0];
				path = pathRef[0];
				hostName = hostNameRef[0];
				password = passwordRef[0];
				username = usernameRef[0];
				protocol = protocolRef[0];
			}

			// The protocol may be empty, https or vault, compared without regard to case; anything
			// else raises 88077.
			if (!SBStrUtils.stringIsEmpty(protocol) && !SBStrUtils.stringEqualsIgnoreCase(protocol, "https") && !SBStrUtils.stringEqualsIgnoreCase(protocol, "vault"))
			{
				throw new EElKeyVaultCryptoProviderError(88077, "Invalid protocol specified (%s)", protocol);
			}

			// The host is either a bare zone name or "<vault name>.<zone name>"
			if (!applyEnvironment(scope, hostName))
			{
				// Positions are counted from 1 here: for keys1 followed by a dot and a zone,
				// dotIndex is 6, the vault name is the 5 characters from position 1, and the zone
				// starts at position 7. Only the first dot splits, so the zone keeps its own dots.
				int dotIndex = SBStrUtils.stringIndexOf(hostName, (char)0x2E);
				if (dotIndex >= 1)
				{
					vaultName = SBStrUtils.stringSubstring(hostName, 1, dotIndex - 1);
					String zoneName = SBStrUtils.stringSubstring(hostName, dotIndex + 1);
					if (!applyEnvironment(scope, zoneName))
					{
						throw new EElKeyVaultCryptoProviderError(88077, "Invalid host name specified (%s)", hostName);
					}

					scope.owner.FVault.setVaultName(vaultName);
					String[] zoneNameRef = new String[1];
					ArrayHelper.nullifyString(zoneNameRef, 0);
					zoneNameRef[0] = zoneName;
					SBUtils.releaseString(zoneNameRef);
				}
				else
				{
					scope.owner.FVault.setVaultName(hostName);
					scope.owner.FVault.setEnvironment(TSBKeyVaultEnvironment.vaultCloud);
				}

				// Only port 0 or 443 passes, and only on this vault-name path.
				if (port != 0 && port != 443)
				{
					throw new EElKeyVaultCryptoProviderError(88077, "Invalid port number specified (%d)", port);
				}

				// Client ID and secret are overwritten only when the URL carries at least one of
				// them, so a URL without credentials keeps earlier values; when just one is
				// present, the other takes whatever parseURL returned for it.
				if (!SBStrUtils.stringIsEmpty(username) || !SBStrUtils.stringIsEmpty(password))
				{
					scope.owner.FVault.setClientID(username);
					scope.owner.FVault.setClientSecret(password);
				}
			}
			else if (!SBStrUtils.stringIsEmpty(username) || !SBStrUtils.stringIsEmpty(password))
			{
				throw new EElKeyVaultCryptoProviderError(88077, "No Key Vault name specified");
			}
		}
		finally
		{
			{
				String[] released = new String[1];
				ArrayHelper.nullifyString(released, 0);
				released[0] = protocol;
				SBUtils.releaseString(released);
			}

			{
				String[] released = new String[1];
				ArrayHelper.nullifyString(released, 0);
				released[0] = username;
				SBUtils.releaseString(released);
			}

			{
				String[] released = new String[1];
				ArrayHelper.nullifyString(released, 0);
				released[0] = password;
				SBUtils.releaseString(released);
			}

			{
				String[] released = new String[1];
				ArrayHelper.nullifyString(released, 0);
				released[0] = hostName;
				SBUtils.releaseString(released);
			}

			{
				String[] released = new String[1];
				ArrayHelper.nullifyString(released, 0);
				released[0] = path;
				SBUtils.releaseString(released);
			}

			{
				String[] released = new String[1];
				ArrayHelper.nullifyString(released, 0);
				released[0] = query;
				SBUtils.releaseString(released);
			}

			{
				String[] released = new String[1];
				ArrayHelper.nullifyString(released, 0);
				released[0] = fragment;
				SBUtils.releaseString(released);
			}

			{
				String[] released = new String[1];
				ArrayHelper.nullifyString(released, 0);
				released[0] = vaultName;
				SBUtils.releaseString(released);
			}

		}
	}

	@Override
	public void randomInit(byte[] seed, int offset, int size, TElCPParameters parameters)  
	{
		throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
	}

	@Override
	public void randomSeed(byte[] additionalSeed, int offset, int size)  
	{
		throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
	}

	/**
	 * Sets FVault's environment when hostName is empty or matches one of the four known zone
	 * hosts, compared without regard to case, and returns true; any other name changes nothing and
	 * returns false, which lets parseHost retry with the part after the first dot.
	 */
	public static final boolean applyEnvironment(KeyVaultProviderScope scope, final String hostName)  
	{
		boolean result = true;
		if (SBStrUtils.stringIsEmpty(hostName) || SBStrUtils.stringEqualsIgnoreCase(hostName, "vault.azure.net"))
		{
			scope.owner.FVault.setEnvironment(TSBKeyVaultEnvironment.vaultCloud);
		}
		else if (SBStrUtils.stringEqualsIgnoreCase(hostName, "vault.azure.cn"))
		{
			scope.owner.FVault.setEnvironment(TSBKeyVaultEnvironment.vaultChinaCloud);
		}
		else if (SBStrUtils.stringEqualsIgnoreCase(hostName, "vault.usgovcloudapi.net"))
		{
			scope.owner.FVault.setEnvironment(TSBKeyVaultEnvironment.vaultUSGoverment);
		}
		else if (SBStrUtils.stringEqualsIgnoreCase(hostName, "vault.microsoftazure.de"))
		{
			scope.owner.FVault.setEnvironment(TSBKeyVaultEnvironment.vaultGermanCloud);
		}
		else
		{
			result = false;
		}

		return result;
	}

	/**
	 * The requested algorithm and the key's algorithm must both be 29697; the cast relies on
	 * isOperationSupported having checked the key's class. With no scheme parameter the answer is
	 * true, PKCS1 passes as is, OAEP passes when its hash parameter is absent or equals
	 * SB_OID_SHA1 or SB_OID_SHA256, and any other scheme is refused. Example: OAEP with a hash OID
	 * outside those two gives false.
	 */
	public final boolean isEncryptDecryptSupported(int algorithm, TElCustomCryptoKey key, TElCPParameters parameters)  
	{
		boolean result = false;

		if (algorithm == 29697 && ((TElKeyVaultCryptoKey)key).getAlgorithm() == algorithm)
		{
			byte[] schemeValue = parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME));
			result = true;
			if (schemeValue != null && (schemeValue != null && schemeValue.length != 0))
			{
				if (SBBufferUtils.compareContent(schemeValue, SBCryptoProv.SB_ALGSCHEME_PKCS1))
				{
				}
				else if (SBBufferUtils.compareContent(schemeValue, SBCryptoProv.SB_ALGSCHEME_OAEP))
				{
					byte[] hashAlgorithm = parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM));
					if (hashAlgorithm != null && (hashAlgorithm != null && hashAlgorithm.length != 0) && !SBBufferUtils.compareContent(hashAlgorithm, SBConstants.SB_OID_SHA1) && !SBBufferUtils.compareContent(hashAlgorithm, SBConstants.SB_OID_SHA256))
					{
						result = false;
					}
				}
				else
				{
					result = false;
				}

			}

		}

		return result;
	}

	/**
	 * The key's algorithm fixes which requested algorithm is allowed: 29697 requires 29697 and
	 * 29701 requires 29702, and any other key algorithm is refused. A hash parameter is then
	 * mandatory and must map to 28932, 28933 or 28934; without one the answer is false.
	 */
	public final boolean isSignVerifySupported(int algorithm, TElCustomCryptoKey key, TElCPParameters parameters)  
	{
		boolean result = false;
		TElKeyVaultCryptoKey localKey = (TElKeyVaultCryptoKey)key;

		if (localKey.getAlgorithm() == 29697)
		{
			if (algorithm != 29697)
			{
				return result;
			}
		}
		else if (localKey.getAlgorithm() == 29701)
		{
			if (algorithm != 29702)
			{
				return result;
			}
		}
		else
		{
			return result;
		}

		byte[] hashAlgorithmValue = parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM));
		if (hashAlgorithmValue != null && (hashAlgorithmValue != null && hashAlgorithmValue.length != 0))
		{
			int hashAlgorithm = SBConstants.getHashAlgorithmByOID(hashAlgorithmValue);
			if (!(hashAlgorithm == 28932 || hashAlgorithm == 28933 || hashAlgorithm == 28934))
			{
				return result;
			}

			// For 29697 the scheme may be absent or PKCS1; PSS passes when its MGF parameter is
			// absent or maps to 516, 517 or 518, and any other scheme is refused. Example: a hash
			// mapping to 28933, scheme PSS and no MGF give true.
			if (algorithm == 29697)
			{
				byte[] schemeValue = parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME));
				if (schemeValue != null && (schemeValue != null && schemeValue.length != 0))
				{
					if (SBBufferUtils.compareContent(schemeValue, SBCryptoProv.SB_ALGSCHEME_PKCS1))
					{
					}
					else if (SBBufferUtils.compareContent(schemeValue, SBCryptoProv.SB_ALGSCHEME_PSS))
					{
						byte[] mgfValue = parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM));
						if (mgfValue != null && (mgfValue != null && mgfValue.length != 0))
						{
							int mgf = SBConstants.getAlgorithmByOID(mgfValue, false);
							if (!(mgf == 516 || mgf == 517 || mgf == 518))
							{
								return result;
							}

						}

					}
					else
					{
						return result;
					}

				}

			}
			else if (algorithm == 29701)
			{
				String curve = localKey.getCurve();
				if (SBStrUtils.stringEqualsIgnoreCase(curve, "P-256") || SBStrUtils.stringEqualsIgnoreCase(curve, "P-256K"))
				{
					if (hashAlgorithm != 28932)
					{
						return result;
					}

				}
				else if (SBStrUtils.stringEqualsIgnoreCase(curve, "P-384"))
				{
					if (hashAlgorithm != 28933)
					{
						return result;
					}

				}
				else if (SBStrUtils.stringEqualsIgnoreCase(curve, "P-521"))
				{
					if (hashAlgorithm != 28934)
					{
						return result;
					}

				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Closes and frees each tracked container, nulling its slot before freeing so the list never
	 * holds a freed entry, then empties the list. The do-while walks indexes 0 through lastIndex
	 * and is skipped for an empty list. The vault itself stays open here; deinit closes it.
	 */
	public final void clearContainers()  
	{
		FLock.acquire();
		try
		{
			int lastIndex = FContainers.getCount() - 1;
			if (lastIndex >= 0)
			{
				int index = -1;
				do
				{
					index++;
					TElCustomCryptoKeyContainer container = (TElCustomCryptoKeyContainer) FContainers.getItem(index);
					((TElKeyVaultCryptoKeyContainer) container).close(null);
					FContainers.setItem(index, null);
					Object[] containerHolder = { container };
					SBUtils.freeAndNil(containerHolder);
					container = (TElCustomCryptoKeyContainer) containerHolder[0];
				}
				while (!(lastIndex == index));
			}

			FContainers.clear();
		}
		finally
		{
			FLock.release();
		}

	}

	/**
	 * Frees each tracked context the way clearContainers frees containers, with no close step.
	 */
	public final void clearContexts()  
	{
		FLock.acquire();
		try
		{
			int lastIndex = FContexts.getCount() - 1;
			if (lastIndex >= 0)
			{
				int index = -1;
				do
				{
					index++;
					TElCustomCryptoContext context = (TElCustomCryptoContext) FContexts.getItem(index);
					FContexts.setItem(index, null);
					Object[] contextHolder = { context };
					SBUtils.freeAndNil(contextHolder);
					context = (TElCustomCryptoContext) contextHolder[0];
				}
				while (!(lastIndex == index));
			}

			FContexts.clear();
		}
		finally
		{
			FLock.release();
		}

	}

	/**
	 * Frees each tracked key the same way, nulling the slot first, then empties FKeys.
	 */
	public final void clearKeys()  
	{
		FLock.acquire();
		try
		{
			int lastIndex = FKeys.getCount() - 1;
			if (lastIndex >= 0)
			{
				int index = -1;
				do
				{
					index++;
					TElCustomCryptoKey key = (TElCustomCryptoKey) FKeys.getItem(index);
					FKeys.setItem(index, null);
					Object[] keyHolder = { key };
					SBUtils.freeAndNil(keyHolder);
					key = (TElCustomCryptoKey) keyHolder[0];
				}
				while (!(lastIndex == index));
			}

			FKeys.clear();
		}
		finally
		{
			FLock.release();
		}

	}

	/**
	 * Frees each tracked object the same way, nulling the slot first, then empties FObjects.
	 */
	public final void clearObjects()  
	{
		FLock.acquire();
		try
		{
			int lastIndex = FObjects.getCount() - 1;
			if (lastIndex >= 0)
			{
				int index = -1;
				do
				{
					index++;
					TElCustomCryptoObject obj = (TElCustomCryptoObject) FObjects.getItem(index);
					FObjects.setItem(index, null);
					Object[] objectHolder = { obj };
					SBUtils.freeAndNil(objectHolder);
					obj = (TElCustomCryptoObject) objectHolder[0];
				}
				while (!(lastIndex == index));
			}

			FObjects.clear();
		}
		finally
		{
			FLock.release();
		}

	}

	/**
	 * Uses the manager this provider is attached to and falls back to the library default when
	 * FCryptoProviderManager is null, so algorithm queries still get an answer from an unattached
	 * provider.
	 */
	public final TElCustomCryptoProviderManager findCryptoProviderManager()  
	{
		TElCustomCryptoProviderManager result = null;
		result = FCryptoProviderManager;
		if (result == null)
		{
			result = SBCryptoProvManager.defaultCryptoProviderManager();
		}

		return result;
	}

	/**
	 * An object counts as exportable when its certificate has non-empty CER data; an unknown name
	 * raises 88119 rather than returning false. The return sits inside try, and the finally block
	 * still releases the lock.
	 */
	public final boolean internalIsObjectExportable(String objectName)  
	{
		boolean result = false;
		FVaultLock.acquire();
		try
		{
			TElKeyVaultCertificate certificate = FVault.getCertificates().getByName(objectName);
			if (certificate == null)
			{
				throw new EElKeyVaultCryptoProviderError(88119, "Object with the provided handle was not found");
			}

			byte[] certData = certificate.getCer();
			if (certData != null && certData.length != 0)
			{
				result = true;
			}

			return result;
		}
		finally
		{
			FVaultLock.release();
		}

	}

	/**
	 * Returns SBBufferUtils.cloneArray applied to the certificate's CER bytes; an unknown name
	 * raises 88119.
	 */
	public final byte[] internalGetObjectData(String objectName)  
	{
		byte[] result = null;
		FVaultLock.acquire();
		try
		{
			TElKeyVaultCertificate certificate = FVault.getCertificates().getByName(objectName);
			if (certificate == null)
			{
				throw new EElKeyVaultCryptoProviderError(88119, "Object with the provided handle was not found");
			}

			result = SBBufferUtils.cloneArray(certificate.getCer());
			return result;
		}
		finally
		{
			FVaultLock.release();
		}

	}

	/**
	 * The size is the CER length, or 0 when the certificate has no CER data; an unknown name
	 * raises 88119.
	 */
	public final int internalGetObjectSize(String objectName)  
	{
		int result = 0;
		FVaultLock.acquire();
		try
		{
			TElKeyVaultCertificate certificate = FVault.getCertificates().getByName(objectName);
			if (certificate == null)
			{
				throw new EElKeyVaultCryptoProviderError(88119, "Object with the provided handle was not found");
			}

			byte[] data = certificate.getCer();
			result = (data != null ? data.length : 0);
			return result;
		}
		finally
		{
			FVaultLock.release();
		}

	}

	/**
	 * Exportability is read from the certificate of that name, not from the key collection, so a
	 * name with no certificate raises 88119.
	 */
	public final boolean internalIsKeyExportable(String objectName)  
	{
		FVaultLock.acquire();
		try
		{
			TElKeyVaultCertificate certificate = FVault.getCertificates().getByName(objectName);
			if (certificate == null)
			{
				throw new EElKeyVaultCryptoProviderError(88119, "Object with the provided handle was not found");
			}

			return certificate.getKeyExportable();
		}
		finally
		{
			FVaultLock.release();
		}

	}

	/**
	 * Same key type mapping as internalAcquireKey: ordinal 1 gives 29697, ordinal 2 gives 29701,
	 * and anything else raises 88103.
	 */
	public final int internalGetKeyAlgorithm(String objectName)  
	{
		int result;

		TSBKeyVaultKeyType keyType = TSBKeyVaultKeyType.vaultKeyUnknown;
		FVaultLock.acquire();
		try
		{
			TElKeyVaultKey key = FVault.getKeys().getByName(objectName);
			if (key == null)
			{
				throw new EElKeyVaultCryptoProviderError(88117, "No key with the provided handle found");
			}

			keyType = key.getKeyType();
		}
		finally
		{
			FVaultLock.release();
		}

		switch (keyType.fpcOrdinal())
		{
			case 1:
				result = 29697;
			break;
			case 2:
				result = 29701;
			break;
			default: 
				throw new EElKeyVaultCryptoProviderError(88103, "Wrong key type");
		}
		return result;
	}

	/**
	 * Reports the vault key's bit count with no type check, so keys of either type answer.
	 */
	public final int internalGetKeyBits(String objectName)  
	{
		int result = 0;

		FVaultLock.acquire();
		try
		{
			TElKeyVaultKey key = FVault.getKeys().getByName(objectName);
			if (key == null)
			{
				throw new EElKeyVaultCryptoProviderError(88117, "No key with the provided handle found");
			}

			result = key.getBits();
		}
		finally
		{
			FVaultLock.release();
		}

		return result;
	}

	/**
	 * Only keys of type ordinal 2 have a curve; other types raise 88103 instead of returning an
	 * empty string.
	 */
	public final String internalGetKeyCurve(String objectName)  
	{
		String result = SBStrUtils.EmptyString;

		FVaultLock.acquire();
		try
		{
			TElKeyVaultKey key = FVault.getKeys().getByName(objectName);
			if (key == null)
			{
				throw new EElKeyVaultCryptoProviderError(88117, "No key with the provided handle found");
			}

			if (key.getKeyType().fpcOrdinal() == 2)
			{
				result = key.getCurve();
			}
			else
			{
				throw new EElKeyVaultCryptoProviderError(88103, "Wrong key type");
			}

		}
		finally
		{
			FVaultLock.release();
		}

		return result;
	}

	/**
	 * Only keys of type ordinal 1 have this value; other types raise 88103.
	 */
	public final byte[] internalGetKeyE(String objectName)  
	{
		byte[] result = SBUtils.emptyArray();

		FVaultLock.acquire();
		try
		{
			TElKeyVaultKey key = FVault.getKeys().getByName(objectName);
			if (key == null)
			{
				throw new EElKeyVaultCryptoProviderError(88117, "No key with the provided handle found");
			}

			if (key.getKeyType().fpcOrdinal() == 1)
			{
				result = SBBufferUtils.cloneArray(key.getE());
			}
			else
			{
				throw new EElKeyVaultCryptoProviderError(88103, "Wrong key type");
			}

		}
		finally
		{
			FVaultLock.release();
		}

		return result;
	}

	/**
	 * Same type rule as internalGetKeyE: ordinal 1 keys only, others raise 88103.
	 */
	public final byte[] internalGetKeyN(String objectName)  
	{
		byte[] result = SBUtils.emptyArray();

		FVaultLock.acquire();
		try
		{
			TElKeyVaultKey key = FVault.getKeys().getByName(objectName);
			if (key == null)
			{
				throw new EElKeyVaultCryptoProviderError(88117, "No key with the provided handle found");
			}

			if (key.getKeyType().fpcOrdinal() == 1)
			{
				result = SBBufferUtils.cloneArray(key.getN());
			}
			else
			{
				throw new EElKeyVaultCryptoProviderError(88103, "Wrong key type");
			}

		}
		finally
		{
			FVaultLock.release();
		}

		return result;
	}

	/**
	 * Only keys of type ordinal 2 have this coordinate; other types raise 88103.
	 */
	public final byte[] internalGetKeyX(String objectName)  
	{
		byte[] result = SBUtils.emptyArray();

		FVaultLock.acquire();
		try
		{
			TElKeyVaultKey key = FVault.getKeys().getByName(objectName);
			if (key == null)
			{
				throw new EElKeyVaultCryptoProviderError(88117, "No key with the provided handle found");
			}

			if (key.getKeyType().fpcOrdinal() == 2)
			{
				result = SBBufferUtils.cloneArray(key.getX());
			}
			else
			{
				throw new EElKeyVaultCryptoProviderError(88103, "Wrong key type");
			}

		}
		finally
		{
			FVaultLock.release();
		}

		return result;
	}

	/**
	 * Same type rule as internalGetKeyX: ordinal 2 keys only, others raise 88103.
	 */
	public final byte[] internalGetKeyY(String objectName)  
	{
		byte[] result = SBUtils.emptyArray();

		FVaultLock.acquire();
		try
		{
			TElKeyVaultKey key = FVault.getKeys().getByName(objectName);
			if (key == null)
			{
				throw new EElKeyVaultCryptoProviderError(88117, "No key with the provided handle found");
			}

			if (key.getKeyType().fpcOrdinal() == 2)
			{
				result = SBBufferUtils.cloneArray(key.getY());
			}
			else
			{
				throw new EElKeyVaultCryptoProviderError(88103, "Wrong key type");
			}

		}
		finally
		{
			FVaultLock.release();
		}

		return result;
	}

	/**
	 * Appends the names of enabled, managed vault keys to handles and returns the total count of
	 * handles, which includes any entries it held before the call. count 0 returns 0 without
	 * contacting the vault, and count -1 means no limit. A non-empty keyHandle that exists adds
	 * just that name when start is 0; with start above 0 it adds nothing, and an unknown handle
	 * falls through to the general listing.
	 */
	public final int internalListKeys(String keyHandle, TElStringList handles, int start, int count)  
	{
		int result = 0;
		if (count != 0)
		{
			FVaultLock.acquire();
			// Every exit from the block reports the number of collected handles
			listing:
			try
			{
				// The key list is fetched from the vault before any check, so every decision below
				// works on the current contents.
				FVault.getKeys().list();
				if (FVault.getKeys().getCount() == 0)
				{
					break listing;
				}

				if (!SBStrUtils.stringIsEmpty(keyHandle))
				{
					if (start > 0)
					{
						break listing;
					}

					if (FVault.getKeys().exists(keyHandle))
					{
						handles.add(keyHandle);
						break listing;
					}

				}

				// Paging path, taken when start is non-zero or the vault holds more keys than
				// count. Example: start 0, count 3 and 10 eligible names give toCopy 2, and
				// indexes 0 through 2 are copied, three names in all.
				if (start != 0 || (count != -1 && FVault.getKeys().getCount() > count))
				{
					TElStringList tempList = new TElStringList();
					try
					{
						int lastIndex = FVault.getKeys().getCount() - 1;
						if (lastIndex >= 0)
						{
							int index = -1;
							do
							{
								index++;
								if (FVault.getKeys().getItem(index).getEnabled() && FVault.getKeys().getItem(index).getManaged())
								{
									tempList.add(FVault.getKeys().getItem(index).getName());
								}

							}
							while (!(lastIndex == index));
						}

						// Nothing is copied when no key passed the filter or start is at or past
						// the number of filtered names.
						if (tempList.getCount() == 0 || tempList.getCount() <= start)
						{
							break listing;
						}

						int toCopy = 0;
						if (count != -1 && tempList.getCount() >= count)
						{
							toCopy = count - start - 1;
						}
						else
						{
							toCopy = tempList.getCount() - start - 1;
						}


						if (toCopy >= start)
						{
							int copyIndex = start - 1;
							int copyLast = toCopy;
							if (copyIndex < copyLast)
							{
								do
								{
									copyIndex++;
									handles.add(tempList.getString(copyIndex));
								}
								while (!(copyIndex == copyLast));
							}

						}

					}
					finally
					{
						Object[] listHolder = { tempList };
						SBUtils.freeAndNil(listHolder);
						tempList = (TElStringList) listHolder[0];
					}

				}
				else
				{
					// Without paging, every enabled, managed key is added in vault order.
					int lastIndex = FVault.getKeys().getCount() - 1;
					if (lastIndex >= 0)
					{
						int index = -1;
						do
						{
							index++;
							if (FVault.getKeys().getItem(index).getEnabled() && FVault.getKeys().getItem(index).getManaged())
							{
								handles.add(FVault.getKeys().getItem(index).getName());
							}

						}
						while (!(lastIndex == index));
					}

				}

			}
			finally
			{
				try 
				{
					result = handles.getCount();
				}
				finally
				{
					FVaultLock.release();
				}

			}

		}

		return result;
	}

	/**
	 * Same paging rules as internalListKeys, applied to certificates; only the enabled flag
	 * filters here, and the early exit compares start with the unfiltered certificate count.
	 */
	public final int internalListObjects(String objectName, TElStringList objects, int start, int count)  
	{
		int result = 0;
		if (count != 0)
		{
			FVaultLock.acquire();
			// Every exit from the block reports the number of collected names
			listing:
			try
			{
				FVault.getCertificates().list();
				int objectCount = FVault.getCertificates().getCount();
				if (objectCount == 0 || objectCount <= start)
				{
					break listing;
				}

				if (!SBStrUtils.stringIsEmpty(objectName))
				{
					if (start > 0)
					{
						break listing;
					}

					if (FVault.getCertificates().exists(objectName))
					{
						objects.add(objectName);
						break listing;
					}

				}

				if (start != 0 || (count != -1 && count < objectCount))
				{
					TElStringList tempList = new TElStringList();
					try
					{
						int lastIndex = objectCount - 1;
						if (lastIndex >= 0)
						{
							int index = -1;
							do
							{
								index++;
								if (FVault.getCertificates().getItem(index).getEnabled())
								{
									tempList.add(FVault.getCertificates().getItem(index).getName());
								}

							}
							while (!(lastIndex == index));
						}

						if (tempList.getCount() == 0 || tempList.getCount() <= start)
						{
							break listing;
						}

						int toCopy = 0;
						if (count != -1 && tempList.getCount() >= count)
						{
							toCopy = count - start - 1;
						}
						else
						{
							toCopy = tempList.getCount() - start - 1;
						}


						if (toCopy >= start)
						{
							int copyIndex = start - 1;
							int copyLast = toCopy;
							if (copyIndex < copyLast)
							{
								do
								{
									copyIndex++;
									objects.add(tempList.getString(copyIndex));
								}
								while (!(copyIndex == copyLast));
							}

						}

					}
					finally
					{
						Object[] listHolder = { tempList };
						SBUtils.freeAndNil(listHolder);
						tempList = (TElStringList) listHolder[0];
					}

				}
				else
				{
					int lastIndex = objectCount - 1;
					if (lastIndex >= 0)
					{
						int index = -1;
						do
						{
							index++;
							if (FVault.getCertificates().getItem(index).getEnabled())
							{
								objects.add(FVault.getCertificates().getItem(index).getName());
							}

						}
						while (!(lastIndex == index));
					}

				}

			}
			finally
			{
				try 
				{
					result = objects.getCount();
				}
				finally
				{
					FVaultLock.release();
				}

			}

		}

		return result;
	}

	/**
	 * Both outputs are reset to empty strings first, so a name that load cannot find leaves them
	 * empty rather than stale. The name passed as vaultName selects the secret, and when load
	 * returns true its content type and value are read from the loaded entry.
	 */
	public final void internalGetSecret(String vaultName, String[] contentType, String[] value)  
	{
		contentType[0] = null;
		value[0] = null;
		contentType[0] = SBStrUtils.EmptyString;
		value[0] = SBStrUtils.EmptyString;

		FVaultLock.acquire();
		try
		{
			if (FVault.getSecrets().load(vaultName))
			{
				TElKeyVaultSecret secret = FVault.getSecrets().getByName(vaultName);
				contentType[0] = secret.getContentType();
				value[0] = secret.getValue();
			}

		}
		finally
		{
			FVaultLock.release();
		}

	}

	/**
	 * Imports pfxData into the vault's certificate collection under objectName: importRSA for
	 * 29697, using keyBits, and importEC for 29701, using keyCurve, each with an empty string and
	 * false as the last two arguments. Any other algorithm raises 88081 before anything is
	 * imported. The key of the same name is then loaded into the key collection, and the imported
	 * object's name is returned.
	 */
	public final String internalImport(String objectName, int algorithm, int keyBits, String keyCurve, byte[] pfxData)  
	{
		String result = SBStrUtils.EmptyString;

		FVaultLock.acquire();
		try
		{
			TElKeyVaultObject vaultObject = null;
			switch (algorithm)
			{
				case 29697:
					vaultObject = FVault.getCertificates().importRSA(objectName, keyBits, pfxData, SBStrUtils.EmptyString, false);
				break;
				case 29701:
					vaultObject = FVault.getCertificates().importEC(objectName, keyCurve, pfxData, SBStrUtils.EmptyString, false);
				break;
				default: 
					throw new EElKeyVaultCryptoProviderError(88081, "Unsupported algorithm (%d)", algorithm);
			}
			FVault.getKeys().load(objectName);

			result = vaultObject.getName();

		}
		finally
		{
			FVaultLock.release();
		}

		return result;
	}
	
	/**
	 * Typed wrapper around VirtualClassMethodInvoker for the parameterless factory; invoke casts
	 * whatever the bound method returns to this provider class.
	 */
	public static final class VirtualCreate125 extends VirtualClassMethodInvoker {
		public VirtualCreate125(MethodRecord virtualMethod) {
			super(virtualMethod);
		}
		public VirtualCreate125(Object objOrClass, String methodName, Class[] args) {
			super(objOrClass, methodName, args);
		}
		public VirtualCreate125() {
		}
		public final TElKeyVaultCryptoProvider invoke() {
			return (TElKeyVaultCryptoProvider)invokeObjectFunc(new Object[0]);
		}
	}
	
	/**
	 * Same wrapper for the factory that takes provider options, passing them as the single
	 * argument.
	 */
	public static final class VirtualCreate135 extends VirtualClassMethodInvoker {
		public VirtualCreate135(MethodRecord virtualMethod) {
			super(virtualMethod);
		}
		public VirtualCreate135(Object objOrClass, String methodName, Class[] args) {
			super(objOrClass, methodName, args);
		}
		public VirtualCreate135() {
		}
		public final TElKeyVaultCryptoProvider invoke(TElCustomCryptoProviderOptions options) {
			return (TElKeyVaultCryptoProvider)invokeObjectFunc(new Object[] { options });
		}
	}

	public TElKeyVaultCryptoProvider(TElCustomCryptoProviderOptions options)
	{
		super(options);
	}
	public TElKeyVaultCryptoProvider()
	{
	}
	/**
	 * Binds an invoker to the create__fpcvirtualclassmethod__ method looked up on cls, copies it
	 * into a fresh invoker and calls that, so the factory reached depends on the class passed in.
	 */
	public static TElKeyVaultCryptoProvider create(Class cls)
	{
		VirtualCreate125 invoker = new VirtualCreate125();
		new VirtualCreate125(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	/**
	 * Factory the invoker reaches for this class; cls is ignored and the no-argument constructor
	 * builds the provider.
	 */
	public static TElKeyVaultCryptoProvider create__fpcvirtualclassmethod__(Class cls)
	{
		return new TElKeyVaultCryptoProvider();
	}
	/**
	 * Options variant of create, bound with a two-entry parameter list and invoked with options as
	 * its argument.
	 */
	public static TElKeyVaultCryptoProvider create(Class cls, TElCustomCryptoProviderOptions options)
	{
		VirtualCreate135 invoker = new VirtualCreate135();
		new VirtualCreate135(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElCustomCryptoProviderOptions.class }).fpcDeepCopy(invoker);
		return invoker.invoke(options);
	}

	/**
	 * Factory for the options variant; cls is ignored and options go to the constructor.
	 */
	public static TElKeyVaultCryptoProvider create__fpcvirtualclassmethod__(Class cls, TElCustomCryptoProviderOptions options)
	{
		return new TElKeyVaultCryptoProvider(options);
	}

	/**
	 * Delegates to the base class's setAsDefault with the given class.
	 */
	public static void setAsDefault(Class cls)
	{
		TElCustomCryptoProvider.setAsDefault(cls);
	}

	/**
	 * Registers through doSetAsDefault, passing TElKeyVaultCryptoProvider.class as the provider
	 * type.
	 */
	public static void setAsDefault__fpcvirtualclassmethod__(Class cls)
	{
		TElCustomCryptoProvider.doSetAsDefault(cls, TElKeyVaultCryptoProvider.class);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	static
	{
		fpc_init_typed_consts_helper();
	}
	
}
