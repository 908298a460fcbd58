/*
 * Holds Left and Right as Object fields, each with an outer-prefixed twin, plus a
 * TElOperationExpNode owner; all of them start null.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class ExprEvalGetValueNestedVars extends Copyable {

	public Object outerLeft;
	public Object outerRight;
	public TElOperationExpNode owner;
	public Object Left;
	public Object Right;

	public ExprEvalGetValueNestedVars() { }
}
