/*
 * Runs public-key computations on background threads through tokens: DSA, Elgamal, RSA and prime
 * generation, DSA and Elgamal signing, and Elgamal encryption. Each begin method builds a
 * TElPublicKeyComputationToken of one type. That token registers itself in FThreads under the FCS
 * lock, stores its inputs and has its thread resumed. The matching end method checks the token
 * type, polls every 50 ms until the worker has cleared the token's FThread, throws if the worker
 * did not finish, and then copies or completes the results. release cancels an unfinished token
 * and unregisters it, and Destroy frees all tokens before the list and the lock.
 */
package obnorix.Base;

public class TElPublicKeyAsyncCalculator extends TSBBaseObject 
{
	/**
	 * Lock held around each add, remove and sweep of FThreads in this class.
	 */
	TElCriticalSection FCS;
	int FPriority;
	/**
	 * Tokens created by this calculator and not yet released; it holds
	 * TElPublicKeyComputationToken objects, not threads.
	 */
	ArrayList FThreads;
	
	public TElPublicKeyAsyncCalculator()
	{
		super();
		FThreads = new ArrayList();
		FCS = new TElCriticalSection();
	}
	
	@Override
	public void Destroy()
	{
		// Tokens are freed first, while FThreads and FCS still exist, because killThreads locks
		// FCS and walks FThreads.
		killThreads();
		// freeAndNil works on an array slot, so each field is read back from the slot afterwards
		// to take whatever value it left there.
		Object[] tempObject = new Object[] { FThreads };
		SBUtils.freeAndNil(tempObject);
		FThreads = (ArrayList) tempObject[0];
		tempObject = new Object[] { FCS };
		SBUtils.freeAndNil(tempObject);
		FCS = (TElCriticalSection) tempObject[0];
		super.Destroy();
	}

	public final void addTokenToList(TElPublicKeyComputationToken token)
	{
		// Called from the token constructor, so every token joins the list as it is built.
		FCS.acquire();
		try
		{
			FThreads.add_2(token);
		}
		finally
		{
			FCS.release();
		}
	}

