package obnorix.Base;

/**
 * Declares no fields, so construction leaves nothing to initialise here.
 */
final class ListsNestedVars73 extends NestedVarsSupport.Copyable {

	public ListsNestedVars73() { }
}
