/*
 * An empty final Copyable subclass: no fields, and a constructor that does nothing.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class DateUtilsDateTimeToISO8601TimeNestedVars extends Copyable {

	public DateUtilsDateTimeToISO8601TimeNestedVars() { }
}
