/*
 * Declares two TElMatchFinderMt fields, one outer-prefixed and one plain, both null after
 * construction.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaCommonMatchFinderMt2GetMatchesNestedVars extends Copyable {

	public TElMatchFinderMt outerP;
	public TElMatchFinderMt p;

	public LzmaCommonMatchFinderMt2GetMatchesNestedVars() { }
}
