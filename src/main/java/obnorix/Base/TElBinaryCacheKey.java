/*
 * Wraps a byte array as a map key whose equality and hash follow the array contents rather than
 * its identity. Two keys built from separate arrays with the same bytes therefore find the same
 * map entry.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.util.Arrays;

public class TElBinaryCacheKey extends DestructibleObject {

    byte[] FKey;

    public TElBinaryCacheKey(byte[] key) {
        FKey = key;
    }

    public TElBinaryCacheKey() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // After Destroy the key holds an empty array, so it compares equal to any other key with
        // empty contents.
        FKey = new byte[0];
        super.Destroy();
    }

    @Override
    public boolean equals(Object other) {
        return Arrays.equals(FKey, ((TElBinaryCacheKey) other).FKey);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(FKey);
    }
}