	public final TElPublicKeyComputationToken beginDSAGeneration(int bits)
	{
		TElPublicKeyComputationToken result = null;
		// Creating the token also creates its paused worker thread and adds the token to FThreads.
		result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttDSAGeneration, this);
		result.beginDSAGeneration(bits);
		// resume comes last so the bit count is already stored when the thread runs; the caller
		// keeps the token for endDSAGeneration.
		result.resume();
		return result;
	}

	public final TElPublicKeyComputationToken beginDSASigning(TLInt p, TLInt q, TLInt g)
	{
		TElPublicKeyComputationToken result = null;
		result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttDSASign, this);
		// p and q go into the token's shared numbers and g onto the thread object, all before
		// resume starts the work.
		result.beginDSASigning(p, q, g);
		result.resume();
		return result;
	}

	public final TElPublicKeyComputationToken beginElgamalEncryption(TLInt p, TLInt g, TLInt y)
	{
		TElPublicKeyComputationToken result = null;
		result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttElgamalEncrypt, this);
		result.beginElgamalEncryption(p, g, y);
		result.resume();
		return result;
	}

	public final TElPublicKeyComputationToken beginElgamalGeneration(int bits)
	{
		TElPublicKeyComputationToken result = null;
		result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttElgamalGeneration, this);
		result.beginElgamalGeneration(bits);
		result.resume();
		return result;
	}

	public final TElPublicKeyComputationToken beginElgamalSigning(TLInt p, TLInt g)
	{
		TElPublicKeyComputationToken result = null;
		result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttElgamalSign, this);
		result.beginElgamalSigning(p, g);
		result.resume();
		return result;
	}

	public final TElPublicKeyComputationToken beginPrimeGeneration(int bits)
	{
		TElPublicKeyComputationToken result = null;
		result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttPrimeGeneration, this);
		result.beginPrimeGeneration(bits);
		result.resume();
		return result;
	}

	public final TElPublicKeyComputationToken beginRSAGeneration(int bits)
	{
		TElPublicKeyComputationToken result = null;
		result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttRSAGeneration, this);
		result.beginRSAGeneration(bits);
		result.resume();
		return result;
	}

	public final void endDSAGeneration(
		TElPublicKeyComputationToken token,
		TLInt p,
		TLInt q,
		TLInt g,
		TLInt x,
		TLInt y)
	{
		// The type check comes before the wait, so a wrong token fails at once instead of
		// blocking.
		if (token.getTokenType() != TSBPublicKeyComputationTokenType.ttDSAGeneration)
		{
			throw new EElPublicKeyAsyncCalculatorError("Not a DSA generation token");
		}

		// FThread is volatile and is set to null by onThreadTerminate when the worker ends, so
		// this loop blocks the caller until then, checking every 50 ms, with no timeout.
		while (token.FThread != null)
		{
			SBThreading.sleep(50);
		}

		// FThreadFinished is copied from the thread's own finished flag at termination, so a
		// worker that ended without setting that flag leads to this exception.
		if (!token.FThreadFinished)
		{
			throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
		}

		// SBMath.lCopy takes the destination, wrapped in a one-slot array, first and the source
		// second, so each result goes from the token into the matching argument.
		SBMath.lCopy(new TLInt[] { p }, token.FDSAP);
		SBMath.lCopy(new TLInt[] { q }, token.FDSAQ);
		SBMath.lCopy(new TLInt[] { g }, token.FDSAG);
		SBMath.lCopy(new TLInt[] { y }, token.FDSAY);
		SBMath.lCopy(new TLInt[] { x }, token.FDSAX);
	}

	public final boolean endDSAGeneration(
		TElPublicKeyComputationToken token,
		byte[] publicKeyBlob,
		int offset,
		int[] publicKeyBlobLen)
	{
		boolean result = false;
		if (token.getTokenType() != TSBPublicKeyComputationTokenType.ttDSAGeneration)
		{
			throw new EElPublicKeyAsyncCalculatorError("Not a DSA generation token");
		}

		while (token.FThread != null)
		{
			SBThreading.sleep(50);
		}

		if (!token.FThreadFinished)
		{
			throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
		}

		// The caller passes its buffer capacity in publicKeyBlobLen[0]. If the blob fits, it is
		// copied to publicKeyBlob at offset and true is returned; otherwise nothing is copied and
		// the required length is reported. Example: a 300-byte blob with capacity 256 returns
		// false with 300, and a second call with 300 or more succeeds. A null blob counts as
		// length 0.
		byte[] keyBlob = token.FKeyBlob;
		int keyBlobLen = keyBlob != null ? keyBlob.length : 0;
		if (keyBlobLen <= publicKeyBlobLen[0])
		{
			publicKeyBlobLen[0] = keyBlobLen;
			SBBufferUtils.sbMove(keyBlob, 0, publicKeyBlob, offset, publicKeyBlobLen[0]);
			result = true;
		}
		else
		{
			publicKeyBlobLen[0] = keyBlobLen;
		}

		return result;
	}

	public final void endDSASigning(
		TElPublicKeyComputationToken token,
		TLInt hashNumerator,
		byte[] hash,
		int offset,
		int hashLen,
		TLInt r,
		TLInt s)
	{
		if (token.getTokenType() != TSBPublicKeyComputationTokenType.ttDSASign)
		{
			throw new EElPublicKeyAsyncCalculatorError("Not a DSA signing token");
		}

		while (token.FThread != null)
		{
			SBThreading.sleep(50);
		}

		if (!token.FThreadFinished)
		{
			throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
		}

		// Both scratch numbers exist before the try so the finally can destroy them whatever the
		// arithmetic does.
		TLInt HashReal;
		TLInt temp;
		{
			TLInt[] tempArray = new TLInt[1];
			SBMath.lCreate(tempArray);
			HashReal = tempArray[0];
		}
		{
			TLInt[] tempArray = new TLInt[1];
			SBMath.lCreate(tempArray);
			temp = tempArray[0];
		}
		try
		{
// s = (h + x*r) / k mod q
			TLInt[] tempArray = new TLInt[] { token.FDSAT1 };
			// hashNumerator times r serves as the x*r term of the formula above; the product goes
			// into FDSAT1, which is reused as scratch.
			SBMath.lMult(hashNumerator, token.FDSAR, tempArray);
			token.FDSAT1 = tempArray[0];
			tempArray = new TLInt[] { HashReal };
			// The bytes hash[offset, offset + hashLen) become the number h.
			SBMath.pointerToLInt(tempArray, hash, offset, hashLen);
			HashReal = tempArray[0];
			tempArray = new TLInt[] { temp };
			SBMath.lAdd(token.FDSAT1, HashReal, tempArray);
			temp = tempArray[0];
			tempArray = new TLInt[] { token.FDSAT1 };
			TLInt[] inverseArray = new TLInt[] { HashReal };
			// From k and q, the fourth output (put in HashReal, no longer needed as h) is used as
			// the inverse of k modulo q in the next multiply; the third output lands in FDSAT1,
			// which is overwritten right after.
			SBMath.lgcd(token.FDSAK, token.FDSAQ, tempArray, inverseArray);
			token.FDSAT1 = tempArray[0];
			HashReal = inverseArray[0];
			tempArray = new TLInt[] { token.FDSAT1 };
			SBMath.lMult(HashReal, temp, tempArray);
			token.FDSAT1 = tempArray[0];
			// The reduction modulo q writes the final value through a one-slot array wrapping s.
			SBMath.lModEx(token.FDSAT1, token.FDSAQ, new TLInt[] { s });

// the result is {r, s}
			SBMath.lCopy(new TLInt[] { r }, token.FDSAR);
		}
		finally
		{
			SBMath.lDestroy(new TLInt[] { HashReal });
			SBMath.lDestroy(new TLInt[] { temp });
		}
	}

	public final void endElgamalEncryption(
		TElPublicKeyComputationToken token, 
		TLInt tk, 
		TLInt A, 
		TLInt GK)
	{
		if (token.getTokenType() != TSBPublicKeyComputationTokenType.ttElgamalEncrypt)
		{
			throw new EElPublicKeyAsyncCalculatorError("Not an Elgamal encryption token");
		}

		while (token.FThread != null)
		{
			SBThreading.sleep(50);
		}

		if (!token.FThreadFinished)
		{
			throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
		}

		// A is filled from FElgA as the thread left it; the second result is (FElgT1 * tk) mod p,
		// written through an array wrapping GK.
		SBMath.lCopy(new TLInt[] { A }, token.FElgA);
		TLInt u;
		{
			TLInt[] temp = new TLInt[1];
			SBMath.lCreate(temp);
			u = temp[0];
		}

		try
		{
			TLInt[] temp = new TLInt[] { u };
			SBMath.lMult(token.FElgT1, tk, temp);
			u = temp[0];
			SBMath.lModEx(u, token.FElgP, new TLInt[] { GK });
		}
		finally
		{
			SBMath.lDestroy(new TLInt[] { u });
		}
	}

	public final void endElgamalGeneration(
		TElPublicKeyComputationToken token, 
		TLInt p, 
		TLInt g, 
		TLInt x, 
		TLInt y)
	{
		if (token.getTokenType() != TSBPublicKeyComputationTokenType.ttElgamalGeneration)
		{
			throw new EElPublicKeyAsyncCalculatorError("Not an Elgamal generation token");
		}

		while (token.FThread != null)
		{
			SBThreading.sleep(50);
		}

		if (!token.FThreadFinished)
		{
			throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
		}

		// The four results come from shared slots 1, 4, 5 and 6 of the token.
		SBMath.lCopy(new TLInt[] { p }, token.FElgP);
		SBMath.lCopy(new TLInt[] { g }, token.FElgT1);
		SBMath.lCopy(new TLInt[] { x }, token.FElgT2);
		SBMath.lCopy(new TLInt[] { y }, token.FElgT3);
	}

	public final void endElgamalSigning(TElPublicKeyComputationToken token, TLInt tk, TLInt ak, TLInt A, TLInt C)
	{
		if (token.getTokenType() != TSBPublicKeyComputationTokenType.ttElgamalSign)
		{
			throw new EElPublicKeyAsyncCalculatorError("Not an Elgamal signing token");
		}

		while (token.FThread != null)
		{
			SBThreading.sleep(50);
		}

		if (!token.FThreadFinished)
		{
			throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
		}

		TLInt grA;
		TLInt K;

		{
			TLInt[] temp = new TLInt[1];
			SBMath.lCreate(temp);
			grA = temp[0];
		}
		try
		{
			TLInt[] temp = new TLInt[] { grA };
			// FElgA * tk reduced modulo FElgT2 overwrites FElgT3, and FElgA is then handed to A.
			SBMath.lMult(token.FElgA, tk, temp);
			grA = temp[0];
			temp = new TLInt[] { token.FElgT3 };
			SBMath.lModEx(grA, token.FElgT2, temp);
			token.FElgT3 = temp[0];
			SBMath.lCopy(new TLInt[] { A }, token.FElgA);
			// lGreater is false when ak is at most FElgT3, and then FElgT2 is added first so that
			// the subtraction below cannot go negative. Example: ak = 3, FElgT3 = 5, FElgT2 = 11
			// gives 14 - 5 = 9, while ak = 8 gives plain 8 - 5 = 3.
			if (!SBMath.lGreater(ak, token.FElgT3))
			{
				temp = new TLInt[] { grA };
				SBMath.lAdd(ak, token.FElgT2, temp);
				grA = temp[0];
			}
			else
			{
				temp = new TLInt[] { grA };
				SBMath.lCopy(temp, ak);
				grA = temp[0];
			}

			temp = new TLInt[] { C };
			// The difference is multiplied by FElgKInv and reduced modulo FElgT2; the subtraction
			// writes through a wrapper around C, and the final reduction writes through a wrapper
			// around K.
			SBMath.lSub(grA, token.FElgT3, temp);
			K = temp[0];
			temp = new TLInt[] { grA };
			SBMath.lMult(K, token.FElgKInv, temp);
			grA = temp[0];
			SBMath.lModEx(grA, token.FElgT2, new TLInt[] { K });
		}
		finally
		{
			SBMath.lDestroy(new TLInt[] { grA });
		}
	}

	public final void endPrimeGeneration(TElPublicKeyComputationToken token, TLInt res)
	{
		if (token.getTokenType() != TSBPublicKeyComputationTokenType.ttPrimeGeneration)
		{
			throw new EElPublicKeyAsyncCalculatorError("Not a prime generation token");
		}

		while (token.FThread != null)
		{
			SBThreading.sleep(50);
		}

		if (!token.FThreadFinished)
		{
			throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
		}

		// The prime comes from shared slot 0.
		SBMath.lCopy(new TLInt[] { res }, token.FPrime);
	}

	public final void endRSAGeneration(
		TElPublicKeyComputationToken token, 
		TLInt m, 
		TLInt priv, 
		TLInt pub, 
		TLInt P1, 
		TLInt P2, 
		TLInt E1, 
		TLInt E2, 
		TLInt C)
	{
		if (token.getTokenType() != TSBPublicKeyComputationTokenType.ttRSAGeneration)
		{
			throw new EElPublicKeyAsyncCalculatorError("Not an RSA generation token");
		}

		while (token.FThread != null)
		{
			SBThreading.sleep(50);
		}

		if (!token.FThreadFinished)
		{
			throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
		}

		// The eight RSA values fill all eight shared numbers, slots 0 through 7 in argument order.
		SBMath.lCopy(new TLInt[] { m }, token.FRSAM);
		SBMath.lCopy(new TLInt[] { priv }, token.FRSAPrivExp);
		SBMath.lCopy(new TLInt[] { pub }, token.FRSAPubExp);
		SBMath.lCopy(new TLInt[] { P1 }, token.FRSAPrime1);
		SBMath.lCopy(new TLInt[] { P2 }, token.FRSAPrime2);
		SBMath.lCopy(new TLInt[] { E1 }, token.FRSAExp1);
		SBMath.lCopy(new TLInt[] { E2 }, token.FRSAExp2);
		SBMath.lCopy(new TLInt[] { C }, token.FRSACoeff);
	}

	public final boolean endRSAGeneration(TElPublicKeyComputationToken token, byte[] publicKeyBlob, int offset, int[] publicKeyBlobLen)
	{
		boolean result = false;
		if (token.getTokenType() != TSBPublicKeyComputationTokenType.ttRSAGeneration)
		{
			throw new EElPublicKeyAsyncCalculatorError("Not an RSA generation token");
		}

		while (token.FThread != null)
		{
			SBThreading.sleep(50);
		}

		if (!token.FThreadFinished)
		{
			throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
		}

		// Uses the same capacity rule as the DSA blob overload: false plus the required length
		// when the buffer is too small.
		byte[] keyBlob = token.FKeyBlob;
		int keyBlobLen = keyBlob != null ? keyBlob.length : 0;
		if (keyBlobLen <= publicKeyBlobLen[0])
		{
			publicKeyBlobLen[0] = keyBlobLen;
			SBBufferUtils.sbMove(keyBlob, 0, publicKeyBlob, offset, publicKeyBlobLen[0]);
			result = true;
		}
		else
		{
			publicKeyBlobLen[0] = keyBlobLen;
		}

		return result;
	}

	public final void killThreads()
	{
		FCS.acquire();
		try
		{
			// Free is called on each token while FCS is held, and only then is the list emptied.
			for (int i = 0; i <= FThreads.getCount() - 1; i++)
			{
				((TElPublicKeyComputationToken) FThreads.getItem(i)).Free();
			}

			FThreads.clear();
		}
		finally
		{
			FCS.release();
		}
	}

	public final void release(TElPublicKeyComputationToken token)
	{
		// An unfinished token has its thread told to terminate, and the caller waits until the
		// callback clears FThread; a finished token is only unregistered. Token Destroy calls this
		// after its thread is gone, so on that path only the removal runs.
		if (!token.getFinished())
		{
			token.FThread.terminate();
			token.jWait();
		}

		removeTokenFromList(token);
	}

	public final void removeTokenFromList(TElPublicKeyComputationToken token)
	{
		FCS.acquire();
		try
		{
			FThreads.remove(token);
		}
		finally
		{
			FCS.release();
		}
	}

	static 
	{
		// Runs the empty helper once when the class loads.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
