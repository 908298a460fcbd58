/*
 * Adapts a void callback taking a sender and an untyped resource object to MethodPointer, bound
 * either from a Callback or from an object, method name and parameter types.
 */
package obnorix.SAMLCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBSAMLResourceCloseEvent extends MethodPointer {
  
  public TSBSAMLResourceCloseEvent() {
    super();
  }

  public TSBSAMLResourceCloseEvent(Object pInvokeObj, String pMethodName, Class[] pParamTypes) {
    super(pInvokeObj, pMethodName, pParamTypes);
  } 

  public TSBSAMLResourceCloseEvent(ClassTypeDescriptor voidType) {
    super(voidType);
  }

  public interface Callback {
    void tsbsamlResourceCloseEventCallback(EventSender pSender, final Object resource);
  }

  /**
   * Object.class matches the resource parameter's declared type Object, so a resource of any class
   * can be passed.
   */
  public TSBSAMLResourceCloseEvent(Callback cb) {
    // bind the callback through a temporary pointer and copy its method into this one
    new MethodPointer(cb, "tsbsamlResourceCloseEventCallback", new Class[] { EventSender.class, Object.class }).method.fpcDeepCopy(method);
  }

  public final void invoke(EventSender pSender, final Object resource) {
    // The result of invokeObjectFunc is ignored because the event is declared void.
    invokeObjectFunc(new Object[] { pSender, resource });
  }
}
