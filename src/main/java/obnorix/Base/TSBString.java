/*
 * Holds one String in value and offers static helpers to compare, convert and join it, against
 * either another TSBString or a plain String. Each join returns a new TSBString. Copies share the
 * String reference, which is enough because Java strings are immutable.
 */
package obnorix.Base;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final class TSBString extends Copyable {
	public static String assign(TSBString x) {
		return x.value;
	}
	/**
	 * Uses String.equals on value, so the match is case-sensitive: with value "abc", "abc" gives
	 * true and "ABC" gives false. x and x.value must not be null.
	 */
	public static boolean equal(TSBString x, String y) {
		return x.value.equals(y);
	}
	public static boolean equal(TSBString x, TSBString y) {
		return x.value.equals(y.value);
	}
	public static AnsiString explicit(TSBString x) {
		return ArrayHelper.toAnsi(x.value);
	}
	public static boolean not_equal(TSBString x, String y) {
		return !x.value.equals(y);
	}
	public static boolean not_equal(TSBString x, TSBString y) {
		return !x.value.equals(y.value);
	}
	/**
	 * Stores the reference as given, so a null x leaves value null.
	 */
	public static TSBString assign(String x) {
		TSBString wrapper = new TSBString();
		wrapper.value = x;
		return wrapper;
	}
	public static TSBString plus(String lx, TSBString ly) {
		TSBString wrapper = new TSBString();
 		// concat returns its result through slot 0 of this one-element array, which is then read
 		// back into the new wrapper.
 		String[] Buf0 = new String[1];
 		ArrayHelper.reset(Buf0,0);
 		Buf0[0] = wrapper.value;
 		ArrayHelper.concat(lx, ly.value, Buf0 );
 		wrapper.value = Buf0[0];
		return wrapper;
	}
	public static TSBString plus(TSBString lx, String ly) {
		TSBString wrapper = new TSBString();
 		String[] Buf0 = new String[1];
 		ArrayHelper.reset(Buf0,0);
 		Buf0[0] = wrapper.value;
 		ArrayHelper.concat(lx.value, ly, Buf0 );
 		wrapper.value = Buf0[0];
		return wrapper;
	}
	public static TSBString plus(TSBString lx, TSBString ly) {
		TSBString wrapper = new TSBString();
 		String[] Buf0 = new String[1];
 		ArrayHelper.reset(Buf0,0);
 		Buf0[0] = wrapper.value;
 		ArrayHelper.concat(lx.value, ly.value, Buf0 );
 		wrapper.value = Buf0[0];
		return wrapper;
	}
	public String value;
	static {
		fpc_init_typed_consts_helper();
	}
 	/**
 	 * Sets value to the empty string rather than null, because equal and not_equal call methods on
 	 * x.value.
 	 */
 	public final void fpcInitializeRec(){ 
		value = ""; 
	}
	/**
	 * Writes this value into the target, which must be a TSBString or the cast throws
	 * ClassCastException.
	 */
	@Override
	final public void fpcDeepCopy(Copyable copy){ 
		((TSBString)copy).value = value ;
	}
	public static void fpc_init_typed_consts_helper() {}
}
