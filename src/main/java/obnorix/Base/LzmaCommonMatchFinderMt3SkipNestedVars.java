/*
 * Gives bufBase, cur, h2, h3, hash and the TElMatchFinderMt each an outer-prefixed twin of the
 * same type, while num has none; the arrays and references start null.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaCommonMatchFinderMt3SkipNestedVars extends Copyable {

	public byte[] outerBufBase;
	public int outerCur;
	public int outerH2;
	public int outerH3;
	public int[] outerHash;
	public TElMatchFinderMt outerP;
	public byte[] bufBase;
	public int cur;
	public int h2;
	public int h3;
	public int[] hash;
	public int num;
	public TElMatchFinderMt p;

	public LzmaCommonMatchFinderMt3SkipNestedVars() { }
}
