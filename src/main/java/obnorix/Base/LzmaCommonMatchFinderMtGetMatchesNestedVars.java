/*
 * Holds a plain and an outer-prefixed TElMatchFinderMt reference, and the constructor sets
 * neither.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaCommonMatchFinderMtGetMatchesNestedVars extends Copyable {

	public TElMatchFinderMt outerP;
	public TElMatchFinderMt p;

	public LzmaCommonMatchFinderMtGetMatchesNestedVars() { }
}
