package obnorix.SAML.IDP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStringList;
import obnorix.Base.TSBString;
import obnorix.SAML.TElSAMLAuthnRequestElement;

/**
 *   This callback type is invoked when the IdP class needs to choose an AuthnContext type from the
 *   list supported both by IdP and SP.
 *   The Contexts param provides the list of authentication contexts, which are supported by both
 *   the IdP and the SP. The chosen context is returned in the AuthnContext parameter.
 * 
 * 
 */
public final class TSBSAMLChooseAuthnContextEvent extends VirtualClassMethodInvoker
{
  public TSBSAMLChooseAuthnContextEvent(MethodRecord value)
  {
    super(value);
  }
  
  public final void invoke(DestructibleObject Sender, TElSAMLAuthnRequestElement AuthnRequest, TElStringList Contexts, TSBString AuthnContext)
  {
    // Contexts lists the contexts both the IdP and the SP support. The handler reports its choice
    // by filling the AuthnContext holder, since a String argument could not be changed.
    this.invokeObjectFunc(new Object []{ Sender, AuthnRequest, Contexts, AuthnContext });
  }
  
  public TSBSAMLChooseAuthnContextEvent(Object aTarget, String aMethod, Class[] aParams)
  {
    super(aTarget, aMethod, aParams);
  }
  
  /**
   *  This callback type is invoked when the IdP class needs to choose an AuthnContext type from the
   *                list supported both by IdP and SP.
   *              The Contexts param provides the list of authentication contexts, which are supported by both
   *              the IdP and the SP.
   * 
   *  The implementation of this callback fills the AuthnContext parameter with the chosen value.
   * 
   */
  public TSBSAMLChooseAuthnContextEvent(Callback aCallback)
  {
    // The name and the four parameter classes must match the Callback method below. Reordering
    // them apart from invoke breaks the call.
    super(aCallback, "tsbsamlChooseAuthnContextEventCallback", new Class [] { DestructibleObject.class, TElSAMLAuthnRequestElement.class, TElStringList.class, TSBString.class });
  }
  
  public TSBSAMLChooseAuthnContextEvent()
  {
    super();
  }
  
  /**
   *  This interface is implemented by the TElSAMLIdentityProvider users in order to
   *          provide the event handlers.
   *              This callback type is invoked when the IdP class needs to choose an AuthnContext type from the
   *              list supported both by IdP and SP.
   *              The Contexts param provides the list of authentication contexts, which are supported by both
   *              the IdP and the SP. The implementation of this callback fills the AuthnContext parameter with
   *              the chosen value.
   * 
   */
  public interface Callback
  {
    /**
     * AuthnRequest is passed so the handler can consult the SP's original request when choosing
     * among Contexts.
     */
    public void tsbsamlChooseAuthnContextEventCallback(DestructibleObject Sender, TElSAMLAuthnRequestElement AuthnRequest, TElStringList Contexts, TSBString AuthnContext);
  }
}
