/*
 * Wraps a crypto key object together with the provider that owns it. The key's ID and subject are
 * not fields here but key properties read from and written to FCryptoKey, so they follow the key.
 * With no key held, the getters return empty arrays or 32767 and the setters do nothing.
 * invalidate hands the key back to its provider, while forgetKey and Destroy only drop the
 * reference.
 */
package obnorix.Base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class TElKeyMaterial extends TSBBaseObject 
{
	protected TElCustomCryptoKey FCryptoKey;
	protected Object FTag;
	protected TElCustomCryptoProvider FProvider;


	public static void fpc_init_typed_consts_helper()
	{
	}
	public TElKeyMaterial()
	{
		super();
		FCryptoKey = (TElCustomCryptoKey) null;
		FTag = (Object) null;
	}

	/**
	 * Only drops the reference; releasing the key through its provider is what invalidate does.
	 */
	@Override public void Destroy()
	{
		FCryptoKey = (TElCustomCryptoKey) null;
		super.Destroy();
	}

	public void assign(TElKeyMaterial Source)
	{
		throw new EObnoRixError("Not implemented");
	}

	public void assignCryptoKey(TElCustomCryptoKey Value)
	{
		throw new EObnoRixError("Not implemented");
	}

	@Override public Object clone()
	{
		throw new EObnoRixError("Not implemented");
	}

	public boolean equals(TElKeyMaterial KeyMaterial, boolean CheckPrivateKeyPresence)
	{
		throw new EObnoRixError("Not implemented");
	}


	public void forgetKey()
	{
		FCryptoKey = (TElCustomCryptoKey) null;
	}


	public void generate(int Bits)
	{
	}

	/**
	 * Returns 32767 when no key is held; otherwise the key reports its own algorithm.
	 */
	public int getAlgorithm()
	{
		int Result = 0;
		if (FCryptoKey == null)
			Result = 32767;
		else
			Result = FCryptoKey.getAlgorithm();
		return Result;
	}

	public int getBits()
	{
		int Result = 0;
		return Result;
	}

	public TElCustomCryptoKey getCryptoKey()
	{
		TElCustomCryptoKey Result;
		Result = FCryptoKey;
		return Result;
	}

	public boolean getExportable()
	{
		boolean Result;
		Result = false;
		return Result;
	}

	/**
	 * Tries three properties in order, moving on only when the previous one is null or empty: the
	 * generic ID, then the PKCS#11 ID, then the Windows container name. The last lookup's result
	 * is returned as it is, so it can still be empty.
	 */
	public final byte[] getKeyID()
	{
		byte[] Result = null;
		if (FCryptoKey == null)
			Result = SBUtils.emptyArray();
		else
		{
			Result = FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
			if ((Result == null) || (Result.length == 0))
				Result = FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_ID), SBUtils.emptyArray());
			if ((Result == null) || (Result.length == 0))
				Result = FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_CONTAINERNAME), SBUtils.emptyArray());
		}

		return Result;
	}

	public final byte[] getKeySubject()
	{
		byte[] Result;
		if (FCryptoKey == null)
			Result = SBUtils.emptyArray();
		else
			Result = FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_SUBJECT), SBUtils.emptyArray());
		return Result;
	}

	@Override public Object getTag()
	{
		Object Result;
		Result = super.getTag();
		return Result;
	}

	public boolean getValid()
	{
		boolean Result;
		Result = false;
		return Result;
	}

	/**
	 * Releases the key through its own provider, not FProvider. The key goes into a one-slot array
	 * so that releaseKey can replace or clear the reference, and FCryptoKey takes back whatever is
	 * left there.
	 */
	public void invalidate()
	{
		TElCustomCryptoProvider Prov = (TElCustomCryptoProvider) null;
		if (FCryptoKey != null)
		{
			Prov = FCryptoKey.getCryptoProvider();
			TElCustomCryptoKey[] KeyRef = new TElCustomCryptoKey[] {FCryptoKey};
			Prov.releaseKey(KeyRef);
			FCryptoKey = KeyRef[0];
		}
	}

	public void load(InputStream Source, int Format) throws IOException
	{
	}

	public void persistentiate() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException
	{
		if (FCryptoKey != null)
			FCryptoKey.persistentiate(null);
	}

	public void save(OutputStream Dest)
	{
	}

	/**
	 * Writes the same bytes to all three ID properties, so getKeyID finds them on its first
	 * lookup.
	 */
	public final void setKeyID(byte[] Value)
	{
		if (FCryptoKey != null)
		{
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_ID), Value);
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_CONTAINERNAME), Value);
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), Value);
		}
	}

	public final void setKeySubject(byte[] Value)
	{
		if (FCryptoKey != null)
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_SUBJECT), Value);
	}

	@Override public void setTag(Object Value)
	{
		super.setTag(Value);
	}
	/**
	 * When Provider is null, the key's own provider is used, so Key must then be non-null.
	 */
	public TElKeyMaterial(TElCustomCryptoKey Key, TElCustomCryptoProvider Provider)
	{
		this();
		TElCustomCryptoProvider Prov = (TElCustomCryptoProvider) null;
		Prov = Provider;
		if (Prov == null)
			Prov = Key.getCryptoProvider();
		FCryptoKey = Key;
		FProvider = Prov;
		FTag = (Object) null;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
