package obnorix.Base;

/**
 * Subclass with no fields; construction sets no state of its own.
 */
final class ElgamalNestedVars extends NestedVarsSupport.Copyable {

	public ElgamalNestedVars() { }
}
