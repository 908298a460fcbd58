package obnorix.Base;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

public final class SBPKCS5
{
	static final String SInvalidPassword = "Invalid password";
	static final String SDigestTooShort = "Digest too short";
	static final String SWrongInput = "Wrong input";
	static final String SInvalidSaltOrIterationCount = "Invalid salt or iteration count";
	static final String SInvalidParameters = "Invalid parameters";
	static final String SInternalError = "Internal error";
	static final String SUnsupportedPRF = "Unsupported pseudorandom function: %s";
	static final String SUnsupportedAlgorithm = "Unsupported algorithm: %s";
	static final String SUnsupportedAlgorithmInt = "Unsupported algorithm: %d";

	public static final short ERROR_FACILITY_PKCS5 = (short)7168;
	
	public static final int SB_PKCS5_ERROR_UNSUPPORTED_ALGORITHM = (int)7169;

	public static boolean G_UseUTF8AwarePRF;

	static final byte SB_PKCS5_SUPPORTED_COUNT = (byte)7;
	static TByteArrayConst[] SB_PKCS5_SUPPORTED_OIDs;
	static int[] SB_PKCS5_SUPPORTED_ALGs = new int[SB_PKCS5_SUPPORTED_COUNT];
	static int[] SB_PKCS5_HASH_FUNCTIONS = new int[SB_PKCS5_SUPPORTED_COUNT];
	static int[] SB_PKCS5_BLOCK_FUNCTIONS = new int[SB_PKCS5_SUPPORTED_COUNT];
	static int[] SB_PKCS5_PBES_FUNCTIONS = new int[SB_PKCS5_SUPPORTED_COUNT];
	static int[] SB_PKCS5_PR_FUNCTIONS = new int[17];

