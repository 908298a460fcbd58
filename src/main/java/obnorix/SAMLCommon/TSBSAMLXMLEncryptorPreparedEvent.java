/*
 * Adapts a callback that receives a sender and a TElXMLEncryptor and returns a TElXMLEncryptor to
 * MethodPointer, bound either from a Callback or from an object, method name and parameter types.
 */
package obnorix.SAMLCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.XMLSecurity.TElXMLEncryptor;

public final class TSBSAMLXMLEncryptorPreparedEvent extends MethodPointer {
  
  public TSBSAMLXMLEncryptorPreparedEvent() {
    super();
  }

  public TSBSAMLXMLEncryptorPreparedEvent(Object pInvokeObj, String pMethodName, Class[] pParamTypes) {
    super(pInvokeObj, pMethodName, pParamTypes);
  } 

  public TSBSAMLXMLEncryptorPreparedEvent(ClassTypeDescriptor voidType) {
    super(voidType);
  }

  public interface Callback {
    TElXMLEncryptor tsbsamlxmlEncryptorPreparedEventCallback(EventSender pSender, TElXMLEncryptor  encryptor);
  }

  /**
   * The Class array describes only the sender and encryptor parameters; the return type is not
   * passed to MethodPointer.
   */
  public TSBSAMLXMLEncryptorPreparedEvent(Callback cb) {
    // bind the callback through a temporary pointer and copy its method into this one
    new MethodPointer(cb, "tsbsamlxmlEncryptorPreparedEventCallback", new Class[] { EventSender.class, TElXMLEncryptor.class }).method.fpcDeepCopy(method);
  }

  public final TElXMLEncryptor invoke(EventSender pSender, TElXMLEncryptor  encryptor) {
    // The result is cast back to TElXMLEncryptor, so null passes through unchanged while an object
    // of another type throws ClassCastException.
    return ((TElXMLEncryptor) invokeObjectFunc(new Object[] { pSender, encryptor }));
  }
}
