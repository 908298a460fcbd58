/*
 * Contributes no state: a final Copyable subclass whose constructor body is empty.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class DumperSaveToStringNestedVars extends Copyable {

	public DumperSaveToStringNestedVars() { }
}
