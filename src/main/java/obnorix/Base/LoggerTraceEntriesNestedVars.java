/*
 * Has no fields and no logic, only an empty no-argument constructor on a final class.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LoggerTraceEntriesNestedVars extends Copyable {

	public LoggerTraceEntriesNestedVars() { }
}
