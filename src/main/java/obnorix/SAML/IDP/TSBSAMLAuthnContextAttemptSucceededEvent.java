package obnorix.SAML.IDP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBString;

/**
 *   This callback type is invoked whenever an attempt to negotiate AuthnContext has succeeded.
 * 
 * 
 */
public final class TSBSAMLAuthnContextAttemptSucceededEvent extends VirtualClassMethodInvoker
{
  public TSBSAMLAuthnContextAttemptSucceededEvent(MethodRecord value)
  {
    super(value);
  }
  
  public final void invoke(DestructibleObject Sender, String AuthnContext, String UserData, TSBString RedirectURL, TSBString RelayState)
  {
    // AuthnContext and UserData are inputs only. RedirectURL and RelayState are TSBString holders
    // so the handler can return values through them.
    this.invokeObjectFunc(new Object []{ Sender, AuthnContext, UserData, RedirectURL, RelayState });
  }
  
  public TSBSAMLAuthnContextAttemptSucceededEvent(Object aTarget, String aMethod, Class[] aParams)
  {
    super(aTarget, aMethod, aParams);
  }
  
  /**
   *  This callback type is invoked whenever an attempt to negotiate AuthnContext has succeeded.
   * 
   *  This callback type is invoked whenever an attempt to negotiate AuthnContext has succeeded.
   * 
   */
  public TSBSAMLAuthnContextAttemptSucceededEvent(Callback aCallback)
  {
    // The name and the five parameter classes must match the Callback method below in the same
    // order, or the handler is not matched.
    super(aCallback, "tsbsamlAuthnContextAttemptSucceededEventCallback", new Class [] { DestructibleObject.class, String.class, String.class, TSBString.class, TSBString.class });
  }
  
  public TSBSAMLAuthnContextAttemptSucceededEvent()
  {
    super();
  }
  
  /**
   *  This interface is implemented by the TElSAMLIdentityProvider users in order to
   *          provide the event handlers.
   *              This callback type is invoked whenever an attempt to negotiate AuthnContext has succeeded.
   *              The handler may return a redirect URL and a relay state through the RedirectURL and
   *              RelayState parameters.
   * 
   * 
   */
  public interface Callback
  {
    public void tsbsamlAuthnContextAttemptSucceededEventCallback(DestructibleObject Sender, String AuthnContext, String UserData, TSBString RedirectURL, TSBString RelayState);
  }
}
