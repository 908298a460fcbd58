/*
 * Produces pseudorandom bytes by encrypting a 128-bit counter with AES-256 under a 32-byte key.
 * Entropy passed to seed goes round-robin into 32 pools. On each generate call, updateGenerator
 * may hash pool values into a new key, once pool 0 has processed enough data and at least 1000
 * ticks have passed. generate draws counter blocks from generateBlocks, then overwrites the key
 * with two further blocks. The constructors call initGenerator, createPools and reseed in that
 * order, so the key and the pools exist before any output.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;

class TElFortunaRandom  extends TSBBaseObject {
/**
 * Upper 64 bits of the 128-bit block counter; FCounterLo holds the lower 64, and incCounter
 * carries from the lower half into this one.
 */
protected long FCounterHi;
protected long FCounterLo;
/**
 * Current 32-byte AES-256 key, replaced by reseed and updateKey and overwritten in place after
 * each generate chunk.
 */
protected byte[] FKey;
/**
 * Tick count of the last updateKey; updateGenerator treats 0 as never updated.
 */
protected int FLastUpdated;
/**
 * Index of the pool that the next seed call feeds, cycling from 0 to 31.
 */
protected int FNextPool;
protected TElFortunaPool[] FPools;
/**
 * Count of pool-driven rekeys; updateGenerator uses it to decide how many pools contribute.
 */
protected int FUpdateCounter;

