/*
 * Expression node for a named variable: getValue and setValue forward the node's object name, name
 * and parameters to the evaluator's getVariableValue and setVariableValue. Reads and writes are
 * therefore resolved by the evaluator, and no value is stored in the node; the static initializer
 * calls an empty helper.
 */
package obnorix.Base;

public class TElVariableExpNode extends TElParametrizedExpNode
{
	static
	{
		TElVariableExpNode.fpc_init_typed_consts_helper();
	}
	
	public TElVariableExpNode()
	{
		super();
	}
	
	public TElVariableExpNode(TElCustomExpressionEvaluator evaluator, int lineNumber, int colNumber)
	{
		super(evaluator, lineNumber, colNumber);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TElVariableExpNode(TElCustomExpressionEvaluator evaluator, int lineNumber, int colNumber, String aVarName)
	{
		super(evaluator, lineNumber, colNumber, aVarName);
	}
	
	@Override
	public Object getValue()
	{
		Object result;
		result = FEvaluator.getVariableValue(getObjectName(), getName(), getParameters());
		return result;
	}
	
	public void setValue(Object aValue)
	{
		FEvaluator.setVariableValue(getObjectName(), getName(), getParameters(), aValue);
	}
}
