/*
 * Routes an evaluator's variable reads and function calls to two optional event handlers, passing
 * the evaluator itself as sender. When a handler has no bound method, the result is null rather
 * than a base-class answer. This evaluator has no set-variable event. Getters return newly filled
 * events, and setters copy the argument's record into the stored event.
 */
package obnorix.Base;

public class TElExpressionEvaluator extends TElCustomExpressionEvaluator
{
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
    protected TElExprGetVariableEvent FOnGetVariable;
    protected TElExprFunctionCallEvent FOnFunctionCall;
  
  /**
   * Both constructors create the two events, so the overrides can read their method record without
   * a null field.
   */
  public TElExpressionEvaluator()
  {
    FOnGetVariable = new TElExprGetVariableEvent();
    FOnFunctionCall = new TElExprFunctionCallEvent();
  }
  
  public TElExpressionEvaluator(TSBBaseObject Owner)
  {
    super();
    FOnGetVariable = new TElExprGetVariableEvent();
    FOnFunctionCall = new TElExprFunctionCallEvent();
  }
  
  @Override
  public Object getFunctionResult(String Scope, String Name, Object[] Args)
  {
    // An unset handler and a handler that returns null look the same to the caller, since both
    // give null.
    if (FOnFunctionCall.method.method == null)
      return null;
    else
      return FOnFunctionCall.invoke(this, Scope, Name, Args);
  }
  
  public TElExprFunctionCallEvent getOnFunctionCall()
  {
    TElExprFunctionCallEvent result = new TElExprFunctionCallEvent();
    FOnFunctionCall.fpcDeepCopy(result);
    return result;
  }
  
  public TElExprGetVariableEvent getOnGetVariable()
  {
    TElExprGetVariableEvent result = new TElExprGetVariableEvent();
    FOnGetVariable.fpcDeepCopy(result);
    return result;
  }
  
  @Override
  public Object getVariableValue(String Scope, String Name, Object[] Args)
  {
    if (FOnGetVariable.method.method == null)
      return null;
    else
      return FOnGetVariable.invoke(this, Scope, Name, Args);
  }
  
  /**
   * The argument's record is copied into the existing event, so a null argument throws
   * NullPointerException.
   */
  public void setOnFunctionCall(TElExprFunctionCallEvent newOnFunctionCall)
  {
    newOnFunctionCall.fpcDeepCopy(FOnFunctionCall);
  }
  
  public void setOnGetVariable(TElExprGetVariableEvent newOnGetVariable)
  {
    newOnGetVariable.fpcDeepCopy(FOnGetVariable);
  }
}
