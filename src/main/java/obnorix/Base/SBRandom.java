/*
 * Process-wide random source built on one shared TElRandom. Each generate, randomize and seed
 * entry point first calls sbRndInitOnDemand, then works on the generator under the write lock of
 * FRndCriticalSection, so concurrent callers run one at a time. Creating and destroying the
 * generator use the library's global lock instead. Bounded integers, TLInt values and strings are
 * all built on sbRndGenerate. The string seed hashes caller data together with clock readings
 * through SHA-256, and every seed call ends with seedSystem.
 */
package obnorix.Base;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.crypto.support.ArrayHelper;

public final class SBRandom 
{
/**
 * Fed to the generator by sbRndInit right after the generator is created.
 */
static byte[] rndInitSeed =new byte[14];
static TElRandom FGlobalRandom;
/**
 * Only its write lock is ever taken, so it acts as a plain mutex around FGlobalRandom.
 */
static ReentrantReadWriteLock FRndCriticalSection;
public static boolean G_UseSystemRandom = true;
/** The library's own generator (Fortuna, or the old RC4 one) is used, mixed with the system's when both are on. */
public static boolean G_UseInternalRandom = true;
public static boolean G_UseOldRandom = false;
/** Pool i of the Fortuna generator takes part in a reseed when the reseed count is a multiple of FortunaPowers[i] = 2^i. */
static final int[] FortunaPowers = new int[32];
final static String SB_ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

static {
ArrayHelper.b(14,"",rndInitSeed);
FGlobalRandom = new TElRandom();
FRndCriticalSection = new ReentrantReadWriteLock();
for (int i = 0; i < 32; i++) FortunaPowers[i] = 1 << i;
}

/** Writes the four words at offset, each least significant byte first (the block cipher's layout). */
static final void writeUInts(int w0, int w1, int w2, int w3, byte[] buffer, int offset)
{
SBBufferUtils.writeDWordToByteArrayLE(w0, buffer, offset);
SBBufferUtils.writeDWordToByteArrayLE(w1, buffer, offset + 4);
SBBufferUtils.writeDWordToByteArrayLE(w2, buffer, offset + 8);
SBBufferUtils.writeDWordToByteArrayLE(w3, buffer, offset + 12);
}

/** a / b rounded up. */
static final int divAndCeil(int a, int b)
{
return (a + b - 1) / b;
}

public static final void sbRndCreate()
{
	// Under the global lock, any existing generator is destroyed and unregistered before the
	// replacement generator and lock are registered.
	SBUtils.acquireGlobalLock();
	try
	{
	if (FGlobalRandom != null)
		SBRandom.sbRndDestroy();
	SBUtils.registerGlobalObject(FGlobalRandom = new TElRandom());
	SBUtils.registerGlobalObject(FRndCriticalSection = new ReentrantReadWriteLock());
	}
	finally { SBUtils.releaseGlobalLock(); }
}

public static final void sbRndDestroy()
{
	SBUtils.acquireGlobalLock();
	try
	{
	SBUtils.unregisterGlobalObject(FRndCriticalSection);
	// freeAndNil gets a one-element array so it can replace the reference; each field is then read
	// back from that slot.
	Object[] lockHolder = new Object[]{FRndCriticalSection};
	SBUtils.freeAndNil(lockHolder);
	FRndCriticalSection = (ReentrantReadWriteLock) lockHolder[0];
	SBUtils.unregisterGlobalObject(FGlobalRandom);
	Object[] randomHolder = new Object[]{FGlobalRandom};
	SBUtils.freeAndNil(randomHolder);
	FGlobalRandom = (TElRandom) randomHolder[0];
	}
	finally { SBUtils.releaseGlobalLock(); }
}

public static final int sbRndGenerate(int minimum)
{
int result;
int current;
final int sizeOfArr = (int)(4);
byte [] rnd = (byte[]) ArrayHelper.a(new byte[0],new byte[sizeOfArr],false,true);
SBRandom.sbRndGenerate(rnd, sizeOfArr);
current = SBUtils.getUInt32(rnd,0);
// With a nonzero bound, both values are read as unsigned and the random value is reduced modulo
// the bound. Minimum 256 yields 0 to 255, while minimum 0 returns all 32 bits.
if (minimum != 0)
	current = (int) ((current & 0xffffffffL) % (minimum & 0xffffffffL));
result = (int) (current);
return result;
} //fn sbRndGenerate

public static final void sbRndGenerate(byte[] buffer, int size)
{
	SBRandom.sbRndInitOnDemand();
	SBRandom.FRndCriticalSection.writeLock().lock();
	try
	{
	FGlobalRandom.generate(buffer, size);
	}
	finally { SBRandom.FRndCriticalSection.writeLock().unlock(); }
}

public static final void sbRndGenerate(byte[] buffer, int offset, int count)
{
	SBRandom.sbRndInitOnDemand();
	SBRandom.FRndCriticalSection.writeLock().lock();
	try
	{
	FGlobalRandom.generate(buffer,offset,count);
	}
	finally { SBRandom.FRndCriticalSection.writeLock().unlock(); }
}

public final static void sbRndGenerateLInt(TLInt n, int bits)
{
	try
	{
	int i, j, rem;
	// Length is 1 + bits/4 digits. Each digit below the top gets four random bytes, least
	// significant first, and the top digit gets bits % 4 bytes. Example: bits = 10 gives Length 3,
	// digits 0 and 1 full, and rem 2, so digit 2 holds two bytes. With bits = 8, rem is 0 and the
	// empty top digit is dropped, leaving Length 2.
	n.Length = (int)(1 + (bits >>> 2));
	// Lengths over 768 are rejected; this exception, like any other, leaves through rethrow
	// unchanged.
	if (n.Length > 768) {
		throw new EElMathException("Number too large");
	}
	i = (int)(0);
	if ((int)((n.Length - 1))>=1)do {
		i++;
		n.Digits[i - 1] = (int)(0);
		n.Digits[i - 1] = (int)(n.Digits[i - 1] & 0xffffffffL | (SBRandom.sbRndGenerate(256) & 0xffffffffL));
		n.Digits[i - 1] = (int)(n.Digits[i - 1] & 0xffffffffL | (SBRandom.sbRndGenerate(256) & 0xffffffffL) << 8);
		n.Digits[i - 1] = (int)(n.Digits[i - 1] & 0xffffffffL | (SBRandom.sbRndGenerate(256) & 0xffffffffL) << 16);
		n.Digits[i - 1] = (int)(n.Digits[i - 1] & 0xffffffffL | (SBRandom.sbRndGenerate(256) & 0xffffffffL) << 24);
	} while ((int)((n.Length - 1))>i);
	n.Digits[n.Length - 1] = (int)(0);
	rem = (int)(bits % 4);
	j = 0;
	if ((int)(rem)>=1)do {
		j++;
		n.Digits[n.Length - 1] = (int)(n.Digits[n.Length - 1] & 0xffffffffL | (SBRandom.sbRndGenerate(256) & 0xffffffffL) << (j - 1 << 3));
	} while ((int)(rem)>j);
	if (rem == 0)
		n.Length = (int)(n.Length - 1);
	}
	catch (Throwable e) { throw rethrow(e); }
} //fn sbRndGenerateLInt

public static final void sbRndInit()
{
	// sbRndCreate stores the generator before seeding, so the seed calls' own sbRndInitOnDemand
	// finds it and does not recurse.
	SBRandom.sbRndCreate();
	SBRandom.sbRndSeed(SBRandom.rndInitSeed);
	SBRandom.sbRndSeedTime();
}
public static final void sbRndInitOnDemand()
{
	// Double-checked: the unlocked test keeps the usual path cheap, and the retest under the
	// global lock keeps two threads that both saw null from initializing twice.
	if (FGlobalRandom == null)
	{
		SBUtils.acquireGlobalLock();
		try
		{
		if (FGlobalRandom == null)
			SBRandom.sbRndInit();
		}
		finally { SBUtils.releaseGlobalLock(); }
	}
}

public static final void sbRndRandomize(byte[] buffer)
{
	SBRandom.sbRndInitOnDemand();
	SBRandom.FRndCriticalSection.writeLock().lock();
	try
	{
	FGlobalRandom.randomize(buffer);
	}
	finally { SBRandom.FRndCriticalSection.writeLock().unlock(); }
} //fn sbRndRandomize



public static final void sbRndSeed(String userData)
{
byte [] aSeed;
byte [] aDWord;
byte[] aHash;
byte [] iv;
byte[] Data3;
int aTime, i;
long aTimeMS;
TMessageDigest256 digest = new TMessageDigest256();
TSHA256Context context;
context=new TSHA256Context();

SBRandom.sbRndInitOnDemand();
iv = (byte[]) ArrayHelper.a(new byte[0],new byte[(int)(2)],false,true);
aHash = (byte[]) ArrayHelper.a(new byte[0],new byte[(int)(20)],false,true);

SBRandom.FRndCriticalSection.writeLock().lock();
try
{
SBUtils.fillChar(aHash,20,(byte)77,0);
Data3= SBStrUtils.strToUTF8(userData);
i = -1;
// Runs sixteen rounds, i from 0 to 15. Each round hashes the first 20 bytes of the previous
// digest, then 1024 repetitions of the tick count, the millisecond clock, a two-byte mix of the
// tick count and the UTF-8 user data. Each round's 32-byte digest is fed to the generator.
do {
i = (int)(i + 1);
aTime = (int)(SBUtils.getTickCount());
aTimeMS = (long)(System.currentTimeMillis());
// iv[0] is tick byte 0 xor byte 3, and iv[1] is byte 1 xor byte 2; for tick 0x01020304 that gives
// 0x05 and 0x01.
iv[0] = (byte)((aTime ^ (aTime >>> 24)) & 0xff);
iv[1] = (byte)((aTime >>> 8 & 0xff ^ aTime >>> 16) & 0xff);
SBSHA2.initializeSHA256(context);
SBSHA2.hashSHA256(context,aHash,0,(int)(20));
aDWord = SBUtils.getByteArrayFromDWordLE(aTime);
aSeed = SBUtils.getByteArrayFromInt64LE(aTimeMS);
for (int j = 0; j <=  (int)(1023); ++j) {
SBSHA2.hashSHA256(context,aDWord,0,(int)(4));
SBSHA2.hashSHA256(context,aSeed,0,(int)(8));
SBSHA2.hashSHA256(context,iv,0,(int)(2));
SBSHA2.hashSHA256(context,Data3,0,Data3 != null ? Data3.length : 0);
}
SBSHA2.finalizeSHA256(context).fpcDeepCopy(digest);
aHash = SBUtils.digestToByteArray256(digest);
SBRandom.FGlobalRandom.seed(aHash,0,aHash != null ? aHash.length : 0);
}
while (i < 15);

// Runs once, after all sixteen rounds, while the lock is still held.
SBRandom.FGlobalRandom.seedSystem();
}
finally { SBRandom.FRndCriticalSection.writeLock().unlock(); }
} //fn sbRndSeed

public static final void sbRndSeed(byte[] seed)
{
int seedLength;
seedLength = (int)(seed != null ? seed.length : 0);
SBRandom.sbRndSeed(seed,0,seedLength);
} //fn sbRndSeed

public static final void sbRndSeed(byte[] seed, int offset, final int count)
{
int inputLen;
SBRandom.sbRndInitOnDemand();
SBRandom.FRndCriticalSection.writeLock().lock();
try
{
inputLen = count;
// A zero or negative count skips the caller's data but seedSystem still runs, so a null seed array
// results only in system seeding.
if (inputLen > 0) {
	SBRandom.FGlobalRandom.seed(seed,offset,inputLen);
}

SBRandom.FGlobalRandom.seedSystem();
}
finally { SBRandom.FRndCriticalSection.writeLock().unlock(); }
} //fn sbRndSeed

public static final void sbRndSeedTime()
{
	SBRandom.sbRndInitOnDemand();
	SBRandom.sbRndSeed(SBUtils.getByteArrayFromInt64LE(System.currentTimeMillis()));
}
public static final String sbRndString(int len)
{
return SBRandom.sbRndString(len, SBRandom.SB_ALPHABET);
}
public static final String sbRndString(int len, String alphabet)
{
byte[] bytes = (byte[]) ArrayHelper.a(new byte[0],new byte[(int)(len)],false,true);
SBRandom.sbRndGenerate(bytes,0,len);
int alphabetLen = alphabet == null ? 0 : alphabet.length();
StringBuilder sb = new StringBuilder();
int i = (int)(-1);
if ((int)((len - 1))>=0)do {
	i = (int)(i + 1);
	// Each random byte becomes an index through (byte & 0xff) % alphabet length; the +1 and -1
	// cancel. With the default alphabet, a byte of 200 gives 200 % 62 = 14, the letter 'o'. A len
	// of 0 returns an empty string.
	sb.append(alphabet.charAt((int)((int)((((bytes[i] & 0xff) & 0xff) % alphabetLen + 1) - 1 ))));
} while ((int)((len - 1))>i);
return sb.toString();
}

public static final int sbRndTimeSeed()
{
int result;
result = (int) SBUtils.getTickCount();
return result;
} //fn sbRndTimeSeed

// Rethrows any throwable, checked or not, without declaring it.
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
{
throw (T) thrown;
}

}
