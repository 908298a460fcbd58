/*
 * Wraps a handler for the metadata-prepared event, passing the sender, the metadata object and a
 * validate object.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBSAMLMetadataPreparedEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbsamlMetadataPreparedEventCallback(DestructibleObject sender, TElSAMLMetadata metadata, TSBBoolean validate);
  }
  
  public TSBSAMLMetadataPreparedEvent(MethodRecord method)
  {
    super(method);
  }
  
  /**
   * The three arguments are packed in declared order, and any return value from the bound method
   * is ignored.
   */
  public final void invoke(DestructibleObject sender, TElSAMLMetadata metadata, TSBBoolean validate)
  {
    invokeObjectFunc(new Object[] { sender, metadata, validate });
  }
  
  public TSBSAMLMetadataPreparedEvent(Object target, String methodName, Class[] paramTypes)
  {
    super(target, methodName, paramTypes);
  }
  
  /**
   * The binding relies on this method name and these three parameter types, so any edit to
   * Callback must be repeated here.
   */
  public TSBSAMLMetadataPreparedEvent(Callback callback)
  {
    // bind the callback method in a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tsbsamlMetadataPreparedEventCallback", new Class[] { DestructibleObject.class, TElSAMLMetadata.class, TSBBoolean.class }).method.fpcDeepCopy(method);
  }
  
  public TSBSAMLMetadataPreparedEvent() {}
}
