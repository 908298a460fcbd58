package obnorix.Base;

/**
 * Declares no fields, so an instance carries no state of its own.
 */
final class DNSSECUtilsNestedVars151 extends NestedVarsSupport.Copyable {

	public DNSSECUtilsNestedVars151() { }
}
