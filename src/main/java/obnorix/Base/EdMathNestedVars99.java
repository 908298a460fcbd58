package obnorix.Base;

/**
 * Has no declared fields, so there is nothing here to initialise.
 */
final class EdMathNestedVars99 extends NestedVarsSupport.Copyable {

	public EdMathNestedVars99() { }
}
