/*
 * Produces random bytes from up to three sources: an RC4-style byte permutation, a Fortuna
 * generator and the platform SecureRandom. Global flags in SBRandom decide which sources generate
 * uses, and the system output is XORed over the internal output when both are on. The constructors
 * build the 256-byte permutation and the Fortuna object and key both through randomize. seed and
 * seedSystem mix more material into both internal generators, and Destroy releases the state.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.security.SecureRandom;

public class TElRandom extends DestructibleObject
{
	/**
	 * The permutation of 256 byte values and its two walking indices. randomize and seed key it,
	 * and the old-generator path of generate advances it.
	 */
	byte [] rc4State;
	int rc4Index, rc4Sum;

	/**
	 * Created lazily, and left null at construction while system randomness is switched off.
	 */
	SecureRandom FProv;

	TSBBaseObject FFortuna;

	public TElRandom()
	{
		if (!SBRandom.G_UseSystemRandom)
			FProv = null;
		else
			optionallyInitSystemRandom();
		init();
	}

	/**
	 * Keys from the 8 little-endian bytes of seed, so equal seeds give the same RC4 permutation.
	 */
	public TElRandom(long seed)
	{
		if (!SBRandom.G_UseSystemRandom)
			FProv = null;
		else
			optionallyInitSystemRandom();
		init(seed);
	}
	
	@Override
	public void Destroy()
	{
		// Released through a one-element holder whose slot is read back afterwards.
		byte[][] stateHolder = new byte[1][];
		ArrayHelper.initArray(stateHolder, 0);
		stateHolder[0] = rc4State;
		SBUtils.releaseArray(stateHolder);
		rc4State = stateHolder[0];
		Object[] fortunaHolder = {FFortuna};
		SBUtils.freeAndNil(fortunaHolder);
		FFortuna = (TSBBaseObject)fortunaHolder[0];
		FProv = null;
		super.Destroy();
	}

	/**
	 * buf is a one-element holder, and length fresh bytes land in buf[0] starting at offset.
	 * Returns false, leaving buf untouched, only when no provider exists after lazy creation.
	 */
	public final boolean generateSystemRndSeq(byte[][] buf, int offset, int length)
	{
		boolean result = false;
		byte[] buffer = new byte[0];

		optionallyInitSystemRandom();

		if (FProv != null)
		{
			buffer = (byte[])ArrayHelper.setLength(buffer, new byte[length], false, true);
			FProv.nextBytes(buffer);
			SBBufferUtils.sbMove(buffer, 0, buf[0], offset, length);
			result = true;
		}

		return result;
	}

	public final void optionallyInitSystemRandom()
	{
		if (FProv == null)
			FProv = new SecureRandom();
	}

	public final void randomize(byte [] seed)
	{
		byte [] sam = new byte[256];
		// Seeds under 64 bytes, null included, go through reseed() then seed(seed). Longer ones go
		// to reseed(seed). The 8-byte key from init(long) takes the first branch.
		if ((seed == null) || (seed.length < 64))
		{
			((TElFortunaRandom)FFortuna).reseed();
			((TElFortunaRandom)FFortuna).seed(seed);
		}
		else
			((TElFortunaRandom)FFortuna).reseed(seed);

		// Unlike seed, this resets the permutation to identity first, so the RC4 result depends on
		// the seed alone.
		for (int i = 0; i < 256; i++)
			rc4State[i] = (byte)(i & 0xFF);

		// each seed byte is used four times, shifted right by 0..3 bits
		int seedIndex = 0;
		int shift = 0;
		for (int i = 0; i < 256; i++)
		{
	   		// For a seed byte 0xF0 the four entries are 0xF0, 0x78, 0x3C and 0x1E.
	   		sam[i] = (byte)(((seed[seedIndex] & 0xFF) >>> shift) & 0xFF);
	   		shift++;
	   		if (shift > 3)
	   		{
	      		seedIndex = (seedIndex + 1) & 0xFFFF;
	      		shift = 0;
	   		}
	   		// Wraps to the start of the seed. An 8-byte seed fills 32 entries and then repeats
	   		// eight times across the 256.
	   		if (seed.length <= seedIndex)
	      		seedIndex = 0;
		}
		
		// Key schedule: a walks 0..255, rc4Sum accumulates state and sam bytes mod 256, and
		// state[a] is swapped with state[rc4Sum].
		int a = -1;
      	rc4Sum = 0;
		do
		{
			a++;
			int tmp = rc4State[a] & 0xFF;
			rc4Sum = (rc4Sum + tmp + (sam[a] & 0xFF)) % 256;
			rc4State[a] = (byte)(rc4State[rc4Sum] & 0xFF);
			rc4State[rc4Sum] = (byte)tmp;
		} while (!(a >= 255));

      	// Resets both indices so output starts at the beginning of the keystream.
      	rc4Sum = 0;
      	rc4Index = 0;
   	}

	/**
	 * Runs only while system random is enabled; 64 fresh bytes pass through seed, so both internal
	 * generators absorb them.
	 */
	public final void seedSystem()
	{
		byte[] buffer = new byte[0];

		if (SBRandom.G_UseSystemRandom)
		{
			optionallyInitSystemRandom();
			buffer = (byte[])ArrayHelper.setLength(buffer, new byte[64], false, true);
			if (FProv != null)
				FProv.nextBytes(buffer);
			seed(buffer);
		}
	}

	public final void generate(byte[] key, int length)
	{
		byte[] buffBa = new byte[0];
		boolean used = false;

		// The internal source writes key[0..length-1] first, and system bytes are then XORed over
		// them or used alone.
		if (SBRandom.G_UseInternalRandom)
		{
			if (SBRandom.G_UseOldRandom)
			{
				int j = 0;
				for (int i = length; i > 0; i--)
				{
		    		int tmp;
		    		// One RC4 output step: advance the index, add the state byte to the sum, swap,
		    		// and emit state[state[i] + state[j]].
		    		rc4Index = (rc4Index + 1) % 256;
		    		rc4Sum = (rc4Sum + (rc4State[rc4Index] & 0xFF)) & 0xFF;
		    		tmp = rc4State[rc4Index] & 0xFF;
		    		rc4State[rc4Index] = (byte)(rc4State[rc4Sum] & 0xFF);
		    		rc4State[rc4Sum] = (byte)tmp;
		    		key[j] = (byte)(rc4State[((rc4State[rc4Index] & 0xFF) + (rc4State[rc4Sum] & 0xFF)) & 0xFF] & 0xFF);
					j++;
		 		}	
			}
			else
			{
				// The Fortuna output is copied into key and the temporary array is then released.
				buffBa = ((TElFortunaRandom)FFortuna).generate(length);
				SBBufferUtils.sbMove(buffBa, 0, key, 0, length);
				byte[][] released = new byte[1][];
				ArrayHelper.initArray(released, 0);
				released[0] = buffBa;
				SBUtils.releaseArray(released);
				buffBa = released[0];
			}				
			used = true;
		}

		if (SBRandom.G_UseSystemRandom)
		{
    		optionallyInitSystemRandom();
			byte[] buffSa = new byte[length];
			// Yields a system buffer of exactly length bytes.
			buffSa = (byte[])ArrayHelper.setLength(buffBa, buffSa, false, true);
			byte[][] systemHolder = new byte[1][];
			ArrayHelper.initArray(systemHolder, 0);
			systemHolder[0] = buffSa;
			boolean generatedOK = generateSystemRndSeq(systemHolder, 0, buffSa != null ? buffSa.length : 0);
			buffSa = systemHolder[0];
			// If the system call fails after the internal source ran, key keeps the internal
			// output. The exception is thrown only when neither source produced bytes.
			if (generatedOK)
			{
				if (SBRandom.G_UseInternalRandom)
				{
					for (int i = 0; i < length; i++)
						key[i] = (byte)((key[i] & 0xFF ^ (buffSa[i] & 0xFF)) & 0xFF);
				}
				else
				{
					for (int i = 0; i < length; i++)
						key[i] = (byte)(buffSa[i] & 0xFF);
				}
			}
			else if (!used)
				throw new EElNotImplementedError("Both the internal and system random generators are not available. Please adjust the randomizer configuration so at least one of the engines is enabled.");
		}
		else if (!used)
			throw new EElNotImplementedError("Both the internal and system random generators are not available. Please adjust the randomizer configuration so at least one of the engines is enabled.");
	}

	public final byte [] generate(int length)
	{
		byte [] key = SBBufferUtils.newByteArray(length);

		generate(key, length);

		return key;
	}

	/**
	 * Goes through a temporary array because the core overload always writes from index 0.
	 */
	public final void generate(byte[] key, int offset, int length)
	{
		byte[] tmp = SBBufferUtils.newByteArray(length);		

		generate(tmp, length);

		SBBufferUtils.sbMove(tmp, 0, key, offset, length);

		byte[][] released = new byte[1][];
		ArrayHelper.initArray(released, 0);
		released[0] = tmp;
		SBUtils.releaseArray(released);
	}

	public void init()
	{
		rc4State = (byte[])ArrayHelper.setLength(rc4State, new byte[256], false, true);
		FFortuna = new TElFortunaRandom();
		byte [] key = ((TElFortunaRandom)FFortuna).getDefaultSeed();
		randomize(key);
	}

	public void init(long seed)
	{
		rc4State = (byte[])ArrayHelper.setLength(rc4State, new byte[256], false, true);
		FFortuna = new TElFortunaRandom();
		byte [] key = SBBufferUtils.getByteArrayFromInt64LE(seed);
		randomize(key);
	}
		
	public final void seed(byte[] seed, int offset, int length)
	{
		// A zero length returns with no change. Fortuna gets a copy of the slice, and the
		// permutation is re-keyed from its current order without a reset, so earlier seeding still
		// counts.
		byte[] sam = new byte[256];		

		if (length == 0)
			return;

		byte[] buffer = SBBufferUtils.newByteArray(length);
		SBBufferUtils.sbMove(seed, offset, buffer, 0, length);
		((TElFortunaRandom)FFortuna).seed(buffer);
		byte[][] released = new byte[1][];
		ArrayHelper.initArray(released, 0);
		released[0] = buffer;
		SBUtils.releaseArray(released);

		// each seed byte is used four times, shifted right by 0..3 bits
		int j = 0;
		int shift = 0;
		for (int i = 0; i < 256; i++)
		{
	   		sam[i] = (byte)((((seed[offset + j] & 0xFF) >>> shift) & 0xFF));
	   		shift++;
	   		if (shift > 3)
	   		{
	      		j = (j + 1) & 0xFFFF;
	      		shift = 0;
	   		}
			// Wraps within the slice, so bytes outside offset..offset+length are never read.
			if (j >= length)
				j = 0;
		}

		int a = -1;
      	rc4Sum = 0;
      	do
      	{
			a++;
			int tmp = rc4State[a] & 0xFF;
			rc4Sum = (rc4Sum + tmp + (sam[a] & 0xFF)) % 256;
			rc4State[a] = (byte)(rc4State[rc4Sum] & 0xFF);
			rc4State[rc4Sum] = (byte)tmp;

		} while (!(a >= 255));

      	rc4Sum = 0;
      	rc4Index = 0;
   	}

   	public final void seed(byte [] key)
   	{
   		seed(key, 0, key != null ? key.length : 0);
   	}

   	public static void fpc_init_typed_consts_helper()
   	{
	
	}

	static
	{
	fpc_init_typed_consts_helper();
	};
}
