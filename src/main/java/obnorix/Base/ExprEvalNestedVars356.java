package obnorix.Base;

final class ExprEvalNestedVars356 extends NestedVarsSupport.Copyable {

	/**
	 * Left and Right and their outer pairs are untyped Object slots that start null.
	 */
	public Object outerLeft;
	public Object outerRight;
	public TElOperationExpNode owner;
	public Object Left;
	public Object Right;

	public ExprEvalNestedVars356() { }
}
