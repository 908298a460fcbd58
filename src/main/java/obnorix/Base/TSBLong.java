/*
 * Wraps a mutable long with static comparison and arithmetic helpers, overloaded so a box or a
 * plain long can sit on either side. Every arithmetic method allocates and returns a new TSBLong,
 * leaving its operands as they were, and follows Java long rules, wrapping on overflow at 64 bits.
 * Unlike the int wrapper it offers no mask or shift operations.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TSBLong extends Copyable {

    public long value;

    static {
        fpc_init_typed_consts_helper();
    }

	public static long assign(TSBLong valueOfByte){
		return valueOfByte.value;
	}
	
	public static boolean greater(TSBLong tsbInteger, long n) {
        return tsbInteger.value > n;
    }
	
	public static boolean equal(TSBLong tsbInteger,long n){
		return tsbInteger.value == n;
	}

    public static boolean greater_or_equal(TSBLong tsbInteger, long n) {
        return tsbInteger.value >= n;
    }

    public static boolean lower(TSBLong tsbInteger, long n) {
        return tsbInteger.value < n;
    }

    public static boolean lower_or_equal(TSBLong tsbInteger, long n) {
        return tsbInteger.value <= n;
    }

    /**
     * Keeps operand order: with the box holding 5, minus(2, box) gives -3 and minus(box, 2) gives
     * 3.
     */
    public static TSBLong minus(long n, TSBLong tsbInteger) {
        TSBLong result = new TSBLong();
        result.value =  n -  tsbInteger.value;
        return result;
    }

    public static boolean not_equal(TSBLong tsbInteger, long n) {
        return tsbInteger.value != n;
    }

    public static TSBLong plus(long n, TSBLong tsbInteger) {
        TSBLong result = new TSBLong();
        result.value =  n +  tsbInteger.value;
        return result;
    }

    /**
     * Overflow wraps silently: star(2, box holding Long.MAX_VALUE) gives -2.
     */
    public static TSBLong star(long n, TSBLong tsbInteger) {
        TSBLong result = new TSBLong();
        result.value =  n *  tsbInteger.value;
        return result;
    }

    @Override
    public final void fpcDeepCopy(Copyable src) {
        // The argument is the destination despite its name: it receives this value, this object is
        // unchanged, and a null or non-TSBLong argument throws.
        TSBLong dst = (TSBLong) src;
        dst.value = this.value;
    }

    /**
     * Wraps a plain long in a fresh box; assign(TSBLong) above goes the other way and returns the
     * raw value.
     */
    public static TSBLong assign(long length) {
        TSBLong result = new TSBLong();
        result.value =  length;
        return result;
    }

    public static boolean equal(TSBLong self, TSBLong length) {
        return self.value == length.value;
    }

    public static boolean greater(TSBLong self, TSBLong length) {
        return self.value > length.value;
    }

	public static boolean greater_or_equal(TSBLong self, TSBLong length) {
        return self.value >= length.value;
    }

    public static boolean lower(TSBLong self, TSBLong length) {
        return self.value < length.value;
    }

	public static boolean lower_or_equal(TSBLong self, TSBLong length) {
        return self.value <= length.value;
    }

    public static TSBLong minus(TSBLong self, long dSize) {
        TSBLong result = new TSBLong();
        result.value =  self.value - dSize;
        return result;
    }

    public static boolean not_equal(TSBLong self, TSBLong length) {
        return self.value != length.value;
    }

    /**
     * Addition is commutative, so adding dSize first gives the same result as self.value + dSize,
     * including on overflow.
     */
    public static TSBLong plus(TSBLong self, long dSize) {
        TSBLong result = new TSBLong();
        result.value =  dSize + self.value;
        return result;
    }

    public static TSBLong star(TSBLong self, long dSize) {
        TSBLong result = new TSBLong();
        result.value =  dSize * self.value;
        return result;
    }

    public static TSBLong minus(TSBLong self, TSBLong other) {
        TSBLong result = new TSBLong();
        result.value =  self.value - other.value;
        return result;
    }

    /**
     * Both operands are read before the result is stored in a new box, so passing the same TSBLong
     * twice works: a box holding 4 gives 8.
     */
    public static TSBLong plus(TSBLong self, TSBLong other) {
        TSBLong result = new TSBLong();
        result.value =  self.value + other.value;
        return result;
    }

    public static TSBLong star(TSBLong self, TSBLong other) {
        TSBLong result = new TSBLong();
        result.value =  self.value * other.value;
        return result;
    }

    public static void fpc_init_typed_consts_helper() {

    }


}
