/*
 * Lets an expression assigner hand function calls, variable reads and variable writes to optional
 * event handlers held in three event fields. Each override checks whether its event's method
 * record holds a method. If it holds none, the inherited behaviour answers. Otherwise the handler
 * runs with this assigner as sender. The getters and setters move event records by fpcDeepCopy
 * instead of handing out or replacing the stored event objects.
 */
package obnorix.Base;

public class TElExpressionAssigners extends TElCustomExpressionAssigners
{
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
    TElExprFunctionCallEvent FOnFunctionCall;
    TElExprGetVariableEvent FOnGetVariable;
    TElExprSetVariableEvent FOnSetVariable;
  
  
  /**
   * Both constructors give every field an event object, so the overrides can read method.method
   * without the field itself being null.
   */
  public TElExpressionAssigners()
  {
    FOnFunctionCall = new TElExprFunctionCallEvent();
    FOnGetVariable = new TElExprGetVariableEvent();
    FOnSetVariable = new TElExprSetVariableEvent();
  }
  
  public TElExpressionAssigners(TSBBaseObject Owner)
  {
    super(Owner);
    FOnFunctionCall = new TElExprFunctionCallEvent();
    FOnGetVariable = new TElExprGetVariableEvent();
    FOnSetVariable = new TElExprSetVariableEvent();
  }
  
  @Override
  public Object getFunctionResult(String Scope, String Name, Object[] Args)
  {
    // An event whose record holds no method counts as unset, and the base class then supplies the
    // result.
    if (FOnFunctionCall.method.method == null)
      return super.getFunctionResult(Scope, Name, Args);
    else
      return FOnFunctionCall.invoke(this, Scope, Name, Args);
  }
  
  /**
   * A new event is filled from the stored one and returned, so the caller never receives the field
   * itself.
   */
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
  
  public TElExprSetVariableEvent getOnSetVariable()
  {
    TElExprSetVariableEvent result = new TElExprSetVariableEvent();
    FOnSetVariable.fpcDeepCopy(result);
    return result;
  }
  
  @Override
  public Object getVariableValue(String Scope, String Name, Object[] Args)
  {
    if (FOnGetVariable.method.method == null)
      return super.getVariableValue(Scope, Name, Args);
    else
      return FOnGetVariable.invoke(this, Scope, Name, Args);
  }
  
  /**
   * The stored event object stays in place and the argument's record is copied into it. A null
   * argument therefore throws NullPointerException.
   */
  public void setOnFunctionCall(TElExprFunctionCallEvent newOnFunctionCall)
  {
    newOnFunctionCall.fpcDeepCopy(FOnFunctionCall);
  }
  
  public void setOnGetVariable(TElExprGetVariableEvent newOnGetVariable)
  {
    newOnGetVariable.fpcDeepCopy(FOnGetVariable);
  }
  
  public void setOnSetVariable(TElExprSetVariableEvent newOnSetVariable)
  {
    newOnSetVariable.fpcDeepCopy(FOnSetVariable);
  }
  
  @Override
  public void setVariableValue(String Scope, String Name, Object[] Args, Object Value)
  {
    // With no bound method the write goes to the base class; otherwise only the handler sees it.
    if (FOnSetVariable.method.method == null)
      super.setVariableValue(Scope, Name, Args, Value);
    else
      FOnSetVariable.invoke(this, Scope, Name, Args, Value);
  }
}
