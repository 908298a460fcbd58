/*
 * Wraps a handler that parses a POST-binding form: the form's name and action arrive as Strings,
 * and the SAML message, relay state and signature arrive as TSBString objects.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBString;

public final class TSBSAMLPOSTBindingParseForm extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    /**
     * The method name uses lowercase "post", and the string in the Callback constructor must match
     * that spelling exactly.
     */
    void tsbsamlpostBindingParseFormCallback(DestructibleObject sender, String formName, String formAction, TSBString samlMessage, TSBString relayState, TSBString signature);
  }
  
  public TSBSAMLPOSTBindingParseForm(MethodRecord method)
  {
    super(method);
  }
  
  /**
   * Six arguments are packed in declared order; whatever the bound method returns is discarded.
   */
  public final void invoke(DestructibleObject sender, String formName, String formAction, TSBString samlMessage, TSBString relayState, TSBString signature)
  {
    invokeObjectFunc(new Object[] { sender, formName, formAction, samlMessage, relayState, signature });
  }
  
  public TSBSAMLPOSTBindingParseForm(Object target, String methodName, Class[] paramTypes)
  {
    super(target, methodName, paramTypes);
  }
  
  /**
   * The Class array has two String entries followed by three TSBString entries, the same order as
   * the Callback parameters.
   */
  public TSBSAMLPOSTBindingParseForm(Callback callback)
  {
    // bind the callback method in a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tsbsamlpostBindingParseFormCallback", new Class[] { DestructibleObject.class, String.class, String.class, TSBString.class, TSBString.class, TSBString.class }).method.fpcDeepCopy(method);
  }
  
  public TSBSAMLPOSTBindingParseForm() {}
}
