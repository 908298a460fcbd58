package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

/**
 * Maps the library's algorithms to PKCS#11 mechanisms. Operations are looked up by family:
 * 1 encryption (encrypt, decrypt, key decryption), 4 signing (sign and verify, plain or
 * detached), 7 hashing and MACs. Block ciphers list their CBC form (mode 2, the default) before
 * their ECB form (mode 5).
 */
public class TElPKCS11AlgorithmConverter extends DestructibleObject
{
	private static final int NO_HASH = 32767;
	private static final long CKK_RSA = 0x0, CKK_DSA = 0x1, CKK_EC = 0x3, CKK_GENERIC_SECRET = 0x10,
		CKK_RC2 = 0x11, CKK_RC4 = 0x12, CKK_DES = 0x13, CKK_DES3 = 0x15, CKK_AES = 0x1F;

	protected ArrayList FAlgorithms = new ArrayList();

	public TElPKCS11AlgorithmConverter()
	{
		// public-key encryption and plain signing
		add(29697, 0, 1, NO_HASH, 0x1, CKK_RSA);
		add(29697, 0, 4, NO_HASH, 0x1, CKK_RSA);
		add(29698, 0, 4, NO_HASH, 0x11, CKK_DSA);
		add(29701, 0, 4, NO_HASH, 0x1041, CKK_EC);
		add(29702, 0, 4, NO_HASH, 0x1041, CKK_EC);
		// combined hash-and-sign mechanisms
		int[] hashes = {28930, 28929, 28935, 28932, 28933, 28934, 28937};
		long[] rsa = {0x5, 0x6, 0x46, 0x40, 0x41, 0x42, 0x8};
		long[] dsa = {0, 0x12, 0x13, 0x14, 0x15, 0x16, 0};
		long[] ecdsa = {0, 0x1042, 0x1043, 0x1044, 0x1045, 0x1046, 0};
		for (int i = 0; i < hashes.length; i++)
		{
			add(29697, 0, 4, hashes[i], rsa[i], CKK_RSA);
			if (dsa[i] != 0)
				add(29698, 0, 4, hashes[i], dsa[i], CKK_DSA);
			if (ecdsa[i] != 0)
			{
				add(29701, 0, 4, hashes[i], ecdsa[i], CKK_EC);
				add(29702, 0, 4, hashes[i], ecdsa[i], CKK_EC);
			}
		}
		// symmetric ciphers
		add(28673, 0, 1, NO_HASH, 0x111, CKK_RC4);
		add(28674, 2, 1, NO_HASH, 0x122, CKK_DES);
		add(28674, 5, 1, NO_HASH, 0x121, CKK_DES);
		add(28675, 2, 1, NO_HASH, 0x133, CKK_DES3);
		add(28675, 5, 1, NO_HASH, 0x132, CKK_DES3);
		add(28676, 2, 1, NO_HASH, 0x102, CKK_RC2);
		add(28676, 5, 1, NO_HASH, 0x101, CKK_RC2);
		for (int aes = 28677; aes <= 28679; aes++)
		{
			add(aes, 2, 1, NO_HASH, 0x1082, CKK_AES);
			add(aes, 5, 1, NO_HASH, 0x1081, CKK_AES);
		}
		// hashes and HMACs
		int[] hashAlgs = {28929, 28930, 28931, 28932, 28933, 28934, 28935, 28937};
		long[] hashMechs = {0x220, 0x210, 0x200, 0x250, 0x260, 0x270, 0x255, 0x240};
		for (int i = 0; i < hashAlgs.length; i++)
			add(hashAlgs[i], 0, 7, NO_HASH, hashMechs[i], CKK_GENERIC_SECRET);
		int[] macAlgs = {29441, 29442, 29443, 29444, 29445, 29446, 29447};
		long[] macMechs = {0x221, 0x256, 0x251, 0x261, 0x271, 0x211, 0x241};
		for (int i = 0; i < macAlgs.length; i++)
			add(macAlgs[i], 0, 7, NO_HASH, macMechs[i], CKK_GENERIC_SECRET);
	}

	private void add(int algorithm, int mode, int operation, int hashAlgorithm, long mechanism, long keyMechanism)
	{
		FAlgorithms.add_2(new TElPKCS11AlgorithmInfo(algorithm, mode, operation, hashAlgorithm, mechanism, keyMechanism));
	}

	@Override
	public void Destroy()
	{
		for (int i = 0; i < FAlgorithms.getCount(); i++)
			((TElPKCS11AlgorithmInfo) FAlgorithms.getItem(i)).Free();
		Object[] holder = {FAlgorithms};
		SBUtils.freeAndNil(holder);
		FAlgorithms = null;
		super.Destroy();
	}

	public final TElPKCS11AlgorithmInfo getAlgorithmInfo(int index)
	{
		return (TElPKCS11AlgorithmInfo) FAlgorithms.getItem(index);
	}

	private static int operationFamily(int operation)
	{
		switch (operation)
		{
			case 2: case 9:
				return 1;
			case 3: case 5: case 6:
				return 4;
			default:
				return operation;
		}
	}

	/**
	 * Index of the plain (not hash-combined) mechanism for the algorithm, mode and operation, or
	 * -1. With allowDefaultMode, a request for the default mode (0) takes the algorithm's first
	 * row, which for block ciphers is CBC.
	 */
	public final int find(int algorithm, int mode, int operation, boolean allowDefaultMode)
	{
		int family = operationFamily(operation);
		for (int i = 0; i < FAlgorithms.getCount(); i++)
		{
			TElPKCS11AlgorithmInfo info = getAlgorithmInfo(i);
			if (info.FAlgorithm == algorithm && info.FOperation == family && info.FHashAlgorithm == NO_HASH
				&& (info.FMode == mode || (allowDefaultMode && mode == 0)))
				return i;
		}
		return -1;
	}

	/** Adds every row of the algorithm to list, all modes when mode is 0, else that mode's rows. */
	public final void find(int algorithm, int mode, ArrayList list)
	{
		for (int i = 0; i < FAlgorithms.getCount(); i++)
		{
			TElPKCS11AlgorithmInfo info = getAlgorithmInfo(i);
			if (info.FAlgorithm == algorithm && (mode == 0 || info.FMode == mode))
				list.add_2(info);
		}
	}

	/** Index of the combined hash-and-sign mechanism of the algorithm with the hash, or -1. */
	public final int findSignatureAlgorithmInfo(int algorithm, int hashAlgorithm)
	{
		for (int i = 0; i < FAlgorithms.getCount(); i++)
		{
			TElPKCS11AlgorithmInfo info = getAlgorithmInfo(i);
			if (info.FAlgorithm == algorithm && info.FOperation == 4 && info.FHashAlgorithm == hashAlgorithm)
				return i;
		}
		return -1;
	}
}
