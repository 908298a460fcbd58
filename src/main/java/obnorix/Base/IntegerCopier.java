/*
 * Passes n1 and n2 to TSBInteger.assign, calling fpcDeepCopy on each result with i1, then i2.
 */
package obnorix.Base;

import obnorix.Base.TSBInteger;

public abstract class IntegerCopier {

    public static void copyIntegers(int n1, TSBInteger i1, int n2, TSBInteger i2) {
        TSBInteger.assign(n1).fpcDeepCopy(i1);
        TSBInteger.assign(n2).fpcDeepCopy(i2);
    }
}
