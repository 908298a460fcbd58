package obnorix.Base;

final class LzmaEncNestedVars148 extends NestedVarsSupport.Copyable {

	/**
	 * Null after construction; this class never fills or sizes the array.
	 */
	public int[] ProbPrices;

	public LzmaEncNestedVars148() { }
}
