package obnorix.SAML.IDP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 *   This callback type is invoked when the outcome of a certain authentication processing step
 *   authentication process is finalized and execution passes to the next step.
 * 
 * 
 */
public final class TSBSAMLChangeIDPSessionStageEvent extends VirtualClassMethodInvoker
{
  public TSBSAMLChangeIDPSessionStageEvent(MethodRecord value)
  {
    super(value);
  }
  
  /**
   * The session and the stage it is entering are passed unchanged. The handler returns nothing.
   */
  public final void invoke(DestructibleObject Sender, TElSAMLIDPSession Session, TSBSAMLIDPStage NewStage)
  {
    this.invokeObjectFunc(new Object []{ Sender, Session, NewStage });
  }
  
  public TSBSAMLChangeIDPSessionStageEvent(Object aTarget, String aMethod, Class[] aParams)
  {
    super(aTarget, aMethod, aParams);
  }
  
  /**
   *  This callback type is invoked when the outcome of a certain authentication processing step
   *                            authentication process is finalized and execution passes to the next step.
   * 
   *  This callback type is invoked when the outcome of a certain authentication processing step
   *                            authentication process is finalized and execution passes to the next step.
   * 
   */
  public TSBSAMLChangeIDPSessionStageEvent(Callback aCallback)
  {
    // The parameter classes must stay in the order Sender, Session, NewStage, the same order
    // invoke uses when packing its arguments.
    super(aCallback, "tsbsamlChangeIDPSessionStageEventCallback", new Class [] { DestructibleObject.class, TElSAMLIDPSession.class, TSBSAMLIDPStage.class });
  }
  
  public TSBSAMLChangeIDPSessionStageEvent()
  {
    super();
  }
  
  /**
   *  This interface is implemented by the TElSAMLIdentityProvider or TElSAMLIDPCustomAuthSource
   *          users in order to provide the event handlers.
   *              This callback type is invoked when the outcome of a certain authentication processing step
   *              authentication process is finalized and execution passes to the next step.
   * 
   * 
   */
  public interface Callback
  {
    public void tsbsamlChangeIDPSessionStageEventCallback(DestructibleObject Sender, TElSAMLIDPSession Session, TSBSAMLIDPStage NewStage);
  }
}
