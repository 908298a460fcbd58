package obnorix.Base;
import app.crypto.support.Copyable;

/**
 * No fields are declared here, and the constructor does nothing.
 */
final class DateUtilsNestedVars64 extends Copyable {

	public DateUtilsNestedVars64() { }
}
