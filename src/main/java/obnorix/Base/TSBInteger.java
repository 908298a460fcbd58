/*
 * Wraps a mutable int and supplies static comparison, arithmetic, mask and shift operations on it,
 * overloaded so a box or a plain int can sit on either side. Every arithmetic, mask and shift
 * method returns a newly allocated TSBInteger and leaves its operands untouched, while comparisons
 * return a boolean built from the wrapped values. All arithmetic follows Java int rules, so
 * results wrap on overflow, and a null operand throws NullPointerException.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TSBInteger extends Copyable {

    public int value;

    static {
        fpc_init_typed_consts_helper();
    }

	public static int assign(TSBInteger valueOfByte){
		return (int) valueOfByte.value;
	}
	
	public static boolean greater(TSBInteger tsbInteger, int n) {
        return tsbInteger.value > n;
    }
	
	public static boolean equal(TSBInteger tsbInteger,int n){
		return tsbInteger.value == n;
	}

    public static boolean greater_or_equal(TSBInteger tsbInteger, int n) {
        return tsbInteger.value >= n;
    }

    public static boolean lower(TSBInteger tsbInteger, int n) {
        return tsbInteger.value < n;
    }

    public static boolean lower_or_equal(TSBInteger tsbInteger, int n) {
        return tsbInteger.value <= n;
    }

    /**
     * Operand order is kept: with the box holding 3, minus(10, box) gives 7 while minus(box, 10)
     * gives -7.
     */
    public static TSBInteger minus(int n, TSBInteger tsbInteger) {
        TSBInteger result = new TSBInteger();
        result.value =  n -  tsbInteger.value;
        return result;
    }

    public static boolean not_equal(TSBInteger tsbInteger, int n) {
        return tsbInteger.value != n;
    }

    /**
     * Wraps on overflow: plus(1, box holding Integer.MAX_VALUE) yields Integer.MIN_VALUE.
     */
    public static TSBInteger plus(int n, TSBInteger tsbInteger) {
        TSBInteger result = new TSBInteger();
        result.value =  n +  tsbInteger.value;
        return result;
    }

    public static TSBInteger star(int n, TSBInteger tsbInteger) {
        TSBInteger result = new TSBInteger();
        result.value =  n *  tsbInteger.value;
        return result;
    }

    @Override
    public final void fpcDeepCopy(Copyable src) {
        // Despite the parameter name, the argument is the destination: it receives this object's
        // value while this object is left unchanged, and a null argument throws
        // NullPointerException.
        TSBInteger dst = (TSBInteger) src;
        dst.value = this.value;
    }


    /**
     * Widens to long with sign extension, so a box holding -1 gives -1L rather than 4294967295.
     */
    public static long assign_2(TSBInteger valueOfByte) {
        return valueOfByte.value;
    }

    public static boolean equal(TSBInteger tsbInteger, TSBInteger tsbInteger2) {
        return tsbInteger.value == tsbInteger2.value;
    }

    public static boolean greater(TSBInteger tsbInteger, TSBInteger tsbInteger2) {
        return  tsbInteger.value > tsbInteger2.value;
    }

    public static boolean greater_or_equal(TSBInteger tsbInteger, TSBInteger tsbInteger2) {
        return tsbInteger.value >= tsbInteger2.value;
    }

    public static boolean lower(TSBInteger tsbInteger, TSBInteger tsbInteger2) {
        return tsbInteger.value < tsbInteger2.value;
    }

    public static boolean lower_or_equal(TSBInteger tsbInteger, TSBInteger tsbInteger2) {
        return tsbInteger.value <= tsbInteger2.value;
    }

    public static TSBInteger minus(TSBInteger tsbInteger, int n) {
        TSBInteger result = new TSBInteger();
        result.value = tsbInteger.value - n;
        return result;
    }

    public static boolean not_equal(TSBInteger tsbInteger, TSBInteger n) {
        return tsbInteger.value != n.value;
    }

    public static TSBInteger plus(TSBInteger tsbInteger, int n) {
        TSBInteger result = new TSBInteger();
        result.value =  n + tsbInteger.value;
        return result;
    }

    public static TSBInteger star(TSBInteger tsbInteger, int n) {
        TSBInteger result = new TSBInteger();
        result.value =  n * tsbInteger.value;
        return result;
    }

    /**
     * Builds a new box from a plain int, the reverse of assign(TSBInteger).
     */
    public static TSBInteger assign(int valueOfByte) {
        TSBInteger result = new TSBInteger();
        result.value =   valueOfByte ;
        return result;
    }

    public static TSBInteger minus(TSBInteger Index, TSBInteger i) {
        TSBInteger result = new TSBInteger();
        result.value =   Index.value - i.value ;
        return result;
    }

    public static TSBInteger plus(TSBInteger Index, TSBInteger one) {
        TSBInteger result = new TSBInteger();
        result.value =  Index.value  + one.value ;
        return result;
    }

    public static TSBInteger star(TSBInteger length, TSBInteger aWidthInBits) {
        TSBInteger result = new TSBInteger();
        result.value =  length.value  * aWidthInBits.value ;
        return result;
    }

    /**
     * Bitwise mask on the wrapped value; with k of 0xFF, a box holding 0x1234 yields 0x34.
     */
    public static TSBInteger and(TSBInteger op32bits, int k) {
        TSBInteger result = new TSBInteger();
        result.value = op32bits.value & (int)k ;
        return result;
    }

    public static void fpc_init_typed_consts_helper() {

    }

    /**
     * Java uses only the low five bits of k, so shl(box, 33) equals shl(box, 1), and bits shifted
     * past bit 31 are lost.
     */
    public static TSBInteger shl(TSBInteger op32bits, int k) {
        TSBInteger result = new TSBInteger();
        result.value = op32bits.value << (((int)k)) ;
        return result;
    }

    /**
     * Logical shift that fills with zeros: a box holding -8 shifted by 1 gives 2147483644, not -4;
     * k is likewise reduced to its low five bits.
     */
    public static TSBInteger shr(TSBInteger op32bits, int k) {
        TSBInteger result = new TSBInteger();
        result.value = op32bits.value >>> (((int)k)) ;
        return result;
    }
}
