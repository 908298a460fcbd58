/*
 * Wraps a crypto key object so that HMAC code can read and set the key bytes and a nonce, with the
 * nonce stored as the key's IV. The constructors either adopt a given key, taking its provider
 * when none is passed, or have a provider create a new key. Destroy returns the key to the
 * provider that owns it.
 */
package obnorix.Base;

public class TElHMACKeyMaterial extends TElKeyMaterial
{

	TElCustomCryptoKey FKey;
	TElCustomCryptoProvider FCryptoProvider;
	TElCustomCryptoProviderManager FCryptoProviderManager;

	static
	{
		initTypedConsts();
	}

	public TElHMACKeyMaterial(TElCustomCryptoKey aKey, TElCustomCryptoProvider aCryptoProvider)
	{
		if (aCryptoProvider == null)
		{
			// A null provider falls back to the key's own provider, so aKey must not be null in
			// that case.
			aCryptoProvider = aKey.getCryptoProvider();
		}
		FKey = aKey;
		FCryptoProvider = aCryptoProvider;
	}

	public TElHMACKeyMaterial(TElCustomCryptoKey aKey, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
	{
		if (aProvider == null)
		{
			aProvider = aKey.getCryptoProvider();
		}
		FKey = aKey;
		FCryptoProvider = aProvider;
		FCryptoProviderManager = aManager;
	}

	public TElHMACKeyMaterial(TElCustomCryptoProvider aCryptoProvider)
	{
		if (aCryptoProvider == null)
		{
			aCryptoProvider = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider(11, 29448, 0, null, null);
		}
		// The provider creates a fresh key here. The parameterless constructor creates no key, so
		// the key and nonce accessors need one of the other constructors.
		FKey = aCryptoProvider.createKey(29448, 0, null);
		FCryptoProvider = aCryptoProvider;
	}

	public TElHMACKeyMaterial(TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
	{
		if (aProvider == null)
		{
			if (aManager == null)
			{
				aManager = SBCryptoProvManager.defaultCryptoProviderManager();
			}
			aProvider = aManager.getSuitableProvider(11, 29448, 0, null, null);
		}
		FKey = aProvider.createKey(29448, 0, null);
		FCryptoProvider = aProvider;
		FCryptoProviderManager = aManager;
	}

	public TElHMACKeyMaterial()
	{
	}

	public static void initTypedConsts()
	{
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
		if (FKey != null)
		{
			// The key is released through its own provider, which may differ from FCryptoProvider.
			TElCustomCryptoProvider cryptoProvider = FKey.getCryptoProvider();
			TElCustomCryptoKey[] keys =
			{
				FKey
			};
			cryptoProvider.releaseKey(keys);
			FKey = keys[0];
		}
		FKey = null;
		FCryptoProvider = null;
		FCryptoProviderManager = null;
	}

	public final TElCustomCryptoProvider getCryptoProvider()
	{
		return FCryptoProvider;
	}

	public final byte[] getKey()
	{
		return FKey.getValue();
	}

	public final byte[] getNonce()
	{
		return FKey.getIV();
	}

	public final void setKey(byte[] aKey)
	{
		// The array is cloned, so later changes to the caller's array do not reach the key.
		FKey.setValue(SBBufferUtils.cloneArray(aKey));
	}

	public final void setNonce(byte[] aNonce)
	{
		FKey.setIV(SBBufferUtils.cloneArray(aNonce));
	}

}
