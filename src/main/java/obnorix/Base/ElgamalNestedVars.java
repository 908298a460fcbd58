/*
 * Empty final subclass of Copyable; it declares no fields and its constructor does nothing.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class ElgamalNestedVars extends Copyable {

	public ElgamalNestedVars() { }
}
