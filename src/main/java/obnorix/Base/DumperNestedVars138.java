/*
 * Carries one TElDumper reference, which stays null until a caller assigns the public owner field.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class DumperNestedVars138 extends Copyable {

	public TElDumper owner;

	public DumperNestedVars138() { }
}
