package obnorix.Base;

/**
 * Declares no fields; the empty constructor leaves nothing to set up.
 */
final class DumperNestedVars60 extends NestedVarsSupport.Copyable {

	public DumperNestedVars60() { }
}
