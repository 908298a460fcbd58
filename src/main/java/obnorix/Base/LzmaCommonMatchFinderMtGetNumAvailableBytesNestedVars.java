/*
 * Declares two TElMatchFinderMt fields, p and outerP, both public and both null until a caller
 * assigns them.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaCommonMatchFinderMtGetNumAvailableBytesNestedVars extends Copyable {

	public TElMatchFinderMt outerP;
	public TElMatchFinderMt p;

	public LzmaCommonMatchFinderMtGetNumAvailableBytesNestedVars() { }
}
