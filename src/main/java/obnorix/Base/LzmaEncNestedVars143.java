/*
 * Holds one int array, ProbPrices, which is null until a caller assigns it.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaEncNestedVars143 extends Copyable {

	public int[] ProbPrices;

	public LzmaEncNestedVars143() { }
}
