/*
 * Maps string or byte-array keys to DestructibleObject values with a chained hash table: FBuckets
 * holds, for each bucket, the index in FEntries of the first entry of its chain, and each entry
 * links to the next through its next index, with -1 ending a chain. insert hashes the key with a
 * 32-bit FNV-style function, walks the chain of bucket (unsigned hash mod bucket count), and
 * either updates the entry or links a new one. Removed slots go onto a free list and are reused
 * before FCount grows. When every slot is taken, resize rebuilds all chains at a larger prime size
 * from expandPrime.
 */
package obnorix.Base;

import java.util.Arrays;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElDictionary extends DestructibleObject
{

/**
 * Callback given the value of each entry dropped by remove, clear or Destroy; a non-null
 * method.method marks it as set, and the getter and setter go through fpcDeepCopy instead of
 * handing out this field.
 */
TSBDictionaryDeleteValueEvent FOnDeleteValue = new TSBDictionaryDeleteValueEvent();

/**
 * Bucket heads: index into FEntries of the first entry of each chain, or -1 for an empty bucket;
 * initialize and resize give it the same length as FEntries.
 */
int[] FBuckets;
/**
 * Slots below FCount are either live or on the free list; slots at or above FCount are null until
 * used.
 */
TElDictionaryEntry[] FEntries;

int FVersion;
/**
 * High-water mark of used slots, freed ones included, so the live count is FCount minus
 * FFreeCount.
 */
int FCount;
int FFreeCount;
/**
 * Head of the chain of freed slots, linked through their next index; -1 when empty.
 */
int FFreeList;

/**
 * Returns false and keeps the existing value when the key is already present.
 */
public final boolean add(String strKey, DestructibleObject value) {
	boolean result;
	result = insert(strKey, value, true);
	return result;
}

public final boolean containsKey(String strKey) {
	boolean result;
	result = (findEntry(strKey) >= 0);
	return result;
}

/**
 * Compares by reference over every slot below FCount, freed slots included.
 */
public final boolean containsValue(DestructibleObject value) {
	boolean result;

	result = false;

	int fori = 0, tol = FCount - 1; if (fori <= tol) do {
		if ((FEntries[fori] != null) && (FEntries[fori].getValue() == value)) {
			result = true;
			break;
		}
	} while (fori++ != tol);
	return result;
}

/**
 * Returns the slot index of the key or -1; the chain walk stops at a -1 link or a null slot, and
 * both hash and string must match.
 */
public final int findEntry(String strKey) {
	int result;
	int hashCode = 0;
	int i = 0;

	result = -1;
	if (FBuckets != null && FBuckets.length > 0) {
		hashCode = getHash(strKey);

		// The hash is read as unsigned before the modulo so a negative hash still lands in range,
		// e.g. hash -1 with 3 buckets is 4294967295 mod 3 = 0.
		i = FBuckets[(int) ((hashCode & 0xFFFFFFFFl) % (0xFFFFFFFFl & FBuckets.length))];
		while (i >= 0 && FEntries[i] != null) {
			if ((FEntries[i].getHashCode() == hashCode) && (SBStrUtils.compareStr(FEntries[i].getStrKey(), strKey) == 0)) {
				result = i;
				break;
			}
			i = FEntries[i].getNext();
		}
	}
	return result;
}

/**
 * Mixes each UTF-16 char as two bytes: xor in the low byte and multiply by the FNV prime, then xor
 * in the high byte and multiply again, with int overflow wrapping. Even an ASCII string gets one
 * extra multiply per char compared with getHash on its bytes, so the two overloads in general hash
 * the same text differently. Null or empty gives 0x811C9DC5.
 */
public final int getHash(String strKey) {
    int result;

    result = 0x811C9DC5;
    int fori = 0, tol = (strKey == null ? 0 : strKey.length()) - 1; if (fori <= tol) do {
        char currentByte = strKey.charAt(fori);
        result = (((result ^ (currentByte & 0xFF)) * 0x01000193) ^ (currentByte >>> 8)) * 0x01000193;
    } while (fori++ != tol);
    return result;
}

public final DestructibleObject getItem(String strKey) {
	DestructibleObject result;
	result = null;
	int index = findEntry(strKey);
	if (index >= 0) {
		result = FEntries[index].getValue();
	}
	return result;
}

/**
 * Returns the first SmallPrimes entry, indexes 0 to 71, that is at least Value. Past that, it
 * tests odd numbers from Value | 1 upward by trial division from 2 to the truncated square root,
 * keeps only candidates where i - 1 is a multiple of 101, and returns the first survivor; if none
 * is found below 0x7FFFFFFF, Value itself is returned.
 */
public final int getPrime(int Value) {
    int result;
    int i = 0;
    int fori = 0, w = 0;

    result = Value;
    while (true) {
        w = SBDictionary.SmallPrimes[i];
        if (w >= Value) {
            result = w;
            break;
        }
        if (i >= 71) {
            // beyond the table: search odd candidates
            i = Value | 1;
            while ((i < 0x7FFFFFFFl)) {
                boolean isprime = true;
                fori = 2;
                // For i below 9 the bound is under 3, so no division runs, e.g. i = 7 gives sqrt
                // 2.64, truncated to 2.
                w = (int) ArrayHelper.truncate(Math.sqrt(i));
                if (w >= 3)
                {
                    int _for1 = w;
                    if (fori <= _for1) do {
                        if ((i % fori) == 0) {
                            isprime = false;
                            break;
                        }
                    } while (fori++ != _for1);
                }
                if (isprime && ((i - 1) % 101) != 0) {
                    isprime = false;
                }
                if (isprime) {
                    result = i;
                    break;
                }
                i = i + 2;
            }
            break;
        }
        i++;
    }
    return result;
}

/**
 * Returns the value of the index-th live entry as located by getEntries, or null.
 */
public final DestructibleObject getValues(int index) {
	TElDictionaryEntry entries;
	entries = getEntries(index);
	return entries == null ? null : entries.getValue();
}

/**
 * With add true, an existing key is left alone and false is returned; with add false, its value is
 * replaced and true is returned. A new entry takes the free-list head if there is one, otherwise
 * slot FCount. It is linked at the head of its bucket chain and stores the key both as the string
 * and as its UTF-8 bytes.
 */
public final boolean insert(String strKey, DestructibleObject value, boolean add) {
	boolean result;

	if (FBuckets == null || FBuckets.length == 0) {
		// Empty arrays are sized on first use; getPrime(0) yields the first table prime.
		initialize(0);
	}
	int hashCode = getHash(strKey);
	int targetBucket = (int) ((hashCode & 0xFFFFFFFFl) % (0xFFFFFFFFl & FBuckets.length));
	int i = FBuckets[targetBucket];
	result = false;
	while (i >= 0 && FEntries[i] != null) {
		if ((FEntries[i].getHashCode() == hashCode) && (SBStrUtils.compareStr(FEntries[i].getStrKey(), strKey) == 0)) {
			if (add) {
				result = false;
			} else {
				FEntries[i].setValue(value);
				FVersion++;
				result = true;
			}
			return result;
		}
		i = FEntries[i].getNext();
	}
	int index;
	if (FFreeCount > 0) {
		index = FFreeList;
		FFreeList = FEntries[index].getNext();
		FFreeCount--;
	} else {
		// Growing changes the bucket count, so the bucket must be recomputed before linking, e.g.
		// hash 10 falls in bucket 3 of 7 but in bucket 10 of 17.
		if ((FEntries != null ? FEntries.length : 0) == FCount) {
			resize(expandPrime(FCount));
			targetBucket = (int) ((hashCode & 0xFFFFFFFFl) % (0xFFFFFFFFl & (FEntries != null ? FEntries.length : 0)));
		}
		index = FCount;
		FCount = FCount + 1;
	}
	// Reused slots keep their entry object; only slots never filled, or nulled by clear, get a new
	// one.
	if (FEntries[index] == null) {
		FEntries[index] = new TElDictionaryEntry();
	}
	FEntries[index].setHashCode(hashCode);
	FEntries[index].setNext(FBuckets[targetBucket]);
	FEntries[index].setStrKey(strKey);
	FEntries[index].setByteKey(SBStrUtils.strToUTF8(strKey));
	FEntries[index].setValue(value);
	FBuckets[targetBucket] = index;
	FVersion++;
	result = true;
	return result;
}

/**
 * Removes the first entry holding this exact reference, through the string key, or through the
 * byte key when the string key is null or empty, as byte-keyed inserts store "".
 */
public final boolean remove(DestructibleObject value) {
	boolean result;
	result = false;
	int fori = 0, tol = FCount - 1; if (fori <= tol) do {
		if ((FEntries[fori] != null) && (FEntries[fori].getValue() == value)) {
			if (FEntries[fori].getStrKey() != null && FEntries[fori].getStrKey().length() > 0)
				result = remove(FEntries[fori].getStrKey());
			else
				result = remove(FEntries[fori].getByteKey());
			break;
		}
	} while (fori++ != tol);
	return result;
}

/**
 * Adds the key, or overwrites its value if it already exists.
 */
public final void setItem(String strKey, DestructibleObject value) {
	insert(strKey, value, false);
}

/**
 * On a hit the value goes into value[0], so the array needs at least one element; on a miss
 * value[0] is left untouched.
 */
public final boolean tryGetValue(String strKey, DestructibleObject[] value) {
	boolean result;
	result = false;
	int index = findEntry(strKey);
	if (index >= 0) {
		value[0] = FEntries[index].getValue();
		result = true;
	}
	return result;
}


/**
 * The byte-key overloads mirror the string ones but hash and compare the raw bytes.
 */
public final boolean add(byte[] byteKey, DestructibleObject value) {
	boolean result;
	result = insert(byteKey, value, true);
	return result;
}

public final boolean containsKey(byte[] byteKey) {
	boolean result;
	result = (findEntry(byteKey) >= 0);
	return result;
}

public final int findEntry(byte[] byteKey) {
	int result;
	int hashCode = 0;
	int i = 0;

	result = -1;
	if (FBuckets != null && FBuckets.length > 0) {
		hashCode = getHash(byteKey);

		i = FBuckets[(int) ((hashCode & 0xFFFFFFFFl) % (0xFFFFFFFFl & FBuckets.length))];
		while (i >= 0 && FEntries[i] != null) {
			if ((FEntries[i].getHashCode() == hashCode) && (SBBufferUtils.compareArrays(FEntries[i].getByteKey(), byteKey) == 0)) {
				result = i;
				break;
			}
			i = FEntries[i].getNext();
		}
	}
	return result;
}

/**
 * Plain FNV-1a over the bytes; null or empty gives 0x811C9DC5.
 */
public final int getHash(byte[] byteKey) {
	int result;

	result = 0x811C9DC5;
	int fori = 0, tol = (byteKey == null ? 0 : byteKey.length) - 1; if (fori <= tol) do {
        result = (result ^ (byteKey[fori] & 0xFF)) * 0x01000193;
	} while (fori++ != tol);
	return result;
}

public final DestructibleObject getItem(byte[] byteKey) {
	DestructibleObject result;
	result = null;
	int index = findEntry(byteKey);
	if (index >= 0) {
		result = FEntries[index].getValue();
	}
	return result;
}

public final boolean insert(byte[] byteKey, DestructibleObject value, boolean add) {
	boolean result;

	if (FBuckets == null || FBuckets.length == 0) {
		initialize(0);
	}
	int hashCode = getHash(byteKey);
	int targetBucket = (int) ((hashCode & 0xFFFFFFFFl) % (0xFFFFFFFFl & FBuckets.length));
	int i = FBuckets[targetBucket];
	result = false;
	while (i >= 0 && FEntries[i] != null) {
		if ((FEntries[i].getHashCode() == hashCode) && (SBBufferUtils.compareArrays(FEntries[i].getByteKey(), byteKey) == 0)) {
			if (add) {
				result = false;
			} else {
				FEntries[i].setValue(value);
				FVersion++;
				result = true;
			}
			return result;
		}
		i = FEntries[i].getNext();
	}
	int index;
	if (FFreeCount > 0) {
		index = FFreeList;
		FFreeList = FEntries[index].getNext();
		FFreeCount--;
	} else {
		if ((FEntries != null ? FEntries.length : 0) == FCount) {
			resize(expandPrime(FCount));
			targetBucket = (int) ((hashCode & 0xFFFFFFFFl) % (0xFFFFFFFFl & (FEntries != null ? FEntries.length : 0)));
		}
		index = FCount;
		FCount = FCount + 1;
	}
	if (FEntries[index] == null) {
		FEntries[index] = new TElDictionaryEntry();
	}
	FEntries[index].setHashCode(hashCode);
	FEntries[index].setNext(FBuckets[targetBucket]);
	FEntries[index].setStrKey("");
	// Byte-keyed entries store the result of cloneArray and an empty string key, which
	// remove(value) uses to choose the byte-key overload.
	FEntries[index].setByteKey(SBBufferUtils.cloneArray(byteKey));
	FEntries[index].setValue(value);
	FBuckets[targetBucket] = index;
	FVersion++;
	result = true;
	return result;
}

/**
 * Unlinks the entry by patching the previous entry's next, or the bucket head when it was first,
 * then clears its hash and keys and pushes the slot onto the free list. The entry object stays in
 * FEntries for reuse.
 */
public final boolean remove(String strKey) {
	boolean result;

	result = false;
	if (FBuckets == null || FBuckets.length <= 0)
		return result;
	int hashCode = getHash(strKey);
	int targetBucket = (int) ((hashCode & 0xFFFFFFFFl) % (0xFFFFFFFFl & FBuckets.length));
	int lastEntry = -1;
	int i = FBuckets[targetBucket];
	while (i >= 0) {
		if (FEntries[i] == null) {
			return false;
		}
		if ((FEntries[i].getHashCode() == hashCode) && (SBStrUtils.compareStr(strKey, FEntries[i].getStrKey()) == 0)) {
			if (lastEntry >= 0) {
				FEntries[lastEntry].setNext(FEntries[i].getNext());
			} else {
				FBuckets[targetBucket] = FEntries[i].getNext();
			}
			// A zero hash with a null value is what getEntries treats as a freed slot.
			FEntries[i].setHashCode(0);
			FEntries[i].setNext(FFreeList);
			FEntries[i].setStrKey("");
			FEntries[i].setByteKey(SBUtils.emptyArray());

			// The handler must see the value before the next step clears it.
			if (FOnDeleteValue.method.method != null) {
				FOnDeleteValue.invoke(this, FEntries[i].getValue());
			}

			FEntries[i].setValue(null);
			FFreeList = i;
			FFreeCount = FFreeCount + 1;
			FVersion++;
			result = true;
			return result;
		}
		lastEntry = i;
		i = FEntries[i].getNext();
	}
	return result;
}

public final void setItem(byte[] byteKey, DestructibleObject value) {
	insert(byteKey, value, false);
}

public final boolean tryGetValue(byte[] byteKey, DestructibleObject[] value) {
	boolean result;
	result = false;
	int index = findEntry(byteKey);
	if (index >= 0) {
		value[0] = FEntries[index].getValue();
		result = true;
	}
	return result;
}

/**
 * Same unlink and free-list steps as remove(String), matching keys by byte comparison.
 */
public final boolean remove(byte[] byteKey) {
	boolean result;

	result = false;
	if (FBuckets == null || FBuckets.length <= 0)
		return result;
	int hashCode = getHash(byteKey);
	int targetBucket = (int) ((hashCode & 0xFFFFFFFFl) % (0xFFFFFFFFl & FBuckets.length));
	int lastEntry = -1;
	int i = FBuckets[targetBucket];
	while (i >= 0) {
		if (FEntries[i] == null) {
			return false;
		}
		if ((FEntries[i].getHashCode() == hashCode) && (SBBufferUtils.compareArrays(byteKey, FEntries[i].getByteKey()) == 0)) {
			if (lastEntry >= 0) {
				FEntries[lastEntry].setNext(FEntries[i].getNext());
			} else {
				FBuckets[targetBucket] = FEntries[i].getNext();
			}
			FEntries[i].setHashCode(0);
			FEntries[i].setNext(FFreeList);
			FEntries[i].setStrKey("");
			FEntries[i].setByteKey(SBUtils.emptyArray());

			if (FOnDeleteValue.method.method != null) {
				FOnDeleteValue.invoke(this, FEntries[i].getValue());
			}

			FEntries[i].setValue(null);
			FFreeList = i;
			FFreeCount = FFreeCount + 1;
			FVersion++;
			result = true;
			return result;
		}
		lastEntry = i;
		i = FEntries[i].getNext();
	}
	return result;
}

/**
 * Capacity 0 leaves both arrays empty, so the first insert sizes them.
 */
public TElDictionary() {
	this(0);
}

@Override
public void Destroy() {
	// Freed slots below FCount are visited too, so the handler can receive null.
	int fori = 0, tol = FCount - 1; if (fori <= tol) do {
		if (FEntries[fori] != null) {
			if (FOnDeleteValue.method.method != null) {
				FOnDeleteValue.invoke(this, FEntries[fori].getValue());
			}
			FEntries[fori].Free();
		}
	} while (fori++ != tol);
	FBuckets = new int[0];
	FEntries = new TElDictionaryEntry[0];
	FCount = 0;
	super.Destroy();
}

/**
 * Only runs when some slot was ever used: it resets every bucket to -1, raises the event for each
 * slot and frees and nulls it. The arrays keep their length.
 */
public final void clear() {
	if (FCount > 0) {
		int fbucketsSize = 0;
        if (FBuckets != null)
            fbucketsSize = FBuckets.length;
		int fori = 0, tol = fbucketsSize - 1; if (fori <= tol) do {
			FBuckets[fori] = -1;
		} while (fori++ != tol);
		fori = 0; tol = FCount - 1; if (fori <= tol) do {
			if (FEntries[fori] != null) {
				if (FOnDeleteValue.method.method != null) {
					FOnDeleteValue.invoke(this, FEntries[fori].getValue());
				}
				FEntries[fori].Free();
				FEntries[fori] = null;
			}
		} while (fori++ != tol);
		FFreeList = -1;
		FCount = 0;
		FFreeCount = 0;
		FVersion++;
	}
}

/**
 * A negative capacity throws; a positive one is rounded up to a prime by initialize.
 */
public TElDictionary(int InitialCapacity) {
	super();

	if (InitialCapacity < 0) {
		throw new EElDictionaryError("Invalid parameter");
	}
	FVersion = 0;
	FCount = 0;
	FFreeCount = 0;
	if (InitialCapacity <= 0) {
		FBuckets = new int[0];
		FEntries = new TElDictionaryEntry[0];
	} else {
		initialize(InitialCapacity);
	}
}

/**
 * Doubles and rounds up to a prime, e.g. OldSize 5 becomes getPrime(10). Sizes from 0x3FF7FFFF go
 * straight to 0x7FEFFFFD, since doubling from 0x40000000 up would overflow int.
 */
public final int expandPrime(int OldSize) {
	int result;
	if ((OldSize >= 0x3FF7FFFF) && (OldSize < 0x7FEFFFFD)) {
		return 0x7FEFFFFD;
	}
	result = getPrime(OldSize << 1);
	return result;
}

public final byte[] getByteKeys(int index) {
	TElDictionaryEntry entries;
	entries = getEntries(index);
	return entries == null ? SBUtils.emptyArray() : entries.getByteKey();
}

/**
 * Number of live entries.
 */
public int getCount() {
	int result;
	result = FCount - FFreeCount;
	return result;
}

/**
 * Walks the slots from 0 and, each time it passes a freed slot (zero hash, null value), moves the
 * target one further, so index counts live entries only. For example, with slot 1 freed, index 1
 * ends on slot 2. A negative index or one above getCount gives null.
 */
public final TElDictionaryEntry getEntries(int index) {
	TElDictionaryEntry result;
	result = null;
	if ((index < 0) || (getCount() < index)) {
		return result;
	}
	int fori = 0, tol = FCount - 1; if (fori <= tol) do {
		if (fori > index)
			break;
		result = FEntries[fori];
		if (result.getHashCode() == 0 && result.getValue() == null)
			index++;
	} while (fori++ != tol);
	return result;
}

public int getFreeCount() {
	int result;
	result = FFreeCount;
	return result;
}

public TSBDictionaryDeleteValueEvent getOnDeleteValue() {
	TSBDictionaryDeleteValueEvent result;
	result = new TSBDictionaryDeleteValueEvent();
	FOnDeleteValue.fpcDeepCopy(result);
	return result;
}

public final String getStringKeys(int index) {
	TElDictionaryEntry entries;
	entries = getEntries(index);
	return entries == null ? "" : entries.getStrKey();
}

/**
 * Sizes both arrays to getPrime(Capacity), marks every bucket empty, nulls every slot and empties
 * the free list.
 */
public final void initialize(int Capacity) {
	int size = getPrime(Capacity);
	FBuckets = (int[])ArrayHelper.resize(FBuckets, new int[size], false, true);
	Arrays.fill(FBuckets, -1);
	FEntries = (TElDictionaryEntry[])ArrayHelper.resize(FEntries, new TElDictionaryEntry[size], false, true);
	Arrays.fill(FEntries, null);
	FFreeList = -1;
}

/**
 * Grows both arrays to newSize, marks every bucket empty and nulls the slots from the old length
 * up. It then relinks each non-null entry below FCount into the bucket of its stored hash mod
 * newSize, so chains are rebuilt without rehashing any key.
 */
public final void resize(int newSize) {
	int FBucketsLength = FBuckets != null ? FBuckets.length : 0;
	FBuckets = (int[])ArrayHelper.resize(FBuckets, new int[newSize], false, true);
	FEntries = (TElDictionaryEntry[])ArrayHelper.resize(FEntries, new TElDictionaryEntry[newSize], false, true);
	int tol = newSize - 1;
	for (int i = 0; i <= tol; i++)
		FBuckets[i] = -1;
	for (int i = FBucketsLength; i <= tol; i++)
		FEntries[i] = null;
	for (int i = 0; i <= FCount - 1; i++) {
		if (FEntries[i] != null) {
			int targetBucket = (int) ((FEntries[i].getHashCode() & 0xFFFFFFFFl) % (0xFFFFFFFFl & newSize));
			FEntries[i].setNext(FBuckets[targetBucket]);
			FBuckets[targetBucket] = i;
		}
	}
}

public void setOnDeleteValue(TSBDictionaryDeleteValueEvent value) { value.fpcDeepCopy(FOnDeleteValue); }

}
