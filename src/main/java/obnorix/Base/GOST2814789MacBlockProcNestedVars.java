/*
 * Stores the int fields N1 and N2 and their outer-prefixed twins, all starting at zero, beside a
 * TElGOST owner that starts null.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class GOST2814789MacBlockProcNestedVars extends Copyable {

	public int outerN1;
	public int outerN2;
	public TElGOST owner;
	public int N1;
	public int N2;

	public GOST2814789MacBlockProcNestedVars() { }
}
