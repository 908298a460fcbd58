/*
 * Holds two int fields, X and its outer-prefixed twin, both starting at zero.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class GOSTCommonNestedVars52 extends Copyable {

	public int outerX;
	public int X;

	public GOSTCommonNestedVars52() { }
}
