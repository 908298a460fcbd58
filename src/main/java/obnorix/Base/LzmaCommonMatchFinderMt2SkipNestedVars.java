/*
 * Keeps the byte and int arrays bufBase and hash, the ints cur and h2, and a TElMatchFinderMt,
 * each with an outer-prefixed twin; num alone is unpaired.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaCommonMatchFinderMt2SkipNestedVars extends Copyable {

	public byte[] outerBufBase;
	public int outerCur;
	public int outerH2;
	public int[] outerHash;
	public TElMatchFinderMt outerP;
	public byte[] bufBase;
	public int cur;
	public int h2;
	public int[] hash;
	public int num;
	public TElMatchFinderMt p;

	public LzmaCommonMatchFinderMt2SkipNestedVars() { }
}
