/*
 * Maps integer hash algorithm ids to hash values through two parallel arrays, where
 * FHashAlgorithms[i] is paired with FHashValues[i]. setHash either replaces the value of an
 * algorithm already present or appends a new pair, and getHash returns the value of the first
 * entry with that id. The constructor calls clear, so neither array starts out null.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElCMSContentHash extends DestructibleObject {
    static {
        fpc_init_typed_consts_helper();
    }

    int[] FHashAlgorithms;
    byte/*unsigned8*/[][] FHashValues;

    public TElCMSContentHash() {
        clear();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        int I;
        FHashAlgorithms = new int[0];
        I = FHashValues == null ? 0 : FHashValues.length;
        --I;
        if (I >= 0) {
            int i = -1;
            do {
                ++i;
                // Each stored value slot is replaced by an empty array before the outer array is
                // dropped.
                FHashValues[i] = new byte/*unsigned8*/[0];
            } while (I > i);
        }
        FHashValues = new byte/*unsigned8*/
                [0][];
        ArrayHelper.fillByteArrays(FHashValues, 0);
        /* inherited */
        super.Destroy();
    }

    public final void clear() {
        FHashAlgorithms = new int[0];
        FHashValues = new byte/*unsigned8*/
                [0][];
        ArrayHelper.fillByteArrays(FHashValues, 0);
    }

    public final byte/*unsigned8*/[] getHash(int Alg) {
        byte/*unsigned8*/[] result;
        int I;
        result = SBUtils.emptyArray();
        I = (FHashAlgorithms == null ? 0 : FHashAlgorithms.length) - 1;
        if (I >= 0) {
            int i = -1;
            do {
                ++i;
                if (FHashAlgorithms[i] == Alg) {
                    // Returns the stored array itself; an id that is absent yields an empty array.
                    result = FHashValues[i];
                    return result;
                }
            } while (I > i);
        }
        return result;
    }

    public final void setHash(int Alg, byte/*unsigned8*/[] Value) {
        int I;
        byte/*unsigned8*/[] TempArray;
        int tempInt;
        byte/*unsigned8*/[][] grownValues;
        I = (FHashAlgorithms == null ? 0 : FHashAlgorithms.length) - 1;
        if (I >= 0) {
            int i = -1;
            do {
                ++i;
                if (FHashAlgorithms[i] == Alg) {
                    // An algorithm already present keeps its slot and only its value is replaced,
                    // by a copy of the input.
                    TempArray = SBBufferUtils.cloneArray(Value);
                    FHashValues[i] = TempArray;
                    return;
                }
            } while (I > i);
        }
        // Example: with two pairs stored, tempInt is 2, both arrays grow to three entries and the
        // new pair is written at index 2, so the arrays stay the same length.
        tempInt = FHashAlgorithms == null ? 0 : FHashAlgorithms.length;
        FHashAlgorithms = (int[]) ArrayHelper.resize(FHashAlgorithms, new int[tempInt + 1], false, true);
        grownValues = new byte/*unsigned8*/
                [tempInt + 1][];
        ArrayHelper.fillByteArrays(grownValues, 0);
        FHashValues = (byte/*unsigned8*/[][]) ArrayHelper.resize(FHashValues, grownValues, false, true);
        FHashAlgorithms[tempInt] = Alg;
        TempArray = SBBufferUtils.cloneArray(Value);
        FHashValues[tempInt] = TempArray;
    }
}
