/*
 * Computes a message digest, or a keyed digest when key material is supplied, by handing data to a
 * crypto provider through a per-instance crypto context. A constructor picks the provider and, in
 * most overloads, opens the context with hashInit. Each update or updateStream call feeds bytes
 * through updateDigest into that context. finish collects the digest and returns it either raw or
 * Base64-encoded, depending on the output encoding. reset and Destroy release the context back to
 * the provider that created it, and the static hash helpers wrap the whole create, update, finish
 * and free cycle.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.io.InputStream;

public class TElHashFunction extends DestructibleObject
{
	/**
	 * Provider that receives every hashUpdate and hashFinal call and, in reset, the new hashInit.
	 */
	TElCustomCryptoProvider FCryptoProvider;
	
	/**
	 * Key material kept so reset can reopen the context with the same key bytes; null for unkeyed
	 * constructors.
	 */
	TElHMACKeyMaterial FKey;
	
	/**
	 * Running hash state; it stays null after the two provider-only constructors until clone
	 * assigns one.
	 */
	TElCustomCryptoContext FContext;
	
	/**
	 * Selects the form finish returns: ordinal 0 gives raw bytes and any other ordinal gives
	 * Base64.
	 */
	TSBHashEncoding FOutputEncoding;
	
	/**
	 * Set only by the constructors that take a manager, and handed on to copies by clone.
	 */
	TElCustomCryptoProviderManager FCryptoProviderManager;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElHashFunction()
	{
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	/**
	 * Reads the output-length property from the context and decodes the returned buffer as an
	 * integer; with no context the result is 0.
	 */
	public final int getShakeOutputLength()
	{
		int result = 0;
		if (FContext !=  null)
		{
			result = 
				SBCryptoProvUtils.getIntegerPropFromBuffer(FContext
						.getContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_SHAKE_OUTPUT_LENGTH), 
						null), 0);
		}
		return result;
	}
	
	/**
	 * Writes the length as an encoded integer property on the context; it does nothing when no
	 * context exists.
	 */
	public final void setShakeOutputLength(int value)
	{
		if (FContext !=  null)
		{
			FContext
				.setContextProp(TByteArrayConst
						.assign_2(SBCryptoProv.SB_CTXPROP_SHAKE_OUTPUT_LENGTH), 
						SBCryptoProvUtils.getBufferFromInteger(value));
		}
	}
	
	/**
	 * Storing the key and then calling reset reopens the context with the new key under the same
	 * algorithm, so any data already hashed is dropped.
	 */
	public final void setKey(TElHMACKeyMaterial value)
	{
		this.FKey = value;
		reset();
	}
	
	public final TElHMACKeyMaterial getKey()
	{
		return FKey;
	}
	
	public final void setCryptoProvider(TElCustomCryptoProvider value)
	{
		FCryptoProvider = value;
	}
	
	public final TElCustomCryptoProvider getCryptoProvider()
	{
		return FCryptoProvider;
	}
	
	public TSBHashEncoding getOutputEncoding()
	{
		return FOutputEncoding;
	}
	
	public void setOutputEncoding(TSBHashEncoding value)
	{
		FOutputEncoding = value;
	}
	
	/**
	 * Depends on a context being present.
	 */
	public final int getAlgorithm()
	{
		return FContext.getAlgorithm();
	}
	
	/**
	 * The provider is chosen in this order: the explicit provider, then the given manager's
	 * suitable provider, then the default manager's. Its digest-size property is then decoded as
	 * an integer.
	 */
	public static int getDigestSizeBits(Class cls, 
			int algorithm, TElCustomCryptoProviderManager manager, 
			TElCustomCryptoProvider cryptoProvider)
	{
		TElCustomCryptoProvider prov = (cryptoProvider !=  null) ? 
			cryptoProvider : (manager !=  null) ? 
				manager
					.getSuitableProvider(7, algorithm, 
					0, null, null) : SBCryptoProvManager.defaultCryptoProviderManager()
					.getSuitableProvider(7, algorithm, 
					0, null, null);
		return SBCryptoProvUtils.getIntegerPropFromBuffer(prov
				.getAlgorithmProperty(algorithm, 0, TByteArrayConst
						.assign_2(SBCryptoProv.SB_ALGPROP_DIGEST_SIZE)), 0);
	}
	
	public static int getDigestSizeBits(Class cls, 
			int algorithm, TElCustomCryptoProvider cryptoProvider)
	{
		TElCustomCryptoProvider prov = (cryptoProvider !=  null) ? 
			cryptoProvider : SBCryptoProvManager.defaultCryptoProviderManager()
					.getSuitableProvider(7, algorithm, 
					0, null, null);
		return SBCryptoProvUtils.getIntegerPropFromBuffer(prov
				.getAlgorithmProperty(algorithm, 0, TByteArrayConst
						.assign_2(SBCryptoProv.SB_ALGPROP_DIGEST_SIZE)), 0);
	}
	
	/**
	 * The instance takes its provider from the key, and freeing it in the finally block releases
	 * the context even when update or finish throws.
	 */
	public static byte[] hash(Class cls, 
			int algorithm, TElHMACKeyMaterial key, byte[] buffer, 
			int offset, int count)
	{
		TElHashFunction hash =  null;
		hash = new TElHashFunction(algorithm, key);
		try
		{
			hash.update(buffer, offset, count);
			return hash.finish();
		}
		finally
		{
			// The one-slot holder lets freeAndNil clear the reference it is given.
			Object[] holder = new Object[1];
			holder[0] = hash;
			SBUtils.freeAndNil(holder);
			hash = (TElHashFunction)holder[0];
		}
	}
	
	/**
	 * A null buffer is hashed as zero bytes.
	 */
	public static byte[] hash(Class cls, 
			int algorithm, TElHMACKeyMaterial key, byte[] buffer)
	{
		return hash(TElHashFunction.class, algorithm, key, buffer, 0, 
				(buffer !=  null) ? buffer.length : 0);
	}
	
	public static byte[] hash(Class cls, 
			int algorithm, byte[] buffer, int offset, int count)
	{
		TElHashFunction hash =  null;
		hash = new TElHashFunction(algorithm, (TElCustomCryptoProvider)null);
		try
		{
			hash.update(buffer, offset, count);
			return hash.finish();
		}
		finally
		{
			Object[] holder = new Object[1];
			holder[0] = hash;
			SBUtils.freeAndNil(holder);
			hash = (TElHashFunction)holder[0];
		}
	}
	
	public static byte[] hash(Class cls, 
			int algorithm, byte[] buffer)
	{
		TElHashFunction hash =  null;
		hash = new TElHashFunction(algorithm, (TElCustomCryptoProvider)null);
		try
		{
			hash
				.update(buffer, 0, ((buffer !=  null) ? buffer.length : 0));
			return hash.finish();
		}
		finally
		{
			Object[] holder = new Object[1];
			holder[0] = hash;
			SBUtils.freeAndNil(holder);
			hash = (TElHashFunction)holder[0];
		}
	}
	
	public static boolean isAlgorithmSupported(Class cls, 
			int algorithm, TElCustomCryptoProviderManager manager, 
			TElCustomCryptoProvider cryptoProvider)
	{
		TElCustomCryptoProviderManager mgr = (manager !=  null)
			? manager : SBCryptoProvManager.defaultCryptoProviderManager();
		return mgr
			.isAlgorithmSupported(algorithm, 0);
	}
	
	public static boolean isAlgorithmSupported(Class cls, 
			int algorithm, TElCustomCryptoProvider cryptoProvider)
	{
		return SBCryptoProvManager.defaultCryptoProviderManager()
				.isAlgorithmSupported(algorithm, 0);
	}
	
	public final void update(byte[] buffer, int offset, int count)
	{
		updateDigest(buffer, offset, count);
	}
	
	public final void update(byte[] buffer)
	{
		update(buffer, 0, (buffer !=  null) ? buffer.length : 0);
	}
	
	/**
	 * Reads the stream in 32768-byte chunks. A count of 0 means everything left in the stream;
	 * otherwise the smaller of count and the bytes remaining is used. For example, count 0 with
	 * 100000 bytes left gives reads of 32768, 32768, 32768 and 1696.
	 */
	public final void updateStream(TElStream stream, long count)
	{
		byte[] buffer = new byte[0];
		int read = 0;
		long toRead = 0;
		buffer = (byte[])ArrayHelper.resizeArray(buffer, new byte[32768], false, true);
		toRead = (count !=  0) ? SBUtils.min(count, SBStreams.streamBytesRemaining(stream))
			: SBStreams.streamBytesRemaining(stream);
		while (toRead > 0)
		{
			read = stream
				.read(buffer, 0, (int)SBUtils.min(toRead, (buffer !=  null) ? buffer.length : 0));
			updateDigest(buffer, 0, read);
			toRead -= read;
		}
	}
	
	/**
	 * Unlike the other overload, this one cannot ask how many bytes remain, so a count of 0 reads
	 * until the stream returns -1.
	 */
	public final void updateStream(InputStream stream, long count)
	{
		try
		{
			byte[] buffer = new byte[0];
			int read = 0;
			long toRead = 0;
			buffer = (byte[])ArrayHelper.resizeArray(buffer, new byte[32768], false, true);
			// Long.MAX_VALUE stands for no limit, so only end of stream ends the loop.
			toRead = (count !=  0) ? count : Long.MAX_VALUE;
			read = 0;
			while ((toRead > 0) && (read != - 1))
			{
				read = stream.read(buffer, 0, 
						(int)SBUtils.min(toRead, (buffer !=  null) ? buffer.length : 0));
				// A read of 0 bytes feeds nothing and leaves toRead unchanged; -1 ends the loop.
				if (read > 0)
				{
					updateDigest(SBUtils.jByteArrayToByteArray(buffer), 0, read);
					toRead -= read;
				}
			}
		}
		catch (Throwable e)
		{
			// passes I/O exceptions on without declaring them
			throw rethrow(e);
		}
	}
	
	/**
	 * The key must not be null because its FKey is passed to hashInit. With no provider given,
	 * this overload uses the default manager's default provider rather than searching for a
	 * suitable one.
	 */
	public TElHashFunction(int algorithm, TElHMACKeyMaterial key, 
			TElCustomCryptoProvider cryptoProvider)
	{
		super();
		this.FCryptoProvider = 
			(cryptoProvider !=  null) ? cryptoProvider : SBCryptoProvManager
					.defaultCryptoProviderManager().getDefaultCryptoProvider();
		this.FKey = key;
		this.FContext = this.FCryptoProvider
			.hashInit(algorithm, key.FKey, null, new TSBProgressFunc(), null);
		this.FOutputEncoding =  
			TSBHashEncoding.heBinary;
	}
	
	/**
	 * Both the provider and the key bytes come from the key itself.
	 */
	public TElHashFunction(int algorithm, TElHMACKeyMaterial key)
	{
		super();
		TElCustomCryptoProvider cp = this.FCryptoProvider = key
			.getCryptoProvider();
		this.FKey = key;
		this.FContext = cp
			.hashInit(algorithm, key.FKey, null, new TSBProgressFunc(), null);
		this.FOutputEncoding =  
			TSBHashEncoding.heBinary;
	}
	
	/**
	 * When a provider is passed in, the manager is stored exactly as given, which may be null.
	 * Otherwise the manager defaults and is asked for a provider suited to both the algorithm and
	 * the key bytes.
	 */
	public TElHashFunction(int algorithm, TElHMACKeyMaterial key, 
			TElCustomCryptoProviderManager manager, 
			TElCustomCryptoProvider cryptoProvider)
	{
		super();
		if (cryptoProvider ==  null)
		{
			if (manager ==  null)
			{
				manager = SBCryptoProvManager.defaultCryptoProviderManager();
			}
			cryptoProvider = manager
				.getSuitableProvider(7, algorithm, 0, key.FKey, null);
		}
		this.FCryptoProvider = cryptoProvider;
		this.FCryptoProviderManager = manager;
		this.FKey = key;
		this.FContext = this.FCryptoProvider
			.hashInit(algorithm, key.FKey, null, new TSBProgressFunc(), null);
		this.FOutputEncoding =  
			TSBHashEncoding.heBinary;
	}
	
	/**
	 * The unkeyed form: the key stays null, and cpParameters goes to hashInit in the key's place.
	 */
	public TElHashFunction(int algorithm, TElCPParameters cpParameters, 
			TElCustomCryptoProviderManager manager, 
			TElCustomCryptoProvider cryptoProvider)
	{
		super();
		if (cryptoProvider ==  null)
		{
			if (manager ==  null)
			{
				manager = SBCryptoProvManager.defaultCryptoProviderManager();
			}
			cryptoProvider = manager
				.getSuitableProvider(7, algorithm, 0, null, null);
		}
		this.FCryptoProvider = cryptoProvider;
		this.FCryptoProviderManager = manager;
		this.FKey =  null;
		this.FContext = this.FCryptoProvider
			.hashInit(algorithm, null, cpParameters, new TSBProgressFunc(), null);
		this.FOutputEncoding =  
			TSBHashEncoding.heBinary;
	}
	
	public TElHashFunction(int algorithm, TElCPParameters cpParameters, 
			TElCustomCryptoProvider cryptoProvider)
	{
		super();
		this.FCryptoProvider = (cryptoProvider !=  null) ? 
			cryptoProvider : SBCryptoProvManager.defaultCryptoProviderManager()
					.getSuitableProvider(7, algorithm, 
					0, null, null);
		this.FKey =  null;
		this.FContext = this.FCryptoProvider
			.hashInit(algorithm, null, cpParameters, new TSBProgressFunc(), null);
		this.FOutputEncoding =  
			TSBHashEncoding.heBinary;
	}
	
	public TElHashFunction(int algorithm, TElCustomCryptoProvider cryptoProvider)
	{
		super();
		this.FCryptoProvider = (cryptoProvider !=  null) ? 
			cryptoProvider : SBCryptoProvManager.defaultCryptoProviderManager()
					.getSuitableProvider(7, algorithm, 
					0, null, null);
		this.FKey =  null;
		this.FContext = this.FCryptoProvider
			.hashInit(algorithm, null, null, new TSBProgressFunc(), null);
		this.FOutputEncoding =  
			TSBHashEncoding.heBinary;
	}
	
	/**
	 * Opens no context: only the provider is resolved. clone relies on this and then assigns a
	 * cloned context.
	 */
	public TElHashFunction(TElCustomCryptoProviderManager manager, 
			TElCustomCryptoProvider cryptoProvider)
	{
		super();
		if (cryptoProvider !=  null)
		{
			this.FCryptoProvider = cryptoProvider;
		}
		else
		{
			this.FCryptoProvider = ((manager !=  null) ? manager
					: SBCryptoProvManager.defaultCryptoProviderManager())
					.getDefaultCryptoProvider();
		}
		this.FContext =  null;
		this.FOutputEncoding =  
			TSBHashEncoding.heBinary;
	}
	
	public TElHashFunction(TElCustomCryptoProvider cryptoProvider)
	{
		super();
		if (cryptoProvider !=  null)
		{
			this.FCryptoProvider = cryptoProvider;
		}
		else
		{
			this.FCryptoProvider = SBCryptoProvManager
					.defaultCryptoProviderManager().getDefaultCryptoProvider();
		}
		this.FContext =  null;
		this.FOutputEncoding =  
			TSBHashEncoding.heBinary;
	}
	
	/**
	 * Works like the integer overload but identifies the algorithm by a byte array. An empty array
	 * fills the extra argument that getSuitableProvider2 and getAlgorithmProperty take.
	 */
	public static int getDigestSizeBits(Class cls, 
			byte[] algorithmID, TElCustomCryptoProviderManager manager, 
			TElCustomCryptoProvider cryptoProvider)
	{
		TElCustomCryptoProvider prov = (cryptoProvider !=  null) ? 
			cryptoProvider : (manager !=  null) ? 
				manager
					.getSuitableProvider2(7, algorithmID, 
					SBUtils.emptyArray(), 0, null, null) : SBCryptoProvManager
					.defaultCryptoProviderManager()
					.getSuitableProvider2(7, algorithmID, 
					SBUtils.emptyArray(), 0, null, null);
		return SBCryptoProvUtils
			.getIntegerPropFromBuffer(prov
					.getAlgorithmProperty(algorithmID, SBUtils.emptyArray(), 0, TByteArrayConst
							.assign_2(SBCryptoProv.SB_ALGPROP_DIGEST_SIZE)), 0);
	}
	
	public static int getDigestSizeBits(Class cls, 
			byte[] algorithmID, TElCustomCryptoProvider cryptoProvider)
	{
		TElCustomCryptoProvider prov = (cryptoProvider !=  null) ? 
			cryptoProvider : SBCryptoProvManager.defaultCryptoProviderManager()
					.getSuitableProvider2(7, algorithmID, 
					SBUtils.emptyArray(), 0, null, null);
		return SBCryptoProvUtils
			.getIntegerPropFromBuffer(prov
					.getAlgorithmProperty(algorithmID, SBUtils.emptyArray(), 0, TByteArrayConst
							.assign_2(SBCryptoProv.SB_ALGPROP_DIGEST_SIZE)), 0);
	}
	
	public static boolean isAlgorithmSupported(Class cls, 
			byte[] algorithmID, TElCustomCryptoProviderManager manager, 
			TElCustomCryptoProvider cryptoProvider)
	{
		TElCustomCryptoProviderManager mgr = (manager !=  null)
			? manager : SBCryptoProvManager.defaultCryptoProviderManager();
		return mgr
			.isAlgorithmSupported(algorithmID, SBUtils.emptyArray(), 0);
	}
	
	public static boolean isAlgorithmSupported(Class cls, 
			byte[] algorithmID, TElCustomCryptoProvider cryptoProvider)
	{
		return SBCryptoProvManager.defaultCryptoProviderManager()
				.isAlgorithmSupported(algorithmID, SBUtils.emptyArray(), 0);
	}
	
	/**
	 * The byte-array counterpart of the keyed constructor. It likewise needs a non-null key and
	 * falls back to the default provider.
	 */
	public TElHashFunction(byte[] algorithmID, TElHMACKeyMaterial key, 
			TElCustomCryptoProvider cryptoProvider)
	{
		super();
		this.FCryptoProvider = 
			(cryptoProvider !=  null) ? cryptoProvider : SBCryptoProvManager
					.defaultCryptoProviderManager().getDefaultCryptoProvider();
		this.FKey = key;
		this.FContext = this.FCryptoProvider
			.hashInit(algorithmID, SBUtils.emptyArray(), key.FKey, null, new TSBProgressFunc(), null);
		this.FOutputEncoding =  
			TSBHashEncoding.heBinary;
	}
	
	public TElHashFunction(byte[] algorithmID, TElHMACKeyMaterial key, 
			TElCustomCryptoProviderManager manager, 
			TElCustomCryptoProvider cryptoProvider)
	{
		super();
		if (cryptoProvider ==  null)
		{
			if (manager ==  null)
			{
				manager = SBCryptoProvManager.defaultCryptoProviderManager();
			}
			cryptoProvider = manager
				.getSuitableProvider2(7, algorithmID, 
				SBUtils.emptyArray(), 0, key.FKey, null);
		}
		this.FCryptoProvider = cryptoProvider;
		this.FCryptoProviderManager = manager;
		this.FKey = key;
		this.FContext = this.FCryptoProvider
			.hashInit(algorithmID, SBUtils.emptyArray(), key.FKey, null, new TSBProgressFunc(), null);
		this.FOutputEncoding =  
			TSBHashEncoding.heBinary;
	}
	
	/**
	 * The provider comes from the key, and the key bytes open the context for the byte-array
	 * algorithm ID.
	 */
	public TElHashFunction(byte[] algorithmID, TElHMACKeyMaterial key)
	{
		super();
		TElCustomCryptoProvider cp = this.FCryptoProvider = key
			.getCryptoProvider();
		this.FKey = key;
		this.FContext = cp
			.hashInit(algorithmID, SBUtils.emptyArray(), key.FKey, null, new TSBProgressFunc(), null);
		this.FOutputEncoding =  
			TSBHashEncoding.heBinary;
	}
	
	public TElHashFunction(byte[] algorithmID, TElCPParameters cpParameters, 
			TElCustomCryptoProviderManager manager, 
			TElCustomCryptoProvider cryptoProvider)
	{
		super();
		if (cryptoProvider ==  null)
		{
			if (manager ==  null)
			{
				manager = SBCryptoProvManager.defaultCryptoProviderManager();
			}
			cryptoProvider = manager
				.getSuitableProvider2(7, algorithmID, 
				SBUtils.emptyArray(), 0, null, null);
		}
		this.FCryptoProvider = cryptoProvider;
		this.FCryptoProviderManager = manager;
		this.FKey =  null;
		this.FContext = this.FCryptoProvider
			.hashInit(algorithmID, SBUtils.emptyArray(), null, cpParameters, 
			new TSBProgressFunc(), null);
		this.FOutputEncoding =  
			TSBHashEncoding.heBinary;
	}
	
	public TElHashFunction(byte[] algorithmID, TElCPParameters cpParameters, 
			TElCustomCryptoProvider cryptoProvider)
	{
		super();
		this.FCryptoProvider = (cryptoProvider !=  null) ? 
			cryptoProvider : SBCryptoProvManager.defaultCryptoProviderManager()
					.getSuitableProvider2(7, algorithmID, 
					SBUtils.emptyArray(), 0, null, null);
		this.FKey =  null;
		this.FContext = this.FCryptoProvider
			.hashInit(algorithmID, SBUtils.emptyArray(), null, cpParameters, 
			new TSBProgressFunc(), null);
		this.FOutputEncoding =  
			TSBHashEncoding.heBinary;
	}
	
	public TElHashFunction(byte[] algorithmID, 
			TElCustomCryptoProvider cryptoProvider)
	{
		super();
		this.FCryptoProvider = (cryptoProvider !=  null) ? 
			cryptoProvider : SBCryptoProvManager.defaultCryptoProviderManager()
					.getSuitableProvider2(7, algorithmID, 
					SBUtils.emptyArray(), 0, null, null);
		this.FKey =  null;
		this.FContext = this.FCryptoProvider
			.hashInit(algorithmID, SBUtils.emptyArray(), null, null, new TSBProgressFunc(), null);
		this.FOutputEncoding =  
			TSBHashEncoding.heBinary;
	}
	
	/**
	 * The context is released through the provider that owns it, which can differ from
	 * FCryptoProvider. Every reference is then cleared before the base class tears down.
	 */
	@Override
	public void Destroy()
	{
		if ((FContext !=  null) && (FContext.getCryptoProvider() !=  null))
		{
			TElCustomCryptoProvider provider = FContext.getCryptoProvider();
			// releaseCryptoContext takes an array so it can write back the slot; that value is
			// copied into FContext.
			TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[1];
			contexts[0] = FContext;
			provider.releaseCryptoContext(contexts);
			FContext = contexts[0];
		}
		FCryptoProvider =  null;
		FCryptoProviderManager =  null;
		FContext =  null;
		FKey =  null;
		super.Destroy();
	}
	
	/**
	 * The copy shares the same key object and carries a clone of the context, so it continues from
	 * the same intermediate hash state.
	 */
	@Override
	public Object clone()
	{
		TElHashFunction result = new TElHashFunction(FCryptoProviderManager, FCryptoProvider);
		result.FKey = FKey;
		result.FContext = FContext.clone(null);
		result.FOutputEncoding = FOutputEncoding;
		return result;
	}
	
	/**
	 * Does nothing when there is no context.
	 */
	public final void reset()
	{
		if (FContext !=  null)
		{
			// The algorithm and the owning provider are read before the release, because the
			// release may change the slot.
			int algorithm = FContext.getAlgorithm();
			TElCustomCryptoProvider provider = FContext.getCryptoProvider();
			TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[1];
			contexts[0] = FContext;
			provider.releaseCryptoContext(contexts);
			FContext = contexts[0];
			// The new context opens on FCryptoProvider, using the stored key bytes or null when
			// unkeyed.
			FContext = FCryptoProvider
				.hashInit(algorithm, (FKey !=  null) ? 
					FKey.FKey : null, null, new TSBProgressFunc(), null);
		}
	}
	
	/**
	 * Collects the digest with hashFinal and either returns a copy of it or encodes it as Base64
	 * with no line-break markers.
	 */
	public final byte[] finish()
	{
		byte[] result = new byte[0];
		TSBBase64Context context = new TSBBase64Context();
		byte[] v = FCryptoProvider
			.hashFinal(FContext, null, new TSBProgressFunc(), null);
		if (FOutputEncoding.fpcOrdinal() != 0)
		{
			SBEncoding.b64InitializeEncoding(context, 0, 
				TSBEOLMarker.emNone, false);
			// The buffer is sized from the estimate; the encoder reports in size how many bytes it
			// actually wrote.
			int expectedSize = SBEncoding
				.b64EstimateEncodedSize(context, (v !=  null) ? v.length : 0);
			result = 
				(byte[])ArrayHelper
					.resizeArray(result, new byte[expectedSize], 
					false, true);
			int l = (v !=  null) ? v.length : 0;
			byte[][] encoded = new byte[1][];
			ArrayHelper.fillEmptyArrays(encoded, 0);
			encoded[0] = result;
			int[] remaining = new int[1];
			int[] size = new int[1];
			size[0] = expectedSize;
			SBEncoding.b64Encode(context, v, 0, l, encoded, 0, size);
			result = encoded[0];
			int encodedSize = size[0];
			// The space left after the encoded bytes is handed to the finaliser so it can write
			// any closing bytes there.
			remaining[0] = expectedSize - encodedSize;
			byte[][] finalized = new byte[1][];
			ArrayHelper.fillEmptyArrays(finalized, 0);
			finalized[0] = result;
			SBEncoding.b64FinalizeEncoding(context, finalized, encodedSize, remaining);
			// The result is trimmed to the bytes written by the encode and finalise steps
			// together.
			result = java.util.Arrays.copyOf(finalized[0], encodedSize + remaining[0]);
		}
		else
		{
			result = SBBufferUtils.cloneArray(v);
		}
		return result;
	}
	
	/**
	 * Both update overloads and both updateStream methods reach the provider only through this
	 * method.
	 */
	public final void updateDigest(byte[] buffer, int offset, int count)
	{
		FCryptoProvider
			.hashUpdate(FContext, buffer, offset, count, null, new TSBProgressFunc(), null);
	}
	
	/**
	 * The unchecked cast lets a checked exception leave without a throws clause; the declared
	 * return type allows callers to write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}
