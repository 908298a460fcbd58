package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaCommonNestedVars852 extends Copyable {

	/**
	 * Holds two TElMatchFinderMt references, both null after construction.
	 */
	public TElMatchFinderMt outerP;
	public TElMatchFinderMt p;

	public LzmaCommonNestedVars852() { }
}