	public static final String deriveRouteOneOTP(String _in, String Password)
	{
		String DeriveRouteOneOTP = "";
		byte[] plaintext = null;
		TElHashFunction sha = null;

		byte[] dec = SBEncoding.base64DecodeArray(_in);
		if (dec == null || dec.length < 8)
			throw new EElRouteOneOTPError(SWrongInput);

		byte[] a = SBStrUtils.sbCopy(dec, (int)0, 4);
		byte[] b = SBStrUtils.sbCopy(dec, (int)4, 4);
		byte[] salt = SBStrUtils.sbCopy(dec, (int)8, ((java.lang.Object)dec != null ? (int)dec.length : (int)0) - (int) 8);

		byte[] pwd = SBUtils.bytesOfString(Password);

		int i = 0;
		sha = new TElHashFunction(28930, (TElCustomCryptoProvider)null);
		try
		{
			do
			{
				i++;

				sha.reset();
				sha.update(a);
				SBUtils.releaseArray(new byte[][] {a});
				sha.update(pwd);
				a = sha.finish();

				sha.reset();
				sha.update(b);
				SBUtils.releaseArray(new byte[][] {b});
				sha.update(pwd);
				b = sha.finish();
			}
			while (!(i >= 1000));

		}
		finally
		{
			Object[] tempVar = new Object[] {sha};
			SBUtils.freeAndNil(tempVar);
			sha = (TElHashFunction)tempVar[0];
		}

		byte[] key = (byte[])ArrayHelper.resizeArray(new byte[plaintext == null ? 0 : plaintext.length], new byte[32], false, true);
		SBBufferUtils.sbMove(a, (int)0, key, (int)0, (int)16);
		SBBufferUtils.sbMove(b, (int)0, key, (int)16, (int)16);

		SBUtils.releaseArrays(new byte[][] {pwd}, new byte[][] {a}, new byte[][] {b});

		TElSymmetricKeyMaterial m = new TElSymmetricKeyMaterial(null);
		try
		{
			m.setKey(SBStrUtils.sbCopy(key, (int)0, 24));
			m.setIV(SBStrUtils.sbCopy(key, (int)24, 8));
			SBUtils.releaseArray(new byte[][] {key});

			TElSymmetricCrypto c = new TEl3DESSymmetricCrypto(28675, TSBSymmetricCryptoMode.cmDefault, (TElCustomCryptoProvider)null);
			try
			{
				c.setKeyMaterial(m);

				byte[] plaintextStub = new byte[0];
				byte[][] plaintextStubRef = new byte[][] {plaintextStub};
				int plaintextSize = c.decrypt(salt, (int)0, ((int)(salt == null ? 0 : salt.length)), plaintextStubRef, (int)0, (int)0);
				plaintext = (byte[])ArrayHelper.resizeArray(plaintextStubRef[0], new byte[plaintextSize], false, true);
				byte[][] plaintextRef = new byte[][] {plaintext};
				int decryptedSize = c.decrypt(salt, (int)0, ((int)(salt == null ? 0 : salt.length)), plaintextRef, (int)0, (int)plaintextSize);
				plaintext = (byte[])ArrayHelper.resizeArray(plaintextRef[0], new byte[decryptedSize], false, true);
			}
			finally
			{
				Object[] tempVar2 = new Object[] {c};
				SBUtils.freeAndNil(tempVar2);
				c = (TEl3DESSymmetricCrypto)tempVar2[0];
			}
		}
		finally
		{
			Object[] tempVar3 = new Object[] {m};
			SBUtils.freeAndNil(tempVar3);
			m = (TElSymmetricKeyMaterial)tempVar3[0];
		}

		_in = SBUtils.stringOfBytes(plaintext);
		SBUtils.releaseArray(new byte[][] {plaintext});

		String[] ss = SBStrUtils.stringSplit(_in, (char)':');
		if (ss == null || ss.length != 2)
			throw new EElRouteOneOTPError(SWrongInput);

		SBUtils.releaseString(new String[] {_in});

		int[] RouteOneOTPIterationCountRef = new int[1];
		boolean tempVar6 = SBStrUtils.tryStrToInt(ss[0], RouteOneOTPIterationCountRef);
		int RouteOneOTPIterationCount = RouteOneOTPIterationCountRef[0];
		boolean f = tempVar6;
		if (!f)
			throw new EElRouteOneOTPError(SWrongInput);

		sha = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
		byte[] dg = null;
		try
		{
			byte[] counterTextBytes = SBUtils.bytesOfString(ss[1]);
			sha.update(counterTextBytes, 0, counterTextBytes != null ? counterTextBytes.length : 0);
			SBUtils.releaseArray(new byte[][] {counterTextBytes});
			dg = sha.finish();

			for (i = 2; i < RouteOneOTPIterationCount; i++)
			{
				sha.reset();
				sha.update(dg, 0, dg != null ? dg.length : 0);
				SBUtils.releaseArray(new byte[][] {dg});
				dg = sha.finish();
			}

			DeriveRouteOneOTP = SBEncoding.base64EncodeArray(dg, false);
			SBUtils.releaseArray(new byte[][] {dg});
		}
		finally
		{
			Object[] tempVar7 = new Object[] {sha};
			SBUtils.freeAndNil(tempVar7);
			sha = (TElHashFunction)tempVar7[0];
		}

		return DeriveRouteOneOTP;
	}

	public static final int findAlgIndexByOID(byte[] oid)
	{
		int rv = -1;
		int i = -1;
		do
		{
			i++;
			if (SBBufferUtils.compareContent(SB_PKCS5_SUPPORTED_OIDs[i], oid))
			{
				rv = i;
				break;
			}
		}
		while (!(i >= SB_PKCS5_SUPPORTED_COUNT - 1));
		return rv;
	}

	public static final void internalFinalize()
	{
		TByteArrayConst[] emptyOIDs = new TByteArrayConst[0];
		ArrayHelper.fillArray(emptyOIDs, (int)0, new TByteArrayConst());
		SB_PKCS5_SUPPORTED_OIDs = emptyOIDs;
	}

