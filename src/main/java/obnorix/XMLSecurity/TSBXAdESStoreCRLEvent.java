/*
 * Lets a caller pass a sender and a TElAbstractCRL to a bound method and get back a String.
 * Binding is by object and method name, by a descriptor, or by a Callback.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TElAbstractCRL;

public final class TSBXAdESStoreCRLEvent extends MethodPointer {

  public TSBXAdESStoreCRLEvent() {}
  public TSBXAdESStoreCRLEvent(Object object, String method, Class[] paramTypes) {
    super( object, method, paramTypes );
  }
  public TSBXAdESStoreCRLEvent(ClassTypeDescriptor descriptor) {
    super( descriptor );
  }
  public TSBXAdESStoreCRLEvent(Callback target) {
    // bind a temporary pointer to the callback and copy its method into this one
    new MethodPointer( target, "tsbxAdESStoreCRLEventCallback", new Class[] { EventSender.class, TElAbstractCRL.class } ).method.fpcDeepCopy( method );
  }

  /**
   * The result is cast to String, so null passes through and a non-String value throws
   * ClassCastException.
   */
  public final String invoke(EventSender sender, TElAbstractCRL crl) {
    return (String) invokeObjectFunc( new Object[] { sender, crl });
  }

  public interface Callback {
    String tsbxAdESStoreCRLEventCallback(EventSender sender, TElAbstractCRL crl);
  }

}
