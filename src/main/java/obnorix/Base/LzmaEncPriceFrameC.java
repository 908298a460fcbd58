/*
 * Declares a Copyable subclass that only holds a public ProbPrices int array.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class LzmaEncPriceFrameC extends Copyable {
	public int[] ProbPrices;

	public LzmaEncPriceFrameC() {}
}
