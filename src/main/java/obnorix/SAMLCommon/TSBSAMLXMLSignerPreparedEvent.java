/*
 * Adapts a callback that receives a sender and a TElXMLSigner and returns a TElXMLSigner to
 * MethodPointer, bound either from a Callback or from an object, method name and parameter types.
 */
package obnorix.SAMLCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.XMLSecurity.TElXMLSigner;

public final class TSBSAMLXMLSignerPreparedEvent extends MethodPointer {
  
  public TSBSAMLXMLSignerPreparedEvent() {
    super();
  }

  public TSBSAMLXMLSignerPreparedEvent(Object pInvokeObj, String pMethodName, Class[] pParamTypes) {
    super(pInvokeObj, pMethodName, pParamTypes);
  } 

  public TSBSAMLXMLSignerPreparedEvent(ClassTypeDescriptor voidType) {
    super(voidType);
  }

  public interface Callback {
    TElXMLSigner tsbsamlxmlSignerPreparedEventCallback(EventSender pSender, TElXMLSigner  signer);
  }

  /**
   * The name string repeats the Callback method's name exactly, including the tsbsamlxml spelling,
   * so the two have to be renamed together.
   */
  public TSBSAMLXMLSignerPreparedEvent(Callback cb) {
    // bind the callback through a temporary pointer and copy its method into this one
    new MethodPointer(cb, "tsbsamlxmlSignerPreparedEventCallback", new Class[] { EventSender.class, TElXMLSigner.class }).method.fpcDeepCopy(method);
  }

  public final TElXMLSigner invoke(EventSender pSender, TElXMLSigner  signer) {
    // A null result is returned as null, while a result that is not a TElXMLSigner throws
    // ClassCastException at the cast.
    return ((TElXMLSigner) invokeObjectFunc(new Object[] { pSender, signer }));
  }
}
