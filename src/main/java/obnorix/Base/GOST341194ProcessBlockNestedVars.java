/*
 * Carries a single TElGOSTMD owner reference, which the empty constructor leaves null.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class GOST341194ProcessBlockNestedVars extends Copyable {

	public TElGOSTMD owner;

	public GOST341194ProcessBlockNestedVars() { }
}
