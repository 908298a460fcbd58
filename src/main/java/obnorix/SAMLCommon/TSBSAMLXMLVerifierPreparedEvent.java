/*
 * Adapts a callback that receives a sender and a TElXMLVerifier and returns a TElXMLVerifier to
 * MethodPointer, bound either from a Callback or from an object, method name and parameter types.
 */
package obnorix.SAMLCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.XMLSecurity.TElXMLVerifier;

public final class TSBSAMLXMLVerifierPreparedEvent extends MethodPointer {
  
  public TSBSAMLXMLVerifierPreparedEvent() {
    super();
  }

  public TSBSAMLXMLVerifierPreparedEvent(Object pInvokeObj, String pMethodName, Class[] pParamTypes) {
    super(pInvokeObj, pMethodName, pParamTypes);
  } 

  public TSBSAMLXMLVerifierPreparedEvent(ClassTypeDescriptor voidType) {
    super(voidType);
  }

  public interface Callback {
    TElXMLVerifier tsbsamlxmlVerifierPreparedEventCallback(EventSender pSender, TElXMLVerifier  verifier);
  }

  /**
   * The two Class entries cover the sender and verifier parameters; the TElXMLVerifier return type
   * is not listed.
   */
  public TSBSAMLXMLVerifierPreparedEvent(Callback cb) {
    // bind the callback through a temporary pointer and copy its method into this one
    new MethodPointer(cb, "tsbsamlxmlVerifierPreparedEventCallback", new Class[] { EventSender.class, TElXMLVerifier.class }).method.fpcDeepCopy(method);
  }

  public final TElXMLVerifier invoke(EventSender pSender, TElXMLVerifier  verifier) {
    // A null result is returned as null, while a result that is not a TElXMLVerifier throws
    // ClassCastException at the cast.
    return ((TElXMLVerifier) invokeObjectFunc(new Object[] { pSender, verifier }));
  }
}
