package obnorix.Base;

/**
 * An empty holder with no fields and a constructor that does nothing.
 */
final class EdMathNestedVars258 extends NestedVarsSupport.Copyable {

	public EdMathNestedVars258() { }
}
