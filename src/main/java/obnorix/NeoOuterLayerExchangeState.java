package obnorix;

import java.security.MessageDigest;
import java.util.Random;

public class NeoOuterLayerExchangeState
{
	public NeoOuterLayerExchangeState(byte[] value, boolean random_first)
	{
		random = new java.security.SecureRandom();

		// copying value
		message = new byte[value.length];
		// The message is copied, so later changes to the caller's array do not change the digest.
		java.lang.System.arraycopy(value, 0, message, 0, message.length);
		// Without an external salt, 16 random bytes are drawn.
		salt = new byte[16];
		random.nextBytes(salt);

		randomFirst = random_first;
		updateDigest();
	}

	public NeoOuterLayerExchangeState(byte[] value, byte[] ext_salt, boolean random_first)
	{
		random = new java.security.SecureRandom();

		// copying value
		message = new byte[value.length];
		java.lang.System.arraycopy(value, 0, message, 0, message.length);
		// An external salt is copied whole and may have any length.
		salt = new byte[ext_salt.length];
		java.lang.System.arraycopy(ext_salt, 0, salt, 0, salt.length);

		randomFirst = random_first;
		updateDigest();
	}

	private void updateDigest()
	{
		byte[] input;
		// The digest input is the 32-byte salt hash and the message, in the order randomFirst
		// sets, then five marker bytes and four zero bytes. A 10-byte message gives 32 + 10 + 5 +
		// 4 = 51 bytes.
		if (randomFirst)
			input = NeoOuterLayerUtils.ConcatArrays(this.GetRandom(), message);
		else
			input = NeoOuterLayerUtils.ConcatArrays(message, this.GetRandom());

		byte[] vag = new byte[5];

		try
		{
			vag = new java.lang.String("SBJJV").getBytes("UTF-8");
		}
		catch (java.lang.Exception e)
		{
			// the marker stays five zero bytes
		}

		byte[] reserved;
		byte reservedByte = (byte) 0;
		reserved = new byte[4];
		reserved[0] = reservedByte;
		reserved[1] = reservedByte;
		reserved[2] = reservedByte;
		reserved[3] = reservedByte;

		byte[] data = NeoOuterLayerUtils.ConcatArrays(input, vag, reserved);

		digest = digestViaEndpoint(data);
	}

	private byte[] digestViaEndpoint(byte[] data)
	{
		byte[] digestedBytes = new byte[64];
		try
		{
			// NeoOuterLayerEndpoint.EatAndDigest(byte[]) is looked up reflectively
			java.lang.Class[] types = new java.lang.Class[1];
			types[0] = byte[].class;
			java.lang.reflect.Method method = NeoOuterLayerEndpoint.class.getDeclaredMethod("EatAndDigest", types);
			java.lang.Object[] params = new java.lang.Object[1];
			params[0] = data;
			// invoke is given a null target, so EatAndDigest has to be static. Any failure in the
			// lookup or the call returns a new 64-byte array instead of throwing.
			digestedBytes = (byte[])method.invoke(null, params);
		}
		catch (java.lang.Exception e)
		{
			digestedBytes = new byte[64];
		}

		return digestedBytes;
	}

	private byte[] hashSalt()
	{
		byte[] result = {};
		try
		{
			byte[] input;
			byte[] vag = new java.lang.String("SBJJV").getBytes();

			input = NeoOuterLayerUtils.ConcatArrays(salt, vag);
			MessageDigest sha256 = MessageDigest.getInstance("SHA-256");

			result = sha256.digest(input);
		}
		catch (java.lang.Exception e)
		{
			result = new byte[32];
		}

		return result;
	}

