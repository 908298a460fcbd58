/*
 * Adapts a void callback taking a sender, a TElSAMLStatusElement, a TSBInteger and a TSBString to
 * MethodPointer, bound either from a Callback or from an object, method name and parameter types.
 */
package obnorix.SAMLCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBSAMLResponderErrorEvent extends MethodPointer {
  
  public TSBSAMLResponderErrorEvent() {
    super();
  }

  public TSBSAMLResponderErrorEvent(Object pInvokeObj, String pMethodName, Class[] pParamTypes) {
    super(pInvokeObj, pMethodName, pParamTypes);
  } 

  public TSBSAMLResponderErrorEvent(ClassTypeDescriptor voidType) {
    super(voidType);
  }

  public interface Callback {
    void tsbsamlResponderErrorEventCallback(EventSender pSender, TElSAMLStatusElement  response, TSBInteger  errorCode, TSBString  errorMessage);
  }

  /**
   * The four Class entries follow the Callback parameters in order: sender, response, errorCode,
   * errorMessage.
   */
  public TSBSAMLResponderErrorEvent(Callback cb) {
    // bind the callback through a temporary pointer and copy its method into this one
    new MethodPointer(cb, "tsbsamlResponderErrorEventCallback", new Class[] { EventSender.class, TElSAMLStatusElement.class, TSBInteger.class, TSBString.class }).method.fpcDeepCopy(method);
  }

  public final void invoke(EventSender pSender, TElSAMLStatusElement  response, TSBInteger  errorCode, TSBString  errorMessage) {
    // The value returned by invokeObjectFunc is dropped because the event is declared void.
    invokeObjectFunc(new Object[] { pSender, response, errorCode, errorMessage });
  }
}
