package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaCommonNestedVars870 extends Copyable {

	/**
	 * p and outerP are independent fields; setting one leaves the other unchanged.
	 */
	public TElMatchFinderMt outerP;
	public TElMatchFinderMt p;

	public LzmaCommonNestedVars870() { }
}
