/*
 * Declares a single public int array field, ProbPrices, which the empty constructor does not
 * allocate.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaEncNestedVars148 extends Copyable {

	public int[] ProbPrices;

	public LzmaEncNestedVars148() { }
}
