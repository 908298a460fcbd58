/*
 * Keeps a set of JSON Web Keys in a string list, each entry named by its key ID and holding the
 * TElJWKey object, and the set frees those keys when they are removed. Keys enter through addKey,
 * either directly or via loadFromJSON and loadFromString, which build one key per JSON array entry
 * or one key from a non-JSON string. addKey uses getBetterKey to refuse a second compatible key
 * with the same ID. getBetterKey also serves as the lookup by ID, use, type and size, and
 * saveToJSON writes the set back out as one array.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElJWKeySet extends DestructibleObject
{
    /**
     * Crypto object passed to every key that loadFromJSON and loadFromString create.
     */
    TElJWCryptoBase FCrypto;

    TElStringList FKeys;

    public TElJWKeySet(TElJWCryptoBase Crypto) {
        super();
        FCrypto = Crypto;
        FKeys = new TElStringList();
    }

    /**
     * Index selects among the matches in list order. A first pass records the position of each key
     * that passes isCompatible and, unless Kid is empty, has exactly that ID. The Index-th
     * recorded position is then returned. For example, with matches at positions 1 and 4, Index 0
     * gives key 1, Index 1 gives key 4, and Index 2 or more gives null.
     */
    public final TElJWKey getBetterKey(String Kid, TSBJWKeyUse Use, TSBJWKeyType KeyType, int Bits, int Index) {
        int[] Buf = null;
        TElJWKey Result = null;
        Buf = new int[]{};
        Buf = (int[]) ArrayHelper.setLength(Buf, new int[getCount()], false, true);
        int HighNumber = 0;
        int I = 0;
        for (I = 0; I <= (getCount() - 1); I++) {
            Result = getKey(I);
            if (Result.isCompatible(Use, KeyType, Bits) && (SBStrUtils.stringIsEmpty(Kid) || Kid.equals(Result.getKeyID()))) {
                Buf[HighNumber] = I;
                HighNumber++;
            }
        }
        Result = ((HighNumber) <= Index ? null : getKey(Buf[Index]));
        int[][] BufHolder = new int[1][];
        ArrayHelper.clearArray(BufHolder, 0);
        BufHolder[0] = Buf;
        SBUtils.releaseArray(BufHolder);
        return Result;
    }

    /**
     * Sets neither the crypto object nor the key list, so FKeys stays null.
     */
    public TElJWKeySet() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // Keys are freed first, while the list that holds them still exists.
        clear();
        Object[] Holder = new Object[]{FKeys};
        SBUtils.freeAndNil(Holder);
        FKeys = (TElStringList) (Holder[0]);
        super.Destroy();
    }

    public final void addKey(TElJWKey Key) {
        // The lookup uses jwuseUnknown and the new key's own ID, type and bits. Because an empty
        // Kid matches any ID, a key with an empty ID is refused whenever a compatible key of any
        // ID is already present.
        if (getBetterKey(Key.getKeyID(), TSBJWKeyUse.jwuseUnknown, Key.getKeyType(), Key.getBits(),
                0) != null) {
            throw new EElJWCryptoError("Key set cannot contains few keys with same ID and type");
        }
        FKeys.addObject(Key.getKeyID(), (Object) Key);
    }

    public final void clear() {
        TElJWKey Key = null;
        int Last = FKeys.getCount() - 1;
        int I = 0;
        if (Last >= I) {
            // Each key is freed and its slot set to null before the list itself is emptied.
            do {
                Object[] Holder = new Object[]{getKey(I)};
                SBUtils.freeAndNil(Holder);
                Key = (TElJWKey) (Holder[0]);
                FKeys.setObject(I, null);
            } while (!(Last==I++));
        }
        FKeys.clear();
    }

    public final void deleteKey(int Index) {
        Object[] Holder = new Object[]{getKey(Index)};
        SBUtils.freeAndNil(Holder);
        TElJWKey Key = (TElJWKey) (Holder[0]);
        FKeys.setObject(Index, (Object) (null));
        FKeys.remove(Index);
    }

    public final int getCount() {
        int result = 0;
        result = FKeys.getCount();
        return result;
    }

    public final TElJWKey getKey(int Index) {
        TElJWKey result = null;
        result = (TElJWKey) (FKeys.getObject(Index));
        return result;
    }

    public final void loadFromJSON(TElJsonObject JSON, TSBJWKeyUse Use) {
        TElJsonArray Arr = null;
        TElJWKey Key = null;
        int I = 0;
        // Without the key array, an object carrying kty is loaded as a single key; anything else
        // is rejected.
        Arr = JSON.getArrayIfExists(SBJWCrypto.SKeys);
        if (Arr == null) {
            if (!JSON.valueExists("kty")) {
                throw new EElJWCryptoError(SBStrUtils.format("Required array \"%s\" not found in JSON",
                        new Object[] { SBJWCrypto.SKeys }));
            }
            Key = new TElJWKey(FCrypto);
            try {
                Key.loadFromJSON(JSON, Use, TSBJWKeyType.jwkUnknown);
            } catch (Throwable E) {
                Object[] Holder = new Object[]{Key};
                SBUtils.freeAndNil(Holder);
                Key = (TElJWKey) (Holder[0]);
                throw E;
            }
            addKey(Key);
        } else {
            int Last = Arr.getLength() - 1;
            int First = 0;
            if (Last >= First) {
                do {
                    Key = new TElJWKey(FCrypto);
                    try {
                        Key.loadFromJSON(SBJWCrypto.getJSONObject(Arr.getItem(I), false), Use, TSBJWKeyType.jwkUnknown);
                    } catch (Throwable E) {
                        Object[] Holder = new Object[]{Key};
                        SBUtils.freeAndNil(Holder);
                        Key = (TElJWKey) (Holder[0]);
                        throw E;
                    }
                    addKey(Key);
                } while (!(Last==I++));
            }
        }
    }

    public final void loadFromString(String Str, String Password, TSBJWKeyUse Use) {

        TElJsonObject JSON = null;
        TElJWKey Key = null;
        // The text is parsed as a JSON key set only when stringIndexOf places '{' at 1 or beyond.
        // Otherwise the whole string is taken as one key and loaded with Password.
        if (SBStrUtils.stringIndexOf(Str, '{') < 1) {
            if (SBJWCrypto.isCompactSerialized(Str) == 5) {
                // A five-part compact token with a password loads no key
                if (!SBStrUtils.stringIsEmpty(Password)) {
                    return;
                }
            }
            Key = new TElJWKey(FCrypto);
            try {
                Key.loadFromString(Str, Password, Use, TSBJWKeyType.jwkUnknown);
            } catch (Throwable E) {
                Object[] Holder = new Object[]{Key};
                SBUtils.freeAndNil(Holder);
                Key = (TElJWKey) (Holder[0]);
                throw E;
            }
            addKey(Key);
        } else {
            JSON = SBJWCrypto.getJSONObject(TElJsonEntity.read(Str), true);
            try {
                loadFromJSON(JSON, Use);
            } finally {
                // The parsed JSON is needed only during loading and is freed even if loading
                // throws.
                Object[] Holder = new Object[]{JSON};
                SBUtils.freeAndNil(Holder);
                JSON = (TElJsonObject) (Holder[0]);
            }
        }
    }

    /**
     * The caller owns the returned object, and an empty set yields an empty key array. On any
     * failure both the array and the result are freed before the error propagates.
     */
    public final TElJsonObject saveToJSON(boolean Full, boolean KeyTypeSuffix) {
        TElJsonObject result = null;
        TElJsonArray Arr = null;
        int I = 0;
        result = new TElJsonObject();
        try {
            Arr = new TElJsonArray();
            try {
                int Last = FKeys.getCount() - 1;
                int First = 0;
                if (Last >= First) {
                    do {
                        Arr.append(getKey(I).saveToJSON(Full, KeyTypeSuffix));
                    } while (!(Last==I++));
                }
                result.setArray(SBJWCrypto.SKeys, Arr);
            } catch (Throwable E) {
                Object[] Holder = new Object[]{Arr};
                SBUtils.freeAndNil(Holder);
                Arr = (TElJsonArray) (Holder[0]);
                throw E;
            }
        } catch (Throwable E) {
            Object[] Holder = new Object[]{result};
            SBUtils.freeAndNil(Holder);
            result = (TElJsonObject) (Holder[0]);
            throw E;
        }
        return result;
    }

}
