/*
 * Wraps a handler for the choose-metadata-descriptor event, passing it a sender, an entity
 * descriptor and a handled object, with no return value.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBSAMLChooseMetadataDescriptorEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbsamlChooseMetadataDescriptorEventCallback(DestructibleObject sender, TElSAMLEntityDescriptorElement descriptor, TSBBoolean handled);
  }
  
  public TSBSAMLChooseMetadataDescriptorEvent(MethodRecord method)
  {
    super(method);
  }
  
  /**
   * The three arguments are packed in the same order the Callback constructor lists their types;
   * any return value from the bound method is discarded.
   */
  public final void invoke(DestructibleObject sender, TElSAMLEntityDescriptorElement descriptor, TSBBoolean handled)
  {
    invokeObjectFunc(new Object[] { sender, descriptor, handled });
  }
  
  public TSBSAMLChooseMetadataDescriptorEvent(Object target, String methodName, Class[] paramTypes)
  {
    super(target, methodName, paramTypes);
  }
  
  /**
   * If the Callback method is renamed or its parameters change, this string and Class array must
   * be changed to match.
   */
  public TSBSAMLChooseMetadataDescriptorEvent(Callback callback)
  {
    // bind the callback method in a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tsbsamlChooseMetadataDescriptorEventCallback", new Class[] { DestructibleObject.class, TElSAMLEntityDescriptorElement.class, TSBBoolean.class }).method.fpcDeepCopy(method);
  }
  
  public TSBSAMLChooseMetadataDescriptorEvent() {}
}