	public static final void internalInitialize()
	{
		TByteArrayConst[] newOIDs = new TByteArrayConst[SB_PKCS5_SUPPORTED_COUNT];
		ArrayHelper.fillArray(newOIDs, (int)0, new TByteArrayConst());
		SB_PKCS5_SUPPORTED_OIDs = (TByteArrayConst[]) ArrayHelper.resizeObjectArray(SB_PKCS5_SUPPORTED_OIDs, newOIDs, false);
		SBUtils.createByteArrayConst(AnsiString.decode("\052\206\110\206\367\015\001\005\001")).fpcDeepCopy(SB_PKCS5_SUPPORTED_OIDs[0]);
		SBUtils.createByteArrayConst(AnsiString.decode("\052\206\110\206\367\015\001\005\003")).fpcDeepCopy(SB_PKCS5_SUPPORTED_OIDs[1]);
		SBUtils.createByteArrayConst(AnsiString.decode("\052\206\110\206\367\015\001\005\012")).fpcDeepCopy(SB_PKCS5_SUPPORTED_OIDs[2]);
		SBUtils.createByteArrayConst(AnsiString.decode("\052\206\110\206\367\015\001\005\004")).fpcDeepCopy(SB_PKCS5_SUPPORTED_OIDs[3]);
		SBUtils.createByteArrayConst(AnsiString.decode("\052\206\110\206\367\015\001\005\006")).fpcDeepCopy(SB_PKCS5_SUPPORTED_OIDs[4]);
		SBUtils.createByteArrayConst(AnsiString.decode("\052\206\110\206\367\015\001\005\013")).fpcDeepCopy(SB_PKCS5_SUPPORTED_OIDs[5]);
		SBUtils.createByteArrayConst(AnsiString.decode("\052\206\110\206\367\015\001\005\015")).fpcDeepCopy(SB_PKCS5_SUPPORTED_OIDs[6]);
	}

	static
	{
		G_UseUTF8AwarePRF = true;
		// RFC 8018's PBES1 schemes (MD2, MD5, SHA-1 with DES, then with RC2) and PBES2, in the order of SB_PKCS5_SUPPORTED_OIDs
		ArrayHelper.loadIntArray("\u0000\u7241\u0000\u7241\u0000\u7241\u0000\u7241\u0000\u7241\u0000\u7241\u0000\u7242", SB_PKCS5_SUPPORTED_ALGs, 7);
		ArrayHelper.loadIntArray("\u0000\u7103\u0000\u7102\u0000\u7101\u0000\u7103\u0000\u7102\u0000\u7101\u0000\u0000", SB_PKCS5_HASH_FUNCTIONS, 7);
		ArrayHelper.loadIntArray("\u0000\u7002\u0000\u7002\u0000\u7002\u0000\u7004\u0000\u7004\u0000\u7004\u0000\u0000", SB_PKCS5_BLOCK_FUNCTIONS, 7);
		ArrayHelper.loadIntArray("\u0000\u7241\u0000\u7241\u0000\u7241\u0000\u7241\u0000\u7241\u0000\u7241\u0000\u7242", SB_PKCS5_PBES_FUNCTIONS, 7);
		// the HMAC pseudo-random functions PBKDF2 takes: SHA-1, SHA-2, SHA-3 and BLAKE2
		ArrayHelper.loadIntArray("\u0000\u7301\u0000\u7302\u0000\u7303\u0000\u7304\u0000\u7305\u0000\u7317\u0000\u7318\u0000\u7319\u0000\u731a\u0000\u731b\u0000\u731c\u0000\u731d\u0000\u731e\u0000\u731f\u0000\u7320\u0000\u7321\u0000\u7322", SB_PKCS5_PR_FUNCTIONS, 17);
		internalInitialize();
	}
}
