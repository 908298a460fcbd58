package obnorix.Base;
import app.crypto.support.Copyable;

/**
 * Declares no fields, so instances hold no state of their own.
 */
final class LoggerNestedVars80 extends Copyable {

	public LoggerNestedVars80() { }
}
