package obnorix.Base;

final class LzmaEncNestedVars143 extends NestedVarsSupport.Copyable {

	/**
	 * ProbPrices starts null; callers must assign an array before indexing it.
	 */
	public int[] ProbPrices;

	public LzmaEncNestedVars143() { }
}
