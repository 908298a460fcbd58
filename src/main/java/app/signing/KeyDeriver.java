/*
 * Derives a symmetric key from a password and salt through TElSymmetricKeyMaterial and returns the
 * key bytes; any failure during derivation is held and rethrown after the try block.
 */
package app.signing;

import obnorix.Base.TElSymmetricKeyMaterial;

public abstract class KeyDeriver {

    public static byte[] deriveKey(String password, String salt) {
        TElSymmetricKeyMaterial SymmetricKeyMaterial = new TElSymmetricKeyMaterial(null);
        Throwable E;
        E = null;
        byte[] retVal = null;
        try {
            SymmetricKeyMaterial.deriveKey(128, password, salt);
            retVal = SymmetricKeyMaterial.getKey();
        } catch (Throwable EE) {
            E = EE;
        }
        // sneakyThrow lets a checked throwable leave this method unchanged without a throws
        // clause.
        if (E != null) throw sneakyThrow(E);
        return retVal;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
