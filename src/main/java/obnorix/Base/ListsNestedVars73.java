package obnorix.Base;
import app.crypto.support.Copyable;

/**
 * Declares no fields, so construction leaves nothing to initialise here.
 */
final class ListsNestedVars73 extends Copyable {

	public ListsNestedVars73() { }
}
