/*
 * Wraps a crypto key object held in FCryptoKey and exposes the key properties P, Q, A, Y and X,
 * plus three parameter-set identifiers, as byte arrays read and written through the key's property
 * store. Keys come in by generation, by raw blob import, by separate value buffers, or by parsing
 * a GOSTKeyValue XML element. They go out by blob export, XML text or an algorithm identifier.
 * Every constructor first calls reset and then either asks the provider for a new key or adopts a
 * given one. The static create overloads reach the matching constructor through small reflective
 * factory classes.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElGOST94KeyMaterial extends TElPublicKeyMaterial
{
	/**
	 * Reads through getProp, so the result is whatever the key object returns for the P property,
	 * with null passed as the default argument.
	 */
	public final byte[] getP() 
	{
		return getProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P));
	}
	
	/**
	 * Writes straight into the key's property store. loadParameters calls this with the public key
	 * parameter set of a GOST 34.10 identifier, and saveParameters reads it back.
	 */
	public final void setParamSet(byte[] value) 
	{
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), value);
	}
	
	public final byte[] getParamSet() 
	{
		return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), null);
	}
	
	public final void setDigestParamSet(byte[] value)
	{
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), value);
	}
	
	public final byte[] getDigestParamSet() 
	{
		return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), null);
	}
	
	public final void setEncryptionParamSet(byte[] value)
	{
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), value);
	}
	
	public final byte[] getEncryptionParamSet() 
	{
		return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), null);
	}
	
	/**
	 * Q and A are read the same way as P; none of these three has a setter, so they change only
	 * through the multi-buffer load methods, XML loading or generation.
	 */
	public final byte[] getQ() 
	{
		return getProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q));
	}
	
	public final byte[] getA() 
	{
		return getProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A));
	}

	/**
	 * Y and X can also be set through the multi-buffer load methods, which copy the given slice
	 * before storing it.
	 */
	public final void setY(byte[] value)
	{
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y), value);
	}
	
	public final byte[] getY() 
	{
		return getProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y));
	}
	
	public final void setX(byte[] value) 
	{
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X), value);
	}
	
	public final byte[] getX() 
	{
		return getProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X));
	}
	
	/**
	 * Shared accessor for every property getter here; propName is passed through unchanged as the
	 * property identifier.
	 */
	public final byte[] getProp(byte[] propName) 
	{
		return FCryptoKey.getKeyProp(propName, null);
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	/**
	 * Checks the type before touching anything, so a mismatched source leaves this object's
	 * current key in place.
	 */
	@Override
	public void assign(TElKeyMaterial source) 
	{
		if (!(source instanceof TElGOST94KeyMaterial)) 
		{
			throw new EElPublicKeyCryptoError("Invalid key material type");
		}
		
		{
			// The single-element array lets releaseKey replace or clear the reference, and the
			// result is written back into FCryptoKey.
			TElCustomCryptoKey[] varRef0 = new TElCustomCryptoKey[1];
			varRef0[0] = FCryptoKey;
			FProvider.releaseKey(varRef0);
			FCryptoKey = varRef0[0];
		}
		TElGOST94KeyMaterial source2 = (TElGOST94KeyMaterial)source;
		// The source's key is cloned by that key's own provider rather than by this object's
		// provider. The provider and provider manager are then taken from the source, so
		// afterwards this object and the source share providers but hold separate key objects.
		FCryptoKey = source2.FCryptoKey.getCryptoProvider().cloneKey(source2.FCryptoKey);
		FProvider = source2.FProvider;
		FProviderManager = source2.FProviderManager;
	}
	
	@Override
	public void clearPublic() 
	{
		FCryptoKey.clearPublic();
	}
	
	@Override
	public void clearSecret() 
	{
		FCryptoKey.clearSecret();
	}
	
	@Override
	public Object clone() 
	{
		// A new instance is built on the same provider, and assign then replaces its fresh key
		// with a clone of this key.
		TElGOST94KeyMaterial result = new TElGOST94KeyMaterial(FProvider);
		result.assign(this);
		return result;
	}
	
	/**
	 * Delegates entirely to the key object and, unlike matches, does not check the type of value
	 * first.
	 */
	@Override
	public boolean equals(TElKeyMaterial value, boolean checkParams) 
	{
		return FCryptoKey.equals(value.getCryptoKey(), checkParams, null);
	}
	
	@Override
	public boolean getValid() 
	{
		return FCryptoKey.getIsValid();
	}
	
	/**
	 * A progress callback is built only when a working thread is attached; it is bound by name to
	 * that thread's progressHandler with the four listed parameter types. Otherwise an empty
	 * callback is used. In both cases it is deep-copied into report, which is what generate
	 * receives.
	 */
	@Override
	public void internalGenerate(int bitLength) 
	{
		TSBProgressFunc report = new TSBProgressFunc();
		TSBProgressFunc handler;
		if (FWorkingThread == null)
		{
			handler = new TSBProgressFunc();
		}
		else
		{
			handler = new TSBProgressFunc((TElPublicKeyMaterialWorkingThread) FWorkingThread, "progressHandler", new Class<?>[]{long.class, long.class, DestructibleObject.class, TSBBoolean.class});
		}
		handler.fpcDeepCopy(report);
		
		FCryptoKey.generate(bitLength, null, report, null);
	}
	
	@Override
	public void loadFromXML(String xml) 
	{
		// The empty array is replaced by the parse result below. clear runs before parsing, so the
		// old key content is dropped even if the XML then turns out to be invalid.
		byte[][] values = new byte[0][];
		ArrayHelper.fpcArrayInit(values, 0);
		clear();
		// Values come back in the order of the tag list, so index 0 is P and index 4 is X. Any
		// result other than five entries is rejected.
		values = SBPublicKeyCrypto.parseXmlString(xml, "GOSTKeyValue", new String[]{"P", "Q", "A", "Y", "X"});
		if ((values == null) || (values.length != 5)) 
		{
			throw new EElPublicKeyCryptoError("Invalid XML string");
		}
		
		byte[] p = values[0];
		byte[] q = values[1];
		byte[] a = values[2];
		byte[] y = values[3];
		byte[] x = values[4];
		// P, Q, A and Y are required and must be non-empty, while X may be missing or empty.
		if ((p == null) || (p.length == 0) || (q == null) || (q.length == 0) || (a == null) || (a.length == 0) || (y == null) || (y.length == 0)) 
		{
			throw new EElPublicKeyCryptoError("Invalid XML string");
		}
		
		// X present means the secret key is included
		if (x != null && x.length > 0) 
		{
			loadSecret(p, 0, p != null ? p.length : 0, q, 0, q != null ? q.length : 0, a, 0, a != null ? a.length : 0, y, 0, y != null ? y.length : 0, x, 0, x != null ? x.length : 0);
		}
		else 
		{
			loadPublic(p, 0, p != null ? p.length : 0, q, 0, q != null ? q.length : 0, a, 0, a != null ? a.length : 0, y, 0, y != null ? y.length : 0);
		}
	}
	
	@Override
	public int getBits() 
	{
		return FCryptoKey.getBits();
	}
	
	@Override
	public void loadPublic(byte[] keyBlob, int keyBlobOff, int keyBlobSize) 
	{
		FCryptoKey.importPublic(keyBlob, keyBlobOff, keyBlobSize, null);
	}
	
	@Override
	public void loadSecret(byte[] keyBlob, int keyBlobOff, int keyBlobSize) 
	{
		FCryptoKey.importSecret(keyBlob, keyBlobOff, keyBlobSize, null);
	}
	
	/**
	 * Copies each offset and length slice into its own array before storing it, so later changes
	 * to the caller's buffers do not reach the key.
	 */
	public final void loadPublic(byte[] keyBlob, int keyBlobOff, int keyBlobSize, byte[] keyBlob2, int keyBlobOff2, int keyBlobSize2, byte[] keyBlob3, int keyBlobOff3, int keyBlobSize3, byte[] keyBlob4, int keyBlobOff4, int keyBlobSize4) 
	{
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P), SBBufferUtils.cloneArray(keyBlob, keyBlobOff, keyBlobSize));
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q), SBBufferUtils.cloneArray(keyBlob2, keyBlobOff2, keyBlobSize2));
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A), SBBufferUtils.cloneArray(keyBlob3, keyBlobOff3, keyBlobSize3));
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y), SBBufferUtils.cloneArray(keyBlob4, keyBlobOff4, keyBlobSize4));
		// X is set to an empty array, so loading public values also drops any secret value the key
		// held before.
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X), SBUtils.emptyArray());
	}
	
	/**
	 * keyBlobSize is an in/out value: its incoming value goes to exportPublic as the buffer size,
	 * and the size reported by the export is written back. The buffer itself is passed in a
	 * one-element array because exportPublic takes it by reference.
	 */
	@Override
	public void savePublic(byte[] keyBlob, int keyBlobOff, TSBInteger keyBlobSize) 
	{
		byte[][] refToKeyBlob = new byte[][]{keyBlob};
		int[] refToKeyBlobSize = new int[]{keyBlobSize.value};
		FCryptoKey.exportPublic(refToKeyBlob, keyBlobOff, refToKeyBlobSize, null);
		keyBlobSize.value = refToKeyBlobSize[0];
	}
	
	/**
	 * Same as the public variant, but a fifth slice is stored as X instead of clearing it.
	 */
	public final void loadSecret(byte[] keyBlob, int keyBlobOff, int keyBlobSize, byte[] keyBlob2, int keyBlobOff2, int keyBlobSize2, byte[] keyBlob3, int keyBlobOff3, int keyBlobSize3, byte[] keyBlob4, int keyBlobOff4, int keyBlobSize4, byte[] keyBlob5, int keyBlobOff5, int keyBlobSize5) 
	{
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P), SBBufferUtils.cloneArray(keyBlob, keyBlobOff, keyBlobSize));
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q), SBBufferUtils.cloneArray(keyBlob2, keyBlobOff2, keyBlobSize2));
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A), SBBufferUtils.cloneArray(keyBlob3, keyBlobOff3, keyBlobSize3));
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y), SBBufferUtils.cloneArray(keyBlob4, keyBlobOff4, keyBlobSize4));
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X), SBBufferUtils.cloneArray(keyBlob5, keyBlobOff5, keyBlobSize5));
	}
	
	/**
	 * Uses the same in/out size handling as savePublic, but calls exportSecret.
	 */
	@Override
	public void saveSecret(byte[] keyBlob, int keyBlobOff, TSBInteger keyBlobSize) 
	{
		byte[][] refToKeyBlob = new byte[][]{keyBlob};
		int[] refToKeyBlobSize = new int[]{keyBlobSize.value};
		FCryptoKey.exportSecret(refToKeyBlob, keyBlobOff, refToKeyBlobSize, null);
		keyBlobSize.value = refToKeyBlobSize[0];
	}
	
	@Override
	public String saveToXML(boolean includeSecrets) 
	{
		// Each value is Base64-encoded. X is written only when secrets are requested and the key
		// holds a secret. Otherwise the public form without X is written if a public key is
		// present, and an empty string is returned when neither applies.
		if (includeSecrets && getSecretKey()) {
			return SBStrUtils.format("<GOSTKeyValue><P>%s</P><Q>%s</Q><A>%s</A><Y>%s</Y><X>%s</X></GOSTKeyValue>", new Object[]{SBPublicKeyCrypto.convertToBase64String(getP()), SBPublicKeyCrypto.convertToBase64String(getQ()), SBPublicKeyCrypto.convertToBase64String(getA()), SBPublicKeyCrypto.convertToBase64String(getY()), SBPublicKeyCrypto.convertToBase64String(getX())});
		}
		else {
			if (getPublicKey()) 
			{
				return SBStrUtils.format("<GOSTKeyValue><P>%s</P><Q>%s</Q><A>%s</A><Y>%s</Y></GOSTKeyValue>", new Object[]{SBPublicKeyCrypto.convertToBase64String(getP()), SBPublicKeyCrypto.convertToBase64String(getQ()), SBPublicKeyCrypto.convertToBase64String(getA()), SBPublicKeyCrypto.convertToBase64String(getY())});
			}
			else 
			{
				return "";
			}
		}
	}
	
	/**
	 * A combined GOST 34.11 with 34.10 identifier is accepted but leaves the stored parameter sets
	 * unchanged. Any other type except a GOST 34.10 identifier is rejected.
	 */
	@Override
	public void loadParameters(TElAlgorithmIdentifier keyParams) 
	{
		if ((keyParams instanceof TElGOST3411WithGOST3410AlgorithmIdentifier)) 
		{
			return;
		}
		
		if (!(keyParams instanceof TElGOST3410AlgorithmIdentifier)) 
		{
			throw new EElPublicKeyCryptoError("Invalid key parameters");
		}
		
		TElGOST3410AlgorithmIdentifier gost3410Id = (TElGOST3410AlgorithmIdentifier)keyParams;
		setParamSet(gost3410Id.getPublicKeyParamSet());
		setDigestParamSet(gost3410Id.getDigestParamSet());
		setEncryptionParamSet(gost3410Id.getEncryptionParamSet());
	}
	
	/**
	 * Returns false for any other key material type, and otherwise asks this key object whether it
	 * matches the other one.
	 */
	@Override
	public boolean matches(TElKeyMaterial key) 
	{
		if (!(key instanceof TElGOST94KeyMaterial)) {
			return false;
		}
		else {
			return getCryptoKey().matches(key.getCryptoKey(), null) ? true : false;
		}
	}
	
	/**
	 * Called first in every constructor, so new instances start with the raw store format.
	 */
	public final void reset() 
	{
		FStoreFormat = TSBKeyStoreFormat.ksfRaw;
	}
	
	@Override
	public void saveParameters(TElAlgorithmIdentifier keyParams) 
	{
		if (!(keyParams instanceof TElGOST3410AlgorithmIdentifier)) 
		{
			throw new EElPublicKeyCryptoError("Invalid key parameters");
		}
		
		TElGOST3410AlgorithmIdentifier gost3410Id = (TElGOST3410AlgorithmIdentifier)keyParams;
		gost3410Id.setPublicKeyParamSet(getParamSet());
		gost3410Id.setDigestParamSet(getDigestParamSet());
		gost3410Id.setEncryptionParamSet(getEncryptionParamSet());
	}
	
	/**
	 * Passes a null provider up. The key is then created with whatever FProvider the superclass
	 * constructor left, using the fixed arguments shared by the next two constructors.
	 */
	public TElGOST94KeyMaterial()
	{
		super((TElCustomCryptoProvider)null);
		reset();
		FCryptoKey = FProvider.createKey(29700, 0, null);
		
	}
	
	public TElGOST94KeyMaterial(TElCustomCryptoProvider provider)
	{
		super(provider);
		reset();
		FCryptoKey = FProvider.createKey(29700, 0, null);
		
	}
	
	public TElGOST94KeyMaterial(TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
	{
		super(providerManager, provider);
		reset();
		FCryptoKey = FProvider.createKey(29700, 0, null);
		
	}
	
	/**
	 * Adopts the given key object as it is, without cloning it or creating a new one. When
	 * provider is null, the key's own provider is used.
	 */
	public TElGOST94KeyMaterial(TElCustomCryptoKey key, TElCustomCryptoProvider provider)
	{
		reset();
		TElCustomCryptoProvider prov;
		if (provider == null)
		{
			prov = key.getCryptoProvider();
		}
		else
		{
			prov = provider;
		}
		FCryptoKey = key;
		FProvider = prov;
		
	}
	
	public static TElGOST94KeyMaterial create__fpcvirtualclassmethod__(Class cls)
	{
		return new TElGOST94KeyMaterial();
	}
	
	// Dispatches by reflection to create__fpcvirtualclassmethod__ of the given class
	public static TElGOST94KeyMaterial create(Class cls)
	{
		noargfactory factory = new noargfactory();
		noargfactory m = new noargfactory(cls, "create__fpcvirtualclassmethod__", Class.class);
		m.<noargfactory>fpcDeepCopy(factory);
		return factory.invoke();
	}
	
	public static TElGOST94KeyMaterial create__fpcvirtualclassmethod__(Class cls, TElCustomCryptoProvider provider)
	{
		return new TElGOST94KeyMaterial(provider);
	}
	
	/**
	 * Looks up the two-parameter create__fpcvirtualclassmethod__ on cls by its parameter types.
	 * The lookup result is deep-copied into factory, and invoking factory passes the provider
	 * through to that method.
	 */
	public static TElGOST94KeyMaterial create(Class cls, TElCustomCryptoProvider provider)
	{
		providerfactory factory = new providerfactory();
		providerfactory m = new providerfactory(cls, "create__fpcvirtualclassmethod__", Class.class, TElCustomCryptoProvider.class);
		m.<providerfactory>fpcDeepCopy(factory);
		return factory.invoke(provider);
	}
	
	public static TElGOST94KeyMaterial create__fpcvirtualclassmethod__(Class cls, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
	{
		return new TElGOST94KeyMaterial(providerManager, provider);
	}
	
	/**
	 * Works like the other create overloads, with the provider manager passed as an extra argument
	 * ahead of the provider.
	 */
	public static TElGOST94KeyMaterial create(Class cls, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
	{
		managerproviderfactory factory = new managerproviderfactory();
		managerproviderfactory m = new managerproviderfactory(cls, "create__fpcvirtualclassmethod__", Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class);
		m.<managerproviderfactory>fpcDeepCopy(factory);
		return factory.invoke(providerManager, provider);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Each of these factory classes wraps a reflective method invoker whose invoke method packs
	 * its arguments into an array. The result is cast to TElGOST94KeyMaterial, so the target
	 * method must return an instance of this class.
	 */
	public static final class noargfactory extends VirtualClassMethodInvoker
	{
		public noargfactory(MethodRecord info)
		{
			super(info);
		}
		
		public noargfactory(Object instance, String methodName, Class<?>... params)
		{
			super(instance, methodName, params);
		}
		
		public noargfactory()
		{
			
		}
		
		public final TElGOST94KeyMaterial invoke()
		{
			return (TElGOST94KeyMaterial)invokeObjectFunc(new Object[]{});
		}
	}
	
	public static final class providerfactory extends VirtualClassMethodInvoker
	{
		public providerfactory(MethodRecord info)
		{
			super(info);
		}
		
		public providerfactory(Object instance, String methodName, Class<?>... params)
		{
			super(instance, methodName, params);
		}
		
		public providerfactory()
		{
			
		}
		
		public final TElGOST94KeyMaterial invoke(TElCustomCryptoProvider provider)
		{
			return (TElGOST94KeyMaterial)invokeObjectFunc(new Object[]{provider});
		}
	}
	
	public static final class managerproviderfactory extends VirtualClassMethodInvoker
	{
		public managerproviderfactory(MethodRecord info)
		{
			super(info);
		}
		
		public managerproviderfactory(Object instance, String methodName, Class<?>... params)
		{
			super(instance, methodName, params);
		}
		
		public managerproviderfactory()
		{
			
		}
		
		public final TElGOST94KeyMaterial invoke(TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
		{
			return (TElGOST94KeyMaterial)invokeObjectFunc(new Object[]{providerManager, provider});
		}
	}
}
