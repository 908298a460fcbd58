package obnorix.SAML.IDP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

/**
 *   This callback type is invoked when AuthnContext negotiation has been unsuccessful.
 *   The Handled parameter allows the user to notify the IdP class if he introduced additional
 *   Authentication algorithms.
 * 
 * 
 */
public final class TSBSAMLAuthnContextAttemptFailedEvent extends VirtualClassMethodInvoker
{
  public TSBSAMLAuthnContextAttemptFailedEvent(MethodRecord value)
  {
    super(value);
  }
  
  public final void invoke(DestructibleObject Sender, String AuthnContext, boolean ErrorDetails, TSBBoolean Handled)
  {
    // ErrorDetails is a primitive, so it is autoboxed into the array and the handler cannot change
    // it. Only Handled carries a reply back.
    this.invokeObjectFunc(new Object []{ Sender, AuthnContext, ErrorDetails, Handled });
  }
  
  public TSBSAMLAuthnContextAttemptFailedEvent(Object aTarget, String aMethod, Class[] aParams)
  {
    super(aTarget, aMethod, aParams);
  }
  
  /**
   *  This callback type is invoked when AuthnContext negotiation has been unsuccessful.
   * 
   *  This callback type is invoked when AuthnContext negotiation has been unsuccessful. The
   *  Handled parameter allows the user to notify the IdP class if he introduced additional
   *  Authentication algorithms.
   * 
   */
  public TSBSAMLAuthnContextAttemptFailedEvent(Callback aCallback)
  {
    // boolean.class is listed as a primitive here. It must stay in step with the Callback
    // parameter type and with the argument order used by invoke.
    super(aCallback, "tsbsamlAuthnContextAttemptFailedEventCallback", new Class [] { DestructibleObject.class, String.class, boolean.class, TSBBoolean.class });
  }
  
  public TSBSAMLAuthnContextAttemptFailedEvent()
  {
    super();
  }
  
  /**
   *  This interface is implemented by the TElSAMLIdentityProvider users in order to
   *          provide the event handlers.
   *              This callback type is invoked when AuthnContext negotiation has been unsuccessful. The
   *              Handled parameter allows the user to notify the IdP class if he introduced additional
   *              authentication algorithms.
   * 
   * 
   */
  public interface Callback
  {
    /**
     * Handled is the only output. AuthnContext names the context whose negotiation failed.
     */
    public void tsbsamlAuthnContextAttemptFailedEventCallback(DestructibleObject Sender, String AuthnContext, boolean ErrorDetails, TSBBoolean Handled);
  }
}