static
{
  fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper()
{
}

public TElFortunaRandom()
{
  super();
  initGenerator();
  createPools();
  reseed();
}

public TElFortunaRandom(byte[] key)
{
  super();
  initGenerator();
  createPools();
  reseed(key);
}

@Override
public void Destroy()
{
  // The key is released through a one-element holder so the helper can replace the reference, and
  // the result is read back into FKey before the pools are destroyed.
  byte[][] keyHolder = new byte[1][]; ArrayHelper.initArray(keyHolder, 0); keyHolder[0] = FKey;
  SBUtils.releaseArray(keyHolder,true);FKey = keyHolder[0];
  destroyPools();
  super.Destroy();
}

public final void createPools()
{
  // Sizes the array to exactly 32 slots and fills every index from 0 to 31 with a new pool,
  // replacing any earlier entries.
  FPools = ((TElFortunaPool[])ArrayHelper.resizeArray(FPools, new TElFortunaPool[32], false, true));
  int i = -1;
 do
{
i++;
FPools[i] = new TElFortunaPool();
} while (!((i >= 31)));
}

public final void destroyPools()
{
  int count;
  count =  ((FPools != null) ? FPools.length : 0);
  // Each slot is set to null before its pool is freed, so FPools keeps its length but holds only
  // nulls afterward.
  for (int i = 0; i < count; i++)
{
  TElFortunaPool pool = FPools[i];
  FPools[i] = null;
  Object[] poolHolder = new Object[1];
poolHolder[0] = pool;
SBUtils.freeAndNil(poolHolder);
pool = ((TElFortunaPool)poolHolder[0]);
}
}

public final void initGenerator()
{
  FCounterHi = 0L;
  FCounterLo = 0L;
  // The key buffer starts zeroed; both constructors reseed it before any output.
  FKey = SBBufferUtils.newByteArray(32);
  SBBufferUtils.zeroBytes(FKey);
  FLastUpdated = 0;
  FUpdateCounter = 0;
}

/**
 * Returns blockCount times 16 bytes, so 3 blocks give 48 bytes. Each block is the AES-256
 * encryption of the current counter, and the counter advances once per block. The expanded key
 * schedule is zeroed before returning.
 */
public final byte[] generateBlocks(int blockCount)
{
  byte[] result = null;
  int[] expandedKey = new int[64];
  int i;
  int offset;
  offset = 0;
  result = SBBufferUtils.newByteArray(blockCount << 4);
  SBAES.expandKeyForEncryption256(FKey,expandedKey);
  for (i = 0; i < blockCount; i++)
{
  // the 128-bit counter is encrypted as four 32-bit words, low word first
  int[] word0 = new int[1]; word0[0] = (int)FCounterLo;
  int[] word1 = new int[1]; word1[0] = (int)(FCounterLo>>>32);
  int[] word2 = new int[1]; word2[0] = (int)FCounterHi;
  int[] word3 = new int[1]; word3[0] = (int)(FCounterHi>>>32);
  SBAES.encrypt256(word0,word1,word2,word3,expandedKey);
  SBRandom.writeUInts(word0[0],word1[0],word2[0],word3[0],result,offset);
  offset += 16;
  incCounter();
}
  SBBufferUtils.zeroBytes(expandedKey);
  return result;
}

/**
 * Layout: bytes 0–1 hold the time of day, 2–3 the process id, 4–7 the uptime and 8–9 the thread
 * id. System stats and variables follow as 8 bytes each, only when nonzero, and 32 SecureRandom
 * bytes always end the seed. With both optional values zero, as the getters here return, the seed
 * is 42 bytes; with both present it would be 58.
 */
public final byte[] getDefaultSeed()
{
  byte[] result = null;
  long systemStats;
  long variables;
  int offs;
  systemStats = getSystemStats();
  offs = (((systemStats == 0)) ? 10 : 18);
  variables = getVariables();
  if (variables != 0)
{
  offs += 8;
}
  result = SBBufferUtils.newByteArray(offs + 32);
  SBBufferUtils.writeWordToByteArrayLE(((short)(getTimeOfDay()&0xFFFF)),result,0);
  SBBufferUtils.writeWordToByteArrayLE(((short)(getProcessId()&0xFFFF)),result,2);
  SBBufferUtils.writeDWordToByteArrayLE(getUptime(),result,4);
  SBBufferUtils.writeWordToByteArrayLE(((short)(getThreadId()&0xFFFF)),result,8);
  if (systemStats == 0)
{
  offs = 10;
}
  else
{
  SBBufferUtils.writeUInt64ToByteArrayLE(systemStats,result,10);
  offs = 18;
}
  if (variables != 0)
{
  SBBufferUtils.writeUInt64ToByteArrayLE(variables,result,offs);
}
  byte[] systemEntropy = new byte[32];
  new SecureRandom().nextBytes(systemEntropy);
  // The entropy always lands in the last 32 bytes, whatever the header length, and the temporary
  // copy is then zeroed.
  SBBufferUtils.sbMove(systemEntropy,0,result,result.length - 32,32);
  SBBufferUtils.zeroBytes(systemEntropy);
  return result;
}

public final short getProcessId()
{
  short result;
  result = ((short)((android.os.Process.myPid())&0xFFFF));
  return result;
}

public final long getSystemStats()
{
  long result;
  result = 0;
//  
//  This implementation does not return any system statistics data.
//  

 return result;
}

public final short getThreadId()
{
  short result;
  result = ((short)((android.os.Process.myTid())&0xFFFF));
  return result;
}

public final short getTimeOfDay()
{
  short result;
  int hour;
  int minute;
  int second;
  int millisecond;
  Date t = SBDateUtils.dateTimeUtcNow();
short[] yearHolder = new short[1];
short[] monthHolder = new short[1];
short[] dayHolder = new short[1];
short[] hourHolder = new short[1];
short[] minuteHolder = new short[1];
short[] secondHolder = new short[1];
short[] millisecondHolder = new short[1];
SBDateUtils.decodeDateTime(t,yearHolder,monthHolder,dayHolder,hourHolder,minuteHolder,secondHolder,millisecondHolder);
hour = hourHolder[0] & 0xFFFF;
minute = minuteHolder[0] & 0xFFFF;
second = secondHolder[0] & 0xFFFF;
millisecond = millisecondHolder[0] & 0xFFFF;
  // Milliseconds since UTC midnight, keeping only the low 16 bits: 01:00:00.000 is 3,600,000 ms,
  // which truncates to 61056.
  result = ((short)((hour*60*60*1000+minute*60*1000+second*1000+millisecond)&0xFFFF));
  return result;
}

public final int getUptime()
{
  int result;
  result = (int)(SBDateUtils.getTickCount());
  return result;
}

public final long getVariables()
{
  long result;
  result = 0;
//  
//  This implementation does not use any internal variable values.
//  

 return result;
}

/**
 * Treats the two longs as one unsigned 128-bit value. The low half counts up until all its bits
 * are set, then resets to 0 and carries one into FCounterHi.
 */
public final void incCounter()
{
  if (FCounterLo != 0xFFFFFFFFFFFFFFFFL)
{
  FCounterLo++;
}
  else
{
  FCounterHi++;
  FCounterLo = 0;
}
}

public final void updateGenerator()
{
    int i;
    int offset;

    // Nothing happens unless pool 0 reports at least 64 processed, and either no update has
    // happened yet or at least 1000 ticks have passed since the last one.
    if ((!((FPools[0].getProcessed()) >= 64)))
        return;
  // reseed at most once per 1000 ticks (unsigned comparison)
  if ((FLastUpdated == 0) || (Integer.compareUnsigned(SBDateUtils.tickDiff(FLastUpdated,(int)(SBDateUtils.getTickCount())), 1000) >= 0))
{
  byte[] tempKeys;
  tempKeys = SBBufferUtils.newByteArray(1024);
  offset = 0;
  i = -1;
  // Collects 32-byte pool values from pool 0 upward and stops at the first pool whose
  // FortunaPowers entry does not divide FUpdateCounter, so at most 32 values fill the 1024-byte
  // buffer. While the counter is 0, every nonzero power divides it.
  do {
i++;
// a pool contributes only when the update counter is a multiple of its power
if (FUpdateCounter % (SBRandom.FortunaPowers[i] & 0xFFFFFFFFL) != 0L)
  break;
byte[] tempKey = FPools[i].getValue();
SBBufferUtils.sbMove(tempKey, 0,tempKeys,offset,32);
byte[][] tempKeyHolder = new byte[1][]; ArrayHelper.initArray(tempKeyHolder, 0); tempKeyHolder[0] = tempKey;
SBUtils.releaseArray(tempKeyHolder);
offset += 32;
} while (i < 31);

  // Only the offset bytes actually filled are hashed into the new key.
  updateKey(tempKeys, offset);
  byte[][] tempKeysHolder = new byte[1][]; ArrayHelper.initArray(tempKeysHolder, 0); tempKeysHolder[0] = tempKeys;
  SBUtils.releaseArray(tempKeysHolder);
}
  return;
}

/**
 * The new key is the SHA-256 of the first KeyDataSize bytes. The tick is recorded for the
 * 1000-tick limit, and FUpdateCounter advances, which changes which pools join the next update.
 */
public final void updateKey(byte[] KeyData, int KeyDataSize)
{
  byte[][] keyHolder = new byte[1][]; ArrayHelper.initArray(keyHolder, 0); keyHolder[0] = FKey;
  SBUtils.releaseArray(keyHolder);FKey = keyHolder[0];
  FKey = SBBufferUtils.digestToByteArray256(SBSHA2.hashSHA256(KeyData,0,KeyDataSize));
  FLastUpdated = (int)SBDateUtils.getTickCount();
  FUpdateCounter++;
}

/**
 * Hashes the given key with SHA-256, or a fresh default seed when key is null or empty. The digest
 * replaces the old key outright rather than being mixed with it.
 */
public final void reseed(byte[] key)
{
  TMessageDigest256 DataDigest;

 new TSHA256Context();
DataDigest = new TMessageDigest256();


//  
//  Get a seed value from the system
//  

 if ((key == null) || (key.length == 0))
{
  byte[] defaultSeed = getDefaultSeed();
  SBSHA2.hashSHA256(defaultSeed,0,defaultSeed == null ? 0 : defaultSeed.length).fpcDeepCopy(DataDigest);
  byte[][] seedHolder = new byte[1][]; ArrayHelper.initArray(seedHolder, 0); seedHolder[0] = defaultSeed;
  SBUtils.releaseArray(seedHolder);
}
  else
{
  SBSHA2.hashSHA256(key,0,key == null ? 0 : key.length).fpcDeepCopy(DataDigest);
}


//  
//  Replace the current key with the seed digest
//  

 byte[][] keyHolder = new byte[1][]; ArrayHelper.initArray(keyHolder, 0); keyHolder[0] = FKey;
  SBUtils.releaseArray(keyHolder,true);FKey=keyHolder[0];
  FKey = SBBufferUtils.digestToByteArray256(DataDigest);
  // After the constructor's reseed the counter starts at 1, not 0.
  incCounter();
}

/**
 * A null or empty buffer returns before updateGenerator runs. Otherwise the buffer is filled in
 * chunks of at most 1 MiB, each taking ceil(chunk/16) blocks; 20 bytes use 2 blocks and drop the
 * last 12 bytes. After every chunk two more blocks overwrite the key, so each chunk runs under a
 * different key.
 */
public final void generate(byte[] buffer)
{
    byte[] block;
    int size, offset;

  size = (buffer==null ? 0 : buffer.length);
  if (size == 0)
    return;
  updateGenerator();
  offset = 0;
  while (size > 0)
{
  int chunkSize = (int)SBUtils.min(size, 1048576L);
  block = generateBlocks(SBRandom.divAndCeil(chunkSize,16));
  SBBufferUtils.sbMove(block, 0,buffer,offset,chunkSize);
  byte[][] blockHolder = new byte[1][]; ArrayHelper.initArray(blockHolder, 0); blockHolder[0] = block;
  SBUtils.releaseArray(blockHolder);
  offset += chunkSize;
  size -= chunkSize;
  // rekey the generator after each request chunk
  block = generateBlocks(2);
  SBBufferUtils.sbMove(block,0,FKey,0,32);
  byte[][] rekeyHolder = new byte[1][]; ArrayHelper.initArray(rekeyHolder, 0); rekeyHolder[0] = block;
  SBUtils.releaseArray(rekeyHolder);
}
  return;
}

public final byte[] generate(int size)
{
  byte[] result = null;
  byte[] buffer = null;
  // A size of 0 gives an empty array without touching the generator state.
  buffer = SBBufferUtils.newByteArray(size);
  generate(buffer);
  result = buffer;
  return result;
}

public final void reseed()
{
  byte[] source;
  source = getDefaultSeed();
  reseed(source);
  byte[][] sourceHolder = new byte[1][]; ArrayHelper.initArray(sourceHolder, 0); sourceHolder[0] = source;
  SBUtils.releaseArray(sourceHolder);
}

/**
 * Derives the byte for the pool from the current minute and second: 10:30 gives 630, whose low 8
 * bits give 118.
 */
public final void seed(byte[] data)
{
  Date currentTime;
  Calendar calendar = Calendar.getInstance();
  currentTime = SBDateUtils.dateTimeUtcNow();
calendar.setTime(currentTime);
int minute = calendar.get(Calendar.MINUTE);
int second = calendar.get(Calendar.SECOND);
seed(((byte)((minute*60+second)&0xFF)),data);
}

/**
 * The receiving pool is chosen by FNextPool, which cycles through all 32 pools in turn. The byte
 * argument is passed to that pool's processData along with the data.
 */
public final void seed(byte poolIndex, byte[] data)
{
  FPools[FNextPool].processData(((byte)(poolIndex&0xFF)),data);
  FNextPool++;
  if (FNextPool == 32)
{
  FNextPool = 0;
}
}


}
