/*
 * Adapts a callback that receives a sender and a TElXMLDecryptor and returns a TElXMLDecryptor to
 * MethodPointer, bound either from a Callback or from an object, method name and parameter types.
 */
package obnorix.SAMLCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.XMLSecurity.TElXMLDecryptor;

public final class TSBSAMLXMLDecryptorPreparedEvent extends MethodPointer {
  
  public TSBSAMLXMLDecryptorPreparedEvent() {
    super();
  }

  public TSBSAMLXMLDecryptorPreparedEvent(Object pInvokeObj, String pMethodName, Class[] pParamTypes) {
    super(pInvokeObj, pMethodName, pParamTypes);
  } 

  public TSBSAMLXMLDecryptorPreparedEvent(ClassTypeDescriptor voidType) {
    super(voidType);
  }

  public interface Callback {
    TElXMLDecryptor tsbsamlxmlDecryptorPreparedEventCallback(EventSender pSender, TElXMLDecryptor  decryptor);
  }

  /**
   * The Class array lists only the parameters; the return type is not part of what is passed to
   * MethodPointer.
   */
  public TSBSAMLXMLDecryptorPreparedEvent(Callback cb) {
    // bind the callback through a temporary pointer and copy its method into this one
    new MethodPointer(cb, "tsbsamlxmlDecryptorPreparedEventCallback", new Class[] { EventSender.class, TElXMLDecryptor.class }).method.fpcDeepCopy(method);
  }

  public final TElXMLDecryptor invoke(EventSender pSender, TElXMLDecryptor  decryptor) {
    // The result is cast back to TElXMLDecryptor, so null passes through unchanged while an object
    // of another type throws ClassCastException.
    return ((TElXMLDecryptor) invokeObjectFunc(new Object[] { pSender, decryptor }));
  }
}
