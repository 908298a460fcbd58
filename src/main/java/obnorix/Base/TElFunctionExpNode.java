/*
 * Expression node whose value comes from a function call on the evaluator it was built with, using
 * its object name, its name and its parsed parameters.
 */
package obnorix.Base;

class TElFunctionExpNode  extends TElParametrizedExpNode {
static
{
  fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper()
{
}

public TElFunctionExpNode(TElCustomExpressionEvaluator parameterEvaluator, int nodeBegin, int nodeLen, String nodeName)
{
  super(parameterEvaluator, nodeBegin, nodeLen, nodeName);
}

public TElFunctionExpNode(TElCustomExpressionEvaluator parameterEvaluator, int nodeBegin, int nodeLen)
{
  super(parameterEvaluator, nodeBegin, nodeLen);
}

public TElFunctionExpNode()
{
  super();
}

@Override
public Object getValue()
{
  Object result = null;
  result = FEvaluator.getFunctionResult(getObjectName(),getName(),getParameters());
  return result;
}


}
