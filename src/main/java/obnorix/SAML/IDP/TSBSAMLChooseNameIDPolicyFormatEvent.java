package obnorix.SAML.IDP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBString;

/**
 *   This callback type is invoked when the IdP class needs to choose an appropriate NameID format which
 *   will be used when authenticating a subject.
 * 
 *   To help IdP choose an appropriate format, it provides SPRequest parameter which should contain
 *   all the infromation from the corresponding SP's request and, in particular, the requested name
 *   format. However, it is possible that IdP does not support for such format or wants to choose a
 *   different one. For these cases, IdP may choose a format that it supports.
 * 
 * 
 */
public final class TSBSAMLChooseNameIDPolicyFormatEvent extends VirtualClassMethodInvoker
{
  public TSBSAMLChooseNameIDPolicyFormatEvent(MethodRecord value)
  {
    super(value);
  }
  
  public final void invoke(DestructibleObject Sender, TElSAMLIDPSession SPRequest, TSBString NameIDPolicyFormat)
  {
    // SPRequest is a TElSAMLIDPSession, not a request element. The chosen format comes back only
    // through the NameIDPolicyFormat holder, because a plain String argument cannot be replaced by
    // the handler.
    this.invokeObjectFunc(new Object []{ Sender, SPRequest, NameIDPolicyFormat });
  }
  
  public TSBSAMLChooseNameIDPolicyFormatEvent(Object aTarget, String aMethod, Class[] aParams)
  {
    super(aTarget, aMethod, aParams);
  }
  
  /**
   *  This callback type is invoked when the IdP class needs to choose an appropriate NameID format which
   *                will be used when authenticating a subject.
   *              To help IdP choose an appropriate format, it provides SPRequest parameter which should contain
   *              all the infromation from the corresponding SP's request and, in particular, the requested name
   *              format. However, it is possible that IdP does not support for such format or wants to choose a
   *              different one. For these cases, IdP may choose a format that it supports.
   * 
   *  This callback type is invoked when the IdP class needs to choose an appropriate NameID format which
   *                will be used when authenticating a subject.
   *              To help IdP choose an appropriate format, it provides SPRequest parameter which should contain
   *              all the infromation from the corresponding SP's request and, in particular, the requested name
   *              format. However, it is possible that IdP does not support for such format or wants to choose a
   *              different one. For these cases, IdP may choose a format that it supports.
   * 
   */
  public TSBSAMLChooseNameIDPolicyFormatEvent(Callback aCallback)
  {
    // The name and parameter classes must match the Callback method below in the same order, so
    // that the handler is matched with invoke's arguments.
    super(aCallback, "tsbsamlChooseNameIDPolicyFormatEventCallback", new Class [] { DestructibleObject.class, TElSAMLIDPSession.class, TSBString.class });
  }
  
  public TSBSAMLChooseNameIDPolicyFormatEvent()
  {
    super();
  }
  
  /**
   *  This interface is implemented by the TElSAMLIdentityProvider users in order to
   *          provide the event handlers.
   *              This callback type is invoked when the IdP class needs to choose an appropriate NameID format which
   *              will be used when authenticating a subject.
   *              To help IdP choose an appropriate format, it provides SPRequest parameter which should contain
   *              all the infromation from the corresponding SP's request and, in particular, the requested name
   *              format. However, it is possible that IdP does not support for such format or wants to choose a
   *              different one. For these cases, IdP may choose a format that it supports.
   * 
   * 
   */
  public interface Callback
  {
    /**
     * When TElSAMLIDPPasswordMemoryAuthSource is the storage, setIdentifier accepts only its three
     * listed formats. It throws EElSAMLError for any other type.
     */
    public void tsbsamlChooseNameIDPolicyFormatEventCallback(DestructibleObject Sender, TElSAMLIDPSession SPRequest, TSBString NameIDPolicyFormat);
  }
}
