/*
 * Carries one asynchronous public-key computation between TElPublicKeyAsyncCalculator and its
 * worker thread. The constructor creates a free-on-terminate TElPublicKeyComputationThread,
 * records the type and owner, registers with the owner, and allocates eight numbers that the
 * per-algorithm fields alias. The begin methods store inputs in those numbers or on the thread
 * object before the owner resumes it. When the thread ends it calls onThreadTerminate, which
 * records whether it finished and clears FThread, the signal every wait loop polls. Destroy stops
 * the thread, waits for that signal, unregisters through the owner and destroys the eight numbers.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElPublicKeyComputationToken extends DestructibleObject
{
	TSBPublicKeyComputationTokenType FTokenType;
	/**
	 * Volatile because the worker clears it through onThreadTerminate while other threads poll it;
	 * null means no computation is running.
	 */
	volatile TElThread FThread;
	TElPublicKeyAsyncCalculator FOwner;
	TLInt[] FLIntArray = new TLInt[8];
	DestructibleObject FData;
	boolean FThreadFinished;
	byte[] FKeyBlob;
	TLInt FElgA;
	TLInt FElgP;
	TLInt FElgT1;
	TLInt FElgT2;
	TLInt FElgT3;
	TLInt FElgKInv;
	TLInt FPrime;
	TLInt FRSAM;
	TLInt FRSAPrivExp;
	TLInt FRSAPubExp;
	TLInt FRSAPrime1;
	TLInt FRSAPrime2;
	TLInt FRSAExp1;
	TLInt FRSAExp2;
	TLInt FRSACoeff;
	TLInt FDSAP;
	TLInt FDSAQ;
	TLInt FDSAG;
	TLInt FDSAY;
	TLInt FDSAX;
	TLInt FDSAT1;
	TLInt FDSAR;
	TLInt FDSAK;
	
	@Override
	public void Destroy()
	{
		if (FThread != null)
		{
			// After stop, the thread still has to call onThreadTerminate; the 100 ms poll waits
			// for that, so release below only removes the token from the owner's list.
			stop();
			while (FThread != null)
			{
				SBThreading.sleep(100);
			}
		}

		FOwner.release(this);
		int i;
		i = -1;
		do
		{
			i++;
			// Runs for i from 0 to 7, destroying each of the eight numbers made in the
			// constructor.
			TLInt[] temp = new TLInt[] { FLIntArray[i] };
			SBMath.lDestroy(temp);
			FLIntArray[i] = temp[0];
		}
		while (!(i >= 7));

		FOwner = null;
		super.Destroy();
	}

	public final void beginDSAGeneration(int bits)
	{
		((TElPublicKeyComputationThread)FThread).FBits = bits;
	}

	public final void beginDSASigning(TLInt p, TLInt q, TLInt g)
	{
		TLInt[] temp = new TLInt[] { FDSAP };
		SBMath.lCopy(temp, p);
		FDSAP = temp[0];
		temp = new TLInt[] { FDSAQ };
		SBMath.lCopy(temp, q);
		FDSAQ = temp[0];
		SBMath.lCopy2(((TElPublicKeyComputationThread)FThread).FElgG, g);
	}

	public final void beginElgamalEncryption(TLInt p, TLInt g, TLInt y)
	{
		TLInt[] temp = new TLInt[] {FElgP };
		SBMath.lCopy(temp, p);
		FElgP = temp[0];
		SBMath.lCopy2(((TElPublicKeyComputationThread)FThread).FElgG, g);
		SBMath.lCopy2(((TElPublicKeyComputationThread)FThread).FElgY, y);
	}

	public final void beginElgamalGeneration(int bits)
	{
		((TElPublicKeyComputationThread)FThread).FBits = bits;
	}

	public final void beginElgamalSigning(TLInt p, TLInt g)
	{
		TLInt[] temp = new TLInt[] { FElgP };
		SBMath.lCopy(temp, p);
		FElgP = temp[0];
		SBMath.lCopy2(((TElPublicKeyComputationThread)FThread).FElgG, g);
	}

	public final void beginPrimeGeneration(int bits)
	{
		((TElPublicKeyComputationThread)FThread).FBits = bits;
	}

	public final void beginRSAGeneration(int bits)
	{
		((TElPublicKeyComputationThread)FThread).FBits = bits;
	}

	public final void cancel() throws InterruptedException 
	{
		// A local copy keeps the null check and the call on the same object even if the worker
		// clears FThread in between.
		TElThread thread = FThread;
		if (thread != null)
		{
			thread.terminate();
			jWait();
		}
	}

	public final boolean getFinished()
	{
		return FThread == null;
	}

	public final void jWait()
	{
		while (FThread != null)
		{
			SBThreading.sleep(50);
		}
	}

	public final void resume()
	{
		TElThread thread = FThread;
		if (thread != null)
		{
			thread.resume();
		}
	}

	public final void stop()
	{
		TElThread thread = FThread;
		if (thread != null)
		{
			thread.terminate();
		}
	}

	public DestructibleObject getData() { return FData; }
	
	public void setData(DestructibleObject data) { FData = data; }
	
	/**
	 * Оповещение от объекта-потока о завершении вычисления
	 */
	public final void onThreadTerminate(DestructibleObject Sender)
	{
		// The flag is written before the volatile FThread is cleared, so a poller that sees null
		// also sees the right flag.
		FThreadFinished = ((TElPublicKeyComputationThread)Sender).FFinished;
		FThread = null;
	}

	public TElPublicKeyComputationToken()
	{
		
	}
	
	public TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType TokenType, TElPublicKeyAsyncCalculator Owner)
	{
		super();
		FThread = new TElPublicKeyComputationThread(this);
		FThread.setFreeOnTerminate(true);
		FTokenType = TokenType;
		FOwner = Owner;
		Owner.addTokenToList(this);

		int i;
		i = -1;
		do
		{
			i++;
			TLInt[] temp = new TLInt[1];
			SBMath.lCreate(temp);
			FLIntArray[i] = temp[0];
		}
		while (!(i >= 7));

		// the fields of the different algorithms share the same eight numbers
		FElgA = FLIntArray[0];
		// Example: slot 7 is FElgKInv, FRSACoeff and FDSAK at once, which works because a token
		// serves only one type.
		FElgP = FLIntArray[1];
		FElgT1 = FLIntArray[4];
		FElgT2 = FLIntArray[5];
		FElgT3 = FLIntArray[6];
		FElgKInv = FLIntArray[7];
		FPrime = FLIntArray[0];
		FRSAM = FLIntArray[0];
		FRSAPrivExp = FLIntArray[1];
		FRSAPubExp = FLIntArray[2];
		FRSAPrime1 = FLIntArray[3];
		FRSAPrime2 = FLIntArray[4];
		FRSAExp1 = FLIntArray[5];
		FRSAExp2 = FLIntArray[6];
		FRSACoeff = FLIntArray[7];
		FDSAP = FLIntArray[0];
		FDSAQ = FLIntArray[1];
		FDSAG = FLIntArray[2];
		FDSAY = FLIntArray[3];
		FDSAX = FLIntArray[4];
		FDSAT1 = FLIntArray[5];
		FDSAR = FLIntArray[6];
		FDSAK = FLIntArray[7];
	}

	public TSBPublicKeyComputationTokenType getTokenType()
	{
		return FTokenType;
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
