/*
 * Keeps a byte state built from a remote random, a salt and a fixed product string, and turns it
 * into verificator values for a two-sided exchange. The constructors copy their inputs and derive
 * FState through internalGenerateState, which mixes in getRandom, a 32-byte fold of a digest of
 * the salt. beginExchange and endExchange each compute a verificator from FState and then feed it
 * back through seedState, so each call changes the state the next one uses. While FState is null
 * or shorter than 64 bytes, verificators are random, and seedState replaces the state with 64
 * random bytes.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

class NeoExchangeState extends DestructibleObject
{
	byte[] FRemoteRandom;
	byte[] FState;
	byte[] FRandomSalt;
	/**
	 * Chooses which random comes first when the state is generated.
	 */
	boolean FInner;

	public NeoExchangeState(byte[] remoteRandom, boolean inner)
	{
		FRemoteRandom = (byte[])ArrayHelper.resizeArray(FRemoteRandom, new byte[(remoteRandom!= null)?remoteRandom.length:0], false, true);
		SBBufferUtils.sbMove(remoteRandom, 0, FRemoteRandom, 0, (FRemoteRandom!= null)?FRemoteRandom.length:0);
		// Sixteen fresh random bytes here, whereas the three-argument constructor copies a
		// supplied salt.
		FRandomSalt = (byte[])ArrayHelper.resizeArray(FRandomSalt, new byte[(int)(16)], false, true);
		SBRandom.sbRndGenerate(FRandomSalt, 0, (FRandomSalt!= null)?FRandomSalt.length:0);		
		FInner = inner;
		this.internalGenerateState();
	}


	/**
	 * Leaves every field null, so with no FState the exchange methods fall back to random output.
	 */
	public NeoExchangeState()
	{
		super();
	}

	public NeoExchangeState(byte[] remoteRandom, byte[] salt, boolean inner)
	{
		FRemoteRandom = (byte[])ArrayHelper.resizeArray(FRemoteRandom, new byte[(remoteRandom!= null)?remoteRandom.length:0], false, true);
		SBBufferUtils.sbMove(remoteRandom, 0, FRemoteRandom, 0, (FRemoteRandom!= null)?FRemoteRandom.length:0);
		FRandomSalt = (byte[])ArrayHelper.resizeArray(FRandomSalt, new byte[(salt!= null)?salt.length:0], false, true);
		SBBufferUtils.sbMove(salt, 0, FRandomSalt, 0, (FRandomSalt!= null)?FRandomSalt.length:0);
		FInner = inner;
		this.internalGenerateState();
	}

	public final byte[] beginExchange(byte[] efxingRandom, byte[] effectiveSalt)
	{
		byte[] Result = null;
		Result = this.calculateVerificator(efxingRandom, effectiveSalt, true);
		this.seedState(Result);
		return Result;
	}

	public final byte[] calculateVerificator(byte[] efxingRandom, byte[] effectiveSalt, boolean asClient)
	{
		byte[] Result = null;
		byte[] totalData = new byte[0];
		byte[] lastDigest = new byte[0];
		int i = 0;
		int magicNumber = 0;
		int repeat = 0;
		int j = 0;
		int hashRepetitions = 0;
		int constant = 0;
		if (FState != null && FState.length >= 64)
		{
			if (!asClient)
				magicNumber = 1732584193;
			else
				magicNumber = 19088743;
			i = FState.length - 1;
			int i1 = i;
			for(i=0;i<=i1;i++)
				magicNumber = (int)(magicNumber + (FState[i] & 0xff));
			// The sum of unsigned state bytes wraps as an int and is then read as unsigned, so
			// repeat runs from 0 to 257. Example: the client start 19088743 plus a byte sum of
			// 1000 gives 19089743, which mod 258 is 65, so 77 digest rounds run.
			repeat = (int)((magicNumber & 0xffffffffL) % 258L);
			// The 512-byte buffer is padded with 65 for a client and 153 for a server.
			// efxingRandom then overwrites its start, truncated to 512 bytes.
			constant = (int)(!asClient ? 153 : 65);
			totalData = (byte[])ArrayHelper.resizeArray(lastDigest, new byte[(int)(512)], false, true);
			SBBufferUtils.fillChar(totalData, (totalData!= null)?totalData.length:0, (byte)constant, (int)(0));
			SBBufferUtils.sbMove(efxingRandom, 0, totalData, 0, (int)SBUtils.min((long)((efxingRandom!= null)?efxingRandom.length:0), (long)((totalData!= null)?totalData.length:0)));
			hashRepetitions = repeat + 11;
			j = 0;
			// The bound is inclusive, so repeat + 12 rounds run, each digesting the previous
			// result followed by FState and the salt.
			for(j=0;j<=hashRepetitions;j++)
				totalData = SBUtils.eatAndDigest(SBBufferUtils.sbConcatArrays(totalData, FState, effectiveSalt));
			Result = totalData;
		}
		else
		{
			Result = (byte[])ArrayHelper.resizeArray(totalData, new byte[(int)(64)], false, true);
			SBRandom.sbRndGenerate(Result, 0, (Result!= null)?Result.length:0);
		}
		return Result;
	}

	public final byte[] endExchange(byte[] efxingRandom, byte[] clientVerificator, byte[] serverVerificator)
	{
		byte[] Result = null;
		// The two verificators joined together act as the salt, and the server-side constants are
		// used.
		Result = this.calculateVerificator(efxingRandom, SBBufferUtils.sbConcatArrays(clientVerificator, serverVerificator), false);
		this.seedState(Result);
		return Result;
	}

	public final byte[] getRandom()
	{
		byte[] Result = null;
		Result = this.internalGetRandom();
		return Result;
	}

	public final byte[] getRandomSalt()
	{
		byte[] Result = null;
		Result = FRandomSalt;
		return Result;
	}

	public final void internalGenerateState()
	{
		byte[] combined = new byte[0];
		byte[] prod = null;
		byte[] salt = new byte[0];
		byte[] digest = new byte[0];
		// The outer side puts the remote random first; the inner side puts its own random first.
		if (!FInner)
			combined = SBBufferUtils.sbConcatArrays(FRemoteRandom, this.getRandom());
		else
			combined = SBBufferUtils.sbConcatArrays(this.getRandom(), FRemoteRandom);
		prod = SBUtils.bytesOfString(SBUtils.SB_CNX_PROD);
		salt = (byte[])ArrayHelper.resizeArray(salt, new byte[(int)(4)], false, true);
		salt[0] = (byte)0;
		salt[1] = (byte)0;
		salt[2] = (byte)0;
		salt[3] = (byte)0;
		// The state is the digest of the combined randoms, the bytes of SB_CNX_PROD and four zero
		// bytes.
		digest = SBUtils.eatAndDigest(SBBufferUtils.sbConcatArrays(combined, prod, salt));
		FState = digest;
	}

	public final byte[] internalGetRandom()
	{
		byte[] Result = null;
		byte[] alternativeVer = new byte[0];
		byte[] digest = new byte[0];
		int i = 0;
		// Depends only on FRandomSalt, so two states with the same salt report the same random.
		digest = SBUtils.eatAndDigest(SBBufferUtils.sbConcatArrays(FRandomSalt,
			SBUtils.bytesOfString("24.0.8970.0"), SBUtils.bytesOfString("EA95F60B5DCF40AD")));
		alternativeVer = (byte[])ArrayHelper.resizeArray(alternativeVer, new byte[(int)(32)], false, true);
		i = -1;
		int i1 = 31;
		// fold the digest: XOR each byte of the first half with the matching byte of the second half
		do
		{
			i = i + 1;
			// Indexing up to 63 requires eatAndDigest to return at least 64 bytes.
			alternativeVer[i] = (byte)(((digest[i] & 0xff) ^ (digest[i+32] & 0xff)) & 0xff);
		} while(!(i == i1));
		byte[][] efxTempDigest = new byte[1][];
		ArrayHelper.initArrayElement(efxTempDigest, 0);
		efxTempDigest[0] = digest;
		SBUtils.releaseArray(efxTempDigest);
		Result = alternativeVer;
		return Result;
	}

	public final void seedState(byte[] clientRandom)
	{
		byte[] salt = new byte[0];
		byte[] digest = new byte[0];
		int i = 0;
		int magicNumber = 0;
		int repeat = 0;
		if (FState != null && FState.length >= 64)
		{
			i = FState.length - 1;
			magicNumber = 832058007;
			int i1 = i;
			for(i=0;i<=i1;i++)
				magicNumber = (int)(magicNumber + (FState[i] & 0xff) * 37);
			// A weighted sum with factor 37, read unsigned mod 170, so repeat + 16 rounds run,
			// between 16 and 185.
			repeat = (int)((magicNumber & 0xffffffffL) % 170L);
			// The buffer is at least 512 bytes, or longer if clientRandom is, and is padded with
			// 112 before clientRandom is copied over its start.
			digest = (byte[])ArrayHelper.resizeArray(salt, new byte[(int)(SBUtils.max((clientRandom!= null)?clientRandom.length:0, (long)(512)))], false, true);
			SBBufferUtils.fillChar(digest, (digest!= null)?digest.length:0, (byte)112, (int)(0));
			SBBufferUtils.sbMove(clientRandom, 0, digest, 0, (clientRandom!= null)?clientRandom.length:0);
			i = repeat + 15;
			int j = 0;
			for(j=0;j<=i;j++)
				digest = SBUtils.eatAndDigest(SBBufferUtils.sbConcatArrays(digest, FState));
			FState = digest;
		}
		else
		{
			FState = (byte[])ArrayHelper.resizeArray(FState, new byte[(int)(64)], false, true);
			SBRandom.sbRndGenerate(FState, 0, (FState!= null)?FState.length:0);
		}
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

}
