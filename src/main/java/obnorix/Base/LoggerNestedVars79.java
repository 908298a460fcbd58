package obnorix.Base;

/**
 * Has no fields, and the constructor body is empty.
 */
final class LoggerNestedVars79 extends NestedVarsSupport.Copyable {

	public LoggerNestedVars79() { }
}
