/*
 * Holds an int num, which starts at zero, and two TElMatchFinderMt references, outerP and p.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaCommonMatchFinderMt0SkipNestedVars extends Copyable {

	public TElMatchFinderMt outerP;
	public int num;
	public TElMatchFinderMt p;

	public LzmaCommonMatchFinderMt0SkipNestedVars() { }
}
