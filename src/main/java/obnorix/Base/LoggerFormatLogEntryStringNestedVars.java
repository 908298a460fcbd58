/*
 * Adds nothing to Copyable: it declares no fields and its constructor is empty.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LoggerFormatLogEntryStringNestedVars extends Copyable {

	public LoggerFormatLogEntryStringNestedVars() { }
}
