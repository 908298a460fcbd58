/*
 * Adapts a void callback taking a sender plus TSBInteger, TSBString and TSBBoolean objects to
 * MethodPointer, bound either from a Callback or from an object, method name and parameter types.
 */
package obnorix.SAMLCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBSAMLResponseStatusCodeEvent extends MethodPointer {
  
  public TSBSAMLResponseStatusCodeEvent() {
    super();
  }

  public TSBSAMLResponseStatusCodeEvent(Object pInvokeObj, String pMethodName, Class[] pParamTypes) {
    super(pInvokeObj, pMethodName, pParamTypes);
  } 

  public TSBSAMLResponseStatusCodeEvent(ClassTypeDescriptor voidType) {
    super(voidType);
  }

  public interface Callback {
    void tsbsamlResponseStatusCodeEventCallback(EventSender pSender, TSBInteger  code, TSBString  desc, TSBBoolean  handled);
  }

  /**
   * The three TSB types appear in the order code, desc, handled, the same order as in the Callback
   * method and in invoke.
   */
  public TSBSAMLResponseStatusCodeEvent(Callback cb) {
    // bind the callback through a temporary pointer and copy its method into this one
    new MethodPointer(cb, "tsbsamlResponseStatusCodeEventCallback", new Class[] { EventSender.class, TSBInteger.class, TSBString.class, TSBBoolean.class }).method.fpcDeepCopy(method);
  }

  public final void invoke(EventSender pSender, TSBInteger  code, TSBString  desc, TSBBoolean  handled) {
    // invoke returns nothing, and the value from invokeObjectFunc is ignored.
    invokeObjectFunc(new Object[] { pSender, code, desc, handled });
  }
}