	// final stretching of digest (after both urandoms have been mixed in)
	private void stretchDigest(byte[] additional_entropy)
	{
		// Stretching runs only on a 64-byte digest; otherwise the digest keeps its current value.
		if ((digest == null) || (digest.length != 64))
		{
				// the digest is left as it is
				byte[] filler = new byte[64];
				random.nextBytes(filler);
				return;
		}

		// Each digest byte is added as an unsigned value (0 to 255) times 37. The most that can be
		// added is 64 * 255 * 37 = 603840, which keeps the sum below 2^31 and positive, so the
		// remainder is never negative.
		int sum = 0x31983297;
		for (int i = 0; i < digest.length; i++)
		{
			if (digest[i] < 0) sum = (256 + digest[i]) * 37 + sum;
			else sum = sum + (digest[i] * 37);
		}

		// stretching amount is between 16 and 185
		int stretch = (sum % 170) + 16;

		byte padding = (byte)0x70;

		// the feed is at least 512 bytes long
		int initial_feed_length = 512;
		// Longer entropy widens the feed. Shorter entropy is padded with 0x70 up to 512 bytes.
		if (additional_entropy != null)
			initial_feed_length = Math.max(additional_entropy.length, 512);

		// Pumping additional entropy to digest and generating the feed for use with stretching.
		byte[] totalBuf = new byte[initial_feed_length];
		NeoOuterLayerUtils.FillChar(totalBuf, 0, totalBuf.length, padding);
		if (additional_entropy != null)
			java.lang.System.arraycopy(additional_entropy, 0, totalBuf, 0, additional_entropy.length);

		for (int i = 0; i < stretch; i++)
		{
			// After the first round totalBuf holds whatever EatAndDigest returns, and that result
			// replaces the digest. The digest length after stretching therefore depends on the
			// endpoint.
			totalBuf = digestViaEndpoint(NeoOuterLayerUtils.ConcatArrays(totalBuf, digest));
		}

		digest = totalBuf;
	}

	private byte[] deriveKey(byte[] salt, byte[] stretcher, boolean increase)
	{
		if ((digest == null) || (digest.length != 64))
		{
			// invalid digest: return random bytes instead
			byte[] resultError = new byte[64];
			random.nextBytes(resultError);
			return resultError;
		}

		// Same scheme without the factor 37: at most 64 * 255 = 16320 is added, so the sum stays
		// positive. The increase flag picks both the seed and the padding, so the begin and end
		// derivations always differ.
		int sum;
		if (increase) sum = 0x01234567; else sum = 0x67452301;
		for (int i = 0; i < digest.length; i++)
		{
			if (digest[i] < 0) sum = (256 + digest[i]) + sum;
			else sum = sum + (digest[i]);
		}

		// stretching amount is between 12 and 269
		int stretchAmount = (sum % 258) + 12;

		byte padding;
		if (increase) padding = (byte)0x41; else padding = (byte)0x99;

		// Stretches are done with additional 512 bytes of feed.
		byte[] totalBlock = new byte[512];
		NeoOuterLayerUtils.FillChar(totalBlock, 0,  totalBlock.length, padding);

		// Initially copying salt to total buffer.
		java.lang.System.arraycopy(salt, 0, totalBlock, 0, Math.min(salt.length, 512));

		for (int i = 0; i < stretchAmount; i++)
		{
			// Each round hashes the previous output, the current digest and the stretcher
			// together.
			totalBlock = digestViaEndpoint(NeoOuterLayerUtils.ConcatArrays(totalBlock, digest, stretcher));
		}

		// Stretched final.
		return totalBlock;
	}

	// private fields
	private Random random;

	private byte[] message;
	private byte[] salt;
	private byte[] digest;

	// when true, the salt hash precedes the message in the digest input
	private boolean randomFirst;

	// export API

	// returns the SHA-256 hash of the salt and the marker bytes (32 bytes)
	public byte[] GetRandom()
	{
		// Recomputed from the salt on every call, so equal salts give equal values.
		byte[] random = hashSalt();
		return random;
	}

	public byte[] GetRandomSalt()
	{
		// Returns the internal array itself; changing it changes later GetRandom results.
		return salt;
	}

	public byte[] BeginExchange(byte[] salt, byte[] random)
	{
		// The key is derived from the current digest before stretchDigest folds it back in. Each
		// exchange therefore changes the digest that later calls use.
		byte[] result = deriveKey(salt, random, true);
		stretchDigest(result);
		return result;
	}

	public byte[] EndExchange(byte[] salt, byte[] random, byte[] foreignRandom)
	{
		// The local random comes before the foreign one; swapping them gives a different key.
		byte[] result = deriveKey(salt, NeoOuterLayerUtils.ConcatArrays(random, foreignRandom), false);
		stretchDigest(result);
		return result;
	}

}
