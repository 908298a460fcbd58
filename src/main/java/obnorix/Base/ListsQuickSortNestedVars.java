/*
 * Declares no state: a final, package-private Copyable subclass with an empty constructor.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class ListsQuickSortNestedVars extends Copyable {

	public ListsQuickSortNestedVars() { }
}
