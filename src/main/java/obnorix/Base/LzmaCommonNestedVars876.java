package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaCommonNestedVars876 extends Copyable {

	/**
	 * Both references start null, and nothing here checks what is stored.
	 */
	public TElMatchFinderMt outerP;
	public TElMatchFinderMt p;

	public LzmaCommonNestedVars876() { }
}
