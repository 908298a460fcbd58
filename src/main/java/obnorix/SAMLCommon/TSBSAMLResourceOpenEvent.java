/*
 * Adapts a void callback taking a sender, a URI string and a TSBObject to MethodPointer, bound
 * either from a Callback or from an object, method name and parameter types.
 */
package obnorix.SAMLCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBObject;

public final class TSBSAMLResourceOpenEvent extends MethodPointer {
  
  public TSBSAMLResourceOpenEvent() {
    super();
  }

  public TSBSAMLResourceOpenEvent(Object pInvokeObj, String pMethodName, Class[] pParamTypes) {
    super(pInvokeObj, pMethodName, pParamTypes);
  } 

  public TSBSAMLResourceOpenEvent(ClassTypeDescriptor voidType) {
    super(voidType);
  }

  public interface Callback {
    void tsbsamlResourceOpenEventCallback(EventSender pSender, String  uri, TSBObject  stream);
  }

  /**
   * The Class array lists String before TSBObject, matching the order of uri and stream in the
   * Callback method.
   */
  public TSBSAMLResourceOpenEvent(Callback cb) {
    // bind the callback through a temporary pointer and copy its method into this one
    new MethodPointer(cb, "tsbsamlResourceOpenEventCallback", new Class[] { EventSender.class, String.class, TSBObject.class }).method.fpcDeepCopy(method);
  }

  public final void invoke(EventSender pSender, String  uri, TSBObject  stream) {
    // Arguments are packed in their declared order, and the call's result is discarded.
    invokeObjectFunc(new Object[] { pSender, uri, stream });
  }
}
