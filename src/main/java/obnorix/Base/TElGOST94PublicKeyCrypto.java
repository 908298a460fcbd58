/*
 * Wraps a pluggable crypto provider to make and check GOST R 34.10-1994 signatures, and reports
 * encryption as unsupported. Every constructor and its matching static create overload ends in an
 * initialize variant that sets up the provider, rejects algorithm codes other than 25, 29700 and
 * 23, and sets FHashAlg to 28940. Signing is signInit, any number of signUpdate calls, then
 * signFinal, and verifying is verifyInit, verifyUpdate, then verifyFinal. Init opens a provider
 * context in FContext and empties FSpool, each update appends provider output to FSpool, and the
 * final step appends the last output and releases the context; signFinal also writes the spool
 * out. adjustContextProps hands the OID for FHashAlg to the provider each time a context is
 * opened.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElGOST94PublicKeyCrypto extends TElPublicKeyCrypto
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * The null provider goes through initialize(provider), so a default instance gets algorithm
	 * 29700 and passes the support check.
	 */
	public TElGOST94PublicKeyCrypto()
	{
		initialize(null);
	}
	
	/**
	 * Typed wrapper that lets create() return the factory result as this class without a cast at
	 * each call site.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord rec)
		{
			super(rec);
		}
		
		public CreateInvoker(Object instance, String methodName, Class[] argTypes)
		{
			super(instance, methodName, argTypes);
		}
		
		public CreateInvoker()
		{
		}
		
		public final TElGOST94PublicKeyCrypto invoke()
		{
			return (TElGOST94PublicKeyCrypto) invokeObjectFunc(new Object[]{});
		}
	}
	
	/**
	 * The temporary invoker is built from thisClass, the method name and the Class array, then
	 * copied by fpcDeepCopy into the empty invoker that makes the call. The name string and the
	 * parameter types name the matching create__fpcvirtualclassmethod__ overload, so a change to
	 * that overload's signature needs the same change here.
	 */
	static public TElGOST94PublicKeyCrypto create(Class thisClass)
	{
		CreateInvoker invoker = new CreateInvoker();
		(new CreateInvoker(thisClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	/**
	 * Target named by the invoker in create(Class). It ignores thisClass and always builds this
	 * class through the default constructor.
	 */
	static public TElGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class thisClass)
	{
		TElGOST94PublicKeyCrypto result = new TElGOST94PublicKeyCrypto();
		return result;
	}
	
	/**
	 * Passes the int check to the base class's static method, keeping the same (Class, int) shape
	 * as the OID overload further down.
	 */
	static public boolean isAlgorithmSupported(Class thisClass, int algorithm)
	{
		return TElPublicKeyCrypto.isAlgorithmSupported(thisClass, algorithm);
	}
	
	/**
	 * The provider is set up before the check, so an unsupported code still throws
	 * EElPublicKeyCryptoError after super.initialize has run. For example, algorithm 29700 passes
	 * and leaves FHashAlg at 28940.
	 */
	public void initialize(int algorithm, obnorix.Base.TElCustomCryptoProvider provider)
	{
		super.initialize(provider);
		if (!isAlgorithmSupported(getClass(), algorithm))
		{
			throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
		}
		FHashAlg = 28940;
	}
	
	public static final class CreateWithIntInvoker extends VirtualClassMethodInvoker
	{
		public CreateWithIntInvoker(MethodRecord rec)
		{
			super(rec);
		}
		
		public CreateWithIntInvoker(Object instance, String methodName, Class[] argTypes)
		{
			super(instance, methodName, argTypes);
		}
		
		public CreateWithIntInvoker()
		{
		}
		
		public final TElGOST94PublicKeyCrypto invoke(int algorithm, obnorix.Base.TElCustomCryptoProvider provider)
		{
			return (TElGOST94PublicKeyCrypto) invokeObjectFunc(new Object[]{algorithm, provider});
		}
	}
	
	/**
	 * Same invoker pattern as create(Class), with the Class array extended by the int and provider
	 * types so the matching factory overload is chosen.
	 */
	static public TElGOST94PublicKeyCrypto create(Class thisClass, int algorithm, obnorix.Base.TElCustomCryptoProvider provider)
	{
		CreateWithIntInvoker invoker = new CreateWithIntInvoker();
		(new CreateWithIntInvoker(thisClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Integer.TYPE, obnorix.Base.TElCustomCryptoProvider.class})).fpcDeepCopy(invoker);
		return invoker.invoke(algorithm, provider);
	}
	
	static public TElGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class thisClass, int algorithm, obnorix.Base.TElCustomCryptoProvider provider)
	{
		TElGOST94PublicKeyCrypto result = new TElGOST94PublicKeyCrypto(algorithm, provider);
		return result;
	}
	
	/**
	 * A code that fails isAlgorithmSupported makes the constructor throw, so no instance is
	 * returned.
	 */
	public TElGOST94PublicKeyCrypto(int algorithm, obnorix.Base.TElCustomCryptoProvider provider)
	{
		initialize(algorithm, provider);
	}
	
	/**
	 * Same steps as the int variant, but the code is first derived from the OID through
	 * isAlgorithmSupported(Class, byte[]).
	 */
	public void initialize(byte[] OID, obnorix.Base.TElCustomCryptoProvider provider)
	{
		super.initialize(provider);
		if (!isAlgorithmSupported(getClass(), OID))
		{
			throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
		}
		FHashAlg = 28940;
	}
	
	public static final class CreateWithBytesInvoker extends VirtualClassMethodInvoker
	{
		public CreateWithBytesInvoker(MethodRecord rec)
		{
			super(rec);
		}
		
		public CreateWithBytesInvoker(Object instance, String methodName, Class[] argTypes)
		{
			super(instance, methodName, argTypes);
		}
		
		public CreateWithBytesInvoker()
		{
		}
		
		public final TElGOST94PublicKeyCrypto invoke(byte[] OID, obnorix.Base.TElCustomCryptoProvider provider)
		{
			return (TElGOST94PublicKeyCrypto) invokeObjectFunc(new Object[]{OID, provider});
		}
	}
	
	static public TElGOST94PublicKeyCrypto create(Class thisClass, byte[] OID, obnorix.Base.TElCustomCryptoProvider provider)
	{
		CreateWithBytesInvoker invoker = new CreateWithBytesInvoker();
		(new CreateWithBytesInvoker(thisClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, byte[].class, obnorix.Base.TElCustomCryptoProvider.class})).fpcDeepCopy(invoker);
		return invoker.invoke(OID, provider);
	}
	
	static public TElGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class thisClass, byte[] OID, obnorix.Base.TElCustomCryptoProvider provider)
	{
		TElGOST94PublicKeyCrypto result = new TElGOST94PublicKeyCrypto(OID, provider);
		return result;
	}
	
	public TElGOST94PublicKeyCrypto(byte[] OID, obnorix.Base.TElCustomCryptoProvider provider)
	{
		initialize(OID, provider);
	}
	
	/**
	 * Only the provider reaches super.initialize. The check and the FHashAlg value match the
	 * two-argument int variant.
	 */
	public void initialize(int algorithm, obnorix.Base.TElCustomCryptoProviderManager providerManager, obnorix.Base.TElCustomCryptoProvider provider)
	{
		super.initialize(provider);
		if (!isAlgorithmSupported(getClass(), algorithm))
		{
			throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
		}
		FHashAlg = 28940;
	}
	
	public static final class CreateWithIntManagerInvoker extends VirtualClassMethodInvoker
	{
		public CreateWithIntManagerInvoker(MethodRecord rec)
		{
			super(rec);
		}
		
		public CreateWithIntManagerInvoker(Object instance, String methodName, Class[] argTypes)
		{
			super(instance, methodName, argTypes);
		}
		
		public CreateWithIntManagerInvoker()
		{
		}
		
		public final TElGOST94PublicKeyCrypto invoke(int algorithm, obnorix.Base.TElCustomCryptoProviderManager providerManager, obnorix.Base.TElCustomCryptoProvider provider)
		{
			return (TElGOST94PublicKeyCrypto) invokeObjectFunc(new Object[]{algorithm, providerManager, provider});
		}
	}
	
	static public TElGOST94PublicKeyCrypto create(Class thisClass, int algorithm, obnorix.Base.TElCustomCryptoProviderManager providerManager, obnorix.Base.TElCustomCryptoProvider provider)
	{
		CreateWithIntManagerInvoker invoker = new CreateWithIntManagerInvoker();
		(new CreateWithIntManagerInvoker(thisClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Integer.TYPE, obnorix.Base.TElCustomCryptoProviderManager.class, obnorix.Base.TElCustomCryptoProvider.class})).fpcDeepCopy(invoker);
		return invoker.invoke(algorithm, providerManager, provider);
	}
	
	static public TElGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class thisClass, int algorithm, obnorix.Base.TElCustomCryptoProviderManager providerManager, obnorix.Base.TElCustomCryptoProvider provider)
	{
		TElGOST94PublicKeyCrypto result = new TElGOST94PublicKeyCrypto(algorithm, providerManager, provider);
		return result;
	}
	
	public TElGOST94PublicKeyCrypto(int algorithm, obnorix.Base.TElCustomCryptoProviderManager providerManager, obnorix.Base.TElCustomCryptoProvider provider)
	{
		initialize(algorithm, providerManager, provider);
	}
	
	/**
	 * Supplies 29700 as the algorithm code, so this path always passes the support check.
	 */
	public void initialize(obnorix.Base.TElCustomCryptoProvider provider)
	{
		initialize(29700, provider);
	}
	
	/**
	 * Passes 23, not the 29700 used by initialize(provider). Both codes are in the accepted set.
	 */
	public TElGOST94PublicKeyCrypto(obnorix.Base.TElCustomCryptoProvider provider)
	{
		initialize(23, provider);
	}
	
	public static final class CreateWithProviderInvoker extends VirtualClassMethodInvoker
	{
		public CreateWithProviderInvoker(MethodRecord rec)
		{
			super(rec);
		}
		
		public CreateWithProviderInvoker(Object instance, String methodName, Class[] argTypes)
		{
			super(instance, methodName, argTypes);
		}
		
		public CreateWithProviderInvoker()
		{
		}
		
		public final TElGOST94PublicKeyCrypto invoke(obnorix.Base.TElCustomCryptoProvider provider)
		{
			return (TElGOST94PublicKeyCrypto) invokeObjectFunc(new Object[]{provider});
		}
	}
	
	static public TElGOST94PublicKeyCrypto create(Class thisClass, obnorix.Base.TElCustomCryptoProvider provider)
	{
		CreateWithProviderInvoker invoker = new CreateWithProviderInvoker();
		(new CreateWithProviderInvoker(thisClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, obnorix.Base.TElCustomCryptoProvider.class})).fpcDeepCopy(invoker);
		return invoker.invoke(provider);
	}
	
	static public TElGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class thisClass, obnorix.Base.TElCustomCryptoProvider provider)
	{
		TElGOST94PublicKeyCrypto result = new TElGOST94PublicKeyCrypto(provider);
		return result;
	}
	
	/**
	 * Only the provider is passed on, so this ends with algorithm 29700 through
	 * initialize(provider).
	 */
	public void initialize(obnorix.Base.TElCustomCryptoProviderManager providerManager, obnorix.Base.TElCustomCryptoProvider provider)
	{
		initialize(provider);
	}
	
	/**
	 * Calls initialize(provider) directly, with the same result as the two-argument initialize
	 * above.
	 */
	public TElGOST94PublicKeyCrypto(obnorix.Base.TElCustomCryptoProviderManager providerManager, obnorix.Base.TElCustomCryptoProvider provider)
	{
		initialize(provider);
	}
	
	public static final class CreateWithManagerInvoker extends VirtualClassMethodInvoker
	{
		public CreateWithManagerInvoker(MethodRecord rec)
		{
			super(rec);
		}
		
		public CreateWithManagerInvoker(Object instance, String methodName, Class[] argTypes)
		{
			super(instance, methodName, argTypes);
		}
		
		public CreateWithManagerInvoker()
		{
		}
		
		public final TElGOST94PublicKeyCrypto invoke(obnorix.Base.TElCustomCryptoProviderManager providerManager, obnorix.Base.TElCustomCryptoProvider provider)
		{
			return (TElGOST94PublicKeyCrypto) invokeObjectFunc(new Object[]{providerManager, provider});
		}
	}
	
	static public TElGOST94PublicKeyCrypto create(Class thisClass, obnorix.Base.TElCustomCryptoProviderManager providerManager, obnorix.Base.TElCustomCryptoProvider provider)
	{
		CreateWithManagerInvoker invoker = new CreateWithManagerInvoker();
		(new CreateWithManagerInvoker(thisClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, obnorix.Base.TElCustomCryptoProviderManager.class, obnorix.Base.TElCustomCryptoProvider.class})).fpcDeepCopy(invoker);
		return invoker.invoke(providerManager, provider);
	}
	
	static public TElGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class thisClass, obnorix.Base.TElCustomCryptoProviderManager providerManager, obnorix.Base.TElCustomCryptoProvider provider)
	{
		TElGOST94PublicKeyCrypto result = new TElGOST94PublicKeyCrypto(providerManager, provider);
		return result;
	}
	
	/**
	 * Same as initialize(byte[], provider): the provider is set up first, then the OID is checked.
	 */
	public void initialize(byte[] OID, obnorix.Base.TElCustomCryptoProviderManager providerManager, obnorix.Base.TElCustomCryptoProvider provider)
	{
		super.initialize(provider);
		if (!isAlgorithmSupported(getClass(), OID))
		{
			throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
		}
		FHashAlg = 28940;
	}
	
	public static final class CreateWithBytesManagerInvoker extends VirtualClassMethodInvoker
	{
		public CreateWithBytesManagerInvoker(MethodRecord rec)
		{
			super(rec);
		}
		
		public CreateWithBytesManagerInvoker(Object instance, String methodName, Class[] argTypes)
		{
			super(instance, methodName, argTypes);
		}
		
		public CreateWithBytesManagerInvoker()
		{
		}
		
		public final TElGOST94PublicKeyCrypto invoke(byte[] OID, obnorix.Base.TElCustomCryptoProviderManager providerManager, obnorix.Base.TElCustomCryptoProvider provider)
		{
			return (TElGOST94PublicKeyCrypto) invokeObjectFunc(new Object[]{OID, providerManager, provider});
		}
	}
	
	/**
	 * The Class array lists byte[], the manager and the provider in the same order as the factory
	 * overload it must match.
	 */
	static public TElGOST94PublicKeyCrypto create(Class thisClass, byte[] OID, obnorix.Base.TElCustomCryptoProviderManager providerManager, obnorix.Base.TElCustomCryptoProvider provider)
	{
		CreateWithBytesManagerInvoker invoker = new CreateWithBytesManagerInvoker();
		(new CreateWithBytesManagerInvoker(thisClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, byte[].class, obnorix.Base.TElCustomCryptoProviderManager.class, obnorix.Base.TElCustomCryptoProvider.class})).fpcDeepCopy(invoker);
		return invoker.invoke(OID, providerManager, provider);
	}
	
	static public TElGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class thisClass, byte[] OID, obnorix.Base.TElCustomCryptoProviderManager providerManager, obnorix.Base.TElCustomCryptoProvider provider)
	{
		TElGOST94PublicKeyCrypto result = new TElGOST94PublicKeyCrypto(OID, providerManager, provider);
		return result;
	}
	
	public TElGOST94PublicKeyCrypto(byte[] OID, obnorix.Base.TElCustomCryptoProviderManager providerManager, obnorix.Base.TElCustomCryptoProvider provider)
	{
		initialize(OID, providerManager, provider);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static public String getDescription(Class thisClass)
	{
		return TElPublicKeyCrypto.getDescription(thisClass);
	}
	
	/**
	 * Fixed text returned for every class argument.
	 */
	static public String getDescription__fpcvirtualclassmethod__(Class thisClass)
	{
		String result;
		result = "Implements GOST 34.10-94 digital signature operations.";
		return result;
	}
	
	/**
	 * Holds provider output gathered across update calls. signInit and verifyInit reset it to an
	 * empty array, and each update or final call grows it.
	 */
	protected byte[] FSpool;
	
	static public String getName(Class thisClass)
	{
		return TElPublicKeyCrypto.getName(thisClass);
	}
	
	/**
	 * Fixed name, independent of thisClass.
	 */
	static public String getName__fpcvirtualclassmethod__(Class thisClass)
	{
		String result;
		result = "GOST R 34.10-1994";
		return result;
	}
	
	static public boolean isAlgorithmSupported(Class thisClass, byte[] OID)
	{
		return TElPublicKeyCrypto.isAlgorithmSupported(thisClass, OID);
	}
	
	/**
	 * The OID becomes an int code through SBConstants.getAlgorithmByOID(OID, false), and the int
	 * check then decides.
	 */
	static public boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class thisClass, byte[] OID)
	{
		boolean result;
		result = isAlgorithmSupported(thisClass, SBConstants.getAlgorithmByOID(OID, false));
		return result;
	}
	
	/**
	 * Accepts exactly three codes. For example, 25 gives true and 24 gives false.
	 */
	static public boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class thisClass, int algorithm)
	{
		boolean result;
		result = (algorithm == 25) || (algorithm == 29700) || (algorithm == 23);
		return result;
	}
	
	public void Destroy()
	{
		super.Destroy();
	}
	
	/**
	 * Adds the hash-algorithm property after the base class's own properties. Its value is the OID
	 * for FHashAlg, so changing FHashAlg before signInit or verifyInit changes the hash the
	 * provider is told to use.
	 */
	public void adjustContextProps(TElCPParameters parameters)
	{
		super.adjustContextProps(parameters);
		parameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.getOIDByHashAlgorithm(FHashAlg), (byte) 0);
	}
	
	/**
	 * Only TElGOST94KeyMaterial is accepted. Sizes derive from the byte length of P, and a null P
	 * counts as 0.
	 */
	public int estimateOutputSize(byte[] inBuffer, int inIndex, int inLength, TSBPublicKeyOperation operation)
	{
		int result;
		if (!(getKeyMaterial() instanceof TElGOST94KeyMaterial))
		{
			throw new EElPublicKeyCryptoError("Bad key material");
		}

		// For operation ordinal 0, input longer than P is rejected. With a 128-byte P, an inLength
		// of 129 throws and 128 passes this check.
		switch (operation.fpcOrdinal())
		{
			case 0:
				if ((((TElGOST94KeyMaterial) getKeyMaterial()).getP() == null ? 0 :((TElGOST94KeyMaterial) getKeyMaterial()).getP().length) < inLength)
				{
					throw new EElPublicKeyCryptoError("Input is too long");
				}
				break;
		}
		// Only ordinals 3 and 4 yield a size, and every other ordinal, 0 included, ends in the
		// Unsupported operation error. For ordinal 3 with a 128-byte P the result is (128 << 1) +
		// 16 = 272.
		switch (operation.fpcOrdinal())
		{
			case 3:
				result = ((((TElGOST94KeyMaterial) getKeyMaterial()).getP() == null ? 0 :((TElGOST94KeyMaterial) getKeyMaterial()).getP().length) << 1) + 16;
				break;
			case 4:
				result = 0;
				break;
			default:
				throw new EElPublicKeyCryptoError("Unsupported operation");
		}
		return result;
	}
	
	public boolean getSupportsEncryption()
	{
		boolean result;
		result = false;
		return result;
	}
	
	public boolean getSupportsSigning()
	{
		boolean result;
		result = true;
		return result;
	}
	
	/**
	 * Puts the input mode, both encodings and the hash algorithm back to the values initialize
	 * sets, so the next operation hashes with 28940 unless changed again.
	 */
	public void reset()
	{
		FInputIsHash = true;
		FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
		FOutputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
		FHashAlg = 28940;
	}
	
	/**
	 * While FBusy is set, the call returns without change and without an error. Otherwise null or
	 * any other material type throws, because instanceof is false for both.
	 */
	public void setKeyMaterial(TElPublicKeyMaterial value)
	{
		if (!(FBusy))
		{
			if (value instanceof TElGOST94KeyMaterial)
			{
				FKeyMaterial = value;
			}
			else
			{
				throw new EElPublicKeyCryptoError("Invalid key material type");
			}
		}
	}
	
	/**
	 * Needs an open context from signInit, since FContext is dereferenced at once.
	 */
	public void signFinal()
	{
		byte[] buf = new byte[] {};
		int moreBytes;
		int spoolLength;
		obnorix.Base.TElCustomCryptoProvider provider;
		
		provider = FContext.getCryptoProvider();
		// the first call only reports how many bytes the provider wants to write
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initArray(bufRef, 0);
		bufRef[0] = buf;
		int[] moreBytesRef = {0};
		provider.signFinal(FContext, bufRef, 0, moreBytesRef, null, new TSBProgressFunc(), null);
		moreBytes = moreBytesRef[0];
		
		// Two-pass write: grow the spool by the size the first call asked for, let the provider
		// write at the old end, then trim to what it actually wrote. For example, a 10-byte spool,
		// 64 bytes requested and 40 written gives 74 bytes, then 50.
		spoolLength = (FSpool == null) ? 0 : FSpool.length;
		FSpool = (byte[]) ArrayHelper.arrayOf(FSpool, new byte[spoolLength + moreBytes], false, true);
		byte[][] spoolRef = new byte[1][];
		ArrayHelper.initArray(spoolRef, 0);
		spoolRef[0] = FSpool;
		moreBytesRef = new int[] {moreBytes};
		provider.signFinal(FContext, spoolRef, spoolLength, moreBytesRef, null, new TSBProgressFunc(), null);
		FSpool = spoolRef[0];
		FSpool = (byte[]) ArrayHelper.arrayOf(FSpool, new byte[spoolLength + moreBytesRef[0]], false, true);
		
		// The whole spool goes out in one write, so output from earlier signUpdate calls appears
		// together with the final bytes.
		writeToOutput(FSpool, 0, (FSpool == null) ? 0 : FSpool.length);
		
		// The context is released only after the output is written. The provider gets FContext
		// through an array so it can replace the reference, and that value is read back.
		provider = FContext.getCryptoProvider();
		TElCustomCryptoContext[] contextRef = {FContext};
		provider.releaseCryptoContext(contextRef);
		FContext = contextRef[0];
	}
	
	/**
	 * The key material must be set first, and FSpool is emptied here so output from an earlier run
	 * does not leak into this signature.
	 */
	public void signInit(boolean signDetached)
	{
		obnorix.Base.TSBPublicKeyOperation op;
		op = TSBPublicKeyOperation.pkoEncrypt;
		if (FKeyMaterial == null)
		{
			throw new EElPublicKeyCryptoError("Bad key material");
		}
		
		FSpool = new byte[0];
		TElCPParameters cpp = new TElCPParameters();
		try
		{
			// Properties are filled before the provider is chosen, because
			// getSuitableCryptoProvider and signInit both receive cpp. The operation is pkoSign or
			// pkoSignDetached depending on signDetached, and the algorithm is fixed at 29700.
			adjustContextProps(cpp);
			FContext = getSuitableCryptoProvider((signDetached == false) ? TSBPublicKeyOperation.pkoSign : TSBPublicKeyOperation.pkoSignDetached, 29700, cpp).signInit(29700, FKeyMaterial.FCryptoKey, signDetached, cpp, new TSBProgressFunc(), null);
		}
		finally
		{
			// The finally block frees the parameter object even when provider lookup or signInit
			// throws. freeAndNil takes the reference through an array and may replace it.
			Object[] cppRef = {cpp};
			SBUtils.freeAndNil(cppRef);
			cpp = (TElCPParameters) cppRef[0];
		}
	}
	
	/**
	 * Passes buffer[index, index + length) to the provider and only spools the result. Nothing is
	 * written to output until signFinal.
	 */
	public void signUpdate(byte[] buffer, int index, int length)
	{
		byte[] buf = new byte[]{};
		int moreBytes;
		int spoolLength;
		
		obnorix.Base.TElCustomCryptoProvider provider = FContext.getCryptoProvider();
		// the first call only reports how many bytes the provider wants to write
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initArray(bufRef, 0);
		bufRef[0] = buf;
		int[] moreBytesRef = {0};
		provider.signUpdate(FContext, buffer, index, length, bufRef, 0, moreBytesRef, null, new TSBProgressFunc(), null);
		moreBytes = moreBytesRef[0];

		// Same grow, write at spoolLength, trim sequence as in signFinal. The second moreBytesRef
		// carries the requested capacity in and the bytes actually written out.
		spoolLength = (FSpool == null) ? 0 : FSpool.length;
		FSpool = (byte[]) ArrayHelper.arrayOf(FSpool, new byte[spoolLength + moreBytes], false, true);
		byte[][] spoolRef = new byte[1][];
		ArrayHelper.initArray(spoolRef, 0);
		spoolRef[0] = FSpool;
		moreBytesRef = new int[] {moreBytes};
		provider.signUpdate(FContext, buffer, index, length, spoolRef, spoolLength, moreBytesRef, null, new TSBProgressFunc(), null);
		FSpool = spoolRef[0];
		FSpool = (byte[]) ArrayHelper.arrayOf(FSpool, new byte[spoolLength + moreBytesRef[0]], false, true);
	}
	
	/**
	 * Starts as success and is overwritten by the error code of the second provider call. The
	 * first call's return value is not examined.
	 */
	public TSBPublicKeyVerificationResult verifyFinal()
	{
		TSBPublicKeyVerificationResult result;
		byte[] buf = new byte[] {};
		int moreBytes;
		int spoolLength;
		obnorix.Base.TElCustomCryptoProvider provider;
		int err;
		
		result = TSBPublicKeyVerificationResult.pkvrSuccess;
		provider = FContext.getCryptoProvider();
		// the first call only reports how many bytes the provider wants to write
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initArray(bufRef, 0);
		bufRef[0] = buf;
		int[] moreBytesRef = {0};
		provider.verifyFinal(FContext, bufRef, 0, moreBytesRef, null, new TSBProgressFunc(), null);
		moreBytes = moreBytesRef[0];
		
		// Spools the last provider output the same way as the update methods, but the spool is not
		// written to output here.
		spoolLength = (FSpool == null) ? 0 : FSpool.length;
		FSpool = (byte[]) ArrayHelper.arrayOf(FSpool, new byte[spoolLength + moreBytes], false, true);
		byte[][] spoolRef = new byte[1][];
		ArrayHelper.initArray(spoolRef, 0);
		spoolRef[0] = FSpool;
		moreBytesRef = new int[] {moreBytes};
		err = provider.verifyFinal(FContext, spoolRef, spoolLength, moreBytesRef, null, new TSBProgressFunc(), null);
		FSpool = spoolRef[0];
		FSpool = (byte[]) ArrayHelper.arrayOf(FSpool, new byte[spoolLength + moreBytesRef[0]], false, true);
		// Maps the provider code: 0 is success, 1 is an invalid signature, 2 means the key was not
		// found, and any other value, including negatives, is failure. For example, err = 2 gives
		// err - 1 = 1 and so pkvrKeyNotFound.
		if (err >= 0)
		{
			if (err == 0)
			{
				result = TSBPublicKeyVerificationResult.pkvrSuccess;
			}
			else
			{
				switch (err - 1)
				{
					case 0:
						result = TSBPublicKeyVerificationResult.pkvrInvalidSignature;
						break;
					case 1:
						result = TSBPublicKeyVerificationResult.pkvrKeyNotFound;
						break;
					default:
						result = TSBPublicKeyVerificationResult.pkvrFailure;
						break;
				}
	
			}
		}
		else
		{
			result = TSBPublicKeyVerificationResult.pkvrFailure;
		}
	
		// The context is released for every return code, but an exception from the provider calls
		// skips this release.
		provider = FContext.getCryptoProvider();
		TElCustomCryptoContext[] contextRef = {FContext};
		provider.releaseCryptoContext(contextRef);
		FContext = contextRef[0];
		return result;
	}
	
	/**
	 * Needs key material whose getPublicKey() is true, and passes hash[hashOffset, hashOffset +
	 * hashSize) to the provider when the context is opened.
	 */
	public void verifyInit(boolean detached, byte[] hash, int hashOffset, int hashSize)
	{
		obnorix.Base.TSBPublicKeyOperation op;
		op = TSBPublicKeyOperation.pkoEncrypt;
		if (FKeyMaterial == null)
		{
			throw new EElPublicKeyCryptoError("Bad key material");
		}
		
		if (!(FKeyMaterial.getPublicKey()))
		{
			throw new EElPublicKeyCryptoError("Bad key material");
		}
	
		// Emptied before the context opens, so verifyUpdate and verifyFinal start from a clean
		// spool.
		FSpool = new byte[0];
	
		TElCPParameters cpp = new TElCPParameters();
		try
		{
			adjustContextProps(cpp);
			// Chooses pkoVerify or pkoVerifyDetached from the detached flag, with the same fixed
			// algorithm code 29700 as signing.
			FContext = getSuitableCryptoProvider((detached == false) ? TSBPublicKeyOperation.pkoVerify : TSBPublicKeyOperation.pkoVerifyDetached, 29700, cpp).verifyInit(29700, FKeyMaterial.FCryptoKey, hash, hashOffset, hashSize, cpp, new TSBProgressFunc(), null);
		}
		finally
		{
			// Frees the parameters whether or not verifyInit succeeded.
			Object[] cppRef = {cpp};
			SBUtils.freeAndNil(cppRef);
			cpp = (TElCPParameters) cppRef[0];
		}
	}
	
	/**
	 * Sends the data slice to the provider and keeps any bytes it returns in FSpool. The result is
	 * only decided in verifyFinal.
	 */
	public void verifyUpdate(byte[] hash, int hashOffset, int hashSize)
	{
		byte[] buf = new byte[]{};
		int moreBytes;
		int spoolLength;
		obnorix.Base.TElCustomCryptoProvider provider;
		
		provider = FContext.getCryptoProvider();
		// the first call only reports how many bytes the provider wants to write
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initArray(bufRef, 0);
		bufRef[0] = buf;
		int[] moreBytesRef = {0};
		provider.verifyUpdate(FContext, hash, hashOffset, hashSize, bufRef, 0, moreBytesRef, null, new TSBProgressFunc(), null);
		moreBytes = moreBytesRef[0];
	
		// Uses the same two-pass sizing as signUpdate. If the provider reports 0 extra bytes, the
		// spool keeps its length.
		spoolLength = (FSpool == null) ? 0 : FSpool.length;
		FSpool = (byte[]) ArrayHelper.arrayOf(FSpool, new byte[spoolLength + moreBytes], false, true);
		byte[][] spoolRef = new byte[1][];
		ArrayHelper.initArray(spoolRef, 0);
		spoolRef[0] = FSpool;
		moreBytesRef = new int[] {moreBytes};
		provider.verifyUpdate(FContext, hash, hashOffset, hashSize, spoolRef, spoolLength, moreBytesRef, null, new TSBProgressFunc(), null);
		FSpool = spoolRef[0];
		FSpool = (byte[]) ArrayHelper.arrayOf(FSpool, new byte[spoolLength + moreBytesRef[0]], false, true);
	}
}
