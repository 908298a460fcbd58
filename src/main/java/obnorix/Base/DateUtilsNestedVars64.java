package obnorix.Base;

/**
 * No fields are declared here, and the constructor does nothing.
 */
final class DateUtilsNestedVars64 extends NestedVarsSupport.Copyable {

	public DateUtilsNestedVars64() { }
}
