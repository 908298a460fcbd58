/*
 * Keeps a resizable array of booleans with range-checked reads and writes. setSize replaces the
 * backing array through ArrayHelper. getBits and setBits accept only indexes from 0 to size minus
 * 1 and throw for anything else.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElBits extends DestructibleObject {
    /**
     * Starts empty, so getSize is 0 until setSize is called.
     */
    boolean[] FValues = new boolean[0];

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    public final boolean getBits(int index) {
        try {
            // A null array counts as size 0, so every index then fails the check.
            if (index < 0 || ((FValues != null) ? FValues.length : 0) <= index)
                throw new Exception("Index out of range");
            return FValues[index];
        } catch (Throwable e) {
            // rethrow always throws, so its return value is never used; the throw keyword lets
            // this method compile without a return statement.
            throw rethrow(e);
        }
    }

    public final int getSize() {
        return ((FValues != null) ? FValues.length : 0);
    }

    public final void setBits(int index, boolean newBits) {
        try {
            if (index < 0 || ((FValues != null) ? FValues.length : 0) <= index)
                throw new Exception("Index out of range");
            FValues[index] = newBits;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final void setSize(int size) {
        // A negative size throws NegativeArraySizeException while the new array is being
        // allocated, before resizeArray runs.
        FValues = (boolean[]) ArrayHelper.resizeArray(FValues, new boolean[size], false, true);
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
