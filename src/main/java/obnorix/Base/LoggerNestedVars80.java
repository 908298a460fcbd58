package obnorix.Base;

/**
 * Declares no fields, so instances hold no state of their own.
 */
final class LoggerNestedVars80 extends NestedVarsSupport.Copyable {

	public LoggerNestedVars80() { }
}
