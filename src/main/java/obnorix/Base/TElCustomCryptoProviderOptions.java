/*
 * Holds three settings for a crypto provider: the maximum accepted public key size, whether keys
 * are stored, and whether key IDs are generated automatically. The constructor calls init to set
 * their defaults, and assign copies all three from another options object.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElCustomCryptoProviderOptions extends DestructibleObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	protected boolean FAutoGenerateKeyIDs;
	protected int FMaxPublicKeySize;
	protected boolean FStoreKeys;

	/**
	 * Copies every field from options, which must not be null because its fields are read
	 * directly.
	 */
	public void assign(TElCustomCryptoProviderOptions  options)
	{
		FMaxPublicKeySize = options.FMaxPublicKeySize;
		FStoreKeys = options.FStoreKeys;
		FAutoGenerateKeyIDs = options.FAutoGenerateKeyIDs;
	}

	public boolean getAutoGenerateKeyIDs()
	{
		return FAutoGenerateKeyIDs;
	}

	/**
	 Returns the maximum accepted public key size.
	 */
	public int getMaxPublicKeySize()
	{
		return FMaxPublicKeySize;
	}

	public boolean getStoreKeys()
	{
		return FStoreKeys;
	}

	/**
	 * Called by the constructor, so a new object starts at 8192, false and true until changed.
	 */
	public void init()
	{
		FMaxPublicKeySize = 8192;
		FStoreKeys = false;
		FAutoGenerateKeyIDs = true;
	}

	public void setAutoGenerateKeyIDs(boolean newAutoGenerateKeyIDs)
	{
		FAutoGenerateKeyIDs = newAutoGenerateKeyIDs;
	}

	public void setMaxPublicKeySize(int newMaxPublicKeySize)
	{
		FMaxPublicKeySize = newMaxPublicKeySize;
	}

	public void setStoreKeys(boolean newStoreKeys)
	{
		FStoreKeys = newStoreKeys;
	}

	public TElCustomCryptoProviderOptions()
	{
		super();
		init();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

}
